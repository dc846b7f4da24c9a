/*
 * Shows one annotated page as a stack of overlaid layers (background image, committed SVG
 * elements, an active drawing layer, a layer for moving and editing text, and position comments).
 * It routes touch, selection, editing, signing and undo/redo between those layers and an
 * IPageControl. The background layer registers every other layer and this view as listeners for
 * its display matrix; this view keeps the inverse for mapping screen points back to page
 * coordinates and resizes four edge spacers to frame the drawn page. Editing moves an element from
 * the SVG layer into the draw layer, hiding the SVG copy, and the finish methods commit it back
 * before resetting the draw and movable layers. Much behaviour branches on the sign stage read
 * from the AnnotationDataMgr singleton, and undo history lives in the UndoRedoManager singleton.
 * Background images are decoded with downsampling, and tracked bitmaps are recycled when the view
 * leaves its window.
 */
package com.belrazo.binder.ui.annotation.pageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.graphics.BitmapCompat;

import com.am.svg.SVGTextareaElement;
import com.am.svg.SvgAudioBubbleElement;
import com.am.svg.SvgElement;
import com.am.svg.SvgImageElement;
import com.am.svg.SvgSignCheckboxElement;
import com.am.svg.SvgSignDateElement;
import com.am.svg.SvgSignatureElement;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.BackgroundLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.DrawLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.ILayer;
import com.belrazo.binder.ui.annotation.pageview.layer.MovableLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.SvgLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.SignDrawer;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoableAction;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.util.Log;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements the layer callbacks itself, so the draw, SVG and movable layers report drawing,
 * selection and movement back here, and it listens to the background layer's matrix.
 */
