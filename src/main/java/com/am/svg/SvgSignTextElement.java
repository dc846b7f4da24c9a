/*
 * Renders a single-line text field whose look depends on the sign stage read from
 * AnnotationDataMgr. In sign stage 1, and in stages 2 and 3 while the contents are empty or the
 * string "null", the field hands drawing, bounds, handles, translation and resizing to a companion
 * sign element. generateSvgSignElement creates that companion on demand. Otherwise the text area
 * draws itself inside rounded borders. Resizing through the top-right handle keeps the
 * width-to-height ratio and rejects any result that would leave the drawable rectangle.
 */
package com.am.svg;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.belrazo.core.R;

import java.util.ArrayList;
import java.util.List;

public class SvgSignTextElement extends SVGTextareaElement {

    /**
     * Static, so every instance shares it. getStrokePaint and drawSelected both read it, the
     * latter passing it to the companion as its branding color, so changing it recolors every
     * selection outline.
     */
    public static int mSelectedStrokeColor = Color.parseColor("#5392FF");

    /**
     * Built on first use; its width and color are read only then and kept afterwards.
     */
    private Paint fieldBorderPaint;

    /**
     * Sets a corner radius of 5, single-line text, middle vertical alignment and the sans-serif
     * font before any sizing happens.
     */
    public SvgSignTextElement() {
        super();
        mBackgroundRound = 5;
        mSingleLine = true;
        setVerticalAlign("middle");
        setFontname("sans-serif");
    }

    private Paint getFieldBorderPaint() {
        if (fieldBorderPaint == null) {
            fieldBorderPaint = new Paint();
            fieldBorderPaint.setAntiAlias(true);
            fieldBorderPaint.setStyle(Paint.Style.STROKE);
            fieldBorderPaint.setStrokeWidth(1.0f * AnnotationDataMgr.getInstance().getDensity());
            // A value of -1 from getFieldColor falls back to the manager's default field color.
            int color = getFieldColor(getUniqueId());
            fieldBorderPaint.setColor(color == -1 ? AnnotationDataMgr.getInstance().getFieldColor() : color);
        }
        return fieldBorderPaint;
    }


    /**
     * True only in sign stage 2 when the signee mapped to this element's id and the current signee
     * are both non-null and equal; every other stage gives false.
     */
    private boolean isCurrentSigneeSigning() {
        if ((AnnotationDataMgr.getInstance().getSignStage() == 2)) {
            UserObject signer = AnnotationDataMgr.getInstance().getSignee(getUniqueId());
            UserObject current = AnnotationDataMgr.getInstance().getCurrentSignee();
            if (signer != null && current != null && signer.equals(current)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recomputes the width from text and regenerates the path. In stage 1 the label is measured
     * with the companion's text paint plus 17, and the width becomes the larger of that and four
     * times the height. For example, height 20 and a label measuring 50 give max(67, 80) = 80. In
     * other stages the contents are measured with this element's paint, so the width only grows,
     * never shrinks.
     */
    public void adjustSize() {
        initPaint();
        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            String text = getLabel();
            float textWidth = mSvgSignElement.geTextPaint().measureText(text) + 17;
            float dWidth = height * 4.0f;
            if (textWidth < dWidth) {
                setWidth(dWidth);
            } else {
                setWidth(textWidth);
            }
        } else {
            String text = getContents();
            float textWidth = mTextPaint.measureText(text) + 17;
            if (textWidth > getWidth()) {
                setWidth(textWidth);
            } else {
                setWidth(getWidth());
            }
        }
        generatePath();
    }

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, false);
    }

    @Override
    protected void drawSelectPoint(Canvas canvas) {
        // Stage 3 shows no resize handles.
        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            return;
        }
        List<PointF> pointFS = getHandles();
        if (pointFS != null) {
            for (PointF point : pointFS) {
                // The handle bitmap is decoded for each point and centered on it by subtracting
                // half its width and height.
                Bitmap tempBitmap = BitmapFactory.decodeResource(AnnotationDataMgr.getInstance().getResources(), (R.drawable.resize_handler));
                canvas.drawBitmap(tempBitmap,
                        point.x - tempBitmap.getWidth() / 2,
                        point.y - tempBitmap.getHeight() / 2,
                        new Paint());
            }
        }
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.Sign;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public float getWeight() {
        // Weight scales with height: a 40-unit field gives 30.
        return height * 0.75f;
    }

    @Override
    public java.lang.Integer getStrokeColor() {
        return Color.RED;
    }

