/*
 * Represents an SVG image annotation drawn from a local bitmap file. It keeps a box (x, y, width,
 * height), a rotation in degrees and a centre point. It resolves href to a file path through the
 * page element or the model callback, and draws the decoded bitmap rotated about that centre.
 * translate and the scale methods move the fields, refresh the centre, rebuild the hit path and
 * resync the attached sign element; rotate only refreshes the centre and the path. generatePath
 * also fills the mActual* box that draw and finalTheSize use, so it must run before either, and
 * tagGenerate writes the element back as SVG markup.
 */
package com.am.svg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;

import ext.org.apache.commons.lang3.StringEscapeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SvgImageElement extends SvgElement {

    protected String href;
    protected String localLink;
    protected float x;
    protected float y;
    protected float width;
    protected float height;
    /**
     * Degrees, passed to Canvas.rotate and Matrix.postRotate and written into the SVG transform;
     * rotate() changes it by the negated argument.
     */
    private int rotation;
    /**
     * Centre of the unrotated box; only updateCenterPt, setCenterPt and copyWithElement change it,
     * so setX, setY, setWidth and setHeight leave it stale until translate, scale or rotate runs.
     */
    private PointF centerPt = new PointF();
    protected Paint mStrokePaint;
    /**
     * Decoded bitmap kept between draws only while large-resource caching is on; otherwise draw
     * decodes the file on each call and frees the result.
     */
    protected Bitmap cachedBitmap = null;
    /**
     * Static, so every image element's border stroke shares this colour.
     */
    public static int mSelectedStrokeColor = Color.parseColor("#5392FF");
    protected boolean mKeepRatio = false;
    protected boolean mDrawBorder = false;

    /**
     * Drawn box when mKeepRatio is set: generatePath sets it to the rotated bounding size at (x,
     * y), then setRealWidthAndHeight narrows it to the bitmap's aspect ratio.
     */
    protected float mActualWidth;
    protected float mActualHeight;
    protected float mActualX;
    protected float mActualY;
    protected Paint mPaint;

    public SvgImageElement() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);

    }

    /**
     * Update center point when the object position changed
     */
    private void updateCenterPt() {
        // Example: x=100 and width=40 give a centre x of 120.
        this.centerPt.x = this.x + width / 2f;
        this.centerPt.y = this.y + height / 2f;
    }

    /**
     * sync position for signElement object
     */
    private void syncSignElement() {
        // Without an attached sign element there is nothing to keep in step.
        if (mSvgSignElement == null)
            return;
        mSvgSignElement.setX(x);
        mSvgSignElement.setY(y);
        mSvgSignElement.setWidth(width);
        mSvgSignElement.setHeight(height);
    }

    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            // The dot must be present and not the last character: "a.png" gives "png", while "a."
            // and "abc" give "".
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return "";
    }

    /**
     * Moves the image so that it lies inside the drawable rect
     */
    public void adjustSizeToMakeItInScope() {
        // Only x and y change; width and height stay as they are.
        RectF drawableRectF = AnnotationDataMgr.getInstance().getDrawableRectF();
        if (drawableRectF.left > this.x)
            this.x = drawableRectF.left;
        if (drawableRectF.top > this.y)
            this.y = drawableRectF.top;
        // These checks run after the left/top ones, so an image larger than the drawable rect ends
        // up aligned to its right/bottom edge and extends past the left/top.
        if (x + width > drawableRectF.right)
            this.x = drawableRectF.right - width;
        if (y + height > drawableRectF.bottom)
            this.y = drawableRectF.bottom - height;
    }

    public void copyWithElement(SvgElement element) {
        super.copyWithElement(element);
        // The cast throws ClassCastException for other element types; cachedBitmap, mDrawBorder
        // and the mActual* box are not copied, so the copy needs generatePath before a keep-ratio
        // draw.
        SvgImageElement imageElement = (SvgImageElement) element;
        this.x = imageElement.x;
        this.y = imageElement.y;
        this.width = imageElement.width;
        this.height = imageElement.height;
        this.rotation = imageElement.rotation;
        // A new PointF keeps the two elements from sharing one centre, so updateCenterPt on either
        // one leaves the other's centre as it is.
        this.centerPt = new PointF(imageElement.centerPt.x, imageElement.centerPt.y);
        this.href = imageElement.href;
        this.localLink = imageElement.localLink;
        this.mKeepRatio = imageElement.mKeepRatio;
    }

    @Override
    public void drawSelected(Canvas canvas) {
        // The superclass's outbox paint fills the highlight frame drawn behind the image.
        this.draw(canvas, true, getOutboxPaint());
    }

    public void draw(Canvas canvas) {
        this.draw(canvas, false, null);
    }

    public void drawSelected(Canvas canvas, Paint paint) {
        this.draw(canvas, true, paint);
    }

    protected void draw(Canvas canvas, boolean highLight, Paint highLightPaint) {
        if (canvas == null)
            return;
        //retry load localLink
        if (this.localLink == null || fileIsExists(this.localLink) == false) {
            // When the path is missing or its file is gone, href is resolved again through this
            // element's page element, or the parent's if this one has none; otherwise localLink
            // stays as it was.
            if (getPageElement() != null) {
                this.localLink = getPageElement().getResourcePath(href);
            } else if (getParent() != null && getParent().getPageElement() != null) {
                this.localLink = getParent().getPageElement().getResourcePath(href);
            }
        }
        // Nothing is drawn, and the canvas is left untouched, when no existing file was found.
        if (!fileIsExists(this.localLink) && !fileIsExists(localLink))
            return;
        canvas.save();
        if (this.localLink != null) {
            // The cached bitmap is reused unless it was recycled; otherwise the file is decoded
            // again, which gives null if decoding fails.
            Bitmap source = this.cachedBitmap != null && !cachedBitmap.isRecycled() ? this.cachedBitmap : BitmapFactory.decodeFile(this.localLink);
            if (source != null) {
                Rect srcRect = new Rect(0, 0, source.getWidth(), source.getHeight());
                Rect dstRect;
                // The rect is relative to the centre because the canvas is translated there and
                // rotated below: x=100, y=50, 40x20 with centre (120, 60) gives (-20, -10, 20,
                // 10), so the image turns about its own middle.
                if (mKeepRatio)
                    dstRect = new Rect((int) (mActualX - getCenterPt().x), (int) (mActualY - getCenterPt().y), ((int) mActualWidth) + (int) (mActualX - getCenterPt().x), ((int) mActualHeight) + (int) (mActualY - getCenterPt().y));
                else
                    dstRect = new Rect((int) (x - getCenterPt().x), (int) (y - getCenterPt().y), ((int) getWidth()) + (int) (x - getCenterPt().x), ((int) getHeight()) + (int) (y - getCenterPt().y));

                canvas.translate(getCenterPt().x, getCenterPt().y);
                canvas.rotate(getRotation());
                if (highLight) {
                    // The highlight frame is 5 px wider on each side and is painted before, so
                    // under, the bitmap.
                    canvas.drawRect(dstRect.left - 5, dstRect.top - 5, dstRect.right + 5, dstRect.bottom + 5, highLightPaint);
                    //draw border around the image area
                    if (getStrokePaint() != null && mDrawBorder)
                        canvas.drawRoundRect(new RectF(dstRect), 3, 3, getStrokePaint());
                }
                canvas.drawBitmap(source, srcRect, dstRect, mPaint);

                // With caching on, the bitmap just drawn is kept for the next draw.
                if (getCacheLargeResourceForRedraw() && cachedBitmap != source) {
                    cachedBitmap = source;
                }

                // Otherwise the freshly decoded bitmap is freed right after drawing; the cached
                // one is never recycled in this method.
                if (cachedBitmap != source && !source.isRecycled()) {
                    source.recycle();
                }
            }
        }
        // Undoes the translate and rotate, paired with the save above.
        canvas.restore();
    }


    /**
     * generate path
     */
    @Override
    public void generatePath() {
        // The existing Path object is reused and cleared, so holders of it see the new shape.
        if (null == this.path) {
            this.path = new Path();
        } else {
            this.path.rewind();
        }

        RectF rectF = new RectF(x, y, x + width, y + height);
        PointF center = new PointF(rectF.centerX(), rectF.centerY());
        Matrix matrix = new Matrix();
        // Rotating about the origin and then re-centring gives the bounding box of the rotated
        // image around its own centre: a 40x20 box at 90 degrees gives a 20x40 box with the same
        // centre.
        matrix.postRotate(getRotation());
        matrix.mapRect(rectF);

        float recWidth = rectF.width();
        float recHeight = rectF.height();
        rectF.left = center.x - recWidth / 2;
        rectF.right = rectF.left + recWidth;
        rectF.top = center.y - recHeight / 2;
        rectF.bottom = rectF.top + recHeight;

        this.path.addRect(rectF, Path.Direction.CCW);

        // Without keep-ratio the mActual* box is (x, y) plus this rotated bounding size;
        // finalTheSize copies it into the real fields.
        mActualX = x;
        mActualY = y;
        mActualWidth = recWidth;
        mActualHeight = recHeight;
        // The bitmap is needed here only to read its size for the keep-ratio fit.
        Bitmap bitmap = null;
        if (cachedBitmap != null && !cachedBitmap.isRecycled())
            bitmap = cachedBitmap;
        else
            bitmap = BitmapFactory.decodeFile(localLink);
        if (bitmap != null && mKeepRatio)
            setRealWidthAndHeight(bitmap);
        setPath(this.path);
    }

    @Override
    public void generateSvgSignElement() {
        // The overlay label gets the same box as this image, centre-aligned.
        SvgSignElement signElement = new SvgSignElement(this);
        signElement.setX(x);
        signElement.setY(y);
        signElement.setWidth(width);
        signElement.setHeight(height);
        signElement.setAlign("center");
        signElement.generatePath();
        signElement.setFillColor(Color.parseColor("#646466"));
        signElement.setStrokeWidth(0);
        signElement.setWeight(AnnotationDataMgr.getInstance().getLabelFontSize());
        // The label text is picked by element type code; any other code leaves the label unset.
        switch (getElementType()) {
            case 70:
                signElement.setLabel(AnnotationDataMgr.getInstance().getLabelInitials());
                break;
            case 60:
                signElement.setLabel(AnnotationDataMgr.getInstance().getLabelSignature());
                break;
            case 100:
                signElement.setLabel(AnnotationDataMgr.getInstance().getLabelCheckbox());
                break;
        }

        // Replaces any sign element generated before.
        mSvgSignElement = signElement;
    }

    public PointF getCenterPt() {
        return centerPt;
    }

    public float getHeight() {
        return height;
    }

    public String getHref() {
        return href;
    }

    public String getLocalLink() {
        return localLink;
    }

    @Override
    public boolean getResources(ArrayList<String> names, ArrayList<String> links) {
        // Returns false when an argument, href or localLink is null; otherwise returns true even
        // if the file is absent, in which case nothing is added. names and links stay paired by
        // index.
        if (names == null || links == null || this.localLink == null || this.href == null)
            return false;

        if (new File(this.localLink).exists()) {
            names.add(this.href);
            links.add(this.localLink);
        }
        return true;
    }


    public int getRotation() {
        return rotation;
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.Image;
    }

    protected Paint getStrokePaint() {
        // No border paint during sign stage 0, so draw skips the border then.
        if(AnnotationDataMgr.getInstance().getSignStage() == 0)
            return null;
        if (mStrokePaint == null) {
            mStrokePaint = new Paint();
            mStrokePaint.setAlpha(0);
            mStrokePaint.setAntiAlias(true);
            mStrokePaint.setStyle(Paint.Style.STROKE);
            mStrokePaint.setStrokeWidth(AnnotationDataMgr.getInstance().getDensity() * 1.0f);
            mStrokePaint.setColor(mSelectedStrokeColor);
        }
        // Width and colour are reset on every call so a changed density or mSelectedStrokeColor
        // reaches the already created paint.
        mStrokePaint.setStrokeWidth(AnnotationDataMgr.getInstance().getDensity() * 1.0f);
        mStrokePaint.setColor(mSelectedStrokeColor);
        return mStrokePaint;
    }

    public Type getType() {
        return Type.svgImage;
    }

    public float getWidth() {
        return width;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Synchronous lookup: true only if the page element returned a non-empty path, which is not
     * checked for existence here.
     */
    public boolean loadResources(BinderPageElement pageElement) {
        if (this.href == null || pageElement == null)
            return false;

        localLink = pageElement.getResourcePath(this.href);

        return !TextUtils.isEmpty(localLink);
    }

    @Override
    public void loadResources(final Interactor.Callback<Void> callback) {
        // Without a model callback nothing is looked up and callback is never invoked.
        if (mModelCallback != null) {
            mModelCallback.getResourcePath(getUniqueId(), this.href, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String path) {
                    localLink = path;
                    callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // On lookup failure, href is tried under the anonymous temp folder; the caller
                    // is told it completed even if that file is absent, with localLink left
                    // unchanged.
                    if (!TextUtils.isEmpty(AnnotationDataMgr.getInstance().getAnonymousTmpSvgPath())) {
                        String tmpSvgFilePath = AnnotationDataMgr.getInstance().getAnonymousTmpSvgPath() + href;
                        File svgFile = new File(tmpSvgFilePath);
                        if (svgFile.exists()) {
                            localLink = tmpSvgFilePath;
                        }
                        callback.onCompleted(null);
                    } else {
                        callback.onError(errorCode, errorMsg);
                    }
                }
            });
        }
    }

    @Override
    public boolean hasResource() {
        return true;
    }

    public boolean fileIsExists(String strFile) {
        if (TextUtils.isEmpty(strFile))
            return false;
        File f = new File(strFile);
        return f.exists();
    }

    public String otherSVGAttributeString() {
        // No extra attributes gives an empty string, which tagGenerate then skips.
        if (null == this.otherAttributes || this.otherAttributes.size() == 0) {
            return "";
        }
        // Drops the attributes tagGenerate writes itself so none is emitted twice; they are
        // removed from otherAttributes for good.
        otherAttributes.remove("x");
        otherAttributes.remove("y");
        otherAttributes.remove("width");
        otherAttributes.remove("height");
        otherAttributes.remove("preserveAspectRatio");
        otherAttributes.remove("transform");
        otherAttributes.remove("xlink:href");

        if (this.otherAttributes.size() == 0)
            return "";

        // Values are XML-escaped; the first entry gets a leading space and each entry a trailing
        // one, so {a=1, b=2} gives " a="1" b="2" " in the map's iteration order.
        Boolean isFirst = true;
        StringBuffer sb = new StringBuffer();
        Set<Map.Entry<String, String>> set = this.otherAttributes.entrySet();
        for (Map.Entry<String, String> entry : set) {
            Object svgAttributeTag = entry.getKey();
            String svgAttributeValue = StringEscapeUtils.escapeXml(entry.getValue());
            if (isFirst) {
                isFirst = false;
                sb.append(String.format(Locale.US, " %s=\"%s\" ", svgAttributeTag, svgAttributeValue));
            } else {
                sb.append(String.format(Locale.US, "%s=\"%s\" ", svgAttributeTag, svgAttributeValue));
            }
        }
        return sb.toString();
    }

    public void rotate(int degree) {
        // The stored angle moves by the negated argument: rotate(30) from 0 leaves rotation at
        // -30.
        this.rotation += -degree;
        updateCenterPt();
        this.generatePath();
    }

    public void scale(float scaleRatio) {
        // Scaling is about the origin, so the position moves too: x=100 with ratio 2 gives x=200.
        this.x *= scaleRatio;
        this.y *= scaleRatio;
        this.width *= scaleRatio;
        this.height *= scaleRatio;
        updateCenterPt();
        this.generatePath();
        if (mSvgSignElement != null)
            mSvgSignElement.scale(scaleRatio);
        syncSignElement();
    }

    public void scaleWithFixedCenter(float scaleRatio) {
        // Shifting by half the growth keeps the centre: x=100, width=40, ratio 1.5 gives x=90,
        // width=60, centre still 120.
        this.x -= width * (scaleRatio - 1f) / 2;
        this.y -= height * (scaleRatio - 1f) / 2;
        this.width *= scaleRatio;
        this.height *= scaleRatio;
        updateCenterPt();
        this.generatePath();
        if (mSvgSignElement != null)
            mSvgSignElement.scale((scaleRatio));
        syncSignElement();
    }

    public void setCacheLargeResourceForRedraw(boolean cacheLargeResourceForRedraw) {
        super.setCacheLargeResourceForRedraw(cacheLargeResourceForRedraw);
        // Turning caching off frees the held bitmap at once.
        if (!cacheLargeResourceForRedraw && cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    public void setCenterPt(PointF mCenterPt) {
        // Stores the given object itself, so later updateCenterPt calls write into the caller's
        // PointF.
        this.centerPt = mCenterPt;

    }

    public void setHeight(float height) {
        this.height = height;

    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setLocalLink(String localLink) {
        this.localLink = localLink;
    }

    protected void setRealWidthAndHeight(Bitmap bitmap) {
        // Fits the bitmap inside width x height by the smaller ratio, anchored at (x, y): a
        // 200x100 box and a 400x100 bitmap give ratios 1 and 0.5, so 200x50.
        float ratioHeight = height / bitmap.getHeight();
        float ratioWidth = width / bitmap.getWidth();
        if (ratioHeight > ratioWidth)
            ratioHeight = ratioWidth;
        mActualWidth = bitmap.getWidth() * ratioHeight;
        mActualHeight = bitmap.getHeight() * ratioHeight;
        mActualX = x;
        mActualY = y;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public String tagGenerate() {
        StringBuffer sb = new StringBuffer();
        // %f writes six decimals, and the rotation centre is truncated to int, so centre (120.7,
        // 60.2) gives rotate(r, 120, 60).
        sb.append(String.format(Locale.US, "<image x=\"%f\" y=\"%f\" width=\"%f\" height=\"%f\" preserveAspectRatio=\"none\" transform=\"rotate(%d, %d, %d)\" ", x, y, width, height, rotation, (int) centerPt.x, (int) centerPt.y));
        sb.append(this.svgAttributes());
        sb.append("xlink:href=\"");
        sb.append(this.href != null ? this.href : "");
        sb.append("\"");

        // Extra attributes come after href, just before the tag closes.
        String otherAttributeStr = this.otherSVGAttributeString();
        int otherAttributeLength = otherAttributeStr.length();
        if (otherAttributeLength > 0) {
            sb.append(" ");
            sb.append(otherAttributeStr);
        }
        sb.append("/>");
        return sb.toString();
    }

    public SvgSignCheckboxElement toSignCheckbox() {
        SvgSignCheckboxElement checkbox = new SvgSignCheckboxElement();
        checkbox.copyWithElement(this);
        // Checked unless the stored sign-checkbox-value is exactly "0"; a missing value counts as
        // checked.
        checkbox.setChecked(!"0".equals(otherAttributes.get("sign-checkbox-value")));
        checkbox.generateSvgSignElement();
        return checkbox;
    }

    public SvgSignInitialsElement toSignInitials() {
        SvgSignInitialsElement initials = new SvgSignInitialsElement();
        initials.copyWithElement(this);
        initials.generateSvgSignElement();
        return initials;
    }

    public SvgSignSignatureElement toSignSignature() {
        SvgSignSignatureElement signature = new SvgSignSignatureElement();
        signature.copyWithElement(this);
        signature.generateSvgSignElement();
        return signature;
    }

    /**
     * Unlike the three sign conversions above, no sign element is generated here.
     */
    public SvgSignatureElement toSignature() {
        SvgSignatureElement signature = new SvgSignatureElement();
        signature.copyWithElement(this);
        return signature;
    }

    public void translate(float dx, float dy) {
        this.x += dx;
        this.y += dy;
        // The centre and path are refreshed before the sign element is synced, so all three match
        // the new position.
        updateCenterPt();
        this.generatePath();
        syncSignElement();
    }

    public void finalTheSize() {
        // Commits the box from the last generatePath; if that has not run since the fields
        // changed, stale values are copied.
        this.x = mActualX;
        this.y = mActualY;
        this.width = mActualWidth;
        this.height = mActualHeight;
        generatePath();
    }

}
