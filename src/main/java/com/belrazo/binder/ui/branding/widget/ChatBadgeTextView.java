/*
 * Badge text view that, on each attach, sets white text and recolors its existing background. The
 * fill is the branding color when the chat-bubble branding flag is on, and the default primary
 * color otherwise.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.mepsdk.R;

public class ChatBadgeTextView extends AppCompatTextView {


    public ChatBadgeTextView(Context context) {
        super(context);
    }

    public ChatBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatBadgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setTextColor(Color.WHITE);
        // Precondition: the background must already be a GradientDrawable, for example a shape set
        // in the layout. Any other type fails the cast with ClassCastException, and a missing
        // background leads to a NullPointerException.
        GradientDrawable gd = (GradientDrawable) getBackground();
        // The flag and the color are both read on every attach, so reattaching the view picks up
        // any change to either.
        gd.setColor(Flaggr.getInstance().isEnabled(R.bool.enable_chat_bubble_branding) ?
                OrgBranding.getInstance().getBrandingColor() : ApplicationDelegate.getColor(R.color.def_primary_color));
    }

}
