/*
 * Shows a shared screen as a page: attendee views sit in a container under an AnnotationView, and
 * local drawing on that view is turned into screen-share annotation commands. On attach, the inner
 * annotator is registered with the current screen-share provider, which then drives it through
 * start, tool, color and stop calls; on detach it is unregistered. When the annotation view
 * creates an element, ModelCallback parses its SVG into integer points, forwards them with
 * annoElement and removes the local copy seven seconds later. Erase points and user-pointer taps
 * are forwarded the same way. Matrix changes from the annotation view scale and move the attendee
 * view so the shared screen follows zoom and pan.
 */
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.am.svg.SvgElement;
import com.am.svg.SvgEllipseElement;
import com.am.svg.SvgLineElement;
import com.am.svg.SvgPathElement;
import com.am.svg.SvgPathSeg;
import com.am.svg.SvgPathSegCurveToCubic;
import com.am.svg.SvgPathSegCurveToQuadratic;
import com.am.svg.SvgPathSegLineTo;
import com.am.svg.SvgPathSegMoveTo;
import com.am.svg.SvgRectElement;
import com.am.svg.parser.SvgParser;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.IAnnotationView;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.core.R;
import com.belrazo.meetsdk.fileshare.MxAnnotationToolProvider;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.share.Size;
import com.belrazo.mxds.MXDSAttendeeView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Page container whose annotation layer feeds the screen-share provider instead of a binder page;
 * update, delete and resource requests are acknowledged without being forwarded.
 */
public class MxDSPageContainerView extends PageContainer {
    private static final String TAG = MxDSPageContainerView.class.getSimpleName();

    /**
     * Size of the shared page in page units; 0x0 means no size has arrived yet, which
     * onAttachedToWindow treats as a cue to read the size from the view tag.
     */
    private Size pageSize = new Size(0L, 0L);
    /**
     * Measured size of this view, written by onMeasure and onLayout and read by the matrix
     * callback to find the centering offset.
     */
    private Size viewSize = new Size(0L, 0L);

    /**
     * Holds every MXDSAttendeeView added through the addView overrides, keeping them apart from
     * the annotation layer.
     */
    private ViewGroup attendeeContainer;
    private AnnotationView annotationView;
    /**
     * First child of attendeeContainer, picked again on every onMeasure; while null, touches are
     * swallowed and matrix changes are ignored.
     */
    private View attendeeView;

    /**
     * One instance per view, handed to the provider on attach and cleared on detach, so the
     * provider's tool calls always reach this view's annotation layer.
     */
    private ScreenShareAnnotatorImpl annotator = new ScreenShareAnnotatorImpl();

    /**
     * Stores the tool state the provider sends and pushes it to the annotation view only while
     * drawing is true; values set before start are kept and applied when start runs.
     */
    private class ScreenShareAnnotatorImpl implements IMxScreenShareAnnotator {
        private int color;
        private float strokeWidth;
        boolean drawing = false; // drawing in progress
        private ShapeDrawStyle drawStyle;

        /**
         * Settles the annotation view's tool from the stored state. UserPointer is left out
         * because touchListener turns those touches into indicator commands rather than drawings.
         * Arrows and filled shapes always get a stroke width of 1.0, so a stored width of 6 gives
         * 6 for Line but 1.0 for FilledRect.
         */
        private void applyTool() {
            if (drawStyle == ShapeDrawStyle.UserPointer) {
                return;
            }

            annotationView.setShapeDrawTool(drawStyle);
            annotationView.setColor(color);

            // The switch needs drawStyle to be set, so setType must run before start; switching on
            // a null enum throws NullPointerException.
            switch (drawStyle) {
                case ArrowLine:
                case FilledRect:
                case FilledRoundRect:
                case FilledEllipse: {
                    annotationView.setStrokeWidth(1.0f);
                }
                break;
                default:
                    annotationView.setStrokeWidth(strokeWidth);
            }
        }

