/*
 * Places a signature image in an e-sign document and, while the field is unsigned or in sign stage
 * 1, hands drawing, bounds, handles and moves to a cloned SvgSignElement placeholder.
 * shouldDelegateToSignElement makes that choice from the manager's sign stage and the href, and
 * each overridden method checks it first. Resizing keeps the width to height ratio, has a minimum
 * size, and is cancelled when the result would leave the manager's drawable rect. Positions and
 * sizes changed here are copied onto the placeholder so both stay aligned.
 */
package com.am.svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.SignDrawer;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Signature element. Depending on the sign stage and whether it is signed, some
 * functions are delegated to the SvgSignElement.
 */
public class SvgSignSignatureElement extends SvgSignatureElement {
    private static final String TAG = "SvgSignSignatureElement";

    /**
     * Product of the width ratios of all accepted resizes, starting at 1; for example, resizes
     * from 100 to 120 and then to 60 give 1.2 × 0.5 = 0.6.
     */
    private float scaleFactor = 1.0f;

    public SvgSignSignatureElement() {
        // Keeps aspect ratio locked for resizing.
        mKeepRatio = true;
    }

    /**
     * Initialize this element with another element and clone its sign element.
     *
     * @param o the element to copy from
     */
    @Override
    public void copyWithElement(SvgElement o) {
        super.copyWithElement(o);
        this.mKeepRatio = true;

        //just deep clone a sign element and assign to mSvgSignElement
        SVGTextareaElement svgSignElement = o.mSvgSignElement;
        if (svgSignElement != null) {
            try {
                this.mSvgSignElement = (SvgSignElement) svgSignElement.clone();
            } catch (CloneNotSupportedException ex) {
                Log.e(TAG, "Error when clone element", ex);
            }
        }

    }

