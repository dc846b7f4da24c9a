/*
 * Shows the user's transactions in two lists, action-required and pending, with a row of removable
 * filter chips above them. The presenter fills the lists through setActionData and setPendingData,
 * or calls showFilterNoResultView when active filters match nothing. The edit menu item turns on
 * edit mode, which lets the user select action-required items. Each selection change rebuilds
 * per-currency totals in a bottom panel and enables Approve, which sends the selection to the
 * presenter. Filter, search, closed-transaction taps and the bottom panel's height go to an
 * ActionListener set by the host. updateEditMode and onItemSelectChange use both menu items and
 * views, so they expect onCreateOptionsMenu and onViewCreated to have run.
 */
package com.belrazo.mepsdk.transaction;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.widget.EmptyRecyclerView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.filter.TransactionFilterData;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TransactionListFragment extends MvpFragment<TransactionListContract.Presenter>
        implements TransactionListContract.View,
        View.OnClickListener,
        TransactionsActionAdapter.SelectChangeListener,
        FilterConditionAdapter.OnActionListener {
    public static final String TAG = TransactionListFragment.class.getSimpleName();
    private boolean editMode = false;
    /**
     * When true, the select menu item selects every item on its next tap; when false, it clears
     * the selection. onItemSelectChange sets it by comparing the selected count with the
     * selectable count.
     */
    private boolean selectAllPending = true;
    /**
     * Largest number of currency rows the totals list shows before it gets a fixed height.
     */
    private int maxVisibleItems = 5;
    /**
     * Set by the host through setActionListener; every use checks for null, so events are dropped
     * while it is unset.
     */
    private ActionListener actionListener = null;
    private Toolbar toolbar;
    private MenuItem editMenuItem;
    private MenuItem editSelectMenuItem;
    private MenuItem searchMenuItem;
    private MenuItem filterMenuItem;
    private EmptyRecyclerView actionRequiredList;
    private EmptyRecyclerView pendingList;
    private RecyclerView totalRecyclerView;
    private RecyclerView filterRecyclerView;
    private TextView actionRequiredCountView;
    private TextView pendingTitleView;
    private TextView pendingInfoView;
    private TextView pendingCountView;
    private BrandingBgButton approveButton;
    private View actionRequiredEmptyView;
    private View pendingEmptyView;
    private View actionRequiredRoot;
    private View pendingRoot;
    private View filterNoResultView;
    private View editTotalLayout;
    private TransactionsActionAdapter actionAdapter;
    private TransactionsPendingAdapter pendingAdapter;
    private TransactionsEditTotalAdapter editTotalAdapter;
    private FilterConditionAdapter filterAdapter;
    /**
     * The toolbar's normal navigation icon, captured in onCreateOptionsMenu. Edit mode swaps in a
     * close icon, and leaving edit mode restores this one.
     */
    private Drawable navigationIcon;


    /**
     * Sends the current chip list to the presenter. The presenter stores it for later change
     * events and pushes the filtered result back through setActionData/setPendingData or
     * showFilterNoResultView.
     */
    private void applyFilterData() {
        List<TransactionFilterData> filters = filterAdapter.getData();
        if (mPresenter != null) {
            mPresenter.retrieveTransactionListWithFilter(filters);
        }
    }

    /**
     * Reports the totals panel height in pixels so the host can position its own view above it.
     */
    private void notifyProcessViewPosition() {
        int height = editTotalLayout.getHeight();
        // A view set to GONE keeps its last laid-out height until the next layout pass, and
        // isShown is also false when an ancestor is hidden, so the height is forced to 0 whenever
        // the panel isn't actually on screen.
        if (!editTotalLayout.isShown()) {
            height = 0;
        }
        if (actionListener != null) {
            actionListener.resetProcessViewPosition(height);
        }
    }

    /**
     * Applies the current editMode flag to the section headers, toolbar, menu items, both adapters
     * and the totals panel. It finishes with onItemSelectChange so the totals, Approve state and
     * title match the selection.
     */
    private void updateEditMode() {
        if (editMode) {
            actionRequiredCountView.setVisibility(View.GONE);
            pendingTitleView.setTextColor(getResources().getColor(R.color.mxGrey20));
            pendingInfoView.setTextColor(getResources().getColor(R.color.mxGrey20));
        } else {
            actionRequiredCountView.setVisibility(View.VISIBLE);
            pendingTitleView.setTextColor(getResources().getColor(R.color.clr_list_empty_title));
            pendingInfoView.setTextColor(getResources().getColor(R.color.mxGrey40));
        }
        // In edit mode, the only visible menu item is select/deselect-all and navigation shows a
        // close icon; outside it, search, filter and edit return.
        if (editMode) {
            toolbar.setTitle(getString(R.string.Select_Items));
            toolbar.setNavigationIcon(R.drawable.ic_close);
            editSelectMenuItem.setVisible(true);
            searchMenuItem.setVisible(false);
            filterMenuItem.setVisible(false);
            editMenuItem.setVisible(false);
        } else {
            toolbar.setTitle(getString(R.string.Title_Transactions));
            toolbar.setNavigationIcon(navigationIcon);
            editSelectMenuItem.setVisible(false);
            searchMenuItem.setVisible(true);
            filterMenuItem.setVisible(true);
            editMenuItem.setVisible(true);
        }
        actionAdapter.setEditMode(editMode);
        actionAdapter.notifyDataSetChanged();
        // The height reported right after this may still be the old one, because the panel hasn't
        // been laid out yet. The layout-change listener reports again once layout finishes.
        editTotalLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        notifyProcessViewPosition();
        pendingAdapter.setEditMode(editMode);
        pendingAdapter.notifyDataSetChanged();
        // onItemSelectChange only sets the toolbar title while in edit mode, so on exit the title
        // set above stays.
        onItemSelectChange();
    }

    /**
     * The badge shows the action-required count, with a red background when it is positive and a
     * gray one at zero.
     */
    private void updateActionRequiredCount() {
        int count = actionAdapter.getItemCount();
        if (actionRequiredCountView != null) {
            actionRequiredCountView.setBackgroundResource(count == 0 ? R.drawable.mep_transaction_gray_badge_bg : R.drawable.mep_transaction_red_badge_bg);
        }
        if (actionRequiredCountView != null) {
            actionRequiredCountView.setText(String.valueOf(count));
        }
    }

    private void updatePendingCount() {
        int count = pendingAdapter.getItemCount();
        if (pendingCountView != null) {
            pendingCountView.setText(String.valueOf(count));
        }
    }

    /**
     * The first back press while editing only leaves edit mode, clears the selection and returns
     * false, so the fragment stays. Otherwise it marks every transaction read, finishes the
     * activity and returns true.
     */
    public boolean onBack() {
        if (editMode) {
            editMode = false;
            if (actionAdapter != null) {
                // The selection is cleared before updateEditMode so the totals it rebuilds are
                // empty.
                actionAdapter.clearSelectList();
            }
            updateEditMode();
            return false;
        }
        if (mPresenter != null) {
            mPresenter.markAllTransactionAsRead();
        }
        getActivity().finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Approve collects the selection into selectList, then clears it and leaves edit mode.
        // Only after that does it pass selectList to the presenter, so the UI is reset even if no
        // presenter exists.
        if (id == R.id.btn_approve) {
            editMode = false;
            List<UserBinderTransaction> selectList = new ArrayList<>();
            if (actionAdapter != null) {
                selectList.addAll(actionAdapter.getSelectList());
                actionAdapter.clearSelectList();
            }
            updateEditMode();
            if (mPresenter != null) {
                mPresenter.approve(selectList);
            }
        } else if (id == R.id.layout_closed_transactions) {
            // Taps on the closed-transactions row are ignored while selecting.
            if (!editMode) {
                if (actionListener != null) {
                    actionListener.onClosedTransactionClicked();
                }
            }
        }
    }

    /**
     * Removes one filter chip, hides the chip row when none remain, and reruns the query with the
     * filters that are left.
     */
    @Override
    public void onCloseButtonClick(TransactionFilterData data) {
        if (filterAdapter != null) {
            filterAdapter.remove(data);
            filterAdapter.notifyDataSetChanged();
            filterRecyclerView.setVisibility(filterAdapter.getData().isEmpty() ? View.GONE : View.VISIBLE);
            applyFilterData();
        }
    }

    /**
     * Adapters and presenter are created once per fragment instance, before any view exists.
     * initialize fetches the transaction manager, which the presenter's onViewCreate needs later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionAdapter = new TransactionsActionAdapter(getActivity(), this);
        pendingAdapter = new TransactionsPendingAdapter(getActivity());
        filterAdapter = new FilterConditionAdapter(getActivity(), this);
        editTotalAdapter = new TransactionsEditTotalAdapter(getActivity());
        mPresenter = new TransactionListPresenter();
        mPresenter.initialize(null);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu items are looked up again on each rebuild, and their visibility follows the current
        // editMode.
        menu.clear();
        inflater.inflate(R.menu.menu_transactions_list, menu);
        // Items are looked up on every call, because the menu is rebuilt each time.
        searchMenuItem = menu.findItem(R.id.menu_transaction_search);
        searchMenuItem.setVisible(!editMode);
        filterMenuItem = menu.findItem(R.id.menu_transaction_filter);
        filterMenuItem.setVisible(!editMode);
        editMenuItem = menu.findItem(R.id.menu_transaction_edit);
        editMenuItem.setVisible(!editMode);
        editSelectMenuItem = menu.findItem(R.id.menu_edit_select);
        editSelectMenuItem.setVisible(editMode);
        navigationIcon = toolbar.getNavigationIcon();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_transaction_list, container, false);
        return mRootView;
    }

    /**
     * Rebuilds the per-currency totals of the selected items. For example, selecting {USD, 10},
     * {USD, 2.5} and {EUR, 3} gives USD=12.5, EUR=3, kept in first-seen order by the
     * LinkedHashMap. Items whose filter map is null or lacks "currency" or "amount" add nothing to
     * the totals but still count as selected.
     */
    @Override
    public void onItemSelectChange() {
        List<UserBinderTransaction> selectList = actionAdapter.getSelectList();
        LinkedHashMap<String, Double> selectMap = new LinkedHashMap<>();
        if (selectList.isEmpty()) {
            // With nothing selected, the totals list gets a single entry with amount 0.0 and
            // Approve is disabled.
            selectMap.put("", 0.0);
            approveButton.setEnabled(false);
        } else {
            for (UserBinderTransaction transaction : selectList) {
                Map<String, String> transactionFilters = transaction.getFilter();
                if (transactionFilters != null && transactionFilters.containsKey("currency") && transactionFilters.containsKey("amount")) {
                    String currency = transactionFilters.get("currency");
                    String amountStr = transactionFilters.get("amount");
                    if (selectMap.containsKey(currency)) {
                        double amount = selectMap.get(currency);
                        // Double.valueOf throws NumberFormatException when the amount string isn't
                        // a number, which aborts the whole rebuild.
                        amount += Double.valueOf(amountStr);
                        selectMap.put(currency, amount);
                    } else {
                        selectMap.put(currency, Double.valueOf(amountStr));
                    }
                }
            }
            approveButton.setEnabled(true);
        }
        ViewGroup.LayoutParams params;
        // Above maxVisibleItems currencies, the list height is capped at that many item heights.
        // For example, 7 currencies get a list 5 rows tall that scrolls; otherwise the list wraps
        // its content.
        if (selectMap.size() > maxVisibleItems) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    maxVisibleItems * getResources().getDimensionPixelSize(R.dimen.transaction_edit_total_item_height));
        } else {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        totalRecyclerView.setLayoutParams(params);
        editTotalAdapter.setData(selectMap);
        // When every selectable item is selected, the menu offers deselect-all. With zero
        // selectable and zero selected the counts are equal too, so it also shows deselect-all.
        if (selectList.size() == actionAdapter.getSelectAllCount()) {
            editSelectMenuItem.setIcon(R.drawable.ic_deselect_all);
            selectAllPending = false;
        } else {
            editSelectMenuItem.setIcon(R.drawable.ic_select_all);
            selectAllPending = true;
        }
        // The title shows the selection count only while editing, for example "3 selected" through
        // the x_selected format.
        if (editMode) {
            if (selectList.size() == 0) {
                if (toolbar != null) {
                    toolbar.setTitle(getString(R.string.Select_Items));
                }
            } else {
                if (toolbar != null) {
                    toolbar.setTitle(getString(R.string.x_selected, selectList.size()));
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_transaction_edit) {
            // Toggling keeps the current selection; only onBack and Approve clear it.
            editMode = !editMode;
            updateEditMode();
        } else if (id == R.id.menu_transaction_filter) {
            if (actionListener != null) {
                actionListener.onFilterClicked(filterAdapter.getData());
            }
        } else if (id == R.id.menu_transaction_search) {
            if (actionListener != null) {
                actionListener.onSearchClicked();
            }
        } else if (id == R.id.menu_edit_select) {
            // Uses the flag from the last onItemSelectChange to decide whether to select all or
            // clear. It then calls onItemSelectChange directly to refresh the totals and flip the
            // icon.
            if (actionAdapter != null) {
                if (selectAllPending) {
                    actionAdapter.selectAll();
                } else {
                    actionAdapter.clearSelectList();
                }
                actionAdapter.notifyDataSetChanged();
            }
            onItemSelectChange();
        }

        // Every item falls through to super, and its result is returned even for items handled
        // above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The options menu is requested only when a support action bar exists, so without one the
        // menu callbacks never run.
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }
        filterRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_filter);
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        filterRecyclerView.setAdapter(filterAdapter);
        actionRequiredCountView = (TextView) view.findViewById(R.id.tv_action_required_count);
        actionRequiredList = (EmptyRecyclerView) view.findViewById(R.id.recyclerView_action_required);
        actionRequiredEmptyView = view.findViewById(R.id.layout_action_required_empty);
        actionRequiredList.setEmptyView(actionRequiredEmptyView);
        actionRequiredList.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        actionRequiredList.setAdapter(actionAdapter);
        pendingTitleView = (TextView) view.findViewById(R.id.tv_pending);
        pendingInfoView = (TextView) view.findViewById(R.id.tv_pending_info);
        pendingCountView = (TextView) view.findViewById(R.id.tv_pending_count);
        pendingList = (EmptyRecyclerView) view.findViewById(R.id.recyclerView_pending);
        pendingEmptyView = view.findViewById(R.id.layout_pending_empty);
        pendingList.setEmptyView(pendingEmptyView);
        pendingList.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        pendingList.setAdapter(pendingAdapter);
        totalRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_total);
        totalRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        totalRecyclerView.setAdapter(editTotalAdapter);
        approveButton = (BrandingBgButton) view.findViewById(R.id.btn_approve);
        approveButton.setOnClickListener(this);
        editTotalLayout = view.findViewById(R.id.layout_edit_total);
        actionRequiredRoot = view.findViewById(R.id.layout_action_required_root);
        pendingRoot = view.findViewById(R.id.layout_pending_root);
        filterNoResultView = view.findViewById(R.id.layout_filter_result_zero);
        view.findViewById(R.id.layout_closed_transactions).setOnClickListener(this);
        // The layout listener is attached before the presenter pushes data, so the first layout of
        // the panel is reported.
        observeEditTotalLayout();
        // onViewCreate subscribes the presenter and immediately loads the unfiltered lists through
        // setActionData/setPendingData, so every view above must already be bound.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }

    }

    /**
     * Receiving data always hides the no-result view and shows the action section. The edit item
     * is enabled only when there is at least one action-required item.
     */
    @Override
    public void setActionData(List<UserBinderTransaction> actionRequiredList) {
        filterNoResultView.setVisibility(View.GONE);
        actionRequiredRoot.setVisibility(View.VISIBLE);
        actionAdapter.setData(actionRequiredList);
        updateActionRequiredCount();
        updateEditMenuIcon(actionAdapter.getItemCount() > 0);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Shows the pending section with its data and updates the pending count.
     */
    @Override
    public void setPendingData(List<UserBinderTransaction> pendingList) {
        filterNoResultView.setVisibility(View.GONE);
        pendingRoot.setVisibility(View.VISIBLE);
        pendingAdapter.setData(pendingList);
        updatePendingCount();
    }

    /**
     * Used when active filters leave both lists empty; it hides both sections and disables
     * editing.
     */
    @Override
    public void showFilterNoResultView() {
        actionRequiredRoot.setVisibility(View.GONE);
        pendingRoot.setVisibility(View.GONE);
        filterNoResultView.setVisibility(View.VISIBLE);
        updateEditMenuIcon(false);
    }

    /**
     * Host entry point for replacing the filter chips, for example after its filter screen
     * returns. data must be non-null because its isEmpty is read.
     */
    public void updateConditions(List<TransactionFilterData> data) {
        filterAdapter.setData(data);
        filterRecyclerView.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
        applyFilterData();
    }

    /**
     * Does nothing until the menu exists. Each call tints a fresh edit drawable:
     * LightingColorFilter multiplies the colour by BLACK, which zeroes it, then adds the grey, so
     * the icon's pixels take that grey while keeping alpha. The disabled state uses grey08 and the
     * enabled state grey40.
     */
    private void updateEditMenuIcon(boolean editable) {
        if (editMenuItem != null) {
            editMenuItem.setIcon(null);
            if (!editable) {
                editMenuItem.setEnabled(false);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_mep_edit);
                LightingColorFilter lightingColorFilter = new LightingColorFilter(Color.BLACK, getResources().getColor(R.color.mxGrey08));
                drawable.setColorFilter(lightingColorFilter);
                editMenuItem.setIcon(drawable);
            } else {
                editMenuItem.setEnabled(true);
                Drawable drawable = getResources().getDrawable(R.drawable.ic_mep_edit);
                LightingColorFilter lightingColorFilter = new LightingColorFilter(Color.BLACK, getResources().getColor(R.color.mxGrey40));
                drawable.setColorFilter(lightingColorFilter);
                editMenuItem.setIcon(drawable);
            }
        }
    }

    /**
     * The panel's height is only known after layout, so the host is told again on every layout
     * change.
     */
    private void observeEditTotalLayout() {
        editTotalLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                notifyProcessViewPosition();
            }
        });
    }

    /**
     * Callbacks to the hosting screen. resetProcessViewPosition receives the totals panel height
     * in pixels, or 0 when it isn't shown.
     */
    public interface ActionListener {

        void onFilterClicked(List<TransactionFilterData> filters);

        void onClosedTransactionClicked();

        void onSearchClicked();

        void resetProcessViewPosition(int height);
    }

}
