/*
 * Runs the live meeting screen. User actions such as sharing, muting, camera, recording, locking,
 * inviting and leaving go to the LiveMeetManager singleton, and bus events from the meeting,
 * audio, share, roster, recording and call managers become calls on the attached LiveMeetView.
 * initialize must run before onViewCreate, because onViewCreate uses the binder interactor that
 * initialize creates; cleanup unregisters from the bus and releases the interactors. The view is
 * set in onViewCreate and cleared in onViewDestroy, so asynchronous callbacks check it for null
 * before touching the UI. An optional CallSession turns the screen into a one-to-one audio or PBX
 * call view, and its peer details and call state are shown alongside the meeting controls.
 */
package com.belrazo.binder.ui.meet;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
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
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.ContactsSearchApi;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.MessageEvent;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.core.ACLManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.ChatClientInternal;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.chat.impl.ChatClientImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.impl.AudioCallSessionImpl;
import com.belrazo.sdk2.meet.impl.CallSessionImpl;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

/**
 * Besides presenting the meeting, the class gives page elements to annotation views through
 * PageElementsDataProvider. It also receives team changes of the meet binder through
 * OnBinderTeamCallback and keeps them in teams.
 */
public class LiveMeetPresenterImpl implements LiveMeetPresenter<LiveMeetView>, PageElementsDataProvider, BinderInteractor.OnBinderTeamCallback {
    private static final String TAG = "LiveMeetPresenterImpl";

    /**
     * Null while no view is attached. Subscriber methods and callbacks keep running then, but skip
     * their UI work.
     */
    private LiveMeetView view;
    /**
     * Gets the unique id of each contact passed to inviteToMeet. Ids accumulate across calls,
     * repeats included, and nothing in this class removes them.
     */
    private List<String> invitedIds = new ArrayList<>();
    /**
     * Set in initialize. The video-start roster event reads it so that video is not joined while
     * the app is in the background.
     */
    private Foreground foreground;
    /**
     * Bound to the meet binder in initialize, but only if a meet binder exists at that moment.
     */
    private FileImportInteractor fileImportInteractor;
    /**
     * The page subscription callback writes this and getPageElements reads it. The atomic holder
     * makes a list written on the callback's thread visible to the reader.
     */
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<>();
    /**
     * Replaced on each getPageElements call. The previous one is cleaned up first, so only one
     * element subscription exists at a time.
     */
    private PageProfileInteractor pageProfileInteractor;
    /**
     * Created in initialize, initialised and loaded in onViewCreate, then cleaned up and set to
     * null in cleanup.
     */
    private BinderInteractorImpl binderInteractor;
    /**
     * Team members of the meet binder. Only internal users fill it: loadTeams replaces it and the
     * team callbacks add or remove entries.
     */
    private List<BinderMember> teams = new ArrayList<>();
    /**
     * Read once in initialize from the current user. It decides whether teams are loaded and
     * whether team callbacks are registered.
     */
    private boolean isInternalUser = false;
    /**
     * Null for an ordinary meeting; otherwise the one-to-one call this screen shows. Its concrete
     * type chooses the audio or PBX peer display, and with it leaveMeet hangs up instead of
     * leaving the meet.
     */
    private final CallSession callSession;

    /**
     * Passes audio route changes on to the view. It is added to the audio manager when the user is
     * in VoIP or audio joins, and removed when audio is left. Updates that arrive with no view
     * attached are dropped.
     */
    private final MXAudioManager.SpeakerStateListener speakerStateListener = new MXAudioManager.SpeakerStateListener() {
        @Override
        public void onSpeakerStateUpdated(boolean speakerOn, boolean headsetOn, boolean bluetoothOn) {
            if (view != null) {
                view.onSpeakerStateUpdated(speakerOn, headsetOn, bluetoothOn);
            }
        }
    };

    /**
     * Plain meeting presenter with no call session, so the call-specific branches do nothing.
     */
    public LiveMeetPresenterImpl() {
        this(null);
    }

    /**
     * callSession is final, so the call-or-meeting choice is fixed for this presenter's lifetime.
     */
    public LiveMeetPresenterImpl(CallSession callSession) {
        this.callSession = callSession;
    }

    @Override
    public void initialize(Void initParams) {
        // Registering first means bus events posted from here on reach the subscriber methods
        // below, even before a view is attached; those methods then skip their view work.
        MxMeetBusProvider.register(this);
        foreground = Foreground.init();
        fileImportInteractor = new FileImportInteractorImpl();
        // With no meet binder yet, the file import interactor is left uninitialised and only an
        // error is logged.
        if (LiveMeetManager.getInst().getBinderObject() != null) {
            fileImportInteractor.init(LiveMeetManager.getInst().getBinderObject());
        } else {
            Log.e(TAG, "binderObject is null!");
        }
        // Internal-user status is fixed here. A later change to the current user is not seen by
        // this presenter.
        isInternalUser = MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser();
        binderInteractor = new BinderInteractorImpl();
    }

