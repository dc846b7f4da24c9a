/*
 * Horizontal LinearLayout built in code from a name TextView and a time TextView. setValues fills
 * both and hides the name when it is empty, and the other setters style each child. getRealWidth
 * measures both strings with their paints, so a caller can compare the full width with the space
 * it has.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One line with a name followed by a time. When the line is too narrow the name is shortened
 * with an ellipsis and the time stays whole.
 */
public class NameAndTimeTextView extends LinearLayout {

    private static final float TEXT_SIZE_SP = 12f;

    private TextView mNameView;
    private TextView mTimeView;

    public NameAndTimeTextView(Context context) {
        super(context);
        init(context);
    }

    public NameAndTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NameAndTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mNameView = new TextView(context);
        // A single line with END ellipsize makes an overlong name end in an ellipsis instead of
        // wrapping.
        mNameView.setSingleLine(true);
        mNameView.setEllipsize(TextUtils.TruncateAt.END);
        mNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        // The weight lets the name give up width when the line is too short for both texts.
        addView(mNameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));

        mTimeView = new TextView(context);
        mTimeView.setSingleLine(true);
        mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        // Unweighted, so LinearLayout measures the time first and the weighted name gets only the
        // width left over.
        addView(mTimeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setValues(String name, String time) {
        mNameView.setText(name);
        // A GONE name takes no space, so with an empty name the time starts the line alone.
        mNameView.setVisibility(TextUtils.isEmpty(name) ? GONE : VISIBLE);
        // The time stays visible even when it is empty.
        mTimeView.setText(time);
    }

    public void setNameTextColor(int color) {
        mNameView.setTextColor(color);
    }

    public void setTimeTextColor(int color) {
        mTimeView.setTextColor(color);
    }

    public void setNameTextBold(boolean bold) {
        // A null typeface with a style picks the default family in bold or normal weight.
        mNameView.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Width the name and the time need when shown in full, padding included.
     */
    public int getRealWidth() {
        int width = getPaddingLeft() + getPaddingRight();
        if (mNameView.getVisibility() != GONE) {
            // Measured with the paint rather than read from the view, so the result is the full
            // text width even while the name is cut by the ellipsis. Math.ceil rounds a width like
            // 87.3 up to 88 so the sum is never short.
            width += (int) Math.ceil(mNameView.getPaint().measureText(String.valueOf(mNameView.getText())));
        }
        // The time is always counted, because setValues never hides it.
        width += (int) Math.ceil(mTimeView.getPaint().measureText(String.valueOf(mTimeView.getText())));
        return width;
    }
}
