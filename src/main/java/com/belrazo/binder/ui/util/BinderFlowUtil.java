/*
 * Turns transaction and flow data into what the user sees. One method inflates a row for a single
 * transaction step, sets its label and greyed-out look, and adds it to a container. Two others map
 * a feed's numeric type, plus its transaction, signature or due-date details, to a localized
 * sentence. The last shows a fixed alert about an expired transaction. The methods share no state
 * and do not call one another; the text methods read strings through ApplicationDelegate, while
 * the row and dialog use the passed Context. Unknown feed types give null from getOperationInfo
 * but an empty string from getTransFeedContent.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.util.CollectionUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.mepsdk.R;

import java.util.List;

import org.json.JSONObject;

import ext.org.apache.commons.lang3.StringUtils;

/**
 * Holds no fields; every method is static and works only from its arguments and app resources.
 */
public class BinderFlowUtil {

    /**
     * Picks a status label for one step and greys the row out when the step or its transaction is
     * finished. inReview switches what decides the label: in review mode a step counts as
     * completed once it has any action log, while outside review the step's own status (20
     * accepted, 30 declined) decides first. Transaction statuses 30, 40 and 50 take priority over
     * the position-based labels, so a pending step of an expired transaction reads expired even
     * when it is the current one. stepCount is both the printed row number and an input to the Up
     * Next test.
     */
    public static void addTransStepView2(Context context, ViewGroup parent, BinderTransaction transaction, BinderTransaction.Step item, int currentStepOrder, int stepCount, int maxOrderNum, boolean inReview) {
        // Inflated without a parent, so nothing is attached yet. The row is added only at the end,
        // after every view is set. When parent is null the built row is simply dropped.
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_transaction_assignee_item_2, null, false);
        MXAvatarImageView avatarView = (MXAvatarImageView) itemView.findViewById(R.id.iv_avatar);
        ImageView statusImageView = (ImageView) itemView.findViewById(R.id.iv_status);
        TextView statusTV = (TextView) itemView.findViewById(R.id.tv_status);
        TextView tv_order_num = (TextView) itemView.findViewById(R.id.tv_order_num);
        TextView assigneeNameTV = (TextView) itemView.findViewById(R.id.tv_assign_name);
        // The visible number comes from stepCount, not from the step's own order number.
        tv_order_num.setText(String.valueOf(stepCount));
        //assignee info
        com.belrazo.binder.model.entity.BinderMember assignee = item.getAssignee();
        // With no assignee, the avatar and name keep whatever the layout declares.
        if(assignee != null) {
            avatarView.setAvatarPicture(UserAvatarUtil.getCachedAvatar(assignee), UserNameUtil.getInitials(assignee));
            avatarView.setEnabled(true);
            assigneeNameTV.setText(UserNameUtil.getMemberFullName(assignee));
        }

