/*
 * After a member is removed from a binder that needs approval, reads the has_board_owner_delegate
 * flag from the fetched owner capabilities. A true flag shows the pending-invite tip if a view is
 * attached; a missing flag and errors are ignored.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

import java.util.Map;

class FetchOwnerCapCallback implements Interactor.Callback<Map<String, Object>> {
    private final RemoveMemberCallback parent;

    FetchOwnerCapCallback(RemoveMemberCallback callback) {
        this.parent = callback;
    }

    @Override
    public void onCompleted(Map<String, Object> map) {
        if (map.containsKey("has_board_owner_delegate")) {
            boolean value = (boolean) map.get("has_board_owner_delegate");
            Log.i("ConversationSettings", "fetchOwnerCap: value={}", value);
            if (parent.presenter.view != null && value) {
                parent.presenter.view.showPendingInviteTip();
            }
        }
    }

    @Override
    public void onError(int code, String errMsg) {
    }
}
