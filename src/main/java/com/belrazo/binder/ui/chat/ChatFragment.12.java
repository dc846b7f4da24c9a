package com.belrazo.binder.ui.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.google.gson.Gson;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.URLPreviewUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;
import java.util.List;

public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener,
        View.OnFocusChangeListener, ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener,
        VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, ChatPendingClientTipViewHolder.OnActionListener,
        ACDStatusViewHolder.StatusListener {
    private static final String TAG = "ChatFragment";

    private static final String TIP_SHARING_CONTENT = "sharing_content_tips";

    /**
     * This is static, so every instance shares and can change the same page size.
     */
    private static int pageSize = 20;

    private enum PageType {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE
    }

    ListView listView;
    ChatAdapter chatAdapter;
    private View contentView;
    private View headerView;
    private View footerView;

    private LinearLayout footerLayout;

    private ImageView recordIndicator;
    private LinearLayout inputContainer;
    private View inputTextLayout;
    private BrandingImageButton addButton;
    private EmojiconAutoMentionedTextView inputEditText;
    private ImageButton voiceButton;

    private RelativeLayout contentLayout;
    private BrandingImageButton sendButton2;

    private Button sendButton;
    private boolean recording;
    private UserBinder binder;

    private ChatControllerImpl chatController;
    /**
     * 2 is the default option, and sendMessage resets to it after every send.
     */
    private int chatOption = 2;
    private long lastClickTime = 0;
    private BinderFile selectedFile = null;
    private BinderFeed editingFeed = null;
    private String chatDraftId = null;
    private MentionedPeopleAdapter mentionAdapter;

    private ImageView avatarView;
    private TextView titleView;
    private TextView subtitleText;
    private URLPreviewUtil.URLPreviewData urlPreviewData;
    private FlexibleRichTextView richTextView;

    /**
     * Resolves the page to open in this order: the page comment's page, then the page of a
     * position comment attached as the flow's base object, then the file when there is no first
     * page, and otherwise the first page that is neither null nor deleted.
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
        // If every entry is null or deleted, page is left as the last element of the list. A null
        // or empty list leaves it null, and it is still passed to openBaseInViewer.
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

    private boolean checkRecordPermission() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        // The request and the check are separate calls. The return value only reports whether
        // RECORD_AUDIO is held at the moment of the check.
        mPermissionHelper.checkAndRequestPermissions(activity, 20190, null);
        return PermissionHelper.hasPermissions(activity, "android.permission.RECORD_AUDIO");
    }

    private float downX2  = 0;
    private float downY2 = 0;
    private boolean isTextMode = false;
    private void resetRecordButton() {
        // animateRecordButtons subtracts the distance from the current x, so these arguments move
        // the button back to downX2 and the layout to downY2. For example, x 300 and downX2 500
        // give a distance of -200, which targets 500.
        animateRecordButtons(voiceButton.getX() - downX2, contentLayout.getX() - downY2);
        // Going from 1f to 1f forces both scales back to 1 after any scaling done while recording.
        ObjectAnimator animatorButtonScaleX = ObjectAnimator.ofFloat(voiceButton, "scaleX", 1f, 1f);
        ObjectAnimator animatorButtonScaleY = ObjectAnimator.ofFloat(voiceButton, "scaleY", 1f, 1f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animatorButtonScaleX, animatorButtonScaleY);
        animSet.setDuration(500);
        animSet.start();
        positionRecordIndicator();
        recordIndicator.setVisibility(View.GONE);
    }

    private void slideRecordButtons(float dis) {
        animateRecordButtons(dis, dis);
        positionRecordIndicator();
        recordIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * The button's target x is clamped to [0, screen width - button width], while the layout is
     * moved without a clamp. With a 1080 screen, a 120 button, x 1000 and dis -100, the target
     * 1100 becomes 960.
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
        // A zero duration makes the views jump straight to the finger position rather than lag
        // behind the drag.
        animSet.setDuration(0);
        animSet.start();
    }

    private void setupAddButton(View layoutView, boolean isAudio) {
        addButton = (BrandingImageButton) layoutView.findViewById(R.id.iv_addbutton);
        // The button starts disabled, and this method never re-enables it.
        addButton.setEnabled(false);

        setAddButtonSelected(isAudio);
        addButton.setVisibility((hasAddFile()) ? View.VISIBLE : View.GONE);

        if (Flaggr.getInstance().isEnabled(R.bool.enable_show_tips_view) && hasAddFile()) {
            // The stored tip flag is read but not acted on
            ((Boolean) SPUtils.get(ApplicationDelegate.getContext(), TIP_SHARING_CONTENT, Boolean.TRUE)).booleanValue();
        }

        View.OnClickListener clickListener;
        // The listener is chosen once, at setup. Later changes to handleAddButtonClick have no
        // effect until setup runs again.
        if (mPresenter.handleAddButtonClick()) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatController != null && chatController.getAddFilesActionListener() != null) {
                        // The host action listener replaces the built-in toggle and receives a
                        // null payload.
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
                                // The panel stays unchanged when 2FA reports false or fails.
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

    private void sendMessage(String textIn, boolean isAudio) {
        if (inputEditText == null) {
            return;
        }

        // An empty textIn falls back to the typed text. Text that is only whitespace is dropped
        // before the filter runs, so the filter's output is not checked again.
        String text = TextUtils.isEmpty(textIn) ? inputEditText.getText().toString() : textIn;
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }

        if (chatController != null && chatController.getChatMessageFilter() != null) {
            text = chatController.getChatMessageFilter().filter(text);
        }
        if (mPresenter != null) {
            // When isAudio is true, this branch edits editingFeed, so editingFeed and
            // mentionAdapter must be non-null here.
            if (isAudio) {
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
                    // Clearing the cached preview keeps it from attaching to the next message.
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
                setSendNotificationOff2(false);
            }
        }

        if (inputEditText != null) {
            inputEditText.setText("");
        }

        // Each send returns to the default option 2.
        chatOption = 2;
        updateInputHint();

        lastClickTime = 0;
        // Posting defers the scroll until the list has handled the change, so the new last row
        // exists.
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (chatAdapter != null) {
                    listView.setSelection(chatAdapter.getCount() - 1);
                }
            }
        });
    }

    private void slideRecordLayout(float dis) {
        float recordLayoutCurrentX = contentLayout.getX() - dis;
        ObjectAnimator animItem = ObjectAnimator.ofFloat(contentLayout, "x",
                contentLayout.getX(), recordLayoutCurrentX);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animItem);
        animSet.setDuration(0);
        animSet.start();
    }

    private void showDeleteReplyDialog(BinderFeed feed, String tag) {
        if (feed == null) {
            return;
        }

        AlertDialogFragment.Builder dialogBuilder = new AlertDialogFragment.Builder(getActivity());
        String title = ApplicationDelegate.getString(R.string.Delete_Reply);
        String message = ApplicationDelegate.getString(R.string.Delete_your_reply);

        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        // This fragment handles both buttons. The extras below carry objectId and itemId so the
        // handler can tell which reply to delete.
        dialogBuilder.setPositiveButton(ApplicationDelegate.getString(R.string.Delete), this);
        dialogBuilder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);
        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        dialogBuilder.setExtras(args);

        super.showDialog(dialogBuilder.create(), tag);
    }

    private void handleAvatarLongClick(DecoratedFeed item, View v) {
        // Long clicks are ignored while recording.
        if (item != null && !recording) {
            // A host listener takes precedence and returns early, so it skips revealing the input
            // below.
            if (chatController != null && chatController.getMemberAvatarLongClickedActionListener() != null) {
                BinderMember actor = ((DecoratedFeed) item).getOriginalFeed().getActor();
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

    private boolean isPlayableFeed(BinderFeed feed) {
        if (feed == null) {
            return false;
        }

        int feedType = feed.getType();
        // Feed type 200 is playable when any of its pages is playable.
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
            // For 260, the page comment is dereferenced without a null check and must be present.
            BinderComment pageComment = feed.getPageComment();
            // Media counts as playable only when its duration is positive.
            if (pageComment.hasMedia() && pageComment.getMediaDuration() > 0) {
                return true;
            }
        }
        return false;
    }

    private String buildUrlPreview(String text, BinderComment feedContent) {
        // Returns an empty string when link previews are off for the group or the text holds no
        // URL.
        String previewInfo = "";
        boolean enable = MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableShowPreviewsForLinks();
        if (enable) {
            String url = URLPreviewUtil.getUrl(text);
            if (!TextUtils.isEmpty(url)) {
                // An existing preview is reused when its URL equals the https form of the found
                // URL. Parse errors are logged and fall through to building a new value.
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

                // The cached preview is used only if it was fetched for the same URL.
                if ((urlPreviewData != null) && TextUtils.equals(URLPreviewUtil.getUrlForHttps(url), urlPreviewData.getUrl())) {
                    previewInfo = new Gson().toJson(urlPreviewData);
                } else {
                    // Without fetched data, only the URL and the current time in epoch
                    // milliseconds are sent.
                    previewInfo = "{ \"url\": \"" + url + "\", \"timestamp\": " + System.currentTimeMillis() + "}";
                }
            }
        }
        return previewInfo;
    }

    private void requestFileShareUrl(BinderFile selectedFile) {
        if (mPresenter != null) {
            mPresenter.requestFilePublicViewUrlForShare(selectedFile, null);
        }
    }

    private void shareEmailResource(BinderFeed feed, int index) {
        if (feed == null) {
            Log.e(TAG, "onEmailResourceShareClick(), feed is null");
            return;
        }

        // A feed with no email attachments is ignored without logging.
        if (feed.getEmailAttachments() == null) {
            return;
        }

        fetchPublicViewUrlForShare2(feed, getAttachmentResource(feed, index));
    }

    private void cancelEditing() {
        // This does nothing when no edit is in progress.
        if (editingFeed == null) {
            return;
        }

        setInputMode(false);
        setInputViewsVisible(false);
        editingFeed = null;
        // The draft id is tied to the edit and is cleared with it.
        chatDraftId = null;
        if (inputEditText != null) {
            inputEditText.setText("");
        }

        // hide keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService("input_method");
        View view = getActivity().findViewById(android.R.id.content);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void setVoiceAudioState(DecoratedFeed item, AudioFeedState st) {
        if (item != null && item.getVoiceComment() != null) {
            item.getVoiceComment().setAudioState(st);
            if (chatAdapter != null) {
                // A full refresh redraws the row that shows the new audio state.
                chatAdapter.notifyDataSetChanged();
            }
        }
    }
}
