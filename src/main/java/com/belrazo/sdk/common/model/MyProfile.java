package com.belrazo.sdk.common.model;

import android.graphics.Bitmap;

import com.belrazo.sdk.common.ApiCallback;

/**
 * The linked user's own profile, which the user may edit.
 */
public interface MyProfile extends User {

    /**
     * Uploads a new avatar made from the bitmap.
     */
    void updateMyAvatar(Bitmap avatar, ApiCallback<Void> callback);

    /**
     * Changes the user's first and last name.
     */
    void updateMyProfile(String firstName, String lastName, ApiCallback<Void> callback);
}
