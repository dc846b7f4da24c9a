package com.belrazo.mepsdk.invitation;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The view interface for invite/add members
 */
public interface InvitationView extends MvpView {
}
