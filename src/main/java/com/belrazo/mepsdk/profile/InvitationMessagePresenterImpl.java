/*
 * Reads and writes the current user's invitation message, which is stored as a user tag under the
 * key "invitation_message" through the shared profile interactor. onViewCreate looks up the tag
 * and shows its value. saveInvitationMessage creates the tag when it is missing, or updates it
 * only when the text differs.
 */
package com.belrazo.mepsdk.profile;

import android.text.TextUtils;

import com.belrazo.binder.model.interactor.MxTag;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

import java.util.List;

final class InvitationMessagePresenterImpl implements InvitationMessagePresenter {

    private final MyProfileInteractor myProfileInteractor;
    private InvitationMessageView view;

    public InvitationMessagePresenterImpl() {
        this.myProfileInteractor = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void saveInvitationMessage(String message) {
        // With no tag, a new one is created. With a tag whose value already equals the message,
        // nothing is sent.
        MxTag invitationTag = findInvitationTag();
        if (invitationTag == null) {
            myProfileInteractor.createUserTag("invitation_message", message, null);
        } else if(!message.equals(invitationTag.getValue())) {
            myProfileInteractor.updateUserTag(invitationTag, message, null);
        }
    }

    @Override
    public void cleanup() {
        view = null;
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void onViewCreate(InvitationMessageView view) {
        this.view = view;
        MxTag invitationTag = findInvitationTag();
        String message = invitationTag != null ? invitationTag.getValue() : null;
        // A missing tag and an empty value both reach the view as "".
        this.view.showMessage(TextUtils.isEmpty(message) ? "" : message);
    }

    @Override
    public void initialize(Void data) {

    }

    /**
     * Scans the profile's tags in order and returns the first one whose key matches, or null when
     * none matches.
     */
    private MxTag findInvitationTag() {
        List<MxTag> tags = myProfileInteractor.getTags();
        for (MxTag tag : tags) {
            if ("invitation_message".equals(tag.getKey())) {
                return tag;
            }
        }
        return null;
    }
}
