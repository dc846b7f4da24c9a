/*
 * Flattens groups of header, children and footer into one recycler list, and maps each flat
 * position back to its kind, group and child index. The subclass answers the per-group questions
 * and does the binding. getItemCount, judgeType and the position lookups recount from group 0 on
 * every call, so they follow the subclass's current data, and their cost grows with the number of
 * groups. View types carry the kind as well as the subclass's own type, so onCreateViewHolder can
 * pick the right layout from the type alone. Change notifications must come after the subclass's
 * data has changed.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Recycler view adapter of groups: each group is an optional header, its children and an optional
 * footer, laid out one after another. Subclasses give the counts, layouts and bindings per group;
 * positions in the list are mapped back to (group, child) here.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_CHILD = 2;

    /**
     * Item view types are (kind + 1) * KIND_RANGE + the subclass's view type, so the subclass's
     * header, footer and child types may overlap.
     */
    private static final int KIND_RANGE = 0x10000;

    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition, View v);
    }

    protected final Context mContext;
    /**
     * Read at click time, so a listener set after binding still applies; while it is null, child
     * clicks do nothing.
     */
    private OnChildClickListener onChildClickListener;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public int getHeaderViewType(int groupPosition) {
        return TYPE_HEADER;
    }

    public int getFooterViewType(int groupPosition) {
        return TYPE_FOOTER;
    }

    public int getChildViewType(int groupPosition, int childPosition) {
        return TYPE_CHILD;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        onChildClickListener = listener;
    }

    /**
     * Redraws the whole list after the groups changed.
     */
    public void changeDataSet() {
        notifyDataSetChanged();
    }

    /**
     * Tells the list that count groups were inserted starting at groupPosition.
     */
    public void insertRangeGroup(int groupPosition, int count) {
        // The start is the flat row count of all groups before groupPosition, and the count covers
        // the inserted groups as the subclass now reports them, so this must be called after the
        // groups are in the data. Example: group 0 has a header and two children, and the new
        // group 1 has a header, one child and a footer; start is 3 and itemCount is 3.
        int start = countGroupRangeItem(0, groupPosition);
        int itemCount = countGroupRangeItem(groupPosition, count);
        // Inserted groups with no header, children or footer add no rows, so nothing is notified.
        if (itemCount > 0) {
            notifyItemRangeInserted(start, itemCount);
        }
    }

    @Override
    public int getItemCount() {
        return countGroupRangeItem(0, getGroupCount());
    }

    @Override
    public int getItemViewType(int position) {
        // Example with KIND_RANGE 65536: a default header is 65536 + 0; a default footer is 2 ×
        // 65536 + 1 = 131073; a child of subclass type 3 is 3 × 65536 + 3 = 196611.
        int groupPosition = getGroupPositionForPosition(position);
        int type = judgeType(position);
        if (type == TYPE_HEADER) {
            return (TYPE_HEADER + 1) * KIND_RANGE + getHeaderViewType(groupPosition);
        } else if (type == TYPE_FOOTER) {
            return (TYPE_FOOTER + 1) * KIND_RANGE + getFooterViewType(groupPosition);
        }
        int childPosition = getChildPositionForPosition(groupPosition, position);
        return (TYPE_CHILD + 1) * KIND_RANGE + getChildViewType(groupPosition, childPosition);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Undoes getItemViewType: 196611 / 65536 - 1 gives kind 2 (child), and 196611 % 65536
        // gives subclass type 3.
        int kind = viewType / KIND_RANGE - 1;
        int subType = viewType % KIND_RANGE;
        int layout;
        if (kind == TYPE_HEADER) {
            layout = getHeaderLayout(subType);
        } else if (kind == TYPE_FOOTER) {
            layout = getFooterLayout(subType);
        } else {
            layout = getChildLayout(subType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, int position) {
        final int groupPosition = getGroupPositionForPosition(position);
        int type = judgeType(position);
        if (type == TYPE_HEADER) {
            onBindHeaderViewHolder(holder, groupPosition);
        } else if (type == TYPE_FOOTER) {
            onBindFooterViewHolder(holder, groupPosition);
        } else {
            int childPosition = getChildPositionForPosition(groupPosition, position);
            // The listener is replaced on every bind, so a recycled child row never keeps the
            // click of the row it showed before. Header and footer rows never get one, because
            // their view types differ from the children's and a child's view is not reused for
            // them.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onChildClickListener == null) {
                        return;
                    }
                    // The position is read again at click time because rows may have moved since
                    // binding. NO_POSITION means the row is being removed, and the click is
                    // dropped.
                    int current = holder.getAdapterPosition();
                    if (current == RecyclerView.NO_POSITION) {
                        return;
                    }
                    int group = getGroupPositionForPosition(current);
                    onChildClickListener.onChildClick(GroupedRecyclerViewAdapter.this, holder, group,
                            getChildPositionForPosition(group, current), v);
                }
            });
            onBindChildViewHolder(holder, groupPosition, childPosition);
        }
    }

    /**
     * TYPE_HEADER, TYPE_FOOTER or TYPE_CHILD for the item at this list position.
     */
    public int judgeType(int position) {
        // Walks the groups in layout order, adding each part's rows and stopping at the first part
        // that reaches past position. Example: a group 0 with a header, two children and a footer
        // covers positions 0 to 3, so position 3 is its footer and position 4 is the first row of
        // group 1.
        int itemCount = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            if (hasHeader(i)) {
                itemCount += 1;
                if (position < itemCount) {
                    return TYPE_HEADER;
                }
            }
            itemCount += getChildrenCount(i);
            if (position < itemCount) {
                return TYPE_CHILD;
            }
            if (hasFooter(i)) {
                itemCount += 1;
                if (position < itemCount) {
                    return TYPE_FOOTER;
                }
            }
        }
        throw new IndexOutOfBoundsException("position " + position + " is out of the list of " + itemCount);
    }

    /**
     * The group of the item at this list position, or -1 past the end.
     */
    public int getGroupPositionForPosition(int position) {
        int itemCount = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            itemCount += countGroupItem(i);
            if (position < itemCount) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The child index within groupPosition of the item at this list position, or -1 when that
     * item is not one of the group's children.
     */
    public int getChildPositionForPosition(int groupPosition, int position) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            return -1;
        }
        // The group's first child comes after every earlier group's rows and after its own header,
        // if it has one. The header and footer positions fall outside 0 to childCount - 1 and give
        // -1.
        int start = countGroupRangeItem(0, groupPosition) + (hasHeader(groupPosition) ? 1 : 0);
        int childPosition = position - start;
        return childPosition >= 0 && childPosition < getChildrenCount(groupPosition) ? childPosition : -1;
    }

    private int countGroupItem(int groupPosition) {
        int count = getChildrenCount(groupPosition);
        if (hasHeader(groupPosition)) {
            count += 1;
        }
        if (hasFooter(groupPosition)) {
            count += 1;
        }
        return count;
    }

    private int countGroupRangeItem(int start, int count) {
        int itemCount = 0;
        // The end is clamped to getGroupCount, so a range running past the last group counts only
        // the groups that exist.
        int end = Math.min(start + count, getGroupCount());
        for (int i = start; i < end; i++) {
            itemCount += countGroupItem(i);
        }
        return itemCount;
    }
}
