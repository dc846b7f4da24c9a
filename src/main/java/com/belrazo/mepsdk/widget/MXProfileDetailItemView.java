/*
 * A profile detail row that inflates its own layout into the MXCommonItemLayout base and fills an
 * icon, a title, a subtitle and a right-side text with an arrow from XML attributes. The icon,
 * subtitle and right-text views are kept in fields so the public setters and getters can change
 * them after inflation. The title is set only once, in initView. adjustDividerMargins overrides
 * the base hook to indent the inherited divider.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;

public class MXProfileDetailItemView extends MXCommonItemLayout {

    private TextView subtitleView;
    private TextView rightTextView;
    private ImageView iconView;

    public MXProfileDetailItemView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public MXProfileDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public MXProfileDetailItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater.from(context).inflate(R.layout.widget_mxprofile_detail_item, this);
        iconView = findViewById(R.id.mxprofile_detail_item_icon);
        TextView titleView = findViewById(R.id.mxprofile_detail_item_title);
        subtitleView = findViewById(R.id.mxprofile_detail_item_subtitle);
        rightTextView = findViewById(R.id.mxprofile_detail_item_right_text);
        // The arrow is attached as the end compound drawable at its intrinsic size before the
        // attributes are read. It stays attached even while the right text is hidden.
        rightTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(context, R.drawable.ic_small_right_arrow), null);

        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.MXProfileDetailItemView, defStyle, 0);
        if (a.hasValue(R.styleable.MXProfileDetailItemView_mx_icon)) {
            iconView.setImageDrawable(a.getDrawable(R.styleable.MXProfileDetailItemView_mx_icon));
        }
        if (a.hasValue(R.styleable.MXProfileDetailItemView_mx_title)) {
            titleView.setText(a.getString(R.styleable.MXProfileDetailItemView_mx_title));
        }
        if (a.hasValue(R.styleable.MXProfileDetailItemView_mx_subtitle)) {
            subtitleView.setText(a.getString(R.styleable.MXProfileDetailItemView_mx_subtitle));
        }
        // The right text is shown only when mx_righttext is declared. Otherwise it is GONE, which
        // also hides the arrow carried on that TextView.
        if (a.hasValue(R.styleable.MXProfileDetailItemView_mx_righttext)) {
            rightTextView.setText(a.getString(R.styleable.MXProfileDetailItemView_mx_righttext));
            rightTextView.setVisibility(VISIBLE);
        } else {
            rightTextView.setVisibility(GONE);
        }
        if (a.hasValue(R.styleable.MXProfileDetailItemView_mx_tint_color)) {
            // ImageView.setColorFilter(int) uses SRC_ATOP, so the tint covers the icon's opaque
            // pixels. The default of 0 is never used, because hasValue was checked first.
            iconView.setColorFilter(a.getColor(R.styleable.MXProfileDetailItemView_mx_tint_color, 0));
        }
        a.recycle();

    }

    /**
     * Exposes the right TextView itself so callers can set its text and visibility. It starts GONE
     * when the mx_righttext attribute is absent.
     */
    public TextView getRightTextView() {
        return rightTextView;
    }

    public CharSequence getSubtitle() {
        return subtitleView.getText();
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setSubtitle(CharSequence title) {
        subtitleView.setText(title);
    }

    /**
     * On Android 10 and above, force dark is turned off for the subtitle so the system's automatic
     * dark theme does not recolor the explicit color.
     */
    public void setSubtitleTextColor(int color) {
        subtitleView.setTextColor(color);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            subtitleView.setForceDarkAllowed(false);
        }
    }

    /**
     * Sets only the start margin, to 17dp converted by UIDevice.dip2px. If the divider's params
     * are not ConstraintLayout.LayoutParams, the margin is left unchanged.
     */
    @Override
    protected void adjustDividerMargins() {
        ViewGroup.LayoutParams layoutParams = divider.getLayoutParams();
        int marginLeft = UIDevice.dip2px(getContext(), 17.f);

        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams dividerParams = (ConstraintLayout.LayoutParams) layoutParams;
            dividerParams.setMarginStart(marginLeft);
        }
    }
}
