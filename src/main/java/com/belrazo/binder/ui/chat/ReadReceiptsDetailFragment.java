/*
 * Shows who has and has not read one binder feed. onViewCreated unwraps a BinderFeedVO from the
 * arguments, builds the sectioned adapter, and calls the presenter in the order initialize,
 * onViewCreate, fetchReadReceipts: onViewCreate builds the interactor from the binder object given
 * to initialize, and the fetch does nothing without that interactor. Fetched statuses come back
 * through setReadStatus, and live updates come through onUserEnterBinder; both are handed to the
 * adapter. onDestroyView detaches the view from the presenter and then releases the interactor.
 */
package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.mepsdk.R;

import java.util.List;

import org.parceler.Parcels;

public class ReadReceiptsDetailFragment extends MXFragment  implements ReadReceiptsView, View.OnClickListener {

    private ReadReceiptsPresenter presenter;
    private RecyclerView receiptsList;
    private ReadReciptsAdapter adapter;
    private BinderFeed feed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView =  inflater.inflate(R.layout.fragment_read_receipts_detail, container, false);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is created only in onViewCreated, so it can be null here; detaching the
        // view first turns any late callbacks into no-ops.
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
        }
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if (adapter != null) {
            adapter.onUserEnterBinder(readStatus);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_read_receipt);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity returns null once the fragment is detached.
                if(getActivity()!=null)
                    getActivity().onBackPressed();
            }
        });
        presenter = new ReadReceiptsPresenterImpl();

        receiptsList= (RecyclerView)mRootView.findViewById(R.id.read_receipts_list);
        receiptsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ReadReciptsAdapter(getActivity());
        receiptsList.setAdapter(adapter);
        Bundle args = getArguments();
        // The fragment must be created with arguments that hold a Parcels-wrapped BinderFeedVO
        // under "BinderFeedVO"; without arguments this line throws.
        BinderFeedVO feedVO = (BinderFeedVO) Parcels.unwrap(args.getParcelable("BinderFeedVO"));
        if (feedVO != null) {
            feed = feedVO.toBinderFeed();
            if (feed != null) {
                adapter.setBinderObject(feed.getBinderObject());
                // The order matters: initialize stores the binder that onViewCreate needs to build
                // the interactor, and fetchReadReceipts only runs when that interactor exists.
                presenter.initialize(feed.getBinderObject());
                presenter.onViewCreate(this);

                presenter.fetchReadReceipts(feed);
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void setReadStatus(List<BinderInteractor.ReadStatus> list) {
        // setReadStatuses rebuilds the sections but does not notify the list, so changeDataSet
        // must follow it.
        if(adapter != null) {
            adapter.setReadStatuses(list);
            adapter.changeDataSet();
        }
    }
}
