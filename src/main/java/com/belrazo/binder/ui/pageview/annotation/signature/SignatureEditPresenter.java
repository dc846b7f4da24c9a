/*
 * Presenter contract for editing the user's signature or initials, set up with a Boolean; saves
 * take the new value, and deletes report back through a callback.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface SignatureEditPresenter extends MvpPresenter<SignatureEditView, Boolean> {
    void saveSignature(String signature, int filledColor);

    void deleteSignature(Interactor.Callback<Void> callback);

    void saveInitials(String initials);

    void deleteInitials(Interactor.Callback<Void> callback);
}
