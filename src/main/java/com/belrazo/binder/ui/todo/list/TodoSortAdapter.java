package com.belrazo.binder.ui.todo.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

public class TodoSortAdapter extends BaseAdapter {

    /**
     * This order sets the row positions used by getItem, getItemId and getView.
     */
    private static final TodoListFragment.SortType[] SORT_TYPES = {TodoListFragment.SortType.PRIORITY,
            TodoListFragment.SortType.DUE_DATE, TodoListFragment.SortType.ALPHABETICALLY,
            TodoListFragment.SortType.ASSIGNEE};

    private final Context context;
    private TodoListFragment.SortType sortType;


    public TodoSortAdapter(Context context, TodoListFragment.SortType sortType) {
        this.context = context;
        this.sortType = sortType;
    }

    @Override
    public int getCount() {
        return SORT_TYPES.length;
    }

    @Override
    public Object getItem(int i) {
        return SORT_TYPES[i];
    }

    @Override
    public long getItemId(int i) {
        // The id is the SortType's own index, not the row position.
        return SORT_TYPES[i].getIndex();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a row and caches its children in a ViewHolder only when there is no recycled
        // view; otherwise it reuses the cached holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.menu_todo_sort_item_layout, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.mark = (ImageView) convertView.findViewById(R.id.iv_mark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TodoListFragment.SortType item = SORT_TYPES[position];
        // Every entry of SORT_TYPES has a branch here. A type without one would keep the icon and
        // title already set on a recycled view.
        if (item == TodoListFragment.SortType.PRIORITY) {
            holder.icon.setImageResource(R.drawable.todo_sort_priority_disable);
            holder.title.setText(R.string.Sort_by_Importance);
        } else if (item == TodoListFragment.SortType.DUE_DATE) {
            holder.icon.setImageResource(R.drawable.todo_profile_duedate);
            holder.title.setText(R.string.Sort_by_Due_Date);
        } else if (item == TodoListFragment.SortType.ALPHABETICALLY) {
            holder.icon.setImageResource(R.drawable.todo_sort_alphabet_disable);
            holder.title.setText(R.string.Sort_Alphabetically);
        } else if (item == TodoListFragment.SortType.ASSIGNEE) {
            holder.icon.setImageResource(R.drawable.todo_profile_assignto);
            holder.title.setText(R.string.Sort_by_Assignee);
        }

        // INVISIBLE, unlike GONE, keeps the mark's space, so rows lay out the same whether or not
        // they are selected.
        holder.mark.setVisibility(item == sortType ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    public int measureContentHeight() {
        int height = 0;
        // The FrameLayout serves only as the parent passed to inflate and is never shown.
        FrameLayout frameLayout = new FrameLayout(context);
        // UNSPECIFIED lets each row report its natural size.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        View convertView = null;
        int preType = 0;
        for (int i = 0; i < getCount(); i++) {
            // BaseAdapter's default getItemViewType returns 0 for every position, so the type
            // never changes and one view is inflated and reused for all rows.
            int type = super.getItemViewType(i);
            if (type != preType) {
                // Clear the convert view if type changed.
                convertView = null;
                preType = type;
            }
            // getView rebinds the reused view for row i before it is measured.
            convertView = getView(i, convertView, frameLayout);
            convertView.measure(widthMeasureSpec, heightMeasureSpec);
            int measuredHeight = convertView.getMeasuredHeight();
            // Keeps the maximum. For example, rows measuring 40, 48, 40 and 44 give 48.
            if (measuredHeight > height) {
                height = measuredHeight;
            }
        }
        return height;
    }

    public int measureContentWidth() {
        int width = 0;
        FrameLayout frameLayout = new FrameLayout(context);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        View convertView = null;
        int preType = 0;
        for (int i = 0; i < getCount(); i++) {
            int type = super.getItemViewType(i);
            if (type != preType) {
                // Clear the convert view if type changed.
                convertView = null;
                preType = type;
            }
            convertView = getView(i, convertView, frameLayout);
            convertView.measure(widthMeasureSpec, heightMeasureSpec);
            int measuredWidth = convertView.getMeasuredWidth();
            if (measuredWidth > width) {
                width = measuredWidth;
            }
        }
        return width;
    }

    /**
     * Holds a row's child views so getView avoids repeated findViewById calls.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
        ImageView mark;
    }
}
