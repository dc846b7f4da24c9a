/*
 * Runs a conversation (binder) screen. It loads the binder through a BinderInteractor, receives
 * its load, update and member callbacks, and pushes titles, progress, call-button state and errors
 * to the attached BinderView. initialize must run before onViewCreate, because onViewCreate uses
 * the binder, interactors and binderObject that initialize sets up; cleanup releases them again
 * and drops the timeline subscription. Uploads from paths, URIs, images, videos, locations and
 * whiteboards first go through resolveUniqueFileName to pick a name for the target folder, then
 * hand off to FileImportInteractor. For batches, the shared pendingUploadCount decides when the
 * large-file alert closes. Calls and meetings are started or joined through LiveMeetManager, and
 * each outcome is routed back to the view.
 */
package com.belrazo.binder.ui.conversation;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.model.util.FilterBotUtil;
import com.belrazo.binder.model.util.LocalBoardUtils;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.SwitchBinderEvent;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ConnectionStatusHelper;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.PostActivityUtil;
import com.belrazo.binder.ui.util.TempWhiteBoardUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.MXObjectsListener2;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatMemberImpl;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;

/**
 * The presenter is also the OnBinderCallback that binderInteractor.init(this) registers. Load
 * results, thumbnail changes and member changes therefore arrive directly in the onBinder...
 * methods below, on the same instance that holds the view.
 */
public class BinderPresenterImpl extends MvpPresenterBase<BinderView, UserBinder> implements BinderPresenter, BinderInteractor.OnBinderCallback {
    private static final String TAG = "BinderPresenterImpl";

    /**
     * The binder passed to initialize. Its id seeds binderObject and the chat controller lookup,
     * and it is the identity that rename, cover and timeline-deletion events are matched against.
     */
    private UserBinder userBinder;
    /**
     * A handle built from the binder id alone. The import and folder interactors are initialized
     * against this same instance, and members, conversation type, write rights and used size are
     * read from it.
     */
    private BinderObject binderObject;
    /**
     * Created in initialize and set to null in cleanup. Later code and async callbacks check it
     * for null, so work arriving after cleanup stops instead of reaching a released interactor.
     */
    private BinderInteractor binderInteractor;
    /**
     * Receives every actual upload or file creation call. The callbacks of the unique-name lookup
     * check it for null before use.
     */
    private FileImportInteractor fileImportInteractor;
    /**
     * Only used to subscribe to a folder's files when a unique name has to be chosen. When it is
     * null, the lookup reports a null name.
     */
    private BinderFileFolderInteractor fileFolderInteractor;

    // number of uploads still in progress
    private int pendingUploadCount = 0;

    /**
     * Replaced by each delivery of the subscribeMembers callback and patched by the created and
     * deleted callbacks. It stays null until one of these arrives; refreshCallButton then skips
     * its single-member test and preScheduleMeet returns null.
     */
    private List<BinderMember> members;
    /**
     * Exists only after onBinderUpToDateFailed reports code 3000. It waits for a connection status
     * of 1, reloads the binder, then discards itself; cleanup also releases it.
     */
    private ConnectionStatusHelper connectionStatusHelper;

    /**
     * Looked up by binder id in onViewCreate. When it is present and exposes the matching
     * listener, file uploads and the more button are handed to it instead of being handled here.
     */
    private ChatControllerImpl chatController;

    /**
     * Read by the flag checks below. A null map or a missing key counts as enabled, and a present
     * key enables only when its value equals "1". Example: {"Show_Meet_Now": "0"} turns Meet Now
     * off, while {} leaves it on.
     */
    private Map<String, String> featureFlags;
    /**
     * Filled with the first non-self member after a conversation loads, or later by startAudioCall
     * when still empty. It is cleared in cleanup and when a conversation drops below two members.
     */
    private BinderMember peerMember; //if it is not 1o1, this value has nothing to do
    /**
     * Holds the element list last delivered to fetchPageElements' subscription, or null if none
     * has arrived yet. The subscription callback writes it and fetchPageElements reads it.
     */
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<>();

    /**
     * Package-visible and not final, so a subclass in this package can override it to supply
     * another BinderInteractor; initialize calls it once.
     */
    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    @Override
    public void initialize(UserBinder binder) {
        // Paired with BinderEventListener.cleanup() in cleanup.
        BinderEventListener.start();

        userBinder = binder;

        binderObject = new BinderObject();
        // binderObject carries only the binder id at this point. The two file interactors below
        // are bound to this same object.
        binderObject.setObjectId(userBinder.getBinderId());

        binderInteractor = createBinderInteractor();
        // Registers this presenter as the callback target, so load, up-to-date and member events
        // come back through the OnBinderCallback methods.
        binderInteractor.init(this);

        fileImportInteractor = new FileImportInteractorImpl();
        fileImportInteractor.init(binderObject);

        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderObject, null, null);

