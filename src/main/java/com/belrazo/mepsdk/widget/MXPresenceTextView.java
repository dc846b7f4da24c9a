/*
 * Shows a presence label as colored text on a pill background tinted a lighter shade of the same
 * color. init installs the background resource, then passes the optional mx_title and mx_ps_status
 * (300 when unset) to setStatus. setStatus recolors the background and the text and picks the
 * label.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.PresenceUtil;
import com.belrazo.util.ColorUtils;

public class MXPresenceTextView extends AppCompatTextView {

    public MXPresenceTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MXPresenceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MXPresenceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.MXPresenceTextView, defStyle, 0);
        // The background must be set before setStatus, because setStatus casts getBackground() to
        // GradientDrawable; any other background type would throw ClassCastException.
        setBackgroundResource(R.drawable.profile_presence_status_bg);
        String status = null;
        if (a.hasValue(R.styleable.MXPresenceTextView_mx_title)) {
            status = a.getString(R.styleable.MXPresenceTextView_mx_title);
        }
        setStatus(a.getInt(R.styleable.MXPresenceTextView_mx_ps_status, 300), status, null);
        a.recycle();
    }

    public void setStatus(int status, String text, String type) {
        GradientDrawable gradientDrawable = (GradientDrawable) getBackground();
        int statusColor = PresenceUtil.status2Color(status);
        // The fill is ColorUtils.lighter of the status color with factor 0.8, while the text keeps
        // the full status color.
        int color = ColorUtils.lighter(statusColor, 0.8f);
        gradientDrawable.setColor(color);
        setTextColor(statusColor);
        // A null or empty text falls back to the string resource PresenceUtil picks from status
        // and type. type may be null, as it is when init calls this method.
        if (TextUtils.isEmpty(text)) {
            text = getContext().getString(PresenceUtil.status2Text(status, type));
        }
        setText(text);
    }
}
