/*
 * An AppCompatTextView whose constructors and overrides only call the superclass, so it behaves
 * exactly like its parent.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BrandingTextTextView extends AppCompatTextView {

    public BrandingTextTextView(Context context) {
        super(context);
    }

    public BrandingTextTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingTextTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }
}
