/*
 * Drives a dashboard screen. It gathers chats with contacts, project and inbox binders, ongoing
 * and upcoming meets, action-item transactions, quick links, general feeds, ACD and SR channels
 * and a QR code from the core managers, shapes them, and pushes them into a
 * DashboardContract.View. initialize must run first: it creates the interactors, looks up the
 * managers and subscribes the relation, conversation, ACD and subscription listeners. onViewCreate
 * then attaches the view, loads each section and subscribes the rest, and cleanup undoes these
 * registrations. Change events arrive through the implemented listener interfaces and usually
 * rebuild only the affected section, and each view call is guarded by a null check on view, so
 * results arriving after onViewDestroy are dropped.
 */
package com.belrazo.mepsdk.dashboard;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.module.ModuleRegistry;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.ACDChannel;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MxTag;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.interactor.SRChannelListInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.model.interactor.UserRelationInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flow.transaction.detail.TransactionProcessor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ConnectionStatusHelper;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.core.ACLManager;
import com.belrazo.core.ConversationManager;
import com.belrazo.core.GeneralSubscriptionManager;
import com.belrazo.core.MEPContactManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.MXObjectsListener;
import com.belrazo.core.MXObjectsListener2;
import com.belrazo.core.PresenceManager;
import com.belrazo.core.SubscriptionManager;
import com.belrazo.core.TransactionManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.acd.MEPACDChannelRepo;
import com.belrazo.mepsdk.impl.MEPChatImpl;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.mepsdk.util.GeneralFeedsUtil;
import com.belrazo.mepsdk.util.MepAppUtil;
import com.belrazo.mepsdk.util.MepTransactionUtil;
import com.belrazo.mepsdk.util.QuickLinksUtil;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.spi.module.QRScannerModule;
import com.belrazo.spi.provider.QRScannerProvider;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Besides the Presenter contract it implements eight listener interfaces, so the interactors and
 * core managers can push changes straight into this object; most of these callbacks recompute one
 * dashboard section and forward it to the view.
 */
