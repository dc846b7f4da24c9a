/*
 * Shows the mandatory-read attachments of one transaction step and lets the user submit once all
 * of them are read. The fragment arguments carry the transaction VO, the step id, the step action
 * id and the overview flag. onCreate builds the presenter, gives it the transaction, then resolves
 * the step and action. onViewCreated sets up the toolbar, adapter and submit button before calling
 * the presenter's onViewCreate, which sends the list back through showAttachmentList. Read events
 * arrive through addReadedData; submit posts ActionEvent 210 and finishes the activity.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.vo.MandatoryReadAttachmentVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderTransactionVO;
import com.belrazo.mepsdk.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

/**
 * an Activity supportFragment to display transaction attachments
 */
public class TransactionAttachmentsFragment extends MvpFragment<TransactionAttachmentsPresenterImpl> implements TransactionAttachmentsView, View.OnClickListener {

    public static final String TAG = "TransactionAttachmentsFragment";
    protected final PermissionHelper<MXFragment> mPermissionHelper = PermissionHelper.newInstance(this);
    private RecyclerView recyclerView;
    private TransactionAttachmentsAdapter adapter;
    private RecyclerView.AdapterDataObserver dataObserver;
    private Button submitButton;

    /**
     * Returns binder transaction object passed via argument
     *
     * @return binder transaction object
     */
    private BinderTransaction getTransaction() {
        // Without arguments, or without the transaction key, this returns null.
        if (super.getArguments() == null) {
            return null;
        }

        if (super.getArguments().containsKey("arg_binder_transaction")) {
            // The argument is a Parceler-wrapped BinderTransactionVO that is converted back into a
            // BinderTransaction.
            BinderTransactionVO binderTransactionVO = Parcels.unwrap(
                    super.getArguments().getParcelable("arg_binder_transaction"));
            if (binderTransactionVO != null) {
                return binderTransactionVO.toBinderTransaction();
            }
        }

        return null;
    }

    @Override
    public void addReadedData(MandatoryReadAttachmentVO vo) {
        // Records the reference id in the app-wide read list, then redraws the rows so the read
        // styling updates.
        ApplicationDelegate.getInstance().getReadAttachmentList().add(vo.mBinderReferenceId);
        if(adapter != null) {
            adapter.notifyDataSetChanged();
            if (submitButton != null) {
                // Submit is enabled only when the size of the whole read list equals this
                // adapter's row count; for example, 2 read ids against 3 rows leaves it disabled
                // until the third is read.
                submitButton.setEnabled(ApplicationDelegate.getInstance().getReadAttachmentList().size() == adapter.getItemCount());
            }
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (R.id.btn_submit == id) {
            // The event is posted before finishing so listeners receive it while the activity is
            // still alive.
            EventBus.getDefault().post(new ActionEvent(210));
            getActivity().finish();
        }
    }

    protected void onClose() {
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPresenter = new TransactionAttachmentsPresenterImpl();
        // initialize must come first, because setStepIdAndActionId searches the transaction's
        // steps.
        mPresenter.initialize(getTransaction());

        // A missing key gives an empty string, which makes the presenter skip the step lookup.
        // getArguments() must not be null here.
        String stepId = super.getArguments().containsKey("arg_transaction_step_id") ? getArguments().getString("arg_transaction_step_id") : "";
        String stepActionId = super.getArguments().containsKey("arg_transaction_stepaction_id") ? getArguments().getString("arg_transaction_stepaction_id") : "";
        mPresenter.setStepIdAndActionId(stepId, stepActionId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transaction_attachments, container, false);
    }

    @Override
    public void onDestroyView() {
        // Unregisters the observer registered in onViewCreated so it does not outlive the view.
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.unregisterForContextMenu(recyclerView);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The host activity must be an AppCompatActivity for the toolbar to become the action bar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        recyclerView = view.findViewById(R.id.recyclerView);

        adapter = new TransactionAttachmentsAdapter(getActivity(), getTransaction());
        if (getArguments() != null) {
            // Defaults to false when the flag is absent.
            adapter.setFromOverView(getArguments().getBoolean("extra_is_from_transaction_overview", false));
        }
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {

            }
        };
        adapter.registerAdapterDataObserver(dataObserver);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        submitButton = view.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        // Called last so the adapter and submit button exist when showAttachmentList arrives.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void showAttachmentList(List<BinderTransaction.MandatoryReadAttachment> mandatoryReadAttachments) {
        if (adapter != null) {
            adapter.setData(mandatoryReadAttachments);
            if (submitButton != null) {
                // Same rule as addReadedData: submit is enabled only when every row's reference is
                // counted as read.
                submitButton.setEnabled(ApplicationDelegate.getInstance().getReadAttachmentList().size() == adapter.getItemCount());
            }
        }
    }
}
