/*
 * Runs transaction searches for the search screen and keeps each user's recent keywords. History
 * is stored in a private SharedPreferences file as one comma-joined string, under a key that
 * initialize completes with the current user id. For this reason initialize must run before search
 * or loadSearchHistory.
 */
package com.belrazo.mepsdk.transaction.search;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.TransactionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransactionSearchPresenter implements TransactionSearchContract.Presenter {
    private TransactionSearchContract.View view;

    private TransactionManager transactionManager;
    private SharedPreferences preferences;

    private String SEARCH_HISTORY_PREF = "Transaction_search_history";
    private String preHistoryKey = "User_id_";

    public TransactionSearchPresenter() {
    }

    @Override
    public void cleanup() {
        preferences = null;
    }

    @Override
    public void search(String keyword, boolean isForAll, boolean isOnlyClosedOne) {
        String history = preferences.getString(preHistoryKey, "");
        if (TextUtils.isEmpty(history)) {
            // commit writes synchronously, so the history is saved before the search runs.
            preferences.edit().putString(preHistoryKey, keyword).commit();
        } else {
            List<String> list = Arrays.asList(history.split(","));
            // A repeated keyword leaves the history untouched, so it is not moved to the front.
            if (!list.contains(keyword)) {
                String newHistory;
                // Keep at most five entries, newest first
                if (list.size() >= 5) {
                    // Drops the last, oldest entry: with history "b,c,d,e,f" and keyword "a", the
                    // cut keeps "b,c,d,e" and the result is "a,b,c,d,e".
                    int index = (history).lastIndexOf(",");
                    newHistory = keyword + "," + (history).substring(0, index);
                } else {
                    newHistory = keyword + "," + history;
                }
                preferences.edit().putString(preHistoryKey, newHistory).commit();
            }
        }
        // With isForAll, the closed-only flag is passed on as a Boolean; otherwise null is passed,
        // whatever the closed-only flag is.
        Boolean searchForAll = isForAll ? isOnlyClosedOne : null;
        List<UserBinderTransaction> results = transactionManager.search(searchForAll, keyword);
        if (view != null) {
            // The results are copied into a new list before the view receives them.
            view.setData(new ArrayList<>(results));
        }
    }

    @Override
    public void loadSearchHistory() {
        String history = preferences.getString(preHistoryKey, "");
        if (!TextUtils.isEmpty(history)) {
            String[] items = history.split(",");
            if (view != null) {
                view.setHistoryData(Arrays.asList(items));
            }
        }
    }

    @Override
    public void initialize(Void data) {
        preHistoryKey += MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId();
        transactionManager = MEPCoreManager.getInstance().getTransactionManager();
        preferences = ApplicationDelegate.getContext().getSharedPreferences(SEARCH_HISTORY_PREF, ApplicationDelegate.getContext().MODE_PRIVATE);
    }

    @Override
    public void onViewCreate(TransactionSearchContract.View view) {
        this.view = view;
        // History is loaded as soon as a view attaches, so the screen can show it before any
        // typing.
        this.loadSearchHistory();
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }
}
