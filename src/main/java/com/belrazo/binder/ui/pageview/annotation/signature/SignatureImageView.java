/*
 * Shows a signature image that stays out of forced dark mode on Android 10 and later, so its
 * colors are never inverted. It is measured at the full offered width and half that width in
 * height, capped at the offered height.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SignatureImageView extends AppCompatImageView {

    public SignatureImageView(Context context) {
        super(context);
        // setForceDarkAllowed exists only from API 29, hence the version check in each
        // constructor.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
            setForceDarkAllowed(false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The spec modes and the image's own size are ignored; only the offered sizes count.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Example: width 800 gives 400, so an offered height of 600 yields 800x400, while 300
        // yields 800x300.
        int imageHeight = (int)(width * 0.5f);
        setMeasuredDimension(width , imageHeight < height ? imageHeight : height);
    }

    public SignatureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
            setForceDarkAllowed(false);
        }
    }

    public SignatureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
            setForceDarkAllowed(false);
        }

    }
}
