package com.belrazo.binder.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A BaseAdapter backed by a list of arbitrary objects. Subclasses create item views in
 * {@link #newView(Context, int, ViewGroup, int)} and fill them in {@link #bindView(View, Context, int)}.
 *
 * @param <T> the Type of the underlying data set
 */

public abstract class EnhancedArrayAdapter<T> extends BaseAdapter {

    /**
     * Contains the list of objects that represent the data of this
     * adapter.
     */
    protected List<T> mObjects;

    /**
     * Lock used to modify the content of {@link #mObjects}. Any write operation
     * performed on the array should be synchronized on this lock.
     */
    protected final Object mLock = new Object();

    /**
     * Indicates whether or not {@link #notifyDataSetChanged()} must be called
     * whenever {@link #mObjects} is modified.
     */
    private boolean mNotifyOnChange = true;

    private Context mContext;
    private int mDropDownResource;

    /**
     * The resource ID passed to newView for regular item views
     */
    private int mResource;

    /**
     * The layout inflater used to inflate views
     */
    protected LayoutInflater mInflater;

    /**
     * The list is stored as passed, not copied, so later changes by the caller show through.
     * Regular and drop-down views start with the same resource id.
     */
    private void init(Context context, int textViewResourceId, List<T> objects) {
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDropDownResource = mResource = textViewResourceId;
        mObjects = objects;
    }

    /**
     * Constructor
     *
     * @param context The current context.
     */
    public EnhancedArrayAdapter(Context context) {
        init(context, 0, new ArrayList<T>());
    }

    /**
     * Constructor
     *
     * @param context          The current context.
     * @param textViewResourceId The resource ID passed to newView when instantiating views.
     */
    public EnhancedArrayAdapter(Context context, int textViewResourceId) {
        init(context, textViewResourceId, new ArrayList<T>());
    }

    /**
     * Constructor
     *
     * @param context The current context.
     * @param objects The objects to represent in the ListView.
     */
    public EnhancedArrayAdapter(Context context, T[] objects) {
        // Arrays.asList gives a fixed-size list backed by the array. add, insert, remove and clear
        // throw UnsupportedOperationException on it, while replace and sort write through to the
        // array.
        init(context, 0, Arrays.asList(objects));
    }

    /**
     * Constructor
     *
     * @param context          The current context.
     * @param textViewResourceId The resource ID passed to newView when instantiating views.
     * @param objects          The objects to represent in the ListView.
     */
    public EnhancedArrayAdapter(Context context, int textViewResourceId, T[] objects) {
        init(context, textViewResourceId, Arrays.asList(objects));
    }

    /**
     * Constructor
     *
     * @param context The current context.
     * @param objects The objects to represent in the ListView.
     */
    public EnhancedArrayAdapter(Context context, List<T> objects) {
        init(context, 0, objects);
    }

    /**
     * Constructor
     *
     * @param context          The current context.
     * @param textViewResourceId The resource ID passed to newView when instantiating views.
     * @param objects          The objects to represent in the ListView.
     */
    public EnhancedArrayAdapter(Context context, int textViewResourceId, List<T> objects) {
        init(context, textViewResourceId, objects);
    }

    /**
     * Adds the specified object at the end of the array.
     *
     * @param object The object to add at the end of the array.
     */
    public void add(T object) {
        synchronized (mLock) {
            // While mOriginalValues is set, writes go there only. getCount and getItem still read
            // mObjects, so the change is not visible through them.
            if (mOriginalValues != null) {
                mOriginalValues.add(object);
            } else {
                mObjects.add(object);
            }
        }
        // Notification happens outside the lock, so observers never run while mLock is held.
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Adds the specified objects at the end of the array.
     *
     * @param objects The objects to add at the end of the array.
     */
    public void addAll(Collection<? extends T> objects) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.addAll(objects);
            } else {
                mObjects.addAll(objects);
            }
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Adds the specified items at the end of the array.
     *
     * @param items The items to add at the end of the array.
     */
    public void addAll(T... items) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                // An empty items array changes nothing but still triggers a notification.
                Collections.addAll(mOriginalValues, items);
            } else {
                Collections.addAll(mObjects, items);
            }
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Removes all of the elements from this list
     */
    public void clear() {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.clear();
            } else {
                mObjects.clear();
            }
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Returns true if this list contains the specified element.
     *
     * @param object The object to check if element exists or not.
     * @return true if the specified element exists, else false.
     */
    public boolean contains(T object) {
        // Both lists are checked, so an item present in either one counts.
        boolean contains = mOriginalValues != null && mOriginalValues.contains(object);
        if (mObjects != null) {
            contains = contains || mObjects.contains(object);
        }
        return contains;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        // Counts mObjects even while mOriginalValues is set.
        return mObjects.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mDropDownResource);
    }

    @Override
    public T getItem(int position) {
        // A position past the end returns null instead of throwing. A negative position still
        // throws IndexOutOfBoundsException.
        if (position >= mObjects.size())
            return null;

        return mObjects.get(position);
    }

    /**
     * Returns the position of the specified item in the array.
     *
     * @param item The item to retrieve the position of.
     * @return The position of the specified item.
     */
    public int getPosition(T item) {
        return mObjects.indexOf(item);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes whenever an earlier item is inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mResource);
    }

    /**
     * Inserts the specified object at the specified index in the array.
     *
     * @param object The object to insert into the array.
     * @param index  The index at which the object must be inserted.
     */
    public void insert(T object, int index) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                // index must be between 0 and size inclusive, otherwise IndexOutOfBoundsException
                // is thrown.
                mOriginalValues.add(index, object);
            } else {
                mObjects.add(index, object);
            }
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Indicates whether or not {@link #notifyDataSetChanged()} must be called whenever the contents of the list change.
     *
     * @return true if {@link #notifyDataSetChanged()} must be invoked
     * automatically whenever the content changes
     */
    public boolean isNotifyOnChange() {
        return mNotifyOnChange;
    }

    /**
     * Runs for both new and recycled views, so it must set every field it uses rather than rely on
     * the view's previous state.
     */
    protected abstract void bindView(View view, Context context, int position);

    protected abstract View newView(Context context, int position, ViewGroup parent, int resourceId);

    /**
     * Notifies the attached View that the underlying data has been changed
     * and it should refresh itself.
     *
     * @see #notifyDataSetInvalidated()
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Any call resets the flag, so setNotifyOnChange(false) lasts only until the next
        // notification.
        mNotifyOnChange = true;
    }

    /**
     * Removes the specified object from the array.
     *
     * @param object The object to remove.
     */
    public void remove(T object) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                // Removes only the first element equal to object. For an Integer item, pass a
                // boxed value, since a plain int selects remove(int).
                mOriginalValues.remove(object);
            } else {
                mObjects.remove(object);
            }
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Removes the element from the array at the specified position.
     *
     * @param position The position of the element to remove.
     */
    public void remove(int position) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                // Throws IndexOutOfBoundsException when position is not below size.
                mOriginalValues.remove(position);
            } else {
                mObjects.remove(position);
            }
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * replaces the object at the specified position in the array.
     *
     * @param object The object to put in place.
     * @param pos    The position of the object to replace.
     */
    public void replace(T object, int pos) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                // pos must already exist; set never grows the list.
                mOriginalValues.set(pos, object);
            } else {
                mObjects.set(pos, object);
            }
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * Set the resource to be used to create drop-down views.
     *
     * @param resource A layout resource defining the drop-down views.
     * @see #getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    public void setDropDownViewResource(int resource) {
        // Changes only drop-down views; getView keeps the resource given at construction.
        this.mDropDownResource = resource;
    }

    /**
     * Control whether methods that change the list ({@link #add},
     * {@link #insert}, {@link #remove}, {@link #clear}) automatically call
     * {@link #notifyDataSetChanged}. If set to false, caller must manually call
     * notifyDataSetChanged() to have the changes reflected in the attached
     * view. The default is true, and calling notifyDataSetChanged() resets the flag to true.
     *
     * @param notifyOnChange if true, modifications to the list will
     *                       automatically call
     *                       {@link #notifyDataSetChanged}
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
    }

    /**
     * Sort this Adapter using a comparator.
     *
     * @param comparator The comparator which will be used for sorting.
     */
    public void sort(Comparator<? super T> comparator) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                // Collections.sort is stable, so items the comparator sees as equal keep their
                // relative order.
                Collections.sort(mOriginalValues, comparator);
            } else {
                Collections.sort(mObjects, comparator);
            }
        }
        if (mNotifyOnChange)
            notifyDataSetChanged();
    }

    /**
     * A recycled convertView is reused whatever resource created it, so regular and drop-down
     * layouts share one recycling pool here.
     */
    private View createViewFromResource(int position, View convertView, ViewGroup parent,
                                        int resource) {
        View view;

        if (convertView == null) {
            view = newView(mContext, position, parent, resource);
        } else {
            view = convertView;
        }

        bindView(view, mContext, position);

        return view;
    }

    /**
     * When set, modifications go to this list instead of {@link #mObjects}. Access needs
     * to be synchronized on {@link #mLock}.
     */
    protected ArrayList<T> mOriginalValues;
}
