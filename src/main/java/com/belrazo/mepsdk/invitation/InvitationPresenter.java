package com.belrazo.mepsdk.invitation;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The presenter to process invite contacts
 */
public interface InvitationPresenter extends MvpPresenter<InvitationView, Void> {
}
