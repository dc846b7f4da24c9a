package com.belrazo.binder.ui.chat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import androidx.lifecycle.Observer;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.PingUserAlertsManager;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.data.DataState;
import com.belrazo.util.Log;
import java.util.List;

/**
 * Chat screen and view side of ChatPresenter. It also receives touch, emoji, voice comment,
 * pending-client tip and ACD status callbacks.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener, View.OnFocusChangeListener, ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, ChatPendingClientTipViewHolder.OnActionListener, ACDStatusViewHolder.StatusListener {

    private UserBinder binder;

    private BinderViewModel binderViewModel;
    private ChatClientPendingViewModel clientPendingViewModel;

    private boolean contextMenuDisabled;
    private float downX, downY;
    // touch movement threshold beyond which the context menu is disabled
    private static int pageSize = 20;
    private BrandingImageButton addButton;
    private View headerView;
    private View descriptionView;
    private View emptyHeaderView;

    // adapter
    ChatAdapter chatAdapter;

    // List view
    ListView listView;

    private View loadingView;
    private int chatOption = 2;
    private boolean emptyHeaderAdded = false;


    private PingUserAlertsManager pingUserAlertsManager;
    private ChatPendingClientTipViewHolder pendingClientTipHolder;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The toolbar state is saved only once the add button exists. The chat option is always
        // saved.
        if (addButton != null) {
            outState.putBoolean("ToolbarState", addButton.isSelected());
        }
        outState.putInt("chat_option", chatOption);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSendInvitation(View view) {
        // When the presenter hands the resend to its callback, neither the in-progress state nor
        // the direct resend runs.
        if (mPresenter != null && mPresenter.notifyResendRelationInvite()) {
            // handled through the callback
            Log.i("ChatFragment", "onSendInvitation: notify callback");
            return;
        }

        if (pendingClientTipHolder != null) {
            pendingClientTipHolder.switchToInProgress();
        }

        if (mPresenter != null) {
            mPresenter.resendInvitation(view);
        }
    }

    @Override
    public void onSendRequest(View view) {
        if (pendingClientTipHolder != null) {
            pendingClientTipHolder.switchToInProgress();
        }

        if (mPresenter != null) {
            mPresenter.reactiveSocialConnection(view);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        binderViewModel.getInviteMemberState().observe(this, new Observer<DataState<Boolean>>() {
            @Override
            public void onChanged(DataState<Boolean> dataState) {
                // States other than these three are ignored. FAILED also hides the progress before
                // showing the error dialog.
                DataState.State state = dataState.getState();
                if (state == DataState.State.REQUESTING) {
                    showProgress();
                } else if (state == DataState.State.COMPLETED) {
                    hideProgress();
                } else if (state == DataState.State.FAILED) {
                    hideProgress();
                    AndroidUtils.showSomethingWrongBrandingDialog(getActivity(), null);
                }
            }
        });
        binderViewModel.getBinderMembersCreatedState().observe(this, new Observer<List<BinderMember>>() {
            @Override
            public void onChanged(List<BinderMember> binderMembers) {
                // dismiss the not-invited-backup alert once the backup user is among the created members
                if (pingUserAlertsManager != null) {
                    UserObject backupUser = pingUserAlertsManager.getNotInvitedBackupUser();
                    if (backupUser != null && BinderUtil.containUser(binderMembers, backupUser)) {
                        pingUserAlertsManager.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each new gesture starts with the context menu allowed again. UP clears the flag too,
            // so it only holds during a drag.
            contextMenuDisabled = false;
            downX = event.getX();
            downY = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && !contextMenuDisabled) {
            float horizontalDiff = Math.abs(event.getX() - downX);
            float verticalDiff = Math.abs(event.getY() - downY);
            // Each axis is checked on its own against pageSize, not the diagonal distance. A press
            // at (100,100) then a move to (125,105) drifts 25 > 20 horizontally, so the flag is
            // set. A move to (115,115) stays under on both axes and leaves it clear.
            if (horizontalDiff > pageSize || verticalDiff > pageSize) {
                contextMenuDisabled = true;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            contextMenuDisabled = false;

        }

        // This listener only tracks the flag. The event is always passed on to the view itself, so
        // normal scrolling and clicks still reach it.
        return v.onTouchEvent(event);
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
        if (chatAdapter != null) {
            chatAdapter.onUserEnterBinder(status);
        }

    }

    @Override
    public void onUserRelationPending(boolean isPending) {
        if (loadingView != null) {
            // mPresenter is used here without a null check, so it must be attached before this
            // callback arrives.
            boolean shouldShow = mPresenter.canShowReleationTipLayout();
            Log.i("ChatFragment", "onUserRelationPending: canShow={}", shouldShow);
            loadingView.setVisibility(isPending && shouldShow ? View.VISIBLE : View.GONE);
        }

        if (isPending) {
            if (!mPresenter.canShowDescription()) {
                if (emptyHeaderView == null) {
                    // Inflated only once and reused across pending and non-pending toggles.
                    emptyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_header_empty_view, null);
                }
                // This flag keeps repeated pending updates from adding the same header view twice.
                if (!emptyHeaderAdded) {
                    listView.addHeaderView(emptyHeaderView);
                    emptyHeaderAdded = true;
                }
            } else {
                if (descriptionView != null) {
                    descriptionView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (!mPresenter.canShowDescription()) {
                if (emptyHeaderView != null) {
                    listView.removeHeaderView(emptyHeaderView);
                    emptyHeaderAdded = false;
                }
            } else {
                // ACD binders keep their description visible after the relation stops pending.
                if (descriptionView != null && !binder.isACD()) {
                    descriptionView.setVisibility(View.GONE);
                }
            }
        }


        if (isPending) {
            if (pendingClientTipHolder != null) {
                pendingClientTipHolder.updateClientStatus();
            }
        } else {
            // Leaving the pending state resets the pending-client info to 0.
            clientPendingViewModel.getInfo().setValue(0);
        }


    }
}
