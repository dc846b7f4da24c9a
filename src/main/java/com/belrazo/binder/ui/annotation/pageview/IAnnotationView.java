/*
 * Declares what a controller can ask of an annotation page. It loads the page picture from a
 * stream, bitmap or path, takes touches, picks and runs drawing tools, and adds, selects, finishes
 * and removes elements. It also covers undo and redo and shows position comments. Stored elements
 * arrive as SVG text tagged with an id and an element type, and deleteSvg removes them by the same
 * id. The stroke, fill, width and font-size setters come from IDrawerAttributes.
 */
package com.belrazo.binder.ui.annotation.pageview;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.common.IDrawerAttributes;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;

import java.io.InputStream;
import java.util.List;

/**
 * A page with its annotations: the page picture, the stored elements, the element being drawn or
 * edited, and the position comments. Element ids are the model's; coordinates are view
 * coordinates unless a method says page coordinates.
 */
public interface IAnnotationView extends IDrawerAttributes {

    /**
     * Told the page coordinates where the eraser removed something.
     */
    interface EraseCallback {
        void onPointErased(float x, float y);
    }

    /**
     * Told whenever the page-to-view matrix changes.
     */
    interface MatrixChangedCallback {
        void onMatrixChanged(Matrix matrix);
    }

    void setModelCallback(ModelCallback modelCallback);

    void setPageControl(IPageControl pageControl);

    void setPageSize(float pageWidth, float pageHeight);

    void setPrimary(boolean isPrimary);

    void showBackground(InputStream is);

    void showBackground(Bitmap bitmap);

    void showBackground(Bitmap bitmap, boolean changeSize);

    void showBackground(Bitmap bitmap, int rotate, boolean changeSize);

    void showBackground(String path);

    void showBackground(String path, int rotate, boolean isGif, boolean isOriginal);

    void resetSuppMatrix();

    boolean isScaled();

    /**
     * Maps points in place: page to view when forMoveElement is true, view to page otherwise.
     */
    void mapPoint(float[] points, boolean forMoveElement);

    int[] getBitmapSizeForPDFRender();

    boolean handleTouchEvent(MotionEvent event);

    void startAnnotationWithShapeDrawTool(ShapeDrawStyle shapeDrawStyle);

    void stopAnnotation(boolean saveData);

    void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle);

    void setColor(int color);

    /**
     * A BubbleTagData, being a TextTagData, can be passed here as well.
     */
    void setTextTagData(TextTagData textTagData);

    void addSvg(String id, int elementType, String svg);

    void addSvg(String id, int elementType, String svg, boolean localSigned);

    void deleteSvg(String id);

    void idMap(String localId, String globalId);

    void invalidateSvgLayer();

    void loadResourceForElement(String id);

    void addImage(String path);

    void addSignField(int signFieldType, float width, float height, float startX, float startY);

    void onSignatureSaved(String localPath);

    /**
     * The bubble's mId carries its kind, picture index and flip, in the form
     * BubbleTagData.genNewID writes.
     */
    void onAudioBubbleSaved(BubbleTagData bubbleTagData);

    String getCurrentElementId();

    void selectElementById(String id);

    boolean isElementSelected();

    void deleteSelectedElement();

    void doneSelectedElement();

    /**
     * Takes an Interactor.Callback so the caller can learn when finishing the element has
     * completed.
     */
    void doneSelectedElement(Interactor.Callback<Void> callback);

    void doneEditText();

    void bringSelectedElementToFront();

    void undo();

    void redo();

    void showPositionComments(List<BinderPositionComment> commentList);

    /**
     * @param x page coordinate of the new comment
     * @param y page coordinate of the new comment
     */
    void showCreatePositionComment(float x, float y);
}
