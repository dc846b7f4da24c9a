/*
 * Carries one verification code and, when run, passes it with listener.contact and listener.viaSms
 * to listener.fragment.saveVerified. The listener's fields are read when run is called, not when
 * the runnable is built.
 */
package com.belrazo.mepsdk.profile.editor;

/**
 * Applies a verified code: the new phone number or email address the code was sent to is saved
 * with it.
 */
class VerifySuccessRunnable implements Runnable {
    private final VerifySuccessListener listener;
    private final String verificationCode;

    VerifySuccessRunnable(VerifySuccessListener listener, String verificationCode) {
        this.listener = listener;
        this.verificationCode = verificationCode;
    }

    @Override
    public void run() {
        listener.fragment.saveVerified(listener.contact, listener.viaSms, verificationCode);
    }
}
