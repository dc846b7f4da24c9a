/*
 * Renders each weekday item from RepeatFragment as a list row with its name and a check image that
 * shows only when the day is selected. newView keeps the row's views in a ViewHolder tag, and
 * bindView fills them from the item at that position.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.mepsdk.R;

public class WeeklyAdapter extends FilterableArrayAdapter<RepeatFragment.Item> {

    public static class ViewHolder {
        public TextView title;
        public ImageView selectIv;
    }

    public WeeklyAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        RepeatFragment.Item data = getItem(position);
        ViewHolder holder = (WeeklyAdapter.ViewHolder)view.getTag();
        holder.title.setText(data.title);
        // Visibility is set in both cases so that a reused row never keeps the check image from
        // its previous item.
        holder.selectIv.setVisibility(data.isSelect ? View.VISIBLE : View.GONE);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        WeeklyAdapter.ViewHolder holder = new WeeklyAdapter.ViewHolder();
        View view = View.inflate(parent.getContext(), R.layout.layout_weekly, null);
        holder.title = view.findViewById(R.id.title);
        holder.selectIv = view.findViewById(R.id.select_iv);
        view.setTag(holder);
        return view;
    }
}
