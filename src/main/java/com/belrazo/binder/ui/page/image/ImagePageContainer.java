/*
 * Hosts one image page as a view: it builds its child views from a layout, creates a presenter,
 * and forwards most page and annotation commands to an AnnotationView. When attached to a window
 * it finds the page from the view tag, which holds either a page or a file whose first page is
 * used, then starts the presenter and requests the background. When detached it tears the
 * presenter down, so attach and detach may repeat. Touch and long-press handling depend on the
 * draw tool, the edit mode and the shared sign stage. Errors and new position comments are passed
 * to the page control.
 */
package com.belrazo.binder.ui.page.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.core.R;
import com.belrazo.util.Log;

import java.util.List;

public class ImagePageContainer extends PageContainer implements ImagePageView, View.OnClickListener {
    private final static String TAG = "ImagePageContainer";
    /**
     * Gates long-press position comments; set through setPositionCommentEnable.
     */
    private boolean positionCommentEnabled = true;
    protected AnnotationView mAnnotationView;
    private ImagePagePresenter presenter;
    private ActionLayer actionLayer;
    private ImageButton playButton;
    /**
     * Kept so onAttachedToWindow can pass it to each presenter it creates.
     */
    private Context context;
    private int maxSize = 20;

    /**
     * Runs from every constructor after super; the layout ids looked up here must exist in the
     * layout that getLayoutRes returns, or the listener and callback calls below fail.
     */
    private void initViews(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }
        this.context = context;
        actionLayer = findViewById(R.id.top);
        mAnnotationView = findViewById(R.id.annotation_view);

