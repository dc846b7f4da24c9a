/*
 * Supplies the conversation list for the picker view. onViewCreate stores the view and loads
 * binders from the conversation manager. When showAcd is set, it matches ACD channels from the
 * interactor against ACD conversations before pushing the combined list. initialize and cleanup do
 * nothing, and showList discards results once onViewDestroy has cleared the view.
 */
package com.belrazo.binder.ui.search.selectchannel;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.ACDChannel;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.ACDChannelListInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.core.ConversationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SelectChannelPresenter implements SelectChannelContract.Presenter {
    private final ConversationManager conversationManager;
    private final ACDChannelListInteractor interactor;
    private final boolean showAcd;
    private SelectChannelContract.View view;

    SelectChannelPresenter(ConversationManager conversationManager, ACDChannelListInteractor interactor,
                           boolean showAcd) {
        this.conversationManager = conversationManager;
        this.interactor = interactor;
        this.showAcd = showAcd;
    }

    @Override
    public void initialize(Void data) {
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void onViewCreate(SelectChannelContract.View view) {
        this.view = view;
        loadChannels();
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    /**
     * Without ACD, the list is delivered synchronously. With ACD, delivery waits for the
     * interactor callback, and on error the plain binders are shown without ACD entries.
     */
    private void loadChannels() {
        List<UserBinder> binders = conversationManager.retrieve();
        Collection<UserBinder> acdChannels = new ArrayList<>(64);

        if (showAcd) {
            final Collection<UserBinder> acdConversations = conversationManager.retrieveACDConversations();
            interactor.retrieveChannels(new Interactor.Callback<List<ACDChannel>>() {
                @Override
                public void onCompleted(List<ACDChannel> channels) {
                    // Each channel with a binder id adds at most one matching ACD conversation;
                    // channels with an empty id or no match add nothing. Example: channels b1, ""
                    // and b9 against conversations b1 and b2 add only b1.
                    for (ACDChannel channel : channels) {
                        String binderId = channel.getBinderId();
                        if (TextUtils.isEmpty(binderId)) {
                            continue;
                        }

                        for (UserBinder binder : acdConversations) {
                            if (binderId.equals(binder.getBinderId())) {
                                acdChannels.add(binder);
                                break;
                            }
                        }
                    }
                    showList(binders, acdChannels);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    showList(binders, acdChannels);
                }
            });
            return;
        }

        showList(binders, acdChannels);
    }

    private void showList(List<UserBinder> binders, Collection<UserBinder> acdChannels) {
        if (view == null) {
            return;
        }
        // Regular binders come first and ACD binders after them, sized exactly for both.
        ArrayList<UserBinder> allBinders = new ArrayList<>(binders.size() + acdChannels.size());
        allBinders.addAll(binders);
        allBinders.addAll(acdChannels);

        view.setListItems(allBinders);
    }
}
