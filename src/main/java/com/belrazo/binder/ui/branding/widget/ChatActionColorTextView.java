/*
 * Text view whose normal text color is the chat-action branding color unless a caller has set one
 * explicitly, and whose color filter is the general branding filter. On API 29 and above, each
 * constructor turns off forced dark for this view so the system does not alter the branded colors.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;

public class ChatActionColorTextView extends BrandableTextView {
    /**
     * Becomes true on the first setTextColor(int) call and never goes back to false.
     */
    private boolean hasCustomTextColor;
    private int customTextColor;

    public ChatActionColorTextView(Context context) {
        super(context);
        // setForceDarkAllowed exists only from API 29, hence the version check.
        if (Build.VERSION.SDK_INT >= 29) {
            setForceDarkAllowed(false);
        }
    }

    public ChatActionColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= 29) {
            setForceDarkAllowed(false);
        }
    }

    public ChatActionColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT >= 29) {
            setForceDarkAllowed(false);
        }
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getBrandingColorFilter();
    }

    @Override
    protected int getNormalTextColor() {
        // A custom color set through setTextColor(int) wins. Otherwise branding is read on each
        // call.
        return hasCustomTextColor ? customTextColor : OrgBranding.getInstance().getChatActionColor();
    }

    @Override
    public void setTextColor(@ColorInt int color) {
        super.setTextColor(color);
        hasCustomTextColor = true;
        customTextColor = color;
    }
}
