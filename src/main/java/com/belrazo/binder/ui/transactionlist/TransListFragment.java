/*
 * Fragment that lists a binder's transactions, most recently updated first, for the binder id
 * passed to newInstance. onCreate creates the presenter and hands it that id. onViewCreated builds
 * the adapter and then attaches the view to the presenter, which pushes a full list through
 * setListItems and later changes through the notify methods. After each change the empty-state
 * view is refreshed, and if the hosting activity implements ItemsListContract.IView it is told the
 * new item count. Tapping a row asks the presenter for that transaction's flow and navigates to it
 * when one comes back.
 */
package com.belrazo.binder.ui.transactionlist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.sign.ItemsListContract;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXNoDataView;
import com.belrazo.util.Log;

import java.util.Comparator;
import java.util.List;

public class TransListFragment extends MvpListFragment<TransListContract.Presenter>
        implements TransListContract.View {
    public static final String TAG = "TransListFragment";

    /**
     * Descending by updated time. For lhs=100 and rhs=200, Long.compare(200, 100) returns 1, so
     * the transaction updated at 200 sorts first.
     */
    private Comparator<BinderTransaction> transactionComparator = new Comparator<BinderTransaction>() {

        @Override
        public int compare(BinderTransaction lhs, BinderTransaction rhs) {
            long lt = lhs.getUpdatedTime();
            long rt = rhs.getUpdatedTime();
            return Long.compare(rt, lt);
        }
    };
    private TransactionAdapter adapter;
    private MXNoDataView noDataView;

    public static TransListFragment newInstance(String binderId) {
        TransListFragment fragment = new TransListFragment();
        Bundle args = new Bundle();
        args.putString("binder_id", binderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void notifyTransactionsCreated(List<BinderTransaction> transactions) {
        // Skips work when the fragment is no longer attached to an activity.
        if (getActivity() == null) {
            return;
        }
        if (null == adapter || transactions == null) {
            return;
        }
        // Only non-null transactions assigned to the current user are added, and the list is
        // re-sorted only when at least one was added, which keeps the newest-first order.
        boolean sort = false;
        for (BinderTransaction trans : transactions) {
            if (trans == null) {
                continue;
            }
            if (trans.isAssignedToMe()) {
                adapter.add(trans);
                sort = true;
            }

        }
        if (sort) {
            adapter.sort(transactionComparator);
        }

        updateEmptyView();
        if (getActivity() instanceof ItemsListContract.IView) {
            ((ItemsListContract.IView) getActivity()).onTransactionsUpdate(adapter.getCount());
        }
    }

    @Override
    public void notifyTransactionsDeleted(List<BinderTransaction> transactions) {
        if (getActivity() == null) {
            return;
        }
        if (null == adapter || transactions == null) {
            return;
        }

        // Change notification is switched off for the loop and a single notifyDataSetChanged
        // follows it, so the removals are shown together.
        adapter.setNotifyOnChange(false);
        for (BinderTransaction trans : transactions) {
            if (trans == null) {
                continue;
            }
            adapter.remove(trans);
        }
        adapter.notifyDataSetChanged();

        updateEmptyView();
        if (getActivity() instanceof ItemsListContract.IView) {
            ((ItemsListContract.IView) getActivity()).onTransactionsUpdate(adapter.getCount());
        }
    }

    @Override
    public void notifyTransactionsUpdated(List<BinderTransaction> transactions) {
        if (getActivity() == null) {
            return;
        }
        if (null == adapter) {
            return;
        }
        // Removes updated entries no longer assigned to the current user and leaves the rest in
        // place. A null list still refreshes the empty view and the reported count.
        boolean update = false;
        if (transactions != null) {
            for (BinderTransaction trans : transactions) {
                if (trans == null) {
                    continue;
                }
                if (!trans.isAssignedToMe()) {
                    adapter.remove(trans);
                    update = true;
                }
            }
        }
        if (update) {
            adapter.notifyDataSetChanged();
        }

        updateEmptyView();
        if (getActivity() instanceof ItemsListContract.IView) {
            ((ItemsListContract.IView) getActivity()).onTransactionsUpdate(adapter.getCount());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter exists from onCreate, before any view is created, and is given the binder
        // id from the fragment arguments.
        mPresenter = new TransListPresenterImpl();

        String binderId = getBinderId();
        Log.i(TAG, "onCreate: binderId={}", binderId);
        mPresenter.initialize(binderId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trans_list, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Without a presenter the tap does nothing.
        BinderTransaction trans = adapter.getItem(position);
        if (mPresenter != null) {
            mPresenter.fetchFlow(trans, new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow flow) {
                    // The flow can arrive after the fragment has left its activity, in which case
                    // navigation is skipped.
                    if (getActivity() == null) {
                        return;
                    }
                    if (flow != null) {
                        Navigator.navigateToFlow(TransListFragment.this.getContext(), flow, false);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "fetchFlow: errorCode={}, message={}", errCode, errMsg);
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // noDataView is assigned before the adapter, so any non-null adapter seen by
        // updateEmptyView comes with a bound noDataView.
        noDataView = (MXNoDataView) view.findViewById(R.id.no_data_view);

        adapter = new TransactionAdapter(getContext());
        setListAdapter(adapter);

        // The presenter is attached only after the adapter is set, so the first list it delivers
        // has an adapter to fill.
        mPresenter.onViewCreate(this);
    }

    /**
     * Returns null when the fragment was created without arguments.
     */
    private String getBinderId() {
        if (getArguments() == null)
            return null;
        return getArguments().getString("binder_id");
    }

    private void updateEmptyView() {
        if (adapter.isEmpty()) {
            noDataView.setVisibility(View.VISIBLE);
        } else noDataView.setVisibility(View.GONE);
    }

    @Override
    public void setListItems(List<BinderTransaction> transactions) {
        // A null list is ignored and the previous contents stay. Otherwise the list is replaced,
        // sorted, and its size reported.
        if (transactions != null && adapter != null) {
            adapter.clear();
            adapter.addAll(transactions);
            adapter.sort(transactionComparator);
            updateEmptyView();
            if (getActivity() instanceof ItemsListContract.IView) {
                ((ItemsListContract.IView) getActivity()).onTransactionsUpdate(transactions.size());
            }
        }
    }

    /**
     * Adapter whose rows show only the transaction title, using a ViewHolder stored as the row's
     * tag.
     */
    private static class TransactionAdapter extends EnhancedArrayAdapter<BinderTransaction> {

        public TransactionAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            BinderTransaction trans = getItem(position);
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.bindTransaction(trans);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int type) {
            TransactionAdapter.ViewHolder holder = new TransactionAdapter.ViewHolder();
            View view = LayoutInflater.from(context).inflate(R.layout.transaction_list_item, null);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            view.setTag(holder);
            return view;
        }

        private static class ViewHolder {
            public TextView titleView;

            void bindTransaction(BinderTransaction trans) {
                if (trans != null) {
                    titleView.setText(trans.getTitle());
                }
            }
        }
    }
}
