/*
 * Drives the chat screen for one conversation. It builds a BinderObject from the UserBinder given
 * to initialize, connects the feed, binder, file-folder, action, relation and pin interactors to
 * it, and turns their callbacks into calls on the ChatView held in mView. initialize must run
 * before onViewCreate, which registers on the EventBus and starts the binder load;
 * onBinderLoadSuccess then subscribes to feeds, tags, members and bots. Feeds are paged through
 * the loadedFeeds window, and loadingNewest records whether that window reaches the newest feed.
 * Copy, forward and share flows stash an entity in a field and finish when the matching sticky
 * ActionEvent arrives, and cleanup releases the long-lived interactors, the daily timer and the
 * EventBus registration.
 */
package com.belrazo.binder.ui.chat;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.View;

import com.google.gson.Gson;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTransactionInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TransactionListInteractorImpl;
import com.belrazo.binder.model.interactor.UserRelationInteractorImpl;
import com.belrazo.binder.model.util.LocalBoardUtils;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.ClickableSpanNoUnderline;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.bbcode.BBCodeMaps;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.conversation.BinderEventListener;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.SwitchBinderEvent;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.notification.MEPNotificationHelper;
import com.belrazo.binder.ui.util.BinderCapabilityHelper;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderReferenceUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatNewUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.PostActivityUtil;
import com.belrazo.binder.ui.util.URLPreviewUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.PinManager;
import com.belrazo.core.RelationManager;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.actions.ActionEntity;
import com.belrazo.mepsdk.actions.ActionsInteractor;
import com.belrazo.mepsdk.actions.BinderActionsInteractorImpl;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

/**
 *
 * MVP Presenter for {@link ChatView}
 *
 * @see ChatPresenter
 */