    /**
     * Only sign stage 2 can return true, and only when both the field's signee and the current
     * signee exist and are equal.
     */
    private boolean isCurrentSignee() {
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            //get this field's signee
            UserObject signee = AnnotationDataMgr.getInstance().getSignee(getUniqueId());
            UserObject currentSignee = AnnotationDataMgr.getInstance().getCurrentSignee();
            if (signee != null && currentSignee != null && signee.equals(currentSignee))
                return true;
            return false;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        // The placeholder is generated on first need; in stage 2 nothing at all is drawn for other
        // signees.
        if (shouldDelegateToSignElement()) {
            if (mSvgSignElement == null)
                generateSvgSignElement();

            if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                //only the current signee sees the sign element
                if (!isCurrentSignee()) return;
            }
            mSvgSignElement.draw(canvas);
        } else {
            // The done border is requested only for the current signee in stage 2 and always in
            // stage 4.
            if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                if (isCurrentSignee())
                    this.mDrawDoneBorder = true;  //only draw the done border for current signee
            } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                this.mDrawDoneBorder = true;
            }

            super.draw(canvas);
        }

    }

    @Override
    public void drawSelected(Canvas canvas) {
        if (shouldDelegateToSignElement()) {
            // Setting the branding color first matters because the placeholder's createSignPaint
            // uses it outside sign stage 1.
            mSvgSignElement.setBrandingColor(SvgImageElement.mSelectedStrokeColor);
            mSvgSignElement.drawSelected(canvas);
        } else {
            mDrawBorder = true;
            super.drawSelected(canvas);

            drawSelectPoint(canvas);
        }

    }

    @Override
    public RectF getBounds() {
        // If delegation applies but no placeholder exists yet, the signature's own rect is
        // returned.
        if (shouldDelegateToSignElement()) {
            if (mSvgSignElement != null) return mSvgSignElement.getBounds();
        }

        return new RectF(x, y, x + mActualWidth, y + mActualHeight);
    }

    @Override
    public List<PointF> getHandles() {
        if (shouldDelegateToSignElement()) {
            if (mSvgSignElement != null) return mSvgSignElement.getHandles();
        }
        // Stage 2 returns an empty list; otherwise the only handle is at the upper right corner.
        List<PointF> points = new ArrayList<PointF>();
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            //for sign stage 2, we don't allow to resize
            return points;
        } else {
            PointF pointRB = new PointF(mActualX + mActualWidth, mActualY);
            points.add(pointRB);

            return points;
        }

    }


    @Override
    protected Paint getOutboxPaint() {
        // Active and signed gives one fill, inactive another; active but unsigned keeps whatever
        // color was set last.
        if (mOutboxPaint == null) {
            mOutboxPaint = new Paint();
            mOutboxPaint.setAntiAlias(true);
            mOutboxPaint.setStyle(Paint.Style.FILL);
        }

        if (isActive(getUniqueId()) && isLocalSigned())
            mOutboxPaint.setColor(Color.parseColor("#ffffff"));
        else if (!isActive(getUniqueId())) {
            mOutboxPaint.setColor(Color.parseColor("#969699"));
        }

        return mOutboxPaint;
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.Sign;
    }

    /**
     * @return true if the href is neither empty nor the text "null"
     */
    @Override
    public boolean isLocalSigned() {
        return !TextUtils.isEmpty(getHref()) && !getHref().equals("null");
    }


    /**
     * Only the height change decides the new size; width follows as height × ratio, and n_w is
     * used only for the minimum check. With W 100, H 50 and the handle at (x + 100, y), dragging
     * to y - 10 gives n_h 60 and width 120.
     */
    @Override
    public void moveHandle(float x, float y) {
        //hit-test point is right top corner
        float X = x;
        float Y = y;
        float oldY = this.y;
        float Y2 = this.y + mActualHeight;

        float W = mActualWidth;
        float H = mActualHeight;
        float ratio = mActualWidth / mActualHeight;


        //calculate scaled size based on x/y input
        float n_w = W - mSelectedHandle.x + X;
        float n_h = H + mSelectedHandle.y - Y;
        //also need check minimal width and height (based on sign with scale)
        float minWidth = AnnotationDataMgr.getInstance().getScale() * SignDrawer.SIGN_WIDTH;
        float minHeight = AnnotationDataMgr.getInstance().getScale() * SignDrawer.SIGN_HEIGHT;


        if (n_w < minWidth) {
            mSelectedHandle.x = this.x + minWidth;
        } else {
            mSelectedHandle.x = x;
        }

        // Below the minimum height the bottom edge Y2 stays fixed and the top moves to Y2 -
        // minHeight.
        if (n_h < minHeight) {
            Y = Y2 - minHeight;
            this.y = Y;
            mSelectedHandle.y = Y;
            n_h = minHeight;
        } else {
            this.y = Y;
            mSelectedHandle.y = Y;
        }

        float n_duplicate_w = n_h * ratio;

        //make sure the resized element stays in the drawable rect
        RectF currentRect = new RectF(this.x, this.y, this.x + n_duplicate_w, this.y + n_h);
        // On rejection the top and handle go back to their old values; sizes and scaleFactor stay
        // unchanged.
        if (AnnotationDataMgr.getInstance().getDrawableRectF() != null && !AnnotationDataMgr.getInstance().getDrawableRectF().contains(currentRect)) {
            mSelectedHandle.x = this.x + this.mActualWidth;
            this.y = oldY;
            mSelectedHandle.y = oldY;
            return;
        }

        // Multiplied before mActualWidth is overwritten, since the ratio needs the old width.
        scaleFactor *= n_duplicate_w / this.mActualWidth;

        this.mActualWidth = n_duplicate_w;
        this.mActualHeight = n_h;
        //also synchronize width & height
        this.width = n_duplicate_w;
        this.height = n_h;
        // Handle x moves to the new right edge so the next call measures from it.
        mSelectedHandle.x = this.x + n_duplicate_w;

        generatePath();

        if (shouldDelegateToSignElement()) {
            //delegate scaling to mSvgSignElement
            if (mSvgSignElement != null) {
                // Copies the new geometry onto the placeholder so its bounds and handles match the
                // signature.
                mSvgSignElement.setX(this.x);
                mSvgSignElement.setY(this.y);
                mSvgSignElement.setWidth(width);
                mSvgSignElement.setHeight(height);
                mSvgSignElement.setResizeScale(scaleFactor);
                mSvgSignElement.generatePath();
            }
        }
    }


    /**
     * Scales the bitmap to the element's height and keeps its aspect ratio; a 200 × 100 bitmap at
     * height 50 gives ratio 0.5 and a 100 × 50 size.
     */
    @Override
    protected void setRealWidthAndHeight(Bitmap bitmap) {
        //set real object's width and height
        float ratio = height / bitmap.getHeight();
        mActualWidth = (bitmap.getWidth() * (ratio));
        mActualHeight = (bitmap.getHeight() * (ratio));

        //also set real x/y
        mActualX = x;
        mActualY = y;
    }

    /*
     * Delegate in sign stage 1, and in sign stages 2 and 3 while the signature href is empty.
     */
    protected boolean shouldDelegateToSignElement() {
        // && binds tighter than ||, so the href test applies only to stages 2 and 3; stage 3 with
        // href "null" delegates, stage 4 never does.
        return (AnnotationDataMgr.getInstance().getSignStage() == 1 ||
                ((AnnotationDataMgr.getInstance().getSignStage() == 3) || AnnotationDataMgr.getInstance().getSignStage() == 2) && (com.belrazo.isdk.util.TextUtils.isEmpty(getHref()) || getHref().equals("null")));
    }

    @Override
    public void translate(float x, float y) {
        //make sure it's in the drawable rect
        RectF rect = new RectF(this.x + x, this.y + y, this.x + width + x, this.y + height + y);
        if (AnnotationDataMgr.getInstance().getDrawableRectF() != null && !AnnotationDataMgr.getInstance().getDrawableRectF().contains(rect)) {
            return;
        }

        if (shouldDelegateToSignElement()) {
            if (mSvgSignElement != null) {
                mSvgSignElement.translate(x, y);

            }
        }
        super.translate(x, y);
    }

    @Override
    public void translate(float X, float Y, boolean yAssociated) {
        // With yAssociated false the drawable rect check is skipped, while the placeholder still
        // moves with the signature.
        if (yAssociated) {
            translate(X, Y);
        } else {
            if (shouldDelegateToSignElement()) {
                if (mSvgSignElement != null)
                    mSvgSignElement.translate(X, Y);
            }
            super.translate(X, Y);
        }
    }

    @Override
    public int getElementType() {
        // SvgSignInitialsElement overrides this to return 70 and inherits everything else.
        return 60;
    }
}
