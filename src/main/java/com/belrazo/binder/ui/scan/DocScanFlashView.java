/*
 * A compound flash-mode picker: tapping the flash icon opens or closes a row of auto/on/off
 * options, and tapping an option selects it and collapses the row. Clicks and setFlashMode both go
 * through updateView. updateView stores the state, repaints the background, icon, tint and text
 * styles, and calls the listener only when the mode actually changes. The view starts collapsed in
 * auto mode, but the layout's XML appearance is kept until updateView first runs.
 */
package com.belrazo.binder.ui.scan;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.belrazo.mepsdk.R;

public class DocScanFlashView extends FrameLayout {
    /**
     * Mode values handed to the listener and accepted by setFlashMode; any other value shows the
     * non-auto icon with no option bolded.
     */
    private static final int FLASH_MODE_OFF = 0;
    private static final int FLASH_MODE_ON = 1;
    private static final int FLASH_MODE_AUTO = 3;

    interface OnFlashModeChangedListener {
        void onFlashModeSelected(int mode);
    }

    private ViewGroup mViewGroup;
    private AppCompatImageView mFlashImageView;
    private ViewGroup mFlashOptionsView;
    private TextView mFlashAutoTextView;
    private TextView mFlashOnTextView;
    private TextView mFlashOffTextView;

    private boolean mCollapsed = true;
    private int mMode = FLASH_MODE_AUTO;
    private OnFlashModeChangedListener mOnFlashModeChangedListener;

    public DocScanFlashView(Context context) {
        super(context);
        init();
    }

    public DocScanFlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DocScanFlashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DocScanFlashView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_scan_flash, this);

        mViewGroup = view.findViewById(R.id.scan_flash_group);
        mFlashImageView = view.findViewById(R.id.scan_flash_image);
        mFlashOptionsView = view.findViewById(R.id.scan_flash_options);
        mFlashAutoTextView = view.findViewById(R.id.scan_flash_auto);
        mFlashOnTextView = view.findViewById(R.id.scan_flash_on);
        mFlashOffTextView = view.findViewById(R.id.scan_flash_off);

        // mOnClickListener is declared below but is already set here, because field initializers
        // run before the constructor body that calls init.
        mFlashImageView.setOnClickListener(mOnClickListener);
        mFlashAutoTextView.setOnClickListener(mOnClickListener);
        mFlashOnTextView.setOnClickListener(mOnClickListener);
        mFlashOffTextView.setOnClickListener(mOnClickListener);
    }

    private final OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (R.id.scan_flash_image == id) {
                // The icon toggles the panel and keeps the current mode, so it never fires the
                // listener.
                updateView(!mCollapsed, mMode);
            } else if (R.id.scan_flash_auto == id) {
                // Choosing an option always collapses the panel. Re-selecting the current mode
                // only closes it, without a callback.
                updateView(true, FLASH_MODE_AUTO);
            } else if (R.id.scan_flash_on == id) {
                updateView(true, FLASH_MODE_ON);
            } else if (R.id.scan_flash_off == id) {
                updateView(true, FLASH_MODE_OFF);
            }
        }
    };

    private void updateView(boolean collapsed, int mode) {
        mCollapsed = collapsed;

        boolean modeChanged = false;
        if (mMode != mode) {
            mMode = mode;
            modeChanged = true;
        }

        boolean autoMode = (mMode == FLASH_MODE_AUTO);
        boolean onMode = (mMode == FLASH_MODE_ON);
        boolean offMode = (mMode == FLASH_MODE_OFF);

        // Off mode uses a dark theme. For example, tapping "off" from auto gives the black
        // background, white option text and a grey60 icon. Auto or on gives a white background,
        // black text and a grey90 icon.
        int imageColor = getResources().getColor(offMode ? R.color.mxGrey60 : R.color.mxGrey90);
        int textColor = getResources().getColor(offMode ? R.color.color_white : R.color.color_black);

        mFlashOptionsView.setVisibility(mCollapsed ? View.GONE : View.VISIBLE);
        mViewGroup.setBackgroundResource(offMode ? R.drawable.doc_scan_black_bg : R.drawable.doc_scan_white_bg);
        // Auto has its own icon; on and off share the plain flash icon and differ only in tint.
        mFlashImageView.setImageResource(autoMode ? R.drawable.flash_auto : R.drawable.flash);
        mFlashImageView.getDrawable().setTint(imageColor);
        mFlashAutoTextView.setTextColor(textColor);
        mFlashOnTextView.setTextColor(textColor);
        mFlashOffTextView.setTextColor(textColor);
        mFlashAutoTextView.setTypeface(autoMode ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        mFlashOnTextView.setTypeface(onMode ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        mFlashOffTextView.setTypeface(offMode ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        // The listener fires for programmatic changes through setFlashMode as well as taps, but
        // never for a mode that was already set.
        if (modeChanged && mOnFlashModeChangedListener != null) {
            mOnFlashModeChangedListener.onFlashModeSelected(mMode);
        }
    }

    void setFlashMode(int mode) {
        // Keeps the panel open or closed as it is and only changes the mode.
        updateView(mCollapsed, mode);
    }

    void setOnFlashModeChangedListener(OnFlashModeChangedListener l) {
        mOnFlashModeChangedListener = l;
    }
}
