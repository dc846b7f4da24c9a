/*
 * Hook that receives a user's unique id and extras in order to show that user's profile.
 */
package com.belrazo.binder.sdk;

import android.os.Bundle;

/**
 * Opens a user's profile in place of the built-in profile screen.
 */
public interface UserProfileCallback {

    void openUserProfile(String uniqueId, Bundle extras);
}
