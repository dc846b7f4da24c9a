/*
 * Feeds a RecyclerView with a list of UserBinder action items, optionally headed by a guide row
 * that can be dismissed. setItems copies the caller's list and, unless the "show_guide_message"
 * preference is already true, inserts a blank UserBinder at index 0. That entry's empty id makes
 * getItemViewType return 1, which onCreateViewHolder turns into a guide row; every other entry
 * becomes an action-item row. onBindViewHolder fills each action row by its type (signature,
 * transaction, or anything else as a to-do) and wires a click that opens the item's chat through
 * MEPClient; for signatures and to-dos it then tries to open that object in the chat's controller.
 * The items list and the preference are shared between setItems and the guide's delete button,
 * which removes index 0.
 */
package com.belrazo.mepsdk.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPSDKError;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.track.EventTrackManager;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Package-private adapter whose Context is used for inflation, preferences, string resources and
 * dialogs.
 */
class ActionItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public and mutable: setItems replaces its contents in place and the guide's delete handler
     * removes its first element, so any outside change must be followed by a RecyclerView notify
     * call to keep the view in step.
     */
    public List<UserBinder> items = new ArrayList<>();
    private Context context;

    public ActionItemsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A blank id marks the guide placeholder that setItems inserts; the value 1 must match the
        // check in onCreateViewHolder, and every entry with an id gets type 2.
        UserBinder item = items.get(position);
        if (TextUtils.isEmpty(item.getId())) {
            return 1;
        }

        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The two instanceof checks follow the two holder types that onCreateViewHolder creates;
        // the else branch of the tint check clears the filter so a recycled guide row does not
        // keep the white tint.
        if (holder instanceof GuideViewHolder) {
            // Keep the [x] button visible in dark mode
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode
                    (context)) {
                ((GuideViewHolder) holder).deleteButton.setColorFilter(Color.WHITE);
            } else {
                ((GuideViewHolder) holder).deleteButton.setColorFilter(null);
            }
            ((GuideViewHolder) holder).deleteButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stores true so later setItems calls skip the placeholder; setItems
                            // reads this key with a false default, so the guide shows until this
                            // runs once.
                            SPUtils.put(context, "show_guide_message", Boolean.TRUE);
                            // Relies on the guide sitting at index 0, where setItems puts it; the
                            // remaining rows shift up by one, and notifyDataSetChanged rebinds
                            // them all so positions and dividers stay right.
                            items.remove(0);
                            ActionItemsAdapter.this.notifyDataSetChanged();
                        }
                    });
        } else if (holder instanceof ActionItemViewHolder) {
            UserBinder item = items.get(position);
            // Shows the unread dot when the item was enabled at or after the current user's last
            // action-item access time, so equal times count as unread. For example, enabled 1000
            // and access 1000 shows the dot, while access 1001 hides it.
            if (item.getActionItemEnabledTime() >= MyProfileInteractorImpl.getInstance()
                    .getCurrentUser().getActionItemAccessTime()) {
                ((ActionItemViewHolder) holder).unreadIndicator.setVisibility(View.VISIBLE);
            } else {
                ((ActionItemViewHolder) holder).unreadIndicator.setVisibility(View.INVISIBLE);
            }
            // The type string picks the branch: "signature", "transaction", and any other value
            // falls through to the to-do branch.
            if (item.getActionItemType().equals("signature")) {
                ((ActionItemViewHolder) holder).actionItemImage.setImageResource(R.drawable
                        .ic_action_type_esign);
                ((ActionItemViewHolder) holder).actionText.setText(R.string.Your_turn_to_sign);
                // Builds a SignatureFile keyed by the inner binder id as object id and the action
                // item id as id, and reads its name for the title.
                SignatureFile file = new SignatureFile();
                file.setObjectId(item.getInnerBinderId());
                file.setId(item.getActionItemId());
                ((ActionItemViewHolder) holder).titleText.setText(file.getName());
                ((ActionItemViewHolder) holder).timeText.setText(DateFormatUtil
                        .formatPostDays(item.getActionItemEnabledTime()));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the binder's chat at the action item's sequence; the signature
                        // itself is opened only after this call reports completion.
                        MEPClient.openChat(item.getBinderId(), item.getActionItemSequence(), new ApiCallback<Void>() {
                            @Override
                            public void onCompleted(Void result) {
                                // Waits 1000 ms on a Handler tied to the Looper of the thread
                                // running onCompleted, then looks up the controller registered for
                                // this binder under "ChatController"; if none is registered by
                                // then, nothing further opens.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Like the display copy above, this one takes the inner
                                        // binder id as its object id.
                                        SignatureFile file = new SignatureFile();
                                        file.setObjectId(item.getInnerBinderId());
                                        file.setId(item.getActionItemId());

                                        ChatControllerImpl chatController = ((ChatControllerImpl) ActionListenerManager.getInstance().getObject(item
                                                .getBinderId(), "ChatController"));
                                        if(chatController!=null){
                                            // Passes the signature's sequence as a decimal string.
                                            chatController.openSignature(""+file.getSequence());
                                        }
                                    }
                                },1000);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                // Only the not-found error code shows a dialog; any other error
                                // code gives no visible feedback.
                                if(errorCode==MEPSDKError.MEPObjectNotFoundError.getCode()){
                                    //show error dialog
                                    showNotFoundDialog();
                                }
                            }
                        });
                        // Records the click right after requesting the chat, without waiting for
                        // the callback's result.
                        EventTrackManager.getInstance().addClickEvent("action_items",
                                "action_item");
                    }
                });
            } else if (item.getActionItemType().equals("transaction")) {
                // Keyed the same way as the signature; its type picks the icon: 10 approval, 20
                // acknowledgement, 30 file request, and any other value the generic transaction
                // icon.
                BinderTransaction transaction = new BinderTransaction();
                transaction.setObjectId(item.getInnerBinderId());
                transaction.setId(item.getActionItemId());

                if (transaction.getType() == 10) {
                    ((ActionItemViewHolder) holder).actionItemImage.setImageResource(R.drawable
                            .ic_action_type_approval);
                } else if (transaction.getType() == 20) {
                    ((ActionItemViewHolder) holder).actionItemImage.setImageResource(R.drawable
                            .ic_action_type_ackownledgement);
                } else if (transaction.getType() == 30) {
                    ((ActionItemViewHolder) holder).actionItemImage.setImageResource(R.drawable
                            .ic_action_type_file_request);
                } else {
                    ((ActionItemViewHolder) holder).actionItemImage.setImageResource(R.drawable
                            .ic_action_type_transaction);
                }

                String actionStr;
                // An expiry of 0 or less counts as no deadline, so only a positive expiry that has
                // passed gives a "due now" string; otherwise the "assigned" string for the same
                // type is used.
                if (transaction.getExpiryDate() > 0 && DateFormatUtil.isTimePassed(transaction
                        .getExpiryDate())) {
                    if (transaction.getType() == 10) {
                        actionStr = context.getResources().getString(R.string.Approval_due_now);
                    } else if (transaction.getType() == 20) {
                        actionStr = context.getResources().getString(R.string
                                .Acknowledgement_due_now);
                    } else if (transaction.getType() == 30) {
                        actionStr = context.getResources().getString(R.string.File_request_due_now);
                    } else {
                        actionStr = context.getResources().getString(R.string.Transaction_due_now);
                    }
                } else {
                    if (transaction.getType() == 10) {
                        actionStr = context.getResources().getString(R.string
                                .Approval_assigned_to_you);
                    } else if (transaction.getType() == 20) {
                        actionStr = context.getResources().getString(R.string
                                .Acknowledgement_assigned_to_you);
                    } else if (transaction.getType() == 30) {
                        // File request text is chosen in order: any step with status 50 wins, then
                        // a request with exactly two steps depends on who is assigned the second
                        // step, and any other shape leaves the action text empty. For example, two
                        // steps where neither has status 50 and the second is assigned to the
                        // current user gives "needs your review".
                        boolean reopen = false;
                        List<BinderTransaction.Step> steps = transaction.getSteps();
                        for (BinderTransaction.Step step : transaction.getSteps()) {
                            // status 50: the step was reopened
                            if (step.getStatus() == 50) {
                                reopen = true;
                                break;
                            }
                        }
                        if (reopen) {
                            actionStr = context.getResources().getString(R.string
                                    .File_request_reopened);
                        } else if (steps != null && steps.size() == 2) {
                            // Index 1 is the second of the two steps checked just above.
                            if (steps.get(1).getAssignee().isMyself()) {
                                actionStr = context.getResources().getString(R.string
                                        .File_request_needs_your_review);
                            } else {
                                actionStr = context.getResources().getString(R.string
                                        .File_request_assigned_to_you);
                            }
                        } else {
                            actionStr = "";
                        }

                    } else {
                        actionStr = context.getResources().getString(R.string
                                .Transaction_assigned_to_you);
                    }
                }

                ((ActionItemViewHolder) holder).actionText.setText(actionStr);
                ((ActionItemViewHolder) holder).titleText.setText(transaction.getTitle());
                ((ActionItemViewHolder) holder).timeText.setText(DateFormatUtil
                        .formatPostDays(item.getActionItemEnabledTime()));
                // Transactions only open the chat: the completion callback does nothing more, and
                // no click event is recorded in this branch.
                holder.itemView.setOnClickListener(view -> {
                    MEPClient.openChat(item.getBinderId(), item.getActionItemSequence(), new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {

                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if(errorCode==MEPSDKError.MEPObjectNotFoundError.getCode()){
                                //show error dialog
                                showNotFoundDialog();
                            }
                        }
                    });
                });
            } else {
                ((ActionItemViewHolder) holder).actionItemImage.setImageResource(R.drawable
                        .ic_action_type_to_do);
                // Handles every action type not matched above, building a BinderTodo keyed like
                // the other entities.
                BinderTodo todo = new BinderTodo();
                todo.setObjectId(item.getInnerBinderId());
                todo.setId(item.getActionItemId());
                // A due date of 0 or less means none, so "due now" appears only when a positive
                // due date has passed.
                if (todo.getDueDate() > 0 && DateFormatUtil.isTimePassed(todo.getDueDate())) {
                    ((ActionItemViewHolder) holder).actionText.setText(R.string.Todo_due_now);
                } else {
                    ((ActionItemViewHolder) holder).actionText.setText(R.string.Todo_assigned_to_you);
                }
                ((ActionItemViewHolder) holder).titleText.setText(todo.getName());
                ((ActionItemViewHolder) holder).timeText.setText(DateFormatUtil
                        .formatPostDays(item.getActionItemEnabledTime()));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MEPClient.openChat(item.getBinderId(), item.getActionItemSequence(), new ApiCallback<Void>() {
                            @Override
                            public void onCompleted(Void result) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ChatControllerImpl chatController = ((ChatControllerImpl) ActionListenerManager.getInstance().getObject(item
                                                .getBinderId(), "ChatController"));
                                        if(chatController!=null){
                                            chatController.openTodo(""+todo.getSequence());
                                        }
                                    }
                                },500);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if(errorCode==MEPSDKError.MEPObjectNotFoundError.getCode()){
                                    //show error dialog
                                    showNotFoundDialog();
                                }
                            }
                        });

                        EventTrackManager.getInstance().addClickEvent("action_items",
                                "action_item");
                    }
                });
            }

            // Hides the divider on the last row only. For example, with a guide and three action
            // items getItemCount is 4, so position 3 has no divider while positions 1 and 2 show
            // one.
            if (position == getItemCount() - 1) {
                ((ActionItemViewHolder) holder).divider.setVisibility(View.GONE);
            } else {
                ((ActionItemViewHolder) holder).divider.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 gets the guide layout; any other value, including 2, inflates the
        // action-item layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout
                    .action_items_guide_layout, parent, false);
            return new GuideViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout
                    .action_items_item_layout, parent, false);
            return new ActionItemViewHolder(view);
        }
    }

    /**
     * Replaces the contents in place, so the public items reference stays the same object.
     * itemList must not be null, since ArrayList.addAll throws on null.
     */
    public void setItems(List<UserBinder> itemList) {
        this.items.clear();
        this.items.addAll(itemList);

        // The preference becomes true once the guide's delete button is tapped; until then a blank
        // UserBinder goes in at index 0. For example, two items with the preference unset give a
        // list of three.
        boolean show = (boolean) SPUtils.get(context, "show_guide_message", false);
        if (!show) {
            this.items.add(0, new UserBinder());
        }

        // Rebinds every row, so divider visibility on the previous last row is updated as well.
        notifyDataSetChanged();
    }

    /**
     * Builds the dialog with the adapter's Context and passes no listener to the Dismiss button.
     */
    private void showNotFoundDialog(){
        new BrandingAlertDialog.Builder(context)
                .setTitle(ApplicationDelegate.getString(R.string.No_longer_exists))
                .setMessage(ApplicationDelegate.getString(R.string.This_content_may_have_been_deleted_or_otherwise_removed))
                .setNegativeButton(R.string.Dismiss, null).show();
    }

    /**
     * Holds only the close button; its tint and click handler are set in onBindViewHolder.
     */
    class GuideViewHolder extends RecyclerView.ViewHolder {
        private ImageView deleteButton;

        public GuideViewHolder(View itemView) {
            super(itemView);
            deleteButton = (ImageView) itemView.findViewById(R.id.action_item_delete);
        }
    }

    /**
     * Finds every child view once at creation; the open arrow takes the branding color in effect
     * when the holder is created, not when it is bound.
     */
    class ActionItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView unreadIndicator;
        private ImageView actionItemImage;
        private TextView actionText;
        private TextView titleText;
        private TextView timeText;
        private View divider;
        private ImageView openArrow;

        public ActionItemViewHolder(View itemView) {
            super(itemView);

            unreadIndicator = (ImageView) itemView.findViewById(R.id.unread_indicator);
            actionItemImage = (ImageView) itemView.findViewById(R.id.action_item_image);
            actionText = (TextView) itemView.findViewById(R.id.tv_action_item_action);
            titleText = (TextView) itemView.findViewById(R.id.tv_action_item_title);
            timeText = (TextView) itemView.findViewById(R.id.tv_action_item_time);
            divider = itemView.findViewById(R.id.divider_view);
            openArrow = (ImageView) itemView.findViewById(R.id.open_action_item_arrow);
            openArrow.setColorFilter(OrgBranding.getInstance().getBrandingColor());
        }
    }
}
