/*
 * Places and handles a single audio bubble annotation. An up that is off any held bubble asks the
 * select callback for an element under the point, and when no bubble is held, or the up is outside
 * it and it is not selected, asks the page control to create one with a text style copied from
 * mTextTagData. updateBubble builds the element when none is held, or refreshes it. A down inside
 * the held bubble selects it, one-finger moves drag it, and rotate and scale act on it.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.am.svg.SvgAudioBubbleElement;
import com.am.svg.SvgElement;
import com.am.svg.SvgImageElement;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.util.Log;

public class AudioBubbleDrawer extends DrawerBase<SvgAudioBubbleElement> {
    /**
     * Position of the latest down; updateBubble passes it to updateImagePath when placing the
     * image.
     */
    private PointF  downPoint = new PointF();
    /**
     * (-1, -1) marks no drag anchor; moves are ignored until a down on the bubble records one.
     */
    private PointF  lastPoint = new PointF(-1, -1);
    private PointF  tapPoint = new PointF();
    private boolean isSelected = false;


    @Override
    public void draw(Canvas canvas) {
        if (null != mSvgElement) {
            // The held bubble is always drawn in its selected style, and unlike DrawerBase.draw no
            // generatePath call is made first.
            mSvgElement.drawSelected(canvas);
        }
    }

    @Override
    public void drawSelectedSvgElement(SvgElement svgElement) {
        super.drawSelectedSvgElement(svgElement);
        // Marking it selected means a later up does not start a tap-select or the creation of a
        // new bubble.
        isSelected = true;
    }

    @Override
    public boolean isSupportGestureDetect() {
        return null != mSvgElement;
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        mTouchResult.mIsHandled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mapPoint(downPoint, event);
                // A hit inside the bubble selects it and anchors the drag; any other down clears
                // the selection and hides the context menu.
                if (null != mSvgElement && mSvgElement.getBounds().contains(event.getX(), event.getY())) {
                    mSvgElement.setCacheLargeResourceForRedraw(true);
                    isSelected = true;
                    mTouchResult.mIsShowSelectContextMenu = true;
                    drawRequired();
                    mapPoint(lastPoint, event);
                } else {
                    isSelected = false;
                    mTouchResult.mIsShowSelectContextMenu = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only one-finger moves drag, leaving multi-touch to scale and rotate; e.g. anchor
                // (100, 100) and a move to (112, 95) translate by (12, -5), then the anchor moves
                // to (112, 95).
                if (isSelected && event.getPointerCount() == 1 && lastPoint.x != -1) {
                    mSvgElement.translateWithLimit(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                    mapPoint(lastPoint, event);
                    mTouchResult.mIsShowSelectContextMenu = false;
                    drawRequired();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting outside the held bubble ends its editing through the draw callback.
                if (null != mSvgElement && !mSvgElement.getBounds().contains(event.getX(), event.getY())) {
                    mDrawCallback.onDrawFinished();
                }
                if (isPointValid(event) && !isSelected) {
                    tapPoint.x = event.getX();
                    tapPoint.y = event.getY();
                    mSelectCallback.selectElementByXY(event.getX(), event.getY());
                }

                // A new bubble is requested when none is held, or when the up is outside the held
                // one and it is not selected.
                if (null == mSvgElement || (!mSvgElement.getBounds().contains(event.getX(), event.getY()) && !isSelected)) {
                    BubbleTagData bubbleTagData = new BubbleTagData(true);
                    // Without text settings the bubble gets black text, no outline and size 50.
                    if (mTextTagData == null) {
                        mTextTagData = new TextTagData();
                        mTextTagData.mFontColor = Color.BLACK;
                        mTextTagData.mOutlineColor = null;
                        mTextTagData.mFontSize = 50;
                    }
                    if (null != mTextTagData) {
                        bubbleTagData.mFontName = mTextTagData.mFontName;
                        bubbleTagData.mAlign = "center";
                        bubbleTagData.mIsFontBold = mTextTagData.mIsFontBold;
                        bubbleTagData.mIsFontItalic = mTextTagData.mIsFontItalic;
                        bubbleTagData.mOutlineColor = mTextTagData.mOutlineColor;
                        bubbleTagData.mStrokeWidth = mTextTagData.mStrokeWidth;
                        bubbleTagData.mFontColor = mTextTagData.mFontColor;
                        bubbleTagData.mFontSize = mTextTagData.mFontSize;
                    }
                    mPageControl.createAudioBubble(bubbleTagData);
                }
                if (null != mSvgElement) {
                    mTouchResult.mIsShowSelectContextMenu = true;
                }
                break;
        }
        return mTouchResult;
    }

    @Override
    public boolean rotate(int rotation) {
        // The gesture rotation is subtracted from the current rotation, so a rotation of 15 turns
        // an element at 30 to 15.
        mSvgElement.setRotation(mSvgElement.getRotation() - rotation);
        return true;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean scaleTo(float scaleRatio, float focusX, float focusY, float pivotDistance) {
        // The ratio is set as the absolute scale; the focus point and pivot distance are ignored.
        mSvgElement.setScale(scaleRatio);
        return true;
    }

    /**
     * Builds the bubble on first call or refreshes the held one, then lays out its image, text and
     * audio. Example: a bubble 300 wide gets a text area 260 wide.
     */
    public void updateBubble(BubbleTagData bubbleTagData, String path, int width, int height) {
        Log.d("AudioBubbleDrawer", "updateBubble() called with: bubbleTagData = [" + bubbleTagData + "], backgroundFileName = [" + path +
            "], width = [" + width + "], height = [" + height + "]");
        if (null == mSvgElement) {
            mSvgElement = new SvgAudioBubbleElement();
            // A new element takes a freshly generated id from the tag data and starts centered at
            // the origin.
            bubbleTagData.genNewID();
            mSvgElement.setId(bubbleTagData.mId);
            initSvgElement(mSvgElement);
            mSvgElement.setCenterPt(new PointF(0, 0));

        } else {
            BubbleTagData currTag = mSvgElement.getBubbleTagData();
            // A change of resource index or flip gives the element a new id and erases the old one
            // by its unique id first.
            if (currTag.mResIndex != bubbleTagData.mResIndex || currTag.mIsFlip != bubbleTagData.mIsFlip) {
                bubbleTagData.genNewID();
                mSelectCallback.eraseElementById(mSvgElement.getUniqueId());
                mSvgElement.setId(bubbleTagData.mId);
            }
        }
        mSvgElement.updateImagePath(path, downPoint, width, height);

        SvgImageElement imgElement = (SvgImageElement) mSvgElement.findElementByClass(SvgImageElement.class);
        // Text is laid out around the center of the image child, found after the image path
        // update.
        PointF center = new PointF(imgElement.getX() + imgElement.getWidth() / 2, imgElement.getY() + imgElement.getHeight() / 2);

        if (bubbleTagData.mIsBubble) {
            mSvgElement.updateTextString(bubbleTagData, center, width - 40, height);
        }
        // Text that is neither bubble nor voice is laid out with zero width and height.
        if ((!bubbleTagData.mIsBubble) && (!bubbleTagData.mIsVoice)) {
            mSvgElement.updateTextString(bubbleTagData, center, 0, 0);
        }

        mSvgElement.updateAudioPath(bubbleTagData.mVoicePath);

    }

}