        // Lets onDeleted close the screen when this binder disappears. cleanup unsubscribes with
        // the same listener instance, which is why the listener is a final field.
        MEPCoreManager.getInstance().getConversationManager().subscribeTimeline(binderTimelineListener);
    }

    @Override
    public void onViewCreate(BinderView view) {
        super.onViewCreate(view);

        // The owner capability is granted only when the ACL allows to-dos and the binder is not a
        // social conversation. The same value is sent again after load and after the up-to-date
        // callback.
        mView.notifyOwnerCapUpdated(MEPCoreManager.getInstance().getACLManager().showToDo() && (!BinderUtil.isSocialConversation(userBinder)));
        // The progress indicator stays up until onBinderLoadSuccess hides it.
        mView.showProgress();
        // Fetches a host-registered ChatControllerImpl stored under the binder id with the
        // "ChatController" key. A null result means the local upload paths below are used.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(userBinder.getBinderId(), "ChatController");
        if (chatController != null) {
            fileImportInteractor.setChatContentFilteredListener(chatController.getChatContentFilteredListener());
        }
        // Runs before loadBinder, so the load starts from the binder after this conversion.
        BinderUtil.convertCollaboratorConversation(userBinder);
        loadBinder();
    }

    private void loadBinder() {
        // Does nothing after cleanup has nulled the interactor. The reconnect path in
        // onBinderUpToDateFailed calls this as well.
        if (binderInteractor != null) {
            binderInteractor.load(userBinder, null);
        }
    }

    private void acceptPendingBinder(UserBinder binder) {
        // Acts only when the binder status equals 10. The accept result is only logged, and
        // nothing is shown to the user either way.
        if (binder.getStatus() == 10) {
            Log.i(TAG, "initialize: auto join to the chat");
            InteractorFactory.getInstance().makeUserBindersInteractor().acceptBinder(binder, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "acceptBinder: success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.w(TAG, "acceptBinder: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    private boolean shouldShowBinderOptions() {
        // Example: with the map holding "Show_Binder_Options" mapped to "0" this is false; with
        // the key absent or the map null it is true. The result is passed to showBinderSetting
        // after load.
        return (featureFlags == null || !featureFlags.containsKey("Show_Binder_Options")) ||
                ((featureFlags.get("Show_Binder_Options")).equals("1"));
    }

    private boolean shouldStartMeetFromBinder() {
        // Same rule for "Start_Meet_From_Binder". This flag gates the call button for one-to-one
        // conversations and, together with write rights, for other binders.
        return (featureFlags == null || !featureFlags.containsKey("Start_Meet_From_Binder")) ||
                ((featureFlags.get("Start_Meet_From_Binder")).equals("1"));
    }

    /**
     * Updates the enabled state of the call button
     */
    private void refreshCallButton() {
        // Ends early before initialize or after cleanup, because the interactor is null then.
        if (binderObject == null || binderInteractor == null) {
            Log.w(TAG, "checkCallButton: no binder object!");
            return;
        }

        if (mView == null) {
            Log.w(TAG, "checkCallButton: mView is null!");
            return;
        }

        // A public org conversation always gets a disabled call button, whatever the members or
        // flags.
        if (isPublicConversation()) {
            mView.updateCallButton(false);
        } else {
            // When bot filtering leaves exactly one member, the button is disabled. While members
            // is still null this test is skipped and the type checks below decide.
            if (members != null && FilterBotUtil.filterBotMembers(members).size() == 1) {
                mView.updateCallButton(false);
            } else if (binderObject.isConversation()) {
                //if there is no peer member, should disable call button
                if (peerMember == null || StringUtils.isEmpty(peerMember.getUserId())) {
                    // In a conversation, a missing peer or a peer without a user id leaves nobody
                    // to ring, so the button is off.
                    mView.updateCallButton(false);
                } else { // it is 1o1, refresh by cap
                    // A valid one-to-one peer enables the button only if the
                    // Start_Meet_From_Binder flag allows it.
                    mView.updateCallButton(shouldStartMeetFromBinder());
                }
            } else {
                // Non-conversation binders need write permission on binderObject as well as the
                // meet flag.
                mView.updateCallButton(BinderUtil.canWrite(binderObject) && shouldStartMeetFromBinder());
            }
        }
    }

    /**
     * Only deletions are handled; create, init and update deliveries are ignored. A deletion is
     * matched with contains, so it relies on the equality of UserBinder, and it reaches the view
     * only while one is attached.
     */
    private final MXObjectsListener2<UserBinder> binderTimelineListener = new MXObjectsListener2<UserBinder>() {
        @Override
        public void onCreated(Collection<UserBinder> binders) {

        }

        @Override
        public void onInit(Collection<UserBinder> binders) {

        }

        @Override
        public void onUpdated(Collection<UserBinder> binders) {

        }

        @Override
        public void onDeleted(Collection<UserBinder> binders) {
            if (binders != null && userBinder != null) {
                if (binders.contains(userBinder)) {
                    Log.d(TAG, "on user binder deleted");
                    if (mView != null) {
                        mView.onBinderDeleted();
                    }
                }
            }
        }
    };

    @Override
    public void cleanup() {
        // Tears down in roughly the reverse of setup. Each interactor is cleaned and nulled, so
        // async callbacks that check for null stop, and the upload counter is reset.
        super.cleanup();
        Log.d(TAG, "cleanup()");

        peerMember = null;
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (fileImportInteractor != null) {
            fileImportInteractor.cleanup();
            fileImportInteractor = null;
        }

        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
        // Resetting the counter means the next batch starts from its own size rather than from any
        // leftover count.
        pendingUploadCount = 0;

        // Drops a reconnect wait left over from an up-to-date failure, so no reload fires after
        // cleanup.
        if (connectionStatusHelper != null) {
            connectionStatusHelper.cleanup();
            connectionStatusHelper = null;
        }

        // Releases the event listener started in initialize and the timeline subscription from
        // initialize.
        BinderEventListener.cleanup();
        MEPCoreManager.getInstance().getConversationManager().unsubscribeTimeline(binderTimelineListener);
    }

    @Override
    public boolean handleMoreBtnClick(Context context, BinderFolder binderFolder) {
        // Returns true when a host listener for more files exists and has been fired. It returns
        // false when there is no controller or listener, so the caller handles the click itself.
        if (chatController != null && chatController.getMoreFilesActionListener() != null) {
            // Records the binder and the chosen folder with MXUICustomizer before the host
            // listener is fired with null arguments.
            MXUICustomizer.setResourceUploader(binderObject, binderFolder);
            chatController.getMoreFilesActionListener().onAction(null, null);
            return true;
        }

        return false;
    }

    @Override
    public boolean handleInviteMembers() {
        // Always false, so the caller keeps the invite handling.
        return false;
    }

    /**
     * Check if add file button is available
     *
     * @return boolean - if available
     */
    @Override
    public boolean hasAddFile() {
        // Example: a missing "Show_Add_File" key gives true, and a value of "0" gives false.
        return (featureFlags == null || !featureFlags.containsKey("Show_Add_File") ||
                featureFlags.get("Show_Add_File").equals("1"));
    }

    @Override
    public List<BinderMember> preScheduleMeet() {
        if (members != null) {
            // Returns the bot-filtered member list as meeting invitees. Before any member list has
            // arrived this returns null.
            return FilterBotUtil.filterBotMembers(members);
        }
        return null;

    }

    @Override
    public boolean isPublicConversation() {
        // False when initialize has not set a binder yet.
        return userBinder != null && userBinder.isOrgPublicBinder();
    }

    @Override
    public boolean isMeetNowEnable() {
        // Uses the "Show_Meet_Now" key with the same absent-means-enabled rule.
        return (featureFlags == null || !featureFlags.containsKey("Show_Meet_Now") ||
                featureFlags.get("Show_Meet_Now").equals("1"));
    }

    @Override
    public boolean isScheduleMeetEnable() {
        // Uses the "Show_Schedule_Meet" key with the same rule.
        return (featureFlags == null || !featureFlags.containsKey("Show_Schedule_Meet") ||
                featureFlags.get("Show_Schedule_Meet").equals("1"));
    }

    @Override
    public BinderMember getPeerMember() {
        return peerMember;
    }

    @Override
    public void joinMeet(UserBinder userBinder) {
        // Only one meet runs at a time. If one is already in progress, this either brings the same
        // session full screen or logs and stops, and it never joins a second.
        if (LiveMeetManager.isMeetInProgress()) {
            if (LiveMeetManager.isMeetRunning(userBinder.getSessionKey())) {
                // If clicked schedule meet is already running, then switch to fullscreen.
                MeetFloatingViewMgr.getInstance().switchToFullScreen();
            } else {
                Log.w(TAG, "startScheduledMeet(), meet already started!");
            }
            return;
        }

        String sessionKey = userBinder.getSessionKey();
        Log.d("CalendarPresenterImpl", "joinMeet meetId" + sessionKey);

        // A binder without a session key cannot be joined; the method returns before showing
        // progress.
        if (TextUtils.isEmpty(sessionKey)) {
            return;
        }

        if (mView != null) {
            mView.showProgress();
        }
        // The progress shown just before is hidden on both join outcomes. A personal-room join
        // callback does nothing here.
        LiveMeetManager.getInst().joinMeet(userBinder.getSessionKey(), new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoinFailed(int errorCode, String errorMsg) {
                if (mView != null) {
                    mView.hideProgress();
                }
            }

            @Override
            public void onMeetJoined(String sessionKey) {
                // Uses the same flag pair that startScheduledMeet applies when the host video is
                // not on.
                LiveMeetManager.getInst().setMeetFlags(true, false);
                if (mView != null) {
                    mView.navigateToMeet(sessionKey);
                    mView.hideProgress();
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus roomStatus) {

            }
        }, null);
    }

    @Override
    public void onBinderLoadSuccess(boolean fromRemote) {
        Log.d(TAG, "The binder was loaded: {}", userBinder.getBinderId());
        // In a conversation, the first member that is not the current user becomes the peer, and
        // later members are not examined. The local list shadows the members field, which the
        // subscription below fills.
        if (binderObject.isConversation()) {
            List<BinderMember> members = binderObject.getMembers();
            for (BinderMember member : members) {
                if (!member.isMyself()) {
                    peerMember = member;
                    break;
                }
            }
        }
        // Every view update here is skipped when no view is attached. refreshCallButton runs with
        // whatever members holds at this moment, possibly null, and runs again once the
        // subscription delivers.
        if (mView != null) {
            mView.setTitle(BinderUtil.getDisplayTitle(binderObject));
            mView.initView();
            mView.updateViews();
            mView.onBinderLoaded();
            mView.showBinderSetting(shouldShowBinderOptions());
            mView.hideProgress();
            refreshCallButton();

            boolean isOwnerCap = MEPCoreManager.getInstance().getACLManager().showToDo()
                    && !BinderUtil.isSocialConversation(binderObject);
            mView.notifyOwnerCapUpdated(isOwnerCap);
        }
        // Runs whether or not a view is attached, unlike the call in onBinderUpToDate.
        acceptPendingBinder(userBinder);

        // Each delivery replaces the member list and re-evaluates the call button. Subscription
        // errors are ignored, so members keeps its last value.
        binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
            @Override
            public void onCompleted(List<BinderMember> result) {
                members = result;
                refreshCallButton();
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    @Override
    public void onBinderLoadError(int code, String message) {
        Log.d(TAG, "onBinderLoadError, code={}, msg={}", code, message);

        // Only code 406 is treated as the binder being gone. Any other code is just logged and the
        // progress indicator is left as is.
        if (code == 406) {
            if (mView != null) {
                mView.onBinderDeleted();
            }
        }
    }

    @Override
    public void onBinderLoadFailed(int code, String message) {
        Log.d(TAG, "onBinderLoadFailed, code={}, msg={}", code, message);
    }

    @Override
    public void onBinderUpToDate() {
        Log.d(TAG, "onBinderUpToDate");

        if (mView != null) {
            mView.onBinderUpToDate();
            // Asks the view to fetch feeds with a null type and sequence -1 once the binder is up
            // to date.
            mView.fetchFeedBySequece(null, -1L);

            boolean isOwnerCap = MEPCoreManager.getInstance().getACLManager().showToDo()
                    && !BinderUtil.isSocialConversation(binderObject);
            mView.notifyOwnerCapUpdated(isOwnerCap);
            // Inside the view check, so a pending binder is accepted here only while a view is
            // attached.
            acceptPendingBinder(userBinder);
        }
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
    }

    @Override
    public void onBinderThumbnailUpdated() {
        Log.d(TAG, "onBinderThumbnailUpdated");
        if (mView != null) {
            mView.updateViews();
        }
    }

    @Override
    public void onBinderUpToDateFailed(int code, String message) {
        Log.d(TAG, "onBinderUpToDateFailed, code={}, msg={}", code, message);
        // Only code 3000 starts waiting for the connection, and each such failure creates a new
        // helper. Other codes are only logged.
        if (code == 3000) {
            connectionStatusHelper = new ConnectionStatusHelper();
            connectionStatusHelper.registerConnectionStatusCallback(new Interactor.Callback<Integer>() {
                @Override
                public void onCompleted(Integer status) {
                    // A status of 1 reloads the binder and releases the helper, so the reload
                    // happens once. Any other status keeps the helper registered and waiting.
                    if (status.intValue() == 1) {
                        loadBinder();
                        if (connectionStatusHelper != null) {
                            connectionStatusHelper.cleanup();
                            connectionStatusHelper = null;
                        }
                    }
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }

    @Override
    public void onBinderUpdated() {
        Log.d(TAG, "onBinderUpdated");
        if (mView != null) {
            mView.updateViews();
        }
    }

    @Override
    public void onBinderDeleted() {
        Log.d(TAG, "onBinderDeleted");
        if (mView != null) {
            mView.onBinderDeleted();
        }
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        Log.d(TAG, "onBinderMembersUpdated");

        // The call button is refreshed only when the current user is among the updated members.
        // Updates to other members leave it untouched, and the members field is not rewritten by
        // updates.
        if (members != null) {
            for (final BinderMember binderMember : members) {
                if (binderMember.isMyself()) {
                    refreshCallButton();
                    break;
                }
            }
        }

        // Forwards the updates to the host as UPDATED entries when a controller with a
        // members-changed listener exists. A null list still produces an empty event.
        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            List<ChangedChatMemberInfo> changedMemberInfos = buildChangedMemberInfos(members,ChangedChatMemberInfo.ChangedStatus.UPDATED);
            chatController.getOnMembersChangedEventListener().onEvent(changedMemberInfos);
        }
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
        Log.d(TAG, "onBinderMembersCreated");

        // Created lazily, so members created before the subscription's first delivery are kept.
        // That delivery later replaces the whole list.
        if (this.members == null) {
            this.members = new ArrayList<>();
        }
        this.members.addAll(members);

        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            List<ChangedChatMemberInfo> changedMemberInfos = buildChangedMemberInfos(members,ChangedChatMemberInfo.ChangedStatus.JOINED);
            chatController.getOnMembersChangedEventListener().onEvent(changedMemberInfos);
        }

        // The shown count is the size of the merged list, including any bots.
        if (mView != null) {
            refreshCallButton();
            mView.updateMembersCount(this.members.size());
        }
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> deletedMembers) {
        Log.d(TAG, "onBinderMembersDeleted");

        if (this.members == null) {
            this.members = new ArrayList<>();
        }

        // Removes every stored member whose id matches a deleted one. Ids are compared rather than
        // objects, so new instances from the event still match the stored ones. Example: stored
        // [A, B, C] and deleted [B] leaves [A, C].
        Iterator<BinderMember> iterator = this.members.iterator();
        while (iterator.hasNext()) {
            BinderMember member = iterator.next();
            for (BinderMember newMember : deletedMembers) {
                if (member.getId().equals(newMember.getId())) {
                    iterator.remove();
                }
            }
        }

        // Tells the host about the removals as LEFT entries, built from the event's list rather
        // than the stored one.
        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            List<ChangedChatMemberInfo> changedMemberInfos = buildChangedMemberInfos(deletedMembers,ChangedChatMemberInfo.ChangedStatus.LEFT);
            chatController.getOnMembersChangedEventListener().onEvent(changedMemberInfos);
        }

        if (userBinder != null && userBinder.isConversation()) {
            // In a conversation, fewer than two remaining members clears the peer. The
            // conversation branch of refreshCallButton then disables calling.
            if (members.size() < 2) {
                peerMember = null;
            }
        }

        if (mView != null) {
            refreshCallButton();
            mView.updateMembersCount(this.members.size());
        }
    }

    @Override
    public void onBinderMemberTyping(BinderMember binderMember, long timestamp) {

    }

    @Override
    public void onBinderRoutingStatusUpdated() {

    }

    @Override
    public void onBinderRSVPUpdated() {
    }

    @Override
    public void openTodoFlowDetail(BinderTodo binderTodo) {
        Log.d(TAG, "openTodoFlowDetail: task={}", binderTodo);

        // Returns before the view exists or after cleanup.
        if (binderInteractor == null) {
            return;
        }

        // Opens the fetched flow in the view on success; errors are only logged.
        binderInteractor.fetchFlow(binderTodo, new Interactor.Callback<BinderFlow>() {
            @Override
            public void onCompleted(BinderFlow binderFlow) {
                Log.d(TAG, "openTodoFlowDetail: success. flow={}", binderFlow);
                if (mView != null) {
                    mView.openFlowDetail(binderFlow);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "openTodoFlowDetail: errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    @Override
    public void invite(InviteesVO invitees) {
        if (binderInteractor == null) {
            return;
        }

        // Passes the fixed arguments 200, null and true through to the interactor together with
        // the invitees.
        binderInteractor.inviteMembers(invitees, 200, null, true,
                new Interactor.Callback<Void>() {

                    @Override
                    public void onCompleted(Void result) {
                        Log.d(TAG, "inviteMembers onCompleted");
                        // When the binder requires approval, the owner capability decides the
                        // message. has_board_owner_delegate equal to true shows the pending-invite
                        // tip; false, a missing key or a failed fetch all report plain success.
                        if (binderInteractor != null && BinderUtil.requestNeedApproval(binderObject)) {
                            binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                                @Override
                                public void onCompleted(Map<String, Object> data) {
                                    if (data.containsKey("has_board_owner_delegate")) {
                                        boolean needApproval = (boolean) data.get("has_board_owner_delegate");

                                        if (!needApproval) {
                                            Log.d(TAG, "fetchOwnerCap: value={}", needApproval);
                                            if (mView != null) {
                                                mView.onInviteSentSuccess();
                                            }
                                        } else {
                                            Log.d(TAG, "fetchOwnerCap: value={}", needApproval);
                                            if (mView != null) {
                                                mView.showPendingInviteTip();
                                            }
                                        }
                                    } else {
                                        if (mView != null) {
                                            mView.onInviteSentSuccess();
                                        }
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    if (mView != null) {
                                        mView.onInviteSentSuccess();
                                    }
                                }
                            });
                        } else {
                            if (mView != null) {
                                mView.onInviteSentSuccess();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                        // Gives UserCapUtil the error code to check for binder limits before the
                        // view shows the failure.
                        UserCapUtil.checkBinderLimitationErrorCode(errorCode);

                        if (mView != null) {
                            mView.onInviteSentFailed(errorCode, message);
                        }
                    }
                });
    }

    @Override
    public void onChatVoiceButtonHold(ActionEvent event) {
        // The event source must be a Boolean. true turns off view-pager scrolling while the voice
        // button is held, and false turns it back on.
        boolean canHold = (Boolean) event.getSource();
        if (mView != null) {
            mView.setViewPagerScrollEnable(!canHold);
        }
    }

    @Override
    public void onSwitchToTabAction(ActionEvent event) {
        if (mView != null) {
            mView.onSwitchToTabAction();
        }
    }

    @Override
    public void onScrollToFeed(ActionEvent event) {
        if (mView != null) {
            mView.switchToChatTab();
        }
    }

    @Override
    public void onSwitchToTodo(ActionEvent event) {
        // The cast fails with ClassCastException for other source types. A null source, or no
        // view, does nothing.
        BinderTodo binderTodo = (BinderTodo) event.getSource();
        if (binderTodo != null && mView != null) {
            mView.switchToTodo(binderTodo);
        }
    }

    @Override
    public void onImportAgentFile(ActionEvent event) {
        // The event source carries the agent and the tag carries the entry. Both are cast without
        // checks.
        XeAgent agent = (XeAgent) event.getSource();
        Entry fileEntry = (Entry) event.getTag();
        importAgentFiles(agent, fileEntry);
    }

    public void importAgentFiles(XeAgent agent, Entry fileEntry) {
        // A missing agent or entry ends the import silently, before any progress is shown.
        if (agent == null || fileEntry == null) {
            return;
        }
        if (mView != null) {
            mView.showProgress();
        }

        // A fresh XeAgentInteractor is built for each import with the current user, and it is
        // cleaned up in both callbacks.
        Me currentUser = MyProfileInteractorImpl.getInstance().getCurrentUser();
        final XeAgentInteractor agentInteractor = new XeAgentInteractorImpl();
        agentInteractor.init(currentUser, null);
        if (binderInteractor == null) {
            return;
        }

        // The target binder id comes from the binder interactor's UserBinder. If that is null, no
        // import is started.
        UserBinder userBinder = binderInteractor.getUserBinder();
        if (userBinder != null) {
            agentInteractor.importEntryTo(agent, fileEntry, userBinder.getBinderId(), new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.d(TAG, "import desktop files - import files successfully!");
                    if (mView != null) {
                        mView.hideProgress();
                    }
                    if (agentInteractor != null) {
                        agentInteractor.cleanup();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "import desktop files failed and error code is " + errorCode + ", error message is " + errorMsg);

                    if (mView != null) {
                        mView.hideProgress();
                    }
                    if (mView != null) {
                        mView.showUploadFileErrorDialog(errorCode, errorMsg);
                    }

                    if (agentInteractor != null) {
                        agentInteractor.cleanup();
                    }
                }
            });
        }
    }

    @Override
    public void onRenameBinderSuccess(ActionEvent event) {
        UserBinder userBinder = (UserBinder) event.getSource();
        // Only a rename of this same binder changes the title. The new title travels in the event
        // tag as a String.
        if (userBinder != null && this.userBinder != null && BinderUtil.isSameUserBinder(userBinder, this.userBinder)) {
            String binderTitle = (String) event.getTag();
            if (mView != null) {
                mView.setTitle(binderTitle);
            }
        }
    }

    @Override
    public void onDeleteBinderSuccess(ActionEvent event) {
        // Closes the view on every delete event it receives.
        if (mView != null) {
            mView.onBinderClosed();
        }
    }

    @Override
    public void onBinderCoverChangeSuccess(ActionEvent event) {
        UserBinder userBinder = (UserBinder) event.getSource();
        // As with rename, the event must name this binder. The tag carries the cover value that is
        // handed to the view.
        if (userBinder != null && this.userBinder != null && BinderUtil.isSameUserBinder(userBinder, this.userBinder)) {
            String binderCover = (String) event.getTag();
            if (mView != null) {
                mView.setBinderCover(binderCover);
            }
        }
    }

    @Override
    public void onBinderInitiateAudioCall(ActionEvent event) {
        // A null source starts the conversation-level flow in startAudioCall, while a given member
        // is called directly.
        BinderMember member = (BinderMember) event.getSource();
        if (member == null) {
            startAudioCall();
        } else {
            startAudioCallWithMember(member);
        }
    }

    @Override
    public void onUploadResource(ActionEvent event) {
        // The event source is the target folder and the tag is the list of file paths. Both are
        // cast without checks.
        BinderFolder binderFolder = (BinderFolder) event.getSource();
        List<String> filePaths = (List<String>) event.getTag();

        // With a host upload listener, the host receives the paths plus the binder's used total
        // size and performs the upload itself. Otherwise this presenter uploads each path in turn.
        if (chatController != null && chatController.getUploadFilesDataEventListener() != null) {
            MXUICustomizer.setResourceUploader(binderObject, binderFolder);

            long cap = binderObject.getUsedTotalSize();
            UploadFilesData uploadFilesData = new UploadFilesData(cap, filePaths);
            chatController.getUploadFilesDataEventListener().onEvent(uploadFilesData);
        } else {
            uploadFilePaths(binderFolder, filePaths);
        }
    }

    private boolean uploadFilePaths(BinderFolder binderFolder, List<String> filePaths) {
        // If UserCapUtil.checkFileSize returns true for the paths, nothing is uploaded and false
        // is returned.
        if (UserCapUtil.checkFileSize(filePaths)) {
            return false;
        }

        // An oversized batch only shows the alert, and the upload still goes ahead. The counter
        // below later decides when the alert closes.
        if (MXFileUtil.isFilesSizeLarger(filePaths)) {
            if (mView != null) {
                mView.showLargerFileUploadAlert();
            }
        }
        // The counter is set, not added to, before any file starts. Example: two paths where one
        // is missing. The missing one lowers the count to 1 at once, and the other lowers it to 0
        // when it finishes, which closes the alert.
        pendingUploadCount = filePaths.size();
        for (int i = 0; i < filePaths.size(); i++) {
            uploadFileByPath(binderFolder, filePaths.get(i));
        }

        return true;
    }

    private void uploadFileByPath(BinderFolder binderFolder, String filePath) {
        File file = new File(filePath);
        // A missing file counts as done immediately, so the alert can still close when the
        // remaining files finish.
        if (!file.exists()) {
            pendingUploadCount--;
            if (pendingUploadCount <= 0) {
                if (mView != null) {
                    mView.dismissLargerFileAlertDialog();
                }
            }
            return;
        }
        // Existing files go through uploadResourceFile with the file's own name as title. That
        // upload's callbacks lower the counter.
        uploadResourceFile(binderFolder, filePath, file.getName());
    }

    @Override
    public void createImageFile(ImageProcessor.BitmapInfo bitmapInfo, BinderFolder binderFolder) {
        Log.d(TAG, "createImageFile(), path={}", bitmapInfo.path);

        // Images are skipped when the size check returns true. This path neither sets nor lowers
        // pendingUploadCount.
        if (UserCapUtil.checkFileSize(bitmapInfo.path)) {
            return;
        }

        // With a null title, getFileName keeps the part of the path after the last separator. The
        // result becomes the base name for the folder lookup.
        resolveUniqueFileName(binderFolder, getFileName(bitmapInfo.path, null), new Interactor.Callback<String>() {
            @Override
            public void onCompleted(final String targetFileName) {
                if (TextUtils.isEmpty(targetFileName)) {
                    return;
                }

                if (fileImportInteractor == null) {
                    return;
                }
                // Marks a GIF original for original-size upload, which makes the original path be
                // passed below instead of null.
                if (!TextUtils.isEmpty(bitmapInfo.originalPath) && AndroidUtils.isGif(bitmapInfo.originalPath)) {
                    bitmapInfo.useOriginalSize = true;
                }
                // Success is only logged, while a failure shows the upload error dialog.
                fileImportInteractor.createImageFile(binderFolder, bitmapInfo.path, targetFileName, bitmapInfo.outWidth, bitmapInfo.outHeight,
                        bitmapInfo.thumbnailPath, bitmapInfo.useOriginalSize ? bitmapInfo.originalPath : null,
                        false, null, new Interactor.Callback<BinderFile>() {
                            @Override
                            public void onCompleted(BinderFile binderFile) {
                                Log.d(TAG, "createImageFile() onCompleted");
                            }

                            @Override
                            public void onError(int i, String s) {
                                Log.e(TAG, "createImageFile() onError, errorCode={}, message={}", i, s);
                                if (mView != null) {
                                    mView.showUploadFileErrorDialog(i, s);
                                }
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "findNextFileName() onError, errorCode={}, message={}", errorCode, message);
                if (mView != null) {
                    mView.showUploadFileErrorDialog(errorCode, message);
                }
            }
        });
    }

    @Override
    public void createImageFiles(List<ImageProcessor.BitmapInfo> images, BinderFolder binderFolder) {
        Log.d(TAG, "createImageFiles()");

        // A null list logs and stops, and an empty list does nothing. Each image then resolves its
        // own name and uploads on its own, with no shared counter.
        if (images == null) {
            Log.e(TAG, "Oops! createImageWithGroup(), model is null");
            return;
        }

        if (images.size() > 0) {
            for (ImageProcessor.BitmapInfo image : images) {
                createImageFile(image, binderFolder);
            }
        }
    }

    @Override
    public void createLocationFile(final ImageProcessor.BitmapInfo locationInfo, final BinderFolder binderFolder, String fileName) {
        // Uses the caller-supplied name as the base. Failures here are only logged, and no dialog
        // is shown.
        resolveUniqueFileName(binderFolder, fileName, new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String targetFileName) {
                if (fileImportInteractor == null) {
                    return;
                }
                fileImportInteractor.createLocationFile(binderFolder, locationInfo.path, targetFileName, locationInfo.outWidth,
                        locationInfo.outHeight, locationInfo.thumbnailPath, locationInfo.tags, false, null, new Interactor.Callback<BinderFile>() {
                            @Override
                            public void onCompleted(BinderFile binderFile) {
                                Log.d(TAG, "createLocationFile onCompleted(),getName {}", binderFile.getName());
                            }

                            @Override
                            public void onError(int i, String s) {
                                Log.e(TAG, "createLocationFile onError(), errorCode={}, message={}", i, s);
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createLocationFile onError(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void createVideoFile(ImageProcessor.VideoInfo videoInfo, final BinderFolder binderFolder) {
        // Requires the info object and its uri; otherwise the method logs and returns before any
        // size check.
        if (videoInfo == null || videoInfo.uri == null) {
            Log.e(TAG, "createVideo(), info is null");
            return;
        }

        if (UserCapUtil.checkFileSize(videoInfo.getSize())) {
            Log.w(TAG, "createVideoFile: exceed max file size!");
            return;
        }

        // Wraps the single size in an array for the shared large-size test. This upload's own
        // callbacks close the alert, not the batch counter.
        if (MXFileUtil.isFileListSizeLarger(new long[]{videoInfo.getSize()})) {
            if (mView != null) {
                mView.showLargerFileUploadAlert();
            }
        }

        resolveUniqueFileName(binderFolder, videoInfo.name, new Interactor.Callback<String>() {
            @Override
            public void onCompleted(final String targetFileName) {
                // An empty resolved name, including the null sent when the folder interactor is
                // gone, ends the upload.
                if (TextUtils.isEmpty(targetFileName)) {
                    return;
                }
                if (fileImportInteractor == null) {
                    return;
                }

                // One callback serves both upload forms. Both outcomes close the large-file alert,
                // and a failure also shows the error dialog.
                Interactor.Callback callback = new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile binderFile) {
                        if (mView != null) {
                            mView.dismissLargerFileAlertDialog();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "createVideoFile(), errorCode={}, message={}", errorCode, errorMessage);

                        if (mView != null) {
                            mView.dismissLargerFileAlertDialog();
                            mView.showUploadFileErrorDialog(errorCode, errorMessage);
                        }
                    }
                };

                if (videoInfo.uri != null) {
                    fileImportInteractor.uploadResourceFile(binderFolder, videoInfo.uri, targetFileName, false, null, callback);
                } else {
                    if (!TextUtils.isEmpty(videoInfo.path)) {
                        fileImportInteractor.uploadResourceFile(binderFolder, videoInfo.path, targetFileName, false, null, callback);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createVideoFile(), errorCode={}, message={}", errorCode, message);

                if (mView != null) {
                    mView.dismissLargerFileAlertDialog();
                    mView.showUploadFileErrorDialog(errorCode, message);
                }
            }
        });
    }

    @Override
    public void createWhiteboardFile(final BinderFolder binderFolder, final int width, final int height, final String tempTitle) {
        // A missing or non-local binder creates a temporary whiteboard directly. A local binder is
        // first synced, then the response string is queried as a binder, and a SwitchBinderEvent
        // with trigger CREATE_WHITEBOARD is posted on EventBus.
        if (userBinder == null || !userBinder.isLocal()) {
            TempWhiteBoardUtil.createTempWhiteBoard(binderFolder, width, height, tempTitle);
        } else {
            LocalBoardUtils.syncLocalBoard(userBinder.getBinderId(), new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String response) {
                    Log.i(TAG, "syncLocalBoard: response={}", response);
                    InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(response, new Interactor.Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder userBinder) {
                            Log.i(TAG, "queryBinder: success==" + userBinder);
                            // The event links the source binder's id (the outer field) with the
                            // queried binder (the callback parameter that shadows it). It also
                            // carries the folder and title for whoever handles the switch.
                            SwitchBinderEvent switchBinderEvent = new SwitchBinderEvent(SwitchBinderEvent.Trigger.CREATE_WHITEBOARD,
                                    BinderPresenterImpl.this.userBinder.getBinderId(), userBinder);
                            switchBinderEvent.setBinderFolder(binderFolder);
                            switchBinderEvent.setFilename(tempTitle);
                            EventBus.getDefault().post(switchBinderEvent);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "queryBinder: errorCode={}, message={}", errorCode, message);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "syncLocalBoard: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void createWhiteboardFile(final BinderFolder binderFolder, final int width, final int height, final String tempTitle, final BinderPage binderPage) {
        // The SVG tags are copied before the name lookup. The list is whatever fetchPageElements
        // holds when it returns, and a null list leaves the tag list empty.
        final List<BinderPageElement> binderPageElements = fetchPageElements(binderPage);
        final List<String> svgTagList = new ArrayList<>();

        if (binderPageElements != null) {
            for (BinderPageElement e : binderPageElements) {
                svgTagList.add(e.getSvgTag());
            }
        }
        resolveUniqueFileName(binderFolder, tempTitle, new Interactor.Callback<String>() {
            @Override
            public void onCompleted(final String targetFileName) {
                if (fileImportInteractor == null) {
                    return;
                }
                // On success, when a source page was given, each copied SVG tag is added as an
                // element on the new file's first page through a fresh PageProfileInteractor.
                fileImportInteractor.createWhiteboardFile(binderFolder, width, height, targetFileName, false, new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile binderFile) {
                        if (binderPage != null) {
                            PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
                            pageProfileInteractor.init(binderFile.getFirstPage(), null);
                            if (svgTagList != null) {
                                for (String originalTag : svgTagList) {
                                    pageProfileInteractor.createElement(originalTag, 0, null, true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.e(TAG, "createWhiteboardFile, errorCode={}, message={}", i, s);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createWhiteboardFile, errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void uploadResourceFile(BinderFolder binderFolder, String path, String fileName) {
        // A plain path upload with no chat content and no extra callback; the shared counter and
        // dialog handling still apply.
        uploadFileWithContent(binderFolder, path, fileName, null, null);
    }

    @Override
    public void uploadFileScanResource(final BinderFolder binderFolder, final String path, final String fileName) {
        // The same upload, plus a file-scanned activity log entry of type "PDF" once the file is
        // created. The extra callback ignores errors.
        uploadFileWithContent(binderFolder, path, fileName, null, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile binderFile) {
                PostActivityUtil.postFileScannedActivityLog(binderFile, "PDF");
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    @Override
    public void uploadFiles(List<Uri> fileUris, BinderFolder binderFolder) {
        // Mirrors onUploadResource for URIs. A host listener receives the URIs and the used size;
        // otherwise uploadUriFiles handles them here.
        if (chatController != null && chatController.getUploadFilesDataEventListener() != null) {
            MXUICustomizer.setResourceUploader(binderObject, binderFolder);

            long cap = binderObject.getUsedTotalSize();
            UploadFilesData uploadFilesData = new UploadFilesData(cap, null, fileUris);
            chatController.getUploadFilesDataEventListener().onEvent(uploadFilesData);
        } else {
            uploadUriFiles(binderFolder, fileUris);
        }
    }

    private boolean uploadUriFiles(BinderFolder binderFolder, List<Uri> fileUris) {
        // Null URIs are skipped. Each remaining one is read into a FileInfo through the
        // application context.
        List<FileInfo> fileList = new ArrayList<>(fileUris.size());
        for (Uri fileUri : fileUris) {
            if (fileUri == null) {
                continue;
            }
            FileInfo fileInfo = FileInfo.fromUri(ApplicationDelegate.getContext(), fileUri);
            if (TextUtils.isEmpty(fileInfo.getName())) {// Use random UUID if the file name is empty
                fileInfo.setName(UUID.randomUUID().toString());
            }
            fileList.add(fileInfo);
        }

        // The whole batch is rejected, and false returned, when the combined size check returns
        // true.
        if (UserCapUtil.checkFilesSize(fileList)) {
            return false;
        }

        // Shows the alert for an oversized batch without stopping it.
        if (MXFileUtil.isFileListSizeLarger(fileList)) {
            if (mView != null) {
                mView.showLargerFileUploadAlert();
            }
        }

        // Only non-null URIs are counted, so the count matches the number of uploadFile calls
        // below. Each call lowers it once when its upload finishes or fails.
        pendingUploadCount = fileList.size();
        for (FileInfo fileInfo : fileList) {
            // No callback is given, so each result is seen only through the counter and the error
            // dialog.
            uploadFile(binderFolder, fileInfo, null);
        }
        return true;
    }

    /**
     * Resolves a unique name from the title or path, then uploads the path with optional chat
     * content. Each upload outcome lowers pendingUploadCount and then reaches the caller's
     * callback when there is one.
     */
    private void uploadFileWithContent(final BinderFolder binderFolder, final String path, String fileName, final ChatContent content, final Interactor.Callback<BinderFile> callback) {
        Log.d(TAG, "uploadResourceFile: content={}", content);
        // Example: path "/a/b/report.pdf" with no fileName gives "report.pdf" as the base, while a
        // non-empty fileName is used as given.
        resolveUniqueFileName(binderFolder, getFileName(path, fileName), new Interactor.Callback<String>() {
            @Override
            public void onCompleted(final String targetFileName) {
                // An empty resolved name returns here without lowering the counter or calling
                // back.
                if (TextUtils.isEmpty(targetFileName)) {
                    return;
                }
                if (fileImportInteractor != null) {
                    fileImportInteractor.uploadResourceFile(binderFolder, path, targetFileName, false, content, new Interactor.Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile binderFile) {
                            Log.d(TAG, "uploadResourceFile onCompleted");
                            // Lowered before the caller's callback runs, so the alert can close
                            // even if that callback throws.
                            pendingUploadCount--;
                            if (pendingUploadCount <= 0) {
                                if (mView != null) {
                                    mView.dismissLargerFileAlertDialog();
                                }
                            }
                            if (callback != null) {
                                callback.onCompleted(binderFile);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);

                            pendingUploadCount--;
                            if (pendingUploadCount <= 0) {
                                if (mView != null) {
                                    mView.dismissLargerFileAlertDialog();
                                }
                            }
                            if (mView != null) {
                                mView.showUploadFileErrorDialog(errorCode, errorMessage);
                            }
                            if (callback != null) {
                                callback.onError(errorCode, errorMessage);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);

                // A failed name lookup counts as a finished file for the alert and shows the
                // error. Only the view is told; the caller's callback is not called.
                pendingUploadCount--;
                if (pendingUploadCount <= 0) {
                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                    }
                }
                if (mView != null) {
                    mView.showUploadFileErrorDialog(errorCode, message);
                }
            }
        });
    }

    @Override
    public void startAudioCall() {
        Log.d(TAG, "startAudioCall: begin");
        // Only a binder with exactly two members can become a direct call. Any other count, like a
        // team member or a missing peer, opens the meet screen with the full invitee list.
        if (binderObject != null) {
            if (binderObject.getMemberCount() == 2) {
                // A team member marks the binder as not one-to-one. The first non-self member
                // fills peerMember only if it is still empty, so an earlier peer is kept.
                List<BinderMember> members = binderObject.getMembers(true);
                boolean hasTeamMember = false;
                if (members != null) {
                    for (BinderMember member : members) {
                        if (member.isTeam()) {
                            hasTeamMember = true;
                            continue;
                        }
                        if (!member.isMyself()) {
                            if (peerMember == null) {
                                peerMember = member;
                            }
                        }
                    }
                }

                Log.d(TAG, "startAudioCall: mPeerMember={}", peerMember);
                if (peerMember != null && !hasTeamMember) {
                    // With VOIP, a direct audio call is started and its session stored before
                    // navigating. Without VOIP, an instant meet is started and the peer is invited
                    // into it.
                    if (MXUIFeatureConfig.hasVOIP()) {
                        mView.showAudioCallProgress();
                        CallModel.CallConfig callConfig = new CallModel.CallConfig();
                        callConfig.originalBinder = userBinder;
                        LiveMeetManager.getInst().startAudioCall(null, new UserImpl(peerMember), callConfig, new ApiCallback<CallSession>() {
                            @Override
                            public void onCompleted(CallSession session) {
                                MXAudioCallManager.getInstance().setCallSession(session);
                                if (mView != null) {
                                    mView.navigateToAudioCall(peerMember);
                                    mView.hideProgress();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                if (mView != null) {
                                    mView.showCallFailedAlert();
                                    mView.hideProgress();
                                }
                            }
                        });
                    } else {
                        if (mView != null) {
                            mView.showStartMeetProgress();
                        }
                        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
                        // The meet name is the _Meet string resource formatted with the current
                        // user's name.
                        String sessionName = ApplicationDelegate.getString(R.string._Meet, me.getName());
                        // Captured in a final local, so the started-meet callback invites the peer
                        // chosen now even if peerMember changes in between.
                        final BinderMember invitedMember = peerMember;
                        LiveMeetManager.getInst().startMeet(sessionName, null, new LiveMeetManager.OnMeetStartCallback() {
                            @Override
                            public void onMeetStartFailed(int errorCode, String errorMsg) {
                                if (mView != null) {
                                    mView.hideProgress();
                                }
                            }

                            @Override
                            public void onMeetStarted(String sessionKey) {
                                InviteesVO inviteesVO = new InviteesVO();
                                List<String> emails = new ArrayList<>();
                                // Invites by email when the peer has one, otherwise by user id.
                                // Example: a peer without an email ends up with emails [] and
                                // userIds holding its id.
                                if (!TextUtils.isEmpty(invitedMember.getEmail())) {
                                    emails.add(invitedMember.getEmail());
                                }
                                inviteesVO.setEmails(emails);

                                if (emails.isEmpty()) {
                                    List<String> uids = new ArrayList<>();
                                    uids.add(invitedMember.getUserId());
                                    inviteesVO.setUserIds(uids);
                                }

                                // The invite result is not observed, and navigation to the meet
                                // follows right away.
                                LiveMeetManager.getInst().invite(inviteesVO, null, null);

                                if (mView != null) {
                                    mView.navigateToMeet(sessionKey);
                                    mView.hideProgress();
                                }
                            }
                        });
                    }
                } else {
                    mView.navigateToMeet(convertToInviteeList());
                }
            } else {
                mView.navigateToMeet(convertToInviteeList());
            }
        }

        Log.d(TAG, "startAudioCall: end");
    }

    @Override
    public ArrayList<EntityVO> convertToInviteeList() {
        // Builds one BinderMemberVO per member from getMembers(true), copying the object id and
        // the member id. It returns null when no binderObject exists.
        if (binderObject != null) {
            List<BinderMember> members = binderObject.getMembers(true);
            ArrayList<EntityVO> inviteeList = new ArrayList<>();

            for (BinderMember member : members) {
                EntityVO invitee = new BinderMemberVO();
                invitee.setObjectId(member.getObjectId());
                invitee.setItemId(member.getId());
                inviteeList.add(invitee);
            }

            return inviteeList;
        }

        return null;
    }

    /**
     * Calls a given member directly, skipping startAudioCall's member-count, team and VOIP checks.
     * The session is stored in MXAudioCallManager before the view navigates.
     */
    private void startAudioCallWithMember(final BinderMember member) {
        if (mView != null) {
            mView.showAudioCallProgress();
        }
        CallModel.CallConfig callConfig = new CallModel.CallConfig();
        callConfig.originalBinder = userBinder;
        LiveMeetManager.getInst().startAudioCall(null, new UserImpl(member), callConfig, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession session) {
                MXAudioCallManager.getInstance().setCallSession(session);
                if (mView != null) {
                    mView.navigateToAudioCall(member);
                    mView.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (mView != null) {
                    mView.showCallFailedAlert();
                    mView.hideProgress();
                }
            }
        });
    }

    @Override
    public void fetchEntityBySequence(final String type, final long sequence) {
        Log.d(TAG, "fetchEntityBySequence()");

        if (binderInteractor != null) {
            // Nothing is fetched before initialize or after cleanup; fetch errors are only logged.
            binderInteractor.fetchEntityBySequence(type, sequence, new Interactor.Callback<EntityBase>() {
                @Override
                public void onCompleted(final EntityBase entityBase) {
                    Log.d(TAG, "fetchEntityBySequence() onCompleted");

                    if (mView != null && entityBase != null) {
                        // The entity's concrete type picks the view action. The checks run in this
                        // order, so the first matching instanceof wins.
                        if (entityBase instanceof BinderFeed) {
                            BinderFeed binderFeed = (BinderFeed) entityBase;
                            mView.scrollToFeed(binderFeed);
                        } else if (entityBase instanceof BinderFlow) {
                            mView.showDetailFlow((BinderFlow) entityBase);
                        } else if (entityBase instanceof AbsTodo) {
                            mView.showTodoDetail((AbsTodo) entityBase);
                        } else if (entityBase instanceof BinderPage) {
                            mView.showBinderPage((BinderPage) entityBase);
                        } else if (entityBase instanceof SignatureFile) {
                            mView.showSignature((SignatureFile) entityBase);
                        } else if (entityBase instanceof BinderFile) {
                            mView.showBidnerFile((BinderFile) entityBase);
                        }
                    } else if (entityBase == null && (type.equals("feed") || type.equals("file") || type.equals("todo"))) {
                        if (mView != null) {
                            mView.notifyFeedNotFound(sequence);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "fetchEntityBySequence onError(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void startMeet(UserBinder userBinder) {
        // Refuses to start while any meet is in progress, and for a missing or non-meet binder. A
        // meet that has already started is joined; otherwise it is started as scheduled.
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        if (userBinder == null || !userBinder.isMeet()) {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
            return;
        }
        if (userBinder.isMeetStarted()) {
            joinMeet(userBinder);
        } else {
            // The second participant is looked up only for the log line.
            BinderMember peer = BinderUtil.getSecondParticipant(userBinder);
            Log.d(TAG, "startScheduledMeet: peer={}", peer);
            startScheduledMeet(userBinder);
        }
    }

    private void startScheduledMeet(final UserBinder userBinder) {
        if (mView != null) {
            mView.showStartMeetProgress();
        }

        LiveMeetManager.getInst().startScheduledMeet(userBinder, null, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStartFailed(int errorCode, String errorMsg) {
                if (mView != null) {
                    mView.hideProgress();
                }
            }

            @Override
            public void onMeetStarted(String sessionKey) {
                // The flags are set to (true, true) only when the current user is the host and
                // host video is on, and to (true, false) otherwise.
                if (new MeetImpl(userBinder).getHost().isMyself() && userBinder.hasHostVideoOn()) {
                    LiveMeetManager.getInst().setMeetFlags(true, true);
                } else {
                    LiveMeetManager.getInst().setMeetFlags(true, false);
                }

                if (mView != null) {
                    mView.navigateToMeet(sessionKey);
                    mView.hideProgress();
                }
            }
        });
    }

    /**
     * A failed subscribeSubFiles reaches the caller's onError. A missing folder interactor
     * arrives as onCompleted(null), so every caller must treat an empty name
     * as "stop". The subscription's callback runs once per delivery of the folder's file list.
     */
    private void resolveUniqueFileName(final BinderFolder binderFolder, String fileName, final Interactor.Callback<String> callback) {
        // Each delivery computes the name from that delivery's file list with
        // BinderFileUtil.getNextNameFromFiles, using the given base name.
        if (fileFolderInteractor == null) {
            callback.onCompleted(null);
            return;
        }
        fileFolderInteractor.subscribeSubFiles(binderFolder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> files) {
                String uniqueFileName = BinderFileUtil.getNextNameFromFiles(fileName, files);
                callback.onCompleted(uniqueFileName);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
                callback.onError(errorCode, message);
            }
        });
    }

    /**
     * A non-empty title wins. Otherwise the result is the part of the path after its last
     * separator, or the whole path when it has none. Example: ("/sdcard/x.jpg", null) gives
     * "x.jpg", and (null, "Scan") gives "Scan".
     */
    public static String getFileName(String path, String title) {
        String fileName;
        if (!TextUtils.isEmpty(title)) {
            fileName = title;
        } else if (!TextUtils.isEmpty(path)) {
            fileName = path;
            final int pos = fileName.lastIndexOf(File.separator);
            if (pos >= 0) {
                fileName = fileName.substring(pos + 1);
            }
        } else {
            fileName = "";
        }
        return fileName;
    }

    /**
     * upload file from its uri or path
     *
     * @param folder          folder
     * @param file            file
     * @param uploadCompleted callback notified of the result, may be null
     */
    private void uploadFile(final BinderFolder folder, final FileInfo file, final Interactor.Callback<BinderFile> uploadCompleted) {
        Log.d(TAG, "uploadFile(), file={}", file);

        // A FileInfo that fails validation counts as done: it lowers the counter and reports 404
        // "invalid file" to the callback when one is given.
        if (!MXFileUtil.checkFileInfoValid(file)) {
            Log.w(TAG, "uploadFile: invalid path");
            pendingUploadCount--;
            if (pendingUploadCount <= 0) {
                if (mView != null) {
                    mView.dismissLargerFileAlertDialog();
                }
            }
            if (uploadCompleted != null) {
                uploadCompleted.onError(404, "invalid file");
            }
            return;
        }

        // The file's own name is the base for the folder lookup, and an empty result stops this
        // file.
        resolveUniqueFileName(folder, file.getName(), new Interactor.Callback<String>() {
            @Override
            public void onCompleted(final String targetFileName) {
                if (TextUtils.isEmpty(targetFileName)) {
                    return;
                }

                if (fileImportInteractor != null) {
                    // A URI is preferred, and the path is used only when there is no URI. Both
                    // branches lower the counter once per outcome and forward the result to
                    // uploadCompleted.
                    if (file.getUri() != null) {
                        fileImportInteractor.uploadResourceFile(folder, file.getUri(), targetFileName, false, null, new Interactor.Callback<BinderFile>() {
                            @Override
                            public void onCompleted(BinderFile binderFile) {
                                Log.d(TAG, "uploadMXFile onCompleted");

                                pendingUploadCount--;
                                if (pendingUploadCount <= 0) {
                                    if (mView != null) {
                                        mView.dismissLargerFileAlertDialog();
                                    }
                                }

                                if (uploadCompleted != null) {
                                    uploadCompleted.onCompleted(binderFile);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "uploadMXFile() onError, errorCode={}, message={}", errorCode, errorMessage);

                                pendingUploadCount--;
                                if (pendingUploadCount <= 0) {
                                    if (mView != null) {
                                        mView.dismissLargerFileAlertDialog();
                                    }
                                }
                                if (mView != null) {
                                    mView.showUploadFileErrorDialog(errorCode, errorMessage);
                                }
                                if (uploadCompleted != null) {
                                    uploadCompleted.onError(errorCode, errorMessage);
                                }
                            }
                        });
                    } else if (!TextUtils.isEmpty(file.getPath())) {
                        fileImportInteractor.uploadResourceFile(folder, file.getPath(), targetFileName, false, null, new Interactor.Callback<BinderFile>() {
                            @Override
                            public void onCompleted(BinderFile binderFile) {
                                Log.d(TAG, "uploadMXFile onCompleted");

                                pendingUploadCount--;
                                if (pendingUploadCount <= 0) {
                                    if (mView != null) {
                                        mView.dismissLargerFileAlertDialog();
                                    }
                                }

                                if (uploadCompleted != null) {
                                    uploadCompleted.onCompleted(binderFile);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "uploadMXFile() onError, errorCode={}, message={}", errorCode, errorMessage);

                                pendingUploadCount--;
                                if (pendingUploadCount <= 0) {
                                    if (mView != null) {
                                        mView.dismissLargerFileAlertDialog();
                                    }
                                }
                                if (mView != null) {
                                    mView.showUploadFileErrorDialog(errorCode, errorMessage);
                                }
                                if (uploadCompleted != null) {
                                    uploadCompleted.onError(errorCode, errorMessage);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "findNextFileName() onError, errorCode={}, message={}", errorCode, message);

                // A failed name lookup counts as a finished file and shows the error.
                // uploadCompleted is not called in this case.
                pendingUploadCount--;
                if (pendingUploadCount <= 0) {
                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                    }
                }
                if (mView != null) {
                    mView.showUploadFileErrorDialog(errorCode, message);
                }
            }
        });
    }

    /**
     * Subscribes to the page's elements and returns at once with whatever pageElements holds then.
     * That is a list delivered during the subscribe call, a list stored by an earlier delivery, or
     * null.
     */
    private List<BinderPageElement> fetchPageElements(final BinderPage binderPage) {
        PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(binderPage, null);
        pageProfileInteractor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> elements) {
                // Each delivery overwrites the shared reference, so the latest list wins.
                pageElements.set(elements);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, message);
            }
        });
        return pageElements.get();
    }


    /**
     * Wraps each member in a ChatMemberImpl with the given status. Null or empty input gives an
     * empty list, so the host listener is still called, with no entries.
     */
    private List<ChangedChatMemberInfo> buildChangedMemberInfos(List<BinderMember> binderMembers, ChangedChatMemberInfo.ChangedStatus changedStatus) {
        List<ChangedChatMemberInfo> infos = new ArrayList<>();
        if (binderMembers != null && !binderMembers.isEmpty()) {
            for (BinderMember member:binderMembers) {
                infos.add(new ChangedChatMemberInfo(changedStatus, new ChatMemberImpl(member)));
            }
        }

        return infos;
    }
}
