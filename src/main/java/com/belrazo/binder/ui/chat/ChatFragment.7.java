package com.belrazo.binder.ui.chat;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.branding.widget.BrandingImageView;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatNewUtil;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.AudioRecordProgressDialog;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXActionBanner;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener, View.OnFocusChangeListener,
        ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, ChatPendingClientTipViewHolder.OnActionListener, ACDStatusViewHolder.StatusListener {
    private static int pageSize = 20;
    private DecoratedFeed pendingFeed;
    private boolean recording;
    private View bottomBarView;
    private TextView newMessageText;
    private View dividerView;
    private LinearLayout maskLayout;
    private FlexibleRichTextView pendingInvitesText;
    private TextView newMessageBadgeText;
    private LinearLayout newMessageBadge;
    private LinearLayout inputContainer;
    private RelativeLayout jumpToLatestContainer;
    ChatAdapter chatAdapter;
    private View chatControlLayout;
    private boolean holdTalkPressed;
    private ProgressBar loadingProgressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView dateText;
    private MXActionBanner actionBanner;
    private Button sendButton;
    private TextView inactivedOrPendingText;
    private View inputTextLayout;
    private BrandingImageView brandingImageView;
    private UserBinder binder;
    private LinearLayout attachPanel2;
    private EmojiconAutoMentionedTextView inputEditText;
    private FileImportFragment fileImportFragment;
    private LinearLayout attachPanel;
    ListView listView;
    private LinearLayout inboxWarnLayout;
    private TextView inboxFromText;
    private LinearLayout footerLayout;
    private TextView inboxContentText;
    private TextView labelView;
    private Handler handler;
    private View alertAnchorView;
    /**
     * Maps each member currently shown as typing to the time of their last typing event, in
     * milliseconds. Guarded by the fragment's monitor.
     */
    private Map<BinderMember, Long> memberTimestamps = new HashMap<>();
    private TextView titleView;
    private TextView subtitleText;
    private DecoratedFeed selectedFeed = null;
    private CheckableImageButton emojiButton;
    private ImageView avatarView;
    private BinderFile selectedFile = null;
    private TextView saveText;
    private RelativeLayout contentLayout;
    private int horizontalPadding = 0;
    private BrandingImageButton sendButton2;
    private View acdStatusLayout;
    private LinearLayout chatLayout;
    private View loadingView;

    private View headerView;
    private ImageView closeNotificationButton;
    private int lastUnreadIndex = 0;
    private boolean badgeDismissed = false;
    private boolean jumpToBottomPending = false;
    private View contentView;
    private View deactivatedView;
    private ChatPendingClientTipViewHolder pendingClientTipHolder;
    private ChatClientPendingViewModel clientPendingViewModel;
    private View loadingFootView;
    private boolean isTextMode = false;
    private BrandingImageButton addButton;
    private ACDStatusViewHolder acdStatusHolder;
    private ImageButton voiceButton;
    private ChatConfig chatConfig;
    private AudioRecordProgressDialog audioRecordDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        chatLayout = view.findViewById(R.id.layout_chat_fragment);
        // A color of 0 is treated as "not configured", so a fully transparent background cannot be
        // requested this way.
        if (chatConfig != null && chatConfig.getChatBackgroundColor() != 0) {
            chatLayout.setBackgroundColor(chatConfig.getChatBackgroundColor());
        }

        // The stub's layout must be chosen before inflate(). Views of the input bar are then
        // looked up in the inflated view, not the fragment root.
        ViewStub viewStub = view.findViewById(R.id.chat_input_style_view);
        int inputLayout = R.layout.layout_chat_input_default_style;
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
        chatControlLayout.setVisibility(View.GONE);

        bottomBarView = inflate.findViewById(R.id.layout_edit_chat);
        bottomBarView.setVisibility(View.GONE);
        TextView tvCancel = inflate.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        saveText = inflate.findViewById(R.id.tv_save);
        saveText.setOnClickListener(this);

        listView = view.findViewById(R.id.lv_chat_content_list);

        listView.setOnTouchListener(this);
        // Cancels any Glide load on a recycled row's picture so a late image does not land in the
        // row's next item.
        listView.setRecyclerListener(new ListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                ChatListViewAdapter.ViewHolder vh = (ChatListViewAdapter.ViewHolder) view.getTag();
                if (vh != null && vh.pic != null) {
                    Glide.with(ApplicationDelegate.getContext()).clear(vh.pic);
                }
            }
        });
        // The footer is added before setAdapter, which older platform versions require for footers
        // to appear.
        listView.addFooterView(headerView);
        loadingFootView.setVisibility(View.GONE);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int firstVisibleItem = listView.getFirstVisiblePosition();
                int lastVisibleItem = listView.getLastVisiblePosition();
                // A drag by the user closes the keyboard. It also closes the add panel and the
                // emoji panel by clicking their toggles, and shows the floating date until
                // scrolling goes idle.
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
                    boolean listItemVisible = false;
                    // Once the new-messages position is inside the visible range, the unread badge
                    // is no longer needed and is marked dismissed.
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

                    // Reaching the last position loads the next page and hides the new-message
                    // badge, since the newest messages are then on screen.
                    if (lastVisibleItem == getListItemCount()) {
                        if (mPresenter != null) {
                            ((ChatPresenter) mPresenter).loadMoreFeeds(false);
                        }
                        showNewMessageBadge(false, 0);
                    }
                }
                // Runs for every scroll-state change, so the floating date always shows the
                // creation date of the topmost visible feed.
                DecoratedFeed object = (DecoratedFeed) chatAdapter.getItem(firstVisibleItem);
                if (object != null) {
                    dateText.setText(DateFormatNewUtil.formatDate(object.getOriginalFeed().getCreatedTime()));
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setDivider(null); // remove divider
        chatAdapter = new ChatAdapter(ApplicationDelegate.getInstance().getApplication(), (BinderChatProvider) mPresenter);
        chatAdapter.registerNotification(this);
        listView.setAdapter(chatAdapter);
        listView.setOnCreateContextMenuListener(contextMenuListener);

        attachPanel2 = view.findViewById(R.id.layout_chat_buttons);
        attachPanel = view.findViewById(R.id.layout_emojicon);
        emojiButton = inflate.findViewById(R.id.iv_emoji);
        // A ChatConfig, when present, overrides the feature flag for emoji.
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
        // Only phones get the progress bar, so loadingProgressBar stays null on other devices.
        if (AndroidUtils.isPhone(getActivity())) {
            loadingProgressBar = view.findViewById(R.id.pb_binder_loading);
        }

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
                uiHandler.sendEmptyMessage(2);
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
        // Without voice messages, the send button follows the ACL, and a missing ACL manager means
        // sending is allowed. In the classic style with an add-file button, the send button's
        // visibility is left as the layout set it. The input's margins are zeroed, and the cast
        // requires a RelativeLayout parent.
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
        // A draft is restored only on a fresh creation, so state restored by the system is not
        // overwritten.
        if (savedInstanceState == null) {
            restoreDraft();
        }

        maskLayout = view.findViewById(R.id.unread_badge_layout);
        alertAnchorView = view.findViewById(R.id.snackbar_holder);
        // Both badge backgrounds must be GradientDrawable shapes for this cast. The color is the
        // org branding color only when bubble branding is enabled.
        GradientDrawable gd = (GradientDrawable) maskLayout.getBackground();
        gd.setColor(Flaggr.getInstance().isEnabled(R.bool.enable_chat_bubble_branding) ? OrgBranding.getInstance().getBrandingColor() : ApplicationDelegate.getColor(R.color.def_primary_color));
        newMessageText = view.findViewById(R.id.unread_badge);
        maskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target row is placed 16dp below the top, plus the height of each banner
                // currently shown above the list. This keeps it from sitting under those overlays.
                // For example, 16dp with a 40px divider and a 60px banner shown gives 16dp +
                // 100px.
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
                        // Posted so the selection is applied after the list has laid out.
                        // Positions are shifted by the header count because adapter positions
                        // exclude headers.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelectionFromTop(position + listView.getHeaderViewsCount(), offsetFinal);
                            }
                        });
                    } else {
                        // No new-messages position is known. If lastUnreadIndex falls inside the
                        // loaded items, the list jumps to the first row at 50px from the top.
                        // Otherwise more feeds are requested and the jump is left pending.
                        jumpToBottomPending = true;
                        if (lastUnreadIndex - getListItemCount() < 0) {
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setSelectionFromTop(0, 50);
                                }
                            });
                        } else if (mPresenter != null) {
                            ((ChatPresenter) mPresenter).loadMoreFeeds(true, null, false);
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
                // Jumping to new messages clears the current entity and lets the presenter scroll
                // before the badge is hidden.
                isTextMode = true;
                if (mPresenter != null) {
                    ((ChatPresenter) mPresenter).setEntityBase(null, null);
                    ((ChatPresenter) mPresenter).preScrollToNewMessage();
                }
                showNewMessageBadge(false, 0);
            }
        });

        // Bottom padding is 48 raw pixels, not dp. The horizontal values are replaced by the
        // layout listener below.
        listView.setPadding(0, 0, 0, 48);
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Lists wider than 600dp get 10% horizontal padding on each side. For example, a
                // 1600px width gives 160px left and right. Narrower lists get none.
                int width = right - left;
                int padding = 0;
                if (width > UIDevice.dip2px(getActivity(), 600)) {
                    padding = width * 10 / 100;
                }
                // Padding is only reapplied when it changes, because setting it triggers another
                // layout and would otherwise loop. The adapter refresh is posted so rows are
                // rebuilt for the new width after this layout pass.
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
        // Drives the typing indicator. "what" 1 is a typing event carrying a list of BinderMember
        // in obj, with arg1 == 2 meaning the members started typing. "what" 2 hides the footer and
        // forgets everyone. Entries in memberTimestamps expire 7000 ms after their timestamp.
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
                        // The sender may supply the feed's own time under "chat_feed_timestamp".
                        // Otherwise the event counts as happening now, which drives the 7000 ms
                        // expiry.
                        if (data != null && data.containsKey("chat_feed_timestamp")) {
                            timestamp = data.getLong("chat_feed_timestamp", System.currentTimeMillis());
                        }
                        boolean isOnType = msg.arg1 == 2;
                        for (BinderMember member : members) {
                            // Null entries and teams are never shown as typing.
                            if (member == null || member.isTeam()) {
                                continue;
                            }
                            synchronized (ChatFragment.this) {
                                if (isOnType) {
                                    // Cancels the pending clear so the indicator stays up while
                                    // typing events keep arriving. A new clear is scheduled at the
                                    // end of this case.
                                    removeMessages(2);
                                }
                                // Removing from the map while iterating its key set is only
                                // tolerated because of the break right after. Continuing the loop
                                // after remove() would throw ConcurrentModificationException. So
                                // each event drops at most one entry: the same member or one stale
                                // member older than 7000 ms.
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
                        String label = "";
                        // At most two names are spelled out, taken in HashMap iteration order, so
                        // which two appear is not fixed. One member gives is_typing, exactly two
                        // gives are_typing, and three or more gives and_others_are_typing with the
                        // first two names.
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
                        // With no one left, or only members without a displayable name, the
                        // indicator is cleared through a fresh "what" 2 instead of showing an
                        // empty label.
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
                        // Only a start-typing event schedules the auto-hide. An event with another
                        // arg1 just refreshes the label.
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(getContext())) {
            close.setColorFilter(Color.WHITE);
        } else {
            close.setColorFilter(null);
        }

        dividerView = view.findViewById(R.id.pending_invites_holder);
        dividerView.setOnClickListener(this);

        actionBanner = view.findViewById(R.id.action_banner);
        actionBanner.setOnClickListener(this);
        // The banner's hidden state is stored per binder, keyed by its id.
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
            // INVISIBLE rather than GONE keeps the button's space, so the banner layout does not
            // shift when the feature is off.
            closeNotificationButton.setVisibility(View.INVISIBLE);
        }

        titleView = inflate.findViewById(R.id.tv_voice_record_hold_info);
        subtitleText = inflate.findViewById(R.id.tv_record_timer);
        contentLayout = inflate.findViewById(R.id.layout_voice_record);
        avatarView = inflate.findViewById(R.id.iv_record_indicator);
        dateText = view.findViewById(R.id.tv_date);
        dateText.setVisibility(View.GONE);
        inputTextLayout = inflate.findViewById(R.id.input_text_layout);
        sendButton = inflate.findViewById(R.id.btn_hold_talk);
        audioRecordDialog = AudioRecordProgressDialog.build(getActivity());
        if (sendButton != null) {
            sendButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    // A press starts a recording only when none is running and the permission
                    // check passes. Always returning false lets the button's own touch handling
                    // consume the gesture, which keeps later events of the gesture coming here.
                    if (action == MotionEvent.ACTION_DOWN && !recording) {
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
                        // Releasing before recording has begun only resets the button's look.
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
        // Send is enabled only when the ACL allows it and there is text to send.
        sendButton2.setEnabled(canSend && !TextUtils.isEmpty(inputEditText.getText().toString()));
        voiceButton.setEnabled(canSendVoiceRecord);
        // The voice button is greyed out if either text or voice sending is denied, even though it
        // stays enabled when only text is denied.
        if (!canSend || !canSendVoiceRecord) {
            voiceButton.setColorFilter(OrgBranding.getInstance().getDisabledColorFilter());
        }
        loadingView = view.findViewById(R.id.layout_pending_client);
        pendingClientTipHolder = new ChatPendingClientTipViewHolder();
        acdStatusLayout = view.findViewById(R.id.acd_status_layout);

        // The ACD status banner and the office-status callback exist only for ACD binders.
        // Otherwise acdStatusHolder stays null.
        if (binder != null && binder.isACD()) {
            Log.d("ChatFragment", "onViewCreated: initializing ACD banner...");
            acdStatusHolder = new ACDStatusViewHolder();
            acdStatusHolder.setFromOpen(true);
            acdStatusHolder.init(getActivity(), acdStatusLayout, this);
            ApplicationDelegate.getInstance().getOfficeStatus().addOnPropertyChangedCallback(officeStatusCallback);
        }

        // Without a presenter, the pending-client tip is never initialised and the presenter is
        // not told the view exists.
        if (mPresenter != null) {
            pendingClientTipHolder.init(getActivity(), clientPendingViewModel, loadingView,
                    mPresenter.getSocialType(), this);
            ((ChatPresenter) mPresenter).onViewCreate(this);
        }
    }
}
