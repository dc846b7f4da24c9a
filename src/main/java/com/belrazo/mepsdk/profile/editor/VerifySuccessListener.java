/*
 * Receives the verification screen's success result for the email/phone editor, holding the
 * contact and channel the code was sent to. On success it pops the top back stack entry. It then
 * either flags the contact as already in use, when an existing member comes back, or posts a
 * VerifySuccessRunnable carrying this listener and the code to the current thread's looper.
 */
package com.belrazo.mepsdk.profile.editor;

import android.os.Handler;

import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.mepsdk.profile.password.VerificationCodeFragment;

class VerifySuccessListener implements VerificationCodeFragment.OnVerifySuccessListener {

    final EditEmailPhoneFragment fragment;
    final FragmentManager manager;
    final boolean viaSms;
    final String contact;

    VerifySuccessListener(EditEmailPhoneFragment fragment, FragmentManager manager, boolean viaSms, String contact) {
        this.fragment = fragment;
        this.manager = manager;
        this.viaSms = viaSms;
        this.contact = contact;
    }

    @Override
    public void onVerifySuccess(GroupObject groupObject, String verificationCode, BizGroupMember existingUser) {
        manager.popBackStack();

        // An existing member owning this contact means no update is made; the editor shows the
        // inline already-in-use error instead.
        if (existingUser != null) {
            fragment.showAlreadyInUseError();
        } else {
            // Defer the update to a later pass of the current looper
            new Handler().post(new VerifySuccessRunnable(this, verificationCode));

        }
    }


}
