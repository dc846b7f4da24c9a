/*
 * Shows the clear icon as the right compound drawable, recomputed by updateClearIcon after every
 * text change, and detects taps on it in onTouchEvent. A tap calls clearSearch, whose setText
 * fires the watcher. The listener therefore gets onTextChanged("") first and then onTextCleared.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * Search field with a clear icon at its end. The icon shows while the field holds text; a tap on
 * it empties the field. Text changes and clearing are reported to the OnEventListener.
 */
public class ClearableEditText extends AppCompatEditText implements ClearFocusInterface {

    private OnEventListener mListener;
    private Drawable mClearDrawable;

    public ClearableEditText(Context context) {
        super(context);
        init(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // If this returns null, the icon never shows and no tap is treated as clearing.
        mClearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        if (mClearDrawable != null) {
            // setCompoundDrawables draws with the bounds it is given, so they are set here: at a
            // 42px text size the icon is a 42 by 42 square.
            int size = (int) getTextSize();
            mClearDrawable.setBounds(0, 0, size, size);
        }
        // Text set from XML arrives in the super constructor before the watcher exists, so the
        // icon is set up once here.
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
                if (mListener != null) {
                    mListener.onTextChanged(s.toString());
                }
            }
        });
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable end = TextUtils.isEmpty(getText()) ? null : mClearDrawable;
        // The left, top and bottom compound drawables are kept as they are.
        setCompoundDrawables(drawables[0], drawables[1], end, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawables()[2];
        // Only the finger lifting is checked; down and move events go to super as usual.
        if (end != null && event.getAction() == MotionEvent.ACTION_UP) {
            // The icon area runs from the start of the icon to the right edge of the field.
            int iconStart = getWidth() - getPaddingRight() - end.getBounds().width();
            // A 600px field with 24px right padding and a 42px icon clears on any lift at x 534 or
            // more.
            if (event.getX() >= iconStart) {
                clearSearch();
                if (mListener != null) {
                    mListener.onTextCleared();
                }
                // Consuming the event means super never handles that lift, so the tap does not
                // move the cursor.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Empties the field; the listener hears the change as onTextChanged("").
     */
    public void clearSearch() {
        setText("");
    }

    public void setOnEventListener(OnEventListener listener) {
        mListener = listener;
    }

    public interface OnEventListener {
        void onTextChanged(String text);

        void onTextCleared();
    }
}
