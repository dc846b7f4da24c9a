/*
 * Hosts the chat timeline of one conversation as a fragment in an MVP setup. A ChatPresenterImpl
 * built in onCreate loads and changes feeds and calls back through the ChatView methods, while
 * ChatAdapter renders them in a ListView whose footer holds the load-more spinner. Input goes from
 * the mention-aware text box, the add-file and emoji panels and the voice button, through
 * sendMessage or the recording methods, into presenter calls; edits reuse the same box with
 * editingFeed set. Long-pressing a row builds a context menu whose item ids handleContextMenuItem
 * acts on, and destructive actions go through tagged AlertDialogFragments handled in
 * onClickPositive. Order matters: onCreate, onCreateView, then onViewCreated wires every widget
 * and ends with mPresenter.onViewCreate, and onDestroyView saves the draft.
 */
package com.belrazo.binder.ui.chat;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.databinding.Observable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.card.MaterialCardView;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.branding.widget.BrandingImageView;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.PingUserAlertsManager;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.util.URLPreviewUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.AudioRecordProgressDialog;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.mepsdk.widget.MXActionBanner;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.util.Log;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.widget.AdapterView;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.BinderCapabilityHelper;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderReferenceUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.mepsdk.R;
import java.util.List;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.UserBinderVO;
import ext.org.apache.commons.lang3.StringUtils;
import ext.org.apache.commons.lang3.time.DateFormatUtils;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import org.parceler.Parcels;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXViewModelFactory;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import org.greenrobot.eventbus.EventBus;
import android.net.Uri;
import android.os.Build;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.emoji.Emojicon;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.page.ContactFileDetailsFragment;
import com.belrazo.binder.ui.util.ContactFileUtil;
import com.belrazo.binder.ui.util.PostActivityUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.impl.MEPChatImpl;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.mepsdk.internal.JoinMeetAction;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import ezvcard.VCard;
import android.view.MotionEvent;
import androidx.lifecycle.Observer;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.mepsdk.data.DataState;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.CheckBox;
import com.bumptech.glide.Glide;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.DateFormatNewUtil;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.eventbus.SwitchBinderEvent;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.SnackbarUtil;
import java.util.Arrays;
import org.greenrobot.eventbus.Subscribe;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.view.Gravity;
import android.view.animation.Animation;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.core.ACLManager;
import com.belrazo.util.IOUtilsCompat;
import java.io.FileInputStream;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import java.io.File;
import android.content.res.ColorStateList;
import android.view.GestureDetector;
import androidx.core.view.GestureDetectorCompat;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import com.google.gson.Gson;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.binder.model.util.CollectionUtil;
import com.belrazo.binder.ui.action.NewActionActivity;
import com.belrazo.binder.ui.pageview.EditableByActivity;
import com.belrazo.binder.ui.share.ShareMenuHelper;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.mepsdk.widget.mxdatepicker.MXDatePickerDialog;
import java.util.Calendar;