    @Override
    public void cleanup() {
        Log.i(TAG, "cleanup: ");
        // Removes the sticky MessageEvent. Otherwise EventBus would replay the saving-files prompt
        // to the next subscriber that registers for it.
        EventBus.getDefault().removeStickyEvent(MessageEvent.class);
        MxMeetBusProvider.unregister(this);
        // The interactors are set to null after cleanup, so a second cleanup call skips them.
        // getPageElements creates a new page interactor if it is called again.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (pageProfileInteractor != null) {
            pageProfileInteractor.cleanup();
            pageProfileInteractor = null;
        }
    }

    @Override
    public void onViewCreate(LiveMeetView view) {
        this.view = view;
        Log.i(TAG, "onViewCreate()");

        // For one-to-one calls, the peer's name and avatar are shown and the current call state is
        // pushed once. Later state changes arrive through the onCallEvent subscribers.
        boolean isAudioCall = isAudioCallSession();
        boolean isPbxCall = isPbxCallSession();
        if (isAudioCall || isPbxCall) {
            if (isAudioCall) {
                showMxAudioPeerInfo();
            } else if (isPbxCall) {
                showPbxPeerInfo();
            }
            // for one to one call
            view.onCallStateChanged(callSession.getCallState());
        }

        // While a meet is running, the topic, recording state, leave button, audio button, chat
        // badge, org id, link and sharing controls are filled from LiveMeetManager. Otherwise the
        // view is told that the meet was left.
        if (LiveMeetManager.getInst().isMeetInProgress()) {
            String topic = LiveMeetManager.getInst().getMeetTopic();
            view.setMeetId(topic);

            MxSession.RecordingStatus recordingStatus = LiveMeetManager.getInst().getRecordingStatus();
            view.setRecordingState(recordingStatus);

            view.setLeaveButton(this.isHost());

            final SessionRoster me = getMyself();
            view.setAudioButtonStatus(me);

            // setChatBadge throws when the chat window is already open. Here that is only logged;
            // the chat event handler resets the unread count instead.
            try {
                view.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
            } catch (LiveMeetView.ChatWindowAlreadyShownException exception) {
                exception.printStackTrace();
            }

            BinderObject binderObject = LiveMeetManager.getInst().getBinderObject();
            if (null != binderObject && null != binderObject.getOwner()) {
                view.setOrgId(binderObject.getOwner().getOrgId());
            }

            view.setMeetLink(LiveMeetManager.getInst().getMeetUrl());

            // The sharing button starts unselected. It becomes selected below only when this user
            // presents the screen share, or when a file share is joined and this user is its
            // presenter.
            view.setSharingButton(isSharingSupported());
            view.setSharingButtonSelected(false);
            // At most one kind of share is restored, checked in this order: screen share, file
            // share, co-browse.
            if (isScreenShareStarted()) {
                // A viewer either shows the existing screen-share provider or joins the share
                // first. A screen share marked hidden is left alone, and the presenter only gets
                // the button selected.
                if (!isPresenter()) {
                    if (!LiveMeetManager.getInst().screenShareIsHidden()) {
                        if (LiveMeetManager.getInst().getScreenShareProvider() != null) {
                            view.onScreenShareStarted();
                        } else {
                            // Only a failed join is handled. Code 520 is shown as an error; any
                            // other failure is dropped silently.
                            LiveMeetManager.getInst().joinScreenShare(new com.belrazo.meetsdk.ApiCallback<Void>() {
                                @Override
                                public void onCompleted(Void result) {
                                }

                                @Override
                                public void onFailed(SessionError error) {
                                    if (LiveMeetPresenterImpl.this.view == null)
                                        return;
                                    // no active screen share session to join
                                    if (520 == error.getErrorCode()) {
                                        LiveMeetPresenterImpl.this.view.showError(ApplicationDelegate.getString(R.string.There_Are_No_Active_Screen_Share_Sessions_To_Join));
                                    }
                                }
                            });
                        }
                    }
                } else {
                    view.setSharingButtonSelected(true);
                }
            } else if (isFileShareStarted()) {
                Log.d(TAG, "onViewCreate fileSharing is started, join it");
                // After a successful join the view switches to the file share, and the sharing
                // button shows whether this user is presenter. A failed join is ignored.
                LiveMeetManager.getInst().joinFileShare(new com.belrazo.meetsdk.ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (LiveMeetPresenterImpl.this.view != null) {
                            LiveMeetPresenterImpl.this.view.onFileShareStarted();
                            LiveMeetPresenterImpl.this.view.setSharingButtonSelected(isPresenter());
                        }
                    }

                    @Override
                    public void onFailed(com.belrazo.meetsdk.SessionError error) {
                    }
                });
            } else if (isCoBrowseStarted()) {
                // Co-browse is joined with a null callback when no provider exists yet, so its
                // result is not reported here.
                if (LiveMeetManager.getInst().getCoBrowseProvider() != null) {
                    view.onCoBrowseStarted();
                } else {
                    LiveMeetManager.getInst().joinCoBrowse(null);
                }
            }

            // The speaker listener is attached only when the user is already in the VoIP channel.
            // updateSpeakerListeners follows the add, the same pairing used when audio joins in
            // onAudioEvent.
            if (LiveMeetManager.getInst().getMyRoster() != null && LiveMeetManager.getInst().getMyRoster().isInVoipChannel()) {
                MXAudioManager mxAudioManager = LiveMeetManager.getInst().getMXAudioManager();
                if (mxAudioManager != null) {
                    mxAudioManager.addSpeakerStateListener(speakerStateListener);
                    mxAudioManager.updateSpeakerListeners();
                }
            }
        } else {
            view.onMeetLeft();
        }
        // Binder callbacks are ignored except load success, which starts team loading for internal
        // users.
        binderInteractor.init(new BinderInteractor.EmptyOnBinderCallback() {
            @Override
            public void onBinderDeleted() {
            }

            @Override
            public void onBinderLoadSuccess(boolean syncContent) {
                if (isInternalUser) {
                    loadTeams();
                }
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> binderMembers) {
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> binderMembers) {
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> binderMembers) {
            }

            @Override
            public void onBinderRSVPUpdated() {

            }
        });
        // Team change callbacks are registered only for internal users, matching the condition on
        // team loading.
        if (isInternalUser) {
            binderInteractor.setOnBinderTeamsCallback(this);
        }
        BinderObject binderObj = LiveMeetManager.getInst().getBinderObject();
        if (binderObj != null) {
            // Both load outcomes are ignored here. Team loading depends on the onBinderLoadSuccess
            // callback above.
            binderInteractor.load(binderObj.getObjectId(), new Interactor.Callback<Constants.BinderState>() {
                @Override
                public void onCompleted(Constants.BinderState binderState) {

                }

                @Override
                public void onError(int errCode, String errMsg) {

                }
            });
        } else {
            Log.e(TAG, "onViewCreate binder object is null");
        }
    }

    @Override
    public void onViewDestroy() {
        Log.i(TAG, "onViewDestroy()");
        view = null;
    }

    @Override
    public void markChatMessagesAsRead() {
        LiveMeetManager.getInst().resetUnreadMessageCount();
        try {
            if (view != null)
                view.setChatBadge(0);
        } catch (LiveMeetView.ChatWindowAlreadyShownException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies one binder file chosen elsewhere into the meet binder. It acts only when the bundle's
     * action_module is 1 and a meet binder exists. The entity must unwrap to a BinderFileVO, and
     * the event source must be a UserBinder or the cast throws.
     */
    private void copyFileFromEvent(ActionEvent event) {
        Bundle bundle = event.getArguments();
        if (null != bundle && bundle.getInt("action_module") == 1) {

            BinderObject binderObject = LiveMeetManager.getInst().getBinderObject();
            if (binderObject == null) {
                return;
            }

            Object object = Parcels.unwrap(bundle.getParcelable("entity"));
            if (object instanceof BinderFileVO) {
                // Only the item id and object id are carried over into the BinderFile handed to
                // copyFiles.
                BinderFile binderFile = new BinderFile();
                BinderFileVO binderFileVO = (BinderFileVO) object;
                binderFile.setId(binderFileVO.getItemId());
                binderFile.setObjectId(binderFileVO.getObjectId());

                // Reads the same argument bundle again. Without a folder VO, null is passed as the
                // folder.
                BinderFolderVO folderVO = (BinderFolderVO) Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                BinderFolder folder = null;
                if (folderVO != null) {
                    folder = folderVO.toBinderFolder();
                }

                if (view != null) {
                    view.showProgress();
                }
                final UserBinder srcUserBinder = (UserBinder) event.getSource();
                // A fresh interactor bound to the meet binder does the copy. It is local to this
                // call and is not cleaned up here.
                BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                interactor.init(binderObject, null, null);
                // Progress hides on both outcomes. Success reports onSnapSuccess; failure passes
                // the code and message to onSnapFailed.
                interactor.copyFiles(Arrays.asList(binderFile), srcUserBinder, folder, new Interactor.Callback<List<BinderFile>>() {
                    @Override
                    public void onCompleted(List<BinderFile> files) {
                        if (view != null) {
                            view.onSnapSuccess();
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        if (view != null) {
                            view.onSnapFailed(errCode, errMsg);
                            view.hideProgress();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void startSnap(EntityBase entity) {
        if (LiveMeetManager.getInst().isMeetInProgress()) {
            if (entity == null)
                return;

            boolean isScreen = false;
            if (entity instanceof BinderPage) {
                BinderPage page = (BinderPage) entity;
                // screen share page
                if (page.getType() == 80) {
                    isScreen = true;
                }
            }
            if (isScreen) {
                // A missing or recycled bitmap ends the snap silently, with no error shown.
                Bitmap bmp = LiveMeetManager.getInst().getMonitorBitmap();
                if (bmp != null && !bmp.isRecycled()) {
                    String originalPhotoPath = ImageUtil.saveAsJPEG(bmp, ApplicationDelegate.getTempFolder(), 100);

                    // The thumbnail is made from the path of the JPEG just saved, so the save must
                    // come first.
                    String bmpThumbnailPath = ImageUtil.createThumbnailImage(ApplicationDelegate.getTempFolder(), originalPhotoPath);

                    if (view != null) {
                        view.copyCurrentScreenTo(originalPhotoPath, bmpThumbnailPath);
                    }
                }
            } else {
                if (view != null) {
                    view.copyCurrentPageTo(entity);
                }
            }
        }
    }

    @Override
    public String getBinderId() {
        BinderObject binderObject = LiveMeetManager.getInst().getBinderObject();
        if (binderObject != null) {
            return binderObject.getObjectId();
        } else {
            return null;
        }
    }

    @Override
    public UserBinder getUserBinder() {
        BinderObject binderObject = LiveMeetManager.getInst().getBinderObject();
        if (binderObject != null) {
            return binderObject.getUserBinder();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasFileToSave() {
        return LiveMeetManager.getInst().hasFilesToSave();
    }

    @Override
    public void startShareFile(String url) {
        if (com.belrazo.isdk.util.TextUtils.isEmpty(url)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareWithFile(url, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.SessionError error) {
                Log.e(TAG, "onFailed: error={}", error);
                if (view != null) {
                    view.hideProgress();
                    // file conversion failed
                    if (error.getErrorCode() == 775) {
                        view.showFileConvertFailed();
                    }
                    view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void startShareUrlFile(String url, String name) {
        if (TextUtils.isEmpty(url)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareUrlFile(url, name, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.SessionError error) {
                if (view != null) {
                    view.hideProgress();
                    view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void startShareWebNote(String url, String name) {
        if (TextUtils.isEmpty(url)) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareWebNote(url, name, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.SessionError error) {
                if (view != null) {
                    view.hideProgress();
                    view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void startShareVideoFile(ImageProcessor.VideoInfo videoInfo) {
        if (videoInfo == null || videoInfo.uri == null) {
            if (view != null) {
                view.showError("The file uri is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareVideoFile(videoInfo, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.SessionError error) {
                if (view != null) {
                    view.hideProgress();
                    view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void startShareBinderFiles(String binderId, List<BinderFile> binderFile) {
        if (binderFile == null || binderFile.size() == 0) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareBinderFiles(binderId, binderFile, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.SessionError error) {
                if (view != null) {
                    view.hideProgress();
                    // file conversion failed
                    if (error.getErrorCode() == 775) {
                        view.showFileConvertFailed();
                    } else {
                        view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void startShareAgentFiles(XeAgent agent, Entry entry) {
        if (agent == null || entry == null) {
            if (view != null) {
                view.showError("Share Agent Files Failed!");
            }
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        LiveMeetManager.getInst().startShareAgentFiles(agent, entry, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.SessionError error) {
                if (view != null) {
                    view.hideProgress();
                    view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void startShareGeoLocation(ImageProcessor.BitmapInfo bitmapInfo, String loactionName) {
        if (bitmapInfo == null) {
            if (view != null) {
                view.showError("The file Path is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareGeoLocation(bitmapInfo.path, loactionName, bitmapInfo.outWidth, bitmapInfo.outHeight, bitmapInfo.thumbnailPath, bitmapInfo.tags, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.SessionError error) {
                if (view != null) {
                    view.hideProgress();
                    view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void forceEndFilePresenting(com.belrazo.meetsdk.ApiCallback<Void> callback) {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().endFilePresenting(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                    view.onFileShareEnded();
                }
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.SessionError error) {
                Log.e(TAG, "onFailed error=" + error);
                if (view != null) {
                    view.hideProgress();
                }
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    @Override
    public boolean isSessionInfoReady() {
        return LiveMeetManager.getInst().isAudioConfReady();
    }

    @Override
    public void muteAll() {
        Log.i(TAG, "muteAll()");
        LiveMeetManager.getInst().muteAll(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.showToastMessage(R.string.Muted_Successfully);
                }
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.SessionError error) {
                if (view != null) {
                    view.showToastMessage(R.string.Failed_to_Mute);
                }
            }
        });
    }

    @Override
    public void muteMyself() {
        Log.i(TAG, "muteMyself()");
        if (LiveMeetManager.getInst().getVoipProvider() != null) {
            LiveMeetManager.getInst().getVoipProvider().muteSelf(null);
        } else {
            Log.i(TAG, "muteMyself: send mute request to biz.");
            if (view != null) {
                view.showProgress();
            }
            List<Participant> rosters = new ArrayList<>();
            rosters.add(getMyself());
            LiveMeetManager.getInst().mutePeers(rosters,
                    new com.belrazo.meetsdk.ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            if (view != null) {
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onFailed(com.belrazo.meetsdk.SessionError error) {
                            if (view != null) {
                                view.hideProgress();
                            }
                        }
                    });
        }
    }

    @Override
    public void unmuteMyself() {
        Log.i(TAG, "unmuteMyself()");
        if (LiveMeetManager.getInst().getVoipProvider() != null) {
            LiveMeetManager.getInst().getVoipProvider().unmuteSelf(null);
        } else {
            Log.i(TAG, "unmuteMyself: send unmute request to biz.");
            if (view != null) {
                view.showProgress();
            }
            List<Participant> rosters = new ArrayList<>();
            rosters.add(getMyself());
            LiveMeetManager.getInst().unmutePeers(rosters,
                    new com.belrazo.meetsdk.ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            if (view != null) {
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onFailed(com.belrazo.meetsdk.SessionError error) {
                            if (view != null) {
                                view.hideProgress();
                            }
                        }
                    });
        }
    }

    @Override
    public void turnoffCamera() {
        if (LiveMeetManager.getInst().isOtherVideoStarted()) {
            LiveMeetManager.getInst().turnOffMyVideo(new com.belrazo.meetsdk.ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onFailed(com.belrazo.meetsdk.SessionError error) {
                    Log.e(TAG, "turnoffCamera failed and errorCode={} errorMsg={}", error.getErrorCode(), error.getErrorMessage());
                }
            });
        } else {
            LiveMeetManager.getInst().leaveVideo();
        }
    }

    @Override
    public boolean isMeetLocked() {
        return LiveMeetManager.getInst().isMeetLocked();
    }

    @Override
    public boolean isScreenShareStarted() {
        return LiveMeetManager.getInst().isScreenSharingStarted();
    }

    @Override
    public boolean isSharingSupported() {
        ACLManager aclManager = MEPCoreManager.getInstance().getACLManager();
        boolean hasSharingAllowedFromServer = (aclManager.canShareScreen() && MXUIFeatureConfig.hasShareScreen());
        boolean hasFileSharingAllowedFromServer = (aclManager.canShareFile() && MXUIFeatureConfig.hasShareDocument());
        boolean hasCoBrowsingAllowedFromServer = MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableCBProxy();
        boolean hasShareSupport = hasSharingAllowedFromServer || hasFileSharingAllowedFromServer || hasCoBrowsingAllowedFromServer;
        return hasShareSupport && (LiveMeetManager.getInst().isFlexible() || this.isPresenter());
    }

    @Override
    public void stopSharing(boolean forScreenShare) {
        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            Log.w(TAG, "stopSharing(), meet not in progress!");
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        if (forScreenShare) {
            LiveMeetManager.getInst().quitScreenShare(new com.belrazo.meetsdk.ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.hideProgress();
                        view.onScreenShareEnded();
                    }
                }

                @Override
                public void onFailed(com.belrazo.meetsdk.SessionError error) {
                    Log.e(TAG, "stopFileShare(), code={}, message={}", error.getErrorCode(), error.getErrorMessage());
                    // Progress hides on any failure. Only code 519 adds a message for the user.
                    if (view != null) {
                        view.hideProgress();
                        // only the host may stop the screen share
                        if (519 == error.getErrorCode()) {
                            view.showError(ApplicationDelegate.getString(R.string.You_Cant_Stop_The_Screen_Sharing_As_You_Are_Not_Host));
                        }
                    }
                }
            });
        } else {
            // File share failures are only logged and hide progress; the view keeps its sharing
            // state.
            LiveMeetManager.getInst().quitFileShare(new com.belrazo.meetsdk.ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (view != null) {
                        view.hideProgress();
                        view.onFileShareEnded();
                    }
                }

                @Override
                public void onFailed(com.belrazo.meetsdk.SessionError error) {
                    Log.e(TAG, "onFailed error=" + error);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public boolean isFileShareStarted() {
        return LiveMeetManager.getInst().isFileSharingStarted();
    }

    @Override
    public boolean isCoBrowseStarted() {
        return LiveMeetManager.getInst().isCoBrowseStarted();
    }

    @Override
    public boolean isAllowDeny() {
        UserBinder personal = MyProfileInteractorImpl.getInstance().getPersonalRoom();
        return personal != null && isHost() && (personal.getSessionKey().equals(LiveMeetManager.getInst().getMeetId()));
    }

    @Override
    public boolean isInAudio() {
        Participant myself = LiveMeetManager.getInst().getMyRoster();
        return myself != null && ((myself.getVoipStatus() != Participant.VoipStatus.None)
                || (myself.getCallInStatus() != Participant.CallInStatus.None));
    }

    @Override
    public boolean isVideoSupported() {
        boolean hasVideoAllowedFromServer = true;
        ACLManager aclManager = MEPCoreManager.getInstance().getACLManager();
        if (aclManager != null) {
            hasVideoAllowedFromServer = MEPCoreManager.getInstance().getACLManager().showMeetVideo();
        }
        BinderObject binderObject = LiveMeetManager.getInst().getBinderObject();
        boolean isDisabledVideoByTag = false;
        if (binderObject != null) {
            List<BinderTag> binderTags = binderObject.getTags();
            if (binderTags != null) {
                for (BinderTag binderTag : binderTags) {
                    // Any matching tag sets the flag, and a later tag cannot clear it.
                    if (binderTag != null && "API_disable_video".equals(binderTag.getName())
                            && binderTag.getValue().equals("1")) {
                        isDisabledVideoByTag = true;
                    }
                }
            }
        }
        Log.d(TAG, "isVideoSupported: disableVideoTagValue={}", isDisabledVideoByTag);
        boolean hasVideoSupport = (MXUIFeatureConfig.hasVideo() && hasVideoAllowedFromServer && !isDisabledVideoByTag) && (isHost() || MXUIFeatureConfig.hasVideoForAttendee());
        return hasVideoSupport;
    }

    @Override
    public boolean isVoIPSupported() {
        return MXUIFeatureConfig.hasTelephony() || MXUIFeatureConfig.hasVOIP();
    }

    @Override
    public boolean isHost() {
        return LiveMeetManager.getInst().isHost();
    }

    @Override
    public boolean isPresenter() {
        return LiveMeetManager.getInst().isPresenter();
    }

    @Override
    public void unLockMeet() {
        LiveMeetManager.getInst().unlockMeet(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "unlock meet success");
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "unLock Meet(), code={}, message={}", errCode, errMsg);
            }
        });
    }

    @Override
    public void lockMeet() {
        LiveMeetManager.getInst().lockMeet(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "lock meet success");
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "Lock Meet(), code={}, message={}", errCode, errMsg);
            }
        });
    }

    @Override
    public boolean isAudioStarted() {
        return LiveMeetManager.getInst().isAudioStarted();
    }

    @Override
    public SessionRoster getMyself() {
        return LiveMeetManager.getInst().getMyRoster();
    }

    @Override
    public void startScreenSharing(Object param) {
        if (view != null) {
            view.showProgress();
        }

        LiveMeetManager.getInst().startScreenShare(param, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "onCompleted");
                if (view != null) {
                    view.hideProgress();
                    view.switchToFloating();
                }
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.SessionError error) {
                Log.e(TAG, "onFailed: error={}", error);
                if (view != null) {
                    view.hideProgress();
                }
                if ((518 == error.getErrorCode()
                        || 514 == error.getErrorCode())
                        && view != null) {
                    view.showScreenShareDeniedAlert();
                }
            }
        });
    }

    @Override
    public void turnOnCamera(int cameraId) {
        LiveMeetManager.getInst().startVideo(cameraId, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                // Do nothing
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.SessionError error) {
                // no camera could be opened
                if (1283 == error.getErrorCode()
                        && view != null) {
                    view.showError(ApplicationDelegate.getString(R.string.There_Is_No_Connected_Camera));
                }
            }
        });
    }

    @Override
    public void pauseScreenShare(boolean disableAudio) {
        LiveMeetManager.getInst().pauseScreenShare(disableAudio);
    }

    @Override
    public void resumeScreenShare(boolean enableAudio) {
        LiveMeetManager.getInst().resumeScreenShare(enableAudio);
    }

    @Override
    public void joinAudioConf(boolean mute) {
        Log.i(TAG, "joinAudioConf: mIsMuteAtFirstTime = {}", LiveMeetManager.getInst().mIsMuteAtFirstTime);
        if (LiveMeetManager.getInst().mIsMuteAtFirstTime || LiveMeetManager.getInst().getMyRoster().isHost()) {
            joinAudio(mute);
        } else {
            // The flag is set before the asynchronous lookup, so a second call that arrives while
            // the lookup is pending goes straight to joinAudio.
            LiveMeetManager.getInst().mIsMuteAtFirstTime = true;
            // A linked client fetches the meet binder by meet id; otherwise the meet object comes
            // from the manager. Both paths end in joinAudio.
            if (ChatClientInternal.isLinked()) {
                LiveMeetManager.getInst().retrieveMeetBinder(LiveMeetManager.getInst().getMeetId(), true, new Interactor.Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder userBinder) {
                        Log.i(TAG, "queryMeet: onCompleted");
                        boolean isMuteOnEntry = mute;

                        MeetImpl meet = new MeetImpl(userBinder);
                        if (meet.hasMuteParticipantOn()) {
                            isMuteOnEntry = true;
                        }
                        joinAudio(isMuteOnEntry);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "queryMeet: errorCode={}, message={}", errorCode, errorMsg);
                        joinAudio(mute);
                    }
                });
            } else {
                LiveMeetManager.getInst().getMeetObj(new Interactor.Callback<Meet>() {
                    @Override
                    public void onCompleted(Meet meet) {
                        Log.i(TAG, "getMeetObj: onCompleted");
                        boolean isMuteOnEntry = mute;
                        // The meet must be a MeetImpl for hasMuteParticipantOn to be read; a
                        // different type makes the cast throw.
                        if (((MeetImpl) meet).hasMuteParticipantOn()) {
                            isMuteOnEntry = true;
                        }
                        joinAudio(isMuteOnEntry);
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.e(TAG, "getMeetObj: errorCode={}, message={}", i, s);
                        joinAudio(mute);
                    }
                });
            }
        }
    }

    /**
     * Uses the auto-join call with true as the second argument. Audio progress hides on both
     * outcomes, and a failure reaches the view as a session error.
     */
    private void joinAudio(boolean mute) {
        Log.i(TAG, "joinAudio: isMuted = {}", mute);
        if (view != null) {
            view.showAudioProgress();
        }
        LiveMeetManager.getInst().joinAudio(mute, true, new LiveMeetManager.OnAudioAutoJoinCallback() {
            @Override
            public void onAudioAutoJoined() {
                if (view != null) {
                    view.hideAudioProgress();
                }
            }

            @Override
            public void onAudioAutoJoinFailed(SessionError error) {
                if (view != null) {
                    view.hideAudioProgress();
                    view.onSessionError(error);
                }
            }
        });
    }

    @Override
    public void leaveAudioConf() {
        if (view != null) {
            view.showAudioProgress();
        }
        LiveMeetManager.getInst().leaveAudio(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideAudioProgress();
                }
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.SessionError error) {
                if (view != null) {
                    view.hideAudioProgress();
                }
            }
        });
    }

    @Override
    public void turnonSpeaker(boolean enable) {
        Log.i(TAG, "turnonSpeaker on = {}", enable);
        MXAudioManager mxAudioManager = LiveMeetManager.getInst().getMXAudioManager();
        if (mxAudioManager != null) {
            mxAudioManager.forceSpeakerOn(enable);
        }
    }

    @Override
    public void forceEndScreenSharing(com.belrazo.meetsdk.ApiCallback<Void> callback) {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().forceendScreenShare(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                    view.onScreenShareEnded();
                }
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    @Override
    public void startWhiteBoard(String name) {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareWhiteBoard(name, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "startWhiteBoard failed, error code = {}", error.getErrorCode());
                if (view != null) {
                    view.hideProgress();
                    view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void stopCoBrowse() {
        if (!LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "stop co-browse canceled, meet not in progress!");
            return;
        }
        if (view != null)
            view.showProgress();
        LiveMeetManager.getInst().quitCoBrowse(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null)
                    view.hideProgress();
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.SessionError error) {
                Log.d(TAG, "stop co-browse failed, code={}, msg={}", error.getErrorCode(), error.getErrorMessage());
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void leaveMeet() {
        if (!LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "leaveMeet(), no meet in progress!");
            return;
        }
        if (view != null) {
            view.showProgress();
        }

        if (callSession != null) {
            endCall();
        } else {
            leaveOrEndMeet();
        }
    }

    @Override
    public void startShareExistFiles() {
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareExistedFiles(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                    view.switchToPanel(2);
                }
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.SessionError error) {
                if (view != null) {
                    view.hideProgress();
                    view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    @Override
    public MxSessionProvider.MxRecordingStatus getRecordingStatus() {
        return LiveMeetManager.getInst().getMxRecordingStatus();
    }

    @Override
    public void startRecording() {
        MxSessionProvider.MxRecordingStatus status = getRecordingStatus();
        if (status == MxSessionProvider.MxRecordingStatus.PAUSED) {
            LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.RESUMED);
        } else if (status != MxSessionProvider.MxRecordingStatus.STARTED) {
            LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.STARTED);
        }
    }

    @Override
    public void pauseRecording() {
        LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.PAUSED);
    }

    @Override
    public void stopRecording() {
        LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.STOPPED);
    }

    @Override
    public List<BinderPageElement> getPageElements(BinderPage binderPage) {
        if (pageProfileInteractor != null) {
            pageProfileInteractor.cleanup();
        }
        pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(binderPage, null);
        pageProfileInteractor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> binderPageElements) {
                pageElements.set(binderPageElements);
            }

            @Override
            public void onError(int i, String s) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", i, s);
            }
        });
        return pageElements.get();
    }

    @Override
    public void sendDtmfCode(String code) {
        if (callSession != null && !StringUtils.isEmpty(code)) {
            callSession.sendDtmfCode(code.charAt(0));
        }
    }

    @Override
    public void checkVideoStatus() {
        if (LiveMeetManager.getInst().isOtherVideoStarted()) {
            if (!LiveMeetManager.getInst().isVideoSessionJoined()) {
                LiveMeetManager.getInst().joinVideo(new com.belrazo.meetsdk.ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "Join video in onResume failed, errorCode={}, errorMessage={}", error.getErrorCode(), error.getErrorMessage());
                        if (1285 == error.getErrorCode()
                                && view != null) {
                            view.onVideoSessionJoinFailed(error.getErrorCode(), ApplicationDelegate.getString(R.string.Unable_To_Join_Video_Please_Quit_And_Rejoin));
                        }
                    }
                });
            }
        } else {
            if (!LiveMeetManager.getInst().isMyVideoStarted() && LiveMeetManager.getInst().isVideoSessionJoined()) {
                LiveMeetManager.getInst().leaveVideo();
            }
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent event) {
        switch (event.getId()) {
            case 257:
                if (MXUICustomizer.getOnEndMeetListener() != null) {
                    String meetId = null;
                    if (LiveMeetManager.getInst().isMeetInProgress()) {
                        meetId = LiveMeetManager.getInst().getMeetId();
                    }
                    if (meetId != null) {
                        MXUICustomizer.getOnEndMeetListener().onMeetEnded(meetId);
                    }
                }
                if (view != null) {
                    view.onMeetEnded();
                }
                break;
            case 265:
                if (view != null) {
                    view.hideProgress();
                }
                break;
            case 267:
                if (view != null) {
                    view.showLockIndication((Boolean) event.param1);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetShareEvent event) {
        switch (event.getId()) {
            case 514:
                if (view != null) {
                    view.onSharingPageSwitched();
                }
                break;
            case 517:
                if (view != null) {
                    view.onFileShareStarted();
                }
                break;
            case 518:
                if (view != null) {
                    view.onFileShareEnded();
                }
                break;
            case 519:
                if (view != null && LiveMeetManager.getInst().isMeetInProgress() && !LiveMeetManager.getInst().isPresenter()) {
                    view.onScreenShareStarted();
                }
                break;
            case 520:
                if (view != null) {
                    view.onScreenShareEnded();
                }
                break;
            case 531:
                if (view != null) {
                    view.showCacheErrorTips();
                }
                break;

            case 521:
                if (view != null) {
                    view.onPickImage();
                }
                break;
            case 522:
                if (view != null) {
                    view.onEditSignature();
                }
                break;
            case 523:
                if (view != null) {
                    // param2 must be a RectF, param3 a ShapeDrawStyle and param4 a non-null
                    // Boolean. A null param4 throws when unboxed.
                    view.onShowAnnotContextMenu((RectF) event.param2, (ShapeDrawStyle) event.param3,
                            (boolean) (Boolean) event.param4);
                }
                break;
            case 524:
                if (view != null) {
                    view.onHideAnnotSelectContextMenu();
                }
                break;
            case 527:
                if (view != null) {
                    // param2 must be a non-null Boolean for the unboxing, and param3 a RectF.
                    view.onShowBubblePlayIndicator(
                            (boolean) (Boolean) event.param2,
                            (RectF) event.param3);
                }
                break;

            case 528:
                if (view != null)
                    view.onCoBrowseStarted();
                break;
            case 529:
                if (view != null)
                    view.onCoBrowseStopped((SessionError) event.param1);
                break;

            case 530:
                // Upload denial also hides progress, so a pending share start does not leave its
                // indicator running.
                if (view != null) {
                    view.hideProgress();
                    view.showFileUploadingDeniedAlert();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent event) {
        switch (event.getId()) {
            case 1025:
                // All joined rosters, host included. The same count drives the call-size warning
                // and auto-recording below.
                int joinedCount = countJoinedRosters(true);
                // In a one-to-one call the view warns that there are too many users when more than
                // two are joined, or when the new roster is someone else still waiting to respond
                // and the call's meet session lists more than two participants. Example: 2 joined,
                // a pending invitee and 3 participants shows the warning.
                if (callSession != null) {
                    boolean containInvited = !event.roster.isMyself()
                            && event.roster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE;
                    if (view != null && (joinedCount > 2 || containInvited && getParticipantCount() > 2)) {
                        view.onCallUserExceed();
                    }

                    // A joined roster other than the current user hides the unavailable notice
                    // raised by the presence check.
                    if (view != null && event.roster.getInvitedState() == SessionRoster.InviteState.JOINED
                            && !MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId().equals(event.roster.getUserId())) {
                        view.hideUserUnavailable();
                    }
                }

                // Auto-recording starts only under the SDK user agent, with no recording yet, the
                // feature enabled and at least two joined. A recording in any other state is left
                // alone. Example: the second participant joins with status None, so recording is
                // set to STARTED.
                if ("Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())
                        && LiveMeetManager.getInst().getRecordingStatus() == MxSession.RecordingStatus.None
                        && MXUIFeatureConfig.isAutoRecordingEnabled()
                        && joinedCount >= 2) {
                    LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.STARTED);
                }
                break;
            case 1026:
                SessionRoster roster = event.roster;
                // Only the user's own roster updates the leave button (by host role) and the audio
                // button.
                if (roster.isMyself()) {
                    if (view != null) {
                        view.setLeaveButton(roster.isHost());
                        view.setAudioButtonStatus(roster);
                    }
                }
                break;
            case 1028:
                // Presenter and host changes are passed on only while the meet is in progress.
                if (view != null && LiveMeetManager.getInst().isMeetInProgress()) {
                    view.onPresenterChanged(LiveMeetManager.getInst().getPresenter());
                }
                break;
            case 1035:
                if (view != null) {
                    view.onReclaimHostSuccess();
                }
                break;
            case 1034:
                if (view != null && LiveMeetManager.getInst().isMeetInProgress()) {
                    view.onHostChanged(LiveMeetManager.getInst().isHost());
                }
                break;
            case 1032:
                if (view != null) {
                    // A param1 equal to TRUE opens the camera UI; anything else, null included,
                    // closes it.
                    if (Boolean.TRUE.equals(event.param1)) {
                        view.onCameraOpened();
                    } else {
                        view.onCameraClosed();
                    }
                }
                break;
            case 1030:
                // Skipped while the app is in the background. checkVideoStatus later joins video
                // if it finds other video running and no joined session.
                if (foreground.isBackground()) {
                    return;
                }
                // Join failure 1285 is shown in the view; other failures are only logged.
                LiveMeetManager.getInst().joinVideo(new com.belrazo.meetsdk.ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "joinVideo(), errorCode={}, message={}", error.getErrorCode(), error.getErrorMessage());
                        if (1285 == error.getErrorCode()
                                && view != null) {
                            view.onVideoSessionJoinFailed(error.getErrorCode(), ApplicationDelegate.getString(R.string.Unable_To_Join_Video_Please_Quit_And_Rejoin));
                        }
                    }
                });
                break;
            case 1031:
                LiveMeetManager.getInst().leaveVideo();
                break;
            case 1033:
                if (view != null) {
                    // param1 TRUE means the video session was joined; anything else is treated as
                    // leaving it.
                    if (Boolean.TRUE.equals(event.param1)) {
                        view.onVideoSessionJoinSuccess();
                        onVideoJoinedSuccess();
                    } else {
                        view.onVideoSessionLeaveSuccess();
                        onVideoLeftSuccess();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRecordEvent event) {
        // Only event 1281 is handled, and its tag must be an MxSession.RecordingStatus.
        if (event.getId() == 1281) {
            if (view != null) {
                MxSession.RecordingStatus status = (MxSession.RecordingStatus) event.getTag();
                view.setRecordingState(status);
            }
        }
    }

    /**
     * Returns zero when there is no call session, no meet session or no participant list.
     */
    private int getParticipantCount() {
        if (null != callSession) {
            MeetSession meetSession = callSession.getMeetSession();
            if (meetSession != null) {
                List<MeetParticipant> participants = meetSession.getParticipants();
                return participants != null ? participants.size() : 0;
            }
        }
        return 0;
    }

    /**
     * Counts SessionRoster participants in JOINED state; when all is false the host is left out.
     * Example: host and two guests joined plus one invited guest gives 3 with all true and 2 with
     * all false.
     */
    private int countJoinedRosters(boolean all) {
        int count = 0;
        List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
        if (participants != null) {
            for (Participant participant : participants) {
                if (participant instanceof SessionRoster
                        && (all || !((SessionRoster) participant).isHost())
                        && ((SessionRoster) participant).getInvitedState() == SessionRoster.InviteState.JOINED) {
                    count += 1;
                }
            }
        }
        return count;
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.ParticipantEvent participantEvent) {
        // Event 4097 selects VoIP and event 4098 selects telephony in the view; other ids are
        // ignored.
        switch (participantEvent.getId()) {
            case 4097:
                if (view != null) {
                    view.selectVoIP();
                }
                break;
            case 4098:
                if (view != null) {
                    view.selectTelephony();
                }
                break;

            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {

            case 137:
                // The source must be a list of ContactInfo; the cast is not checked at runtime
                // until elements are read.
                List<ContactInfo> infoList = (List<ContactInfo>) event.getSource();
                inviteToMeet(infoList);
                break;

            case 213:
                BinderFile binderFile = (BinderFile) event.getSource();
                // A file from another binder is ignored. A successful share needs no action here;
                // failures go to the upload error dialog.
                if (TextUtils.equals(getBinderId(), binderFile.getObjectId())) {
                    LiveMeetManager.getInst().startShareWithBinderFile(binderFile, new com.belrazo.meetsdk.ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                        }

                        @Override
                        public void onFailed(com.belrazo.meetsdk.SessionError error) {
                            if (view != null) {
                                view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                            }
                        }
                    });
                }
                break;

            case 124:
                copyFileFromEvent(event);
                break;

            case 142:
                onSnapEvent(event);
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetChatEvent event) {
        // Event 2058 refreshes the badge from the manager's unread count.
        if (event.getId() == 2058) {
            try {
                if (view != null) {
                    view.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
                }
            } catch (LiveMeetView.ChatWindowAlreadyShownException e) {
                // the chat window is visible, so the messages count as read
                LiveMeetManager.getInst().resetUnreadMessageCount();
            }
        }
    }

    @Override
    public void onBinderTeamsUpdated(List<BinderMember> binderMembers) {
    }

    @Override
    public void onBinderTeamsCreated(List<BinderMember> binderMembers) {
        // Created members are appended with no duplicate check.
        teams.addAll(binderMembers);
    }

    @Override
    public void onBinderTeamsDeleted(List<BinderMember> binderMembers) {
        // Removal matches members by BinderMember equality.
        teams.removeAll(binderMembers);
    }

    @Override
    public List<BinderMember> getTeams() {
        return teams;
    }

    /**
     * Empties the current list, then replaces it with the list from the subscription. The create
     * and delete callbacks then modify that list. On an error the list stays empty.
     */
    private void loadTeams() {
        teams.clear();
        binderInteractor.subscribeTeams(new Interactor.Callback<List<BinderMember>>() {
            @Override
            public void onCompleted(List<BinderMember> binderTeams) {
                Log.d(TAG, "subscribeTeams teams = {}", binderTeams);
                teams = binderTeams;
            }

            @Override
            public void onError(int errCode, String errMsg) {
            }
        });
    }

    /**
     * onViewCreate tests this before the PBX check, so a session that matches both types counts as
     * an audio call.
     */
    private boolean isAudioCallSession() {
        return callSession instanceof AudioCallSessionImpl;
    }

    private boolean isPbxCallSession() {
        return callSession instanceof CallSessionImpl;
    }

    /**
     * Shows the peer's name and avatar for a platform audio call; with no peer both are cleared.
     * The name is set without a view check, so a view must be attached; the avatar and presence
     * callbacks check it again.
     */
    private void showMxAudioPeerInfo() {
        if (null == callSession) {
            Log.w(TAG, "showPeerInfoForMXAudio: no call session!");
            return;
        }

        User user = callSession.getPeer();
        if (null != user) {
            // The peer must be a UserImpl, because its UserObject supplies the name and the avatar
            // initials.
            final UserObject userObject = ((UserImpl) user).getUserObject();
            String name = userObject.getName();
            // An empty name is passed to the view as null.
            if (!StringUtils.isEmpty(name)) {
                view.showPeerName(name);
            } else {
                view.showPeerName(null);
            }

            user.fetchAvatar(new ApiCallback<String>() {
                @Override
                public void onCompleted(String s) {
                    if (view != null) {
                        view.showPeerAvatar(s, UserNameUtil.getInitials(userObject));
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if (view != null) {
                        view.showPeerAvatar(null, UserNameUtil.getInitials(userObject));
                    }
                }
            });

            // Presence is queried only before the call connects and only for the host. The
            // unavailable notice appears when the peer is not online, no offline notification
            // applies, the call is still going and there are at most two participants. Query
            // errors are ignored.
            if (callSession.getCallState() != CallState.CONNECTED && LiveMeetManager.getInst().isHost()) {
                MEPCoreManager.getInstance().getPresenceManager().query(userObject, new Interactor.Callback<PresenceInteractor.PresenceData>() {
                    @Override
                    public void onCompleted(PresenceInteractor.PresenceData data) {
                        List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
                        // 100: peer is online
                        if (data.status != 100
                                && !data.isOfflineWithNtf()
                                && view != null
                                && LiveMeetManager.getInst().isInCall()
                                && (participants != null && participants.size() <= 2)) {
                            view.showUserUnavailable(name, data);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                    }
                });
            }
        } else {
            view.showPeerName(null);
            view.showPeerAvatar(null, null);
        }
    }

    /**
     * Shows the PBX peer's name and avatar. Without a name, the peer's SIP number is searched on
     * the server so that a matching member can be added as a contact. The initials come from
     * peerName, which may be empty.
     */
    private void showPbxPeerInfo() {
        if (null == callSession) {
            Log.w(TAG, "showPeerInfoForPBX: no call session!");
            return;
        }

        Call call = ((CallSessionImpl) callSession).getCall();
        if (null == call) {
            Log.w(TAG, "showPeerInfoForPBX: no call object!");
            return;
        }

        final String peerName = call.getPeerName();
        if (!StringUtils.isEmpty(peerName)) {
            view.showPeerName(peerName);
        } else {
            view.showPeerName(null);
            searchOnlineContact(call.getPeerSipNumber());
        }

        // The avatar callback shows the fetched avatar on success and initials only on error, in
        // both cases only while a view is attached.
        call.fetchPeerAvatar(new ApiCallback<String>() {
            @Override
            public void onCompleted(String s) {
                if (view != null) {
                    view.showPeerAvatar(s, UserNameUtil.getInitials(peerName, ""));
                }
            }

            @Override
            public void onError(int i, String s) {
                if (view != null) {
                    view.showPeerAvatar(null, UserNameUtil.getInitials(peerName, ""));
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(MXAudioCallManager.CallSessionEvent event) {
        MXAudioCallManager.CallSessionEventType eventType = event.getEventType();
        Log.i(TAG, "onCallEvent: eventType={}", eventType);
        if (eventType == MXAudioCallManager.CallSessionEventType.CALL_STATE_CHANGED) {
            CallState state = (CallState) event.getData();
            Log.i(TAG, "onCallEvent: state={}", state);
            if (view != null) {
                view.onCallStateChanged(state);

                if (state == CallState.CONNECTED) {
                    if (callSession != null) {
                        Meet meet = callSession.getMeet();
                        if (meet != null) {
                            view.setMeetId(meet.getTopic());
                        }
                    }

                    MxSession.RecordingStatus recordingStatus = LiveMeetManager.getInst().getRecordingStatus();
                    view.setRecordingState(recordingStatus);

                    view.setLeaveButton(this.isHost());

                    final SessionRoster me = getMyself();
                    view.setAudioButtonStatus(me);

                    view.setSharingButton(isSharingSupported());
                }
            }
        } else if (eventType == MXAudioCallManager.CallSessionEventType.PEER_UPDATED && view != null) {
            showMxAudioPeerInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(PBXCallManager.CallSessionEvent event) {
        PBXCallManager.CallSessionEventType eventType = event.getEventType();
        Log.i(TAG, "onCallEvent: eventType={}", eventType);
        if (eventType == PBXCallManager.CallSessionEventType.RECONNECT_FAILED) {
            Log.i(TAG, "onCallEvent: RECONNECT_FAILED");
            if (view != null) {
                view.onCallStateChanged(CallState.ENDED);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(PBXCallManager.CallEvent event) {
        if (event.getEventType() == PBXCallManager.CallEventType.UPDATE) {
            Log.i(TAG, "onCallsUpdated");
            if (callSession instanceof CallSessionImpl) {
                Call currentCall = ((CallSessionImpl) callSession).getCall();
                if (currentCall != null && currentCall.equals(event.getCall())) {
                    if (view != null) {
                        view.onCallStateChanged(event.getCall().getState());
                    }
                }
            }
        }
    }

    @Override
    public void endCall() {
        Log.i(TAG, "endCall: begin");
        if (null != callSession) {
            callSession.hangup(new ApiCallback<String>() {
                @Override
                public void onCompleted(String result) {
                    Log.i(TAG, "onCompleted: result={}", result);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError: errorCode={}, errorMsg={}", errorCode, errorMsg);
                }
            });
        }
        Log.i(TAG, "endCall: end");
    }

    private void leaveOrEndMeet() {
        // The meet id is read before leaving so that the callbacks can still report it.
        final String meetId = LiveMeetManager.getInst().getMeetId();
        LiveMeetManager.getInst().leaveOrEndMeet(new com.belrazo.meetsdk.ApiCallback<Void>() {

            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
                if (MXUICustomizer.getOnEndMeetListener() != null && meetId != null) {
                    MXUICustomizer.getOnEndMeetListener().onMeetEnded(meetId);
                }
                UserBinder personal = MyProfileInteractorImpl.getInstance().getPersonalRoom();
                if (personal != null && personal.getSessionKey().equals(meetId)) {
                    MyProfileInteractorImpl.getInstance().unsubscribeMeetRoom(meetId);
                    MyProfileInteractorImpl.getInstance().subscribeMeetRoom(meetId, new Interactor.Callback<BinderObject>() {

                        @Override
                        public void onCompleted(BinderObject object) {
                            MyProfileInteractorImpl.getInstance().notifyMeetRoomUpdated(object);
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                        }
                    });
                }
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.SessionError error) {
                if (view != null) {
                    view.hideProgress();
                }
                if (MXUICustomizer.getOnEndMeetListener() != null) {
                    MXUICustomizer.getOnEndMeetListener().onMeetEndFailed(error.getErrorCode(), error.getErrorMessage());
                }
                if (view != null) {
                    view.onMeetLeftFailed(error.getErrorCode(), error.getErrorMessage());
                }
            }

        });
    }

    @Override
    public void startShareFile(Uri uri) {
        Log.d(TAG, "startShareFile() uri={}", uri);
        if (uri == null) {
            if (view != null) {
                view.showError("The file uri is empty!");
            }
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        LiveMeetManager.getInst().startShareWithFile(uri, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.d(TAG, "startShareFile() onCompleted");
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailed(com.belrazo.meetsdk.SessionError error) {
                Log.e(TAG, "startShareFile() onFailed: error={}", error);
                if (view != null) {
                    view.hideProgress();
                    // file conversion failed
                    if (error.getErrorCode() == 775) {
                        view.showFileConvertFailed();
                    }
                    view.showUploadFileErrorDialog(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    /**
     * Searches the server for the number and adds the first member whose extension, phone or work
     * phone matches as a contact. PhoneNumberUtils.compare ignores formatting differences. An
     * empty number skips the search.
     */
    private void searchOnlineContact(String phoneNumber) {
        if (!StringUtils.isEmpty(phoneNumber)) {
            Log.i(TAG, "searchOnline(), search from server.");
            ContactsSearchApi.getInstance().searchOnline(phoneNumber, new Interactor.Callback<List<BizGroupMember>>() {
                @Override
                public void onCompleted(List<BizGroupMember> bizGroupMembers) {
                    Log.i(TAG, "searchOnline(), completed.");
                    if (null != bizGroupMembers) {
                        for (BizGroupMember member : bizGroupMembers) {
                            if (PhoneNumberUtils.compare(member.getExtPhoneNum(), phoneNumber)
                                    || PhoneNumberUtils.compare(member.getPhoneNum(), phoneNumber)
                                    || PhoneNumberUtils.compare(member.getWorkPhoneNum(), phoneNumber)) {
                                ChatClientImpl.getInstance().addContactWithUserId(member.getUserId(), new com.belrazo.sdk.common.ApiCallback<User>() {
                                    @Override
                                    public void onCompleted(User user) {
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        Log.e(TAG, "searchOnline: errorCode={}, errorMsg={}", errorCode, errorMsg);
                                    }
                                });
                                // Only the first matching member is added.
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "searchOnline(), errorCode={}, message={}", errCode, errMsg);
                }
            });
        }
    }

    @Subscribe
    public void onAudioEvent(MxMeetBusProvider.AudioEvent event) {
        final MxMeetBusProvider.AudioEvent audioEvent = event;
        switch (audioEvent.getId()) {
            case 1794:
                MXAudioManager mxAudioManager = LiveMeetManager.getInst().getMXAudioManager();
                if (mxAudioManager != null) {
                    mxAudioManager.addSpeakerStateListener(speakerStateListener);
                    mxAudioManager.updateSpeakerListeners();
                }

                if (view != null) {
                    view.hideAudioProgress();
                    view.toggleAutoScreenOff(true);
                }
                break;
            case 1795:
                MXAudioManager mxAudio = LiveMeetManager.getInst().getMXAudioManager();
                if (mxAudio != null) {
                    mxAudio.removeSpeakerStateListener(speakerStateListener);
                    // Pushing all false clears the speaker, headset and bluetooth state in the
                    // view. It happens only when an audio manager exists.
                    speakerStateListener.onSpeakerStateUpdated(false, false, false);
                }

                if (view != null) {
                    view.hideAudioProgress();
                    SessionError error = (SessionError) audioEvent.param1;
                    view.onAudioLeft(error);
                    view.toggleAutoScreenOff(false);
                }
                break;
            case 1800:
                if (view != null) {
                    view.showAudioProgress();
                }
                break;
            case 1798:
                if (view != null) {
                    view.enableVoice(true);
                }
                break;
            case 1799:
                if (view != null) {
                    view.enableVoice(false);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetAnnotationEvent event) {
        switch (event.getId()) {
            case 2305:
                AnnotationToolProvider annotationToolProvider = (AnnotationToolProvider) event.param1;
                break;
            // Event 2306 passes the tool provider's undo and redo availability to the view; a null
            // provider is skipped.
            case 2306:
                AnnotationToolProvider toolProvider = (AnnotationToolProvider) event.param1;
                if (view != null && toolProvider != null) {
                    view.onUndoRedoChanged(toolProvider.canUndo(), toolProvider.canRedo());
                }
                break;
        }
    }

    private void onVideoJoinedSuccess() {

    }

    private void onVideoLeftSuccess() {

    }

    /**
     * Saves a screen snapshot, whose photo and thumbnail paths come in the bundle, as an image
     * file in the source UserBinder's binder. Like copyFileFromEvent, it acts only when
     * action_module is 1. The BinderObject passed in carries only the binder id.
     */
    private void onSnapEvent(ActionEvent event) {
        Bundle bundle = event.getArguments();
        boolean isFromLiveMeet = (null != bundle && bundle.getInt("action_module") == 1);
        if (!isFromLiveMeet) {
            return;
        }

        final UserBinder usb = (UserBinder) event.getSource();
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(usb.getBinderId());
        String photoPath = event.getArguments().getString("screen_bmp_path");
        String bmpThumbnailPath = event.getArguments().getString("screen_bmp_thumb_path");

        BinderFolderVO folderVO = (BinderFolderVO) Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
        BinderFolder folder = null;
        if (folderVO != null) {
            folder = folderVO.toBinderFolder();
        }

        if (view != null) {
            view.showProgress();
        }
        String senderName = null;
        // Width and height are read from the saved photo, so a file must exist at photoPath. The
        // sender name passed in is null.
        Pair<Integer, Integer> pair = ImageUtil.getImageSize(photoPath);
        FileImportInteractor fileImportInteractor = new FileImportInteractorImpl();
        fileImportInteractor.init(binderObject);
        fileImportInteractor.createImageFile(folder, photoPath, senderName, pair.first, pair.second, bmpThumbnailPath, photoPath, false, null, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile binderFile) {
                if (view != null) {
                    view.onSnapSuccess();
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errCode, errMsg);
                if (view != null) {
                    view.onSnapFailed(errCode, errMsg);
                    view.hideProgress();
                }
            }
        });
    }

    @Subscribe
    public void onSubscribeActionEvent(ActionEvent event) {
        if (event.getId() == 139) {
            BinderFolderVO folderVO = (BinderFolderVO) Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
            BinderFolder folder = null;
            if (folderVO != null) {
                folder = folderVO.toBinderFolder();
            }

            final UserBinder usb = (UserBinder) event.getSource();
            if (usb == null) {
                return;
            }

            final BinderFolder destFolder = folder;
            BinderUtil.getUserBinderFromBinderId(usb.getBinderId(), new Interactor.Callback<UserBinder>() {
                @Override
                public void onCompleted(UserBinder userBinder) {
                    saveMeetFiles(usb, destFolder);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "errorCode {} message {}", errCode, errMsg);
                    if (null != view) {
                        view.showBinderDeletedAlert();
                    }
                }
            });
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(MessageEvent event) {
        if (event.what == 5001) {
            if (view != null) {
                view.promptSavingFiles();
            }
        }
    }

    /**
     * Copies the meet's files into a new folder in the destination binder. The folder is created
     * first, inside destFolder, with the name the manager generates; the copy from the meet binder
     * into it follows. Nothing happens when no meet runs, it has no files or there is no binder.
     */
    private void saveMeetFiles(UserBinder destUserBinder, BinderFolder destFolder) {
        List<BinderFile> fileToCopy = null;
        BinderObject binder = null;
        if (LiveMeetManager.getInst().isMeetInProgress()) {
            fileToCopy = LiveMeetManager.getInst().getAllFiles();
            binder = LiveMeetManager.getInst().getBinderObject();
        }
        if (fileToCopy == null || fileToCopy.isEmpty() || binder == null) {
            return;
        }
        if (view != null) {
            view.showMeetFilesSaving();
        }

        final List<BinderFile> filesToCopy = new ArrayList<>();
        // If every file is filtered out, the folder is still created and copyFiles gets an empty
        // list.
        for (BinderFile f : fileToCopy) {
            // Discard screen shares and files without pages
            if (f.getPages() == null || f.getPages().isEmpty() || f.getFirstPage().isScreenShare()) {
                continue;
            }
            filesToCopy.add(f);
        }

        final BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binder, null, null);

        // interactor works on the meet binder as the copy source. interactor2 works on a
        // BinderObject holding only the destination binder id and is used only to create the
        // folder.
        final BinderFileFolderInteractor interactor2 = new BinderFileFolderInteractorImpl();
        BinderObject binder2 = new BinderObject();
        binder2.setObjectId(destUserBinder.getBinderId());
        interactor2.init(binder2, null, null);

        final UserBinder srcUserBinder = destUserBinder;
        interactor2.createFolder(LiveMeetManager.getInst().genFolderNameForMeetFiles(), destFolder, new Interactor.Callback<BinderFolder>() {
            @Override
            public void onCompleted(final BinderFolder newFolder) {
                // The copy starts only after the folder exists. showMeetFilesSaved then gets the
                // new folder's parent, or null when no folder came back.
                interactor.copyFiles(filesToCopy, srcUserBinder.getInnerBinder().getUserBinder(), newFolder, new Interactor.Callback<List<BinderFile>>() {
                    @Override
                    public void onCompleted(List<BinderFile> binderFiles) {
                        Log.i(TAG, "copyFiles: success");
                        if (view != null) {
                            view.showMeetFilesSaved(srcUserBinder, newFolder != null ? newFolder.getParent() : null);
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Log.e(TAG, "copyFiles: errorCode = {}, message = {}", errCode, errMsg);
                        if (view != null) {
                            view.showMeetFilesSaveError();
                        }
                    }
                });
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "createFolder: errorCode={}, message={}", errCode, errMsg);
                if (view != null) {
                    view.showMeetFilesSaveError();
                }
            }
        });
    }

    /**
     * Sorts contacts by the object behind each one: users by user id, teams by team id, local
     * contacts by phone number, anything else by email when it is not empty. Null contacts returns
     * a VO whose lists were never set; an empty list gives four empty lists. Example: user U, team
     * T and an email-only contact e give userIds [U], teamIds [T] and emails [e].
     */
    private InviteesVO buildInviteesVO(List<ContactInfo> contacts) {
        InviteesVO inviteesVO = new InviteesVO();

        if (contacts == null) {
            return inviteesVO;
        }

        List<String> emailList = new ArrayList<>();
        List<String> userIdList = new ArrayList<>();
        List<String> teamIdList = new ArrayList<>();
        List<String> phoneNumList = new ArrayList<>();

        inviteesVO.setEmails(emailList);
        inviteesVO.setUserIds(userIdList);
        inviteesVO.setTeamIds(teamIdList);
        inviteesVO.setPhoneNumbers(phoneNumList);

        Object user;
        // Each contact lands in exactly one list, checked in the order user, team, local contact,
        // email.
        for (ContactInfo contactInfo : contacts) {
            if ((user = contactInfo.getUserObject()) instanceof UserObject) {
                userIdList.add(((UserObject)user).getUserId());
            } else if (user instanceof UserTeam) {
                teamIdList.add(((UserTeam)user).getTeamId());
            } else if (user instanceof LocalContact) {
                phoneNumList.add(((LocalContact)user).getPhoneNum());
            } else {
                if (!StringUtils.isEmpty(contactInfo.getEmail())) {
                    emailList.add(contactInfo.getEmail());
                }
            }
        }

        return inviteesVO;
    }

    @Override
    public void inviteToMeet(List<ContactInfo> invitees) {
        if (invitees != null) {
            for (ContactInfo ci : invitees) {
                if (!TextUtils.isEmpty(ci.getUniqueId())) {
                    invitedIds.add(ci.getUniqueId());
                }
            }

            InviteesVO inviteesVO = buildInviteesVO(invitees);

            String text = ApplicationDelegate.getString(R.string.Please_join_my_Meet_,
                    LiveMeetManager.getInst().getMeetUrl());
            LiveMeetManager.getInst().invite(inviteesVO, text, new com.belrazo.meetsdk.ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    // After a successful invite, a call session, if any, is moved over to the
                    // meet.
                    if (view != null) {
                        view.onInviteDone();
                    }

                    // Move the call session over to the meet
                    if (null != callSession) {
                        callSession.switchToMeet();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    // The failure code is first given to the meet limitation check, then to the
                    // view with its message.
                    UserCapUtil.checkMeetLimitationErrorCode(error.getErrorCode());
                    if (view != null) {
                        view.onInviteFailed(error.getErrorCode(), error.getErrorMessage());
                    }
                }
            });
        }
    }

}
