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
import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is its own listener for clicks, focus, touch, voice comments, emoji picks, emoji
 * backspace, pending-client tip actions and ACD status, so all of those callbacks land in this one
 * class. It works through a ChatPresenter.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView,View.OnClickListener, View.OnFocusChangeListener,ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, ChatPendingClientTipViewHolder.OnActionListener, ACDStatusViewHolder.StatusListener {
    /**
     * Format pattern with a single %s placeholder; formatting it with "42" yields "C_42".
     */
    public final static String DRAFT_FOR_CHAT_INPUT = "C_%s";
    /**
     * Record states are distinct codes from 101 to 104. In numeric order they run normal 101,
     * pre-record 102, hold 103, recording 104, which differs from the order they are declared in.
     */
    public final static int RECORD_STATE_HOLD                               = 103;
    public final static int RECORD_STATE_NORMAL                             = 101;
    public final static int RECORD_STATE_PRE_RECORD                         = 102;
    public final static int RECORD_STATE_RECORDING                          = 104;
    public final static String TAG =   "ChatFragment";
    public final static String TAG_DESCRIPTION_EDITOR = "descriptionEditor";
    /**
     * Static and not final, so one value is shared by every instance of this fragment, and a
     * change to it affects them all.
     */
    private static int pageSize = 20;

    private   DecoratedFeed pendingFeed;
    private   boolean emptyHeaderAdded;
    private   View headerView;
    private   TextView inboxFromText;
    private   View deactivatedView;
    private   LinearLayout inboxWarnLayout;
    private   FlexibleRichTextView topicTextView;
    private   TextView inboxContentText;
    private   AlertDialogFragment alertDialog;
    private   LinearLayout footerLayout;
    private   LinearLayout bannerLayout;
    private   float downX;
    private   RelativeLayout jumpToLatestContainer;
    private   float downY;
    /**
     * Package-private, unlike most fields here, so other classes in this package can reach the
     * adapter directly.
     */
    ChatAdapter chatAdapter;
    private   boolean recording;
    private   View bottomBarView;
    private   AlphaAnimation blinkAnimation;
    private   boolean isLoadingMore;
    private   ProgressBar loadingProgressBar;
    private   ImageView recordIndicator;
    private   boolean hasInitialized;
    private   SwipeRefreshLayout swipeRefreshLayout;
    private   TextView statusText;
    private   MentionedPeopleAdapter mentionAdapter;
    private   ConversationModelDelegate conversationDelegate;
    private   MXActionBanner actionBanner;
    private   Button sendButton;
    private   TextView newMessageText;
    private   View chatControlLayout;
    private   BrandingImageView brandingImageView;
    private   AudioRecordProgressDialog audioRecordDialog;
    private   ChatControllerImpl chatController;
    private   ChatConfig chatConfig;
    private   VoiceFeedHelper voiceFeedHelper;
    private   LinearLayout attachmentContainer;
    private   LinearLayout attachPanel;
    private   LinearLayout emojiPanel;
    private   TextView titleText;
    private   EmojiconsFragment emojiconsFragment;
    private   TextView subtitleText;
    private   CheckableImageButton emojiButton;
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
    private   ChatPendingClientTipViewHolder pendingClientTipHolder;
    private   MaterialCardView cardView;
    private   ChatClientPendingViewModel clientPendingViewModel;
    private   FlexibleRichTextView previewTextView;
    private   View pendingView;
    private   View previewLayout;
    private   BrandingImageButton sendButton2;
    private   ACDStatusViewHolder acdStatusHolder;
    private   ImageButton voiceButton;
    private   UserBinder userBinder;
    private   LinearLayout inputContainer;
    private   EmojiconAutoMentionedTextView inputEditText;
    private   FileImportFragment fileImportFragment;
    private   PingUserAlertsManager pingUserAlertsManager;
    /**
     * Package-private, like chatAdapter, so classes in the same package can reach the list
     * directly.
     */
    ListView listView;
    private   LinearLayout pendingLayout;
    private   TextView pendingTitleText;
    private   LinearLayout newMessageBadge;
    private   TextView pendingContentText;
    private   TextView newMessageBadgeText;
    private   BinderViewModel binderViewModel;
    private   String chatDraftId;
    private   Handler handler;
    private   View mentionView;
    private   int chatMode = 2;
    private   boolean holdTalkPressed = false;
    /**
     * Keys are looked up through BinderMember's equals and hashCode, so two member objects that
     * compare equal share one timestamp entry.
     */
    private   Map<BinderMember, Long> memberTimestamps = new HashMap<>();
    private   long lastClickTime = 0;
    private   DecoratedFeed selectedFeed = null;
    private   BinderFile selectedFile = null;
    private   BinderPage selectedPage = null;
    private   BinderFeed editingFeed = null;
    private   String initMessage = null;
    private   boolean isScrolling = false;
    private   float moveX = 0.0F;
    private   float moveY = 0.0F;
    /**
     * Sized two to hold an x, y pair.
     */
    private   int[] location = new int[2];
    private   int lastUnreadIndex = 0;
    private   int horizontalPadding = 0;
    private   boolean contextMenuDisabled = false;
    private   boolean autoScrollEnabled = true;
    private   boolean badgeDismissed = false;

    // Refreshes the ACD status and the chat UI when the office status changes
    private Observable.OnPropertyChangedCallback officeStatusCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // The callback acts only when the sender is the application's office status object, so
            // any other observable this callback is registered on changes nothing here.
            if (sender == ApplicationDelegate.getInstance().getOfficeStatus()) {
                // The holder and the presenter are each checked for null on their own, so a change
                // that arrives while either is absent still updates the other.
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
}
