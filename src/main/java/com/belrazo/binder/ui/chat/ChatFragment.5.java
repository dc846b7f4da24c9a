package com.belrazo.binder.ui.chat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.Emojicon;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.page.ContactFileDetailsFragment;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.ContactFileUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.PostActivityUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.impl.MEPChatImpl;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;
import com.belrazo.mepsdk.internal.JoinMeetAction;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import ezvcard.VCard;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import org.parceler.Parcels;

/**
 * Chat screen fragment. It renders binder feeds in a ListView, handles taps on feed rows, voice
 * playback, emoji input and share or download results from ChatPresenter. Host-supplied listeners
 * on chatController take precedence over the built-in handling where both exist.
 */
public class ChatFragment extends MvpFragment<ChatPresenter>
        implements ChatView,
        View.OnClickListener,
        View.OnFocusChangeListener,
        ChatListViewAdapter.ChatListViewAdapterNotification,
        View.OnTouchListener,
        VoiceFeedHelper.OnVoiceCommentListener,
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        ChatPendingClientTipViewHolder.OnActionListener,
        ACDStatusViewHolder.StatusListener {
    private static int PAGE_SIZE = 20;

    ListView listView;
    private View headerView;

    private TextView titleView;
    private TextView subtitleText;
    private ImageView avatarView;

    private View loadingFootView;

    private SwipeRefreshLayout swipeRefreshLayout;

    ChatAdapter chatAdapter;
    private boolean recording;

    private VoiceFeedHelper voiceFeedHelper;
    private int chatOption = 2;

    private EmojiconAutoMentionedTextView inputEditText;

    private ConversationModelDelegate conversationDelegate;

    private boolean jumpToBottomPending = false;

    private UserBinder binder;

    private ChatControllerImpl chatController;

    /**
     * Chooses the mode a feed's page is opened in.
     */
    private enum PageType {
        NORMAL_PAGE, COMMENT_PAGE, ANNOTATE_PAGE, RECORDING_PAGE, EDIT_PAGE
    }

    public void onEditMeetClick(BinderFeed feed) {
        if (feed == null)
            return;

        BinderFlow flow = feed.getFlow();
        if (flow == null)
            return;

        EntityBase entityBase = flow.getBaseObject();
        // Edit requests are forwarded only for flows whose base object is a UserBinder. Without a
        // controller edit listener the tap is ignored.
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

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.et_input && hasFocus) {
            // Posted so the jump to the last row happens after the layout pass triggered by focus,
            // for example a keyboard resize.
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
                // For email resources, userData is the attachment index as an Integer.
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
                    // Requires the fragment arguments to carry a parcelled UserBinderVO under
                    // "UserBinderVO".
                    UserBinderVO userBinderVO = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
                    UserBinder userBinder = userBinderVO.toUserBinder();
                    conversationDelegate.addTeamMembers(userBinder.getInnerBinder());
                }
                break;
            case BEGINNING_ADD_SERVICE:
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
                // A host join-meet listener replaces the built-in JoinMeetAction entirely.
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
                // The button view carries its data in tags 1 to 4: type, content, id and redirect
                // URL. All are read as Strings.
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
                // Missed-call taps in ACD binders do nothing.
                if (feed.getOriginalFeed().getBinderObject().isACD()) {
                    return;
                }
                BinderMember missCallFeedInitiator = feed.getOriginalFeed().getMeet().getOwner();
                // Notify it to controller first
                if (chatController != null && chatController.getOnMissedCallClickedListener() != null) {
                    chatController.getOnMissedCallClickedListener().onAction(view, new UserImpl(missCallFeedInitiator));
                    break;
                }

                MEPClientDelegate.OnCallButtonListener callButtonListener = ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getCallButtonListener2();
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

        // Runs only for cases that end with break. JOIN_MEET with a controller listener, SIGN on a
        // deleted file, and several INITIATE_AUDIO_CALL paths return early and leave the keyboard
        // as it is.
        UIDevice.hideSoftKeyboard(getActivity(), inputEditText);
    }

    @Override
    public void onLoadMoreData(List<BinderFeed> datas, boolean requestFeed, boolean isCache) {
        if (datas != null && !datas.isEmpty()) {
            if (chatAdapter != null) {
                if (requestFeed) {
                    // Row count is read before older feeds are prepended. After the insert, count
                    // minus this value is the index of the row that was on top before. For
                    // example, 30 rows shown plus 20 older rows gives 50, so selection 20 keeps
                    // the old first row in view.
                    int hadShow = listView.getCount();
                    chatAdapter.showMore(datas);
                    chatAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                    // While a jump to the new-messages divider is pending, each page is checked
                    // for the divider. If it is still absent (-1), another page is requested and
                    // scrolling is skipped. The flag stays set, so this repeats until the divider
                    // arrives or a page comes back empty.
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
                                // Positions the divider row 50 pixels below the top. It is posted
                                // so it runs after the adapter change has been laid out.
                                listView.setSelectionFromTop(newMessagePostion, 50);
                            }
                        });
                    } else {
                        listView.setSelection(listView.getCount() - hadShow);
                    }
                } else {
                    // Incoming non-cached feeds first nudge the list up one pixel, then append.
                    // scrollListBy exists only from API 19, hence the version check. Cached
                    // batches skip the nudge.
                    if (!isCache && Build.VERSION.SDK_INT >= 19) {
                        listView.scrollListBy(-1);
                    }
                    chatAdapter.addAllWithInsertUnreadMessageLineFeed(datas);
                    chatAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // An empty or null batch only stops the refresh spinner and leaves the adapter
            // untouched.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onPageRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
        if (mPresenter != null) {
            // A false return means the presenter did not handle the failure itself, so the generic
            // "not ready" toast is shown.
            if (mPresenter.handleShareResourceFailed(errorCode, errorMessage) == false) {
                //Pages are not ready for sharing. Please try later
                UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
            }
        }
    }

    @Override
    public void onPageRequestPublicViewUrlSuccess(BinderFile file, List<BinderPage> binderPages, String url, String shareId, String shareKey) {
        if (mPresenter != null) {
            // A false return means the presenter left sharing to the fragment. The singleton share
            // helper is cleaned up before it is reconfigured, so state from an earlier share does
            // not leak in. mPresenter must implement PageElementsDataProvider for these casts.
            if (mPresenter.handleShareResource(url, shareId, shareKey) == false) {
                PageFeedShareHelper.getInstance().cleanup();
                PageFeedShareHelper.getInstance().setDataProvider((PageElementsDataProvider) mPresenter);
                PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
                BinderFileUtil.showShareOptions((PageElementsDataProvider) mPresenter, file, url);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            // Tells the presenter the chat is no longer in front. onResume sets it back.
            mPresenter.setFront(false);
        }

        // Playback is stopped only while the screen is on.
        if (voiceFeedHelper != null && voiceFeedHelper.isScreenOn()) {
            tryToStopMediaPlayer();
        }

        // A recording in progress is discarded on pause. Pending what-0 messages on uiHandler are
        // removed so none of them fire after the discard.
        if (recording) {
            discardRecording();
            if (uiHandler != null) {
                uiHandler.removeMessages(0);
            }
        }
    }

    @Override
    public void onPlayCompleted(DecoratedFeed feed) {
        Log.i("ChatFragment", "onPlayCompleted: feed={}");
        handleFeedSwipe(feed);
    }

    @Override
    public void onPlayStateChanged(DecoratedFeed feed) {
        VoiceFeedHolder holder = null;
        if (listView != null && chatAdapter != null) {
            if (feed.getOriginalFeed() != null) {
                // Adapter display positions do not count the list header, so one is added when a
                // header exists to get the ListView position.
                int pos = chatAdapter.getDisplayPosition(feed.getOriginalFeed().getId());
                if (listView.getHeaderViewsCount() > 0) {
                    pos += 1;
                }

                // Only visible rows have child views. getChildAt is indexed from the first visible
                // position, not from the adapter start.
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
            // Rows are recycled, so the play button tag is compared with this feed. This keeps
            // another feed's state from being drawn into a reused holder.
            if (holder.ivPlay.getTag() == feed && feed.getOriginalFeed() != null) {
                holder.updateAudioState(feed);
            }
        }
    }

    @Override
    public void onRequestDownloadUrlSuccess(String downloadUrl, String resourceName, BinderFile binderFile) {
        DownloadUtils.download(getActivity(), Uri.parse(downloadUrl.toString()), resourceName);
        // The download activity is logged once the download has been started.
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
                // Resource shares set the feed resource as the source. Meet feeds get different
                // share options from other feeds.
                PageFeedShareHelper.getInstance().setSource(feed.getResource());
                PageFeedShareHelper.getInstance().showShareOptions(!feed.isMeetFeed(), false, url, 2);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The emoji panel is refreshed before the presenter is marked as in front.
        updateEmojiPanel();
        if (mPresenter != null) {
            mPresenter.setFront(true);
        }
        Log.d("ChatFragment", "onResume()");
    }
}
