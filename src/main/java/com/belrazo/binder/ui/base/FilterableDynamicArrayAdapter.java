/*
 * Keeps two lists for an Android BaseAdapter: mOriginalValues holds every item, and
 * mShowingObjects holds only the items the stored filter string lets through, which getCount,
 * getItem and the view methods read. Each mutator changes mOriginalValues under mLock and then
 * calls updateShowingObject, which copies every item back into mShowingObjects and reapplies the
 * stored filter through the subclass's isMatched. Rows come from obtainView, which has the
 * subclass create a view only when none is recycled and always binds it. No method here calls
 * notifyDataSetChanged, so the caller must do that after a change.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class FilterableDynamicArrayAdapter<T> extends BaseAdapter {

    private static final String TAG = FilterableDynamicArrayAdapter.class.getSimpleName();

    /**
     * Guards mOriginalValues during mutation and while updateShowingObject rebuilds the showing
     * list from it.
     */
    protected final Object mLock = new Object();

    // The list of objects to display
    protected List<T> mShowingObjects = null;

    // The backup list of objects. It is usually the entire list of objects for display
    // The #mShowingObjects has to be synchronized with it when update is performed
    protected List<T> mOriginalValues = null;

    /**
     * Last non-null string passed to filter; updateShowingObject reapplies it, so a filter stays
     * in force across later adds and removes.
     */
    private String filterString = null;

    private Context context;
    protected LayoutInflater mInflater;
    private int itemViewResource;
    private int dropDownViewResource;

    public FilterableDynamicArrayAdapter(Context context) {
        init(context, 0, new ArrayList<T>());
    }

    /**
     * Both lists stay null if context is null, because the method returns before assigning
     * anything.
     */
    private void init(Context context, int resource, List<T> objects) {
        if (context == null) {
            return;
        }

        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Constructors that take no resource id pass 0 here, so item and drop-down layouts start
        // out the same.
        this.itemViewResource = this.dropDownViewResource = resource;
        this.mOriginalValues = objects;
        this.mShowingObjects = new ArrayList<T>();
        // The showing list is a separate ArrayList, so filtering it never removes items from
        // mOriginalValues.
        if (mOriginalValues != null) {
            this.mShowingObjects.addAll(mOriginalValues);
        }
    }

    public FilterableDynamicArrayAdapter(Context context, int textViewResourceId) {
        init(context, textViewResourceId, new ArrayList<T>());
    }

    /**
     * Arrays.asList gives a fixed-size list, so it is wrapped in an ArrayList to allow add, remove
     * and clear.
     */
    public FilterableDynamicArrayAdapter(Context context, T[] objects) {
        init(context, 0, new ArrayList<T>(Arrays.asList(objects)));
    }

    public FilterableDynamicArrayAdapter(Context context, int textViewResourceId, T[] objects) {
        init(context, textViewResourceId, new ArrayList<T>(Arrays.asList(objects)));
    }

    /**
     * The caller's list becomes mOriginalValues itself, so later changes made through this adapter
     * show up in that list too.
     */
    public FilterableDynamicArrayAdapter(Context context, List<T> objects) {
        init(context, 0, objects);
    }

    public FilterableDynamicArrayAdapter(Context context, int textViewResourceId, List<T> objects) {
        init(context, textViewResourceId, objects);
    }

    public void addAll(T... items) {
        synchronized (mLock) {
            Collections.addAll(mOriginalValues, items);
        }
        updateShowingObject();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return obtainView(position, convertView, parent, dropDownViewResource);
    }

    /**
     * Sorts only mShowingObjects with the subclass comparator; the next updateShowingObject
     * recopies mOriginalValues in their stored order and drops the sort.
     */
    public void sort() {
        boolean isSortByEntity = false;
        if (mShowingObjects != null && !mShowingObjects.isEmpty()) {
            // Only the first element is checked to decide whether every item is treated as an
            // EntityBase.
            if (mShowingObjects.get(0) instanceof EntityBase) {
                isSortByEntity = true;
            }
        }
        if (mShowingObjects != null) {
            try {
                if (isSortByEntity) {
                    for (T t : mShowingObjects) {
                        ((EntityBase) t).setCacheEnabled(true);
                    }
                }
                // Collections.sort can throw IllegalArgumentException when a comparator breaks its
                // contract; that case is logged below.
                Collections.sort(mShowingObjects, getComparator());
                if (isSortByEntity) {
                    for (T t : mShowingObjects) {
                        ((EntityBase) t).setCacheEnabled(false);
                    }
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "FilterableDynamicArrayAdapter", "sort()", e);
            }
        }
    }

    protected abstract Comparator<? super T> getComparator();

    /**
     * Filter the elements for the specified filter
     *
     * @param filter The string to be filtered
     */
    public void filter(String filter) {
        // Runs only if the old or the new filter is non-empty. A null argument changes nothing,
        // while "" still resets the list and tests each item with an empty filter.
        if (!TextUtils.isEmpty(this.filterString) || !TextUtils.isEmpty(filter)) {
            if (filter != null) {

                this.filterString = filter;
                // Misses are collected first and removed after the loop, because removing during
                // the for-each would throw ConcurrentModificationException.
                List<T> objectsToRemove = new ArrayList<T>();
                mShowingObjects.clear();
                mShowingObjects.addAll(mOriginalValues);

                for (T t : mShowingObjects) {
                    // Example: with originals [a, b, c] and isMatched false only for b, the
                    // showing list ends as [a, c].
                    if (!isMatched(t, filterString)) {
                        objectsToRemove.add(t);
                    }
                }
                mShowingObjects.removeAll(objectsToRemove);
            }
        }
    }

    public int getOriginalValuesCount() {
        return mOriginalValues != null ? mOriginalValues.size() : 0;
    }

    /**
     * Update the list of objects to show. mShowingObjects is first reset from mOriginalValues,
     * then the current filter is applied to it.
     */
    public void updateShowingObject() {
        // The clear and copy here make the list full before filter runs, which matters when filter
        // skips its own rebuild because both strings are empty.
        synchronized (mLock) {
            mShowingObjects.clear();
            mShowingObjects.addAll(mOriginalValues);

            // filter takes no lock itself, so filtering happens inside this lock along with the
            // rebuild.
            filter(this.filterString);
        }
    }

    @Override
    public int getCount() {

        return mShowingObjects.size();
    }

    public void clear() {
        synchronized (mLock) {
            mOriginalValues.clear();
        }
        updateShowingObject();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the filtered list, so an item's id changes when the filter or
        // list changes.
        return position;
    }

    public void add(T object) {
        synchronized (mLock) {
            mOriginalValues.add(object);
        }
        updateShowingObject();
    }

    public void remove(T object) {
        synchronized (mLock) {
            mOriginalValues.remove(object);
        }
        updateShowingObject();
    }

    public void addAll(Collection<? extends T> collection) {
        synchronized (mLock) {
            mOriginalValues.addAll(collection);
        }
        updateShowingObject();
    }

    public void insert(T object, int index) {
        synchronized (mLock) {
            // index is a position in the full list, not the filtered one.
            mOriginalValues.add(index, object);
        }
        updateShowingObject();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return obtainView(position, convertView, parent, itemViewResource);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Sets the layout resource to create the drop down views.
     *
     * @param resource the layout resource defining the drop down views
     */
    public void setDropDownViewResource(int resource) {
        this.dropDownViewResource = resource;
    }

    /**
     * Shared by getView and getDropDownView, which differ only in the layout resource they pass.
     */
    private View obtainView(int position, View convertView, ViewGroup parent, int resource) {
        View view = null;

        if (convertView == null) {
            view = newView(context, position, parent, resource);
        } else {
            view = convertView;
        }

        // Binding runs on recycled views too, so bindView must overwrite every field the row
        // shows.
        bindView(view, context, position);

        return view;
    }

    /* The objects to be filtered should come from mOriginalValues */
    public abstract boolean isMatched(T obj, String filter);

    /**
     * To create a view for the list cell
     */
    protected abstract View newView(Context context, int position, ViewGroup parent, int resource);

    /**
     * To bind the view
     */
    protected abstract void bindView(View view, Context context, int position);

    @Override
    public T getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        if (position < 0 || position >= mShowingObjects.size()) {
            return null;
        }
        return mShowingObjects.get(position);
    }

    public int getPosition(T item) {
        // Searches the filtered list, so an item that is filtered out returns -1.
        return mShowingObjects.indexOf(item);
    }
}
