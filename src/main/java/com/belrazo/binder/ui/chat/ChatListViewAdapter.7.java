package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Adapter for chat feed rows. It also serves as the click and long-click listener for row views.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View
        .OnClickListener, View.OnLongClickListener {

    private static final String TAG;

    private Context context;

    private static final ForegroundColorSpan colorSpan;

    private int outgoingBackgroundColor = OrgBranding.getInstance()
            .getOutgoingMsgBackgroundColor();
    private int incomingBackgroundColor = OrgBranding.getInstance()
            .getIncomingMsgBackgroundColor();

    /**
     * Zero means no color has been set. bindNoteTitle falls back to grey resources while these
     * stay 0, so a real color value of 0 can't be told apart from unset.
     */
    private int myTextColor = 0;
    private int mineTextColor = 0;
    private int mineSpanColor = 0;
    private int expandedCount = 0;
    private int linkColor = 0;
    private int badgeColor = 0;
    private int dueColor = 0;
    private int otherTextColor = 0;
    private int incomingSpanColor = 0;

    /**
     * Selects which icon getFeedTypeIcon puts in place of a text tag.
     */
    enum FeedKind {
        QUOTE, FILE, MEET, TODO, TRANSACTION
    }

    /**
     * Fills the progress area of a transaction feed. A non-null display status takes priority and
     * skips all step counting. Otherwise status 50 shows the expired style, 30 and 40 show a fixed
     * icon, and any other status is worked out from the steps.
     */
    private void bindTransactionProgress(final ViewHolder holder, final DecoratedFeed decoratedFeed) {
        BinderFeed feed = decoratedFeed.getOriginalFeed();

        BinderTransaction tran = feed.getTransaction();
        int status = tran.getStatus();

        String stepInfo1 = null;
        String stepInfo2 = null;

        BinderTransaction.DisplayStatus displayStatus = tran.getDisplayStatus();
        if (displayStatus != null) {
            if (holder.transactionStatusView != null) {
                holder.transactionStatusView.setVisibility(View.VISIBLE);
                holder.transactionStatusView.setStatus(displayStatus);
            }
        } else {
            switch (status) {
                case 50:
                    // expired
                    if (holder.transactionStatusView != null) {
                        holder.transactionStatusView.setVisibility(View.VISIBLE);
                        holder.transactionStatusView.setExpiredStyle();
                    }
                    break;
                case 30:
                case 40:
                    if (holder.transInfoLayout != null) {
                        holder.transInfoLayout.setVisibility(View.VISIBLE);
                    }
                    holder.transactionProgressView.setVisibility(View.GONE);
                    holder.tranProgressIv.setVisibility(View.VISIBLE);
                    int resID = R.drawable.ic_trans_canceled;
                    stepInfo2 = "";
                    if (status == 30) {
                        stepInfo1 = ApplicationDelegate.getString(R.string.Completed);
                        resID = R.drawable.ic_trans_completed;
                    } else if (status == 40) {
                        stepInfo1 = ApplicationDelegate.getString(R.string.Canceled);
                        resID = R.drawable.ic_trans_canceled;
                    }
                    holder.tranProgressIv.setImageResource(resID);
                    if (holder.transProcessLayout != null) {
                        holder.transProcessLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    if (holder.transInfoLayout != null) {
                        holder.transInfoLayout.setVisibility(View.VISIBLE);
                    }
                    if (holder.transactionStatusView != null) {
                        holder.transactionStatusView.setVisibility(View.GONE);
                    }
                    holder.transactionProgressView.setVisibility(View.VISIBLE);
                    holder.tranProgressIv.setVisibility(View.GONE);

                    List<BinderTransaction.Step> steps = tran.getSteps();
                    // Integer.MIN_VALUE means "not found" for both leftIndex and myStepOrder.
                    // Every later test relies on this sentinel, so a real order number must never
                    // equal it.
                    int leftIndex = Integer.MIN_VALUE;
                    int bfIndex = 0;
                    int myIndex = 0;
                    int myStepOrder = Integer.MIN_VALUE;
                    boolean hasFinishedStep = false;
                    int currIndex = 0;
                    // currIndex is 1-based, so myIndex and bfIndex are 1-based too and must be
                    // read back as steps.get(index - 1).
                    for (BinderTransaction.Step step : steps) {
                        currIndex++;
                        switch (step.getStatus()) {
                            // steps still waiting for input
                            case 0:
                            case 10:
                            case 50:
                                // The first waiting step in list order sets leftIndex. Later
                                // waiting steps with the same order number count as the same
                                // group, so bfIndex ends at the last one of that group. For
                                // example, waiting steps at positions 2 and 3 with equal order
                                // give bfIndex 3.
                                if (leftIndex == Integer.MIN_VALUE || leftIndex == step.getOrderNumber()) {
                                    leftIndex = step.getOrderNumber();
                                    bfIndex = currIndex;
                                }
                                break;
                            case 30:
                                hasFinishedStep = true;
                                break;
                        }

                        BinderMember assignee = step.getAssignee();
                        if (assignee != null && assignee.isMyself()) {
                            // myStepOrder starts at my first assigned step. It moves to a later
                            // one only when the step it currently points at has status 20, 30 or
                            // 40. Each move is judged against the step chosen last, not the step
                            // just before.
                            if (myStepOrder == Integer.MIN_VALUE) {
                                myStepOrder = step.getOrderNumber();
                                myIndex = currIndex;
                            } else {
                                // move on to my next step only once my previous one is finished
                                if (steps.get(myIndex - 1).getStatus() == 20
                                        || steps.get(myIndex - 1).getStatus() == 30
                                        || steps.get(myIndex - 1).getStatus() == 40) {
                                    myStepOrder = step.getOrderNumber();
                                    myIndex = currIndex;
                                }
                            }
                        }
                    }

                    // DONE when no step is waiting, DISABLE when none is mine, PROGRESS otherwise.
                    TransactionProgressView.Status progressStatus = leftIndex == Integer.MIN_VALUE ?
                            TransactionProgressView.Status.DONE
                            : myStepOrder == Integer.MIN_VALUE ?
                            TransactionProgressView.Status.DISABLE : TransactionProgressView.Status.PROGRESS;
                    int done_num = 0;
                    int beforeCount = 0;
                    for (BinderTransaction.Step step : steps) {
                        if (step.getStatus() != 0 && step.getStatus() != 10 && step.getStatus() != 50) {
                            done_num++;
                        } else if (myStepOrder != Integer.MIN_VALUE && myStepOrder > step.getOrderNumber()) {
                            beforeCount++;
                        }
                    }

                    // This is set visible before the branch below, which may hide it again when it
                    // is my turn.
                    holder.transProcessLayout.setVisibility(View.VISIBLE);
                    String content1 = ApplicationDelegate.getString(R.string.In_Progress);
                    String content2 = null;
                    if (myStepOrder == Integer.MIN_VALUE) {
                        // When nothing is waiting, the counter shows all steps as done. With 5
                        // steps and none waiting it reads "5/5". With 2 of 5 past the waiting
                        // statuses it reads "2/5".
                        String unReadCount = leftIndex == Integer.MIN_VALUE ? steps.size() + "" : done_num + "";
                        content2 = unReadCount + "/" + steps.size();
                    } else {
                        if (leftIndex == Integer.MIN_VALUE)
                            content2 = ApplicationDelegate.getString(R.string.Youre_done_);
                        else {
                            if (myStepOrder == leftIndex) {
                                if (steps.get(myIndex - 1).getStatus() == 20) {
                                    content2 = ApplicationDelegate.getString(R.string.Youre_done_);
                                } else if (steps.get(myIndex - 1).getStatus() == 30) {
                                    content2 = ApplicationDelegate.getString(R.string.Youre_done_);
                                } else {
                                    holder.transProcessLayout.setVisibility(View.GONE);
                                    if (holder.reviewButton != null) {
                                        // The review button appears only while the transaction
                                        // status is 10. The feed is stored in its tag for the
                                        // click handler.
                                        holder.reviewButton.setVisibility(status == 10 ? View.VISIBLE : View.GONE);
                                        holder.reviewButton.setTag(decoratedFeed);
                                        // Type 30 with the current group ending at list position 2
                                        // gets the confirm label instead of the waiting label.
                                        if (tran.getType() == 30 && bfIndex == 2) {
                                            holder.reviewButton.setText(context.getString(R.string.Review_Confirm));
                                        } else
                                            holder.reviewButton.setText(context.getString(R.string.Waiting_on_your_input));
                                    }
                                }
                            } else {
                                if (myStepOrder > leftIndex) {
                                    content2 = ApplicationDelegate.getString(R.string.before_you, beforeCount);
                                } else {
                                    content2 = ApplicationDelegate.getString(R.string.Youre_done_);
                                }
                            }
                        }
                    }

                    holder.transactionProgressView.setMaxNum(steps.size());
                    // Once nothing is waiting, progress is drawn full at steps.size(), whatever
                    // done_num holds.
                    holder.transactionProgressView.setProgressNum(leftIndex == Integer.MIN_VALUE ? steps.size() : done_num);
                    holder.transactionProgressView.setStartAngle(-90f);
                    holder.transactionProgressView.setStatus(progressStatus);
                    stepInfo1 = content1;
                    stepInfo2 = content2;
                    break;
            }
        }

        // A null value leaves that view's current text and visibility as they were.
        if (stepInfo1 != null && holder.transactionStepInfo1 != null)
            holder.transactionStepInfo1.setText(stepInfo1);
        if (stepInfo2 != null && holder.transactionStepInfo2 != null) {
            holder.transactionStepInfo2.setVisibility(View.VISIBLE);
            holder.transactionStepInfo2.setText(stepInfo2);
        }
    }

    /**
     * Variant of bindTransactionProgress. Here a step counts as done when it has at least one
     * action log, not by its status, and my step is always the first one assigned to me.
     */
    private void bindTransactionInfo(final ViewHolder holder, final DecoratedFeed decoratedFeed) {
        BinderFeed feed = decoratedFeed.getOriginalFeed();

        BinderTransaction tran = feed.getTransaction();
        int status = tran.getStatus();

        String stepInfo1 = null;
        String stepInfo2 = null;

        // Any status of 30 or above is treated as finished, so the step list is not read at all.
        if (status >= 30) {
            BinderTransaction.DisplayStatus displayStatus = tran.getDisplayStatus();
            if (displayStatus != null) {
                holder.transactionStatusView.setVisibility(View.VISIBLE);
                holder.transactionStatusView.setStatus(displayStatus);
            }

            holder.transactionProgressView.setVisibility(View.GONE);
            holder.tranProgressIv.setVisibility(View.VISIBLE);
            // The canceled icon stays the default for 40, 50 and any other status above 30. Only
            // 30 switches to the completed icon.
            int resID = R.drawable.ic_trans_canceled;
            if (status == 30) {
                stepInfo1 = ApplicationDelegate.getString(R.string.Process_completed);
                stepInfo2 = ApplicationDelegate.getString(R.string.No_action_required);
                resID = R.drawable.ic_trans_completed;
            } else if (status == 40) {
                stepInfo1 = ApplicationDelegate.getString(R.string.Process_canceled);
                stepInfo2 = ApplicationDelegate.getString(R.string.No_action_allowed);
                holder.transactionStatusView.setCanceledStyle();
            } else if (status == 50) {
                stepInfo1 = ApplicationDelegate.getString(R.string.Process_canceled);
                stepInfo2 = ApplicationDelegate.getString(R.string.No_action_allowed);
                holder.transactionStatusView.setExpiredStyle();
            }
            holder.tranProgressIv.setImageResource(resID);
        } else {
            holder.transactionStatusView.setVisibility(View.GONE);
            holder.transactionProgressView.setVisibility(View.VISIBLE);
            holder.tranProgressIv.setVisibility(View.GONE);

            List<BinderTransaction.Step> steps = tran.getSteps();
            int leftIndex = Integer.MIN_VALUE;
            int myIndex = 0;
            int myStepOrder = Integer.MIN_VALUE;

            int doneStepCount = 0;
            int currIndex = 0;
            for (BinderTransaction.Step step : steps) {
                currIndex++;

                List<BinderTransaction.ActionLog> actionLogs = step.getActionLogs();
                BinderTransaction.ActionLog lastActionLog = null;
                if (actionLogs != null && actionLogs.size() > 0)
                    lastActionLog = actionLogs.get(actionLogs.size() - 1);
                // Only the presence of a last log matters here; its content is never read. An
                // empty or null log list leaves the step waiting.
                if (lastActionLog != null) {
                    doneStepCount++;
                } else {
                    if (leftIndex == Integer.MIN_VALUE || leftIndex == step.getOrderNumber()) {
                        leftIndex = step.getOrderNumber();
                    }
                }

                BinderMember assignee = step.getAssignee();
                if (assignee != null && assignee.isMyself()) {
                    // Unlike bindTransactionProgress, my step never moves past the first one
                    // assigned to me.
                    if (myStepOrder == Integer.MIN_VALUE) {
                        myStepOrder = step.getOrderNumber();
                        myIndex = currIndex;
                    }
                }
            }

            TransactionProgressView.Status progressStatus = leftIndex == Integer.MIN_VALUE ?
                    TransactionProgressView.Status.DONE : myStepOrder == Integer.MIN_VALUE ? TransactionProgressView.Status
                    .DISABLE : TransactionProgressView.Status.PROGRESS;

            // steps without an action log that come before my step
            int beforeCount = 0;
            for (BinderTransaction.Step step : steps) {
                List<BinderTransaction.ActionLog> actionLogs = step.getActionLogs();
                BinderTransaction.ActionLog lastActionLog = null;
                if (actionLogs != null && actionLogs.size() > 0)
                    lastActionLog = actionLogs.get(actionLogs.size() - 1);
                if (lastActionLog == null && myStepOrder != Integer.MIN_VALUE) {
                    if (myStepOrder > step.getOrderNumber()) {
                        beforeCount++;
                    }
                }
            }

            if (leftIndex == Integer.MIN_VALUE) {
                stepInfo1 = ApplicationDelegate.getString(R.string.Process_completed);
                stepInfo2 = ApplicationDelegate.getString(R.string.No_action_required);
            } else {
                if (myStepOrder == Integer.MIN_VALUE) {
                    stepInfo1 = ApplicationDelegate.getString(R.string.In_progress_);
                    // Remaining is steps.size() minus steps with logs. For example, 5 steps with 2
                    // logged gives 3.
                    stepInfo2 = ApplicationDelegate.getString(R.string.remaining, steps.size() - doneStepCount);
                } else {
                    if (myStepOrder == leftIndex) {
                        if (steps.get(myIndex - 1).getStatus() == 20) {
                            stepInfo1 = ApplicationDelegate.getString(R.string.Youre_done);
                            stepInfo2 = ApplicationDelegate.getString(R.string.remaining, steps.size() - doneStepCount);
                        } else if (steps.get(myIndex - 1).getStatus() == 20) {
                            stepInfo1 = ApplicationDelegate.getString(R.string.Canceled);
                            stepInfo2 = ApplicationDelegate.getString(R.string.Process_canceled);
                        } else {
                            stepInfo1 = ApplicationDelegate.getString(R.string.Its_your_turn);
                            stepInfo2 = ApplicationDelegate.getString(R.string.Waiting_on_your_input);
                            if (holder.reviewButton != null) {
                                holder.reviewButton.setVisibility(status == 10 ? View.VISIBLE : View.GONE);
                                holder.reviewButton.setTag(decoratedFeed);
                            }
                        }
                    } else {
                        if (myStepOrder > leftIndex) {
                            stepInfo1 = ApplicationDelegate.getString(R.string.Awaiting_Input);
                            stepInfo2 = ApplicationDelegate.getString(R.string.before_you, beforeCount);
                        } else {
                            stepInfo1 = ApplicationDelegate.getString(R.string.Youre_done);
                            stepInfo2 = ApplicationDelegate.getString(R.string.remaining, steps.size() - doneStepCount);
                        }
                    }
                }
            }

            holder.transactionProgressView.setMaxNum(steps.size());
            holder.transactionProgressView.setProgressNum(leftIndex == Integer.MIN_VALUE ? steps.size() : doneStepCount);
            holder.transactionProgressView.setStartAngle(-90f);
            holder.transactionProgressView.setStatus(progressStatus);
        }

        // Null and empty strings both leave the existing text untouched.
        if (!TextUtils.isEmpty(stepInfo1) && holder.transactionStepInfo1 != null)
            holder.transactionStepInfo1.setText(stepInfo1);
        if (!TextUtils.isEmpty(stepInfo2) && holder.transactionStepInfo2 != null) {
            holder.transactionStepInfo2.setVisibility(View.VISIBLE);
            holder.transactionStepInfo2.setText(stepInfo2);
        }
    }

    /**
     * Returns early when there is no feed, no flow, or the flow is not based on a UserBinder. In
     * those cases replyTitle is left unchanged.
     */
    private void bindFlowName(final ViewHolder holder, final DecoratedFeed decoratedFeed, final Context context) {
        if (decoratedFeed == null)
            return;

        BinderFeed feed = decoratedFeed.getOriginalFeed();
        BinderFlow flow = feed.getFlow();
        if (flow == null)
            return;

        UserBinder binder = null;
        EntityBase baseObject = flow.getBaseObject();
        if (baseObject instanceof UserBinder) {
            binder = (UserBinder) baseObject;
        }
        if (binder == null)
            return;

        String txt = binder.getName();
        if (!TextUtils.isEmpty(txt)) {
            // The 9-character "[ICONTAG]" placeholder is swapped for an icon span. The span bounds
            // are indexOf plus 9, so the tag text and the 9 must change together.
            txt = "[ICONTAG] " + txt.replaceAll("\n", "");
            SpannableString ss = new SpannableString(txt);
            ss.setSpan(getFeedTypeIcon(decoratedFeed, FeedKind.MEET), txt.indexOf("[ICONTAG]"),
                    txt.indexOf("[ICONTAG]") + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (holder.replyTitle != null) {
                if (!TextUtils.isEmpty(ss)) {
                    holder.replyTitle.setText(ss);
                } else
                    holder.replyTitle.setText("");
            }
        }
    }

    /**
     * The page is looked up only when the feed has a signature file. Otherwise both are passed to
     * the preview as null.
     */
    private void bindSignature(final ViewHolder holder, final DecoratedFeed decoratedFeed) {
        BinderFeed originFeed = decoratedFeed.getOriginalFeed();

        SignatureFile signedFile = originFeed.getSignatureFile();
        BinderPage page = null;
        if (signedFile != null) {
            page = originFeed.getFirstPage();
        }

        bindReplyPagePreview(holder, signedFile, page, true);
    }

    private void bindNoteTitle(final ViewHolder holder, final DecoratedFeed decoratedFeed) {
        // filename is dereferenced on the next line, so a null file name throws here.
        String filename = BinderFeedUtil.getFileName(decoratedFeed.getOriginalFeed());
        filename = "[TAGICON] " + filename.replaceAll("\n", "");
        String result = ApplicationDelegate.getString(R.string.Updated_a_note_, filename);

        int textCl = 0;
        int fileNCl = 0;
        if (decoratedFeed.isMyself()) {
            textCl = mineTextColor;
            fileNCl = mineSpanColor;
        } else {
            textCl = otherTextColor;
            fileNCl = incomingSpanColor;
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(result);
        int start = result.indexOf("[TAGICON]");
        int end = result.indexOf("[TAGICON]") + 9;
        ssb.setSpan(getFeedTypeIcon(decoratedFeed, FeedKind.FILE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan greenSpan = new ForegroundColorSpan(fileNCl == 0 ? ApplicationDelegate.getColor
                (R.color.mxGrey40) : fileNCl);
        // This assumes the formatted string ends with the tagged file name, so only the text
        // before it gets the span color. For example, a 30-character result with a 15-character
        // tagged name colors characters 0 to 15.
        ssb.setSpan(greenSpan, 0, result.length() - filename.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.title.setText(ssb);
        holder.title.setTextColor(textCl == 0 ? context.getResources().getColor(R.color.mxGrey60) : textCl);
    }

    private void bindTransactionTitle(final ViewHolder holder, final DecoratedFeed feed, BinderTransaction
            tran) {
        if (holder.replyTitle != null) {
            holder.replyTitle.setVisibility(View.VISIBLE);
            String title = tran.getTitle();
            // A null or empty title sets "" so the holder does not keep text from an earlier
            // binding.
            if (!TextUtils.isEmpty(title))
                holder.replyTitle.setText(title);
            else
                holder.replyTitle.setText("");
        }
    }

    private void bindFlowFile(final ViewHolder holder, final DecoratedFeed decoratedFeed, final Context context) {
        if (decoratedFeed == null)
            return;
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        BinderFlow flow = feed.getFlow();
        if (flow == null)
            return;
        BinderFile resource = null;
        BinderPage page = null;
        EntityBase baseObject = flow.getBaseObject();
        String filename = "";
        // For a page base, page.getFile() is dereferenced directly, so a page without a file
        // throws before the null check below.
        if (baseObject instanceof BinderFile) {
            resource = (BinderFile) baseObject;
            page = resource.getFirstPage();
            filename = resource.getName();
        } else if (baseObject instanceof BinderPage) {
            page = (BinderPage) baseObject;
            resource = page.getFile();
            filename = resource.getName();
        }

        UserObject creator = null;
        if (page != null) {
            creator = page.getCreator();
        }

        // The creator comes from the first page when it has one, and falls back to the file's
        // original resource. The warning is logged only when no file was found at all.
        if (creator == null && resource != null) {
            BinderResource originalResource = resource.getOriginalResource();
            if (originalResource != null)
                creator = originalResource.getCreator();
        } else if (resource == null) {
            Log.w(TAG, "setFlowBaseFile: file not exist!");
        }

        setReplyTitle(holder, filename, true);

        if (holder.objectOwner != null) {
            String name = UserNameUtil.getActorFullName(creator);
            // The owner line is hidden when no creator name can be built, including when creator
            // is null.
            holder.objectOwner.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(name))
                holder.objectOwner.setText(ApplicationDelegate.getString(R.string.Uploaded_by_, name));
        }
        bindReplyPagePreview(holder, resource, page, true);
    }

    /**
     * Comment text is bound before the comment itself.
     */
    private void bindFlow(final ViewHolder holder, final DecoratedFeed decoratedFeed, final Context context) {
        bindFlowCommentText(holder, decoratedFeed, context);

        bindComment(holder, decoratedFeed);
    }

    private void bindTodo(final ViewHolder holder, final DecoratedFeed decoratedFeed) {
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        FeedKind type = null;
        String content = "";
        long date = 0;
        int len = 0;
        boolean complete = false;
        if (feed.getType() == 610) {
            //ActivityTodo
            type = FeedKind.TODO;
            String namne = feed.getActivityTodo().getName();
            // The leading space separates the due text from the tag. len is the name length alone,
            // so the strikethrough covers just the name at the end of the text.
            content = " [ICONTAG] " + namne;
            date = feed.getTodoDueDate();
            complete = feed.getActivityTodo().isCompleted();
            len = namne.length();
        } else {
            //Flow
            BinderFlow flow = feed.getFlow();
            if (flow != null) {
                date = feed.getDueDate();
                type = FeedKind.TODO;
                String name = flow.getName();
                complete = flow.isCompleted();
                len = name.length();
                if (type != null) {
                    content = " [ICONTAG] " + name;
                } else {
                    content = " " + name;
                }

            }
        }

        String dueDate = context.getString(R.string.due_x, AndroidUtils.formatDueDate(date));

        String text = dueDate + content;

        SpannableString ss = new SpannableString(text);
        if (type != null)
            ss.setSpan(getFeedTypeIcon(decoratedFeed, type), text.indexOf("[ICONTAG]"),
                    text.indexOf("[ICONTAG]") + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan greenSpan = new ForegroundColorSpan(ApplicationDelegate.getColor(R.color
                .mxGrey40));
        // Grey covers only the due text. For example, a 10-character due text plus " [ICONTAG]
        // Pay" (14 characters) gives a 24-character text: grey spans 0 to 10, the icon 11 to 20,
        // and the strikethrough 21 to 24.
        ss.setSpan(greenSpan, 0, text.length() - content.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (complete) {
            ss.setSpan(new StrikethroughSpan(), text.length() - len,
                    text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (holder.text != null) {
            // Limits the row to two lines, whatever the name length.
            holder.text.setMaxLines(2);
            holder.text.setText(ss);
        }
    }

}
