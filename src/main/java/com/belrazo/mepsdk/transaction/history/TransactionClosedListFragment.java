/*
 * Shows closed transactions, filtered by the conditions in the horizontal chip row, and keeps them
 * current. onCreate builds both adapters and takes the shared transaction manager. Once the view
 * exists, the fragment sets up the toolbar and lists, subscribes to the manager and loads.
 * loadData is the single refresh path: it copies what the manager holds, applies the chip filters,
 * keeps the closed category and updates the adapter, the no-result view and the title count. Chip
 * changes and removals call it, and so do manager create, update and delete events, while the
 * filter and search menu items go to the host's ActionListener.
 */
package com.belrazo.mepsdk.transaction.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.widget.EmptyRecyclerView;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.MXObjectsListener;
import com.belrazo.core.TransactionManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.FilterConditionAdapter;
import com.belrazo.mepsdk.transaction.filter.TransactionFilterData;
import com.belrazo.mepsdk.util.MepTransactionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The closed transactions, with the same filter chips, filter and search entries as the open list.
 * The list follows the transaction manager's changes.
 */
public class TransactionClosedListFragment extends MXFragment implements FilterConditionAdapter.OnActionListener,
        MXObjectsListener<UserBinderTransaction> {
    public static final String TAG = "TransactionClosedListFragment";

    public interface ActionListener {
        void onFilterClicked(List<TransactionFilterData> conditions);

        void onSearchClicked();
    }

    /**
     * Set by the host and may stay null. In that case the filter and search items are still
     * consumed, but nothing happens.
     */
    private ActionListener actionListener;
    private TransactionManager transactionManager;
    private Toolbar toolbar;
    private RecyclerView filterRecyclerView;
    private View filterNoResultView;
    private EmptyRecyclerView listView;
    private FilterConditionAdapter filterAdapter;
    private TransactionClosedListAdapter adapter;

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filters start empty, so the first load shows every closed transaction.
        filterAdapter = new FilterConditionAdapter(getActivity(), this);
        filterAdapter.setData(new ArrayList<>());
        // false, so rows here never show the unread mark.
        adapter = new TransactionClosedListAdapter(getActivity(), false);
        // Fetched in onCreate so that both the subscribe in onViewCreated and the unsubscribe in
        // onDestroyView always have it.
        transactionManager = MEPCoreManager.getInstance().getTransactionManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_transaction_closed_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            // The fragment's own toolbar becomes the activity's action bar. The options menu is
            // requested only when that yields an action bar.
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }
        filterRecyclerView = view.findViewById(R.id.recyclerView_filter);
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        filterRecyclerView.setAdapter(filterAdapter);
        // Hides the chip row when there are no conditions. Conditions stored by updateConditions
        // before the view existed show up here.
        filterRecyclerView.setVisibility(filterAdapter.getData().isEmpty() ? View.GONE : View.VISIBLE);
        filterNoResultView = view.findViewById(R.id.layout_filter_result_zero);
        listView = view.findViewById(R.id.recyclerView);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // EmptyRecyclerView shows empty_view while the adapter has no items.
        listView.setEmptyView(view.findViewById(R.id.empty_view));
        listView.setAdapter(adapter);
        // Subscribing here pairs with the unsubscribe in onDestroyView, so manager callbacks
        // arrive only while the views loadData writes to exist.
        transactionManager.subscribe(this);
        loadData();
    }

    @Override
    public void onDestroyView() {
        // Done before the view is torn down, so no manager callback can reach loadData with stale
        // views.
        transactionManager.unsubscribe(this);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only this list's inflated items
        // remain. The two edit items are then hidden.
        menu.clear();
        inflater.inflate(R.menu.menu_transactions_list, menu);
        menu.findItem(R.id.menu_transaction_edit).setVisible(false);
        menu.findItem(R.id.menu_edit_select).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_transaction_filter) {
            if (actionListener != null) {
                // The current chips are passed, so the filter screen receives the conditions now
                // in effect.
                actionListener.onFilterClicked(filterAdapter.getData());
            }
            // Returns true even without a listener, so the item counts as handled either way.
            return true;
        } else if (id == R.id.menu_transaction_search) {
            if (actionListener != null) {
                actionListener.onSearchClicked();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces all filter chips and reloads. data must not be null.
     */
    public void updateConditions(List<TransactionFilterData> data) {
        filterAdapter.setData(data);
        // Before onViewCreated the views are null, so only the chips are stored; the view setup
        // then shows them and runs the first load.
        if (filterRecyclerView != null) {
            filterRecyclerView.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
            loadData();
        }
    }

    @Override
    public void onCloseButtonClick(TransactionFilterData data) {
        // Removes the tapped chip, then refreshes the chip row and reloads so the list matches the
        // remaining filters.
        filterAdapter.remove(data);
        filterAdapter.notifyDataSetChanged();
        filterRecyclerView.setVisibility(filterAdapter.getData().isEmpty() ? View.GONE : View.VISIBLE);
        loadData();
    }

    private void loadData() {
        // The manager's collection is copied into a new list, and only that copy goes to the
        // filter step. The result is read back from the same list, not from a return value.
        List<UserBinderTransaction> all = new ArrayList<>(transactionManager.retrieve());
        List<TransactionFilterData> filters = filterAdapter.getData();
        MepTransactionUtil.filterTransactions(all, filters);
        List<UserBinderTransaction> closed = new ArrayList<>();
        // Only the fourth list is kept. The two fresh lists passed before it are discarded after
        // the call.
        MepTransactionUtil.categoryTransactions(all, new ArrayList<>(), new ArrayList<>(), closed);
        // The no-result view appears only when filters are active and nothing matched, for example
        // one chip and zero closed items. With no filters, an empty result falls to the list's own
        // empty view instead.
        boolean noResult = !filters.isEmpty() && closed.isEmpty();
        filterNoResultView.setVisibility(noResult ? View.VISIBLE : View.GONE);
        listView.setVisibility(noResult ? View.GONE : View.VISIBLE);
        adapter.setData(closed);
        // The title counts items after filtering, so 3 matches formats closed_x with 3.
        toolbar.setTitle(getString(R.string.closed_x, closed.size()));
    }

    @Override
    public void onCreated(Collection<UserBinderTransaction> items) {
        loadData();
    }

    @Override
    public void onUpdated(Collection<UserBinderTransaction> items) {
        loadData();
    }

    @Override
    public void onDeleted(Collection<UserBinderTransaction> items) {
        loadData();
    }
}
