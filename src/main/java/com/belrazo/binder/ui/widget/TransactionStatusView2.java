/*
 * Shows a transaction's status as a horizontally centred badge: inflated status text over a shape
 * background whose fill colour changes with the state. Every constructor calls initView, which
 * attaches the layout, caches the text view and installs the background. The styling methods later
 * recolour that background and set the label. setStatus chooses colours from a style keyword and
 * hides the view for null, while setCanceledStyle and setExpiredStyle apply fixed colours and
 * labels.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.mepsdk.R;

public class TransactionStatusView2 extends LinearLayout {
    private TextView statusText;

    public TransactionStatusView2(Context context) {
        super(context);
        initView(context);
    }

    public TransactionStatusView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TransactionStatusView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this LinearLayout.
     * statusText must be found here because every styling method writes to it. The background set
     * here is what those methods cast to GradientDrawable, so the drawable resource must be a
     * shape, or the cast throws ClassCastException.
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_transaction_status_2, this, true);
        statusText = (TextView) super.findViewById(R.id.tv_status);
        setBackgroundResource(R.drawable.bg_transaction_display_status);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setCanceledStyle() {
        // mutate() gives this view its own drawable state, so recolouring one badge does not
        // repaint other views that share the same background resource.
        GradientDrawable drawable = (GradientDrawable) getBackground().mutate();
        drawable.setColor(ContextCompat.getColor(getContext(), R.color.transaction_rejected_border));
        statusText.setTextColor(getResources().getColor(R.color.white));
        statusText.setText(getResources().getString(R.string.CANCELED));
    }

    public void setExpiredStyle() {
        GradientDrawable drawable = (GradientDrawable) getBackground().mutate();
        drawable.setColor(ContextCompat.getColor(getContext(), R.color.transaction_expired_border));
        statusText.setTextColor(getResources().getColor(R.color.color_black));
        statusText.setText(getResources().getString(R.string.Expired));
    }

    /**
     * Null hides the view with GONE. Otherwise the text colour is reset to white first, so only
     * the "info" style ends up black. Keywords match without regard to case, so "DANGER" gets the
     * rejected colour. A keyword matching none of the five leaves the previous fill colour.
     */
    public void setStatus(BinderTransaction.DisplayStatus status) {
        if (status != null) {
            super.setVisibility(VISIBLE);
            statusText.setTextColor(getResources().getColor(R.color.white));
            GradientDrawable drawable = (GradientDrawable) getBackground().mutate();
            if ("success".equalsIgnoreCase(status.mStyle)) {
                drawable.setColor(ContextCompat.getColor(getContext(), R.color.transaction_approved_border));
            } else if ("danger".equalsIgnoreCase(status.mStyle)) {
                drawable.setColor(ContextCompat.getColor(getContext(), R.color.transaction_rejected_border));
            } else if ("info".equalsIgnoreCase(status.mStyle)) {
                drawable.setColor(ContextCompat.getColor(getContext(), R.color.transaction_info_border));
                statusText.setTextColor(getResources().getColor(R.color.color_black));
            } else if ("warning".equalsIgnoreCase(status.mStyle)) {
                drawable.setColor(ContextCompat.getColor(getContext(), R.color.transaction_pending_border));
            } else if ("expired".equalsIgnoreCase(status.mStyle)) {
                drawable.setColor(ContextCompat.getColor(getContext(), R.color.transaction_expired_border));
            }
            // The label is set whether or not the style keyword matched.
            statusText.setText(status.mText);
        } else {
            super.setVisibility(GONE);
        }
    }
}
