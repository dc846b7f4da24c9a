package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.R;

public class MXActionBanner extends MaterialCardView {
    private BrandingImageView iconView;
    private TextView titleView;
    private View.OnClickListener closeListener;

    public MXActionBanner(@NonNull Context context) {
        super(context);
        initView(context, null, 0);
    }

    public void setActionItemsNum(int number) {
        updateActionCount(number);
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeListener = listener;
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        final View view = LayoutInflater.from(context).inflate(
                R.layout.layout_action_banner, this);
        titleView = view.findViewById(R.id.tv_action_banner_title);
        iconView = view.findViewById(R.id.iv_action_banner_icon);
        GradientDrawable drawable = (GradientDrawable) iconView.getBackground();
        drawable.setColor(OrgBranding.getInstance().getBrandingColor());
        drawable.setAlpha(27);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getContext() != null && AndroidUtils.isDarkMode(getContext())) {
            titleView.setTextColor(Color.WHITE);
        }
        view.findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
                setVisibility(GONE);
            }
        });
    }

    public MXActionBanner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public MXActionBanner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void updateActionCount(int count) {
        if (count == 0) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        titleView.setText(getResources().getQuantityString(R.plurals.x_Action, count, count));
    }
}