public class AnnotationView extends PageViewBase implements IAnnotationView,
        DrawCallback, SelectCallback, MovableCallback, ILayer.MatrixListener  {
    private static final String TAG = "AnnotationView";

    /**
     * Target allocation of 90 MiB that rescaleBitmap shrinks an oversized original toward; it sits
     * below MAX_BITMAP_SIZE, so a rescaled bitmap lands under the threshold that triggered the
     * rescale.
     */
    public static final double GOAL_BITMAP_SIZE = 90 * 1024 * 1024;

    /**
     * Allocation limit of 100 MiB above which a full-resolution background decoded in
     * showBackground is rescaled.
     */
    public static final int MAX_BITMAP_SIZE = 100 * 1024 * 1024;

    private SvgLayer svgLayer;
    private DrawLayer drawLayer;
    private MovableLayer movableLayer;
    private PositionCommentLayer positionCommentLayer;
    private BackgroundLayer backgroundLayer;

    private IPageControl pageControl;

    /**
     * Unrotated page size from setPageSize; a rotated showBackground derives the content size from
     * it.
     */
    private float pageWidth;
    private float pageHeight;

    /**
     * Page size after rotation: equal to the page size for 0 or 180 degrees, swapped for 90 or
     * 270, and mapped through the display matrix to find the page on screen.
     */
    private float contentWidth;
    private float contentHeight;

    /**
     * True once a second pointer has gone down in the current gesture; reset on the next
     * ACTION_DOWN.
     */
    private boolean isMultiTouch = false;

    /**
     * Zero-sized at first; onDisplayMatrixChanged sizes each one to the gap between the drawn page
     * and the matching view edge.
     */
    private View leftSpacer;
    private View topSpacer;
    private View rightSpacer;
    private View bottomSpacer;

    /**
     * Latest page-to-screen matrix from the background layer; null until the first change.
     */
    private Matrix displayMatrix;
    /**
     * Undoable layers keyed 1 to 3 (SVG, draw, movable), filled in initView.
     */
    private Map<Integer, Undoable> undoableLayers = new HashMap<>();

    /**
     * Inverse of displayMatrix, refreshed on every matrix change; it starts as identity, so
     * screen-to-page mapping changes nothing before the first change.
     */
    private Matrix invertedMatrix = new Matrix();

    /**
     * Id of the element last selected while the sign stage is 2; getCurrentElementId falls back to
     * it in that stage when nothing is being edited.
     */
    private String lastSelectedId;

    private EraseCallback eraseCallback = null;
    private MatrixChangedCallback matrixChangedCallback = null;

    private ModelCallback modelCallback;

    /**
     * Soft references to background bitmaps handed to the background layer, so releaseResources
     * can recycle any that are still reachable.
     */
    private List<SoftReference<Bitmap>> bitmapReferences = new ArrayList<>();

    /**
     * Every constructor ends in initView, so the layer stack exists before any setter is called.
     */
    public AnnotationView(Context context) {
        super(context);
        initView();
    }

    public AnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AnnotationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public AnnotationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    @Override
    public void setModelCallback(ModelCallback modelCallback) {
        this.modelCallback = modelCallback;
        svgLayer.setModelCallback(modelCallback);
    }

    /**
     * Builds the layer stack once; children are drawn in the order added, so the background is
     * drawn first, position comments last among the layers, and the spacers above them.
     */
    protected void initView() {

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        backgroundLayer = new BackgroundLayer(getContext());
        addView(backgroundLayer, lp);

        svgLayer = new SvgLayer(getContext());
        addView(svgLayer, lp);

        drawLayer = new DrawLayer(getContext());
        // The draw and movable layers stay hidden until annotation, a sign field or text editing
        // starts.
        drawLayer.setVisibility(GONE);
        addView(drawLayer, lp);

        movableLayer = new MovableLayer(getContext());
        movableLayer.setVisibility(GONE);
        addView(movableLayer, lp);

        positionCommentLayer = new PositionCommentLayer(getContext());
        addView(positionCommentLayer, lp);

        // Spacers start with zero size; only their gravity fixes which edge each one hugs.
        FrameLayout.LayoutParams left = new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT);
        left.gravity = Gravity.LEFT;

        FrameLayout.LayoutParams right = new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT);
        right.gravity = Gravity.RIGHT;

        FrameLayout.LayoutParams top = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0);
        top.gravity = Gravity.TOP;

        FrameLayout.LayoutParams bottom = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0);
        bottom.gravity = Gravity.BOTTOM;

        leftSpacer = new View(getContext());
        addView(leftSpacer, left);

        rightSpacer = new View(getContext());
        addView(rightSpacer, right);

        topSpacer = new View(getContext());
        addView(topSpacer, top);

        bottomSpacer = new View(getContext());
        addView(bottomSpacer, bottom);

        // Only these three layers are registered as undoable.
        undoableLayers.put(1, svgLayer);
        undoableLayers.put(2, drawLayer);
        undoableLayers.put(3, movableLayer);

        // Every overlay follows the background layer's zoom and pan, and this view listens too, so
        // it can keep the inverse matrix and spacers in step.
        backgroundLayer.addMatrixListener(svgLayer);
        backgroundLayer.addMatrixListener(drawLayer);
        backgroundLayer.addMatrixListener(movableLayer);
        backgroundLayer.addMatrixListener(positionCommentLayer);
        backgroundLayer.addMatrixListener(this);

        // mLayers is inherited; setPageSize and showBackground push page sizes to the layers in
        // this order.
        mLayers.add(drawLayer);

        mLayers.add(svgLayer);

        mLayers.add(backgroundLayer);

        mLayers.add(movableLayer);

        if (positionCommentLayer != null) mLayers.add(positionCommentLayer);

        // The draw layer gets its callbacks later, when annotation or a sign field starts.
        svgLayer.setSelectCallback(this);
        movableLayer.setSelectCallback(this);
    }

    @Override
    public void resetSuppMatrix() {
        backgroundLayer.resetSuppMatrix();
    }

    @Override
    public void onDisplayMatrixChanged(Matrix matrix) {
        this.displayMatrix = matrix;
        // Recomputed here so mapPoint can take touch points back to page coordinates.
        matrix.invert(invertedMatrix);

        RectF drawRect = new RectF();

        RectF bgRect = new RectF(0, 0, contentWidth, contentHeight);
        matrix.mapRect(drawRect, bgRect);

        // Publishes the on-screen page rectangle through the shared AnnotationDataMgr singleton.
        AnnotationDataMgr.getInstance().setDrawableRectF(drawRect);

        // The casts truncate toward zero; a negative gap, when the page is zoomed past an edge, is
        // clamped to zero by the setters.
        setViewWidth(leftSpacer, (int) drawRect.left);
        setViewWidth(rightSpacer, (int) (getWidth() - drawRect.right));
        setViewHeight(topSpacer, (int) drawRect.top);
        setViewHeight(bottomSpacer, (int) (getHeight() - drawRect.bottom));

        if (matrixChangedCallback != null) {
            matrixChangedCallback.onMatrixChanged(matrix);
        }
    }

    @Override
    public void onAudioBubbleSaved(BubbleTagData bubbleTagData) {
        Log.d(TAG, "onAudioBubbleSaved() called with: bubbleTagData = [" + bubbleTagData + "]");
        drawLayer.onAudioBubbleSaved(bubbleTagData);
        pageControl.showSelectContextMenu(drawLayer.getCurrentSvgElement().getBounds(),
                drawLayer.getCurrentSvgElement().getShapeDrawStyle(), false,
                drawLayer.getCurrentSvgElement().getElementType());
    }

    /**
     * Moves an element into editing: records its id in sign stage 2, hides its copy in the SVG
     * layer and hands it to the draw layer. A null element, such as one from a failed lookup by
     * id, is ignored.
     */
    private void selectElement(SvgElement svgElement) {
        if (svgElement != null) {
            if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                lastSelectedId = svgElement.getUniqueId();
            }
            // The UndoRedoManager flag is raised only for the hide call and cleared right after,
            // so the draw-layer edit that follows runs with it false.
            UndoRedoManager.getInstance().mIsUndoRedoAction = true;
            svgLayer.hideSvg(svgElement.getUniqueId(), true);
            UndoRedoManager.getInstance().mIsUndoRedoAction = false;

            drawLayer.editSelectedElement(svgElement);
        }
    }

    @Override
    public void editSelectedElement() {

        if (pageControl != null) {
            pageControl.hideSelectContextMenu();
        }

        SvgElement svgElement = drawLayer.getCurrentSvgElement();
        // Under the Select tool the tool first switches to the element's own style, both here and
        // in pageControl, and the element is handed to the draw layer again under that tool.
        if (drawLayer.getShapeDrawTool() == ShapeDrawStyle.Select) {
            drawLayer.setShapeDrawTool(svgElement.getShapeDrawStyle());
            pageControl.setShapeDrawTool(svgElement.getShapeDrawStyle());
            drawLayer.editSelectedElement(svgElement);
        }

        if (svgElement.getShapeDrawStyle() == ShapeDrawStyle.Text) {
            startEditText((SVGTextareaElement) svgElement);
        } else if (svgElement.getShapeDrawStyle() == ShapeDrawStyle.Signature) {
            pageControl.editSignature();
        } else if (svgElement.getShapeDrawStyle() == ShapeDrawStyle.AudioBubble) {
            pageControl.editAudioBubble(((SvgAudioBubbleElement) svgElement).getBubbleTagData());
        } else if (svgElement.getShapeDrawStyle() == ShapeDrawStyle.Sign) {
            // Sign elements branch on element type, and each case casts to the class it expects,
            // so the type codes must match the element classes.
            switch (svgElement.getElementType()) {
                case 60:
                    pageControl.editSignature();
                    break;
                // Type 80 is filled with today's date as formatted by pageControl and redrawn, and
                // the action bar button is refreshed because the signing state may have changed.
                case 80:
                    ((SvgSignDateElement) svgElement).setContents(
                            pageControl.formatDate(new Date()));
                    drawLayer.invalidate(svgElement.getBoundsForRedraw());
                    pageControl.showActionBarRightButton(isAllElementSigned());
                    break;
                case 90:
                    startEditText((SVGTextareaElement) svgElement);
                    break;
                case 70:
                    pageControl.editInitials();
                    break;
                // Type 100 toggles its checked state on every call, so two calls restore it; the
                // menu reopens at the same bounds.
                case 100:
                    ((SvgSignCheckboxElement) svgElement).setChecked(
                            !((SvgSignCheckboxElement) svgElement).isChecked());
                    drawLayer.invalidate(svgElement.getBoundsForRedraw());
                    pageControl.showSelectContextMenu(svgElement.getBounds(),
                            svgElement.getShapeDrawStyle(), false,
                            svgElement.getElementType());
                    pageControl.showActionBarRightButton(isAllElementSigned());
                    break;
                // Other sign types do nothing.
                default:
                    break;
            }
        }
    }

    @Override
    public boolean selectElementByXY(float x, float y) {
        SvgElement svgElement =
                svgLayer.selectElementByXY(x, y, drawLayer.getShapeDrawTool());
        Log.d(TAG, "selectElementByXY: selected element is " + svgElement);
        if (svgElement != null) {
            onDrawFinished();

            selectElement(svgElement);
            UserObject signee =
                    AnnotationDataMgr.getInstance().getSignee(svgElement.getUniqueId());
            // In sign stage 1, tapping an element assigned to a different signee makes that signee
            // the assignee, updates the signer display and redraws.
            if (signee != null
                    && !signee.equals(AnnotationDataMgr.getInstance().getAssignee())
                    && AnnotationDataMgr.getInstance().getSignStage() == 1) {
                AnnotationDataMgr.getInstance().setAssignee(signee);
                pageControl.updateSigner();
                invalidate();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void selectElementByRect(RectF rectF) {
        List<SvgElement> elements =
                svgLayer.selectElementsByRect(rectF, drawLayer.getShapeDrawTool());
        if (elements != null && !elements.isEmpty()) {

            UndoRedoManager.getInstance().mIsUndoRedoAction = true;
            for (SvgElement element : elements) {
                svgLayer.hideSvg(element.getUniqueId(), true);
            }
            UndoRedoManager.getInstance().mIsUndoRedoAction = false;

            drawLayer.editSelectedElement(elements);
        }
    }

    @Override
    public void onDrawFinished() {
        if (drawLayer.getCurrentSvgElement() != null) {
            finishElement(drawLayer.getCurrentSvgElement());
        } else if (drawLayer.getCurrentSvgElements() != null
                && drawLayer.getCurrentSvgElements().size() > 0) {
            finishElements(drawLayer.getCurrentSvgElements());
        }
    }

    /**
     * Commits like onDrawFinished but reports completion. For one element the callback goes to the
     * SVG layer's add, for a list it runs right after the commit, and with nothing selected it is
     * never called.
     */
    public void onDrawFinished(final Interactor.Callback<Void> callback) {
        if (drawLayer.getCurrentSvgElement() != null) {
            finishElementWithCallback(drawLayer.getCurrentSvgElement(), callback);
        } else if (drawLayer.getCurrentSvgElements() != null
                && drawLayer.getCurrentSvgElements().size() > 0) {
            finishElements(drawLayer.getCurrentSvgElements());
            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    @Override
    public void onSignatureSaved(String localPath) {
        SvgElement svgElement = drawLayer.getCurrentSvgElement();
        if (svgElement != null && svgElement instanceof SvgSignatureElement) {
            if (TextUtils.isEmpty(localPath)) {
                // delete signature hide
                if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                    String id = svgElement.getUniqueId();
                    drawLayer.resetDrawer();
                    svgLayer.removeSvg(id);
                } else if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                    // In sign stage 2 the element is kept but emptied: its links are cleared and
                    // its box is reshaped to the SignDrawer aspect ratio before it is committed.
                    svgElement.setCacheLargeResourceForRedraw(false);
                    ((SvgImageElement) svgElement).setLocalLink(null);
                    ((SvgImageElement) svgElement).setHref(null);

                    float w = ((SvgImageElement) svgElement).getWidth();
                    float h = ((SvgImageElement) svgElement).getHeight();

                    // Example: if w is 1.5 times SIGN_WIDTH and h is 1.2 times SIGN_HEIGHT, ratio
                    // is 1.5 and the box becomes 1.5 times both, so it takes the sign shape while
                    // covering the old box on each side.
                    float ratio = Math.max(w / SignDrawer.SIGN_WIDTH, h / SignDrawer.SIGN_HEIGHT);
                    ((SvgImageElement) svgElement).setWidth(ratio * SignDrawer.SIGN_WIDTH);
                    ((SvgImageElement) svgElement).setHeight(ratio * SignDrawer.SIGN_HEIGHT);

                    svgElement.generatePath();

                    onDrawFinished();
                }
            } else {
                // A new image: the local file is shown, and the server name is derived from its
                // file name. Large-resource caching is off while the path is regenerated and is
                // switched on again afterwards.
                svgElement.setCacheLargeResourceForRedraw(false);
                ((SvgImageElement) svgElement).setLocalLink(localPath);
                ((SvgImageElement) svgElement).setHref(
                        SignUtils.getNameForServer(new File(localPath).getName()));

                svgElement.generatePath();
                svgElement.setCacheLargeResourceForRedraw(true);

                drawLayer.invalidate(svgElement.getBoundsForRedraw());

                pageControl.showSelectContextMenu(drawLayer.getCurrentSvgElement().getBounds(),
                        drawLayer.getCurrentSvgElement().getShapeDrawStyle(), false,
                        drawLayer.getCurrentSvgElement().getElementType());
            }

            // Runs for every signature element, whether its image was set or cleared.
            pageControl.showActionBarRightButton(isAllElementSigned());
        }
    }

    @Override
    public void setPrimary(boolean isPrimary) {
        if (isPrimary) {
            if (svgLayer != null) {
                svgLayer.invalidate();
            }
        }
    }

    @Override
    public float getScale() {
        return svgLayer.getScale();
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle) {
        Log.d(TAG, "setShapeDrawTool() called with: shapeDrawStyle = [" + shapeDrawStyle + "]");
        onDrawFinished();
        if (pageControl != null) {
            pageControl.hideSelectContextMenu();
        }
        drawLayer.setShapeDrawTool(shapeDrawStyle);
    }

    @Override
    public void setFillColor(Integer fillColor) {
        if (drawLayer != null) {
            drawLayer.setFillColor(fillColor);
        }
    }

    @Override
    public void setStrokeColor(Integer strokeColor) {
        //empty implementation
    }

    @Override
    public void setColor(int color) {
        if (drawLayer != null) {
            if (drawLayer.getShapeDrawTool() == ShapeDrawStyle.ArrowLine) {
                drawLayer.setFillColor(color);
                drawLayer.setStrokeColor(color);
            } else {
                drawLayer.setStrokeColor(color);
                drawLayer.setFillColor(null);
            }
        }
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        if (drawLayer != null) {
            drawLayer.setStrokeWidth(strokeWidth);
        }
    }

    @Override
    public boolean isElementSelected() {
        return drawLayer != null && (drawLayer.getCurrentSvgElement() != null
                || (drawLayer.getCurrentSvgElements() != null
                && drawLayer.getCurrentSvgElements().size() > 0));
    }

    @Override
    public void deleteSelectedElement() {
        SvgElement svgElement = drawLayer.getCurrentSvgElement();
        if (svgElement != null) {
            // An element with no id is only cleared from the draw layer, ending a visible movable
            // edit; one with an id is also removed from the SVG layer.
            if (svgElement.getUniqueId() == null) {
                drawLayer.clear();
                if (movableLayer.getVisibility() == View.VISIBLE) {
                    movableLayer.doneEdit();
                }
            } else {
                drawLayer.clear();
                svgLayer.removeSvg(svgElement.getUniqueId());
            }
        } else if (drawLayer.getShapeDrawTool() == ShapeDrawStyle.Select) {
            List<SvgElement> elementList = drawLayer.getCurrentSvgElements();
            if (elementList != null && elementList.size() > 0) {
                List<String> idList = new ArrayList<>(elementList.size());
                for (SvgElement element : elementList) {
                    idList.add(element.getUniqueId());
                }

                svgLayer.removeSvg(idList);
            }
        }

        pageControl.hideSelectContextMenu();
        drawLayer.resetDrawer();

        // Sign stages 1 and 4 refresh the action bar button, since a deletion can change whether
        // everything is signed.
        if (AnnotationDataMgr.getInstance().getSignStage() == 1
                || AnnotationDataMgr.getInstance().getSignStage() == 4) {
            pageControl.showActionBarRightButton(isAllElementSigned());
        }
    }

    @Override
    public void startEditText(SVGTextareaElement svgElement) {
        UndoRedoManager.getInstance().mIsUndoRedoAction = true;
        svgLayer.hideSvg(svgElement.getUniqueId(), true);
        UndoRedoManager.getInstance().mIsUndoRedoAction = false;

        if (AnnotationDataMgr.getInstance().getSignStage() != 4) {
            drawLayer.setVisibility(View.INVISIBLE);
        }

        movableLayer.setVisibility(View.VISIBLE);
        movableLayer.setDrawCallback(this);

        pageControl.hideSelectContextMenu();
        movableLayer.startEditText(svgElement);
    }

    @Override
    public void doneSelectedElement() {
        onDrawFinished();
        pageControl.hideSelectContextMenu();
        drawLayer.resetDrawer();

        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            pageControl.showActionBarRightButton(isAllElementSigned());
        }
    }

    @Override
    public void doneSelectedElement(Interactor.Callback<Void> callback) {
        onDrawFinished(callback);
        pageControl.hideSelectContextMenu();
        drawLayer.resetDrawer();

        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            pageControl.showActionBarRightButton(isAllElementSigned());
        }
    }

    @Override
    public void doneEditText() {
        drawLayer.setVisibility(View.VISIBLE);
        onDrawFinished();
    }

    @Override
    public void refreshEditText() {
        movableLayer.refreshEditText(false);
    }

    @Override
    public void setTextTagData(TextTagData textTagData) {
        drawLayer.setTextTagData(textTagData);
        if (drawLayer.getCurrentSvgElement() != null) {
            refreshEditText();
        }
    }

    @Override
    public void setFontSize(float fontSize) {
        if (drawLayer != null) {
            drawLayer.setFontSize(fontSize);
        }
    }

    @Override
    public boolean isMovableLayerVisible() {
        return movableLayer != null && movableLayer.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isAllElementSigned() {

        String uniqueId = null;
        if (AnnotationDataMgr.getInstance().getSignStage() == 1
                && drawLayer.getCurrentSvgElement() != null) {
            return true;
        }

        if (drawLayer.getCurrentSvgElement() != null) {
            uniqueId = drawLayer.getCurrentSvgElement().getUniqueId();
        }

        if (pageControl.isAllElementSigned(uniqueId)) {
            if (drawLayer.getCurrentSvgElement() != null) {
                return drawLayer.getCurrentSvgElement().isLocalSigned();
            }

            return true;
        }
        return false;
    }

    @Override
    public void addImage(String path) {
        drawLayer.addImage(path);
    }

    @Override
    public void addSignField(int signFieldType, float width, float height, float startX,
                             float startY) {
        drawLayer.setVisibility(VISIBLE);
        drawLayer.setDrawCallback(this);
        drawLayer.setSelectCallback(this);
        drawLayer.addSignField(signFieldType, width, height, startX, startY);
    }

    @Override
    public void addSvg(String id, int elementType, String svg) {
        addSvg(id, elementType, svg, false);
    }

    @Override
    public void addSvg(String id, int elementType, String svg, boolean localSigned) {
        Log.i(TAG, "SVG CRUD: addSvg() called with: id = {}, elementType = {}, svgTag = {}", id,
                elementType, svg);
        svgLayer.setVisibility(View.VISIBLE);
        boolean newAdded = false;
        if (localSigned) {
            newAdded = svgLayer.addSvg(id, elementType, svg, true);
        } else {
            newAdded = svgLayer.addSvg(id, elementType, svg);
        }
        Log.i(TAG,
                "addSvg: newAdded = {} id = {} svgTag = {}", newAdded, id, svg);
        if (newAdded && SignUtils.isSignElement(elementType)
                && elementType != 90
                && AnnotationDataMgr.getInstance().getSignStage() == 2) {
            selectElementById(id);
        }
    }

    @Override
    public void showBackground(InputStream is) {
        backgroundLayer.setImageBitmapResetBase(BitmapFactory.decodeStream(is), true);
    }

    @Override
    public void showBackground(Bitmap bitmap) {
        bitmapReferences.add(new SoftReference<>(bitmap));
        backgroundLayer.setImageBitmapResetBase(bitmap, true);
    }

    @Override
    public void showBackground(Bitmap bitmap, boolean changeSize) {
        bitmapReferences.add(new SoftReference<>(bitmap));
        backgroundLayer.setImageBitmapResetBase(bitmap, changeSize);
    }

    @Override
    public void showBackground(Bitmap bitmap, int rotate, boolean changeSize) {
        bitmapReferences.add(new SoftReference<>(bitmap));
        backgroundLayer.setImageBitmapResetBase(bitmap, changeSize, rotate);
    }

    @Override
    public void showBackground(String path) {
        if (!TextUtils.isEmpty(path)) {
            backgroundLayer.setImageBitmapResetBase(decodeScaledBitmap(path, 1024, 1024, true),
                    true);
        } else {
            if (pageWidth == 0 || pageHeight == 0) {
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap((int) pageWidth, (int) pageHeight, Bitmap.Config.ARGB_8888);
            backgroundLayer.setImageBitmapResetBase(bitmap, true);
        }
    }

    @Override
    public void showBackground(final String path, final int rotate, final boolean isGif,
                               final boolean isOriginal) {
        Log.d(TAG, "showBackground() called with: path = [" + path + "], rotation = ["
                +
                rotate + "]], isGif = [" + isGif + "]");
        // Example: an 800 x 600 page rotated 90 degrees gets 600 x 800 content, while 180 keeps
        // 800 x 600.
        if (rotate % 180 == 0) {
            contentWidth = pageWidth;
            contentHeight = pageHeight;
        } else {
            contentWidth = pageHeight;
            contentHeight = pageWidth;
        }
        for (ILayer layer : mLayers) {
            layer.setPageSize(contentWidth, contentHeight);
        }
        // A GIF first gets an ALPHA_8 placeholder of the final size, so size and matrix are set
        // synchronously; Glide then loads the animation into the background layer.
        if (isGif) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Only the bounds are read. For a 4000 x 3000 file the sample size is 4, so the target
            // is 1000 x 750. Unreadable bounds fall back to the page size.
            readBitmapBounds(path, opts);
            int destWidth = 0;
            int destHeight = 0;
            if (opts.outWidth > 0 && opts.outHeight > 0) {
                int inSampleSize = calculateInSampleSize(opts.outWidth, opts.outHeight, 1024,
                        1024);
                destWidth = opts.outWidth / inSampleSize;
                destHeight = opts.outHeight / inSampleSize;
            } else {
                destWidth = (int) pageWidth;
                destHeight = (int) pageHeight;
            }
            // create a placeholder image
            Bitmap bitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ALPHA_8);
            bitmapReferences.add(new SoftReference<>(bitmap));
            backgroundLayer.setImageBitmapResetBase(bitmap, true, rotate);
            showBackgroundAsGif(path, destWidth, destHeight);

            // Reselects the element being edited, if there is one, now that the background has
            // changed.
            if (!TextUtils.isEmpty(getCurrentElementId()) && svgLayer != null) {
                SvgElement svgElement = svgLayer.getElementById(getCurrentElementId());
                selectElement(svgElement);
            }
        } else {
            // Still images decode on a background thread, and the result is applied in
            // onPostExecute on the UI thread.
            new AsyncTask<String, Void, Bitmap>() {
                @Override
                protected android.graphics.Bitmap doInBackground(String... params) {
                    Bitmap bitmap = null;
                    // The original decode keeps full resolution unless the allocation exceeds 100
                    // MiB; otherwise the image is downsampled toward 1024 by 1024. Either decode
                    // returns null on out-of-memory.
                    if (isOriginal) {
                        bitmap = decodeBitmap(path);
                        if (bitmap != null) {
                            int byteCount = BitmapCompat.getAllocationByteCount(bitmap);
                            if (byteCount > MAX_BITMAP_SIZE) {
                                Log.d(TAG, "showBackground() original image too large, rescale");
                                bitmap = rescaleBitmap(bitmap);
                            }
                        }
                    } else {
                        bitmap = decodeScaledBitmap(path, 1024, 1024, true);
                    }
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    // The SVG and comment layers become visible only once the image arrives.
                    if (svgLayer != null) {
                        svgLayer.setVisibility(View.VISIBLE);
                    }
                    if (positionCommentLayer != null) {
                        positionCommentLayer.setVisibility(View.VISIBLE);
                    }
                    bitmapReferences.add(new SoftReference<>(bitmap));
                    // changeSize is false here, unlike for the GIF placeholder.
                    backgroundLayer.setImageBitmapResetBase(bitmap, false, rotate);
                    if (!TextUtils.isEmpty(getCurrentElementId()) && svgLayer != null) {
                        SvgElement svgElement = svgLayer.getElementById(getCurrentElementId());
                        selectElement(svgElement);
                    }
                }
            }.execute(path);
        }
    }

    /**
     * Loads the GIF with Glide at the given size after 80 ms, skipping the memory cache. The
     * Handler binds to the calling thread's looper, so the caller's thread must have one.
     */
    public void showBackgroundAsGif(final String path, final int width, final int height) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Glide.with(getContext())
                        .load(path)
                        .apply(RequestOptions.overrideOf(width, height).skipMemoryCache(true))
                        .into(backgroundLayer);
            }
        }, 80);
    }

    @Override
    public void stopAnnotation(boolean saveData) {
        Log.i(TAG, "stopAnnotation() called with: save = {}", saveData);

        if (saveData) {
            onDrawFinished();
        }
        drawLayer.setVisibility(View.GONE);
        UndoRedoManager.getInstance().reset();
        mEditMode = false;
    }

    @Override
    public void setPageSize(float pageWidth, float pageHeight) {
        Log.d(TAG, "setPageSize: " + pageWidth + ", " + pageHeight);
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        contentWidth = pageWidth;
        contentHeight = pageHeight;
        for (ILayer layer : mLayers) {
            layer.setPageSize(contentWidth, contentHeight);
        }
    }

    @Override
    public boolean isScaled() {
        return backgroundLayer.isScaled();
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        Log.w(TAG, "setPageControl pageControl=" + pageControl);
        this.pageControl = pageControl;
        drawLayer.setPageControl(pageControl);
        svgLayer.setPageControl(this.pageControl);
        movableLayer.setPageControl(this.pageControl);
        positionCommentLayer.setPageControl(this.pageControl);
        UndoRedoManager.getInstance().setPageControl(pageControl);
    }

    @Override
    public String getCurrentElementId() {
        if (drawLayer != null && drawLayer.getCurrentSvgElement() != null) {
            return drawLayer.getCurrentSvgElement().getUniqueId();
        }
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            return lastSelectedId;
        }
        return null;
    }

    @Override
    public void bringSelectedElementToFront() {
        String id = drawLayer.getCurrentSvgElement().getUniqueId();
        onDrawFinished();
        svgLayer.bringToFront(id);
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {

        // getAction() is not masked, so a pointer going down with index 0 matches
        // ACTION_POINTER_DOWN, and a second finger with index 1 matches ACTION_POINTER_2_DOWN.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isMultiTouch = false;
        } else if (
                event.getAction() == MotionEvent.ACTION_POINTER_DOWN
                        ||
                        event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
            isMultiTouch = true;
        }
        drawLayer.setMultipleTouch(isMultiTouch);
        // In edit mode the base class sees the event only when the draw layer allows gestures or
        // the touch misses the edited element, and never while the movable layer is shown.
        if (mEditMode) {
            if ((drawLayer.isSupportGestureDetect() || !drawLayer.isPointValidForElement(event))
                    && movableLayer.getVisibility() != View.VISIBLE) {
                super.handleTouchEvent(event);
                detectGeneralGesture(event);
            }
            // Single-touch events go to the draw layer and its result is returned; multi-touch
            // events are reported as consumed.
            if (!isMultiTouch && drawLayer != null) {
                return drawLayer.handleTouchEvent(event);
            }
            return true;
        } else {
            super.handleTouchEvent(event);
            detectGeneralGesture(event);
            return false;
        }
    }

    @Override
    public void deleteSvg(String id) {
        Log.i(TAG, "SVG CRUD: deleteSvg() called with: id = {}", id);
        svgLayer.removeSvg(id, true);
        if (movableLayer != null && 4 == AnnotationDataMgr.getInstance().getSignStage()) {
            movableLayer.doneEdit();
        }
    }

    public void deleteAllSvgs() {
        Log.d(TAG, "SVG CRUD: deleteAllSvgs() called");
        svgLayer.removeAllSvgs();
    }

    @Override
    public void selectElementById(String id) {
        if (svgLayer != null) {
            SvgElement svgElement = svgLayer.getElementById(id);

            if (svgElement != null) {
                RectF svgRect = svgElement.getBounds();

                // The view's rectangle in window coordinates is compared with the element's
                // bounds.
                int[] coord = new int[2];
                getLocationInWindow(coord);
                RectF rect =
                        new RectF(coord[0], coord[1], coord[0] + getWidth(),
                                coord[1] + getHeight());

                // Overflow on the left or top gives a negative delta; overflow on the right or
                // bottom is checked afterwards and replaces it, so it wins when both apply.
                float dx = 0;
                if (svgRect.left < rect.left) {
                    dx = svgRect.left - rect.left;
                }

                float dy = 0;
                if (svgRect.top < rect.top) {
                    // The toolbar height is added when the element sits above the view. Example:
                    // view top 100, element top 40 and toolbar 56 give dy = -4, which becomes a
                    // scroll of +4 below.
                    dy = svgRect.top - rect.top + pageControl.getToolBarHeight();
                }

                if (svgRect.right > rect.right) {
                    dx = svgRect.right - rect.right;
                }

                if (svgRect.bottom > rect.bottom) {
                    // The sign bar height is added at the bottom in the same way.
                    dy = svgRect.bottom - rect.bottom + pageControl.getSignBarHeight();
                }

                // The deltas are negated for scrollBy; an element inside the rectangle causes no
                // scroll.
                if (dx != 0 || dy != 0) {
                    dx = -dx;
                    dy = -dy;
                    backgroundLayer.scrollBy(dx, dy);
                }

                svgElement = svgLayer.getElementById(id);

                selectElement(svgElement);

                // In sign stage 2, a type 100 element (the type editSelectedElement treats as a
                // checkbox) is committed straight after selection.
                if (svgElement.getElementType() == 100
                        && AnnotationDataMgr.getInstance().getSignStage() == 2) {
                    doneSelectedElement();
                }
            } else {
                Log.w(TAG, "selectElementById: Can't select element by ID = {}", id);
            }
        }
    }

    @Override
    public void invalidateDrawLayer() {
        if (drawLayer != null) {
            drawLayer.invalidate();
        }
    }

    @Override
    public void invalidateSvgLayer() {
        if (svgLayer != null) {
            svgLayer.invalidate();
        }
    }

    @Override
    public void loadResourceForElement(final String id) {
        if (svgLayer != null) {
            svgLayer.loadResourceForElement(id, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String localPath) {

                    if (drawLayer != null && !TextUtils.isEmpty(localPath)) {
                        SvgElement svgElement = drawLayer.getCurrentSvgElement();
                        if (svgElement != null && id.equals(svgElement.getUniqueId())
                                && svgElement instanceof SvgImageElement) {
                            ((SvgImageElement) svgElement).setLocalLink(localPath);
                            svgElement.generatePath();
                        }
                        drawLayer.invalidate();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG,
                            "loadResourceForElement - onError() called with: errorCode = {}, " +
                                    "message = {}",
                            errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void mapPoint(float[] points, boolean forMoveElement) {
        if (displayMatrix != null && forMoveElement) {
            displayMatrix.mapPoints(points);
        }

        if (invertedMatrix != null && !forMoveElement) {
            invertedMatrix.mapPoints(points);
        }
    }

    @Override
    public void showPositionComments(final List<BinderPositionComment> commentList) {
        if (positionCommentLayer != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    positionCommentLayer.showPositionComments(commentList);
                }
            });
        }
    }

    @Override
    public void showCreatePositionComment(final float x, final float y) {
        if (positionCommentLayer != null) {
            if (positionCommentLayer.getVisibility() != View.VISIBLE) {
                positionCommentLayer.setVisibility(View.VISIBLE);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    positionCommentLayer.showCreatePositionComment(x, y);
                }
            });
        }
    }

    public void setPositionCommentDragListener(PositionCommentLayer.PositionCommentDragListener
                                                       positionCommentDragListener) {
        if (positionCommentLayer != null) {
            positionCommentLayer.setPositionCommentDragListener(positionCommentDragListener);
        }
    }

    /**
     * Zooms until the page fills the view in both directions, then scrolls to center a comment at
     * page coordinates (x, y); before the first matrix change it does nothing.
     */
    public void showPositionCommentForPreview(final int x, final int y) {
        if (displayMatrix == null) {
            return;
        }
        final int viewWidth = getWidth();
        final int viewHeight = getHeight(); //the width and height of annotation view

        // get the display rect (original size) of the page
        float scaleX = viewWidth / pageWidth;
        float scaleY = viewHeight / pageHeight;
        float scale = Math.min(scaleX, scaleY);

        float pageScaledWidth = scale * pageWidth;
        float pageScaledHeight = scale * pageHeight;

        // get the scale
        float scaleRatio = Math.max(viewWidth / pageScaledWidth, viewHeight / pageScaledHeight);
        float previewHeight = scaleRatio * pageScaledHeight;

        // scale the page
        backgroundLayer.scaleTo(scaleRatio,
                pageScaledWidth / 2, pageScaledHeight / 2, 0);

        // The comment position is mapped to screen coordinates with the display matrix.
        final float[] point = new float[]{x, y};
        displayMatrix.mapPoints(point);

        // scroll the page so the preview comment is in the middle of the screen
        if (pageScaledWidth * scaleRatio > viewWidth + 1) {
            // In the example, the zoomed width of 1440 exceeds 1081, so the page scrolls
            // horizontally by 540 minus the mapped x.
            backgroundLayer.scrollBy(pageScaledWidth / 2 - point[0], 0);
        }
        // In the example, previewHeight 1920 does not exceed 1921, so there is no vertical scroll;
        // the extra pixel absorbs float rounding when the page exactly fills the view.
        if (previewHeight > viewHeight + 1) {
            backgroundLayer.scrollBy(0, pageScaledHeight / 2 - point[1]);
        }
    }

    /**
     * Switches the comment layer to preview mode, then after 500 ms shows only this comment and
     * centers it.
     */
    public void showPositionCommentForPreview(final BinderPositionComment binderPositionComment) {
        positionCommentLayer.setPreviewMode(true);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                showPositionComments(Arrays.asList(binderPositionComment));
                showPositionCommentForPreview(binderPositionComment.getX(), binderPositionComment.getY());
            }
        }, 500);
    }

    @Override
    public void selectPosition(MotionEvent e1) {
        movableLayer.selectPosition(e1);
    }

    @Override
    public void startAnnotationWithShapeDrawTool(ShapeDrawStyle mCurrentShape) {
        Log.d(TAG, "startAnnotationWithShapeDrawTool() called with: tool = ["
                + mCurrentShape + "]");
        drawLayer.setVisibility(View.VISIBLE);
        if (mCurrentShape != ShapeDrawStyle.None) {
            drawLayer.setShapeDrawTool(mCurrentShape);
        }
        drawLayer.setDrawCallback(this);
        drawLayer.setSelectCallback(this);
        drawLayer.setMovableCallback(this);
        mEditMode = true;
    }

    @Override
    public void doubleTapSelect(SvgElement svgElement) {
        if (drawLayer.getShapeDrawTool() != ShapeDrawStyle.Select) {
            return;
        }

        if (!mEditMode) {
            drawLayer.setVisibility(View.VISIBLE);
            drawLayer.setDrawCallback(this);
            drawLayer.setSelectCallback(this);
            drawLayer.setMovableCallback(this);
        }

        if (drawLayer.getCurrentSvgElement() != null) {
            onDrawFinished();
        }

        // Unlike in selectElement, the hide here runs without raising the UndoRedoManager flag.
        svgLayer.hideSvg(svgElement.getUniqueId(), true);

        drawLayer.setShapeDrawTool(svgElement.getShapeDrawStyle(), true);
        drawLayer.editSelectedElement(svgElement);

        pageControl.setShapeDrawTool(svgElement.getShapeDrawStyle());

        // Edit mode is set on a later message rather than now, so the event being dispatched still
        // takes the non-edit branch of handleTouchEvent.
        post(new Runnable() {
            @Override
            public void run() {
                mEditMode = true;
            }
        });
    }

    @Override
    public void undo() {
        Log.d(TAG, "undo() called with: ");
        UndoRedoManager.getInstance().mIsUndoRedoAction = true;

        UndoableAction undoableAction = UndoRedoManager.getInstance().getLastUndo();
        if (undoableAction != null && undoableAction.mLayer == svgLayer) {
            onDrawFinished();
        }

        UndoRedoManager.getInstance().undo();
    }

    @Override
    public void redo() {
        Log.d(TAG, "redo() called with: ");
        UndoRedoManager.getInstance().mIsUndoRedoAction = true;

        UndoableAction undoableAction = UndoRedoManager.getInstance().getLastRedo();
        if (undoableAction != null && undoableAction.mLayer == drawLayer
                && drawLayer.getCurrentSvgElement() == null) {
            svgLayer.hideSvg(undoableAction.mNewSvgElement.getUniqueId(), true);
        }

        UndoRedoManager.getInstance().redo();
    }

    @Override
    public void showSoftInput() {
        movableLayer.showSoftInput();
    }

    @Override
    public void hideSoftInput() {
        movableLayer.hideSoftInput();
    }

    @Override
    public int[] getBitmapSizeForPDFRender() {
        RectF rect = new RectF(0, 0, contentWidth, contentHeight);
        displayMatrix.mapRect(rect);
        int size[] = new int[2];
        size[0] = (int) rect.width();
        size[1] = (int) rect.height();
        return size;
    }

    public void setEraseCallback(EraseCallback eraseCallback) {
        this.eraseCallback = eraseCallback;
    }

    @Override
    public void eraseElementById(String id) {
        svgLayer.removeSvg(id);
    }

    @Override
    public void eraseElementByXY(float x, float y) {
        SvgElement svgElement = svgLayer.selectElementByXY(x, y, drawLayer.getShapeDrawTool());
        if (svgElement != null) {
            String id = svgElement.getUniqueId();
            svgLayer.removeSvg(id);
        }

        if (eraseCallback != null) {
            float[] point = new float[]{x, y};
            mapPoint(point, false);
            Log.d(TAG, "eraseElementByXY: " + x + ", " + y + " -> " + point[0] + ", " + point[1]);
            eraseCallback.onPointErased(point[0], point[1]);
        }
    }

    public void setMatrixChangedCallback(MatrixChangedCallback matrixChangedCallback) {
        this.matrixChangedCallback = matrixChangedCallback;
    }

    /**
     * A negative size is clamped to zero; each call sets new layout params and redraws this view.
     */
    private void setViewWidth(View view, int width) {
        if (width < 0) {
            width = 0;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
        invalidate();
    }

    private void setViewHeight(View view, int height) {
        if (height < 0) {
            height = 0;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
        invalidate();
    }

    @Override
    public void idMap(String localId, String globalId) {
        svgLayer.idMap(localId, globalId);
        UndoRedoManager.getInstance().idMap(localId, globalId);
    }

    /**
     * Scales both sides by the square root of the goal over the current byte count, since
     * allocation grows with area. Example: 8192 x 5120 ARGB_8888 is 160 MiB, so the scale is
     * sqrt(90/160) = 0.75, giving 6144 x 3840 at 90 MiB.
     */
    private Bitmap rescaleBitmap(Bitmap bitmap) {
        int byteCount = BitmapCompat.getAllocationByteCount(bitmap);
        double scale = Math.sqrt(GOAL_BITMAP_SIZE / byteCount);

        int newWidth = (int) ((double) bitmap.getWidth() * scale);
        int newHeight = (int) ((double) bitmap.getHeight() * scale);

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Fills only outWidth and outHeight without decoding pixels; a failed read leaves them
     * non-positive, which the GIF path checks.
     */
    private void readBitmapBounds(String path, BitmapFactory.Options options) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
    }

    /**
     * Picks a power-of-two sample size. It first takes the largest size that keeps both halved
     * sides above the request, then doubles while the estimated pixel count exceeds twice the
     * requested area, then halves once if that estimate is at or below 85 percent of the cap.
     * Images within the request get 1.
     */
    private static int calculateInSampleSize(int width, int height,
                                              int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
            // Example: 4000 x 3000 against 1024 x 1024 reaches 2 in the first loop; 6,000,000
            // pixels then halve to 1,500,000 as the size goes to 8, which is under the cap of
            // 2,097,152 and under 85 percent of it, so 4 is returned.
            long totalPixels = width * height / inSampleSize;
            final long totalReqPixelsCap = reqWidth * reqHeight * 2;
            while (totalPixels > totalReqPixelsCap) {
                totalPixels /= 2;
                inSampleSize *= 2;
            }
            double factor = 0.85;
            if (totalPixels <= (long) (totalReqPixelsCap * factor)) {
                inSampleSize /= 2;
            }
            // Example: 1500 x 500 runs neither loop, and 750,000 is under 85 percent of the cap,
            // so halving 1 gives 0, which is reset to 1.
            if (inSampleSize <= 0) {
                inSampleSize = 1;
            }
        }
        Log.d(TAG, "calculateInSampleSize(), inSampleSize=" + inSampleSize);
        return inSampleSize;
    }

    /**
     * Decodes at full resolution and returns null instead of throwing on out-of-memory.
     */
    private static Bitmap decodeBitmap(String bitmapPath) {
        try {
            return BitmapFactory.decodeFile(bitmapPath);
        } catch (OutOfMemoryError err) {
            Log.e(TAG, "decodeFile()", err);
            return null;
        }
    }

    /**
     * Decodes in two passes, bounds first and then pixels at the computed sample size; isMutable
     * requests a mutable bitmap, and out-of-memory gives null.
     */
    private static Bitmap decodeScaledBitmap(String bitmapPath,
            int reqWidth, int reqHeight, boolean isMutable) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bitmapPath, opts);
        opts.inSampleSize = calculateInSampleSize(opts.outWidth, opts.outHeight,
                reqWidth, reqHeight);
        opts.inJustDecodeBounds = false;
        opts.inMutable = isMutable;
        try {
            return BitmapFactory.decodeFile(bitmapPath, opts);
        } catch (OutOfMemoryError err) {
            Log.e(TAG, "decodeFile()", err);
            return null;
        }
    }

    /**
     * Commits one element from the draw layer to the SVG layer. Only a valid element is stored: it
     * gets a random UUID if it has none, and large-resource caching is turned off and
     * svgLayer.unapplyMatrix runs on it before addSvg. The callback reaches addSvg only in that
     * case, and the draw and movable layers are reset whether or not anything was stored.
     */
    private void finishElementWithCallback(SvgElement svgElement, Interactor.Callback<Void> callback) {
        Log.i(TAG,
                "onDrawFinished() called with: svgElement = {}, callback = {}", svgElement, callback);
        if (svgLayer != null && svgElement != null && svgElement.isValid()) {
            if (svgElement.getUniqueId() == null) {
                svgElement.setUniqueId(UUID.randomUUID().toString());
            }
            svgElement.setCacheLargeResourceForRedraw(false);
            pageControl.hideSelectContextMenu();
            svgLayer.unapplyMatrix(svgElement);
            svgLayer.addSvg(svgElement, callback);
        }
        if (drawLayer != null) {
            drawLayer.resetDrawer();
            drawLayer.clear();
        }
        if (movableLayer != null) {
            movableLayer.doneEdit();
        }
    }

    private void finishElement(SvgElement svgElement) {
        Log.d(TAG, "onDrawFinished() called with: svgElement = [" + svgElement + "]");

        finishElementWithCallback(svgElement, null);
    }

    /**
     * Prepares each valid element like finishElementWithCallback, skipping null or invalid ones in
     * the loop, but hands the whole list to the SVG layer in one call; no ids are assigned here.
     */
    private void finishElements(List<SvgElement> svgElements) {
        Log.d(TAG, "onDrawFinished() called with: svgElements = [" + svgElements + "]");

        if (svgLayer != null) {
            for (SvgElement element : svgElements) {
                if (element == null || !element.isValid()) {
                    continue;
                }
                element.setCacheLargeResourceForRedraw(false);
                svgLayer.unapplyMatrix(element);
            }

            svgLayer.addSvg(svgElements);
            pageControl.hideSelectContextMenu();
        }

        if (drawLayer != null) {
            drawLayer.resetDrawer();
            drawLayer.clear();
        }
        if (movableLayer != null) {
            movableLayer.doneEdit();
        }
    }

    /**
     * Recycles each tracked bitmap that is still reachable, empties the list and clears the draw
     * and background layers.
     */
    private void releaseResources() {
        if (bitmapReferences.size() > 0) {
            for (SoftReference<Bitmap> ref : bitmapReferences) {
                if (ref != null) {
                    Bitmap bitmap = ref.get();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
            bitmapReferences.clear();
        }

        if (drawLayer != null) {
            drawLayer.clear();
        }

        if (backgroundLayer != null) {
            backgroundLayer.clear();
        }
    }

    /**
     * Frees bitmaps, detaches UndoRedoManager from this page's control and clears its history
     * before the base class detaches.
     */
    @Override
    protected void onDetachedFromWindow() {
        releaseResources();
        UndoRedoManager.getInstance().setPageControl(null);
        UndoRedoManager.getInstance().reset();
        super.onDetachedFromWindow();
    }
}
