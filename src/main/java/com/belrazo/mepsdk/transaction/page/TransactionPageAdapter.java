/*
 * Backs a ViewPager of transaction detail pages with a list kept newest-first by updated time.
 * setUserBinderTransactions sorts the incoming list, records whether it differs from the previous
 * one and adopts it. The caller then calls notifyDataSetChanged, and getItemPosition uses that
 * record to decide whether the existing pages are rebuilt.
 */
package com.belrazo.mepsdk.transaction.page;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.flow.transaction.detail.TransactionV3DetailsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TransactionPageAdapter extends FragmentStatePagerAdapter {

    private List<UserBinderTransaction> transactions = new ArrayList<>();

    private boolean orderChanged;

    /**
     * Orders by descending updated time, so times 100, 300, 200 sort to 300, 200, 100. Equal times
     * compare as 0, and because Collections.sort is stable they keep their incoming order.
     */
    private final Comparator<UserBinderTransaction> updatedTimeComparator = new Comparator<UserBinderTransaction>() {
        @Override
        public int compare(UserBinderTransaction o1, UserBinderTransaction o2) {
            long updateTime1 = o1.getUpdatedTime();
            long updateTime2 = o2.getUpdatedTime();
            if (updateTime1 > updateTime2) {
                return -1;
            } else if (updateTime1 == updateTime2) {
                return 0;
            }
            return 1;
        }
    };

    public TransactionPageAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public Fragment getItem(int position) {
        return TransactionV3DetailsFragment.newInstance(transactions.get(position), false);
    }

    /**
     * Pages are rebuilt only when the list's order changed, so an unchanged reload keeps them.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return orderChanged ? POSITION_NONE : POSITION_UNCHANGED;
    }

    public UserBinderTransaction getSelectedTransaction(int position) {
        // Rejects positions outside 0..size-1, so with three items a position of -1 or 3 yields
        // null rather than an exception.
        if (position < 0 || position >= transactions.size()) {
            return null;
        }
        return transactions.get(position);
    }

    public void setUserBinderTransactions(List<UserBinderTransaction> transactions) {
        // Sorts the caller's own list in place, so afterwards the caller sees the same order as
        // the pages; the fragment relies on this when it maps loop indices to pager positions.
        Collections.sort(transactions, updatedTimeComparator);
        orderChanged = !transactions.equals(this.transactions);
        this.transactions = transactions;
    }
}
