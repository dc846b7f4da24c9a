/*
 * Runs a pending-client tip bar in a chat, made of a status icon, a status text, a time text, a
 * resend action and a progress bar. init binds these views from a holder layout and sends resend
 * clicks to an OnActionListener. It also observes the view model's info LiveData, so each value
 * set on it re-renders the bar through updateClientStatus. That method picks the color and texts
 * from the channel status and the suspension flag, then lets updateSendButton apply the send state
 * held in info. setButtonType and switchToInProgress only write info, and before init they do
 * nothing because the view model is still null.
 */
package com.belrazo.binder.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.mepsdk.R;

public class ChatPendingClientTipViewHolder {
    private Context context;

    public interface OnActionListener{
        void onSendRequest(View view);
        void onSendInvitation(View view);
    }

    private ImageView statusIcon;
    private TextView statusText;
    private TextView sendTimeText;
    public TextView mResendTv;
    private ProgressBar progressBar;

    /**
     * Set only by init. When the channel status is 20, a value of 10 selects the unfollowed
     * wording and any other value selects the left-conversation wording.
     */
    private int buttonType = 0;
    private ChatClientPendingViewModel viewModel;

    private OnActionListener actionListener;

    /**
     * Must run before the other methods. The activity is cast to LifecycleOwner for the observer,
     * so an activity that does not implement it throws ClassCastException.
     */
    public void init(Activity activity, ChatClientPendingViewModel viewModel, View holderView, int buttonType, OnActionListener actionListener){
        this.context = activity;
        this.viewModel = viewModel;
        this.actionListener = actionListener;
        this.buttonType = buttonType;

        statusIcon = holderView.findViewById(R.id.iv_indicator);
        statusText = holderView.findViewById(R.id.tv_status);
        sendTimeText = holderView.findViewById(R.id.tv_send_time);
        mResendTv = holderView.findViewById(R.id.tv_resend);
        progressBar = holderView.findViewById(R.id.progressBar);

        mResendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener a click does nothing. A request is sent only when the channel
                // is suspended and its status is not 20. For example, a suspended channel with
                // status 20 still sends an invitation, and so does every unsuspended state.
                if (ChatPendingClientTipViewHolder.this.actionListener != null){
                    // Status 20: the client no longer follows the conversation
                    if (ChatPendingClientTipViewHolder.this.viewModel.isSuspended() && ChatPendingClientTipViewHolder.this.viewModel.getChannelStatus() != 20) {
                        ChatPendingClientTipViewHolder.this.actionListener.onSendRequest(view);
                    }else {
                        ChatPendingClientTipViewHolder.this.actionListener.onSendInvitation(view);
                    }
                }
            }
        });

        // LiveData binds the observer to the activity's lifecycle. The Integer it delivers is
        // ignored, because updateClientStatus reads info again itself.
        this.viewModel.getInfo().observe((LifecycleOwner) activity, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                updateClientStatus();
            }
        });
    }

    /**
     * Writes the value into info, not into the buttonType field, so it changes the send-button
     * state but not the status-20 wording. The observer then re-renders the bar.
     */
    public void setButtonType(int buttonType) {
        if (viewModel != null) {
            viewModel.getInfo().setValue(buttonType);
        }
    }

    /**
     * updateSendButton shows TYPE_PROGRESS by hiding the resend text and showing the progress bar.
     */
    public void switchToInProgress() {
        if(viewModel != null) {
            viewModel.getInfo().setValue(SendButtonType.TYPE_PROGRESS);
        }
    }

    /**
     * Only status 10, status 20 and the suspended case set the status views. Any other state
     * leaves them as they were, but the send button is still refreshed.
     */
    public void updateClientStatus() {
        if(viewModel == null) {
            return;
        }
        // The statuses are checked before suspension, so a suspended channel with status 10 or 20
        // takes those branches and never shows the timed-out texts.
        if(viewModel.getChannelStatus() == 10) {
            if(statusIcon != null) {
                statusIcon.setColorFilter(
                        context.getResources().getColor(R.color.color_chat_pending_client_warn));
            }
            if(statusText != null) {
                statusText.setText(context.getString(R.string.Waiting_for_Client_to_Join));
            }
            if(sendTimeText != null) {
                sendTimeText.setText(context.getString(R.string.Last_invitation_sent, DateFormatUtil.formatDate(viewModel.getClientInvitedTime(), false, false)));
            }
            if (mResendTv != null) {
                mResendTv.setVisibility(View.VISIBLE);
                mResendTv.setText(context.getString(R.string.Resend_Invite));
            }
            if(progressBar != null){
                progressBar.setVisibility(View.GONE);
            }
        } else if (viewModel.getChannelStatus() == 20) {
            if(statusIcon != null) {
                statusIcon.setColorFilter(
                        context.getResources().getColor(R.color.color_chat_unfollow_client_warn));
            }
            if(statusText != null) {
                if (buttonType != 10) {
                    statusText.setText(context.getString(R.string.Client_Left_Conversation));
                }else {
                    statusText.setText(context.getString(R.string.Client_Unfollowed_Account));
                }
            }
            if(sendTimeText != null) {
                if (buttonType != 10) {
                    sendTimeText.setText(context.getString(R.string.To_reactivate_send_an_invitation_with_a_link_to_join_the_conversation_again));
                }else {
                    sendTimeText.setText(context.getString(R.string.asking_follow_account));
                }
            }
            if (mResendTv != null) {
                mResendTv.setVisibility(View.VISIBLE);
                mResendTv.setText(context.getString(R.string.Send_Invite));
            }
            if(progressBar != null){
                progressBar.setVisibility(View.GONE);
            }
        }else if (viewModel.isSuspended()) {
            if(statusIcon != null) {
                statusIcon.setColorFilter(
                        context.getResources().getColor(R.color.color_chat_pending_client_warn));
            }
            if(statusText != null) {
                statusText.setText(context.getString(R.string.Conversation_Timed_Out));
            }
            if(sendTimeText != null) {
                sendTimeText.setText(context.getString(R.string.Ask_the_client_to_send_a_message_to_reactivate_this_conversation));
            }

            if (mResendTv != null) {
                mResendTv.setVisibility(View.VISIBLE);
                mResendTv.setText(context.getString(R.string.Send_Request));
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
        // Runs last so that the info state can override what was just set. For example, status 10
        // with info 100 hides the Resend_Invite text and shows the progress bar.
        updateSendButton();
    }

    /**
     * Info values other than the three SendButtonType constants change nothing. TYPE_ENABLE keeps
     * the text chosen above. TYPE_DISABLE replaces it with Request_Sent when suspended and
     * Invite_Sent otherwise.
     */
    private void updateSendButton() {
        // Without a view model the value stays 0, which is TYPE_ENABLE.
        int value = 0;
        if (viewModel != null) {
            value = viewModel.getInfo().getValue();
        }
        if (value == SendButtonType.TYPE_ENABLE) {
            mResendTv.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            mResendTv.setEnabled(true);
        }  else if (value == SendButtonType.TYPE_PROGRESS) {
            mResendTv.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (value == SendButtonType.TYPE_DISABLE) {
            mResendTv.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            mResendTv.setEnabled(false);
            mResendTv.setText(viewModel.isSuspended() ? context.getString(R.string.Request_Sent) : context.getString(R.string.Invite_Sent));
        }
    }

    /**
     * The states held in info: 0 gives an enabled resend action, 100 gives the progress bar, and
     * 200 gives a disabled resend action with the sent wording.
     */
    public interface SendButtonType {
        int TYPE_ENABLE = 0;
        int TYPE_PROGRESS = 100;
        int TYPE_DISABLE = 200;
    }
}
