/*
 * Builds Android intents for the pager, ringer, incoming-call, live-meet and stack activities and
 * starts them from static methods called across the UI. Most pager routes first check that the
 * opened entity is a BinderPage or BinderFile. They then let PagerActivity build the intent and
 * pass it to startActivityWith2FA, which may hold the launch until a chat controller's 2FA
 * listener approves it. navigateToFlow either sends some flow types to those pager routes or picks
 * a details fragment and hosts it in the activity registered under STACK_ACTIVITY. The registry it
 * reads is a static map that putActivity can change at any time, so later registrations replace
 * the defaults for the same id.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.MeetBinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.MandatoryReadAttachmentVO;
import com.belrazo.binder.ui.action.ActionDetailsFragment;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.uc.IncomingCallActivity;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.HalfFlowDetailActivity;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsFragment;
import com.belrazo.binder.ui.flow.page.PageFlowDetailsFragment;
import com.belrazo.binder.ui.flow.position.PositionFlowDetailsFragment;
import com.belrazo.binder.ui.flow.sign.SignFlowDetailsFragment;
import com.belrazo.binder.ui.flow.textmessage.TextMessageFlowDetailsFragment;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.flow.transaction.detail.TransactionV3DetailsFragment;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.ring.AbsRingerActivity;
import com.belrazo.binder.ui.meet.ring.MeetRingActivity;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.MeetBinderObjectVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webclip.WebClipActivity;
import com.belrazo.binder.ui.webnote.WebNoteActivity;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * <p>Here is the helper class to navigate from one page to another page
 */
public class Navigator {
    private static final String TAG = "Navigator";
    /**
     * These ids are keys into activityClasses. Only the ids registered in the static block, or
     * later through putActivity, resolve in getActivity; any other id, such as
     * FILE_BROWSER_ACTIVITY, makes getActivity throw.
     */
    public static final int LIVE_MEET_ACTIVITY = 4;
    public static final int MEET_RING_ACTIVITY = 5;
    public static final int SIP_CALL_ACTIVITY = 12;
    public static final int SIP_INCOMING_CALL_ACTIVITY = 13;
    public static final int INCOMING_CALL_ACTIVITY = 17;
    public static final int FILE_BROWSER_ACTIVITY = 2;

    public static final int PAGER_ACTIVITY = 7;
    public static final int STACK_ACTIVITY = 8;
    public static final int WEB_CLIP_ACTIVITY = 9;
    public static final int WEB_NOTE_ACTIVITY = 10;

    // flow detail page
    public static final int TODO_DETAIL_ACTIVITY = 18;

    public static final int WEB_BROWSER_ACTIVITY = 21;
    public static final int MULTI_MEET_RING_ACTIVITY = 22;

    public static final int ADD_ACCOUNT_ACTIVITY = 23;
    public static final int NOTIFICATION_ACTIVITY = 24;

    public static final int BLANK_STACK_ACTIVITY = 25;
    // Activity Stack.

    private static SparseArray<Class> activityClasses = new SparseArray<Class>();
    static {
        // The default id-to-class mapping is filled once when the class loads. Any entry can be
        // overwritten later through putActivity.
        activityClasses.put(LIVE_MEET_ACTIVITY, LiveMeetActivity.class);
        activityClasses.put(MEET_RING_ACTIVITY, MeetRingActivity.class);
        activityClasses.put(PAGER_ACTIVITY, PagerActivity.class);
        activityClasses.put(STACK_ACTIVITY, MXStackActivity.class);
        activityClasses.put(WEB_CLIP_ACTIVITY, WebClipActivity.class);
        activityClasses.put(WEB_NOTE_ACTIVITY, WebNoteActivity.class);
        activityClasses.put(INCOMING_CALL_ACTIVITY, IncomingCallActivity.class);

        // BLANK_STACK_ACTIVITY maps to the same MXStackActivity class as STACK_ACTIVITY by
        // default, but putActivity can split them later.
        activityClasses.put(BLANK_STACK_ACTIVITY, MXStackActivity.class);
    }

    /**
     * Callback shape with onViewMeet(context, args). navigateToFlow calls a method of this shape
     * on ApplicationDelegate's view-meet listener for flow type 60, passing the bundle that
     * already holds the BinderFlowVO.
     */
    public static interface OnViewMeetListener {
        void onViewMeet(Context context, Bundle args);
    }

    /**
     * Routes to pager activity
     */
    public static void navigateToPageView(Context context, BinderObject binderObject, EntityBase openedPage) {
        // Delegates with no sort, refresh on and no extra args. The pager therefore receives
        // sortType -1 and the refresh flag.
        navigateToPageView(context, binderObject, openedPage, null, null, true, null);
    }