        @Override
        public void cancel() {
            // Only clears the flag: the annotation view keeps its tool and its SVGs, unlike stop.
            Log.d(TAG, "IMxScreenShareAnnotator: cancel...");
            drawing = false;
        }

        int color() {
            return color;
        }

        ShapeDrawStyle getDrawStyle() {
            return drawStyle;
        }

        @Override
        public void redo() {
            // The local layer holds only short-lived copies of sent elements, so it is emptied
            // before the provider redoes the shared annotation; undo does the same.
            annotationView.deleteAllSvgs();
            MxScreenShareProvider screenShareProvider = getMxScreenShareProvider();
            if (screenShareProvider != null) {
                screenShareProvider.annoRedo();
            }
        }

        @Override
        public void setColor(int color) {
            Log.d(TAG, "IMxScreenShareAnnotator: setColor - " + color);

            // The color is always stored, so a later start or applyTool uses it even if it arrives
            // before drawing begins.
            this.color = color;
            if (drawing) {
                annotationView.setColor(this.color);
            }
        }

        @Override
        public void setStrokeWidth(float strokeWidth) {
            Log.d(TAG, "IMxScreenShareAnnotator: setStrokeWidth - " + strokeWidth);

            // Goes through applyTool rather than setting the width directly, so arrow and filled
            // styles keep their fixed width of 1.0.
            this.strokeWidth = strokeWidth;
            if (drawing) {
                applyTool();
            }
        }

        @Override
        public void setType(MxAnnotationToolProvider.MxAnnotationType type) {
            Log.d(TAG, "IMxScreenShareAnnotator: setType - " + type);
            // Maps the SDK tool type onto the annotation view's style; see toShapeDrawStyle for
            // the non-identity cases.
            drawStyle = toShapeDrawStyle(type);
            if (drawing) {
                applyTool();
            }
        }

        @Override
        public void start() {
            Log.d(TAG, "IMxScreenShareAnnotator: start...");
            // Begins with no tool and then applies the stored one, so the view enters annotation
            // mode before the style, color and width are set.
            annotationView.startAnnotationWithShapeDrawTool(ShapeDrawStyle.None);
            drawing = true;
            applyTool();
        }

        @Override
        public void stop() {
            Log.d(TAG, "IMxScreenShareAnnotator: stop...");
            // Local SVGs are deleted before the annotation is stopped and committed, so nothing
            // drawn locally lingers after stop.
            annotationView.deleteAllSvgs();
            annotationView.stopAnnotation(true);
            drawing = false;
        }

        @Override
        public void undo() {
            annotationView.deleteAllSvgs();
            MxScreenShareProvider screenShareProvider = getMxScreenShareProvider();
            if (screenShareProvider != null) {
                screenShareProvider.annoUndo();
            }
        }
    }

