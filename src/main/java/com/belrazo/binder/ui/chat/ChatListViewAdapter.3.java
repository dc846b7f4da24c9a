package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DateFormatNewUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter for the chat list. Views are recycled, so every bind path must set or hide each view it
 * touches.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * The branding color is read once, when the adapter is created.
     */
    private int incomingMsgBackgroundColor = OrgBranding.getInstance().getIncomingMsgBackgroundColor();
    private int firstState = 0;
    private int secondState = 0;
    private int thirdState = 0;
    private int fourthState = 0;
    private int fifthState = 0;
    private int sixthState = 0;
    private int seventhState = 0;
    private int eighthState = 0;
    private int ninthState = 0;
    private int tenthState = 0;
    private int eleventhState = 0;
    private int twelfthState = 0;
    private int thirteenthState = 0;
    /**
     * The transaction bind methods read strings and colors from this field, not from their context
     * argument, so it must be set before any transaction row is bound.
     */
    private Context context2;
    private ChatConfig chatConfig;

    enum FeedKind {
        QUOTE,
        FILE,
        MEET,
        TODO,
        TRANSACTION;
    }

    /**
     * Binds the reply header for a signature file. It returns quietly on a null feed, a null flow,
     * or a base object that is not a SignatureFile, leaving the views as bindFeed left them.
     */
    private void bindSignatureFeed(final ViewHolder holder, final DecoratedFeed feed, final Context context) {
        if (feed == null) {
            return;
        }
        BinderFlow flow = feed.getOriginalFeed().getFlow();
        if (flow == null) {
            return;
        }
        SignatureFile file = null;
        EntityBase baseObject = flow.getBaseObject();
        if (baseObject instanceof SignatureFile) {
            file = (SignatureFile) baseObject;
        }
        if (file == null) {
            return;
        }
        String name = file.getName();
        if (!TextUtils.isEmpty(name)) {
            // An empty name keeps whatever title the reset left.
            setReplyTitle(holder, name, true);
        }

        BinderFile binderFile = (BinderFile) baseObject;
        BinderPage firstPage = binderFile.getFirstPage();
        BinderMember creator = file.getCreator();
        final TextView objectOwner = holder.objectOwner;
        if (objectOwner != null) {
            objectOwner.setVisibility(View.VISIBLE);
            String full_name = UserNameUtil.getActorFullName(creator);
            final String createdBy = ApplicationDelegate.getString(R.string.Created_by_, full_name);
            objectOwner.setText(createdBy);
        }
        // reply page preview
        bindReplyPagePreview(holder, binderFile, firstPage, false);
    }

    /**
     * Binds the header for a transaction flow. It exits early on a null feed, a null flow, or a
     * base object that is not a transaction.
     */
    private void bindTransactionHeader(final ViewHolder holder, final DecoratedFeed feed, final Context context) {
        if (feed == null) {
            return;
        }
        BinderFlow flow = feed.getOriginalFeed().getFlow();

        if (flow == null) {
            return;
        }
        BinderTransaction transaction = null;
        EntityBase baseObject = flow.getBaseObject();
        if (baseObject instanceof BinderTransaction) {
            transaction = (BinderTransaction) baseObject;
        }
        if (transaction == null) {
            return;
        }

        String desc = transaction.getTitle();
        if (holder.replyTitle != null) {
            if (!TextUtils.isEmpty(desc)) {
                holder.replyTitle.setText(desc);
            } else {
                // Cleared explicitly so a recycled row never shows an earlier title.
                holder.replyTitle.setText("");
            }
        }
        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.VISIBLE);
            // The null background drops the page frame behind the type icon.
            holder.picContainer.setBackgroundDrawable(null);
        }

        // transaction types: 10 approval, 20 acknowledgement, 30 file request
        if (holder.pic != null) {
            if (transaction.getType() == 10) {
                holder.pic.setImageResource(R.drawable.ic_action_type_approval);
            } else if (transaction.getType() == 20) {
                holder.pic.setImageResource(R.drawable.ic_action_type_ackownledgement);
            } else if (transaction.getType() == 30) {
                holder.pic.setImageResource(R.drawable.ic_action_type_file_request);
            } else {
                // Any other transaction type falls back to the generic transaction icon.
                holder.pic.setImageResource(R.drawable.ic_trans_logo);
            }
            holder.pic.setVisibility(View.VISIBLE);
        }

        final TextView objectOwner = holder.objectOwner;
        if (objectOwner != null) {
            objectOwner.setVisibility(View.VISIBLE);
            String full_name = UserNameUtil.getMemberFullName(transaction.getCreator());
            final String createdBy = ApplicationDelegate.getString(R.string.Created_by_, full_name);
            objectOwner.setText(createdBy);
        }
    }

    /**
     * Every optional view is hidden or reset first, then the feed type picks the bind path. Feed
     * types with no case keep that reset state.
     */
    private void bindFeed(final ViewHolder holder, final DecoratedFeed feed, final Context context) {
        // hide audio view
        holder.audioContainer.setVisibility(View.GONE);
        // hide attachment
        holder.attachmentContainer.setVisibility(View.GONE);
        // hide reply comment button
        holder.replyComment.setVisibility(View.GONE);
        // The tag is set on every bind so a recycled button never carries an earlier row's feed.
        holder.replyComment.setTag(feed);

        if (holder.pbSending != null) {
            // Feeds not yet confirmed by the server keep the sending spinner visible.
            if (feed.getOriginalFeed().isServerFeed()) {
                holder.pbSending.setVisibility(View.GONE);
            } else {
                holder.pbSending.setVisibility(View.VISIBLE);
            }
        }

        if (holder.pic != null) {
            holder.pic.setVisibility(View.GONE);
        }

        if (holder.objectOwner != null) {
            holder.objectOwner.setVisibility(View.GONE);
        }
        if (holder.picContainer != null) {
            holder.picContainer.setVisibility(View.GONE);
            // Restores the page frame that bindTransactionHeader clears with null, so a recycled
            // row starts with the frame.
            holder.picContainer.setBackgroundDrawable(ApplicationDelegate.getDrawable(R.drawable.reply_feed_page_container_bg));
        }
        if (holder.replyTitle != null) {
            // Re-applied on each bind because the title view is shared across feed types.
            holder.replyTitle.setEllipsize(TextUtils.TruncateAt.END);
        }
        if (holder.attachmentDeleteTv != null) {
            holder.attachmentDeleteTv.setVisibility(View.GONE);
        }

        if (holder.positionCommentPreview != null) {
            holder.positionCommentPreview.setVisibility(View.GONE);
        }
        BinderFeed binderFeed = feed.getOriginalFeed();

        switch (binderFeed.getType()) {
            // Flow feeds dispatch on the base object type of the flow. A missing flow or an
            // unlisted type leaves the row in its reset state.
            case 102:
                BinderFlow flow = binderFeed.getFlow();
                if (flow == null) {
                    break;
                }
                int flowType = flow.getBaseObjectType();
                switch (flowType) {
                    case 10:
                        bindCommentFeed(holder, feed, context);
                        break;
                    case 70:
                        bindFlow(holder, feed, context);
                        break;
                    case 20:
                        bindFileFeed(holder, feed, context);
                        break;
                    case 60:
                        bindReferenceFeed(holder, feed, context);
                        break;
                    case 50:
                        bindCollectionFeed(holder, feed, context);
                        break;
                    case 80:
                        bindPlainFeed(holder, feed, context);
                        break;
                }
                break;
            case 260:
                // Only position-comment replies are bound for this feed type; other feeds of this
                // type stay reset.
                if (binderFeed.isPositionCommentReplyFeed()) {
                    bindPositionCommentReplyFeed(holder, feed, context);
                }
                break;
        }

    }

    private void bindFileFeed(final ViewHolder holder, final DecoratedFeed feed, final Context context) {
        // The file part is bound before the comment text.
        bindFlowFile(holder, feed, context);
        bindComment(holder, feed);
    }

    private void bindPositionCommentReplyFeed(final ViewHolder holder, final DecoratedFeed feed, final Context context) {
        bindPositionComment(holder, feed, context);
        bindComment(holder, feed);
    }

    private void bindReferenceFeed(final ViewHolder holder, final DecoratedFeed feed, final Context context) {
        bindFlowName(holder, feed, context);
        bindBinderComment(holder, feed);
    }

    private void bindCollectionFeed(final ViewHolder holder, final DecoratedFeed feed, final Context context) {
        bindSignatureFeed(holder, feed, context);
        bindBinderComment(holder, feed);
    }

    private void setFileTitle(final ViewHolder holder, final DecoratedFeed feed, final Context context) {
        if (holder.title != null && feed != null) {
            String title = BinderFeedUtil.getFileName(feed.getOriginalFeed());
            holder.title.setText(title);
        }
    }

    private void bindTodoFeed(final ViewHolder holder, final DecoratedFeed feed, final Context context) {
        BinderTodo todo = feed.getOriginalFeed().getTodo();
        if (todo == null) {
            return;
        }
        setTodoTitle(holder, feed, todo.getName(), todo.isCompleted());
    }

    /**
     * Fills the transaction summary for the lifecycle feed types. Title and icon start enabled,
     * and only the deleted case turns them off.
     */
    private void bindTransactionInfo2(ViewHolder holder, DecoratedFeed feed) {
        BinderTransaction transaction = feed.getOriginalFeed().getTransaction();
        BinderFeed feed2 = feed.getOriginalFeed();
        // title
        if (holder.transactionTitle != null) {
            if (transaction != null) {
                holder.transactionTitle.setText(transaction.getTitle());
            }
            holder.transactionTitle.setEnabled(true);
        }
        // icon
        if (holder.transactionIcon != null) {
            holder.transactionIcon.setEnabled(true);
        }
        // time
        if (holder.transactionTime != null) {
            // Shows only the time of day of the feed timestamp.
            String text = DateFormatUtil.formatOnlyTime(feed2.getTimestamp());
            holder.transactionTime.setText(text);
        }
        // content
        switch (feed2.getType()) {
            // A missing transaction leaves title and info as they were, apart from the time.
            case 1225:
                // title
                if (transaction == null) {
                    break;
                }
                bindTransactionTitle(holder, feed, transaction);
                // info
                if (transaction.getType() == 0) {
                    String submittedMsg = BinderFeedUtil.getSubmittedFeedMsg(feed2);
                    if (holder.transactionInfo != null) {
                        holder.transactionInfo.setText(String.format("%1$s %2$s",
                                feed.getOriginalFeed().isSentFromMyself() ? context2.getString(R.string.You)
                                        : BinderFeedUtil.getActorFullName(feed2), submittedMsg));
                    }
                } else {
                    String submittedMsgForAction = BinderFeedUtil.getSubmittedFeedMsgForAction(feed2);
                    if (holder.transactionInfo != null) {
                        holder.transactionInfo.setText(submittedMsgForAction);
                    }
                }
                break;
            case 1222:
                // title
                if (transaction == null) {
                    break;
                }
                bindTransactionTitle(holder, feed, transaction);
                // info

                List<BinderTransaction.Step> steps = feed2.getSteps();

                if (transaction.getType() == 10) {
                    // Approval statuses other than 30 and 40 leave the info text unchanged.
                    if (feed2.getTransactionStatus() == 30) {
                        if (holder.transactionInfo != null) {
                            holder.transactionInfo.setText(context2.getString(R.string.Approval_completed));
                        }
                    } else if (feed2.getTransactionStatus() == 40) {
                        if (holder.transactionInfo != null) {
                            holder.transactionInfo.setText(context2.getString(R.string.Approval_canceled));
                        }
                    }
                } else if (transaction.getType() == 20) {
                    if (holder.transactionInfo != null) {
                        holder.transactionInfo.setText(context2.getString(R.string.Acknowledgement_completed));
                    }
                } else if (transaction.getType() == 30) {
                    // Any non-null steps list, even an empty one, counts as ready for review.
                    if (feed2.getSteps() != null) {
                        if (holder.transactionInfo != null) {
                            holder.transactionInfo.setText(context2.getString(R.string.File_Request_ready_for_review));
                        }
                        break;
                    } else {
                        if (holder.transactionInfo != null) {
                            holder.transactionInfo.setText(context2.getString(R.string.File_Request_completed));
                        }
                    }
                } else {
                    // This break skips the display-status text below, so the action-required line
                    // wins whenever the status was updated and steps exist.
                    if (feed2.isTransactionStatusUpdated() && steps != null) {
                        String[] usernameArray = new String[steps.size()];
                        int[] index = {0};
                        // A one-element array serves as the counter because a lambda can only
                        // capture effectively final locals. Two steps give "@<first assignee>
                        // @<second assignee>", joined with single spaces.
                        steps.forEach(s -> usernameArray[index[0]++] = String.format("@%s", UserNameUtil.getMemberFullName(s.getAssignee())));
                        String action_req = ApplicationDelegate.getString(R.string.Main_Chat_Transaction_Action_Required, String.join(" ", usernameArray));
                        if (holder.transactionInfo != null) {
                            holder.transactionInfo.setText(action_req);
                        }
                        break;
                    }
                    JSONObject jsonObject = feed2.getTransactionDisplayStatus();
                    if (jsonObject != null) {
                        String updateText = ApplicationDelegate.getString(R.string.Transaction_Updated, jsonObject.optString("text"));
                        if (holder.transactionInfo != null) {
                            holder.transactionInfo.setText(updateText);
                        }
                    }
                }
                break;
            // Title and type come from the feed rather than the transaction, so this case does not
            // need a transaction object. Title and icon are disabled here and re-enabled at the
            // top on the next bind.
            case 1221:
                if (holder.transactionTitle != null) {
                    holder.transactionTitle.setText(feed2.getTransactionTitle());
                    holder.transactionTitle.setEnabled(false);
                }
                if (holder.transactionIcon != null) {
                    holder.transactionIcon.setEnabled(false);
                }
                String actor;
                if (feed.getOriginalFeed().isSentFromMyself()) {
                    actor = context2.getString(R.string.You);
                } else {
                    actor = BinderFeedUtil.getActorFullName(feed2);
                }
                // info
                int transactionType = feed2.getTransactionType();
                // Transaction types other than 10, 20 and 30 leave the info text empty rather than
                // stale.
                String deleted = "";
                if (transactionType == 10) {
                    deleted = ApplicationDelegate.getString(R.string.Deleted_Transaction_Approval, actor);
                } else if (transactionType == 20) {
                    deleted = ApplicationDelegate.getString(R.string.Deleted_Transaction_Acknowledgement, actor);
                } else if (transactionType == 30) {
                    deleted = ApplicationDelegate.getString(R.string.Deleted_Transaction_File_Request, actor);
                }
                if (holder.transactionInfo != null) {
                    holder.transactionInfo.setText(deleted);
                }
                break;
            case 1229:
                // title
                if (transaction == null) {
                    break;
                }
                bindTransactionTitle(holder, feed, transaction);
                // info
                if (holder.transactionInfo != null) {
                    String reopenedBy = feed.getOriginalFeed().isSentFromMyself() ? context2.getString(R.string.You)
                            : BinderFeedUtil.getActorFullName(feed2);
                    holder.transactionInfo.setText(context2.getString(R.string.x_reopened_a_File_Request, reopenedBy));
                }
                break;
            case 1227:
                if (transaction == null) {
                    break;
                }
                bindTransactionTitle(holder, feed, transaction);

                String dueText;
                // Type 0 transactions always show the expired text; other types show "due today"
                // or the formatted due date.
                if (transaction.getType() != 0) {
                    final long dueDate = feed2.getExpiryDate();
                    dueText = DateFormatUtil.isToday(dueDate) ? ApplicationDelegate.getString(R.string.Due_today) :
                            ApplicationDelegate.getString(R.string.Due_on_x, DateFormatNewUtil.formatDate(dueDate, false));
                } else {
                    dueText = ApplicationDelegate.getString(R.string.Transaction_expired);
                }

                if (holder.transactionInfo != null) {
                    holder.transactionInfo.setText(dueText);
                }

                break;
        }

    }

    private void bindTransactionDetails(final ViewHolder holder, DecoratedFeed decoratedFeed, Context ctx) {
        // Reset runs before the null check, so a recycled row is cleared even when this feed has
        // no transaction.
        resetTransactionViews(holder, decoratedFeed, ctx);
        BinderTransaction transaction = decoratedFeed.getOriginalFeed().getTransaction();
        if (transaction == null) {
            return;
        }
        bindTransactionProgress(holder, decoratedFeed);
        if (transaction.getType() == 10) {
            // Only types 10, 20 and 30 set the type icon and label; other types keep the previous
            // values.
            holder.transTypeIv.setImageResource(R.drawable.ic_action_type_approval);
            holder.type.setText(context2.getString(R.string.Approval));
        } else if (transaction.getType() == 20) {
            holder.transTypeIv.setImageResource(R.drawable.ic_action_type_ackownledgement);
            holder.type.setText(context2.getString(R.string.Acknowledgement));
        } else if (transaction.getType() == 30) {
            holder.transTypeIv.setImageResource(R.drawable.ic_action_type_file_request);
            holder.type.setText(context2.getString(R.string.File_Request));
        }

        List<BinderReference> referenceList = transaction.getReferences();
        // File request transactions (type 30) never show attachment details, whatever references
        // they carry.
        if (referenceList.isEmpty() || transaction.getType() == 30) {
            holder.attachmentIcon.setVisibility(View.GONE);
            holder.attachmentName.setVisibility(View.GONE);
            holder.attachmentCount.setVisibility(View.GONE);
            holder.attachmentSpace.setVisibility(View.GONE);
        } else {
            holder.attachmentSpace.setVisibility(View.VISIBLE);
            // Only the first file of the first reference is named; any further references appear
            // only in the count.
            List<EntityBase> referenceFiles = referenceList.get(0).getFiles();
            EntityBase firstFile = null;
            if (referenceFiles != null && !referenceFiles.isEmpty()) {
                firstFile = referenceFiles.get(0);
            }
            BinderPage firstPage = null;
            String fileName = null;
            if (firstFile != null) {
                if (firstFile instanceof BinderFile) {
                    firstPage = ((BinderFile) firstFile).getFirstPage();
                    fileName = ((BinderFile) firstFile).getName();
                } else if (firstFile instanceof BinderPage) {
                    firstPage = (BinderPage) firstFile;
                    fileName = firstPage.getName();
                }
                if (TextUtils.isEmpty(fileName)) {
                    // web clip pages are named after their host
                    if (firstPage.getType() == 60) {
                        // Web clip pages (type 60) with no name show the host of their URL.
                        Uri uri = Uri.parse(firstPage.getUrl());
                        fileName = uri.getHost();
                    } else {
                        fileName = BinderPageUtil.getDefaultFileName(firstPage);
                    }
                }
                // showing attachment info
                holder.attachmentIcon.setVisibility(View.VISIBLE);
                holder.attachmentName.setVisibility(View.VISIBLE);
                holder.attachmentName.setText(fileName);
            }
            if (referenceList.size() > 1) {
                holder.attachmentCount.setVisibility(View.VISIBLE);
                // Eleven or more references show "9+" and fewer show the extra count; for example
                // 3 references show "+2" and 10 show "+9".
                if (referenceList.size() > 10) {
                    holder.attachmentCount.setText("9+");
                } else {
                    // The first reference is already named, so the count shows only the remaining
                    // ones.
                    holder.attachmentCount.setText(String.format("+%d", referenceList.size() - 1));
                }
            } else {
                holder.attachmentCount.setVisibility(View.GONE);
            }
        }

        int status = transaction.getStatus();
        final long dueDate = transaction.getExpiryDate();

        if (holder.tranExpiryDateTv != null) {
            // The due date shows only when one is set (above 0) and the status is below 30. The
            // text is still set for higher statuses, so it is ready if the view is shown again.
            holder.tranExpiryDateTv.setVisibility(((dueDate > 0L) && (status < 30)) ? View.VISIBLE : View.GONE);
        }
        if (dueDate > 0L) {
            if (holder.tranExpiryDateTv != null) {
                holder.tranExpiryDateTv.setTextColor(context2.getResources().getColor(R.color.mxCommon3_60));
                holder.tranExpiryDateTv.setText(DateFormatNewUtil.formatTransactionNewActionDueDate(context2, dueDate, status >= 30));
            }
        }
    }

    /**
     * Hides the review, status, due date, progress and info views. Title and subtitle are set only
     * when the feed has a transaction; otherwise the title view keeps its old text.
     */
    private void resetTransactionViews(final ViewHolder holder, DecoratedFeed feed, Context ctx) {
        BinderTransaction transaction = feed.getOriginalFeed().getTransaction();
        if (holder.reviewButton != null) {
            holder.reviewButton.setVisibility(View.GONE);
        }
        if (holder.transactionStatusView != null) {
            holder.transactionStatusView.setVisibility(View.GONE);
        }
        if (holder.tranExpiryDateTv != null) {
            holder.tranExpiryDateTv.setVisibility(View.GONE);
        }
        if (holder.transProcessLayout != null) {
            holder.transProcessLayout.setVisibility(View.GONE);
        }
        if (holder.transInfoLayout != null) {
            holder.transInfoLayout.setVisibility(View.GONE);
        }

        if (transaction != null) {
            if (holder.title != null) {
                holder.title.setText(transaction.getTitle());
            }

            String txtSubText = transaction.getSubtitle();
            // An empty or null subtitle hides the subtext view instead of showing a blank line.
            if (TextUtils.isEmpty(txtSubText)) {
                if (holder.subtext != null) {
                    holder.subtext.setVisibility(View.GONE);
                }
            } else {
                if (holder.subtext != null) {
                    holder.subtext.setVisibility(View.VISIBLE);
                    holder.subtext.setText(txtSubText);
                }
            }
        }
    }

}
