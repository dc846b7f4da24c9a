/*
 * Backs a RecyclerView with a full list, mOriginalObjects, and a visible list, mObjects, which
 * getItemCount and getItem read. The direct mutators update both lists under mLock, and add and
 * addAll put a new item in the visible list only if it passes isMatched against the current
 * mFilterString. The Filter from getFilter stores the constraint as mFilterString, matches a
 * snapshot of the full list, and publishResults swaps in the new visible list and calls
 * notifyDataSetChanged. The mutators themselves never notify the adapter.
 */
package com.belrazo.binder.ui.base;

import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public abstract class FilterableRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Filterable {

    protected final Object mLock = new Object();

    protected CharSequence mFilterString;

    protected List<T> mObjects;

    protected List<T> mOriginalObjects;

    protected Filter mFilter;

    public FilterableRecyclerViewAdapter() {
        mOriginalObjects = new ArrayList<>();
        mObjects = new ArrayList<>();
    }

    /**
     * The new item goes into the visible list only if it matches the current filter, so no
     * refiltering is needed.
     */
    public void add(T object) {
        synchronized (mLock) {
            if (mOriginalObjects != null) {
                mOriginalObjects.add(object);
            }
            if (mObjects != null) {
                if (isMatched(object)) {
                    mObjects.add(object);
                }
            }
        }
    }

    public void addAll(Collection<? extends T> objects) {
        if (objects != null) {
            synchronized (mLock) {
                if (mOriginalObjects != null) {
                    mOriginalObjects.addAll(objects);
                }
                if (mObjects != null) {
                    for (T object : objects) {
                        if (isMatched(object)) {
                            mObjects.add(object);
                        }
                    }
                }
            }
        }
    }

    public void clear() {
        synchronized (mLock) {
            if (mOriginalObjects != null) {
                mOriginalObjects.clear();
            }
            if (mObjects != null) {
                mObjects.clear();
            }
        }
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and reused, so every call returns the same Filter instance.
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence prefix) {
                    // Stored first because isMatched reads mFilterString rather than taking the
                    // prefix as an argument.
                    mFilterString = prefix;
                    FilterResults results = new FilterResults();

                    // Rebuilds the full list from the visible one if a subclass has set
                    // mOriginalObjects to null.
                    if (mOriginalObjects == null) {
                        synchronized (mLock) {
                            mOriginalObjects = new ArrayList<>(mObjects);
                        }
                    }

                    if (prefix == null || prefix.length() == 0) {
                        List<T> list;
                        synchronized (mLock) {
                            // A copy is taken under the lock because android.widget.Filter runs
                            // performFiltering on a worker thread while mutators may run on
                            // another.
                            list = new ArrayList<>(mOriginalObjects);
                        }
                        results.values = list;
                        results.count = list.size();
                    } else {
                        final List<T> values;
                        synchronized (mLock) {
                            values = new ArrayList<>(mOriginalObjects);
                        }
                        final List<T> newValues = new ArrayList<>();
                        for (int i = 0; i < values.size(); i++) {
                            final T value = values.get(i);
                            if (isMatched(value)) {
                                newValues.add(value);
                            }
                        }
                        results.values = newValues;
                        results.count = newValues.size();
                    }

                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The list built in performFiltering becomes mObjects outright, so later add
                    // and remove calls change that list.
                    mObjects = (List<T>) results.values;
                    notifyDataSetChanged();
                }
            };
        }

        return mFilter;
    }

    public T getItem(int position) {
        // A null list or an out-of-range position gives null instead of throwing.
        if (mObjects != null && mObjects.size() > position && position >= 0) {
            return mObjects.get(position);
        }

        return null;
    }

    @Override
    public int getItemCount() {
        if (mObjects != null) {
            return mObjects.size();
        }

        return 0;
    }

    /**
     * Case-insensitive prefix match on toString, using a fixed Locale. Example: with filter "ap",
     * "Apple" becomes "apple" and matches, but "Pineapple" does not. An empty filter matches
     * everything, and an object whose toString is empty matches only then.
     */
    protected boolean isMatched(T obj) {
        if (TextUtils.isEmpty(mFilterString)) {
            return true;
        }

        if (TextUtils.isEmpty(obj.toString())) {
            return false;
        }

        String filterString = obj.toString().toLowerCase(Locale.ENGLISH);
        String filter = mFilterString.toString().toLowerCase(Locale.ENGLISH);

        return filterString.startsWith(filter);
    }

    public void remove(T object) {
        synchronized (mLock) {
            if (mOriginalObjects != null) {
                mOriginalObjects.remove(object);
            }
            if (mObjects != null) {
                mObjects.remove(object);
            }
        }
    }

    /**
     * Only stores the string; it affects later add and addAll checks but does not refilter
     * mObjects or notify the view.
     */
    public void setFilterString(String filterString) {
        this.mFilterString = filterString;
    }
}