    /**
     * Returning false from all three scale callbacks declines pinch handling at this level.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * Bound to the looper of the thread that builds the view; used only to delay removal of local
     * element copies.
     */
    private Handler handler = new Handler();
    private IAnnotationView.EraseCallback eraseCallback = new IAnnotationView.EraseCallback() {
        @Override
        public void onPointErased(float x, float y) {
            Log.d(TAG, "onPointErased: " + x + ", " + y);
            MxScreenShareProvider screenShareProvider = getMxScreenShareProvider();
            if (screenShareProvider == null) {
                return;
            }
            screenShareProvider.annoEraser(new Point((int) x, (int) y));
        }
    };
    /**
     * Receives element changes from the annotation view. Only createElement forwards anything; the
     * other methods just complete their callbacks with null.
     */
    private ModelCallback modelCallback = new ModelCallback() {
        @Override
        public boolean canDeleteElement(String id) {
            return true;
        }

        // Turns one created SVG element into provider annotation calls. Rects and ellipses become
        // two corner points, lines become their two end points, and paths become their segment
        // points; the type chosen for the last recognized element is sent with the points.
        @Override
        public void createElement(
                final String id,
                String svgTag,
                int type,
                List<String> tags,
                List<String> attributes,
                Interactor.Callback<Void> completionHandler) {
            Log.d(TAG, "MxDSPageContainerView: createElement, id=" + id
                    + ", svgTag=" + svgTag
                    + "type=" + type);

            // With no session or provider this returns before the completion handler is called and
            // before the delayed deletion is scheduled, so the local copy remains.
            MxScreenShareProvider screenShareProvider = getMxScreenShareProvider();
            if (screenShareProvider == null) {
                return;
            }

            try {
                MxScreenShareProvider.DSAnnotationType dsAnnotationType =
                        MxScreenShareProvider.DSAnnotationType.DS_ANNOTATIONEVENT_NONE;
                // points, path_start and dsAnnotationType live outside the element loop, so when a
                // tag holds several elements each annoElement call also carries the points of
                // earlier ones.
                List<Point> points = new ArrayList<>();
                Point path_start = null;
                for (SvgElement element : SvgParser.parse(svgTag).getElements()) {
                    if (element.getType() == SvgElement.Type.svgRect) {
                        SvgRectElement rectElement = (SvgRectElement) element;
                        points.add(new Point((int) rectElement.getX(), (int) rectElement.getY()));
                        // A rect is sent as its top-left and bottom-right corners: x=10, y=20,
                        // width=30, height=40 gives (10,20) and (40,60).
                        points.add(new Point((int) (rectElement.getX() + rectElement.getWidth()), (int) (rectElement.getY() + rectElement.getHeight())));

                        dsAnnotationType = MxScreenShareProvider.DSAnnotationType.DS_ANNOTATIONEVENT_STROKE_RECTANGLE;
                    } else if (element.getType() == SvgElement.Type.svgPath) {
                        SvgPathElement pathElement = (SvgPathElement) element;
                        for (SvgPathSeg seg : pathElement.getSegments()) {
                            // For quadratic curves only the end point is kept and the control
                            // point is dropped; cubic curves below keep both control points and
                            // then the end point, in path order.
                            if (seg.getType() == SvgPathSeg.Type.curveToQuadratic) {
                                SvgPathSegCurveToQuadratic quadraticSeg = (SvgPathSegCurveToQuadratic) seg;
                                points.add(new Point((int) quadraticSeg.getX(), (int) quadraticSeg.getY()));
                            } else if (seg.getType() == SvgPathSeg.Type.moveTo) {
                                SvgPathSegMoveTo moveToSeg = (SvgPathSegMoveTo) seg;
                                // When type is 10, the first moveTo point is remembered so it can
                                // be appended after the segments, closing the outline.
                                if (path_start == null && type == 10) {
                                    path_start = new Point((int) moveToSeg.getX(), (int) moveToSeg.getY());
                                }
                                points.add(new Point((int) moveToSeg.getX(), (int) moveToSeg.getY()));
                            } else if (seg.getType() == SvgPathSeg.Type.curveToCubic) {
                                SvgPathSegCurveToCubic cubicSeg = (SvgPathSegCurveToCubic) seg;
                                points.add(new Point((int) cubicSeg.getX1(), (int) cubicSeg.getY1()));
                                points.add(new Point((int) cubicSeg.getX2(), (int) cubicSeg.getY2()));
                                points.add(new Point((int) cubicSeg.getX(), (int) cubicSeg.getY()));
                            } else if (seg.getType() == SvgPathSeg.Type.lineTo) {
                                SvgPathSegLineTo lineToSeg = (SvgPathSegLineTo) seg;
                                points.add(new Point((int) lineToSeg.getX(), (int) lineToSeg.getY()));
                            }
                        }

                        // Closing example for type 10: moveTo(5,5), lineTo(15,5), lineTo(15,15)
                        // sends (5,5), (15,5), (15,15), (5,5).
                        if (path_start != null) {
                            points.add(path_start);
                        }

                        // Type 10 paths go out as filled point lists; every other path type is a
                        // stroked point list.
                        dsAnnotationType = (type == 10) ? MxScreenShareProvider.DSAnnotationType.DS_ANNOTATIONEVENT_FILL_POINTS :
                                MxScreenShareProvider.DSAnnotationType.DS_ANNOTATIONEVENT_STROKE_POINTS;
                    } else if (element.getType() == SvgElement.Type.svgEllipse) {
                        SvgEllipseElement ellipseElement = (SvgEllipseElement) element;
                        // An ellipse is sent as its bounding box: cx=50, cy=40, rx=20, ry=10 gives
                        // (30,30) and (70,50).
                        points.add(new Point((int) (ellipseElement.getCx() - ellipseElement.getRx()), (int) (ellipseElement.getCy() - ellipseElement.getRy())));
                        points.add(new Point((int) (ellipseElement.getCx() + ellipseElement.getRx()), (int) (ellipseElement.getCy() + ellipseElement.getRy())));

                        dsAnnotationType = MxScreenShareProvider.DSAnnotationType.DS_ANNOTATIONEVENT_STROKE_ELLIPSE;
                    } else if (element.getType() == SvgElement.Type.svgLine) {
                        SvgLineElement lineElement = (SvgLineElement) element;
                        points.add(new Point((int) lineElement.getX1(), (int) lineElement.getY1()));
                        points.add(new Point((int) lineElement.getX2(), (int) lineElement.getY2()));

                        // A straight line uses the same stroked point-list type as freehand paths,
                        // holding just its two end points.
                        dsAnnotationType = MxScreenShareProvider.DSAnnotationType.DS_ANNOTATIONEVENT_STROKE_POINTS;
                    } else {
                        // An unsupported element adds no points but still reaches the send step
                        // below, with whatever type and points earlier elements left.
                        Log.d(TAG, "unsupported SvgElement: " + element);
                    }

                    // Packs ARGB: the low byte of the alpha goes into the top eight bits and the
                    // color's low 24 bits stay as RGB, with 0 RGB when there is no stroke color.
                    // Alpha 0x80 with color 0xFF0000 gives 0x80FF0000. A null alpha throws and
                    // ends the loop through the catch below.
                    int strokeColor =
                            ((element.getStrokeAlpha().intValue() & 0xff) << 24) |
                                    ((element.getStrokeColor() != null ?
                                            element.getStrokeColor().intValue() : 0) & 0xffffff);

                    // Empty point lists are not sent, so a tag of only unsupported elements
                    // produces no provider call.
                    if (!points.isEmpty()) {
                        screenShareProvider.annoElement(dsAnnotationType,
                                strokeColor,
                                (int) element.getStrokeWidth(),
                                points);
                    }
                }
            } catch (Exception e) {
                // A parse or cast failure stops the remaining elements, but the completion handler
                // and delayed deletion below still run.
                e.printStackTrace();
            }

            // Completion is reported with null whether or not anything was sent.
            if (completionHandler != null) {
                completionHandler.onCompleted(null);
            }

            // remove the local copy of the element after 7 seconds
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs seven seconds after creation even if stop or undo has already cleared
                    // the layer, since deletion is by id.
                    annotationView.deleteSvg(id);
                }
            }, 7000L);
        }

        @Override
        public void updateElement(String id, String svgTag, int type, List<String> tags, List<String> attributes, Interactor.Callback<Void> completionHandler) {
            Log.d(TAG, "MxDSPageContainerView: updateElement, id=" + id
                    + ", svgTag=" + svgTag
                    + "type=" + type);

            if (completionHandler != null) {
                completionHandler.onCompleted(null);
            }
        }

        @Override
        public void deleteElement(String id, int type, Interactor.Callback<Void> completionHandler) {
            Log.d(TAG, "MxDSPageContainerView: deleteElement, id=" + id + "type=" + type);
            if (completionHandler != null) {
                completionHandler.onCompleted(null);
            }
        }

        @Override
        public void getResourcePath(String elementId, String resourceName, Interactor.Callback<String> stringCallback) {
            Log.d(TAG, "MxDSPageContainerView: getResourcePath, id=" + elementId + "type=" + resourceName);
            if (stringCallback != null) {
                stringCallback.onCompleted(null);
            }
        }
    };

    // When matrix changed, move and scale AttendeeView accordingly.
    private IAnnotationView.MatrixChangedCallback matrixChangedCallback = new IAnnotationView.MatrixChangedCallback() {
        @Override
        public void onMatrixChanged(Matrix matrix) {
            if (attendeeView != null) {
                float[] outMatrixValues = new float[9];
                matrix.getValues(outMatrixValues);

                float scaleX = outMatrixValues[Matrix.MSCALE_X];
                float scaleY = outMatrixValues[Matrix.MSCALE_Y];
                float tmpX = (viewSize.width - pageSize.width * scaleX) / 2;
                float tmpY = (viewSize.height - pageSize.height * scaleY) / 2;

                Log.d(TAG, "onMatrixChanged: {}, offset={}, {}",
                        matrix,
                        tmpX,
                        tmpY);

                attendeeView.setScaleX(outMatrixValues[Matrix.MSCALE_X] / mScale);
                attendeeView.setScaleY(outMatrixValues[Matrix.MSCALE_Y] / mScale);
                attendeeView.setTranslationX(outMatrixValues[Matrix.MTRANS_X] - tmpX);
                attendeeView.setTranslationY(outMatrixValues[Matrix.MTRANS_Y] - tmpY);
            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Routes touches: with user pointer in edit mode a tap becomes an indicator; otherwise the
        // annotation view gets the event, and anything it does not consume while editing becomes a
        // click.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (attendeeView == null) { // no attendee view yet
                // Touches are consumed and dropped until onMeasure has found an attendee view.
                return true;
            }

            if (isEditing() && annotator.getDrawStyle() == ShapeDrawStyle.UserPointer) {
                float[] tmpDstPoint = new float[2];
                tmpDstPoint[0] = event.getX();
                tmpDstPoint[1] = event.getY();
                // With toDisplay false the screen position is mapped to page coordinates before it
                // is sent, so the indicator lands on the same spot of the shared screen at any
                // zoom.
                annotationView.mapPoint(tmpDstPoint, false);
                sendIndicatorCommand(new Point((int) tmpDstPoint[0], (int) tmpDstPoint[1]), annotator.color());
                return true;
            } else {
                boolean ret = annotationView.handleTouchEvent(event);
                if (isEditing() && ret) {
                    return true;
                } else {
                    // Returns performClick's result, so click listeners still fire when not
                    // editing.
                    return v.performClick();
                }
            }
        }
    };

    /**
     * init needs the child views to exist, so it runs after super(context) and after the
     * background is set.
     */
    public MxDSPageContainerView(Context context) {
        super(context);
        super.setBackgroundColor(0xff333333);
        init();
    }

    /**
     * A zero width or height hides both layers. The scale, page size and background are refreshed
     * only when the size differs from the stored one, so repeating the same size just updates
     * visibility. The passed Size object itself is kept as pageSize.
     */
    public void OnPageSize(Size size) {
        boolean bEmpty = size.width == 0 || size.height == 0 ? true : false;
        attendeeContainer.setVisibility(bEmpty ? View.GONE : View.VISIBLE);
        annotationView.setVisibility(bEmpty ? View.GONE : View.VISIBLE);

        if (size.width != pageSize.width || size.height != pageSize.height) {
            pageSize = size;
            // Uses the current laid-out size; onMeasure recomputes mScale again with the measured
            // size after requestLayout.
            mScale = computeScale(new Size(getWidth(), getHeight()), pageSize);
            annotationView.setPageSize(size.width, size.height);
            annotationView.showBackground("");
            requestLayout();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_ds_page;
    }

    /**
     * Attendee views live in attendeeContainer rather than in this layout, so they are cleared
     * there as well.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        attendeeContainer.removeAllViews();
    }

    @Override
    public void invalidateSvgLayer() {
        if (annotationView != null) {
            annotationView.invalidateSvgLayer();
        }
    }

    @Override
    public void onSignatureSaved(String signid) {
        annotationView.onSignatureSaved(signid);
    }

    @Override
    public boolean isElementSelected() {
        return annotationView.isElementSelected();
    }

    @Override
    public void selectElementById(String id) {
        if (annotationView != null) {
            annotationView.selectElementById(id);
        }
    }

    /**
     * The annotation view is stopped, and commits if asked, before the base class ends edit mode.
     */
    @Override
    public void doneEdit(boolean commitChange) {
        annotationView.stopAnnotation(commitChange);
        super.doneEdit(commitChange);
    }

    @Override
    public void resetSuppMatrix() {
        if (annotationView != null) {
            annotationView.resetSuppMatrix();
        }
    }

    /**
     * Calls the base removeAllViews, so the override's attendeeContainer clearing does not run.
     * Clearing attendeeView makes touches be swallowed and matrix changes ignored until onMeasure
     * picks a child again.
     */
    public void releaseResource() {
        super.removeAllViews();
        attendeeView = null;
    }

    @Override
    public void setTextTagData(TextTagData data) {
        annotationView.setTextTagData(data);
    }

    @Override
    public void setStrokeWidth(float width) {
        annotationView.setStrokeWidth(width);
    }

    @Override
    public void setColor(int color) {
        annotationView.setColor(color);
    }

    /**
     * The base class still records LaserPointer, but the annotation view never gets it as its
     * drawing tool.
     */
    @Override
    public void setAnnotationTool(ShapeDrawStyle type) {
        Log.d(TAG, "setAnnotationTool: " + type);
        super.setAnnotationTool(type);
        if (type != ShapeDrawStyle.LaserPointer) {
            annotationView.setShapeDrawTool(type);
        }
    }

    @Override
    public void editSelectedElement() {
        annotationView.editSelectedElement();
    }

    @Override
    public void deleteSelectedElement() {
        annotationView.deleteSelectedElement();
    }

    @Override
    public void bringSelectedElementToFront() {
        annotationView.bringSelectedElementToFront();
    }

    @Override
    public void doneEditText() {
        annotationView.doneEditText();
    }

    @Override
    public void doneSelectedElement(Interactor.Callback<Void> completion) {
        annotationView.doneSelectedElement(completion);
    }

    @Override
    public void doneSelectedElement() {
        annotationView.doneSelectedElement();
    }

    @Override
    public void onAudioBubbleSaved(BubbleTagData data) {
        annotationView.onAudioBubbleSaved(data);
    }

    @Override
    public void startEdit() {
        annotationView.startAnnotationWithShapeDrawTool(ShapeDrawStyle.None);
    }

    @Override
    public void setPrimary(boolean primary) {
        annotationView.setPrimary(primary);
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        Log.w(TAG, "setPageControl pageControl=" + pageControl);

        super.setPageControl(pageControl);
        annotationView.setPageControl(pageControl);
    }

    /**
     * Attendee views go into attendeeContainer so the matrix callback can move them; the shorter
     * ViewGroup addView overloads end up in these two methods.
     */
    @Override
    public void addView(View child, int index) {
        if (child instanceof MXDSAttendeeView) {
            attendeeContainer.addView(child, index);
        } else {
            super.addView(child, index);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof MXDSAttendeeView) {
            attendeeContainer.addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    /**
     * Attendee views are taken out of attendeeContainer; other views are taken out of this layout.
     */
    @Override
    public void removeView(View child) {
        if (child instanceof MXDSAttendeeView) {
            attendeeContainer.removeView(child);
        } else {
            super.removeView(child);
        }
        super.removeView(child);
    }

    @Override
    public void startBeforeSign() {
        super.startBeforeSign();
        annotationView.invalidate();
    }

    /**
     * Signing uses the Sign tool on the annotation view once the base class has prepared signing.
     */
    @Override
    public void startSign(boolean isPrepare) {
        super.startSign(isPrepare);
        annotationView.startAnnotationWithShapeDrawTool(ShapeDrawStyle.Sign);

    }

    @Override
    public void doneSign() {
        // The annotation view finishes its drawing before the base class leaves signing;
        // doneAssignFields keeps the same order.
        annotationView.onDrawFinished();
        super.doneSign();
    }

    @Override
    public void startAssignFields() {
        super.startAssignFields();
        annotationView.startAnnotationWithShapeDrawTool(ShapeDrawStyle.Sign);
    }

    @Override
    public void doneAssignFields() {
        annotationView.onDrawFinished();
        super.doneAssignFields();
    }

    @Override
    public void addImage(String imageUrl) {
        annotationView.addImage(imageUrl);
    }

    /**
     * The field is placed at the last single-tap position held by the base class, not at x and y;
     * only width and height are taken from the arguments.
     */
    @Override
    public void addSignField(int signType, float x, float y, float width, float height) {
        annotationView.addSignField(signType, this.mLastSingleTapX, this.mLastSingleTapY, width, height);
    }

    @Override
    public String getCurrentElementId() {
        // Falls back to the base class's element id before the annotation view exists.
        return annotationView != null
                ? annotationView.getCurrentElementId()
                : super.getCurrentElementId();
    }

    @Override
    public boolean isEditing() {
        return AnnotationDataMgr.getInstance().getSignStage() == 0
                ? annotationView.isEditMode()
                : (annotationView.isEditMode() && annotationView.isElementSelected());
    }

    @Override
    public boolean isScaled() {
        return annotationView.isScaled();
    }

    @Override
    protected void mapPoint(float src[], boolean toDisplay) {
        annotationView.mapPoint(src, toDisplay);
    }

    /**
     * Binds the two layers from the layout and hooks up the erase, model and matrix callbacks
     * before the touch listener, so every touch path can reach them.
     */
    private void init() {
        attendeeContainer = (FrameLayout) super.findViewById(R.id.ds_attendee_container);
        annotationView = (AnnotationView) super.findViewById(R.id.ds_annotation_view);
        annotationView.setEraseCallback(eraseCallback);
        annotationView.setModelCallback(modelCallback);
        annotationView.setMatrixChangedCallback(matrixChangedCallback);

        setOnTouchListener(touchListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (MxSessionManager.getInstance().getSessionProvider() != null) {
            final MxScreenShareProvider screenShareProvider = MxSessionManager.getInstance().
                    getSessionProvider().
                    getScreenShareProvider();
            if (screenShareProvider != null) {
                Log.d(TAG, "onAttachedToWindow: attach annotator");
                screenShareProvider.setAnnotator(annotator);
            } else {
                Log.d(TAG, "onAttachedToWindow: ScreenShareProvider null");
            }
        } else {
            Log.d(TAG, "onAttachedToWindow: SessionProvider null");
        }

        if (pageSize.width == 0 && pageSize.height == 0) {
            Object tag = super.getTag();
            if (tag == null) {
                Log.d(TAG, "onAttachedToWindow: tag is null");
                return;
            }

            if (tag instanceof BinderPage) {
                // If the tag is not a BinderPage, any page set earlier stays in mPage and is still
                // used below.
                this.mPage = (BinderPage) tag;
                Log.d(TAG, "Page width = " + mPage.getWidth() + ", height = " + mPage.getHeight());
            } else {
                Log.d(TAG, "onAttachedToWindow: not BinderPage");
            }

            if (annotationView != null) {
                if (this.mPage != null)
                    annotationView.setPageSize(this.mPage.getWidth(), this.mPage.getHeight());
                annotationView.showBackground("");
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (MxSessionManager.getInstance().getSessionProvider() != null) {
            MxScreenShareProvider screenShareProvider = MxSessionManager.getInstance().
                    getSessionProvider().
                    getScreenShareProvider();
            if (screenShareProvider != null) {
                Log.d(TAG, "onAttachedToWindow: detach annotator");
                screenShareProvider.setAnnotator(null);
            } else {
                Log.d(TAG, "onDetachedFromWindow: ScreenShareProvider null");
            }
        } else {
            Log.d(TAG, "onDetachedFromWindow: SessionProvider null");
        }

        annotationView.stopAnnotation(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewSize.width = MeasureSpec.getSize(widthMeasureSpec);
        viewSize.height = MeasureSpec.getSize(heightMeasureSpec);
        mScale = computeScale(viewSize, pageSize);
        attendeeView = attendeeContainer.getChildAt(0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        viewSize.height = b - t;
        viewSize.width = r - l;
    }

    /**
     * Mostly one-to-one, except that RoundRect maps to the plain Rect style and any unlisted type
     * falls back to freehand Points.
     */
    private static ShapeDrawStyle toShapeDrawStyle(MxAnnotationToolProvider.MxAnnotationType type) {
        ShapeDrawStyle ret;
        switch (type) {
            case Text:
                ret = ShapeDrawStyle.Text;
                break;

            case Handwriting:
                ret = ShapeDrawStyle.Points;
                break;

            case Highlight:
                ret = ShapeDrawStyle.Highlight;
                break;

            case Line:
                ret = ShapeDrawStyle.Line;
                break;

            case Arrow:
                ret = ShapeDrawStyle.ArrowLine;
                break;

            case RoundRect:
                ret = ShapeDrawStyle.Rect;
                break;

            case Eraser:
                ret = ShapeDrawStyle.Eraser;
                break;

            case LaserPointer:
                ret = ShapeDrawStyle.LaserPointer;
                break;

            case Ellipse:
                ret = ShapeDrawStyle.Ellipse;
                break;

            case Select:
                ret = ShapeDrawStyle.Select;
                break;

            case Image:
                ret = ShapeDrawStyle.Image;
                break;

            case Signature:
                ret = ShapeDrawStyle.Signature;
                break;

            case AudioBubble:
                ret = ShapeDrawStyle.AudioBubble;
                break;

            case UserPointer:
                ret = ShapeDrawStyle.UserPointer;
                break;

            default:
                ret = ShapeDrawStyle.Points;
                break;
        }

        return ret;
    }

    /**
     * Fit scale is the smaller of the width and height ratios, so the whole page fits the view. A
     * 1080x1920 view and a 1280x720 page give min(0.84375, 2.667) = 0.84375. A page side of 1 or
     * less gives 1.0, which also covers the 0x0 unset size.
     */
    private float computeScale(Size viewSize, Size pageSize) {
        if (pageSize.width > 1 && pageSize.height > 1) {
            // Calculate the scale value
            float scale1 = viewSize.width * 1f / pageSize.width;
            float scale2 = viewSize.height * 1f / pageSize.height;
            return (scale1 > scale2) ? scale2 : scale1;
        } else {
            return 1.0f;
        }
    }

    private void sendIndicatorCommand(Point pt, int annotationColor) {
        // Sends the user-pointer position in page coordinates with the annotator's current color;
        // it is dropped when there is no provider.
        Log.d(TAG, "sendIndicatorCommand: point={}, color={}", pt, annotationColor);

        MxScreenShareProvider screenShareProvider = getMxScreenShareProvider();
        if (screenShareProvider == null) {
            return;
        }
        screenShareProvider.annoIndicator(pt, annotationColor);
    }

    /**
     * Looked up on every call, so it follows whichever session provider is current and returns
     * null when there is none.
     */
    private MxScreenShareProvider getMxScreenShareProvider() {
        if (MxSessionManager.getInstance().getSessionProvider() != null) {
            return MxSessionManager.getInstance().
                    getSessionProvider().
                    getScreenShareProvider();
        } else {
            return null;
        }
    }

    /**
     * Asks the current provider to refresh its sharing info; does nothing without a session or
     * provider.
     */
    public void restoreScreenShareView() {
        if (MxSessionManager.getInstance().getSessionProvider() != null) {
            final MxScreenShareProvider screenShareProvider = MxSessionManager.getInstance().
                    getSessionProvider().
                    getScreenShareProvider();
            if (screenShareProvider != null) {
                screenShareProvider.refreshSharingInfo();
            }
        }
    }

}
