/*
 * Custom view for choosing a rectangle over a web page to clip. It keeps the raw rectangle as
 * dragged, which may be inverted, and a bounds rectangle that every touch point is clamped into.
 * onTouchEvent decides on touch down whether a corner, the whole rectangle or a new rectangle is
 * being dragged, and drag applies each move. onDraw paints a sorted copy with the outside shaded
 * and a ball on each corner. setBounds must be called before initRect, since initRect places the
 * rectangle inside the bounds.
 */
package com.belrazo.binder.ui.webclip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Overlay for picking the area of a web page to clip: a rectangle with a ball on each corner. A
 * corner ball drags that corner, a touch inside moves the rectangle, a touch elsewhere starts a new
 * one; the rectangle stays within the bounds.
 */
public class RectDrawView extends View {
    /**
     * Drag states: NONE means no drag, 0 to 3 name the corner being dragged in cornerAt's order,
     * and MOVE (4) shifts the whole rectangle.
     */
    private static final int NONE = -1;
    private static final int MOVE = 4;

    /**
     * Diameter of the corner balls, in pixels.
     */
    public final int ballHeight;

    /**
     * Semi-transparent fill drawn over everything outside the selection.
     */
    private final Paint shadePaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    /**
     * Raw selection in view coordinates. It becomes inverted when a corner is dragged past the
     * opposite one, which is why drawing and the inside test use sorted().
     */
    private final Rect rect = new Rect();
    private OnRectSelectedListener listener;
    private int dragging = NONE;
    /**
     * Last touch point, used only to turn a MOVE into a step offset.
     */
    private int lastX;
    private int lastY;

    public RectDrawView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // 24 dp rounded to the nearest pixel; at density 2.75 that is 66 + 0.5, truncated to 66.
        ballHeight = (int) (24 * density + 0.5f);
        shadePaint.setColor(0x66000000);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        ballPaint.setColor(Color.WHITE);
    }

    public void setOnRectSelectedListener(OnRectSelectedListener listener) {
        this.listener = listener;
    }

    public void setBounds(Rect bounds) {
        this.bounds.set(bounds);
    }

    /**
     * Starts with the middle half of the bounds selected and reports it once laid out.
     */
    public void initRect() {
        // Example: bounds from 0,0 to 800,1200 give dx 200 and dy 300, and a rectangle from
        // 200,300 to 600,900.
        int dx = bounds.width() / 4;
        int dy = bounds.height() / 4;
        rect.set(bounds.left + dx, bounds.top + dy, bounds.right - dx, bounds.bottom - dy);
        invalidate();
        // Posting defers the report to the view's message queue, so the listener hears of the
        // rectangle only after this call returns.
        post(new Runnable() {
            @Override
            public void run() {
                notifySelected();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses a sorted copy, so an inverted rectangle still shades and outlines the right area.
        Rect r = sorted();
        // Four bands cover the whole view outside the selection: one above it, one below it, and
        // one on each side between its top and bottom.
        canvas.drawRect(0, 0, getWidth(), r.top, shadePaint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, shadePaint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, shadePaint);
        canvas.drawRect(r, linePaint);
        float radius = ballHeight / 2f;
        canvas.drawCircle(r.left, r.top, radius, ballPaint);
        canvas.drawCircle(r.right, r.top, radius, ballPaint);
        canvas.drawCircle(r.right, r.bottom, radius, ballPaint);
        canvas.drawCircle(r.left, r.bottom, radius, ballPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamping here keeps every corner drag and move inside bounds, even when the finger
        // leaves them.
        int x = clamp((int) event.getX(), bounds.left, bounds.right);
        int y = clamp((int) event.getY(), bounds.top, bounds.bottom);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    // Fired on every touch down, before the drag mode is chosen.
                    listener.onStartMove();
                }
                // A corner takes priority over the inside: a touch near a corner drags that corner
                // even though the point is also inside the rectangle.
                dragging = cornerAt(x, y);
                if (dragging == NONE) {
                    if (sorted().contains(x, y)) {
                        dragging = MOVE;
                    } else {
                        // A touch outside starts a zero-size rectangle at that point and drags its
                        // bottom-right corner (2). The rectangle then grows from where the finger
                        // went down, in any direction.
                        rect.set(x, y, x, y);
                        dragging = 2;
                    }
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                drag(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release point is applied once more before reporting, so the reported
                // rectangle includes the last finger position.
                drag(x, y);
                dragging = NONE;
                invalidate();
                notifySelected();
                break;
        }
        // Returning true on every event keeps the rest of the gesture coming to this view.
        return true;
    }

    private void drag(int x, int y) {
        switch (dragging) {
            // A corner drag sets that corner's two edges straight to the clamped point. The edges
            // may cross, leaving the rectangle inverted.
            case 0:
                rect.left = x;
                rect.top = y;
                break;
            case 1:
                rect.right = x;
                rect.top = y;
                break;
            case 2:
                rect.right = x;
                rect.bottom = y;
                break;
            case 3:
                rect.left = x;
                rect.bottom = y;
                break;
            case MOVE:
                // The step is limited so the rectangle's outer edges stay inside bounds. Example:
                // bounds 0 to 1000, rectangle 100 to 400, finger moves by -300. dx is clamped to
                // the range -100 to 600, so the rectangle shifts by -100 and stops at the left
                // edge.
                int dx = clamp(x - lastX, bounds.left - Math.min(rect.left, rect.right), bounds.right - Math.max(rect.left, rect.right));
                int dy = clamp(y - lastY, bounds.top - Math.min(rect.top, rect.bottom), bounds.bottom - Math.max(rect.top, rect.bottom));
                rect.offset(dx, dy);
                // The last point takes the finger's position even when the step was limited.
                // Reversing direction therefore moves the rectangle at once, without first making
                // up the lost distance.
                lastX = x;
                lastY = y;
                break;
            default:
                break;
        }
    }

    /**
     * The corner (0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left) whose ball is under the
     * point, or NONE.
     */
    private int cornerAt(int x, int y) {
        int[][] corners = {{rect.left, rect.top}, {rect.right, rect.top}, {rect.right, rect.bottom}, {rect.left, rect.bottom}};
        for (int i = 0; i < corners.length; i++) {
            // Hits within ballHeight of a corner on both axes, twice the drawn ball's radius, so
            // the touch target is larger than the ball. Corners are tried in order 0 to 3, so the
            // first match wins when corners are close together.
            if (Math.abs(corners[i][0] - x) <= ballHeight && Math.abs(corners[i][1] - y) <= ballHeight) {
                return i;
            }
        }
        return NONE;
    }

    private Rect sorted() {
        Rect r = new Rect(rect);
        r.sort();
        return r;
    }

    private void notifySelected() {
        // Reports only a rectangle whose width and height are both non-zero. It sends an unsorted
        // copy, so the listener can keep it without seeing later drags.
        if (listener != null && rect.width() != 0 && rect.height() != 0) {
            listener.onSelected(new Rect(rect));
        }
    }

    private static int clamp(int value, int min, int max) {
        // With min above max the result is min.
        return Math.max(min, Math.min(max, value));
    }

    public interface OnRectSelectedListener {
        /**
         * The rectangle as dragged: left may be right of right, top below bottom.
         */
        void onSelected(Rect rect);

        void onStartMove();
    }
}
