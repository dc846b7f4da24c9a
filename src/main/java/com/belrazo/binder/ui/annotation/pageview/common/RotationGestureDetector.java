/*
 * Follows two pointers by id through a touch stream and reports their turn to one listener on
 * every move. The first finger down and the first extra finger form the pair. Their positions at
 * that moment fix the start line, and each ACTION_MOVE measures the current line against it.
 * Lifting either finger of the pair stops reporting until another finger joins.
 */
package com.belrazo.binder.ui.annotation.pageview.common;

import android.view.MotionEvent;

/**
 * Detects a two-finger rotation. The angle is the turn of the line between the two fingers since
 * the second finger went down, in degrees within -180..180, counterclockwise on screen positive.
 */
public class RotationGestureDetector {
    private static final int INVALID_POINTER_ID = -1;

    public interface OnRotationGestureListener {
        void OnRotation(RotationGestureDetector rotationDetector);
    }

    private final OnRotationGestureListener mListener;
    private int mPointerId1 = INVALID_POINTER_ID;
    private int mPointerId2 = INVALID_POINTER_ID;
    private float mStartX1, mStartY1, mStartX2, mStartY2;
    private float mAngle;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        mListener = listener;
    }

    public float getAngle() {
        return mAngle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPointerId1 = event.getPointerId(event.getActionIndex());
                mPointerId2 = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A third finger is ignored, as is a second finger without a first.
                if (mPointerId1 == INVALID_POINTER_ID || mPointerId2 != INVALID_POINTER_ID) {
                    break;
                }
                mPointerId2 = event.getPointerId(event.getActionIndex());
                int index1 = event.findPointerIndex(mPointerId1);
                int index2 = event.findPointerIndex(mPointerId2);
                // A pointer missing from the event drops the pair rather than storing wrong start
                // points.
                if (index1 < 0 || index2 < 0) {
                    mPointerId2 = INVALID_POINTER_ID;
                    break;
                }
                mStartX1 = event.getX(index1);
                mStartY1 = event.getY(index1);
                mStartX2 = event.getX(index2);
                mStartY2 = event.getY(index2);
                // Every new pair starts from 0; PageViewBase resets its running total at the same
                // ACTION_POINTER_DOWN.
                mAngle = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mPointerId1 == INVALID_POINTER_ID || mPointerId2 == INVALID_POINTER_ID) {
                    break;
                }
                int index1 = event.findPointerIndex(mPointerId1);
                int index2 = event.findPointerIndex(mPointerId2);
                if (index1 < 0 || index2 < 0) {
                    break;
                }
                // The angle is measured from the start line, not from the previous move; callers
                // wanting steps subtract the last value.
                mAngle = angleBetweenLines(mStartX1, mStartY1, mStartX2, mStartY2,
                        event.getX(index1), event.getY(index1), event.getX(index2), event.getY(index2));
                if (mListener != null) {
                    mListener.OnRotation(this);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int id = event.getPointerId(event.getActionIndex());
                if (id == mPointerId1) {
                    // The second finger takes the first one's place with no partner, so moves stop
                    // reporting until a new finger sets a fresh start line.
                    mPointerId1 = mPointerId2;
                    mPointerId2 = INVALID_POINTER_ID;
                } else if (id == mPointerId2) {
                    mPointerId2 = INVALID_POINTER_ID;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPointerId1 = INVALID_POINTER_ID;
                mPointerId2 = INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        // Always true, even for events it ignores.
        return true;
    }

    /**
     * Screen y grows downwards, so a clockwise turn raises atan2; start minus now is therefore
     * positive counterclockwise.
     */
    private static float angleBetweenLines(float sx1, float sy1, float sx2, float sy2,
                                           float x1, float y1, float x2, float y2) {
        double start = Math.atan2(sy2 - sy1, sx2 - sx1);
        double now = Math.atan2(y2 - y1, x2 - x1);
        // start - now lies within -360..360, and the checks fold it into -180..180. Example: start
        // 170 and now -170 give 340, which becomes -20, a small clockwise turn.
        float angle = (float) (Math.toDegrees(start - now) % 360);
        if (angle < -180f) {
            angle += 360f;
        }
        if (angle > 180f) {
            angle -= 360f;
        }
        return angle;
    }
}
