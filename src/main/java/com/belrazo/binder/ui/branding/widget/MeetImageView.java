/*
 * Image view tinted with the meet branding color filter, which is applied once in each
 * constructor.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageView;

public class MeetImageView extends BrandableImageView {
    public MeetImageView(Context context) {
        super(context);
        applyColorFilter();
    }

    public MeetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColorFilter();
    }

    public MeetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyColorFilter();
    }

    /**
     * Reads the filter from branding at this moment. Nothing in this class applies it again later.
     */
    private void applyColorFilter() {
        setColorFilter(getNormalColorFilter());
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getMeetColorFilter();
    }
}
