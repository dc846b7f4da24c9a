/*
 * Feeds a RecyclerView with the overview home cards: either a short list of shared files or a
 * short list of pending actions (e-sign files, to-dos and transactions). setItems copies the
 * search results, and rebuildShowItems turns them into typed OverViewItem rows such as a header,
 * an empty message, item rows and a count footer. getItemViewType and onCreateViewHolder map those
 * row types to layouts and holders. On a tap, a fetchAndOpen method re-fetches the entity through
 * a BinderEntityFetcher under a progress HUD, then opens the matching screen or shows a
 * no-longer-exists, retry or no-network dialog. A long press on a file records the chosen item and
 * its position for the host to read.
 */
package com.belrazo.mepsdk.overview;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DateFormatNewUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.track.EventTrackManager;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

/**
 * The homeType given at construction never changes and decides which row layout rebuildShowItems
 * produces. A value other than the two constants below produces no rows at all.
 */
public class OverViewHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * File listing mode: at most six file rows, or a single empty-message row.
     */
    public static final int OVERVIEW_HOME_TYPE_FILE = 1;
    /**
     * Actions mode: a header row, then up to four action rows with an optional footer, or an empty
     * or no-pending state.
     */
    public static final int OVERVIEW_HOME_ACTIONS   = 2;

    /**
     * Copy of the last list passed to setItems, never the caller's own list; rebuildShowItems may
     * remove or reorder entries in it.
     */
    private List<GlobalSearchInteractor.Item> items = new ArrayList<>();
    /**
     * Rows actually displayed; each row's OverViewItem type is also the view type used for that
     * position.
     */
    private List<OverViewItem>             showItems = new ArrayList<>();

    private Context                                   context;
    private int                                       homeType;
    /**
     * Set by a file row's long press, together with position, so the host can read which file was
     * chosen.
     */
    private GlobalSearchInteractor.Item               selectItem;
    /**
     * The in-flight entity fetch, if any; cancelFetch clears it before a new one starts and again
     * when a result arrives, so at most one is held.
     */
    private BinderEntityFetcher                       fetcher;
    /**
     * Adapter position of the last long-pressed file row, written through setPosition.
     */
    private int                                       position;
    /**
     * Number of completed actions; read only when actions mode has no pending items, to choose
     * between the empty row and the no-pending row plus footer.
     */
    private int                                       completedActionCount;

    /**
     * homeType is expected to be OVERVIEW_HOME_TYPE_FILE or OVERVIEW_HOME_ACTIONS. context is used
     * for dialogs, navigation and string lookups, and only showNoLongerExistsDialog checks it for
     * null.
     */
    public OverViewHomeAdapter(int homeType, Context context) {
        this.homeType = homeType;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Counts display rows rather than raw items, so header, footer and empty rows are
        // included; seven pending actions give 1 header + 4 rows + 1 footer = 6.
        return showItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored row type doubles as the RecyclerView view type, so the values used in
        // rebuildShowItems must match the cases in onCreateViewHolder.
        return showItems.get(position).getType();
    }

    /**
     * Returns the position recorded by the last file long press; it keeps its old value until
     * another long press.
     */
    public int getPosition() {
        return position;
    }

    /**
     * Null until a file row has been long-pressed; rebinding or setItems does not reset it.
     */
    public GlobalSearchInteractor.Item getSelectItem() {
        return selectItem;
    }

    /**
     * Returns the live row list, not a copy; it is cleared and refilled on every setItems call.
     */
    public List<OverViewItem> getShowItems() {
        return showItems;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class rather than by view type, so each holder class must stay
        // tied to exactly one row type. Footer text goes through Html.fromHtml, so its string may
        // carry markup, while the empty and no-pending rows set plain text.
        OverViewItem overViewItem = showItems.get(position);
        if (holder instanceof HeaderViewHolder) {
            bindHeaderViewHolder((HeaderViewHolder) holder, overViewItem);
        } else if (holder instanceof FootViewHolder) {
            ((FootViewHolder) holder).messageView.setText(Html.fromHtml(overViewItem.getShowMessage()));
        } else if (holder instanceof FileViewHolder2) {
            bindFileViewHolder((FileViewHolder2) holder, overViewItem);
        } else if (holder instanceof ActionViewHolder) {
            bindActionViewHolder((ActionViewHolder) holder, overViewItem);
        } else if (holder instanceof NoUncompletedViewHolder) {
            ((NoUncompletedViewHolder) holder).titleView.setText(overViewItem.getShowMessage());
        } else if (holder instanceof EmptyViewHolder) {
            ((EmptyViewHolder) holder).emptyView.setText(overViewItem.getShowMessage());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Row types: 3 empty message, 1 header, 5 footer, 11 file, 10 action, 9 no-pending. Only
        // these six values get a holder, so rebuildShowItems must use no other type.
        if (viewType == 3) {
            View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_overview_home_item_empty, parent, false);
            return new EmptyViewHolder(emptyView);
        } else if (viewType == 1) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_overview_home_header, parent, false);
            return new HeaderViewHolder(headerView);
        } else if (viewType == 5) {
            View footView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_overview_home_foot, parent, false);
            return new FootViewHolder(footView);
        } else if (viewType == 11) {
            View fileView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_overview_home_file_item, parent, false);
            return new FileViewHolder2(fileView);
        } else if (viewType == 10) {
            View actionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_actions_content, parent, false);
            return new ActionViewHolder(actionView);
        } else if (viewType == 9) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_overview_home_no_uncompleted_item, parent, false);
            return new NoUncompletedViewHolder(view);
        }
        return null;
    }

    /**
     * Replaces the data wholesale. A null list is treated as empty. The count is stored before the
     * rebuild because the empty actions case reads it. notifyDataSetChanged then rebinds every
     * row.
     */
    public void setItems(List<GlobalSearchInteractor.Item> items, int completedActionCount) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);

        }
        this.completedActionCount = completedActionCount;
        rebuildShowItems();
        notifyDataSetChanged();
    }

    public void setPosition(int pos) {
        this.position = pos;
    }

    /**
     * Derives showItems from items, homeType and completedActionCount, always starting from an
     * empty list so no stale row carries over.
     */
    private void rebuildShowItems() {
        showItems.clear();
        if (homeType == OVERVIEW_HOME_TYPE_FILE) {
            // With no files, the list holds just one empty-message row.
            if (items.isEmpty()) {
                showItems.add(new OverViewItem(3, null, ApplicationDelegate.getString(R.string.Get_a_full_listing_of_all_files_shared_across_your_channels_here)));
            } else {
                for (int i = 0; i < items.size(); i++) {
                    // Caps the file list at six rows; nine files give rows for indices 0 to 5
                    // only.
                    if (i == 6) {
                        break;
                    }
                    showItems.add(new OverViewItem(11, items.get(i), ""));
                }
            }
        } else if (homeType == OVERVIEW_HOME_ACTIONS) {
            // header
            showItems.add(new OverViewItem(1, null, ApplicationDelegate.getString(R.string.Actions)));

            // No pending items: zero completed gives the empty-message row; otherwise a no-pending
            // row is followed by a completed-count footer.
            if (items.isEmpty()) {
                if (completedActionCount == 0) {
                    // empty
                    showItems.add(new OverViewItem(3, null, ApplicationDelegate.getString(R.string.View_and_track_the_progress_of_all_your_actions_from_here)));
                } else {
                    // no un-completed
                    showItems.add(new OverViewItem(9, null, ApplicationDelegate.getString(R.string.No_pending_actions)));
                    // Above ten completed, the footer shows the literal "10+". From 1 to 10 it
                    // uses the plural resource with the count, so 3 completed gives the plural
                    // form for 3.
                    if (completedActionCount > 10) {
                        // foot, completed > 10
                        showItems.add(new OverViewItem(5, null, ApplicationDelegate.getString(R.string.x_completed_actions, "10+")));
                    } else {
                        // foot, completed 1~10
                        showItems.add(new OverViewItem(5, null, ApplicationDelegate.getQuantityString(R.plurals.x_completed_actions, completedActionCount, completedActionCount)));
                    }
                }
            } else {
                // count is how many pending items do not fit in the four visible rows; 7 items
                // give 3, while 4 items give 0 and fall to the else branch.
                int count = items.size() - 4;
                if (count > 0) {
                    // show the first 4 items, own actions first
                    List<GlobalSearchInteractor.Item> actions = takeActionItems();
                    for (int i = 0; i < 4; i++) {
                        // Every row in the overflow case gets true as the last argument, unlike
                        // the short case below, where the final row gets false.
                        showItems.add(new OverViewItem(10, actions.get(i), "", true));
                    }
                    // 15 items give count 11, so the footer shows "10+" pending; 7 items give
                    // count 3 and a plural "more" footer for 3.
                    if (count > 10) {
                        // foot, more than 10 pending
                        showItems.add(new OverViewItem(5, null, ApplicationDelegate.getString(R.string.x_pending_actions, "10+")));
                    } else {
                        // foot, more
                        Collections.sort(items, actionComparator);
                        // count is passed twice: once to pick the plural form and once as the
                        // format argument.
                        showItems.add(new OverViewItem(5, null, ApplicationDelegate.getQuantityString(R.plurals.x_more_pending_actions, count, count)));
                    }
                } else {
                    // items <= 4
                    Collections.sort(items, actionComparator);
                    for (int i = 0; i < items.size(); i++) {
                        // The last argument is false only for the final row; three items give
                        // true, true, false.
                        showItems.add(new OverViewItem(10, items.get(i), "", i != items.size() - 1));
                    }
                }
            }
        }
    }

    /**
     * Returns without a dialog when there is no context for the builder.
     */
    private void showNoLongerExistsDialog() {
        if (context == null) {
            return;
        }
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(context);
        builder.setTitle(R.string.No_longer_exists)
                .setMessage(R.string.This_content_may_have_been_deleted_or_otherwise_removed)
                .setPositiveButton(R.string.Dismiss, null);
        builder.show();
    }

    private void openTodoDetails(BinderTodo binderTodo, OverViewItem overViewItem) {
        Bundle bundle = new Bundle();
        BinderTodoVO vo = new BinderTodoVO();
        vo.copyFrom(binderTodo);
        bundle.putParcelable("BinderTodoVO", Parcels.wrap(vo));
        bundle.putBoolean("extra_need_clear_focus_for_edittext", true);
        // The start-from tag is 4 for to-dos, while openTransaction passes 5.
        bundle.putInt("arg_start_from_tag", 4);
        bundle.putLong("feed_sequence", overViewItem.getItem().getFeedSequence());
        UIDevice.showAdaptiveUI(context, Navigator.getActivity(8), TodoDetailsFragment.class.getName(), bundle, TodoDetailsFragment.TAG);
    }

    /**
     * Uses the SignatureFile from the list row, not the fetched entity. Its object id is
     * overwritten with the search item's board id before it and a new BinderObject for that board
     * go to the signing viewer.
     */
    private void openSignature(OverViewItem item, SignatureFile file) {
        BinderObject binder = new BinderObject(item.getItem().getBoardId());
        file.setObjectId(item.getItem().getBoardId());
        Navigator.navigateToViewSignAtFile(context, binder, file, false, item.getItem().getFeedSequence());
    }

    /**
     * Fills an action row from one of three entity kinds. The branches gather the title, type
     * label, creation time, creator, due time, the users involved and whether it is the current
     * user's turn. Those values are then applied to the views in one pass after the branches.
     */
    private void bindActionViewHolder(ActionViewHolder viewHolder, OverViewItem overViewItem) {
        // A row without a search item returns before touching any view.
        if (overViewItem.getItem() == null) {
            return;
        }
        // These defaults remain for an entity of none of the three kinds: empty title and type,
        // zero times (so no due label), a null creator and an empty cover.
        String title = "";
        String type = "";
        long createTime = 0L;
        long dueTime = 0L;
        BinderMember binderMember = null;
        boolean myTurn = false;
        List<UserObject> actions = new ArrayList<>();
        if (overViewItem.getItem().getEntity() instanceof SignatureFile) {
            SignatureFile signatureFile = (SignatureFile) overViewItem.getItem().getEntity();
            title = signatureFile.getName();
            type = ApplicationDelegate.getString(R.string.E_Sign);
            createTime = signatureFile.getCreatedTime();
            binderMember = signatureFile.getCreator();
            // Signees are taken in signing order; any without an actor are skipped, so the cover
            // can show fewer users than there are signees.
            for (BinderSignee signee : signatureFile.getOrderedSignees()) {
                if (signee.getActor() != null) {
                    actions.add(signee.getActor());
                }
            }
            // It is the user's turn only when a current signee exists, has an actor, and that
            // actor is the user; a null anywhere in the chain yields false.
            myTurn = signatureFile.getCurrentSignee() != null &&
                    signatureFile.getCurrentSignee().getActor() != null &&
                    signatureFile.getCurrentSignee().getActor().isMyself();
            viewHolder.iconView.setImageResource(R.drawable.ic_action_type_esign);
            viewHolder.itemView.setOnClickListener(view -> {
                fetchAndOpenSignature(overViewItem, signatureFile);
                EventTrackManager.getInstance().addClickEvent("overview", "sign_now");
            });
        } else if (overViewItem.getItem().getEntity() instanceof BinderTodo) {
            BinderTodo binderTodo = (BinderTodo) overViewItem.getItem().getEntity();
            title = binderTodo.getName();
            type = ApplicationDelegate.getString(R.string.To_Do_);
            createTime = binderTodo.getCreatedTime();
            binderMember = binderTodo.getCreator();
            dueTime = binderTodo.getDueDate();
            // An unassigned to-do stays not-my-turn and adds nobody to the cover.
            if (binderTodo.getAssignee() != null) {
                myTurn = binderTodo.getAssignee().isMyself();
                actions.add(binderTodo.getAssignee());
            }
            viewHolder.iconView.setImageResource(R.drawable.ic_action_type_to_do);
            viewHolder.itemView.setOnClickListener(view -> fetchAndOpenTodo(overViewItem, binderTodo));
        } else if (overViewItem.getItem().getEntity() instanceof BinderTransaction) {
            BinderTransaction binderTransaction = (BinderTransaction) overViewItem.getItem().getEntity();
            // Transactions report the user's turn through their own flag instead of an assignee
            // check.
            myTurn = binderTransaction.isAssignedToMe();
            title = binderTransaction.getTitle();
            // Type codes 10, 20, 30 and 40 get the approval, acknowledgement, file-request and
            // meeting-request labels. Any other code falls back to the generic transaction label.
            // Meeting requests share the generic transaction icon.
            if (binderTransaction.getType() == 10) {
                type = context.getString(R.string.Approval);
                viewHolder.iconView.setImageResource(R.drawable.ic_action_type_approval);
            } else if (binderTransaction.getType() == 20) {
                type = context.getString(R.string.Acknowledgement);
                viewHolder.iconView.setImageResource(R.drawable.ic_action_type_ackownledgement);
            } else if (binderTransaction.getType() == 30) {
                type = context.getString(R.string.File_Request);
                viewHolder.iconView.setImageResource(R.drawable.ic_action_type_file_request);
            } else if (binderTransaction.getType() == 40) {
                type = context.getString(R.string.Meeting_Request);
                viewHolder.iconView.setImageResource(R.drawable.ic_action_type_transaction);
            } else {
                type = context.getString(R.string.Transaction);
                viewHolder.iconView.setImageResource(R.drawable.ic_action_type_transaction);
            }
            createTime = binderTransaction.getCreatedTime();
            binderMember = binderTransaction.getCreator();
            // The expiry date serves as the due time for the overdue check below.
            dueTime = binderTransaction.getExpiryDate();
            // Each step's assignee joins the cover, and steps with no assignee are skipped. A
            // member assigned to several steps is added once per step.
            for (BinderTransaction.Step step : binderTransaction.getSteps()) {
                BinderMember member = step.getAssignee();
                if (member != null) {
                    actions.add(member);
                }
            }
            viewHolder.itemView.setOnClickListener(view -> fetchAndOpenTransaction(overViewItem, binderTransaction));
        }
        viewHolder.titleView.setText(title);
        viewHolder.typeView.setText(type);
        // The subtitle reads "<created date> • <creator name>", with the bullet written as a
        // Unicode escape.
        viewHolder.subtitleView.setText(String.format("%1$s \u2022 %2$s", DateFormatNewUtil.formatDate(createTime), UserNameUtil.getDisplayName(binderMember)));
        // show due
        if (dueTime != 0L && dueTime < System.currentTimeMillis()) {
            // Reached only for a nonzero due time already in the past. A due time earlier today
            // shows Due Today; an earlier day shows Overdue. A future or zero due time hides both
            // labels.
            if (DateFormatNewUtil.isToday(dueTime)) {
                viewHolder.dueView.setText(context.getResources().getString(R.string.Due_Today));
            } else {
                viewHolder.dueView.setText(context.getResources().getString(R.string.Overdue));
            }
            // dueTimeView is hidden on both branches, so this row never shows an exact due time.
            viewHolder.dueTimeView.setVisibility(View.GONE);
            viewHolder.dueView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dueView.setVisibility(View.GONE);
            viewHolder.dueTimeView.setVisibility(View.GONE);
        }

        // show myTurn
        if (myTurn) {
            // Your Turn uses green text on its own background; otherwise the row reads Pending in
            // muted text. Padding is set after each setBackgroundResource call because a new
            // background drawable can replace the view's padding with its own.
            viewHolder.yourTurnView.setBackgroundResource(R.drawable.bg_actions_your_turn_view);
            viewHolder.yourTurnView.setPadding(ApplicationDelegate.getDimen(R.dimen.dimen_8), 0, ApplicationDelegate.getDimen(R.dimen.dimen_8), 0);
            viewHolder.yourTurnView.setTextColor(ApplicationDelegate.getColor(R.color.color_actions_green));
            viewHolder.yourTurnView.setText(R.string.Your_Turn);
        } else {
            viewHolder.yourTurnView.setBackgroundResource(R.drawable.bg_actions_type_view);
            viewHolder.yourTurnView.setPadding(ApplicationDelegate.getDimen(R.dimen.dimen_8), 0, ApplicationDelegate.getDimen(R.dimen.dimen_8), 0);
            viewHolder.yourTurnView.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon3_60));
            viewHolder.yourTurnView.setText(R.string.Pending);
        }

        // Action Items Cover
        if (actions.isEmpty()) {
            // An empty participant list hides the cover; otherwise MXCoverViewHelper draws the
            // collected users.
            viewHolder.coverView.setVisibility(View.GONE);
        } else {
            viewHolder.coverView.setVisibility(View.VISIBLE);
            MXCoverViewHelper.loadFlat2Cover(viewHolder.coverView, actions);
        }

        // hide the type label when there is not enough space for it
        viewHolder.spaceView.post(() -> {
            // Runs in a posted task so the space view has been measured; before layout its width
            // would be 0. The type view's tag, set to the entity id, makes this check run once per
            // entity per holder, until another entity is bound.
            int space = viewHolder.spaceView.getMeasuredWidth();
            int defSpace = (int) context.getResources().getDimension(R.dimen.dimen_20);
            if (!overViewItem.getItem().getEntity().getId().equals(viewHolder.typeView.getTag())) {
                viewHolder.typeView.setTag(overViewItem.getItem().getEntity().getId());
                // With less room than dimen_20, the type label is hidden outright.
                if (space < defSpace) {
                    viewHolder.typeView.setVisibility(View.GONE);
                } else {
                    float textSize = viewHolder.typeView.getPaint().measureText(viewHolder.typeView.getText().toString());
                    // A hidden label comes back only if the free width, minus its text width and
                    // two dimen_8 paddings, still exceeds dimen_20. For example, space 120, text
                    // 60 and dimen_8 16 leave 120 - 92 = 28, which is above a dimen_20 of 20. A
                    // label that is already visible is left as it is.
                    if (viewHolder.typeView.getVisibility() == View.GONE && (space - (textSize + ApplicationDelegate.getDimen(R.dimen.dimen_8) * 2)) > defSpace) {
                        viewHolder.typeView.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
    }

    /**
     * Builds a fresh BinderInteractorImpl, loads the transaction's board by object id and fetches
     * the flow behind the transaction. A non-null flow opens the flow screen with start tag 5 and
     * the feed sequence; a null flow does nothing.
     */
    private void openTransaction(OverViewItem overViewItem, BinderTransaction binderTransaction) {
        BinderInteractor binderInteractor = new BinderInteractorImpl();
        binderInteractor.init(null);
        binderInteractor.load(binderTransaction.getObjectId(), null);
        binderInteractor.fetchFlow(binderTransaction, new Interactor.Callback<BinderFlow>() {
            @Override
            public void onCompleted(BinderFlow target) {
                if (target != null) {
                    Bundle params = new Bundle();
                    params.putInt("arg_start_from_tag", 5);
                    params.putLong("feed_sequence", overViewItem.getItem().getFeedSequence());
                    Navigator.navigateToFlow(context, target, params);
                }
            }

            @Override
            public void onError(int i, String s) {
                // On error, the interactor is cleaned up and no dialog is shown.
                binderInteractor.cleanup();
            }
        });
    }

    /**
     * Same board handling as openSignature, but opens the page viewer for a plain file.
     */
    private void openFile(OverViewItem item, BinderFile file) {
        BinderObject binder = new BinderObject(item.getItem().getBoardId());
        file.setObjectId(item.getItem().getBoardId());
        Navigator.navigateToPageView(context, binder, file, false, item.getItem().getFeedSequence());
    }

    /**
     * Dismiss just closes the dialog; Retry runs the given listener, which in this adapter
     * restarts the same fetchAndOpen call.
     */
    private void showRetryDialog(DialogInterface.OnClickListener listener) {
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(context);
        builder.setTitle(R.string.Something_went_wrong)
                .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue)
                .setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(R.string.Retry, listener);
        builder.show();
    }

    /**
     * Picks the four rows for the overflow case: first, up to four entries assigned to the current
     * user, in list order; then the earliest remaining entries. Picked assigned entries are
     * removed from items, which keeps the fill pass from adding them twice.
     */
    private List<GlobalSearchInteractor.Item> takeActionItems() {
        List<GlobalSearchInteractor.Item> actionItems = new ArrayList<>();
        // find
        Iterator<GlobalSearchInteractor.Item> iterator = items.iterator();
        while (iterator.hasNext()) {
            GlobalSearchInteractor.Item item = iterator.next();
            // Same assignment test as actionComparator and bindActionViewHolder: the current
            // signee's actor, the to-do's assignee, or the transaction's own flag.
            if (item.getEntity() instanceof SignatureFile) {
                SignatureFile signatureFile = (SignatureFile) item.getEntity();
                if (signatureFile.getCurrentSignee() != null &&
                        signatureFile.getCurrentSignee().getActor() != null &&
                        signatureFile.getCurrentSignee().getActor().isMyself()) {
                    actionItems.add(item);
                    iterator.remove();
                }
            } else if (item.getEntity() instanceof BinderTodo) {
                BinderTodo todo = (BinderTodo) item.getEntity();
                if (todo.getAssignee() != null &&
                        todo.getAssignee().isMyself()) {
                    actionItems.add(item);
                    iterator.remove();
                }
            } else if (item.getEntity() instanceof BinderTransaction) {
                BinderTransaction transaction = (BinderTransaction) item.getEntity();
                if (transaction.isAssignedToMe()) {
                    actionItems.add(item);
                    iterator.remove();
                }
            }

            // Top 4
            if (actionItems.size() == 4) {
                // Stops scanning once four assigned entries are found; later assigned entries stay
                // in items.
                break;
            }
        }

        // fill
        if (actionItems.size() < 4) {
            // Fills from the start of what is left. With one assigned entry found among six, the
            // fill adds the first three of the remaining five.
            iterator = items.iterator();
            while (iterator.hasNext()) {
                actionItems.add(iterator.next());
                if (actionItems.size() == 4) {
                    break;
                }
            }
        }
        // The caller indexes four entries; that holds whenever items had at least four entries at
        // the call.
        return actionItems;
    }

    /**
     * The entity is cast to BinderFile without a check, so file rows must carry only file
     * entities; file mode puts every item into a file row.
     */
    private void bindFileViewHolder(FileViewHolder2 fileViewHolder, OverViewItem item) {
        BinderFile file = (BinderFile) item.getItem().getEntity();
        fileViewHolder.nameView.setText(file.getName());
        fileViewHolder.typeIconView.setTag(file.getId());
        if (file.getId().equals(fileViewHolder.typeIconView.getTag())) {
            Glide.with(ApplicationDelegate.getContext())
                    .load(CoreFileUtil.getFileTypeIcon(file))
                    .transform(new RoundedCorners(ApplicationDelegate.getDimen(R.dimen.dimen_2)))
                    .into(fileViewHolder.typeIconView);
        }
        // Tagging the thumbnail view with the file id lets the asynchronous paths below detect
        // that the holder has been rebound to another file and skip the stale load.
        fileViewHolder.thumbnailView.setTag(file.getId());
        BinderPage firstPage = file.getFirstPage();
        if (firstPage != null) {
            // With no thumbnail path yet, the first page downloads one and the load waits for the
            // callback; a path already present is loaded at once.
            if (TextUtils.isEmpty(firstPage.getThumbnailPath())) {
                file.getFirstPage().downloadThumbnailPath(new EntityBase.OnDownloadListener() {
                    @Override
                    public void onProgressUpdate(String pageId, long val, long max) {
                    }

                    @Override
                    public void onComplete(String pageId, String s) {
                        // The holder may have been recycled by the time the download finishes,
                        // hence the tag check.
                        if (file.getId().equals(fileViewHolder.thumbnailView.getTag())) {
                            loadThumbnail(fileViewHolder.thumbnailView, firstPage.getThumbnailPath(), file);
                        }
                    }

                    @Override
                    public void onError(String pageId, int errorCode, String message) {
                        // A failed download loads with a null path, which loadThumbnail turns into
                        // a placeholder; loadThumbnail repeats the tag check, so a rebound holder
                        // is still left untouched.
                        loadThumbnail(fileViewHolder.thumbnailView, null, file);
                    }
                });
            } else {
                if (file.getId().equals(fileViewHolder.thumbnailView.getTag())) {
                    loadThumbnail(fileViewHolder.thumbnailView, firstPage.getThumbnailPath(), file);
                }
            }
        } else {
            // A file without a first page gets the placeholder through an empty path.
            if (file.getId().equals(fileViewHolder.thumbnailView.getTag())) {
                loadThumbnail(fileViewHolder.thumbnailView, "", file);
            }
        }

        // A long press only records the item and its adapter position. Returning false leaves the
        // event unconsumed, so the view's default long-click handling, such as a context menu,
        // still runs.
        fileViewHolder.itemView.setOnLongClickListener(view -> {
            selectItem = item.getItem();
            setPosition(fileViewHolder.getAdapterPosition());
            return false;
        });

        // A tap re-fetches the file before opening it and logs a click event.
        fileViewHolder.itemView.setOnClickListener(view -> {
            fetchAndOpenFile(item, file);
            EventTrackManager.getInstance().addClickEvent("overview", "file_item");
        });
    }

    private void fetchAndOpenTodo(OverViewItem item, BinderTodo binderTodo) {
        MXProgressHUD.show(context, true, dialogInterface -> {
            cancelFetch();
        });
        // An older fetcher is cleaned up before the field is reassigned, so only the newest fetch
        // stays referenced.
        cancelFetch();
        fetcher = new BinderEntityFetcher(item.getItem().getBoardId(), "todo", binderTodo.getSequence(), new Interactor.Callback<EntityBase>() {
            @Override
            public void onCompleted(EntityBase entityBase) {
                // The fetcher is cleared before any dialog or navigation, so a later HUD cancel
                // finds nothing to stop.
                cancelFetch();
                MXProgressHUD.dismiss();
                if (entityBase != null) {
                    openTodoDetails(binderTodo, item);
                } else {
                    showNoLongerExistsDialog();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                cancelFetch();
                MXProgressHUD.dismiss();
                // Only error code 3000 triggers a connectivity check. Any other code, or 3000
                // while the network is up, offers a retry. Each retry calls this method again with
                // the same arguments.
                if (errorCode != 3000) {
                    showRetryDialog((dialog, which) -> fetchAndOpenTodo(item, binderTodo));
                } else {
                    if (AndroidUtils.isNetworkAvailable(ApplicationDelegate.getContext())) {
                        showRetryDialog((dialog, which) -> fetchAndOpenTodo(item, binderTodo));
                    } else {
                        showNoNetworkDialog((dialog, which) -> fetchAndOpenTodo(item, binderTodo));
                    }
                }
            }
        });
        fetcher.fetch();
    }

    /**
     * Same flow as fetchAndOpenTodo but with the "signature" kind; success opens the signing
     * viewer on the listed file.
     */
    private void fetchAndOpenSignature(OverViewItem item, SignatureFile signatureFile) {
        MXProgressHUD.show(context, true, dialogInterface -> {
            cancelFetch();
        });
        cancelFetch();
        fetcher = new BinderEntityFetcher(item.getItem().getBoardId(), "signature", signatureFile.getSequence(), new Interactor.Callback<EntityBase>() {
            @Override
            public void onCompleted(EntityBase entityBase) {
                cancelFetch();
                MXProgressHUD.dismiss();
                if (entityBase != null) {
                    openSignature(item, signatureFile);
                } else {
                    showNoLongerExistsDialog();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                cancelFetch();
                MXProgressHUD.dismiss();
                // Same error split as the to-do path: the no-network dialog appears only for code
                // 3000 while offline.
                if (errorCode != 3000) {
                    showRetryDialog((dialog, which) -> fetchAndOpenSignature(item, signatureFile));
                } else {
                    if (AndroidUtils.isNetworkAvailable(ApplicationDelegate.getContext())) {
                        showRetryDialog((dialog, which) -> fetchAndOpenSignature(item, signatureFile));
                    } else {
                        showNoNetworkDialog((dialog, which) -> fetchAndOpenSignature(item, signatureFile));
                    }
                }
            }
        });
        fetcher.fetch();
    }

    /**
     * Unlike the other fetch paths, this one checks connectivity before showing the HUD; when
     * offline, it offers a retry that re-enters here.
     */
    private void fetchAndOpenTransaction(OverViewItem item, BinderTransaction binderTransaction) {
        if (!AndroidUtils.isNetworkAvailable(context)) {
            showNoNetworkDialog((dialog, which) -> fetchAndOpenTransaction(item, binderTransaction));
            return;
        }

        MXProgressHUD.show(context, true, dialogInterface -> {
            cancelFetch();
        });
        cancelFetch();
        fetcher = new BinderEntityFetcher(item.getItem().getBoardId(), "transaction", binderTransaction.getSequence(), new Interactor.Callback<EntityBase>() {
            @Override
            public void onCompleted(EntityBase entityBase) {
                cancelFetch();
                MXProgressHUD.dismiss();
                if (entityBase != null) {
                    // Unlike the other paths, this opens the freshly fetched transaction rather
                    // than the listed one; the local name shadows the method parameter.
                    BinderTransaction binderTransaction = (BinderTransaction) entityBase;
                    openTransaction(item, binderTransaction);
                } else {
                    showNoLongerExistsDialog();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                cancelFetch();
                MXProgressHUD.dismiss();
                if (errorCode != 3000) {
                    showRetryDialog((dialog, which) -> fetchAndOpenTransaction(item, binderTransaction));
                } else {
                    if (AndroidUtils.isNetworkAvailable(ApplicationDelegate.getContext())) {
                        showRetryDialog((dialog, which) -> fetchAndOpenTransaction(item, binderTransaction));
                    } else {
                        showNoNetworkDialog((dialog, which) -> fetchAndOpenTransaction(item, binderTransaction));
                    }
                }
            }
        });
        fetcher.fetch();
    }

    /**
     * The path used by file rows: fetches with the "file" kind and opens the page viewer on the
     * listed file when the fetch returns an entity.
     */
    private void fetchAndOpenFile(OverViewItem item, BinderFile binderFile) {
        MXProgressHUD.show(context, true, dialogInterface -> {
            cancelFetch();
        });
        cancelFetch();
        fetcher = new BinderEntityFetcher(item.getItem().getBoardId(), "file", binderFile.getSequence(), new Interactor.Callback<EntityBase>() {
            @Override
            public void onCompleted(EntityBase entityBase) {
                cancelFetch();
                MXProgressHUD.dismiss();
                if (entityBase != null) {
                    openFile(item, binderFile);
                } else {
                    showNoLongerExistsDialog();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                cancelFetch();
                MXProgressHUD.dismiss();
                if (errorCode != 3000) {
                    showRetryDialog((dialog, which) -> fetchAndOpenFile(item, binderFile));
                } else {
                    if (AndroidUtils.isNetworkAvailable(ApplicationDelegate.getContext())) {
                        showRetryDialog((dialog, which) -> fetchAndOpenFile(item, binderFile));
                    } else {
                        showNoNetworkDialog((dialog, which) -> fetchAndOpenFile(item, binderFile));
                    }
                }
            }
        });
        fetcher.fetch();
    }

    /**
     * Loads a file thumbnail or a placeholder, but only while the view's tag still equals this
     * file's id.
     */
    private void loadThumbnail(AppCompatImageView thumbnailView, String thumbnailFile, BinderFile file) {
        if (file.getId().equals(thumbnailView.getTag())) {
            RequestOptions requestOptions = new RequestOptions();
            // Center-crop first, then small rounded corners, in that order.
            requestOptions.transform(new CenterCrop(),
                    new RoundedCorners(ApplicationDelegate.getDimen(R.dimen.dimen_2)));
            BinderPage firstPage = file.getFirstPage();
            // The test amounts to "no first page, or a first page whose type is not 0". Those get
            // the thumbnail, or for an empty path the file-type icon for the extension, with
            // force-dark turned off on Android 10 and up. Pages of type 0 get the thumbnail or a
            // whiteboard holder built from the page, with force-dark allowed.
            if ((firstPage != null && firstPage.getType() != 0) || (firstPage == null)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    thumbnailView.setForceDarkAllowed(false);
                }
                Glide.with(ApplicationDelegate.getContext())
                        .load(TextUtils.isEmpty(thumbnailFile) ? BinderFileUtil.getFileTypeIcon(CoreFileUtil.getFileExtension(file)) : thumbnailFile)
                        .apply(requestOptions)
                        .into(thumbnailView);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    thumbnailView.setForceDarkAllowed(true);
                }
                Glide.with(ApplicationDelegate.getContext())
                        .load(TextUtils.isEmpty(thumbnailFile) ? BinderPageUtil.createWhiteboardHolder(file.getFirstPage()) : thumbnailFile)
                        .apply(requestOptions)
                        .into(thumbnailView);
            }
        }
    }


    /**
     * Sets the title. The View All link acts only in actions mode, where it starts
     * OverviewActivity with the e-sign intent and logs a click; in file mode a click does nothing.
     */
    private void bindHeaderViewHolder(HeaderViewHolder viewHolder, OverViewItem item) {
        viewHolder.titleView.setText(item.getShowMessage());
        viewHolder.viewAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeType == OVERVIEW_HOME_ACTIONS) {
                    context.startActivity(OverviewActivity.getStartIntentForEsigns(context));
                    EventTrackManager.getInstance().addClickEvent("overview", "esign_view_all");
                }
            }
        });
    }

    /**
     * Does nothing when no fetch is held, so it can be called freely from callbacks and from the
     * HUD cancel.
     */
    private void cancelFetch() {
        if (fetcher != null) {
            fetcher.cleanup();
            fetcher = null;
        }
    }

    /**
     * Same two buttons as the retry dialog, with no-network wording.
     */
    private void showNoNetworkDialog(DialogInterface.OnClickListener listener) {
        BrandingAlertDialog.Builder builder =
                new BrandingAlertDialog.Builder(context);
        builder.setTitle(R.string.No_Internet_Connection)
                .setMessage(R.string.Please_try_again_once_you_have_a_network_connection)
                .setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(R.string.Retry, listener);
        builder.show();
    }

    // items assigned to the current user come first
    private Comparator<GlobalSearchInteractor.Item> actionComparator = (item1, item2) -> {
        // Each item is first classified as assigned-to-me or not, using the same tests as
        // takeActionItems.
        boolean isActionItem1 = false;
        boolean isActionItem2 = false;
        if (item1.getEntity() instanceof SignatureFile) {
            SignatureFile signatureFile1 = (SignatureFile) item1.getEntity();
            if (signatureFile1.getCurrentSignee() != null &&
                    signatureFile1.getCurrentSignee().getActor() != null &&
                    signatureFile1.getCurrentSignee().getActor().isMyself()) {
                isActionItem1 = true;
            }
        } else if (item1.getEntity() instanceof BinderTodo) {
            BinderTodo todo1 = (BinderTodo) item1.getEntity();
            if (todo1.getAssignee() != null && todo1.getAssignee().isMyself()) {
                isActionItem1 = true;
            }
        } else if (item1.getEntity() instanceof BinderTransaction) {
            BinderTransaction transaction1 = (BinderTransaction) item1.getEntity();
            if (transaction1.isAssignedToMe()) {
                isActionItem1 = true;
            }
        }

        if (item2.getEntity() instanceof SignatureFile) {
            SignatureFile signatureFile2 = (SignatureFile) item2.getEntity();
            if (signatureFile2.getCurrentSignee() != null &&
                    signatureFile2.getCurrentSignee().getActor() != null &&
                    signatureFile2.getCurrentSignee().getActor().isMyself()) {
                isActionItem2 = true;
            }
        } else if (item2.getEntity() instanceof BinderTodo) {
            BinderTodo todo2 = (BinderTodo) item2.getEntity();
            if (todo2.getAssignee() != null && todo2.getAssignee().isMyself()) {
                isActionItem2 = true;
            }
        } else if (item2.getEntity() instanceof BinderTransaction) {
            BinderTransaction transaction2 = (BinderTransaction) item2.getEntity();
            if (transaction2.isAssignedToMe()) {
                isActionItem2 = true;
            }
        }

        // Assigned items sort before the others. Two items in the same class compare equal, so a
        // stable sort keeps their list order.
        if (isActionItem1 == isActionItem2) {
            return 0;
        } else if (isActionItem1) {
            return -1;
        } else {
            return 1;
        }
    };

    /**
     * Header row holding the title and the View All link.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView titleView;
        private BrandingTextView  viewAllView;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_overview_home_header_title);
            viewAllView = itemView.findViewById(R.id.tv_overview_home_header_view_all);
        }
    }

    /**
     * File row with thumbnail, type icon and name; the item view is made long-clickable so its
     * long-press listener fires.
     */
    class FileViewHolder2 extends RecyclerView.ViewHolder {
        private AppCompatImageView thumbnailView;
        private AppCompatImageView typeIconView;
        private AppCompatTextView  nameView;

        public FileViewHolder2(@NonNull View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.iv_overview_home_file_thumbnail);
            typeIconView = itemView.findViewById(R.id.iv_overview_home_file_type);
            nameView = itemView.findViewById(R.id.iv_overview_home_file_name);
            itemView.setLongClickable(true);
        }
    }

    /**
     * Footer row that shows the count message.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView messageView;

        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            messageView = itemView.findViewById(R.id.tv_overview_home_more_message);
        }
    }

    /**
     * Single message row for an empty list.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView emptyView;

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
            emptyView = itemView.findViewById(R.id.tv_overview_home_empty);
        }
    }

    /**
     * Action row. spaceView is measured after layout to decide whether typeView fits, and
     * bindActionViewHolder always hides dueTimeView.
     */
    class ActionViewHolder extends RecyclerView.ViewHolder {
        private ImageView           iconView;
        private AppCompatTextView titleView;
        private AppCompatTextView subtitleView;
        private AppCompatTextView typeView;
        private AppCompatTextView yourTurnView;
        private AppCompatTextView dueView;
        private AppCompatTextView dueTimeView;
        private MXCoverView   coverView;
        private AppCompatTextView spaceView;

        public ActionViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_type);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            typeView = itemView.findViewById(R.id.tv_type);
            yourTurnView = itemView.findViewById(R.id.tv_your_turn);
            dueView = itemView.findViewById(R.id.tv_due);
            dueTimeView = itemView.findViewById(R.id.due_time);
            coverView = itemView.findViewById(R.id.action_items_cover);
            spaceView = itemView.findViewById(R.id.space);
        }
    }

    /**
     * Row shown when no actions are pending but some are completed.
     */
    class NoUncompletedViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView titleView;

        public NoUncompletedViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_overview_home_no_uncompleted_title);
        }
    }
}