        playButton = findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);

        // A presenter is created here and again on attach if detach has cleared it; the annotation
        // view's model callback is pointed at whichever one is current.
        presenter = new ImagePagePresenterImpl();
        mAnnotationView.setModelCallback((ImagePagePresenterImpl) presenter);
    }

    public ImagePageContainer(Context context) {
        super(context);
        initViews(context);
    }

    public ImagePageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ImagePageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_image_page;
    }


    @Override
    protected void mapPoint(float[] point, boolean inverse) {
        mAnnotationView.mapPoint(point, inverse);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow sets the presenter to null, so a view that is attached again gets a
        // new presenter and a new model callback here.
        if (presenter == null) {
            presenter = new ImagePagePresenterImpl();
            mAnnotationView.setModelCallback((ImagePagePresenterImpl) presenter);
        }
        // A page tag is used directly and a file tag gives its first page; any other tag leaves
        // mPage as it was.
        Object tag = super.getTag();
        if (tag instanceof BinderPage) {
            mPage = (BinderPage) tag;
        } else if (tag instanceof BinderFile) {
            mPage = ((BinderFile) tag).getFirstPage();
        }

        // initialize runs only with a page, but setContext and onViewCreate run even when mPage is
        // still null.
        if (mPage != null)
            presenter.initialize(mPage);
        if (mAnnotationView != null && mPage != null) {
            mAnnotationView.setPageSize(mPage.getWidth(), mPage.getHeight());
        }
        presenter.setContext(context);
        presenter.onViewCreate(this);
        // isShowBackground always returns true here, so every attach starts a background download.
        if (isShowBackground()) {
            presenter.downloadBackgroundPath();
        }
    }

    public boolean isShowBackground() {
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // onViewDestroy runs before cleanup, and the null check stops a second detach from calling
        // either one twice.
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
            presenter = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after super has placed the children and stretches the action layer over the whole
        // container, using local coordinates.
        actionLayer.layout(0, 0, right - left, bottom - top);
    }

    @Override
    public void editSelectedElement() {
        mAnnotationView.editSelectedElement();
    }

    @Override
    public void doneEditText() {
        mAnnotationView.doneEditText();
    }

    @Override
    public void addElements(List<BinderPageElement> elements) {
        // to add elements
        for (BinderPageElement elm : elements) {
            mAnnotationView.addSvg(elm.getId(), elm.getType(), elm.getSvgTag());
        }
    }

    @Override
    public void addSignField(int fieldType, float x, float y, float width, float height) {
        mAnnotationView.addSignField(fieldType, x, y, width, height);
    }

    @Override
    public void updateElements(List<BinderPageElement> elements) {

        // An update replaces each element: deleting its id first keeps the following addSvg from
        // adding a second copy.
        for (BinderPageElement elm : elements) {
            mAnnotationView.deleteSvg(elm.getId());
            mAnnotationView.addSvg(elm.getId(), elm.getType(), elm.getSvgTag());
        }
    }

    @Override
    public void deleteElements(List<BinderPageElement> elements) {

        for (BinderPageElement elm : elements) {
            mAnnotationView.deleteSvg(elm.getId());
        }
    }

    @Override
    public void deleteSelectedElement() {
        mAnnotationView.deleteSelectedElement();
    }

    @Override
    public void doneSelectedElement() {
        mAnnotationView.doneSelectedElement();
    }

    @Override
    public void doneSelectedElement(Interactor.Callback<Void> callback) {
        mAnnotationView.doneSelectedElement(callback);
    }

    @Override
    public void addImage(String uri) {
        mAnnotationView.addImage(uri);
    }

    @Override
    public void setTextTagData(TextTagData tex) {
        mAnnotationView.setTextTagData(tex);
    }

    @Override
    public void showElements(List<BinderPageElement> elements) {
        for (BinderPageElement elm : elements) {
            // signature element
            if (elm.getType() == 100) {
                // Only elements of this type pass the signed flag to the annotation view; every
                // other type uses the three-argument addSvg.
                mAnnotationView.addSvg(elm.getId(), elm.getType(), elm.getSvgTag(), elm.toSignatureElement().isSigned());
            } else {
                mAnnotationView.addSvg(elm.getId(), elm.getType(), elm.getSvgTag());
            }
        }
    }

    @Override
    public void bringSelectedElementToFront() {
        mAnnotationView.bringSelectedElementToFront();
    }

    @Override
    public void showGenericError() {
        mPageControl.showGenericError();
    }

    @Override
    public void showNetworkError() {
        mPageControl.showNetworkError();
    }

    @Override
    public void showProgress() {
        if (actionLayer != null)
            actionLayer.showProgress();
    }

    @Override
    public void setProgress(int max, int progress) {
        if (actionLayer != null)
            actionLayer.setProgress(max, progress);
    }

    @Override
    public void hideProgress() {
        if (actionLayer != null)
            actionLayer.hideProgress();
    }

    @Override
    public void invalidateSvgLayer() {
        if (mAnnotationView != null) mAnnotationView.invalidateSvgLayer();
    }

    @Override
    public void setAnnotationTool(ShapeDrawStyle style) {
        super.setAnnotationTool(style);
        // The laser pointer is kept only in the superclass style; onTouchEvent checks that style
        // and gives those events to super, not to the annotation view.
        if (style != ShapeDrawStyle.LaserPointer)
            mAnnotationView.setShapeDrawTool(style);
    }

    @Override
    public void setColor(int color) {
        mAnnotationView.setColor(color);
    }

    @Override
    public void setStrokeWidth(float width) {
        mAnnotationView.setStrokeWidth(width);
    }

    @Override
    public void onAudioBubbleSaved(BubbleTagData data) {
        mAnnotationView.onAudioBubbleSaved(data);
    }

    @Override
    public String getCurrentElementId() {
        // Before the annotation view exists, the superclass supplies the current element id.
        if (mAnnotationView != null)
            return mAnnotationView.getCurrentElementId();
        return super.getCurrentElementId();
    }

    @Override
    public void startSign(boolean isPrimary) {
        super.startSign(isPrimary);
        mAnnotationView.startAnnotationWithShapeDrawTool(ShapeDrawStyle.Sign);
    }

    @Override
    public void startBeforeSign() {
        super.startBeforeSign();
        mAnnotationView.invalidate();
    }

    @Override
    public boolean isEditing() {
        // At sign stage 0, edit mode alone counts as editing; at any other stage an element must
        // also be selected.
        if (AnnotationDataMgr.getInstance().getSignStage() == 0) {
            return mAnnotationView.isEditMode();
        }
        return mAnnotationView.isEditMode() && mAnnotationView.isElementSelected();
    }

    @Override
    public boolean isElementSelected() {
        return mAnnotationView.isElementSelected();
    }

    @Override
    public void startAssignFields() {
        super.startAssignFields();
        mAnnotationView.startAnnotationWithShapeDrawTool(ShapeDrawStyle.Sign);
    }

    @Override
    public void doneAssignFields() {
        mAnnotationView.onDrawFinished();
        super.doneAssignFields();
    }

    @Override
    public void doneSign() {
        mAnnotationView.onDrawFinished();
        super.doneSign();
    }

    @Override
    public void loadResourceForElement(String elementId) {
        if (mAnnotationView != null)
            mAnnotationView.loadResourceForElement(elementId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Laser-pointer touches skip the annotation view completely.
        if (mShapeDrawStyle == ShapeDrawStyle.LaserPointer)
            return super.onTouchEvent(ev);

        // The annotation view sees every other event first, and its result ends dispatch only
        // while isEditing is true.
        if (mAnnotationView != null) {
            boolean handled = mAnnotationView.handleTouchEvent(ev);
            if (isEditing() && handled) {
                return true;
            }
        }

        // At sign stage 0, editing consumes every touch even when the annotation view did not
        // handle it, so the container's own gestures stay off.
        if (isEditing() && AnnotationDataMgr.getInstance().getSignStage() == 0) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onLongPressed(MotionEvent e) {

        // Long presses make position comments only at sign stage 0.
        if (AnnotationDataMgr.getInstance().getSignStage() != 0)
            return;

        if (mAnnotationView != null && positionCommentEnabled) {
            float[] point = new float[2];
            point[0] = e.getX();
            point[1] = e.getY();
            // Turns the touch point from view coordinates into page coordinates, in place, before
            // the bounds test.
            mAnnotationView.mapPoint(point, false);
            long width = mPage.getWidth();
            long height = mPage.getHeight();
            // At a rotation that is not a multiple of 180 the page's width and height swap; for
            // example a page 600 wide and 800 tall turned 90 degrees is tested against a width of
            // 800 and a height of 600.
            if (mPage.getRotation() % 180 != 0) {
                width = mPage.getHeight();
                height = mPage.getWidth();
            }
            // The test is strict, so points on an edge or outside the page make no comment; a
            // point of (0, 50) is dropped.
            if (point[0] > 0 && point[0] < width && point[1] > 0 && point[1] < height) {
                mAnnotationView.showCreatePositionComment(point[0], point[1]);// before save show UI
                // The annotation view shows the new marker before the page control is asked to add
                // the comment.
                mPageControl.addPositionComment(point[0], point[1]);
            }
        }
    }

    @Override
    public void onSignatureSaved(String tempFilePath) {
        mAnnotationView.onSignatureSaved(tempFilePath);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible on a page that has an original image starts the original-image
        // download; becoming hidden does nothing here.
        if (mPage != null && mPage.hasOriginalImage()) {
            if (isVisibleToUser)
                showOriginalImage();
        }
    }

    @Override
    public void showBackground(String path) {
        mAnnotationView.showBackground(path);
    }

    @Override
    public void showWhiteBoardBackground() {

        Log.i(TAG, "width==" + mPage.getWidth() + " ,height==" + mPage.getHeight());
        // A page dimension whose int value is 0 or less becomes 1024, so a page of width 0 and
        // height 700 gives a white bitmap 1024 wide and 700 tall.
        Bitmap bitmap = Bitmap.createBitmap(((int) mPage.getWidth() > 0 ?
                        (int) mPage.getWidth() : 1024),
                ((int) mPage.getHeight() > 0 ? (int) mPage.getHeight() : 1024), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        mAnnotationView.showBackground(bitmap);
    }

    @Override
    public void showBackground(String path, int rotate, boolean force, boolean wb) {
        if (isShowBackground()) {
            mAnnotationView.showBackground(path, rotate, force, wb);
        }
    }

    @Override
    public void setPrimary(boolean primary) {
        mAnnotationView.setPrimary(primary);
    }

    @Override
    public void idMap(String annotId, String tempId) {
        Log.i(TAG, "idMap called with: oldId = {}, newId = {}", annotId, tempId);
        mAnnotationView.idMap(annotId, tempId);
    }

    public void setPositionCommentDragListener(PositionCommentLayer.PositionCommentDragListener listener) {
        if (mAnnotationView != null) {
            mAnnotationView.setPositionCommentDragListener(listener);
        }

    }

    @Override
    public void showPositionComments(List<BinderPositionComment> positionComments) {
        Log.i(TAG, "showPositionComments() called with: positionComments = {}", positionComments);
        mAnnotationView.showPositionComments(positionComments);
    }

    @Override
    public void checkSigneeHasElement(BinderPageElement binderPageElement) {
        mPageControl.checkSigneeHasElement(binderPageElement);
    }

    @Override
    public void startEdit() {
        mAnnotationView.startAnnotationWithShapeDrawTool(ShapeDrawStyle.None);
        // Each start of editing asks the presenter for the background again, when a presenter
        // exists.
        if (presenter != null) presenter.downloadBackgroundPath();
    }

    @Override
    public void resetSuppMatrix() {
        if (mAnnotationView != null) mAnnotationView.resetSuppMatrix();
    }

    @Override
    public boolean isScaled() {
        return mAnnotationView.isScaled();
    }

    @Override
    public void doneEdit(boolean keepAnnotation) {
        mAnnotationView.stopAnnotation(keepAnnotation);
        super.doneEdit(keepAnnotation);
    }

    @Override
    public boolean isNetworkAvailable() {
        // Reports true only when the active network is in the CONNECTED state; no active network
        // gives false.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    @Override
    public void selectElementById(String elementId) {
        if (mAnnotationView != null)
            this.mAnnotationView.selectElementById(elementId);
    }

    @Override
    public void hiddenNewPositionCommets() {
        if (mAnnotationView != null) {
            // -1, -1 is outside the range onLongPressed ever passes, since it only passes points
            // strictly inside the page.
            mAnnotationView.showCreatePositionComment(-1, -1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_play) {
            // The button requests the original image and then hides itself; showPlayButton can
            // show it again.
            showOriginalImage();
            playButton.setVisibility(GONE);
        }
    }

    @Override
    public void showPlayButton(boolean show) {
        if (playButton != null) {
            if (show) {
                playButton.setVisibility(VISIBLE);
            } else {
                playButton.setVisibility(GONE);
            }
        }
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        Log.w(TAG, "setPageControl pageControl=" + pageControl);
        super.setPageControl(pageControl);

        // The annotation view gets the same page control as the superclass, which the error and
        // position-comment calls here rely on.
        mAnnotationView.setPageControl(pageControl);
    }

    @Override
    public void setPositionCommentEnable(boolean enable) {
        positionCommentEnabled = enable;
    }

    @Override
    public void showOriginalImage() {
        // Asks for the original image with proxy false; with no presenter, as after detach,
        // nothing happens.
        if (presenter != null) presenter.downloadOriginalPath(false);
    }
}
