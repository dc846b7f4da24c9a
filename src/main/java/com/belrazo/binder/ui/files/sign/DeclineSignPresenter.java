/*
 * Presenter contract for the decline screen: the file to decline is set apart from initialize, and
 * declineSign sends a file with the user's reason.
 */
package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.BinderObjectVO;

/**
 * Declines a signature file with a reason; initialize takes the file's binder.
 */
public interface DeclineSignPresenter extends MvpPresenter<DeclineSignView, BinderObjectVO> {
    void setSignFile(SignatureFile signFile);

    void declineSign(SignatureFile signatureFile, String reason);
}
