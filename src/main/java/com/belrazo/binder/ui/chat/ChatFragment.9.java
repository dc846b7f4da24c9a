package com.belrazo.binder.ui.chat;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.material.card.MaterialCardView;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.branding.widget.BrandingImageView;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.core.ACLManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.IOUtilsCompat;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

public class ChatFragment extends MvpFragment<ChatPresenter>
        implements ChatView, View.OnClickListener, View.OnFocusChangeListener,
        ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        ChatPendingClientTipViewHolder.OnActionListener, ACDStatusViewHolder.StatusListener {

    private static int pageSize = 20;

    ListView listView;
    private View chatControlLayout;
    private BrandingImageButton addButton;
    private EmojiconAutoMentionedTextView inputEditText;
    private BrandingImageButton sendButton2;
    private ImageButton voiceButton;
    private CheckableImageButton emojiButton;
    private LinearLayout attachPanel2;
    private LinearLayout attachPanel;
    private View deactivatedView;
    private TextView inactivedOrPendingText;
    private BrandingImageView brandingImageView;
    private LinearLayout footerLayout;
    private TextView newMessageText;
    private View headerView;
    private View dividerView;
    private View loadingFootView;
    private View contentView;
    private LinearLayout maskLayout;
    private RelativeLayout contentLayout;
    private TextView titleView;
    private TextView labelView;
    private View descriptionView;
    private MaterialCardView cardView;
    private FlexibleRichTextView richTextView;
    private View acdStatusLayout;
    private ImageView recordIndicator;
    private ImageView recordingDot;
    private View emptyHeaderView;

    ChatAdapter chatAdapter;
    private ChatConfig chatConfig;
    private VoiceFeedHelper voiceFeedHelper;
    private FileImportFragment fileImportFragment;
    private AlphaAnimation blinkAnimation;
    private DecoratedFeed pendingFeed;
    private boolean recording;
    private ACDStatusViewHolder acdStatusHolder;

    private int chatOption = 2; //0=to-do, 1=silent, 2=all
    private boolean isSendNotificationOff = false;
    private Map<BinderMember, Long> memberTimestamps = new HashMap<>();
    private long lastClickTime = 0;

    private DecoratedFeed selectedFeed = null;
    private BinderFile selectedFile = null;
    private BinderPage selectedPage = null;
    private BinderFeed editingFeed = null;

    private int[] locationOnScreen = new int[2];
    private UserBinder binder;
    private int lastUnreadIndex = 0;
    private boolean badgeDismissed = false;
    private Handler handler;

    private void resetRecordButton() {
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

    private void updateUnreadIndicator2() {
        if (mPresenter != null && !mPresenter.isLoadNewest()) {
            return;
        }
        if (listView == null || footerLayout == null || chatAdapter == null) {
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
            footerLayout.setVisibility(View.GONE);
        } else {
            if (lastUnreadIndex > 0 && !badgeDismissed) {
                footerLayout.setVisibility(View.VISIBLE);
                newMessageText.setText(getResources().getQuantityString(R.plurals.x_new_messages, lastUnreadIndex, lastUnreadIndex));
                newMessageText.setTag(lastUnreadIndex);
            } else {
                footerLayout.setVisibility(View.GONE);
            }
        }
    }

    private void uploadRecording2() {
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
                Log.e("ChatFragment", "uploadRecording()", ex);
                return;
            } finally {
                IOUtilsCompat.closeQuietly(fileInputStream);
                mmr.release();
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

    private void restoreDraft() {
        String binderId = getBinderId2();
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

    private void saveDraft() {
        String binderId = getBinderId2();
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

    private void positionRecordIndicator() {
        voiceButton.getLocationInWindow(locationOnScreen);
        int centerX = locationOnScreen[0] + voiceButton.getWidth() / 2;
        int centerY = locationOnScreen[1] + voiceButton.getHeight() / 2;
        float translationX = centerX - recordIndicator.getWidth() / 2.0f;
        float translationY = centerY - recordIndicator.getHeight() / 2.0f;
        recordIndicator.setTranslationX(translationX);
        recordIndicator.setTranslationY(translationY);
    }

    private void postRecordingAction() {
        ActionEvent event = new ActionEvent(215);
        EventBus.getDefault().post(event);
    }

    //************* GUI Actions ********************

    private void showMemberRequests() {
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), MemberRequestsFragment.class, getArguments());
    }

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

    private void startBlinkAnimation() {
        blinkAnimation = new AlphaAnimation(1, 0);
        blinkAnimation.setDuration(500);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        recordingDot.startAnimation(blinkAnimation);
    }

    private void stopRecording() {
        Log.d("ChatFragment", "stopRecording");
        AudioRecorder.getInstance().stop(false);

        if (voiceFeedHelper != null && !voiceFeedHelper.isPlaying()) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }

        recording = false;
        uploadRecording2();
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

    @Override
    public void refreshSendChatUI(boolean isCanWrite, boolean isDeactivate, boolean isPendingBinder, boolean isHidePendingIcon) {
        Log.d("ChatFragment", "refreshSendChatUI: canWrite={}, inactive={}, isPending={}",
                isCanWrite, isDeactivate, isPendingBinder);
        boolean isAttachVisible = false;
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
                if (isCanWrite) {
                    aclAllow = (aclManager.canUploadFile() || aclManager.canSendChatMessage());
                }
                chatControlLayout.setVisibility(aclAllow ? View.VISIBLE : View.GONE);
            }
        }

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

    private String getBinderId2() {
        if (getArguments() == null)
            return null;
        UserBinderVO binderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        if(binderVO != null)
            return binderVO.toUserBinder().getBinderId();
        else
            return null;
    }

    private void setSendNotificationOff2(boolean isSendNotificationOff) {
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

    @Override
    public void updateACDStatus(BinderObject binderObject, boolean hideActionButton) {
        if (binderObject != null) {
            if (acdStatusLayout != null) {
                acdStatusLayout.setVisibility(binderObject.isACD() ? View.VISIBLE : View.GONE);
            }
            if (!binderObject.isACD()) {
                return;
            }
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
}
