/*
 * A profile list row inflated into MXCommonItemLayout and filled from XML with an icon, a title,
 * optional info text, a subtitle, an icon tint and an icon left margin. The info and subtitle
 * views are kept in fields so setInfoText, setInfoTextDrawable and setSubtitle can update them
 * after inflation. Each of those setters also forces its view VISIBLE.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrazo.mepsdk.R;

public class MXProfileItemView extends MXCommonItemLayout {

    TextView infoView;
    TextView subtitleView;

    public MXProfileItemView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public MXProfileItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public MXProfileItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater.from(context).inflate(R.layout.widget_mxprofile_item, this);
        ImageView iconView = findViewById(R.id.mxprofile_item_icon);
        TextView titleView = findViewById(R.id.mxprofile_item_title);
        subtitleView = findViewById(R.id.mxprofile_item_subtitle);
        infoView = findViewById(R.id.mxprofile_item_info);

        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.MXProfileItemView, defStyle, 0);
        if (a.hasValue(R.styleable.MXProfileItemView_mx_icon)) {
            iconView.setImageDrawable(a.getDrawable(R.styleable.MXProfileItemView_mx_icon));
        }
        if (a.hasValue(R.styleable.MXProfileItemView_mx_title)) {
            titleView.setText(a.getString(R.styleable.MXProfileItemView_mx_title));
        }
        // The info and subtitle views become VISIBLE only when their attributes exist. When an
        // attribute is absent, that view keeps the visibility the layout gives it.
        if (a.hasValue(R.styleable.MXProfileItemView_mx_info)) {
            infoView.setText(a.getString(R.styleable.MXProfileItemView_mx_info));
            infoView.setVisibility(VISIBLE);
        }
        if (a.hasValue(R.styleable.MXProfileItemView_mx_tint_color)) {
            // SRC_IN keeps the icon's alpha and replaces its color with the tint, so the icon
            // renders as a solid shape in that color.
            iconView.setColorFilter(a.getColor(R.styleable.MXProfileItemView_mx_tint_color, 0), PorterDuff.Mode.SRC_IN);
        }
        if (a.hasValue(R.styleable.MXProfileItemView_mx_subtitle)) {
            subtitleView.setText(a.getString(R.styleable.MXProfileItemView_mx_subtitle));
            subtitleView.setVisibility(VISIBLE);
        }
        // The cast requires the icon's parent in the inflated layout to be a ConstraintLayout.
        // leftMargin is in pixels, and because it is set during construction it takes effect on
        // the first layout pass.
        if(a.hasValue(R.styleable.MXProfileItemView_mx_margin_left)){
            int margins = a.getDimensionPixelSize(R.styleable.MXProfileItemView_mx_margin_left, 0);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)iconView.getLayoutParams();
            layoutParams.leftMargin = margins;
        }
        a.recycle();

    }

    /**
     * When infoView is null the call does nothing. Otherwise the text is set and the view is made
     * visible, even if the layout hid it.
     */
    public void setInfoText(String name) {
        if (infoView != null) {
            infoView.setText(name);
            infoView.setVisibility(VISIBLE);
        }
    }

    public void setInfoTextDrawable(int resId) {
        if (infoView != null) {
            Drawable indicator =
                    getContext().getResources().getDrawable(resId);
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // first set to the drawable's minimum size. The indicator goes in the right slot.
            indicator.setBounds(0, 0, indicator.getMinimumWidth(), indicator.getMinimumHeight());
            infoView.setCompoundDrawables(null, null, indicator, null);
            infoView.setVisibility(VISIBLE);
        }
    }

    /**
     * The parameter is shown unchanged in the subtitle view, which is made visible even if the
     * layout hid it.
     */
    public void setSubtitle(String companyName) {
        if (subtitleView != null) {
            subtitleView.setText(companyName);
            subtitleView.setVisibility(VISIBLE);
        }
    }
}