        if (inReview) {
            statusImageView.setVisibility(View.GONE);
            List<BinderTransaction.ActionLog> logList = item.getActionLogs();
            // Any action log at all marks the step as acted on, whatever the transaction's status.
            // A null list and an empty list both fall through to the transaction status checks.
            if (logList != null && !logList.isEmpty()) {
                statusTV.setText(context.getString(R.string.Completed));
                // Every finished state repeats the same four steps: disable the avatar, then paint
                // the status, name and number in the disable color. The pending labels leave these
                // at layout defaults, so any change to the greyed look has to be made in each
                // branch.
                avatarView.setEnabled(false);
                statusTV.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                assigneeNameTV.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                tv_order_num.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
            } else {
                // transaction status: 50 = expired, 40 = canceled
                if (transaction.getStatus() == 50) {
                    statusTV.setText(context.getString(R.string.Transaction_expired_));
                    statusImageView.setVisibility(View.GONE);
                    avatarView.setEnabled(false);
                    statusTV.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    assigneeNameTV.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    tv_order_num.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                } else if (transaction.getStatus() == 40) {
                    statusTV.setText(context.getString(R.string.Transaction_canceled));
                    statusImageView.setVisibility(View.GONE);
                    avatarView.setEnabled(false);
                    statusTV.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    assigneeNameTV.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    tv_order_num.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                } else {
                    // A pending review step of a live transaction gets only the label; its colors
                    // and avatar stay enabled.
                    statusTV.setText(context.getString(R.string.Waiting_));
                }
            }
        } else {
            // Outside review, the step's own status is checked before the transaction's. An
            // accepted or declined step therefore shows its icon even if the transaction later
            // expired or was canceled.
            int stepStatus = item.getStatus();
            // step status: 20 = accepted, 30 = declined
            if (stepStatus == 20) {
                statusImageView.setVisibility(View.VISIBLE);
                statusImageView.setImageResource(R.drawable.ic_progress_done);
                statusTV.setText(context.getString(R.string.Completed));
                avatarView.setEnabled(false);
                statusTV.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                assigneeNameTV.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                tv_order_num.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
            } else if (stepStatus == 30) {
                statusImageView.setVisibility(View.VISIBLE);
                statusImageView.setImageResource(R.drawable.ic_progress_cancel);
                statusTV.setText(context.getString(R.string.Declined));
                avatarView.setEnabled(false);
                statusTV.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                assigneeNameTV.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                tv_order_num.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
            } else {
                // Only this branch forces the status text visible; the other branches rely on the
                // layout's default visibility.
                statusTV.setVisibility(View.VISIBLE);
                // Transaction status 30 labels a still-pending step as needing no action, and it
                // is checked before expiry and cancellation.
                if(transaction.getStatus() == 30) {
                    statusTV.setText(context.getString(R.string.No_action_required));
                    statusImageView.setVisibility(View.GONE);
                    avatarView.setEnabled(false);
                    statusTV.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    assigneeNameTV.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    tv_order_num.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                }else if (transaction.getStatus() == 50) {
                    statusTV.setText(context.getString(R.string.Transaction_expired_));
                    statusImageView.setVisibility(View.GONE);
                    avatarView.setEnabled(false);
                    statusTV.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    assigneeNameTV.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    tv_order_num.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                } else if (transaction.getStatus() == 40) {
                    statusTV.setText(context.getString(R.string.Transaction_canceled));
                    statusImageView.setVisibility(View.GONE);
                    avatarView.setEnabled(false);
                    statusTV.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    assigneeNameTV.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                    tv_order_num.setTextColor(context.getResources().getColor(R.color.color_transaction_disable));
                } else if (currentStepOrder == item.getOrderNumber()) {
                    statusTV.setText(context.getString(R.string.In_progress_));
                } else if (maxOrderNum == (stepCount - 1)) {
                    statusTV.setText(context.getString(R.string.Up_Next));
                } else {
                    statusTV.setText(context.getString(R.string.Waiting_));
                }
            }
        }

