/*
 * Base view for one binder page. This FrameLayout inflates a subclass layout and routes touches to
 * pinch, rotation and tap detectors. It also draws a laser-pointer dot. In laser-pointer mode each
 * down or move touch places the dot locally and reports the point, passed through mapPoint, to the
 * IPageControl; server points arrive through showLaserPointFromServer. Single taps are posted on
 * the EventBus as a CoreEvent. Signing steps write a stage to the AnnotationDataMgr singleton.
 * Many editing and lifecycle methods are empty hooks that subclasses override.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.common.RotationGestureDetector;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.core.R;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;

public abstract class PageContainer extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener, RotationGestureDetector.OnRotationGestureListener {
    /**
     * Its id tags laser-pointer reports; while null, the dot still moves locally but nothing is
     * reported.
     */
    protected BinderPage mPage;
    protected IPageControl mPageControl;
    /**
     * Current annotation tool. LaserPointer makes onTouchEvent consume every touch for the dot and
     * skip all gesture detectors.
     */
    protected ShapeDrawStyle mShapeDrawStyle;
    protected boolean mScaleGestureEnabled = true;
    protected boolean mRotateGestureEnabled = true;
    /**
     * Running product of pinch scale factors, starting at 1: factors 1.2 then 0.5 leave 0.6.
     */
    protected float mScale = 1;
    /**
     * Position of the last confirmed single tap in view pixels, truncated to int and set before
     * the tap event is posted.
     */
    protected int mLastSingleTapX;
    protected int mLastSingleTapY;
    protected GestureDetector mGestureDetector;
    private ImageView laserPointerView;
    /**
     * Created together with the dot view on first use; the offsets are half the dot size, so
     * margins place the dot's center on the point.
     */
    private FrameLayout.LayoutParams laserParams;
    private float laserOffsetX, laserOffsetY;
    private ScaleGestureDetector scaleDetector;
    private RotationGestureDetector rotationDetector;

    public PageContainer(Context context) {
        super(context);
        init();
    }

    public PageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors. getLayoutRes runs during construction, before subclass
     * fields are initialized, so it must not depend on them. A result of 0 skips inflation;
     * otherwise the layout is attached as children of this container.
     */
    private void init() {
        setLongClickable(true);
        if (getLayoutRes() != 0) {
            LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);
        }

        // The scale and rotation detectors report to this class's listener methods, and taps go to
        // TapGestureListener.
        scaleDetector = new ScaleGestureDetector(getContext(), this);
        rotationDetector = new RotationGestureDetector(this);

        mGestureDetector = new GestureDetector(getContext(), new TapGestureListener());
    }

    protected abstract int getLayoutRes();

    /**
     * Tap, long-press and scroll detection is skipped while a pinch is in progress, so a
     * two-finger zoom does not also fire taps.
     */
    protected void detectGeneralGesture(MotionEvent event) {
        if (!scaleDetector.isInProgress()) {
            Log.d("brad", "detectGeneralGesture: " + event);
            mGestureDetector.onTouchEvent(event);
        }
    }

    protected void onLongPressed(MotionEvent event) {
    }

    public void doneEdit(boolean isEdit) {
        // Resets the tool to None. When a page is set, tells the page control the pointer is
        // cleared, then hides the local dot.
        mShapeDrawStyle = ShapeDrawStyle.None;
        if (mPage != null) {
            notifyLaserPointerCleared(mPage.getId());
        }
        hideLaserPoint();
    }

    public ShapeDrawStyle getAnnotationTool() {
        return mShapeDrawStyle;
    }

    /**
     * Choosing the laser pointer shows the dot at once, at getX and getY plus half the width and
     * height. Any other tool hides it.
     */
    public void setAnnotationTool(ShapeDrawStyle shapeDrawStyle) {

        this.mShapeDrawStyle = shapeDrawStyle;
        if (mShapeDrawStyle != ShapeDrawStyle.LaserPointer) {
            hideLaserPoint();
        } else {
            showLaserPointAt(getX() + getWidth() / 2, getY() + getHeight() / 2);
        }
    }

    public void setPageControl(IPageControl control) {
        this.mPageControl = control;
    }

    public void setPrimary(boolean primary) {
    }

    public void invalidateSvgLayer() {
    }

    public void resetSuppMatrix() {
    }

    public void notifyFileUpdated(BinderFile binderFile) {
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    public void onVideoStatusUpdate(BinderPage page, int videoState, long videoTime) {
    }

    public boolean isEditing() {
        return false;
    }

    public String getCurrentElementId() {
        return null;
    }

    /**
     * Each signing or field-assignment step writes a stage number to the shared AnnotationDataMgr
     * singleton, and each matching done method resets it to 0. The stage is global, so the latest
     * call from any container wins.
     */
    public void startSign(boolean signAnnotation) {
        if (signAnnotation) {
            AnnotationDataMgr.getInstance().setSignStage(4);
        } else {
            AnnotationDataMgr.getInstance().setSignStage(2);
        }
    }

    public void doneSign() {
        AnnotationDataMgr.getInstance().setSignStage(0);
    }

    public void startAssignFields() {
        AnnotationDataMgr.getInstance().setSignStage(1);
    }

    public void doneAssignFields() {
        AnnotationDataMgr.getInstance().setSignStage(0);
    }

    public void addSignField(int toPage, float toX, float toY, float width, float height) {
    }

    public void startBeforeSign() {
        AnnotationDataMgr.getInstance().setSignStage(3);
    }

    public void doneBeforeSign() {
        AnnotationDataMgr.getInstance().setSignStage(0);
    }

    public void startEdit() {
    }

    public void doneSelectedElement(Interactor.Callback<Void> callback) {
    }

    public void doneSelectedElement() {
    }

    public void addImage(String path) {
    }

    public void doneEditText() {
    }

    public void setColor(int color) {
    }

    public void setStrokeWidth(float width) {
    }

    public void selectElementById(String id) {
    }

    public void editSelectedElement() {
    }

    public void bringSelectedElementToFront() {
    }

    public void deleteSelectedElement() {
    }

    public boolean isElementSelected() {
        return false;
    }

    public void setTextTagData(TextTagData tagData) {
    }

    public void onSignatureSaved(String filePath) {
    }

    public void onAudioBubbleSaved(BubbleTagData tagData) {
    }

    public void setPositionCommentEnable(boolean enable) {
    }

    public boolean isScaled() {
        return false;
    }

    public void setValidatingPassword(final BinderFile binderFile) {
    }

    public void showOriginalImage() {
    }

    public void onDestroy() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    protected void onDoubleTapped() {
    }

    /**
     * Records the tap position, then posts a CoreEvent with code 501 that carries this container
     * and the MotionEvent to the default EventBus.
     */
    private void dispatchSingleTap(MotionEvent e) {
        mLastSingleTapX = (int) e.getX();
        mLastSingleTapY = (int) e.getY();
        CoreEvent clickEvent = CoreEvent.obtain(this, 501, e);
        EventBus.getDefault().post(clickEvent);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Returning true tells the detector the factor was consumed, so the next factor is
        // measured from this event.
        mScale *= detector.getScaleFactor();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on delivering onScale calls for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the new layout is requested after the current layout pass finishes, not during
        // it.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Converts point in place between view and page coordinates, with the direction picked by
     * uiToPDF. This base leaves the values unchanged, so points pass through as they are unless a
     * subclass overrides it.
     */
    protected void mapPoint(float[] point, boolean uiToPDF) {
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onDoubleTapped();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Long presses reach onLongPressed only while the view is long-clickable, which init
            // turns on.
            if (isLongClickable()) {
                onLongPressed(e);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            dispatchSingleTap(e);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In laser-pointer mode every event is consumed here, ups and cancels included. None of
        // them reaches the scale, rotation or tap detectors.
        if (mShapeDrawStyle == ShapeDrawStyle.LaserPointer) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    showLaserPointAt(event.getX(), event.getY());
                    if (mPage != null) {
                        notifyLaserPointerMoved(mPage.getId(), event.getX(), event.getY());
                    }
                    break;
            }
            return true;
        }
        // Disabled detectors receive no events, while the tap detector always runs. Returning true
        // keeps the rest of the gesture coming to this view.
        if (mScaleGestureEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        if (mRotateGestureEnabled) {
            rotationDetector.onTouchEvent(event);
        }
        detectGeneralGesture(event);
        return true;
    }

    @Override
    public void OnRotation(RotationGestureDetector rotationDetector) {
    }

    /**
     * Unlike doneEdit, hides the dot without notifying the page control.
     */
    public void clearLaserPointFromServer() {
        hideLaserPoint();
    }

    /**
     * Show laser pointer at position [x, y] received from the server.
     * The point is mapped to view coordinates before it is shown.
     *
     * @param x x coordinate from the server
     * @param y y coordinate from the server
     */
    public void showLaserPointFromServer(float x, float y) {

        float[] point = new float[2];
        point[0] = x;
        point[1] = y;
        // mapPoint changes the array in place, so point holds the mapped values afterwards.
        mapPoint(point, true);

        showLaserPointAt(point[0], point[1]);
    }

    /**
     * Show laser pointer centered at position [x, y] in view coordinates.
     *
     * @param x x coordinate in view pixels
     * @param y y coordinate in view pixels
     */
    private void showLaserPointAt(float x, float y) {
        // Dot size is 15 dp converted to pixels: at density 3.0 that is 45 px, and integer halving
        // gives an offset of 22.
        int size = (int) (15.0f * getResources().getDisplayMetrics().density);

        // The dot view is created on first use and reused after that. Its offsets stay fixed at
        // that first size.
        if (laserPointerView == null) {
            laserPointerView = new ImageView(getContext());
            laserPointerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            laserPointerView.setImageResource(R.drawable.annotation_laserpointer);

            laserParams = new LayoutParams(size, size);

            laserOffsetX = laserOffsetY = size / 2;
            laserParams.leftMargin = (int) (x - laserOffsetX);
            laserParams.topMargin = (int) (y - laserOffsetY);
            addView(laserPointerView, laserParams);
        }
        laserPointerView.setVisibility(VISIBLE);

        ((LayoutParams) laserPointerView.getLayoutParams()).leftMargin = (int) (x - laserOffsetX);
        ((LayoutParams) laserPointerView.getLayoutParams()).topMargin = (int) (y - laserOffsetY);
        // Passing the same params object back triggers a new layout so the changed margins take
        // effect; bringToFront then keeps the dot above page content.
        laserPointerView.setLayoutParams(laserPointerView.getLayoutParams());
        laserPointerView.bringToFront();
        laserPointerView.invalidate();
    }

    /**
     * Maps a copy of the view point through mapPoint and reports it truncated to int. Nothing is
     * sent while there is no page control.
     */
    private void notifyLaserPointerMoved(String pageId, float x, float y) {
        float[] point = new float[2];
        point[0] = x;
        point[1] = y;
        mapPoint(point, false);

        if (mPageControl != null) {
            mPageControl.onLaserPointerMoved(pageId, (int) point[0], (int) point[1]);
        }
    }

    private void notifyLaserPointerCleared(String pageId) {
        if (mPageControl != null) {
            mPageControl.onLaserPointerCleared(pageId);
        }
    }

    /**
     * GONE also removes the dot from layout. Before the first showLaserPointAt call there is no
     * view, so nothing happens.
     */
    public void hideLaserPoint() {
        if (laserPointerView != null) {
            laserPointerView.setVisibility(GONE);
            laserPointerView.invalidate();
        }
    }
}
