package com.belrazo.binder.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.PingUserAlertsManager;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXViewModelFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

/**
 * Chat screen for a single binder. The presenter and view models are built in onCreate from the
 * "UserBinderVO" argument. The fragment also serves as the listener for the adapter, voice
 * comments, the emoji picker, pending-client tips and ACD status.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener, View.OnFocusChangeListener, ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, ChatPendingClientTipViewHolder.OnActionListener, ACDStatusViewHolder.StatusListener {
    private static int pageSize = 20;
    ChatAdapter chatAdapter;
    private int chatOption = 2;
    private boolean isLoadingMore = false;

    private ConversationModelDelegate conversationDelegate;
    private MentionedPeopleAdapter mentionAdapter;

    private Map<BinderMember, Long> memberTimestamps = new HashMap<>();

    private AlertDialogFragment alertDialog;

    private boolean mInitialized;

    private ChatControllerImpl mChatController;
    private VoiceFeedHelper mVoiceFeedHelper;

    private RelativeLayout rootLayout;
    private View headerView;
    private DecoratedFeed mSelectedFeed = null;
    private BinderFile mSelectedFile = null;
    private BinderPage mSelectedPage = null;

    private View loadingFootView;
    private ACDStatusViewHolder acdStatusHolder;
    private UserBinder binder;
    private int lastUnreadIndex = 0;
    private BinderFeed initialFeed = null;
    private String mInitMessage;
    private ChatClientPendingViewModel clientPendingViewModel;
    private BinderViewModel binderViewModel;
    private ChatConfig chatConfig;
    private Handler handler;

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
                mPresenter.deleteFeed(feed, false);
                // The delete is sent first. Playback is stopped only when the deleted feed is the
                // one the voice helper is currently playing.
                if (mVoiceFeedHelper != null && mVoiceFeedHelper.isCurFeedPlaying(feed)) {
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
            if (mPresenter != null) {
                Bundle args = alertDialog.getArguments();
                // Unlike the other branches, this dialog carries the whole feed as a parcel under
                // "BinderFeedVO" rather than separate ids.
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
            Bundle args = alertDialog.getArguments();
            String objectId = args.getString("objectId");
            String itemId = args.getString("itemId");
            BinderMember user = new BinderMember();
            user.setObjectId(objectId);
            user.setId(itemId);
            // External users, accounts whose ACL hides meet video, and SDK builds get a direct
            // voice call through the presenter. Everyone else triggers a call-now broadcast with a
            // single invitee.
            if (MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser()
                    || !MEPCoreManager.getInstance().getACLManager().showMeetVideo()
                    || ApplicationDelegate.getInstance().isMepSdk()) {
                if (mPresenter != null) {
                    mPresenter.initateVoiceCall(user);
                }
            } else {
                // Sent through LocalBroadcastManager, so only receivers registered in this app
                // process get it.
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
                // The binder is copied into a VO so it can be wrapped by Parcels for the
                // broadcast.
                binderVO.copyFrom(binder);
                data.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
                requestCaller.putExtras(data);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(requestCaller);
            }
        } else if ("delete_transaction_dlg".equals(tag)) {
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only items in group 1 belong to this fragment. The super call still runs for every item,
        // and its result is what gets returned.
        if (item.getGroupId() == 1) {
            handleContextMenuItem(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCopyFeedResourceFailed() {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Failed_to_copy);
    }

    @Override
    public void onCopyFeedResourceSuccess(UserBinder binder, boolean toBoard) {
        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
        // Nothing else happens for a copy to a board. For a copy to a binder, a copy-file listener
        // on the chat controller takes precedence, and jumping to the target binder happens only
        // when there is no such listener and the flag is enabled.
        if (!toBoard) {
            if (mChatController != null && mChatController.getCopyFileEventListener() != null) {
                mChatController.getCopyFileEventListener().onEvent(new ChatImpl(binder));
            } else if (conversationDelegate != null && Flaggr.getInstance().isEnabled(R.bool.enable_jump_after_copy_resource)) {
                // open the target binder
                conversationDelegate.openTargetBinderAfterCopied(binder);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d("ChatFragment", "onCreate()");
        super.onCreate(savedInstanceState);
        // Reset every time a chat is created, so the ping-alert cache never carries over between
        // chats.
        PingUserAlertsManager.sCacheValue = "";
        // Precondition: the arguments must contain "UserBinderVO", because the binder, the
        // presenter and both view models depend on it.
        UserBinderVO binderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        mPresenter = new ChatPresenterImpl();
        binder = binderVO.toUserBinder();
        mPresenter.initialize(binder);
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(this.binder.getBinderId());
        // Scoped to the activity, so fragments in the same activity share one instance. The
        // factory supplies the per-binder instance, and the BinderObject passed to it has only its
        // object id set.
        SingletonNameViewModelFactory factory = new SingletonNameViewModelFactory(ChatClientPendingViewModel.getInstance(binderObject));
        clientPendingViewModel = ViewModelProviders.of(getActivity(), factory).get(ChatClientPendingViewModel.class);
        clientPendingViewModel.subscribe();
        // Resets the pending-client info to 0 on every creation.
        clientPendingViewModel.getInfo().setValue(0);
        mInitialized = false;
        // On recreation, chatOption comes back from saved state with 2 as the default. The initial
        // "message" argument is read only on first creation, so a restored fragment does not apply
        // it twice.
        if (savedInstanceState != null) {
            chatOption = savedInstanceState.getInt("chat_option", 2);
        } else {
            chatOption = 2;
            mInitMessage = getArguments().getString("message");
            Log.d("ChatFragment", "onCreate: mInitMessage={}", mInitMessage);
        }
        mentionAdapter = new MentionedPeopleAdapter(getActivity(), new ArrayList<>());
        mentionAdapter.setInboxBinder(binder);
        // The controller may not be registered yet at this point. onCreateView repeats the lookup
        // while it is still null.
        mChatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId2(), "ChatController");
        if (mChatController != null) {
            this.chatConfig = mChatController.getChatConfig();
        }

        // The start position has a set precedence. An explicit feed wins over "sequence_type" plus
        // "entity_sequence", which must both be present. Without either, the unread count is used.
        // lastUnreadIndex stays 0 whenever an entity position is given.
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
        // Registered here and unregistered in onDestroy. Keep the two calls in these matching
        // lifecycle methods.
        EventBus.getDefault().register(this);
        // Scoped to this fragment, unlike clientPendingViewModel, so it is released together with
        // the fragment.
        binderViewModel = ViewModelProviders.of(this, MXViewModelFactory.getInstance(ApplicationDelegate.getInstance().getApplication())).get(BinderViewModel.class);
        binderViewModel.subscribeBinderListener(binder.getBinderId());
        Log.d("ChatFragment", "onCreate() done");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Second lookup for a controller that was not yet registered when onCreate ran.
        if (mChatController == null) {
            mChatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId2(), "ChatController");
            if (mChatController != null) {
                this.chatConfig = mChatController.getChatConfig();
            }
        }
        mRootView = inflater.inflate(R.layout.fragment_chat, container, false);
        // Inflated with no parent, so the view is not attached here. The loading progress view
        // lives inside this header.
        headerView = inflater.inflate(R.layout.mx_chat_load_more, null);
        loadingFootView = headerView.findViewById(R.id.progress_load_more);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Images are recycled while the adapter is still intact, and only then is the adapter
        // unregistered and cleaned up. Setting it to null makes later checks see no adapter.
        if (chatAdapter != null) {
            ImageRecycler.recycleAdapterView(chatAdapter);
            chatAdapter.unregisterNotification();
            chatAdapter.cleanup();
            chatAdapter = null;
        }
        initialFeed = null;
        PageFeedShareHelper.getInstance().cleanup();

        if (mVoiceFeedHelper != null) {
            mVoiceFeedHelper.cleanup();
            mVoiceFeedHelper = null;
        }
        // Clears pending handler work (a null token removes all callbacks and messages) and the
        // member timestamps under the fragment's monitor.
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

    @Override
    public void onDestroyView() {
        if (mPresenter != null && binder != null) {
            // Unread messages are cleared when the view goes away. The flag is true only if the
            // binder had a first unread feed time greater than 0.
            mPresenter.clearUnreadMessagesNotCareFront(binder.getFirstUnreadFeedTime() > 0);
        }

        // This removal must stay paired with the office-status callback registration so the
        // callback does not outlive the view.
        ApplicationDelegate.getInstance().getOfficeStatus().removeOnPropertyChangedCallback(officeStatusCallback);

        if (acdStatusHolder != null) {
            acdStatusHolder.cleanup();
        }

        super.onDestroyView();
        if (uiHandler != null) {
            // Drops pending messages of what 2 on uiHandler so none run against a destroyed view.
            uiHandler.removeMessages(2);
        }
        // The draft is saved as the last step of view teardown.
        saveDraft();
    }

    /**
     * Downloads the current selection. Only one of feed, file or page is used, in that order of
     * priority. Returns without doing anything if the fragment is detached, and the download
     * starts only after every permission is granted.
     */
    public void onDownloadRes() {
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }
        PermissionHelper.ResultListener listener = new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                if (mSelectedFeed != null) {
                    // The presenter is cast to PageElementsDataProvider, so the presenter in use
                    // must implement that interface.
                    DownloadUtils.downloadByFeed(getActivity(), (PageElementsDataProvider) mPresenter, mSelectedFeed.getOriginalFeed(), new DownloadUtils.OnDownloadCallback() {
                        @Override
                        public void onDownloadPages(String url, List<BinderPage> pages, boolean setSize) {
                            if (mPresenter != null) {
                                mPresenter.requestDownloadUrl(url, pages, setSize);
                            }
                            // The selection is cleared only once a download URL has been
                            // requested, so the next download starts from a fresh choice.
                            mSelectedFeed = null;
                        }

                        @Override
                        public void onDownloadResource(String url, BinderResource resource) {
                            if (mPresenter != null) {
                                mPresenter.requestDownloadUrl(url, resource);
                            }
                            mSelectedFeed = null;
                        }
                    });
                } else if (mSelectedFile != null) {
                    DownloadUtils.downloadByFile(getActivity(), (PageElementsDataProvider) mPresenter, mSelectedFile, new DownloadUtils.OnDownloadCallback() {
                        @Override
                        public void onDownloadPages(String url, List<BinderPage> pages, boolean setSize) {
                            if (mPresenter != null) {
                                mPresenter.requestDownloadUrl(url, pages, setSize);
                            }
                            mSelectedFile = null;
                        }

                        @Override
                        public void onDownloadResource(String url, BinderResource resource) {
                            if (mPresenter != null) {
                                mPresenter.requestDownloadUrl(url, resource);
                            }
                            mSelectedFile = null;
                        }
                    });
                } else if (mSelectedPage != null) {
                    DownloadUtils.downloadByPage(getActivity(), (PageElementsDataProvider) mPresenter, mSelectedPage, new DownloadUtils.OnDownloadCallback() {
                        @Override
                        public void onDownloadPages(String url, List<BinderPage> pages, boolean setSize) {
                            if (mPresenter != null) {
                                mPresenter.requestDownloadUrl(url, pages, setSize);
                            }
                            mSelectedPage = null;
                        }

                        @Override
                        public void onDownloadResource(String url, BinderResource resource) {
                            if (mPresenter != null) {
                                mPresenter.requestDownloadUrl(url, resource);
                            }
                            mSelectedPage = null;
                        }
                    });
                }
            }
        };
        // The request code is passed back in onAllPermissionsGranted.
        mPermissionHelper.checkAndRequestPermissions(activity, 20160, listener);
    }

}
