/*
 * View contract for the invitation message screen; it shows the stored message text.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.ui.base.MvpView;

interface InvitationMessageView extends MvpView {

    void showMessage(String message);
}
