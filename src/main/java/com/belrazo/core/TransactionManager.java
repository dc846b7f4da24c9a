/*
 * Keeps the user's transaction boards as UserBinderTransaction entries and answers queries over
 * them. Retrieve and subscribe responses expand each board id into its transactions, dropping
 * closed ones last updated more than 30 days before the manager was created. search matches text
 * in each transaction's search metadata, and retrieveFilters lists the values of one filter key
 * ranked by how often they occur; both can narrow to open or closed transactions first. Registered
 * assistants are cleaned up with the manager.
 */
package com.belrazo.core;

import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class TransactionManager extends BaseObjectsManager<UserBinderTransaction> {
    private static final String LOG_TAG;
    /**
     * Sorts descending: o2 is compared to o1, so larger counts come first.
     */
    private final Comparator<CountedItem> countComparator = new Comparator<CountedItem>() {
        public int compare(CountedItem o1, CountedItem o2) {
            return Integer.compare(o2.count, o1.count);
        }
    };
    private final TransactionFilter closedFilter = new TransactionFilter() {
        public boolean accept(UserBinderTransaction userBinderTransaction) {
            return userBinderTransaction.isClosed();
        }
    };
    private final TransactionFilter openFilter = new TransactionFilter() {
        public boolean accept(UserBinderTransaction userBinderTransaction) {
            return !userBinderTransaction.isClosed();
        }
    };
    // Closed transactions last updated before this time are left out.
    private final long closedRetentionCutoff = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30L);
    /**
     * Assistants added by registerAssistant and released by cleanup.
     */
    private final ArraySet<IAssistant> assistants = new ArraySet<>();

    TransactionManager(MxBinderSdk sdk) {
        super(sdk, sdk.getUserId(), "transaction_boards");
    }

    /**
     * Only closed transactions can expire. Because the cutoff is fixed at construction, a
     * transaction closed and last updated 31 days before the manager was created is expired, while
     * an open one of any age never is.
     */
    private boolean isExpired(UserBinderTransaction transaction) {
        return transaction.isClosed() && this.closedRetentionCutoff > transaction.getUpdatedTime();
    }

    /**
     * A transaction matches when it passes the filter, has a non-empty card list view, and any
     * metadata entry contains query ignoring case; the break adds each transaction at most once,
     * and a null filter accepts all.
     */
    private List<UserBinderTransaction> searchTransactions(
            TransactionFilter filter, String query) {
        List<UserBinderTransaction> matches = new ArrayList<>(mObjects.size());
        for (UserBinderTransaction transaction : this.mObjects) {
            if (filter != null && !filter.accept(transaction)) {
                continue;
            }
            if (TextUtils.isEmpty(transaction.getCardListView())) {
                continue;
            }
            for (String data : transaction.getSearchMetadata()) {
                if (StringUtils.containsIgnoreCase(data, query)) {
                    matches.add(transaction);
                    break;
                }
            }
        }
        return matches;
    }

    /**
     * Tells every registered assistant to clean up, then forgets them all.
     */
    protected void cleanup() {
        Iterator<IAssistant> iterator = this.assistants.iterator();

        while (iterator.hasNext()) {
            TransactionManager.IAssistant assistant = iterator.next();
            assistant.cleanup();
        }

        this.assistants.clear();
    }

    /**
     * Each retrieved id is expanded into its board's transactions; a count other than one is only
     * logged, and every non-expired transaction is still kept.
     */
    protected Collection<UserBinderTransaction> parseRetrieveResponse(Collection<JsonResponseData> retrieved) {
        Collection<UserBinderTransaction> ret = new ArrayList<>();

        for (JsonResponseData data : retrieved) {
            String binderId = data.stringValueWithKey("id");
            UserBinder binder = new UserBinder(this.mObjectId, binderId);
            Collection<UserBinderTransaction> transactions = binder.retrieveTransactions();
            if (transactions.size() != 1) {
                Log.w(LOG_TAG, "Unexpected transaction count={}", transactions.size());
            }

            for (UserBinderTransaction o : transactions) {
                if (!this.isExpired(o)) {
                    ret.add(o);
                }
            }
        }

        return ret;
    }

    /**
     * ADD and UPDATE both re-read the board's transactions: ones not yet held are added unless
     * expired, and ones already held are reported updated whatever their age. DELETE removes every
     * held transaction belonging to that board; other operations are ignored.
     */
    protected void parseSubscribeResponse(Collection<JsonResponseData> subscribeResponse, Collection<UserBinderTransaction> added, Collection<UserBinderTransaction> updated, Collection<UserBinderTransaction> removed) {
        for (JsonResponseData data : subscribeResponse) {
            String binderId = data.stringValueWithKey("id");
            UserBinder binder = new UserBinder(this.mObjectId, binderId);
            String operation = data.stringValueWithKey("operation");
            if (!"ADD".equals(operation) && !"UPDATE".equals(operation)) {
                if ("DELETE".equals(operation)) {
                    Iterator<UserBinderTransaction> i = mObjects.iterator();

                    while (i.hasNext()) {
                        UserBinderTransaction o = i.next();
                        if (binder.equals(o.getUserBinder())) {
                            i.remove();
                            removed.add(o);
                        }
                    }
                }
            } else {
                for (UserBinderTransaction o : binder.retrieveTransactions()) {
                    if (!this.mObjects.contains(o)) {
                        if (!this.isExpired(o)) {
                            this.mObjects.add(o);
                            added.add(o);
                        }
                    } else {
                        updated.add(o);
                    }
                }
            }
        }

    }

    public void registerAssistant(IAssistant assistant) {
        this.assistants.add(assistant);
    }

    /**
     * A null closed applies no filter, true keeps only closed transactions and false only open
     * ones; search uses the same mapping.
     */
    public List<String> retrieveFilters(Boolean closed, String key) {
        return closed == null ? this.collectFilterValues(null, key) : this.collectFilterValues(closed ? this.closedFilter : this.openFilter, key);
    }

    public List<UserBinderTransaction> search(Boolean closed, String query) {
        return closed == null ? this.searchTransactions(null, query) : this.searchTransactions(closed ? this.closedFilter : this.openFilter, query);
    }

    public void unregisterAssistant(IAssistant assistant) {
        this.assistants.remove(assistant);
    }

    // Returns the distinct values of the given filter key, most frequent first.
    private List<String> collectFilterValues(TransactionFilter filter, String key) {
        List<CountedItem<String>> collection = new ArrayList<>(this.mObjects.size());

        for (UserBinderTransaction transaction : this.mObjects) {
            if (filter != null && !filter.accept(transaction)) {
                continue;
            }
            Map<String, String> filterMap = transaction.getFilter();
            if (filterMap == null || !filterMap.containsKey(key)) {
                continue;
            }

            String value = filterMap.get(key);
            CountedItem<String> found = null;
            // Linear lookup of an existing value; the values A, B, A give A with count 2 and B
            // with count 1.
            for (CountedItem<String> item : collection) {
                if (item.value.equals(value)) {
                    found = item;
                    break;
                }
            }

            if (found == null) {
                collection.add(new CountedItem(value));
            } else {
                found.increment();
            }
        }

        // Collections.sort is stable, so values with equal counts keep first-seen order; the
        // example above yields [A, B].
        Collections.sort(collection, this.countComparator);
        List<String> values = new ArrayList<>(collection.size());

        for (CountedItem<String> item : collection) {
            values.add(item.value);
        }

        return values;
    }

    static {
        LOG_TAG = "TransactionManager";
    }

    private interface TransactionFilter {
        boolean accept(UserBinderTransaction transaction);
    }

    /**
     * Pairs a value with its occurrence count; the constructor counts the first occurrence, so a
     * new item starts at 1.
     */
    private static class CountedItem<T> {
        int count = 0;
        T value;

        CountedItem(T value) {
            this.value = value;
            this.increment();
        }

        void increment() {
            ++this.count;
        }
    }

    public interface IAssistant {
        void cleanup();
    }
}
