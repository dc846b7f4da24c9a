/*
 * Contract for the signer-picking screen's presenter bound to a binder: records the signature
 * file, toggles signing order, reloads signers and submits the chosen signers.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface SelectSignerPresenter extends MvpPresenter<SelectSignerView, BinderObject> {

    void setSignatureFile(SignatureFile signatureFile);

    void setSignByOrder(boolean orderEnabled);

    void retry();

    void createSignees(List<UserObject> users);
}
