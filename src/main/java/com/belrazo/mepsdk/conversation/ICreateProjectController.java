/*
 * Contract for the create-project screen: it returns the invited contacts and topic, can lock
 * input, and reports whether creation is currently allowed.
 */
package com.belrazo.mepsdk.conversation;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface ICreateProjectController {
    List<ContactInfo> getInvitedContacts();

    String getProjectName();

    void setEnableInputTopic(boolean enable);

    void setOnCreateProjectListener(OnCreateProjectListener listener);

    interface OnCreateProjectListener {
        void onDataChanged(boolean create);
    }
}
