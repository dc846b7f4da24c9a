/*
 * Image view that tints its background, not its image, with the chat-action branding color filter.
 * refresh() sets the filter on the current background drawable, and leaves a view with no
 * background untouched.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageView;

public class ChatActionColorBackgroundImageView extends BrandableImageView {
    public ChatActionColorBackgroundImageView(Context context) {
        super(context);
    }

    public ChatActionColorBackgroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatActionColorBackgroundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getChatActionColorFilter();
    }

    @Override
    protected void refresh() {
        Drawable drawable = getBackground();
        if (drawable != null) {
            drawable.setColorFilter(getNormalColorFilter());
        }
    }
}
