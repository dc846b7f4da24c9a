/*
 * Renders each day-number item from RepeatFragment as a square text cell in the monthly grid and
 * highlights the chosen days. newView inflates a cell and keeps its TextView in a ViewHolder tag.
 * bindView reads that tag and applies the item's title and selection colors.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.R;

public class MonthlyAdapter extends FilterableArrayAdapter<RepeatFragment.Item> {

    public static class ViewHolder {
        public TextView title;
    }

    private int itemWidth;
    /**
     * Set equal to itemWidth in the constructor, so every cell is square; a width of 98 px gives a
     * 98 by 98 px cell.
     */
    private int itemHeight;

    public MonthlyAdapter(Context context, int itemWidth) {
        super(context);
        this.itemWidth = itemWidth;
        this.itemHeight = itemWidth;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        RepeatFragment.Item data = getItem(position);
        ViewHolder holder = (MonthlyAdapter.ViewHolder)view.getTag();
        holder.title.setText(data.title);
        // Both branches set the background and the text color because a reused cell may still
        // carry the other state. Selected cells take the branding color with white text, and
        // unselected cells take a white background with black text.
        if(data.isSelect) {
            holder.title.setBackgroundColor(OrgBranding.getInstance().getBrandingColor());
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.title.setBackgroundResource(R.color.white);
            holder.title.setTextColor(context.getResources().getColor(R.color.color_black));
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        MonthlyAdapter.ViewHolder holder = new MonthlyAdapter.ViewHolder();
        View view = View.inflate(parent.getContext(), R.layout.layout_monthly, null);
        holder.title = view.findViewById(R.id.title);
        view.setTag(holder);

        // The cell is inflated with no parent, so its size is set here in code as LinearLayout
        // params of itemWidth by itemHeight.
        holder.title.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
        return view;
    }
}
