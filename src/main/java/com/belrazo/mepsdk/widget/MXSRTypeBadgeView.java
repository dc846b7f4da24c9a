/*
 * A text badge whose background and text take a per-type color. initView mutates the badge
 * background once and keeps it in a field. setTypeColor recolors that drawable according to its
 * concrete class, then sets the text color.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.belrazo.mepsdk.R;

public class MXSRTypeBadgeView extends AppCompatTextView {

    private Drawable background;
    public MXSRTypeBadgeView(Context context) {
        super(context);
        initView(context);
    }

    public MXSRTypeBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MXSRTypeBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        // mutate gives this view its own drawable state, so recoloring one badge does not change
        // others that loaded the same resource.
        background = ContextCompat.getDrawable(context, R.drawable.bg_sr_type_badge).mutate();
        super.setBackground(background);
    }

    public void setTypeColor(int color){
        // Only these four drawable classes are recolored; for any other class, only the text color
        // changes. In the LayerDrawable case, the top_shape layer must be a GradientDrawable or
        // the cast fails.
        if(background instanceof ShapeDrawable){
            ((ShapeDrawable)background).getPaint().setColor(color);
        }else if(background instanceof GradientDrawable) {
            ((GradientDrawable)background).setColor(color);
        }else if(background instanceof ColorDrawable){
            ((ColorDrawable)background).setColor(color);
        }else if(background instanceof LayerDrawable){
            // Top layer gets a translucent tint of the type color
            GradientDrawable topDrawable = (GradientDrawable) ((LayerDrawable) background).findDrawableByLayerId(R.id.top_shape);
            // With alpha 0.1, withAlpha keeps the type color's RGB under an alpha byte of 0x19, so
            // 0xFF3366CC becomes 0x193366CC.
            topDrawable.setColor(withAlpha(0.1f, color));
        }
        super.setTextColor(color);
    }

    /**
     * Clamps alpha*255 to 0..255, shifts it into the top byte and adds the RGB of baseColor. The
     * bytes never overlap, so the sum equals a bitwise OR. For example, alpha 0.1 gives (int)25.5
     * = 25 = 0x19.
     */
    private int withAlpha(float alpha, int baseColor) {
        int alphaInt = Math.min(255,Math.max(0,(int)(alpha*255 ))) << 24;
        int rgb = 0x00ffffff & baseColor;
        return alphaInt+rgb;
    }
}
