/*
 * A compound view that inflates its layout into itself and shows a drag indicator, an icon and a
 * title. setTitleAndIcon stores the signing and indicator colors and then applies the enabled
 * state, so colors set through it are what setEnabled(true) paints. Enabled gives a filled rounded
 * background in signColor with white icon and text. Disabled switches to an outline with the
 * disabled color and hides the indicator.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.mepsdk.R;

public class SignFieldButton extends FrameLayout {
    private LayoutInflater layoutInflater;
    private View rootView;
    private ImageView dragIndicator;
    private ImageView fieldItemIcon;
    private TextView fieldTitle;
    /**
     * Both colors stay 0 until setTitleAndIcon sets them, and setEnabled reads them.
     */
    private int signColor;
    private int iconColor;

    public SignFieldButton(Context context) {
        super(context);
        initViews(context);
    }

    public SignFieldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SignFieldButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflating with this as root attaches the children directly, and inflate then returns this,
     * so rootView is the button itself.
     */
    private void initViews(Context context) {
        layoutInflater = LayoutInflater.from(context);
        rootView = layoutInflater.inflate(R.layout.sign_filed_button_layout, this);
        dragIndicator = (ImageView) rootView.findViewById(R.id.drag_indicator);
        fieldItemIcon = (ImageView) rootView.findViewById(R.id.filed_item_icon);
        fieldTitle = (TextView) rootView.findViewById(R.id.sign_filed_title);
    }

    public int getSignColor() {
        return signColor;
    }

    /**
     * The name is read back from the title text, as set by setTitleAndIcon.
     */
    public String getSignFieldName() {
        return fieldTitle.getText().toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            if (rootView != null) {
                // Fill and a 1 px stroke both use signColor, with corners rounded by dimen_3.
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(signColor);
                gradientDrawable.setCornerRadius(ApplicationDelegate.getDimen(R.dimen.dimen_3));
                gradientDrawable.setStroke(1, signColor);
                rootView.setBackgroundDrawable(gradientDrawable);
            }
            if (dragIndicator != null) {
                dragIndicator.setVisibility(VISIBLE);
                dragIndicator.setColorFilter(iconColor);
            }
            if (fieldItemIcon != null) {
                fieldItemIcon.setColorFilter(ApplicationDelegate.getColor(R.color.white));
            }
            if (fieldTitle != null) {
                fieldTitle.setTextColor(ApplicationDelegate.getColor(R.color.white));
            }
        } else {
            if (rootView != null) {
                // The indicator becomes INVISIBLE rather than GONE, so the title and icon keep
                // their place.
                rootView.setBackgroundResource(R.drawable.outline);
            }
            if (dragIndicator != null) {
                dragIndicator.setVisibility(INVISIBLE);
            }
            if (fieldItemIcon != null) {
                fieldItemIcon.setColorFilter(ApplicationDelegate.getColor(R.color.transaction_step_disabled));
            }
            if (fieldTitle != null) {
                fieldTitle.setTextColor(ApplicationDelegate.getColor(R.color.transaction_step_disabled));
            }
        }
    }

    /**
     * The colors are stored before setEnabled because it reads them to paint the background and
     * the indicator.
     */
    public void setTitleAndIcon(String name, int iconID, int signColor, int iconColor, boolean isEnable) {
        if (fieldTitle != null) {
            fieldTitle.setText(name);
        }
        if (fieldItemIcon != null) {
            fieldItemIcon.setImageResource(iconID);
        }
        this.signColor = signColor;
        this.iconColor = iconColor;
        setEnabled(isEnable);
    }
}
