/*
 * A FrameLayout that holds video and reports taps on itself to an optional listener. Every
 * constructor installs the click handler, which reads the listener at click time, so the listener
 * may be set or changed after construction.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MXVideoFrame extends FrameLayout {
    /**
     * The listener may be null, in which case taps are ignored. It is package-private, so classes
     * in this package can read or replace it directly.
     */
    @SuppressWarnings("WeakerAccess")
    OnVideoFrameEventsListener eventListener;

    public MXVideoFrame(Context context) {
        super(context);
        initClickListener();
    }

    /**
     * The cast to MXVideoFrame always succeeds, because the handler is only ever attached to this
     * frame.
     */
    private void initClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onSingleTapped((MXVideoFrame) v);
                }
            }
        });
    }

    /**
     * Only the constructors install the tap handler, so after this call taps stay unreported for
     * the rest of the view's life.
     */
    public void disableClickListener() {
        setOnClickListener(null);
    }

    public void setFloatMode(boolean floatMode) {
    }

    public MXVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
    }

    public MXVideoFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClickListener();
    }

    public void setOnEventListener(OnVideoFrameEventsListener eventListener) {
        this.eventListener = eventListener;
    }

    public interface OnVideoFrameEventsListener {

        void onSingleTapped(MXVideoFrame frame);
    }
}
