/*
 * Binds one calendar day into a fixed-width item view. The constructor sizes the root, looks up
 * the day, weekday, indicator and background views, and tints the indicator with the branding
 * filter. Each bind hides or shows the item, formats the date, shows the indicator when the day
 * has a meeting, and draws a branded border only when the position equals the selected position.
 * Clicks go to the listener given at construction.
 */
package com.belrazo.mepsdk.calendar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.CalendarListItem;
import com.belrazo.mepsdk.R;

import java.util.Calendar;

public class CalendarViewHolder extends BaseViewHolder {
    private Context context;
    public View mRootView;
    public TextView mDayNumberTv;
    public TextView mWeekNameTv;
    public ImageView mIndicatorIv;
    public View mBackgroundLayout;
    private ItemClickListener itemClickListener;

    interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public CalendarViewHolder(Context context, View rootView, int width, int padding,
                              ItemClickListener listener) {
        super(rootView);
        this.context = context;
        mRootView = rootView;
        // Every item gets the same given width, so days line up in equal columns; the height
        // follows the content.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        mRootView.setLayoutParams(layoutParams);
        mDayNumberTv = (TextView) rootView.findViewById(R.id.tv_day_number);
        mWeekNameTv = (TextView) rootView.findViewById(R.id.tv_week_name);
        mIndicatorIv = (ImageView) rootView.findViewById(R.id.iv_event_indicator);
        mBackgroundLayout = rootView.findViewById(R.id.layoutBackground);
        itemClickListener = listener;
        mIndicatorIv.setColorFilter(OrgBranding.getInstance()
                .getBrandingColorFilter());
    }

    @Override
    public void onBindViewHolder(Object object, int position, int selectedPosition) {
        CalendarListItem data = (CalendarListItem) object;
        // Hidden items return early, so the else branch must restore VISIBLE on a recycled holder
        // that was hidden before.
        if (data.isHide()) {
            mRootView.setVisibility(View.GONE);
            return;
        } else {
            mRootView.setVisibility(View.VISIBLE);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data.getDate());
        // The %td pattern gives the two-digit day of month (5 becomes "05"), and %ta gives the
        // short weekday name in the default locale.
        mDayNumberTv.setText(String.format("%td", calendar));
        mWeekNameTv.setText(String.format("%ta", calendar));
        mIndicatorIv.setVisibility(data.isMeetExist()? View.VISIBLE : View.INVISIBLE);
        if (position == selectedPosition) {
            mBackgroundLayout.setBackgroundResource(R.drawable.calendar_item_border_bg);
            // The cast only works because the border resource inflates to a shape drawable; the
            // 2dp stroke is converted to pixels for the screen density.
            GradientDrawable backgroundDrawable =
                    (GradientDrawable) mBackgroundLayout.getBackground();
            backgroundDrawable.setStroke(UIDevice.dip2px(mBackgroundLayout.getContext(), 2.0F),
                                         OrgBranding.getInstance().getBrandingColor());
        } else {
            // Resource id 0 clears the border left by an earlier selected bind.
            mBackgroundLayout.setBackgroundResource(0);
        }
        // Weekend days get a distinct background
        int week= calendar.get(Calendar.DAY_OF_WEEK);
        if (week == Calendar.SATURDAY || week == Calendar.SUNDAY) {
            mRootView.setBackgroundColor(context.getResources().getColor(R.color.weekend_item_bg));
        } else {
            // Clearing here stops a recycled weekday holder from keeping a weekend color; the root
            // holds the weekend color and the inner layout holds the border, so both can show
            // together.
            mRootView.setBackgroundDrawable(null);
        }
    }

    @Override
    public void onItemClick(View v, int pos) {
        // With no listener, clicks are ignored.
        if (itemClickListener!= null) {
            itemClickListener.onItemClick(v, pos);
        }
    }
}
