/*
 * Icon with a count bubble, both built in code. init centres an ImageView in the frame and pins a
 * TextView to its top-end corner. The TextView stays hidden until setNumber gets a positive count.
 * The icon and the number are set independently through their two setters.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Icon with a red count in its top-right corner. A count of zero or less hides the count; counts
 * above 99 show as "99+".
 */
public class Indicator extends FrameLayout {

    private static final int MAX_NUMBER = 99;

    private ImageView mIconView;
    private TextView mNumberView;

    public Indicator(Context context) {
        super(context);
        init(context);
    }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Indicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mIconView = new ImageView(context);
        // WRAP_CONTENT with CENTER gravity keeps the icon at its own size in the middle of the
        // frame.
        addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mNumberView = new TextView(context);
        mNumberView.setTextColor(Color.WHITE);
        mNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        mNumberView.setGravity(Gravity.CENTER);
        // 4 dp of side padding converted to pixels; at density 3 that is 12 px on each side.
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        mNumberView.setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // A radius far larger than half the height rounds both short ends fully at any width.
        background.setCornerRadius(1000f);
        mNumberView.setBackground(background);
        // Starts GONE, so a new Indicator shows only the icon until setNumber receives a positive
        // value.
        mNumberView.setVisibility(GONE);
        // Added after the icon, and FrameLayout draws children in order, so the bubble is drawn
        // over the icon.
        addView(mNumberView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setIndicatorIcon(int resId) {
        mIconView.setImageResource(resId);
    }

    public void setNumber(int number) {
        if (number <= 0) {
            mNumberView.setVisibility(GONE);
            return;
        }
        // Example: 100 shows "99+", 5 shows "5". Zero or negative hides the bubble and leaves its
        // old text.
        mNumberView.setText(number > MAX_NUMBER ? MAX_NUMBER + "+" : String.valueOf(number));
        mNumberView.setVisibility(VISIBLE);
    }
}
