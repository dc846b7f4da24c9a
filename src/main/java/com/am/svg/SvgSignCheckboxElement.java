/*
 * Draws and edits a checkbox field in a signing flow as an image element whose picture is swapped
 * between a checked and an empty file. Its behaviour turns on the sign stage read from the shared
 * AnnotationDataMgr singleton. In stage 1, or in stage 3 while unchecked, drawing, handles, moves
 * and resizes go to the inherited sign element; otherwise the image path is used. The protected
 * draw overload resolves and loads the bitmap, draws a background and a rounded outline chosen by
 * stage, border flag and signee, and then draws the padded image. Resizing keeps the box square
 * and inside the drawable rect.
 */
package com.am.svg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.SignDrawer;
import com.belrazo.core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class SvgSignCheckboxElement extends SvgImageElement {
    /**
     * Key under which setChecked stores "1" or "0" in otherAttributes.
     */
    public final static String ATTR_CHECK = "sign-checkbox-value";
    /**
     * Set through setChecked, which also swaps the image; copyWithElement reads it directly from
     * the source element.
     */
    private boolean checked;
    /**
     * Only setSigned changes this; isLocalSigned returns it, and stage-2 drawing uses it to show
     * other signees' boxes.
     */
    private boolean signed;
    private Paint fieldPaint;
    private Paint borderPaint;

    /**
     * Built once on first use, so the colour is taken from getFieldColor only at that moment; a
     * white result is replaced by the manager's field colour. The stroke is density times 1, so
     * one density-independent pixel.
     */
    private Paint getFieldPaint() {
        if (fieldPaint == null) {
            fieldPaint = new Paint();
            fieldPaint.setAntiAlias(true);
            fieldPaint.setStyle(Paint.Style.STROKE);
            fieldPaint.setStrokeWidth(AnnotationDataMgr.getInstance().getDensity() * 1);
            int color = getFieldColor(getUniqueId());
            fieldPaint.setColor(color == Color.WHITE ? AnnotationDataMgr.getInstance().getFieldColor() : color);
        }
        return fieldPaint;
    }

    private Paint getBorderPaint() {
        if (borderPaint == null) {
            borderPaint = new Paint();
            borderPaint.setColor(Color.parseColor( "#1F2126"));
            borderPaint.setAntiAlias(true);
            borderPaint.setStyle(Paint.Style.STROKE);
            // Alpha 38 of 255 draws the outline at roughly 15% opacity.
            borderPaint.setAlpha(38);
            borderPaint.setStrokeWidth(AnnotationDataMgr.getInstance().getDensity() * 1);
        }
        return borderPaint;
    }

    /**
     * True only in stage 2, when the signee mapped to this element's id equals the current signee;
     * a null on either side gives false.
     */
    private boolean isCurrentSignee() {
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            UserObject signee = AnnotationDataMgr.getInstance().getSignee(getUniqueId());
            UserObject currentSignee = AnnotationDataMgr.getInstance().getCurrentSignee();
            if (signee != null && currentSignee != null && signee.equals(currentSignee)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void copyWithElement(SvgElement e) {
        super.copyWithElement(e);
        if (e instanceof SvgSignCheckboxElement) {
            // Going through setChecked rather than copying the field also refreshes the image
            // link, href and stored attribute.
            this.setChecked(((SvgSignCheckboxElement) e).checked);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // In stage 1, and in stage 3 while not yet checked, the sign element is created on first
        // use and drawn instead of the image. Stages 2 and 4 go through drawSelected with the
        // border flag cleared, so no selection stroke is drawn.
        if (AnnotationDataMgr.getInstance().getSignStage() == 1 ||
                (AnnotationDataMgr.getInstance().getSignStage() == 3 && !this.isChecked())) {
            if(mSvgSignElement == null) {
                // The sign element is created lazily here, which is why other methods check it for
                // null before delegating.
                generateSvgSignElement();
            }
            mSvgSignElement.draw(canvas);
        } else if (AnnotationDataMgr.getInstance().getSignStage() == 2 || AnnotationDataMgr.getInstance().getSignStage() == 4) {
            // Clearing the flag makes the protected draw skip the selection-stroke branch.
            mDrawBorder = false;
            super.drawSelected(canvas);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public void drawSelected(Canvas canvas) {
        // The flag is set before branching, so a later non-delegating draw shows the selection
        // stroke.
        mDrawBorder = true;
        if (AnnotationDataMgr.getInstance().getSignStage() == 1 ||
                (AnnotationDataMgr.getInstance().getSignStage() == 3 && !this.isChecked())) {
            draw(canvas);
        } else {
            super.drawSelected(canvas);
        }
    }

    @Override
    public List<PointF> getHandles() {
        // Uses the sign element's handles only while delegating and once draw has created it.
        if (shouldDelegateToSignElement() && mSvgSignElement != null) {
            return mSvgSignElement.getHandles();
        }
        List<PointF> l = new ArrayList<>();
        // Stage 2 offers no resize handle.
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            return l;
        }
        // One handle to the right of the top-right corner, e.g. x 100, width 40 and scale 2 give
        // (200, y).
        PointF p2 = new PointF(x + width +
                AnnotationDataMgr.getInstance().getScale() * 30.0F, y);
        l.add(p2);
        return l;
    }

    @Override
    protected Paint getOutboxPaint() {
        // A white fill paint created once and then reused.
        if (mOutboxPaint == null) {
            mOutboxPaint = new Paint();
            mOutboxPaint.setAntiAlias(true);
            mOutboxPaint.setStyle(Paint.Style.FILL);
            mOutboxPaint.setColor(Color.WHITE);
        }
        if (this.isActive(getUniqueId()) && !isLocalSigned()) {
            mOutboxPaint.setColor(Color.WHITE);
        } else {
            mOutboxPaint.setColor(Color.parseColor("#ffffff"));
        }
        return mOutboxPaint;
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.Sign;
    }

    @Override
    protected Paint getStrokePaint() {
        return super.getStrokePaint();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean isLocalSigned() {
        return isSigned();
    }

    public boolean isSigned() {
        return signed;
    }

    /**
     * The selected handle sits at the top right: dragging right widens the box and dragging up
     * makes it taller while the bottom stays put. For example, height 40 with the handle at y 100
     * dragged to y 90 gives newHeight 50. Both minimums are SIGN_HEIGHT times scale.
     */
    @Override
    public void moveHandle(float x, float y) {
        float originY = this.y;
        float originHeight = this.mActualHeight;
        float bottom = originY + originHeight;
        float originWidth = this.mActualWidth;
        float newWidth = originWidth - mSelectedHandle.x + x;
        float newHeight = originHeight + mSelectedHandle.y - y;
        float minWidth = SignDrawer.SIGN_HEIGHT * AnnotationDataMgr.getInstance().getScale();
        float minHeight = SignDrawer.SIGN_HEIGHT * AnnotationDataMgr.getInstance().getScale();

        // newWidth is only checked against the minimum here; the final size comes from the height.
        if (newWidth < minWidth) {
            mSelectedHandle.x = this.x + minWidth;
        } else {
            mSelectedHandle.x = x;
        }

        // Below the minimum, the top is set to bottom minus the minimum so the bottom edge does
        // not move.
        if (newHeight < minHeight) {
            this.y = bottom - minHeight;
            mSelectedHandle.y = this.y;
            newHeight = minHeight;
        } else {
            this.y = y;
            mSelectedHandle.y = y;
        }

        // the checkbox stays square, so the height drives both dimensions
        RectF r = new RectF(this.x, this.y, this.x + newHeight, this.y + newHeight);
        // If the square would leave the drawable rect, the handle and top are restored and nothing
        // is resized; a null rect imposes no limit.
        if (AnnotationDataMgr.getInstance().getDrawableRectF() != null && AnnotationDataMgr.getInstance().getDrawableRectF().contains(r) == false) {
            mSelectedHandle.x = this.x + this.mActualWidth;
            this.y = originY;
            mSelectedHandle.y = originY;
            return;
        }

        // All four size fields take the height, so width always equals height after a resize.
        this.mActualHeight = newHeight;
        this.mActualWidth = newHeight;
        this.width = newHeight;
        this.height = newHeight;

        // Snaps the handle to the square's right edge, overriding the x chosen above.
        mSelectedHandle.x = this.x + newHeight;

        generatePath();

        // Mirrors the new box onto the sign element so its path matches what is drawn.
        if (shouldDelegateToSignElement() && mSvgSignElement != null) {
            mSvgSignElement.setX(this.x);
            mSvgSignElement.setY(this.y);
            mSvgSignElement.setWidth(this.width);
            mSvgSignElement.setHeight(this.height);
            mSvgSignElement.generatePath();
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Caching is turned off while the link and href change and turned back on afterwards.
        setCacheLargeResourceForRedraw(false);
        String file;
        if (checked) {
            file = AnnotationDataMgr.getInstance().getCheckCheckedPath();
        } else {
            file = AnnotationDataMgr.getInstance().getCheckEmptyPath();
        }
        setLocalLink(file);
        // href keeps only the file name part of the path, while the full path goes to the local
        // link.
        setHref(FilenameUtils.getName(file));
        setCacheLargeResourceForRedraw(true);
        // The attribute map is created on demand before the state is written.
        if (otherAttributes == null) {
            otherAttributes = new HashMap<>();
        }
        otherAttributes.put(ATTR_CHECK, checked ? "1" : "0");
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    /**
     * Same test as the first branch of draw.
     */
    protected boolean shouldDelegateToSignElement() {
        return AnnotationDataMgr.getInstance().getSignStage() == 1 ||
                (AnnotationDataMgr.getInstance().getSignStage() == 3 && !this.isChecked());
    }

    @Override
    public void translate(float distanceX, float distanceY) {
        // The move is tested on the whole shifted box, and it is dropped entirely if the box would
        // leave the drawable rect.
        RectF rectF = new RectF(x + distanceX, y + distanceY, x + width + distanceX, y + height + distanceY);
        if (AnnotationDataMgr.getInstance().getDrawableRectF() != null && !AnnotationDataMgr.getInstance().getDrawableRectF().contains(rectF)) {
            return;
        }
        // The sign element is shifted by the same delta so both stay aligned.
        if (shouldDelegateToSignElement() && mSvgSignElement != null) {
            mSvgSignElement.translate(distanceX, distanceY);
        }
        super.translate(distanceX, distanceY);
    }

    @Override
    public void translate(float distanceX, float distanceY, boolean absolute) {
        if (absolute) {
            // Converts a target top-left into a delta, e.g. x 10 and target 30 give 20, then uses
            // the bounds-checked translate.
            translate(distanceX - x, distanceY - y);
        } else {
            // The relative branch moves without the drawable-rect test.
            if (shouldDelegateToSignElement() && mSvgSignElement != null) {
                mSvgSignElement.translate(distanceX, distanceY);
            }
            super.translate(distanceX, distanceY);
        }
    }

    @Override
    protected void draw(Canvas canvas, boolean drawBackground, Paint backgroundPaint) {
        if (canvas == null) {
            return;
        }
        // In stage 2, boxes of other signees stay hidden until they are signed.
        if (AnnotationDataMgr.getInstance().getSignStage() == 2 && !isCurrentSignee() && !isSigned()) {
            return;
        }

        // When no usable local file exists, the path is resolved from href through this element's
        // page element, or else the parent's.
        if (this.localLink == null || !fileIsExists(this.localLink)) {
            if (this.getPageElement() != null) {
                this.localLink = this.getPageElement().getResourcePath(this.href);
            } else if (this.getParent() != null && this.getParent().getPageElement() != null) {
                this.localLink = this.getParent().getPageElement().getResourcePath(this.href);
            }
        }

        if (!fileIsExists(this.localLink) && !fileIsExists(this.localLink)) {
            return;
        }

        canvas.save();

        Bitmap bitmap = null;

        if (this.localLink != null) {
            // Reuses the cached bitmap unless it was recycled, otherwise decodes from disk.
            if (this.cachedBitmap != null && !this.cachedBitmap.isRecycled()) {
                bitmap = this.cachedBitmap;
            } else {
                bitmap = BitmapFactory.decodeFile(this.localLink);
            }

            if (bitmap != null) {
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                Rect tmpDst = null;

                // The destination is built relative to the centre because the canvas is moved to
                // the centre and rotated below. With mKeepRatio set, the actual position and size
                // are used instead of x, y, width and height.
                if (mKeepRatio) {
                    tmpDst = new Rect((int) (mActualX - getCenterPt().x), (int) (mActualY - getCenterPt().y),
                            (int) mActualWidth + (int) (mActualX - getCenterPt().x),
                            (int) mActualHeight + (int) (mActualY - getCenterPt().y));
                } else {
                    tmpDst = new Rect((int) (x - getCenterPt().x), (int) (y - getCenterPt().y),
                            (int) getWidth() + (int) (x - getCenterPt().x), (int) getHeight() + (int) (y - getCenterPt().y));
                }

                Rect dst = tmpDst;

                canvas.translate(getCenterPt().x, getCenterPt().y);
                canvas.rotate(getRotation());
                // padding insets the image inside the box; radius rounds the outline corners.
                int padding = AnnotationDataMgr.getInstance().getResources().getDimensionPixelSize(R.dimen.e_sign_checkbox_padding);
                int radius = AnnotationDataMgr.getInstance().getResources().getDimensionPixelSize(R.dimen.e_sign_field_default_corner);
                if (drawBackground) {
                    canvas.drawRect(dst.left, dst.top, dst.right, dst.bottom, backgroundPaint);
                    // In stage 4 the selection stroke wins; otherwise an unselected box gets the
                    // field outline only when checked, and no outline when unchecked.
                    if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                        RectF rect = new RectF(dst.left, dst.top, dst.right, dst.bottom);
                        if (this.getStrokePaint() != null && mDrawBorder) {
                            canvas.drawRoundRect(rect, radius, radius, this.getStrokePaint());
                        } else if (isChecked()) {
                            canvas.drawRoundRect(rect, radius, radius, getFieldPaint());
                        }
                    } else {
                        // In other stages the order is selection stroke, then the field outline
                        // for the current signee with local sign status, then the faint border.
                        if (this.getStrokePaint() != null && mDrawBorder) {
                            RectF rect = new RectF(dst.left, dst.top, dst.right, dst.bottom);
                            canvas.drawRoundRect(rect, radius, radius, this.getStrokePaint());
                        } else if (AnnotationDataMgr.getInstance().isLocalSignStatus(getUniqueId()) && isCurrentSignee()) {
                            RectF rect = new RectF(dst.left, dst.top, dst.right, dst.bottom);
                            canvas.drawRoundRect(rect, radius, radius, getFieldPaint());
                        } else {
                            RectF rect = new RectF(dst.left, dst.top, dst.right, dst.bottom);
                            canvas.drawRoundRect(rect, radius, radius, getBorderPaint());
                        }
                    }
                }
                // The image is inset by padding on every side, e.g. dst 0 to 40 with padding 4
                // draws into 4 to 36.
                canvas.drawBitmap(bitmap, src, new Rect(dst.left + padding, dst.top + padding, dst.right - padding, dst.bottom - padding), mPaint);

                // With caching on, the drawn bitmap is kept for the next redraw.
                if (this.getCacheLargeResourceForRedraw()) {
                    if (this.cachedBitmap != bitmap) {
                        this.cachedBitmap = bitmap;
                    }
                }

                // A bitmap that was not kept as the cache is recycled right after drawing, so
                // decoded images do not pile up.
                if (this.cachedBitmap != bitmap && bitmap.isRecycled() != true) {
                    bitmap.recycle();
                }
            }
        }
        // Undoes the centre translation and rotation applied for this element.
        canvas.restore();
    }

    @Override
    public int getElementType() {
        return 100;
    }
}
