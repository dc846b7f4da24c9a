/*
 * A simpler profile detail row that inflates a second layout into MXCommonItemLayout and reads
 * only the title. It reuses MXProfileDetailItemView's styleable, so both rows accept the same XML
 * attributes. Its adjustDividerMargins indents the inherited divider the same way as
 * MXProfileDetailItemView.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;

public class MXProfileDetailItemView2 extends MXCommonItemLayout {

    public MXProfileDetailItemView2(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public MXProfileDetailItemView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public MXProfileDetailItemView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater.from(context).inflate(R.layout.widget_mxprofile_detail_item_2, this);
        TextView titleView = findViewById(R.id.mxprofile_detail_item_title);

        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.MXProfileDetailItemView, defStyle, 0);
        // Other attributes of the shared styleable, such as the icon or subtitle, are accepted in
        // XML but ignored here.
        if (a.hasValue(R.styleable.MXProfileDetailItemView_mx_title)) {
            titleView.setText(a.getString(R.styleable.MXProfileDetailItemView_mx_title));
        }
        a.recycle();

    }

    /**
     * The start margin is 17dp converted by UIDevice.dip2px. Nothing happens unless the divider's
     * params are ConstraintLayout.LayoutParams.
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
