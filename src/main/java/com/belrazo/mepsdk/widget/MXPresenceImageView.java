/*
 * Shows the presence status icon, tinted with the color PresenceUtil maps from a numeric status.
 * init sets the icon and then reads the status from the mx_ps_status attribute, using 300 when the
 * attribute is absent. Later setStatus calls retint the icon without touching the image.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.PresenceUtil;

public class MXPresenceImageView extends AppCompatImageView {

    public MXPresenceImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MXPresenceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MXPresenceImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.MXPresenceImageView, defStyle, 0);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setImageResource(R.drawable.profile_edit_presence_status_icon);
        // The image must be set before setStatus, because the color filter applies to whatever
        // drawable the view holds. The TypedArray is recycled only after its last read.
        setStatus(a.getInt(R.styleable.MXPresenceImageView_mx_ps_status, 300));
        a.recycle();
    }

    public void setStatus(int status) {
        int statusColor = PresenceUtil.status2Color(status);
        // With mul 0xFF000000 each pixel's RGB is zeroed and replaced by statusColor's RGB, while
        // the icon's alpha keeps its shape.
        setColorFilter(new LightingColorFilter(0xFF000000, statusColor));
    }
}
