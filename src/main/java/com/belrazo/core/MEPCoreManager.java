/*
 * Keeps one process-wide set of feature managers tied to the binder SDK session, and builds or
 * tears them down as the SDK reports user and connection changes. init stores the context and API
 * key, registers two SDK listeners, creates every manager, then cleans them up straight away if
 * nobody is logged in. The user-state listener resets the managers when the state becomes NONE and
 * recreates them when it leaves NONE. The connection listener informs the presence manager and the
 * registered network listeners only when the connection enters or leaves CONNECTED.
 */
package com.belrazo.core;

import android.content.Context;

import androidx.collection.ArraySet;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class MEPCoreManager {
    private static final String TAG = MEPCoreManager.class.getSimpleName();
    private final ArraySet<OnNetworkStateChangedListener> networkStateListeners = new ArraySet<>();
    private final ArraySet<MxBinderSdk.OnUserStateListener> userStateListeners = new ArraySet<>();
    /**
     * The first report after init or cleanup, when userState is still null, is only recorded:
     * nothing is rebuilt and no listener is told. Worked case: null to NONE stores NONE; a later
     * NONE to another state recreates the managers and notifies listeners.
     */
    private final MxBinderSdk.OnUserStateListener userStateListener = (state, errorCode) -> {
        Log.d(TAG, "onUserStateChanged: " + state + ", " + errorCode);
        boolean isChanged = false;
        // A repeated identical state is also treated as no change, so duplicate SDK reports
        // produce no notification.
        if (this.userState != null && this.userState != state) {
            isChanged = true;
            if (MxBinderSdk.UserState.NONE == state) {
                resetState();
            } else if (MxBinderSdk.UserState.NONE == this.userState) {
                createManagers();
            }
        }
        // The state is stored before notifying, so listeners that query this manager during the
        // callback see the new state.
        userState = state;
        if (isChanged) {
            notifyUserStateListeners(this.userState, errorCode);
        }
    };
    private final MxBinderSdk.OnConnectionStateListener connectionStateListener = (status, errorReason, errorType) -> {
        Log.d(TAG, "onConnectionStateChanged: " + status);
        boolean isStateChanged = false;
        // Only transitions into or out of CONNECTED count. For example, null to CONNECTED notifies
        // true, and CONNECTED to any other state notifies false. A move between two non-connected
        // states is recorded silently.
        if (this.connectionState != status) {
            if (MxBinderSdk.ConnectionState.CONNECTED == status) {
                isStateChanged = true;
                if (this.presenceManager != null) {
                    this.presenceManager.onNetworkStateUpdated(true);
                }
            } else if (MxBinderSdk.ConnectionState.CONNECTED == this.connectionState) {
                isStateChanged = true;
                if (this.presenceManager != null) {
                    this.presenceManager.onNetworkStateUpdated(false);
                }
            }
        }
        connectionState = status;
        if (isStateChanged) {
            notifyNetworkStateListeners(MxBinderSdk.ConnectionState.CONNECTED == this.connectionState);
        }
    };
    private Context context;
    private String apiKey;

    private MxBinderSdk sdk;

    private MxBinderSdk.UserState userState;
    private MxBinderSdk.ConnectionState connectionState;

    private GroupManager groupManager;
    private ConversationManager conversationManager;
    private MEPContactManager contactManager;
    private PresenceManager presenceManager;
    private ACLManager aclManager;
    private BinderCache userConfig;
    private TransactionManager transactionManager;
    private ACDManager acdManager;
    private SRManager srManager;
    private SubscriptionManager subscriptionManager;
    private GeneralSubscriptionManager generalSubscriptionManager;
    private ActionItemManager actionItemManager;
    private MEPTeamManager teamManager;
    private UserNotificationManager userNotificationManager;

    public static MEPCoreManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Reached only through InstanceHolder, so every caller shares one instance.
     */
    private MEPCoreManager() {

    }

    /**
     * Clearing both states makes the next SDK callback after a later init count as a first report
     * again.
     */
    public void cleanup() {
        if (sdk != null) {
            sdk.removeConnectionStateListener(connectionStateListener);
            sdk.removeUserStateListener(userStateListener);
        }
        networkStateListeners.clear();
        userStateListeners.clear();
        // isNetworkStateConnected returns false from here until the SDK reports a connection
        // again.
        connectionState = null;
        userState = null;

        resetState();
    }

    private void resetState() {
        // release the groups before cleaning up the other managers
        if (groupManager != null) {
            groupManager.release();
        }
        cleanupManagers();
    }

    public ACDManager getACDManager() {
        return acdManager;
    }

    public ACLManager getACLManager() {
        return aclManager;
    }

    public ActionItemManager getActionItemManager() {
        return actionItemManager;
    }

    public ConversationManager getConversationManager() {
        return conversationManager;
    }

    public GeneralSubscriptionManager getGeneralSubscriptionMgr() {
        return generalSubscriptionManager;
    }

    public GroupManager getGroupManager() {
        return groupManager;
    }

    public MEPContactManager getMEPContactManager() {
        return contactManager;
    }

    public PresenceManager getPresenceManager() {
        return presenceManager;
    }

    /**
     * Dereferences contactManager directly, so this needs createManagers to have run; before init
     * it throws instead of returning null.
     */
    public RelationManager getRelationManager() {
        return contactManager.getRelationManager();
    }

    public SRManager getSRManager() {
        return srManager;
    }

    public SubscriptionManager getSubscriptionManager() {
        return subscriptionManager;
    }

    public MEPTeamManager getTeamManager() {
        return teamManager;
    }

    public TransactionManager getTransactionManager() {
        return transactionManager;
    }

    public UserNotificationManager getUserNotificationManager() {
        return userNotificationManager;
    }

    /**
     * sdk must be assigned before createManagers, because most managers take it in their
     * constructor.
     */
    public void init(Context context, String apiKey) {
        this.context = context;
        this.apiKey = apiKey;

        sdk = SdkFactory.getBinderSdk();
        sdk.addUserStateListener(userStateListener);
        sdk.addConnectionStateListener(connectionStateListener);

        // Managers are built even when logged out, so the getters never return null after init,
        // only cleaned-up instances.
        createManagers();

        // if the user is not logged in, clean up all managers
        if (!sdk.isLoggedIn()) {
            cleanupManagers();
        }
    }

    public boolean isNetworkStateConnected() {
        return connectionState == MxBinderSdk.ConnectionState.CONNECTED;
    }

    /**
     * Reuses the values stored by the last init; before any init both are null.
     */
    public void reInit() {
        init(context, apiKey);
    }

    /**
     * Null is ignored, and ArraySet keeps a listener that is registered twice only once, so it is
     * notified once.
     */
    public void registerNetworkStateChangedListener(OnNetworkStateChangedListener listener) {
        if (listener != null) {
            networkStateListeners.add(listener);
        }
    }

    public void registerUserStateChangedListener(MxBinderSdk.OnUserStateListener listener) {
        if (listener != null) {
            userStateListeners.add(listener);
        }
    }

    public void unregisterNetworkStateChangedListener(OnNetworkStateChangedListener listener) {
        if (listener != null) {
            networkStateListeners.remove(listener);
        }
    }

    public void unregisterUserStateChangedListener(MxBinderSdk.OnUserStateListener listener) {
        if (listener != null) {
            userStateListeners.remove(listener);
        }
    }

    private void cleanupManagers() {
        if (transactionManager != null)
            transactionManager.cleanup();
        if (contactManager != null)
            contactManager.destroy();
        if (conversationManager != null)
            conversationManager.release();
        if (presenceManager != null)
            presenceManager.release();
        if (aclManager != null)
            aclManager.release();
        if (userConfig != null)
            userConfig.destroy();
        if (acdManager != null)
            acdManager.cleanup();
        if (srManager != null) {
            srManager.cleanup();
        }
        if (subscriptionManager != null) {
            subscriptionManager.cleanup();
        }
        if (generalSubscriptionManager != null) {
            generalSubscriptionManager.cleanup();
        }
        if (actionItemManager != null)
            actionItemManager.cleanup();
        if (userNotificationManager != null) {
            userNotificationManager.cleanup();
        }
    }

    /**
     * Construction order matters: groupManager comes before aclManager, and userConfig, srManager
     * and acdManager come before conversationManager, which in turn comes before contactManager.
     * The current user from the profile interactor supplies the org id, the guest flag and the
     * notification manager's user.
     */
    private void createManagers() {
        MyProfileInteractor interactor = MyProfileInteractorImpl.getInstance();
        groupManager = new GroupManager(sdk, apiKey, interactor.getCurrentUser().getOrgId());
        boolean isGuest = interactor.getCurrentUser().isExternalUser();
        userConfig = new BinderCache(sdk, isGuest);
        aclManager = new ACLManager(groupManager, interactor);
        presenceManager = new PresenceManager(sdk, interactor);
        transactionManager = new TransactionManager(sdk);

        acdManager = new ACDManager(sdk);
        srManager = new SRManager(sdk);
        subscriptionManager = new SubscriptionManager(sdk);
        generalSubscriptionManager = new GeneralSubscriptionManager(sdk);
        conversationManager = new ConversationManager(userConfig, srManager, acdManager, context);
        contactManager = new MEPContactManager(sdk, conversationManager);
        actionItemManager = new ActionItemManager(sdk);
        teamManager = new MEPTeamManager(new BizGroupInteractorImpl());
        userNotificationManager = new UserNotificationManager(sdk, interactor.getCurrentUser());
    }

    private void notifyUserStateListeners(MxBinderSdk.UserState userState, int errorCode) {
        // Iterates over a copy, so a listener may unregister itself, or others, during the
        // callback without disturbing the loop.
        List<MxBinderSdk.OnUserStateListener> listeners = new ArrayList<>(userStateListeners);
        for (MxBinderSdk.OnUserStateListener l : listeners) {
            l.onUserStateChanged(userState, errorCode);
        }
    }

    private void notifyNetworkStateListeners(boolean isAvailable) {
        List<OnNetworkStateChangedListener> listeners = new ArrayList<>(networkStateListeners);
        for (OnNetworkStateChangedListener l : listeners) {
            l.onNetworkStateChanged(isAvailable);
        }
    }

    public interface OnNetworkStateChangedListener {
        void onNetworkStateChanged(boolean available);
    }

    /**
     * The JVM initializes this holder class on the first getInstance call, so the instance is
     * created lazily and only once.
     */
    private static final class InstanceHolder {
        static final MEPCoreManager instance = new MEPCoreManager();
    }
}