        if (parent != null) {
            parent.addView(itemView);
        }
    }

    /**
     * Maps a flow feed's type code to a one-line sentence, usually naming the actor as resolved by
     * UserNameUtil. Several types share one string: 104, 262 and 611 share one, and 270 and 1202
     * share another. Returns null for any type not listed. It also returns null for type 1200 when
     * the sign status is outside the four handled values, or is 0 while the signee has not
     * completed.
     */
    public static String getOperationInfo(com.belrazo.binder.model.entity.BinderFeed feed) {
        String operation = null;
        String senderName = UserNameUtil.getActorFullNameFromFeed(feed);
        switch (feed.getType()) {
            case 104:
            case 262:
            case 611:
                operation = ApplicationDelegate.getString(R.string.deleted_a_message_, senderName);
                break;
            case 230:
                operation = ApplicationDelegate.getString(R.string.added_an_annotation, senderName);
                break;
            case 240:
                operation = ApplicationDelegate.getString(R.string.updated_the_note, senderName);
                break;
            case 270:
                operation = ApplicationDelegate.getString(R.string.Msg_Flow_Rename_File, senderName);
                break;
            case 602:
                operation = ApplicationDelegate.getString(R.string.Feed_Todo_Updated, senderName);
                break;
            case 607:
                long dueDate = 0;
                if (607 == feed.getType()) {
                    dueDate = feed.getActivityTodo() != null ? feed.getActivityTodo().getDueDate() : 0;
                } else {
                    dueDate = feed.getActivityFlow().getDueDate();
                }
                if (dueDate == 0) {
                    operation = ApplicationDelegate.getString(R.string.removed_the_due_date, senderName);
                } else {
                    operation = ApplicationDelegate.getString(R.string.set_a_due_date_x, senderName, AndroidUtils.formatDueDate(dueDate));
                }
                break;
            case 608:
                operation = ApplicationDelegate.getString(R.string.Msg_Completed_Todo, senderName);
                break;
            case 609:
                operation = ApplicationDelegate.getString(R.string.Msg_Reopened_Todo, senderName);
                break;
            case 606:
                String fileName = BinderReferenceUtil.getFileName(feed.getTodoReference());
                operation = ApplicationDelegate.getString(R.string.Msg_Delete_Attachment, senderName, fileName);
                break;
            case 604:
                com.belrazo.binder.model.entity.BinderMember effectedUser = feed.getEffectedUser();
                String assigneeName = UserNameUtil.getEffectedActorFullNameFromFeed(feed);
                // A missing affected user, or one with an empty name, is read as the assignee
                // having been removed. Otherwise the wording depends on whether the assignee is
                // the current user, and only the third form names the assignee.
                if (effectedUser == null || StringUtils.isEmpty(effectedUser.getName())) {
                    operation = ApplicationDelegate.getString(R.string.x_removed_the_assignee, senderName);
                } else if (effectedUser.isMyself())
                    operation = ApplicationDelegate.getString(R.string.Msg_Assigned_To_You, senderName);
                else
                    operation = ApplicationDelegate.getString(R.string.Msg_Assigned_To_Someone, senderName, assigneeName);
                break;
            case 610:
                // Takes no sender name; the same holds for 804 and for sign status 20.
                operation = ApplicationDelegate.getString(R.string.flow_activity_due_today);
                break;
            case 802:
                operation = ApplicationDelegate.getString(R.string.started_the_meet, senderName);
                break;
            case 803:
                operation = ApplicationDelegate.getString(R.string.ended_the_meet, senderName);
                break;
            case 805:
                operation = ApplicationDelegate.getString(R.string.canceled_the_meet, senderName);
                break;
            case 804:
                operation = ApplicationDelegate.getString(R.string.Msg_Recording_Ready_in_Flow);
                break;
            case 806:
                operation = ApplicationDelegate.getString(R.string.Msg_Rename_Meet, senderName);
                break;
            case 801:
                operation = ApplicationDelegate.getString(R.string.Msg_Reschedule_in_Flow, senderName);
                break;
            case 1200:
                int signStatus = feed.getSignatureFile().getSignStatus();
                // sign status: 0 = initial, 20 = waiting to sign, 30 = signed, 40 = declined
                switch (signStatus) {
                    case 0:
                        // An initial sign status yields text only once the feed's signee has
                        // completed; otherwise operation stays null.
                        if (feed.getSignee().isCompleted()) {
                            operation = ApplicationDelegate.getString(R.string.signed_a_file, senderName);
                        }
                        break;
                    case 20:
                        operation = ApplicationDelegate.getString(R.string.Created_a_document_to_sign);
                        break;
                    case 30:
                        // A signed file names the actor only when the feed is self-signed;
                        // otherwise a neutral completion sentence is used.
                        operation = feed.isSelfSigned() ? ApplicationDelegate.getString(R.string.signed_a_file, senderName) :
                                ApplicationDelegate.getString(R.string.Signature_of_this_document_completed);
                        break;
                    case 40:
                        operation = ApplicationDelegate.getString(R.string.decline_to_sign, senderName);
                        break;
                }
                break;
            case 1201:
                operation = ApplicationDelegate.getString(R.string.deleted_a_file, senderName);
                break;
            case 1202:
                operation = ApplicationDelegate.getString(R.string.Msg_Flow_Rename_File, senderName);
                break;
            default:
                operation = null;
                break;
        }
        return operation;
    }

    /**
     * Builds the text for transaction feeds by type code. Unknown types, and cases that break out
     * of the switch without a message, return an empty string. Each branch returns directly, so a
     * break is reached only when a branch finds nothing to say, e.g. a null transaction in 1222 or
     * missing steps in a 1225 file request.
     */
    public static String getTransFeedContent(BinderFeed feed) {
        String senderName;

        int feedType = feed.getType();
        switch (feedType) {
            case 1222:
                // transaction updated feed
                BinderTransaction transaction = feed.getTransaction();
                if (transaction != null) {
                    // Type 10 has text only for transaction status 30 or 40. Any other status
                    // breaks out and yields an empty string.
                    if (transaction.getType() == 10) {
                        if (transaction.getStatus() == 30) {
                            return (ApplicationDelegate.getString(R.string.Approval_completed));
                        } else if (transaction.getStatus() == 40) {
                            return (ApplicationDelegate.getString(R.string.Approval_canceled));
                        }
                    } else if (transaction.getType() == 20) {
                        return (ApplicationDelegate.getString(R.string.Acknowledgement_completed));
                    } else if (transaction.getType() == 30) {
                        // For type 30, any step list on the feed, even an empty one, selects the
                        // ready-for-review text over completed.
                        if (feed.getSteps() != null) {
                            return (ApplicationDelegate.getString(R.string.File_Request_ready_for_review));

                        } else {
                            return (ApplicationDelegate.getString(R.string.File_Request_completed));
                        }
                    } else {
                        List<BinderTransaction.Step> stepList = feed.getSteps();
                        // Other types show the display status carried by the feed, unless the feed
                        // reports a status-only update that also carries steps. optString gives an
                        // empty string when the object has no text key, so the sentence can end
                        // with an empty value.
                        if (!feed.isOnlyTransactionStatusUpdated() || stepList == null) {
                            JSONObject displayStatus = feed.getTransactionDisplayStatus();
                            if (displayStatus != null) {
                                String displayStatusMessage = displayStatus.optString("text");
                                return (ApplicationDelegate.getString(R.string.Transaction_Updated, displayStatusMessage));
                            }
                        }
                        return "";
                    }
                }
                break;
            case 1225: {
                senderName = BinderFeedUtil.getActorFullName(feed);
                // From here on, the actor reads as the You string when the feed was sent by the
                // current user.
                if (feed.isSentFromMyself()) {
                    senderName = ApplicationDelegate.getString(R.string.You);
                }
                boolean isFileRequest = feed.getTransaction().getType() == 30;
                boolean isAck = feed.getTransaction().getType() == 20;
                boolean isApproval = feed.getTransaction().getType() == 10;
                if (isFileRequest) {
                    List<BinderTransaction.Step> stepList = feed.getSteps();
                    // A file-request message needs both steps and step logs on the feed; otherwise
                    // the case breaks and returns an empty string.
                    if (!CollectionUtil.isEmpty(stepList) && !CollectionUtil.isEmpty(feed.getStepLogs())) {
                        BinderTransaction.Step step = stepList.get(0);
                        // Only the feed's first step is looked up in the transaction's full step
                        // list. Index 0 is treated as the submission, and any other index,
                        // including -1 when the step is not found there, is reported as a review.
                        int stepIndex = feed.getTransaction().getSteps().indexOf(step);
                        if (stepIndex == 0) {
                            int count = BinderFeedUtil.getSubmitFileCount(feed, feed.getTransaction());
                            // A count of 0 gives wording with no number, 1 gives the singular
                            // form, and larger counts pass the number in; for example, 3 fills
                            // submitted_x_file with 3.
                            if (count == 0) {
                                return (ApplicationDelegate.getContext().getResources().getString(R.string.x_submitted_files, senderName));
                            } else {
                                if (count == 1) {
                                    return (ApplicationDelegate.getContext().getResources().getString(R.string.submitted_1_file, senderName));
                                } else {
                                    return (ApplicationDelegate.getContext().getResources().getString(R.string.submitted_x_file, senderName, count));
                                }
                            }
                        } else {
                            return (ApplicationDelegate.getString(R.string.x_reviewed, feed.isSentFromMyself() ? ApplicationDelegate.getString(R.string.You) : senderName));
                        }
                    }
                } else if (isAck || isApproval) {
                    String msg = BinderFeedUtil.getSubmittedFeedMsgForAction(feed);
                    return (msg);
                } else {
                    String submitMsg = BinderFeedUtil.getSubmittedFeedMsg(feed);
                    // Sender and message are joined with a single space, e.g. sender <name> and
                    // message <msg> give "<name> <msg>".
                    return (String.format("%1$s %2$s", senderName, submitMsg));
                }
                break;
            }
            case 1229: {
                senderName = BinderFeedUtil.getActorFullName(feed);
                senderName = feed.isSentFromMyself() ? ApplicationDelegate.getString(R.string.You) : senderName;
                return (ApplicationDelegate.getString(R.string.x_reopened, senderName));
            }
            case 1230: {
                senderName = BinderFeedUtil.getActorFullName(feed);
                // An expiry date of 0 is taken to mean the due date was cleared.
                long dueDate = feed.getExpiryDate();
                senderName = feed.isSentFromMyself() ? ApplicationDelegate.getString(R.string.You) : senderName;
                if (dueDate == 0) {
                    return (ApplicationDelegate.getString(R.string.removed_the_due_date_, senderName));
                } else {
                    String dueDateStr = null;
                    // A date falling today shows the localized today word instead of a formatted
                    // date.
                    if (DateFormatUtil.isToday(dueDate)) {
                        dueDateStr = ApplicationDelegate.getString(R.string.today);
                    } else {
                        dueDateStr = DateFormatNewUtil.formatDate(dueDate, false);
                    }
                    // The current user's form omits the name, so senderName is used only in the
                    // other branch.
                    if (feed.isSentFromMyself()) {
                        return (ApplicationDelegate.getString(R.string.You_have_set_a_due_date, dueDateStr));
                    } else {
                        return (ApplicationDelegate.getString(R.string.x_has_set_a_due_date, senderName, dueDateStr));
                    }
                }
            }
            case 1227: {
                BinderTransaction feedTransaction = feed.getTransaction();
                String expiredMsg = null;
                // A non-null transaction with a non-zero type gets a due-date sentence built from
                // the feed's expiry date. A missing transaction, or type 0, gets the generic
                // expired text.
                if (feedTransaction != null && feedTransaction.getType() != 0) {
                    long dueDate = feed.getExpiryDate();
                    if (DateFormatUtil.isToday(dueDate)) {
                        expiredMsg = ApplicationDelegate.getString(R.string.This_is_due_today);
                    } else {
                        expiredMsg = ApplicationDelegate.getString(R.string.This_was_due_on, DateFormatNewUtil.formatDate(dueDate, false));
                    }
                } else {
                    expiredMsg = ApplicationDelegate.getString(R.string.Transaction_expired);
                }
                return (expiredMsg);
            }
        }
        return "";
    }

    /**
     * Shows a fixed expired-transaction alert with a single dismiss button. The listener's cancel
     * callback is empty, so closing the dialog triggers nothing further.
     */
    public static void showExpiredDialog(Context context) {
        MXAlertDialog.showAlert(context,
                context.getString(R.string.The_transaction_has_expired),
                context.getString(R.string.No_action_can_be_performed),
                R.string.Dismiss,
                new MXAlertDialog.OnAlertDialogListener() {
                    @Override
                    public void onCancelled() {
                    }
                });
    }
}
