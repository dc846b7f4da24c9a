/*
 * Defines what a meeting's screen share provider offers callers: capability checks, an annotator,
 * listeners for pause, resume, connection and stop events, the view it renders into, pause and
 * resume requests answered through ApiCallback, and drawing commands. The nested enums carry
 * numeric codes for share status and annotation events, which are looked up by value rather than
 * by ordinal.
 */
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.ViewGroup;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ScreenShareProvider;

import java.util.List;

public interface MxScreenShareProvider extends ScreenShareProvider {
    boolean isSupportRemoteControl();
    boolean isSupportAnnotation();
    void setAnnotator(IMxScreenShareAnnotator annotator);
    IMxScreenShareAnnotator getAnnotator();

    void setScreenShareEventListener(MxOnScreenShareEventListener listener);
    void setIgnoreViews(List<String> viewIds);
    void setOnLifeCycleEventListener(OnLifeCycleEventListener listener);

    void init();

    /**
     * Create the screen share view
     * @return The screen share view
     */
    ViewGroup createScreenShareView(Context context);

    /**
     * Each status carries a numeric code. The codes are spaced (0, 10, 20, 25), so ordinal() and
     * getValue() differ for every constant except Stopped.
     */
    enum ScreenShareStatus {
        Stopped(0),
        Started(10),
        Paused(20),
        Resumed(25);
        private long value = 0;
        ScreenShareStatus(int value) {
            this.value = value;
        }
        public long getValue() {
            return value;
        }

        /**
         * Overloads the generated valueOf(String) with a linear scan over the codes. Any unknown
         * code falls back to Stopped instead of returning null or throwing; for example,
         * valueOf(15) gives Stopped and valueOf(25) gives Resumed.
         */
        public static ScreenShareStatus valueOf(long value) {
            for(ScreenShareStatus e: ScreenShareStatus.values() ) {
                if( e.getValue() == value )
                    return e;
            }
            return Stopped;
        }
    }

    /**
     * Every callback receives the provider that raised the event, so one listener can serve
     * several providers.
     */
    interface MxOnScreenShareEventListener {
        void onScreenShareResumed(ScreenShareProvider screenShareProvider);
        void onScreenSharePaused(ScreenShareProvider screenShareProvider);
        void onScreenShareConnecting(ScreenShareProvider screenShareProvider);
        void onScreenShareConnected(ScreenShareProvider screenShareProvider);
    }

    interface OnLifeCycleEventListener {
        void onScreenShareStopped();
    }

    void setAttendeeViewContainer(ViewGroup viewContainer);

    void refreshSharingInfo();

    void pauseShare(boolean isPause, ApiCallback<Void> cb);

    void resumeShare(boolean isResume, ApiCallback<Void> cb);

    /**
     * Codes skip 0x06 to 0x0a, so no constant maps there. Use getValue, not ordinal(): for
     * STROKE_POINTS the ordinal is 6, not 0x0b.
     */
    enum DSAnnotationType {
        DS_ANNOTATIONEVENT_NONE(0x00),
        DS_ANNOTATIONEVENT_INDICATOR(0x01),
        DS_ANNOTATIONEVENT_ERASER(0x02),				//eraser
        DS_ANNOTATIONEVENT_REDO(0x03),
        DS_ANNOTATIONEVENT_UNDO(0x04),
        DS_ANNOTATIONEVENT_CLEAR(0x05),
        DS_ANNOTATIONEVENT_STROKE_POINTS(0x0b),
        DS_ANNOTATIONEVENT_FILL_POINTS(0x0c),
        DS_ANNOTATIONEVENT_STROKE_RECTANGLE(0x0d),
        DS_ANNOTATIONEVENT_FILL_RECTANGLE(0x0e),
        DS_ANNOTATIONEVENT_STROKE_ELLIPSE(0X0f),
        DS_ANNOTATIONEVENT_FILL_ELLIPSE(0x10);

        private DSAnnotationType(int value) {
            this.value = value;
        }

        /**
         * Has no access modifier, so only code in this package can read the numeric code.
         */
        int getValue() {
            return this.value;
        }

        private int value;
    }

    void annoClear();
    void annoUndo();
    void annoRedo();

    void annoIndicator(Point ptScaler, int nTimeout);
    void annoEraser(Point ptScaler);
    void annoElement(DSAnnotationType type, int size, int color, List<Point> list);

    void cleanup();

    Bitmap getMonitorBitmap();
}
