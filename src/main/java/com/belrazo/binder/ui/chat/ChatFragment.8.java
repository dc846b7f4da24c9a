package com.belrazo.binder.ui.chat;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.card.MaterialCardView;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.eventbus.SwitchBinderEvent;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXActionBanner;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener, View.OnFocusChangeListener, ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener,
        VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
    ChatPendingClientTipViewHolder.OnActionListener,
    ACDStatusViewHolder.StatusListener {

    private static int pageSize = 20;

    ListView listView;
    private MentionedPeopleAdapter mentionAdapter;

    private LinearLayout inboxWarnLayout;
    private TextView inboxFromText;
    private TextView inboxContentText;

    private View loadingFootView;

    private int chatOption = 2;

    private boolean recording;
    private DecoratedFeed pendingFeed;
    private long recordStartTime = 0L;
    private VoiceFeedHelper voiceFeedHelper;

    private BinderFile selectedFile = null;
    private BinderPage selectedPage = null;

    private String initMessage;
    private Handler handler;

    private int lastUnreadIndex = 0;
    private boolean addButtonVisible = true;
    private BrandingImageButton sendButton2;
    private BrandingImageButton addButton;
    private ImageView avatarView;

    ChatAdapter chatAdapter;

    private MXActionBanner actionBanner;

    private BinderFeed initialFeed = null;
    private ConversationModelDelegate conversationDelegate;

    private SwipeRefreshLayout swipeRefreshLayout;

    private View placeholderView;
    private View contentView;
    private FlexibleRichTextView richTextView;
    private MaterialCardView cardView;
    private View descriptionView;
    private UserBinder binder;

    private LinearLayout newMessageBadge;
    private TextView newMessageBadgeText;

    private int newMessageCount = 0;

    private boolean isTextMode = false;

    private View dividerView;
    private FlexibleRichTextView pendingInvitesText;

    private ChatPendingClientTipViewHolder pendingClientTipHolder;
    private ChatClientPendingViewModel clientPendingViewModel;

    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;

    @Override
    public void openResendInvitationView(View view) {
        if (chatController != null && chatController.getResendInvitationActionListener() != null) {
            UserBinderVO binderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
            view.setTag(this);
            chatController.getResendInvitationActionListener().onAction(view, binderVO.toUserBinder());
        }
    }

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

    @Override
    public void scrollToFeed(final EntityBase feed, boolean highlight) {
        if(feed == null) return;
        int position = 0;
        String binderId = "";
        if (feed instanceof BinderFeed) {
            binderId = ((BinderFeed) feed).getObjectId();
            position = chatAdapter.getPosition(((BinderFeed) feed).getId());
        }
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

    @Override
    public void setListItems(List<BinderFeed> entityBases) {
        swipeRefreshLayout.setRefreshing(false);
        if(chatAdapter != null) {
            chatAdapter.getFirstEnterUser();
            UserBinder chat = getUserBinder();
            if (chat != null) {
                long latestReadTimestamp = chat.getFirstUnreadFeedTime();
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
                updateUnreadIndicator2();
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

    @Override
    public void showActionsItem(List<String> items, boolean hide) {
        StringBuffer actionItem = new StringBuffer();
        for(String item : items) {
            actionItem.append(item + ",");
        }

        Context context = getContext();
        String saveKey = "key_actions_binder_bar_is_hide" + binder.getBinderId();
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

    public void showAddButton(boolean show) {
        this.addButtonVisible = show;
        if (addButton != null) {
            addButton.setVisibility(hasAddFile() ? View.VISIBLE : View.GONE);
        }
    }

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
        cardView.setCardBackgroundColor(chatConfig.getIncomingChatMessageBackgroundColor() == Color.TRANSPARENT ? OrgBranding.getInstance().getIncomingMsgBackgroundColor() : chatConfig.getIncomingChatMessageBackgroundColor());

        if (chatConfig.getIncomingChatMessageTextColor() != Color.TRANSPARENT) {
            richTextView.setTextColor(chatConfig.getIncomingChatMessageTextColor());
        }

        richTextView.setText(object.getDescription());
    }

    @Override
    public void showError(int errorCode, UserBinder binder, boolean showReturnDialog) {
        showRetryDialog(binder, errorCode, showReturnDialog);
    }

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
        uiHandler.sendEmptyMessage(0);

        if(isDefaultInputLayout()) {
            startBlinkAnimation();
        }
    }

    public void startScheduledMeet(UserBinder meet) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w("ChatFragment", "startScheduledMeet(), meet already started!");
            return;
        }

        if (meet == null || !meet.isMeet()) {
            Log.w("ChatFragment", "startScheduledMeet(), the parameter is invalid!");
            return;
        }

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
            pbUploading.setProgress((int)((BinderFeed)feed).getTotalProgress());
        }
    }

    @Override
    public void updateListUI() {
        swipeRefreshLayout.setRefreshing(false);
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator2();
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
        Message msg = handler.obtainMessage(1, 2, 0, typedUsers);
        Bundle data = new Bundle();
        data.putLong("chat_feed_timestamp", feedTimestamp);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
