package com.belrazo.binder.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.belrazo.binder.model.entity.EntityBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The FilterableArrayAdapter may be used to supply views
 * to a widget such as {@link android.widget.ListView}.
 *
 * FilterableArrayAdapter exposes a set of methods based on {@link List} to change
 * the data set . If the underlying data change, a call to
 * {@link #notifyDataSetChanged()} or {@link #notifyDataSetInvalidated()} is required to
 * update the array of items displayed by the widget this adapter is bound to.
 */
public abstract class FilterableArrayAdapter<T> extends BaseAdapter implements Filterable {
    /**
     * Contains the list of objects that represent the data of this
     * FilterableArrayAdapter. The content of this list is referred to as
     * "the array" in the documentation.
     */
    protected List<T> mObjects;

    /**
     * Lock used to modify the content of {@link #mObjects}. Any write operation
     * performed on the list should be synchronized on this lock. This lock is also
     * used by the filter (see {@link #getFilter()} to make a synchronized copy of
     * the original array of data.
     */
    protected final Object mLock = new Object();

    /**
     * The resource indicating what views to inflate to display the content of this
     * FilterableArrayAdapter.
     */
    private int resource;

    /**
     * The resource indicating what views to inflate to display the content of this
     * FilterableArrayAdapter in a drop down widget.
     */
    private int dropDownResource;

    /**
     * Indicates whether or not {@link #notifyDataSetChanged()} must be called whenever
     * {@link #mObjects} is modified.
     */
    private boolean notifyOnChange = true;

    private Context context;

    // A copy of the original list of objects
    protected ArrayList<T> mOriginalValues;
    protected CharSequence mFilterString;
    protected Filter mFilter;

    protected LayoutInflater mInflater;

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Constructor
     *
     * @param context The current context.
     */
    @SuppressWarnings("rawtypes")
    public FilterableArrayAdapter(Context context) {
        // The raw ArrayList here is a mutable list that the adapter owns.
        initialize(context, 0, new ArrayList());
    }

    /**
     * Constructor
     *
     * @param context The current context.
     * @param resource The resource ID for a layout file to use when
     *                 instantiating views.
     */
    public FilterableArrayAdapter(Context context, int resource) {
        initialize(context, resource, new ArrayList());
    }

    /**
     * Constructor
     *
     * @param context The current context.
     * @param array The list of objects to represent in the ListView.
     */
    public FilterableArrayAdapter(Context context, T[] array) {
        initialize(context, 0, new ArrayList<T>(Arrays.asList(array)));
    }

    /**
     * Constructor
     *
     * @param context The current context.
     * @param resource The resource ID for a layout file to use when
     *                 instantiating views.
     * @param array The list of objects to represent in the ListView.
     */
    public FilterableArrayAdapter(Context context, int resource, T[] array) {
        initialize(context, resource, new ArrayList<T>(Arrays.asList(array)));
    }

    /**
     * Constructor
     *
     * @param context The current context.
     * @param array The List of objects to represent in the ListView.
     */
    public FilterableArrayAdapter(Context context, List<T> array) {
        // The caller's list is used as is, so changes made to it outside the adapter show up here.
        initialize(context, 0, array);
    }

    /**
     * Constructor
     *
     * @param context The current context.  Used to inflate views.
     * @param resource The resource ID for a layout file to use when
     *                 instantiating views.
     * @param array The List of objects to represent in the ListView.
     */
    public FilterableArrayAdapter(Context context, int resource, List<T> array) {
        initialize(context, resource, array);
    }

    /**
     * Adds the specified object at the end of the array.
     *
     * @param object The object to add at the end of the array.
     */
    public void add(T object) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.add(object);
            }
            // Before any filtering mOriginalValues is null, and only mObjects changes. Once
            // filtering has run, the item always joins the full list but is shown only if it
            // matches the current filter string.
            if (mObjects != null && isMatched(object)) {
                mObjects.add(object);
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Adds the specified Collection at the end of the array.
     *
     * @param collection The Collection to add at the end of the array.
     */
    public void addAll(Collection<? extends T> collection) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.addAll(collection);
            }
            if (mObjects != null) {
                for (T object : collection) {
                    if (TextUtils.isEmpty(mFilterString) || isMatched(object)) {
                        mObjects.add(object);
                    }
                }
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Adds the specified items at the end of the array.
     *
     * @param items The items to add at the end of the array.
     */
    public void addAll(T... items) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                Collections.addAll(mOriginalValues, items);
            }
            if (mObjects != null) {
                for (T object : items) {
                    if (TextUtils.isEmpty(mFilterString) || isMatched(object)) {
                        mObjects.add(object);
                    }
                }
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Removes all elements from the list.
     */
    public void clear() {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.clear();
            }
            if (mObjects != null) {
                mObjects.clear();
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the context associated with this array adapter. The context is used
     * to create views from the resource passed to the constructor.
     *
     * @return The Context associated with this adapter.
     */
    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        // mObjects is never null after construction, because every constructor passes a list.
        return mObjects.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getOrCreateView(position, convertView, parent, dropDownResource);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    public CharSequence getFilterString() {
        return mFilterString;
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    /**
     * Returns the position of the specified item in the array.
     *
     * @param item The item to retrieve the position of.
     *
     * @return The position of the specified item.
     */
    public int getPosition(T item) {
        return mObjects.indexOf(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getOrCreateView(position, convertView, parent, resource);
    }

    /**
     * Inserts the specified object at the specified index in the array.
     *
     * @param object The object to insert into the array.
     * @param index The index at which the object must be inserted.
     */
    public void insert(T object, int index) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.add(index, object);
                if (mObjects != null && isMatched(object)) {
                    mObjects.add(Math.min(filteredIndex(index), mObjects.size()), object);
                }
            } else if (mObjects != null && isMatched(object)) {
                mObjects.add(index, object);
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Maps an index in the full list to the matching index in the filtered list.
     */
    private int filteredIndex(int index) {
        int position = 0;
        for (int i = 0; i < index; i++) {
            if (isMatched(mOriginalValues.get(i))) {
                position++;
            }
        }
        return position;
    }

    protected abstract void bindView(View view, Context context, int position);

    public void filter() {
        Filter filter = getFilter();
        if (filter != null) {
            filter.filter(mFilterString);
        }
    }

    /**
     * Case-insensitive prefix match on toString() under Locale.ENGLISH. For example, filter "ab"
     * matches "Abcd" but not "cab". An empty filter matches everything. When a filter is set, an
     * item whose toString() is empty never matches.
     */
    protected boolean isMatched(T object) {
        if (TextUtils.isEmpty(mFilterString)) {
            return true;
        }

        if(TextUtils.isEmpty(object.toString())) {
            return false;
        }

        return object.toString().toLowerCase(Locale.ENGLISH).startsWith(mFilterString.toString().toLowerCase(Locale.ENGLISH));
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Any notify, including one made by the caller, turns auto-notify back on.
        notifyOnChange = true;
    }

    protected abstract View newView(Context context, int position, ViewGroup parent,
            int templateId);

    /**
     * Removes the specified object from the array.
     *
     * @param object The object to remove.
     */
    public void remove(T object) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.remove(object);
            }
            if (mObjects != null) {
                mObjects.remove(object);
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Control whether methods that change the list ({@link #add},
     * {@link #insert}, {@link #remove}, {@link #clear}) automatically call
     * {@link #notifyDataSetChanged}.  If set to false, caller must
     * manually call notifyDataSetChanged() to have the changes
     * reflected in the attached view.
     *
     * The default is true, and calling notifyDataSetChanged()
     * resets the flag to true.
     *
     * @param notifyOnChange if true, modifications to the list will
     *                       automatically call {@link
     *                       #notifyDataSetChanged}
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    /**
     * Sorts the content of this adapter using the specified comparator.
     *
     * @param comparator The comparator used to sort the objects contained
     *        in this adapter.
     */
    public void sort(Comparator<? super T> comparator) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                sortWithCache(mOriginalValues, comparator);
            }
            if (mObjects != null) {
                sortWithCache(mObjects, comparator);
            }
        }
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Lists with fewer than 2 items are left as is. The cache is switched on only while sorting,
     * to speed up the comparator. Whether it is used depends on the first element alone, so if it
     * is an EntityBase every element must be one or the cast throws.
     */
    private void sortWithCache(List<T> objects, Comparator<? super T> comparator) {
        if(objects == null || objects.size() <2) {
            return;
        }
        boolean needCache = false;
        if(!objects.isEmpty() && objects.get(0) instanceof EntityBase) {
            needCache = true;
        }
        if(needCache) {
            for (Object object : objects) {
                ((EntityBase)object).setCacheEnabled(true);
            }
        }

        Collections.sort(objects, comparator);

        if(needCache) {
            for (Object object : objects) {
                ((EntityBase)object).setCacheEnabled(false);
            }
        }
    }

    public void setDropDownViewResource(int resource) {
        this.dropDownResource = resource;
    }

    /**
     * Only stores the string. filter() must be called to apply it to mObjects.
     */
    public void setFilterString(String filterString) {
        mFilterString = filterString;
    }

    private void initialize(Context context, int resource, List<T> objects) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = this.dropDownResource = resource;
        mObjects = objects;
    }

    /**
     * A recycled view is reused. bindView still runs for every position, so it must reset all
     * state that newView set.
     */
    private View getOrCreateView(int position, View convertView, ViewGroup parent, int resource) {
        View view;
        if (convertView == null) {
            view = newView(context, position, parent, resource);
        } else {
            view = convertView;
        }

        bindView(view, context, position);

        return view;
    }

    protected CharSequence convertResultToString(Object resultValue) {
        return resultValue == null ? "" : resultValue.toString();
    }

    /**
     * <p>An array filter constraints the content of the array adapter with
     * a prefix. The prefix is passed to the filter using a simple string.</p>
     */
    private class ArrayFilter extends Filter {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return FilterableArrayAdapter.this.convertResultToString(resultValue);
        }

        /**
         * Runs on Filter's worker thread. The full list is snapshotted under mLock so concurrent
         * add or remove calls do not break the loop. The prefix only decides "all or filtered".
         * The match itself uses mFilterString through isMatched, so the two should agree; filter()
         * passes mFilterString.
         */
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (mOriginalValues == null) {
                synchronized (mLock) {
                    // First filter pass: the current items become the full list from here on.
                    mOriginalValues = new ArrayList<>(mObjects);
                }
            }
            if (prefix == null || prefix.length() == 0) {
                ArrayList<T> list;
                synchronized (mLock) {
                    list = new ArrayList<>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                ArrayList<T> values;
                synchronized (mLock) {
                    values = new ArrayList<>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<T> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    final T value = values.get(i);
                    value.toString();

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
            // Runs on the UI thread. mObjects becomes a fresh ArrayList, so later edits go into it
            // and not into the list passed to the constructor. An empty result invalidates the
            // view instead of refreshing it.
            mObjects = (List<T>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
