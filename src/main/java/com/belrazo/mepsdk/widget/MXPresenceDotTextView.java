/*
 * Shows a user's presence as colored text, normally preceded by a small dot tinted in the same
 * color. Every constructor goes through initDefaultStatus, which passes a PresenceData built from
 * fixed values to setStatus, so the view has a color, dot and text as soon as it is inflated. Each
 * later setStatus call replaces all three. setStatus gets the color and the label from
 * PresenceUtil and, except in the offline-with-notification case, asks setLeftDotIndicator to
 * create or retint the start drawable.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.PresenceUtil;

public class MXPresenceDotTextView extends AppCompatTextView {

    public MXPresenceDotTextView(Context context) {
        super(context);
        initDefaultStatus(context, null, 0);
    }

    public MXPresenceDotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaultStatus(context, attrs, 0);
    }

    public MXPresenceDotTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaultStatus(context, attrs, defStyle);
    }

    private void initDefaultStatus(Context context, AttributeSet attrs, int defStyle) {
        setStatus(new PresenceInteractor.PresenceData("", 300, 0l, 0l, "", false, 0L, false, 0L, null));
    }

    /**
     * Reuses the existing start drawable when there is one. The icon is loaded, sized to 8dp
     * square and installed with 6dp padding only on the first call after inflation, or after the
     * offline branch has cleared the drawables. mutate keeps the tint off other users of the same
     * resource.
     */
    private void setLeftDotIndicator(int statusColor){
        Drawable drawable = getCompoundDrawables()[0];
        if(drawable == null){
            drawable = getContext().getResources().getDrawable(R.drawable.profile_edit_presence_status_icon).mutate();
            drawable.setBounds(0,0, UIDevice.dip2px(getContext(), 8f),  UIDevice.dip2px(getContext(), 8f));
            setCompoundDrawablesRelative(drawable, null, null, null);
            setCompoundDrawablePadding(UIDevice.dip2px(getContext(), 6f));
        }
        // LightingColorFilter multiplies RGB by the mul color's RGB (here 0) and adds statusColor.
        // Every pixel therefore becomes statusColor's RGB, while the drawable's own alpha keeps
        // the dot's shape; for example, a gray pixel (128,128,128) with statusColor 0xFF33AA55
        // becomes (0x33,0xAA,0x55).
        drawable.setColorFilter(new LightingColorFilter(0xFF000000, statusColor));
    }

    public void setStatus(PresenceInteractor.PresenceData data) {
        int statusColor = PresenceUtil.status2Color(data.status);
        setTextColor(statusColor);
        // This branch clears all compound drawables, so the dot disappears. The next call that
        // takes the else branch recreates it, because slot 0 is null again.
        if(data.isOfflineWithNtf()){
            setCompoundDrawablesRelative(null, null, null, null);
            setText(PresenceUtil.offlineWithNtfText(data.accessedTime));

        }else{
            setLeftDotIndicator(statusColor);
            String statusText = null;
            // A customized status shows its title; a null or empty title still falls through to
            // the standard label for the status and type.
            if(data.isCustomized){
                statusText = data.title;
            }
            if (TextUtils.isEmpty(statusText)) {
                statusText = getContext().getString(PresenceUtil.status2Text(data.status, data.type));
            }
            setText(statusText);
        }

    }
}
