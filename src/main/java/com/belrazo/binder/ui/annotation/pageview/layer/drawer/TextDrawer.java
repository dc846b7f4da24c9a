/*
 * Places, selects and moves one text box on a page. A finger-up that did not start on the box
 * first tries to select an existing element there, and if none results it creates a new
 * SVGTextareaElement at the touch point and hands it to the movable callback for typing. A down
 * inside the current box selects it, moves then translate it by the step since lastPoint, and draw
 * shows the box body only while selected, with reset clearing the selection.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.am.svg.SVGTextareaElement;

public class TextDrawer extends DrawerBase<SVGTextareaElement> {
    private boolean isSelected = false;
    private PointF lastPoint = new PointF();

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(event)) {
                    mapPoint(lastPoint, event);

                    if (mSvgElement != null) {
                        // A press outside the current box ends the session and drops the
                        // selection, so later moves do nothing.
                        if (mSvgElement.getBounds().contains(event.getX(), event.getY())) {
                            isSelected = true;
                            mTouchResult.mIsShowSelectContextMenu = true;
                            drawRequired();
                        } else {
                            mDrawCallback.onDrawFinished();
                            isSelected = false;
                        }
                    } else {
                        mTouchResult.mIsShowSelectContextMenu = false;
                    }
                } else {
                    isSelected = false;
                    mTouchResult.mIsShowSelectContextMenu = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (isPointValid(event)) {
                    if (isSelected) {

                        if (mSvgElement != null) {
                            // lastPoint is updated after each translate, so each move shifts the
                            // box only by the distance since the previous event.
                            mSvgElement.translateWithLimit(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                            mTouchResult.mIsShowSelectContextMenu = false;
                            drawRequired();
                            mapPoint(lastPoint, event);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isPointValid(event)) {
                    // Only a release that was not on a selected box selects or creates; if
                    // selectElementByXY leaves mSvgElement null, a new box is made with the stored
                    // text tag data when present.
                    if (!isSelected) {
                        mSelectCallback.selectElementByXY(event.getX(), event.getY());
                        if (mSvgElement == null) {
                            mSvgElement = new SVGTextareaElement();
                            initSvgElement(mSvgElement);
                            if (mTextTagData != null) {
                                mSvgElement.applyTextTagData(mTextTagData);
                            }
                            mSvgElement.setX(event.getX());
                            mSvgElement.setY(event.getY());
                            mTouchResult.mIsShowSelectContextMenu = false;
                            mMovableCallback.startEditText(mSvgElement);
                        } else {
                            isSelected = true;
                            drawRequired();
                        }
                    }

                }
                if (isSelected) {
                    mTouchResult.mIsShowSelectContextMenu = true;
                }
                break;
        }
        return mTouchResult;

    }

    @Override
    public void draw(Canvas canvas) {
        if (mSvgElement != null) {
            // The selection background is drawn whenever a box exists, the element itself only
            // while selected.
            if (isSelected) {
                mSvgElement.draw(canvas);
            }
            mSvgElement.drawBackgroundForSelect(canvas);

        }
    }

    @Override
    public void reset() {
        super.reset();
        isSelected = false;
    }


}
