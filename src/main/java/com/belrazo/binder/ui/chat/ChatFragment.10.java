package com.belrazo.binder.ui.chat;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.material.card.MaterialCardView;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXViewModelFactory;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.io.File;
import org.parceler.Parcels;

/**
 * Binder Chat Fragment
 *
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener,
        View.OnFocusChangeListener, ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener,
        VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, ChatPendingClientTipViewHolder.OnActionListener,
        ACDStatusViewHolder.StatusListener {

    private static int pageSize = 20;

    private TextView subtitleText;
    private TextView titleView;

    private MaterialCardView cardView;
    private View headerView;
    private ImageView avatarView;

    private BinderViewModel binderViewModel;

    private View contentView;
    private RelativeLayout contentLayout;
    private View bottomBarView;
    // shown only in text mode
    private View textModeView;

    private AlertDialogFragment alertDialog;

    private BrandingImageButton addButton;
    private BrandingImageButton sendMessageButton;
    private ImageButton voiceButton;

    private LinearLayout inputContainer;
    private CheckableImageButton emojiButton;
    private View inputTextLayout;
    private Button sendButton;
    private RelativeLayout jumpToLatestContainer;
    private LinearLayout attachPanel;
    private EmojiconsFragment emojiconsFragment;
    private FileImportFragment fileImportFragment;
    private EmojiconAutoMentionedTextView inputEditText;

    // mention
    private MentionedPeopleAdapter mentionAdapter;
    private View loadingFootView;

    private AlphaAnimation blinkAnimation;

    private DecoratedFeed pendingFeed;
    private FlexibleRichTextView richTextView;
    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;
    private ChatClientPendingViewModel clientPendingViewModel;

    /* Record/Playback voice feed */
    private VoiceFeedHelper voiceFeedHelper;
    private boolean recording;
    private boolean holdTalkPressed;
    private boolean isDoubleTapRecording = false;
    private boolean isRecordingActive = false;

    private boolean isVoiceClicked = false;
    private boolean isTextMode = false;

    private UserBinder binder;

    private int chatOption = 2;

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
                    // Cancels the delayed message 3 that is posted when voice mode is entered
                    // while recording is active, so it cannot fire after the text input is back.
                    uiHandler.removeMessages(3);
                    updateRecordButton(101);
                } else {
                    inputTextLayout.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.INVISIBLE);
                    voiceButton.setImageResource(R.drawable.chat_action_record);
                }
            } else {
                // The check comes before isVoiceClicked is set. If meeting audio is running, the
                // alert is shown and the method returns with the input layout unchanged and
                // isRecordingActive cleared.
                if (LiveMeetManager.isMeetInProgress() && LiveMeetManager.getInst().isAudioStarted()) {
                    MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Audio_Device), null);
                    isRecordingActive = false;
                    return;
                }
                isVoiceClicked = true;
                if (isDefaultInputLayout()) {
                    inputContainer.setVisibility(View.INVISIBLE);
                    updateRecordButton(102);
                    if (isRecordingActive) {
                        // Message 3 is queued only while recording is active, 3000 ms later.
                        // Leaving voice mode removes it again.
                        uiHandler.sendEmptyMessageDelayed(3, 3000);
                    }
                } else {
                    inputTextLayout.setVisibility(View.INVISIBLE);
                    sendButton.setVisibility(View.VISIBLE);
                    voiceButton.setImageResource(R.drawable.keyboard_emoji);
                }
                if (titleView != null) {
                    // The title is shown only while recording is active.
                    titleView.setVisibility(isRecordingActive ? View.VISIBLE : View.GONE);
                }
                // If the emoji button is still checked, it is clicked to uncheck it before voice
                // mode takes over the input area.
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
            if (selected) {
                addButton.setContentDescription(getResources().getString(R.string.Close));
            } else {
                addButton.setContentDescription(getResources().getString(R.string.Add));
            }
        }
    }

    /**
     * The feed is copied into a BinderFeedVO and parceled into the dialog extras. Only the Delete
     * button reports back to this fragment.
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
        // These dialogs all report clicks to this fragment. The extras carry the object id and
        // item id of the feed the choice applies to.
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
        // Profiles are not opened for disabled, deleted or bot members. They are also not opened
        // for service users in a social conversation, or for internal users in an ACD binder.
        if (sender == null || sender.isDisabled() || sender.isDeleted() || sender.isBot()
                || (sender.isServiceUser() && BinderUtil.isSocialConversation(binder))
                || (sender.isInternalUser() && binder.isACD())) {
            Log.w("ChatFragment", "openMemberProfile: invalid member!");
            return;
        }

        // The feature flag is checked only after the member checks pass.
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
            return;
        }

        // If the presenter handles the profile itself, no broadcast is sent.
        if (mPresenter != null && mPresenter.handleUserProfile(sender)) {
            return;
        }

        Intent intent = new Intent(SdkIntent.ACTION_SHOW_USER_PROFILE);
        BinderMemberVO vo = new BinderMemberVO();
        vo.copyFrom(sender);
        intent.putExtra("BinderMemberVO", Parcels.wrap(vo));
        // The request goes out as a local broadcast, so only receivers inside this app process get
        // it.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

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
                // The Done handler checks for blank text again. Text of only spaces never creates
                // a to-do, even if the button state is out of step.
                if (text.trim().length() > 0) {
                    if (null != mPresenter) {
                        // Mentions are resolved against the full member list of the mention
                        // adapter, not the filtered one.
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
        // The keyboard opens together with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

        // getButton is only called after show(), because the dialog builds its buttons when it is
        // shown. The Done button starts disabled, and the watcher below enables it only while the
        // trimmed text is non-empty.
        final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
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
            // For an inbox binder whose actor is a system user, the group name is inserted instead
            // of the actor name. Any other actor name is trimmed first. Example: "Ann" gives
            // "@Ann".
            String name = String.format("@%s", (feed.getActor() != null && binder.isInbox() && feed.getActor().isSystemUser()) ? MEPCoreManager.getInstance().getGroupManager().getGroupObject().getName() : BinderFeedUtil.getActorName(feed).trim());
            int index = inputEditText.getSelectionStart();
            Editable editable = inputEditText.getText();
            // The name is padded with a leading space unless the caret is at position 0. A caret
            // at 0 inserts "@Ann ", and a caret at 5 inserts " @Ann ", so the mention never sticks
            // to the text before it.
            String tmpName = (index > 0) ? String.format(" %s ", name) : String.format("%s ", name);
            editable.insert(index, tmpName);
            if (!TextUtils.isEmpty(editable)) {
                // The caret moves to the end of the whole text, not just after the inserted name.
                Selection.setSelection(editable, editable.length());
            }
            // Focus and the soft keyboard are requested 200 ms later rather than at once.
            inputEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputEditText.requestFocus();
                    UIDevice.showSoftKeyboard(inputEditText.getContext(), inputEditText);
                }
            }, 200);
        }
    }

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
        // Unlike the other dialogs, this one is kept in the alertDialog field.
        alertDialog = builder.create();
        super.showDialog(alertDialog, "cancel_uploading_dlg");
    }

    private void discardRecording() {
        Log.d("ChatFragment", "discardRecording");
        AudioRecorder.getInstance().stop(true);
        // Screen rotation is unlocked only when the voice helper is not playing. Otherwise it
        // stays locked for playback.
        if (voiceFeedHelper != null && !voiceFeedHelper.isPlaying()) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }
        // Every recording flag is cleared before the input layout is restored. This leaves the
        // fragment in plain non-recording state whichever way recording was started.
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
        // The old presenter is torn down and dropped before a new one is built. Without this, two
        // presenters would stay attached to this view.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
            mPresenter.cleanup();
            mPresenter = null;
        }
        // save the new binder object.
        if (getArguments() != null) {
            // The arguments are overwritten with the new binder, so a recreated fragment reopens
            // this binder and not the previous one.
            final Bundle args = getArguments();
            final UserBinderVO binderVO = UserBinderVO.fromUserBinder(binder);
            args.putParcelable("UserBinderVO",
                    Parcels.wrap(binderVO));
        }
        mPresenter = new ChatPresenterImpl();
        mPresenter.initialize(binder);
        mPresenter.setFront(true);
        // A controller is registered per binder id and may be absent. In that case chatConfig is
        // not assigned here, and getInputLayoutStyle falls back to STYLE_DEFAULT only while
        // chatConfig is null.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBinderId(), "ChatController");
        if (null != chatController) chatConfig = chatController.getChatConfig();
        SingletonNameViewModelFactory factory =
                new SingletonNameViewModelFactory(
                        ChatClientPendingViewModel.getInstance(binder.getInnerBinder()));
        // This view model is scoped to the activity, so other fragments in the same activity share
        // it. The factory supplies the instance belonging to this binder's inner binder.
        clientPendingViewModel =
                ViewModelProviders.of(getActivity(), factory)
                        .get(ChatClientPendingViewModel.class);
        clientPendingViewModel.subscribe();

        // The binder view model is created once per fragment and reused on rebinding. Only its
        // listener is pointed at the new binder id.
        if (binderViewModel == null) {
            binderViewModel =
                    ViewModelProviders.of(this, MXViewModelFactory.getInstance(ApplicationDelegate.getInstance().getApplication()))
                            .get(BinderViewModel.class);
        }
        binderViewModel.subscribeBinderListener(binder.getBinderId());
        // The presenter is attached to the view last, after the controller, config and view models
        // are in place.
        mPresenter.onViewCreate(this);
    }

    private ChatConfig.InputLayout getInputLayoutStyle() {
        ChatConfig.InputLayout style = ChatConfig.InputLayout.STYLE_DEFAULT;
        if (null != chatConfig) style = chatConfig.getInputLayout();
        return style;
    }

    private void toggleFavorite(BinderFeed feed) {
        if (null != mPresenter) {
            // The favorite flag is flipped from its current value. The feed must not be null.
            boolean fav = feed.isFavorite();
            mPresenter.setFavorite(feed, !fav);
        }
    }

    private void setRecordingHintVisible(boolean show) {
        if (titleView != null) {
            // The title and the recording content layout always have opposite visibility.
            titleView.setVisibility(show ? View.GONE : View.VISIBLE);
        }

        if (contentLayout != null)
            contentLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void playFeedMedia(BinderFeed feed) {
        // Only feeds of type 200 that pass isPlayableFeed are played.
        if (feed == null || !isPlayableFeed(feed) || feed.getType() != 200)
            return;
        BinderPage multimediaPage = findPlayablePage(feed);
        if (multimediaPage != null) {
            String filePath = multimediaPage.getVectorPath();
            Uri uri = null;
            // A local vector path is used when set and the file exists. Otherwise the vector URL
            // is parsed.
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
                // Any running media is stopped before the player is launched.
                tryToStopMediaPlayer();
                // Page types 30 and 70 open the video player and 40 opens the audio player. Other
                // types do nothing.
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

    private void setInputMode(boolean isTextMode) {
        // In text mode the other controls are set INVISIBLE rather than GONE, so they keep their
        // space in the layout.
        if (isTextMode) {
            onTextOrVoiceButtonClicked(false);
            textModeView.setVisibility(View.VISIBLE);
            sendMessageButton.setVisibility(View.INVISIBLE);
            addButton.setVisibility(View.INVISIBLE);
            if (jumpToLatestContainer != null) {
                jumpToLatestContainer.setVisibility(View.INVISIBLE);
            }
            voiceButton.setVisibility(View.INVISIBLE);
        } else {
            textModeView.setVisibility(View.GONE);
            // The add button is shown only when hasAddFile() allows it.
            addButton.setVisibility(hasAddFile() ? View.VISIBLE : View.INVISIBLE);
            if (jumpToLatestContainer != null)
                jumpToLatestContainer.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputContainer.getLayoutParams();
            // In the default style the input container gets a 44dp right margin. In any other
            // style the 44dp margin moves to the left.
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
        // After a restore, any file import fragment left in the container is removed and a new one
        // is added. The replacement is built with the current parent fragment as its listener.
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
            fileImportFragment = FileImportFragment.newInstance((FileImportFragment.OnFileImportEntryListener) getParentFragment(), this.getBinderId(), false);
            final Bundle args = fileImportFragment.getArguments();
            args.putString("REQUEST_FROM", "CHAT");
            FragmentUtil.addFragmentById(getChildFragmentManager(), fileImportFragment, args, R.id.layout_chat_buttons);
        } else {
            // This branch runs when the field already holds a fragment and there is no saved
            // state. The attached fragment is looked up and its listener is re-pointed at the
            // current parent fragment.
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
        // After a restore, the child fragment manager already holds the emoji fragment. It is
        // looked up rather than added a second time.
        if (savedInstanceState == null && emojiconsFragment == null) {
            emojiconsFragment = EmojiconsFragment.newInstance();
            FragmentUtil.addFragmentById(getChildFragmentManager(), emojiconsFragment, null, R.id.layout_emojicon);
        } else {
            emojiconsFragment = (EmojiconsFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.layout_emojicon);
        }
    }
}
