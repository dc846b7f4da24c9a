package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.mepsdk.R;

public class MXCommonItemLayout extends ConstraintLayout {
    protected View divider;
    private View topBorder;
    private View bottomBorder;

    public MXCommonItemLayout(@NonNull Context context) {
        super(context);
        initView(context, null, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.mx_item_background);
        }

        int defaultBorderColor = ApplicationDelegate.getColor(R.color.mxGrey04);

        final View view = LayoutInflater.from(context).inflate(
                R.layout.widget_mxprofile_item_layout, this);
        topBorder = view.findViewById(R.id.mxprofile_item_top_border);
        bottomBorder = view.findViewById(R.id.mxprofile_item_bottom_border);
        divider = view.findViewById(R.id.mxprofile_item_divider);

        adjustDividerMargins();

        TypedArray styled = getContext()
                .obtainStyledAttributes(attrs, R.styleable.MXCommonItemLayout, defStyleAttr, 0);
        if (styled.hasValue(R.styleable.MXCommonItemLayout_mx_border_color)) {
            int ResId = styled.getColor(R.styleable.MXCommonItemLayout_mx_border_color, defaultBorderColor);
            topBorder.setBackgroundColor(ResId);
            bottomBorder.setBackgroundColor(ResId);
        }

        boolean showTopBorder = styled.getBoolean(R.styleable.MXCommonItemLayout_mx_top_border, true);
        boolean showBottomBorder = styled.getBoolean(R.styleable.MXCommonItemLayout_mx_bottom_border, true);
        topBorder.setVisibility(showTopBorder ? VISIBLE : GONE);
        bottomBorder.setVisibility(showBottomBorder ? VISIBLE : GONE);
        divider.setVisibility(GONE);
        styled.recycle();
    }

    /*
     * Show/hide the bottom border.
     */
    public void showBottomBorder(boolean show) {
        if (show != (bottomBorder.getVisibility() == VISIBLE)) {
            bottomBorder.setVisibility(show ? VISIBLE : GONE);
        }
        if (show) {
            divider.setVisibility(GONE);
        }
    }

    /*
     * Show/hide the divider.
     */
    public void showDivider(boolean show) {
        divider.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            bottomBorder.setVisibility(GONE);
        }
    }

    /*
     * Show/hide the top border.
     */
    public void showTopBorder(boolean show) {
        if (show != (topBorder.getVisibility() == VISIBLE)) {
            topBorder.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public MXCommonItemLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public MXCommonItemLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    protected void adjustDividerMargins() {
        ViewGroup.LayoutParams temp = divider.getLayoutParams();
        if (temp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams) temp;
            layoutParams.setMarginStart(0);
            layoutParams.setMarginEnd(0);
        }
    }
}