    @Override
    protected Paint getStrokePaint() {
        if (mStrokePaint == null) {
            mStrokePaint = new Paint();
            mStrokePaint.setAntiAlias(true);
            mStrokePaint.setStyle(Paint.Style.STROKE);

            mStrokePaint.setStrokeWidth(1.0f * AnnotationDataMgr.getInstance().getDensity());
            mStrokePaint.setColor(mSelectedStrokeColor);
        }

        // Width and color are reapplied on every call, so a changed density or
        // mSelectedStrokeColor is picked up even after the paint exists.
        mStrokePaint.setStrokeWidth(1.0f * AnnotationDataMgr.getInstance().getDensity());
        mStrokePaint.setColor(mSelectedStrokeColor);
        return mStrokePaint;
    }
    
    @Override
    public void drawSelected(Canvas canvas) {
        // When delegating, the companion is created if missing and drawn selected in the shared
        // selection color. Otherwise a rounded outline is drawn around the bounds, with resize
        // handles only in stage 4 and only if canDrawResizePoint allows, and then the text is
        // drawn.
        if (shouldDelegateToSignElement()) {
            if (mSvgSignElement == null) {
                generateSvgSignElement();
            }
            mSvgSignElement.setBrandingColor(SvgSignTextElement.mSelectedStrokeColor);
            mSvgSignElement.drawSelected(canvas);
        } else {
            Resources res = AnnotationDataMgr.getInstance().getResources();
            int cornerRadiusEnValue = res.getDimensionPixelSize(R.dimen.e_sign_field_default_corner);

            if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                RectF rectF = new RectF(this.getBounds().left, this.getBounds().top, this.getBounds().right, this.getBounds().bottom);
                canvas.drawRoundRect(rectF, cornerRadiusEnValue, cornerRadiusEnValue, getStrokePaint());
                if (canDrawResizePoint()) {
                    drawSelectPoint(canvas);
                }
            } else {
                RectF rectF = new RectF(this.getBounds().left, this.getBounds().top, this.getBounds().right, this.getBounds().bottom);
                canvas.drawRoundRect(rectF, cornerRadiusEnValue, cornerRadiusEnValue, getStrokePaint());
            }

            // Passing true makes draw skip its field-border outlines, so only the selection
            // outline shows.
            draw(canvas, true);
        }
    }

    @Override
    public boolean isLocalSigned() {
        // Counts as signed once contents are non-empty; unlike shouldDelegateToSignElement, the
        // literal string "null" counts as signed here.
        return !TextUtils.isEmpty(contents);
    }

    /**
     * Delegates always in stage 1, in stages 2 and 3 only while contents are empty or "null", and
     * never in other stages. Once text is entered in stage 2 or 3, the element draws its own text
     * instead of the companion.
     */
    protected boolean shouldDelegateToSignElement() {
        return AnnotationDataMgr.getInstance().getSignStage() == 1
                || ((AnnotationDataMgr.getInstance().getSignStage() == 3 
                    || AnnotationDataMgr.getInstance().getSignStage() == 2)
                    && (TextUtils.isEmpty(this.getContents()) || this.getContents().equals("null")));
    }

    @Override
    public RectF getBounds() {
        // Falls back to the text area's own bounds while the companion hasn't been created, even
        // when delegation applies.
        if (shouldDelegateToSignElement() && mSvgSignElement != null) {
            return mSvgSignElement.getBounds();
        }
        return super.getBounds();
    }
    
    
    @Override
    public List<PointF> getHandles() {
        if (shouldDelegateToSignElement() && mSvgSignElement != null) {
            return mSvgSignElement.getHandles();
        }
        List<PointF> pointFS = new ArrayList<>();
        // Stage 2 gets an empty list, so no resize handle is offered. Other non-delegating stages
        // get a single handle at the top-right corner.
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            return pointFS;
        }

        // add right top point
        pointFS.add(new PointF(posX + width, posY));

        return pointFS;
    }

    /**
     * Drags the top-right handle to (x, y) while the left and bottom edges stay fixed. The new
     * height is the old one plus the upward drag, clamped to SignDrawer's minimum times the
     * manager's scale. The width then follows from the original ratio, so a horizontal drag alone
     * doesn't change the size. For example, 80x20 (ratio 4) dragged up by 5 becomes 100x25.
     */
    @Override
    public void moveHandle(float x, float y) {
        float oriTop = posY;

        float width = this.width;
        float height = this.height;
        float proportion = width / height;
        
        // Bottom edge, held fixed when the height is clamped.
        float posRightY = oriTop + height;

        float newWidth = width - mSelectedHandle.x + x;
        float newHeight = height + mSelectedHandle.y - y;
        float minWidth = SignDrawer.SIGN_WIDTH * AnnotationDataMgr.getInstance().getScale();
        float minHeight = SignDrawer.SIGN_HEIGHT * AnnotationDataMgr.getInstance().getScale();

        if (newWidth < minWidth) {
            mSelectedHandle.x = this.posX + minWidth;
        } else {
            mSelectedHandle.x = x;
        }
        // A drag that would make the field shorter than the minimum places the top minHeight above
        // the fixed bottom.
        if (newHeight < minHeight) {
            newHeight = minHeight;
            this.posY = posRightY - newHeight;
            mSelectedHandle.y = this.posY;
        } else {
            this.posY = y;
            mSelectedHandle.y = y;
        }

        newWidth = proportion * newHeight;
        RectF newRente = new RectF(this.posX, this.posY, this.posX + newWidth, this.posY + newHeight);
        // If the resulting box leaves the drawable area, the handle and top are restored and the
        // size stays unchanged.
        if (AnnotationDataMgr.getInstance().getDrawableRectF() != null && !AnnotationDataMgr.getInstance().getDrawableRectF().contains(newRente)) {
            mSelectedHandle.x = this.posX + this.width;
            this.posY = oriTop;
            mSelectedHandle.y = this.posY;
            return;
        }

        setWeight(getWeight());

        // The width never drops below the measured contents, so the text still fits; without a
        // text paint, the ratio-derived width is used.
        if (mTextPaint != null) {
            float textMeasureWidth = mTextPaint.measureText(getContents());
            if (textMeasureWidth > newWidth) {
                this.width = textMeasureWidth;
            } else {
                this.width = newWidth;
            }
            
        }else {
            this.width = newWidth;
        }
        this.height = newHeight;
        mSelectedHandle.x = this.posX + this.width;
        generatePath();

        // Keeps the companion's rectangle in step with this element while delegating, then
        // rebuilds its path.
        if (shouldDelegateToSignElement() && mSvgSignElement != null) {
            mSvgSignElement.setX(this.posX);
            mSvgSignElement.setY(this.posY);
            mSvgSignElement.setWidth(this.width);
            mSvgSignElement.setHeight(this.height);
            mSvgSignElement.generatePath();
        }
    }
    
    @Override
    public int getElementType() {
        return 90;
    }
    

    // Translates the element by dx and dy, as long as it stays inside the drawable area
    @Override
    public void translate(float dx, float dy) {
        // The box after the move is checked before anything moves, so the companion and this
        // element move together or not at all.
        final RectF rectF = new RectF(posX + dx,
                posY + dy,
                posX + width + dx,
                posY + height + dy);
        if (null != AnnotationDataMgr.getInstance().getDrawableRectF()) {
            if (!AnnotationDataMgr.getInstance().getDrawableRectF().contains(rectF)) {
                return;
            }
        }
        if (shouldDelegateToSignElement() && mSvgSignElement != null) {
            mSvgSignElement.translate(dx, dy);
        }
        super.translate(dx, dy);
    }
    
    @Override
    public void draw(Canvas canvas, boolean selected) {
        // When delegating, the companion is created on first draw and does all the drawing.
        if(shouldDelegateToSignElement()){
            if (mSvgSignElement == null) {
                generateSvgSignElement();
            }

            if (AnnotationDataMgr.getInstance().getSignStage() == 2 && !isCurrentSigneeSigning()) {
                // Skip the sign element when it is not assigned to the current signee.
                return;
            }

            mSvgSignElement.draw(canvas);
        } else {
            Resources res = AnnotationDataMgr.getInstance().getResources();
            int cornerRadiusEnValue = res.getDimensionPixelSize(R.dimen.e_sign_field_default_corner);
            
            // Field borders appear only when not selected, since drawSelected draws its own
            // outline. Stage 4 always shows one, stage 2 only for the current signee, and other
            // stages none.
            if (!selected) {
                if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                    RectF rectF = new RectF(this.getBounds().left, this.getBounds().top, this.getBounds().right, this.getBounds().bottom);
                    canvas.drawRoundRect(rectF, cornerRadiusEnValue, cornerRadiusEnValue, getFieldBorderPaint());
                } else if ((AnnotationDataMgr.getInstance().getSignStage() == 2) && isCurrentSigneeSigning()) {
                    canvas.drawRoundRect(getBounds(), cornerRadiusEnValue, cornerRadiusEnValue, getFieldBorderPaint());
                }
            }

            super.draw(canvas, selected);
        }
    }
    
    // Translates by x and y, or to the current position when isAdjustPostion is set
    @Override
    public void translate(float x, float y, boolean isAdjustPostion) {
        // A zero offset sends the call through the bounds-checked translate, so nothing moves, but
        // the same checks and calls still run at the current position.
        if (isAdjustPostion) {
            translate(0, 0);
        } else {
            if (shouldDelegateToSignElement() && mSvgSignElement != null) {
                mSvgSignElement.translate(x, y);
            }
            super.translate(x, y);
        }
    }

    /**
     * Always true here; an override returning false hides the handles drawSelected draws in stage
     * 4.
     */
    protected boolean canDrawResizePoint() {
        return true;
    }
}