public class DashboardPresenter implements DashboardContract.Presenter,
        UserBindersInteractor.OnUserBinderCallback,
        UserMeetsInteractor.OnUserMeetCallback,
        PresenceManager.Listener,
        MyProfileInteractor.OnMyProfileCallback,
        MXObjectsListener<UserBinderTransaction>,
        TransactionProcessor.IProcessListener,
        ACLManager.Listener,
        MyProfileInteractor.OnTagCallback {
    /**
     * Package-visible so BinderQueryCallback and RelationConfirmCallback log under the same tag.
     */
    static final String TAG = DashboardPresenter.class.getSimpleName();
    /**
     * Package-visible because the audio-call callbacks in this package read it; it is null before
     * onViewCreate and after onViewDestroy.
     */
    DashboardContract.View view;
    private UserBindersInteractor binderInteractor;

    private ConnectionStatusHelper connectionStatusHelper;
    private TransactionManager transactionManager;
    private PresenceManager presenceManager;
    private UserMeetsInteractor meetsInteractor;
    /**
     * Shared processor instance set in initialize; this presenter registers as its process
     * listener in onViewCreate and unregisters in cleanup.
     */
    private TransactionProcessor transactionProcessor;
    private MEPContactManager contactManager;
    private UserRelationInteractorImpl relationInteractor;
    private ConversationManager conversationManager;
    private Timer refreshTimer;
    /**
     * Made with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the presenter; startTimer uses it to move timer ticks onto that thread.
     */
    private Handler handler = new Handler();
    /**
     * Started meets for the ongoing section; filled by refreshMeetList and the meet callbacks, and
     * pruned by handleOngoingMeetDataChange before every display.
     */
    private final List<UserBinder> ongoingMeets = new ArrayList<>();
    /**
     * Team entries last sent to the view; once trimmed it is a subList view of at most three
     * entries, and presence updates are applied to the relations inside it.
     */
    private List<YourTeamData> yourTeamData;
    private List<UserBinder> projectBinders = new ArrayList<>();
    /**
     * Channel list delivered by srChannelCallback, not by the ACD repo; updateSRItemVisibility
     * drops deleted entries from it in place.
     */
    private List<ACDChannel> acdChannels;
    private List<UserBinder> inboxBinders = new ArrayList<>();
    /**
     * Built in onViewCreate; registerConnectionStatus hands it to the helper, so calling that
     * before onViewCreate passes null.
     */
    private Interactor.Callback<Integer> connectionStatusCallback;
    /**
     * Every create, update or delete of a relation rebuilds the whole team section; onInit is
     * ignored, and the first load comes from onViewCreate calling handleRelationDataChange
     * directly.
     */
    private final MXObjectsListener2<UserRelation> relationListener = new MXObjectsListener2<UserRelation>() {
        @Override
        public void onCreated(Collection<UserRelation> collection) {
            handleRelationDataChange();
        }

        @Override
        public void onUpdated(Collection<UserRelation> collection) {
            handleRelationDataChange();
        }

        @Override
        public void onDeleted(Collection<UserRelation> collection) {
            handleRelationDataChange();
        }

        @Override
        public void onInit(Collection<UserRelation> collection) {

        }
    };

    /**
     * Subscribed to collaborator conversations in initialize; any change triggers the same full
     * team rebuild as a relation change.
     */
    private final MXObjectsListener2<UserBinder> binderListener = new MXObjectsListener2<UserBinder>() {
        @Override
        public void onCreated(Collection<UserBinder> collection) {
            handleRelationDataChange();
        }

        @Override
        public void onUpdated(Collection<UserBinder> collection) {
            handleRelationDataChange();
        }

        @Override
        public void onDeleted(Collection<UserBinder> collection) {
            handleRelationDataChange();
        }

        @Override
        public void onInit(Collection<UserBinder> collection) {

        }
    };

    /**
     * Orders team entries: entries whose binder is deactivated go last, then newer sort time
     * first, then ascending relation order number; an entry with no binder counts as active.
     * Example: two active entries with times 200 and 100 sort 200 first; with equal times and
     * order numbers 2 and 5, the 2 comes first.
     */
    private final Comparator<YourTeamData> yourTeamComparator = new Comparator<YourTeamData>() {
        @Override
        public int compare(YourTeamData lhs, YourTeamData rhs) {
            UserBinder lhsBinder = lhs.getUserBinder();
            UserBinder rhsBinder = rhs.getUserBinder();
            boolean isLHSDeactivated = false;
            boolean isRHSDeactivated = false;
            if (lhsBinder != null) {
                isLHSDeactivated = BinderUtil.isDeactivated(lhsBinder);
            }
            if (rhsBinder != null) {
                isRHSDeactivated = BinderUtil.isDeactivated(rhsBinder);
            }
            if (isLHSDeactivated && !isRHSDeactivated) {
                return 1;
            }
            if (!isLHSDeactivated && isRHSDeactivated) {
                return -1;
            }
            long lhsTimeStamp = getSortTime(lhs);
            long rhsTimeStamp = getSortTime(rhs);
            if (lhsTimeStamp < rhsTimeStamp) {
                return 1;
            }
            if (lhsTimeStamp > rhsTimeStamp) {
                return -1;
            }

            // Order number breaks ties only when both entries have a relation; otherwise
            // equal-time entries compare as 0 and keep their order, because Collections.sort is
            // stable.
            UserRelation lhsRelation = lhs.getRelation();
            UserRelation rhsRelation = rhs.getRelation();
            if (lhsRelation != null && rhsRelation != null) {
                int lhsNumber = lhsRelation.getOrderNumber();
                int rhsNumber = rhsRelation.getOrderNumber();
                if (lhsNumber > rhsNumber) {
                    return 1;
                }
                if (lhsNumber < rhsNumber) {
                    return -1;
                }
            }
            return 0;
        }

        // Uses the binder timestamp when a binder is attached, else the relation creation time,
        // else 0, so an entry with neither sorts below every entry with a positive time.
        public long getSortTime(YourTeamData lhs) {
            UserBinder lhsBinder = lhs.getUserBinder();
            UserRelation lhsRelation = lhs.getRelation();
            long lhsTimeStamp = 0L;
            if (lhsBinder != null) {
                lhsTimeStamp = BinderUtil.getTimeStamp(lhsBinder);
            } else if (lhsRelation != null) {
                lhsTimeStamp = lhsRelation.getCreatedTime();
            }
            return lhsTimeStamp;
        }
    };

    /**
     * Sorts project binders with inactivated ones last, then newest timestamp first; equal
     * timestamps return 0 and keep insertion order. Example: active binders stamped 50 and 90 come
     * out 90 then 50, followed by any inactivated binder.
     */
    private final Comparator<UserBinder> binderComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder lhs, UserBinder rhs) {
            boolean isLHSDeactivated = lhs.isInactivated();
            boolean isRHSDeactivated = rhs.isInactivated();
            if (isLHSDeactivated && !isRHSDeactivated) {
                return 1;
            }
            if (!isLHSDeactivated && isRHSDeactivated) {
                return -1;
            }
            long lhsTimeStamp = BinderUtil.getTimeStamp(lhs);
            long rhsTimeStamp = BinderUtil.getTimeStamp(rhs);
            if (lhsTimeStamp < rhsTimeStamp) {
                return 1;
            }
            if (lhsTimeStamp > rhsTimeStamp) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Reads the processor's current counts and forwards them in the order onProcessResult uses for
     * total, completed and running. When the first value equals the sum of the other two, zeros
     * are sent instead: [5, 3, 2] shows 0, 0, 0, while [5, 3, 1] is shown as is.
     */
    private void getProcessingInfo() {
        Log.d(TAG, "getProcessingInfo");
        int[] resultInfo = transactionProcessor.getProcessResult();
        if (resultInfo[0] == resultInfo[1] + resultInfo[2]) {
            if (view != null) {
                view.updateProcessView(0, 0, 0);
            }
        } else {
            if (view != null) {
                view.updateProcessView(resultInfo[0], resultInfo[1], resultInfo[2]);
            }
        }
    }

    /**
     * Re-reads every transaction from the manager and lets MepTransactionUtil split them into
     * action-item categories; it is handed a fresh ArrayList copy rather than the manager's list.
     */
    public void retrieveTransactionListWithFilter() {
        List<UserBinderTransaction> transactions = transactionManager.retrieve();
        ActionItemsData actionItemsData = MepTransactionUtil.categoryTransactions(new ArrayList<>(transactions));
        if (view != null) {
            view.updateTransactionViews(actionItemsData);
        }
    }

    /**
     * Transaction change events ignore the changed items and rebuild the action-item view from the
     * full list.
     */
    @Override
    public void onCreated(Collection<UserBinderTransaction> collection) {
        retrieveTransactionListWithFilter();
    }

    @Override
    public void onUpdated(Collection<UserBinderTransaction> collection) {
        retrieveTransactionListWithFilter();
    }

    @Override
    public void onDeleted(Collection<UserBinderTransaction> collection) {
        retrieveTransactionListWithFilter();
    }

    /**
     * Loads the initial binder set from the subscription. A null or empty result returns early and
     * leaves both lists and the view untouched. Project binders are replaced, while inbox binders
     * are appended to what the list already holds; afterwards the ongoing, inbox and project
     * sections are re-rendered.
     */
    private void handleUserBinders(List<UserBinder> binders) {
        if (binders == null || binders.isEmpty()) {
            return;
        }
        projectBinders.clear();
        for (UserBinder userBinder : binders) {
            // The two checks are independent, so a binder that is both inbox and project lands in
            // both lists.
            if (userBinder.isInbox()) {
                inboxBinders.add(userBinder);
            }
            if (userBinder.isProjectBinder()) {
                projectBinders.add(userBinder);
            }
        }
        handleAllDataChange();
    }

    /**
     * Removes, in place, meets whose scheduled start time is 0 and returns the same list, so the
     * caller's list must be modifiable; null or empty input is returned unchanged.
     */
    private List<UserBinder> filterInstantMeet(List<UserBinder> meets) {
        if (meets == null || meets.isEmpty()) {
            return meets;
        }
        Log.d(TAG, "filterInstantMeet meets:" + meets.size());
        for (Iterator<UserBinder> it = meets.iterator(); it.hasNext(); ) {
            UserBinder instantMeet = it.next();
            if (instantMeet.getScheduledStartTime() == 0) {
                it.remove();
                Log.d(TAG, "filterInstantMeet remove instant meet: " + instantMeet);
            }
        }
        Log.d(TAG, "filterInstantMeet meets:" + meets.size());
        return meets;
    }

    /**
     * Asks for meets from two days before now to four months after now, rebuilds ongoingMeets from
     * the result and sends the remaining scheduled, non-past meets as the upcoming list. Example:
     * called at time T, the start is T minus two days; adding the two days back and then four
     * months gives an end of T plus four calendar months.
     */
    private void refreshMeetList() {
        Log.i(TAG, "refreshMeetList");
        Calendar endTime = Calendar.getInstance();
        endTime.add(Calendar.DAY_OF_MONTH, -2);
        long startTimeStamp = endTime.getTimeInMillis();
        endTime.add(Calendar.DAY_OF_MONTH, 2);
        endTime.add(Calendar.MONTH, 4);
        long endTimeStamp = endTime.getTimeInMillis();
        if (meetsInteractor != null) {
            // Errors are ignored, so the previous ongoing and upcoming data stay on screen when
            // the request fails.
            meetsInteractor.retrieveMeetList(startTimeStamp, endTimeStamp, new Interactor.Callback<Collection<UserBinder>>() {
                @Override
                public void onCompleted(Collection<UserBinder> collection) {
                    ongoingMeets.clear();
                    List<UserBinder> list = new ArrayList<>(collection);
                    Iterator<UserBinder> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        UserBinder userBinder = iterator.next();
                        // Ongoing membership is decided before the past-meet check, so a started
                        // meet still counts as ongoing even when it is removed from the upcoming
                        // list; a meet at RSVP status 20 is never added.
                        if (userBinder.isMeetStarted() && userBinder.getRSVPStatus() != 20) {
                            ongoingMeets.add(userBinder);
                        }
                        if (BinderUtil.isPastMeet(userBinder)) {
                            iterator.remove();
                        }
                    }
                    // Pruning of the ongoing set runs before the upcoming list is sent, and
                    // filterInstantMeet then strips meets with no scheduled start.
                    handleOngoingMeetDataChange();
                    if (view != null) {
                        view.setUpcomingMeets(filterInstantMeet(list));
                    }
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }

    /**
     * Shows a QR image for the first profile tag whose key is qrcode_url, or hides the image when
     * no such tag exists. If the scanner module is missing and a registry listener is available,
     * it requests installation and returns; on INSTALLED the callback runs this method again,
     * which now finds the module. With no module and no listener nothing is shown or hidden.
     */
    private void updateQrCode() {
        Iterator<MxTag> iterator = MyProfileInteractorImpl.getInstance().getTags().iterator();
        MxTag qrCodeTag = null;
        while (iterator.hasNext()) {
            MxTag tag = iterator.next();
            if ("qrcode_url".equals(tag.getKey())) {
                qrCodeTag = tag;
                break;
            }
        }

        if (qrCodeTag != null) {
            QRScannerModule module = ModuleRegistry.getModule(QRScannerProvider.class);
            if (ModuleRegistry.getListener() != null && module == null) {
                ModuleRegistry.getListener().install("QRScanner", new ModuleRegistry.ResultListener() {
                    @Override
                    public void onResult(ModuleRegistry.InstallState state) {
                        Log.i(TAG, "onInstallStateUpdated: module={}, state={}", "QRScanner", state);
                        if (state == ModuleRegistry.InstallState.INSTALLED) {
                            updateQrCode();
                        }
                    }
                });
                return;
            }
            if (view != null && module != null) {
                view.showQrCodeImage(module.generate(qrCodeTag.getValue(), 600), true);
            }
        } else {
            if (view != null) {
                view.showQrCodeImage(null, false);
            }
        }
    }

    /**
     * Collections.sort calls the comparator many times per binder, so caching is switched on for
     * each binder only around the sort and switched off right after.
     */
    private void sortProjectBinders() {
        for (UserBinder binder : projectBinders) {
            binder.setCacheEnabled(true);
        }
        Collections.sort(projectBinders, binderComparator);
        for (UserBinder binder : projectBinders) {
            binder.setCacheEnabled(false);
        }
    }

    /**
     * Same caching bracket as sortProjectBinders, skipping entries that have no binder; the list
     * passed in is sorted in place.
     */
    private void sortYourTeamData(List<YourTeamData> dataList) {
        for (YourTeamData data : dataList) {
            UserBinder binder = data.getUserBinder();
            if (binder != null) {
                binder.setCacheEnabled(true);
            }
        }
        Collections.sort(dataList, yourTeamComparator);
        for (YourTeamData data : dataList) {
            UserBinder binder = data.getUserBinder();
            if (binder != null) {
                binder.setCacheEnabled(false);
            }
        }
    }

    /**
     * Re-renders the ongoing, inbox and project sections in that order; the team section is driven
     * separately by relation and conversation events.
     */
    private void handleAllDataChange() {
        handleOngoingMeetDataChange();
        handleInboxDataChange();
        handleProjectDataChange();
    }

    /**
     * New meets that are started and not at RSVP status 20 join the ongoing set. The argument list
     * is then filtered in place, dropping instant meets, past meets and meets outside one day ago
     * to four months ahead, before the view is told, so the caller's list is modified.
     */
    @Override
    public void onMeetsCreated(List<UserBinder> meets) {
        Log.i(TAG, "onMeetsCreated: " + meets);
        for (UserBinder meet : meets) {
            if (meet.isMeetStarted() && meet.getRSVPStatus() != 20) {
                ongoingMeets.add(meet);
            }
        }
        handleOngoingMeetDataChange();
        if (view != null) {
            view.notifyMeetsAdded(filterMeetOutOfTimeRange(filterInstantMeet(meets)));
        }
    }

    /**
     * Updated meets move in or out of the ongoing set according to whether they are started and
     * not at RSVP status 20. They are then split for the upcoming list: past meets and meets
     * outside the window are sent as deletions and removed from the argument list, and the rest
     * are sent as updates.
     */
    @Override
    public void onMeetsUpdated(List<UserBinder> meets) {
        Log.i(TAG, "onMeetsUpdated: " + meets);
        for (UserBinder meet : meets) {
            // contains and remove match the incoming objects against stored meets by equals.
            if (ongoingMeets.contains(meet)) {
                if (!meet.isMeetStarted() || meet.getRSVPStatus() == 20) {
                    ongoingMeets.remove(meet);
                }
            } else {
                if (meet.isMeetStarted() && meet.getRSVPStatus() != 20) {
                    ongoingMeets.add(meet);
                }
            }
        }
        handleOngoingMeetDataChange();

        // Example at time T: the window starts at T minus one day and ends at T plus four calendar
        // months.
        Calendar endTime = Calendar.getInstance();
        endTime.add(Calendar.DAY_OF_MONTH, -1);
        long startTimeStamp = endTime.getTimeInMillis();
        endTime.add(Calendar.DAY_OF_MONTH, 1);
        endTime.add(Calendar.MONTH, 4);
        long endTimeStamp = endTime.getTimeInMillis();

        // The split only runs with a view attached; without one the argument list is left intact.
        if (view != null) {
            List<UserBinder> updateList = new ArrayList<>();
            for (Iterator<UserBinder> it = meets.iterator(); it.hasNext(); ) {
                UserBinder meet = it.next();
                if (BinderUtil.isPastMeet(meet)
                        || meet.getScheduledStartTime() > endTimeStamp
                        || meet.getScheduledStartTime() < startTimeStamp) {
                    updateList.add(meet);
                    it.remove();
                }
            }
            //notify meets which are past or out of the time range.
            if (updateList.size() > 0) {
                view.notifyMeetsDeleted(updateList);
            }
            if (meets.size() > 0) {
                view.notifyMeetsUpdated(meets);
            }
        }
    }

    /**
     * Deleted meets leave the ongoing set and go to the view unfiltered; removing a meet that was
     * never ongoing does nothing.
     */
    @Override
    public void onMeetsDeleted(List<UserBinder> meets) {
        Log.i(TAG, "onMeetsDeleted: " + meets);
        for (UserBinder meet : meets) {
            ongoingMeets.remove(meet);
        }
        handleOngoingMeetDataChange();
        if (view != null) {
            view.notifyMeetsDeleted(meets);
        }
    }

    /**
     * Rebuilds the team section from scratch. Each relation is paired with its relation
     * conversation, or failing that its private conversation. Disabled relations that have a
     * conversation, conversations left over after pairing, and deactivated collaborator
     * conversations are only counted, never shown. Active entries are sorted, the first three are
     * shown, and the rest are added to the hidden count with their unread feeds summed.
     */
    private void handleRelationDataChange() {
        Log.i(TAG, "handleRelationDataChange");
        if (yourTeamData == null) {
            yourTeamData = new ArrayList<>();
        }
        // Cleared before the contact-manager check, so with no manager the list stays empty and
        // the view is not updated.
        yourTeamData.clear();

        if (contactManager == null) {
            return;
        }
        List<YourTeamData> deactivatedRelations = new ArrayList<>();
        List<UserRelation> allRelations = contactManager.retrieveUnSortedRelations();
        // Conversations matched to a relation are removed from this collection below, so what
        // remains afterwards are relation conversations with no listed relation.
        Collection<UserBinder> secureChatList = conversationManager.retrieveRelationConversations();
        if (allRelations != null) {
            for (UserRelation relation : allRelations) {
                YourTeamData teamData = new YourTeamData();
                teamData.setRelation(relation);
                UserBinder secureChat = conversationManager.findMyRelationConversation(relation.getUserId());
                if (secureChat != null) {
                    teamData.setUserBinder(secureChat);
                    secureChatList.remove(secureChat);
                } else {
                    UserBinder onemeetChat = conversationManager.findPrivateConversation(relation.getUserId());
                    if (onemeetChat != null) {
                        teamData.setUserBinder(onemeetChat);
                    }
                }
                // A disabled relation with no conversation is dropped entirely and not counted.
                if (relation.isDisabled()) {
                    if (teamData.getUserBinder() != null) { //only add deactivated relations that have a conversation.
                        deactivatedRelations.add(teamData);
                    }
                } else {
                    yourTeamData.add(teamData);
                }
            }
            for (UserBinder binder : secureChatList) {
                // Leftover conversations are counted unless the feature flag hides inactive
                // relation chats and the binder is inactivated.
                if (!FeatureConfig.isInactiveRelationChatHidden() || !binder.isInactivated()) {
                    YourTeamData teamData = new YourTeamData();
                    teamData.setUserBinder(binder);
                    deactivatedRelations.add(teamData);
                }
            }
        }
        // Runs even when the relation list is null. A collaborator conversation is included when
        // its owner has no relation, or when that relation already has its own relation
        // conversation; otherwise it is skipped.
        for (UserBinder binder : conversationManager.retrieveCollaboratorConversations()) {
            UserRelation relation = MEPCoreManager.getInstance().getRelationManager().findRelation(binder.getOwner().getUserId());
            if (relation == null || conversationManager.findMyRelationConversation(relation.getUserId()) != null) {
                YourTeamData teamData = new YourTeamData();
                teamData.setUserBinder(binder);
                if (BinderUtil.isDeactivated(binder)) {
                    deactivatedRelations.add(teamData);
                } else {
                    yourTeamData.add(teamData);
                }
            }
        }
        sortYourTeamData(yourTeamData);
        // Example: 5 active entries and 2 counted deactivated ones give teamsSize 2 + (5 - 3) = 4,
        // unread summed over the entries at index 3 and 4, and yourTeamData trimmed to indexes 0
        // to 2. With 3 or fewer active entries teamsSize is just the deactivated count and unread
        // stays 0.
        int unread = 0;
        int teamsSize = deactivatedRelations.size();
        if (yourTeamData.size() > 3) {
            teamsSize += yourTeamData.size() - 3;
            for (int i = 3; i < yourTeamData.size(); i++) {
                UserBinder userBinder = yourTeamData.get(i).getUserBinder();
                if (userBinder != null) {
                    unread += userBinder.getUnreadFeedCount();
                }
            }
            yourTeamData = yourTeamData.subList(0, 3);
        }

        if (view != null) {
            view.setRelationData(yourTeamData, teamsSize, unread);
            // SR visibility depends on whether the team list is empty, so it is recomputed here
            // whenever channels are already known.
            if (acdChannels != null) {
                updateSRItemVisibility();
            }
        }
        // Presence is queried only for the entries left after the trim.
        queryPresenceStatus();
    }

    /**
     * Collects the relation of each shown entry, or the binder owner when there is no relation,
     * and asks the presence manager for their status; on success the view redraws the team rows,
     * and failures are only logged.
     */
    private void queryPresenceStatus() {
        if (yourTeamData == null) {
            return;
        }
        List<UserObject> accountIds = new ArrayList<>();
        for (YourTeamData data : yourTeamData) {
            if (data.getRelation() != null) {
                accountIds.add(data.getRelation());
            } else if (data.getUserBinder() != null) {
                accountIds.add(data.getUserBinder().getOwner());
            }
        }
        presenceManager.query(accountIds, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void object) {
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

    private void handleInboxDataChange() {
        Log.i(TAG, "handleInboxDataChange");
        if (view != null) {
            view.setInboxBinders(inboxBinders);
        }
    }

    private void handleOngoingMeetDataChange() {
        Log.i(TAG, "handleOngoingMeetDataChange");
        for (Iterator<UserBinder> it = ongoingMeets.iterator(); it.hasNext(); ) {
            UserBinder meet = it.next();
            if (!meet.isMeet() || !meet.isMeetStarted()
                    || TextUtils.isEmpty(meet.getName())
                    || meet.getDismissTime() >= meet.getMeetStartTime()) { //dismissal.
                it.remove();
            } else if (meet.isRecurringMeet()){
                UserBinder originalBinder = meet.getOriginalRecurringMeet();
                // keep a recurring meet only when it has no original meet or is the original meet itself.
                if (originalBinder != null) {
                    if (!meet.getId().equals(originalBinder.getId())) { // not the original meet
                        it.remove();
                    }
                }
            }
        }
        if (view != null) {
            view.setOngoingMeetData(ongoingMeets);
        }
    }

    private void handleProjectDataChange() {
        Log.i(TAG, "handleProjectDataChange");
        sortProjectBinders();
        if (projectBinders.size() <= 3) {
            if (view != null)
                view.setProjectData(projectBinders, 0, 0);
        } else {
            int unread = 0;
            int otherTeam = 0;
            List<UserBinder> showBinders = new ArrayList<>();
            for (int i = 0; i < projectBinders.size(); i++) {
                UserBinder userBinder = projectBinders.get(i);
                if (i < 3) {
                    showBinders.add(userBinder);
                } else {
                    otherTeam++;
                    unread += userBinder.getUnreadFeedCount();
                }
            }
            if (view != null)
                view.setProjectData(showBinders, otherTeam, unread);
        }
    }

    @Override
    public void retry() {
        if (transactionProcessor != null) {
            transactionProcessor.retry();
        }
    }

    @Override
    public void onProcessResult(int total, int completed, int running) {
        Log.d(TAG, "onProcessResult");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.updateProcessView(total, completed, running);
                }
            }
        });
    }

    /**
     * Applies pushed presence to the relations currently shown; entries without a relation, such
     * as collaborator conversations, are not updated here.
     */
    @Override
    public void onPresentitiesUpdated(Collection<PresenceInteractor.PresenceData> presenceDatas) {
        if (presenceDatas == null || presenceDatas.isEmpty()) {
            Log.e(TAG, "onPresentitiesUpdated data is null or empty");
            return;
        }
        if (yourTeamData == null) {
            return;
        }
        Log.i(TAG, "PresenceData: " + presenceDatas);
        List<UserObject> users = new ArrayList<>();
        for (YourTeamData data : yourTeamData) {
            UserRelation relation = data.getRelation();
            if (relation != null) {
                users.add(relation);
            }
        }
        boolean isRelationUpdated = false;
        for (PresenceInteractor.PresenceData presenceData : presenceDatas) {
            // A matched user is removed from the working list, so each user takes at most one
            // status per call. Example: users A and B with updates for B then C: B is set and
            // removed, C matches nothing, and the view is refreshed once.
            for (Iterator<UserObject> it = users.iterator(); it.hasNext(); ) {
                UserObject relation = it.next();
                if (relation != null && relation.getUserId() != null && !TextUtils.isEmpty(relation.getUserId())) {
                    if (presenceData.userId.equals(relation.getUserId())) {
                        relation.setPresenceStatus(presenceData.status);
                        it.remove();
                        isRelationUpdated = true;
                    }
                } else {
                    Log.e(TAG, "onPresentitiesUpdated user is null or userId is null");
                }
            }
        }
        // The view is refreshed only when at least one shown relation changed.
        if (isRelationUpdated && view != null) {
            Log.i(TAG, "updateRelationData");
            view.updateRelationData();
        }
    }

    @Override
    public void onProfileUpdated() {
        if (view != null) {
            view.updateMyProfile();
        }
    }

    @Override
    public void onUserLoading() {
    }

    @Override
    public void onUserUpgrading() {
    }

    @Override
    public void onUserLoadCompleted() {
    }

    @Override
    public void onEmailVerified() {
    }

    /**
     * Finishes the setup that onViewCreate skips while the profile data upgrade runs: refreshes
     * the group object for the current org, broadcasts a local intent to show the color main logo,
     * loads general feeds, and sets up ACD and SR data when the group enables them.
     */
    @Override
    public void onUserUpgradeCompleted() {
        MEPCoreManager.getInstance().getGroupManager().getGroupObject().refresh(MyProfileInteractorImpl.getInstance().getOrgId());
        Intent intent = new Intent("ACTION_SHOW_COLOR_MAIN_LOGO");
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
        fetchGeneralFeeds();
        if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().isACDEnabled()) {
            acdChannelRepo.setOnChangedListener(acdChannelListener);
            refreshAcdData();
        }
        if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().isSREnabled()) {
            subscribeSRChannels();
            MEPCoreManager.getInstance().getSRManager().subscribe(srBinderListener);
            refreshSRData();
        }
    }

    @Override
    public void onOrgUpToDate() {
    }

    @Override
    public void onMeetRoomUpdated(BinderObject meetRoom) {
    }

    @Override
    public void onUserOrgUpdated() {

    }

    /**
     * Attaches the view, loads each section and subscribes the remaining sources. initialize must
     * have run first, since transactionManager is used here without a null check. The team section
     * is built before any subscription so it renders from the managers' current data at once,
     * while binders arrive later through the subscription callback.
     */
    @Override
    public void onViewCreate(DashboardContract.View dashboardView) {
        Log.i(TAG, "onViewCreate");
        view = dashboardView;
        handleRelationDataChange();
        if (binderInteractor != null) {
            // The first subscription result goes through handleUserBinders; later changes come
            // through the OnUserBinderCallback methods set in initialize. Errors are ignored.
            binderInteractor.subscribe(false, new Interactor.Callback<Collection<UserBinder>>() {
                @Override
                public void onCompleted(Collection<UserBinder> collection) {
                    List<UserBinder> list = new ArrayList<>(collection);
                    handleUserBinders(list);
                }


                @Override
                public void onError(int code, String message) {

                }
            });
        }
        if (meetsInteractor != null) {
            // Meet changes then arrive through the OnUserMeetCallback methods, while the upcoming
            // list itself is loaded by refreshMeetList, which startTimer schedules.
            meetsInteractor.subscribeMeets(null);
        }
        connectionStatusCallback = new Interactor.Callback<Integer>() {
            @Override
            public void onCompleted(Integer status) {
                Log.i(TAG, "Connection status changed to {}", status);
                if (view != null) {
                    view.updateConnectionStatus(status);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.i(TAG, "Connection status errorCode = {}, message = {}", errorCode, errorMessage);
            }
        };
        MyProfileInteractorImpl.getInstance().addMyProfileCallback(this);

        MEPCoreManager.getInstance().getACLManager().subscribeGroupSettingListeners(this);
        if (presenceManager != null) {
            presenceManager.subscribe(this);
        }
        //transaction
        transactionManager.subscribe(this);
        retrieveTransactionListWithFilter();
        if (transactionProcessor != null) {
            transactionProcessor.registerProcessListener(this);
        }
        getProcessingInfo();
        //quick links.
        fetchQuickLinks();
        // While profile data is upgrading, feeds, ACD and SR loading is left to
        // onUserUpgradeCompleted.
        if (MyProfileInteractorImpl.getInstance().getDataUpgradeStatus() != MyProfileInteractor.DataUpgradeStatus.UPGRADING) {
            fetchGeneralFeeds();
            refreshAcdData();
            if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().isSREnabled()) {
                subscribeSRChannels();
                MEPCoreManager.getInstance().getSRManager().subscribe(srBinderListener);
                refreshSRData();
            }
        }
        // The QR code is drawn once now, and the tag callback added next redraws it whenever a
        // profile tag is created, updated or deleted.
        updateQrCode();
        MyProfileInteractorImpl.getInstance().addTagCallback(this);
    }


    /**
     * Receives both subscription-binder changes and feed changes from the subscription manager and
     * turns them into quick-link rows for the view. Each new subscription binder triggers its own
     * asynchronous feed fetch, deletions pass through unchanged, and binder updates are ignored.
     */
    private class QuickLinkSubscriptionListener implements MXObjectsListener<UserBinder>, SubscriptionManager.OnSubscriptionListener {

        @Override
        public void onCreated(Collection<UserBinder> userBinders) {
            if (userBinders != null) {
                for (UserBinder userBinder : userBinders) {
                    QuickLinksUtil.fetchSubscriptionFeeds(userBinder, new Interactor.Callback<List<QuickLinkData>>() {
                        @Override
                        public void onCompleted(List<QuickLinkData> datas) {
                            if (view != null) {
                                view.notifyQuickLinksCreated(datas);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {

                        }
                    });
                }
            }
        }

        @Override
        public void onUpdated(Collection<UserBinder> userBinders) {

        }

        @Override
        public void onDeleted(Collection<UserBinder> userBinders) {
            if (view != null) {
                view.notifySubscriptionsDeleted(userBinders);
            }
        }

        /**
         * Each feed can yield several quick links; they go through filterWithPlatform and are
         * merged so the view gets one notification per batch. A null batch is ignored.
         */
        @Override
        public void onSubscriptionFeedsCreated(List<BinderFeed> feeds) {
            if (feeds != null) {
                List<QuickLinkData> dataList = new ArrayList<>();
                for (BinderFeed feed : feeds) {
                    List<QuickLinkData> linkDatas = QuickLinksUtil.toQuickLink(feed);
                    QuickLinksUtil.filterWithPlatform(linkDatas);
                    if (linkDatas != null && !linkDatas.isEmpty()) {
                        dataList.addAll(linkDatas);
                    }
                }
                if (view != null) {
                    view.notifyQuickLinksCreated(dataList);
                }
            }
        }

        @Override
        public void onSubscriptionFeedsDeleted(List<BinderFeed> feeds) {
            if (view != null) {
                view.notifyQuickLinkFeedsDeleted(feeds);
            }
        }

        /**
         * Updated feeds are converted with toQuickLink and merged into a single update
         * notification; a null batch is ignored.
         */
        @Override
        public void onSubscriptionFeedsUpdated(List<BinderFeed> feeds) {
            if (feeds != null) {
                List<QuickLinkData> dataList = new ArrayList<>();
                for (BinderFeed feed : feeds) {
                    List<QuickLinkData> linkDatas = QuickLinksUtil.toQuickLink(feed);
                    if (linkDatas != null && !linkDatas.isEmpty()) {
                        dataList.addAll(linkDatas);
                    }
                }
                if (view != null) {
                    view.notifyQuickLinksUpdated(dataList);
                }
            }
        }
    }

    /**
     * Does for general feeds what the quick-link listener does for links: each new binder triggers
     * one asynchronous feed fetch, feed batches are converted with toFeedData into a single
     * created or updated notification, and deletions pass straight through.
     */
    private class GeneralSubscriptionListener implements MXObjectsListener<UserBinder>, GeneralSubscriptionManager.OnSubscriptionListener {
        @Override
        public void onCreated(Collection<UserBinder> userBinders) {
            if (userBinders != null) {
                for (UserBinder userBinder : userBinders) {
                    GeneralFeedsUtil.fetchSubscriptionFeeds(userBinder, new Interactor.Callback<List<GeneralFeedData>>() {
                        @Override
                        public void onCompleted(List<GeneralFeedData> datas) {
                            if (view != null) {
                                view.notifyGeneralFeedsCreated(datas);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {

                        }
                    });
                }
            }
        }

        @Override
        public void onUpdated(Collection<UserBinder> userBinders) {

        }

        @Override
        public void onDeleted(Collection<UserBinder> userBinders) {
            if (view != null) {
                view.notifyGeneralSubscriptionsDeleted(userBinders);
            }
        }

        @Override
        public void onSubscriptionFeedsCreated(List<BinderFeed> feeds) {
            if (feeds != null) {
                List<GeneralFeedData> dataList = new ArrayList<>();
                for (BinderFeed feed : feeds) {
                    List<GeneralFeedData> linkDatas = GeneralFeedsUtil.toFeedData(feed);
                    if (linkDatas != null && !linkDatas.isEmpty()) {
                        dataList.addAll(linkDatas);
                    }
                }
                if (view != null) {
                    view.notifyGeneralFeedsCreated(dataList);
                }
            }
        }

        @Override
        public void onSubscriptionFeedsDeleted(List<BinderFeed> feeds) {
            if (view != null) {
                view.notifyGeneralFeedsDeleted(feeds);
            }
        }

        @Override
        public void onSubscriptionFeedsUpdated(List<BinderFeed> feeds) {
            if (feeds != null) {
                List<GeneralFeedData> dataList = new ArrayList<>();
                for (BinderFeed feed : feeds) {
                    List<GeneralFeedData> linkDatas = GeneralFeedsUtil.toFeedData(feed);
                    if (linkDatas != null && !linkDatas.isEmpty()) {
                        dataList.addAll(linkDatas);
                    }
                }
                if (view != null) {
                    view.notifyGeneralFeedsUpdated(dataList);
                }
            }
        }
    }

    /**
     * Starts one repeating refresh of the meet lists; a second call while a timer exists does
     * nothing. The first run is immediate because the delay is 0, and each tick posts
     * refreshMeetList to handler because Timer tasks run on the timer's own background thread.
     */
    @Override
    public void startTimer() {
        Log.i(TAG, "startTimer");
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            // refresh the meet status every 5mins.
            long timerPeriod = 300 * 1000; // 300 = 5min
            // With scheduleAtFixedRate, ticks follow a fixed schedule from the start, so a late
            // tick is followed by catch-up ticks.
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshMeetList();
                        }
                    });
                }
            }, 0, timerPeriod);
        }
    }

    /**
     * Cancels the timer and purges its queue, then clears the field so startTimer can create a new
     * one; startTimer must have been called first, since the field is used without a null check.
     */
    @Override
    public void stopTimer() {
        Log.i(TAG, "stopTimer");
        refreshTimer.cancel();
        refreshTimer.purge();
        refreshTimer = null;
    }

    @Override
    public void registerConnectionStatus() {
        Log.d(TAG, "registerConnectionStatus: ");
        if (connectionStatusHelper != null) {
            connectionStatusHelper.registerConnectionStatusCallback(connectionStatusCallback);
        }
    }

    /**
     * Unregisters by calling the helper's cleanup rather than removing the single callback.
     */
    @Override
    public void unregisterConnectionStatus() {
        Log.d(TAG, "unregisterConnectionStatus: ");
        if (connectionStatusHelper != null) {
            connectionStatusHelper.cleanup();
        }
    }

    /**
     * Only detaches the view; subscriptions stay live until cleanup, and their results are dropped
     * by the view null checks in the meantime.
     */
    @Override
    public void onViewDestroy() {
        view = null;
    }

    /**
     * Creates the interactors and looks up the core managers, setting this presenter as the binder
     * and meet callback and subscribing the relation, conversation, ACD and subscription
     * listeners. The SR channel interactor is created only if SR is enabled at this moment;
     * otherwise subscribeSRChannels later does nothing.
     */
    @Override
    public void initialize(Void extras) {
        Log.i(TAG, "initialize");
        binderInteractor = new UserBindersInteractorImpl();
        binderInteractor.setOnUserBinderCallback(this);
        presenceManager = MEPCoreManager.getInstance().getPresenceManager();

        meetsInteractor = new UserMeetsInteractorImpl();
        meetsInteractor.setOnUserMeetCallback(this);

        connectionStatusHelper = new ConnectionStatusHelper();

        transactionManager = MEPCoreManager.getInstance().getTransactionManager();
        transactionProcessor = TransactionProcessor.getInstance();
        contactManager = MEPCoreManager.getInstance().getMEPContactManager();
        contactManager.subscribeRelations(relationListener);
        conversationManager = MEPCoreManager.getInstance().getConversationManager();
        conversationManager.subscribeCollaboratorConversations(binderListener);
        relationInteractor = new UserRelationInteractorImpl();
        relationInteractor.init(SdkFactory.getBinderSdk(), null);
        acdChannelRepo = new MEPACDChannelRepo();
        // The repo listener is attached before any view exists, so its events are dropped until
        // onViewCreate sets the view.
        acdChannelRepo.setOnChangedListener(acdChannelListener);
        MEPCoreManager.getInstance().getACDManager().subscribe(acdBinderListener);
        subscriptionListener = new QuickLinkSubscriptionListener();
        MEPCoreManager.getInstance().getSubscriptionManager().subscribe(subscriptionListener);
        MEPCoreManager.getInstance().getSubscriptionManager().addSubscriptionListener(subscriptionListener);
        generalSubscriptionListener = new GeneralSubscriptionListener();
        MEPCoreManager.getInstance().getGeneralSubscriptionMgr().subscribe(generalSubscriptionListener);
        MEPCoreManager.getInstance().getGeneralSubscriptionMgr().addSubscriptionListener(generalSubscriptionListener);
        if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().isSREnabled()) {
            srChannelListInteractor = new SRChannelListInteractorImpl();
        }
    }

    /**
     * Group settings changed, through this no-argument onUpdated rather than the transaction
     * onUpdated(Collection): runs the billing-expired check when a listener is registered,
     * re-caches the watermark image, reloads quick links, and switches the ACD and SR sections on
     * or off to match the current group flags.
     */
    @Override
    public void onUpdated() {
        MEPClientInternal.CheckBillingExpiredListener billingExpiredListener = MEPClientInternal.getBillingExpiredListener();
        if (billingExpiredListener != null) {
            billingExpiredListener.onCheckBillingExpired();
        }
        Branding.cacheClipWatermarkImage();
        fetchQuickLinks();
        if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().isACDEnabled()) {
            acdChannelRepo.setOnChangedListener(acdChannelListener);
            refreshAcdData();
        } else {
            if (view != null) {
                view.setAcdData(null);
            }
        }
        if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().isSREnabled()) {
            if (view != null) {
                view.showSRItem(true);
            }
            subscribeSRChannels();
            MEPCoreManager.getInstance().getSRManager().subscribe(srBinderListener);
            refreshSRData();
        } else {
            if (view != null) {
                view.showSRItem(false);
            }
        }
    }

    /**
     * Appends new inbox and project binders and re-renders only the sections that received one.
     */
    @Override
    public void onUserBindersCreated(List<UserBinder> list) {
        Log.i(TAG, "onUserBindersCreated: " + list);
        boolean isInboxUpdate = false;
        boolean isProjectUpdate = false;
        for (UserBinder binder : list) {
            if (binder.isInbox()) {
                isInboxUpdate = true;
                inboxBinders.add(binder);
            }
            if (binder.isProjectBinder()) {
                isProjectUpdate = true;
                projectBinders.add(binder);
            }
        }
        if (isInboxUpdate) {
            handleInboxDataChange();
        }
        if (isProjectUpdate) {
            handleProjectDataChange();
        }
    }

    /**
     * Removes each binder by equals from the matching list and re-renders only the sections
     * touched.
     */
    @Override
    public void onUserBindersDeleted(List<UserBinder> list) {
        Log.i(TAG, "onUserBindersDeleted: " + list);
        boolean isInboxUpdate = false;
        boolean isProjectUpdate = false;
        for (UserBinder binder : list) {
            if (binder.isInbox()) {
                isInboxUpdate = true;
                inboxBinders.remove(binder);
            }
            if (binder.isProjectBinder()) {
                isProjectUpdate = true;
                projectBinders.remove(binder);
            }
        }
        if (isInboxUpdate) {
            handleInboxDataChange();
        }
        if (isProjectUpdate) {
            handleProjectDataChange();
        }
    }

    /**
     * Adds updated binders missing from the inbox or project lists, leaving existing entries as
     * they are; any relation-type binder triggers a full team rebuild.
     */
    @Override
    public void onUserBindersUpdated(List<UserBinder> list) {
        Log.i(TAG, "onUserBindersUpdated: " + list);
        boolean isInboxUpdate = false;
        boolean isRelationUpdate = false;
        boolean isProjectUpdate = false;
        for (UserBinder binder : list) {
            if (binder.isInbox()) {
                isInboxUpdate = true;
                if (!inboxBinders.contains(binder)) {
                    inboxBinders.add(binder);
                }
            }
            if (binder.isRelation()) {
                isRelationUpdate = true;
            }
            if (binder.isProjectBinder()) {
                isProjectUpdate = true;
                if (!projectBinders.contains(binder)) {
                    projectBinders.add(binder);
                }
            }
        }
        if (isInboxUpdate) {
            handleInboxDataChange();
        }
        if (isRelationUpdate) {
            handleRelationDataChange();
        }
        if (isProjectUpdate) {
            handleProjectDataChange();
        }
    }

    @Override
    public void createACD() {
        MEPClientInternal.openLiveChat(null, null);
    }

    /**
     * Host-app listeners take priority: a registered call-button listener is used first, then a
     * meet-now listener, and only without either does the built-in call start. The delegate is
     * cast to MEPClientDelegateImpl, so any other delegate type throws ClassCastException.
     */
    @Override
    public void startAudioCall(final UserBinder binder, final UserRelation relation) {
        Log.d(TAG, "startAudioCall()");
        MEPClientDelegateImpl delegate = (MEPClientDelegateImpl) MEPClient.getClientDelegate();
        MEPClientDelegate.OnCallButtonListener callButtonListener = delegate.getCallButtonListener();
        if (callButtonListener != null) {
            Log.i(TAG, "startAudioCall: didTapCall");
            // The chat form is passed when a binder exists, otherwise the user form; with neither,
            // the listener is not called but the method still returns.
            if (binder != null) {
                callButtonListener.onCallButtonClicked(new MEPChatImpl(new ChatImpl(binder)), null);
            } else if (relation != null) {
                callButtonListener.onCallButtonClicked(null, new UserImpl(relation));
            }

            return;
        }

        MEPClientDelegate.OnTapMeetNowListener tapMeetNowListener = delegate.getTapMeetNowListener();
        if (tapMeetNowListener != null) {
            Log.i(TAG, "startAudioCall: didTapMeetNow");
            if (binder != null) {
                tapMeetNowListener.onTapMeetNow(new MEPChatImpl(new ChatImpl(binder)), null);
            } else if (relation != null) {
                tapMeetNowListener.onTapMeetNow(null, new UserImpl(relation));
            }

            return;
        }

        if (view != null) {
            view.showAudioCallProgress();
        }
        // Without a binder, a channel with the relation is created first; RelationConfirmCallback
        // then queries the new binder by id and BinderQueryCallback calls doStartAudioCall, each
        // step showing the call-failed alert on error.
        if (binder == null) {
            Log.d(TAG, "confirmRelation()");
            relationInteractor.createBelrazoChannel(relation, MepAppUtil.getWelcomeMessage(), false, new RelationConfirmCallback(this, relation));
        } else {
            doStartAudioCall(binder, relation);
        }
    }

    /**
     * Rejects null or non-meet binders. A meet already started is joined; otherwise it is started
     * unless another meet is in progress. The peer lookup is only logged.
     */
    @Override
    public void startScheduledMeet(UserBinder meetBinder) {
        if (meetBinder == null || !meetBinder.isMeet()) {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
            return;
        }
        if (meetBinder.isMeetStarted()) {
            joinMeet(meetBinder);
        } else {
            if (LiveMeetManager.isMeetInProgress()) {
                Log.w(TAG, "startScheduledMeet(), meet already started!");
                return;
            }
            BinderMember peer = BinderUtil.getSecondParticipant(meetBinder);
            Log.i(TAG, "startScheduledMeet: peer={}", peer);
            doStartScheduledMeet(meetBinder);
        }
    }

    /**
     * On start it sets the meet flags, navigates to the returned meet id and hides progress; on
     * failure it only hides progress, with no alert.
     */
    private void doStartScheduledMeet(UserBinder meetBinder) {
        if (view != null)
            view.showStartMeetProgress();
        LiveMeetManager.getInst().startScheduledMeet(meetBinder, null, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                LiveMeetManager.getInst().setMeetFlags(true, false);
                if (view != null) {
                    view.navigateToMeet(meetId);
                    view.hideProgress();
                }
            }

            @Override
            public void onMeetStartFailed(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Returns before showing progress when another meet is in progress or the binder has no
     * session key, so progress appears only for requests actually sent.
     */
    @Override
    public void joinMeet(UserBinder meeting) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        Log.d(TAG, "joinMeet meetId" + meeting.getSessionKey());
        if (TextUtils.isEmpty(meeting.getSessionKey())) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().joinMeet(meeting.getSessionKey(), new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                LiveMeetManager.getInst().setMeetFlags(true, false);
                if (view != null) {
                    view.navigateToMeet(meetId);
                    view.hideProgress();
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus roomStatus) {

            }

            @Override
            public void onMeetJoinFailed(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        }, null);
    }

    /**
     * Wraps the binder in MeetImpl; on success the session is stored in MXAudioCallManager before
     * the view navigates to the audio call, and on error progress is hidden.
     */
    @Override
    public void joinAudioCall(final UserBinder meetBinder) {
        if (view != null) {
            view.showProgress();
        }
        MeetImpl meet = new MeetImpl(meetBinder);
        LiveMeetManager.getInst().joinAudioCall(meet, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession CallSession) {
                Log.i(TAG, "joinAudioCall: completed");
                MXAudioCallManager.getInstance().setCallSession(CallSession);
                if (view != null) {
                    view.hideProgress();
                    view.navigateToAudioCall(meetBinder);
                }
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "joinAudioCall: errorCode={}, errorMsg={}", i, s);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Any tag change, whatever its key, re-runs the full QR lookup.
     */
    @Override
    public void onTagCreated(MxTag tag) {
        updateQrCode();
    }

    @Override
    public void onTagupdated(MxTag tag) {
        updateQrCode();
    }

    @Override
    public void onTagDeleted(MxTag tag) {
        updateQrCode();
    }

    /**
     * Sends one dismissed-time update per ongoing meet and counts them down; whichever callback,
     * success or error, brings the count to 0 hides progress and re-prunes ongoingMeets. With no
     * ongoing meets it hides progress at once.
     */
    @Override
    public void dismissAllOngoingMeet() {
        if (view != null) {
            view.showProgress();
        }
        if (!ongoingMeets.isEmpty()) {
            // Example: three meets raise the counter to 3; two successes and one error take it to
            // 0, and only that last callback updates the view.
            final AtomicInteger pendingRequestCount = new AtomicInteger(0);
            for (UserBinder ongoingMeet : ongoingMeets) {
                pendingRequestCount.incrementAndGet();
                meetsInteractor.updateDismissedTime(ongoingMeet, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void object) {
                        if (pendingRequestCount.decrementAndGet() <= 0) {
                            if (view != null) {
                                view.hideProgress();
                            }
                            handleOngoingMeetDataChange();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (pendingRequestCount.decrementAndGet() <= 0) {
                            if (view != null) {
                                view.hideProgress();
                            }
                            handleOngoingMeetDataChange();
                        }
                    }
                });
            }
        } else {
            if (view != null) {
                view.hideProgress();
            }
            handleOngoingMeetDataChange();
        }
    }

    /**
     * Releases the interactors and unsubscribes the listeners registered in initialize and
     * onViewCreate. Interactors are nulled so later calls skip them, while the manager fields are
     * kept and the view field is left alone.
     */
    @Override
    public void cleanup() {
        Log.i(TAG, "cleanup");
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (meetsInteractor != null) {
            meetsInteractor.cleanup();
            meetsInteractor = null;
        }

        if (connectionStatusHelper != null) {
            connectionStatusHelper.cleanup();
            connectionStatusHelper = null;
        }

        if (presenceManager != null) {
            presenceManager.unsubscribe(this);
        }
        if (transactionManager != null) {
            transactionManager.unsubscribe(this);
        }
        if (transactionProcessor != null) {
            transactionProcessor.unregisterProcessListener(this);
        }
        if (contactManager != null) {
            contactManager.unsubscribeRelations(relationListener);
            // conversationManager is unsubscribed inside the contactManager check because
            // initialize sets both, one right after the other.
            conversationManager.unsubscribeCollaboratorConversations(binderListener);
        }
        if (relationInteractor != null) {
            relationInteractor.cleanup();
            relationInteractor = null;
        }

        if (acdChannelRepo != null) {
            acdChannelRepo.cleanup();
        }

        if (srChannelListInteractor != null) {
            srChannelListInteractor.cleanup();
        }
        MEPCoreManager.getInstance().getACDManager().unsubscribe(acdBinderListener);
        MyProfileInteractorImpl.getInstance().removeMyProfileCallback(this);
        MEPCoreManager.getInstance().getACLManager().unsubscribeGroupSettingListeners(this);
        MEPCoreManager.getInstance().getSubscriptionManager().unsubscribe(subscriptionListener);
        MEPCoreManager.getInstance().getSubscriptionManager().removeSubscriptionListener(subscriptionListener);
        MEPCoreManager.getInstance().getGeneralSubscriptionMgr().unsubscribe(generalSubscriptionListener);
        MEPCoreManager.getInstance().getGeneralSubscriptionMgr().removeSubscriptionListener(generalSubscriptionListener);
        MEPCoreManager.getInstance().getSRManager().unsubscribe(srBinderListener);
        MyProfileInteractorImpl.getInstance().removeTagCallback(this);
    }

    /**
     * Loads all general feeds asynchronously and replaces the section; errors are only logged,
     * leaving the previous data on screen.
     */
    private void fetchGeneralFeeds() {
        GeneralFeedsUtil.fetchSubscriptionFeeds(new Interactor.Callback<List<GeneralFeedData>>() {
            @Override
            public void onCompleted(List<GeneralFeedData> generalFeedDatas) {
                if (view != null) {
                    view.setGeneralFeedsData(generalFeedDatas);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Default links from getQuickLinksData(1) are read before the fetch. On success they are
     * appended after the fetched links, in the returned list itself; a null result reaches the
     * view as null, without defaults. On error the view gets the defaults alone.
     */
    private void fetchQuickLinks() {
        List<QuickLinkData> defaultLinks = QuickLinksUtil.getQuickLinksData(1);
        QuickLinksUtil.fetchSubscriptionFeeds(new Interactor.Callback<List<QuickLinkData>>() {
            @Override
            public void onCompleted(List<QuickLinkData> quickLinkDatas) {
                if (quickLinkDatas != null) {
                    quickLinkDatas.addAll(defaultLinks);
                }
                if (view != null) {
                    view.setQuickLinksData(quickLinkDatas);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError: errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    view.setQuickLinksData(defaultLinks);
                }
            }
        });
    }

    private QuickLinkSubscriptionListener subscriptionListener;
    private GeneralSubscriptionListener generalSubscriptionListener;

    /**
     * Replaces the SR section with the SR manager's current binders.
     */
    private void refreshSRData() {
        List<UserBinder> roomBinder = MEPCoreManager.getInstance().getSRManager().retrieve();
        if (view != null) {
            view.setSRData(roomBinder);
        }
    }

    /**
     * SR Room Channel.
     */
    private SRChannelListInteractorImpl srChannelListInteractor;

    /**
     * Subscribes for channel changes and also requests the current list for the same org, both
     * delivering through srChannelCallback; onViewCreate, onUpdated and onUserUpgradeCompleted
     * each call subscribe again.
     */
    private void subscribeSRChannels() {
        if (srChannelListInteractor != null) {
            srChannelListInteractor.subscribe(MyProfileInteractorImpl.getInstance().getOrgId(), srChannelCallback);

            srChannelListInteractor.retrieveSRChannels(MyProfileInteractorImpl.getInstance().getOrgId(), srChannelCallback);
        }
    }

    /**
     * Drops deleted channels from the stored list in place, then sets visibility. Example:
     * channels A, deleted, and B, unassigned-client-only: A is removed; with an empty team list
     * the item shows because B remains, and with any team entry it is hidden.
     */
    private void updateSRItemVisibility() {
        if (acdChannels != null) {
            for (Iterator<ACDChannel> it = acdChannels.iterator(); it.hasNext(); ) {
                ACDChannel channel = it.next();
                if (channel.isDeleted()) {
                    it.remove();
                }
            }
        }
        if (view != null) {
            if (yourTeamData == null || yourTeamData.size() == 0) {
                view.showSRItem(acdChannels != null && acdChannels.size() > 0);
            } else {
                // show the SR item only when some channel is not limited to unassigned clients.
                boolean hasAssignedChannel = false;
                if (acdChannels != null) {
                    for (ACDChannel channel : acdChannels) {
                        if (!channel.isUnAssignedClientOnly()) {
                            hasAssignedChannel = true;
                            break;
                        }
                    }
                }
                view.showSRItem(hasAssignedChannel);
            }
        }
    }

    /**
     * Calls the binder's owner with audio on, video off, recording set by the ACL auto-record
     * setting, the binder attached as original and no automatic binder creation. Package-visible
     * for BinderQueryCallback. A null owner fails at once with the alert.
     */
    final void doStartAudioCall(final UserBinder binder, UserRelation relation) {
        Log.d(TAG, "doStartAudioCall()");
        binder.getInnerBinder();
        BinderMember owner = binder.getOwner();

        if (owner != null) {
            CallModel.CallConfig config = new CallModel.CallConfig();
            config.isAudioOn = true;
            config.isVideoOn = false;
            config.isRecordOn = MEPCoreManager.getInstance().getACLManager().autoRecordMeet();
            config.originalBinder = binder;
            config.autoCreateBinder = false;

            final BinderMember finalOwner = owner;
            LiveMeetManager.getInst().startAudioCall(null, new UserImpl(finalOwner), config, new ApiCallback<CallSession>() {
                @Override
                public void onCompleted(CallSession CallSession) {
                    MXAudioCallManager.getInstance().setCallSession(CallSession);
                    if (view != null) {
                        view.navigateToAudioCall(finalOwner);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    Log.w(TAG, "startAudioCall() onError, errorCode={}, message={}", i, s);
                    if (view != null) {
                        // Error code 258 hides progress without the alert; every other code shows
                        // it.
                        if (i != 258) {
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

    private MEPACDChannelRepo acdChannelRepo;

    /**
     * Forwards repo channel changes to the view as added, updated or deleted item notifications,
     * without re-attaching ACD binders.
     */
    BaseRepo.OnRepoChangedListener<ACDChannel> acdChannelListener = new BaseRepo.OnRepoChangedListener<ACDChannel>() {
        @Override
        public void onCreated(List<ACDChannel> list) {
            if (view != null) {
                view.notifyItemAdded(list);
            }
        }

        @Override
        public void onUpdated(List<ACDChannel> list) {
            if (view != null) {
                view.notifyItemUpdated(list);
            }
        }

        @Override
        public void onDeleted(List<ACDChannel> list) {
            if (view != null) {
                view.notifyItemDeleted(list);
            }
        }
    };

    /**
     * A new ACD binder triggers a full refreshAcdData so it gets attached to its channel; updates
     * and deletes only ask the view to redraw items, passing null.
     */
    MXObjectsListener<UserBinder> acdBinderListener = new MXObjectsListener<UserBinder>() {
        @Override
        public void onCreated(Collection<UserBinder> collection) {
            refreshAcdData();
        }

        @Override
        public void onUpdated(Collection<UserBinder> collection) {
            if (view != null) {
                view.notifyItemUpdated(null);
            }
        }

        @Override
        public void onDeleted(Collection<UserBinder> collection) {
            if (view != null) {
                view.notifyItemUpdated(null);
            }
        }
    };

    /**
     * Does nothing until both the repo and the view exist. Attaches each ACD binder to every
     * channel with the same binder id, then sends the repo's list; this local list is separate
     * from the acdChannels field. Example: binders X and Y with channels for Y and Z: channel Y
     * gets binder Y, and Z keeps whatever binder it already had.
     */
    private void refreshAcdData() {
        if (acdChannelRepo != null && view != null) {
            List<UserBinder> acdBinders = MEPCoreManager.getInstance().getACDManager().retrieve();
            List<ACDChannel> acdChannels = acdChannelRepo.getList();
            if (acdBinders != null && acdChannels.size() > 0) {
                for (UserBinder binder : acdBinders) {
                    for (ACDChannel acdChannel : acdChannels) {
                        if (StringUtils.equals(binder.getBinderId(), acdChannel.getBinderId())) {
                            acdChannel.setACDBinder(binder);
                        }
                    }
                }
            }

            view.setAcdData(acdChannels);
        }
    }

    /**
     * New SR binders reload the whole SR list; updates and deletions pass the changed binders to
     * the view.
     */
    private final MXObjectsListener<UserBinder> srBinderListener = new MXObjectsListener<UserBinder>() {
        @Override
        public void onCreated(Collection<UserBinder> userBinders) {
            refreshSRData();
        }

        @Override
        public void onUpdated(Collection<UserBinder> userBinders) {
            if (view != null) {
                view.notifySRItemUpdated(userBinders);
            }
        }

        @Override
        public void onDeleted(Collection<UserBinder> userBinders) {
            if (view != null) {
                view.notifySRItemDeleted(userBinders);
            }
        }
    };

    /**
     * Stores each channel list delivered, from the subscription or the first retrieval, and
     * recomputes SR visibility; an error hides the SR item.
     */
    private Interactor.Callback<List<ACDChannel>> srChannelCallback = new Interactor.Callback<List<ACDChannel>>() {
        @Override
        public void onCompleted(List<ACDChannel> acdChannels) {
            DashboardPresenter.this.acdChannels = acdChannels;
            updateSRItemVisibility();
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            if (view != null) {
                view.showSRItem(false);
            }
        }

    };

    /**
     * Removes, in place, meets scheduled more than four months ahead, before one day ago, or
     * already past, and returns the same list; null or empty input comes back unchanged. Example
     * at time T: a meet at T minus 30 hours is dropped, and one at T plus 10 days is kept unless
     * isPastMeet reports it past.
     */
    private List<UserBinder> filterMeetOutOfTimeRange(List<UserBinder> meets) {
        if (meets == null || meets.isEmpty()) {
            return meets;
        }

        Log.d(TAG, "filterMeetOutOfTimeRange meets:" + meets.size());
        Calendar rangeTime = Calendar.getInstance();
        rangeTime.add(Calendar.DAY_OF_MONTH, -1); // start boundary: yesterday
        long startTimeStamp = rangeTime.getTimeInMillis();
        rangeTime.add(Calendar.DAY_OF_MONTH, 1); // end boundary: 4 months from today
        rangeTime.add(Calendar.MONTH, 4);
        long endTimeStamp = rangeTime.getTimeInMillis();
        for (Iterator<UserBinder> it = meets.iterator(); it.hasNext(); ) {
            UserBinder binder = it.next();
            // remove meets out of the valid time range and past meets
            if ((binder.getScheduledStartTime() > endTimeStamp
                    || binder.getScheduledStartTime() < startTimeStamp
                    || BinderUtil.isPastMeet(binder))) {
                it.remove();
                Log.d(TAG, "filterMeetOutOfTimeRange remove instant meet: " + binder);
            }
        }
        Log.d(TAG, "filterMeetOutOfTimeRange meets:" + meets.size());
        return meets;
    }

}
