/*
 * Supplies the filter screen with its option lists from TransactionManager. initialize stores the
 * flag as includeAll and fetches the manager; onViewCreate then attaches the view and loads the
 * sub_category, beneficiary and currency values. Each list is copied into a new ArrayList before
 * it is handed over, and onViewDestroy drops the view so that later loads skip it.
 */
package com.belrazo.mepsdk.transaction.filter;

import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.TransactionManager;
import com.belrazo.log.LogManager;
import com.belrazo.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class TransactionFilterPresenter implements TransactionFilterContract.Presenter {

    private static Logger log = LogManager.getLogger(TransactionFilterPresenter.class);

    private TransactionFilterContract.View view;
    private TransactionManager transactionManager;
    private boolean includeAll = false;

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void initialize(Boolean isClosed) {
        // Passed to every retrieveFilters call.
        includeAll = isClosed;
        transactionManager = MEPCoreManager.getInstance().getTransactionManager();
    }

    @Override
    public void onViewCreate(TransactionFilterContract.View view) {
        this.view = view;
        loadTransactionTypes();
        loadBeneficiaries();
        loadCurrencies();
    }

    private void loadTransactionTypes() {
        if (transactionManager != null) {
            List<String> category = transactionManager.retrieveFilters(includeAll, "sub_category");
            if (view != null) {
                // A fresh ArrayList is passed on because the fragment casts these lists to
                // ArrayList when it builds its picker bundles.
                view.setTransactionType(new ArrayList<>(category));
            }
        }
    }

    private void loadBeneficiaries() {
        if (transactionManager != null) {
            List<String> beneficiaries = transactionManager.retrieveFilters(includeAll, "beneficiary");
            if (view != null) {
                view.setTransactionBeneficiary(new ArrayList<>(beneficiaries));
            }
        }
    }

    private void loadCurrencies() {
        if (transactionManager != null) {
            List<String> currency = transactionManager.retrieveFilters(includeAll, "currency");
            List<String> fromCurrency = new ArrayList<>(currency);
            if (view != null) {
                view.setCurrency(fromCurrency);
            }
        }
    }
}
