/*
 * Shows position-comment markers as PositionView children, each centred on its page point mapped
 * through the current display matrix. Every showPositionComments call removes all children and
 * rebuilds them, and nothing is drawn until a display matrix has arrived. Each matrix change
 * recomputes the on-screen page rectangle and posts a rebuild, so setPageSize must be called
 * first. Markers for the user's own comments, and a pending "create" marker, are dragged by
 * DragTouchListener, which clamps the view to the page while moving. On release it converts the
 * screen offset into page units and reports the result to PositionCommentDragListener. Markers for
 * other users' comments open through the page control on click, except in preview mode.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionView;
import com.belrazo.binder.ui.annotation.util.GraphicsUtil;
import com.belrazo.util.Log;

import java.util.List;

public class PositionCommentLayer extends FrameLayout implements ILayer, ILayer.MatrixListener, IPositionCommentLayer {
    /**
     * Drag states are kept in the outer dragState field, which every DragTouchListener shares.
     */
    public static final int STATE_IDLE = 0;//空闲状态
    public static final int STATE_DRAGGING = 1;//拖拽状态
    private static final String TAG = "PositionCommentLayer";
    private Context context;
    private Matrix displayMatrix;
    private List<BinderPositionComment> comments;
    private PositionCommentDragListener dragListener;
    private boolean interactive = false;
    private boolean previewMode = false;
    private int dragState = STATE_IDLE;
    private float pageWidth, pageHeight;
    private IPageControl pageControl;

    /**
     * Page coordinates of the marker being created. A value of 0 on either axis means no create
     * marker is drawn.
     */
    private float createX;
    private float createY;

    /**
     * The page rectangle in screen pixels, recomputed on every matrix change. It is used to clamp
     * dragged views and to derive the zoom as its height divided by pageHeight.
     */
    private RectF pageBounds = new RectF();

    /**
     * Gesture state lives in the outer class, so all markers share one set. This only works while
     * a single marker is being dragged at a time.
     */
    private int downX = 0;
    private int downY = 0;
    private int moveDx = 0;
    private int moveDy = 0;
    /**
     * Marker size in pixels (40 dp), used to centre each marker on its point. With 120 px, a
     * mapped x of 500 gives a leftMargin of 500 - 60 = 440.
     */
    private int commentSize;
    private float rawDownX = 0;
    private float rawDownY = 0;

    public PositionCommentLayer(Context context) {
        super(context);
        this.context = context;
        commentSize = GraphicsUtil.dip2px(context, 40);
    }

    @Override
    public void onDisplayMatrixChanged(Matrix matrix) {
        this.displayMatrix = matrix;
        // Maps the full page rectangle to screen space. For example, with pageHeight 1000 and a
        // mapped height of 2000, later zoom calculations give 2.
        matrix.mapRect(pageBounds, new RectF(0, 0, pageWidth, pageHeight));
        // The rebuild is posted rather than run inside the matrix callback. Passing true keeps any
        // pending create marker visible at the new zoom.
        post(new Runnable() {
            @Override
            public void run() {
                showPositionComments(comments, true);
            }
        });
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        this.pageControl = pageControl;
    }

    @Override
    public void setPageSize(float pageWidth, float pageHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    @Override
    public boolean doubleTap(float x, float y) {
        return false;
    }

    @Override
    public void onScaleBegin() {

    }

    @Override
    public void onScaleEnd() {

    }

    @Override
    public boolean onSingleTapConfirmed(float x, float y) {
        return false;
    }

    @Override
    public boolean rotate(int rotation) {
        return false;
    }

    @Override
    public boolean scaleTo(float scale, float scale2, float focusX, float focusY) {
        return false;
    }

    @Override
    public boolean scrollBy(float dx, float dy) {
        return false;
    }

    public void setPositionCommentDragListener(PositionCommentDragListener positionCommentDragListener) {
        this.dragListener = positionCommentDragListener;
    }

    @Override
    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    /**
     * Records the create point and rebuilds with the existing list so the create marker is added.
     */
    @Override
    public void showCreatePositionComment(float pageX, float pageY) {
        Log.i(TAG, "showCreatePositionComment() called with: x = {}, y = {}", pageX, pageY);
        this.createX = pageX;
        this.createY = pageY;
        showPositionComments(comments, true);
    }

    /**
     * Clears the create point so a later matrix change will not bring back an old create marker.
     */
    @Override
    public void showPositionComments(List<BinderPositionComment> positionComments) {
        Log.i(TAG, "showPositionComments() called with: positionComments = {}", positionComments);
        createX = 0;
        createY = 0;
        showPositionComments(positionComments, false);
    }

    /**
     * The list is stored before the matrix check, so comments passed in before any matrix exists
     * are drawn by the next onDisplayMatrixChanged. Views and listeners are recreated on every
     * call, which also resets any positions set by layout() during a drag.
     */
    public void showPositionComments(List<BinderPositionComment> positionComments, boolean showCreate) {
        this.comments = positionComments;
        if (displayMatrix == null) {
            return;
        }
        removeAllViews();
        if (comments != null) {
            for (final BinderPositionComment comment : comments) {
                float[] screenPos = new float[]{comment.getX(), comment.getY()};
                displayMatrix.mapPoints(screenPos);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                float screenX = screenPos[0];
                float screenY = screenPos[1];
                params.leftMargin = (int) (screenX - commentSize / 2);
                params.topMargin = (int) (screenY - commentSize / 2);
                params.gravity = Gravity.TOP | Gravity.LEFT;
                View positionView = new PositionView(getContext(), comment.getPagePosition());

                // Own comments get the drag listener, which also treats a release without dragging
                // as a tap. Others' comments get a click handler, except in preview mode, where
                // they get no listener at all.
                if (comment.getCommenter().isMyself()) {
                    positionView.setOnTouchListener(new DragTouchListener(comment, positionView, false));
                } else if (!previewMode) {
                    positionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (pageControl != null) {
                                pageControl.showPositionComment(comment);
                            }
                        }
                    });
                }
                addView(positionView, params);
            }
        }
        // Both coordinates must be strictly positive, so a create point lying on the page's top or
        // left edge is not drawn.
        if (createX > 0 && createY > 0 && showCreate) {
            float[] screenPos = new float[]{createX, createY};
            displayMatrix.mapPoints(screenPos);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            float screenX = screenPos[0];
            float screenY = screenPos[1];
            params.leftMargin = (int) (screenX - commentSize / 2);
            params.topMargin = (int) (screenY - commentSize / 2);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            View positionView = new PositionView(getContext(), 0, false);
            positionView.setOnTouchListener(new DragTouchListener(null, positionView, true));
            addView(positionView, params);
        }
        invalidate();
    }


    /**
     * Handles one marker. When creating is true, the marker is the pending create marker, comment
     * is null, and results go through onDragChanged instead of onPositionChanged.
     */
    class DragTouchListener implements View.OnTouchListener {
        private BinderPositionComment comment;
        private View view;
        private boolean creating;

        public DragTouchListener(BinderPositionComment comment, View view, boolean creating) {
            this.comment = comment;
            this.view = view;
            this.creating = creating;
        }

        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            int eventX = (int) event.getX();
            int eventY = (int) event.getY();
            // getAction is not masked, so pointer down and up events for extra fingers match no
            // case; they are still consumed by the final return true.
            int ea = event.getAction();
            switch (ea) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates give the total finger offset for the final page position.
                    // View-local coordinates give the per-move step, because the view itself moves
                    // under the finger.
                    dragState = STATE_IDLE;
                    rawDownX = event.getRawX();
                    rawDownY = event.getRawY();
                    downX = eventX;
                    downY = eventY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The 2 px threshold is tested against the total raw screen offset from the
                    // down point, so it accumulates across moves within this gesture.
                    if (Math.abs(event.getRawX() - rawDownX) > 2 || Math.abs(event.getRawY() - rawDownY) > 2) {
                        if (dragState != STATE_DRAGGING) {
                            dragState = STATE_DRAGGING;
                        }
                    }
                    // Stops the parent from intercepting the gesture for scrolling or zooming on
                    // every move, even before the 2 px threshold marks a drag.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // eventX is relative to the view, which was already moved by earlier events,
                    // so this is the step since the last layout rather than since the down point.
                    // Adding it to the current bounds follows the finger.
                    moveDx = eventX - downX;
                    moveDy = eventY - downY;
                    float left = this.view.getLeft() + moveDx;
                    float top = this.view.getTop() + moveDy;
                    float right = this.view.getRight() + moveDx;
                    float bottom = this.view.getBottom() + moveDy;
                    // Keeps the view inside pageBounds, using 40 dp as the marker width. For
                    // example, with pageBounds.left 100 and 120 px markers, a view dragged to left
                    // 80, right 200 gets left 100. Because 200 - 120 ≤ 100, right becomes 100 +
                    // 120 + 10 = 230, so the laid-out width grows by 10 px at the edge.
                    if (left <= pageBounds.left) {
                        left = pageBounds.left;
                    }
                    if (right - GraphicsUtil.dip2px(context, 40) <= pageBounds.left) {
                        left = pageBounds.left;
                        right = pageBounds.left + GraphicsUtil.dip2px(context, 40) + 10;
                    }
                    if (right >= pageBounds.right) {
                        right = pageBounds.right;
                    }
                    if (left + GraphicsUtil.dip2px(context, 40) > pageBounds.right) {
                        left = pageBounds.right - GraphicsUtil.dip2px(context, 40) - 10;
                        right = pageBounds.right;
                    }
                    if (top <= pageBounds.top) {
                        top = pageBounds.top;
                    }
                    if (bottom - GraphicsUtil.dip2px(context, 40) < pageBounds.top) {
                        top = pageBounds.top;
                        bottom = pageBounds.top + GraphicsUtil.dip2px(context, 40) + 10;
                    }
                    if (bottom >= pageBounds.bottom) {
                        bottom = pageBounds.bottom;
                    }
                    if (top + GraphicsUtil.dip2px(context, 40) >= pageBounds.bottom) {
                        top = pageBounds.bottom - GraphicsUtil.dip2px(context, 40) - 10;
                        bottom = pageBounds.bottom;
                    }
                    // layout() moves the view directly without touching its LayoutParams. The next
                    // rebuild places it again from the stored page coordinates.
                    this.view.layout((int) left, (int) top, (int) right, (int) bottom);
                    break;
                // On release after a drag, the total raw offset is divided by the zoom to get page
                // units. For example, at zoom 2 a 60 px drag moves the point 30 units.
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    if (dragState == STATE_DRAGGING) {
                        if (creating) {
                            // The create point uses the vertical zoom for both axes and is
                            // reported through onDragChanged without clamping.
                            createX += (event.getRawX() - rawDownX) / ((pageBounds.bottom - pageBounds.top) / pageHeight);
                            createY += (event.getRawY() - rawDownY) / ((pageBounds.bottom - pageBounds.top) / pageHeight);
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            if (dragListener != null) {
                                dragListener.onDragChanged(createX, createY);
                            }
                        } else {
                            if (comment != null) {
                                int pagePositionX = comment.getX();
                                int pagePositionY = comment.getY();
                                float[] screenPos = new float[]{pagePositionX, pagePositionY};
                                displayMatrix.mapPoints(screenPos);
                                float curZoom = (pageBounds.bottom - pageBounds.top) / pageHeight;
                                // The marker's half size in page units. 120 px at zoom 2 gives 30,
                                // so x is kept between 30 and pageWidth - 35. With pageWidth 800,
                                // an x of 790 exceeds 770 and becomes 765.
                                int commentHalfSize = (int) (commentSize / 2 / curZoom);
                                // the drag offset is applied to the page coordinates, not the mapped ones
                                pagePositionX = (int) (pagePositionX + (event.getRawX() - rawDownX) / curZoom);
                                pagePositionY = (int) (pagePositionY + (event.getRawY() - rawDownY) / curZoom);
                                if (pagePositionX <= commentHalfSize) {
                                    pagePositionX = commentHalfSize;
                                }
                                if (pagePositionX > pageWidth - commentHalfSize) {
                                    pagePositionX = (int) (pageWidth - commentHalfSize - 5);
                                }
                                if (pagePositionY >= pageHeight - commentHalfSize) {
                                    pagePositionY = (int) (pageHeight - commentHalfSize) - 5;
                                }
                                if (pagePositionY <= commentHalfSize) {
                                    pagePositionY = commentHalfSize;
                                }
                                if (dragListener != null) {
                                    dragListener.onPositionChanged(comment, pagePositionX, pagePositionY);
                                }
                            }
                        }
                        dragState = STATE_IDLE;
                    } else if (!previewMode) {
                        if (pageControl != null) {
                            pageControl.showPositionComment(comment);
                        }
                    }
                    break;
                // A cancelled drag is saved in the same way as a release. A cancel without
                // dragging opens nothing.
                case MotionEvent.ACTION_CANCEL:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    if (dragState == STATE_DRAGGING) {
                        if (creating) {
                            createX += (event.getRawX() - rawDownX) / ((pageBounds.bottom - pageBounds.top) / pageHeight);
                            createY += (event.getRawY() - rawDownY) / ((pageBounds.bottom - pageBounds.top) / pageHeight);
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            if (dragListener != null) {
                                dragListener.onDragChanged(createX, createY);
                            }
                        } else {
                            if (comment != null) {
                                int pagePositionX = comment.getX();
                                int pagePositionY = comment.getY();
                                float[] screenPos = new float[]{pagePositionX, pagePositionY};
                                displayMatrix.mapPoints(screenPos);
                                float curZoom = (pageBounds.bottom - pageBounds.top) / pageHeight;
                                int commentHalfSize = (int) (commentSize / 2 / curZoom);
                                pagePositionX = (int) (pagePositionX + (event.getRawX() - rawDownX) / curZoom);
                                pagePositionY = (int) (pagePositionY + (event.getRawY() - rawDownY) / curZoom);
                                if (pagePositionX <= commentHalfSize) {
                                    pagePositionX = commentHalfSize;
                                }
                                if (pagePositionX > pageWidth - commentHalfSize) {
                                    pagePositionX = (int) (pageWidth - commentHalfSize - 5);
                                }
                                if (pagePositionY >= pageHeight - commentHalfSize) {
                                    pagePositionY = (int) (pageHeight - commentHalfSize) - 5;
                                }
                                if (pagePositionY <= commentHalfSize) {
                                    pagePositionY = commentHalfSize;
                                }
                                dragListener.onPositionChanged(comment, pagePositionX, pagePositionY);
                            }
                        }
                        dragState = STATE_IDLE;
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * onPositionChanged receives an existing comment with its clamped new page position.
     * onDragChanged receives the new page position of the create marker.
     */
    public interface PositionCommentDragListener {
        void onPositionChanged(BinderPositionComment comment, float x, float y);

        void onDragChanged(float x, float y);
    }
}
