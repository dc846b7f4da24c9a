/*
 * Draws a page's SVG annotation elements over a page view and keeps them in step with a model
 * through ModelCallback. The elements in svgImage are kept in page coordinates; onDraw turns each
 * into a cached screen-space clone using the scale and translation taken from the display matrix,
 * and hit tests clone and transform them the same way. Local edits (add, update, remove, hide)
 * change the list at once, push an UndoableAction unless UndoRedoManager's mIsUndoRedoAction flag
 * is set, and call the model, undoing the visible change if the model reports an error. Elements
 * from the model arrive as SVG tag strings, which are parsed and converted by element type; a tag
 * already recorded locally shows that the local element's id was replaced.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.am.svg.SVGTextareaElement;
import com.am.svg.SvgAudioBubbleElement;
import com.am.svg.SvgAudioElement;
import com.am.svg.SvgElement;
import com.am.svg.SvgGroupElement;
import com.am.svg.SvgImage;
import com.am.svg.SvgImageElement;
import com.am.svg.SvgPathElement;
import com.am.svg.SvgSignCheckboxElement;
import com.am.svg.SvgSignatureElement;
import com.am.svg.parser.SvgParser;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoableAction;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.core.audio.MediaPlayerHelper;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FilenameUtils;
import org.xmlpull.v1.XmlPullParserException;

public class SvgLayer extends View implements ISvgLayer, ILayer.MatrixListener, Undoable {
    private static final String TAG = "SvgLayer";

    /**
     * Holds the page-space elements in drawing order. Later elements are drawn over earlier ones,
     * and selectElementByXY walks this list backwards so the topmost element is hit first.
     */
    private SvgImage svgImage = new SvgImage();

    /**
     * Screen-space copies that onDraw creates, one per drawn uniqueId, which doubleTap,
     * selectElementsByRect and hasAudioBubbleElement search. Because it is a CopyOnWriteArrayList,
     * each loop sees a snapshot, so onDraw adding or removeSvg removing during a loop does not
     * throw.
     */
    private List<SvgElement> svgElements = new CopyOnWriteArrayList<>();

    /* cachedElements's key : SvgElement's uniqueId */
    private Map<String, SvgElement> cachedElements = new HashMap<>();

    /* idByTag's key : SvgElement's tag , value : SvgElement's uniqueId */
    private Map<String, String> idByTag = new HashMap<>();

    /**
     * Matrix from the last onDisplayMatrixChanged. The scale and translate fields below are read
     * from it, and they stay 0 until it first arrives. Methods that need screen coordinates treat
     * a scale of 0 as "no matrix yet".
     */
    private Matrix displayMatrix;
    private SelectCallback selectCallback;
    private ModelCallback modelCallback;
    private IPageControl pageControl;
    private Context context;
    private float scale;
    private float inverseScale;
    private float translateX;
    private float translateY;
    private float inverseTranslateX;
    private float inverseTranslateY;
    @SuppressWarnings("unused")
    private float pageWidth;
    @SuppressWarnings("unused")
    private float pageHeight;
    @SuppressWarnings("unused")
    private SensorManager sensorManager;
    /**
     * Last element found by removeSvg(id, fromModel). The string form of addSvg copies its hidden
     * flag onto a re-parsed element with the same id and then clears it.
     */
    private SvgElement mDeleteElement;

    public SvgLayer(Context context) {
        super(context);
        this.context = context;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public SvgLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public SvgLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void setSelectCallback(SelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    @Override
    public void setModelCallback(ModelCallback callback) {
        modelCallback = callback;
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

    /**
     * Matches signature elements by comparing the file name part of localLink with each element's
     * href, then points every match at the local file. Large-resource caching is turned off first
     * so that the redraw uses the new file.
     */
    @Override
    public void onSignatureSaved(String localLink) {
        for (SvgElement svgElement : svgImage.getElements()) {
            if (svgElement.getShapeDrawStyle() == ShapeDrawStyle.Signature) {
                SvgSignatureElement svgSignatureElement = (SvgSignatureElement) svgElement;
                if (FilenameUtils.getName(localLink).equals(svgSignatureElement.getHref())) {
                    svgSignatureElement.setCacheLargeResourceForRedraw(false);
                    svgSignatureElement.setLocalLink(localLink);

                }
            }
        }
        invalidate();
    }

    @Override
    public SvgElement selectElementByXY(float x, float y, ShapeDrawStyle style) {
        if (scale == 0) {
            Log.i(TAG, "selectElementByXY mScale is 0 ");
            return null;
        }
        for (int i = svgImage.getElements().size() - 1; i >= 0; i--) {
            SvgElement svgElement = svgImage.getElements().get(i);
            svgElement = svgElement.cloneElement();
            svgElement.scale(scale);
            svgElement.translate(translateX, translateY, false);
            svgElement.generatePath();
            // For element type 100 in sign stage 1, the touch area is widened to the right of the
            // bounds by width times aspect_ratio (3 if the attribute is absent). Example: left
            // 100, right 120, ratio 3 gives r = 20 * 3 + 100 = 160; a touch at x = 150 becomes x =
            // 119, which lies inside the bounds.
            if (style == ShapeDrawStyle.Sign &&
                    svgElement.getElementType() == 100) {
                final int stage = AnnotationDataMgr.getInstance().getSignStage();
                if (1 == stage) {
                    RectF bounds = svgElement.getBounds();
                    float ratio;
                    if ((svgElement.getOtherAttributes() != null) &&
                            svgElement.getOtherAttributes().containsKey("aspect_ratio")) {
                        ratio = Float.parseFloat(svgElement.getOtherAttributes().get("aspect_ratio"));
                    } else {
                        ratio = 3.0F;
                    }

                    float r = (bounds.right - bounds.left) * ratio + bounds.left;
                    if (x > bounds.right && x <= r) {
                        // we use right edge to select the checkbox when touch the area after text for DRAW stage
                        x = bounds.right - 1;
                    }
                }
            }
            if (svgElement.testPointInPath(x, y)) {
                // With the AudioBubble style, only audio bubble elements can be returned.
                if (style == ShapeDrawStyle.AudioBubble && style != svgElement.getShapeDrawStyle()) {
                    continue;
                }

                // With the Sign style, only sign elements qualify. In stage 2 the element's signee
                // must also equal the current signee, so elements assigned to someone else are
                // passed over.
                if (style == ShapeDrawStyle.Sign) {
                    if (!SignUtils.isSignElement(svgElement.getElementType())) {
                        continue;
                    }

                    final int stage = AnnotationDataMgr.getInstance().getSignStage();
                    if (2 == stage) {
                        UserObject signee = AnnotationDataMgr.getInstance().getSignee(svgElement.getUniqueId());
                        if (null == signee || !signee.equals(AnnotationDataMgr.getInstance().getCurrentSignee())) {
                            continue;
                        }
                    }
                }

                // Any hit is accepted for Select, Eraser or a matching draw style. In sign stage
                // 1, a hit on any style is accepted.
                if (!(style == ShapeDrawStyle.Select || style == ShapeDrawStyle.Eraser || style == svgElement.getShapeDrawStyle() || AnnotationDataMgr.getInstance().getSignStage() == 1)) {
                    continue;
                }

                if (svgElement.isHidden()) {
                    continue;
                }
                return svgElement;
            }

        }
        return null;
    }

    @Override
    public List<SvgElement> selectElementsByRect(RectF rect, ShapeDrawStyle style) {
        if (style != ShapeDrawStyle.Select) {
            return null;
        }

        List<SvgElement> list = new ArrayList<>();
        for (SvgElement svgElement : svgElements) {
            svgElement.generatePath();
            RectF bounds = svgElement.getBounds();
            if (bounds.intersect(rect)) {
                list.add(svgElement.cloneElement());
            }
        }
        return list;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public void onDisplayMatrixChanged(Matrix matrix) {
        Log.d(TAG, "onDisplayMatrixChanged() called with: displayMatrix = [" + matrix + "]");
        displayMatrix = matrix;
        float[] values = toMatrixValues(matrix);
        scale = values[Matrix.MSCALE_X];
        AnnotationDataMgr.getInstance().setScale(scale);
        translateX = values[Matrix.MTRANS_X];
        translateY = values[Matrix.MTRANS_Y];

        Matrix inverseMatrix = new Matrix();
        if (null != displayMatrix) {
            displayMatrix.invert(inverseMatrix);
            values = toMatrixValues(inverseMatrix);
            inverseScale = values[Matrix.MSCALE_X];
            inverseTranslateX = values[Matrix.MTRANS_X];
            inverseTranslateY = values[Matrix.MTRANS_Y];
        }
        invalidate();
    }

    private float[] toMatrixValues(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (hasAudioBubbleElement()) {
            MediaPlayerHelper.getInstance(context).cleanUp();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (scale == 0) {
            Log.i(TAG, "onDraw mScale is 0 ");
            return;
        }

        for (SvgElement svgElement : svgImage.getElements()) {
            if (!svgElement.canDraw()) {
                continue;
            }
            if (!cachedElements.containsKey(svgElement.getUniqueId())) {
                SvgElement se = svgElement.cloneElement();
                se.scale(scale);
                se.translate(translateX, translateY, false);
                se.draw(canvas);
                cachedElements.put(svgElement.getUniqueId(), se);
                svgElements.add(se);

            } else {
                SvgElement svgElement1 = cachedElements.get(svgElement.getUniqueId());
                svgElement1.copyWithElement(svgElement);
                svgElement1.scale(scale);
                svgElement1.translate(translateX, translateY, false);
                svgElement1.draw(canvas);
            }
        }
    }

    @Override
    public void addSvg(SvgElement svgElement) {
        Log.d(TAG, "addSvg() called with: svgElement = [" + svgElement + "], tag = " + svgElement.tagGenerate());
        addSvg(svgElement, null);
    }

    @Override
    public void addSvg(List<SvgElement> svgElements) {
        Log.d(TAG, "addSvg() called with: svgElements = [" + svgElements + "]");
        List<String> apply = new ArrayList<>();
        List<SvgElement> apelm = new ArrayList<>();
        for (SvgElement svgElement : svgElements) {
            int old_index = svgImage.getElements().indexOf(svgElement);
            if (old_index != -1) {
                svgImage.getElements().set(old_index, svgElement);
                apply.add(svgElement.getUniqueId());
                apelm.add(svgElement);
            }
        }
        for (SvgElement element : apelm) {
            if (element.hasResource()) {
                ArrayList<String> links = new ArrayList<>();
                ArrayList<String> messages = new ArrayList<>();
                element.getResources(links, messages);
                modelCallback.updateElement(element.getUniqueId(), element.tagGenerate(), element.getElementType(), links, messages, null);
            } else {
                modelCallback.updateElement(element.getUniqueId(), element.tagGenerate(), element.getElementType(), null, null, null);
            }
        }

        hideSvg(apply, false);
    }

    /**
     * Adds a new element, or updates one already present, and reports it to the model. Presence is
     * decided by indexOf, so an element equal to a stored one counts as an update.
     */
    public void addSvg(SvgElement svgElement, Interactor.Callback<Void> callback) {
        Log.i(TAG, "addSvg() called with: svgElement = {}, callback = {}", svgElement, callback);

        // Records the local sign status for sign elements. Type 100 is always recorded as signed,
        // and other sign types record their own isLocalSigned flag.
        if (SignUtils.isSignElement(svgElement.getElementType())) {
            if (svgElement.getElementType() == 100) {
                AnnotationDataMgr.getInstance().setLocalSignStatus(svgElement.getUniqueId(), true);
            } else {
                AnnotationDataMgr.getInstance().setLocalSignStatus(svgElement.getUniqueId(), svgElement.isLocalSigned());
            }
        }

        if (svgElement.isLocalSigned() && svgElement.getElementType() == 70) {
            ((SvgImageElement)svgElement).finalTheSize();
        } else if (svgElement.isLocalSigned() && svgElement.getElementType() == 60) {
            ((SvgImageElement)svgElement).finalTheSize();
        }

        int index = svgImage.getElements().indexOf(svgElement);
        // Update path. A clone of the old element is kept so it can be put back if the model call
        // fails. An error with code 400 is passed to the caller only and leaves the new version in
        // place.
        if (index != -1) {
            final SvgElement oldSvgElement = svgImage.getElements().get(index).cloneElement();
            Interactor.Callback<Void> interactorCallback = new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(final Void result) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                    updateSignButton();
                }

                @Override
                public void onError(final int errorCode, final String errorMessage) {
                    if (null != callback) {
                        callback.onError(errorCode, errorMessage);
                    }
                    if (errorCode == 400) {
                        return;
                    }
                    svgImage.getElements().set(index, oldSvgElement);
                    hideSvg(oldSvgElement.getUniqueId(), false);
                    invalidate();
                    updateSignButton();
                }
            };

            svgImage.getElements().set(index, svgElement);
            hideSvg(svgElement.getUniqueId(), false);
            if (svgElement.hasResource()) {
                ArrayList<String> links = new ArrayList<>();
                ArrayList<String> messages = new ArrayList<>();
                svgElement.getResources(links, messages);
                modelCallback.updateElement(svgElement.getUniqueId(), svgElement.tagGenerate(), svgElement.getElementType(), links, messages, interactorCallback);
            } else {
                // For element type 90, contents made only of whitespace (for example "   ") are
                // cleared, and the method returns without telling the model. Contents that are
                // empty or contain visible text go on to updateElement.
                if (svgElement.getElementType() == 90) {
                    SVGTextareaElement svgTextareaElement = (SVGTextareaElement) svgElement;
                    if (!TextUtils.isEmpty(svgTextareaElement.getContents()) && TextUtils.isEmpty(svgTextareaElement.getContents().trim())) {
                        svgTextareaElement.setContents(null); // clear pure blank content for text area
                        invalidate();
                        return;
                    }
                }
                modelCallback.updateElement(svgElement.getUniqueId(), svgElement.tagGenerate(), svgElement.getElementType(), null, null, interactorCallback);
            }
            invalidate();
            return;
        }

        // New element path. Recording the tag under this uniqueId lets the string form of addSvg
        // recognise the model's copy of this element when it comes back with the same tag.
        svgImage.addElement(svgElement);
        String tag = svgElement.tagGenerate();
        idByTag.put(tag, svgElement.getUniqueId());


        // Action 0 is the "added" entry: undo removes the element and redo adds a clone of it
        // again.
        if (!UndoRedoManager.getInstance().mIsUndoRedoAction) {
            UndoRedoManager.getInstance().pushUndo(new UndoableAction(this, 0, svgElement.cloneElement(), svgElement.cloneElement()));
        }

        Interactor.Callback<Void> interactorCallback = new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(final Void result) {
                if (null != callback) {
                    callback.onCompleted(null);
                }
                updateSignButton();
            }

            // If creation fails, the element is hidden rather than removed, so it stays in the
            // list.
            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (null != callback) {
                    callback.onError(errorCode, errorMessage);
                }
                hideSvg(svgElement.getUniqueId(), true);
                invalidate();
                updateSignButton();
            }
        };

        if (svgElement.hasResource()) {
            ArrayList<String> resourceLinks = new ArrayList<>();
            ArrayList<String> resourceMessages = new ArrayList<>();
            svgElement.getResources(resourceLinks, resourceMessages);
            modelCallback.createElement(svgElement.getUniqueId(), tag, svgElement.getElementType(), resourceLinks, resourceMessages, interactorCallback);
        } else {
            modelCallback.createElement(svgElement.getUniqueId(), tag, svgElement.getElementType(), null, null, interactorCallback);
        }
        invalidate();
    }

    @Override
    public boolean addSvg(String id, int elementType, String svgTag) {
        return addSvg(id, elementType, svgTag, false);
    }

    @Override
    public boolean addSvg(String id, int elementType, String svgTag, boolean needSign) {
        Log.d(TAG, "addSvg() called with: uniqueId = [" + id + "], elementType = [" + elementType + "], svgTag = [" + svgTag + "]");
        boolean detectChange = false;
        if (idByTag.containsKey(svgTag)) {
            String detectOldId = idByTag.get(svgTag);
            if (!(AnnotationDataMgr.getInstance().getSignStage() == 4 && (elementType == 60 || elementType == 70))) {
                Log.d(TAG, "Detect svg uniqueId changed from " + detectOldId + " to " + id);
                idMap(detectOldId, id);
            }
            UndoRedoManager.getInstance().idMap(detectOldId, id);
            idByTag.remove(svgTag);
            detectChange = true;
        }

        try {
            SvgImage updateSvgImage = SvgParser.parse(svgTag);
            for (SvgElement svgElement : updateSvgImage.getElements()) {
                // Groups whose id starts with audioBubble, audioTag or textTag become audio bubble
                // elements before the type-based conversions run.
                if (svgElement instanceof SvgGroupElement && !TextUtils.isEmpty(svgElement.getId())
                        && (svgElement.getId().startsWith("audioBubble") || svgElement.getId().startsWith("audioTag") || svgElement.getId().startsWith("textTag"))) {
                    SvgGroupElement groupElement = (SvgGroupElement) svgElement;
                    svgElement = groupElement.toAudioBubble();
                }
                if (elementType == 30) {
                    SvgImageElement imageElement = (SvgImageElement) svgElement;
                    svgElement = imageElement.toSignature();
                }
                if (elementType == 10) {
                    SvgPathElement pathElement = (SvgPathElement) svgElement;
                    svgElement = pathElement.toArrow();
                }
                if (elementType == 60) {
                    SvgImageElement imageElement = (SvgImageElement) svgElement;
                    svgElement = imageElement.toSignSignature();
                }
                if (elementType == 70) {
                    SvgImageElement imageElement = (SvgImageElement) svgElement;
                    svgElement = imageElement.toSignInitials();
                }
                if (elementType == 100) {
                    SvgImageElement imageElement = (SvgImageElement) svgElement;
                    SvgSignCheckboxElement checkboxElement = imageElement.toSignCheckbox();
                    checkboxElement.setSigned(needSign);
                    svgElement = checkboxElement;
                }
                if (elementType == 80) {
                    SVGTextareaElement tareaElement = (SVGTextareaElement) svgElement;
                    svgElement = tareaElement.toSignDate();
                }
                if (elementType == 90) {
                    SVGTextareaElement tareaElement = (SVGTextareaElement) svgElement;
                    svgElement = tareaElement.toSignText();
                }
                svgElement.setUniqueId(id);

                // this must be located after the id is set
                if ((mDeleteElement != null) && mDeleteElement.getUniqueId().equals(id)) {
                    Log.d(TAG, "mDeleteElement==hidden" + mDeleteElement.isHidden());
                    svgElement.setHidden(mDeleteElement.isHidden());
                    mDeleteElement = null;
                }

                // Resources load after the element is added, and invalidate on completion redraws
                // it once its resources are available. Load errors are ignored here.
                svgImage.addElement(svgElement);
                svgElement.setModelCallback(modelCallback);
                svgElement.loadResources(new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(final Void result) {
                        invalidate();
                    }

                    @Override
                    public void onError(final int errorCode, final String errorMessage) {

                    }
                });
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "addSvg", e);
        } catch (IOException e) {
            Log.e(TAG, "addSvg", e);
        } catch (Exception e) {
            Log.e(TAG, "addSvg", e);
        }
        return detectChange;
    }

    /**
     * Linear search by uniqueId. Returns the first match, or null when nothing matches or id is
     * null or empty.
     */
    private SvgElement findElementById(List<SvgElement> source, String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        for (SvgElement svgElement : source) {
            if (id.equals(svgElement.getUniqueId())) {
                return svgElement;
            }
        }
        return null;
    }

    @Override
    public void removeSvg(final String id) {
        removeSvg(id, false);
    }

    @Override
    public void removeSvg(final String id, final boolean fromModel) {
        if (!modelCallback.canDeleteElement(id)) {
            Log.d(TAG, "removeSvg() called with: id = [" + id + "], not created by myself, ignore...");
            return;
        }

        Log.d(TAG, "removeSvg() called with: id = [" + id + "], isFromModel = [" + fromModel + "]");
        if (null != svgImage) {
            /** WARNNING : Must Assign for addSvg to keep the status. */
            final SvgElement removed = findElementById(svgImage.getElements(), id);
            mDeleteElement = removed;
            if (null != removed) {
                // Any audio playback is stopped before removal, and the play indicator for this
                // element's bounds is hidden.
                if (MediaPlayerHelper.getInstance(context).isPlaying()) {
                    MediaPlayerHelper.getInstance(context).cleanUp();
                    pageControl.showBubblePlayIndicator(false, removed.getBounds());
                }
                // The index is taken before removal so that a failed delete can put the element
                // back at the same place. An error with code 404 leaves it removed.
                final int index = svgImage.getElements().indexOf(removed);
                svgImage.getElements().remove(removed);
                if (!fromModel) {
                    modelCallback.deleteElement(id, removed.getElementType(), new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(final Void result) {
                            updateSignButton();
                        }

                        @Override
                        public void onError(final int errorCode, final String errorMessage) {
                            updateSignButton();
                            //show the removed object, when get model error.
                            if (index != -1 && errorCode != 404)
                                try {
                                    svgImage.getElements().add(index, removed);
                                    hideSvg(removed.getUniqueId(), false);
                                    invalidate();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        }
                    });
                }
                if (!UndoRedoManager.getInstance().mIsUndoRedoAction && !fromModel) {
                    UndoRedoManager.getInstance().pushUndo(new UndoableAction(this, 1, removed, removed));
                }
            }
        }

        SvgElement e = findElementById(svgElements, id);
        if (null != e) {
            svgElements.remove(e);
        }

        cachedElements.remove(id);
        invalidate();
    }

    @Override
    public void hideSvg(final String id, final boolean hide) {
        Log.d(TAG, "hideSvg() called with: id = [" + id + "], hidden = [" + hide + "]");

        for (SvgElement svgElement : svgImage.getElements()) {
            if (svgElement.getUniqueId().equals(id)) {
                svgElement.setHidden(hide);
                if (!UndoRedoManager.getInstance().mIsUndoRedoAction) {
                    UndoRedoManager.getInstance().pushUndo(
                            new UndoableAction(this, hide ? 3 : 4, svgElement, svgElement));
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    public void hideSvg(final List<String> ids, final boolean hide) {
        Log.d(TAG, "hideSvg() called with: ids = [" + ids + "], hidden = [" + hide + "]");

        List<SvgElement> elementList = new ArrayList<>(ids.size());

        for (SvgElement svgElement : svgImage.getElements()) {
            if (ids.contains(svgElement.getUniqueId())) {
                elementList.add(svgElement);
                svgElement.setHidden(hide);
            }
        }
        if (!UndoRedoManager.getInstance().mIsUndoRedoAction) {
            UndoRedoManager.getInstance().pushUndo(
                    new UndoableAction(this, hide ? 3 : 4, elementList, elementList));
        }
        invalidate();
    }

    @Override
    public void removeSvg(List<String> ids) {

        List<SvgElement> elementList = new ArrayList<>(ids.size());
        for (SvgElement svgElement : svgImage.getElements()) {
            if (ids.contains(svgElement.getUniqueId())) {
                elementList.add(svgElement);
            }
        }
        UndoRedoManager.getInstance().mIsUndoRedoAction = true;
        for (String uniqueId : ids) {
            removeSvg(uniqueId);
        }
        UndoRedoManager.getInstance().mIsUndoRedoAction = false;
        /* consider it as a whole action */
        UndoRedoManager.getInstance().pushUndo(
                new UndoableAction(this, 1, elementList, elementList));
    }

    @Override
    public void bringToFront(final String id) {
        SvgElement removed = null;
        for (SvgElement svgElement : svgImage.getElements()) {
            if (svgElement.getUniqueId().equals(id)) {
                removed = svgElement;
                break;
            }
        }
        if (removed != null) {
            removeSvg(id);
            addSvg(removed);
        }

        pageControl.hideSelectContextMenu();
    }

    /**
     * Clears the elements and both screen-space caches without telling the model or the undo
     * history. idByTag and mDeleteElement are left as they are.
     */
    public void removeAllSvgs() {
        if (null != svgImage) {
            svgImage.getElements().clear();
        }

        svgElements.clear();
        cachedElements.clear();
        invalidate();
    }

    @Override
    public boolean scrollBy(final float dx, final float dy) {
        return false;
    }

    @Override
    public boolean scaleTo(final float scale, final float pageXCenter, final float pageYCenter, final float duration) {
        return false;
    }

    @Override
    public boolean rotate(final int degrees) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(final float x, final float y) {
        SvgAudioBubbleElement audioBubbleElement = (SvgAudioBubbleElement) selectElementByXY(x, y, ShapeDrawStyle.AudioBubble);
        if (null != audioBubbleElement) {
            final RectF bounds = audioBubbleElement.getBounds();
            SvgAudioElement audioElement = (SvgAudioElement) audioBubbleElement.findElementByClass(SvgAudioElement.class);
            if (audioElement == null || audioElement.getLocalLink() == null || !new File(audioElement.getLocalLink()).exists()) {
                SVGTextareaElement textareaElement = (SVGTextareaElement) audioBubbleElement.findElementByClass(SVGTextareaElement.class);
                if (textareaElement != null) {
                    BubbleTagData bubbleTagData = audioBubbleElement.getBubbleTagData();
                    if (!bubbleTagData.mIsBubble && !bubbleTagData.mIsVoice) {
                        pageControl.showBubbleText(textareaElement.getContents(), bounds.centerX(), bounds.centerY(), textareaElement.getFillColor(), textareaElement.getWeight(), textareaElement.getStrokeColor(), textareaElement.getStrokeWidth(), bubbleTagData.getTypeface());
                    }
                }
                return false;
            }
            if (MediaPlayerHelper.getInstance(context).isPlaying()) {
                MediaPlayerHelper.getInstance(context).cleanUp();
                pageControl.showBubblePlayIndicator(false, bounds);
                return true;
            }
            try {
                MediaPlayerHelper.getInstance(context).setOnAudioPlayListener(new MediaPlayerHelper.OnAudioPlayListener() {
                    @Override
                    public void showNormal() {
                    }

                    @Override
                    public void onPlayPositionChanged(float left, float right) {
                        pageControl.showBubblePlayIndicator(true, bounds);
                    }

                    @Override
                    public void onPlayCompleted() {
                        pageControl.showBubblePlayIndicator(false, bounds);
                    }
                });
                MediaPlayerHelper.getInstance(context).playAudio(audioElement.getLocalLink());
            } catch (IllegalStateException e) {
                Log.e(TAG, "onSingleTapConfirmed", e);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean doubleTap(final float x, final float y) {
        for (SvgElement svgElement : svgElements) {
            if (svgElement.testPointInPath(x, y)) {
                if (svgElement.getShapeDrawStyle() == ShapeDrawStyle.Image || svgElement.getShapeDrawStyle() == ShapeDrawStyle.AudioBubble) {
                    selectCallback.doubleTapSelect(svgElement);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onScaleBegin() {
        svgImage.setCacheLargeResourceForRedraw(true);
    }

    @Override
    public void onScaleEnd() {
        svgImage.setCacheLargeResourceForRedraw(false);
    }

    @Override
    public void undo(final int action, final SvgElement o) {
        switch (action) {
            case 0:
                removeSvg(o.getUniqueId());
                break;
            case 1:
                addSvg(o.cloneElement());
                break;
            case 3:
                hideSvg(o.getUniqueId(), false);
                break;
            case 2:
                replaceElement(o);
                break;
            case 4:
                hideSvg(o.getUniqueId(), true);
                break;
        }
    }

    @Override
    public void undo(int action, List<SvgElement> elementList) {
        switch (action) {
            case 0:
            case 2:
            case 1:
                Log.w(TAG, "Can't support list operation for ADD / REMOVE / UPDATE");
                break;
            case 3:
                hideSvgElements(elementList, false);
                break;
            case 4:
                hideSvgElements(elementList, true);
                break;

        }
    }

    @Override
    public void redo(final int action, final SvgElement o) {
        switch (action) {
            case 0:
                addSvg(o.cloneElement());
                break;
            case 1:
                removeSvg(o.getUniqueId());
                break;
            case 3:
                hideSvg(o.getUniqueId(), true);
                break;
            case 2:
                replaceElement(o);
                break;
            case 4:
                hideSvg(o.getUniqueId(), false);
                break;
        }
    }

    @Override
    public void redo(int action, List<SvgElement> elementList) {
        switch (action) {
            case 0:
            case 2:
            case 1:
                Log.w(TAG, "Can't support list operation for ADD / REMOVE / UPDATE");
                break;
            case 3:
                hideSvgElements(elementList, true);
                break;
            case 4:
                hideSvgElements(elementList, false);
                break;

        }
    }

    /**
     * Swaps in the given element at the position of an equal element, with no model call and no
     * undo entry. An element not found is ignored.
     */
    private void replaceElement(SvgElement svgElement) {
        int index = svgImage.getElements().indexOf(svgElement);
        if (index != -1) {
            svgImage.getElements().set(index, svgElement);
            invalidate();
        }
    }

    @Override
    public void idMap(final String oldId, final String newId) {
        removeSvg(oldId, true);
    }

    /**
     * The action bar button is updated only in sign stages 1, 2 and 4, and it shows the value from
     * selectCallback.isAllElementSigned.
     */
    private void updateSignButton() {
        if (AnnotationDataMgr.getInstance().getSignStage() == 1
                || AnnotationDataMgr.getInstance().getSignStage() == 2
                ||AnnotationDataMgr.getInstance().getSignStage() == 4) {
            pageControl.showActionBarRightButton(selectCallback.isAllElementSigned());
        }
    }

    @Override
    public boolean isAllElementSigned() {
        if (null == svgImage.getElements() || svgImage.getElements().size() == 0) {
            return false;
        }

        boolean isSign = false;
        for (SvgElement svgElement : svgImage.getElements()) {
            if (SignUtils.isSignElement(svgElement.getElementType())) {
                isSign = true;
                break;
            }
        }
        if (!isSign) {
            return false;
        }

        for (SvgElement svgElement : svgImage.getElements()) {
            if (SignUtils.isSignElement(svgElement.getElementType())) {
                if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
                    return true;
                } else {
                    if (!svgElement.isLocalSigned()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void loadResourceForElement(final String id, final Interactor.Callback<String> callback) {

        SvgElement e = null;
        for (SvgElement svgElement : svgImage.getElements()) {
            if (id.equals(svgElement.getUniqueId())) {
                e = svgElement;
            }
        }
        if (null != e) {
            e.setModelCallback(modelCallback);

            final SvgElement targetElement = e;

            e.loadResources(new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(final Void result) {
                    invalidate();
                    if (null != callback) {
                        if (targetElement instanceof SvgImageElement) {
                            callback.onCompleted(((SvgImageElement) targetElement).getLocalLink());
                        } else {
                            callback.onCompleted(null);
                        }
                    }

                }

                @Override
                public void onError(final int errorCode, final String errorMessage) {
                    Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                    if (null != callback) {
                        callback.onError(errorCode, errorMessage);
                    }
                }
            });
        }

    }

    @Override
    public void unapplyMatrix(SvgElement e) {
        Log.d(TAG, "unapplyMatrix() called with: svgElement = [" + e + "]");
        e.scale(inverseScale);
        e.translate(inverseTranslateX, inverseTranslateY, false);
    }

    @Override
    public SvgElement getElementById(final String id) {
        if (scale == 0.0f) {
            Log.i(TAG, "getElementById mScale is 0");
            return null;
        }

        for (SvgElement svgElement : svgImage.getElements()) {
            if (id.equals(svgElement.getUniqueId())) {
                svgElement = svgElement.cloneElement();
                svgElement.generatePath();
                Log.i("svgdebug", "getElementById: original svg tag = " + svgElement.tagGenerate());
                Log.i("svgdebug", "getElementById: scale = {}, tx = {}, ty = {}", scale, translateX, translateY);
                svgElement.scale(scale);
                svgElement.translate(translateX, translateY, false);
                return svgElement;
            }
        }
        return null;
    }

    /**
     * Checks only the screen-space copies, so only audio bubbles that have been drawn count.
     */
    private boolean hasAudioBubbleElement() {
        boolean result = false;
        for (SvgElement svgElement : svgElements) {
            if (svgElement.getShapeDrawStyle() == ShapeDrawStyle.AudioBubble) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void hideSvgElements(final List<SvgElement> element, final boolean hide) {
        for (SvgElement svgElement : element) {
            svgElement.setHidden(hide);
        }
        if (!UndoRedoManager.getInstance().mIsUndoRedoAction) {
            UndoRedoManager.getInstance().pushUndo(
                    new UndoableAction(this, hide ? 3 : 4, element, element));
        }
        invalidate();
    }
}
