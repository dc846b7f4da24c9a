/*
 * Turns a transaction's raw steps into styled rows in a step list. refactoringTransactionSteps
 * groups Step objects by order number into DecoratedTransactionStep items and pairs each item with
 * the StepGroup that has the same order number. getTransStepViewType sorts such a list into one of
 * the TYPE_STEP_VIEW_* modes. addTransStepViewV3 inflates one row for one item and appends it to a
 * container. It picks the layout, name, avatar, status label, group progress and click handling
 * from that mode, the item's state, and the transaction's status and type. The two setLabel
 * overloads style the status pill, and all methods are static with no shared state.
 */
package com.belrazo.binder.ui.flow.transaction.detail;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXGroupStepsProgressView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MepTransactionUtil {
    /**
     * These are the values getTransStepViewType returns and addTransStepViewV3 takes as
     * stepViewType. The 0 returned for a null or empty list matches none of them, so it follows
     * the non-single branches, where the avatar is shown.
     */
    public static final int TYPE_STEP_VIEW_ONLY_ONE_ORDER_NUM = 1;
    public static final int TYPE_STEP_VIEW_ALL_GROUP_STEPS = 2;
    public static final int TYPE_STEP_VIEW_ALL_SINGLE_STEPS = 3;
    public static final int TYPE_STEP_VIEW_MIXED_STEPS = 4;

    /**
     * @param transaction          current transaction detail info
     * @param stepInfo             the DecoratedTransactionStep include order number and steps
     * @param currentStepOrder     current step order number for transaction
     * @param stepViewShowingOrder order number shown on the step view
     * @param stepViewType         one of the TYPE_STEP_VIEW_* values
     */
    public static void addTransStepViewV3(Context context,
                                          ViewGroup stepContainerView,
                                          BinderTransaction transaction,
                                          DecoratedTransactionStep stepInfo,
                                          int currentStepOrder,
                                          int stepViewShowingOrder,
                                          int stepSnapIndex,
                                          int stepViewType) {
        // Nothing is inflated when there is no container. stepInfo and transaction are
        // dereferenced without checks, so they must be non-null.
        if (stepContainerView == null) {
            return;
        }
        View stepView;
        // In single-order mode, a step status below 20 picks the in-progress layout with its index
        // area hidden; any other status picks the regular layout with its order number hidden. In
        // the other modes, the in-progress layout goes only to the row whose order number equals
        // currentStepOrder while the transaction status is below 30. For example, with
        // currentStepOrder 2 and status 10, row 2 gets the in-progress layout and rows 1 and 3 get
        // the regular one.
        if (stepViewType == TYPE_STEP_VIEW_ONLY_ONE_ORDER_NUM) {
            if (stepInfo.getStatus() < 20) {
                stepView = LayoutInflater.from(context).inflate(R.layout.layout_transaction_step_item_in_progress_v3, null, false);
                stepView.findViewById(R.id.layout_index).setVisibility(View.GONE);
            } else {
                stepView = LayoutInflater.from(context).inflate(R.layout.layout_transaction_step_item_v3, null, false);
                stepView.findViewById(R.id.tv_order_num).setVisibility(View.GONE);
            }
        } else if (currentStepOrder == stepInfo.getOrderNumber() && transaction.getStatus() < 30) {
            stepView = LayoutInflater.from(context).inflate(R.layout.layout_transaction_step_item_in_progress_v3, null, false);
        } else {
            stepView = LayoutInflater.from(context).inflate(R.layout.layout_transaction_step_item_v3, null, false);
        }
        // Both layouts are searched with the same IDs. findViewById returns null for an ID the
        // inflated layout lacks, and several of these views are null-checked before use below.
        TextView orderNumView = stepView.findViewById(R.id.tv_order_num);
        MXCoverView avatarView = stepView.findViewById(R.id.iv_avatar);
        NameAndTimeTextView nameView = stepView.findViewById(R.id.tv_assign_name);
        TextView approveLabelView = stepView.findViewById(R.id.trans_step_label);
        ImageView rightArrow = stepView.findViewById(R.id.iv_right);
        TextView youView = stepView.findViewById(R.id.tv_you);
        MXGroupStepsProgressView pieProgressView = stepView.findViewById(R.id.trans_group_step_progress);
        ImageView external_indicator = stepView.findViewById(R.id.external_indicator);

        // The order number is colored as in progress only for the current step, when the type is
        // non-zero and the status is below 30. This is the same status bound that picks the
        // in-progress layout.
        if (transaction.getType() != 0 &&
                currentStepOrder == stepInfo.getOrderNumber() &&
                transaction.getStatus() < 30) {
            orderNumView.setTextColor(ApplicationDelegate.getColor(R.color.transaction_progress_color));
        }
        external_indicator.setVisibility(MEPUIUtil.canShowExternalBadge(stepInfo.getAssignee()) ? View.VISIBLE : View.GONE);
        // Single-order mode reads the step's own status first. Step status 20 gives Acknowledged
        // for type 20 and Approved otherwise; 30 gives Declined for type 10 and CANCELED
        // otherwise. Any other step status falls back to the transaction status: 30, 50, 40, or
        // else In Progress. For example, step status 10 in a transaction with status 50 shows
        // Expired on a grey pill.
        if (stepViewType == TYPE_STEP_VIEW_ONLY_ONE_ORDER_NUM) {
            if (stepInfo.getAssignee().isMyself()) {
                // The " You" suffix is passed as the second value after the assignee's full name,
                // so the assignee is marked as the current user.
                nameView.setValues(UserNameUtil.getMemberFullName(stepInfo.getAssignee()), " " + context.getString(R.string.x_You_x));
            } else {
                nameView.setValues(UserNameUtil.getMemberFullName(stepInfo.getAssignee()), "");
            }
            avatarView.setVisibility(View.VISIBLE);
            MXCoverViewHelper.loadAvatar(avatarView, stepInfo.getAssignee(), false);
            if (stepInfo.getStatus() == 20) {
                if (transaction.getType() == 20) {
                    setLabel(approveLabelView, ApplicationDelegate.getString(R.string.Acknowledged),
                            ApplicationDelegate.getColor(R.color.transaction_approved_color));
                } else {
                    setLabel(approveLabelView, ApplicationDelegate.getString(R.string.Approved),
                            ApplicationDelegate.getColor(R.color.transaction_approved_color));
                }
            } else if (stepInfo.getStatus() == 30) {
                if (transaction.getType() == 10) {
                    setLabel(approveLabelView, ApplicationDelegate.getString(R.string.Declined),
                            ApplicationDelegate.getColor(R.color.transaction_canceled_color));
                } else {
                    // The four-argument setLabel keeps a separate, untinted background color. The
                    // three-argument form reuses the text color for the background.
                    setLabel(approveLabelView, ApplicationDelegate.getString(R.string.CANCELED),
                            ApplicationDelegate.getColor(R.color.mxCommon3_60),
                            ApplicationDelegate.getColor(R.color.transaction_canceled_bg_color));
                }
            } else {
                if (transaction.getStatus() == 30) {
                    if (transaction.getType() == 20) {
                        setLabel(approveLabelView, ApplicationDelegate.getString(R.string.Acknowledged),
                                ApplicationDelegate.getColor(R.color.transaction_approved_color));
                    } else {
                        setLabel(approveLabelView, ApplicationDelegate.getString(R.string.Approved),
                                ApplicationDelegate.getColor(R.color.transaction_approved_color));
                    }
                } else if (transaction.getStatus() == 50) {
                    setLabel(approveLabelView, ApplicationDelegate.getString(R.string.Expired),
                            ApplicationDelegate.getColor(R.color.mxCommon3_60),
                            ApplicationDelegate.getColor(R.color.transaction_canceled_bg_color));
                } else if (transaction.getStatus() == 40) {
                    setLabel(approveLabelView, ApplicationDelegate.getString(R.string.CANCELED),
                            ApplicationDelegate.getColor(R.color.mxCommon3_60),
                            ApplicationDelegate.getColor(R.color.transaction_canceled_bg_color));
                } else {
                    setLabel(approveLabelView, ApplicationDelegate.getString(R.string.In_Progress),
                            ApplicationDelegate.getColor(R.color.transaction_progress_color));
                }
            }
            // Single-order rows hide both the arrow and the group progress pie.
            if (rightArrow != null) {
                rightArrow.setVisibility(View.GONE);
            }
            if (pieProgressView != null) {
                pieProgressView.setVisibility(View.GONE);
            }
        } else {
            // The avatar is hidden only in all-group mode; in single-step and mixed modes it is
            // shown.
            if (stepViewType != TYPE_STEP_VIEW_ALL_GROUP_STEPS) {
                if (avatarView != null) {
                    avatarView.setVisibility(View.VISIBLE);
                }
            } else {
                if (avatarView != null) {
                    avatarView.setVisibility(View.GONE);
                }
            }

            // The printed number is stepViewShowingOrder as passed in. stepInfo.getOrderNumber()
            // is used only for comparison with currentStepOrder and for the click target.
            orderNumView.setText(String.valueOf(stepViewShowingOrder));
            // A group row shows a cover built from all assignees, the group name and a visible
            // arrow. It then shows either a pie progress or a text label.
            if (stepInfo.isStepGroup()) {
                MXCoverViewHelper.loadCover(avatarView, stepInfo.getAssignees());
                nameView.setValues(stepInfo.getGroupName(), "");
                rightArrow.setVisibility(View.VISIBLE);
                // Zero and the empty string act as "not set" markers. An empty label later selects
                // the pie, and a zero background selects the three-argument setLabel.
                int progressTextColor = 0;
                int labelBackground = 0;
                String label = "";
                // The pie compares completed against required count. Once the transaction status
                // is 30, currentProgress is raised to the required count, so 1 of 3 done shows 3
                // of 3.
                int currentProgress = stepInfo.getCompletedCount();
                // The first match wins, checked in this order: completed, canceled, transaction
                // status 30, 50, 40, then whether this is the current step. Only the canceled, 50
                // and 40 branches set a label, so those rows show a text pill in place of the pie.
                // A pending group that is not current sets only colors and keeps the pie.
                if (stepInfo.isCompleted()) {
                    progressTextColor = context.getResources().getColor(R.color.transaction_approved_color);
                    if (pieProgressView != null) {
                        pieProgressView.setState(100);
                    }
                } else if (stepInfo.isCanceled()) {
                    label = context.getString(R.string.Declined);
                    progressTextColor = context.getResources().getColor(R.color.transaction_canceled_color);
                } else if (transaction.getStatus() == 30) {
                    progressTextColor = context.getResources().getColor(R.color.transaction_approved_color);
                    if (pieProgressView != null) {
                        pieProgressView.setState(100);
                    }
                    currentProgress = stepInfo.getRequiredCount();
                } else if (transaction.getStatus() == 50) {
                    label = context.getString(R.string.Expired);
                    progressTextColor = context.getResources().getColor(R.color.color_transaction_disable);
                    labelBackground = context.getResources().getColor(R.color.transaction_canceled_bg_color);
                } else if (transaction.getStatus() == 40) {
                    label = context.getString(R.string.Canceled);
                    progressTextColor = context.getResources().getColor(R.color.color_transaction_disable);
                    labelBackground = context.getResources().getColor(R.color.transaction_canceled_bg_color);
                } else if (currentStepOrder != stepInfo.getOrderNumber()) {
                    progressTextColor = context.getResources().getColor(R.color.mxCommon3_60);
                    labelBackground = context.getResources().getColor(R.color.transaction_canceled_bg_color);
                } else if (pieProgressView != null) {
                    pieProgressView.setState(200);
                }

                if (TextUtils.isEmpty(label)) {
                    if (pieProgressView != null) {
                        pieProgressView.setVisibility(View.VISIBLE);
                        pieProgressView.setProgress(currentProgress, stepInfo.getRequiredCount());
                    }
                } else {
                    if (approveLabelView != null) {
                        approveLabelView.setVisibility(View.VISIBLE);
                        approveLabelView.setText(label);
                        if (labelBackground == 0) {
                            // A zero labelBackground here means the label color is reused for the
                            // background at low alpha.
                            setLabel(approveLabelView, label, progressTextColor);
                        } else {
                            setLabel(approveLabelView, label, progressTextColor, labelBackground);
                        }
                    }
                }
                // The "You" badge appears when the user belongs to the group, unless the pie is in
                // state 200. Its background is tinted dark yellow with a MULTIPLY filter and drawn
                // at alpha 26 of 255.
                if (stepInfo.isMyself() && pieProgressView.getState() != 200 && youView != null) {
                    youView.setVisibility(View.VISIBLE);
                    int youColor = context.getResources().getColor(R.color.mxDarkYellow);
                    Drawable drawable = youView.getBackground();
                    drawable.setColorFilter(youColor, PorterDuff.Mode.MULTIPLY);
                    drawable.setAlpha(26);
                }
                // Tapping a group row opens GroupStepsDetailFragment for this transaction, with
                // this group's order number and currentStepOrder.
                stepView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UIDevice.showAdaptiveUI(context, Navigator.getActivity(8),
                                GroupStepsDetailFragment.class.getName(), GroupStepsDetailFragment.from(transaction, stepInfo.getOrderNumber(), currentStepOrder),
                                "GroupStepsDetailFragment");
                    }
                });
            } else {
                // This branch builds a single-step row, used in all-single, mixed or zero mode,
                // with the assignee's own avatar and name.
                MXCoverViewHelper.loadAvatar(avatarView, stepInfo.getAssignee(), false);
                if (stepInfo.getAssignee().isMyself()) {
                    nameView.setValues(UserNameUtil.getMemberFullName(stepInfo.getAssignee()), " " + context.getString(R.string.x_You_x));
                } else {
                    nameView.setValues(UserNameUtil.getMemberFullName(stepInfo.getAssignee()), "");
                }
                int labelBackground = 0;
                String label;
                int labelColor;
                // The priority order is the same as for groups, but every branch here sets a
                // label. Type 30 swaps Approved for Completed and Waiting for waiting_to_review.
                // For example, a type-30 transaction with status 10, currentStepOrder 2 and this
                // row at order 3 falls through to waiting_to_review on a grey pill.
                if (stepInfo.isCompleted()) {
                    if (transaction.getType() == 30) {
                        label = context.getString(R.string.Completed);
                    } else {
                        label = context.getString(R.string.Approved);
                    }
                    labelColor = context.getResources().getColor(R.color.transaction_approved_color);
                } else if (stepInfo.isCanceled()) {
                    label = context.getString(R.string.Declined);
                    labelColor = context.getResources().getColor(R.color.transaction_canceled_color);
                } else if (transaction.getStatus() == 30) {
                    if (transaction.getType() == 30) {
                        label = context.getString(R.string.Completed);
                    } else {
                        label = context.getString(R.string.Approved);
                    }
                    labelColor = context.getResources().getColor(R.color.transaction_approved_color);
                } else if (transaction.getStatus() == 50) {
                    label = context.getString(R.string.Expired);
                    labelColor = context.getResources().getColor(R.color.color_transaction_disable);
                    labelBackground = context.getResources().getColor(R.color.transaction_canceled_bg_color);
                } else if (transaction.getStatus() == 40) {
                    label = context.getString(R.string.Canceled);
                    labelColor = context.getResources().getColor(R.color.color_transaction_disable);
                    labelBackground = context.getResources().getColor(R.color.transaction_canceled_bg_color);
                } else if (currentStepOrder == stepInfo.getOrderNumber()) {
                    label = context.getString(R.string.In_Progress);
                    labelColor = ApplicationDelegate.getColor(R.color.transaction_progress_color);
                    // Only the current in-progress single step darkens its name and time text to
                    // mxGrey90.
                    nameView.setNameTextColor(context.getResources().getColor(R.color.mxGrey90));
                    nameView.setTimeTextColor(context.getResources().getColor(R.color.mxGrey90));
                } else {
                    if (transaction.getType() == 30) {
                        label = context.getString(R.string.waiting_to_review);
                    } else {
                        label = context.getString(R.string.Waiting);
                    }
                    labelColor = context.getResources().getColor(R.color.mxCommon3_60);
                    labelBackground = context.getResources().getColor(R.color.transaction_canceled_bg_color);
                }
                if (approveLabelView != null) {
                    if (labelBackground == 0) {
                        setLabel(approveLabelView, label, labelColor);
                    } else {
                        setLabel(approveLabelView, label, labelColor, labelBackground);
                    }
                }
                // No click listener is set for single rows, and the arrow is hidden.
                rightArrow.setVisibility(View.GONE);
            }
        }
        // Each call appends one row at the end, so the order of calls sets the order of the rows
        // on screen.
        stepContainerView.addView(stepView);
    }

    /**
     * The result depends on counting items with exactly one step against items with more. A list
     * of one item returns ONLY_ONE_ORDER_NUM whatever its step count. For example, step list sizes
     * [1, 3, 1] give 2 and 1, so the result is MIXED_STEPS; [2, 2] gives ALL_GROUP_STEPS.
     */
    public static int getTransStepViewType(List<DecoratedTransactionStep> stepInfoList) {
        int oneOrderCount = 0;
        int groupStepCount = 0;

        if (stepInfoList == null || stepInfoList.isEmpty()) {
            return 0;
        }
        if (stepInfoList.size() == 1) {
            return TYPE_STEP_VIEW_ONLY_ONE_ORDER_NUM;
        }
        for (DecoratedTransactionStep group : stepInfoList) {
            if (group.getStepList().size() == 1) {
                oneOrderCount++;
            } else {
                groupStepCount++;
            }
        }
        if (oneOrderCount == stepInfoList.size()) {
            return TYPE_STEP_VIEW_ALL_SINGLE_STEPS;
        } else if (groupStepCount == stepInfoList.size()) {
            return TYPE_STEP_VIEW_ALL_GROUP_STEPS;
        } else {
            return TYPE_STEP_VIEW_MIXED_STEPS;
        }
    }

    /**
     * Steps are keyed by order number as a string. orderNumberList records each number on first
     * sight, so the output follows first appearance, not numeric order. For example, orders 2, 1,
     * 2 give the item for 2 with the first and third steps, then the item for 1. stepList is
     * iterated directly, so it must not be null.
     */
    public static List<DecoratedTransactionStep> refactoringTransactionSteps(List<BinderTransaction.StepGroup> stepGroupList, List<BinderTransaction.Step> stepList) {
        List<DecoratedTransactionStep> itemList = new ArrayList<>();
        List<String> orderNumberList = new ArrayList<>();
        HashMap<String, List<BinderTransaction.Step>> stepMap = new HashMap();

        for (BinderTransaction.Step step : stepList) {
            int orderNumber = step.getOrderNumber();
            if (stepMap.containsKey(String.valueOf(orderNumber))) {
                List<BinderTransaction.Step> groupList = stepMap.get(String.valueOf(orderNumber));
                groupList.add(step);
            } else {
                List<BinderTransaction.Step> groupList = new ArrayList<>();
                groupList.add(step);
                stepMap.put(String.valueOf(orderNumber), groupList);
                orderNumberList.add(String.valueOf(orderNumber));
            }
        }

        for (String orderNumber : orderNumberList) {
            BinderTransaction.StepGroup stepGroup = null;
            // The StepGroup stays null when stepGroupList is null or when no group has this order
            // number. If two groups share a number, the first one is taken.
            if (stepGroupList != null) {
                for (BinderTransaction.StepGroup item : stepGroupList) {
                    if (TextUtils.equals(String.valueOf(item.getOrderNumber()), orderNumber)) {
                        stepGroup = item;
                        break;
                    }
                }
            }
            // Integer.parseInt reverses the String.valueOf used for the keys, so the order number
            // comes back unchanged.
            itemList.add(new DecoratedTransactionStep(Integer.parseInt(orderNumber), stepGroup, stepMap.get(orderNumber)));
        }
        return itemList;
    }

    /**
     * One color serves both parts: the text at full strength, and the background set to the same
     * color at alpha 25 of 255, about 10 percent. The view's background must be a
     * GradientDrawable, or the cast throws ClassCastException.
     */
    public static void setLabel(TextView textView, String text, int textAndBackgroundColor) {
        if (textView == null) {
            return;
        }
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
        textView.setTextColor(textAndBackgroundColor);
        GradientDrawable drawable = (GradientDrawable)textView.getBackground();
        drawable.setColor(textAndBackgroundColor);
        drawable.setAlpha(25);
    }

    /**
     * Text and background get separate colors, and the background color is applied without
     * changing alpha. The same GradientDrawable background is required here.
     */
    public static void setLabel(TextView textView, String text, int textColor, int backgroundColor) {
        if (textView == null) {
            return;
        }
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
        textView.setTextColor(textColor);
        GradientDrawable drawable = (GradientDrawable)textView.getBackground();
        drawable.setColor(backgroundColor);
    }
}
