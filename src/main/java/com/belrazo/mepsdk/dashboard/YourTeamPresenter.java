/*
 * Builds and keeps the team list shown by the view, where each entry pairs a contact relation with
 * its conversation binder or holds a binder alone. initialize must run first: it fetches the core
 * managers and subscribes to relation, relation-conversation and collaborator-conversation
 * changes. onViewCreate attaches the view, builds the list and subscribes to presence. Each change
 * notification rebuilds the whole list through refreshRelationData, which sorts it and pushes it
 * to the view, while presence updates only patch statuses. Audio calls defer to host listeners
 * when set; cleanup removes the subscriptions.
 */
package com.belrazo.mepsdk.dashboard;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.interactor.UserRelationInteractor;
import com.belrazo.binder.model.interactor.UserRelationInteractorImpl;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.core.ConversationManager;
import com.belrazo.core.MEPContactManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.MXObjectsListener2;
import com.belrazo.core.PresenceManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.impl.MEPChatImpl;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.mepsdk.util.MepAppUtil;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class YourTeamPresenter implements YourTeamContract.Presenter, MXObjectsListener2<UserBinder>,
        PresenceManager.Listener {
    static final String TAG = YourTeamPresenter.class.getSimpleName();
    /**
     * Package-visible so the two callback classes can reach it; it is set in onViewCreate and
     * nulled in onViewDestroy, so every UI call checks it for null first.
     */
    YourTeamContract.View view;
    private PresenceManager presenceManager;
    private UserRelationInteractor relationInteractor;
    private MEPContactManager contactManager;
    private ConversationManager conversationManager;
    private UserRelationInteractorImpl relationInteractorImpl;
    /**
     * Rebuilt in place by refreshRelationData and null until the first rebuild, which
     * onPresentitiesUpdated checks before patching statuses.
     */
    private List<YourTeamData> teamData;
    /**
     * Any create, delete or update of a relation triggers a full rebuild; onInit does nothing
     * because the list is first built in onViewCreate.
     */
    private final MXObjectsListener2<UserRelation> relationListener = new MXObjectsListener2<UserRelation>() {
        @Override
        public void onInit(Collection<UserRelation> userRelations) {
        }

        @Override
        public void onCreated(Collection<UserRelation> userRelations) {
            refreshRelationData();
        }

        @Override
        public void onDeleted(Collection<UserRelation> userRelations) {
            refreshRelationData();
        }

        @Override
        public void onUpdated(Collection<UserRelation> userRelations) {
            refreshRelationData();
        }
    };
    /**
     * Entries whose binder is deactivated sort last; the rest sort newest first by sort timestamp.
     * Ties fall back to ascending relation order number when both entries have a relation, and
     * otherwise compare equal. Example: timestamps 500 and 300 put the 500 entry first, and equal
     * timestamps with order numbers 2 and 1 put order 1 first.
     */
    private final Comparator<YourTeamData> comparator = new Comparator<YourTeamData>() {
        @Override
        public int compare(YourTeamData data1, YourTeamData data2) {

            UserBinder binder1 = data1.getUserBinder();
            UserBinder binder2 = data2.getUserBinder();

            // An entry without a binder counts as active.
            boolean binderDisabled1 = binder1 != null ? BinderUtil.isDeactivated(binder1) : false;
            boolean binderDisabled2 = binder2 != null ? BinderUtil.isDeactivated(binder2) : false;

            if (binderDisabled1 && !binderDisabled2) {
                return 1;
            } else if (!binderDisabled1 && binderDisabled2) {
                return -1;
            } else {
                long t1 = getSortTimestamp(data1);
                long t2 = getSortTimestamp(data2);
                if (t1 < t2) {
                    return 1;
                } else if (t1 > t2) {
                    return -1;
                } else {
                    UserRelation r1 = data1.getRelation();
                    UserRelation r2 = data2.getRelation();
                    if (r1 != null && r2 != null) {
                        int order1 = r1.getOrderNumber();
                        int order2 = r2.getOrderNumber();
                        if (order1 > order2) {
                            return 1;
                        } else if (order1 < order2) {
                            return -1;
                        }
                    }
                    return 0;
                }
            }
        }

        // Uses the binder's timestamp when there is a binder, else the relation's creation time,
        // else 0, which sorts after any positive timestamp.
        public long getSortTimestamp(YourTeamData data) {
            UserBinder binder = data.getUserBinder();
            UserRelation relation = data.getRelation();
            return binder != null ? BinderUtil.getTimeStamp(binder) : relation != null ? relation.getCreatedTime() : 0;
        }
    };
    /**
     * Listens to collaborator conversations; as with relations, any change rebuilds the list.
     */
    private final MXObjectsListener2<UserBinder> binderListener = new MXObjectsListener2<UserBinder>() {
        @Override
        public void onInit(Collection<UserBinder> userBinders) {
        }

        @Override
        public void onCreated(Collection<UserBinder> userBinders) {
            refreshRelationData();
        }

        @Override
        public void onDeleted(Collection<UserBinder> userBinders) {
            refreshRelationData();
        }

        @Override
        public void onUpdated(Collection<UserBinder> userBinders) {
            refreshRelationData();
        }
    };

    /**
     * Removes every subscription made in initialize and onViewCreate. Each manager is
     * null-checked, so cleanup can run even if initialize did not.
     */
    @Override
    public void cleanup() {
        if (contactManager != null) {
            contactManager.unsubscribeRelations(relationListener);
        }

        if (conversationManager != null) {
            conversationManager.unsubscribeMyRelationConversations(this);
            conversationManager.unsubscribeCollaboratorConversations(binderListener);
        }

        if (presenceManager != null) {
            presenceManager.unsubscribe(this);
        }

        if (relationInteractor != null) {
            relationInteractor.cleanup();
            relationInteractor = null;
        }

        if (relationInteractorImpl != null) {
            relationInteractorImpl.cleanup();
            relationInteractorImpl = null;
        }
    }

    /**
     * These callbacks serve the presenter's own subscription to relation conversations, and each
     * change rebuilds the list.
     */
    @Override
    public void onCreated(Collection<UserBinder> binders) {
        Log.i(TAG, "onUserBindersCreated: " + binders);
        refreshRelationData();
    }

    @Override
    public void onInit(Collection<UserBinder> binders) {
    }

    @Override
    public void onDeleted(Collection<UserBinder> binders) {
        Log.i(TAG, "onUserBindersDeleted: " + binders);
        refreshRelationData();
    }

    @Override
    public void onPresentitiesUpdated(Collection<PresenceInteractor.PresenceData> data) {
        Log.i(TAG, "PresenceData: " + data);
        // An empty update returns early, and so does a null teamData, which means no rebuild has
        // happened yet.
        if (data == null || data.isEmpty()) {
            Log.e(TAG, "onPresentitiesUpdated data is null or empty");
            return;
        }
        if (teamData == null) {
            return;
        }

        // Collects the relations now in the list. A matched relation is removed from this working
        // list so later presence records skip it, so the first record for a user wins. Example:
        // two records for user A, first online and then away, leave A online.
        List<UserObject> userList = new ArrayList<>();
        for (YourTeamData d : teamData) {
            UserRelation relation = d.getRelation();
            if (relation != null) {
                userList.add(relation);
            }
        }

        for (PresenceInteractor.PresenceData presencedata : data) {
            Iterator<UserObject> it = userList.iterator();
            while (it.hasNext()) {
                UserObject userObject = it.next();
                if (presencedata.userId.equals(userObject.getUserId())) {
                    userObject.setPresenceStatus(presencedata.status);
                    it.remove();
                }
            }
        }

        // The view is only asked to refresh after statuses are set; no new list is built.
        if (view != null) {
            view.updateRelationData();
        }
    }

    @Override
    public void onUpdated(Collection<UserBinder> binders) {
        Log.i(TAG, "onUserBindersUpdated: " + binders);
        refreshRelationData();
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void queryPresence(List<YourTeamData> data) {
        if (data == null || data.isEmpty()) {
            return;
        }

        List<UserRelation> userList = new ArrayList<>();
        for (YourTeamData d : data) {
            userList.add(d.getRelation());
        }

        presenceManager.query(userList, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.d(TAG, "query presence status successfully.");
                if (view != null) {
                    view.updateRelationData();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.d(TAG, "query presence status failed, code={}, msg={}", errorCode, errorMsg);
            }
        });
    }

    /**
     * Takes the first route that is available: a host call-button listener, then a host meet-now
     * listener, each given the chat when a binder exists or else the user. Only when neither
     * listener is set does the presenter show progress and run the call itself. Without a binder
     * it first creates a channel, and ConfirmRelationCallback and QueryBinderCallback then resolve
     * the new binder and return to doStartAudioCall.
     */
    @Override
    public void startAudioCall(UserBinder binder, final UserRelation relation) {
        Log.d(TAG, "startAudioCall()");

        // Casts the client delegate to MEPClientDelegateImpl to reach the listener getters.
        MEPClientDelegate.OnCallButtonListener listener = ((MEPClientDelegateImpl) (MEPClient.getClientDelegate())).getCallButtonListener();
        if (listener != null) {
            Log.i(TAG, "startAudioCall: didTapCall");
            if (binder != null) {
                listener.onCallButtonClicked(new MEPChatImpl(new ChatImpl(binder)), null);
            } else if (relation != null) {
                listener.onCallButtonClicked(null, new UserImpl(relation));
            }
            // Returns even when both binder and relation are null, so the built-in call never runs
            // while a listener is registered.
            return;
        }

        MEPClientDelegate.OnTapMeetNowListener meetNowListener = ((MEPClientDelegateImpl) (MEPClient.getClientDelegate())).getTapMeetNowListener();
        if (meetNowListener != null) {
            Log.i(TAG, "startAudioCall: didTapMeetNow");
            if (binder != null) {
                meetNowListener.onTapMeetNow(new MEPChatImpl(new ChatImpl(binder)), null);
            } else if (relation != null) {
                meetNowListener.onTapMeetNow(null, new UserImpl(relation));
            }
            return;
        }

        if (view != null) {
            view.showAudioCallProgress();
        }

        // If the Binder does not exists, we must create the Binder first.
        if (binder == null) {
            Log.d(TAG, "confirmRelation()");
            // The progress shown above stays up until the callback chain reaches doStartAudioCall
            // or an error handler hides it.
            relationInteractorImpl.createBelrazoChannel(relation, MepAppUtil.getWelcomeMessage(), false, new ConfirmRelationCallback(this, relation));
        } else {
            doStartAudioCall(binder, relation);
        }
    }

    /**
     * Rebuilds teamData from scratch in this order: one entry per relation, paired with its
     * relation conversation or else its private conversation; then relation conversations not
     * claimed by any relation; then collaborator conversations. It then sorts the list and pushes
     * it to the view. A disabled relation with no conversation is left out.
     */
    private void refreshRelationData() {
        Log.i(TAG, "handleRelationDataChange");

        // Create team data
        if (teamData == null) {
            teamData = new ArrayList<>();
        }
        // The list is cleared before the null check, so it is emptied even when the rebuild stops
        // early and nothing is pushed to the view.
        teamData.clear();

        if (contactManager == null)
            return;
        List<UserRelation> myRelations = contactManager.retrieveUnSortedRelations();
        // A copy, so removing claimed binders below leaves the manager's list untouched.
        List<UserBinder> binders = new ArrayList<UserBinder>(conversationManager.retrieveRelationConversations());
        if (myRelations != null) {
            for (UserRelation relation : myRelations) {
                YourTeamData data = new YourTeamData();
                data.setRelation(relation);
                UserBinder binder = conversationManager.findMyRelationConversation(relation.getUserId());
                if (binder != null) {
                    data.setUserBinder(binder);
                    // make sure the Binder will not be added into the group chat list again.
                    binders.remove(binder);
                } else {
                    // A private conversation is attached without being removed from binders.
                    binder = conversationManager.findPrivateConversation(relation.getUserId());
                    if (binder != null) {
                        data.setUserBinder(binder);
                    } else {
                        if (relation.isDisabled()) {
                            // don't add relation who has not Binder and is disabled to the list.
                            continue;
                        }
                    }
                }
                teamData.add(data);
            }

            // add group conversations
            for (UserBinder binder : binders) {
                if (FeatureConfig.isInactiveRelationChatHidden() && binder.isInactivated()) {// don't add inactive conversation if you want hide it
                    continue;
                }
                YourTeamData data = new YourTeamData();
                data.setUserBinder(binder);
                teamData.add(data);
            }
        }

        // A collaborator conversation is kept when its owner is not a known relation, or when that
        // relation also has a relation conversation. This step runs even when myRelations is null.
        List<UserBinder> collaboratorConversations = conversationManager.retrieveCollaboratorConversations();
        for (UserBinder binder : collaboratorConversations) {
            UserRelation relation = MEPCoreManager.getInstance().getRelationManager()
                    .findRelation(binder.getOwner().getUserId());
            if (relation == null || conversationManager.findMyRelationConversation(relation.getUserId()) != null) {
                YourTeamData data = new YourTeamData();
                data.setUserBinder(binder);
                teamData.add(data);
            }
        }

        sortTeamData(teamData);

        if (view != null) {
            view.setRelationData(teamData);
        }
    }

    /**
     * Sets the managers that refreshRelationData, queryPresence and startAudioCall rely on, and
     * registers the three subscriptions that cleanup later removes, so it must run before them.
     */
    @Override
    public void initialize(Void extraData) {
        presenceManager = MEPCoreManager.getInstance().getPresenceManager();
        contactManager = MEPCoreManager.getInstance().getMEPContactManager();
        contactManager.subscribeRelations(relationListener);
        conversationManager = MEPCoreManager.getInstance().getConversationManager();
        conversationManager.subscribeMyRelationConversations(this);
        conversationManager.subscribeCollaboratorConversations(binderListener);
        relationInteractorImpl = new UserRelationInteractorImpl();
        relationInteractorImpl.init(SdkFactory.getBinderSdk(), null);
    }

    /**
     * Attaching a view triggers a full rebuild so the view receives the current list; presence is
     * subscribed only afterward.
     */
    @Override
    public void onViewCreate(YourTeamContract.View view) {
        this.view = view;
        refreshRelationData();
        if (presenceManager != null) {
            presenceManager.subscribe(this);
        }
    }

    /**
     * Enables caching on each binder only while the sort runs, because the comparator reads each
     * binder's state repeatedly, and disables it again afterward.
     */
    private void sortTeamData(List<YourTeamData> teamData) {
        for (YourTeamData data : teamData) {
            UserBinder binder = data.getUserBinder();
            if (binder != null) {
                binder.setCacheEnabled(true);
            }
        }

        Collections.sort(teamData, comparator);

        for (YourTeamData data : teamData) {
            UserBinder binder = data.getUserBinder();
            if (binder != null) {
                binder.setCacheEnabled(false);
            }
        }
    }

    /**
     * Starts an audio-only call with the binder's owner as peer, recording according to the ACL
     * auto-record setting. The existing binder is passed as the call's conversation, and no new
     * one is created. On success the session goes to MXAudioCallManager and the view navigates to
     * the call. A missing owner ends at once with the alert.
     */
    final void doStartAudioCall(UserBinder originalBinder, final UserRelation relation) {
        Log.d(TAG, "doStartAudioCall()");
        originalBinder.getInnerBinder();
        final BinderMember owner = originalBinder.getOwner();
        if (owner != null) {
            CallModel.CallConfig callConfig = new CallModel.CallConfig();
            callConfig.isAudioOn = true;
            callConfig.isVideoOn = false;
            callConfig.isRecordOn = MEPCoreManager.getInstance().getACLManager().autoRecordMeet();
            callConfig.originalBinder = originalBinder;
            callConfig.autoCreateBinder = false;
            LiveMeetManager.getInst().startAudioCall(null, new UserImpl(owner), callConfig, new ApiCallback<CallSession>() {

                @Override
                public void onCompleted(CallSession callSession) {
                    MXAudioCallManager.getInstance().setCallSession(callSession);
                    if (view != null) {
                        view.navigateToAudioCall(owner);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.w(TAG, "startAudioCall() onError, errorCode={}, message={}", errorCode, errorMsg);
                    if (view != null) {
                        // For error code 258 only progress is hidden; every other code also shows
                        // the alert.
                        if (errorCode != 258) {
                            view.showCallFailedAlert();
                        }
                        view.hideProgress();
                    }
                }
            });

        } else {
            Log.w(TAG, "Peer is null.");
            if (view != null) {
                view.showCallFailedAlert();
                view.hideProgress();
            }
        }
    }
}
