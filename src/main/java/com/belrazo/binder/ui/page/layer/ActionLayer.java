/*
 * Hosts a progress bar, inflated from a layout into this FrameLayout, and exposes show, hide and
 * progress-update calls on it. Every constructor ends in initView, so the bar exists before any
 * other method runs. A static color filter, if one is set before a layer is built, tints the bar's
 * indeterminate drawable.
 */
package com.belrazo.binder.ui.page.layer;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belrazo.core.R;

public class ActionLayer extends FrameLayout {
    private ProgressBar progressBar;
    /**
     * Static, so it is shared by every instance; it is read only in initView, so setting it later
     * does not retint layers that already exist.
     */
    public static ColorFilter mBrandingColorFilter;

    public ActionLayer(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated children to this layout, which is what
        // lets the following lookup find the progress view.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_top_layer, this);
        progressBar = (ProgressBar) super.findViewById(R.id.progress);
        if(mBrandingColorFilter != null && progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(mBrandingColorFilter);
        }
    }

    public void hideProgress() {
        // INVISIBLE keeps the bar's space in the layout, so showing it again does not shift other
        // views.
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void setProgress(int progress, int total) {
        // Max is set before progress so the new value is not clamped to the old max; for example,
        // setProgress(150, 200) with an old max of 100 would otherwise end up at 100.
        progressBar.setMax(total);
        progressBar.setProgress(progress);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public ActionLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ActionLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ActionLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }
}
