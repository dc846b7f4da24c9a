/*
 * Reads processing progress from the shared TransactionProcessor and passes it to the view as
 * total, current and failed counts. initialize must run before onViewCreate, which subscribes to
 * the transaction manager, registers for progress and refreshes at once; cleanup undoes both
 * registrations. Progress callbacks are posted to the main thread before the view is touched, and
 * updates arriving after onViewDestroy are skipped.
 */
package com.belrazo.mepsdk.transaction;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.flow.transaction.detail.TransactionProcessor;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.MXObjectsListener;
import com.belrazo.core.TransactionManager;
import com.belrazo.util.Log;

import java.util.Collection;

public class TransactionListActivityPresenterImpl implements TransactionListActivityContract.Presenter, TransactionProcessor.IProcessListener,
 MXObjectsListener<UserBinderTransaction>{

    private static final String TAG = TransactionListActivityPresenterImpl.class.getSimpleName();

    private TransactionListActivityContract.View view;
    private TransactionManager transactionManager;
    private TransactionProcessor processor;

    @Override
    public void checkProcessInfo() {
        refreshProcessInfo();
    }

    @Override
    public void cleanup() {
        if (processor != null) {
            processor.unregisterProcessListener(this);
        }
        if (transactionManager != null) {
            transactionManager.unsubscribe(this);
        }
    }

    @Override
    public void onProcessResult(int total, int current, int failed) {
        Log.d(TAG, "onProcessResult");
        // Posting to the main looper keeps view updates on the main thread, whatever thread
        // reports the progress.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.updateProcessView(total, current, failed);
                }
            }
        });
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void retry() {
        if (processor != null) {
            processor.retry();
        }
    }

    @Override
    public void onCreated(Collection<UserBinderTransaction> userBinderTransactions) {

    }

    @Override
    public void onUpdated(Collection<UserBinderTransaction> userBinderTransactions) {

    }

    @Override
    public void onDeleted(Collection<UserBinderTransaction> userBinderTransactions) {

    }

    private void refreshProcessInfo() {
        Log.d(TAG, "getProcessingInfo");
        // Index 0 is the total, 1 the current count and 2 the failed count, in the order passed to
        // the view. A run with nothing pending, such as 5 = 3 + 2 or 0 = 0 + 0, is reported as
        // zeros and hides the banner. Otherwise the counts are forwarded, for example 5, 3, 1.
        // Here a finished run with failures hides the banner, whereas onProcessResult with 5, 3, 2
        // would show the failure view.
        int[] processingInfo = processor.getProcessResult();
        if (processingInfo[0] == processingInfo[1] + processingInfo[2]) {
            if (view != null) {
                view.updateProcessView(0, 0, 0);
            }
        } else {
            if (view != null) {
                view.updateProcessView(processingInfo[0], processingInfo[1], processingInfo[2]);
            }
        }
    }

    @Override
    public void initialize(Void aVoid) {
        processor = TransactionProcessor.getInstance();
        transactionManager = MEPCoreManager.getInstance().getTransactionManager();
    }

    @Override
    public void onViewCreate(TransactionListActivityContract.View view) {
        this.view = view;

        if (transactionManager != null) {
            transactionManager.subscribe(this);
        }

        if (processor != null) {
            processor.registerProcessListener(this);
        }

        refreshProcessInfo();
    }
}
