package com.belrazo.binder.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.material.card.MaterialCardView;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.PingUserAlertsManager;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.URLPreviewUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.AudioRecordProgressDialog;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;
import ext.org.apache.commons.lang3.time.DateFormatUtils;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.parceler.Parcels;

/**
 * Chat screen fragment. It renders the feed list through chatAdapter, drives voice recording and
 * playback, and switches the input bar between text, emoji and attachment panels. Most state
 * changes arrive from ChatPresenter through the ChatView callbacks.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener, View.OnFocusChangeListener, ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, ChatPendingClientTipViewHolder.OnActionListener, ACDStatusViewHolder.StatusListener {
    private static final String TAG = "ChatFragment";

    private static final String EXTRA_OPEN_IN_BINDER = "extra_open_in_binder";
    private static final String EXTRA_OPEN_IN_SHARE_TEXT = "extra_open_in_share_text";

    private static final String CHAT_FRAGMENT_DESCRIPTION_EDITOR_TAG = "descriptionEditor";

    private static final int MSG_ADD_NEW_FEED = 0;
    private static final int MSG_NEED_LOAD_NEXT = 2;
    private static final int MSG_DISMISS_HOLD_TALK = 3;
    private static final int MSG_DISMISS_RECORD_FOR_DOUBLETAP = 4;
    private static final int MSG_UPDATE_LINKS_PREVIEW_SHOW = 5;

    private static int pageSize = 20;
    private Map<BinderMember, Long> memberTimestamps = new HashMap<>();
    private long lastClickTime = 0;
    ListView listView;
    private UserBinder binder;
    private DecoratedFeed selectedFeed = null;
    private DecoratedFeed pendingFeed;
    private BinderFeed editingFeed = null;

    private String chatDraftId = null;

    private boolean addButtonVisible = true;
    private boolean recording;
    private boolean isDoubleTapRecording = false;
    private boolean isRecordingActive = false;
    private boolean holdTalkPressed;
    private boolean isVoiceClicked = false;
    private AlertDialogFragment alertDialog;
    private BinderFeed initialFeed = null;
    private LinearLayout attachPanel;
    private LinearLayout attachPanel2;
    private LinearLayout inboxWarnLayout;
    /* UI */
    private View contentView;
    private RelativeLayout contentLayout;
    private View headerView;
    private View loadingFootView;
    private AudioRecordProgressDialog audioRecordDialog;
    private PingUserAlertsManager pingUserAlertsManager;
    private BinderViewModel binderViewModel;
    private View alertAnchorView;
    private BrandingImageButton addButton;
    private ChatPendingClientTipViewHolder pendingClientTipHolder;
    private Handler handler;
    private long recordStartTime = 0;
    private boolean jumpToBottomPending = false;
    private int newMessageCount = 0;
    private boolean isTextMode = false;
    /* UI Data */
    private EmojiconAutoMentionedTextView inputEditText;
    private TextView labelView;
    private TextView subtitleText;
    private TextView titleView;
    private CheckableImageButton emojiButton;
    private View descriptionView;
    private ImageView avatarView;
    private MaterialCardView cardView;
    private FlexibleRichTextView richTextView;

    private URLPreviewUtil.URLPreviewData urlPreviewData;

    // Audio play
    private VoiceFeedHelper voiceFeedHelper;

    ChatAdapter chatAdapter;
    private ChatConfig chatConfig;

    /**
     * Main-thread handler for recording ticks, delayed dismissals and link previews. Each message
     * kind removes or reschedules only its own pending messages.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADD_NEW_FEED:
                    // Handle recording progress updates
                    long currentTime = System.currentTimeMillis();
                    // The first tick after a reset fixes the start time, so elapsed time is
                    // measured from the first tick, not from when the recording began.
                    if (recordStartTime == 0) {
                        recordStartTime = currentTime;
                    }
                    long duration = currentTime - recordStartTime;
                    
                    // The cap is 59,800 ms, just under one minute. A tick at 59,900 ms elapsed
                    // stops the recording, so with 200 ms ticks a clip ends between 59.8 s and
                    // about 60 s.
                    if (duration >= 59800L) {
                        // Duration limit reached
                        if (!isDefaultInputLayout()) {
                            audioRecordDialog.resetDialog();
                        }
                        stopRecording();
                    } else if (recording) {
                        // Schedule next progress update
                        if (isDefaultInputLayout() && subtitleText != null) {
                            // formatUTC keeps the device time zone from shifting the duration. For
                            // example, 42,300 ms shows as "0:42".
                            subtitleText.setText(DateFormatUtils.formatUTC(duration, "m:ss"));
                        }
                        // Ticks repeat only while recording is true. Once it is cleared, the chain
                        // ends after the current tick.
                        sendMessageDelayed(obtainMessage(MSG_ADD_NEW_FEED), 200);
                    }
                    break;
                case MSG_NEED_LOAD_NEXT:
                    mPresenter.loadMoreFeeds(true);
                    break;
                case MSG_DISMISS_HOLD_TALK:
                    // Removing any queued duplicates means a burst of dismiss requests switches
                    // back to text mode only once.
                    uiHandler.removeMessages(MSG_DISMISS_HOLD_TALK);
                    holdTalkPressed = false;
                    isDoubleTapRecording = false;
                    isRecordingActive = false;
                    if (!holdTalkPressed && !isDoubleTapRecording) {
                        onTextOrVoiceButtonClicked(false);
                    }
                    break;
                case MSG_DISMISS_RECORD_FOR_DOUBLETAP:
                    uiHandler.removeMessages(MSG_DISMISS_RECORD_FOR_DOUBLETAP);
                    // A double-tap recording still in progress keeps the voice UI open, so this
                    // dismissal is ignored.
                    if (isDoubleTapRecording) return;

                    if (recording) {
                        stopRecording();
                    }
                    holdTalkPressed = false;
                    isDoubleTapRecording = false;
                    isRecordingActive = false;
                    onTextOrVoiceButtonClicked(false);

                    break;
                case MSG_UPDATE_LINKS_PREVIEW_SHOW:
                    // Only the first URL found in the input is previewed. A parse error keeps the
                    // previous urlPreviewData.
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

    private boolean canWrite() {
        if (mPresenter == null) return false;
        return mPresenter.canWrite();
    }

    /**
     * All four checks must pass. A missing chatConfig counts as allowed, but a missing presenter
     * blocks attaching files.
     */
    private boolean hasAddFile() {
        boolean isAddFile = true;
        if (chatConfig != null) {
            isAddFile = chatConfig.isAddFileEnabled();
        }
        return mPresenter != null && mPresenter.hasAddFile() && isAddFile && addButtonVisible;
    }

    private void onAudioButtonClick(DecoratedFeed feed) {
        // The helper is created lazily. The second check covers the case where ensureVoiceHelper
        // could not create it.
        if (voiceFeedHelper == null) {
            ensureVoiceHelper();
        }
        if (voiceFeedHelper != null) {
            voiceFeedHelper.play(feed);
        }
    }

    private void tryToStopMediaPlayer() {
        if (voiceFeedHelper != null) {
            voiceFeedHelper.stop();
        }
        // Screen rotation is unlocked even when no helper exists, so a stop never leaves the
        // screen locked.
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

    public void checkOpenIn() {
        if (isDetached()) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Arguments are required here. The shared text is removed after it is used, so a later
        // call does not insert it again.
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
                    // The binder argument is removed once it is read, so the open-in files are
                    // uploaded at most once per grant.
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
        if (pingUserAlertsManager == null) {
            // The manager is created on first use, and the anchor view from that moment stays in
            // use for later calls.
            pingUserAlertsManager =
                    new PingUserAlertsManager(getActivity(), alertAnchorView);
        }
        pingUserAlertsManager.checkIfNeedShowAlert(binder, pingMeets, members,
                new PingUserAlertsManager.OnActionListener() {
                    @Override
                    public void inviteMember(UserObject member) {
                        // The invite goes out only when the member count does not hit the board
                        // user limit.
                        if (!UserCapUtil.checkBoardUsersNumLimitationEqual(getContext(), members.size())) {
                            binderViewModel.inviteBackupUser(member.getUserId());
                        }
                    }
                }
        );
    }

    public void editDescription(String description) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(CHAT_FRAGMENT_DESCRIPTION_EDITOR_TAG);
        // Any editor already shown is removed first, so only one description dialog is ever open.
        // addToBackStack makes Back dismiss the new one.
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        BinderDescriptionEditorFragment newFragment = BinderDescriptionEditorFragment.newInstance(description);
        newFragment.setChatPresenter(mPresenter);
        newFragment.show(ft, CHAT_FRAGMENT_DESCRIPTION_EDITOR_TAG);
    }

    @Override
    public boolean isLastPosition() {
        boolean isLastPosition = true;
        // An empty or not-yet-laid-out list counts as being at the last position. Otherwise the
        // list is at the end only when headerView is the last visible child.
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
        if (!TextUtils.isEmpty(autoLink)) {
            URL url = null;
            try {
                url = new URL(autoLink);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // A malformed link is only logged, and openURL then receives a null URL.
            UIDevice.openURL(getActivity(), url);
        }
    }

    @Override
    public void navigateToMeet(String topic) {
        Bundle bundle = new Bundle();
        Navigator.navigateToMeet(getContext(), bundle);
    }

    @Override
    public void notifyItemsAdded(List<BinderFeed> feeds, boolean includeAttachment) {
        Log.i(TAG, "notifyItemsAdded {}", feeds);

        if (chatAdapter == null) return;
        if (feeds == null || feeds.isEmpty()) return;

        for (BinderFeed f : feeds) {
            // Feeds are matched to pendingFeed by identity. Recording is prepared in a posted
            // Runnable, so it runs after this update and only if the user is still holding or
            // double-tapping.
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

        // Feeds without attachments are not added to the adapter. An unread divider is inserted
        // only while the binder is not up to date.
        if (includeAttachment) {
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
            // Actors are passed to handler with what=1 and arg1=1, except in public conversations.
            // handler must be non-null here.
            if (mPresenter == null || !mPresenter.isPublicConversation()) {
                Message message = handler.obtainMessage(1, 1, 0, actors);
                Bundle param = new Bundle();
                message.setData(param);
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void notifyItemsDeleted(List<BinderFeed> feeds) {
        Log.i(TAG, "notifyItemsDeleted {}", feeds);

        if (chatAdapter == null) return;
        if (feeds == null || feeds.isEmpty()) return;

        for (BinderFeed f : feeds) {
            // Playback of a feed is stopped before that feed leaves the adapter. The adapter is
            // notified once, after all feeds are removed.
            if (voiceFeedHelper != null && voiceFeedHelper.isCurFeedPlaying(f)) {
                tryToStopMediaPlayer();
            }
            chatAdapter.remove(f);
        }
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyItemsUpdated(List<BinderFeed> feeds) {
        Log.i(TAG, "notifyItemsUpdated {}", feeds);

        // Unlike the add and delete paths, feeds must be non-null here.
        if (chatAdapter == null) return;

        boolean isToBeUpdated = false;
        for (BinderFeed f : feeds) {
            // Any open alert tied to this server feed, matched by the objectId and itemId in its
            // arguments, is dismissed once the feed changes.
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
        // The full list is refreshed at most once per batch, and only when at least one feed needs
        // more than a progress update.
        if (isToBeUpdated) {
            // resetItemViewType
            chatAdapter.resetDecoratedFeedType(feeds);
            if (chatAdapter.hasOfflineAtLastUpdate) {
                chatAdapter.removeHiddenFeeds();
            }
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyListDataChanged() {
        if (chatAdapter != null) {
            // The presenter must be non-null whenever the adapter exists.
            if (mPresenter.isPublicConversation()) {
                chatAdapter.removeHiddenFeeds();
            }

            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(CHAT_FRAGMENT_DESCRIPTION_EDITOR_TAG);
        // A description editor restored by the FragmentManager after recreation does not have the
        // presenter yet, so it is set again here.
        if (fragment instanceof BinderDescriptionEditorFragment) {
            BinderDescriptionEditorFragment descriptionEditorFragment = (BinderDescriptionEditorFragment) fragment;
            descriptionEditorFragment.setChatPresenter(mPresenter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 141 && resultCode == Activity.RESULT_OK) {
            if (pendingClientTipHolder != null) {
                // Request 141 with RESULT_OK requires non-null data. The button type becomes 200
                // on success and 0 otherwise.
                pendingClientTipHolder.setButtonType(data.getBooleanExtra("isSuccess", false) ? 200 : 0);
                pendingClientTipHolder.updateClientStatus();
            }
        }
    }

    /**
     * Returns true when Back was used to close a panel. The attachment panel closes before the
     * emoji panel, and performClick runs the same toggle logic as a tap.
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

            String draftMessage = inputEditText != null ? inputEditText.getText().toString() : "";
            // Input that is empty or only whitespace is ignored and editing stays open.
            if (TextUtils.isEmpty(draftMessage.trim())) {
                return;
            }

            // Saving text identical to chatDraftId is treated as a cancel, so no unchanged edit is
            // sent.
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
            // The keyboard is hidden through the window token of the activity content view, so it
            // closes whichever view holds focus.
            inputManager.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);

        } else if (id == R.id.btn_close_notification) {
            hidePlaceholder();
        } else if (id == R.id.pending_invites_holder) {
            showMemberRequests();
        } else if (id == R.id.action_banner) {
            postRecordingAction();
        } else if (id == R.id.et_input) {
            // Tapping the input closes the emoji and attachment panels so the keyboard can take
            // their place. addButton and attachPanel2 must be non-null here.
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
            if (inboxWarnLayout != null) {
                inboxWarnLayout.setVisibility(View.GONE);
            }
            // The inbox tag is updated even when the warning layout is missing.
            mPresenter.updateInboxTag(false);
            toggleHeaderEmptyView(false);
        }
    }
}