public class ChatPresenterImpl extends MvpPresenterBase<ChatView, UserBinder>
    implements ChatPresenter,
    BinderChatProvider,
    BinderInteractor.OnBinderCallback,
    PageElementsDataProvider,
    BinderFeedsInteractor.OnBinderFeedCallback,
    BinderInteractor.OnBinderTagCallback,
    ActionsInteractor.ActionsCallback {
    private static final String TAG = "ChatPresenterImpl";
    /**
     * Page size for feed loads. reloadFeeds uses it for both its backward and forward counts, and
     * loadMoreFeeds uses it as the floor and the increment for backward counts and as its fixed
     * forward count.
     */
    public static final int LOAD_FEED_BACKWARD_COUNT = 30;
    /**
     * Daily timer built by onActions. Any earlier timer is cancelled and purged before a new one
     * is made, and cleanup does the same, so only one timer belongs to the presenter at a time.
     */
    private Timer actionTimer;
    /**
     * Open action items from the last onActions call. The daily TimerTask reads this field each
     * time it fires, not a copy taken when the task was scheduled.
     */
    private List<ActionEntity> actionEntities;
    /**
     * The conversation as handed to initialize. binderObject is a separate object built from its
     * id, and methods pick between the two; for example, hasSocialUser switches on binderUpToDate.
     */
    private UserBinder binder;

    /**
     * Long-lived interactors, created in initialize and then cleaned and nulled in cleanup. Many
     * methods null-check them, so those calls do nothing after cleanup.
     */
    private BinderFeedsInteractor feedsInteractor;
    private BinderInteractor binderInteractor;
    private BinderFileFolderInteractor fileFolderInteractor;
    private ActionsInteractor actionsInteractor;
    private BinderObject binderObject;
    /**
     * Looked up in onViewCreate from ActionListenerManager by the binder id. It supplies the
     * host's optional listeners (add files, share, avatar click, resend invite, chat deleted), and
     * each listener is checked for null before use.
     */
    private ChatControllerImpl chatController;
    /**
     * Set from the social-suspended binder tag in updateSuspendedState. It feeds both the
     * input-disabled flag of updateChatUI and the pending test of updateRelationPending.
     */
    private boolean socialSuspended;
    /**
     * Filled by fetchOwnerCap in onBinderLoadSuccess and false until that reply arrives. It is
     * read through ownerHasDelegate for pending invites and the inbox tip.
     */
    private boolean hasBoardOwnerDelegate;
    /**
     * Owner capability tags from fetchOwnerCap. While this is null, hasAddFile and
     * hasCopyMoveToAnotherBinder skip their tag checks and use their defaults.
     */
    private Map<String, String> binderTags;
    private RelationManager relationManager;
    private PinManager pinManager;
    /**
     * Relation found for this binder in onBinderLoadSuccess. cleanup unsubscribes relationListener
     * from it only when a relation was found.
     */
    private UserRelation userRelation;
    /**
     * Guard for syncLocalBinder so that a second sync is not started while one is marked as
     * started. It is set right after the sync request is issued and reset only by
     * switchLocalBinder and cleanup, so new feeds do not retry a sync that failed.
     */
    private boolean localBoardSyncing;
    private UserRelationInteractorImpl userRelationInteractor;

    /**
     * These fields hold entities stashed by setForwardTodo, setCopiedFeed,
     * fetchPublicViewUrlForShare, requestFilePublicViewUrlForShare and setCopiedFiles.
     * onSubscribeEvent uses each one when the matching ActionEvent arrives and clears it once the
     * request completes or fails.
     */
    private BinderTodo forwardTodo = null;
    private BinderFeed copiedFeed = null;
    private BinderResource publicViewResource = null;
    private BinderFile publicViewFile = null;
    private List<BinderFile> copiedFiles = null;
    /**
     * Latest page element list delivered to the subscription callback in getPageElements; cleanup
     * sets it back to null.
     */
    private AtomicReference<List<BinderPageElement>> elementsRef = new AtomicReference<List<BinderPageElement>>();
    private PageProfileInteractor pageProfileInteractor;
    /**
     * Anchor for the next reloadFeeds. It is either a feed sequence here, or the entity id and
     * sequence below, which reloadFeeds first resolves to a feed. setEntityBase sets one anchor
     * and clears the other, and with neither set the newest feeds load.
     */
    private Long baseFeedSequence = null;
    private String entityBaseId = null;
    private Long entityBaseSequence = null;
    /**
     * Contiguous window of the feeds the view shows, oldest at the head. Backward pages are
     * inserted at the front in their own order and forward pages are appended. The head and tail
     * sequences are the bases for the next loadMoreFeeds.
     */
    private final LinkedList<BinderFeed> loadedFeeds = new LinkedList<BinderFeed>();
    /**
     * True when the window reaches the newest feed. A newest reload or an empty forward page sets
     * it, and reloading around a given sequence clears it. While it is true, created feeds are
     * appended to the window and forward paging is skipped.
     */
    private boolean loadingNewest = false;
    /**
     * Null until the first onBinderLoadSuccess, then holds that call's upToDate flag;
     * onBinderUpToDate sets it to true. isBinderUpToDate treats null as false.
     */
    private Boolean binderUpToDate = null;
    /**
     * Whether the chat is in front. markBinderRead marks the binder read only while this is true,
     * and setFront marks it read on the switch from false to true.
     */
    private boolean front = true;
    /**
     * Last first-unread time seen for the current user. updateUnreadLine compares against it so
     * the new-message line is redrawn only when the time changes.
     */
    private long firstUnreadTime = 0L;
    /**
     * Members from the latest retrieveMembers reply. They are passed to the view's ping-user check
     * after a text or voice message is sent.
     */
    private List<BinderMember> mentionMembers = new ArrayList<BinderMember>();
    /**
     * Maps each open action item id to its expiry or due date as of the last onActions call, or to
     * 0 for other kinds. Comparing against it tells onActions whether a date has moved onto today.
     */
    private HashMap<String, Long> actionExpiry = new HashMap<>();

    /**
     * Built with the no-argument Handler constructor, so it delivers on the Looper of the thread
     * that created the presenter. The daily TimerTask posts here to reach the view from the timer
     * thread, and each message object is the list of action item ids.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mView != null) {
                mView.showActionsItem((List<String>) msg.obj, true);
            }
        }
    };

    /**
     * Refreshes the relation-pending banner and the send UI when the subscribed relation is
     * updated or deleted. It is subscribed in onBinderLoadSuccess and unsubscribed in cleanup.
     */
    private final RelationManager.OnRelationListener relationListener = new RelationManager.OnRelationListener() {
        @Override
        public void onRelationUpdated(UserRelation relation) {
            updateRelationPending();
            updateChatUI();
        }

        @Override
        public void onRelationDeleted(UserRelation relation) {
            updateRelationPending();
            updateChatUI();
        }
    };

    @Override
    public void addToDoWithFeedResource(BinderFeed feed, String todoText, List<String> llistUserId) {
        final List files = new ArrayList<>();

        BinderResource resource = feed.getResource();
        if (resource != null) {
            final BinderFile file = resource.getFile();
            if (file != null) {
                files.add(file);
            }
        }

        if (files.isEmpty()) {
            BinderPage page = feed.getFirstPage();
            if (page != null) {
                files.add(page);
            }
        }

        //if add todo with resource but no resource found, do nothing.
        if (files.isEmpty()) {
            Log.e(TAG, "addToDoWithFeedResource: Can not create todo if without resource.");
            return;
        }

        if (feedsInteractor != null) {
            feedsInteractor.createTodo(todoText, null, llistUserId, new Interactor.Callback<BinderTodo>() {

                @Override
                public void onCompleted(BinderTodo response) {
                    final TodoProfileInteractor todoProfileInteractor = new TodoProfileInteractorImpl();
                    todoProfileInteractor.init(response, null);
                    todoProfileInteractor.createReferences(files, new Interactor.Callback<Void>() {

                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "onCompleted called with: response = {}", response);
                            todoProfileInteractor.cleanup();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                            todoProfileInteractor.cleanup();
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createTodo errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Shows progress and hands the post-back values, together with the view, to a new
     * BotPostBackTask, which is executed at once.
     */
    @Override
    public void botPostBack(BinderFeed feed, String actionType, String actionValue,
                            String displayValue, String displayImageUrl) {
        showProgress();
        BotPostBackTask botPostBackTask = new BotPostBackTask(feed, actionType, actionValue, displayValue, displayImageUrl, mView);
        botPostBackTask.execute();
    }

    /**
     * Annotation needs a binder, write permission, and a first page for which
     * BinderPageUtil.isAnnotationAvailable holds; every other case returns false.
     */
    @Override
    public boolean canAnnotate(BinderFeed feed) {
        if (binder == null) {
            return false;
        }

        if (canWrite()) {
            BinderPage page = feed.getFirstPage();
            if (page != null) {
                return BinderPageUtil.isAnnotationAvailable(page);
            }
        }

        return false;
    }

    /**
     * The description shows only for a binder object that is neither a subscription nor SR and
     * whose description text is not empty.
     */
    @Override
    public boolean canShowDescription() {
        if (binderObject != null && !binderObject.isSubscription() && !binderObject.isSR() &&
                !TextUtils.isEmpty(binderObject.getDescription())) {
            return true;
        }
        return false;
    }

    /**
     * The host's resend-invite callback is checked first and can hide the tip. Otherwise the tip
     * shows unless the binder object, or failing that the UserBinder, is deactivated; when neither
     * exists the tip shows.
     */
    @Override
    public boolean canShowReleationTipLayout() {
        if (chatController != null
                && chatController.getResendInviteCallback() != null && !chatController.getResendInviteCallback().canShowResendInviteView()) {
            return false;
        }

        if (binderObject != null) {
            return !BinderUtil.isDeactivated(binderObject);
        }
        if (binder != null) {
            return !BinderUtil.isDeactivated(binder);
        }
        return true;
    }

    /**
     * Decided from binderObject, so the answer comes from the loaded object and not from the
     * UserBinder.
     */
    @Override
    public boolean canWrite() {
        return BinderUtil.canWrite(binderObject);
    }

    /**
     * Asks the feeds interactor to cancel the feed's upload; both outcomes are only logged.
     */
    @Override
    public void cancelUploading(BinderFeed feed) {
        if (feedsInteractor != null) {
            feedsInteractor.cancelUploadingFeed(feed, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.d(TAG, "cancelUploading(), success!");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "cancelUploading(), errorCode={}, message={}",
                            errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Releases each long-lived interactor and nulls it so later calls fall into the null checks.
     * It also drops the stashed copy and share entities, resets the local-sync guard so a new sync
     * can start, cancels the daily timer, and unregisters from the EventBus so sticky events stop
     * arriving. The relation listener is removed only when a relation had been found.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (userRelation != null) {
            relationManager.unsubscribeRelationUpdated(userRelation, relationListener);
        }

        if (feedsInteractor != null) {
            feedsInteractor.cleanup();
            feedsInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }

        if (actionsInteractor != null) {
            actionsInteractor.cleanup();
            actionsInteractor = null;
        }

        copiedFeed = null;
        copiedFiles = null;
        publicViewResource = null;
        publicViewFile = null;
        if (pageProfileInteractor != null) {
            pageProfileInteractor.cleanup();
            pageProfileInteractor = null;
        }
        elementsRef.set(null);
        localBoardSyncing = false;

        if (userRelationInteractor != null) {
            userRelationInteractor.cleanup();
            userRelationInteractor = null;
        }

        if (pinManager != null) {
            pinManager.cleanup();
        }

        if (actionTimer != null) {
            actionTimer.cancel();
            actionTimer.purge();
            actionTimer = null;
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Marks the binder read whether or not the chat is in front, unlike markBinderRead, passes
     * force through to markAsRead, and cancels the binder's notification.
     */
    @Override
    public void clearUnreadMessagesNotCareFront(boolean force) {
        if (binder != null) {
            binder.markAsRead(force, null);
        }
        if (binder != null) {
            MEPNotificationHelper.getInstance().cancel(binder.getBinderId());
        }
    }

    /**
     * Same as createTodo with no title.
     */
    @Override
    public void createBinderTodoWithMessage(String content, List<String> llistUserId) {
        createTodo(content, null, llistUserId);
    }

    /**
     * Applies each filter-map entry from BBCodeMaps with replaceAll, so keys act as regular
     * expressions and values as replacement strings. After the send succeeds, a URL preview whose
     * title and subtitle are both empty is resolved again through URLPreviewUtil and written back
     * to the feed. The ping-user check runs right after the send is issued, not after it
     * completes.
     */
    @Override
    public void createCommentOffline(String content, String attachmentId, long fileSize, String externalFile, List<String> userIds, String urlPreview) {
        if (feedsInteractor != null) {
            String messageContent = content;
            Map<String, String> map = BBCodeMaps.getFilterMap();
            Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                messageContent = messageContent.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }
            // Example: when no replacement matches, messageContent equals content and null is sent
            // as the source; any change sends the unfiltered text as the source too.
            // updateCommentOffline sends an empty string instead of null.
            String sourceContent = messageContent.equals(content) ? null : content;
            // no need to show ProgressBar;
            feedsInteractor.sendTextMessage(messageContent, sourceContent, userIds, urlPreview, new Interactor.Callback<BinderFeed>() {
                @Override
                public void onCompleted(BinderFeed feed) {
                    if (!StringUtils.isEmpty(urlPreview)) {
                        try {
                            Gson gson = new Gson();
                            URLPreviewUtil.URLPreviewData result = gson.fromJson(urlPreview, URLPreviewUtil.URLPreviewData.class);
                            // Only a preview whose title and subtitle are both empty is parsed
                            // again from its URL; a filled preview is kept as sent. JSON and parse
                            // failures are caught, so they never turn the sent message into a
                            // failure.
                            if (result != null && TextUtils.isEmpty(result.getTitle()) && TextUtils.isEmpty(result.getSubtitle())) {
                                URLPreviewUtil.parseURL(result.getUrl(), new URLPreviewUtil.ParseURLListener() {

                                    @Override
                                    public void onParseSuccess(URLPreviewUtil.URLPreviewData urlPreviewData) {
                                        try {
                                            Gson gson = new Gson();
                                            String previewJson = gson.toJson(urlPreviewData);
                                            feedsInteractor.updateURLPreview(feed, previewJson, null);
                                        } catch (Exception e) {
                                            Log.e(TAG, "parse url preview error");
                                        }
                                    }

                                    @Override
                                    public void onParseError() {

                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, message);
                }
            });

            if (mView != null) {
                mView.checkShowPingUserAlerts(userIds, mentionMembers);
            }
        }
    }

    /**
     * Success needs no handling here, and failures are only logged.
     */
    @Override
    public void createTodo(String content, String title, List<String> llistUserId) {
        if (feedsInteractor != null) {
            feedsInteractor.createTodo(content, title, llistUserId, new Interactor.Callback<BinderTodo>() {

                @Override
                public void onCompleted(BinderTodo response) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createTodo errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Uses a one-off FileImportInteractor bound to binderObject. uploadOpenInFiles calls this with
     * a null folder and uses the URI text as both the name and the url.
     */
    @Override
    public void createUrlFile(String name, BinderFolder folder, String url) {
        FileImportInteractor fileImportInteractor = new FileImportInteractorImpl();
        fileImportInteractor.init(binderObject);
        fileImportInteractor.createUrlFile(folder, name, url, false, new Interactor.Callback<BinderFile>() {

            @Override
            public void onCompleted(BinderFile response) {

            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createUrlFile errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    /**
     * The feeds interactor creates a temporary feed for the recording path, and the view starts
     * recording with it; sendVoiceMessage later receives that same feed.
     */
    @Override
    public void createVoiceMessageFeed(String path) {
        if (feedsInteractor != null) {
            BinderFeed tmpFeed = feedsInteractor.createVoiceMessageFeed(path);
            if (mView != null) {
                mView.startRecording(tmpFeed);
            }
        }
    }

    /**
     * Progress covers the token request. On success the view opens the returned auto-link; on
     * failure only the progress is hidden.
     */
    @Override
    public void createWebAppToken(BinderFeed feed) {
        showProgress();
        if (feedsInteractor != null) {
            feedsInteractor.createWebAppToken(feed, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String autoLink) {
                    hideProgress();
                    if (mView != null) {
                        mView.navigateToBotAutoLink(autoLink);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    hideProgress();
                }
            });
        }
    }

    /**
     * withRes is passed through to the interactor; deletePageFeed sets it from whether the feed
     * names a resource.
     */
    @Override
    public void deleteFeed(final BinderFeed feed, boolean withRes) {
        if (feed == null) {
            return;
        }
        if (feedsInteractor != null) {
            feedsInteractor.deleteFeed(feed, withRes, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void response) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteFeed errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Collects the files behind the flow reference, replacing pages with the file that owns them
     * and skipping pages without one. It then deletes them through a one-off file-folder
     * interactor bound to the loaded binder, which is cleaned up on both outcomes. Without a flow
     * or a flow reference nothing happens.
     */
    @Override
    public void deleteFlowAttachment(BinderFeed binderFeed) {
        if (binderFeed == null) {
            return;
        }
        if (binderFeed.getFlow() == null) {
            return;
        }

        final FlowReference flowReference = binderFeed.getFlowReference();
        if (flowReference == null) {
            return;
        }
        List<EntityBase> oldEntities = flowReference.getFiles();
        final List<BinderFile> files = new ArrayList<>();
        for (EntityBase entityBase : oldEntities) {
            if (entityBase instanceof BinderFile) {
                files.add((BinderFile) entityBase);
                continue;
            }
            if (entityBase instanceof BinderPage) {
                BinderPage page = (BinderPage) entityBase;
                BinderFile file = page.getFile();
                if (file != null) {
                    files.add(file);
                }
            }
        }

        final BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);

        interactor.deleteFiles(files, new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                interactor.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteFiles(), errorCode={}, message={}", errorCode, message);
                interactor.cleanup();
            }
        });
    }

    /**
     * A flow reply deletes its comment through the long-lived feeds interactor. Any other flow
     * feed deletes its flow comment through a one-off BinderFlowInteractor, and a missing flow or
     * comment ends the call quietly.
     */
    @Override
    public void deleteFlowComment(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        if (feed.isFlowReply()) {
            BinderComment temp = BinderFeedUtil.getComment(feed);
            feedsInteractor.deleteComment(temp, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteComment errorCode = {}, message = {}", errorCode, message);
                }
            });
        } else {
            BinderFlow flow = feed.getFlow();
            if (flow == null) {
                return;
            }
            final BinderComment comment = feed.getFlowComment();
            if (comment == null) {
                return;
            }
            final BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
            interactor.init(flow, null, null, null, null);
            interactor.deleteTextMessage(comment, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    interactor.cleanup();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteFlowComment errorCode = {}, message = {}", errorCode, message);
                    interactor.cleanup();
                }
            });
        }
    }

    /**
     * The comment and page come from one of two places: a position comment supplies its own page,
     * while a plain page comment uses the feed's first page. If either is missing the call ends. A
     * one-off PageProfileInteractor deletes the comment and is cleaned up on both outcomes.
     */
    @Override
    public void deletePageComment(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        BinderComment comment = null;
        BinderPage page = null;
        if (feed.isPositionCommentFeed()) {
            comment = feed.getPositionComment();
            page = comment.getPage();
        } else {
            comment = feed.getPageComment();
            page = feed.getFirstPage();
        }
        if (comment == null || page == null) {
            return;
        }

        final PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.deleteComment(comment, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "PAGE deleteComment(), completed.");
                if (interactor != null) {
                    interactor.cleanup();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "PAGE deleteComment(), errorCode={}, message={}",
                        errorCode, message);
                if (interactor != null) {
                    interactor.cleanup();
                }
            }
        });
    }

    /**
     * Example: a feed whose resource name is a.pdf is deleted together with its resource, while a
     * null or empty name deletes only the feed.
     */
    @Override
    public void deletePageFeed(BinderFeed feed) {
        if (feed != null) {
            String resName = feed.getResourceName();
            if (resName != null && resName.length() > 0) {
                deleteFeed(feed, true);
            } else {
                deleteFeed(feed, false);
            }
        }
    }

    @Override
    public void deletePureTodo(BinderFeed binderFeed) {
        if (binderFeed == null) {
            return;
        }
        BinderFlow todo = binderFeed.getFlow();
        if (todo == null) {
            return;
        }
        if (binderInteractor != null) {
            binderInteractor.deleteTodo(todo, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void response) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deletePureTodo errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Deletes the feed's signature file through the binder interactor and logs the outcome.
     */
    @Override
    public void deleteSignatureFile(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        SignatureFile signatureFile = feed.getSignatureFile();
        if (binderInteractor != null) {
            binderInteractor.deleteSignatureFile(signatureFile, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "deleteSignatureFile(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteSignatureFile(), errorCode={}, message={}",
                            errorCode, message);
                }
            });
        }
    }

    @Override
    public void deleteTodoAttachment(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        BinderTodo todo = feed.getTodo();
        if (todo == null || todo.isDeleted()) {
            return;
        }
        BinderReference todoReference = feed.getTodoReference();
        if (todoReference == null || todoReference.isDeleted()) {
            return;
        }
        List<EntityBase> oldEntities = todoReference.getFiles();
        final List<BinderFile> files = new ArrayList<>();
        for (EntityBase entityBase : oldEntities) {
            if (entityBase instanceof BinderFile) {
                files.add((BinderFile) entityBase);
                continue;
            }
            if (entityBase instanceof BinderPage) {
                BinderPage page = (BinderPage) entityBase;
                BinderFile file = page.getFile();
                if (file != null) {
                    files.add(file);
                }
            }
        }

        final BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);

        interactor.deleteFiles(files, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                interactor.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteFiles(), errorCode={}, message={}", errorCode, message);
                interactor.cleanup();
            }
        });
    }

    @Override
    public void deleteTodoComment(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        BinderTodo todo = feed.getTodo();
        if (todo == null || todo.isDeleted()) {
            return;
        }

        final TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
        interactor.init(todo, null);
        interactor.deleteComment(feed.getTodoComment(), new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "Todo deleteComment(), completed.");
                if (interactor != null) {
                    interactor.cleanup();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Todo deleteComment(), errorCode={}, message={}",
                        errorCode, message);
                if (interactor != null) {
                    interactor.cleanup();
                }
            }
        });

    }

    /**
     * A one-off interactor bound to the feed's binder object deletes the transaction with a null
     * callback, so the outcome is not reported here.
     */
    @Override
    public void deleteTransaction(BinderFeed binderFeed) {
        TransactionListInteractorImpl transactionListInteractor = new TransactionListInteractorImpl();
        transactionListInteractor.init(binderFeed.getBinderObject());
        transactionListInteractor.deleteTransaction(binderFeed.getTransaction(), null);
    }

    /**
     * Both outcomes reach the view, and the failure call hands the comment back to it.
     */
    @Override
    public void deleteURLPreview(BinderComment binderComment) {
        if (feedsInteractor != null) {
            feedsInteractor.deleteURLPreview(binderComment, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (mView != null) {
                        mView.showRemoveURLPreviewSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (mView != null) {
                        mView.showRemoveURLPreviewFailed(binderComment);
                    }
                }
            });
        }
    }

    /**
     * Sharing a meeting recording uses a separate binder load: MeetRecordSharer loads the given
     * binder and, once it is up to date, looks up the recording by the given sequence.
     */
    @Override
    public void fetchMeetRecordUrlForShare(BinderFeed feed, UserBinder userBinder, long sequence) {
        MeetRecordSharer sharer = new MeetRecordSharer(feed, sequence);
        sharer.loadBinder(userBinder);
    }

    /**
     * Stores the resource in publicViewResource before the request, because a later ActionEvent
     * 112 with link type 2 emails that resource's public link. Progress covers the request and is
     * hidden on both outcomes.
     */
    @Override
    public void fetchPublicViewUrlForShare(final BinderFeed feed, final BinderResource binderResource) {
        if (binderInteractor != null) {
            publicViewResource = binderResource;
            showProgress();
            binderInteractor.fetchPublicViewUrl(binderResource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewPublicUrl, String pictureUrl, String downLoadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewPublicUrl, pictureUrl, downLoadUrl);
                    if (mView != null) {
                        mView.onResourceRequestPublicViewUrlSuccess(feed, viewPublicUrl, pictureUrl, downLoadUrl);
                    }
                    hideProgress();
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, errorMessage);
                    if (mView != null) {
                        mView.onResourceRequestPublicViewUrlFailed(errorCode, errorMessage);
                    }
                    hideProgress();
                }
            });
        }
    }

    /**
     * Formats the feed time as a date with its year and fills the owner's full name into the
     * string, or an empty string when there is no owner or name.
     */
    @Override
    public String getBinderDescription(BinderFeed feed) {
        String ownerName = null;
        if (binderObject.getOwner() != null) {
            ownerName = UserNameUtil.getMemberFullName(binderObject.getOwner());
        }
        String date = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), feed.getTimestamp(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        return ApplicationDelegate.getString(R.string.This_conversation_was_initiated_by, TextUtils.isEmpty(ownerName) ? "" : ownerName, date);
    }

    @Override
    public String getBinderId() {
        String userBinderId = null;
        if (binder != null) {
            userBinderId = binder.getBinderId();
        }
        return userBinderId;
    }

    /**
     * Turns a system feed into display text by switching on its numeric type, and any type not
     * listed gives empty text. Most branches set a plain string that is wrapped at the end. The
     * member-list branches with more than five names build a SpannableStringBuilder with a
     * clickable span over the others text. The actor name is the feed's actor, replaced by the
     * group name for a system actor in an inbox.
     */
    @Override
    public SpannableStringBuilder getFeedContentText(DecoratedFeed decoratedFeed) {
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        SpannableStringBuilder spannableStringBuilder = null;
        String txt = null;
        String actorName = BinderFeedUtil.getActorName(feed);
        if (binderObject.isInbox() && feed.getActor() != null && feed.getActor().isSystemUser()) {//such as agent transfer conversation to others
            actorName = MEPCoreManager.getInstance().getGroupManager().getGroupObject().getName();
        }
        int type = feed.getType();
        switch (type) {
            case 200:
            case 201: {
                // Page-create feeds get text only for sub-type 6, and the resource's name is used
                // when it has one.
                if (BinderFeedUtil.getFeedPageCreateSubType(feed) == 6) {
                    BinderResource resource = feed.getResource();
                    if (resource != null && !TextUtils.isEmpty(resource.getName())) {
                        txt = ApplicationDelegate.getString(R.string.failed_to_generate_preview_pages, resource.getName());
                    } else {
                        txt = ApplicationDelegate.getString(R.string.failed_to_generate_preview_page_for_this_file);
                    }
                }
                break;
            }
            case 500: {
                List<BinderMember> effectedUsers = feed.getEffectedUsers();

                List<String> effectedUserNames = BinderFeedUtil.getEffectedUsersWithFullName(feed);
                // allInvitedInternalUser stays true only when every affected member is from the
                // team, which also holds for an empty list.
                boolean allInvitedInternalUser = true;
                for (BinderMember member : effectedUsers) {
                    if (!member.isFromTeam()) {
                        allInvitedInternalUser = false;
                        break;
                    }
                }
                // With no actor and only team members, the wording depends on the count: one name
                // uses user_was_added_to_the_conversation, more names use the plural string.
                if (!feed.hasActor() && allInvitedInternalUser) {
                    String members = StringUtils.join(effectedUserNames, ", ");
                    if (effectedUserNames.size() == 1) {
                        txt = ApplicationDelegate.getString(R.string.user_was_added_to_the_conversation, members);
                    } else {
                        txt = ApplicationDelegate.getString(R.string.users_were_added_to_the_conversation, members);
                    }
                } else {
                    BinderMember actor = feed.getActor();
                    BinderMember effectMember = feed.getEffectedUser();
                    // A missing actor or affected user, or an actor who is also the affected user,
                    // gives the joined text. An affected user of login type 100 gives the
                    // Msg_Add_Bot text.
                    if (actor == null || effectMember == null || StringUtils.equals(actor.getUserId(), effectMember.getUserId())) {
                        txt = ApplicationDelegate.getString(R.string.joined, actorName);
                    } else if (effectMember.getLoginType() == 100) {
                        txt = ApplicationDelegate.getString(R.string.Msg_Add_Bot, actorName, BinderFeedUtil.getEffectUserName(feed));
                    } else {
                        if (decoratedFeed.isExtend()) {
                            String members = StringUtils.join(effectedUserNames, ", ");
                            txt = ApplicationDelegate.getString(R.string.Msg_Invite_Binder_Member, actorName, members);
                        } else {
                            // Collapsed form, for example with 8 names: remains is 3, the first
                            // five names are joined together with the x_others text for 3, and a
                            // clickable span covers just that text. The span starts where the
                            // joined list sits in txt plus where the others text sits inside the
                            // list.
                            if (effectedUserNames.size() > 5) {
                                int remains = effectedUserNames.size() - 5;
                                List<String> names = effectedUserNames.subList(0, 5);
                                String strHidden = ApplicationDelegate.getQuantityString(R.plurals.x_others, remains, remains);
                                names.add(strHidden);
                                String members = StringUtils.join(names, ", ");
                                txt = ApplicationDelegate.getString(R.string.Msg_Invite_Binder_Member, actorName, members);
                                spannableStringBuilder = new SpannableStringBuilder(txt);
                                ForegroundColorSpan span = new ForegroundColorSpan(OrgBranding.getInstance().getChatActionColor());
                                int start = txt.indexOf(members) + members.indexOf(strHidden);
                                spannableStringBuilder.setSpan(new ClickableSpanNoUnderline(OrgBranding.getInstance().getChatActionColor(), new ClickableSpanNoUnderline.OnClickListener() {
                                    @Override
                                    public void onClick(View view, ClickableSpanNoUnderline span) {
                                        // Marking the decorated feed as extended and asking the
                                        // view to rebind makes the next call take the isExtend
                                        // branch, which lists every name.
                                        decoratedFeed.setExtend(true);
                                        if (mView != null) {
                                            mView.notifyListDataChanged();
                                        }
                                    }
                                }), start, start + strHidden.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                break;
                            } else {
                                String members = StringUtils.join(effectedUserNames, ", ");
                                txt = ApplicationDelegate.getString(R.string.Msg_Invite_Binder_Member, actorName, members);
                            }
                        }
                    }
                }
                break;
            }
            case 501: {
                txt = ApplicationDelegate.getString(R.string.Msg_Leave_Binder, actorName);
                break;
            }
            case 502: {
                List<String> effectedUserNames = BinderFeedUtil.getEffectedUsersWithFullName(feed);
                String members = StringUtils.join(effectedUserNames, ", ");
                // Type 502 repeats the five-name collapse of type 500. An empty name list falls
                // back to the generic Member string, and there is no team-only wording.
                if (feed.getEffectedUser() != null && feed.getEffectedUser().getLoginType() == 100) {
                    txt = ApplicationDelegate.getString(R.string.Msg_Add_Bot, actorName, members);
                } else {
                    if (TextUtils.isEmpty(members)) {
                        members = ApplicationDelegate.getString(R.string.Member);
                        txt = ApplicationDelegate.getString(R.string.Msg_Invite_Binder_Member, actorName, members);
                    } else {
                        if (decoratedFeed.isExtend()) {
                            txt = ApplicationDelegate.getString(R.string.Msg_Invite_Binder_Member, actorName, members);
                        } else {
                            if (effectedUserNames.size() > 5) {
                                int remains = effectedUserNames.size() - 5;
                                List<String> names = effectedUserNames.subList(0, 5);
                                String strHidden = ApplicationDelegate.getQuantityString(R.plurals.x_others, remains, remains);
                                names.add(strHidden);
                                String member = StringUtils.join(names, ", ");
                                txt = ApplicationDelegate.getString(R.string.Msg_Invite_Binder_Member, actorName, member);
                                spannableStringBuilder = new SpannableStringBuilder(txt);
                                ForegroundColorSpan span = new ForegroundColorSpan(OrgBranding.getInstance().getChatActionColor());
                                int start = txt.indexOf(member) + member.indexOf(strHidden);
                                spannableStringBuilder.setSpan(new ClickableSpanNoUnderline(OrgBranding.getInstance().getChatActionColor(), new ClickableSpanNoUnderline.OnClickListener() {
                                    @Override
                                    public void onClick(View view, ClickableSpanNoUnderline span) {
                                        decoratedFeed.setExtend(true);
                                        if (mView != null) {
                                            mView.notifyListDataChanged();
                                        }
                                    }
                                }), start, start + strHidden.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                txt = ApplicationDelegate.getString(R.string.Msg_Invite_Binder_Member, actorName, members);
                            }
                        }
                    }
                }
                break;
            }
            case 503: {
                txt = ApplicationDelegate.getString(R.string.declined_to_join, actorName);
                break;
            }
            case 504:
            case 505:

                // Types 504 and 505 share the team-only removal wording, which returns at once.
                // After that, type 504 uses the cancel-invitation string with the effect user's
                // name, while 505 lists the removed members with the same five-name collapse.
                List<BinderMember> effectedUsers = feed.getEffectedUsers();
                List<String> effectedUserNames = BinderFeedUtil.getEffectedUsersWithFullName(feed);
                boolean allRemovedInternalUser = true;
                for (BinderMember member : effectedUsers) {
                    if (!member.isFromTeam()) {
                        allRemovedInternalUser = false;
                        break;
                    }
                }
                if (!feed.hasActor() && allRemovedInternalUser) {
                    String members = StringUtils.join(effectedUserNames, ", ");
                    if (effectedUserNames.size() == 1) {
                        txt = ApplicationDelegate.getString(R.string.user_was_removed_from_the_conversation, members);
                    } else {
                        txt = ApplicationDelegate.getString(R.string.users_were_removed_from_the_conversation, members);
                    }
                    return new SpannableStringBuilder(txt);
                }
                BinderMember effectedUser = feed.getEffectedUser();
                if (effectedUser != null && effectedUser.getLoginType() == 100) {
                    txt = ApplicationDelegate.getString(R.string.feed_relationship_remove_bot, actorName, BinderFeedUtil.getEffectUserName(feed));
                } else {
                    if (type == 504) {
                        txt = ApplicationDelegate.getString(R.string.Msg_cancle_invitation, actorName, BinderFeedUtil.getEffectUserName(feed));
                    } else {
                        if (decoratedFeed.isExtend()) {
                            String members = StringUtils.join(effectedUserNames, ", ");
                            txt = ApplicationDelegate.getString(R.string.x_remove_binder_member, actorName, members);
                        } else {
                            if (effectedUserNames.size() > 5) {
                                int remains = effectedUserNames.size() - 5;
                                List<String> names = effectedUserNames.subList(0, 5);
                                String strHidden = ApplicationDelegate.getQuantityString(R.plurals.x_others, remains, remains);
                                names.add(strHidden);
                                String members = StringUtils.join(names, ", ");
                                txt = ApplicationDelegate.getString(R.string.x_remove_binder_member, actorName, members);
                                spannableStringBuilder = new SpannableStringBuilder(txt);
                                ForegroundColorSpan span = new ForegroundColorSpan(OrgBranding.getInstance().getChatActionColor());
                                int start = txt.indexOf(members) + members.indexOf(strHidden);
                                spannableStringBuilder.setSpan(new ClickableSpanNoUnderline(OrgBranding.getInstance().getChatActionColor(), new ClickableSpanNoUnderline.OnClickListener() {
                                    @Override
                                    public void onClick(View view, ClickableSpanNoUnderline span) {
                                        decoratedFeed.setExtend(true);
                                        if (mView != null) {
                                            mView.notifyListDataChanged();
                                        }
                                    }
                                }), start, start + strHidden.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                String members = StringUtils.join(effectedUserNames, ", ");
                                txt = ApplicationDelegate.getString(R.string.x_remove_binder_member, actorName, members);
                            }
                        }
                    }
                }
                break;
            case 506: {
                // The role text follows the affected member: viewer, or editor split into delegate
                // and plain editor, else the generic changed-role string, which is also used when
                // there is no affected member.
                BinderMember targetMember = feed.getEffectedUser();
                if (targetMember != null) {
                    if (targetMember.isViewer()) {
                        txt = ApplicationDelegate.getString(R.string.x_changed_role_to_viewer, actorName, BinderFeedUtil.getEffectUserName(feed));
                    } else if (targetMember.isEditor()) {
                        if (targetMember.isDelegate()) {
                            txt = ApplicationDelegate.getString(R.string.x_changed_role_to_delegate, actorName, BinderFeedUtil.getEffectUserName(feed));
                        } else {
                            txt = ApplicationDelegate.getString(R.string.x_changed_role_to_editor, actorName, BinderFeedUtil.getEffectUserName(feed));
                        }
                    } else {
                        txt = ApplicationDelegate.getString(R.string.x_changed_role, actorName, BinderFeedUtil.getEffectUserName(feed));
                    }
                } else {
                    txt = ApplicationDelegate.getString(R.string.x_changed_role, actorName, BinderFeedUtil.getEffectUserName(feed));
                }
                break;
            }
            case 250: {
                // Example: a count of 3 gives deleted_n_files with 3, and 0 or 1 gives the
                // single-file string.
                int count = feed.getFileCount();
                if (count > 1) {
                    txt = ApplicationDelegate.getString(R.string.deleted_n_files, actorName, count);
                } else {
                    txt = ApplicationDelegate.getString(R.string.deleted_a_file, actorName);
                }
                break;
            }
            case 101: {
                txt = ApplicationDelegate.getString(R.string.renamed_this_binder_to, actorName, feed.getBinderName());
                break;
            }
            case 100: {
                txt = ApplicationDelegate.getString(R.string.user_started_this_conversation, actorName);
                break;
            }
            case 240: {
                // Only the page count goes into this text; the actor name is not used.
                int count = feed.getPageCount();
                if (count > 1) {
                    txt = ApplicationDelegate.getString(R.string.viewed_pages, feed.getPageCount());
                } else {
                    txt = ApplicationDelegate.getString(R.string.viewed_a_page);
                }
                break;
            }
            case 700: {
                String folderName = feed.getFolderName();
                txt = ApplicationDelegate.getString(R.string.created_a_folder_, actorName, folderName);
                break;
            }
            case 701: {
                String folderName = feed.getFolderName();
                txt = ApplicationDelegate.getString(R.string.renamed_a_folder_to, actorName, folderName);
                break;
            }
            case 703: {
                String folderName = feed.getFolderName();
                txt = ApplicationDelegate.getString(R.string.deleted_a_folder_, actorName, folderName);
                break;
            }
            case 270: {
                String fileName = feed.getFeedFileName();
                txt = ApplicationDelegate.getString(R.string.renamed_a_file_, actorName, fileName);
                break;
            }
            case 272: {
                String fileName = feed.getFileName();
                if (!TextUtils.isEmpty(fileName)) {
                    txt = ApplicationDelegate.getString(R.string.moved_a_file_, fileName);
                } else {
                    txt = ApplicationDelegate.getString(R.string.moved_a_file);
                }
                break;
            }
            // Status 10, 20 and 30 pick FR_remove_waiting_approval, FR_remove_approved and
            // FR_remove_rejected. The last two also take the delegate's full name, which is an
            // empty string when the feed has none, and any other status gives empty text.
            case 1110: {
                List<String> effectUserNames = BinderFeedUtil.getEffectedUsersWithFullName(feed);
                String members = StringUtils.join(effectUserNames, ", ");
                BinderMember delegate = feed.getDelegate();
                String dDelegate = null;
                if (delegate != null) {
                    dDelegate = UserNameUtil.getMemberFullName(delegate);
                }
                if (StringUtils.isEmpty(dDelegate)) {
                    dDelegate = "";
                }
                int status = feed.getStatus();
                if (status == 10) {
                    txt = ApplicationDelegate.getString(R.string.FR_remove_waiting_approval, actorName, members, BinderUtil.getDisplayTitle(binder));
                } else if (status == 20) {
                    txt = ApplicationDelegate.getString(R.string.FR_remove_approved, actorName, members, BinderUtil.getDisplayTitle(binder), dDelegate);
                } else if (status == 30) {
                    txt = ApplicationDelegate.getString(R.string.FR_remove_rejected, actorName, members, BinderUtil.getDisplayTitle(binder), dDelegate);
                } else {
                    txt = "";
                }
                break;
            }
            // Same status mapping as type 1110, using the FR_invite strings.
            case 1100: {
                List<String> effectUserNames = BinderFeedUtil.getEffectedUsersWithFullName(feed);
                String members = StringUtils.join(effectUserNames, ", ");
                BinderMember delegate = feed.getDelegate();
                String dDelegate = null;
                if (delegate != null) {
                    dDelegate = UserNameUtil.getMemberFullName(delegate);
                }
                if (StringUtils.isEmpty(dDelegate)) {
                    dDelegate = "";
                }
                int status = feed.getStatus();
                if (status == 10) {
                    txt = ApplicationDelegate.getString(R.string.FR_invite_waiting_approval, actorName, members, BinderUtil.getDisplayTitle(binder));
                } else if (status == 20) {
                    txt = ApplicationDelegate.getString(R.string.FR_invite_approved, actorName, members, BinderUtil.getDisplayTitle(binder), dDelegate);
                } else if (status == 30) {
                    txt = ApplicationDelegate.getString(R.string.FR_invite_rejected, actorName, members, BinderUtil.getDisplayTitle(binder), dDelegate);
                } else {
                    txt = "";
                }
                break;
            }
            case 1210: {
                // A bot user of login type 100 selects the bot wording, and any other or missing
                // bot user selects the integration wording; type 1211 below does the same for
                // deletion.
                BinderMember bot = feed.getBotUser();
                if (bot != null && bot.getLoginType() == 100) {
                    txt = ApplicationDelegate.getString(R.string.feed_bot_create, actorName);
                } else {
                    txt = ApplicationDelegate.getString(R.string.feed_integration_create, actorName);
                }
                break;
            }
            case 1211: {
                BinderMember bot = feed.getBotUser();
                if (bot != null && bot.getLoginType() == 100) {
                    txt = ApplicationDelegate.getString(R.string.feed_bot_delete, actorName);
                } else {
                    txt = ApplicationDelegate.getString(R.string.feed_integration_delete, actorName);
                }
                break;
            }
            case 1201: {
                txt = ApplicationDelegate.getString(R.string.deleted_a_file, actorName);
                break;
            }
            case 1202: {
                String fileName = feed.getFeedSignatureFileName();
                txt = ApplicationDelegate.getString(R.string.x_renamed_a_file_, actorName, fileName);
                break;
            }
            case 104: {
                // The enable_recall flag decides between the recalled and the deleted wording for
                // the same feed type.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_recall)) {
                    txt = ApplicationDelegate.getString(R.string.recalled_a_message, actorName);
                } else {
                    txt = ApplicationDelegate.getString(R.string.deleted_a_message_, actorName);
                }
                break;
            }
            case 606: {
                BinderReference reference = feed.getTodoReference();
                String fileName = BinderReferenceUtil.getFileName(reference);
                txt = ApplicationDelegate.getString(R.string.x_removed_an_attachment_file_name, actorName, fileName);
                break;
            }
            default:
                txt = "";
                break;
        }
        // Only branches that did not build a spannable have their plain text wrapped here.
        if (spannableStringBuilder == null) {
            spannableStringBuilder = new SpannableStringBuilder(txt);
        }
        return spannableStringBuilder;
    }

    /**
     * Replaces any earlier page subscription with one for this page, then returns whatever
     * elementsRef holds when the call returns. That is this page's elements only if the callback
     * has already run; otherwise it is the previous value or null. Later deliveries update
     * elementsRef for the next call.
     */
    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        if (pageProfileInteractor != null) {
            pageProfileInteractor.cleanup();
        }
        pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(page, null);
        pageProfileInteractor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> response) {
                elementsRef.set(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}",
                        errorCode, message);
            }
        });
        return elementsRef.get();
    }

    /**
     * Returns 0 when there is no binder; resendInvitation and getRelationUserObject branch on
     * whether this value is 0.
     */
    @Override
    public int getSocialType() {
        if (binder != null) {
            return binder.getSocialType();
        }
        return 0;
    }

    /**
     * Only when the host registered an add-files listener does this set the resource uploader for
     * this binder object to null and return true.
     */
    @Override
    public boolean handleAddButtonClick() {
        if (binder != null && chatController != null && chatController.getAddFilesActionListener() != null) {
            MXUICustomizer.setResourceUploader(binderObject, null);
            return true;
        }
        return false;
    }

    /**
     * When the host registered a share listener, that listener receives a ShareData built from the
     * type and url, and true is returned.
     */
    @Override
    public boolean handleShareResource(String type, String name, String url) {
        if (binder != null && chatController != null && chatController.getShareActionListener() != null) {
            chatController.getShareActionListener().onAction(null, new ShareData(type, url));
            return true;
        }
        return false;
    }

    /**
     * Forwards the failure to the customizer's share callback when one is set, and returns whether
     * it was.
     */
    @Override
    public boolean handleShareResourceFailed(int errorCode, String errorMessage) {
        ShareResourceCallback shareResourceCallback = MXUICustomizer.getShareResourceCallback();
        if (shareResourceCallback != null) {
            shareResourceCallback.shareResourceFailed(errorCode, errorMessage);
            return true;
        }
        return false;
    }

    /**
     * With a member, a binder and an avatar-click listener, the listener receives the member
     * wrapped in a UserImpl and true is returned.
     */
    @Override
    public boolean handleUserProfile(BinderMember binderMember) {
        if (binderMember != null && binder != null
                && chatController != null && chatController.getMemberAvatarClickedActionListener() != null) {
            chatController.getMemberAvatarClickedActionListener().onAction(null, new UserImpl(binderMember));
            return true;
        }
        return false;
    }

    /**
     * The checks run in order. An ACD binder is refused when the group hides add-file for ACD or
     * the feature config disallows it. A Show_Add_File tag with any value other than "1" refuses
     * next. The ACL manager then decides, and with no ACL manager the answer is true. Example: a
     * tag value of "0" returns false even when uploads are allowed.
     */
    @Override
    public boolean hasAddFile() {
        if (binderObject != null && binderObject.isACD() && (!MEPCoreManager.getInstance().getGroupManager().getGroupObject().acdShowAddFile()
                || !MXUIFeatureConfig.canAddFile())) {
            return false;
        }
        if (binderTags != null && binderTags.containsKey("Show_Add_File")) {
            if (!binderTags.get("Show_Add_File").equals("1")) {
                return false;
            }
        }
        if (MEPCoreManager.getInstance().getACLManager() != null) {
            return MEPCoreManager.getInstance().getACLManager().canUploadFile();
        }
        return true;
    }

    /**
     * When the tags or the key are absent, copy and move are allowed; when present, only the value
     * "1" allows them.
     */
    @Override
    public boolean hasCopyMoveToAnotherBinder() {
        if (binderTags != null && binderTags.containsKey("Allow_CopyMove_AnotherBinder")) {
            return binderTags.get("Allow_CopyMove_AnotherBinder").equals("1");
        }
        return true;
    }

    /**
     * Before the first load result binderUpToDate is null, so the UserBinder answers; after that
     * the loaded binder object does.
     */
    @Override
    public boolean hasSocialUser() {
        if (binderUpToDate != null) {
            return BinderUtil.isSocialConversation(binderObject);
        }
        return BinderUtil.isSocialConversation(binder);
    }

    /**
     * Posts ActionEvent 198 with the member as its source.
     */
    @Override
    public void initateVoiceCall(BinderMember user) {
        EventBus.getDefault().post(new ActionEvent(user, 198));
    }

    /**
     * Null, meaning no load result yet, counts as false.
     */
    @Override
    public boolean isBinderUpToDate() {
        return binderUpToDate != null && binderUpToDate;
    }

    /**
     * Ownership comes from the UserBinder. Delegate status is checked on both the binder entry and
     * the team entry of the current user in the binder object.
     */
    @Override
    public boolean isDelegateOrOwner() {
        boolean isDelegateOrOwner = false;
        if (binder != null && binder.isOwner()) {
            isDelegateOrOwner = true;
        } else if (binderObject != null) {
            if ((binderObject.getMyselfInBinder() != null && binderObject.getMyselfInBinder().isDelegate()) ||
                    (binderObject.getMyselfInTeam() != null && binderObject.getMyselfInTeam().isDelegate())) {
                isDelegateOrOwner = true;
            }
        }
        return isDelegateOrOwner;
    }

    @Override
    public boolean isExternal() {
        return binder != null && binder.isExternal();
    }

    @Override
    public boolean isLoadNewest() {
        return loadingNewest;
    }

    @Override
    public boolean isOwner() {
        return binder != null && binder.isOwner();
    }

    /**
     * Read from the group object; resendInvitation uses it to choose between re-creating the
     * channel and opening the resend view.
     */
    public boolean isPhoneNumberSignUpEnabled() {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().enablePhoneNumberSignUp();
    }

    @Override
    public boolean isPublicConversation() {
        return binder != null && binder.isOrgPublicBinder();
    }

    /**
     * Refuses while a meet is in progress or when the binder has no session key. Otherwise it
     * joins with progress shown and, on success, moves the view to the meet.
     */
    @Override
    public void joinMeet(final UserBinder binder) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        Log.d(TAG, "joinMeet meetId {}", binder.getSessionKey());
        if (TextUtils.isEmpty(binder.getSessionKey())) {
            return;
        }
        showProgress();
        LiveMeetManager.getInst().joinMeet(binder.getSessionKey(), new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                if (mView != null) {
                    mView.navigateToMeet(meetId);
                }
                hideProgress();
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String errorMessage) {
                hideProgress();
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus roomStatus) {
            }
        }, null);
    }

    /**
     * Requests one feed forward from sequence 0 and inserts the reply at the head of loadedFeeds
     * in order, then hands it to the view as a backward page. The view check comes before the
     * insert, so with no view the window is left unchanged.
     */
    @Override
    public void loadCreateBinderFeed() {
        feedsInteractor.retrieveFeeds(0L, null, 1, new Interactor.Callback<Collection<BinderFeed>>() {
            @Override
            public void onCompleted(Collection<BinderFeed> response) {
                if (response == null) {
                    return;
                }

                Log.d(TAG, "loadFeedsBy, count={}", response.size());
                if (mView == null) {
                    return;
                }
                int index = 0;
                for (BinderFeed item : response) {
                    loadedFeeds.add(index, item);
                    index++;
                }
                mView.onLoadMoreData(new ArrayList<BinderFeed>(response), true, false);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d(TAG, "loadFeedsBy, error={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Replaces the whole window with the reply, unlike loadMoreFeeds, which extends it.
     * reloadFeeds passes a null base with 30 backward for its newest load, and 30 in each
     * direction around a given sequence.
     */
    public void loadFeedsBy(final Long baseFeedSequence, Integer backward, Integer forward) {
        Log.i(TAG, "loadFeedsBy, mBaseFeedSequence = {}", baseFeedSequence);
        feedsInteractor.retrieveFeeds(baseFeedSequence, backward, forward, new Interactor.Callback<Collection<BinderFeed>>() {
            @Override
            public void onCompleted(Collection<BinderFeed> response) {
                if (response == null) {
                    return;
                }

                Log.i(TAG, "loadFeedsBy, baseFeedSequence={}, count={}",
                        baseFeedSequence, response.size());
                if (mView == null) {
                    return;
                }
                loadedFeeds.clear();
                loadedFeeds.addAll(response);
                mView.setListItems(new ArrayList<BinderFeed>(loadedFeeds));
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d(TAG, "loadFeedsBy, baseFeedSequence={}, error={}, message={}",
                        baseFeedSequence, errorCode, message);
            }
        });
    }

    /**
     * Forward paging is skipped once loadingNewest is set; otherwise this delegates with the
     * default count and no refresh flag.
     */
    @Override
    public void loadMoreFeeds(boolean isBackward) {
        if (!isBackward && loadingNewest) {
            return;
        }
        loadMoreFeeds(isBackward, null, false);
    }

    /**
     * Package-private factory used by initialize; createBinderFileFolderInteractor and
     * createBinderFeedsInteractor below follow the same shape.
     */
    BinderInteractor makeBinderInteractor() {
        return new BinderInteractorImpl();
    }

    /**
     * Needs the host's resend listener and a relation user object, and returns the listener's
     * answer for this chat.
     */
    @Override
    public boolean notifyResendRelationInvite() {
        if (chatController != null && chatController.getResendRelationInvitationListener() != null) {
            UserObject userObject = getRelationUserObject();
            if (userObject == null) {
                return false;
            }
            return chatController.getResendRelationInvitationListener().onResendRelationInvite(new ChatImpl(binder), userObject);
        }
        return false;
    }

    /**
     * Rebuilds actionExpiry from the open items and decides whether the view needs a fresh
     * highlight. isUpdate turns true when an item that was already known now has a different date
     * and that date is today; new items never set it. The view then receives every open id, and
     * the daily timer is rebuilt.
     */
    @Override
    public void onActions(List<ActionEntity> openItems, List<ActionEntity> completedItems, boolean done) {
        actionEntities = openItems;
        boolean isUpdate = false;
        HashMap<String, Long> ids = new HashMap<>();
        for (ActionEntity actionEntity : openItems) {
            EntityBase entityBase = actionEntity.getEntity();
            if (actionExpiry.containsKey(entityBase.getId())) {
                if (entityBase instanceof BinderTransaction) {
                    long expiryDate = ((BinderTransaction) entityBase).getExpiryDate();
                    long oldExpiryDate = actionExpiry.get(entityBase.getId());
                    ids.put(entityBase.getId(), expiryDate);
                    // Example: a transaction stored with yesterday's expiry that now expires today
                    // sets isUpdate, while one whose expiry moved to next week does not.
                    if (oldExpiryDate != expiryDate && DateFormatNewUtil.isToday(expiryDate) && !isUpdate) {
                        isUpdate = true;
                    }
                } else if (entityBase instanceof BinderTodo) {
                    Long dueDate = ((BinderTodo) entityBase).getDueDate();
                    long oldDuedate = actionExpiry.get(entityBase.getId());
                    if (oldDuedate != dueDate && DateFormatNewUtil.isToday(dueDate) && !isUpdate) {
                        isUpdate = true;
                    }
                    ids.put(entityBase.getId(), dueDate);
                } else {
                    ids.put(entityBase.getId(), 0L);
                }
            } else {
                if (entityBase instanceof BinderTransaction) {
                    long expiryDate = ((BinderTransaction) entityBase).getExpiryDate();
                    ids.put(entityBase.getId(), expiryDate);
                } else if (entityBase instanceof BinderTodo) {
                    Long dueDate = ((BinderTodo) entityBase).getDueDate();
                    ids.put(entityBase.getId(), dueDate);
                } else {
                    ids.put(entityBase.getId(), 0L);
                }
            }

        }
        // The old map is replaced as a whole, so the ids of items that are no longer open drop
        // out.
        actionExpiry.clear();
        actionExpiry = ids;
        if (mView != null) {
            mView.showActionsItem(new ArrayList<String>(actionExpiry.keySet()), isUpdate);
        }

        if (actionTimer != null) {
            actionTimer.cancel();
            actionTimer.purge();
            actionTimer = null;
        }

        // refresh the action items shortly after every midnight
        actionTimer = new Timer(true);
        // The first run is set to 00:00:10 today, and if that moment has already passed the day is
        // moved on by one. Calendar is lenient by default, so day 32 rolls over into the next
        // month. The timer thread is a daemon, and the task repeats every 86,400,000 ms, which is
        // 24 hours.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 10);
        Date date = calendar.getTime();
        if (date.before(new Date())) {
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(date);
            calendar1.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
            date = calendar1.getTime();
        }
        actionTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // notify the view once if any open item is due today
                for (ActionEntity actionEntity : actionEntities) {
                    EntityBase entityBase = actionEntity.getEntity();
                    if (entityBase instanceof BinderTransaction) {
                        long dueDate = ((BinderTransaction) entityBase).getExpiryDate();
                        if (!DateFormatUtil.isToday(dueDate)) {
                            continue;
                        }
                        Message message = new Message();
                        message.obj = new ArrayList<String>(actionExpiry.keySet());
                        uiHandler.sendMessage(message);
                    } else if (entityBase instanceof BinderTodo) {
                        long dueDate = ((BinderTodo) entityBase).getDueDate();
                        if (!DateFormatUtil.isToday(dueDate)) {
                            continue;
                        }
                        Message message = new Message();
                        message.obj = new ArrayList<String>(actionExpiry.keySet());
                        uiHandler.sendMessage(message);
                    } else {
                        continue;
                    }
                    // Reached only after a message was posted, so each run sends at most one
                    // message.
                    break;
                }
            }
        }, date, 24 * 60 * 60 * 1000);
    }

    /**
     * Reacts to newly created feeds: it may update the ACD status, syncs a local binder, updates
     * the badge and the window, and may mark the binder read.
     */
    @Override
    public void onBinderFeedsCreated(List<BinderFeed> list) {
        Log.i(TAG, "onBinderFeedsCreated() feeds.size() {}", list.size());

        // For an ACD binder with routing status 40, 0 or 50, the first feed sent by the current
        // user whose type is neither 104 nor 250 triggers updateACDStatus(10), at most once per
        // batch.
        if (binderObject != null && binderObject.isACD() && (binderObject.getRoutingStatus() == 40L
                || binderObject.getRoutingStatus() == 0L
                || binderObject.getRoutingStatus() == 50L) && list.size() > 0) {
            for (BinderFeed feed : list) {
                if (feed.isSentFromMyself() && feed.getType() != 104 &&
                        feed.getType() != 250) {
                    updateACDStatus(10L);
                    break;
                }
            }
        }
        // A local binder syncs on new feeds; syncLocalBinder ignores the call while a sync is
        // marked as started.
        if (binderObject != null && binderObject.isLocal()) {
            syncLocalBinder();
        }

        if (mView != null) {
            // The badge appears when the window does not reach the newest feed or the list is not
            // at its last position. Created feeds join loadedFeeds only when the window already
            // reaches the newest feed, because otherwise they would not follow on from it.
            if (!loadingNewest && !mView.isLastPosition()) {
                mView.showNewMessageBadge(true, list.size());
            }
            mView.notifyItemsAdded(list, loadingNewest);
            if (loadingNewest) {
                loadedFeeds.addAll(list);
            }
            refreshPendingInvites();
        }
        // Marking read needs the app in the foreground and at least one server feed in the batch.
        // force is true when the binder still has a first unread time.
        if (ApplicationDelegate.getInstance().isForeground() && list.size() > 0) {
            boolean flag = false;
            for (BinderFeed feed : list) {
                if (feed.isServerFeed()) {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                markBinderRead(binder.getFirstUnreadFeedTime() > 0);
            }
        }
    }

    /**
     * Removes the deleted feeds from the window by equality before telling the view; with no view,
     * the window is left as it is.
     */
    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> list) {
        Log.d(TAG, "onBinderFeedsDeleted()");
        if (mView != null) {
            loadedFeeds.removeAll(list);
            mView.notifyItemsDeleted(list);
        }
    }

    /**
     * Unlike created feeds, updated feeds leave loadedFeeds as it is, and the same foreground and
     * server-feed test may mark the binder read.
     */
    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> list) {
        Log.d(TAG, "onBinderFeedsUpdated()");
        if (mView != null) {
            mView.notifyItemsUpdated(list);
            refreshPendingInvites();
        }
        if (ApplicationDelegate.getInstance().isForeground() && list != null && list.size() > 0) {
            boolean flag = false;
            for (BinderFeed feed : list) {
                if (feed.isServerFeed()) {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                markBinderRead(binder.getFirstUnreadFeedTime() > 0);
            }
        }
    }

    @Override
    public void onBinderLoadError(int errCode, String errMsg) {
        //No need to do anything here
    }

    /**
     * A failed load sets the pending-invite count to zero.
     */
    @Override
    public void onBinderLoadFailed(int errCode, String errMsg) {
        if (mView != null) {
            mView.showPendingInvites(0);
        }
    }

    /**
     * Main startup path after the binder loads. It records upToDate, shows the description, and
     * adds a loading footer when the binder is not yet up to date. It then subscribes to all
     * feeds, reloads the window, and subscribes to tags, pending invites, owner capabilities,
     * members and bots. Finally it fetches open actions, subscribes to the relation, and refreshes
     * the pending and ACD UI. The init message goes out now when up to date, otherwise
     * onBinderUpToDate sends it.
     */
    @Override
    public void onBinderLoadSuccess(boolean upToDate) {
        Log.i(TAG, "onBinderLoadSuccess, upToData={}", upToDate);
        hideProgress();

        binderUpToDate = upToDate;
        if ((mView != null) && (canShowDescription())) {
            mView.showDescription(binderObject);
        }
        if (!upToDate && (mView != null)) {
            mView.addLoadingFootView();
        }
        if (feedsInteractor != null) {
            feedsInteractor.subscribeAllFeeds(null);
            reloadFeeds();
        }

        if (binderInteractor != null) {
            binderInteractor.subscribeTags(new Interactor.Callback<List<BinderTag>>() {
                @Override
                public void onCompleted(List<BinderTag> response) {
                    updateSuspendedState(response);
                    updateInboxTip(response);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
        loadPendingInvites();

        if (binderInteractor != null) {
            binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> response) {
                    // Values are read by key and cast; a missing key leaves the earlier value in
                    // place.
                    if (response.containsKey("has_board_owner_delegate")) {
                        hasBoardOwnerDelegate = (Boolean) response.get("has_board_owner_delegate");
                    }
                    if (response.containsKey("tags")) {
                        binderTags = (Map) response.get("tags");
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });

            binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> response) {
                    if (mView != null) {
                        mView.reloadBinderMembers(response);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });

            binderInteractor.fetchBots(new Interactor.Callback<List<Bot>>() {
                @Override
                public void onCompleted(List<Bot> bots) {
                    if (mView != null) {
                        mView.reloadBots(bots);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
            updateChatUI();
        }

        if (actionsInteractor != null) {
            actionsInteractor.retrieveOpenActions();
        }

        // The relation lookup runs on every load success, and the listener is added only when a
        // relation exists.
        userRelation = relationManager.findRelation(binder);
        if (userRelation != null) {
            relationManager.subscribeRelationUpdated(userRelation, relationListener);
        }

        updateRelationPending();
        updateAcdStatusUi();
        if (upToDate) {
            mView.sendInitMessage();
        }
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long timeInMillis) {
        Log.d(TAG, "ChatPresenter onBinderMemberTyping");
        if (mView != null) {
            mView.updateTypingIndicator(member, timeInMillis);
        }
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> list) {
        reloadMentionList();
    }

    /**
     * A removed member may be the current user, so membership is checked before the mention list
     * reloads.
     */
    @Override
    public void onBinderMembersDeleted(List<BinderMember> list) {
        checkMyselfRemoved();
        reloadMentionList();
    }

    /**
     * The current user's own entry triggers ActionEvent 153 tagged with the member, a send-UI
     * refresh, pending invites and the unread line, once per batch. Every non-null batch rebinds
     * the list and, when there is a view, refreshes the relation state.
     */
    @Override
    public void onBinderMembersUpdated(List<BinderMember> list) {
        if (list != null) {
            for (BinderMember member : list) {
                if (member.isMyself()) {
                    ActionEvent actionEvent = new ActionEvent(153);
                    actionEvent.setTag(member);
                    EventBus.getDefault().post(actionEvent);
                    updateChatUI();
                    refreshPendingInvites();
                    updateUnreadLine(member);
                    break;
                }
            }
            if (mView != null) {
                mView.notifyListDataChanged();
                updateRelationPending();
            }
        }
        reloadMentionList();
    }

    @Override
    public void onBinderRoutingStatusUpdated() {
        updateAcdStatusUi();
    }

    /**
     * Created, deleted and updated tag batches are handled alike: each one rechecks suspension and
     * the inbox tip from that batch alone.
     */
    @Override
    public void onBinderTagsCreated(List<BinderTag> list) {
        updateSuspendedState(list);
        updateInboxTip(list);
    }

    @Override
    public void onBinderTagsDeleted(List<BinderTag> list) {
        updateSuspendedState(list);
        updateInboxTip(list);
    }

    @Override
    public void onBinderTagsUpdated(List<BinderTag> list) {
        updateSuspendedState(list);
        updateInboxTip(list);
    }

    /**
     * When the window reaches the newest feed, a full reload replaces it; otherwise the window is
     * left alone.
     */
    @Override
    public void onBinderTooManyFeeds() {
        Log.d(TAG, "onBinderTooManyFeeds()");
        if (isLoadNewest()) {
            reloadFeeds();
        }
    }

    @Override
    public void onBinderDeleted() {
        //No need to do anything here
    }

    @Override
    public void onBinderRSVPUpdated() {
        //No need to do anything here
    }

    @Override
    public void onBinderThumbnailUpdated() {
        //No need to do anything here
    }

    /**
     * Counterpart to the footer added in onBinderLoadSuccess: it removes the footer, refreshes the
     * list and sends the init message, then marks the binder read even when the chat is not in
     * front.
     */
    @Override
    public void onBinderUpToDate() {
        Log.d(TAG, "onBinderUpToDate");
        binderUpToDate = true;
        if (mView != null) {
            mView.removeLoadingFootView();
            mView.updateListUI();
            mView.sendInitMessage();
        }
        clearUnreadMessagesNotCareFront(false);
    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String errorMessage) {
        //No need to do anything here
    }

    @Override
    public void onBinderUpdated() {
        if (mView != null) {
            updateRelationPending();
            updateChatUI();
        }
    }

    @Override
    public void onCompletedActions(List<ActionEntity> completedItems, boolean done) {

    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        //No need to do anything here
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSubscribeEvent(ActionEvent actionEvent) {
        switch (actionEvent.getId()) {
            case 120: {
                Bundle params = actionEvent.getArguments();
                if (params == null) {
                    break;
                }
                // Only page requests that came from the chat open the add-page flow; uploadFiles
                // sets the same REQUEST_FROM marker.
                String request = params.getString("REQUEST_FROM");
                if ("CHAT".equals(request) && mView != null) {
                    mView.addPageButtonClicked();
                }
                break;
            }
            case 112: {
                Bundle bundle = actionEvent.getArguments();
                // Addresses come from the selected contacts. Link type 2 emails the resource
                // stashed by fetchPublicViewUrlForShare through the binder interactor. Type 1
                // emails the file stashed by requestFilePublicViewUrlForShare through a one-off
                // file-folder interactor. Each stash is cleared once its request ends, whatever
                // the outcome.
                int publicLinkType = bundle.getInt("email_public_link_type");
                List<ContactInfo> selectUsers = (List<ContactInfo>) actionEvent.getSource();
                final String publicLinkUrl = bundle.getString("email_public_link_url");
                List<String> emails = new ArrayList<String>();
                if (selectUsers != null) {
                    for (ContactInfo user : selectUsers) {
                        emails.add(user.getEmail());
                    }
                }
                if (publicLinkType == 2) {
                    if (binderInteractor != null && publicViewResource != null) {
                        binderInteractor.emailPublicViewUrl(publicViewResource, emails, null, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                Log.d(TAG, "emailPublicViewUrl onCompleted");
                                publicViewResource = null;
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMessage);
                                publicViewResource = null;
                            }
                        });
                    }
                } else if (publicLinkType == 1) {
                    if (publicViewFile == null) {
                        return;
                    }
                    BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
                    fileFolderInteractor.init(binderObject, null, null);
                    List<BinderFile> fileList = new ArrayList<>();
                    fileList.add(publicViewFile);
                    fileFolderInteractor.emailPublicViewUrl(null, fileList, null, emails, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            publicViewFile = null;
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMessage);
                            publicViewFile = null;
                        }
                    });
                }
                break;
            }
            case 126: {
                moveFilesFromEvent(actionEvent);
                break;
            }
            // Copies the stashed files, for action module 2 only. A missing target binder drops
            // the stash. Otherwise new names are chosen against the names in arg_file_list and
            // suppressFeed comes from a feature flag; the stash is cleared on both outcomes, and
            // the view is told whether the target is this binder.
            case 124: {
                Bundle args = actionEvent.getArguments();
                int where = args.getInt("action_module");
                if (where == 2) {
                    final BinderFolderVO folderVO = (BinderFolderVO) Parcels.unwrap(actionEvent.getArguments().getParcelable("BinderFolderVO"));
                    final BinderFolder targetFolder = (folderVO != null) ? folderVO.toBinderFolder() : null;
                    final UserBinder targetBinder = (UserBinder) actionEvent.getSource();
                    if (targetBinder == null) {
                        copiedFiles = null;
                        return;
                    }
                    if (fileFolderInteractor != null && copiedFiles != null) {
                        boolean suppressFeed = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                        List<String> newFileNames = BinderFileUtil.getNextNames(copiedFiles, args.getStringArrayList("arg_file_list"));
                        fileFolderInteractor.copyFiles(copiedFiles, targetBinder.getBinderId(), targetFolder, newFileNames, suppressFeed, false, new Interactor.Callback<List<BinderFile>>() {

                            @Override
                            public void onCompleted(List<BinderFile> response) {
                                if (mView != null) {
                                    mView.onCopyFeedResourceSuccess(targetBinder, isCurrentBinder(targetBinder));
                                }
                                copiedFiles = null;
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, message);
                                if (mView != null) {
                                    mView.onCopyFeedResourceFailed();
                                }
                                copiedFiles = null;
                            }
                        });
                    }
                }
                break;
            }
            // Copies the stashed feed's resource, with the same module and target handling as case
            // 124, and a single next name computed from the feed's file name.
            case 119: {
                Bundle arguments = actionEvent.getArguments();
                int where = arguments.getInt("action_module");
                if (where == 2 && feedsInteractor != null && copiedFeed != null) {
                    final BinderFolderVO folderVO = (BinderFolderVO) Parcels.unwrap(actionEvent.getArguments().getParcelable("BinderFolderVO"));
                    final BinderFolder targetFolder = (folderVO != null) ? folderVO.toBinderFolder() : null;
                    final UserBinder targetBinder = (UserBinder) actionEvent.getSource();
                    if (targetBinder == null) {
                        copiedFeed = null;
                        return;
                    }
                    String neededCopiedFileName = BinderFileUtil.getNextName(copiedFeed.getFileName(), arguments.getStringArrayList("arg_file_list"));
                    feedsInteractor.copyFeedResource(copiedFeed, targetBinder, targetFolder, neededCopiedFileName, new Interactor.Callback<Void>() {

                        @Override
                        public void onCompleted(Void response) {
                            if (mView != null) {
                                mView.onCopyFeedResourceSuccess(targetBinder, isCurrentBinder(targetBinder));
                            }
                            copiedFeed = null;
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, message);
                            if (mView != null) {
                                mView.onCopyFeedResourceFailed();
                            }
                            copiedFeed = null;
                        }
                    });
                }
                break;
            }
            // Forwards the bundle's data text, with its url_preview, to the binder given as the
            // event source; this local binder shadows the field. A BinderObject holding only that
            // binder's id is enough for the one-off feeds interactor, and empty text ends the
            // method.
            case 114: {
                final UserBinder binder = (UserBinder) actionEvent.getSource();
                final Bundle bundle = (Bundle) actionEvent.getTag();
                String postMessage = "";
                String preview = "";
                if (bundle != null) {
                    postMessage = bundle.getString("data");
                    preview = bundle.getString("url_preview");
                }
                if (TextUtils.isEmpty(postMessage)) {
                    return;
                }
                Log.d(TAG, "chat copy \"{}\" to binder {}:", postMessage, binder.getName());
                BinderObject obj = new BinderObject();
                obj.setObjectId(binder.getBinderId());
                final BinderInteractor binderInteractor = new BinderInteractorImpl();
                binderInteractor.init(null);
                binderInteractor.load(binder.getBinderId(), null);
                final BinderFeedsInteractor feedInteractor = new BinderFeedsInteractorImpl();
                feedInteractor.init(obj, null);
                showProgress();
                feedInteractor.forwardTextMessage(postMessage, null, preview, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        hideProgress();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "forwardTextMessage errorCode = {}, message = {}", errorCode, errorMessage);
                        hideProgress();
                    }
                });
                binderInteractor.cleanup();
                break;
            }
            case 115: {
                final UserBinder targetBinder = (UserBinder) actionEvent.getSource();
                if (forwardTodo == null || targetBinder == null) {
                    return;
                }
                Log.d(TAG, "todo copy to binder: {}", targetBinder.getName());
                showProgress();
                TodoProfileInteractor todoProfileInteractor = new TodoProfileInteractorImpl();
                todoProfileInteractor.init(forwardTodo, null);
                todoProfileInteractor.copyTodo(targetBinder, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        PostActivityUtil.postCopyTodoActivityLog(binder, targetBinder, forwardTodo);
                        forwardTodo = null;
                        hideProgress();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "copyTodo errorCode = {}, message = {}", errorCode, errorMessage);
                        forwardTodo = null;
                        hideProgress();
                    }
                });
                break;
            }
            case 214: {
                if (mView != null) {
                    mView.showLeaveMessageSuccess();
                }
                // Removing the sticky event keeps the success message from showing again the next
                // time the presenter registers.
                EventBus.getDefault().removeStickyEvent(actionEvent);
                break;
            }
            case 128: {
                final BinderFeed feed = (BinderFeed) actionEvent.getSource();
                if (feed != null) {
                    if (mView != null) {
                        mView.scrollToFeed(feed, true);
                    }
                }
                // The sticky event is removed so a later registration does not scroll again.
                EventBus.getDefault().removeStickyEvent(actionEvent);
                break;
            }
        }
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if (mView != null) {
            mView.onUserEnterBinder(readStatus);
        }
    }

    @Override
    public boolean ownerHasDelegate() {
        return hasBoardOwnerDelegate;
    }

    /**
     * When the window already reaches the newest feed, a scroll is enough; otherwise reloadFeeds
     * rebuilds the window from its current anchor.
     */
    @Override
    public void preScrollToNewMessage() {
        if (loadingNewest) {
            if (mView != null) {
                mView.scrollToBottom();
            }
        } else {
            reloadFeeds();
        }
    }

    /**
     * Works only for a social conversation with a relation interactor. Both outcomes update the
     * resend result, and a failure also shows the error.
     */
    @Override
    public void reactiveSocialConnection(View view) {
        if (userRelationInteractor == null || !BinderUtil.isSocialConversation(binder)) {
            // no need to raise error: Social channel is not valid.
            return;
        }
        userRelationInteractor.reactivateSocialConnection(binder.getBinderId(), binder.getSocialType(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (mView != null) {
                    mView.updateResendResult(binder, true);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (mView != null) {
                    mView.updateResendResult(binder, false);
                    mView.showError(errorCode, binder, false);
                }
            }
        });
    }

    /**
     * Chooses among three anchors. Example: after setEntityBase(null, 42) it loads 30 feeds on
     * each side of sequence 42 and clears loadingNewest; after setEntityBase(id, 7) it fetches the
     * entity first; with no anchor it loads the newest 30 and sets loadingNewest.
     */
    @Override
    public void reloadFeeds() {
        Log.i(TAG, "reloadFeeds, mBaseFeedSequence = {}", baseFeedSequence);
        if (baseFeedSequence != null) {
            loadingNewest = false;
            loadFeedsBy(baseFeedSequence, LOAD_FEED_BACKWARD_COUNT, LOAD_FEED_BACKWARD_COUNT);
            return;
        }

        if (entityBaseSequence != null && entityBaseId != null) {
            if (binderInteractor != null) {
                binderInteractor.fetchEntityBySequence(entityBaseId, entityBaseSequence, new Interactor.Callback<EntityBase>() {
                    @Override
                    public void onCompleted(EntityBase response) {
                        if (response == null) {
                            return;
                        }

                        BinderFeed targetFeed = null;
                        if (response instanceof BinderFeed) {
                            targetFeed = (BinderFeed) response;
                        } else if (response instanceof BinderTodo) {
                            targetFeed = ((BinderTodo) response).getOriginalFeed();
                        }
                        if (targetFeed != null) {
                            baseFeedSequence = targetFeed.getSequence();
                        }
                        if (mView != null) {
                            mView.setTargetFeed(targetFeed);
                        }
                        entityBaseId = null;
                        entityBaseSequence = null;
                        reloadFeeds();
                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });
            }
            // Returning here means an entity anchor with no binder interactor loads nothing.
            return;
        }

        loadingNewest = true;
        loadFeedsBy(null, LOAD_FEED_BACKWARD_COUNT, null);
    }

    /**
     * Keeps the mention list and the view's member list in step with the same reply.
     */
    @Override
    public void reloadMentionList() {
        if (binderInteractor != null) {
            binderInteractor.retrieveMembers(false, new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(final List<BinderMember> response) {
                    mentionMembers = response;
                    if (mView != null) {
                        mView.reloadBinderMembers(response);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }
    }

    @Override
    public void requestBinderEmailAddress() {
        if (binderInteractor != null) {
            // The email is read straight from the interactor and shown as it is, null included.
            String binderEmail = binderInteractor.getBinderEmail();
            if (mView != null) {
                mView.showBinderEmail(binderEmail);
            }
        }
    }

    /**
     * The public-view request is used to get a token. The download URL is the domain, then
     * /board/, then the binder id, then fileUrl, followed by the tail of the returned download URL
     * from its last &t= onward. Example: a returned URL ending in &t=abc with fileUrl /f1 gives
     * domain/board/id/f1&t=abc.
     */
    @Override
    public void requestDownloadUrl(final String fileUrl, final BinderResource binderResource) {
        Log.d(TAG, "requestDownloadUrl(), url={}", fileUrl);
        if (binderResource == null) {
            return;
        }
        final String fileName = binderResource.getNameWithExt();
        if (binderInteractor != null) {
            showProgress();
            binderInteractor.fetchPublicViewUrl(binderResource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewPublicUrl, String pictureUrl, String downLoadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewPublicUrl, pictureUrl, downLoadUrl);
                    String downloadUrl = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binder.getBinderId() + fileUrl;
                    downloadUrl = downloadUrl + downLoadUrl.substring(downLoadUrl.lastIndexOf("&t="), downLoadUrl.length());
                    if (mView != null) {
                        mView.onRequestDownloadUrlSuccess(downloadUrl, fileName, binderResource.getFile());
                    }
                    hideProgress();
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, errorMessage);
                    if (mView != null) {
                        mView.onRequestDownloadUrlFailed(errorCode, errorMessage);
                    }
                    hideProgress();
                }
            });
        }
    }

    /**
     * Stashes the file for ActionEvent 112 with link type 1, then requests the file's public link
     * through a one-off file-folder interactor. Progress is shown and hidden on the view directly.
     */
    @Override
    public void requestFilePublicViewUrlForShare(final BinderFile binderFile, final List<BinderPage> pages) {
        if (binderFile == null) {
            return;
        }
        if (mView != null) {
            mView.showProgress();
        }
        publicViewFile = binderFile;
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderInteractor.getBinder(), null, null);
        fileFolderInteractor.requestPublicViewUrl(Arrays.asList(binderFile), pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewPublicUrl, String pictureUrl, String downLoadUrl) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onPageRequestPublicViewUrlSuccess(binderFile, pages, viewPublicUrl, pictureUrl, downLoadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}",
                        errorCode, errorMessage);
                if (mView != null) {
                    mView.hideProgress();
                    mView.onPageRequestPublicViewUrlFailed(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * For social type 0 with phone-number sign-up off and an email on the relation, the channel is
     * re-created using a fresh relation lookup; the other type-0 cases open the resend view. Other
     * social types re-invite the binder's client member, reporting failure at once when there is
     * none. Results go to updateResendResult, with showError added on failure.
     */
    @Override
    public void resendInvitation(final View view) {
        if (userRelationInteractor == null || binder == null) {
            return;
        }
        if (binder.getSocialType() == 0) {
            if (!isPhoneNumberSignUpEnabled() && !TextUtils.isEmpty(userRelation.getEmail())) {
                UserRelation relation = MEPCoreManager.getInstance().getRelationManager().findRelation(binder);
                userRelationInteractor.createBelrazoChannel(relation, true, new Interactor.Callback<String>() {
                    @Override
                    public void onCompleted(String binderId) {
                        if (mView != null) {
                            mView.updateResendResult(binder, true);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (mView != null) {
                            mView.updateResendResult(binder, false);
                            mView.showError(errorCode, binder, true);
                        }
                    }
                });
                return;
            }

            if (mView != null) {
                mView.openResendInvitationView(view);
            }
        } else {
            BinderMember member = RelationManager.findClientMember(binder);
            if (member == null) {
                if (mView != null) {
                    mView.updateResendResult(binder, false);
                }
                return;
            }
            userRelationInteractor.reInviteSocialChannel(member.getUserId(), member.getEmail(), member.getPhoneNum(), binder.getSocialType(), new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (mView != null) {
                        mView.updateResendResult(binder, true);
                    }
                }

                @Override
                public void onError(int errorCode, String errMsg) {
                    if (mView != null) {
                        mView.updateResendResult(binder, false);
                        mView.showError(errorCode, binder, true);
                    }
                }
            });
        }
    }

    /**
     * Both outcomes are ignored.
     */
    @Override
    public void sendTypeIndication() {
        if (binderInteractor != null) {
            binderInteractor.sendTypingIndication(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }

    /**
     * The ping-user check runs once the send is issued, with no user ids, against the current
     * mention list.
     */
    @Override
    public void sendVoiceMessage(BinderFeed tmpFeed, String path, long duration, String fromPath) {
        if (feedsInteractor != null) {
            feedsInteractor.sendVoiceMessage(tmpFeed, path, duration, fromPath, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.d(TAG, "sendVoiceMessage success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "sendVoiceMessage errorCode = {}, message = {}", errorCode, message);
                }
            });

            if (mView != null) {
                mView.checkShowPingUserAlerts(null, mentionMembers);
            }
        }
    }

    @Override
    public void setCopiedFeed(BinderFeed feed) {
        copiedFeed = feed;
    }

    @Override
    public void setCopiedFiles(List<BinderFile> files) {
        copiedFiles = files;
    }

    /**
     * A null parentId means the sequence is a feed sequence. Otherwise parentId and sequence name
     * an entity that reloadFeeds resolves to a feed, and each call clears the other anchor.
     */
    @Override
    public void setEntityBase(String parentId, Long sequence) {
        if (parentId == null) {
            this.baseFeedSequence = sequence;
            this.entityBaseId = null;
            this.entityBaseSequence = null;
        } else {
            this.baseFeedSequence = null;
            this.entityBaseId = parentId;
            this.entityBaseSequence = sequence;
        }
    }

    /**
     * Progress covers the request and is hidden on both outcomes.
     */
    @Override
    public void setFavorite(BinderFeed feed, boolean favorite) {
        if (feedsInteractor != null) {
            showProgress();
            feedsInteractor.setFavorite(feed, favorite, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setFavorite errorCode = {}, message = {}", errorCode, message);
                    hideProgress();
                }
            });
        }
    }

    /**
     * Example: with a first unread time of 1000, a feed created at 1500 is skipped, while one
     * created at 800 is marked unread. A first unread time of 0 lets any feed through.
     */
    @Override
    public void setFeedMaskAsUnread(BinderFeed feed) {
        long currentFeedCreateTime = feed.getCreatedTime();
        if (currentFeedCreateTime > binder.getFirstUnreadFeedTime() && binder.getFirstUnreadFeedTime() != 0) {
            Log.d(TAG, "setFeedUnread: the feed create time is > first unread time, skip");
            return;
        }
        if (binderInteractor != null) {
            Log.d(TAG, "setFeedUnread feed = {}", feed);
            binderInteractor.setFeedUnread(feed, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.d(TAG, "setFeedUnread onCompleted");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "errorCode=" + errorCode + " ,message=" + message);
                }
            });
        }
    }

    /**
     * A one-off BinderFlowInteractor sets the bookmark and is cleaned up on both outcomes.
     */
    @Override
    public void setFlowBookmark(BinderFlow binderFlow, boolean bookmark) {
        if (binderFlow == null) {
            return;
        }
        final BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
        interactor.init(binderFlow, null, null, null, null);
        interactor.setBookmarked(bookmark, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                interactor.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "setBookmark errorCode = {}, message = {}", errorCode, message);
                interactor.cleanup();
            }
        });
    }

    @Override
    public void setForwardTodo(BinderTodo binderTodo) {
        forwardTodo = binderTodo;
    }

    /**
     * Marks the binder read only on the switch from background to front, with force set when a
     * first unread time exists.
     */
    @Override
    public void setFront(boolean front) {
        if (this.front != front && front) {
            markBinderRead(binder.getFirstUnreadFeedTime() > 0);
        }
        this.front = front;
    }

    @Override
    public void setSendNotificationOff(boolean disable) {
        if (binderInteractor != null) {
            binderInteractor.setSendNotificationOff(disable);
        }
    }

    /**
     * A one-off transaction interactor updates the expiry with a null callback, so the outcome is
     * not reported here.
     */
    @Override
    public void setTransactionExpirationDate(BinderFeed binderFeed, long expiryTime) {
        BinderTransactionInteractorImpl transactionInteractor = new BinderTransactionInteractorImpl();
        transactionInteractor.init(binderFeed.getTransaction(), null);
        transactionInteractor.updateExpirationDate(expiryTime, null);
    }

    /**
     * Posts the voice button's pressed state as ActionEvent 162.
     */
    @Override
    public void setVoiceButtonHold(boolean down) {
        ActionEvent actionEvent = new ActionEvent(down, 162);
        EventBus.getDefault().post(actionEvent);
    }

    /**
     * Refuses while a meet is in progress; otherwise it starts the scheduled meet with progress
     * shown and, on success, moves the view to the returned link.
     */
    @Override
    public void startScheduledMeet(final UserBinder binder) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        showProgress();
        LiveMeetManager.getInst().startScheduledMeet(binder, null, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String link) {
                if (mView != null) {
                    mView.navigateToMeet(link);
                }
                hideProgress();
            }

            @Override
            public void onMeetStartFailed(int code, String message) {
                hideProgress();
            }
        });
    }

    /**
     * Resets the sync guard first, so syncLocalBinder starts a new sync even after an earlier one.
     */
    @Override
    public void switchLocalBinder() {
        if (binderObject != null && binderObject.isLocal()) {
            localBoardSyncing = false;
            syncLocalBinder();
        }
    }

    /**
     * The status is narrowed to int for the request. On failure with status 10 or 12, the view
     * gets updateACDStatus with true, where updateAcdStatusUi passes false.
     */
    @Override
    public void updateACDStatus(final long status) {
        if (binderInteractor != null) {
            binderInteractor.updateACDRequest((int) status, null, null, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "response==status=" + status);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "errorCode=" + errorCode + " ,message=" + message);
                    if (mView != null && (status == 10L || status == 12L)) {
                        mView.updateACDStatus(binderObject, true);
                    }
                }
            });
        }
    }

    /**
     * Input is disabled when isInputDisabled holds, the social channel is suspended, the ACD
     * office is closed, or the binder is an inbox without a guest. Write permission, deactivation
     * and the ACD flag are passed separately.
     */
    @Override
    public void updateChatUI() {
        if (mView == null) {
            return;
        }
        if (binderObject == null) {
            return;
        }
        boolean canWrite = canWrite();
        mView.refreshSendChatUI(canWrite, isBinderDeactivated(), isInputDisabled() || socialSuspended ||
                (isOfficeClosed(binderObject)) ||
                BinderUtil.isInboxWithoutGuest(binderObject), binderObject.isACD());
        mView.notifyListDataChanged();
    }

    /**
     * Same filtering and preview refresh as createCommentOffline, with two differences. Empty
     * content skips filtering and is sent as its own source, and unchanged text sends an empty
     * source rather than null. removePing is passed through.
     */
    @Override
    public void updateCommentOffline(final BinderFeed feed, String content, List<String> userIds, boolean removePing, String urlPreview) {
        if (feedsInteractor != null) {
            String messageContent = content;
            String sourceContent = content;
            if (!TextUtils.isEmpty(content)) {
                Map<String, String> map = BBCodeMaps.getFilterMap();
                Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    messageContent = messageContent.replaceAll(entry.getKey().toString(), entry.getValue().toString());
                }
                sourceContent = messageContent.equals(content) ? "" : content;
            }
            feedsInteractor.updateTextMessage(feed, messageContent, sourceContent, userIds, removePing, urlPreview, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (!StringUtils.isEmpty(urlPreview)) {
                        try {
                            Gson gson = new Gson();
                            URLPreviewUtil.URLPreviewData result = gson.fromJson(urlPreview, URLPreviewUtil.URLPreviewData.class);
                            if (result != null && TextUtils.isEmpty(result.getTitle()) && TextUtils.isEmpty(result.getSubtitle())) {
                                URLPreviewUtil.parseURL(result.getUrl(), new URLPreviewUtil.ParseURLListener() {

                                    @Override
                                    public void onParseSuccess(URLPreviewUtil.URLPreviewData urlPreviewData) {
                                        try {
                                            Gson gson = new Gson();
                                            String previewJson = gson.toJson(urlPreviewData);
                                            feedsInteractor.updateURLPreview(feed, previewJson, null);
                                        } catch (Exception e) {
                                            Log.e(TAG, "parse url preview error");
                                        }
                                    }

                                    @Override
                                    public void onParseError() {

                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateCommentOffline errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void updateDescription(String description) {
        if (binderInteractor != null) {
            binderInteractor.updateDescription(description, null);
        }
    }

    /**
     * Filters the text the same way as createCommentOffline and updates the flow comment through a
     * one-off BinderFlowInteractor, which is cleaned up on both outcomes.
     */
    @Override
    public void updateFlowComment(BinderFeed binderFeed, String content, List<String> userIds) {
        if (binderFeed == null) {
            return;
        }
        BinderFlow flow = binderFeed.getFlow();
        if (flow == null) {
            return;
        }
        BinderComment comment = binderFeed.getFlowComment();
        final BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
        interactor.init(flow, null, null, null, null);
        String messageContent = content;
        Map<String, String> map = BBCodeMaps.getFilterMap();
        Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            messageContent = messageContent.replaceAll(entry.getKey().toString(), entry.getValue().toString());
        }
        String sourceContent = messageContent.equals(content) ? null : content;
        interactor.updateTextMessage(comment, messageContent, sourceContent, userIds, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                interactor.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, message);
                interactor.cleanup();
            }
        });
    }

    /**
     * Stores a unique tag for the current user whose value is "0" to keep showing the inbox tip
     * and "1" to hide it; updateInboxTip reads the same key.
     */
    @Override
    public void updateInboxTag(boolean showInboxTag) {
        Map<String, String> map = new HashMap<>();
        map.put("MXInboxTipShownFlag_" + MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId(), showInboxTag ? "0" : "1");
        if (binderInteractor != null) {
            binderInteractor.createUniqueTags(map, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }

    /**
     * Resolves the comment and page the same way as deletePageComment, then updates through a
     * one-off PageProfileInteractor that is cleaned up on both outcomes.
     */
    @Override
    public void updatePageComment(BinderFeed binderFeed, String content, List<String> userIds) {
        if (binderFeed == null) {
            return;
        }
        BinderComment comment = null;
        BinderPage page = null;
        if (binderFeed.isPositionCommentFeed()) {
            comment = binderFeed.getPositionComment();
            page = comment.getPage();
        } else {
            comment = binderFeed.getPageComment();
            page = binderFeed.getFirstPage();
        }
        if (comment == null || page == null) {
            return;
        }
        final PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(page, null);
        pageProfileInteractor.updateComment(comment, content, userIds, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "PAGE updateComment(), completed.");
                if (pageProfileInteractor != null) {
                    pageProfileInteractor.cleanup();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "PAGE updateComment(), errorCode={}, message={}",
                        errorCode, message);
                if (pageProfileInteractor != null) {
                    pageProfileInteractor.cleanup();
                }
            }
        });
    }

    /**
     * pinned picks createPin or deletePin, and the view learns the new state only on success.
     */
    @Override
    public void updatePinStatus(String eventId, String senderId, boolean pinned) {
        if (pinManager != null) {
            if (pinned) {
                pinManager.createPin(eventId, senderId, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        if (mView != null) {
                            mView.showPinMessage(true);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "create pin errorCode=" + errorCode + " ,message=" + errorMessage);
                    }
                });
            } else {
                pinManager.deletePin(eventId, senderId, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        if (mView != null) {
                            mView.showPinMessage(false);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "delete pin errorCode=" + errorCode + " ,message=" + errorMessage);
                    }
                });
            }
        }
    }

    @Override
    public void updateTodoComment(BinderFeed binderFeed, String content, List<String> userIds) {
        if (binderFeed == null) {
            return;
        }
        BinderTodo todo = binderFeed.getTodo();
        if (todo == null || todo.isDeleted()) {
            return;
        }

        final TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
        interactor.init(todo, null);
        interactor.updateComment(binderFeed.getTodoComment(), content, userIds, new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "Todo updateTodoComment(), completed.");
                if (interactor != null) {
                    interactor.cleanup();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Todo updateTodoComment(), errorCode={}, message={}",
                        errorCode, message);
                if (interactor != null) {
                    interactor.cleanup();
                }
            }
        });

    }

    /**
     * Packs the paths as the tag of ActionEvent 123, marked as coming from the chat, and hands it
     * to BinderEventListener's active presenter. An empty list or no active presenter does
     * nothing.
     */
    public void uploadFiles(List<String> filePaths) {
        if (filePaths != null && filePaths.size() > 0) {
            ActionEvent actionEvent = new ActionEvent(null, 123);
            Bundle params = new Bundle();
            params.putString("REQUEST_FROM", "CHAT");
            actionEvent.setArguments(params);
            actionEvent.setTag(filePaths);
            if (BinderEventListener.getActivePresenter() != null) {
                BinderEventListener.getActivePresenter().onUploadResource(actionEvent);
            }
        }
    }

    /**
     * Passes non-empty URI lists to the active presenter's uploadFiles with no second argument.
     */
    public void uploadFilesFromUri(List<Uri> fileUris) {
        if (fileUris != null && fileUris.size() > 0) {
            if (BinderEventListener.getActivePresenter() != null) {
                BinderEventListener.getActivePresenter().uploadFiles(fileUris, null);
            }
        }
    }

    /**
     * Handles shared-in URIs only when the given binder is the one the app marked as opened. Each
     * URI that isWeblink accepts becomes a URL file, a WEB_URL match becomes a text message, and a
     * file-scheme URI adds its path. Any collected paths are uploaded as paths; otherwise the
     * whole URI list goes to uploadFilesFromUri. The stored URIs are then cleared so they are
     * handled once.
     */
    @Override
    public void uploadOpenInFiles(UserBinder binder) {
        Log.d(TAG, "uploadOpenInFiles()");
        if (binder == null) {
            return;
        }
        UserBinder openedBinder = ApplicationDelegate.getInstance().getOpenedBinder();
        List<Uri> uris = ApplicationDelegate.getInstance().getOpenInUris();
        if (uris != null && !uris.isEmpty() && openedBinder != null && BinderUtil.isSameUserBinder(binder, openedBinder)) {
            List<String> filePaths = new ArrayList<>();
            for (Uri uri : uris) {
                if (com.belrazo.binder.ui.util.StringUtils.isWeblink(uri.toString())) {
                    createUrlFile(uri.toString(), null, uri.toString());
                } else if (Patterns.WEB_URL.matcher(uri.toString()).matches()) {
                    createCommentOffline(uri.toString(), null, 0, null, null, null);
                } else {
                    String scheme = uri.getScheme();
                    if ("file".equals(scheme)) {
                        String path = uri.getPath();
                        if (!TextUtils.isEmpty(path)) {
                            filePaths.add(path);
                        }
                    }
                }
            }
            if (!filePaths.isEmpty()) {
                uploadFiles(filePaths);
            } else {
                uploadFilesFromUri(uris);
            }
            ApplicationDelegate.getInstance().setOpenInUris(null);
        }
    }

    /**
     * For a social conversation owned by someone else, a deleted external member disables input,
     * and otherwise the first external member's disabled flag decides. With no external member, or
     * in any other conversation, input is disabled when the channel status is 10 or 20.
     */
    private boolean isInputDisabled() {
        boolean isSendPremiumVerify = BinderUtil.isSocialConversation(binderObject);
        if (isSendPremiumVerify && !binderObject.getOwner().isMyself()) {
            List<BinderMember> deletedMembers = binderObject.getDeletedMembers();
            for (BinderMember deletedMember : deletedMembers) {
                if (deletedMember.isExternalUser()) {
                    return true;
                }
            }
            List<BinderMember> members = binderObject.getMembers();
            for (BinderMember member : members) {
                if (member.isExternalUser()) {
                    return member.isDisabled();
                }
            }
        }
        return BinderUtil.isSocialConversation(binderObject) &&
                (BinderUtil.getChannelStatus(binderObject) == 20 ||
                        BinderUtil.getChannelStatus(binderObject) == 10);
    }

    /**
     * When the current user is no longer among the loaded binder's members, the host's
     * chat-deleted listener is told.
     */
    private void checkMyselfRemoved() {
        if (binderInteractor == null) {
            return;
        }
        List<BinderMember> members = binderInteractor.getBinder().getMembers();
        boolean exists = false;
        for (BinderMember member : members) {
            if (member.isMyself()) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            notifyChatDeleted();
        }
    }

    /**
     * On success it queries the new binder id and posts a SwitchBinderEvent carrying FEED_CREATED,
     * the local object id and the new binder. On failure the view shows a sync error. The guard is
     * set right after the request is issued.
     */
    private void syncLocalBinder() {
        if (!localBoardSyncing) {
            LocalBoardUtils.syncLocalBoard(binderObject.getObjectId(), new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String userBinderId) {
                    Log.i(TAG, "syncLocalBoard: response={}", userBinderId);
                    InteractorFactory.getInstance()
                            .makeUserBindersInteractor()
                            .queryBinder(userBinderId, new Interactor.Callback<UserBinder>() {
                                @Override
                                public void onCompleted(UserBinder binder) {
                                    Log.i(TAG, "queryBinder: success");
                                    SwitchBinderEvent switchBinderEvent = new SwitchBinderEvent(SwitchBinderEvent.Trigger.FEED_CREATED,
                                            binderObject.getObjectId(), binder);
                                    EventBus.getDefault().post(switchBinderEvent);
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    Log.e(TAG, "queryBinder: errorCode={}, message={}",
                                            errorCode, errorMessage);
                                }
                            });
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "syncLocalBoard: errorCode={}, message={}",
                            errorCode, errorMessage);
                    if (mView != null) {
                        mView.showSyncLocalBinderError(errorCode);
                    }
                }
            });

            localBoardSyncing = true;
        }
    }

    private void updateAcdStatusUi() {
        if (mView != null) {
            mView.updateACDStatus(binderObject, false);
        }
    }

    /**
     * The count shows when the current user is in the binder and one of three things holds: they
     * own it and have a delegate, they are a delegate and the owner has one, or member approval is
     * enabled. Since && binds tighter than ||, these are three separate alternatives; otherwise
     * the count is zero.
     */
    private void refreshPendingInvites() {
        if (binderObject == null) {
            return;
        }
        BinderMember myself = binderObject.getMyselfInBinder();
        if (mView == null) {
            return;
        }
        if (myself != null && (myself.isOwner() && MyProfileInteractorImpl.getInstance().hasDelegate()
                || myself.isDelegate() && ownerHasDelegate()
                || binderObject.isMemberApproveEnabled())) {
            mView.showPendingInvites(binderObject.getPendingInvitesCount());
        } else {
            mView.showPendingInvites(0);
        }
    }

    /**
     * Applies only to relation binders. A binder is pending when it is not local and its channel
     * status is 10 or 20, or when it is suspended and not inactivated. Example: a non-local
     * relation with status 10 is pending, while a local relation with the same status is not.
     */
    private void updateRelationPending() {
        if (mView == null || binderObject == null) {
            return;
        }
        if (!binderObject.isRelation()) {
            return;
        }
        int pendingStatus = BinderUtil.getChannelStatus(binderObject);
        boolean pending = !binderObject.isLocal() && (pendingStatus == 10 ||
                pendingStatus == 20 ||
                (socialSuspended && !binderObject.isInactivated()));
        mView.onUserRelationPending(pending);
    }

    BinderFileFolderInteractor createBinderFileFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    BinderFeedsInteractor createBinderFeedsInteractor() {
        return new BinderFeedsInteractorImpl();
    }

    /**
     * Must run before onViewCreate, which initialises and uses the binder and file-folder
     * interactors made here. The feeds interactor gets the presenter as its feed callback. The
     * action interactor is made only when the group does not hide action entries, so
     * actionsInteractor may stay null.
     */
    @Override
    public void initialize(UserBinder binder) {
        this.binder = binder;
        this.feedsInteractor = createBinderFeedsInteractor();
        this.binderObject = new BinderObject();
        this.binderObject.setObjectId(binder.getBinderId());
        this.feedsInteractor.init(binderObject, this);
        this.binderInteractor = makeBinderInteractor();
        this.fileFolderInteractor = createBinderFileFolderInteractor();
        relationManager = MEPCoreManager.getInstance().getRelationManager();
        userRelationInteractor = new UserRelationInteractorImpl();
        userRelationInteractor.init(SdkFactory.getBinderSdk(), null);
        pinManager = new PinManager(SdkFactory.getBinderSdk(), this.binderObject.getObjectId());
        if (!MEPCoreManager.getInstance().getGroupManager().getGroupObject().hideActionEntries()) {
            actionsInteractor = new BinderActionsInteractorImpl();
            actionsInteractor.init(binderObject, this);
        }
    }

    /**
     * Registers on the EventBus before the load so sticky events reach the presenter. It then
     * shows progress until onBinderLoadSuccess hides it, fetches the host's ChatController by
     * binder id, and starts loading the binder with the presenter as its callbacks.
     */
    @Override
    public void onViewCreate(ChatView chatView) {
        super.onViewCreate(chatView);
        EventBus.getDefault().register(this);
        showProgress();

        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBinderId(),
                "ChatController");

        this.binderInteractor.init(this, this);
        this.fileFolderInteractor.init(binderObject, null, null);
        this.binderInteractor.load(binder, null);
    }

    /**
     * Each delivery of pending invites recomputes the count shown from the binder object.
     */
    private void loadPendingInvites() {
        if (feedsInteractor != null) {
            feedsInteractor.subscribePendingInvites(new Interactor.Callback<Collection<BinderFeed>>() {
                @Override
                public void onCompleted(Collection<BinderFeed> feeds) {
                    Log.i(TAG, "subscribePendingInvites(), completed");
                    refreshPendingInvites();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "subscribePendingInvites(), errorCode={}, message={}",
                            errorCode, errorMessage);
                }
            });
        }
    }

    private boolean isBinderDeactivated() {
        boolean result = false;
        result = BinderUtil.isDeactivated(binderObject);
        return result;
    }

    /**
     * Social type 0 uses the relation found for the binder; other types use the binder's client
     * member; and null comes back without a relation interactor or binder.
     */
    private UserObject getRelationUserObject() {
        if (userRelationInteractor != null && binder != null) {
            if (binder.getSocialType() == 0) {
                return MEPCoreManager.getInstance().getRelationManager().findRelation(binder);
            }
            return RelationManager.findClientMember(binder);
        }
        return null;
    }

    /**
     * The base is the head for backward paging, the tail for forward paging, and null when the
     * window is empty. A null count becomes 30, a count under 30 is raised to 30, and any other
     * count gets 30 added; for example 10 gives 30 and 40 gives 70. Forward requests always ask
     * for 30. Backward replies are inserted at the front in order, forward replies are appended,
     * and an empty forward reply sets loadingNewest.
     */
    @Override
    public void loadMoreFeeds(boolean isBackward, Integer count, final boolean isRefresh) {
        Log.d(TAG, "loadMoreFeeds, isBackward={}", isBackward);

        BinderFeed baseFeed = null;
        if (!loadedFeeds.isEmpty()) {
            baseFeed = isBackward ? loadedFeeds.get(0) : loadedFeeds.get(loadedFeeds.size() - 1);
        }

        if (count == null) {
            count = LOAD_FEED_BACKWARD_COUNT;
        } else {
            if (count < LOAD_FEED_BACKWARD_COUNT) {
                count = LOAD_FEED_BACKWARD_COUNT;
            } else {
                count += LOAD_FEED_BACKWARD_COUNT;
            }
        }

        final Long baseFeedSequence = baseFeed == null ? null : baseFeed.getSequence();

        feedsInteractor.retrieveFeeds(baseFeedSequence, isBackward ? count : null,
                isBackward ? null : Integer.valueOf(LOAD_FEED_BACKWARD_COUNT), new Interactor.Callback<Collection<BinderFeed>>() {
                    @Override
                    public void onCompleted(Collection<BinderFeed> feeds) {
                        if (feeds == null) {
                            return;
                        }

                        Log.d(TAG, "loadMoreFeeds, isBackward={}, count={}", isBackward, feeds.size());

                        int index = 0;
                        for (BinderFeed item : feeds) {
                            if (isBackward) {
                                loadedFeeds.add(index, item);
                                index++;
                            } else {
                                loadedFeeds.addLast(item);
                            }
                        }

                        if (!isBackward && feeds.isEmpty()) {
                            loadingNewest = true;
                        }

                        if (mView != null) {
                            mView.onLoadMoreData(new ArrayList<BinderFeed>(feeds), isBackward, isRefresh);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.d(TAG, "loadMoreFeeds, isBackward={}, error={}, message={}",
                                isBackward, errorCode, message);
                    }
                });
    }

    /**
     * The name comes from the first page's file, or from its sequence when there is none. Type 70
     * adds .mp4 and type 20 adds .html. Without a PDF, everything from the first dot on is dropped
     * and .pdf is added. Example: report.docx becomes report.pdf, and a.b.c becomes a.pdf. The URL
     * is built like the single-resource overload, from downloadBaseString and the &t= tail.
     */
    @Override
    public void requestDownloadUrl(final String downloadBaseString, final List<BinderPage> binderPages, final boolean hasPdf) {
        Log.d(TAG, "requestDownloadUrl(), url={}", downloadBaseString);
        if (binderPages == null || binderPages.isEmpty()) {
            return;
        }
        BinderPage tempPage = binderPages.get(0);
        final BinderFile file = tempPage.getFile();
        String filename = null;
        if (file != null) {
            filename = file.getName();
        }
        if (TextUtils.isEmpty(filename)) {
            filename = String.valueOf(tempPage.getSequence());
        }

        if (tempPage.getType() == 70) {
            filename = filename + ".mp4";
        }
        if (tempPage.getType() == 20) {
            filename = filename + ".html";
        }

        if (!hasPdf) {
            if (filename.contains(".")) {
                filename = filename.substring(0, filename.indexOf("."));
            }
            filename += ".pdf";
        }
        final String fileName = filename;
        if (mView != null) {
            mView.showProgress();
        }
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderInteractor.getBinder(), null, null);
        fileFolderInteractor.requestPublicViewUrl(null, binderPages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewPublicUrl, String pictureUrl, String downLoadUrl) {
                Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewPublicUrl, pictureUrl, downLoadUrl);
                String downloadUrl = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binder.getBinderId() + downloadBaseString;
                downloadUrl = downloadUrl + downLoadUrl.substring(downLoadUrl.lastIndexOf("&t="), downLoadUrl.length());
                if (mView != null) {
                    mView.hideProgress();
                    mView.onRequestDownloadUrlSuccess(downloadUrl, fileName, file);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
                if (mView != null) {
                    mView.hideProgress();
                    mView.onRequestDownloadUrlFailed(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Matches by identity first, then by BinderUtil.isSameUserBinder against this presenter's
     * binder.
     */
    private boolean isCurrentBinder(UserBinder userBinder) {
        if (userBinder != null) {
            if (userBinder == binder) {
                return true;
            }
            return BinderUtil.isSameUserBinder(binder, userBinder);
        }
        return false;
    }

    /**
     * Only the first suspended tag in the batch is read. A value of "1" marks the chat suspended
     * and any other value clears it, after which the view, the pending banner and the send UI are
     * refreshed. A batch without that tag changes nothing.
     */
    private void updateSuspendedState(List<BinderTag> binderTags) {
        if (binderTags != null) {
            for (BinderTag binderTag : binderTags) {
                if (binderTag.getName().equals("API_BELRAZO_SOCIAL_SUSPENDED")) {
                    socialSuspended = "1".equals(binderTag.getValue());
                    if (mView != null) {
                        mView.updateSuspendedState(socialSuspended);
                    }
                    updateRelationPending();
                    updateChatUI();
                    break;
                }
            }
        }
    }

    /**
     * Unlike clearUnreadMessagesNotCareFront, this marks the binder read only while the chat is in
     * front, but it cancels the notification either way.
     */
    private void markBinderRead(boolean force) {
        if (binder != null && front) {
            binder.markAsRead(force, null);
        }
        if (binder != null) {
            MEPNotificationHelper.getInstance().cancel(binder.getBinderId());
        }
    }

    /**
     * Static, so it needs no presenter state. Only ACD binders whose routing status is not
     * exempted by ignoreToCheckOfficeStatus look at the app's office status, and a status of 60
     * counts as closed.
     */
    static boolean isOfficeClosed(BinderObject binderObject) {
        boolean isClosed = false;
        if (binderObject != null && binderObject.isACD() &&
                !MEPClientInternal.ignoreToCheckOfficeStatus((int) binderObject.getRoutingStatus())) {
            int status = ApplicationDelegate.getInstance().getOfficeStatus().get();
            Log.d(TAG, "isOfficeClosed: office status={}", status);
            if (status == 60) {
                isClosed = true;
            }
        }
        return isClosed;
    }

    /**
     * Fires only when a view exists and the host registered a chat-deleted listener.
     */
    private void notifyChatDeleted() {
        if (mView != null && chatController != null && chatController.getOnChatDeleteEventListener() != null) {
            chatController.getOnChatDeleteEventListener().onEvent(null);
        }
    }

    /**
     * Handles only module 2 with a BinderFileVO entity. A BinderFile carrying just the id and
     * object id is enough for the move. The target binder is the event source, the folder may be
     * null, and new names come from arg_file_list.
     */
    private void moveFilesFromEvent(ActionEvent actionEvent) {
        Bundle args = actionEvent.getArguments();
        if (args == null) {
            return;
        }
        int module = args.getInt("action_module");
        if (module != 2) {
            return;
        }

        Object entityVO = Parcels.unwrap(args.getParcelable("entity"));
        if (!(entityVO instanceof BinderFileVO)) {
            return;
        }

        BinderFile file = new BinderFile();
        file.setId(((BinderFileVO) entityVO).getItemId());
        file.setObjectId(((BinderFileVO) entityVO).getObjectId());
        List<BinderFile> fileList = new ArrayList<>();
        fileList.add(file);
        final UserBinder targetBinder = (UserBinder) actionEvent.getSource();
        BinderFolderVO folderVO = (BinderFolderVO) Parcels.unwrap(actionEvent.getArguments().getParcelable("BinderFolderVO"));
        final BinderFolder targetFolder = (folderVO != null) ? folderVO.toBinderFolder() : null;
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);

        List<String> newFileNames = BinderFileUtil.getNextNames(fileList, args.getStringArrayList("arg_file_list"));
        interactor.moveFiles(fileList, targetBinder, targetFolder, newFileNames, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (mView != null) {
                    mView.onFileMoveSuccess(targetBinder);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (mView != null) {
                    mView.onFileMoveFailed();
                }
                Log.e(TAG, "Error when moveFiles: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    /**
     * Example: with 0 stored, a member reporting 500 redraws the line at 500; a second report of
     * 500 does nothing; and a report of 0 stores 0 without redrawing.
     */
    private void updateUnreadLine(BinderMember binderMember) {
        if (binderMember != null) {
            long time = binderMember.getFirstUnreadFeedTime();
            if (time != firstUnreadTime && time != 0) {
                if (mView != null) {
                    mView.updateNewMessageLine(time);
                }
            }
            firstUnreadTime = time;
        }
    }

    /**
     * Applies to inbox binders only. A tag for the current user decides directly, with "0" showing
     * the tip. Without such a tag, internal users see the tip, and external users see it only if
     * the capability helper allows copy-to or forwarding. A null batch changes nothing.
     */
    private void updateInboxTip(List<BinderTag> binderTags) {
        if (!binderObject.isInbox()) {
            return;
        }
        if (binderTags != null) {
            for (BinderTag binderTag : binderTags) {
                if (binderTag.getName().equals("MXInboxTipShownFlag_" + MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId())) {
                    if (mView != null) {
                        mView.showInboxTip("0".equals(binderTag.getValue()));
                    }
                    return;
                }
            }
            boolean showInboxTag = true;
            if (MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser()) {
                BinderCapabilityHelper helper = new BinderCapabilityHelper(binderObject, ownerHasDelegate());
                showInboxTag = helper.canCopyTo() || helper.canForwardMessage();
            }
            if (mView != null) {
                mView.showInboxTip(showInboxTag);
            }
        }
    }

    /**
     * One-shot helper with its own binder interactor. It shows progress, reports the public link
     * or the failure to the presenter's view, and cleans up its interactor after success, after
     * failure, or when no recording is found.
     */
    private class MeetRecordSharer {
        private final BinderFeed feed;
        private final long sequence;
        private final BinderInteractor interactor;

        MeetRecordSharer(BinderFeed feed, long messageId) {
            this.feed = feed;
            sequence = messageId;
            interactor = new BinderInteractorImpl();
            // Either an up-to-date load success or a later up-to-date signal starts the share.
            interactor.init(new BinderInteractor.EmptyOnBinderCallback() {
                @Override
                public void onBinderLoadSuccess(boolean upToDate) {
                    if (upToDate) {
                        shareMeetRecord();
                    }
                }

                @Override
                public void onBinderUpToDate() {
                    shareMeetRecord();
                }
            });
        }

        /**
         * Looks up the recording resource by sequence on the loaded binder and requests its public
         * view URL for sharing.
         */
        private void shareMeetRecord() {
            final BinderResource binderResource = interactor.getMeetRecordResource(sequence);
            if (binderResource == null) {
                closeInteractor();
                return;
            }
            showProgress();
            interactor.fetchPublicViewUrl(binderResource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewPublicUrl, String pictureUrl, String downLoadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewPublicUrl, pictureUrl, downLoadUrl);
                    if (mView != null) {
                        mView.onResourceRequestPublicViewUrlSuccess(feed, viewPublicUrl, pictureUrl, downLoadUrl);
                    }
                    hideProgress();
                    closeInteractor();
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, errorMessage);
                    if (mView != null) {
                        mView.onResourceRequestPublicViewUrlFailed(errorCode, errorMessage);
                    }
                    hideProgress();
                    closeInteractor();
                }
            });
        }

        private void loadBinder(UserBinder binder) {
            interactor.load(binder, null);
        }

        private void closeInteractor() {
            interactor.cleanup();
        }
    }

}
