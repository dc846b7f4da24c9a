/*
 * Empty concrete subclass of the user-profile contract's presenter; it adds no behavior.
 */
package com.belrazo.mepsdk.contact;

import com.belrazo.mepsdk.profile.UserProfileContract;

public class ContactProfilePresenterImpl extends UserProfileContract.Presenter {
}
