/*
 * Binds one flow transaction into a list row: creator and time, expiry date, title, subtitle,
 * either rich-text content or a rendered card, a status badge, and the step area, which each
 * subclass rebuilds in `reloadSteps`. Action buttons send taps to `onActionButtonClick`, which
 * chooses one of three paths. Status 50 shows the expired dialog. Mandatory-read attachments open
 * an attachments screen and store the step, action and view, so `doActionAfterReadAttachment` can
 * finish the action later. Otherwise `performAction` replaces the buttons with a processing view
 * and passes the step action to `TransactionProcessor`. Every bind reads the shared `mBaseObject`
 * and refreshes the views from it.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.util.CollectionUtil;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.TransactionButton;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.flow.transaction.detail.TransactionProcessor;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderFlowUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.PostActivityUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderTransactionVO;
import com.belrazo.binder.ui.widget.ProcessingView;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.binder.ui.widget.TransactionStatusView2;
import com.belrazo.cards.CardsFactory;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import java.util.List;

import org.parceler.Parcels;

public abstract class TransactionViewHolder extends BaseFlowDetailsViewHolder<BinderTransaction> {
    /**
     * Rich-text view for plain content; it can be absent from a subclass layout, so each use
     * checks it for null first.
     */
    private final FlexibleRichTextView mContentRichTextView;
    private LinearLayout mCardLayout;

    protected boolean mIsFromOverView;
    protected ViewGroup mTransactionAttachmentLayout;
    protected LinearLayout mAttachmentListLayout;


    protected TextView mExpiryDateTv;
    protected LinearLayout mStepsLayout;
    protected TextView mTitleTv;
    protected TextView mSubtitleTv;
    protected TransactionStatusView2 mStatusView2;
    protected TextView mProgressCountTv;
    protected TransactionProgressView mTransactionProgressView;
    protected LinearLayout mButtonsLayout;
    protected LinearLayout mButtonsLayout2;
    protected ProcessingView mProcessingView;
    protected TextView mApprovedTv;

    /**
     * Set when a direct action starts, and while it is true further direct clicks return early;
     * nothing in this class clears it, so another direct action needs it reset from outside.
     */
    public boolean isButtonClicked = false;
    protected boolean mIsActionProcessing = false;

    /**
     * Looked up again on each bind, keyed by the transaction's object id.
     */
    protected ChatControllerImpl mChatController;

    protected TransactionButtonActions mTransactionButtonActionsListener;

    /**
     * Caches the row's views once per holder, wires long presses on the content through to the
     * row, and keeps the row hidden until a bind supplies a transaction.
     */
    public TransactionViewHolder(Context context, View itemView, OnItemClickListener listener, TransactionButtonActions transactionButtonActionsListener, boolean isFromOverView) {
        super(context, itemView, listener);
        mIsFromOverView = isFromOverView;
        mTransactionButtonActionsListener = transactionButtonActionsListener;
        mTransactionAttachmentLayout = ((ViewGroup) itemView.findViewById(R.id.layout_transaction_attachment));
        mAttachmentListLayout = (LinearLayout) itemView.findViewById(R.id.layout_transaction_attachment_list);
        mExpiryDateTv = (TextView) itemView.findViewById(R.id.tv_expiry_date);

        mContentRichTextView = (FlexibleRichTextView) itemView
                .findViewById(R.id.tv_transaction_content);
        if (mContentRichTextView != null) {
            mContentRichTextView.setImgClickable(true);
            mContentRichTextView
                    .setTextColor(ApplicationDelegate.getColor(R.color.flow_text_color_1));
            mContentRichTextView.setButtonStyle(201);

            // Content width is the screen width less 16dp on each side; for example, a 1080px-wide
            // screen at density 3 gives 1080 - 96 = 984px.
            mContentRichTextView.setContentWidth((int) UIDevice.getScreenSize(mContext).width
                    - UIDevice.dip2px(context, 16 + 16));
            mContentRichTextView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
                @Override
                public void onMxButtonClick(View view) {
                }

                @Override
                public void onImgClick(ImageView view) {
                }

                @Override
                public void onAttClick(Attachment att) {
                }

                @Override
                public void onQuoteButtonClick(View view, boolean isInSubQuote) {
                }

                // A long press on the rich-text root is replayed on the whole row, so the row's
                // own long-click handling still runs over the content; returning true consumes the
                // event.
                @Override
                public boolean onRootViewLongClick(View view) {
                    if (itemView != null) {
                        itemView.performLongClick();
                    }
                    return true;
                }

                @Override
                public void onRootViewClick(View view) {
                }

            });
            // Same forwarding for long presses that land on the text view itself rather than its
            // root.
            mContentRichTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemView != null) {
                        itemView.performLongClick();
                    }
                    return true;
                }
            });
        }

        mStepsLayout = (LinearLayout) itemView.findViewById(R.id.step_container);
        mTitleTv = (TextView) itemView.findViewById(R.id.tv_title);
        mSubtitleTv = (TextView) itemView.findViewById(R.id.tv_subtitle);
        mStatusView2 = (TransactionStatusView2) itemView.findViewById(R.id.tran_status);
        if (mStatusView2 != null) {
            mStatusView2.setBackgroundResource(R.drawable.bg_transaction_detail_display_status);
        }

        mProgressCountTv = (TextView) itemView.findViewById(R.id.progress_count);
        mTransactionProgressView = (TransactionProgressView) itemView.findViewById(R.id.transaction_progress);
        mButtonsLayout = (LinearLayout) itemView.findViewById(R.id.layout_buttons);
        mButtonsLayout2 = (LinearLayout) itemView.findViewById(R.id.layout_buttons_2);
        mCardLayout = (LinearLayout) itemView.findViewById(R.id.layout_card);
        mProcessingView = (ProcessingView) itemView.findViewById(R.id.processingView);
        mApprovedTv = (TextView) itemView.findViewById(R.id.tv_approved);
        // Stays hidden when `onBindViewHolder` finds no transaction, because only that path sets
        // it visible.
        itemView.setVisibility(View.GONE);
    }

    /**
     * Sets the name bold before filling in the creator and creation time, so the style applies to
     * the text that follows.
     */
    private void bindCreatorAndTime() {
        if (mNameAndTimeTextView != null) {
            mNameAndTimeTextView.setNameTextBold(true);
        }
        setCreatorAndTime(mBaseObject.getCreator(), mBaseObject.getCreatedTime());
    }

    /**
     * A null or empty card string means plain content goes in the rich-text view and the card
     * container is hidden; any other value is rendered as a card and the text view is hidden.
     */
    private void bindContent() {
        String card = mBaseObject.getCard();
        if (TextUtils.isEmpty(card)) {
            if (mContentRichTextView != null) {
                mContentRichTextView.setVisibility(View.VISIBLE);
                mContentRichTextView.setText(mBaseObject.getContent());
            }
            if (mCardLayout != null) {
                mCardLayout.setVisibility(View.GONE);
            }
        } else {
            if (mContentRichTextView != null) {
                mContentRichTextView.setVisibility(View.GONE);
            }
            // The branding colour is set before `createDetailView`, so the new card is built with
            // the organisation's colour.
            CardsFactory.setBrandingColor(OrgBranding.getInstance().getBrandingColor());

            View v = CardsFactory.createDetailView(mContext, card, true, null);
            if (mCardLayout != null) {
                // Holders are reused, so old children are cleared first; otherwise a rebind would
                // stack a second card under the first.
                mCardLayout.removeAllViews();
                mCardLayout.addView(v);
                mCardLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the subtitle only when it has text; an empty or null subtitle hides the view, so a
     * reused row does not keep stale text.
     */
    private void bindSubtitle() {
        if (!TextUtils.isEmpty(mBaseObject.getSubtitle())) {
            if (mSubtitleTv != null) {
                mSubtitleTv.setText(mBaseObject.getSubtitle());
                mSubtitleTv.setVisibility(View.VISIBLE);
            }
        } else {
            if (mSubtitleTv != null) {
                mSubtitleTv.setVisibility(View.GONE);
            }
        }
    }

    private void bindTitle() {
        if (mTitleTv != null) {
            mTitleTv.setText(mBaseObject.getTitle());
        }
    }

    /**
     * Adds one row for a reference, built from only its first file entry; a null reference or one
     * with no files adds nothing. The row is added to the list before it is filled in.
     */
    protected void addAttachmentItem(BinderReference ref) {
        EntityBase attachment = null;
        if (ref != null) {
            List<EntityBase> files = ref.getFiles();
            if (files != null && !files.isEmpty()) {
                attachment = files.get(0);
            }
        }

        if (attachment == null) {
            return;
        }

        View itemView = LayoutInflater.from(mContext).inflate(R.layout.mx_item_transaction_attachments, null);
        mAttachmentListLayout.addView(itemView);
        TextView name = (TextView) itemView.findViewById(R.id.tv_name);
        ImageView thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);

        BinderPage page = null;
        String fileName = null;
        // A file shows its first page as the thumbnail; a page is its own thumbnail. Either way,
        // the entity's own name comes first.
        if (attachment instanceof BinderFile) {
            BinderFile file = (BinderFile) attachment;
            page = file.getFirstPage();
            fileName = file.getName();
        } else if (attachment instanceof BinderPage) {
            page = (BinderPage) attachment;
            fileName = page.getName();
        }

        // When the entity has no name, the default name comes from the page; if that is also
        // empty, the label is cleared so a reused row shows no stale name.
        if (TextUtils.isEmpty(fileName)) {
            fileName = BinderPageUtil.getDefaultFileName(page);
        }

        if (!TextUtils.isEmpty(fileName)) {
            name.setText(fileName);
        } else {
            name.setText("");
        }

        // Final copy of the entity, so the click listener below reports the same item that this
        // row shows.
        final EntityBase clickedItem = attachment;
        // With no page to draw, the row shows a generic icon chosen from the file's extension
        // instead.
        if (page != null) {
            MXImageLoader.loadPageThumbnailForSmallIcon(page, thumbnail, R.drawable.ic_file_generic);
        } else {
            BinderFile file = (BinderFile) attachment;
            int res = BinderFileUtil.getFileTypeIcon(CoreFileUtil.getFileExtension(file));
            thumbnail.setImageResource(res);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionListener != null) {
                    mActionListener.onTransactionAttachmentItemClick(clickedItem);
                }
            }
        });
    }

    /**
     * Resumes the action that `openMandatoryReadAttachment` stored, once the required attachments
     * have been read; it uses whatever step, action and view were stored last. It does not check
     * or set `isButtonClicked`.
     */
    public void doActionAfterReadAttachment() {
        performAction(pendingActionView, mDoActionStep, mDoActionStepAction);
    }

    /**
     * Pending step, action and triggering view, written by `openMandatoryReadAttachment` and read
     * by `doActionAfterReadAttachment`.
     */
    protected BinderTransaction.Step mDoActionStep;
    protected BinderTransaction.StepAction mDoActionStepAction;
    private View pendingActionView;

    /**
     * Status 50 only shows the expired dialog. If this step action needs attachments read first,
     * it opens them, and the guard flag is not touched. Otherwise the first click sets
     * `isButtonClicked` and runs the action, and later clicks are ignored.
     */
    protected void onActionButtonClick(TransactionButton button, BinderTransaction transaction, BinderTransaction.Step step, BinderTransaction.StepAction action) {
        // handle expiry
        if (transaction.getStatus() == 50) {
            BinderFlowUtil.showExpiredDialog(mContext);
        } else {
            List<BinderTransaction.MandatoryReadAttachment> mandatoryReadAttachments = transaction.getMandatoryReadAttachments(step, action);
            if (mandatoryReadAttachments != null && !mandatoryReadAttachments.isEmpty()) {
                openMandatoryReadAttachment(button, transaction, step, action);
            } else {
                if (isButtonClicked) {
                    return;
                }
                isButtonClicked = true;
                performAction(button, step, action);
            }
        }
    }

    /**
     * Runs the base bind first, then fills the row only when a transaction is present.
     * `reloadSteps` goes last, so subclasses see the status and content already bound.
     */
    @Override
    public void onBindViewHolder(int index) {
        super.onBindViewHolder(index);
        if (mBaseObject != null) {
            mChatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(mBaseObject.getObjectId(), "ChatController");
            itemView.setVisibility(View.VISIBLE);
            bindCreatorAndTime();
            setExpiryDate();
            bindTitle();
            bindSubtitle();
            bindContent();
            updateStatus();
            reloadSteps();
        }
    }

    /**
     * Subclasses rebuild the step list and action buttons for the current `mBaseObject` here;
     * `setTransactionStepsForVersion1Data` is one available building block.
     */
    public abstract void reloadSteps();

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    /**
     * Stores the pending step, action and view first, so the action can be resumed after the
     * attachments screen. It then passes a parcelled copy of the transaction, the step id, the
     * action id and the overview flag to `TransactionAttachmentsFragment`, shown through
     * `MXStackActivity`.
     */
    public void openMandatoryReadAttachment(View view, BinderTransaction transaction, BinderTransaction.Step step, BinderTransaction.StepAction action) {
        // must read before perform action
        mDoActionStep = step;
        mDoActionStepAction = action;
        pendingActionView = view;
        Bundle bundle = new Bundle();
        BinderTransactionVO vo = new BinderTransactionVO();
        vo.copyFrom(mBaseObject);

        bundle.putParcelable("arg_binder_transaction", Parcels.wrap(vo));
        bundle.putString("arg_transaction_step_id", step.getId());
        bundle.putString("arg_transaction_stepaction_id", action.mId);
        bundle.putBoolean("extra_is_from_transaction_overview",mIsFromOverView);

        UIDevice.showAdaptiveUI(mContext, MXStackActivity.class, TransactionAttachmentsFragment.class.getName(), bundle);
    }

    /**
     * Callback for step actions, which carry a colour, and for reopening a step.
     */
    public static interface TransactionButtonActions {
        void onAction(BinderTransaction.Step step, BinderTransaction.StepAction action, int color);

        void onReopen(BinderTransaction.Step step);
    }

    /**
     * An expiry of zero or less counts as none and hides the label; a positive value is formatted
     * as a date and time into the expiry string.
     */
    protected void setExpiryDate() {
        long expiryDate = mBaseObject.getExpiryDate();
        if (mExpiryDateTv != null) {
            mExpiryDateTv.setVisibility(expiryDate > 0 ? View.VISIBLE : View.GONE);
        }
        if (expiryDate > 0) {
            if (mExpiryDateTv != null) {
                mExpiryDateTv.setText(ApplicationDelegate.getString(R.string.Expiry_Date_, DateFormatUtil.formatDateTime(expiryDate, false)));
            }
        }
    }

	/**
	 * Passed to the processor only for version-200 transactions.
	 */
	private TransactionProcessor.IProcessListener processListener;

	public void setIProcessListener(TransactionProcessor.IProcessListener listener) {
		processListener = listener;
	}

    /**
     * `refList` must be non-null, since its size is read before any check. The attachment list is
     * emptied and rebuilt with one row per reference; the section is hidden when the list is
     * empty.
     */
    public void setTransactionAttachment(List<BinderReference> refList) {
        if(refList.size()>0){
            mTransactionAttachmentLayout.setVisibility(View.VISIBLE);
        }else {
            mTransactionAttachmentLayout.setVisibility(View.GONE);
        }
        if (mAttachmentListLayout != null) {
            mAttachmentListLayout.removeAllViews();
        }

        List<BinderReference> attachmentList = refList;
        if (attachmentList != null && !attachmentList.isEmpty()) {
            for (BinderReference ref : attachmentList) {
                addAttachmentItem(ref);
            }
        }
    }

    /**
     * Derives progress and the action area from the steps. Steps with the same order number form
     * one group, numbered from 1 as the order number changes between steps. A step counts as
     * completed if it has any action log. The pending group is the order number of the first step
     * with no log, and `myStepIndex` is the 1-based position of the first step assigned to the
     * current user.
     */
    public void setTransactionStepsForVersion1Data() {
        List<BinderTransaction.Step> steps = mBaseObject.getSteps();

        int pendingOrderNumber = Integer.MIN_VALUE;
        int myOrderNumber = Integer.MIN_VALUE;
        int completedCount = 0;
        int i = 0;
        int pendingStepIndex = 0;
        int myStepIndex = 0;
        int index = 0;
        int indexTemp = Integer.MIN_VALUE;
        for (BinderTransaction.Step step : steps) {
            i++;
            List<BinderTransaction.ActionLog> actionLogs = step.getActionLogs();
            BinderTransaction.ActionLog actionLog = null;
            if (!CollectionUtil.isEmpty(actionLogs)) {
                actionLog = actionLogs.get(actionLogs.size() - 1);
            }

            if (actionLog != null) {
                completedCount++;
            } else {
                if (pendingOrderNumber == Integer.MIN_VALUE) {
                    pendingOrderNumber = step.getOrderNumber();
                    pendingStepIndex = i;
                }
            }

            BinderMember assignee = step.getAssignee();
            if (assignee != null && assignee.isMyself()) {
                if (myOrderNumber == Integer.MIN_VALUE) {
                    myOrderNumber = step.getOrderNumber();
                    myStepIndex = i;
                }
            }

            // Example with order numbers [1,1,2] and only the first step logged: the group numbers
            // are 1,1,2, the pending order is 1, `pendingStepIndex` ends as group 1 rather than
            // position 2, and progress reads 1/3.
            if (step.getOrderNumber() != indexTemp) {
                index += 1;
                indexTemp = step.getOrderNumber();
            }

            // Replaces the position stored above with the group number of the pending order, so
            // `pendingStepIndex` ends up counting groups rather than steps.
            if (step.getOrderNumber() == pendingOrderNumber) {
                pendingStepIndex = index;
            }
        }

        mTransactionProgressView.setMaxNum(steps.size());
        mTransactionProgressView.setProgressNum(completedCount);
        mTransactionProgressView.setStartAngle(-90);

        // Status 50 shows the canceled label in place of a count. Otherwise the ring is done only
        // when every step is completed, so an empty step list counts as done and reads "0/0".
        if (mBaseObject.getStatus() == 50) // canceled
        {
            mTransactionProgressView.setStatus(TransactionProgressView.Status.CANCEL);
            mProgressCountTv.setText(mContext.getString(R.string.Canceled));
            mProgressCountTv.setTextColor(mContext.getResources().getColor(R.color.transaction_rejected_border));
        } else {
            if (completedCount == steps.size()) {
                mTransactionProgressView.setStatus(TransactionProgressView.Status.DONE);
            } else {
                mTransactionProgressView.setStatus(TransactionProgressView.Status.PROGRESS);
            }

            mProgressCountTv.setText(completedCount + "/" + steps.size());
            mProgressCountTv.setTextColor(mContext.getResources().getColor(R.color.transaction_expired_border));
        }

        // Actions are offered only when a step is still pending, the user's first assigned step
        // has the same order number, and the status is 10. The buttons then come from that
        // assigned step, taken from its 1-based position.
        boolean canDoAction = pendingOrderNumber != Integer.MIN_VALUE && pendingOrderNumber == myOrderNumber;
        if (canDoAction && mBaseObject.getStatus() == 10) {
            mButtonsLayout.setVisibility(View.VISIBLE);

            BinderTransaction.Step step = steps.get(myStepIndex - 1);
            updateActionButtons(mBaseObject, step, mBaseObject.getStatus() == 10);
        } else {
            mButtonsLayout.setVisibility(View.GONE);
        }

        // The group numbering is recomputed in a second pass, so each step view receives its own
        // group number together with the pending order and pending group.
        if (mStepsLayout != null) {
            mStepsLayout.removeAllViews();
            index = 0;
            indexTemp = Integer.MIN_VALUE;
            for (BinderTransaction.Step step : steps) {
                if (step.getOrderNumber() != indexTemp) {
                    index += 1;
                    indexTemp = step.getOrderNumber();
                }

                BinderFlowUtil.addTransStepView2(mContext, mStepsLayout, mBaseObject, step, pendingOrderNumber, index, pendingStepIndex, true);
            }
        }
    }

    /**
     * Rebuilds the buttons from scratch, one per action of the step, in the step's own order. Each
     * button carries its action as a tag, and every button shares the same enabled state.
     */
    public void updateActionButtons(final BinderTransaction transaction, final BinderTransaction.Step step, boolean enable) {
        mButtonsLayout2.removeAllViews();

        for (final BinderTransaction.StepAction action : step.getActions()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_transaction_details_action_button, null, false);
            TransactionButton button = (TransactionButton) view.findViewById(R.id.btn_action_1);
            button.setUIStyle(action.mStyle);
            button.setText(action.mText);
            button.setTag(action);
            button.setEnabled(enable);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionButtonClick(button, transaction, step, action);
                }
            });

            mButtonsLayout2.addView(view);
        }

        mButtonsLayout2.setVisibility(View.VISIBLE);
    }

    /**
     * Status 50 forces the expired style. Otherwise the badge shows only when a display status
     * exists and has text; a missing status or empty text hides it.
     */
    protected void updateStatus() {
        if (mBaseObject != null && mStatusView2 != null) {
            if (mBaseObject.getStatus() == 50) {
                mStatusView2.setVisibility(View.VISIBLE);
                mStatusView2.setExpiredStyle();

            } else {
            BinderTransaction.DisplayStatus displayStatus = mBaseObject.getDisplayStatus();

            if (displayStatus != null) {
                if (TextUtils.isEmpty(displayStatus.mText)) {
                    mStatusView2.setVisibility(View.GONE);
                } else {
                    mStatusView2.setVisibility(View.VISIBLE);
                    mStatusView2.setStatus(displayStatus);
                }
            } else {
                mStatusView2.setVisibility(View.GONE);
            }
        }

        }
    }

    /**
     * The processing state is shown before dispatch. Version-200 transactions use `processV2` with
     * the progress listener, and every other version uses `process`. The click activity is logged
     * after either path.
     */
    private void performAction(View v, final BinderTransaction.Step step, final BinderTransaction.StepAction action) {
        showProcessingState(v);
        // perform action
        if (mBaseObject.getVersion() == 200) {
            TransactionProcessor.getInstance().processV2(mBaseObject, step, action, processListener);
        } else {
            TransactionProcessor.getInstance().process(mBaseObject, step, action);
        }


        PostActivityUtil.postTransactionButtonClickActivityLog(mBaseObject);
    }

    /**
     * Removes and hides the action buttons, so no further taps reach them, and starts the
     * processing animation in their place.
     */
    private void showProcessingState(View v) {
        mButtonsLayout2.removeAllViews();
        mButtonsLayout2.setVisibility(View.GONE);
        mProcessingView.setVisibility(View.VISIBLE);
        mProcessingView.startAnimator();
    }
}
