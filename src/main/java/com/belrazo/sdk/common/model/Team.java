/*
 * Read-only contract for a team's ID, name, members and optional owner; being Parcelable,
 * implementations must also provide writeToParcel and describeContents.
 */
package com.belrazo.sdk.common.model;

import android.os.Parcelable;

import java.util.List;

/**
 * A team of users. It is Parcelable so it can be passed in an Intent or Bundle.
 */
public interface Team extends Parcelable {

    String getTeamId();

    String getTeamName();

    List<User> getMembers();

    /**
     * The member who owns the team, or null when no member is its owner.
     */
    User getOwner();
}
