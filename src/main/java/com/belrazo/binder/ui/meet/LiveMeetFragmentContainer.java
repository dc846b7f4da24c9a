/*
 * Watches every touch that passes through this frame layout for a confirmed single tap and reports
 * it to an optional listener. All touches still reach the child views as normal dispatch.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;

public class LiveMeetFragmentContainer extends FrameLayout {
    private static final String TAG = LiveMeetFragmentContainer.class.getSimpleName();
    private onMotionEventListener motionEventListener;
    /**
     * Built from the application context during field initialization, so all three constructors
     * share the same detector setup.
     */
    private GestureDetectorCompat gestureDetector = new GestureDetectorCompat(ApplicationDelegate.getContext(),
            new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(null != motionEventListener) {
                motionEventListener.onClickUp();
            }
            // This return value has no effect on dispatch, because dispatchTouchEvent ignores the
            // detector's result.
            return false;
        }
    });

    public LiveMeetFragmentContainer(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees each event first. Its result is discarded, so a confirmed tap never
        // stops children from receiving the event.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Passing null turns tap reporting off.
     */
    void setMotionEventListener(onMotionEventListener motionEventListener) {
        this.motionEventListener = motionEventListener;
    }

    public interface onMotionEventListener{
        void onClickUp();
    }

    public LiveMeetFragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveMeetFragmentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
