package com.belrazo.binder.ui.chat;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.view.GestureDetectorCompat;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.List;

public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener, View.OnFocusChangeListener,
        ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        ChatPendingClientTipViewHolder.OnActionListener, ACDStatusViewHolder.StatusListener {

    private enum PageType {
        NORMAL_PAGE, COMMENT_PAGE, ANNOTATE_PAGE, RECORDING_PAGE, EDIT_PAGE;
    }

    ListView listView;
    ChatAdapter chatAdapter;

    private TextView titleView;
    private TextView subtitleText;
    private ImageView avatarView;

    private View contentView;
    private FlexibleRichTextView richTextView;
    private LinearLayout footerLayout;
    private RelativeLayout contentLayout;
    private LinearLayout inputContainer;
    private LinearLayout attachmentContainer2;
    private EmojiconAutoMentionedTextView inputEditText;
    private TextView saveText;
    private BrandingImageButton sendButton2;
    private ImageButton voiceButton;
    private BrandingImageButton addButton;
    private View headerView;

    private MentionedPeopleAdapter mentionAdapter;

    private int chatOption = 2;

    private static int pageSize = 20;
    private long lastClickTime = 0;

    private boolean holdTalkPressed;
    private ImageView recordIndicator;

    private DecoratedFeed selectedFeed = null;
    private BinderFeed editingFeed = null;
    private boolean isScrolling = false;

    private float downX2 = 0F;
    private float downY2 = 0F;

    private boolean isDoubleTapRecording = false;
    private boolean isRecordingActive = false;
    private boolean isVoiceClicked = false;
    private boolean recording;

    /**
     * Adds header views so the count lines up with ListView positions, which include headers.
     */
    private int getListItemCount() {
        if (chatAdapter == null || listView == null) {
            return 0;
        }

        return chatAdapter.getCount() + listView.getHeaderViewsCount();
    }

    /**
     * Wires the voice button: a plain text/voice toggle for non-default layouts, and hold-to-talk,
     * double-tap recording and slide-to-cancel for the default one.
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
                // White tint in dark mode. Null brings back the drawable's own colours.
                if (AndroidUtils.isDarkMode(ApplicationDelegate.getContext())) {
                    slideToCancelView.setCompoundDrawableTintList(ColorStateList.valueOf(Color.WHITE));
                } else {
                    slideToCancelView.setCompoundDrawableTintList(null);
                }
            }

            slideToCancelView.setOnTouchListener(new View.OnTouchListener() {
                float lastRawX = 0;
                float downRawX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        lastRawX = event.getRawX();
                        // downRawX is taken only once per gesture; 0 means no anchor yet. It is
                        // cleared on ACTION_UP or when the recording is discarded.
                        if (downRawX == 0) {
                            downRawX = event.getRawX();
                        }
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        if (recording && isDoubleTapRecording) {
                            float dx = lastRawX - event.getRawX();
                            slideRecordLayout(dx);
                            lastRawX = event.getRawX();

                            // Dragging more than a third of the screen width from the first touch
                            // discards the recording. On a 1080 px screen that is 360 px:
                            // leftwards by default, rightwards in the classic layout.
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
                    // Consumes every event so the slide gesture stays with this view.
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

                        @Override
                        public void onLongPress(MotionEvent e) {
                            // Long press is ignored during a double-tap recording so the two
                            // recording modes never overlap.
                            if (isDoubleTapRecording) {
                                return;
                            }
                            if (!checkRecordPermission()) return;
                            // Drops any pending message 3 before a new hold-to-talk recording
                            // starts.
                            uiHandler.removeMessages(3);
                            holdTalkPressed = true;
                            isDoubleTapRecording = false;
                            isRecordingActive = false;

                            if (!isVoiceClicked) {
                                onTextOrVoiceButtonClicked(true);
                            }

                            // Hold-to-talk and double-tap put the record button into different
                            // states (103 here, 104 below).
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
            gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Guards against handling a second confirmed single tap while one is already
                    // being handled.
                    if (isRecordingActive) {
                        return false;
                    }
                    isRecordingActive = true;
                    // A single tap during a double-tap recording stops it and goes back to text
                    // input. Otherwise it only switches to voice mode.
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

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!checkRecordPermission()) return false;

                    // Double tap toggles: a second double tap while recording stops it and resets
                    // all three mode flags.
                    if (recording) {
                        stopRecording();

                        holdTalkPressed = false;
                        isDoubleTapRecording = false;
                        isRecordingActive = false;
                        onTextOrVoiceButtonClicked(false);
                        return true;
                    }
                    uiHandler.removeMessages(3);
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
            voiceButton.setOnTouchListener(new View.OnTouchListener() {
                float lastRawX = 0;
                float downRawX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Both start at 0F, meaning not yet captured. The first touch stores them, and
                    // later touches keep those first values.
                    if (downX2 == 0F) {
                        downX2 = voiceButton.getX();
                    }
                    if (downY2 == 0F) {
                        downY2 = contentLayout.getX();
                    }

                    final int action = event.getAction();

                    // A DOWN during a recording does not re-anchor, so a tap that stops a
                    // double-tap recording leaves the drag origin alone.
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
                            // Same one-third rule for hold-to-talk. Once it triggers, downRawX
                            // goes back to 0 so the next touch records a new anchor.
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
                        if (holdTalkPressed) {
                            // When hold-to-talk was active, release posts message 4 after 300 ms
                            // instead of handling it here.
                            uiHandler.sendEmptyMessageDelayed(4, 300);
                            if (downRawX != 0) {
                                downRawX = 0;
                                resetRecordButton();
                            }
                        }
                        if (!recording && mPresenter != null) {
                            mPresenter.setVoiceButtonHold(false);
                        }
                        // The floating indicator hides on every release or cancel, not only after
                        // a hold.
                        recordIndicator.setVisibility(View.GONE);
                    }
                    // Every event also goes to the gesture detector after the hold-to-talk
                    // handling above. Returning true keeps the rest of the gesture (MOVE, UP)
                    // coming to this listener; returning false on ACTION_DOWN would stop it.
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        } else {
            Log.d("ChatFragment", "setTextOrVoiceButtonClick(), textOrVoiceButton is null.");
        }
        // Reached only for the default input layout. The other branch returns earlier, so the
        // indicator exists only here. It is added to the window's decor view so it can float above
        // the fragment layout, as an 88 dp square, hidden until a long press.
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
     * A null feed shows nothing. The object and item ids go with the dialog so this fragment, its
     * button listener, can tell which feed the choice applies to.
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

    private void initInputView(View v, Bundle savedInstanceState) {
        attachmentContainer2 = ((LinearLayout) v.findViewById(R.id.layout_et_input));

        inputEditText = (EmojiconAutoMentionedTextView) v.findViewById(R.id.et_input);
        // Mention suggestions are attached only outside public conversations.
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
                // isEmpty is true when the field holds at least one character, and every check
                // below reads it that way.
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
                    // Even when shown, send is enabled only while there is text.
                    sendButton2.setEnabled(isInputEnable && !TextUtils.isEmpty(s));
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
                    // With no text and voice available, 44 dp is reserved for the voice button: on
                    // the left in the classic layout, on the right otherwise.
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
                // Typing indications go out at most once every 4000 ms. Keystrokes at 0 s, 1 s and
                // 5 s send at 0 s and 5 s. With lastClickTime starting at 0, the first keystroke
                // always sends.
                if (System.currentTimeMillis() - 1000 * 4 > lastClickTime) {
                    lastClickTime = System.currentTimeMillis();
                    if (mPresenter != null) {
                        mPresenter.sendTypeIndication();
                    }
                }

                // isScrolling acts as a one-shot latch: the mention list reloads once when '@'
                // first appears. The latch is released only when the field becomes empty (see
                // above).
                if (!isScrolling && s.toString().contains("@")) {
                    if (mPresenter != null) {
                        isScrolling = true;
                        mPresenter.reloadMentionList();
                    }
                }
                if (saveText != null) {
                    // Uses trimmed text so a whitespace-only entry does not enable save.
                    isEmpty = !TextUtils.isEmpty(s.toString().trim());
                    saveText.setEnabled(isEmpty);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit restarts a 1000 ms timer for message 5, so link previews wait until
                // typing pauses for a second. With previews off, any pending message is dropped.
                if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableShowPreviewsForLinks()) {
                    uiHandler.removeMessages(5);
                    uiHandler.sendEmptyMessageDelayed(5, 1000);
                } else {
                    if (uiHandler.hasMessages(5)) {
                        uiHandler.removeMessages(5);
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
                // Returns false so the default long-click handling still runs after the keyboard
                // is shown.
                return false;
            }
        });

        inputEditText.setDelKeyEventListener(new EmojiconAutoMentionedTextView.OnDelKeyEventListener() {

            @Override
            public void onDeleteClick() {
                // A backspace on an already-empty field with chatOption 0 brings back the
                // send-message views.
                if (chatOption == 0 &&
                        TextUtils.isEmpty(inputEditText.getText().toString())) {
                    showSendMessageViews();
                }
            }
        });

        // Setup button state according to the saved instance state
        if (savedInstanceState != null) {
            // The toolbar state restores from "ToolbarState" and defaults to closed on a fresh
            // start.
            setupAddButton(v, savedInstanceState.getBoolean("ToolbarState"));
        } else {
            setupAddButton(v, false);
        }
    }

    /**
     * Keeps audio playing through consecutive feeds from the same actor. Otherwise the screen
     * rotation lock is released, unless a recording is still in progress.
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
     * Opens only the first openable entry: the first page that is not deleted, or the first file.
     * A missing or deleted reference, or an empty file list, opens nothing.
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
}
