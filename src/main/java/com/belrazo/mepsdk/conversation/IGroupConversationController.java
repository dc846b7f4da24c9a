/*
 * Contract for the group-conversation picker: the host reads the selected contacts and drives
 * search and the search view. It receives callbacks to collapse its action view and when the
 * selection changes.
 */
package com.belrazo.mepsdk.conversation;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface IGroupConversationController {
    /**
     * 获取群聊的数据
     *
     * @return 返回群聊数据
     */
    List<ContactInfo> getGroupChatData();

    /**
     * 搜索联系人
     *
     * @param query 关键字
     */
    void search(String query);

    void setOnGroupConversationListener(OnGroupConversationListener listener);

    void showSearchView(boolean enable);

    interface OnGroupConversationListener {
        void collapseActionView();
        void onDataChanged();
    }
}
