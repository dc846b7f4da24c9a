/*
 * Callbacks the presenter uses to drive the signing screen: show the signature and name, report
 * clear and legal-name results, show errors and move on to signing.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.ui.base.MvpView;

public interface SignatureInitialsView extends MvpView {

    void showSignature(String path);

    void showInitials(String initials);

    void showFullName(String fullName);

    void gotoSign();

    void clearSignatureResult(boolean success);

    void showSomeError();

    void updateLegalNameDone();

	void showFileWasDeletedError(String creatorName);
}
