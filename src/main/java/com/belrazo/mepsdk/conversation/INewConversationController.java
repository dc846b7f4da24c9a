/*
 * Contract for a new-conversation screen: it offers search and visibility controls, plus callbacks
 * for inviting a client, picking a contact, creating a project, social entry and collapsing.
 */
package com.belrazo.mepsdk.conversation;

import android.view.View;

import com.belrazo.binder.ui.vo.ContactInfo;

public interface INewConversationController {
    void search(String query);

    void showSearchView(boolean enable);

    void showTopView(boolean enable);

    interface OnNewConversationListener {
        void onInviteClientClick(View v);

        void onItemClick(ContactInfo contactInfo);

        void onCreateProjectClick(View v);

        void onSocialClick(View v);

        void collapseActionView();
    }
}
