/*
 * A profile row built directly on ConstraintLayout that inflates its own layout and shows an
 * optional icon, a title and an optional subtitle from XML. Only the title view is kept in a
 * field. After inflation, callers can therefore change the title's text, text resource and max
 * lines, but not the icon or subtitle.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrazo.mepsdk.R;

public class MXProfileItemView2 extends ConstraintLayout {

    private TextView titleView;

    public MXProfileItemView2(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MXProfileItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MXProfileItemView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle){
        LayoutInflater.from(context).inflate(R.layout.widget_mxprofile_item_2, this);
        ImageView iconView = findViewById(R.id.mxprofile_item_icon);
        titleView = findViewById(R.id.mxprofile_item_title);
        TextView subTitle = findViewById(R.id.mxprofile_item_subtitle);

        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.MXProfileItemView2, defStyle, 0);
        // The icon and subtitle collapse to GONE when their attributes are missing, so rows
        // without them take no space. The title's initial visibility is left to the layout.
        if (a.hasValue(R.styleable.MXProfileItemView2_mx_icon)) {
            iconView.setImageDrawable(a.getDrawable(R.styleable.MXProfileItemView2_mx_icon));
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }
        if (a.hasValue(R.styleable.MXProfileItemView2_mx_tint_color)) {
            // The tint is applied after the icon drawable is set. SRC_IN recolors the icon's
            // opaque pixels to the tint color.
            iconView.setColorFilter(a.getColor(R.styleable.MXProfileItemView2_mx_tint_color, 0), PorterDuff.Mode.SRC_IN);
        }
        if (a.hasValue(R.styleable.MXProfileItemView2_mx_title)) {
            titleView.setText(a.getString(R.styleable.MXProfileItemView2_mx_title));
        }
        if (a.hasValue(R.styleable.MXProfileItemView2_mx_subtitle)) {
            subTitle.setText(a.getString(R.styleable.MXProfileItemView2_mx_subtitle));
            subTitle.setVisibility(VISIBLE);
        } else {
            subTitle.setVisibility(GONE);
        }
        a.recycle();
    }

    /**
     * Returns null only when the title view was not found; otherwise it returns the current text,
     * which can be empty.
     */
    public CharSequence getTitle(){
        if(titleView != null){
            return titleView.getText();
        }
        return null;
    }

    /**
     * Setting a title also makes the title view VISIBLE, in case the layout or an earlier change
     * hid it.
     */
    public void setTitle(CharSequence title) {
        if(titleView != null){
            titleView.setText(title);
            titleView.setVisibility(VISIBLE);
        }
    }

    public void setTitleMaxLines(int maxLines){
        if(titleView != null){
            titleView.setMaxLines(maxLines);
        }
    }

    /**
     * Takes a string resource id, not a view. setText(int) looks up the string and throws
     * Resources.NotFoundException if the id does not resolve.
     */
    public void setTitleView(int res){
        if(titleView != null){
            titleView.setText(res);
            titleView.setVisibility(VISIBLE);
        }
    }

}