    /**
     * Routes to pager activity
     */
    public static void navigateToPageView(Context context, BinderObject binderObject, EntityBase openedPage, FilesAdapter.SortType sortType, FilesAdapter.SortOrdering sortOrdering, boolean refreshContent, Bundle extraArgs) {
        Log.i(TAG, "navigateToPageView()");
        // Only a BinderPage or a BinderFile can open in the pager. Any other type, including a
        // null entity, is logged and ignored before the context is checked.
        if (!(openedPage instanceof BinderPage || openedPage instanceof BinderFile)) {
            Log.w(TAG, "openedPage need instanceof BinderPage or BinderFile");
            return;
        }

        if (context != null) {
            Intent intent = PagerActivity.getStartIntent(context, binderObject,
                    openedPage);

            // If sortType is given, sortOrdering defaults to index 0 when it is null; for example
            // a sortType with a null ordering writes sortType as its index and sortOrdering as 0.
            // Without a sortType, -1 is written and no sortOrdering key is added.
            if (sortType != null) {
                intent.putExtra("sortType", sortType.getIndex());
                if (sortOrdering != null) {
                    intent.putExtra("sortOrdering", sortOrdering.getIndex());
                } else {
                    intent.putExtra("sortOrdering", 0);
                }
            } else {
                intent.putExtra("sortType", -1);
            }

            // The refresh flag is only added when true; a false value leaves the key absent rather
            // than writing false.
            if (refreshContent) {
                intent.putExtra("@pageview_refresh@", true);
            }

            // extraArgs are merged last, so any key they share with the extras above, such as
            // sortType, replaces the value already written.
            if (extraArgs != null) {
                intent.putExtras(extraArgs);
            }
            // binderObject must be non-null, because its object id selects the chat controller
            // whose 2FA listener may hold the launch.
            startActivityWith2FA(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Routes to pager activity
     */
    public static void navigateToPageView(Context context, BinderObject binderObject, EntityBase openedPage, boolean refreshContent) {
        Log.i(TAG, "navigateToPageView()");
        if (!(openedPage instanceof BinderPage || openedPage instanceof BinderFile)) {
            Log.w(TAG, "openedPage need instanceof BinderPage or BinderFile");
            return;
        }

        if (context != null) {
            // Unlike the full overload, this one writes no sort extras at all, so the pager sees
            // no sortType key rather than -1.
            Intent intent = PagerActivity.getStartIntent(context, binderObject, openedPage);
            if (refreshContent) {
                intent.putExtra("@pageview_refresh@", true);
            }
            startActivityWith2FA(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Routes to pager activity
     */
    public static void navigateToPageView(Context context, BinderObject binderObject, EntityBase openedPage, boolean refreshContent, long pageId) {
        Log.i(TAG, "navigateToPageView()");
        if (!(openedPage instanceof BinderPage || openedPage instanceof BinderFile)) {
            Log.w(TAG, "openedPage need instanceof BinderPage or BinderFile");
            return;
        }

        if (context != null) {
            // pageId is passed to PagerActivity.getStartIntent together with a null final
            // argument. The refresh flag is added the same way as in the other overloads.
            Intent intent = PagerActivity.getStartIntent(context, binderObject, openedPage, pageId, null);
            if (refreshContent) {
                intent.putExtra("@pageview_refresh@", true);
            }
            startActivityWith2FA(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Routes to pager activity
     */
    public static void navigateToPageView(Context context, BinderObject binderObject, EntityBase openedPage, boolean firstFlag, boolean secondFlag) {
        Log.i(TAG, "navigateToPageView()");
        if (!(openedPage instanceof BinderPage || openedPage instanceof BinderFile)) {
            Log.w(TAG, "openedPage need instanceof BinderPage or BinderFile");
            return;
        }

        if (context != null) {
            // firstFlag and secondFlag go straight to PagerActivity.getStartIntent. This overload
            // adds neither refresh nor sort extras.
            Intent intent = PagerActivity.getStartIntent(context, binderObject, openedPage, firstFlag, secondFlag);
            startActivityWith2FA(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Routes to pager activity from binder content
     */
    public static void navigateToPageViewFromContent(Context context, BinderObject binderObject, EntityBase openedPage, boolean refreshContent, String folderId, BinderFolderVO currentOpenedFolder) {
        Log.i(TAG, "navigateToPageView()");
        if (!(openedPage instanceof BinderPage || openedPage instanceof BinderFile)) {
            Log.w(TAG, "openedPage need instanceof BinderPage or BinderFile");
            return;
        }

        if (context != null) {
            // -1L fills the page-id position used by the pageId overload, and true is passed after
            // folderId together with the currently opened folder VO. The intent is then finished
            // and gated like the other pager routes.
            Intent intent = PagerActivity.getStartIntent(context, binderObject,
                    openedPage, -1L, folderId, true, currentOpenedFolder);

            if (refreshContent) {
                intent.putExtra("@pageview_refresh@", true);
            }
            startActivityWith2FA(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Routes to binder clip activity
     */
    public static void navigateToBinderClipAtPageView(Context context, UserBinder binder, BinderFolder target) {
        Log.i(TAG, "navigateToBinderClipAtPageView()");

        // This route has no entity type check and starts the activity directly, without the 2FA
        // gate.
        if (context != null) {
            Intent intent = PagerActivity.getBinderClipStartIntent(context, binder, target);
            context.startActivity(intent);
        }
    }

    /**
     * Routes to pager activity and Show the comments of this page directly
     */
    public static void navigateToCommentAtPageView(Context context, BinderObject binderObject, BinderFolder binderFolder, EntityBase openedPage) {
        // Delegates with null extra args.
        navigateToCommentAtPageView(context, binderObject, binderFolder, openedPage, null);
    }

    /**
     * Routes to pager activity and Show the comments of this page directly
     */
    public static void navigateToCommentAtPageView(Context context, BinderObject binderObject, BinderFolder binderFolder, EntityBase openedPage, Bundle extraArgs) {
        Log.i(TAG, "navigateToCommentAtPageView()");
        if (!(openedPage instanceof BinderPage || openedPage instanceof BinderFile)) {
            Log.w(TAG, "entity need instanceof BinderPage or BinderFile");
            return;
        }

        if (context != null) {
            // navigateToFlow also reaches this method with its own args when toPage is set and the
            // flow type is 20 or 70. PagerActivity.getCommentAtPageStartIntent decides how
            // binderFolder and extraArgs are used.
            Intent intent = PagerActivity.getCommentAtPageStartIntent(context, binderObject, binderFolder, openedPage, extraArgs);
            startActivityWith2FA(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Routes to pager activity and Show the edit state of this page directly
     */
    public static void navigateToEditAtPageView(Context context, BinderObject binderObject, EntityBase openedPage, boolean automatic) {
        Log.i(TAG, "navigateToEditAtPageView()");
        if (!(openedPage instanceof BinderPage || openedPage instanceof BinderFile)) {
            Log.w(TAG, "entity need instanceof BinderPage or BinderFile");
            return;
        }

        if (context != null) {
            // automatic is forwarded unchanged to PagerActivity.getEditAtPageStartIntent, which
            // builds the whole intent.
            Intent intent = PagerActivity.getEditAtPageStartIntent(context, binderObject
                    , openedPage, automatic);
            startActivityWith2FA(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Routes to pager activity and Show the annotation this page directly
     */
    public static void navigateToAnnotationAtPageView(Context context, BinderObject binderObject, EntityBase openedPage, boolean callFromAnnotationSDK) {
        Log.i(TAG, "navigateToAnnotationAtPageView()");
        if (!(openedPage instanceof BinderPage || openedPage instanceof BinderFile)) {
            Log.w(TAG, "entity need instanceof BinderPage or BinderFile");
            return;
        }

        if (context != null) {
            // callFromAnnotationSDK is forwarded unchanged to
            // PagerActivity.getAnnotationAtPageStartIntent.
            Intent intent = PagerActivity.getAnnotationAtPageStartIntent(context, binderObject
                    , openedPage, callFromAnnotationSDK);
            startActivityWith2FA(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Routes to pager activity and creates a temporary whiteboard
     */
    public static void navigateToCreateTempWhiteBoard(Context context, BinderObject binderObject, EntityBase openedPage, boolean callFromAnnotationSDK) {
        Log.i(TAG, "navigateToAnnotationAtPageView()");
        if (!(openedPage instanceof BinderPage || openedPage instanceof BinderFile)) {
            Log.w(TAG, "entity need instanceof BinderPage or BinderFile");
            return;
        }

        if (context != null) {
            // The intent comes from PagerActivity.getCreateWhiteBoardAtPageStartIntent, built from
            // the binder object and the page, and is launched through the same 2FA gate as the
            // other pager routes.
            Intent intent = PagerActivity.getCreateWhiteBoardAtPageStartIntent(context, binderObject
                    , openedPage);
            startActivityWith2FA(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Routes to pager activity and Show the auto recording this page directly
     */
    public static void navigateToAutoRecordingAtPageView(Context context, BinderObject binderObject, EntityBase openedPage) {
        Log.i(TAG, "navigateToAutoRecordingAtPageView()");
        if (!(openedPage instanceof BinderPage || openedPage instanceof BinderFile)) {
            Log.w(TAG, "entity need instanceof BinderPage or BinderFile");
            return;
        }

        if (context != null) {
            // The intent is built by PagerActivity.getAutoRecordingAtPageStartIntent and gated by
            // the binder's 2FA listener, if one is registered.
            Intent intent = PagerActivity.getAutoRecordingAtPageStartIntent(context, binderObject
                    , openedPage);
            startActivityWith2FA(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Routes to pager activity and show the attachments of this flow directly
     */
    public static void navigateToAttachmentsPageView(Context context, BinderObject binderObject, BinderTodo todo, EntityBase openedAttachment) {
        Log.i(TAG, "navigateToAttachmentsPageView()");
        if (!(openedAttachment instanceof BinderPage || openedAttachment instanceof BinderFile)) {
            Log.w(TAG, "navigateToAttachmentsPageView: the openedAttachment is invalid!");
            return;
        }

        if (context != null) {
            Intent intent = PagerActivity.getStartIntent(context, binderObject, todo, openedAttachment);
            startActivityWith2FA(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Routes to pager activity and show the attachments of this flow directly
     */
    public static void navigateToAttachmentsPageView(Context context, BinderObject binderObject, BinderFlow binderFlow, EntityBase openedAttachment) {
        Log.i(TAG, "navigateToAttachmentsPageView()");
        if (!(openedAttachment instanceof BinderPage || openedAttachment instanceof BinderFile)) {
            Log.w(TAG, "navigateToAttachmentsPageView: the openedAttachment is invalid!");
            return;
        }

        if (context != null) {
            // Java picks this overload when the second entity is a BinderFlow. It shares the guard
            // and the gated launch with the BinderTodo variant.
            Intent intent = PagerActivity.getStartIntent(context, binderObject, binderFlow, openedAttachment);
            startActivityWith2FA(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Routes to pager activity and show the attachments of this flow directly
     */
    public static void navigateToAttachmentsPageView(Context context, BinderObject binderObject,
                                                     BinderTransaction binderTransaction, EntityBase openedAttachment,
                                                     MandatoryReadAttachmentVO mandatoryReadAttachmentVO,
                                                     boolean showToolBar, boolean showComment,
                                                     boolean showSignature, boolean anchorNote) {
        Log.i(TAG, "navigateToAttachmentsPageView()");
        if (!(openedAttachment instanceof BinderPage || openedAttachment instanceof BinderFile)) {
            Log.w(TAG, "navigateToAttachmentsPageView: the openedAttachment is invalid!");
            return;
        }

        if (context != null) {
            // The mandatory-read VO and the four display flags are forwarded unchanged to
            // PagerActivity; none of them is interpreted here.
            Intent intent = PagerActivity.getStartIntent(context, binderObject, binderTransaction,
                    openedAttachment, mandatoryReadAttachmentVO, showToolBar, showComment,
                    showSignature, anchorNote);
            startActivityWith2FA(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Opens a signature file in the SIGN stage at pageId, with comments not auto-enabled and no
     * extra args. There is no entity type check, because the parameter type is already
     * SignatureFile.
     */
    public static void navigateToSignAtFile(Context context, BinderObject binderObject, SignatureFile signatureFile, boolean callFromAnnotationSDK, long pageId) {
        Log.i(TAG,
                "navigateToSignAtFile() called with: context = {}, binderObject = {}, signatureFile = {}, callFromAnnotationSDK = {}",
                context, binderObject, signatureFile, callFromAnnotationSDK);
        if (context != null) {
            Intent intent = PagerActivity.getSignAtPageStartIntent(context, binderObject,
                    signatureFile, PagerActivity.ViewSignStage.SIGN, callFromAnnotationSDK, false, null, pageId);
            startActivityWith2FA(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Uses the PREPARING stage without a page id. Otherwise it is built and gated like the other
     * signature routes.
     */
    public static void navigateToContinuePrepareSignAtFile(Context context, BinderObject binderObject, SignatureFile signatureFile, boolean callFromAnnotationSDK) {
        Log.i(TAG,
                "navigateToContinuePrepareSignAtFile() called with: context = {}, binderObject = {}, signatureFile = {}, callFromAnnotationSDK = {}",
                context, binderObject, signatureFile, callFromAnnotationSDK);
        if (context != null) {
            Intent intent = PagerActivity.getSignAtPageStartIntent(context, binderObject,
                    signatureFile, PagerActivity.ViewSignStage.PREPARING, callFromAnnotationSDK, false, null);
            startActivityWith2FA(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Delegates to the VIEW overload with autoEnableComment false and no args.
     */
    public static void navigateToViewSignAtFile(Context context, BinderObject binderObject, SignatureFile signatureFile, boolean callFromAnnotationSDK) {
        navigateToViewSignAtFile(context, binderObject, signatureFile, callFromAnnotationSDK, false, null);
    }

    /**
     * VIEW stage at a given pageId, with comments not auto-enabled and no extra args.
     */
    public static void navigateToViewSignAtFile(Context context, BinderObject binderObject, SignatureFile signatureFile, boolean callFromAnnotationSDK, long pageId) {
        if (context != null) {
            Intent intent = PagerActivity.getSignAtPageStartIntent(context, binderObject,
                    signatureFile, PagerActivity.ViewSignStage.VIEW, callFromAnnotationSDK, false, null, pageId);
            startActivityWith2FA(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * navigateToFlow calls this overload for flow type 50 with autoEnableComment true and the
     * caller's args.
     */
    public static void navigateToViewSignAtFile(Context context, BinderObject binderObject, SignatureFile signatureFile,
                                                boolean callFromAnnotationSDK, boolean autoEnableComment, Bundle args) {
        Log.i(TAG,
                "navigateToSignAtFile() called with: context = {}, binderObject = {}, signatureFile = {}, callFromAnnotationSDK = {}, autoEnableComment = {}",
                context, binderObject, signatureFile, callFromAnnotationSDK, autoEnableComment);
        if (context != null) {
            Intent intent = PagerActivity.getSignAtPageStartIntent(context, binderObject,
                    signatureFile, PagerActivity.ViewSignStage.VIEW, callFromAnnotationSDK,
                    autoEnableComment, args);
            startActivityWith2FA(context, binderObject.getObjectId(), intent);
        }
    }

    /**
     * Routes to incoming call activity unless a meet is in progress or already ringing
     */
    public static void navigateToIncomingCall(Context context, Call call, Bundle args) {
        // The meet check runs before the null-context test, so a meet in progress or already
        // ringing suppresses the call screen whatever context is given. Here the call is only
        // logged and dropped.
        if (LiveMeetManager.isMeetInProgress() || LiveMeetManager.isAlreadyRinging()) {
            Log.w(TAG, "navigateToIncomingCall: meet existing");
            return;
        }
        Log.i(TAG, "navigateToIncomingCall");
        if (context != null) {
            // args are merged after IncomingCallActivity builds its intent, so any key in args
            // replaces one it set. This launch has no 2FA gate.
            Intent intent = IncomingCallActivity.getStartIntent(context, call);
            if (args != null) {
                intent.putExtras(args);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Delegates with no account id and fromNormalMia false.
     */
    public static void navigateToRing(Context context, EntityBase meetObject, String meetId, RingManager.RingType ringType, boolean autoAccept) {
        navigateToRing(context, meetObject, meetId, null, ringType, autoAccept, false);
    }

    public static void navigateToRing(Context context, EntityBase meetObject, String meetId, String accountId, RingManager.RingType ringType, boolean autoAccept, boolean fromNormalMia) {
        // Only a UserBinder or a MeetBinderObject supplies a session key here. Any other type, a
        // null object, or a null key aborts the ring. The key is used only for this test and is
        // not put in the intent.
        String sessionKey = null;
        if (meetObject instanceof UserBinder) {
            sessionKey = ((UserBinder) meetObject).getSessionKey();
        } else if (meetObject instanceof MeetBinderObject) {
            sessionKey = ((MeetBinderObject) meetObject).getSessionKey();
        }

        if (sessionKey == null) {
            Log.w(TAG, "navigateToRing: invalid meet object!");
            return;
        }
        Log.i(TAG, "navigateToRing: accountId={}, type={}, autoAccept={}, isFromNormalMIA={}", accountId, ringType, autoAccept, fromNormalMia);
        if (context != null) {
            Intent intent = AbsRingerActivity.getStartIntent(context, meetId, accountId);
            // setFlags replaces any flags that getStartIntent set with FLAG_ACTIVITY_NEW_TASK
            // alone. That flag is what lets the ringer start from a context that is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Exactly one VO key is written, matching the type found above. For example, a
            // UserBinder yields a UserBinderVO extra and no MeetBinderObjectVO extra.
            if (meetObject instanceof UserBinder) {
                UserBinderVO vo = new UserBinderVO();
                vo.copyFrom((UserBinder) meetObject);
                intent.putExtra("UserBinderVO", Parcels.wrap(vo));
            } else if (meetObject instanceof MeetBinderObject) {
                MeetBinderObjectVO vo = MeetBinderObjectVO.copyFrom((MeetBinderObject) meetObject);
                intent.putExtra("MeetBinderObjectVO", Parcels.wrap(vo));
            }

            // account_id is left out when the id is null or empty, so receivers see the key only
            // when a non-empty id was given.
            if (!TextUtils.isEmpty(accountId)) {
                intent.putExtra("account_id", accountId);
            }
            intent.putExtra("ring_type", ringType);
            intent.putExtra("auto_accept", autoAccept);
            intent.putExtra("fromNormalMIA", fromNormalMia);
            context.startActivity(intent);
        }
    }

    public static void navigateToMeet(Context context, Bundle args) {
        if (context != null) {
            // The trailing int is the only difference between the three start routes: 2 here, 0
            // for audio and 1 for PBX. Each back method reuses its route's value and also passes a
            // dialog type.
            Intent toCallIntent = LiveMeetActivity.getStartIntent(context, args, 2);
            context.startActivity(toCallIntent);
        }
    }

    public static void backToMeet(Context context, Bundle options, int dialogType) {
        if (context != null) {
            Intent intent = LiveMeetActivity.getStartIntent(context, options, dialogType, 2);
            context.startActivity(intent);
        }
    }

    public static void navigateToAudioCall(Context context, Meet meet, Bundle args) {
        if (context != null) {
            Intent intent = LiveMeetActivity.getStartIntent(context, args, 0);
            if (meet != null) {
                // The Meet is stored under call_item, the same key navigateToPBXCall uses for a
                // Call, so which object the activity finds there depends on the route.
                intent.putExtra("call_item", meet);
            }
            context.startActivity(intent);
        }
    }

    public static void backToAudioCall(Context context, Bundle options, int dialogType) {
        if (context != null) {
            Intent intent = LiveMeetActivity.getStartIntent(context, options, dialogType, 0);
            context.startActivity(intent);
        }
    }

    public static void navigateToPBXCall(Context context, Call call, Bundle args) {
        if (context != null) {
            Intent intent = LiveMeetActivity.getStartIntent(context, args, 1);
            if (call != null) {
                intent.putExtra("call_item", call);
            }
            context.startActivity(intent);
        }
    }

    public static void backToPBXCall(Context context, Bundle options, int dialogType) {
        if (context != null) {
            Intent intent = LiveMeetActivity.getStartIntent(context, options, dialogType, 1);
            context.startActivity(intent);
        }
    }

    /**
     * This will clear top activity in live meet activity stack.
     * When meet be in progress, and this API called, it will clear all activities which at top of meet.
     */
    public static void clearTopActivitiesInMeet() {
        // Uses the application context because no caller context is given. FLAG_ACTIVITY_NEW_TASK
        // allows starting from it, and FLAG_ACTIVITY_CLEAR_TOP finishes activities above an
        // existing LiveMeetActivity in its task.
        Context context = ApplicationDelegate.getContext();
        Intent intent = new Intent(context, LiveMeetActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationDelegate.getContext().startActivity(intent);
    }

    /**
     * Adds or replaces the class for an id in the shared static map. The change affects every
     * later getActivity call, including calls made by navigateToStack and navigateToFlow.
     */
    public static void putActivity(int id, Class activityClass) {
        activityClasses.put(id, activityClass);
    }

    /**
     * Throws IllegalArgumentException for an unregistered id instead of returning null. For
     * example, getActivity(2) throws unless something registered FILE_BROWSER_ACTIVITY through
     * putActivity.
     */
    public static Class getActivity(int id) {
        Class result = activityClasses.get(id);
        if (result == null) {
            throw new IllegalArgumentException(String.format("Class not found for #%d", id));
        }

        return result;
    }

    public static void navigateToStack(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        // context and fragmentClass must be non-null here. The fragment is named by class and
        // hosted full screen in the activity registered under STACK_ACTIVITY, with args under
        // primary_fragment_args. An Application context gets FLAG_ACTIVITY_NEW_TASK because it has
        // no task of its own.
        Intent intent = new Intent(context, getActivity(STACK_ACTIVITY));
        intent.putExtra("force_fullscreen", true);
        String clazzName = fragmentClass.getName();
        if (!TextUtils.isEmpty(clazzName)) {
            intent.putExtra("primary_fragment_clazz", clazzName);
        }
        if (args != null) {
            intent.putExtra("primary_fragment_args", args);
        }
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Finishes the task and removes it from recent tasks.
     */
    public static void finishAndClearTask(Context context) {
        ExitActivity.exitAndClearFromRecentTasks(context);
    }

    public static void navigateToFlow(Context context, BinderFlow flow, boolean toggleKeyboard) {
        // toPage is true here, so types 20, 70 and 50 go to the pager or the signature viewer, and
        // the keyboard flag only reaches a details fragment for the other types.
        Bundle args = new Bundle();
        args.putBoolean("arg_flow_detail_show_keyboard", toggleKeyboard);
        navigateToFlow(context, flow, args, true);
    }

    public static void navigateToFlow(Context context, BinderFlow flow, boolean toggleKeyboard, boolean toPage) {
        // Delegates with openBinderName false.
        navigateToFlow(context, flow, toggleKeyboard, toPage, false);
    }

    public static void navigateToFlow(Context context, BinderFlow flow, BinderFeed feed, boolean toggleKeyboard, boolean toPage, boolean showBinderName) {
        Bundle args = new Bundle();
        args.putBoolean("arg_flow_detail_show_keyboard", toggleKeyboard);
        args.putBoolean("arg_flow_detail_show_binder_name", showBinderName);
        // The feed is always copied into a BinderFeedVO here, whereas the feed-only overload
        // attaches it only for feed type 102.
        BinderFeedVO feedVO = new BinderFeedVO();
        feedVO.copyFrom(feed);
        args.putParcelable("BinderFeedVO", Parcels.wrap(feedVO));
        navigateToFlow(context, flow, args, toPage);
    }

    public static void navigateToFlow(Context context, BinderFlow flow, boolean toggleKeyboard, boolean toPage, boolean openBinderName) {
        Bundle args = new Bundle();
        args.putBoolean("arg_flow_detail_show_keyboard", toggleKeyboard);
        args.putBoolean("arg_flow_detail_show_binder_name", openBinderName);
        navigateToFlow(context, flow, args, toPage);
    }

    public static void navigateToFlow(Context context, BinderFeed feed, boolean toggleKeyboard) {
        Bundle bundle = new Bundle();
        // The flow comes from the feed; if it is null, navigateToFlow logs and returns. The feed
        // VO is attached only for feed type 102; other types send just the keyboard flag.
        BinderFlow flow = feed.getFlow();
        if (feed.getType() == 102) {
            BinderFeedVO feedVO = new BinderFeedVO();
            feedVO.copyFrom(feed);
            bundle.putParcelable("BinderFeedVO", Parcels.wrap(feedVO));
        }
        bundle.putBoolean("arg_flow_detail_show_keyboard", toggleKeyboard);
        navigateToFlow(context, flow, bundle, true);
    }

    /**
     * Navigates to the flow, redirecting page, file and sign flows to page view.
     */
    public static void navigateToFlow(Context context, BinderFlow flow, Bundle args) {
        navigateToFlow(context, flow, args, true);
    }

    /**
     * Shows the flow details in a half page activity through the adaptive UI, without redirecting to page view.
     */
    public static void navigateToHalfFlow(Context context, BinderFlow flow, Bundle args) {
        Log.i(TAG, "navigateToHalfFlow");
        // Only types 20, 70 and 50 map to a fragment in this method. Any other type leaves
        // destClass null, so the args are filled but nothing is shown.
        if (flow == null) {
            Log.w(TAG, "navigateToHalfFlow: no binder flow object!");
            return;
        }

        Class destClass = null;
        String flowTag = AbsFlowDetailsFragment.TAG;
        int flowType = flow.getBaseObjectType();
        switch (flowType) {
            case 20:
                destClass = PageFlowDetailsFragment.class;
                flowTag = PageFlowDetailsFragment.TAG;

                break;

            case 70:
                destClass = FileFlowDetailsFragment.class;
                flowTag = FileFlowDetailsFragment.TAG;
                break;

            case 50:
                destClass = SignFlowDetailsFragment.class;
                flowTag = SignFlowDetailsFragment.TAG;
                break;

        }

        // A flow with an empty id whose args contain the key x is shown with
        // PositionFlowDetailsFragment, overriding the type-based choice. This is the only way this
        // method reaches that fragment.
        if (TextUtils.isEmpty(flow.getId())) {
            if (args != null && args.containsKey("x")) {
                destClass = PositionFlowDetailsFragment.class;
                flowTag = PositionFlowDetailsFragment.TAG;
            }
        }

        BinderFlowVO flowVO = new BinderFlowVO();
        flowVO.copyFrom(flow);

        // A null args is replaced with a new bundle. A non-null bundle from the caller is written
        // into directly, so the caller sees the extras added below.
        if (args == null) {
            args = new Bundle();
        }

        args.putParcelable("BinderFlowVO", Parcels.wrap(flowVO));
        // arg_flow_show_is_half and a false arg_flow_show_base_info are set only on this path;
        // navigateToFlow sets neither of them.
        args.putBoolean("arg_flow_show_base_info", false);
        args.putBoolean("extra_need_clear_focus_for_edittext", true);
        args.putBoolean("arg_flow_show_is_half", true);

        if (destClass != null) {
            // The screen is shown through UIDevice.showAdaptiveUI with HalfFlowDetailActivity as
            // the host, so this path has no 2FA gate.
            UIDevice.showAdaptiveUI(context, HalfFlowDetailActivity.class, destClass.getName(), args, flowTag);
        }
    }


    /**
     * With toPage set, types 20 and 70 go to the pager's comment view and type 50 to the signature
     * viewer, and each returns early. Otherwise social conversations are skipped and a fragment is
     * chosen by type and hosted in the stack activity; type 60 is handed to a meet listener
     * instead.
     */
    public static void navigateToFlow(Context context, BinderFlow flow, Bundle args, boolean toPage) {
        Log.i(TAG, "navigateToFlow");
        if (flow == null) {
            Log.w(TAG, "navigateToFlow: no binder flow object!");
            return;
        }

        String tag = AbsFlowDetailsFragment.TAG;
        int flowType = flow.getBaseObjectType();

        if (toPage) {
            // to page view
            if (flowType == 20 || flowType == 70) {
                // A new BinderObject holding only the flow's binder id is passed to the pager
                // route, which reads its object id for the 2FA lookup.
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(flow.getBinderId());
                EntityBase page = flow.getBaseObject();

                // The file is the page's owning file, or the base object itself when that is a
                // BinderFile. binderFolder stays null when no file or parent folder is found.
                BinderFile file = null;
                if (page instanceof BinderPage) {
                    file = ((BinderPage) page).getFile();
                } else if (page instanceof BinderFile) {
                    file = (BinderFile) page;
                }

                BinderFolder binderFolder = null;
                if (file != null) {
                    binderFolder = file.getParent();
                    if (binderFolder != null) {
                        binderFolder.setObjectId(flow.getBinderId());
                    }
                }
                // The page, and the folder above, receive the flow's binder id as their object id
                // before they go to the pager. A null base object would fail here.
                page.setObjectId(flow.getBinderId());
                navigateToCommentAtPageView(context, binderObject, binderFolder, page, args);
                return;
            } else if (flowType == 50) {
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(flow.getBinderId());
                EntityBase sig = flow.getBaseObject();
                sig.setObjectId(flow.getBinderId());
                // Only a SignatureFile base object opens the viewer, with autoEnableComment true.
                // Any other type returns without showing anything.
                if (sig instanceof SignatureFile) {
                    navigateToViewSignAtFile(context, binderObject, (SignatureFile) sig, false, true, args);
                }
                return;
            }
        }

        Class destClass = null;
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(flow.getBinderId());
        // A flow in a binder that BinderUtil reports as a social conversation gets no details
        // screen. The check comes after the toPage redirects, so those redirects still run for
        // such binders.
        if (BinderUtil.isSocialConversation(binderObject)) {
            return;
        }

        // Types without a case keep destClass null; unless they are type 60, the method ends
        // without starting anything.
        switch (flowType) {
            case 10:
                destClass = TextMessageFlowDetailsFragment.class;
                tag = TextMessageFlowDetailsFragment.TAG;
                break;

            case 30:
                destClass = PositionFlowDetailsFragment.class;
                tag = PositionFlowDetailsFragment.TAG;
                break;

            case 20:
                destClass = PageFlowDetailsFragment.class;
                tag = PageFlowDetailsFragment.TAG;

                break;

            case 70:
                destClass = FileFlowDetailsFragment.class;
                tag = FileFlowDetailsFragment.TAG;
                break;

            case 40:
                destClass = TodoDetailsFragment.class;
                tag = TodoDetailsFragment.TAG;
                break;

            case 80:
                EntityBase baseObject = flow.getBaseObject();
                // Type 80 picks ActionDetailsFragment only when the base object is a
                // BinderTransaction with a non-zero type; every other base object gets
                // TransactionV3DetailsFragment.
                if (baseObject instanceof BinderTransaction && ((BinderTransaction) baseObject).getType() != 0) {
                    destClass = ActionDetailsFragment.class;
                } else {
                    destClass = TransactionV3DetailsFragment.class;
                    tag = TransactionV3DetailsFragment.TAG;
                }
                break;

            case 50:
                destClass = SignFlowDetailsFragment.class;
                tag = SignFlowDetailsFragment.TAG;
                break;

        }

        // The same override as in navigateToHalfFlow: an empty flow id plus an x key in args
        // selects PositionFlowDetailsFragment whatever the type.
        if (TextUtils.isEmpty(flow.getId())) {
            if (args != null && args.containsKey("x")) {
                destClass = PositionFlowDetailsFragment.class;
                tag = PositionFlowDetailsFragment.TAG;
            }
        }

        BinderFlowVO flowVO = new BinderFlowVO();
        flowVO.copyFrom(flow);

        // As in navigateToHalfFlow, a caller's bundle is written into directly, and a null one is
        // replaced.
        if (args == null) {
            args = new Bundle();
        }

        args.putParcelable("BinderFlowVO", Parcels.wrap(flowVO));
        args.putBoolean("extra_need_clear_focus_for_edittext", true);

        // Type 60 never uses the stack activity. A MeetViewListener action listener gets a
        // MeetImpl when the base object is a UserBinder. Otherwise the application's view-meet
        // listener, if set, receives the context and the prepared args.
        if (flowType == 60) {
            MeetImpl meet = null;
            EntityBase baseObject = flow.getBaseObject();

            ActionListener listener = (ActionListener) ActionListenerManager.getInstance().getObject(null, "MeetViewListener");
            if ((listener != null) && (baseObject instanceof UserBinder)) {
                Log.i(TAG, "Show meet detail: notify callback");
                meet = new MeetImpl((UserBinder) baseObject);
                listener.onAction(null, meet);
                return;
            }

            if (ApplicationDelegate.getInstance().getViewMeetListener() != null) {
                ApplicationDelegate.getInstance().getViewMeetListener().onViewMeet(context, args);
            }
        } else if (destClass != null) {
            // destClass is passed by name to the stack activity with the prepared args. Unlike
            // navigateToStack, no force_fullscreen extra is set.
            Intent intent = new Intent(context, getActivity(STACK_ACTIVITY));

            if (!TextUtils.isEmpty(destClass.getName())) {
                intent.putExtra("primary_fragment_clazz", destClass.getName());
            }
            intent.putExtra("primary_fragment_args", args);
            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // Only types 20, 70 and 30 go through the 2FA gate; the rest start directly. When
            // toPage is true, types 20 and 70 have already returned before this point.
            if (flowType == 20 || flowType == 70 || flowType == 30) {
                startActivityWith2FA(context, flow.getBinderId(), intent);
            } else {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Starts the intent, asking the chat's 2FA listener first when one is registered for the binder.
     */
    private static void startActivityWith2FA(final Context context, final String binderId, final Intent intent) {
        Log.i(TAG, "check2FA() called with: context = {}, binderId = {}, intent = {}", context, binderId, intent);
        // The chat controller is looked up by binder id. With no controller, or a controller
        // without a 2FA listener, the intent starts at once in the else branch.
        ChatControllerImpl controller = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderId, "ChatController");
        if (controller != null && controller.get2FAActionListener() != null) {
            View view = null;
            // An Activity context hands its content view to the listener; any other context passes
            // a null view.
            if (context != null && context instanceof Activity) {
                view = ((Activity) context).findViewById(android.R.id.content);
            }

            // The launch waits for the callback. A true result starts the intent with the captured
            // context, a false result starts nothing, and an error is only logged, so the user
            // stays on the current screen.
            controller.get2FAActionListener().onAction(view, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i(TAG, "check2FA: onCompleted() called with: result = {}", result);
                    if (result) {
                        context.startActivity(intent);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "check2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                }
            });
        } else {
            Log.i(TAG, "check2FA: No 2FA required");
            context.startActivity(intent);
        }
    }
}