public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView,View.OnClickListener, View.OnFocusChangeListener,ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, ChatPendingClientTipViewHolder.OnActionListener, ACDStatusViewHolder.StatusListener {
    /**
     * Key pattern for the per-binder draft, formatted with the binder id; restoreDraft and
     * saveDraft build the same key from an equal literal, so changing one without the other would
     * orphan saved drafts.
     */
    public final static String DRAFT_FOR_CHAT_INPUT = "C_%s";
    /**
     * Record-button states that updateRecordButton receives as bare literals: 101 (normal) and 102
     * (pre-record) both draw the plain record icon, 103 (hold) draws the branded circle, 104
     * (recording) draws the stop icon.
     */
    public final static int RECORD_STATE_HOLD                               = 103;
    public final static int RECORD_STATE_NORMAL                             = 101;
    public final static int RECORD_STATE_PRE_RECORD                         = 102;
    public final static int RECORD_STATE_RECORDING                          = 104;
    public final static String TAG =   "ChatFragment";
    public final static String TAG_DESCRIPTION_EDITOR = "descriptionEditor";
    /**
     * Read by onTouch as a drag distance in pixels: a move of more than 20 px from the touch-down
     * point in either axis suppresses the row context menu.
     */
    private static int pageSize = 20;

    /**
     * Voice feed for the recording in progress. startRecording sets it, discardRecording clears
     * it, uploadRecording reads it to send the audio, and notifyItemsAdded clears it when that
     * same feed object appears in an added batch.
     */
    private   DecoratedFeed pendingFeed;
    /**
     * Whether emptyHeaderView is currently attached as a list header; toggleHeaderEmptyView and
     * onUserRelationPending check it so the view is added at most once and removal resets it.
     */
    private boolean emptyHeaderAdded = false;
    /**
     * Inflated in onCreateView and added to the list with addFooterView; it contains
     * loadingFootView, and isLastPosition treats the list as scrolled to its end when this view is
     * the last laid-out child.
     */
    private   View headerView;
    private   TextView inboxFromText;
    private   View deactivatedView;
    private   LinearLayout inboxWarnLayout;
    private   FlexibleRichTextView topicTextView;
    private   TextView inboxContentText;
    private   AlertDialogFragment alertDialog;
    private   LinearLayout footerLayout;
    private   LinearLayout bannerLayout;
    /**
     * Touch-down coordinates recorded by onTouch; each move is measured against them to decide
     * whether the press became a drag.
     */
    private   float downX;
    private   RelativeLayout jumpToLatestContainer;
    private   float downY;
    /**
     * Package-visible adapter for the feed rows. It is created in onViewCreated and set to null in
     * onDestroy, which is why the view callbacks null-check it before use.
     */
    ChatAdapter chatAdapter;
    /**
     * True from startRecording until stopRecording or discardRecording. It keeps the 200 ms
     * progress ticks running, changes how touch events on the record buttons are read, and stops
     * handleFeedSwipe from releasing the rotation lock mid-recording.
     */
    private   boolean recording;
    private   View bottomBarView;
    private   AlphaAnimation blinkAnimation;
    private boolean isLoadingMore = false;
    private   ProgressBar loadingProgressBar;
    private   ImageView recordIndicator;
    private   boolean hasInitialized;
    private   SwipeRefreshLayout swipeRefreshLayout;
    private   TextView statusText;

    // mention
    private MentionedPeopleAdapter mentionAdapter;
    /**
     * Host callbacks used for opening to-dos, adding members from the beginning card and jumping
     * to a copy target. It arrives through setDelegate and may stay null, so every use is
     * null-checked.
     */
    private   ConversationModelDelegate conversationDelegate;
    private   MXActionBanner actionBanner;
    private   Button sendButton;
    private   TextView newMessageText;
    private   View chatControlLayout;
    private   BrandingImageView brandingImageView;
    /**
     * Dialog shown while the classic hold-to-talk button is held; when the 59.8 s limit ends a
     * recording outside the default layout, the progress tick resets it before stopping.
     */
    private   AudioRecordProgressDialog audioRecordDialog;
    /**
     * Controller registered by the host under the binder id and the key "ChatController". When
     * present, its listeners take over actions such as joining or editing meets, adding files, 2FA
     * checks, copy events and avatar long presses, and its ChatConfig overrides several feature
     * flags.
     */
    private   ChatControllerImpl chatController;
    private   ChatConfig chatConfig;

    /* Record/Playback voice feed */
    private VoiceFeedHelper voiceFeedHelper;
    private   LinearLayout attachmentContainer;
    private   LinearLayout attachPanel;
    private   LinearLayout emojiPanel;
    private   TextView titleText;
    private   EmojiconsFragment emojiconsFragment;
    private   TextView subtitleText;
    private   CheckableImageButton emojiButton;
    /**
     * Link preview parsed in the background by the MSG_UPDATE_LINKS_PREVIEW_SHOW step.
     * buildUrlPreview reuses it only when its URL matches the URL in the text being sent, and
     * sendMessage clears it after each send so a stale preview cannot attach to a later message.
     */
    private   URLPreviewUtil.URLPreviewData urlPreviewData;
    private   ImageView headerIcon;
    private   TextView recordHintText;
    private   RelativeLayout contentLayout;
    private   View inputTextLayout;
    private   BrandingImageButton addButton;
    private   View footerView;
    private   View emptyView;
    private   ImageView avatarView;
    private   View recordView;
    private   View dividerView;
    private   View cancelView;
    /**
     * Holder for the pending-client banner: it shows relation status, switches to in-progress
     * while invitations are resent, and its button type is set from activity results and resend
     * outcomes.
     */
    private   ChatPendingClientTipViewHolder pendingClientTipHolder;
    private   MaterialCardView cardView;
    /**
     * Activity-scoped view model for the pending-client state of this binder, obtained through a
     * factory that supplies the per-binder instance; its info value is reset to 0 on create and
     * whenever the relation stops being pending.
     */
    private   ChatClientPendingViewModel clientPendingViewModel;
    private   FlexibleRichTextView previewTextView;
    private   View pendingView;
    private   View previewLayout;
    private   BrandingImageButton sendButton2;
    private   ACDStatusViewHolder acdStatusHolder;
    private   ImageButton voiceButton;
    private   UserBinder userBinder;
    private   LinearLayout inputContainer;
    /* UI Data */
    private EmojiconAutoMentionedTextView inputEditText;
    private   FileImportFragment fileImportFragment;
    private   PingUserAlertsManager pingUserAlertsManager;
    /**
     * Package-visible list of feed rows; headers for the description or empty space may be added
     * above the feeds, and the load-more view sits in the footer.
     */
    ListView listView;
    private   LinearLayout pendingLayout;
    private   TextView pendingTitleText;
    private   LinearLayout newMessageBadge;
    private   TextView pendingContentText;
    private   TextView newMessageBadgeText;
    /**
     * Fragment-scoped view model that listens to binder changes and performs backup-user
     * invitations; onStart observes its invite and member-created states.
     */
    private   BinderViewModel binderViewModel;

    /**
     * Comment text captured when editing starts. The save button compares the edited text against
     * it and simply cancels when nothing changed, avoiding a no-op update.
     */
    private String chatDraftId = null;
    /**
     * Typing-indicator handler created in onViewCreated: what 1 updates the set of typing members
     * and the label, what 2 hides the label and clears the set. onDestroy removes its pending
     * messages.
     */
    private   Handler handler;
    private   View mentionView;
    private   int chatMode = 2;
    private   boolean holdTalkPressed = false;
    /**
     * Members currently shown as typing, mapped to the time of their last typing notice. The
     * typing handler and onDestroy both change it inside synchronized blocks on the fragment.
     */
    private Map<BinderMember, Long> memberTimestamps = new HashMap<>();
    /**
     * Time of the last typing notice sent to the presenter; onTextChanged sends another only when
     * more than 4 seconds have passed, and sendMessage resets it to 0 so the first keystroke after
     * a send notifies at once.
     */
    private   long lastClickTime = 0;
    private   DecoratedFeed selectedFeed = null;
    private   BinderFile selectedFile = null;
    private   BinderPage selectedPage = null;
    private   BinderFeed editingFeed = null;
    /**
     * Text from the "message" argument on a fresh start. sendInitMessage sends it once, only if
     * the ACL allows chat messages, and then clears it; a restored fragment never reads it, so it
     * is not sent twice.
     */
    private   String initMessage = null;
    /**
     * Set when the text first contains "@" so reloadMentionList runs once, and cleared whenever
     * the input becomes empty, which allows the next "@" to reload again.
     */
    private   boolean isScrolling = false;
    private   float moveX = 0.0F;
    private   float moveY = 0.0F;
    private   int[] location = new int[2];
    /**
     * Unread count behind the jump-to-unread badge. It starts from the binder's unread feed count
     * when no target feed or sequence was given, and setListItems sets it to 0 when the binder has
     * neither a first-unread nor a last-accessed time.
     */
    private   int lastUnreadIndex = 0;
    /**
     * Side padding last applied by the layout-change listener, so padding is reset and the adapter
     * redrawn only when the computed value actually changes.
     */
    private   int horizontalPadding = 0;
    /**
     * Set by onTouch once a press moves farther than pageSize, so a scroll that ends as a long
     * press opens no menu; every down and up event clears it again.
     */
    private   boolean contextMenuDisabled = false;
    private   boolean autoScrollEnabled = true;
    /**
     * Once the unread badge is tapped, scrolled past or closed by marking a feed unread,
     * updateUnreadIndicator keeps it hidden for the rest of this fragment's life.
     */
    private boolean badgeDismissed = false;

    // Refreshes the ACD status and the chat UI when the office status changes
    private Observable.OnPropertyChangedCallback officeStatusCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // The callback is added in onViewCreated only for ACD binders and removed in
            // onDestroyView; comparing the sender with the shared office status ignores changes
            // reported by other observables.
            if (sender == ApplicationDelegate.getInstance().getOfficeStatus()) {
                if (acdStatusHolder != null) {
                    acdStatusHolder.refreshACDStatus();
                }
                Log.d(TAG, "Office status changed");
                if (mPresenter != null) {
                    mPresenter.updateChatUI();
                }
            }
        }
    };

    private TextView titleView;

    // Builds the long-press menu for the feed under the pressed list row
    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        // Builds the long-press menu for one row. Every item goes into group 1, which
        // onContextItemSelected requires, and each item id is the same number
        // handleContextMenuItem switches on, so an id must keep its meaning in both places.
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            // Set by onTouch when the press turned into a drag; returning here leaves the menu
            // empty, so nothing is shown.
            if (contextMenuDisabled) {
                return;
            }
            ChatFragment.super.onCreateContextMenu(menu, v, menuInfo);
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The menu position counts header rows, so the item is taken from the list view, whose
            // wrapped adapter accounts for headers and footers, rather than from chatAdapter
            // directly.
            DecoratedFeed decoFeed = (DecoratedFeed) listView.getItemAtPosition(
                    info.position);
            // Header and footer rows yield null here, and no menu is built for them.
            if (decoFeed == null) {
                return;
            }
            // Opening a menu on any row ends an edit in progress and restores the normal input bar
            // before items are chosen.
            cancelEditing();

            int feedType = decoFeed.getFeedType();
            BinderFeed feed = decoFeed.getOriginalFeed();
            int feedStatus = feed.getType();
            boolean isBookmarked = false;
            BinderFlow flow = feed.getFlow();
            if (flow != null) {
                isBookmarked = flow.isBookmarked();
            }
            // Favorite state of the feed; it picks the label for item 110, and
            // handleContextMenuItem toggles it through toggleFavorite regardless of label.
            boolean bmscomment = feed.isFavorite();

            // Capability checks combine the feed's binder object with whether the owner has a
            // delegate; nearly every item below also depends on one of these checks.
            BinderCapabilityHelper binderCapabilityHelper = new BinderCapabilityHelper(feed.getBinderObject(), mPresenter.ownerHasDelegate());

            // Three separate time windows from ChatConfig: one for editing comments, one for
            // deleting comments and one for deleting files. A feed outside a window loses that
            // item even if the capability allows it.
            boolean canEditComment = BinderFeedUtil.isEditOrDeleteTimeValid(feed, BinderUtil.getCommentEditExpireTime(chatConfig));
            boolean canDeleteComment = BinderFeedUtil.isEditOrDeleteTimeValid(feed, BinderUtil.getCommentDeleteExpireTime(chatConfig));
            boolean canDeleteFile = BinderFeedUtil.isEditOrDeleteTimeValid(feed, BinderUtil.getFileDeleteExpireTime(chatConfig));

            // The feature flag gives the default, and a host ChatConfig, when present, overrides
            // it; when the result is false, feed types 1 and 0 get no menu at all.
            boolean enableShowMenuForTextAudioMassage = Flaggr.getInstance().isEnabled(R.bool.enable_show_menu_for_text_audio_massage);
            if (chatConfig != null) {
                enableShowMenuForTextAudioMassage = chatConfig.isMessageFeedMenuEnabled();
            }

            // One branch per feed type. Feed type 1 offers reply and bookmark only when it has a
            // flow, then favorite, copy to (103), copy (100), edit (111), add to-do (104),
            // approval, acknowledgement, pin, link-preview removal, delete (101) and mark as
            // unread.
            if (feedType == 1) {
                if (!enableShowMenuForTextAudioMassage) {
                    return;
                }
                if (flow != null) {
                    if (binderCapabilityHelper.canReplyComment()) {
                        menu.add(1, 102, 0,
                                getString(R.string.Reply));
                    }
                    if (binderCapabilityHelper.canBookmark()) {
                        // Flow bookmark items: 116 removes and 112 sets the bookmark through
                        // setFlowBookmark, chosen by the flow's current bookmark state.
                        if (isBookmarked) {
                            menu.add(1, 116, 0,
                                    getString(R.string.Remove_bookmark));
                        } else {
                            menu.add(1, 112, 0,
                                    getString(R.string.Bookmark));
                        }
                    }
                }
                // Item 110 is independent of the flow bookmark above and toggles the feed's
                // favorite flag.
                if (binderCapabilityHelper.canFavorite()) {
                    menu.add(1, 110, 0,
                            getString(bmscomment ? R.string.Remove_bookmark : R.string.Bookmark));
                }

                if (binderCapabilityHelper.canForwardMessage()) {
                    menu.add(1, 103, 0, getString(R.string.Copy_to));
                }

                if (binderCapabilityHelper.canCopyMessage()) {
                    menu.add(1, 100, 0, getString(R.string.Copy));
                }

                // Edit needs all three: the feed is inside the comment-edit window, BinderFeedUtil
                // allows editing it, and the binder capability allows edits; item 111 loads the
                // comment into the input box.
                if (canEditComment && BinderFeedUtil.canEdit(feed) && binderCapabilityHelper.canEdit()) {
                    menu.add(1, 111, 0, getString(R.string.Edit));
                }
                if (binderCapabilityHelper.canAddTodo()) {
                    menu.add(1, 104, 0,
                            getString(R.string.Add_a_To_Do));
                }

                if (binderCapabilityHelper.canCreateApproval()) {
                    menu.add(1, 147, 0,
                            getString(R.string.create_approval));
                }

                if (binderCapabilityHelper.canCreateAcknowledgement()) {
                    menu.add(1, 148, 0,
                            getString(R.string.create_acknowledgement));
                }

                if (binderCapabilityHelper.canPin()) {
                    // The Pin or Unpin label follows whether the comment already has a pin id;
                    // item 143 in handleContextMenuItem decides the direction with the same check.
                    menu.add(1, 143, 0, !TextUtils.isEmpty(feed.getBinderComment().getPinId()) ? getString(R.string.Unpin) : getString(R.string.Pin));
                }

                if (binderCapabilityHelper.canRemoveLinkPreview(feed.getBinderComment())) {
                    menu.add(1, 144, 0, getString(R.string.Remove_Link_Preview));
                }

                // Only the label depends on the recall flag; item 101 follows the same delete path
                // whichever label is shown.
                if (canDeleteComment && BinderFeedUtil.canDelete(feed) && binderCapabilityHelper.canDelete()) {
                    menu.add(1, 101, 0,
                            Flaggr.getInstance().isEnabled(R.bool.enable_recall) ? getString(R.string.Recall) : getString(R.string.Delete));
                }
                // Mark as unread (141) is offered only for feeds sent by other users; the same
                // check repeats in most branches below.
                if (!feed.isSentFromMyself()) {
                    menu.add(1, 141, 0,
                            getString(R.string.Mark_as_Unread));
                }
            } else if (feedType == 0) {
                // Feed type 0 gets the same reply, bookmark and favorite items, but its delete
                // item is 105, which in handleContextMenuItem also stops playback if this feed is
                // playing.
                if (!enableShowMenuForTextAudioMassage) {
                    return;
                }
                if (flow != null) {
                    if (binderCapabilityHelper.canReplyComment()) {
                        menu.add(1, 102, 0,
                                getString(R.string.Reply));
                    }
                    if (binderCapabilityHelper.canBookmark()) {
                        if (isBookmarked) {
                            menu.add(1, 116, 0,
                                    getString(R.string.Remove_bookmark));
                        } else {
                            menu.add(1, 112, 0,
                                    getString(R.string.Bookmark));
                        }
                    }
                }
                if (binderCapabilityHelper.canFavorite()) {
                    menu.add(1, 110, 0,
                            getString(bmscomment ? R.string.Remove_bookmark : R.string.Bookmark));
                }
                if (canDeleteComment && BinderFeedUtil.canDelete(feed) && binderCapabilityHelper.canDelete()) {
                    menu.add(1, 105, 0,
                            Flaggr.getInstance().isEnabled(R.bool.enable_recall) ? getString(R.string.Recall) : getString(R.string.Delete));
                }
                if (!feed.isSentFromMyself()) {
                    menu.add(1, 141, 0,
                            getString(R.string.Mark_as_Unread));
                }
            } else if (feedType == 24) {
                // Audio comments get neither Copy nor Edit here, and the same exclusion appears in
                // the branches for feed types 25 and 2.
                boolean isAudioComment = BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed));
                if (feedStatus == 102) {
                    // Favorite is withheld when the flow's base object type is 80; otherwise
                    // status 102 offers favorite, copy, edit (121) and delete (119).
                    if (binderCapabilityHelper.canFavorite() && flow.getBaseObjectType() != 80) {
                        menu.add(1, 110, 0,
                                getString(bmscomment ? R.string.Remove_bookmark : R.string.Bookmark));
                    }

                    if (!isAudioComment && binderCapabilityHelper.canCopyMessage()) {
                        menu.add(1, 100, 0, getString(R.string.Copy));
                    }

                    if (!isAudioComment && canEditComment && BinderFeedUtil.canEdit(feed) && binderCapabilityHelper.canEdit()) {
                        menu.add(1, 121, 0,
                                getString(R.string.Edit));
                    }
                    if (canDeleteComment && BinderFeedUtil.canDelete(feed) && binderCapabilityHelper.canDelete()) {
                        menu.add(1, 119, 0,
                                getString(R.string.Delete));
                    }
                } else if (feedStatus == 260) {
                    // For status 260 a deleted feed gets nothing but mark as unread; otherwise it
                    // offers favorite, copy, edit (121) and delete (124).
                    if (!decoFeed.isDeleted()) {
                        if (binderCapabilityHelper.canFavorite()) {
                            menu.add(1, 110, 0,
                                    getString(bmscomment ? R.string.Remove_bookmark : R.string.Bookmark));
                        }

                        if (!isAudioComment && binderCapabilityHelper.canCopyMessage()) {
                            menu.add(1, 100, 0, getString(R.string.Copy));
                        }

                        if (!isAudioComment && canEditComment && BinderFeedUtil.canEdit(feed) && binderCapabilityHelper.canEdit()) {
                            menu.add(1, 121, 0,
                                    getString(R.string.Edit));
                        }
                        if (canDeleteComment && BinderFeedUtil.canDelete(feed) && binderCapabilityHelper.canDelete()) {
                            menu.add(1, 124,
                                    0, getString(R.string.Delete));
                        }
                    }
                }
                if (!feed.isSentFromMyself()) {
                    menu.add(1, 141, 0,
                            getString(R.string.Mark_as_Unread));
                }
            } else if (feedType == 11) {
                if (!decoFeed.isDeleted()) {
                    BinderTodo todo = feed.getTodo();
                    if (todo != null) {
                        if (binderCapabilityHelper.canReply()) {
                            menu.add(1, 138, 0,
                                    getString(R.string.Reply));
                        }
                        // Favorite and mark as unread appear only for feed status 600 or 601,
                        // while pin requires status 600.
                        if ((feedStatus == 600 || feedStatus == 601) && binderCapabilityHelper.canFavorite()) {
                            menu.add(1, 110, 0,
                                    getString(bmscomment ? R.string.Remove_bookmark : R.string.Bookmark));
                        }
                        // A completed to-do can no longer be copied to another binder (107) or
                        // deleted (108).
                        if (!todo.isCompleted() && binderCapabilityHelper.canCopyTo()) {
                            menu.add(1, 107, 0,
                                    getString(R.string.Copy_to));
                        }
                        if (binderCapabilityHelper.canPin() && feedStatus == 600) {
                            menu.add(1, 143, 0, !TextUtils.isEmpty(todo.getPinId()) ? getString(R.string.Unpin) : getString(R.string.Pin));
                        }

                        // Deleting also needs editable control over this specific to-do, beyond
                        // the general delete capability.
                        if (!todo.isCompleted() && binderCapabilityHelper.canDelete() && binderCapabilityHelper.hasTodoEditableControl(todo)) {
                            menu.add(1, 108, 0,
                                    getString(R.string.Delete));
                        }
                        if (feedStatus == 600 || feedStatus == 601) {
                            if (!feed.isSentFromMyself()) {
                                menu.add(1, 141, 0,
                                        getString(R.string.Mark_as_Unread));
                            }
                        }
                    }
                }
            } else if (feedType == 8 || feedType == 5 || feedType == 10 || feedType == 7 || feedType == 12 || feedType == 28) {
                // Only feeds already on the server get a menu
                if (!feed.isServerFeed()) {
                    return;
                }
                // While the resource is still converting, the web-note, reply and bookmark items
                // are skipped, but favorite, copy address, move, copy, share, download, pin and
                // delete are still evaluated.
                if (!decoFeed.isResourceConverting()) {
                    // Only internal users get the "Editable by" option for web notes
                    BinderPage page = feed.getFirstPage();
                    if (BinderPageUtil.isWebNote(page)) {
                        if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
                            menu.add(1, 142, 0, getString(R.string.Editable_by));
                        }
                    }

                    if (flow != null) {
                        // A file feed without a first page has no preview; Reply on it is offered
                        // only when the enable_comment_on_non_preview_file flag is on.
                        boolean isNonPreviewFile = feed.getFirstPage() == null;
                        Log.d("ChatFragment", "onCreateContextMenu: feedType={}, isNonPreviewFile={}", feedType, isNonPreviewFile);
                        if ((Flaggr.getInstance().isEnabled(R.bool.enable_comment_on_non_preview_file) || !isNonPreviewFile)) {
                            if (binderCapabilityHelper.canReply()) {
                                menu.add(1, 102, 0,
                                        getString(R.string.Reply));
                            }
                        }
                        if (binderCapabilityHelper.canBookmark()) {
                            if (isBookmarked) {
                                menu.add(1, 116, 0,
                                        getString(R.string.Remove_bookmark));
                            } else {
                                menu.add(1, 112, 0,
                                        getString(R.string.Bookmark));
                            }
                        }
                    }
                }
                if (binderCapabilityHelper.canFavorite()) {
                    menu.add(1, 110, 0,
                            getString(bmscomment ? R.string.Remove_bookmark : R.string.Bookmark));
                }
                // First page, or null when the feed has none. Copy address (115) and download
                // (114) use the same page check with opposite results, so the two never appear
                // together.
                BinderPage page = feed.getPages().size() > 0 ? feed.getPages().get(0) : null;
                if (BinderPageUtil.canCopyAddress(page) && binderCapabilityHelper.canCopyAddress()) {
                    menu.add(1, 115, 0,
                            getString(R.string.copy_address));
                }
                // Only feed type 7 gets Copy here, and item 100 copies the web page URL for that
                // type rather than comment text.
                if (feedType == 7) {
                    if (binderCapabilityHelper.canCopyMessage()) {
                        menu.add(1, 100, 0, getString(R.string.Copy));
                    }
                }
                if (binderCapabilityHelper.canMoveTo()) {
                    menu.add(1, 140, 0,
                            getString(R.string.Move_to));
                }

                if (binderCapabilityHelper.canCopyTo()) {
                    menu.add(1, 117, 0,
                            getString(R.string.Copy_to));
                }

                if (binderCapabilityHelper.canShare()) {
                    menu.add(1, 113, 0,
                            getString(R.string.Share));
                }

                if (binderCapabilityHelper.canAddTodo()) {
                    menu.add(1, 139, 0,
                            getString(R.string.Add_a_To_Do));
                }

                if (binderCapabilityHelper.canCreateApproval()) {
                    menu.add(1, 149, 0,
                            getString(R.string.create_approval));
                }

                if (binderCapabilityHelper.canCreateAcknowledgement()) {
                    menu.add(1, 150, 0,
                            getString(R.string.create_acknowledgement));
                }

                if (!BinderPageUtil.canCopyAddress(page) && binderCapabilityHelper.canDownload()) {
                    menu.add(1, 114, 0,
                            getString(R.string.Download));
                }

                if (binderCapabilityHelper.canPin()) {
                    menu.add(1, 143, 0, !TextUtils.isEmpty(feed.getFile().getPinId()) ? getString(R.string.Unpin) : getString(R.string.Pin));
                }

                // File delete (136) needs the file-delete window, the file's own delete rule and
                // the delete-file capability.
                if (canDeleteFile && BinderFileUtil.canDeleteFile(feed.getFile()) && binderCapabilityHelper.canDeleteFile()) {
                    menu.add(1, 136, 0,
                            getString(R.string.Delete));
                }

                if (!feed.isSentFromMyself()) {
                    menu.add(1, 141, 0,
                            getString(R.string.Mark_as_Unread));
                }
            } else if (feedType == 25) {
                if (!decoFeed.isDeleted()) {
                    if (binderCapabilityHelper.canFavorite()) {
                        menu.add(1, 110, 0,
                                getString(decoFeed.getOriginalFeed().isFavorite() ? R.string.Remove_bookmark : R.string.Bookmark));
                    }
                    // Type 605 feeds are handled like comments, with copy, edit (125) and delete
                    // (126); other feeds of feed type 25 go through their to-do reference instead.
                    if (feed.getType() == 605) {
                        boolean isAudioComment = BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed));
                        if (!isAudioComment && binderCapabilityHelper.canCopyMessage()) {
                            menu.add(1, 100, 0, getString(R.string.Copy));
                        }

                        if (!isAudioComment && BinderFeedUtil.canEdit(feed) && binderCapabilityHelper.canEdit() && canEditComment) {
                            menu.add(1, 125, 0, getString(R.string.Edit));
                        }
                        if (BinderFeedUtil.canDelete(feed) && binderCapabilityHelper.canDelete() && canDeleteComment) {
                            menu.add(1, 126, 0, getString(R.string.Delete));
                        }
                        if (!feed.isSentFromMyself()) {
                            menu.add(1, 141, 0,
                                    getString(R.string.Mark_as_Unread));
                        }
                    } else {
                        BinderReference todoReference = feed.getTodoReference();
                        // A deleted reference returns here, leaving only the favorite item added
                        // above.
                        if (todoReference.isDeleted()) {
                            return;
                        }
                        if (binderCapabilityHelper.canCopyTo()) {
                            menu.add(1,
                                    128, 0,
                                    getString(R.string.Copy_to));
                        }

                        if (binderCapabilityHelper.canShare()) {
                            menu.add(1, 130, 0, getString(R.string.Share));
                        }

                        if (BinderReferenceUtil.canSaveToAlbum(todoReference) && binderCapabilityHelper.canDownload()) {
                            menu.add(1, 132, 0, getString(R.string.Download));
                        }

                        // Deletable only while every referenced file is still within its delete window
                        boolean canDelete = true;
                        List<EntityBase> fileList = todoReference.getFiles();
                        long expireTime = BinderUtil.getFileDeleteExpireTime(chatConfig);
                        if (fileList != null) {
                            // Entries may be files or pages, and a page is checked through its
                            // file. Example: with two files where the second is older than the
                            // delete window, canDelete becomes false and item 127 is not offered.
                            for (EntityBase entity : fileList) {
                                BinderFile file = null;
                                if (entity instanceof BinderFile) {
                                    file = (BinderFile) entity;
                                } else if (entity instanceof BinderPage) {
                                    file = ((BinderPage) entity).getFile();
                                }

                                if (!BinderFileUtil.isEditOrDeleteTimeValid(file, expireTime)) {
                                    canDelete = false;
                                    break;
                                }
                            }
                        }
                        // Delete (127) additionally requires the to-do to be open, the reference
                        // to allow deletion and the delete capability.
                        if (!feed.getTodo().isCompleted() && canDelete && BinderReferenceUtil.canDelete(todoReference) && binderCapabilityHelper.canDelete()) {
                            menu.add(1, 127, 0, getString(R.string.Delete));
                        }

                        if (!feed.isSentFromMyself()) {
                            menu.add(1, 141, 0,
                                    getString(R.string.Mark_as_Unread));
                        }
                    }
                }
            } else if (feedType == 9) {
                // Deleted meets get no menu.
                if (feed.isMeetDeleted()) {
                    return;
                }
                if (flow != null) {
                    if (binderCapabilityHelper.canReply()) {
                        menu.add(1, 102, 0,
                                getString(R.string.Reply));
                    }
                }
                // Feeds of type 804 get no Share item but may be marked unread below; other meet
                // feeds get Share (113) when the share-meet capability allows.
                if (feed.getType() == 804) {
                    Log.w("ChatFragment", "onCreateContextMenu: ignore to share meet record resource!");
                } else if (binderCapabilityHelper.canShareMeet()) {
                    menu.add(1, 113, 0,
                            getString(R.string.Share));
                }
                UserBinder meet = feed.getMeet();
                // Edit (118) needs write access to the meet as well as the meet-edit check and the
                // edit capability.
                boolean canDeleteMeet = BinderUtil.canWrite(meet);
                if (BinderUtil.canEditMeet(meet) && binderCapabilityHelper.canEdit() && canDeleteMeet) {
                    menu.add(1, 118, 0,
                            getString(R.string.Edit));
                }

                if (!feed.isSentFromMyself() && feed.getType() == 804) {
                    menu.add(1, 141, 0,
                            getString(R.string.Mark_as_Unread));
                }
            } else if (feedType == 22) {
                SignatureFile signatureFile = feed.getSignatureFile();
                // Without a signature file there is nothing to act on, so the menu stays empty.
                if (signatureFile == null) return;
                int signStatus = signatureFile.getSignStatus();
                // Sign status 40 offers only Reply; statuses 0 and 20, and 30 when the user signed
                // it, get the fuller set below.
                if (signStatus == 40 && flow != null && binderCapabilityHelper.canReplySignature()) {
                    menu.add(1, 102, 0, getString(R.string.Reply));
                }
                if (signStatus == 0 || signStatus == 20
                        || (signStatus == 30 && feed.isSelfSigned())) {
                    if (flow != null) {
                        if (binderCapabilityHelper.canReplySignature()) {
                            menu.add(1, 102, 0, getString(R.string.Reply));
                        }
                        if (binderCapabilityHelper.canBookmark()) {
                            if (isBookmarked) {
                                menu.add(1, 116, 0, getString(R.string.Remove_bookmark));
                            } else {
                                menu.add(1, 112, 0, getString(R.string.Bookmark));
                            }
                        }
                    }
                    // Favorite is withheld while the sign status is 0.
                    if (signStatus != 0 && binderCapabilityHelper.canFavorite()) {
                        menu.add(1, 110, 0, getString(bmscomment ? R.string.Remove_bookmark : R.string.Bookmark));
                    }
                    SignatureFile originalSignatureFile = feed.getOriginalSignatureFile();

                    // Pin needs the user to have signed or the status to be 20, and reads the pin
                    // id from the original signature file.
                    if (binderCapabilityHelper.canPin() && (feed.isSelfSigned() || signStatus == 20)) {
                        menu.add(1, 143, 0, !TextUtils.isEmpty(originalSignatureFile.getPinId()) ? getString(R.string.Unpin) : getString(R.string.Pin));
                    }

                    if (BinderFileUtil.canDeleteSignature(originalSignatureFile) && binderCapabilityHelper.canDeleteSignature() && canDeleteFile) {
                        menu.add(1, 135, 0, getString(R.string.Delete));
                    }
                }
                // Mark as unread for signature feeds only at status 20 or 30.
                if ((signStatus == 20
                        || signStatus == 30) && !feed.isSentFromMyself()) {
                    menu.add(1, 141, 0,
                            getString(R.string.Mark_as_Unread));
                }
            } else if (feedType == 15) {
                if (binderCapabilityHelper.canReply()) {
                    menu.add(1, 102, 0,
                            getString(R.string.Reply));
                }
                if (binderCapabilityHelper.canFavorite()) {
                    menu.add(1, 110, 0,
                            getString(bmscomment ? R.string.Remove_bookmark : R.string.Bookmark));
                }
                // Edit (122) is skipped when the flow's base object is an audio comment; delete
                // (134) does not depend on that.
                if (flow != null && !BinderCommentUtil.isAudioComment((BinderComment) flow.getBaseObject())) {
                    if (BinderFeedUtil.canEdit(feed) && binderCapabilityHelper.canEdit() && canEditComment) {
                        menu.add(1, 122, 0,
                                getString(R.string.Edit));
                    }
                }
                if (BinderFeedUtil.canDelete(feed) && binderCapabilityHelper.canDelete() && canDeleteComment) {
                    menu.add(1, 134, 0,
                            getString(R.string.Delete));
                }
                if (!feed.isSentFromMyself()) {
                    menu.add(1, 141, 0,
                            getString(R.string.Mark_as_Unread));
                }
            } else if (feedType == 2) {
                if (!decoFeed.isDeleted()) {
                    boolean isAudioComment = BinderCommentUtil.isAudioComment(BinderFeedUtil.getComment(feed));
                    if (binderCapabilityHelper.canFavorite()) {
                        menu.add(1, 110, 0,
                                getString(bmscomment ? R.string.Remove_bookmark : R.string.Bookmark));
                    }
                    if (!isAudioComment && binderCapabilityHelper.canCopyMessage()) {
                        menu.add(1, 100, 0, getString(R.string.Copy));
                    }
                    if (!isAudioComment && BinderFeedUtil.canEdit(feed) && binderCapabilityHelper.canEdit() && canEditComment) {
                        menu.add(1, 123, 0, getString(R.string.Edit));
                    }
                    if (BinderFeedUtil.canDelete(feed) && binderCapabilityHelper.canDelete() && canDeleteComment) {
                        menu.add(1, 124, 0, getString(R.string.Delete));
                    }
                    if (!feed.isSentFromMyself()) {
                        menu.add(1, 141, 0,
                                getString(R.string.Mark_as_Unread));
                    }
                }
            } else if (feedType == 29 || feedType == 32) {
                // Feed types 29 and 32 carry a transaction; Reply is offered for both before the
                // transaction is inspected.
                BinderTransaction transaction = feed.getTransaction();
                if (binderCapabilityHelper.canReply()) {
                    menu.add(1, 102, 0, R.string.Reply);
                }

                // A missing transaction or type 0 gets only Reply, Mark as unread and, with a transaction, Pin.
                if (transaction == null || transaction.getType() == 0) {
                    if (feed.getType() == 1220) {
                        if (!feed.isSentFromMyself()) {
                            menu.add(1, 141, 0, R.string.Mark_as_Unread);
                        }
                    }
                    if (transaction != null && binderCapabilityHelper.canPin()) {
                        menu.add(1, 143, 0, !TextUtils.isEmpty(transaction.getPinId()) ? R.string.Unpin : R.string.Pin);
                    }
                } else {
                    boolean isCreator = transaction.getCreator().isMyself();
                    boolean isClosed = transaction.isClosed();
                    // Transactions use BinderFeedUtil's default window measured from their
                    // creation time, not the ChatConfig windows used for comments and files.
                    boolean canDeleteTransaction = BinderFeedUtil.isEditOrDeleteTimeValid(transaction.getCreatedTime());
                    // Only the creator of an open transaction may change its due date (145) or
                    // delete it (146).
                    if (isCreator && !isClosed) {
                        menu.add(1, 145, 0, R.string.Change_Due_Date);
                    }
                    if (binderCapabilityHelper.canPin()) {
                        menu.add(1, 143, 0, !TextUtils.isEmpty(feed.getTransaction().getPinId()) ? R.string.Unpin : R.string.Pin);
                    }
                    if (isCreator && !isClosed && canDeleteTransaction) {
                        menu.add(1, 146, 0, R.string.Delete);
                    }
                    if (feed.getType() == 1220) {
                        if (!feed.isSentFromMyself()) {
                            menu.add(1, 141, 0, R.string.Mark_as_Unread);
                        }
                    }
                }
            } else if (feedType == 6) {
                // Feed type 6 offers only mark as unread, and only for feeds from other users.
                if (!feed.isSentFromMyself()) {
                    menu.add(1, 141, 0,
                            getString(R.string.Mark_as_Unread));
                }
            }
        }
    };

    /**
     * Argument keys read by checkOpenIn; each is removed once applied, so shared text and files
     * are handled a single time even if checkOpenIn runs again.
     */
    private static final String EXTRA_OPEN_IN_BINDER = "extra_open_in_binder";
    private static final String EXTRA_OPEN_IN_SHARE_TEXT = "extra_open_in_share_text";

    /**
     * Tag of the description editor dialog; onActivityCreated looks it up to attach the presenter
     * to a dialog restored under this tag.
     */
    private static final String CHAT_FRAGMENT_DESCRIPTION_EDITOR_TAG = "descriptionEditor";

    /**
     * Message codes handled by uiHandler: recording progress, loading older feeds, ending the
     * single-tap voice state, ending a hold recording, and parsing a link preview.
     */
    private static final int MSG_UPDATE_RECORD_PROGRESS = 0;
    private static final int MSG_NEED_LOAD_NEXT = 2;
    private static final int MSG_DISMISS_HOLD_TALK = 3;
    private static final int MSG_DISMISS_RECORD_FOR_DOUBLETAP = 4;
    private static final int MSG_UPDATE_LINKS_PREVIEW_SHOW = 5;
    private UserBinder binder;

    private boolean addButtonVisible = true;
    /**
     * Recording modes: holdTalkPressed for hold to talk, isDoubleTapRecording for a hands-free
     * recording started by double tap, and isRecordingActive for a single tap that only opened the
     * voice UI.
     */
    private boolean isDoubleTapRecording = false;
    private boolean isRecordingActive = false;
    /**
     * True while the voice UI replaces the text box; only onTextOrVoiceButtonClicked sets and
     * clears it.
     */
    private boolean isVoiceClicked = false;
    /**
     * Feed to scroll to once the list is loaded; it comes from the BinderFeedVO argument or
     * setTargetFeed and is cleared when scrollToFeed finds its row.
     */
    private BinderFeed initialFeed = null;
    private LinearLayout attachPanel2;
    /* UI */
    private View contentView;
    private View loadingFootView;
    private View alertAnchorView;
    /**
     * startRecording sets this to 0, and the first progress tick then stores the current time as
     * the start.
     */
    private long recordStartTime = 0L;
    /**
     * Set when the unread badge is tapped before the new-message line is loaded; onLoadMoreData
     * keeps requesting older pages until the line appears, then scrolls to it.
     */
    private boolean jumpToBottomPending = false;
    /**
     * Running total shown on the new-message badge; showNewMessageBadge adds to it while shown and
     * resets it to 0 when hidden.
     */
    private int newMessageCount = 0;
    /**
     * Set by a tap on the new-message badge so the next setListItems scrolls to the bottom once,
     * then cleared.
     */
    private boolean isTextMode = false;
    private TextView labelView;
    private View descriptionView;
    private FlexibleRichTextView richTextView;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * fragment, so these messages run on that thread together with the view callbacks.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_RECORD_PROGRESS:
                    // Handle recording progress updates
                    long currentTime = System.currentTimeMillis();
                    // The first tick after startRecording sets the start time, so elapsed time is
                    // measured from the first tick, not from the start call.
                    if (recordStartTime == 0) {
                        recordStartTime = currentTime;
                    }
                    // Example: 12,400 ms elapsed is shown as 0:12 in subtitleText under the
                    // default layout.
                    long duration = currentTime - recordStartTime;
                    
                    // At 59,800 ms the recording is stopped, just under one minute; stopRecording
                    // then uploads it like a normal release.
                    if (duration >= 59800L) {
                        // Duration limit reached
                        if (!isDefaultInputLayout()) {
                            audioRecordDialog.resetDialog();
                        }
                        stopRecording();
                    } else if (recording) {
                        // Schedule next progress update
                        if (isDefaultInputLayout() && subtitleText != null) {
                            // The timer text is shown only in the default input layout.
                            subtitleText.setText(DateFormatUtils.formatUTC(duration, "m:ss"));
                        }
                        // Ticks repeat every 200 ms only while recording is true; once it is false
                        // no tick is scheduled and the loop ends.
                        sendMessageDelayed(obtainMessage(MSG_UPDATE_RECORD_PROGRESS), 200);
                    }
                    break;
                // Posted by swipe-to-refresh; asks the presenter for an older page, which arrives
                // in onLoadMoreData with requestFeed true.
                case MSG_NEED_LOAD_NEXT:
                    mPresenter.loadMoreFeeds(true);
                    break;
                // Posted 3 seconds after a single tap opened the voice UI without starting a
                // recording; clears the recording flags and returns to the text box.
                case MSG_DISMISS_HOLD_TALK:
                    uiHandler.removeMessages(MSG_DISMISS_HOLD_TALK);
                    holdTalkPressed = false;
                    isDoubleTapRecording = false;
                    isRecordingActive = false;
                    if (!holdTalkPressed && !isDoubleTapRecording) {
                        onTextOrVoiceButtonClicked(false);
                    }
                    break;
                // Posted 300 ms after a hold-to-talk release. A double tap that started hands-free
                // recording in that window wins; otherwise any recording is stopped and uploaded
                // and the text input returns.
                case MSG_DISMISS_RECORD_FOR_DOUBLETAP:
                    uiHandler.removeMessages(MSG_DISMISS_RECORD_FOR_DOUBLETAP);
                    if (isDoubleTapRecording) return;

                    if (recording) {
                        stopRecording();
                    }
                    holdTalkPressed = false;
                    isDoubleTapRecording = false;
                    isRecordingActive = false;
                    onTextOrVoiceButtonClicked(false);

                    break;
                // Debounced link-preview parse, posted 1 s after the last text change when
                // previews are enabled; a parse error leaves the previous urlPreviewData
                // untouched.
                case MSG_UPDATE_LINKS_PREVIEW_SHOW:
                    String inputText = inputEditText.getText().toString();
                    String urlText = URLPreviewUtil.getUrl(inputText);
                    if (!TextUtils.isEmpty(urlText)) {
                        URLPreviewUtil.parseURL(urlText, new URLPreviewUtil.ParseURLListener() {

                            @Override
                            public void onParseSuccess(URLPreviewUtil.URLPreviewData data) {
                                urlPreviewData = data;
                            }

                            @Override
                            public void onParseError() {

                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * False until the presenter exists; copyFeedResources uses it to decide whether the current
     * binder is offered as a copy target.
     */
    private boolean canWrite() {
        if (mPresenter == null) return false;
        return mPresenter.canWrite();
    }

    /**
     * The ChatConfig switch, showAddButton and the presenter must all allow adding files; without
     * a ChatConfig the switch counts as on.
     */
    private boolean hasAddFile() {
        boolean isAddFile = true;
        if (chatConfig != null) {
            isAddFile = chatConfig.isAddFileEnabled();
        }
        return mPresenter != null && mPresenter.hasAddFile() && isAddFile && addButtonVisible;
    }

    /**
     * Handles AUDIO row clicks and is also called by handleFeedSwipe to continue with the next
     * message from the same sender.
     */
    private void onAudioButtonClick(DecoratedFeed feed) {
        // The helper is created lazily. The second check covers the case where initVoiceHelper
        // could not create it.
        if (voiceFeedHelper == null) {
            initVoiceHelper();
        }
        if (voiceFeedHelper != null) {
            voiceFeedHelper.play(feed);
        }
    }

    /**
     * Stops voice playback if the helper exists and always releases the rotation lock taken while
     * playing or recording.
     */
    private void tryToStopMediaPlayer() {
        if (voiceFeedHelper != null) {
            voiceFeedHelper.stop();
        }
        AndroidUtils.lockScreenRotation(false, getActivity());
    }

    @Override
    public void addLoadingFootView() {
        if (loadingFootView != null) {
            loadingFootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void addPageButtonClicked() {
        setAddButtonSelected(false);
        updateEmojiPanel();
    }

    /**
     * Applies content shared into the app. Shared text goes straight into the input box; files are
     * uploaded to the binder from the arguments only after permission request 20150 is granted.
     * Called at the end of setListItems.
     */
    public void checkOpenIn() {
        if (isDetached()) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Both the text and the binder key are removed after use, so a later call does not apply
        // them again.
        if (getArguments().containsKey(EXTRA_OPEN_IN_SHARE_TEXT)) {
            String shareText = getArguments().getString(EXTRA_OPEN_IN_SHARE_TEXT, "");
            inputEditText.setText(shareText);
            getArguments().remove(EXTRA_OPEN_IN_SHARE_TEXT);
        }

        mPermissionHelper.checkAndRequestPermissions(activity, 20150, new PermissionHelper.ResultListener() {

            @Override
            public void onAllPermissionsGranted(int requestCode) {
                UserBinder binder = null;
                if (getArguments().containsKey(EXTRA_OPEN_IN_BINDER)) {
                    binder = ((UserBinderVO) Parcels.unwrap(getArguments().getParcelable(EXTRA_OPEN_IN_BINDER))).toUserBinder();
                    getArguments().remove(EXTRA_OPEN_IN_BINDER);
                }

                if (mPresenter != null && binder != null) {
                    mPresenter.uploadOpenInFiles(binder);
                }
            }
        });
    }

    @Override
    public void checkShowPingUserAlerts(final List<String> pingMeets, final List<BinderMember> members) {
        // Created lazily and anchored to the snackbar holder view found in onViewCreated.
        if (pingUserAlertsManager == null) {
            pingUserAlertsManager =
                    new PingUserAlertsManager(getActivity(), alertAnchorView);
        }
        pingUserAlertsManager.checkIfNeedShowAlert(binder, pingMeets, members,
                new PingUserAlertsManager.OnActionListener() {
                    @Override
                    public void inviteMember(UserObject member) {
                        // Invites the backup user only when the board-size check for the current
                        // member count returns false; the view model then reports progress to the
                        // observer registered in onStart.
                        if (!UserCapUtil.checkBoardUsersNumLimitationEqual(getContext(), members.size())) {
                            binderViewModel.inviteBackupUser(member.getUserId());
                        }
                    }
                }
        );
    }

    /**
     * Replaces any existing description editor with a new one that has the presenter attached;
     * adding the transaction to the back stack lets Back close the dialog.
     */
    public void editDescription(String description) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(CHAT_FRAGMENT_DESCRIPTION_EDITOR_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        BinderDescriptionEditorFragment newFragment = BinderDescriptionEditorFragment.newInstance(description);
        newFragment.setChatPresenter(mPresenter);
        newFragment.show(ft, CHAT_FRAGMENT_DESCRIPTION_EDITOR_TAG);
    }

    /**
     * True when nothing is laid out or the last laid-out child is the load-more view, which means
     * the list shows its end.
     */
    @Override
    public boolean isLastPosition() {
        boolean isLastPosition = true;
        if (listView != null && chatAdapter != null) {
            int childCount = listView.getChildCount();
            if (childCount <= 0) {
                return true;
            }
            View viewAtLastPosition = listView.getChildAt(childCount - 1);
            if (viewAtLastPosition != headerView) {
                isLastPosition = false;
            }
        }
        return isLastPosition;
    }

    @Override
    public void navigateToBotAutoLink(String autoLink) {
        // A malformed link is printed and UIDevice.openURL is then called with a null URL.
        if (!TextUtils.isEmpty(autoLink)) {
            URL url = null;
            try {
                url = new URL(autoLink);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            UIDevice.openURL(getActivity(), url);
        }
    }

    @Override
    public void navigateToMeet(String topic) {
        Bundle bundle = new Bundle();
        Navigator.navigateToMeet(getContext(), bundle);
    }

    /**
     * Handles feeds added to the binder. They reach the adapter only when includeAttachment is
     * true, with an unread line inserted if the binder is not up to date. Their actors are sent to
     * the typing handler as what 1 with arg1 1, which only removes those senders from the typing
     * indicator.
     */
    @Override
    public void notifyItemsAdded(List<BinderFeed> feeds, boolean includeAttachment) {
        Log.i(TAG, "notifyItemsAdded {}", feeds);

        if (chatAdapter == null) return;
        if (feeds == null || feeds.isEmpty()) return;

        for (BinderFeed f : feeds) {
            // Reference match: the voice feed of the current recording arrived. If a hold or
            // double-tap recording is still in progress, prepareRecording is posted for the next
            // one, and pendingFeed is cleared.
            if (pendingFeed != null && pendingFeed.getOriginalFeed() == f) {
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (holdTalkPressed || isDoubleTapRecording) {
                                prepareRecording();
                            }
                        }
                    });
                }
                pendingFeed = null;
            }
        }

        if (includeAttachment) {
            // A missing presenter or an up-to-date binder appends plainly; otherwise the adapter
            // inserts the unread-message line before the new feeds.
            if (mPresenter == null || mPresenter.isBinderUpToDate()) {
                chatAdapter.addAll(feeds);
            } else {
                chatAdapter.addAllWithInsertUnreadMessageLineFeed(feeds);
            }
            chatAdapter.notifyDataSetChanged();
        }

        List<UserObject> actors = new ArrayList<UserObject>();
        for (BinderFeed feed : feeds) {
            actors.add(feed.getActor());
        }

        if (!actors.isEmpty()) {
            // Public conversations show no typing indicator, so the actor update is skipped there.
            if (mPresenter == null || !mPresenter.isPublicConversation()) {
                Message message = handler.obtainMessage(1, 1, 0, actors);
                Bundle param = new Bundle();
                message.setData(param);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Stops playback when a deleted feed is the one playing, before removing it from the adapter
     * and redrawing once after the loop.
     */
    @Override
    public void notifyItemsDeleted(List<BinderFeed> feeds) {
        Log.i(TAG, "notifyItemsDeleted {}", feeds);

        if (chatAdapter == null) return;
        if (feeds == null || feeds.isEmpty()) return;

        for (BinderFeed f : feeds) {
            if (voiceFeedHelper != null && voiceFeedHelper.isCurFeedPlaying(f)) {
                tryToStopMediaPlayer();
            }
            chatAdapter.remove(f);
        }
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws for updated feeds, except that local feeds still converting (status 10) only refresh
     * their row's upload bar. It also dismisses a cancel-upload dialog whose feed is now on the
     * server.
     */
    @Override
    public void notifyItemsUpdated(List<BinderFeed> feeds) {
        Log.i(TAG, "notifyItemsUpdated {}", feeds);

        if (chatAdapter == null) return;

        boolean isToBeUpdated = false;
        for (BinderFeed f : feeds) {
            // The only dialog stored in alertDialog is the cancel-upload one, and it is dismissed
            // once the same object and item ids come back as a server feed.
            if (alertDialog != null && alertDialog.isAdded()) {
                Bundle data = alertDialog.getArguments();
                String objectId = data.getString("objectId");
                String itemId = data.getString("itemId");
                if (f.isServerFeed() && f.getObjectId().equals(objectId) && f.getId().equals(itemId)) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            }

            // local feeds still converting only refresh their upload progress
            if (f.isServerFeed() || !(f.getConvertStatus() == 10)) {
                isToBeUpdated = true;
            } else {
                updateFileUploadProgress(f);
            }

        }
        // One conversion in the batch is enough to reset the item view types of the whole batch
        // and redraw.
        if (isToBeUpdated) {
            // resetItemViewType
            chatAdapter.resetDecoratedFeedType(feeds);
            // The adapter flag set during the last update decides whether hidden feeds are pruned
            // before redrawing.
            if (chatAdapter.hasOfflineAtLastUpdate) {
                chatAdapter.removeHiddenFeeds();
            }
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyListDataChanged() {
        if (chatAdapter != null) {
            // Public conversations prune hidden feeds before every full redraw.
            if (mPresenter.isPublicConversation()) {
                chatAdapter.removeHiddenFeeds();
            }

            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A description editor restored by the fragment manager after a configuration change has lost
     * its presenter; it is reattached here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(CHAT_FRAGMENT_DESCRIPTION_EDITOR_TAG);
        if (fragment instanceof BinderDescriptionEditorFragment) {
            BinderDescriptionEditorFragment descriptionEditorFragment = (BinderDescriptionEditorFragment) fragment;
            descriptionEditorFragment.setChatPresenter(mPresenter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 141 with RESULT_OK: the isSuccess extra selects button type 200 (true) or
        // 0, then the client status is redrawn.
        if (requestCode == 141 && resultCode == Activity.RESULT_OK) {
            if (pendingClientTipHolder != null) {
                pendingClientTipHolder.setButtonType(data.getBooleanExtra("isSuccess", false) ? 200 : 0);
                pendingClientTipHolder.updateClientStatus();
            }
        }
    }

    /**
     * Back closes the add-file panel first, then the emoji panel, by clicking their buttons so the
     * normal toggle logic runs; returns false when neither is open so the host handles Back.
     */
    public boolean onBackPressed() {
        if (attachPanel2 != null && attachPanel2.getVisibility() == View.VISIBLE) {
            if (addButton != null && addButton.isSelected()) {
                addButton.performClick();
                return true;
            }
        }
        if (attachPanel != null && attachPanel.getVisibility() == View.VISIBLE) {
            if (emojiButton != null && emojiButton.isChecked()) {
                emojiButton.performClick();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.tv_cancel) {

            cancelEditing();

        } else if (id == R.id.tv_save) {

            // Save of an edit: blank text is ignored, unchanged text only cancels, and otherwise
            // sendMessage with a true second argument routes to the update calls for editingFeed
            // before edit state and keyboard are cleared.
            String draftMessage = inputEditText != null ? inputEditText.getText().toString() : "";
            if (TextUtils.isEmpty(draftMessage.trim())) {
                return;
            }

            if (inputEditText != null && StringUtils.equals(draftMessage, chatDraftId)) {
                cancelEditing();
                return;
            }
            sendMessage((String) null, true);

            setInputMode(false);
            setInputViewsVisible(false);
            editingFeed = null;
            chatDraftId = null;
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);

        } else if (id == R.id.btn_close_notification) {
            hidePlaceholder();
        } else if (id == R.id.pending_invites_holder) {
            showMemberRequests();
        } else if (id == R.id.action_banner) {
            postRecordingAction();
        } else if (id == R.id.et_input) {
            // Tapping the text box closes the emoji and add-file panels so the keyboard takes
            // their place.
            if (attachPanel != null && emojiButton != null && emojiButton.isChecked()) {
                emojiButton.setChecked(false);
                attachPanel.setVisibility(View.GONE);
            }
            if (addButton.isSelected()) {
                attachPanel2.setVisibility(View.GONE);
            }
            setAddButtonSelected(false);
        } else if (id == R.id.iv_pending_icon) {
            showMessagingDisabledDialog();
        } else if (id == R.id.iv_inbox_warn_close) {
            // Closing the inbox warning also tells the presenter and removes the empty header that
            // reserved room for it.
            if (inboxWarnLayout != null) {
                inboxWarnLayout.setVisibility(View.GONE);
            }
            mPresenter.updateInboxTag(false);
            toggleHeaderEmptyView(false);
        }
    }
    /**
     * Input mode read by updateInputHint and sendMessage: 0 creates a to-do, 1 and 2 send a
     * comment with different hints. It is saved in onSaveInstanceState and reset to 2 after each
     * send.
     */
    private int chatOption = 2;

    private boolean mInitialized;

    private RelativeLayout rootLayout;

    /**
     * Confirm handler for every AlertDialogFragment this fragment shows, dispatched by tag. Most
     * dialogs carry objectId and itemId extras, and a BinderFeed holding only those ids is built
     * as the key for the presenter call.
     */
    @Override
    public void onClickPositive(AlertDialogFragment alertDialog) {
        super.onClickPositive(alertDialog);
        String tag = alertDialog.getTag();
        if ("delete_pages_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle args = alertDialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deletePageFeed(feed);
            }
        } else if ("delete_flow_attachment_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle args = alertDialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deleteFlowAttachment(feed);
            }
        } else if ("delete_todo_attachment_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle args = alertDialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deleteTodoAttachment(feed);
            }
        } else if ("delete_todo_dlg".equals(tag) || "delete_chat_message_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle args = alertDialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                // Playback stops if the deleted feed is playing; isCurFeedPlaying is given the
                // id-only feed.
                mPresenter.deleteFeed(feed, false);
                if (voiceFeedHelper != null && voiceFeedHelper.isCurFeedPlaying(feed)) {
                    tryToStopMediaPlayer();
                }
            }
        } else if ("delete_chat_reply_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle args = alertDialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deleteFlowComment(feed);
            }
        } else if ("delete_page_reply_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle args = alertDialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deletePageComment(feed);
            }
        } else if ("delete_todo_reply_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle args = alertDialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deleteTodoComment(feed);
            }
        } else if ("delete_pure_todo_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle args = alertDialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.deletePureTodo(feed);
            }
        } else if ("cancel_uploading_dlg".equals(tag)) {
            if (mPresenter != null) {
                Bundle args = alertDialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");
                BinderFeed feed = new BinderFeed();
                feed.setObjectId(objectId);
                feed.setId(itemId);
                mPresenter.cancelUploading(feed);
            }
        } else if ("tag_delete_position_comment".equals(tag)) {
            // The position-comment dialog carries a whole BinderFeedVO instead of ids, unwrapped
            // here.
            if (mPresenter != null) {
                Bundle args = alertDialog.getArguments();
                BinderFeedVO feedVO = Parcels.unwrap(args.getParcelable("BinderFeedVO"));
                mPresenter.deletePageComment(feedVO.toBinderFeed());
            }
        } else if ("delete_sign_file_dlg".equals(tag)) {
            Bundle args = alertDialog.getArguments();
            String objectId = args.getString("objectId");
            String itemId = args.getString("itemId");
            BinderFeed feed = new BinderFeed();
            feed.setObjectId(objectId);
            feed.setId(itemId);
            if (mPresenter != null) {
                mPresenter.deleteSignatureFile(feed);
            }
        } else if ("dial_missed_call_dlg".equals(tag)) {
            // Call back from a missed-call feed. External users, users without meet video and SDK
            // builds get a presenter voice call; everyone else sends a local ACTION_CALL_NOW
            // broadcast with the invitee, a topic built from the binder and the binder itself.
            Bundle args = alertDialog.getArguments();
            String objectId = args.getString("objectId");
            String itemId = args.getString("itemId");
            BinderMember user = new BinderMember();
            user.setObjectId(objectId);
            user.setId(itemId);
            if (MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser()
                    || !MEPCoreManager.getInstance().getACLManager().showMeetVideo()
                    || ApplicationDelegate.getInstance().isMepSdk()) {
                if (mPresenter != null) {
                    mPresenter.initateVoiceCall(user);
                }
            } else {
                Intent requestCaller = new Intent("com.belrazo.action.ACTION_CALL_NOW");
                Bundle data = new Bundle();
                List<EntityVO> users = new ArrayList<>();
                BinderMemberVO memberVO = new BinderMemberVO();
                memberVO.setObjectId(user.getObjectId());
                memberVO.setItemId(user.getId());
                users.add(memberVO);
                data.putParcelable("invitees", Parcels.wrap(users));
                data.putBoolean("is_show_call_topic", true);
                data.putString("arg_default_meet_topic", BinderUtil.getMeetTopicForUserBinder(binder));
                UserBinderVO binderVO = new UserBinderVO();
                binderVO.copyFrom(binder);
                data.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
                requestCaller.putExtras(data);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(requestCaller);
            }
        } else if ("delete_transaction_dlg".equals(tag)) {
            // The feed is rebuilt from ids only; the delete runs only when the feed yields an open
            // transaction still within its delete window.
            Bundle args = alertDialog.getArguments();
            String objectId = args.getString("objectId");
            String itemId = args.getString("itemId");
            BinderFeed feed = new BinderFeed();
            feed.setObjectId(objectId);
            feed.setId(itemId);
            BinderTransaction transaction = feed.getTransaction();
            if (transaction != null && !transaction.isClosed() && BinderFeedUtil.isEditOrDeleteTimeValid(transaction.getCreatedTime())) {
                mPresenter.deleteTransaction(feed);
            }
        }
    }

    /**
     * Every item built in contextMenuListener uses group 1; menus with other groups only reach the
     * base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 1) {
            handleContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCopyFeedResourceFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    /**
     * For a copy into another chat, a host copy listener takes precedence; otherwise, with the
     * jump flag on, the delegate opens the target binder. A copy to a board only shows the toast.
     */
    @Override
    public void onCopyFeedResourceSuccess(UserBinder binder, boolean toBoard) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        if (!toBoard) {
            if (chatController != null && chatController.getCopyFileEventListener() != null) {
                chatController.getCopyFileEventListener().onEvent(new ChatImpl(binder));
            } else if (conversationDelegate != null && Flaggr.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource)) {
                // open the target binder
                conversationDelegate.openTargetBinderAfterCopied(binder);
            }
        }
    }

    /**
     * Builds the presenter and view models before any view exists. A UserBinderVO argument is
     * required. A BinderFeedVO, or sequence_type plus entity_sequence, chooses where the list
     * opens; otherwise the unread count seeds lastUnreadIndex. The EventBus registration here is
     * balanced in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d("ChatFragment", "onCreate()");
        super.onCreate(savedInstanceState);
        // Resets the ping-alert cache, a static value shared by every chat.
        PingUserAlertsManager.sCacheValue = "";
        UserBinderVO binderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        mPresenter = new ChatPresenterImpl();
        binder = binderVO.toUserBinder();
        mPresenter.initialize(binder);
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(this.binder.getBinderId());
        // The pending view model is scoped to the activity, with a factory that returns the
        // instance for this binder.
        SingletonNameViewModelFactory factory = new SingletonNameViewModelFactory(ChatClientPendingViewModel.getInstance(binderObject));
        clientPendingViewModel = ViewModelProviders.of(getActivity(), factory).get(ChatClientPendingViewModel.class);
        clientPendingViewModel.subscribe();
        // Info starts at 0 for each new fragment; onUserRelationPending resets it the same way
        // when the relation is no longer pending.
        clientPendingViewModel.getInfo().setValue(0);
        mInitialized = false;
        // On restore only chatOption comes back; initMessage is read only on a fresh start, so it
        // is not sent a second time.
        if (savedInstanceState != null) {
            chatOption = savedInstanceState.getInt("chat_option", 2);
        } else {
            chatOption = 2;
            initMessage = getArguments().getString("message");
            Log.d("ChatFragment", "onCreate: mInitMessage={}", initMessage);
        }
        mentionAdapter = new MentionedPeopleAdapter(getActivity(), new ArrayList<>());
        mentionAdapter.setInboxBinder(binder);
        // The host may register its controller later; onCreateView looks it up again if it is
        // still missing here.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
        if (chatController != null) {
            this.chatConfig = chatController.getChatConfig();
        }

        if (getArguments().containsKey("BinderFeedVO")) {
            BinderFeedVO feedVO = Parcels.unwrap(getArguments().getParcelable("BinderFeedVO"));
            BinderFeed feed = feedVO.toBinderFeed();
            initialFeed = feed;
            mPresenter.setEntityBase(null, feed.getSequence());
        } else if (getArguments().containsKey("sequence_type") && getArguments().containsKey("entity_sequence")) {
            String sequenceType = getArguments().getString("sequence_type");
            long seq = getArguments().getLong("entity_sequence");
            mPresenter.setEntityBase(sequenceType, seq);
        } else {
            lastUnreadIndex = getUserBinder().getUnreadFeedCount();
        }
        EventBus.getDefault().register(this);
        binderViewModel = ViewModelProviders.of(this, MXViewModelFactory.getInstance(ApplicationDelegate.getInstance().getApplication())).get(BinderViewModel.class);
        binderViewModel.subscribeBinderListener(binder.getBinderId());
        Log.d("ChatFragment", "onCreate() done");
    }

    /**
     * Inflates the root layout and the load-more view, looking up the host controller first if
     * onCreate found none.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (chatController == null) {
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
            if (chatController != null) {
                this.chatConfig = chatController.getChatConfig();
            }
        }
        mRootView = inflater.inflate(R.layout.fragment_chat, container, false);
        // Inflated without a parent; onViewCreated adds it as the list footer before setting the
        // adapter.
        headerView = inflater.inflate(R.layout.mx_chat_load_more, null);
        loadingFootView = headerView.findViewById(R.id.progress_load_more);
        return mRootView;
    }

    /**
     * Releases adapter images and listeners, the voice helper and typing state, cleans up the
     * shared share helper, and unregisters from EventBus.
     */
    @Override
    public void onDestroy() {
        if (chatAdapter != null) {
            ImageRecycler.recycleAdapterView(chatAdapter);
            chatAdapter.unregisterNotification();
            chatAdapter.cleanup();
            chatAdapter = null;
        }
        initialFeed = null;
        PageFeedShareHelper.getInstance().cleanup();

        if (voiceFeedHelper != null) {
            voiceFeedHelper.cleanup();
            voiceFeedHelper = null;
        }
        // Uses the same fragment lock the typing handler takes while it changes memberTimestamps.
        synchronized (this) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (memberTimestamps != null) {
                memberTimestamps.clear();
            }
        }
        alertDialog = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Clears unread marks for the binder, detaches the office-status callback and the ACD holder,
     * drops queued load-more messages and saves the draft.
     */
    @Override
    public void onDestroyView() {
        if (mPresenter != null && binder != null) {
            // Passes whether the binder has a first-unread time.
            mPresenter.clearUnreadMessagesNotCareFront(binder.getFirstUnreadFeedTime() > 0);
        }

        ApplicationDelegate.getInstance().getOfficeStatus().removeOnPropertyChangedCallback(officeStatusCallback);

        if (acdStatusHolder != null) {
            acdStatusHolder.cleanup();
        }

        super.onDestroyView();
        if (uiHandler != null) {
            uiHandler.removeMessages(MSG_NEED_LOAD_NEXT);
        }
        saveDraft();
    }

    /**
     * Downloads whichever of selectedFeed, selectedFile or selectedPage is set, checked in that
     * order, after permission request 20160 is granted; each callback clears the selection it
     * used.
     */
    public void onDownloadRes() {
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }
        PermissionHelper.ResultListener listener = new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                // Each branch hands the presenter to DownloadUtils as its page provider and sends
                // the resulting URL back through requestDownloadUrl.
                if (selectedFeed != null) {
                    DownloadUtils.downloadByFeed(getActivity(), (PageElementsDataProvider) mPresenter, selectedFeed.getOriginalFeed(), new DownloadUtils.OnDownloadCallback() {
                        @Override
                        public void onDownloadPages(String url, List<BinderPage> pages, boolean setSize) {
                            if (mPresenter != null) {
                                mPresenter.requestDownloadUrl(url, pages, setSize);
                            }
                            selectedFeed = null;
                        }

                        @Override
                        public void onDownloadResource(String url, BinderResource resource) {
                            if (mPresenter != null) {
                                mPresenter.requestDownloadUrl(url, resource);
                            }
                            selectedFeed = null;
                        }
                    });
                } else if (selectedFile != null) {
                    DownloadUtils.downloadByFile(getActivity(), (PageElementsDataProvider) mPresenter, selectedFile, new DownloadUtils.OnDownloadCallback() {
                        @Override
                        public void onDownloadPages(String url, List<BinderPage> pages, boolean setSize) {
                            if (mPresenter != null) {
                                mPresenter.requestDownloadUrl(url, pages, setSize);
                            }
                            selectedFile = null;
                        }

                        @Override
                        public void onDownloadResource(String url, BinderResource resource) {
                            if (mPresenter != null) {
                                mPresenter.requestDownloadUrl(url, resource);
                            }
                            selectedFile = null;
                        }
                    });
                } else if (selectedPage != null) {
                    DownloadUtils.downloadByPage(getActivity(), (PageElementsDataProvider) mPresenter, selectedPage, new DownloadUtils.OnDownloadCallback() {
                        @Override
                        public void onDownloadPages(String url, List<BinderPage> pages, boolean setSize) {
                            if (mPresenter != null) {
                                mPresenter.requestDownloadUrl(url, pages, setSize);
                            }
                            selectedPage = null;
                        }

                        @Override
                        public void onDownloadResource(String url, BinderResource resource) {
                            if (mPresenter != null) {
                                mPresenter.requestDownloadUrl(url, resource);
                            }
                            selectedPage = null;
                        }
                    });
                }
            }
        };
        mPermissionHelper.checkAndRequestPermissions(activity, 20160, listener);
    }
    private static int PAGE_SIZE = 20;

    /**
     * Viewer modes for openBaseInViewer, each mapped to a different Navigator call.
     */
    private enum PageType {
        NORMAL_PAGE, COMMENT_PAGE, ANNOTATE_PAGE, RECORDING_PAGE, EDIT_PAGE
    }

    /**
     * Editing a meet is delegated entirely: the flow's base object is passed to the host edit-meet
     * listener, and nothing happens without that listener.
     */
    public void onEditMeetClick(BinderFeed feed) {
        if (feed == null)
            return;

        BinderFlow flow = feed.getFlow();
        if (flow == null)
            return;

        EntityBase entityBase = flow.getBaseObject();
        if (entityBase instanceof UserBinder) {
            if (chatController != null && chatController.getEditMeetActionListener() != null) {
                chatController.getEditMeetActionListener().onAction(null, new MeetImpl((UserBinder) entityBase));
            }
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        if (inputEditText != null) {
            EmojiconsFragment.backspace(inputEditText);
        }
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        if (inputEditText != null) {
            EmojiconsFragment.input(inputEditText, emojicon);
        }
    }

    @Override
    public void onFileMoveFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_move);
    }

    @Override
    public void onFileMoveSuccess(UserBinder binder) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Move_successfully);
    }

    /**
     * When the input gains focus, the jump to the last row is posted so it runs after the current
     * layout pass.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.et_input && hasFocus) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (chatAdapter != null) {
                        listView.setSelection(chatAdapter.getCount() - 1);
                    }
                }
            });
        }
    }

    /**
     * Stores the to-do on the presenter, then opens the binder chooser with action id 115 in page
     * choice mode 1, hiding the current binder.
     */
    public void onForwardTodo(BinderTodo todo) {
        if (todo == null)
            return;

        if (mPresenter != null) {
            mPresenter.setForwardTodo(todo);
            Bundle bundle = new Bundle();
            bundle.putInt("page_choice_mode", 1);
            bundle.putBoolean("show_create_binder",
                    Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
            bundle.putBoolean("show_current_binder", false);
            bundle.putInt("action_id", 115);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), ForwardBinderFragment.class.getName(), bundle, "forward_binder_fragment");
        }
    }

    /**
     * Routes row clicks from ChatAdapter by notification type; userData carries extras such as an
     * attachment index, a to-do or the description text. Branches that do not return early end by
     * hiding the keyboard.
     */
    @Override
    public void onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType notificationType, DecoratedFeed feed, View view, Object userData) {
        switch (notificationType) {
            case AVATAR:
                handleAvatarClick(feed);
                break;
            case AVATAR_LONG:
                handleAvatarLongClick(feed, view);
                break;
            case PAGE:
                showFeedPage(feed.getOriginalFeed(), PageType.NORMAL_PAGE);
                break;
            case EDIT_PAGE:
                showFeedPage(feed.getOriginalFeed(), PageType.EDIT_PAGE);
                break;
            case EMAIL_RESOURCE:
                openAttachmentFile(feed.getOriginalFeed(), (Integer) userData);
                break;
            case EMAIL_RESOURCE_SHARE:
                shareEmailResource(feed.getOriginalFeed(), ((Integer) userData).intValue());
                break;
            case AUDIO:
                onAudioButtonClick(feed);
                break;
            case VIDEO:
                playFeedMedia(feed.getOriginalFeed());
                break;
            case TODO:
                openTodo(userData);
                break;
            case NOTE:
                showFeedInRecordingPage(feed.getOriginalFeed());
                break;
            case CONTAINER_LONG:
                show2FAContextMenu(feed, view);
                break;
            case BEGINNING_ADD_MEMBERS:
                if (conversationDelegate != null) {
                    // Reads the binder from the arguments, which initWithBinder keeps pointing at
                    // the current binder.
                    UserBinderVO userBinderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
                    UserBinder userBinder = userBinderVO.toUserBinder();
                    conversationDelegate.addTeamMembers(userBinder.getInnerBinder());
                }
                break;
            case BEGINNING_ADD_SERVICE:
                // Opens a fixed service web address; if it were malformed, openURL would receive
                // null.
                URL serviceUrl = null;
                try {
                    serviceUrl = new URL("http://www.moxo.com");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                UIDevice.openURL(ApplicationDelegate.getContext(), serviceUrl);
                break;
            case BEGINNING_EMAIL_TO_BINDER:
                if (mPresenter != null) {
                    mPresenter.requestBinderEmailAddress();
                }
                break;
            case BEGINNING_EDIT:
                editDescription((String) userData);
                break;
            case PLAY_MEET_RECORDING:
                String url = feed.getOriginalFeed().getMeetRecordUrl();
                if (url != null) {
                    UIDevice.playVideo(ApplicationDelegate.getContext(), url);
                } else {
                    Log.e("ChatFragment", "PLAY_MEET_RECORDING, uri is null");
                }
                break;
            case JOIN_MEET:
                if (feed == null) {
                    Log.e("ChatFragment", "JOIN_MEET, feed is null");
                    break;
                }

                BinderFeed binderFeed = feed.getOriginalFeed();
                if (binderFeed == null) {
                    Log.e("ChatFragment", "JOIN_MEET, originalFeed is null");
                    break;
                }

                UserBinder userBinder = binderFeed.getMeet();
                // A host join-meet listener replaces the built-in JoinMeetAction and returns
                // without hiding the keyboard.
                if (chatController != null && chatController.getJoinMeetActionListener() != null) {
                    chatController.getJoinMeetActionListener().onAction(null, new MeetImpl(userBinder));
                    return;
                } else {
                    new JoinMeetAction(getContext(), userBinder).invoke();
                }
                break;
            case CANCEL_UPLOADING:
                if (feed == null) {
                    break;
                }
                showCancelUploadDialog(feed.getOriginalFeed());
                break;
            case MXBUTTON:
                if (feed == null) {
                    break;
                }
                // Button data travels as view tags: type, content, id and redirect URL in tag keys
                // 1 to 4; "callback" buttons do nothing here.
                Log.e("ChatFragment", "MxButton:" + view.getTag(R.id.tag_key_1) + " -- " + view.getTag(R.id.tag_key_2));
                final String type = (String) view.getTag(R.id.tag_key_1);
                final String content = (String) view.getTag(R.id.tag_key_2);
                final String id = (String) view.getTag(R.id.tag_key_3);
                final String redirectUrl = (String) view.getTag(R.id.tag_key_4);

                if ("bot_account_link".equals(type)) {
                    if (mPresenter != null) {
                        mPresenter.createWebAppToken(feed.getOriginalFeed());
                    }
                } else if ("bot_postback".equals(type)) {
                    // send post back if type is "bot_postback"
                    if (mPresenter != null) {
                        mPresenter.botPostBack(feed.getOriginalFeed(), id, content, redirectUrl, ApplicationDelegate.getInstance().getDomainUrl());
                    }
                } else if ("callback".equals(type)) {

                }
                break;
            case SIGN:
                final SignatureFile signatureFile = feed.getOriginalFeed().getOriginalSignatureFile();
                // Deleted signature files do not open.
                if (signatureFile.isDeleted()) {
                    return;
                }
                final BinderObject binderObject = feed.getOriginalFeed().getBinderObject();
                Navigator.navigateToViewSignAtFile(getContext(), binderObject, signatureFile, false);
                break;
            case FLOW:
                openFlow(feed, false);
                break;
            case FLOW_SHOW_KEYBOARD:
                openFlow(feed, true);
                break;
            case FLOW_ATTACHMENT:
                openFlowReferenceFile(feed.getOriginalFeed(), PageType.NORMAL_PAGE);
                break;
            case TODO_ATTACHMENT:
                openTodoFiles(feed.getOriginalFeed(), PageType.NORMAL_PAGE);
                break;
            case FLOW_BASE_OBJECT_PAGE:
                openFlowBaseObject(feed.getOriginalFeed(), PageType.NORMAL_PAGE);
                break;
            case SHOW_CONTACT_DETAILS:
                BinderFeed originalFeed = feed.getOriginalFeed();
                BinderFile file = originalFeed.getFile();
                if (file != null) {
                    Bundle bundle = new Bundle();
                    BinderFileVO binderFileVO = new BinderFileVO();
                    binderFileVO.copyFrom(file);
                    bundle.putParcelable("BinderFileVO", Parcels.wrap(binderFileVO));
                    UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class, ContactFileDetailsFragment.class.getName(), bundle);
                }
                break;
            case SAVE_CONTACT:
                VCard vCard = (VCard) view.getTag(R.id.tag_key_2);
                ContactFileUtil.saveContact(getActivity(), vCard);
                break;
            case INITIATE_AUDIO_CALL:
                // ACD binders ignore this click. Otherwise the first available handler wins: host
                // missed-call listener, client call-button listener, tap-meet-now listener, then
                // the built-in call-back dialog if meets may be started.
                if (feed.getOriginalFeed().getBinderObject().isACD()) {
                    return;
                }
                BinderMember missCallFeedInitiator = feed.getOriginalFeed().getMeet().getOwner();
                // Notify it to controller first
                if (chatController != null && chatController.getOnMissedCallClickedListener() != null) {
                    chatController.getOnMissedCallClickedListener().onAction(view, new UserImpl(missCallFeedInitiator));
                    break;
                }

                MEPClientDelegate.OnCallButtonListener callButtonListener = ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getCallButtonListener();
                if (callButtonListener != null) {
                    Log.d("ChatFragment", "notify call button listener from missed call feed");
                    callButtonListener.onCallButtonClicked(new MEPChatImpl(new ChatImpl(binder)), null);
                    return;
                }

                // If no listener attached then check if tap meet now listener and start meet
                // at binder level
                MEPClientDelegate.OnTapMeetNowListener onTapMeetNowListener = ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getTapMeetNowListener();
                if (onTapMeetNowListener != null) {
                    Log.d("ChatFragment", "notify tap meet now listener from missed call feed");
                    onTapMeetNowListener.onTapMeetNow(new MEPChatImpl(new ChatImpl(binder)), null);
                    return;
                }

                // At last try to start default audio call
                if (MEPCoreManager.getInstance().getACLManager().canStartMeet()) {
                    showCallBackDialog(missCallFeedInitiator);
                }
                break;
            default:
                break;
        }

        UIDevice.hideSoftKeyboard(getActivity(), inputEditText);
    }

    /**
     * requestFeed true means older feeds were fetched and are prepended; false means newer feeds
     * appended with the unread line. An empty result only stops the refresh spinner.
     */
    @Override
    public void onLoadMoreData(List<BinderFeed> datas, boolean requestFeed, boolean isCache) {
        if (datas != null && !datas.isEmpty()) {
            if (chatAdapter != null) {
                if (requestFeed) {
                    // Keeps the previously first row in view. Example: with 30 rows before and 20
                    // older feeds added, the count becomes 50 and setSelection(20) lands on the
                    // old first row.
                    int hadShow = listView.getCount();
                    chatAdapter.showMore(datas);
                    chatAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    // The badge jump waits here until the new-message line is among the loaded
                    // feeds; each miss requests another older page.
                    if (jumpToBottomPending) {
                        final int newMessagePostion = chatAdapter.getNewMessagesDisplayPosition();
                        if (newMessagePostion != -1) {
                            jumpToBottomPending = false;
                        } else {
                            // 查询更多
                            mPresenter.loadMoreFeeds(true, null, false);
                            return;
                        }

                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelectionFromTop(newMessagePostion, 50);
                            }
                        });
                    } else {
                        listView.setSelection(listView.getCount() - hadShow);
                    }
                } else {
                    // scrollListBy needs API 19; the 1 px nudge is applied only for feeds that did
                    // not come from cache.
                    if (!isCache && Build.VERSION.SDK_INT >= 19) {
                        listView.scrollListBy(-1);
                    }
                    chatAdapter.addAllWithInsertUnreadMessageLineFeed(datas);
                    chatAdapter.notifyDataSetChanged();
                }
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The presenter may handle the failure itself; only when it returns false is the not-ready
     * toast shown.
     */
    @Override
    public void onPageRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
        if (mPresenter != null) {
            if (mPresenter.handleShareResourceFailed(errorCode, errorMessage) == false) {
                //Pages are not ready for sharing. Please try later
                UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
            }
        }
    }

    /**
     * If the presenter does not take the share URL, the shared helper is reset, bound to this
     * presenter and activity, and file share options are shown.
     */
    @Override
    public void onPageRequestPublicViewUrlSuccess(BinderFile file, List<BinderPage> binderPages, String url, String shareId, String shareKey) {
        if (mPresenter != null) {
            if (mPresenter.handleShareResource(url, shareId, shareKey) == false) {
                PageFeedShareHelper.getInstance().cleanup();
                PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
                PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
                BinderFileUtil.showShareOptions((PageElementsDataProvider) mPresenter, file, url);
            }
        }
    }

    /**
     * Stops playback when the screen is on and discards a recording in progress, including its
     * progress ticks, when the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.setFront(false);
        }

        if (voiceFeedHelper != null && voiceFeedHelper.isScreenOn()) {
            tryToStopMediaPlayer();
        }

        if (recording) {
            discardRecording();
            if (uiHandler != null) {
                uiHandler.removeMessages(MSG_UPDATE_RECORD_PROGRESS);
            }
        }
    }

    /**
     * When a voice message finishes, handleFeedSwipe may start the next one from the same sender.
     */
    @Override
    public void onPlayCompleted(DecoratedFeed feed) {
        Log.i("ChatFragment", "onPlayCompleted: feed={}");
        handleFeedSwipe(feed);
    }

    /**
     * Updates only the on-screen voice holder of the feed instead of redrawing the list.
     */
    @Override
    public void onPlayStateChanged(DecoratedFeed feed) {
        VoiceFeedHolder holder = null;
        if (listView != null && chatAdapter != null) {
            if (feed.getOriginalFeed() != null) {
                int pos = chatAdapter.getDisplayPosition(feed.getOriginalFeed().getId());
                // Example: adapter position 5 with a header becomes list position 6; with the
                // first visible row at 4, the holder is child 2.
                if (listView.getHeaderViewsCount() > 0) {
                    pos += 1;
                }

                if (pos >= listView.getFirstVisiblePosition() && pos <= listView.getLastVisiblePosition()) {
                    View convertView = listView.getChildAt(pos - listView.getFirstVisiblePosition());
                    ChatListViewAdapter.ViewHolder viewHolder = (ChatListViewAdapter.ViewHolder) convertView.getTag(R.id.tag_key_2);

                    if (viewHolder != null) {
                        holder = viewHolder.voiceCommentHolder;
                    }
                }
            }
        }

        if (holder != null) {
            // The play button's tag must be this same feed object, because a recycled row may now
            // show another feed.
            if (holder.ivPlay.getTag() == feed && feed.getOriginalFeed() != null) {
                holder.updateAudioState(feed);
            }
        }
    }

    /**
     * Starts the download and records a file-download activity log for the file.
     */
    @Override
    public void onRequestDownloadUrlSuccess(String downloadUrl, String resourceName, BinderFile binderFile) {
        DownloadUtils.download(getActivity(), Uri.parse(downloadUrl.toString()), resourceName);
        PostActivityUtil.postFileDownloadActivityLog(binderFile);
    }

    @Override
    public void onResourceRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
        if (mPresenter != null) {
            if (mPresenter.handleShareResourceFailed(errorCode, errorMessage) == false) {
                UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
            }
        }
    }

    @Override
    public void onResourceRequestPublicViewUrlSuccess(BinderFeed feed, String url, String shareId, String shareKey) {
        if (mPresenter != null) {
            if (mPresenter.handleShareResource(url, shareId, shareKey) == false) {
                PageFeedShareHelper.getInstance().cleanup();
                PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
                PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
                PageFeedShareHelper.getInstance().setSource(feed.getResource());
                PageFeedShareHelper.getInstance().showShareOptions(!feed.isMeetFeed(), false, url, 2);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateEmojiPanel();
        if (mPresenter != null) {
            mPresenter.setFront(true);
        }
        Log.d("ChatFragment", "onResume()");
    }
    private View emptyHeaderView;

    private View loadingView;

    /**
     * Saves the add-button selection, which initInputView passes back to setupAddButton, and the
     * input mode, which onCreate restores.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (addButton != null) {
            outState.putBoolean("ToolbarState", addButton.isSelected());
        }
        outState.putInt("chat_option", chatOption);
        super.onSaveInstanceState(outState);
    }

    /**
     * Lets the presenter forward the resend to a host callback first; otherwise shows progress on
     * the banner and resends through the presenter.
     */
    @Override
    public void onSendInvitation(View view) {
        if (mPresenter != null && mPresenter.notifyResendRelationInvite()) {
            // handled through the callback
            Log.i("ChatFragment", "onSendInvitation: notify callback");
            return;
        }

        if (pendingClientTipHolder != null) {
            pendingClientTipHolder.switchToInProgress();
        }

        if (mPresenter != null) {
            mPresenter.resendInvitation(view);
        }
    }

    @Override
    public void onSendRequest(View view) {
        if (pendingClientTipHolder != null) {
            pendingClientTipHolder.switchToInProgress();
        }

        if (mPresenter != null) {
            mPresenter.reactiveSocialConnection(view);
        }
    }

    /**
     * Shows progress while a backup-user invitation runs and a generic error dialog if it fails,
     * and dismisses the ping alert once the backup user appears among created members.
     */
    @Override
    public void onStart() {
        super.onStart();
        binderViewModel.getInviteMemberState().observe(this, new Observer<DataState<Boolean>>() {
            @Override
            public void onChanged(DataState<Boolean> dataState) {
                DataState.State state = dataState.getState();
                if (state == DataState.State.REQUESTING) {
                    showProgress();
                } else if (state == DataState.State.COMPLETED) {
                    hideProgress();
                } else if (state == DataState.State.FAILED) {
                    hideProgress();
                    AndroidUtils.showSomethingWrongBrandingDialog(getActivity(), null);
                }
            }
        });
        binderViewModel.getBinderMembersCreatedState().observe(this, new Observer<List<BinderMember>>() {
            @Override
            public void onChanged(List<BinderMember> binderMembers) {
                // dismiss the not-invited-backup alert once the backup user is among the created members
                if (pingUserAlertsManager != null) {
                    UserObject backupUser = pingUserAlertsManager.getNotInvitedBackupUser();
                    if (backupUser != null && BinderUtil.containUser(binderMembers, backupUser)) {
                        pingUserAlertsManager.dismiss();
                    }
                }
            }
        });
    }

    /**
     * List touch filter: a move of more than pageSize (20 px) in either axis disables the context
     * menu until the next down or up. Example: 100 to 125 px disables it, 100 to 115 keeps it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            contextMenuDisabled = false;
            downX = event.getX();
            downY = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && !contextMenuDisabled) {
            float horizontalDiff = Math.abs(event.getX() - downX);
            float verticalDiff = Math.abs(event.getY() - downY);
            if (horizontalDiff > pageSize || verticalDiff > pageSize) {
                contextMenuDisabled = true;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            contextMenuDisabled = false;

        }

        // Returns the list's own touch handling, so scrolling and long press work normally.
        return v.onTouchEvent(event);
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
        if (chatAdapter != null) {
            chatAdapter.onUserEnterBinder(status);
        }

    }

    /**
     * Shows the pending-client banner when pending and allowed, and reserves room above the feeds:
     * an empty header when no description is shown, or the description's spacer otherwise.
     */
    @Override
    public void onUserRelationPending(boolean isPending) {
        if (loadingView != null) {
            boolean shouldShow = mPresenter.canShowReleationTipLayout();
            Log.i("ChatFragment", "onUserRelationPending: canShow={}", shouldShow);
            loadingView.setVisibility(isPending && shouldShow ? View.VISIBLE : View.GONE);
        }

        if (isPending) {
            if (!mPresenter.canShowDescription()) {
                if (emptyHeaderView == null) {
                    emptyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_header_empty_view, null);
                }
                if (!emptyHeaderAdded) {
                    listView.addHeaderView(emptyHeaderView);
                    emptyHeaderAdded = true;
                }
            } else {
                if (descriptionView != null) {
                    descriptionView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (!mPresenter.canShowDescription()) {
                if (emptyHeaderView != null) {
                    listView.removeHeaderView(emptyHeaderView);
                    emptyHeaderAdded = false;
                }
            } else {
                // ACD binders keep the spacer; updateACDStatus also shows it for them.
                if (descriptionView != null && !binder.isACD()) {
                    descriptionView.setVisibility(View.GONE);
                }
            }
        }


        if (isPending) {
            if (pendingClientTipHolder != null) {
                pendingClientTipHolder.updateClientStatus();
            }
        } else {
            clientPendingViewModel.getInfo().setValue(0);
        }


    }
    private LinearLayout maskLayout;
    private FlexibleRichTextView pendingInvitesText;
    private TextView dateText;
    private TextView inactivedOrPendingText;
    private TextView saveText;
    private View acdStatusLayout;
    private LinearLayout chatLayout;
    private ImageView closeNotificationButton;

    /**
     * Wires every widget and listener, then hands the view to the presenter as the last step,
     * since presenter callbacks use the widgets found here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        chatLayout = view.findViewById(R.id.layout_chat_fragment);
        // A non-zero ChatConfig background color replaces the layout background.
        if (chatConfig != null && chatConfig.getChatBackgroundColor() != 0) {
            chatLayout.setBackgroundColor(chatConfig.getChatBackgroundColor());
        }

        ViewStub viewStub = view.findViewById(R.id.chat_input_style_view);
        int inputLayout = R.layout.layout_chat_input_default_style;
        // The input bar layout is chosen once from ChatConfig, default or classic; many later
        // branches test the same style.
        if (getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC) {
            inputLayout = R.layout.layout_chat_input_style_classic;
        }
        viewStub.setLayoutResource(inputLayout);
        View inflate = viewStub.inflate();

        deactivatedView = view.findViewById(R.id.layout_relation_inactived);
        inactivedOrPendingText = view.findViewById(R.id.tv_inactived_or_pending);
        brandingImageView = view.findViewById(R.id.iv_pending_icon);
        brandingImageView.setOnClickListener(this);

        jumpToLatestContainer = inflate.findViewById(R.id.layout_voice_record_root);
        inputContainer = inflate.findViewById(R.id.layout_send_text);
        chatControlLayout = inflate.findViewById(R.id.layout_chat_control);
        // Chat controls stay hidden until refreshSendChatUI decides the user may write.
        chatControlLayout.setVisibility(View.GONE);

        bottomBarView = inflate.findViewById(R.id.layout_edit_chat);
        bottomBarView.setVisibility(View.GONE);
        TextView tvCancel = inflate.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        saveText = inflate.findViewById(R.id.tv_save);
        saveText.setOnClickListener(this);

        listView = view.findViewById(R.id.lv_chat_content_list);

        listView.setOnTouchListener(this);
        // Glide loads are cleared when a row goes to the scrap heap, so a recycled image view does
        // not show an old picture.
        listView.setRecyclerListener(new ListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                ChatListViewAdapter.ViewHolder vh = (ChatListViewAdapter.ViewHolder) view.getTag();
                if (vh != null && vh.pic != null) {
                    Glide.with(ApplicationDelegate.getContext()).clear(vh.pic);
                }
            }
        });
        // Added before setAdapter, which older ListView versions require; the spinner inside stays
        // hidden until a load starts.
        listView.addFooterView(headerView);
        loadingFootView.setVisibility(View.GONE);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int firstVisibleItem = listView.getFirstVisiblePosition();
                int lastVisibleItem = listView.getLastVisiblePosition();
                // Starting a drag hides the keyboard, closes the add-file and emoji panels and
                // shows the floating date.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    hideInputKeyboard();
                    if (addButton != null && addButton.isSelected()) {
                        addButton.performClick();
                    }
                    dateText.setVisibility(View.VISIBLE);
                    if (emojiButton != null && emojiButton.isChecked()) {
                        emojiButton.performClick();
                    }

                } else if (scrollState == SCROLL_STATE_IDLE) {
                    // When scrolling stops: hide the unread badge if the new-message line is
                    // visible, hide the date, and at the last row load newer feeds and clear the
                    // new-message badge.
                    boolean listItemVisible = false;
                    int position = chatAdapter.getNewMessagesDisplayPosition();
                    if (listView != null) {
                        if (position >= firstVisibleItem && position <= lastVisibleItem)
                            listItemVisible = true;
                    }
                    if (maskLayout != null && listItemVisible) {
                        maskLayout.setVisibility(View.GONE);
                        badgeDismissed = true;
                    }
                    dateText.setVisibility(View.GONE);

                    if (lastVisibleItem == getListItemCount()) {
                        if (mPresenter != null) {
                            mPresenter.loadMoreFeeds(false);
                        }
                        showNewMessageBadge(false, 0);
                    }
                }
                // The floating date shows the creation date of the feed at the first visible
                // index.
                DecoratedFeed object = chatAdapter.getItem(firstVisibleItem);
                if (object != null) {
                    dateText.setText(DateFormatNewUtil.formatDate(object.getOriginalFeed().getCreatedTime()));
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setDivider(null); // remove divider
        // The presenter also serves as the adapter's data provider.
        chatAdapter = new ChatAdapter(ApplicationDelegate.getInstance().getApplication(), (BinderChatProvider) mPresenter);
        chatAdapter.registerNotification(this);
        listView.setAdapter(chatAdapter);
        listView.setOnCreateContextMenuListener(contextMenuListener);

        attachPanel2 = view.findViewById(R.id.layout_chat_buttons);
        attachPanel = view.findViewById(R.id.layout_emojicon);
        emojiButton = inflate.findViewById(R.id.iv_emoji);
        boolean emojiEnabled = Flaggr.getInstance().isEnabled(R.bool.enable_emoji);
        if (chatConfig != null) {
            emojiEnabled = chatConfig.isEmojiEnabled();
        }
        if (emojiEnabled) {
            emojiButton.setVisibility(View.VISIBLE);
        }
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAttachPanel();
            }
        });

        setupFileImportFragment(savedInstanceState);
        setupEmojiconsFragment(savedInstanceState);
        initInputView(inflate, savedInstanceState);

        recording = false;
        pendingFeed = null;
        if (AndroidUtils.isPhone(getActivity())) {
            loadingProgressBar = view.findViewById(R.id.pb_binder_loading);
        }

        // The show-chat checkbox is hidden, but its listener switches between showing chat only
        // and all items.
        CheckBox showChat = view.findViewById(R.id.show_chat);
        showChat.setVisibility(View.GONE);
        showChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showChat.isChecked())
                    showChatOnly();
                else
                    showAllItems();
            }
        });

        swipeRefreshLayout = view.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                uiHandler.sendEmptyMessage(MSG_NEED_LOAD_NEXT);
            }
        });
        swipeRefreshLayout.setColorSchemeColors(OrgBranding.getInstance().getBrandingColor());

        sendButton2 = inflate.findViewById(R.id.btn_send);
        sendButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage((String) null, false);
            }
        });
        // Without voice messages the send button is always shown when sending is allowed, in the
        // classic layout only if no add button takes the place, and the input's reserved margin is
        // removed.
        if (!isVoiceMessageAvailable()) {
            boolean canSend = true;
            if (MEPCoreManager.getInstance().getACLManager() != null) {
                canSend = MEPCoreManager.getInstance().getACLManager().canSendChatMessage();
            }
            if (getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                if (!hasAddFile())
                    sendButton2.setVisibility(canSend ? View.VISIBLE : View.GONE);
            } else {
                sendButton2.setVisibility(canSend ? View.VISIBLE : View.GONE);
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
        }

        setupVoiceButton(inflate, true);
        updateInputHint();
        // A draft is restored only without saved state.
        if (savedInstanceState == null) {
            restoreDraft();
        }

        maskLayout = view.findViewById(R.id.unread_badge_layout);
        alertAnchorView = view.findViewById(R.id.snackbar_holder);
        GradientDrawable gd = (GradientDrawable) maskLayout.getBackground();
        gd.setColor(Flaggr.getInstance().isEnabled(R.bool.enable_chat_bubble_branding) ? OrgBranding.getInstance().getBrandingColor() : ApplicationDelegate.getColor(R.color.def_primary_color));
        newMessageText = view.findViewById(R.id.unread_badge);
        // Jumps to the first unread feed, offset below every visible banner. If that line is not
        // loaded, it scrolls to the top when the list already has more rows than unread feeds, or
        // loads older pages with jumpToBottomPending set.
        maskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: 16 dp plus a visible 40 px action banner gives the row a top offset of
                // 16 dp + 40 px.
                int offset = UIDevice.dip2px(getActivity(), 16);
                if (dividerView.isShown()) {
                    offset += dividerView.getHeight();
                }
                if (loadingView.isShown()) {
                    offset += loadingView.getHeight();
                }
                if (actionBanner.isShown()) {
                    offset += actionBanner.getHeight();
                }
                if (inboxWarnLayout.isShown()) {
                    offset += inboxWarnLayout.getHeight();
                }
                if (acdStatusLayout.isShown()) {
                    offset += acdStatusLayout.getHeight();
                }
                if (chatAdapter != null) {
                    final int position = chatAdapter.getNewMessagesDisplayPosition();
                    if (position != ListView.INVALID_POSITION) {
                        final int offsetFinal = offset;
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelectionFromTop(position + listView.getHeaderViewsCount(), offsetFinal);
                            }
                        });
                    } else {
                        // Example: 5 unread with 30 rows scrolls to the top; 40 unread with 30
                        // rows loads more until the line appears.
                        jumpToBottomPending = true;
                        if (lastUnreadIndex - getListItemCount() < 0) {
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelectionFromTop(0, 50);
                                }
                            });
                        } else if (mPresenter != null) {
                            mPresenter.loadMoreFeeds(true, null, false);
                        }
                    }
                }
                maskLayout.setVisibility(View.GONE);
                badgeDismissed = true;
            }
        });
        newMessageBadge = view.findViewById(R.id.new_message_badge_layout);
        gd = (GradientDrawable) newMessageBadge.getBackground();
        gd.setColor(Flaggr.getInstance().isEnabled(R.bool.enable_chat_bubble_branding) ? OrgBranding.getInstance().getBrandingColor() : ApplicationDelegate.getColor(R.color.def_primary_color));
        newMessageBadgeText = view.findViewById(R.id.new_message_badge);
        newMessageBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumping to new messages clears the target entity, lets the presenter reload from
                // the newest feeds, and isTextMode makes setListItems scroll to the bottom.
                isTextMode = true;
                if (mPresenter != null) {
                    mPresenter.setEntityBase(null, null);
                    mPresenter.preScrollToNewMessage();
                }
                showNewMessageBadge(false, 0);
            }
        });

        listView.setPadding(0, 0, 0, 48);
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Wide lists get 10% side padding. Example: a 1600 px list wider than 600 dp gets
                // 160 px per side; the redraw is posted so rows measure with the new width.
                int width = right - left;
                int padding = 0;
                if (width > UIDevice.dip2px(getActivity(), 600)) {
                    padding = width * 10 / 100;
                }
                if (horizontalPadding != padding) {
                    listView.setPadding(padding, listView.getPaddingTop(), padding, listView.getPaddingBottom());
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (chatAdapter != null) {
                                chatAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    horizontalPadding = padding;
                }
            }
        });

        footerLayout = view.findViewById(R.id.typing_indicator_layout);
        labelView = view.findViewById(R.id.typing_indicator_text);
        // Typing-indicator handler; msg.obj is the list of members and the optional
        // chat_feed_timestamp in the data gives the notice time.
        handler = new Handler() {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                List<BinderMember> members;
                switch (msg.what) {
                    case 1: // typing event
                        members = (ArrayList<BinderMember>) msg.obj;
                        long timestamp = System.currentTimeMillis();
                        Bundle data = msg.getData();
                        if (data != null && data.containsKey("chat_feed_timestamp")) {
                            timestamp = data.getLong("chat_feed_timestamp", System.currentTimeMillis());
                        }
                        // arg1 2 marks a typing notice from updateTypingIndicator; arg1 1 comes
                        // from notifyItemsAdded and only removes the senders.
                        boolean isOnType = msg.arg1 == 2;
                        for (BinderMember member : members) {
                            if (member == null || member.isTeam()) {
                                continue;
                            }
                            synchronized (ChatFragment.this) {
                                if (isOnType) {
                                    removeMessages(2);
                                }
                                // Removes at most one entry per member: the member itself or the
                                // first entry older than 7 s. Breaking right after the removal
                                // keeps the key-set iteration valid.
                                for (BinderMember currentMember : memberTimestamps.keySet()) {
                                    if (member.equals(currentMember)
                                            || System.currentTimeMillis() - memberTimestamps.get(currentMember) > 7000L) {
                                        memberTimestamps.remove(currentMember);
                                        break;
                                    }
                                }
                                if (isOnType) {
                                    memberTimestamps.put(member, timestamp);
                                }
                            }
                        }
                        // The label names up to two members: with one typer it uses is_typing,
                        // with two are_typing, and with three or more the first two names,
                        // comma-separated, go into and_others_are_typing.
                        String label = "";
                        int size = memberTimestamps.keySet().size();
                        Object[] objects = memberTimestamps.keySet().toArray();
                        if (size == 1) {
                            BinderMember member = (BinderMember) objects[0];
                            String name = UserNameUtil.getMemberFullName(member);
                            if (!TextUtils.isEmpty(name)) {
                                label += name;
                            }
                        } else if (size >= 2) {
                            for (int i = 0; i < 2; i++) {
                                BinderMember member = (BinderMember) objects[i];
                                if (i != 0) {
                                    label += ", ";
                                }
                                String name = UserNameUtil.getMemberFullName(member);
                                if (!TextUtils.isEmpty(name)) {
                                    label += name;
                                }
                            }
                        }
                        // No typers, or typers without names, clear the indicator through what 2.
                        if (size == 0 || TextUtils.isEmpty(label)) {
                            removeMessages(2);
                            sendEmptyMessage(2);
                            return;
                        }
                        if (size == 1) {
                            label = ApplicationDelegate.getString(R.string.is_typing, label);
                        } else if (size == 2) {
                            label = ApplicationDelegate.getString(R.string.are_typing, label);
                        } else {
                            label = ApplicationDelegate.getString(R.string.and_others_are_typing, label);
                        }
                        if (labelView != null) {
                            labelView.setText(label);
                        }
                        if (footerLayout != null) {
                            footerLayout.setVisibility(View.VISIBLE);
                        }
                        // A typing notice expires after 7 s unless a newer one first removes the
                        // pending clear.
                        if (isOnType) {
                            sendEmptyMessageDelayed(2, 7000L);
                        }
                        break;
                    case 2: // clear typing indicator
                        if (footerLayout != null) {
                            footerLayout.setVisibility(View.GONE);
                        }
                        if (memberTimestamps != null) {
                            synchronized (ChatFragment.this) {
                                memberTimestamps.clear();
                            }
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        inboxWarnLayout = view.findViewById(R.id.layout_inbox_warn);
        inboxFromText = view.findViewById(R.id.tv_inbox_title);
        inboxContentText = view.findViewById(R.id.tv_inbox_content);
        ImageView close = view.findViewById(R.id.iv_inbox_warn_close);
        close.setOnClickListener(this);
        // Dark mode on API 29 and later tints the close icon white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(getContext())) {
            close.setColorFilter(Color.WHITE);
        } else {
            close.setColorFilter(null);
        }

        dividerView = view.findViewById(R.id.pending_invites_holder);
        dividerView.setOnClickListener(this);

        actionBanner = view.findViewById(R.id.action_banner);
        actionBanner.setOnClickListener(this);
        // Closing the action banner stores a per-binder hide flag that showActionsItem reads.
        actionBanner.setCloseListener(view1 -> SPUtils.put(getContext(),
                "key_actions_binder_bar_is_hide" + binder.getBinderId(), Boolean.TRUE));

        pendingInvitesText = view.findViewById(R.id.tv_pending_invites);
        pendingInvitesText.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public boolean onRootViewLongClick(View view) {
                return false;
            }

            @Override
            public void onRootViewClick(View view) {
                showMemberRequests();
            }

            @Override
            public void onImgClick(ImageView view) {
            }

            @Override
            public void onAttClick(Attachment att) {
            }

            @Override
            public void onMxButtonClick(View view) {

            }

            @Override
            public void onQuoteButtonClick(View view, boolean expand) {
            }
        });
        closeNotificationButton = view.findViewById(R.id.btn_close_notification);
        if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_close_invite_approve)) {
            closeNotificationButton.setVisibility(View.VISIBLE);
            closeNotificationButton.setOnClickListener(this);
        } else {
            closeNotificationButton.setVisibility(View.INVISIBLE);
        }

        titleView = inflate.findViewById(R.id.tv_voice_record_hold_info);
        subtitleText = inflate.findViewById(R.id.tv_record_timer);
        contentLayout = inflate.findViewById(R.id.layout_voice_record);
        recordingDot = inflate.findViewById(R.id.iv_record_indicator);
        dateText = view.findViewById(R.id.tv_date);
        dateText.setVisibility(View.GONE);
        inputTextLayout = inflate.findViewById(R.id.input_text_layout);
        sendButton = inflate.findViewById(R.id.btn_hold_talk);
        audioRecordDialog = AudioRecordProgressDialog.build(getActivity());
        if (sendButton != null) {
            // Classic hold-to-talk: pressing shows the dialog and prepares a recording, and
            // release or cancel restores the button and stops the recording. Returning false lets
            // the button handle the press.
            sendButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN && !recording) {
                        // Without microphone permission the request is shown and this press
                        // records nothing.
                        if (!checkRecordPermission()) {
                            return false;
                        }

                        audioRecordDialog.show();
                        sendButton.setText(R.string.Slide_up_to_cancel);
                        sendButton.setBackgroundResource(R.drawable.chat_action_holdtotalk_highlighted);
                        sendButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_press_text_color));
                        holdTalkPressed = true;

                        prepareRecording();
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        audioRecordDialog.dismiss();
                        sendButton.setText(R.string.Hold_to_Talk);
                        sendButton.setBackgroundResource(R.drawable.chat_action_holdtotalk);
                        sendButton.setTextColor(getResources().getColor(R.color.chat_hold_to_talk_normal_text_color));
                        if (recording) {
                            holdTalkPressed = false;
                            // sliding above the button cancels the recording
                            if (event.getY() < 0) {
                                discardRecording();
                            } else {
                                stopRecording();
                            }
                        }
                    }
                    return false;
                }
            });
        }
        boolean canSend = true;
        boolean canSendVoiceRecord = true;
        if (MEPCoreManager.getInstance().getACLManager() != null) {
            canSend = MEPCoreManager.getInstance().getACLManager().canSendChatMessage();
            canSendVoiceRecord = MEPCoreManager.getInstance().getACLManager().canSendVoiceMessage() &&
                    MXUIFeatureConfig.isVoiceMessageEnabled();
        }
        // Send is enabled only with text and the send-message ACL; the voice button is disabled
        // without voice permission and greyed when either permission is missing.
        sendButton2.setEnabled(canSend && !TextUtils.isEmpty(inputEditText.getText().toString()));
        voiceButton.setEnabled(canSendVoiceRecord);
        if (!canSend || !canSendVoiceRecord) {
            voiceButton.setColorFilter(OrgBranding.getInstance().getDisabledColorFilter());
        }
        loadingView = view.findViewById(R.id.layout_pending_client);
        pendingClientTipHolder = new ChatPendingClientTipViewHolder();
        acdStatusLayout = view.findViewById(R.id.acd_status_layout);

        // ACD binders get a status banner and the office-status callback; onDestroyView removes
        // both.
        if (binder != null && binder.isACD()) {
            Log.d("ChatFragment", "onViewCreated: initializing ACD banner...");
            acdStatusHolder = new ACDStatusViewHolder();
            acdStatusHolder.setFromOpen(true);
            acdStatusHolder.init(getActivity(), acdStatusLayout, this);
            ApplicationDelegate.getInstance().getOfficeStatus().addOnPropertyChangedCallback(officeStatusCallback);
        }

        // The pending banner and the presenter are attached last, because the presenter may call
        // back into any view wired above.
        if (mPresenter != null) {
            pendingClientTipHolder.init(getActivity(), clientPendingViewModel, loadingView,
                    mPresenter.getSocialType(), this);
            mPresenter.onViewCreate(this);
        }
    }

    private View placeholderView;

    /**
     * Resending is handed to the host listener with the binder from the arguments; the fragment is
     * placed in the view's tag for the listener.
     */
    @Override
    public void openResendInvitationView(View view) {
        if (chatController != null && chatController.getResendInvitationActionListener() != null) {
            UserBinderVO binderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
            view.setTag(this);
            chatController.getResendInvitationActionListener().onAction(view, binderVO.toUserBinder());
        }
    }

    /**
     * EventBus event that switches this fragment to another binder without recreating it.
     */
    @Subscribe
    public void processEvents(SwitchBinderEvent event) {
        initWithBinder(event.getBinder());
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> members) {
        MentionedPeopleUtil.addBinderMembers(mentionAdapter, members);
    }

    @Override
    public void reloadBots(List<Bot> botList) {
        MentionedPeopleUtil.addBots(mentionAdapter, botList);
    }

    @Override
    public void removeLoadingFootView() {
        if(loadingFootView != null) {
            loadingFootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void scrollToBottom() {
        if(listView != null && chatAdapter != null) {
            listView.smoothScrollToPosition(getListItemCount() - 1);
        }
    }

    /**
     * Scrolls to and highlights a loaded feed of this binder; if its row is missing and highlight
     * is set, reloads around its sequence and keeps it as initialFeed. Finding it also broadcasts
     * action_open_binder_file.
     */
    @Override
    public void scrollToFeed(final EntityBase feed, boolean highlight) {
        if(feed == null) return;
        int position = 0;
        String binderId = "";
        if (feed instanceof BinderFeed) {
            binderId = ((BinderFeed) feed).getObjectId();
            position = chatAdapter.getPosition(((BinderFeed) feed).getId());
        }
        // Entities that are not BinderFeed, and feeds of another binder, are skipped.
        if(!binderId.equals(this.getUserBinder().getBinderId())) {
            Log.w("ChatFragment", "scrollToFeed: not this binder, skip!");
            return;
        }
        if(position != AdapterView.INVALID_POSITION) {
            if (chatAdapter != null) {
                chatAdapter.setSelectEntity(feed);
            }
            scrollToPosition(position);
            this.initialFeed = null;
            Intent sendIntent = new Intent("action_open_binder_file");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(sendIntent);
        } else if(highlight) {
            this.initialFeed = (BinderFeed) feed;
            mPresenter.setEntityBase(null, ((BinderFeed) feed).getSequence());
            mPresenter.reloadFeeds();
        }
    }

    /**
     * Sends the argument message once the presenter is ready, only when the ACL allows chat
     * messages.
     */
    @Override
    public void sendInitMessage() {
        Log.d("ChatFragment", "sendInitMessage: ");
        if (!TextUtils.isEmpty(initMessage) && MEPCoreManager.getInstance().getACLManager().canSendChatMessage()) {
            Log.d("ChatFragment", "refreshSendChatUI: send init message");
            sendMessage(initMessage, false);
            initMessage = null;
        }
    }

    public void setDelegate(ConversationModelDelegate delegate) {
        Log.i("ChatFragment", "setDelegate delegate={}", delegate);
        this.conversationDelegate = delegate;
    }

    /**
     * First full load: seeds the adapter with the feeds and the read time that places the unread
     * line, checks the unread badge 1 s later, scrolls to the target feed or bottom, and applies
     * open-in content last.
     */
    @Override
    public void setListItems(List<BinderFeed> entityBases) {
        swipeRefreshLayout.setRefreshing(false);
        if(chatAdapter != null) {
            chatAdapter.getFirstEnterUser();
            UserBinder chat = getUserBinder();
            if (chat != null) {
                long latestReadTimestamp = chat.getFirstUnreadFeedTime();
                // Falls back to the last access time when there is no first-unread time.
                if(latestReadTimestamp <= 0) latestReadTimestamp = chat.getLastAccessedTime();
                if (latestReadTimestamp <= 0) {
                    // if lastAccessedTime is not available, set the unread line to the first feed.
                    lastUnreadIndex = 0;
                }
                chatAdapter.initOriginalFeeds(entityBases, latestReadTimestamp);
            }

            chatAdapter.notifyDataSetChanged();
        }
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator();
            }
        }, 1000);
        if(initialFeed != null) {
            scrollToFeed(initialFeed, false);
        } else if(isTextMode) {
            scrollToBottom();
            isTextMode = false;
        }
        checkOpenIn();
    }

    @Override
    public void setTargetFeed(BinderFeed feed) {
        this.initialFeed = feed;
    }

    /**
     * Sets the action banner count while respecting a per-binder hidden flag. While hidden, the
     * count is 0 unless the new list strictly grows the old one, hide is requested, or no items
     * were stored before; those cases clear the flag. The comma-joined list is stored each time.
     */
    @Override
    public void showActionsItem(List<String> items, boolean hide) {
        StringBuffer actionItem = new StringBuffer();
        for(String item : items) {
            actionItem.append(item + ",");
        }

        Context context = getContext();
        String saveKey = "key_actions_binder_bar_is_hide" + binder.getBinderId();
        // Example: stored "a,b," and new items a, b and c show three; new items a and b show none.
        if((boolean)SPUtils.get(context, saveKey, false)) {
            String oldActionStr = (String)SPUtils.get(getContext(), "key_actions_binder_bar" + binder.getBinderId(), "");
            List<String> oldActionList = Arrays.asList(oldActionStr.split(","));
            SPUtils.put(getContext(), "key_actions_binder_bar" + binder.getBinderId(), actionItem);
            if ((items.containsAll(oldActionList) && !items.equals(oldActionList)) || hide || (!TextUtils.isEmpty(actionItem) && TextUtils.isEmpty(oldActionStr))) {
                SPUtils.put(getContext(), "key_actions_binder_bar_is_hide" + binder.getBinderId(), false);
            } else {
                items.clear();
            }
        } else {
            SPUtils.put(getContext(), "key_actions_binder_bar" + binder.getBinderId(), actionItem);
        }

        if(actionBanner != null) {
            actionBanner.setActionItemsNum(items.size());
        }
    }

    /**
     * Remembers the host's choice, then recomputes visibility with hasAddFile, which also applies
     * ChatConfig and presenter rules.
     */
    public void showAddButton(boolean show) {
        this.addButtonVisible = show;
        if (addButton != null) {
            addButton.setVisibility(hasAddFile() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Adds the description card as a list header when the presenter allows it; a transparent
     * ChatConfig background falls back to the branding's incoming-message color.
     */
    @Override
    public void showDescription(BinderObject object) {
        if (!mPresenter.canShowDescription()) {
            return;
        }

        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.mx_chat_header_view, null);
        listView.addHeaderView(contentView);

        descriptionView = contentView.findViewById(R.id.pending_space);
        cardView = contentView.findViewById(R.id.card_mx_chat_header);
        richTextView = contentView.findViewById(R.id.tv_chat_header_description);

        //set chat header style
        ChatConfig config = chatConfig == null ? new ChatConfig() : chatConfig;   // none set by the host: the defaults
        cardView.setCardBackgroundColor(config.getIncomingChatMessageBackgroundColor() == Color.TRANSPARENT ? OrgBranding.getInstance().getIncomingMsgBackgroundColor() : config.getIncomingChatMessageBackgroundColor());

        if (config.getIncomingChatMessageTextColor() != Color.TRANSPARENT) {
            richTextView.setTextColor(config.getIncomingChatMessageTextColor());
        }

        richTextView.setText(object.getDescription());
    }

    @Override
    public void showError(int errorCode, UserBinder binder, boolean showReturnDialog) {
        showRetryDialog(binder, errorCode, showReturnDialog);
    }

    /**
     * The inbox tip shows only for inbox binders, and its empty header keeps room for it.
     */
    @Override
    public void showInboxTip(boolean show) {
        if (inboxWarnLayout != null) {
            inboxWarnLayout.setVisibility((binder.isInbox() && show) ? View.VISIBLE : View.GONE);
            toggleHeaderEmptyView(binder.isInbox() && show);
        }

        if (show) {
            boolean isExternal = MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser();
            if (inboxFromText != null) {
                String fromContentString = ApplicationDelegate.getString(R.string.Need_help_on_something_shared_here);

                // Internal users see the organization's group name in the title; external users
                // see a generic help text.
                if (!isExternal) {
                    String groupName = MEPCoreManager.getInstance().getGroupManager().getGroupObject().getName();
                    fromContentString = ApplicationDelegate.getString(R.string.Inbox_from_x, groupName);
                }
                inboxFromText.setText(fromContentString);
            }

            if (inboxContentText != null) {

                String contentString = ApplicationDelegate.getString(R.string.Things_like_statements_reports_invoices_etc_created_by_the_org_are_sent_to_these_inboxes);
                if (isExternal) {
                    contentString = ApplicationDelegate.getString(R.string.Forward_content_to_your_conversations_using_the_Copy_To_feature_on_each_object);
                }
                inboxContentText.setText(contentString);
            }
        }
    }

    @Override
    public void showLeaveMessageSuccess() {
        SnackbarUtil.show(mRootView, R.string.Message_sent_successfully, 0);
    }

    /**
     * Counts accumulate while the badge is shown. Example: calls with 3 then 2 show 5; hiding
     * resets the total to 0.
     */
    @Override
    public void showNewMessageBadge(boolean show, int newMessageCount) {
        if (newMessageBadge != null) {
            newMessageBadge.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        if (newMessageBadgeText != null) {
            if (show) {
                this.newMessageCount += newMessageCount;
                newMessageBadgeText.setText(getResources().getQuantityString(R.plurals.x_new_messages, this.newMessageCount, this.newMessageCount));
            } else {
                this.newMessageCount = 0;
            }
        }
    }

    /**
     * The branding color is inserted as a # hex string. Example: 0xFF2196F3 becomes "#ff2196f3".
     */
    @Override
    public void showPendingInvites(int inviteCount) {
        if(dividerView != null) {
            dividerView.setVisibility(inviteCount > 0 ? View.VISIBLE : View.GONE);
        }

        if(pendingInvitesText != null && inviteCount > 0) {
            if (inviteCount == 1) {
                String delayedString = String.format(getResources().getString(R.string.you_have_one_pending_invites_to_approve), "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor()));
                pendingInvitesText.setText(delayedString);
            } else {
                String delayedString = String.format(getResources().getString(R.string.you_have_number_pending_invites_to_approve), "#" + Integer.toHexString(OrgBranding.getInstance().getBrandingColor()), inviteCount);
                pendingInvitesText.setText(delayedString);
            }
        }
    }

    @Override
    public void showPinMessage(boolean pinned) {
        SnackbarUtil.show(mRootView, pinned ? R.string.Pinned_item_added : R.string.Pinned_item_removed,
                0);
    }

    @Override
    public void showRemoveURLPreviewFailed(final BinderComment feed) {
        AlertDialog.Builder builder = new BrandingAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Unable_to_remove_link_preview)
                .setMessage(R.string.We_couldnt_remove_the_link_preview_but_retrying_may_solve_the_issue);
        builder.setNegativeButton(R.string.Dismiss, null);
        builder.setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPresenter.deleteURLPreview(feed);
            }
        }).show();
    }

    @Override
    public void showRemoveURLPreviewSuccess() {
        SnackbarUtil.show(mRootView, R.string.Link_preview_removed_successfully, 0);
    }

    public void showSendMessageViews() {
        this.chatOption = 2;
        updateInputHint();
    }

    public void showSendTodoViews() {
        this.chatOption = 0;
        updateInputHint();
    }

    /**
     * Error 3000 gets a retry dialog that re-runs switchLocalBinder; other codes get the generic
     * error dialog.
     */
    @Override
    public void showSyncLocalBinderError(int errorCode) {
        hideProgress();
        AlertDialog.Builder builder = new BrandingAlertDialog.Builder(getActivity());
        if (errorCode == 3000) {
            builder.setTitle(R.string.No_Internet_Connection)
                    .setMessage(R.string.Please_try_again_once_you_have_a_network_connection);

            builder.setNegativeButton(R.string.Dismiss, null);
            builder.setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mPresenter != null) {
                        mPresenter.switchLocalBinder();
                    }
                }
            }).show();
        } else {
            AndroidUtils.showSomethingWrongBrandingDialog(getContext(), null);
        }
    }

    /**
     * Stops playback, locks rotation, starts the recorder and the 200 ms progress ticks, and in
     * the default layout starts the blinking dot.
     */
    @Override
    public void startRecording(BinderFeed feed) {
        Log.d("ChatFragment", "startRecording");
        if(feed == null) {
            Log.e("ChatFragment", "startRecording recordingFeed = null");
            return;
        }

        this.pendingFeed = DecoratedFeed.wrap(feed);
        if (pendingFeed == null) {
            return;
        }

        this.recording = true;
        if (voiceFeedHelper != null) {
            voiceFeedHelper.stop();
        }

        AndroidUtils.lockScreenRotation(true, this.getActivity());
        AudioRecorder.getInstance().start();

        this.recordStartTime = 0;
        uiHandler.sendEmptyMessage(MSG_UPDATE_RECORD_PROGRESS);

        if(isDefaultInputLayout()) {
            startBlinkAnimation();
        }
    }

    /**
     * Joins a meet that already started, or starts a scheduled one; refuses while another meet is
     * live or when given a non-meet.
     */
    public void startScheduledMeet(UserBinder meet) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w("ChatFragment", "startScheduledMeet(), meet already started!");
            return;
        }

        if (meet == null || !meet.isMeet()) {
            Log.w("ChatFragment", "startScheduledMeet(), the parameter is invalid!");
            return;
        }

        // A meet already in progress is joined rather than started again.
        if (meet.isMeetStarted()) {
            // we need to join the meet that is in-progress
            if (mPresenter != null)
                mPresenter.joinMeet(meet);
        } else {
            if (mPresenter != null)
                mPresenter.startScheduledMeet(meet);
        }
    }

    public void toggleAddBtn() {
        if (addButton != null) {
            setAddButtonSelected(!addButton.isSelected());
        }
    }

    @Override
    public void updateACDStatus(long queueTimestamp) {
        if(mPresenter != null) {
            mPresenter.updateACDStatus(queueTimestamp);
        }
    }

    /**
     * Updates a visible row's progress bar in place without redrawing the list; the bar's tag must
     * still hold this feed.
     */
    public void updateFileUploadProgress(BinderFeed feed) {
        ProgressBar pbUploading = null;
        if(listView != null && chatAdapter != null) {
            int position = chatAdapter.getDisplayPosition(feed.getId());
            if (position >= listView.getFirstVisiblePosition() && position <= listView.getLastVisiblePosition()) {
                ChatListViewAdapter.ViewHolder holder = (ChatListViewAdapter.ViewHolder) listView.getChildAt(position - listView.getFirstVisiblePosition()).getTag(R.id.tag_key_2);
                if (holder != null) {
                    pbUploading = holder.pbUploading;
                }
            }
        }

        if(pbUploading != null && ((DecoratedFeed)pbUploading.getTag()).getOriginalFeed() == feed) {
            pbUploading.setProgress((int)feed.getTotalProgress());
        }
    }

    /**
     * Stops the refresh spinner, checks the unread badge 1 s later and retries scrolling to the
     * target feed.
     */
    @Override
    public void updateListUI() {
        swipeRefreshLayout.setRefreshing(false);
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator();
            }
        }, 1000);
        scrollToFeed(initialFeed, false);
    }

    @Override
    public void updateNewMessageLine(long timestamp) {
        if(chatAdapter != null) {
            chatAdapter.updateNewMessageLine(timestamp);
        }
    }

    /**
     * A failed resend selects button type 200, success 0, before the banner is redrawn.
     */
    @Override
    public void updateResendResult(UserBinder userBinder, boolean fail) {
        if(pendingClientTipHolder != null) {
            pendingClientTipHolder.setButtonType(fail ? 200 : 0);
            pendingClientTipHolder.updateClientStatus();
        }
    }

    @Override
    public void updateSuspendedState(boolean isSuspended) {
        if(clientPendingViewModel != null) {
            clientPendingViewModel.setSuspended(isSuspended);
        }
    }

    @Override
    public void updateTypingIndicator(BinderMember typedFrom, long feedTimestamp) {
        // Ignore my own typing indicator.
        if (typedFrom == null || typedFrom.isMyself()) {
            return;
        }

        //skip processing typing indicator for public conversations
        if (mPresenter != null && mPresenter.isPublicConversation()) {
            return;
        }

        List<BinderMember> typedUsers = new ArrayList<>();
        typedUsers.add(typedFrom);
        // arg1 2 marks a typing notice, and the feed timestamp travels in the data bundle.
        Message msg = handler.obtainMessage(1, 2, 0, typedUsers);
        Bundle data = new Bundle();
        data.putLong("chat_feed_timestamp", feedTimestamp);
        msg.setData(data);
        handler.sendMessage(msg);
    }
    /**
     * Dot beside the timer that blinks while recording in the default layout.
     */
    private ImageView recordingDot; //0=to-do, 1=silent, 2=all
    private boolean isSendNotificationOff = false;

    private int[] locationOnScreen = new int[2];

    /**
     * Sets hint and leading icon for the current input mode; mode 0 also adds 4 dp between icon
     * and text.
     */
    private void updateInputHint() {
        switch (chatOption) {
            case 0:
                if (inputEditText != null) {
                    inputEditText.setHint(R.string.Add_a_To_Do_item_);
                    Drawable todoDrawable = ApplicationDelegate.getDrawable(R.drawable.chat_todo_indicator);
                    inputEditText.setCompoundDrawablesWithIntrinsicBounds(todoDrawable, null, null, null);
                    inputEditText.setCompoundDrawablePadding(UIDevice.dip2px(getActivity(), 4.0f));
                }
                break;
            case 1:
                if (inputEditText != null) {
                    inputEditText.setHint(R.string.Send_a_silent_message_);
                    Drawable silentDrawable = ApplicationDelegate.getDrawable(R.drawable.chat_silent_indicator);
                    inputEditText.setCompoundDrawablesWithIntrinsicBounds(silentDrawable, null, null, null);
                }
                break;
            case 2:
                if (inputEditText != null) {
                    inputEditText.setHint(R.string.Send_message);
                    inputEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    inputEditText.setCompoundDrawablePadding(0);
                }
                break;
        }
    }

    /**
     * Shows the unread badge only while viewing the newest feeds, when the new-message line is off
     * screen, the list is not at its first row, unread feeds exist and the badge was not
     * dismissed.
     */
    private void updateUnreadIndicator() {
        if (mPresenter != null && !mPresenter.isLoadNewest()) {
            return;
        }
        if (listView == null || maskLayout == null || chatAdapter == null) {
            Log.e("ChatFragment", "updateUnreadIndicator(), no instances");
            return;
        }

        boolean isVisible = false;
        final int position = chatAdapter.getNewMessagesDisplayPosition();
        if (position >= listView.getFirstVisiblePosition() && position <= listView.getLastVisiblePosition()) {
            isVisible = true;
        }
        // hide the indicator when the new-messages marker is on screen or the list is at its first item
        if (isVisible || listView.getFirstVisiblePosition() == 0) {
            maskLayout.setVisibility(View.GONE);
        } else {
            if (lastUnreadIndex > 0 && !badgeDismissed) {
                maskLayout.setVisibility(View.VISIBLE);
                newMessageText.setText(getResources().getQuantityString(R.plurals.x_new_messages, lastUnreadIndex, lastUnreadIndex));
                newMessageText.setTag(lastUnreadIndex);
            } else {
                maskLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the recorded file's duration; recordings of 0.8 s or less are discarded and longer
     * ones sent. Example: 650 ms or 800 ms is discarded, 1,200 ms is sent with the Audio label.
     */
    private void uploadRecording() {
        String recordFilePath = AudioRecorder.getInstance().getRecordAbsPath();
        if (TextUtils.isEmpty(recordFilePath)) {
            return;
        }

        if (pendingFeed != null && getActivity() != null) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            FileInputStream fileInputStream = null;
            long durationLong = 0;
            try {
                fileInputStream = new FileInputStream(recordFilePath);
                mmr.setDataSource(fileInputStream.getFD());
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (!StringUtils.isEmpty(duration)) {
                    durationLong = Long.parseLong(duration);
                }
            } catch (Throwable ex) {
                // Any failure while reading metadata returns without sending; the finally block
                // still closes the stream and releases the retriever.
                Log.e("ChatFragment", "uploadRecording()", ex);
                return;
            } finally {
                IOUtilsCompat.closeQuietly(fileInputStream);
                try {
                    // release() declares IOException on newer platforms.
                    mmr.release();
                } catch (IOException e) {
                    Log.e("ChatFragment", "uploadRecording(): release", e);
                }
            }

            if ((durationLong / 1000.0) > 0.8) {
                if (mPresenter != null) {
                    mPresenter.sendVoiceMessage(pendingFeed.getOriginalFeed(),
                            recordFilePath, durationLong, getActivity().getString(R.string.Audio));
                }
                setVoiceAudioState(pendingFeed, AudioFeedState.NORMAL);
            } else {
                discardRecording();
            }
        }
    }

    /**
     * Requires the voice ACL when present, the ChatConfig switch when present, and the global
     * feature config.
     */
    private boolean isVoiceMessageAvailable() {
        boolean isMSGroupSet = true;
        if (MEPCoreManager.getInstance().getACLManager() != null) {
            isMSGroupSet = MEPCoreManager.getInstance().getACLManager().canSendVoiceMessage();
        }

        ChatConfig config = chatConfig;
        return (config==null || config.isVoiceMessageEnabled()) && isMSGroupSet && MXUIFeatureConfig.isVoiceMessageEnabled();
    }

    private void hidePlaceholder() {
        if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
        }
    }

    private void initVoiceHelper() {
        if (voiceFeedHelper == null) {
            voiceFeedHelper = new VoiceFeedHelper(this);
        }
    }

    /**
     * Without a ChatConfig the style counts as default.
     */
    private boolean isDefaultInputLayout() {
        ChatConfig.InputLayout inputLayout = getInputLayoutStyle();
        return (ChatConfig.InputLayout.STYLE_DEFAULT == inputLayout);
    }

    // Shows or hides the attachment panel depending on the add button's selection
    private void updateEmojiPanel() {
        if (attachPanel2 == null || addButton == null) {
            return;
        }
        UIDevice.hideSoftKeyboard(inputEditText.getContext(), inputEditText);
        if (addButton.isSelected()) {
            inputEditText.requestFocus();
            attachPanel2.setVisibility(View.VISIBLE);
            if (attachPanel != null && emojiButton != null && emojiButton.isChecked()) {
                emojiButton.setChecked(false);
                attachPanel.setVisibility(View.GONE);
            }

        } else {
            attachPanel2.setVisibility(View.GONE);
            if (fileImportFragment != null) {
                fileImportFragment.scrollToFirstItem();
            }
        }
    }

    // Shows the emoji panel in place of the keyboard while the emoji button is checked
    private void toggleAttachPanel() {
        if (attachPanel == null || emojiButton == null) {
            return;
        }
        if (emojiButton.isChecked()) {
            UIDevice.hideSoftKeyboard(inputEditText.getContext(), inputEditText);
            inputEditText.requestFocus();
            attachPanel.setVisibility(View.VISIBLE);
            if (attachPanel2 != null && addButton != null && addButton.isSelected()) {
                setAddButtonSelected(false);
                attachPanel2.setVisibility(View.GONE);
            }
        } else {
            UIDevice.showSoftKeyboard(inputEditText.getContext(), inputEditText);
            attachPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Filters the adapter to chat feeds and redraws.
     */
    private void showChatOnly() {
        if (chatAdapter != null) {
            chatAdapter.filter(ChatListViewAdapter.FilterType.CHAT);
            chatAdapter.notifyDataSetChanged();
        }
    }

    private void showAllItems() {
        if (chatAdapter != null) {
            chatAdapter.filter(ChatListViewAdapter.FilterType.NONE);
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates a new recording path, shows the recording hints and asks the presenter for a voice
     * feed; a null path is logged but still passed on.
     */
    private void prepareRecording() {
        Log.d("ChatFragment", "preStartRecording");
        AudioRecorder.getInstance().createFilePath();
        String recordFilePath = AudioRecorder.getInstance().getRecordAbsPath();
        if (recordFilePath == null) {
            Log.e("ChatFragment", "getRecordAbsPath() returns null");
        }
        setRecordingHintVisible(true);

        if (mPresenter != null) {
            mPresenter.createVoiceMessageFeed(recordFilePath);
        }
    }

    private void hideInputKeyboard() {
        inputEditText.clearFocus();
        UIDevice.hideSoftKeyboard(getActivity(), inputEditText);
    }

    /**
     * Reads and then deletes the draft, so it is applied only once.
     */
    private void restoreDraft() {
        String binderId = getBinderId();
        if (TextUtils.isEmpty(binderId)) {
            return;
        }
        String key = String.format("C_%s", binderId);
        String content = GlobalSettings.read(key, null);
        if (inputEditText != null && !TextUtils.isEmpty(content)) {
            inputEditText.setText(content);
        }
        GlobalSettings.delete(key);
    }

    /**
     * Saves non-empty input under the per-binder key; skipped while editing, so edited text never
     * becomes a draft.
     */
    private void saveDraft() {
        String binderId = getBinderId();
        if (TextUtils.isEmpty(binderId)) {
            return;
        }
        if (inputEditText != null && !TextUtils.isEmpty(inputEditText.getText())) {
            // Don't save a draft while an existing message is being edited
            if (editingFeed == null) {
                String key = String.format("C_%s", binderId);
                GlobalSettings.write(key, inputEditText.getText().toString());
            }
        }
    }

    /**
     * Centers the floating indicator over the voice button in window coordinates. Example: a
     * button at x 900 and 100 px wide with a 264 px indicator gives centre 950 and translationX
     * 818.
     */
    private void positionRecordIndicator() {
        voiceButton.getLocationInWindow(locationOnScreen);
        int centerX = locationOnScreen[0] + voiceButton.getWidth() / 2;
        int centerY = locationOnScreen[1] + voiceButton.getHeight() / 2;
        float translationX = centerX - recordIndicator.getWidth() / 2.0f;
        float translationY = centerY - recordIndicator.getHeight() / 2.0f;
        recordIndicator.setTranslationX(translationX);
        recordIndicator.setTranslationY(translationY);
    }

    /**
     * Action banner clicks post ActionEvent 215 on EventBus for another component to handle.
     */
    private void postRecordingAction() {
        ActionEvent event = new ActionEvent(215);
        EventBus.getDefault().post(event);
    }

    //************* GUI Actions ********************

    private void showMemberRequests() {
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), MemberRequestsFragment.class, getArguments());
    }

    /**
     * Inbox binders explain that no other members are present; others explain that all users must
     * be in the conversation.
     */
    private void showMessagingDisabledDialog() {
        final String title, message;
        if (binder.isInbox()) {
            title = ApplicationDelegate.getString(R.string.Messaging_disabled);
            message = ApplicationDelegate.getString(R.string.There_are_no_other_members_in_this_conversation);
        } else {
            title = ApplicationDelegate.getString(R.string.Messaging_Inactive);
            message = ApplicationDelegate.getString(R.string.You_can_only_send_messages_when_all_users_are_in_the_conversation);
        }
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getContext());
        builder.setTitle(title).setMessage(message)
                .setNegativeButton(ApplicationDelegate.getString(R.string.Dismiss), null)
                .show();
    }

    /**
     * Fades the dot between fully opaque and transparent every 500 ms until stopRecording or
     * discardRecording cancels it.
     */
    private void startBlinkAnimation() {
        blinkAnimation = new AlphaAnimation(1, 0);
        blinkAnimation.setDuration(500);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        recordingDot.startAnimation(blinkAnimation);
    }

    /**
     * Stops the recorder keeping the file, uploads it, hides hints and scrolls to the newest row;
     * rotation is unlocked only when no playback is running.
     */
    private void stopRecording() {
        Log.d("ChatFragment", "stopRecording");
        AudioRecorder.getInstance().stop(false);

        if (voiceFeedHelper != null && !voiceFeedHelper.isPlaying()) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }

        recording = false;
        uploadRecording();
        setRecordingHintVisible(false);
        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (chatAdapter != null) {
                    listView.setSelection(chatAdapter.getCount() - 1);
                }
            }
        });
    }

    /**
     * Switches the input area between the normal bar and a notice, and ends any edit when writing
     * is not allowed.
     */
    @Override
    public void refreshSendChatUI(boolean isCanWrite, boolean isDeactivate, boolean isPendingBinder, boolean isHidePendingIcon) {
        Log.d("ChatFragment", "refreshSendChatUI: canWrite={}, inactive={}, isPending={}",
                isCanWrite, isDeactivate, isPendingBinder);
        boolean isAttachVisible = false;
        // Deactivated or pending binders replace the input bar with a notice; pending ones show an
        // icon that opens the explanation dialog unless told to hide it.
        if (isDeactivate || isPendingBinder) {
            if (deactivatedView != null) {
                deactivatedView.setVisibility(View.VISIBLE);
            }

            if (isDeactivate) {
                if (inactivedOrPendingText != null) {
                    inactivedOrPendingText.setGravity(Gravity.CENTER);
                    inactivedOrPendingText.setText(ApplicationDelegate.getString(R.string.This_conversation_was_deactivated));
                }
                if (brandingImageView != null) {
                    brandingImageView.setVisibility(View.GONE);
                }
            } else {
                if (inactivedOrPendingText != null) {
                    inactivedOrPendingText.setGravity(Gravity.CENTER_VERTICAL);
                    inactivedOrPendingText.setText(ApplicationDelegate.getString(binder.isInbox() ? R.string.Messaging_disabled_x :
                            R.string.Messaging_temporarily_inactive));
                }
                if (brandingImageView != null) {
                    brandingImageView.setVisibility(isHidePendingIcon ? View.GONE : View.VISIBLE);
                }
            }
            if (chatControlLayout != null) {
                chatControlLayout.setVisibility(View.GONE);
            }
        } else {
            if (deactivatedView != null) {
                deactivatedView.setVisibility(View.GONE);
            }
            if (chatControlLayout != null) {
                ACLManager aclManager = MEPCoreManager.getInstance().getACLManager();
                boolean aclAllow = false;
                // With write access, controls appear if the user may upload files or send
                // messages.
                if (isCanWrite) {
                    aclAllow = (aclManager.canUploadFile() || aclManager.canSendChatMessage());
                }
                chatControlLayout.setVisibility(aclAllow ? View.VISIBLE : View.GONE);
            }
        }

        // An open add-file panel stays open only with write access, and the add button's selection
        // follows it.
        if (attachPanel2 != null) {
            if (attachPanel2.getVisibility() == View.VISIBLE) {
                isAttachVisible = true;
            }

            if (isAttachVisible) {
                attachPanel2.setVisibility(isCanWrite ? View.VISIBLE : View.GONE);
            }
        }

        if (addButton != null) {
            addButton.setEnabled(true);
            setAddButtonSelected(isAttachVisible);
        }

        if (!isCanWrite) {
            cancelEditing();
        }
        setInputViewsVisible(false);
    }

    /**
     * Reads from the arguments each time, so it follows a binder switched by initWithBinder.
     */
    private String getBinderId() {
        if (getArguments() == null)
            return null;
        UserBinderVO binderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if(binderVO != null)
            return binderVO.toUserBinder().getBinderId();
        else
            return null;
    }

    private void setSendNotificationOff(boolean isSendNotificationOff) {
        this.isSendNotificationOff = isSendNotificationOff;
        if(mPresenter != null)
            mPresenter.setSendNotificationOff(isSendNotificationOff);
    }

    private UserBinder getUserBinder() {
        if(getArguments() == null)
            return null;
        UserBinderVO binderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if(binderVO != null)
            return binderVO.toUserBinder();
        else
            return null;
    }

    /**
     * Used when a message has replies; the positive button reaches onClickPositive with tag
     * delete_chat_message_dlg.
     */
    private void confirmDeleteMessage(BinderFeed feed) {
        if(feed == null)
            return;

        AlertDialogFragment.Builder dlg_builder = new AlertDialogFragment.Builder(getActivity());

        String title = ApplicationDelegate.getString(R.string.Delete_Item_);
        String desc = ApplicationDelegate.getString(R.string.confirm_delete_position_comment);

        dlg_builder.setTitle(title);
        dlg_builder.setMessage(desc);
        dlg_builder.setPositiveButton(R.string.Delete, this);
        dlg_builder.setNegativeButton(R.string.Cancel, this);

        // add extra to dlg fragment
        Bundle extra = new Bundle();
        extra.putString("objectId", feed.getObjectId());
        extra.putString("itemId", feed.getId());
        dlg_builder.setExtras(extra);

        AlertDialogFragment dialog = dlg_builder.create();
        super.showDialog(dialog, "delete_chat_message_dlg");
    }

    /**
     * The title depends on transaction type 10, 20 or 30, with a generic confirm title for other
     * types.
     */
    private void confirmDeleteTransaction(BinderFeed feed) {
        if(feed == null)
            return;

        BinderTransaction trans = feed.getTransaction();
        if(trans == null)
            return;

        String title = ApplicationDelegate.getString(R.string.Confirm);
        int itemType = trans.getType();
        if (itemType == 10) {
            title  = ApplicationDelegate.getString(R.string.Delete_this_Approval);;
        } else if (itemType == 20) {
            title = ApplicationDelegate.getString(R.string.Delete_Acknowledgement);
        } else if(itemType == 30) {
            title = ApplicationDelegate.getString(R.string.Delete_this_File_Request);
        }
        String desc = ApplicationDelegate.getString(R.string.It_will_also_delete_comments_and_attachments_associated_with_that);

        AlertDialogFragment.Builder dlg_builder = new AlertDialogFragment.Builder(getActivity());
        dlg_builder.setTitle(title);
        dlg_builder.setMessage(desc);
        dlg_builder.setPositiveButton(R.string.Delete, this);
        dlg_builder.setNegativeButton(R.string.Cancel, this);

        // add extra to dlg fragment
        Bundle extra = new Bundle();
        extra.putString("objectId", feed.getObjectId());
        extra.putString("itemId", feed.getId());
        dlg_builder.setExtras(extra);

        AlertDialogFragment dialog = dlg_builder.create();
        super.showDialog(dialog, "delete_transaction_dlg");
    }

    /**
     * Shows the ACD banner only for ACD binders and reserves room for it at the top of the list
     * before updating the holder and chat UI.
     */
    @Override
    public void updateACDStatus(BinderObject binderObject, boolean hideActionButton) {
        if (binderObject != null) {
            if (acdStatusLayout != null) {
                acdStatusLayout.setVisibility(binderObject.isACD() ? View.VISIBLE : View.GONE);
            }
            if (!binderObject.isACD()) {
                return;
            }
            // Adds the empty header only while the list has no header at all.
            if (!mPresenter.canShowDescription()) {
                if (listView != null && listView.getHeaderViewsCount() < 1) {
                    if (emptyHeaderView == null) {
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        emptyHeaderView = inflater.inflate(R.layout.layout_chat_header_empty_view, null);

                    }
                    listView.addHeaderView(emptyHeaderView);
                }
            } else {

                if (descriptionView != null && descriptionView.getVisibility() != View.VISIBLE) {
                    descriptionView.setVisibility(View.VISIBLE);
                }
            }
        }
        if (acdStatusHolder != null) {
            acdStatusHolder.updateACDStatus(binderObject, hideActionButton);
        }
        if (mPresenter != null) {
            mPresenter.updateChatUI();
        }
    }

    /**
     * Show/Hide input text view and show/hide record button
     */
    private void onTextOrVoiceButtonClicked(boolean isClicked) {
        Log.d("ChatFragment", "onTextOrVoiceButtonClicked isClicked = " + isClicked);
        if (voiceButton != null) {
            if (!isClicked) {
                isVoiceClicked = false;
                if (isDefaultInputLayout()) {
                    inputContainer.setVisibility(View.VISIBLE);
                    uiHandler.removeMessages(MSG_DISMISS_HOLD_TALK);
                    updateRecordButton(101);
                } else {
                    inputTextLayout.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.INVISIBLE);
                    voiceButton.setImageResource(R.drawable.chat_action_record);
                }
            } else {
                // Voice input is refused while a live meet already uses audio.
                if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isAudioStarted()) {
                    MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
                    isRecordingActive = false;
                    return;
                }
                isVoiceClicked = true;
                if (isDefaultInputLayout()) {
                    inputContainer.setVisibility(View.INVISIBLE);
                    updateRecordButton(102);
                    // A single-tap entry starts a 3 s timer back to text mode.
                    if (isRecordingActive) {
                        uiHandler.sendEmptyMessageDelayed(MSG_DISMISS_HOLD_TALK, 3000);
                    }
                } else {
                    inputTextLayout.setVisibility(View.INVISIBLE);
                    sendButton.setVisibility(View.VISIBLE);
                    voiceButton.setImageResource(R.drawable.keyboard_emoji);
                }
                // The hold hint shows only in the single-tap state.
                if (titleView != null) {
                    titleView.setVisibility(isRecordingActive ? View.VISIBLE : View.GONE);
                }
                if (attachPanel != null && emojiButton != null) {
                    if (emojiButton.isChecked()) {
                        emojiButton.performClick();
                    }
                }
            }
        }
    }

    /**
     * Set selected status of add button
     *
     * @param selected
     */
    private void setAddButtonSelected(boolean selected) {
        if (addButton != null) {
            addButton.setSelected(selected);
            // The content description follows the selection for screen readers.
            if (selected) {
                addButton.setContentDescription(getResources().getString(R.string.Close));
            } else {
                addButton.setContentDescription(getResources().getString(R.string.Add));
            }
        }
    }

    /**
     * Confirms with tag tag_delete_position_comment and passes the whole feed as a BinderFeedVO.
     */
    private void showDeleteConversationDialog(BinderFeed feed) {
        final AlertDialogFragment.Builder alertDialogBuilder =
                new AlertDialogFragment.Builder(getActivity());
        alertDialogBuilder.setTitle(getResources().getString(R.string.Delete_Conversation));
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.confirm_delete_position_comment));
        alertDialogBuilder.setPositiveButton(R.string.Delete, this);
        alertDialogBuilder.setNegativeButton(R.string.Cancel);
        Bundle args = new Bundle();
        BinderFeedVO bVO = new BinderFeedVO();
        bVO.copyFrom(feed);
        args.putParcelable("BinderFeedVO", Parcels.wrap(bVO));
        alertDialogBuilder.setExtras(args);
        AlertDialogFragment alertDialogFragment = alertDialogBuilder.create();
        super.showDialog(alertDialogFragment, "tag_delete_position_comment");
    }

    private void showDeleteSignFileDialog(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        AlertDialogFragment.Builder deleteFileDlg = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Dlg_title_delete_file);
        String message = ApplicationDelegate.getString(R.string.Msg_delete_sign_file);
        deleteFileDlg.setTitle(title);
        deleteFileDlg.setMessage(message);
        deleteFileDlg.setPositiveButton(R.string.Delete, this);
        deleteFileDlg.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        deleteFileDlg.setExtras(args);
        AlertDialogFragment alertDlg = deleteFileDlg.create();
        super.showDialog(alertDlg, "delete_sign_file_dlg");
    }

    /**
     * Open member's profile page
     *
     * @param decoratedFeed
     */
    private void openMemberProfile(DecoratedFeed decoratedFeed) {
        if (decoratedFeed == null) {
            return;
        }

        BinderMember sender = decoratedFeed.getOriginalFeed().getActor();
        // No profile opens for missing, disabled, deleted or bot senders, service users in social
        // conversations, or internal users in ACD binders.
        if (sender == null || sender.isDisabled() || sender.isDeleted() || sender.isBot()
                || (sender.isServiceUser() && BinderUtil.isSocialConversation(binder))
                || (sender.isInternalUser() && binder.isACD())) {
            Log.w("ChatFragment", "openMemberProfile: invalid member!");
            return;
        }

        if (!Flaggr.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
            return;
        }

        // The presenter may handle the profile itself; otherwise a local broadcast carries the
        // member.
        if (mPresenter != null && mPresenter.handleUserProfile(sender)) {
            return;
        }

        Intent intent = new Intent(SdkIntent.ACTION_SHOW_USER_PROFILE);
        BinderMemberVO vo = new BinderMemberVO();
        vo.copyFrom(sender);
        intent.putExtra("BinderMemberVO", Parcels.wrap(vo));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Done stays disabled until the text contains a non-blank character; the new to-do keeps the
     * feed's resource and mentions.
     */
    private void showAddToDoDialog(final BinderFeed feed) {
        if (feed == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.MXAlertDialog);
        builder.setTitle(R.string.Add_a_To_Do_item);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
        final EditText editText = (EditText) view.findViewById(R.id.editText);
        builder.setView(view);
        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIDevice.hideSoftKeyboard(getActivity(), editText);
                String text = editText.getText().toString();
                if (text.trim().length() > 0) {
                    if (null != mPresenter) {
                        mPresenter.addToDoWithFeedResource(feed, text, MentionedPeopleUtil.getMentionedUserIds(text, mentionAdapter.getOriginalValues(), binder));
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIDevice.hideSoftKeyboard(getActivity(), editText);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

        final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The button is disabled right after show, since dialog buttons exist only once the dialog
        // is shown.
        button.setEnabled(false);
        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().trim().length() > 0) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

        });
    }

    private void showDeleteMessageDialog(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        AlertDialogFragment.Builder deleteMessageDlg = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Delete_Message);
        String message = ApplicationDelegate.getString(R.string.Delete_this_message_and_any_associated_replies);
        deleteMessageDlg.setTitle(title);
        deleteMessageDlg.setMessage(message);
        deleteMessageDlg.setPositiveButton(ApplicationDelegate.getString(R.string.Delete), this);
        deleteMessageDlg.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);
        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        deleteMessageDlg.setExtras(args);
        AlertDialogFragment alertDlg = deleteMessageDlg.create();
        super.showDialog(alertDlg, "delete_chat_message_dlg");
    }

    /**
     * Insert @mentionName on input edit.
     *
     * @param feed
     */
    private void mentionAuthor(BinderFeed feed) {
        if (inputEditText != null && feed != null && !TextUtils.isEmpty(BinderFeedUtil.getActorName(feed))) {
            cancelEditing();
            // In an inbox, system-user authors are mentioned by the organization's group name.
            // Example: with the cursor at 5, " @Name " is inserted with spaces on both sides; at 0
            // only a trailing space is added.
            String name = String.format("@%s", (feed.getActor() != null && binder.isInbox() && feed.getActor().isSystemUser()) ? MEPCoreManager.getInstance().getGroupManager().getGroupObject().getName() : BinderFeedUtil.getActorName(feed).trim());
            int index = inputEditText.getSelectionStart();
            Editable editable = inputEditText.getText();
            String tmpName = (index > 0) ? String.format(" %s ", name) : String.format("%s ", name);
            editable.insert(index, tmpName);
            if (!TextUtils.isEmpty(editable)) {
                Selection.setSelection(editable, editable.length());
            }
            inputEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputEditText.requestFocus();
                    UIDevice.showSoftKeyboard(inputEditText.getContext(), inputEditText);
                }
            }, 200);
        }
    }

    /**
     * Keeps the dialog in alertDialog so notifyItemsUpdated can dismiss it when the upload
     * completes.
     */
    private void showCancelUploadDialog(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String msg = ApplicationDelegate.getString(R.string.Msg_confirm_cancel_upload);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        builder.setExtras(args);
        alertDialog = builder.create();
        super.showDialog(alertDialog, "cancel_uploading_dlg");
    }

    /**
     * Stops the recorder with stop(true), drops the pending feed and resets every recording flag
     * and the voice UI.
     */
    private void discardRecording() {
        Log.d("ChatFragment", "discardRecording");
        AudioRecorder.getInstance().stop(true);
        if (voiceFeedHelper != null && !voiceFeedHelper.isPlaying()) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }
        recording = false;
        pendingFeed = null;
        holdTalkPressed = false;
        isDoubleTapRecording = false;
        isRecordingActive = false;
        onTextOrVoiceButtonClicked(false);
        setRecordingHintVisible(false);
        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }
    }

    /**
     * Rebind the presenter and view models to the given binder
     *
     * @param binder The binder
     */
    private void initWithBinder(final UserBinder binder) {
        if (mPresenter != null) {
            // The old presenter is torn down before the new one is created, so its callbacks stop
            // first.
            mPresenter.onViewDestroy();
            mPresenter.cleanup();
            mPresenter = null;
        }
        // save the new binder object.
        if (getArguments() != null) {
            // The arguments are updated so getBinderId, getUserBinder and later restores see the
            // new binder.
            final Bundle args = getArguments();
            final UserBinderVO binderVO = UserBinderVO.fromUserBinder(binder);
            args.putParcelable("UserBinderVO",
                    Parcels.wrap(binderVO));
        }
        mPresenter = new ChatPresenterImpl();
        mPresenter.initialize(binder);
        mPresenter.setFront(true);
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBinderId(), "ChatController");
        if (null != chatController) chatConfig = chatController.getChatConfig();
        SingletonNameViewModelFactory factory =
                new SingletonNameViewModelFactory(
                        ChatClientPendingViewModel.getInstance(binder.getInnerBinder()));
        clientPendingViewModel =
                ViewModelProviders.of(getActivity(), factory)
                        .get(ChatClientPendingViewModel.class);
        clientPendingViewModel.subscribe();

        if (binderViewModel == null) {
            binderViewModel =
                    ViewModelProviders.of(this, MXViewModelFactory.getInstance(ApplicationDelegate.getInstance().getApplication()))
                            .get(BinderViewModel.class);
        }
        binderViewModel.subscribeBinderListener(binder.getBinderId());
        mPresenter.onViewCreate(this);
    }

    /**
     * Without a ChatConfig the default style applies.
     */
    private ChatConfig.InputLayout getInputLayoutStyle() {
        ChatConfig.InputLayout style = ChatConfig.InputLayout.STYLE_DEFAULT;
        if (null != chatConfig) style = chatConfig.getInputLayout();
        return style;
    }

    /**
     * Favorite toggles to the opposite of the feed's current flag.
     */
    private void toggleFavorite(BinderFeed feed) {
        if (null != mPresenter) {
            boolean fav = feed.isFavorite();
            mPresenter.setFavorite(feed, !fav);
        }
    }

    /**
     * Shows the timer layout and hides the hold hint while recording, and the reverse otherwise.
     */
    private void setRecordingHintVisible(boolean show) {
        if (titleView != null) {
            titleView.setVisibility(show ? View.GONE : View.VISIBLE);
        }

        if (contentLayout != null)
            contentLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Plays the first playable page of a type 200 feed, preferring an existing local vector file
     * over the vector URL; page types 30 and 70 open the video player and 40 the audio player.
     */
    private void playFeedMedia(BinderFeed feed) {
        if (feed == null || !isPlayableFeed(feed) || feed.getType() != 200)
            return;
        BinderPage multimediaPage = findPlayablePage(feed);
        if (multimediaPage != null) {
            String filePath = multimediaPage.getVectorPath();
            Uri uri = null;
            // A local path whose file is missing keeps uri null but still passes the path check
            // below.
            if (TextUtils.isEmpty(filePath)) {
                filePath = multimediaPage.getVectorUrl();
                uri = Uri.parse(filePath);
            } else {
                File medaiFile = new File(filePath);
                if (medaiFile.exists()) {
                    uri = FileUriParser.fileToUri(ApplicationDelegate.getContext(), medaiFile);
                }
            }
            if (!TextUtils.isEmpty(filePath)) {
                tryToStopMediaPlayer();
                switch (multimediaPage.getType()) {
                    case 30:
                    case 70:
                        UIDevice.playVideo(ApplicationDelegate.getContext(), uri);
                        break;
                    case 40:
                        UIDevice.playAudio(ApplicationDelegate.getContext(), uri);
                        break;
                }
            }
        }
    }

    /**
     * True enters edit mode: edit bar shown, send, add and voice hidden. False restores the normal
     * bar and reserves 44 dp for the voice button on the side the layout uses.
     */
    private void setInputMode(boolean isTextMode) {
        if (isTextMode) {
            onTextOrVoiceButtonClicked(false);
            bottomBarView.setVisibility(View.VISIBLE);
            sendButton2.setVisibility(View.INVISIBLE);
            addButton.setVisibility(View.INVISIBLE);
            if (jumpToLatestContainer != null) {
                jumpToLatestContainer.setVisibility(View.INVISIBLE);
            }
            voiceButton.setVisibility(View.INVISIBLE);
        } else {
            bottomBarView.setVisibility(View.GONE);
            addButton.setVisibility(hasAddFile() ? View.VISIBLE : View.INVISIBLE);
            if (jumpToLatestContainer != null)
                jumpToLatestContainer.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
            if (getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_DEFAULT) {
                params.setMargins(0, 0, UIDevice.dip2px(getActivity(), 44), 0);
            } else {
                params.setMargins(UIDevice.dip2px(getActivity(), 44), 0, 0, 0);
            }
            inputContainer.setLayoutParams(params);
        }
    }

    /**
     * Add file import fragment to chat fragment
     *
     * @param savedInstanceState The instance stat
     */
    private void setupFileImportFragment(Bundle savedInstanceState) {
        // After a restore, the restored child is replaced by a new instance wired to the parent
        // fragment's listener.
        if (savedInstanceState != null) {
            fileImportFragment = (FileImportFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.layout_chat_buttons);
            if (fileImportFragment != null) {
                FragmentUtil.removeFragmentById(getChildFragmentManager(), R.id.layout_chat_buttons);
            }
            fileImportFragment = FileImportFragment.newInstance((FileImportFragment.OnFileImportEntryListener) getParentFragment(), this.getBinderId(), false);
            final Bundle args = fileImportFragment.getArguments();
            args.putString("REQUEST_FROM", "CHAT");
            FragmentUtil.addFragmentById(getChildFragmentManager(), fileImportFragment, args, R.id.layout_chat_buttons);
        } else if (fileImportFragment == null) {
            // First setup adds the import fragment with REQUEST_FROM set to CHAT.
            fileImportFragment = FileImportFragment.newInstance((FileImportFragment.OnFileImportEntryListener) getParentFragment(), this.getBinderId(), false);
            final Bundle args = fileImportFragment.getArguments();
            args.putString("REQUEST_FROM", "CHAT");
            FragmentUtil.addFragmentById(getChildFragmentManager(), fileImportFragment, args, R.id.layout_chat_buttons);
        } else {
            // A later call without saved state rebinds the existing fragment's listener.
            fileImportFragment = (FileImportFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.layout_chat_buttons);
            if (fileImportFragment != null) {
                fileImportFragment.setOnFileImportEntryListener((FileImportFragment.OnFileImportEntryListener) getParentFragment());
            }
        }
    }

    /**
     * Add the emoji fragment to chat fragment, or find the existing one
     *
     * @param savedInstanceState If savedInstanceState == null and no emoji fragment exists yet, add emoji
     */
    private void setupEmojiconsFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null && emojiconsFragment == null) {
            emojiconsFragment = EmojiconsFragment.newInstance();
            FragmentUtil.addFragmentById(getChildFragmentManager(), emojiconsFragment, null, R.id.layout_emojicon);
        } else {
            emojiconsFragment = (EmojiconsFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.layout_emojicon);
        }
    }
    private LinearLayout attachmentContainer2;

    /**
     * Resting x positions of the voice button and the record layout, captured on first touch so
     * resetRecordButton can slide them back.
     */
    private float downX2 = 0F;
    private float downY2 = 0F;

    /**
     * Adapter rows plus header rows, without the footer. Example: 40 feeds and one header give 41.
     */
    private int getListItemCount() {
        if (chatAdapter == null || listView == null) {
            return 0;
        }

        return chatAdapter.getCount() + listView.getHeaderViewsCount();
    }

    /**
     * The classic layout only toggles text and voice on click. The default layout adds long press
     * to hold, single tap for the voice UI, double tap for hands-free recording, sliding to
     * discard, and the floating record indicator.
     */
    private void setupVoiceButton(View v, boolean isEdit) {
        voiceButton = ((ImageButton) v.findViewById(R.id.iv_voice));
        if (!isVoiceMessageAvailable()) {
            voiceButton.setVisibility(View.GONE);
        }
        if (!isDefaultInputLayout()) {
            voiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTextOrVoiceButtonClicked(!isVoiceClicked);
                }
            });
            return;
        }

        final TextView slideToCancelView = ((TextView) v.findViewById(R.id.tv_slide_to_cancel));
        // The default layout starts in text mode.
        onTextOrVoiceButtonClicked(false);

        if (slideToCancelView != null) {
            if (Build.VERSION.SDK_INT >= 29) {
                if (AndroidUtils.isDarkMode(ApplicationDelegate.getContext())) {
                    slideToCancelView.setCompoundDrawableTintList(ColorStateList.valueOf(Color.WHITE));
                } else {
                    slideToCancelView.setCompoundDrawableTintList(null);
                }
            }

            // In double-tap mode, dragging the slide-to-cancel label moves the record layout; past
            // a third of the screen (leftwards, or rightwards in classic) the recording is
            // discarded. Example: 1080 px wide gives 360 px.
            slideToCancelView.setOnTouchListener(new View.OnTouchListener() {
                float lastRawX = 0;
                float downRawX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        lastRawX = event.getRawX();
                        if (downRawX == 0) {
                            downRawX = event.getRawX();
                        }
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        if (recording && isDoubleTapRecording) {
                            float dx = lastRawX - event.getRawX();
                            slideRecordLayout(dx);
                            lastRawX = event.getRawX();

                            boolean result = (event.getRawX() - downRawX < -(UIDevice.getScreenSize(getActivity()).width / 3f));
                            if (ChatFragment.this.getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                result = (event.getRawX() - downRawX > (UIDevice.getScreenSize(getActivity()).width / 3f));
                            }
                            if (result) {
                                discardRecording();
                                if (downRawX != 0) {
                                    downRawX = 0;
                                    resetRecordButton();
                                }
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP) {
                        if (downRawX != 0) {
                            downRawX = 0;
                            resetRecordButton();
                        }
                    }
                    return true;
                }
            });
        }

        if (voiceButton != null) {
            final GestureDetectorCompat gestureDetector =
                    new GestureDetectorCompat(getActivity(), new GestureDetector.OnGestureListener() {
                        @Override
                        public boolean onDown(MotionEvent e) {
                            return false;
                        }

                        @Override
                        public void onShowPress(MotionEvent e) {

                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            return false;
                        }

                        @Override
                        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                            return false;
                        }

                        // A long press starts a hold recording unless a double-tap recording runs;
                        // it cancels the single-tap timer and shows the indicator over the button.
                        @Override
                        public void onLongPress(MotionEvent e) {
                            if (isDoubleTapRecording) {
                                return;
                            }
                            if (!checkRecordPermission()) return;
                            uiHandler.removeMessages(MSG_DISMISS_HOLD_TALK);
                            holdTalkPressed = true;
                            isDoubleTapRecording = false;
                            isRecordingActive = false;

                            if (!isVoiceClicked) {
                                onTextOrVoiceButtonClicked(true);
                            }

                            updateRecordButton(103);
                            prepareRecording();

                            positionRecordIndicator();
                            recordIndicator.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                            return false;
                        }
                    });
            // Taps are interpreted by GestureDetector, which needs each event passed through
            // onTouchEvent below.
            gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // A single tap either stops and sends a double-tap recording or opens the
                    // voice UI with isRecordingActive set, which starts the 3 s timer; a second
                    // tap in that state is ignored.
                    if (isRecordingActive) {
                        return false;
                    }
                    isRecordingActive = true;
                    if (isDoubleTapRecording) {
                        if (recording) {
                            stopRecording();
                        }
                        holdTalkPressed = false;
                        isDoubleTapRecording = false;
                        isRecordingActive = false;

                        onTextOrVoiceButtonClicked(false);
                    } else {
                        onTextOrVoiceButtonClicked(true);
                    }
                    return true;
                }

                // A double tap stops and sends a running recording, or starts a hands-free one
                // after cancelling the single-tap timer.
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!checkRecordPermission()) return false;

                    if (recording) {
                        stopRecording();

                        holdTalkPressed = false;
                        isDoubleTapRecording = false;
                        isRecordingActive = false;
                        onTextOrVoiceButtonClicked(false);
                        return true;
                    }
                    uiHandler.removeMessages(MSG_DISMISS_HOLD_TALK);
                    holdTalkPressed = false;
                    isDoubleTapRecording = true;
                    isRecordingActive = false;
                    if (!isVoiceClicked) {
                        onTextOrVoiceButtonClicked(true);
                    }
                    updateRecordButton(104);
                    prepareRecording();
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });
            // Feeds every event to the gesture detector after its own handling and consumes it.
            // Releasing a hold schedules the 300 ms end so a double tap can take over.
            voiceButton.setOnTouchListener(new View.OnTouchListener() {
                float lastRawX = 0;
                float downRawX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Resting positions are captured once on the first touch.
                    if (downX2 == 0F) {
                        downX2 = voiceButton.getX();
                    }
                    if (downY2 == 0F) {
                        downY2 = contentLayout.getX();
                    }

                    final int action = event.getAction();

                    if (action == MotionEvent.ACTION_DOWN && !recording) {
                        lastRawX = event.getRawX();
                        if (downRawX == 0) {
                            downRawX = event.getRawX();
                        }
                        if (mPresenter != null) {
                            mPresenter.setVoiceButtonHold(true);
                        }
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        if (recording && holdTalkPressed) {
                            float dx = lastRawX - event.getRawX();
                            slideRecordButtons(dx);

                            lastRawX = event.getRawX();
                            // Example: on a 1080 px screen, dragging more than 360 px left
                            // discards the hold recording.
                            boolean result = (event.getRawX() - downRawX< -(UIDevice.getScreenSize(getActivity()).width / 3f));
                            if (ChatFragment.this.getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                result = (event.getRawX() - downRawX > (UIDevice.getScreenSize(getActivity()).width / 3f));
                            }

                            if (result) {
                                discardRecording();
                                if (downRawX != 0) {
                                    downRawX = 0;
                                    resetRecordButton();
                                }
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // Only a hold release schedules the end and slides the button back.
                        if (holdTalkPressed) {
                            uiHandler.sendEmptyMessageDelayed(MSG_DISMISS_RECORD_FOR_DOUBLETAP, 300);
                            if (downRawX != 0) {
                                downRawX = 0;
                                resetRecordButton();
                            }
                        }
                        if (!recording && mPresenter != null) {
                            mPresenter.setVoiceButtonHold(false);
                        }
                        recordIndicator.setVisibility(View.GONE);
                    }
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        } else {
            Log.d("ChatFragment", "setTextOrVoiceButtonClick(), textOrVoiceButton is null.");
        }
        // The 88 dp indicator goes into the activity's decor view so it floats over the input bar.
        recordIndicator = new ImageView(getContext());
        recordIndicator.setImageResource(R.drawable.chat_action_record);
        recordIndicator.setScaleType(ImageView.ScaleType.CENTER);
        Drawable d = getResources().getDrawable(R.drawable.blue_circle_bg);
        d.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        recordIndicator.setBackgroundDrawable(d);
        recordIndicator.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
        ViewGroup root = (ViewGroup) getActivity().getWindow().getDecorView();
        int size = UIDevice.dip2px(getActivity(), 88f);
        root.addView(recordIndicator, size, size);
        recordIndicator.setVisibility(View.GONE);
    }

    /**
     * Confirms deleting a to-do under the given tag; onClickPositive maps the tag to the presenter
     * call.
     */
    private void showDeleteConfirmDialog(BinderFeed binderFeed, String tag) {
        if (binderFeed == null) {
            return;
        }
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Confirm);
        String msg = ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_to_do_item);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.Delete, ChatFragment.this);
        builder.setNegativeButton(R.string.Cancel, ChatFragment.this);

        Bundle bundle = new Bundle();
        bundle.putString("objectId", binderFeed.getObjectId());
        bundle.putString("itemId", binderFeed.getId());
        builder.setExtras(bundle);
        super.showDialog(builder.create(), tag);
    }

    /**
     * Sets up the text box: mentions outside public conversations, send, voice and add visibility
     * on each change, throttled typing notices, debounced link previews and leaving to-do mode on
     * backspace.
     */
    private void initInputView(View v, Bundle savedInstanceState) {
        attachmentContainer2 = ((LinearLayout) v.findViewById(R.id.layout_et_input));

        inputEditText = (EmojiconAutoMentionedTextView) v.findViewById(R.id.et_input);
        if (!mPresenter.isPublicConversation()) {
            inputEditText.setAdapter(mentionAdapter);
        }
        inputEditText.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence s) {
                if (mentionAdapter != null) {
                    mentionAdapter.setFilterString(s.toString());
                }
            }

            @Override
            public void onPopupShowing() {
                if (mentionAdapter != null) {
                    MentionedPeopleUtil.updatePresences(mentionAdapter);
                }
            }
        });

        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Holds true when s has text; the checks below read it that way.
                boolean isEmpty = !TextUtils.isEmpty(s);
                if (sendButton2 != null) {
                    boolean isInputEnable = true;
                    if (MEPCoreManager.getInstance().getACLManager() != null)
                        isInputEnable = MEPCoreManager.getInstance().getACLManager().canSendChatMessage();
                    // Show the send button only while not editing and when there is
                    // text or no voice button takes its place
                    boolean visible = editingFeed == null &&
                            (isEmpty || (!isVoiceMessageAvailable() && getInputLayoutStyle() != ChatConfig.InputLayout.STYLE_CLASSIC) || (!isVoiceMessageAvailable() && getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC && !hasAddFile()));
                    sendButton2.setVisibility(visible && isInputEnable ? View.VISIBLE : View.GONE);
                    sendButton2.setEnabled(isInputEnable && !TextUtils.isEmpty(s));
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
                    // Margins reserve 44 dp for the voice button only when the box is empty, not
                    // editing, and voice is available.
                    if (isEmpty || editingFeed != null || !isVoiceMessageAvailable()) {
                        params.setMargins(0, 0, 0, 0);
                    } else {
                        if (getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                            params.setMargins(UIDevice.dip2px(getActivity(), 44f), 0, 0, 0);
                        } else {
                            params.setMargins(0, 0, UIDevice.dip2px(getActivity(), 44f), 0);
                        }
                    }

                    inputContainer.setLayoutParams(params);
                }
                if (!isEmpty) {
                    isScrolling = false;
                }
                if (voiceButton != null && isVoiceMessageAvailable()) {
                    voiceButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                }
                if (addButton != null && hasAddFile()) {
                    addButton.setVisibility(editingFeed == null && !isEmpty ? View.VISIBLE : View.GONE);
                }
                // Example: keystrokes at 0 s, 2 s and 5 s send typing notices at 0 s and 5 s only.
                if (System.currentTimeMillis() - 1000 * 4 > lastClickTime) {
                    lastClickTime = System.currentTimeMillis();
                    if (mPresenter != null) {
                        mPresenter.sendTypeIndication();
                    }
                }

                // The first "@" reloads the mention list once until the input is cleared.
                if (!isScrolling && s.toString().contains("@")) {
                    if (mPresenter != null) {
                        isScrolling = true;
                        mPresenter.reloadMentionList();
                    }
                }
                if (saveText != null) {
                    isEmpty = !TextUtils.isEmpty(s.toString().trim());
                    saveText.setEnabled(isEmpty);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change restarts the 1 s preview timer, so parsing waits until typing
                // pauses.
                if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableShowPreviewsForLinks()) {
                    uiHandler.removeMessages(MSG_UPDATE_LINKS_PREVIEW_SHOW);
                    uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_LINKS_PREVIEW_SHOW, 1000);
                } else {
                    if (uiHandler.hasMessages(MSG_UPDATE_LINKS_PREVIEW_SHOW)) {
                        uiHandler.removeMessages(MSG_UPDATE_LINKS_PREVIEW_SHOW);
                    }
                }
            }
        });

        inputEditText.setOnFocusChangeListener(this);
        inputEditText.setOnClickListener(this);

        inputEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                UIDevice.showSoftKeyboard(inputEditText.getContext(), inputEditText);
                return false;
            }
        });

        inputEditText.setDelKeyEventListener(new EmojiconAutoMentionedTextView.OnDelKeyEventListener() {

            @Override
            public void onDeleteClick() {
                // Backspace on an empty box in to-do mode returns to message mode.
                if (chatOption == 0 &&
                        TextUtils.isEmpty(inputEditText.getText().toString())) {
                    showSendMessageViews();
                }
            }
        });

        // Setup button state according to the saved instance state
        if (savedInstanceState != null) {
            setupAddButton(v, savedInstanceState.getBoolean("ToolbarState"));
        } else {
            setupAddButton(v, false);
        }
    }

    /**
     * After a voice message ends, plays the next feed if it has the same actor id; otherwise
     * releases the rotation lock unless recording.
     */
    private void handleFeedSwipe(DecoratedFeed curFeed) {
        DecoratedFeed nextFeed = chatAdapter.getNextFeed(curFeed);
        if (nextFeed != null && curFeed != null) {
            BinderFeed nextItem = nextFeed.getOriginalFeed();
            BinderFeed currentItem = curFeed.getOriginalFeed();
            if (TextUtils.equals(nextItem.getActorId(), currentItem.getActorId())) {
                onAudioButtonClick(nextFeed);
                return;
            }
        }
        if (!recording) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }
    }

    /**
     * Opens the first file, or the first non-deleted page, of a to-do reference.
     */
    private void openTodoFiles(BinderFeed feed, PageType type) {
        if (feed == null) {
            return;
        }
        BinderReference reference = feed.getTodoReference();
        if (reference == null || reference.isDeleted()) {
            return;
        }
        List<EntityBase> files = reference.getFiles();
        if (files == null || files.isEmpty()) {
            return;
        }
        for (EntityBase base : files) {
            if (base instanceof BinderPage) {
                BinderPage page = (BinderPage) base;
                if (!page.isDeleted()) {
                    openBaseInViewer(feed, type, page);
                    break;
                }
            } else if (base instanceof BinderFile) {
                openBaseInViewer(feed, type, (BinderFile) base);
                break;
            }
        }
    }

    private static final String TIP_SHARING_CONTENT = "sharing_content_tips";

    /**
     * Opens the page a feed points to, trying the page comment's page, a position comment's page,
     * the file when there is no first page, then the first non-deleted page.
     */
    private void showFeedPage(BinderFeed feed, PageType pageType) {
        if (feed == null) {
            return;
        }

        if (feed.getPageComment() != null) {
            BinderPage page = feed.getPageComment().getPage();
            if (page != null) {
                openBaseInViewer(feed, pageType, page);
                return;
            }
        }

        if (feed.getFlow() != null && feed.getFlow().getBaseObject() != null && feed
                .getFlow().getBaseObject() instanceof BinderPositionComment) {

            BinderPage page = ((BinderPositionComment) feed.getFlow().getBaseObject()).getPage();
            if (page != null) {
                openBaseInViewer(feed, pageType, page);
                return;
            }
        }

        if (feed.getFirstPage() == null) {
            // No first page yet: open the document by its file
            openBaseInViewer(feed, pageType, feed.getFile());
            return;
        }

        List<BinderPage> pages = feed.getPages();
        BinderPage page = null;
        if ((pages != null)) {
            for (int index = 0; index < pages.size(); index++) {
                page = pages.get(index);
                if ((page != null) && !page.isDeleted()) {
                    break;
                }
            }
        }

        openBaseInViewer(feed, pageType, page);
    }

    private void showFeedInRecordingPage(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        showFeedPage(feed, PageType.RECORDING_PAGE);

    }

    /**
     * Requests the permission if needed (request 20190) and returns whether RECORD_AUDIO is
     * already granted, so the current gesture is dropped when it is not.
     */
    private boolean checkRecordPermission() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        mPermissionHelper.checkAndRequestPermissions(activity, 20190, null);
        return PermissionHelper.hasPermissions(activity, "android.permission.RECORD_AUDIO");
    }
    /**
     * animateRecordButtons subtracts its arguments, so passing the current x minus the resting x
     * moves each view back to rest.
     */
    private void resetRecordButton() {
        animateRecordButtons(voiceButton.getX() - downX2, contentLayout.getX() - downY2);
        ObjectAnimator animatorButtonScaleX = ObjectAnimator.ofFloat(voiceButton, "scaleX", 1f, 1f);
        ObjectAnimator animatorButtonScaleY = ObjectAnimator.ofFloat(voiceButton, "scaleY", 1f, 1f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animatorButtonScaleX, animatorButtonScaleY);
        animSet.setDuration(500);
        animSet.start();
        positionRecordIndicator();
        recordIndicator.setVisibility(View.GONE);
    }

    /**
     * The same distance moves both the button and the record layout, and the indicator follows the
     * button.
     */
    private void slideRecordButtons(float dis) {
        animateRecordButtons(dis, dis);
        positionRecordIndicator();
        recordIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the button by minus dis, clamped to the screen, and the layout by minus dis2 without
     * clamping, with zero duration. Example: a button at x 50 moved by 80 is clamped to 0.
     */
    private void animateRecordButtons(float dis, float dis2) {
        float recordButtonCurrentX = voiceButton.getX() - dis;
        if (recordButtonCurrentX < 0) {
            recordButtonCurrentX = 0;
        } else if (recordButtonCurrentX > (UIDevice.getScreenSize(getActivity()).width - voiceButton.getWidth())) {
            recordButtonCurrentX = UIDevice.getScreenSize(getActivity()).width
                    - voiceButton.getWidth();
        }

        float recordLayoutCurrentX = contentLayout.getX() - dis2;
        ObjectAnimator animItem = ObjectAnimator.ofFloat(contentLayout, "x",
                contentLayout.getX(), recordLayoutCurrentX);
        ObjectAnimator animButton = ObjectAnimator.ofFloat(voiceButton, "x",
                voiceButton.getX(), recordButtonCurrentX);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animButton, animItem);
        animSet.setDuration(0);
        animSet.start();
    }

    /**
     * isAudio is the saved selection state. When the presenter hands add clicks to the host, the
     * host listener receives them; otherwise clicks toggle the panel, after a host 2FA check when
     * opening it.
     */
    private void setupAddButton(View layoutView, boolean isAudio) {
        addButton = (BrandingImageButton) layoutView.findViewById(R.id.iv_addbutton);
        addButton.setEnabled(false);

        setAddButtonSelected(isAudio);
        addButton.setVisibility((hasAddFile()) ? View.VISIBLE : View.GONE);

        if (Flaggr.getInstance().isEnabled(R.bool.enable_show_tips_view) && hasAddFile()) {
            // The stored tip flag is read but not acted on
            ((Boolean) SPUtils.get(ApplicationDelegate.getContext(), TIP_SHARING_CONTENT, Boolean.TRUE)).booleanValue();
        }

        View.OnClickListener clickListener;
        // Host handling replaces the panel toggle entirely.
        if (mPresenter.handleAddButtonClick()) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatController != null && chatController.getAddFilesActionListener() != null) {
                        chatController.getAddFilesActionListener().onAction(v, null);
                    }
                }
            };
        } else {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A 2FA listener is set and the button is switching from unselected to selected
                    if (chatController != null && chatController.get2FAActionListener() != null && !addButton.isSelected()) {
                        chatController.get2FAActionListener().onAction(addButton, new ApiCallback<Boolean>() {
                            @Override
                            public void onCompleted(Boolean result) {
                                Log.i(TAG, "ChatFragment add file 2FA: onCompleted() called with: result = {}", result);
                                if (result) {
                                    toggleAddBtn();
                                    updateEmojiPanel();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "ChatFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                            }
                        });
                    } else {
                        Log.i(TAG, "ChatFragment add file 2FA: no 2FA required");
                        toggleAddBtn();
                        updateEmojiPanel();
                    }
                }
            };
            updateEmojiPanel();
        }
        addButton.setOnClickListener(clickListener);
    }

    /**
     * textIn overrides the box text; isAudio true means an edit of editingFeed. Text passes the
     * host filter, then an update call, or a to-do or comment by chatOption; afterwards the box
     * clears, mode resets and the list scrolls.
     */
    private void sendMessage(String textIn, boolean isAudio) {
        if (inputEditText == null) {
            return;
        }

        String text = TextUtils.isEmpty(textIn) ? inputEditText.getText().toString() : textIn;
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }

        if (chatController != null && chatController.getChatMessageFilter() != null) {
            text = chatController.getChatMessageFilter().filter(text);
        }
        if (mPresenter != null) {
            if (isAudio) {
                // Feed type 260 updates a page comment, 605 a to-do comment, and anything else a
                // comment with a rebuilt link preview.
                int feedType = editingFeed.getType();
                if (feedType == 260) { // edit page comment
                    mPresenter.updatePageComment(editingFeed, text,
                            MentionedPeopleUtil.getMentionedUserIds(text, mentionAdapter.getOriginalValues(), binder));
                } else if (feedType == 605) {
                    mPresenter.updateTodoComment(editingFeed, text,
                            MentionedPeopleUtil.getMentionedUserIds(text, mentionAdapter.getOriginalValues(), binder));
                } else {
                    // edit message
                    String urlPreview = buildUrlPreview(text, editingFeed.getBinderComment());
                    mPresenter.updateCommentOffline(editingFeed, text, MentionedPeopleUtil.getMentionedUserIds(text, mentionAdapter.getOriginalValues(), binder),
                            true, urlPreview);
                    urlPreviewData = null;
                }
            } else {
                switch (chatOption) {
                    case 0:
                        mPresenter.createBinderTodoWithMessage(text,
                                MentionedPeopleUtil.getMentionedUserIds(text, mentionAdapter.getOriginalValues(), binder));
                        break;
                    case 1:
                    case 2:
                        String urlPreview = buildUrlPreview(text, null);
                        mPresenter.createCommentOffline(text, null, 0, null,
                                MentionedPeopleUtil.getMentionedUserIds(text, mentionAdapter.getOriginalValues(), binder), urlPreview);
                        urlPreviewData = null;
                        break;
                    default:
                        break;
                }
                setSendNotificationOff(false);
            }
        }

        if (inputEditText != null) {
            inputEditText.setText("");
        }

        chatOption = 2;
        updateInputHint();

        // Resetting lets the next keystroke send a typing notice at once.
        lastClickTime = 0;
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (chatAdapter != null) {
                    listView.setSelection(chatAdapter.getCount() - 1);
                }
            }
        });
    }

    /**
     * Moves only the record layout, with zero duration, for the slide-to-cancel label.
     */
    private void slideRecordLayout(float dis) {
        float recordLayoutCurrentX = contentLayout.getX() - dis;
        ObjectAnimator animItem = ObjectAnimator.ofFloat(contentLayout, "x",
                contentLayout.getX(), recordLayoutCurrentX);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animItem);
        animSet.setDuration(0);
        animSet.start();
    }

    /**
     * Confirms deleting a reply; the tag tells onClickPositive whether a chat, page or to-do reply
     * is meant.
     */
    private void showDeleteReplyDialog(BinderFeed feed, String tag) {
        if (feed == null) {
            return;
        }

        AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Delete_Reply);
        String message = ApplicationDelegate.getString(R.string.Delete_your_reply);

        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(ApplicationDelegate.getString(R.string.Delete), this);
        dialogBuilder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);
        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        dialogBuilder.setExtras(args);

        super.showDialog(dialogBuilder.create(), tag);
    }

    // A tap on an avatar opens the sender's profile; openMemberProfile lets a host listener take it.
    private void handleAvatarClick(DecoratedFeed item) {
        openMemberProfile(item);
    }

    /**
     * Sharing a feed resource first fetches a public view URL through the presenter.
     */
    private void shareFeedResource(BinderFeed feed, BinderResource resource) {
        fetchPublicViewUrlForShare(feed, resource);
    }

    // Item 135 is offered only for signature files, so the pages deleted are the signature file's.
    private void showDeletePageDialog(BinderFeed feed) {
        showDeleteSignFileDialog(feed);
    }

    private void handleAvatarLongClick(DecoratedFeed item, View v) {
        if (item != null && !recording) {
            if (chatController != null && chatController.getMemberAvatarLongClickedActionListener() != null) {
                BinderMember actor = item.getOriginalFeed().getActor();
                UserImpl user = new UserImpl(actor);
                chatController.getMemberAvatarLongClickedActionListener().onAction(v, user);
                return;
            } else if (!item.isMyself()) {
                mentionAuthor(item.getOriginalFeed());
            }

            inputContainer.setVisibility(View.VISIBLE);
            if (!isDefaultInputLayout() && isVoiceMessageAvailable()) {
                inputTextLayout.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.INVISIBLE);
                voiceButton.setImageResource(R.drawable.chat_action_record);
            }
        }
    }

    /**
     * Type 200 needs a playable page; type 260 needs a page comment with media of positive
     * duration.
     */
    private boolean isPlayableFeed(BinderFeed feed) {
        if (feed == null) {
            return false;
        }

        int feedType = feed.getType();
        if (feedType == 200) {
            List<BinderPage> pages = feed.getPages();
            if (pages != null) {
                for (BinderPage page : pages) {
                    if (page != null) {
                        if (page.isPlayable()) {
                            return true;
                        }
                    }
                }
            }

        } else if (feedType == 260) {
            BinderComment pageComment = feed.getPageComment();
            if (pageComment.hasMedia() && pageComment.getMediaDuration() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the preview JSON stored with a message: the edited comment's preview if for the same
     * https URL, else the parsed preview if matching, else a minimal url-and-timestamp object.
     * Empty without previews or a URL.
     */
    private String buildUrlPreview(String text, BinderComment feedContent) {
        String previewInfo = "";
        boolean enable = MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableShowPreviewsForLinks();
        if (enable) {
            String url = URLPreviewUtil.getUrl(text);
            if (!TextUtils.isEmpty(url)) {
                if (feedContent != null && !TextUtils.isEmpty(feedContent.getURLPreview())) {
                    try {
                        URLPreviewUtil.URLPreviewData previewData = new Gson().fromJson(feedContent.getURLPreview(),
                                URLPreviewUtil.URLPreviewData.class);
                        if (TextUtils.equals(previewData.getUrl(), URLPreviewUtil.getUrlForHttps(url))) {
                            return feedContent.getURLPreview();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "to json error");
                    }
                }

                if ((urlPreviewData != null) && TextUtils.equals(URLPreviewUtil.getUrlForHttps(url), urlPreviewData.getUrl())) {
                    previewInfo = new Gson().toJson(urlPreviewData);
                } else {
                    previewInfo = "{ \"url\": \"" + url + "\", \"timestamp\": " + System.currentTimeMillis() + "}";
                }
            }
        }
        return previewInfo;
    }

    /**
     * Requests a public view URL for a file; the result returns through the page share callbacks.
     */
    private void requestFileShareUrl(BinderFile selectedFile) {
        if (mPresenter != null) {
            mPresenter.requestFilePublicViewUrlForShare(selectedFile, null);
        }
    }

    /**
     * Shares the attachment at the given index of an email feed.
     */
    private void shareEmailResource(BinderFeed feed, int index) {
        if (feed == null) {
            Log.e(TAG, "onEmailResourceShareClick(), feed is null");
            return;
        }

        if (feed.getEmailAttachments() == null) {
            return;
        }

        fetchPublicViewUrlForShare(feed, getAttachmentResource(feed, index));
    }

    /**
     * Does nothing unless editing; otherwise restores the input bar, clears edit state and text,
     * and hides the keyboard.
     */
    private void cancelEditing() {
        if (editingFeed == null) {
            return;
        }

        setInputMode(false);
        setInputViewsVisible(false);
        editingFeed = null;
        chatDraftId = null;
        if (inputEditText != null) {
            inputEditText.setText("");
        }

        // hide keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService("input_method");
        View view = getActivity().findViewById(android.R.id.content);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Sets the voice comment's state and redraws.
     */
    private void setVoiceAudioState(DecoratedFeed item, AudioFeedState st) {
        if (item != null && item.getVoiceComment() != null) {
            item.getVoiceComment().setAudioState(st);
            if (chatAdapter != null) {
                chatAdapter.notifyDataSetChanged();
            }
        }
    }
    private static int sPageSize = 20;
    private View actionView;

    /**
     * Runs the action for a menu id from contextMenuListener on the row under the menu. Positions
     * outside the list are ignored.
     */
    private void handleContextMenuItem(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        // Example: with 41 rows, position 41 or -1 returns at once.
        if (position < 0 || position >= getListItemCount()) {
            Log.i("ChatFragment", "java.lang.IndexOutOfBoundsException  return");
            return;
        }
        final DecoratedFeed ntf = (DecoratedFeed) listView.getItemAtPosition(info.position);
        if (ntf == null)
            return;
        final BinderFeed feed = ntf.getOriginalFeed();
        int menuId = item.getItemId();
        switch (menuId) {
            case 100:
                // copy the comment text, or the web page URL for feed type 7
                if (ntf.getFeedType() == 7) {
                    String webURL = BinderFeedUtil.getWebPageURLWithFeedObject(feed);
                    ClipboardUtil.copyToClipboard(getActivity(), webURL);
                } else {
                    BinderComment comment = BinderFeedUtil.getComment(feed);
                    String commentText = BinderCommentUtil.getNormalComment(comment);
                    ClipboardUtil.copyToClipboard(getActivity(), commentText);
                }
                break;

            // With the delete-message flag a dialog confirms; otherwise messages with replies
            // confirm and others delete at once.
            case 101:
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message))
                    showDeleteMessageDialog(feed);
                else if (BinderFeedUtil.getRepliesCommentCount(feed) > 0) {
                    confirmDeleteMessage(feed);
                } else {
                    if (mPresenter != null) mPresenter.deleteFeed(feed, false);
                }
                break;

            case 102:
                openFlow(ntf, true);
                break;

            case 103: {
                // forward the comment to another binder
                BinderComment comt = feed.getBinderComment();
                String data = null;
                if (comt == null)
                    return;
                // Rich text wins over plain text.
                if(!TextUtils.isEmpty(comt.getRichText())){
                    data = comt.getRichText();
                } else
                    data = comt.getText();
                Bundle args = new Bundle();
                args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
                args.putBoolean("show_current_binder", false);
                args.putString("data", data);
                if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableShowPreviewsForLinks()) {
                    args.putString("url_preview", comt.getURLPreview());
                }
                args.putInt("action_id", 114);
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), ForwardBinderFragment.class.getName(), args,
                        "forward_binder_fragment");
                break;
            }

            case 104: {
                // create a to-do from the comment text
                BinderComment comment = feed.getBinderComment();
                if (comment == null)
                    return;
                String text = comment.getText();
                if (!TextUtils.isEmpty(text)) {
                    if (mPresenter != null)
                        mPresenter.createTodo(text, null,
                                MentionedPeopleUtil.getMentionedUserIds(text, mentionAdapter.getOriginalValues(), binder));
                }
                break;
            }

            case 105:
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message))
                    showDeleteMessageDialog(feed);
                else {
                    if (feed != null)
                        if (mPresenter != null) mPresenter.deleteFeed(feed, false);
                    if (voiceFeedHelper != null && voiceFeedHelper.isCurFeedPlaying(ntf))
                        tryToStopMediaPlayer();
                }
                break;

            case 106: {
                if (feed == null)
                    return;
                BinderTodo todo = feed.getTodo();
                if (todo == null)
                    return;
                String name = todo.getName();
                ClipboardUtil.copyToClipboard(getActivity(), name);
                break;
            }

            case 107:
                if (feed != null && feed.getTodo() != null)
                    onForwardTodo(feed.getTodo());
                break;

            case 108:
                showDeleteConfirmDialog(feed, "delete_todo_dlg");
                break;

            case 110:
                if (feed == null)
                    return;
                toggleFavorite(feed);
                break;

            case 111:
                editComment(ntf, feed.getBinderComment());
                break;

            case 112:
                if (mPresenter != null) mPresenter.setFlowBookmark(feed.getFlow(), true);
                break;

            case 113:
                // share a meet, a file resource or a file
                if (ntf.getFeedType() == 9) {
                    UserBinder meet = feed.getMeet();
                    if (ntf.getOriginalFeed().getType() == 804) {
                        mPresenter.fetchMeetRecordUrlForShare(ntf.getOriginalFeed(), meet, feed.getMeetRecordSequence());
                    } else {
                        if (meet != null) {
                            String url = meet.getMeetUrl();
                            if (!TextUtils.isEmpty(url))
                                ShareMenuHelper.sharePlainText(url);
                        }
                    }
                } else if (ntf.isFileFeed())
                    shareFeedResource(feed, feed.getResource());
                else
                    requestFileShareUrl(feed.getFile());
                break;

            case 114:
                // Only selectedFeed is used; onDownloadRes checks the selections in order.
                selectedFeed = ntf;
                selectedFile = null;
                selectedPage = null;
                onDownloadRes();
                break;

            case 115:
                BinderPageUtil.onCopyAddress(feed.getFirstPage());
                break;

            case 116:
                if (mPresenter != null) mPresenter.setFlowBookmark(feed.getFlow(), false);
                break;

            // Copy to: the first page's file, else the resource's file, else all feed files.
            case 117: {
                List<BinderFile> files = new ArrayList<>();
                List<BinderPage> pages = feed.getPages();
                if (CollectionUtil.isEmpty(pages)) {
                    BinderResource resource = feed.getResource();
                    if (resource != null)
                        files.add(resource.getFile());
                    else
                        files.addAll(feed.getFiles());
                } else {
                    files.add(pages.get(0).getFile());
                }
                copyFeedResources(feed, files, pages);
                break;
            }

            case 118:
                onEditMeetClick(feed);
                break;

            case 119:
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message))
                    showDeleteReplyDialog(feed, "delete_chat_reply_dlg");
                else if (feed != null)
                    if (mPresenter != null) mPresenter.deleteFlowComment(feed);
                break;

            case 120:
                showDeleteFileDialog(feed, "delete_flow_attachment_dlg");
                break;

            case 121:
                editComment(ntf, BinderFeedUtil.getComment(feed));
                break;

            case 122:
                editComment(ntf, feed.getPositionComment());
                break;

            case 123:
                editComment(ntf, feed.getPageComment());
                break;

            case 124:
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message))
                    showDeleteReplyDialog(feed, "delete_page_reply_dlg");
                else if (feed != null)
                    if (mPresenter != null) mPresenter.deletePageComment(feed);
                break;

            case 125:
                editComment(ntf, feed.getTodoComment());
                break;

            case 126:
                if (Flaggr.getInstance().isEnabled(R.bool.enable_show_delete_message))
                    showDeleteReplyDialog(feed, "delete_todo_reply_dlg");
                else if (feed != null)
                    if (mPresenter != null) mPresenter.deleteTodoComment(feed);
                break;

            case 127:
                showDeleteFileDialog(feed, "delete_todo_attachment_dlg");
                break;

            // A to-do reference copy converts pages to their files, so pages stays empty.
            case 128: {
                List<BinderFile> files = new ArrayList<>();
                List<BinderPage> pages = new ArrayList<>();
                for (EntityBase file : feed.getTodoReference().getFiles()) {
                    if (file instanceof BinderFile)
                        files.add((BinderFile) file);
                    else if (file instanceof BinderPage)
                        files.add(((BinderPage) file).getFile());
                }
                copyFeedResources(feed, files, pages);
                break;
            }
            // A flow reference copy keeps pages separate.
            case 129: {
                List<BinderFile> files = new ArrayList<>();
                List<BinderPage> pages = new ArrayList<>();
                for (EntityBase file : feed.getFlowReference().getFiles()) {
                    if (file instanceof BinderFile)
                        files.add((BinderFile) file);
                    else if (file instanceof BinderPage)
                        pages.add((BinderPage) file);
                }
                copyFeedResources(feed, files, pages);
                break;
            }
            case 130: {
                List<BinderFile> files = new ArrayList<>();
                for (EntityBase file : feed.getTodoReference().getFiles()) {
                    if (file instanceof BinderFile)
                        files.add((BinderFile) file);
                    else if (file instanceof BinderPage)
                        files.add(((BinderPage) file).getFile());
                }
                requestFileShareUrl(files.get(0));
                break;
            }
            case 131: {
                List<BinderFile> files = new ArrayList<>();
                for (EntityBase file : feed.getFlowReference().getFiles()) {
                    if (file instanceof BinderFile)
                        files.add((BinderFile) file);
                }
                requestFileShareUrl(files.get(0));
                break;
            }
            // Downloads the first file, or the first page if there is no file.
            case 132: {
                List<BinderFile> files = new ArrayList<>();
                List<BinderPage> pagees = new ArrayList<>();
                for (EntityBase file : feed.getTodoReference().getFiles()) {
                    if (file instanceof BinderFile)
                        files.add((BinderFile) file);
                    else if (file instanceof BinderPage)
                        pagees.add((BinderPage) file);
                }
                if (!files.isEmpty()) {
                    selectedFile = files.get(0);
                } else if (!pagees.isEmpty()) {
                    selectedPage = pagees.get(0);
                }
                selectedFeed = null;
                onDownloadRes();
                break;
            }
            case 133: {
                List<BinderFile> files = new ArrayList<>();
                List<BinderPage> pagees = new ArrayList<>();
                for (EntityBase file : feed.getFlowReference().getFiles()) {
                    if (file instanceof BinderFile)
                        files.add((BinderFile) file);
                    else if (file instanceof BinderPage)
                        pagees.add((BinderPage) file);
                }
                if (!files.isEmpty()) {
                    selectedFile = files.get(0);
                } else if (!pagees.isEmpty()) {
                    selectedPage = pagees.get(0);
                }
                selectedFeed = null;
                onDownloadRes();
                break;
            }

            case 134:
                showDeleteConversationDialog(feed);
                break;

            case 135:
                showDeletePageDialog(feed);
                break;

            case 136:
                showDeleteFileDialog(feed, "delete_pages_dlg");
                break;

            case 137:
                showDeleteConfirmDialog(feed, "delete_pure_todo_dlg");
                break;

            case 138:
                openTodo(feed.getTodo());
                break;

            case 139:
                showAddToDoDialog(feed);
                break;

            case 140: {
                BinderFile file;
                List<BinderPage> pagees = feed.getPages();
                if (CollectionUtil.isEmpty(pagees)) {
                    BinderResource resource = feed.getResource();
                    if (resource != null)
                        file = resource.getFile();
                    else
                        file = feed.getFiles().get(0);
                } else {
                    file = pagees.get(0).getFile();
                }
                moveFileToFolder(file);
                break;
            }

            // Marking as unread also dismisses the unread badge for good.
            case 141: {
                if (feed == null)
                    return;
                if (maskLayout != null) {
                    maskLayout.setVisibility(View.GONE);
                    badgeDismissed = true;
                }
                if (mPresenter != null) {
                    mPresenter.setFeedMaskAsUnread(feed);
                }
                break;
            }

            case 142: {
                if (feed == null) return;
                BinderPage page = feed.getFirstPage();
                if (page != null) {
                    Log.d("ChatFragment", "MENU_ID_EDITABLE_BY: open editable by page");

                    Intent intent = EditableByActivity.getStartIntent(getContext(), page);
                    startActivity(intent);
                } else {
                    Log.w("ChatFragment", "MENU_ID_EDITABLE_BY: invalid page!");
                }
                break;
            }

            case 143: {
                // toggle the pin state of the feed's object
                boolean pin = true;
                String type = "";
                String id = "";
                if (ntf.getFeedType() == 1) {
                    pin = TextUtils.isEmpty(feed.getBinderComment().getPinId());
                    id = feed.getBinderComment().getId();
                    type = "comment";
                } else if (ntf.getFeedType() == 8 ||
                        ntf.getFeedType() == 5 ||
                        ntf.getFeedType() == 10 ||
                        ntf.getFeedType() == 7 ||
                        ntf.getFeedType() == 12 ||
                        ntf.getFeedType() == 28) {
                    pin = TextUtils.isEmpty(feed.getFile().getPinId());
                    id = feed.getFile().getId();
                    type = "file";
                } else if (ntf.getFeedType() == 11) {
                    pin = TextUtils.isEmpty(feed.getTodo().getPinId());
                    id = feed.getTodo().getId();
                    type = "todo";
                } else if (ntf.getFeedType() == 22) {
                    pin = TextUtils.isEmpty(feed.getOriginalSignatureFile().getPinId());
                    id = feed.getOriginalSignatureFile().getId();
                    type = "signature";
                } else if (ntf.getFeedType() == 29 ||
                        ntf.getFeedType() == 32) {
                    pin = TextUtils.isEmpty(feed.getTransaction().getPinId());
                    id = feed.getTransaction().getId();
                    type = "transaction";
                }
                // Type and id come from the object matched by feed type; pin is true when it has
                // no pin id yet.
                mPresenter.updatePinStatus(type, id, pin);
                break;
            }

            case 144:
                mPresenter.deleteURLPreview(feed.getBinderComment());
                break;

            case 145: {
                BinderTransaction transaction = feed.getTransaction();
                if (transaction != null && !transaction.isClosed()) {
                    showDatePicker(feed, transaction.getExpiryDate());
                }
                break;
            }
            case 146:
                confirmDeleteTransaction(feed);
                break;
            // 147 and 149, the approval items, pass type 10; 148 and 150, the acknowledgement
            // items, pass 20.
            case 147:
            case 148:
            case 149:
            case 150:
                startActivity(menuId == 147 || menuId == 149
                        ? NewActionActivity.getStartIntent(requireContext(), binder.getBinderId(), 10, feed)
                        : NewActionActivity.getStartIntent(requireContext(), binder.getBinderId(), 20, feed));
                break;
            default:
                break;
        }
    }

    /**
     * 104 shows the stop icon, 103 the branded circle, 101 and 102 the plain icon tinted by
     * enabled state.
     */
    private void updateRecordButton(int type) {
        if (voiceButton == null)
            return;
        switch (type) {
            case 104:
                voiceButton.setImageResource(R.drawable.chat_record_stop);
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(null);
                break;
            case 103:
                voiceButton.setImageResource(R.drawable.chat_action_record);
                Drawable bg = getResources().getDrawable(R.drawable.blue_circle_bg);
                bg.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                voiceButton.setBackgroundDrawable(bg);
                voiceButton.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
                break;
            case 101:
            case 102:
                voiceButton.setBackgroundDrawable(null);
                if (voiceButton.isEnabled())
                    voiceButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                else {
                    voiceButton.setColorFilter(OrgBranding.getInstance().getDisabledColorFilter());
                }
                voiceButton.setImageResource(R.drawable.chat_action_record);
                break;
            default:
        }
    }

    /**
     * Opens a flow's base object: a page or file in the viewer, a signature file in the signing
     * view; deleted objects are skipped.
     */
    private void openFlowBaseObject(BinderFeed feed, PageType pageType) {
        if (null == feed) {
            return;
        }
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }
        EntityBase baseObject = flow.getBaseObject();
        if (baseObject == null) {
            return;
        }
        if (baseObject instanceof BinderPage) {
            BinderPage page = (BinderPage) baseObject;
            if (!page.isDeleted()) {
                openBaseInViewer(feed, pageType, page);
            }
        } else if (baseObject instanceof SignatureFile) {
            SignatureFile file = (SignatureFile) baseObject;
            if (file.isDeleted()) {
                return;
            }
            BinderObject binder = feed.getBinderObject();
            Navigator.navigateToViewSignAtFile(getContext(), binder, file, false);
        } else if (baseObject instanceof BinderFile) {
            openBaseInViewer(feed, pageType, (BinderFile) baseObject);
        }
    }

    /**
     * True only shows the box; false applies the ACLs, hiding text views without send permission
     * and the voice button without voice permission.
     */
    private void setInputViewsVisible(boolean isVisible) {
        if (isVisible) {
            if (null != inputEditText) {
                inputEditText.setVisibility(View.VISIBLE);
            }
            if (null != attachmentContainer2) {
                attachmentContainer2.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != mPresenter) {
                boolean canSend = MEPCoreManager.getInstance().getACLManager() == null ? true : MEPCoreManager.getInstance().getACLManager().canSendChatMessage();
                if (null != inputEditText) {
                    inputEditText.setVisibility(canSend ? View.VISIBLE : View.GONE);
                }

                if (null != inputTextLayout) {
                    inputTextLayout.setVisibility(canSend ? View.VISIBLE : View.GONE);
                }
                if (null != attachmentContainer2) {
                    attachmentContainer2.setVisibility(canSend ? View.VISIBLE : View.GONE);
                }

                boolean canSendVoice = MEPCoreManager.getInstance().getACLManager() == null ? true : MEPCoreManager.getInstance().getACLManager().canSendVoiceMessage() && MXUIFeatureConfig.isVoiceMessageEnabled();
                if (null != voiceButton) {
                    voiceButton.setVisibility(canSendVoice ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Loads a comment's text into the box for editing, leaving to-do mode first; chatDraftId keeps
     * the original so an unchanged save cancels.
     */
    private void editComment(DecoratedFeed msg, BinderComment comment) {
        cancelEditing();
        editingFeed = msg.getOriginalFeed();

        if (chatOption == 0)
            showSendMessageViews();

        setInputMode(true);
        if (editingFeed != null && inputEditText != null && comment != null) {
            chatDraftId = BinderCommentUtil.getComment(comment);
            setInputViewsVisible(true);
            inputEditText.setText(chatDraftId);
            inputEditText.setSelection(chatDraftId.length());
            inputEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputEditText.requestFocus();
                    UIDevice.showSoftKeyboard(inputEditText.getContext(), inputEditText);
                }
            }, 200);
        }
    }

    /**
     * Feed types 200, 201 and 606 need a host 2FA check before their menu opens.
     */
    private boolean isMediaFeedType(DecoratedFeed msg) {
        int type = msg.getOriginalFeedType();
        return type == 200 ||
                type == 201 ||
                type == 606;
    }

    /**
     * Opens the row menu, after a host 2FA check for media feeds; a failed or false check opens
     * nothing.
     */
    private void show2FAContextMenu(final DecoratedFeed msg, final View view) {
        Log.i("ChatFragment", "check2FABeforeShowContextMenu() called with: feed = {}, view = {}", msg, view);
        if (msg == null) {
            getActivity().openContextMenu(view);
            return;
        }
        String binderId = msg.getOriginalFeed().getBinderId();
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderId, "ChatController");
        if (chatController != null && chatController.get2FAActionListener() != null &&
                isMediaFeedType(msg)) {
            chatController.get2FAActionListener().onAction(view, new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean result) {
                    Log.i("ChatFragment", "check2FABeforeShowContextMenu: onCompleted() called with: result = {}", result);
                    if (result) {
                        getActivity().openContextMenu(view);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e("ChatFragment", "check2FABeforeShowContextMenu: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                }
            });
        } else {
            Log.i("ChatFragment", "check2FABeforeShowContextMenu: No 2FA required");
            getActivity().openContextMenu(view);
        }
    }

    /**
     * Confirms deleting a file under the given tag.
     */
    private void showDeleteFileDialog(BinderFeed feed, String tag) {
        if (feed == null) {
            return;
        }
        AlertDialogFragment.Builder dlgBuilder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Dlg_title_delete_file);
        String message = ApplicationDelegate.getString(R.string.Msg_delete_file);
        dlgBuilder.setTitle(title);
        dlgBuilder.setMessage(message);
        dlgBuilder.setPositiveButton(ApplicationDelegate.getString(R.string.Delete), this);
        dlgBuilder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);

        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        dlgBuilder.setExtras(args);
        super.showDialog(dlgBuilder.create(), tag);
    }

    /**
     * Confirms a call back to a non-deleted member under tag dial_missed_call_dlg.
     */
    private void showCallBackDialog(BinderMember member) {
        if (member == null) {
            return;
        }
        if (member.isDeletedUser()) {
            return;
        }
        AlertDialogFragment.Builder dlgBuilder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.You_are_about_to_make_a_call);
        String message = ApplicationDelegate.getString(R.string.You_are_about_to_call_back, UserNameUtil.getDisplayName(member));
        dlgBuilder.setTitle(title).setMessage(message);
        Bundle args = new Bundle();
        args.putString("objectId", member.getObjectId());
        args.putString("itemId", member.getId());
        dlgBuilder.setExtras(args);
        dlgBuilder.setPositiveButton(R.string.Call, this);
        dlgBuilder.setNegativeButton(R.string.Cancel, this);

        super.showDialog(dlgBuilder.create(), "dial_missed_call_dlg");

    }

    /**
     * First playable page of a type 200 feed, or null.
     */
    private BinderPage findPlayablePage(BinderFeed feed) {
        if (feed == null) {
            return null;
        }
        if (feed.getType() == 200) {
            List<BinderPage> pages = feed.getPages();
            if (pages != null) {
                for (BinderPage page : pages) {
                    if (page != null && page.isPlayable()) {
                        return page;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Only pages and files open, and playback stops before navigating.
     */
    private void openBaseInViewer(BinderFeed feed, PageType pageType, EntityBase base) {
        if (feed == null || pageType == null || base == null) {
            return;
        }
        if (!(base instanceof BinderPage) && !(base instanceof BinderFile)) {
            return;
        }
        BinderObject binder = feed.getBinderObject();
        if (binder != null) {
            tryToStopMediaPlayer();
            switch (pageType) {
                case NORMAL_PAGE:
                    Navigator.navigateToPageView(getActivity(), binder, base);
                    break;
                case COMMENT_PAGE:
                    Navigator.navigateToCommentAtPageView(getActivity(), binder, null, base);
                    break;
                case ANNOTATE_PAGE:
                    Navigator.navigateToAnnotationAtPageView(getActivity(), binder, base, false);
                    break;
                case EDIT_PAGE:
                    Navigator.navigateToEditAtPageView(getActivity(), binder, base, false);
                    break;
                case RECORDING_PAGE:
                    Navigator.navigateToAutoRecordingAtPageView(getActivity(), binder, base);
                    break;

            }
        }
    }

    /**
     * Opens the email attachment's file in the page viewer.
     */
    private void openAttachmentFile(BinderFeed feed, Integer i) {
        BinderResource resource = getAttachmentResource(feed, i);
        if (resource == null) {
            Log.e("ChatFragment", "No resource");
            return;
        }
        BinderFile attachment = resource.getFile();
        if (attachment != null) {
            Navigator.navigateToPageView(getActivity(), feed.getBinderObject(), attachment);
        }
    }

    /**
     * Returns null for a negative or out-of-range index.
     */
    private BinderResource getAttachmentResource(BinderFeed feed, int index) {
        if (feed == null) {
            return null;
        }
        if (index < 0) {
            return null;
        }
        List<BinderResource> attachments = feed.getEmailAttachments();
        if (index < attachments.size()) {
            return attachments.get(index);
        }
        return null;
    }

    private void fetchPublicViewUrlForShare(BinderFeed feed, BinderResource resource) {
        if (mPresenter != null) {
            mPresenter.fetchPublicViewUrlForShare(feed, resource);
        }
    }

    private void openTodo(Object obj) {
        if (conversationDelegate != null) {
            conversationDelegate.openTodo((AbsTodo) obj, true);
        }
    }

    /**
     * Opens the folder chooser directly with action id 126 and the file's ids.
     */
    private void moveFileToFolder(BinderFile file) {
        if (file == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("sourceBoardId", getBinderId());

        bundle.putBoolean("only_show_folders", true);
        bundle.putInt("action_module", 2);
        bundle.putString("action_type", "action_move_files");
        bundle.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));

        BinderFileVO entity = new BinderFileVO();
        entity.setItemId(file.getId());
        entity.setObjectId(file.getObjectId());
        bundle.putParcelable("entity", Parcels.wrap(entity));

        bundle.putInt("action_id", 126);

        // jump to select folder fragment directly
        bundle.putBoolean("arg_jump_to_select_folder_fragment", true);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectFolderFragment.class.getName(), bundle, SelectFolderFragment.TAG);
    }

    /**
     * Action type and id 124 are set only when files exist; the binder chooser opens when the
     * presenter allows cross-binder copies, else the folder chooser.
     */
    private void copyFeedResources(BinderFeed feed, List<BinderFile> files, List<BinderPage> pages) {
        if (feed == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("sourceBoardId", getBinderId());
        bundle.putInt("action_module", 2);
        if (files != null && !files.isEmpty()) {
            bundle.putString("action_type", "action_copy_feed_resource");
            bundle.putInt("action_id", 124);
            if (mPresenter != null) {
                mPresenter.setCopiedFiles(files);
            }
        }

        bundle.putBoolean("only_show_folders", true);
        bundle.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
        bundle.putBoolean("show_current_binder", canWrite());
        bundle.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
        if (mPresenter != null && mPresenter.hasCopyMoveToAnotherBinder()) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
        } else {
            bundle.putBoolean("arg_jump_to_select_folder_fragment", true);
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectFolderFragment.class.getName(), bundle, SelectFolderFragment.TAG);
        }
    }

    /**
     * Converts an adapter position to a row counted from the end. Example: 41 rows and position 10
     * give 31, handed to a layout listener registered before the redraw.
     */
    private void scrollToPosition(int n) {
        if (n < 0) {//n = item position
            return;
        }
        //c = row position
        int c = getListItemCount() - n;
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollToPositionListener(this, c));
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Ignored while the resource is converting.
     */
    private void openFlow(DecoratedFeed msg, boolean isPrivateChat) {
        if (msg != null && !msg.isResourceConverting()) {
            BinderFeed feed = msg.getOriginalFeed();
            Navigator.navigateToFlow(getActivity(), feed, isPrivateChat);
        }
    }

    /**
     * Opens the first non-deleted page or the first file of a flow reference.
     */
    private void openFlowReferenceFile(BinderFeed feed, PageType pageType) {
        if (feed == null) {
            return;
        }
        FlowReference flowRef = feed.getFlowReference();
        if (flowRef == null || flowRef.isDeleted()) {
            return;
        }
        List<EntityBase> files = flowRef.getFiles();
        if (files == null || files.isEmpty()) {
            return;
        }
        for (EntityBase base : files) {
            if (base instanceof BinderPage) {
                BinderPage page = (BinderPage) base;
                if (page.isDeleted()) {
                    continue;
                }
                openBaseInViewer(feed, pageType, page);
                return;
            }
            if (base instanceof BinderFile) {
                openBaseInViewer(feed, pageType, (BinderFile) base);
                return;
            }
        }
    }

    @Override
    public void showBinderEmail(String email) {
    }

    @Override
    public void onProgressbarUpdate(ProgressBar progressBar, TextView statusTxtView, boolean isPending) {
    }

    @Override
    public void onRequestDownloadUrlFailed(int errCode, String errMsg) {
    }

    /**
     * Error 3000 gets the no-connection text; retry resends the invitation or reactivates the
     * social connection by isInvitation.
     */
    private void showRetryDialog(final UserBinder data, int error, final boolean isInvitation) {
        AlertDialog.Builder builder = new BrandingAlertDialog.Builder(getActivity());
        if (error == 3000) {
            builder.setTitle(R.string.No_Internet_Connection).setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
        } else {
            builder.setTitle(R.string.Something_went_wrong).setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        }
        builder.setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isInvitation) {
                            mPresenter.resendInvitation(pendingClientTipHolder.mResendTv);
                        } else {
                            mPresenter.reactiveSocialConnection(pendingClientTipHolder.mResendTv);
                        }
                    }
                })
                .show();
    }

    /**
     * Adds the empty header at most once; removal also resets the flag.
     */
    private void toggleHeaderEmptyView(boolean isVisible) {
        if (isVisible) {
            if (emptyHeaderView == null) {
                emptyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_header_empty_view, null);
            }
            if (!emptyHeaderAdded) {
                listView.addHeaderView(emptyHeaderView);
                emptyHeaderAdded = true;
            }
        } else if (emptyHeaderView != null) {
            listView.removeHeaderView(emptyHeaderView);
            emptyHeaderAdded = false;
        }
    }

    /**
     * Starts at the current expiry if it is in the future, else today; earlier dates cannot be
     * chosen.
     */
    private void showDatePicker(final BinderFeed feed, long currentExp) {
        Calendar selectedCal = Calendar.getInstance();

        // Example: an expiry already passed opens the picker on today.
        if (currentExp > selectedCal.getTimeInMillis()) {
            selectedCal.setTimeInMillis(currentExp);
        }

        new MXDatePickerDialog.Builder(requireContext())
                .setSelectionMode(1)
                .setAccentColor(OrgBranding.getInstance().getBrandingColor())
                .setMXPositiveButton(getString(R.string.OK), null)
                .setMXNegativeButton(getString(R.string.Cancel), null)
                .setMXNeutralButton(getString(R.string.Clear), null)
                .setMXTitle(getString(R.string.Select_Date))
                .setMinDate(Calendar.getInstance())
                .setSelectedDate(selectedCal)
                .setOnMXDateSetListener((year, monthOfYear, dayOfMonth, isDateSelected) -> {
                    // A chosen date becomes 00:00:01 local time that day; no selection sends 0.
                    long expirationTime = 0L;

                    if (isDateSelected) {
                        Calendar cal = Calendar.getInstance();
                        cal.set(year, monthOfYear, dayOfMonth, 0, 0, 1);
                        expirationTime = cal.getTimeInMillis();
                    }

                    ChatFragment.this.mPresenter.setTransactionExpirationDate(feed, expirationTime);

                })
                .show();
    }
}
