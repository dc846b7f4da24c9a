/*
 * Shows the statuses a user can pick on the edit screen. The list is four built-in statuses
 * followed by the user's customized messages that are not out-of-office ones. A listener
 * registered in the constructor keeps those messages in step with the presence manager. Picking a
 * status sends it through updateStatus. Deleting one removes it from the local copy and pushes the
 * whole remaining list back. The view is set in onViewCreate and cleared in onViewDestroy, so
 * every callback checks it for null; cleanup must run to unregister the listener and release the
 * wrapped presence presenter.
 */
package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.mepsdk.profile.PresencePresenter;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class EditPresencePresenter implements EditPresenceContract.Presenter {
    private static final String TAG = "c";

    private final PresencePresenter presencePresenter;
    private final PresenceManager presenceManager;
    private EditPresenceContract.View view;
    /**
     * Built-in entries for status indexes 0 to 3, fixed at construction and always listed before
     * any customized entry.
     */
    private PresenceMessage[] statusMessages;
    /**
     * Local mirror of every customized message, OOO ones included; the listener replaces its
     * contents and deleteStatus removes from it.
     */
    private List<PresenceManager.CustomizedMessage> customizedMessages;

    private final PresenceManager.CustomizedMessageListener customizedMessageListener =
            new PresenceManager.CustomizedMessageListener() {
                @Override
                public void onCustomizedMessageUpdated(List<PresenceManager.CustomizedMessage> customizedMessages) {
                    // Clears and refills the same list object instead of reassigning it, so the
                    // field stays the list that deleteStatus and getStatusList read.
                    EditPresencePresenter.this.customizedMessages.clear();
                    EditPresencePresenter.this.customizedMessages.addAll(customizedMessages);
                    if (view != null) {
                        view.updateStatusList();
                    }
                }
            };

    EditPresencePresenter(Me me) {
        customizedMessages = new ArrayList<>();
        presencePresenter = new PresencePresenter(me);
        presenceManager = MEPCoreManager.getInstance().getPresenceManager();
        // Paired with the unregister call in cleanup; the list is then seeded with the manager's
        // current messages.
        presenceManager.registerCustomizedMessageListener(customizedMessageListener);
        customizedMessages.addAll(presenceManager.getCustomizedMessages());
        statusMessages = new PresenceMessage[]{
                PresenceMessage.forStatusIndex(0),
                PresenceMessage.forStatusIndex(1),
                PresenceMessage.forStatusIndex(2),
                PresenceMessage.forStatusIndex(3),
        };
    }

    @Override
    public void cleanup() {
        presenceManager.unregisterCustomizedMessageListener(customizedMessageListener);
        presencePresenter.cleanup();
    }

    @Override
    public void initialize(Void aVoid) {
        presencePresenter.initialize(null);
        return;
    }

    @Override
    public void deleteStatus(final PresenceMessage status) {
        // Removes only the first message that matches; any later duplicate stays in the list that
        // is sent.
        Iterator<PresenceManager.CustomizedMessage> iterator = customizedMessages.iterator();
        while (iterator.hasNext()) {
            PresenceManager.CustomizedMessage customizedMessage = iterator.next();
            if (status.matchesCustomized(customizedMessage)) {
                iterator.remove();
                break;
            }
        }

        if (view != null) {
            view.showProgress();
        }
        // Sends the full remaining list rather than a single delete, so the server copy becomes
        // whatever is left locally.
        presenceManager.updateCustomizedMessages(customizedMessages, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void ignore) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "delete status(status={}, title={}, content={}) failed, code={}, msg={}",
                        status.status, status.title, status.content, errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    view.showErrorDialog(errorCode);
                }
            }
        });
    }

    @Override
    public List<PresenceMessage> getStatusList() {
        // Capacity covers every customized message even though OOO ones are skipped below.
        List<PresenceMessage> out = new ArrayList<>(statusMessages.length + customizedMessages.size());
        out.addAll(Arrays.asList(statusMessages));
        for (PresenceManager.CustomizedMessage customizedMessage : customizedMessages) {
            // OOO messages are left out here; OutOfOfficePresenter shows only those.
            if (!customizedMessage.isOOOMessage()) {
                out.add(PresenceMessage.fromCustomized(customizedMessage));
            }
        }
        return out;
    }

    @Override
    public void onViewDestroy() {
        // Clearing the view makes any callback that finishes later skip its UI work.
        view = null;
        presencePresenter.onViewDestroy();
    }

    @Override
    public void setStatus(final PresenceMessage status) {
        // Built-in statuses only send their title when they are "away"; customized ones always do
        boolean hasMessage;
        // Works out whether to send the title. A built-in status of type "away" sends its title,
        // any other built-in sends "", and a customized one always sends it. Content is sent only
        // for customized entries.
        if (status.isIndexed()) {
            hasMessage = "away".equals(status.type);
        } else {
            hasMessage = true;
        }

        if (view != null) {
            view.showProgress();
        }

        presenceManager.updateStatus(status.status, hasMessage ? status.title : "", status.isIndexed() ? "" : status.content, status.type, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void ignore) {
                Log.d(TAG, "setStatus() onCompleted");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "set status(status={}) failed, code={}, msg={}", status, errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    view.showErrorDialog(errorCode);
                }
            }
        });
    }

    @Override
    public void onViewCreate(EditPresenceContract.View view) {
        this.view = view;
        // Pulls the list right away so the view shows current entries, then hands the view to the
        // wrapped presenter.
        view.updateStatusList();
        presencePresenter.onViewCreate(view);
    }
}
