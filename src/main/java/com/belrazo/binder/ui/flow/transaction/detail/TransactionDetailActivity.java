/*
 * Hosts the transaction detail screen. It reads binder and transaction IDs from the intent extras
 * and asks a TransactionDetailContract.Presenter to resolve them. It then shows the
 * TransactionV3DetailsFragment the presenter calls back for in the layout_stack container. The
 * presenter is created, attached and released with the activity, and the last IDs loaded are kept
 * so a repeated intent with the same IDs does not reload.
 */
package com.belrazo.binder.ui.flow.transaction.detail;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.mepsdk.R;

import java.util.Objects;

public class TransactionDetailActivity extends MXStackActivity implements TransactionDetailContract.View {
    private static final String TAG = "TransactionDetailActivity";
    private com.belrazo.binder.ui.flow.transaction.detail.TransactionDetailContract.Presenter presenter;
    /**
     * These hold the last IDs handed to loadData and stay null until the first valid intent.
     */
    private String currentBinderId;
    private String currentTransactionId;

    /**
     * Starting an activity from an Application context requires FLAG_ACTIVITY_NEW_TASK. From an
     * activity context, FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance of
     * this screen. The extra keys must match the ones loadTransactionFromIntent reads.
     */
    public static Intent getStartIntent(Context context, String binderId, String transactionId) {
        Intent intent = new Intent(context, TransactionDetailActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("binder_id", binderId);
        intent.putExtra("transaction_id", transactionId);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new TransactionDetailContract.Presenter();
        presenter.initialize(null);
        // The view is attached before loading, because the presenter drops results while its view
        // reference is null.
        presenter.onViewCreate(this);
        loadTransactionFromIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // The view is detached first so late callbacks are ignored, then cleanup releases the
            // presenter's interactor.
            presenter.onViewDestroy();
            presenter.cleanup();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new extras, not the launch intent.
        setIntent(intent);
        loadTransactionFromIntent();
    }


    private void loadTransactionFromIntent() {
        Intent intent = getIntent();
        String binderId = (intent == null ? null : intent.getStringExtra("binder_id"));
        String transactionId = (intent == null ? null : intent.getStringExtra("transaction_id"));
        // A missing ID on either side closes the screen. A reload happens only when either ID
        // differs from the last pair; for example, the same binder with a different transaction ID
        // reloads.
        if (TextUtils.isEmpty(binderId) || TextUtils.isEmpty(transactionId)) {
            finish();
        } else if (!Objects.equals(binderId, currentBinderId) || !Objects.equals(transactionId, currentTransactionId)) {
            if (presenter != null) {
                presenter.loadData(binderId, transactionId);
            }
            currentBinderId = binderId;
            currentTransactionId = transactionId;
        }
    }

    //start transaction v2 or v3 detail view.
    @Override
    public void openTransactionV2Detail(BinderFlow flow) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is added when the container is empty and replaced otherwise, so these calls
        // leave one detail fragment in layout_stack. It is built from the BinderFlow.
        if (null == fragmentManager.findFragmentById(R.id.layout_stack)) {
            TransactionV3DetailsFragment transactionV3Details = TransactionV3DetailsFragment.newInstance(flow);
            fragmentManager.beginTransaction()
                    .add(R.id.layout_stack, transactionV3Details)
                    .commit();
        } else {
            TransactionV3DetailsFragment transactionV3Details = TransactionV3DetailsFragment.newInstance(flow);
            fragmentManager.beginTransaction()
                    .replace(R.id.layout_stack, transactionV3Details)
                    .commit();
        }
    }

    @Override
    public void openTransactionV3Detail(UserBinderTransaction transaction) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // This follows the same add-or-replace rule, but the fragment is built from a
        // UserBinderTransaction with the flag set to true.
        if (null == fragmentManager.findFragmentById(R.id.layout_stack)) {
            TransactionV3DetailsFragment transactionV3Details = TransactionV3DetailsFragment.newInstance(transaction, true);
            fragmentManager.beginTransaction()
                    .add(R.id.layout_stack, transactionV3Details)
                    .commit();
        } else {
            TransactionV3DetailsFragment transactionV3Details = TransactionV3DetailsFragment.newInstance(transaction, true);
            fragmentManager.beginTransaction()
                    .replace(R.id.layout_stack, transactionV3Details)
                    .commit();
        }
    }
}
