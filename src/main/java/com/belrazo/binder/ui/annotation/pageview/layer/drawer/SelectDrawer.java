/*
 * Selects and moves existing annotations, either one element held in mSvgElement or a group held
 * in selectedElements; the code here clears one whenever it fills the other. onTouchEvent routes
 * to onRectSelectTouch while mIsFirstTimeSelected is set, otherwise to onSelectTouch. That method
 * drags a handle or moves the single element or the group, and it falls back to rubber-band
 * selection when a down hits nothing selected. A down that starts a change saves clones through
 * saveSnapshot, and the matching up pushes old and new clones to UndoRedoManager. draw paints the
 * rubber band, the selected element and the group with freshly computed bounds.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.am.svg.SvgElement;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoableAction;

import java.util.ArrayList;
import java.util.List;

public class SelectDrawer extends SimpleShapeDrawerBase<SvgElement> {
    /**
     * -1 marks that no move start was recorded, so single-element translation is skipped until a
     * down on the element sets it.
     */
    private float lastX = -1;
    private float lastY;
    private float currentX;
    private float currentY;
    /**
     * True from a down on a handle of the single element until the next up; moves then reshape
     * through moveHandle instead of translating.
     */
    private boolean isDraggingHandle = false;
    private List<SvgElement> selectedElements = new ArrayList<>();
    /**
     * Clones of the group taken when a drag starts, used as the before state of the undo action.
     */
    private List<SvgElement> originalElements = new ArrayList<>();
    /**
     * Union of the group's bounds; null when no group is selected.
     */
    private RectF selectionBounds;
    /**
     * Rubber-band rectangle in raw drag coordinates: left and top are the down point, so width and
     * height can be negative until it is sorted on up.
     */
    private RectF dragRect = new RectF();
    private Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set once a move grows the rubber band past the size threshold and cleared on up, so draw
     * shows it only during the drag.
     */
    private boolean isRubberBanding = false;

    public SelectDrawer() {
        selectionPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        selectionPaint.setStrokeWidth(5);
        selectionPaint.setColor(Color.BLUE);
        // Alpha is set after the color because setColor also replaces the alpha; 64 of 255 makes
        // the blue fill about a quarter opaque.
        selectionPaint.setAlpha(64);
    }

    private void onSelectTouch(MotionEvent event) {
        mTouchResult.mIsDrawRequired = false;
        mTouchResult.mIsHandled = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Handles are tested before the path, so a touch on a handle reshapes the element
                // rather than moving it. Both branches snapshot before any change.
                if (mSvgElement != null) { // drag a handle of a selected element
                    if (mSvgElement.testPointInHandles(new PointF(event.getX(), event.getY()))) {
                        isDraggingHandle = true;
                        mTouchResult.mIsHandled = true;
                        saveSnapshot();
                    } else if (mSvgElement.testPointInPath(event.getX(), event.getY())) {
                        lastX = event.getX();
                        lastY = event.getY();
                        saveSnapshot();
                        mTouchResult.mIsHandled = true;
                    }
                } else if (selectedElements != null && selectedElements.size() > 0) {
                    // For a group, any point inside the combined bounds starts a move, not only
                    // points on an element.
                    if (selectionBounds.contains(event.getX(), event.getY())) {
                        mTouchResult.mIsHandled = true;
                        lastX = event.getX();
                        lastY = event.getY();
                        saveSnapshot();
                    }
                }
                // Nothing selected was hit: the current selection ends, with onDrawFinished called
                // only if something was selected, all selection state is cleared, and this same
                // down starts a rubber band so the gesture can become a new selection.
                if (!mTouchResult.mIsHandled) {
                    lastX = -1;
                    if (mSvgElement != null) {
                        // clear old selection
                        mDrawCallback.onDrawFinished();
                    } else if (selectedElements != null && selectedElements.size() > 0) {
                        mDrawCallback.onDrawFinished();
                    }

                    mSvgElement = null;
                    mOldSvgElement = null;
                    selectedElements.clear();
                    originalElements.clear();
                    dragRect = new RectF();
                    selectionBounds = null;
                    onRectSelectTouch(event);
                    mTouchResult.mIsHandled = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Moves and the up share one path, so the position from the up is applied before
                // the undo action is pushed; the context menu is hidden while dragging and shown
                // again on up.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    mTouchResult.mIsShowSelectContextMenu = false;
                }

                if (mSvgElement != null) {
                    if (isDraggingHandle && isPointValid(event)) {
                        mSvgElement.moveHandle(event.getX(), event.getY());
                        drawRequired();
                    } else if (isPointValid(event) && lastX != -1) {
                        currentX = event.getX();
                        currentY = event.getY();
                        mSvgElement.translateWithLimit(currentX - lastX, currentY - lastY);
                        lastX = currentX;
                        lastY = currentY;
                        drawRequired();
                    }

                    // do undo when action is done
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        mTouchResult.mIsShowSelectContextMenu = true;
                        isDraggingHandle = false;
                        mTouchResult.mIsHandled = true;

                        // Pushed on every up with a single element, using the snapshot taken on
                        // down as the before state.
                        pushUndoAction();
                    }
                } else if (selectedElements != null && selectedElements.size() > 0) {
                    if (isPointValid(event)) {
                        currentX = event.getX();
                        currentY = event.getY();

                        for (SvgElement svgElement : selectedElements) {
                            svgElement.translateWithLimit(currentX - lastX, currentY - lastY);
                        }

                        lastX = currentX;
                        lastY = currentY;
                        drawRequired();
                    }

                    // do undo when action is done
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        mTouchResult.mIsShowSelectContextMenu = true;
                        mTouchResult.mIsHandled = true;
                        pushUndoAction();
                    }
                } else {
                    // No selection, so the gesture continues as the rubber band started by the
                    // down.
                    onRectSelectTouch(event);
                }
                break;
        }
    }

    private void onRectSelectTouch(MotionEvent event) {
        mTouchResult.mIsDrawRequired = false;
        mTouchResult.mIsShowSelectContextMenu = false;
        // record old element
        mOldSvgElement = null;
        if (mSvgElement != null) {
            mOldSvgElement = mSvgElement.cloneElement();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                dragRect.left = event.getX();
                dragRect.top = event.getY();
                dragRect.right = dragRect.left;
                dragRect.bottom = dragRect.top;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                dragRect.right = event.getX();
                dragRect.bottom = event.getY();
                // The rubber band is shown only once it passes the tap threshold, so small jitter
                // during a tap draws nothing.
                if (isDragRectLarge()) {
                    isRubberBanding = true;
                    drawRequired();
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                isRubberBanding = false;
                // A small rectangle counts as a tap and tries a single-element pick at the up
                // point; mSvgElement is read right after the callback, so the pick has to have
                // stored its result there before returning.
                if (!isDragRectLarge()) {
                    // for a tap we try to select a single element
                    mSelectCallback.selectElementByXY(event.getX(), event.getY());

                    SvgElement selectedElement = mSvgElement;
                    if (selectedElement != null) {
                        mTouchResult.mIsHandled = true;
                    }
                    mTouchResult.mIsShowSelectContextMenu = true;

                    // A single pick clears any group selection, so only one kind of selection
                    // remains.
                    if (selectedElement != null) {
                        // empty existing selection
                        selectedElements.clear();
                        originalElements.clear();
                        dragRect = new RectF();
                        selectionBounds = null;

                        mTouchResult.mIsHandled = true;
                        mSvgElement.setCacheLargeResourceForRedraw(true);
                        mIsFirstTimeSelected = false;
                        drawRequired();
                    }
                } else {
                    // select elements within selection box
                    dragRect.sort();
                    mSelectCallback.selectElementByRect(dragRect);
                    // The list is checked right after the callback, so a group selection has to be
                    // in selectedElements by then; a found group drops any single element.
                    if (selectedElements != null && selectedElements.size() > 0) {
                        // selected, select mode now
                        mOldSvgElement = null;
                        mSvgElement = null;

                        updateSelectionBounds();

                        mTouchResult.mIsShowSelectContextMenu = true;

                        for (SvgElement element : selectedElements) {
                            element.setCacheLargeResourceForRedraw(true);
                        }
                        // Clearing mIsFirstTimeSelected sends later touches through onSelectTouch,
                        // where the new selection can be moved.
                        mIsFirstTimeSelected = false;
                        drawRequired();
                    }
                }
            }
            break;
        }

    }

    private boolean isDragRectLarge() {
        // More than 20 in either direction counts as a drag: a 15 by 25 rectangle is large, a 15
        // by 15 one is a tap. abs is needed because the rectangle stays unsorted while dragging.
        return Math.abs(dragRect.width()) > 20 || Math.abs(dragRect.height()) > 20;
    }

    private void pushUndoAction() {
        // Nothing is recorded while UndoRedoManager is applying an undo or redo. For a single
        // element the before state is mOldSvgElement; for a group it is the list saved by
        // saveSnapshot, and both sides are cloned again when the action is built.
        if (!UndoRedoManager.getInstance().mIsUndoRedoAction) {
            if (mSvgElement != null) {
                UndoRedoManager.getInstance().pushUndo(new UndoableAction(mUndoable, 2, mOldSvgElement.cloneElement(), mSvgElement.cloneElement()));
            } else if (selectedElements != null && selectedElements.size() > 0) {
                List<SvgElement> oldList = new ArrayList<>(originalElements.size());
                for (SvgElement e : originalElements) {
                    oldList.add(e.cloneElement());
                }
                List<SvgElement> newList = new ArrayList<>(selectedElements.size());
                for (SvgElement e : selectedElements) {
                    newList.add(e.cloneElement());
                }
                UndoRedoManager.getInstance().pushUndo(new UndoableAction(mUndoable, 2, oldList, newList));
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The rubber band is drawn only while dragging and above the tap threshold.
        if (isRubberBanding && isDragRectLarge()) {
            canvas.drawRect(dragRect, selectionPaint);
        }
        if (mSvgElement != null) {
            mSvgElement.drawSelected(canvas);
        }
        if (selectedElements != null && selectedElements.size() > 0) {
            // Bounds are recomputed every frame so the highlight follows the group as it moves.
            updateSelectionBounds();
            for (SvgElement svgElement : selectedElements) {
                svgElement.drawSelected(canvas);
            }
            canvas.drawRect(selectionBounds, selectionPaint);
        }
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isSupportGestureDetect() {
        return true;
    }

    public RectF getDrawRectF() {
        return selectionBounds;
    }

    public List<SvgElement> getSvgElements() {
        return selectedElements;
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        // While mIsFirstTimeSelected is set, touches only make selections; moving is possible once
        // a selection clears it.
        if (mIsFirstTimeSelected) {
            onRectSelectTouch(event);
        } else {
            onSelectTouch(event);
        }

        return mTouchResult;
    }

    @Override
    public void reset() {
        // Also clears the group, its snapshot, the bounds and the rubber band kept here.
        super.reset();
        selectionBounds = null;
        selectedElements.clear();
        originalElements.clear();
        dragRect = new RectF();
    }

    @Override
    public boolean scaleTo(float fromX, float fromY, float toX, float toY) {
        // Scales nothing; it returns false only when neither a single element nor a group is
        // selected, reporting whether a scale gesture has a target.
        if (mSvgElement == null && (selectedElements == null || selectedElements.size() <= 0)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean scrollBy(float dx, float dy) {
        // Always accepts scrolling without moving anything.
        return true;
    }

    public void setSvgElements(List<SvgElement> svgElementList) {
        // Stores the given list itself, so the caller's list becomes the live selection.
        selectedElements = svgElementList;
    }

    /**
     * Saves before states for undo: a clone of the single element, and clones of every group
     * member into originalElements.
     */
    private void saveSnapshot() {
        if (mSvgElement != null) {
            mOldSvgElement = mSvgElement.cloneElement();
        }
        // record old elements
        if (selectedElements != null && selectedElements.size() > 0) {
            originalElements.clear();
            for (SvgElement element : selectedElements) {
                originalElements.add(element.cloneElement());
            }
        }
    }

    /**
     * Starts from the first element's bounds and unions in the rest; an empty or null list leaves
     * selectionBounds unchanged.
     */
    private void updateSelectionBounds() {
        if (selectedElements != null && selectedElements.size() > 0) {
            boolean first = true;
            for (SvgElement element : selectedElements) {
                if (first) {
                    selectionBounds = element.getBounds();
                    first = false;
                } else {
                    selectionBounds.union(element.getBounds());
                }
            }
        }
    }

}
