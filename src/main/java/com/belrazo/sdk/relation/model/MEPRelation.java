/*
 * Describes a relation as a parcelable pairing of a user with a chat, with a content-based
 * comparison.
 */
package com.belrazo.sdk.relation.model;

import android.os.Parcelable;

import com.belrazo.mepsdk.data.MEPChat;
import com.belrazo.sdk.common.model.RelationUser;

public interface MEPRelation extends Parcelable {

    RelationUser getUser();

    MEPChat getChat();

    boolean contentEquals(MEPRelation other);
}
