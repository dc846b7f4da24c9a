/*
 * A View that hosts one active drawer, chosen by the current ShapeDrawStyle, and sends it touches,
 * gestures, style settings and callbacks; onDraw paints only what that drawer draws. Style values
 * and callbacks are cached in fields, so each drawer that setShapeDrawTool creates starts with
 * them, and each setter also pushes its value to the current drawer. onDisplayMatrixChanged keeps
 * the forward and inverse scale and translation of the page display matrix. Sign elements keep
 * page coordinates in the scaled* fields, which are re-applied on every matrix change. Undo and
 * redo replay stored elements by cloning them and selecting them again.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.am.svg.SVGTextareaElement;
import com.am.svg.SvgElement;
import com.am.svg.SvgImageElement;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.AudioBubbleDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.DrawerFactory;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.IDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.ImageDrawerBase;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.SelectDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.SignDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.TouchResult;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class to do canvas view
 */
public class DrawLayer extends View implements IDrawLayer, ILayer.MatrixListener, Undoable {

    /**
     * Active tool; null after setShapeDrawTool(None), and then drawing, clearing and most gestures
     * do nothing.
     */
    private IDrawer drawer;

    /**
     * Last tool other than None; it is not cleared when the tool becomes None, so getShapeDrawTool
     * then still returns the earlier tool.
     */
    private ShapeDrawStyle shapeDrawStyle;

    /**
     * Copied into every new drawer together with strokeWidth; the defaults are blue and 3.
     */
    private Integer strokeColor = Color.BLUE;
    private float strokeWidth = 3;

    /**
     * May stay null, and is passed to drawers as is.
     */
    private Integer fillColor;

    /**
     * addSignField sets this to three quarters of the field height.
     */
    private float fontSize;

    private DrawCallback drawCallback;

    private SelectCallback selectCallback;

    private MovableCallback movableCallback;

    private IPageControl pageControl;

    /**
     * Holds the caller's matrix object, not a copy.
     */
    private Matrix displayMatrix;

    private float pageWidth;
    private float pageHeight;
    private float displayScale;
    /**
     * Only the X scale entry of the matrix is read, and it is used for both axes. For example, a
     * matrix with scale 2 and translation (100, 50) gives an inverse scale of 0.5 and an inverse
     * translation of (-50, -25), so a screen x of 300 maps to a page x of 300 * 0.5 - 50 = 100.
     */
    private float displayTranslateX, inverseTranslateX;
    private float displayTranslateY, inverseTranslateY;
    private float inverseScale;
    /**
     * When true, onScaleBegin and onScaleEnd toggle the context menu even if the drawer does not
     * support gestures.
     */
    private boolean multipleTouch;
    /**
     * The page rectangle mapped to screen space; every drawer receives it.
     */
    private RectF drawableRect = new RectF();

    /**
     * Forwarded to the current drawer only; setShapeDrawTool does not pass it to a new drawer.
     */
    private TextTagData textTagData;

    /**
     * Only emptied in clear().
     */
    private StringBuilder textBuilder = new StringBuilder();
    private int signFieldType;
    /**
     * Position of the selected sign element in page coordinates, found by mapping its screen
     * position through the inverse matrix.
     */
    private float scaledX;
    private float scaledY;

    /**
     * scaledWeight starts at 10, and addSignField sets it back to 10.
     */
    private float scaledWidth, scaledHeight, scaledWeight = 10f;

    public DrawLayer(Context context) {
        super(context);
    }

