/*
 * Runs the out-of-office editor. It offers two default OOO messages plus the user's customized OOO
 * messages, and lets the user delete customized ones and look up a backup user by keyword. It also
 * turns OOO on or off through the presence manager. A listener registered in the constructor
 * mirrors customized messages from the manager, and cleanup removes it. Turning OOO on and off
 * share one completion callback. That callback hides progress and closes the view on success, or
 * shows an error dialog on failure. The view comes from onViewCreate and is cleared in
 * onViewDestroy, so every callback checks it for null.
 */
package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.core.MEPContactManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class OutOfOfficePresenter implements EditOOOContract.Presenter {
    private static final String TAG = "b";
    private final PresenceManager presenceManager;
    private EditOOOContract.View view;
    /**
     * Default entries for OOO indexes 0 and 1, always listed first.
     */
    private final PresenceMessage[] defaultMessages;
    private List<PresenceManager.CustomizedMessage> customizedMessages;
    private final Me me;

    /**
     * Used only by queryUser to search for a backup user.
     */
    private MEPContactManager contactManager;

    private PresenceInteractor.PresenceData presenceData;

    private final PresenceManager.CustomizedMessageListener customizedMessageListener =
            new PresenceManager.CustomizedMessageListener() {
                @Override
                public void onCustomizedMessageUpdated(List<PresenceManager.CustomizedMessage> customizedMessages) {
                    // Refills the same list object so deleteMessage and getMessages keep reading
                    // the live mirror.
                    OutOfOfficePresenter.this.customizedMessages.clear();
                    OutOfOfficePresenter.this.customizedMessages.addAll(customizedMessages);
                    if (view != null) {
                        view.updateMessages();
                    }
                }
            };

    /**
     * Shared by turnOnOOO and turnOffOOO; a success closes the editor.
     */
    private final Interactor.Callback<Void> completionCallback = new Interactor.Callback<Void>() {
        @Override
        public void onCompleted(Void ignore) {
            if (view != null) {
                view.hideProgress();
                view.close();
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            if (view != null) {
                view.hideProgress();
                view.showErrorDialog(errorCode);
            }
        }
    };

    OutOfOfficePresenter(Me me) {
        defaultMessages = new PresenceMessage[]{
                PresenceMessage.forOooIndex(0),
                PresenceMessage.forOooIndex(1)
        };
        customizedMessages = new ArrayList<>();
        this.me = me;
        presenceManager = MEPCoreManager.getInstance().getPresenceManager();
        presenceManager.registerCustomizedMessageListener(customizedMessageListener);
        customizedMessages.addAll(presenceManager.getCustomizedMessages());
        contactManager = MEPCoreManager.getInstance().getMEPContactManager();
    }

    @Override
    public void cleanup() {
        presenceManager.unregisterCustomizedMessageListener(customizedMessageListener);
    }

    @Override
    public void initialize(Void aVoid) {

    }

    @Override
    public void deleteMessage(final PresenceMessage presenceMessage) {
        // Removes only the first matching message from the local list before the request is sent.
        Iterator<PresenceManager.CustomizedMessage> iterator = customizedMessages.iterator();
        while (iterator.hasNext()) {
            PresenceManager.CustomizedMessage customizedMessage = iterator.next();
            if (presenceMessage.matchesCustomized(customizedMessage)) {
                iterator.remove();
                break;
            }
        }
        if (view != null) {
            view.showProgress();
        }
        // Sends the whole remaining list, so the server ends with exactly what is left locally.
        presenceManager.updateCustomizedMessages(customizedMessages, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void ignore) {
                if (view != null) {
                    view.hideProgress();
                    // The view rebuilds its list only after the server confirms the change.
                    view.updateMessages();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "delete OOO message(title={}, content={}) failed, code={}, msg={}",
                        presenceMessage.title, presenceMessage.content, errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    view.showErrorDialog(errorCode);
                }
            }
        });
    }

    @Override
    public List<PresenceMessage> getMessages() {
        List<PresenceMessage> out = new ArrayList<>(defaultMessages.length + customizedMessages.size());
        out.addAll(Arrays.asList(defaultMessages));
        for (PresenceManager.CustomizedMessage customizedMessage : customizedMessages) {
            // Keeps only OOO messages, the reverse of the filter in EditPresencePresenter.
            if (customizedMessage.isOOOMessage()) {
                out.add(PresenceMessage.fromCustomized(customizedMessage));
            }
        }
        return out;
    }

    @Override
    public PresenceInteractor.PresenceData getPresenceData() {
        return presenceData;
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void queryUser(String keyword) {
        // Any search error is turned into a null user, so the view handles "not found" and failure
        // the same way.
        contactManager.search(keyword, new Interactor.Callback<BizGroupMember>() {
            @Override
            public void onCompleted(BizGroupMember user) {
                if (view != null) {
                    view.updateBackupUserInfoView(user);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.updateBackupUserInfoView(null);
                }
            }
        });
    }

    @Override
    public void turnOffOOO() {
        if (view != null) {
            view.showProgress();
        }
        presenceManager.turnOffOOO(completionCallback);
    }

    @Override
    public void turnOnOOO(long startTime, long endTime, PresenceMessage presenceMessage, String backUpUserId) {
        if (view != null) {
            view.showProgress();
        }
        // Sends the message's index and content but not its title; the backup user id is passed on
        // unchanged.
        presenceManager.turnOnOOO(startTime, endTime, presenceMessage.index, presenceMessage.content, backUpUserId, completionCallback);
    }

    @Override
    public void onViewCreate(EditOOOContract.View view) {
        this.view = view;
    }
}
