/*
 * Builds its two children in code rather than from a layout: a 56dp square icon with a 12sp label
 * centred below it, separated by an eighth of the icon size. setEnabled forwards the state to both
 * children so their state-dependent drawables and colours follow it.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A call screen button: a round icon over a short label. A disabled button is drawn at half
 * alpha and takes no clicks.
 */
public class MeetBgCallButton extends LinearLayout {

    private final ImageView iconView;
    private final TextView labelView;

    public MeetBgCallButton(Context context) {
        this(context, null);
    }

    public MeetBgCallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Makes the whole layout, not just its children, respond to taps.
        setClickable(true);
        // 56dp converted to pixels for this display; for example 168 px at a density of 3.
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                getResources().getDisplayMetrics());
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(iconView, new LayoutParams(iconSize, iconSize));
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // An eighth of the icon, about 7dp: 168 / 8 = 21 px in the example above.
        labelParams.topMargin = iconSize / 8;
        addView(labelView, labelParams);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setText(int resId) {
        labelView.setText(resId);
    }

    public void setTextColor(int color) {
        labelView.setTextColor(color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        iconView.setEnabled(enabled);
        labelView.setEnabled(enabled);
        // Alpha is set on the whole layout, so icon and label dim together.
        setAlpha(enabled ? 1f : 0.5f);
    }
}
