/*
 * Operations the signing screen calls on its presenter: subscribe to the binder's signature files,
 * read the default initials and name, then create initials, clear the signature, write the
 * signee's signature and update the legal name.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface SignatureInitialsPresenter extends MvpPresenter<SignatureInitialsView, SignatureFile> {
    void setsSignatureFileCallback(BinderObject binderObject);
    String getInitials();
    String getDefaultFullName();
    void getSignaturePath();
    /**
     * index is passed through unchanged to updateSigneeSignature.
     */
    void createInitials(String initials, int index, boolean isDefaultSignature);
    void createSignature(String fullName);
    void clearSignature();
    void updateSigneeSignature(String path, String initials, int index);
	void updateLegalName(String fullName);
}