    public DrawLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DrawLayer(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Writes the bubble resource as a PNG in the cache directory and gives the file path and pixel
     * size to the drawer. The drawer is cast to AudioBubbleDrawer, so the audio bubble tool must
     * be active.
     */
    @Override
    public void onAudioBubbleSaved(final BubbleTagData tagData) {
        // generate the audio bubble picture.
        Bitmap decodeBitmap = BitmapFactory.decodeResource(getResources(), tagData.mResId);
        // The file name includes the current time in milliseconds, so each saved bubble gets its
        // own file.
        String path = getContext().getCacheDir() + "/audio_bubble_" + System.currentTimeMillis()
                + ".png";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // PNG is lossless, so the quality value of 100 has no effect.
            decodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e("DrawLayer", "Error when save picture.", e);
            e.printStackTrace();
        } finally {
            // An error while closing the stream is ignored.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
        if (drawer != null) {
            ((AudioBubbleDrawer) drawer).updateBubble(tagData, path, decodeBitmap.getWidth(),
                    decodeBitmap.getHeight());
        }
        // The bitmap is used here only for writing the file and reading its size, and it is freed
        // once updateBubble returns.
        decodeBitmap.recycle();
        invalidate();
    }

    /**
     * onDisplayMatrixChanged maps these values to screen space, so they must be set before the
     * matrix arrives; otherwise drawableRect is mapped from a zero-size page.
     */
    @Override
    public void setPageSize(float width, float height) {
        pageWidth = width;
        pageHeight = height;
    }

    /**
     * For a sign element, this first records its page coordinates and builds its sign content. It
     * then has the drawer draw the element as selected, tells pageControl about it and shows the
     * context menu.
     */
    @Override
    public void editSelectedElement(SvgElement svgElement) {
        Log.d("DrawLayer",
                "editSelectedElement() called with: svgElement = [" + svgElement + "]");
        setVisibility(View.VISIBLE);
        if (svgElement != null && SignUtils.isSignElement(svgElement.getElementType())) {
            if (svgElement instanceof SvgImageElement) {
                final SvgImageElement svgImageElement = (SvgImageElement) svgElement;
                // Worked example: with an inverse scale of 0.5 and an inverse X translation of
                // -50, a screen x of 300 becomes scaledX = 100.
                scaledX = svgImageElement.getX() * inverseScale + inverseTranslateX;
                scaledY = svgImageElement.getY() * inverseScale + inverseTranslateY;
                scaledWidth = svgImageElement.getWidth() * inverseScale;
                scaledHeight = svgImageElement.getHeight() * inverseScale;
            } else if (svgElement instanceof SVGTextareaElement) {
                final SVGTextareaElement svgTextareaElement = (SVGTextareaElement) svgElement;
                scaledX = svgTextareaElement.getX() * inverseScale + inverseTranslateX;
                scaledY = svgTextareaElement.getY() * inverseScale + inverseTranslateY;
                scaledWidth = svgTextareaElement.getWidth() * inverseScale;
                scaledHeight = svgTextareaElement.getHeight() * inverseScale;
                // Only text areas carry a weight; for image elements the earlier weight is kept.
                scaledWeight = svgTextareaElement.getWeight() * inverseScale;
            }
            svgElement.generateSvgSignElement();
        }
        if (drawer != null) {
            drawer.drawSelectedSvgElement(svgElement);
        }
        if (pageControl != null) {
            pageControl.getSelectElement(svgElement);
            showSelectMenu();
        }
        // The argument must be non-null here, because this call reads its redraw bounds.
        invalidate(svgElement.getBoundsForRedraw());
    }

    /**
     * Multiple selection only takes effect with the Select tool; otherwise the call is logged, and
     * the visibility and selection stay unchanged.
     */
    @Override
    public void editSelectedElement(List<SvgElement> svgElements) {
        if (drawer instanceof SelectDrawer) {
            setVisibility(View.VISIBLE);
            ((SelectDrawer) drawer).setSvgElements(svgElements);
            invalidate();
        } else {
            Log.w("DrawLayer", "The multiple selection can only apply to Select tool");
        }
    }

    @Override
    public void addSignField(int signFieldType, float left, float top, float width, float height) {
        // Creates a new Sign drawer with the cached settings; the later calls configure this new
        // drawer, not the previous one.
        setShapeDrawTool(ShapeDrawStyle.Sign);
        this.signFieldType = signFieldType;
        drawer.setSignFieldType(signFieldType);
        drawer.setDrawCallback(drawCallback);
        // calculate font size from text field height.
        setFontSize(height * 0.75f);
        drawer.addSignField(left, top, width, height);
        // Stores the field in page coordinates, so onDisplayMatrixChanged can place it again after
        // a zoom or pan.
        scaledX = left * inverseScale + inverseTranslateX;
        scaledY = top * inverseScale + inverseTranslateY;
        scaledWidth = width * inverseScale;
        scaledHeight = height * inverseScale;
        scaledWeight = 10f;
    }

    @Override
    public void setTextTagData(TextTagData textTagData) {
        this.textTagData = textTagData;
        if (drawer != null) {
            drawer.setTextTagData(textTagData);
        }
        // The cast relies on the Text tool's current element being a text area, so the tag data is
        // applied to the open text area directly.
        if (drawer != null && drawer.getCurrentSvgElement() != null && shapeDrawStyle == ShapeDrawStyle.Text) {
            ((SVGTextareaElement) drawer.getCurrentSvgElement())
                    .applyTextTagData(textTagData);
        }
    }

    /**
     * Returns the nine matrix values in row order: index 0 is the X scale, index 2 the X
     * translation and index 5 the Y translation.
     */
    private float[] getMatrixValues(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Override
    public void onDisplayMatrixChanged(Matrix matrix) {
        // For example, a 600x800 page with scale 2 and translation (100, 50) maps to the screen
        // rectangle (100, 50, 1300, 1650).
        RectF newSize = new RectF(0, 0, pageWidth, pageHeight);
        matrix.mapRect(drawableRect, newSize);
        if (drawer != null) {
            drawer.setDrawableRectF(drawableRect);
        }
        this.displayMatrix = matrix;
        final float[] values = getMatrixValues(matrix);
        displayScale = values[0];
        displayTranslateX = values[2];
        displayTranslateY = values[5];
        Matrix inverse = new Matrix();
        if (displayMatrix != null) {
            displayMatrix.invert(inverse);
            final float[] inverseValues = getMatrixValues(inverse);
            inverseScale = inverseValues[0];
            inverseTranslateX = inverseValues[2];
            inverseTranslateY = inverseValues[5];
        }
        final SvgElement svgElement = getCurrentSvgElement();
        // When the Sign tool is visible, the element is first reset to its stored page coordinates
        // and then scaled and translated by the new display values, so earlier transforms do not
        // pile up.
        if (svgElement != null && drawer != null && drawer instanceof SignDrawer
                && getVisibility() == VISIBLE) {
            if (svgElement instanceof SvgImageElement) {
                final SvgImageElement svgImageElement = (SvgImageElement) svgElement;
                svgImageElement.setX(scaledX);
                svgImageElement.setY(scaledY);
                svgImageElement.setHeight(scaledHeight);
                svgImageElement.setWidth(scaledWidth);
            } else if (svgElement instanceof SVGTextareaElement) {
                final SVGTextareaElement svgTextareaElement = (SVGTextareaElement) svgElement;
                svgTextareaElement.setX(scaledX);
                svgTextareaElement.setY(scaledY);
                svgTextareaElement.setHeight(scaledHeight);
                svgTextareaElement.setWidth(scaledWidth);
                svgTextareaElement.setWeight(scaledWeight);
            }
            svgElement.scale(displayScale);
            svgElement.translate(displayTranslateX, displayTranslateY);
            invalidate();
        }
    }

    /**
     * Hides the context menu while a pinch is in progress; onScaleEnd shows it again for the same
     * current element.
     */
    @Override
    public void onScaleBegin() {
        if (drawer != null && (drawer.isSupportGestureDetect() || multipleTouch)
                && drawer.getCurrentSvgElement() != null) {
            pageControl.hideSelectContextMenu();
        }
    }

    @Override
    public void onScaleEnd() {
        if (drawer != null && (drawer.isSupportGestureDetect() || multipleTouch)
                && drawer.getCurrentSvgElement() != null) {
            showSelectMenu();
        }
    }

    @Override
    public void resetDrawer() {
        if (drawer != null) {
            drawer.reset();
        }
        invalidate();
    }

    @Override
    public ShapeDrawStyle getShapeDrawTool() {
        return shapeDrawStyle;
    }

    /**
     * All painting is delegated to the drawer; with no drawer, the layer paints nothing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (drawer != null) {
            drawer.draw(canvas);
        }
    }

    /**
     * Replays a multiple selection. It switches to the Select tool if needed, which creates a
     * fresh drawer, then loads the elements and shows the menu for them.
     */
    private void selectElements(List<SvgElement> elements) {
        pageControl.hideSelectContextMenu();
        if (!(drawer instanceof SelectDrawer)) {
            setShapeDrawTool(ShapeDrawStyle.Select);
        }
        drawer.reset();
        ((SelectDrawer) drawer).setSvgElements(elements);
        invalidate();
        showSelectMenu();
    }

    /**
     * Replays a single element: the drawer is reset, shows the element as selected, and the menu
     * is hidden and then shown again at the element's new bounds.
     */
    private void redrawElement(SvgElement svgElement) {
        pageControl.hideSelectContextMenu();
        drawer.reset();
        drawer.drawSelectedSvgElement(svgElement);
        invalidate();
        showSelectMenu();
    }

    /**
     * Undo and redo hand these copies, not the stored entries, to the drawer, so later edits act
     * on the copies.
     */
    private List<SvgElement> cloneElements(List<SvgElement> originalElements) {
        List<SvgElement> clonedElements = new ArrayList<>(originalElements.size());
        for (SvgElement element : originalElements) {
            clonedElements.add(element.cloneElement());
        }
        return clonedElements;
    }

    @Override
    public void addImage(String path) {
        Log.d("DrawLayer", "addImage() called with: path = [" + path + "]");
        // With the Sign tool, the image becomes the sign field's resource and no menu is shown.
        // With other tools, the drawer must be an ImageDrawerBase, which adds the image and then
        // shows the menu.
        if (shapeDrawStyle == ShapeDrawStyle.Sign) {
            ((SignDrawer) drawer).setResourcePath(path);
            invalidate();
        } else {
            ((ImageDrawerBase) drawer).addImage(path);
            invalidate();
            showSelectMenu();
        }
    }

    @Override
    public void clear() {
        if (drawer != null) {
            drawer.clear();
            textBuilder.setLength(0);
            invalidate();
        }
    }

    /**
     * Returns true only when the drawer reports the event as handled, so the caller can pass
     * unhandled touches on.
     */
    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        if (drawer != null) {
            final TouchResult result = drawer.onTouchEvent(event);
            if (result != null && result.mIsDrawRequired) {
                // The menu is updated only when something is selected: a current element or a
                // non-empty multiple selection, with a selectable drawer and a page control
                // present.
                if ((drawer.getCurrentSvgElement() != null || (drawer instanceof SelectDrawer
                        && ((SelectDrawer) drawer).getSvgElements() != null
                        && ((SelectDrawer) drawer).getSvgElements().size() > 0))
                        && pageControl != null && drawer.isSelectable()) {
                    if (result.mIsShowSelectContextMenu) {
                        showSelectMenu();
                    } else {
                        pageControl.hideSelectContextMenu();
                    }
                }
                // After a reset, the page coordinates of the sign element are read again, using
                // the same mapping as editSelectedElement.
                if (result.misReset) {
                    final SvgElement svgElement = getCurrentSvgElement();
                    if (svgElement != null) {
                        if (svgElement instanceof SvgImageElement) {
                            final SvgImageElement svgImageElement = (SvgImageElement) svgElement;
                            scaledX = svgImageElement.getX() * inverseScale + inverseTranslateX;
                            scaledY = svgImageElement.getY() * inverseScale + inverseTranslateY;
                            scaledWidth = svgImageElement.getWidth() * inverseScale;
                            scaledHeight = svgImageElement.getHeight() * inverseScale;
                        } else if (svgElement instanceof SVGTextareaElement) {
                            final SVGTextareaElement svgTextareaElement = (SVGTextareaElement) svgElement;
                            scaledX = svgTextareaElement.getX() * inverseScale + inverseTranslateX;
                            scaledY = svgTextareaElement.getY() * inverseScale + inverseTranslateY;
                            scaledWidth = svgTextareaElement.getWidth() * inverseScale;
                            scaledHeight = svgTextareaElement.getHeight() * inverseScale;
                            scaledWeight = svgTextareaElement.getWeight() * inverseScale;
                        }
                    }
                }
                // Redraws only the dirty rectangle when the drawer gives one; otherwise the whole
                // view is redrawn.
                if (result.mDirtyRect != null) {
                    invalidate(result.mDirtyRect);
                } else {
                    invalidate();
                }
            }
            if (result != null && result.mIsHandled) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the context menu for a single element at its bounds, after registering it as the
     * current element in AnnotationDataMgr. For a multiple selection, it shows the menu at the
     * selection rectangle with the Select style, the multiple flag and element type -1.
     */
    private void showSelectMenu() {
        if (pageControl != null && drawer != null) {
            if (drawer.getCurrentSvgElement() != null) {
                final RectF bounds = drawer.getCurrentSvgElement().getBounds();
                // An element whose bounds are all zero gets no menu.
                if (bounds.left == 0 && bounds.top == 0 && bounds.right == 0 && bounds.bottom == 0) {
                    return;
                }
                AnnotationDataMgr.getInstance().setCurrentElement(drawer.getCurrentSvgElement());
                pageControl.hideSelectContextMenu();
                pageControl.showSelectContextMenu(drawer.getCurrentSvgElement().getBounds(),
                        drawer.getCurrentSvgElement().getShapeDrawStyle(), false,
                        drawer.getCurrentSvgElement().getElementType());
            } else if (drawer instanceof SelectDrawer) {
                pageControl.showSelectContextMenu(((SelectDrawer) drawer).getDrawRectF(),
                        ShapeDrawStyle.Select, true, -1);
            }
        }
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle) {
        Log.d("DrawLayer",
                "setShapeDrawTool() called with: shapeDrawStyle = [" + shapeDrawStyle + "]");
        // Not triggered by a double tap, so choosing the Image tool opens the image picker.
        setShapeDrawTool(shapeDrawStyle, false);
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle, boolean isDoubleTapTriggered) {
        Log.d("DrawLayer",
                "setShapeDrawTool() called with: shapeDrawStyle = [" + shapeDrawStyle + "], isDoubleTapTriggered = [" + isDoubleTapTriggered + "]");
        // Clears the drawer but leaves shapeDrawStyle unchanged.
        if (shapeDrawStyle == ShapeDrawStyle.None) {
            drawer = null;
            return;
        }

        this.shapeDrawStyle = shapeDrawStyle;

        // Every call builds a new drawer, so the previous drawer's selection and state are
        // dropped. All cached settings are then copied into it.
        drawer = DrawerFactory.getDrawer(shapeDrawStyle);
        drawer.setDrawCallback(drawCallback);
        drawer.setSelectCallback(selectCallback);
        drawer.setMovableCallback(movableCallback);
        drawer.setStrokeColor(strokeColor);
        drawer.setStrokeWidth(strokeWidth);
        drawer.setFillColor(fillColor);
        drawer.setPageControl(pageControl);
        drawer.setFontSize(fontSize);
        drawer.setUndoable(this);
        if (drawableRect != null) {
            drawer.setDrawableRectF(drawableRect);
        }
        if (drawer.isSupportStokeSetting()) {
            if (pageControl != null) {
                pageControl.showStrokeSettingButton(strokeColor, strokeWidth);
            }
        }
        // A double tap can switch to the Image tool without opening the picker.
        if (!isDoubleTapTriggered && this.shapeDrawStyle == ShapeDrawStyle.Image) {
            pageControl.pickImage();
        }
    }

    @Override
    public void setStrokeColor(Integer color) {
        this.strokeColor = color;
        if (drawer != null) {
            drawer.setStrokeColor(color);
        }
    }

    @Override
    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        if (drawer != null) {
            drawer.setStrokeWidth(width);
        }
    }

    @Override
    public void setFillColor(Integer color) {
        this.fillColor = color;
        if (drawer != null) {
            drawer.setFillColor(color);
        }
    }

    @Override
    public void setFontSize(float size) {
        this.fontSize = size;
        if (drawer != null) {
            drawer.setFontSize(size);
        }
    }

    @Override
    public void setDrawCallback(DrawCallback callback) {
        this.drawCallback = callback;
        if (drawer != null) {
            drawer.setDrawCallback(callback);
        }
    }

    @Override
    public void setSelectCallback(SelectCallback selectCallback) {
        this.selectCallback = selectCallback;
        if (drawer != null) {
            drawer.setSelectCallback(selectCallback);
        }
    }

    @Override
    public void setMovableCallback(MovableCallback movableCallback) {
        this.movableCallback = movableCallback;
        if (drawer != null) {
            drawer.setMovableCallback(movableCallback);
        }
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        this.pageControl = pageControl;
        if (drawer != null) {
            drawer.setPageControl(pageControl);
        }
    }

    @Override
    public void setMultipleTouch(boolean multipleTouch) {
        this.multipleTouch = multipleTouch;
    }

    @Override
    public boolean onSingleTapConfirmed(float x1, float y1) {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isSupportGestureDetect() {
        if (drawer != null) {
            if (drawer instanceof SignDrawer) {
                return drawer.isSupportGestureDetect();
            } else {
                return drawer.isSupportGestureDetect();
            }
        }
        return false;
    }

    @Override
    public boolean doubleTap(float x1, float y1) {
        if (drawer != null && drawer.isSupportGestureDetect()) {
            boolean result = drawer.doubleTap(x1, y1);
            if (result) {
                invalidate(drawer.getCurrentSvgElement().getBoundsForRedraw());
            }
            return result;
        }
        return false;
    }

    @Override
    public boolean rotate(int degrees) {
        if (drawer != null && drawer.isSupportGestureDetect()) {
            boolean result = drawer.rotate(degrees);
            if (result) {
                invalidate(drawer.getCurrentSvgElement().getBoundsForRedraw());
            }
            return result;
        }
        return false;
    }

    @Override
    public boolean scaleTo(float newScale, float x, float y, float tradeOfPageScale) {
        if (drawer != null && drawer.isSupportGestureDetect()) {
            boolean result = drawer.scaleTo(newScale, x, y, tradeOfPageScale);
            if (result && drawer.getCurrentSvgElement() != null) {
                invalidate(drawer.getCurrentSvgElement().getBoundsForRedraw());
            }
            return result;
        }
        return false;
    }

    @Override
    public boolean scrollBy(float x, float y) {
        if (drawer != null && drawer.isSupportGestureDetect()) {
            boolean result = drawer.scrollBy(x, y);
            if (result) {
                if (!(drawer instanceof SelectDrawer)) {
                    invalidate(drawer.getCurrentSvgElement().getBoundsForRedraw());
                }
            }
            return result;
        }
        return false;
    }

    @Override
    public SvgElement getCurrentSvgElement() {
        if (drawer != null) {
            return drawer.getCurrentSvgElement();
        } else {
            return null;
        }
    }

    @Override
    public List<SvgElement> getCurrentSvgElements() {
        if (drawer instanceof SelectDrawer) {
            return ((SelectDrawer) drawer).getSvgElements();
        } else {
            return null;
        }
    }

    //for undo-redo
    @Override
    public void undo(int type, SvgElement data) {
        if (type == 0 || type == 1) {
            Log.e("DrawLayer", "undo: Unsupported type ADD or REMOVE");
        } else if (type == 2) {
            redrawElement(data.cloneElement());
        }
    }

    @Override
    public void undo(int type, List<SvgElement> data) {
        if (type == 0 || type == 1) {
            Log.e("DrawLayer", "undo: Unsupported type ADD or REMOVE");
        } else if (type == 2) {
            selectElements(cloneElements(data));
        }
    }

    @Override
    public void redo(int type, SvgElement data) {
        if (type == 0 || type == 1) {
            Log.e("DrawLayer", "undo: Unsupported type ADD or REMOVE");
        } else if (type == 2) {
            redrawElement(data.cloneElement());
        }
    }

    @Override
    public void redo(int type, List<SvgElement> data) {
        if (type == 0 || type == 1) {
            Log.e("DrawLayer", "undo: Unsupported type ADD or REMOVE");
        } else if (type == 2) {
            selectElements(cloneElements(data));
        }
    }

    @Override
    public boolean isPointValidForElement(MotionEvent event) {
        return drawer.isPointValidForElement(event);
    }
}
