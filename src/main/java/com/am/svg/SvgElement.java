/*
 * Base for drawable SVG shapes on an annotation page. It holds each element's identity, style,
 * path, bounds and child list, and answers drawing, hit-testing, selection-handle and
 * signing-field questions that subclasses refine. A color set through a setter takes priority;
 * otherwise the color comes from a StyleSheet parsed from the style attribute string. Bounds come
 * from the path, which generatePath builds lazily, and they feed redraw areas, hit tests and the
 * canvas limit check. Tap events, cache flags, model callbacks and resource loading are pushed
 * down to children, while unique ids and cache flags are looked up through parents.
 */
package com.am.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Concrete shapes supply getShapeDrawStyle and usually override generatePath, getHandles and draw.
 * The base versions of draw, translate, rotate and moveHandle do nothing.
 */
public abstract class SvgElement extends PageSVGElement implements Serializable {
    /**
     * Grows by the factor on each scale call, and getBounds pads the path by this full width on
     * every side whenever a stroke color resolves.
     */
    protected float strokeWidth = 2;

    /**
     * Carries one tap through onEvent. The caller fills svgIdentify and view, and onEvent writes
     * back sourceSvg and handledSvg.
     */
    public static class SVGEvent {
        public enum SVGEventType {
            SVG_EVENT_TYPE_TAP
        }

        public SVGEventType eventType;
        public String svgIdentify;
        public PointF location;

        public boolean handled;
        public SvgElement sourceSvg;
        public SvgElement handledSvg;

        public View view;

        /**
         * Builds a tap event with every reference cleared; location is not set here and so stays
         * null until the caller assigns it.
         */
        public static SVGEvent event() {
            SVGEvent event = new SVGEvent();
            event.eventType = SVGEventType.SVG_EVENT_TYPE_TAP;
            event.handled = false;
            event.handledSvg = null;
            event.sourceSvg = null;
            event.view = null;
            event.svgIdentify = null;
            return event;
        }
    }

    /**
     * Key/value view of an inline style string, which the getStrokeColor and getFillColor
     * fallbacks read when no explicit color has been set.
     */
    public static class StyleSheet implements Serializable {
        HashMap<String, String> mStyleMap;

        /**
         * A parsed color with a zero top byte is treated as fully opaque, so 0x00FF00 becomes
         * 0xFF00FF00; any nonzero alpha byte is kept.
         */
        private Integer applyAlpha(int color) {
            if ((color & 0xFF000000) == 0) {
                color |= 0xFF000000;
            }
            return color;
        }

        /**
         * Entries are split on ";" and then on ":", falling back to "=" when the colon split does
         * not give exactly two parts. Thus "stroke:#000; fill=rgb(1,2,3)" yields two keys.
         * Segments with neither form are dropped, and a repeated key keeps its last value.
         */
        private StyleSheet(String style) {
            mStyleMap = new HashMap<>();
            if (style == null)
                return;
            String[] styleArray = style.split(";");
            for (String s : styleArray) {
                String[] styleItem = s.split(":");
                if (styleItem.length == 2) {
                    String key = styleItem[0].trim();
                    String value = styleItem[1].trim();
                    mStyleMap.put(key, value);
                } else {
                    styleItem = s.split("=");
                    if (styleItem.length == 2) {
                        String key = styleItem[0].trim();
                        String value = styleItem[1].trim();
                        mStyleMap.put(key, value);
                    }
                }
            }
        }

        /**
         * Returns null when the key is missing or the value is not a recognised "#hex", "rgb(...)"
         * or "rgba(...)" form, or fails to parse. The "rgb(" check cannot catch "rgba(" because
         * the fourth character differs.
         */
        public Integer getColor(String key) {
            String colorString = mStyleMap.get(key);
            if (colorString == null) {
                return null;
            }
            if (colorString.startsWith("#")) {
                try {
                    // Hex digits are read as a signed int. "FF0000" gives 0xFF0000, which
                    // applyAlpha turns into 0xFFFF0000, while eight digits above 7FFFFFFF throw
                    // and end as null.
                    int iColor = Integer.parseInt(colorString.substring(1), 16);
                    return applyAlpha(iColor);
                } catch (java.lang.NumberFormatException e) {
                    return null;
                }

            } else if (colorString.startsWith("rgb(")) {

                // Strips the prefix, the closing parenthesis and all whitespace, so "rgb(255, 0,
                // 0)" becomes "255,0,0" before splitting.
                colorString = colorString.substring(4);
                colorString = colorString.replace(")", "");
                colorString = colorString.replace(" ", "");
                colorString = colorString.replace("\t", "");
                colorString = colorString.replace("\n", "");
                int result;
                try {
                    String[] components = colorString.split(",");
                    if (components.length != 3) {
                        return null;
                    }
                    int red = Integer.parseInt(components[0], 10);
                    int green = Integer.parseInt(components[1], 10);
                    int blue = Integer.parseInt(components[2], 10);
                    // Components are not range-checked, so values above 255 spill into
                    // neighbouring bytes; 255,0,0 packs to 0xFF0000.
                    result = red << 16 | green << 8 | blue;
                } catch (NumberFormatException e) {
                    return null;
                }
                return applyAlpha(result);
            } else if (colorString.startsWith("rgba(")) {
                colorString = colorString.substring(5);
                colorString = colorString.replace(")", "");
                colorString = colorString.replace(" ", "");
                colorString = colorString.replace("\t", "");
                colorString = colorString.replace("\n", "");

                int result;
                try {
                    String[] components = colorString.split(",");
                    if (components.length != 4) {
                        return null;
                    }
                    int red = Integer.parseInt(components[0], 10);
                    int green = Integer.parseInt(components[1], 10);
                    int blue = Integer.parseInt(components[2], 10);
                    int alpha = Integer.parseInt(components[3], 10);
                    // The fourth component is an integer alpha from 0 to 255, not a fraction.
                    // "rgba(0,0,255,128)" gives 0x800000FF, and applyAlpha is skipped so an alpha
                    // of 0 stays transparent.
                    result = alpha << 24 | red << 16 | green << 8 | blue;
                } catch (NumberFormatException e) {
                    return null;
                }
                return result;
            } else {
                return null;
            }
        }

        /**
         * Writes only red, green and blue, so any alpha is dropped: 0x80FF0000 becomes
         * "rgb(255,0,0)", and null becomes black.
         */
        public static String color2SVGColor(Integer intColor) {
            if (intColor == null) {
                return "rgb(0,0,0)";
            }
            int red = Color.red(intColor);
            int green = Color.green(intColor);
            int blue = Color.blue(intColor);

            return String.format(Locale.US,"rgb(%d,%d,%d)", red, green, blue);
        }

        public String getStyle(String key) {
            return mStyleMap.get(key);
        }
    }

    /**
     * Deep-copied by copyWithElement through its own clone, and exposed by getSvgSignElement.
     */
    protected SvgSignElement mSvgSignElement;
    public enum Type {
        svgGroup,
        svgPath,
        svgRect,
        svgCircle,
        svgEllipse,
        svgLine,
        svgPolyline,
        svgPolygon,
        svgText,
        svgImage,
        svgAudio
    }

    private String mId;
    private String mUniqueId;
    private StyleSheet mStyles;
    private RectF mBoundingRect;
    private Integer mStrokeColor;
    /**
     * Applied after the color in getStrokePaint, so it replaces whatever alpha the stroke color
     * carries.
     */
    private Integer mStrokeAlpha = 255;
    private Paint.Cap mStrokeCap = Paint.Cap.ROUND;
    /**
     * Last factor passed to scale. It sizes the selection handles and the redraw padding.
     */
    protected float scaleFactor = 1;
    private Integer mFillColor;
    protected Path path = null;
    private boolean mDeleted = false;
    protected Map<String, String> otherAttributes = null;
    private SvgGroupElement mParent = null;
    /**
     * Combined with the parent chain in getCacheLargeResourceForRedraw.
     */
    private Boolean mCacheLargeResourceForRedraw = false;
    private List<SvgElement> mChildrens = null;
    private static int mSelectStrokeWidth = 2;
    private static int mSelectDotRadius = 10;
    /**
     * Radius of the outer handle ring, before scaling. It also sets the redraw padding and,
     * doubled, the handle hit radius.
     */
    protected static int mSelectOuterCircleR = 24;
    private Paint mSelectPaint = new Paint();
    /**
     * Counts child completions during the callback form of loadResources and is reset at the start
     * of each call.
     */
    private int mLoadedCount = 0;
    protected Paint mBackgroundPaint;
    protected ModelCallback mModelCallback;
    protected Paint mOutboxPaint;
    protected PointF mSelectedHandle;
    protected Paint mSignPaint = new Paint();
    /**
     * Values for mSignStatus; -1, the default, means the element carries no sign status at all.
     */
    public interface SignStatus{
        int INVALID = 0;
        int PENDING = 1;
        int COMPLETED = 2;
    }
    protected String mPlaceHolder;
    protected String mPlaceHolderFontSize;
    protected int mSignStatus = -1;

    /**
     * Lets the superclass copy first, then deep-copies this class's state from the source through
     * copyWithElement.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        SvgElement element = (SvgElement) super.clone();
        if (element != null) {
            element.copyWithElement(this);
        }
        return element;
    }

    /**
     * Returns null after logging if cloning is refused, so callers must check the result.
     */
    public SvgElement cloneElement() {
        SvgElement retElement = null;
        try {
            retElement = (SvgElement) this.clone();

        } catch (CloneNotSupportedException e) {
            Log.e("SvgElement", "cloneElement: ", e);
        }
        return retElement;
    }

    /**
     * Parent, scaleFactor, sign status, placeholder fields, model callback and cached paints are
     * not assigned here.
     */
    public void copyWithElement(SvgElement svgElement) {
        super.copyWithElement(svgElement);
        mId = svgElement.mId;
        mUniqueId = svgElement.mUniqueId;
        // Styles are shared references; the bounding rect and path are copies, so moving the clone
        // or calling setPath on it leaves the source's bounds and geometry as they are.
        mStyles = svgElement.mStyles;
        mBoundingRect = svgElement.mBoundingRect == null ? null : new RectF(svgElement.mBoundingRect);
        mStrokeColor = svgElement.mStrokeColor;
        mStrokeAlpha = svgElement.mStrokeAlpha;
        mStrokeCap = svgElement.mStrokeCap;
        strokeWidth = svgElement.strokeWidth;
        mFillColor = svgElement.mFillColor;
        path = svgElement.path == null ? null : new Path(svgElement.path);
        mDeleted = svgElement.mDeleted;
        // Children are cloned recursively and reparented to this element, which must therefore be
        // an SvgGroupElement whenever the source has children. When the source has no child list,
        // this element's list is left unchanged.
        if (svgElement.mChildrens != null) {
            mChildrens = new ArrayList<>();
            for (SvgElement element : svgElement.mChildrens) {
                element = element.cloneElement();
                element.setParent((SvgGroupElement) this);
                mChildrens.add(element);
            }
        }
        if (svgElement.otherAttributes != null) {
            otherAttributes = new HashMap<>(svgElement.otherAttributes);
        } else {
            otherAttributes = null;
        }

        mCacheLargeResourceForRedraw = svgElement.mCacheLargeResourceForRedraw;

        // If the sign element refuses to clone, the error is logged and this element keeps its
        // previous sign element.
        if (svgElement.mSvgSignElement != null) {
            try {
                mSvgSignElement = (SvgSignElement) svgElement.mSvgSignElement.clone();
            } catch (CloneNotSupportedException e) {
                Log.e("SvgElement", "Error when clone element", e);
            }
        }
    }

    public boolean deleted() {
        return mDeleted;
    }

    /**
     * Runs once attributes are parsed so subclasses can build their path from them.
     */
    public void finishParser() {
        generatePath();
    }

    public void generatePath() {
        // overridden by subclasses
    }

    public void generateSvgSignElement() {

    }

    public SvgSignElement getSvgSignElement() {
        return mSvgSignElement;
    }

    public Type getType() {
        return Type.svgPath;
    }

    /**
     * A missing id is inherited: the lookup climbs parents until one has an id, and gives null if
     * none does.
     */
    public String getUniqueId() {
        if (mUniqueId == null && getParent() != null) {
            return getParent().getUniqueId();
        }

        return mUniqueId;
    }

    public void setUniqueId(String uniqueId) {
        mUniqueId = uniqueId;
    }

    /**
     * Created on first use and reused afterwards: a gray fill at alpha 127 of 255.
     */
    protected Paint getBackgroundPaint() {

        if (mBackgroundPaint == null) {
            mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mBackgroundPaint.setStyle(Paint.Style.FILL);
            mBackgroundPaint.setColor(Color.GRAY);
            mBackgroundPaint.setAlpha(127);
        }
        return mBackgroundPaint;
    }

    protected Paint getOutboxPaint() {
        if (mOutboxPaint == null) {
            mOutboxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mOutboxPaint.setStyle(Paint.Style.FILL);
            mOutboxPaint.setColor(Color.CYAN);
        }
        return mOutboxPaint;
    }

    /**
     * Hands out a copy, so callers may change the result without moving the element's stored
     * bounds.
     */
    public RectF getBoundingRect() {
        return new RectF(mBoundingRect);
    }

    /**
     * Stores the given object itself, so later changes made by the caller show up in this
     * element's bounds.
     */
    public void setBoundingRect(RectF boundingRect) {
        mBoundingRect = boundingRect;
    }

    public SvgGroupElement getParent() {
        return mParent;
    }

    public void setParent(SvgGroupElement parent) {
        mParent = parent;
    }

    public Path getPath() {
        return path;
    }

    /**
     * Bounds are recomputed through getBounds and so include the stroke padding. A null path
     * empties the stored rect instead of leaving stale bounds.
     */
    public void setPath(Path path) {
        this.path = path;
        if (path != null) {
            if (mBoundingRect == null) {
                mBoundingRect = new RectF();
            }
            mBoundingRect.set(getBounds());
        } else if (mBoundingRect != null) {
            mBoundingRect.setEmpty();
        }
    }

    // find the minimum rectangle to hold the path
    @Override
    public RectF getBounds() {
        // A missing path is built on demand; if generatePath still leaves it null, the result
        // starts as an empty rect.
        if (path == null) {
            // generate the path
            generatePath();
        }

        RectF rect = new RectF();
        if (path != null) {
            path.computeBounds(rect, true);
        }
        if (getStrokeColor() != null) {
            // Pads by the full stroke width on each side: path bounds (10,10,50,30) with width 2
            // become (8,8,52,32).
            rect.inset(-strokeWidth, -strokeWidth);
        }
        return rect;
    }

    /**
     * Rounds the bounds outward to whole pixels, then widens them so the selection handles drawn
     * at the corners are repainted too.
     */
    public Rect getBoundsForRedraw() {
        Rect retRect = new Rect();
        android.graphics.RectF bounds = getBounds();
        bounds.roundOut(retRect);

        // enlarge the redraw area to cover the selection handles
        int padding = Math.round(mSelectOuterCircleR * scaleFactor) + 1;
        retRect.left -= padding;
        retRect.top -= padding;
        retRect.right += padding;
        retRect.bottom += padding;
        return retRect;
    }

    /**
     * True if this element or any ancestor has the flag set.
     */
    public Boolean getCacheLargeResourceForRedraw() {
        if (getParent() != null) {
            return mCacheLargeResourceForRedraw || getParent().getCacheLargeResourceForRedraw();
        } else {
            return mCacheLargeResourceForRedraw;
        }
    }

    /**
     * Pushes the value down through every descendant, so a later child-level change can still
     * differ from the group.
     */
    public void setCacheLargeResourceForRedraw(boolean cacheLargeResourceForRedraw) {
        mCacheLargeResourceForRedraw = cacheLargeResourceForRedraw;
        List<SvgElement> childens = getChildrens();
        if (childens != null) {
            for (SvgElement element : childens) {
                element.setCacheLargeResourceForRedraw(cacheLargeResourceForRedraw);
            }
        }
    }

    public List<SvgElement> getChildrens() {
        return mChildrens;
    }

    /**
     * Stores the list as given without setting each child's parent.
     */
    public void setChildens(ArrayList<SvgElement> childreds) {
        this.mChildrens = childreds;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public Map<String, String> getOtherAttributes() {
        return otherAttributes;
    }

    public void setOtherAttributes(Map<String, String> otherAttributes) {
        this.otherAttributes = otherAttributes;
    }

    public abstract ShapeDrawStyle getShapeDrawStyle();

    /**
     * Null means no handles, so testPointInHandles and drawSelectPoint both skip the element.
     */
    public List<PointF> getHandles() {
        return null;
    }

    public boolean isValid() {
        return true;
    }

    public void moveHandle(float dx, float dy) {
    }

    public int getElementType() {
        return 0;
    }

    public int getSignStatus() {
        return mSignStatus;
    }

    public void setSignStatus(int signStatus) {
        mSignStatus = signStatus;
    }

    /**
     * The new factor multiplies the current width instead of the original, so repeated calls
     * compound: width 2 scaled by 2 twice ends at 8 while scaleFactor stays 2.
     */
    public void scale(float factor) {
        scaleFactor = factor;
        strokeWidth *= scaleFactor;
    }

    public void scaleWithFixedCenter(float cx) {
    }

    @Override
    public void translate(float dx, float dy) {
        // nothing to do since no path is here
    }

    public void translate(float dx, float dy, boolean ignoreClip) {
        translate(dx, dy);
    }

    /**
     * The move is undone if the element's bounds are no longer wholly inside the drawable area.
     */
    public void translateWithLimit(float dx, float dy) {
        // move the path, and move it back if it leaves the canvas
        translate(dx, dy);
        if (!isInCanvas()) {
            translate(-dx, -dy);
        }
    }

    public void rotate(int degree) {
    }

    /**
     * Builds a new paint on each call and returns null when no fill color resolves, meaning no
     * fill should be drawn.
     */
    Paint getFillPaint() {
        Integer color = getFillColor();
        if (color != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            return paint;
        }
        return null;
    }

    /**
     * Returns null when no stroke color resolves; otherwise width, alpha and cap come from this
     * element's fields.
     */
    Paint getStrokePaint() {
        Integer color = getStrokeColor();
        if (color != null) {
            Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(color);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setAlpha(mStrokeAlpha);
            strokePaint.setStrokeCap(mStrokeCap);
            return strokePaint;
        }
        return null;
    }

    public StyleSheet getStyles() {
        return mStyles;
    }

    public void setStyle(String style) {
        mStyles = new StyleSheet(style);
    }

    /**
     * An explicitly set color wins; otherwise the style sheet is parsed again on each call, and
     * getFillColor follows the same order for "fill".
     */
    public Integer getStrokeColor() {
        if (mStrokeColor != null)
            return mStrokeColor;
        if (mStyles != null)
            return mStyles.getColor("stroke");
        return null;
    }

    public Integer getFillColor() {
        if (mFillColor != null)
            return mFillColor;
        if (mStyles != null)
            return mStyles.getColor("fill");
        return null;
    }

    public Integer getStrokeAlpha() {
        return mStrokeAlpha;
    }

    public Paint.Cap getStrokeCap() {
        return mStrokeCap;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeColor(Integer strokeColor) {
        mStrokeColor = strokeColor;
    }

    public void setStrokeAlpha(Integer strokeAlpha) {
        mStrokeAlpha = strokeAlpha;
    }

    public void setStrokeCap(Paint.Cap strokeCap) {
        mStrokeCap = strokeCap;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setFillColor(Integer fillColor) {
        mFillColor = fillColor;
    }

    // deal with drawing
    public void draw(Canvas canvas) {
    }

    /**
     * The hit test uses the padded bounding box, not the path outline, so taps inside the box but
     * off the shape still count.
     */
    public boolean testPointInPath(float x, float y) {
        return getBounds().contains(x, y);
    }

    public void setDeleted(boolean deleted) {
        mDeleted = deleted;
    }

    /**
     * Equality rests on the unique id, including one inherited from a parent; an element whose id
     * resolves to null equals nothing, itself included.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SvgElement)) {
            return false;
        }
        if (getUniqueId() == null) {
            return false;
        }
        return obj != null && getUniqueId().equals(((SvgElement) obj).getUniqueId());
    }

    /**
     * Translate current svg element itself or any parent of it, if one of them can be translated.
     *
     * @param rectf      the rect which need to be translated, usually the select box
     * @param dx         x axis offset.
     * @param dy         y axis offset.
     * @param tapPhase   the detail touch phase.
     */
    @Override
    public void dragAdjustByOffset(RectF rectf, float dx, float dy, DetailTouchPhase tapPhase) {

    }

    public String otherSVGAttributeString() {
        return "";
    }

    @Override
    public String svgAttributes() {
        return "";
    }

    @Override
    public String tagGenerate() {
        return "";
    }

    public void performAction(String action, View _v) {
    }

    /**
     * Matches attribute values case-insensitively against "<svgIdentify>.click"; the key of the
     * matching entry is the action passed to performAction. For example, with svgIdentify "btn1",
     * an attribute onTap="BTN1.click" gives action "onTap".
     */
    public boolean onEvent(SVGEvent svgEvent) {
        boolean handled = false;
        String svgIdentify = null;
        if (svgEvent != null && (svgIdentify = svgEvent.svgIdentify) != null) {
            // sourceSvg is recorded even when nothing ends up handling the event.
            svgEvent.sourceSvg = this;
            String expectAction = String.format(Locale.US, "%s.click", svgIdentify);
            String action = null;
            // Own attributes have higher priority than the children.
            if (otherAttributes != null && otherAttributes.size() > 0) {
                action = null;
                // If several entries match, the first one the map's iterator yields wins.
                Iterator<Map.Entry<String, String>> iter = otherAttributes.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String key = entry.getKey();
                    String val = entry.getValue();
                    if (val.equalsIgnoreCase(expectAction)) {
                        action = key;
                        break;
                    }
                }
                if (action != null) {
                    // we find a way to deal with it.
                    svgEvent.handledSvg = this;
                    performAction(action, svgEvent.view);
                    return true;
                }
            }

            // Only direct children are checked, in list order, and the first child with a matching
            // attribute handles the event. Returns false when neither this element nor any child
            // matches.
            if (mChildrens != null) {
                for (SvgElement subSvgElement : mChildrens) {
                    Map<String, String> SubSvgOtherAtrributes = subSvgElement.getOtherAttributes();
                    if (SubSvgOtherAtrributes == null) {
                        continue;
                    }
                    action = null;

                    Iterator<Map.Entry<String, String>> iter = SubSvgOtherAtrributes.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, String> entry = iter.next();
                        String key = entry.getKey();
                        String val = entry.getValue();
                        if (val.equalsIgnoreCase(expectAction)) {
                            action = key;
                            break;
                        }
                    }

                    if (action != null) {
                        svgEvent.handledSvg = subSvgElement;
                        subSvgElement.performAction(action, svgEvent.view);
                        return true;
                    }
                }
            }
        }
        return handled;
    }

    public boolean isInCanvas() {
        return isRectFInCanvas(getBounds());
    }

    /**
     * A missing drawable rect means there is no limit; otherwise the whole rect must lie inside
     * it.
     */
    protected boolean isRectFInCanvas(RectF rect) {
        return (AnnotationDataMgr.getInstance().getDrawableRectF() == null
                || AnnotationDataMgr.getInstance().getDrawableRectF().contains(rect));
    }

    @Override
    public String toString() {
        return "uniqueId = " + getUniqueId() + ", " + getType();
    }

    /**
     * Passed down to every descendant, so one call on a group wires the whole subtree.
     */
    public void setModelCallback(ModelCallback callback) {
        this.mModelCallback = callback;
        if (mChildrens != null) {
            for (SvgElement svgElement : mChildrens) {
                svgElement.setModelCallback(callback);
            }
        }
    }

    /**
     * Every child is asked to load, with no stop on the first success; the result is true if at
     * least one child reported true.
     */
    @Override
    public boolean loadResources(BinderPageElement bpe) {
        boolean loadResult = false;
        if (mChildrens != null && mChildrens.size() > 0) {
            for (SvgElement svgElement : mChildrens) {
                if (svgElement.loadResources(bpe)) {
                    loadResult = true;
                }
            }
        }
        return loadResult;
    }

    /**
     * Child resources start loading as soon as the page element is attached, but only for elements
     * that have a child list.
     */
    @Override
    public void setPageElement(BinderPageElement bpe) {
        super.setPageElement(bpe);
        if (mChildrens != null) {
            loadResources(bpe);
        }
    }

    /**
     * With no children, or an empty list, the callback completes at once, before the method
     * returns.
     */
    public void loadResources(Interactor.Callback<Void> callback) {
        if (mChildrens != null && mChildrens.size() > 0) {
            mLoadedCount = 0;
            for (SvgElement svgElement : mChildrens) {
                svgElement.loadResources(new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        // The callback fires only once every child has reported completion. A
                        // child's onError is passed on instead, once for each failing child.
                        SvgElement.this.mLoadedCount++;
                        // The target is the child count at the time each completion arrives, not
                        // at the start of the call.
                        if (SvgElement.this.mLoadedCount == SvgElement.this.mChildrens.size()) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.d("SvgElement", "onError() called with: errorCode = [" + errorCode + "], message = [" + message + "]");
                        callback.onError(errorCode, message);
                    }
                });
            }
        } else {
            callback.onCompleted(null);
        }
    }

    /**
     * Drawing is skipped for hidden elements and for elements marked deleted.
     */
    public boolean canDraw() {
        return !isHidden() && !mDeleted;
    }

    /**
     * The first handle within twice the unscaled ring radius, 48 units, is recorded in
     * mSelectedHandle. The distance is not adjusted by scaleFactor.
     */
    public boolean testPointInHandles(PointF ptNow) {
        List<PointF> handles = getHandles();
        if (handles != null) {
            for (PointF pt : handles) {
                if (distanceBetween(ptNow, pt) <= mSelectOuterCircleR * 2) {
                    mSelectedHandle = pt;
                    return true;
                }
            }
        }
        return false;
    }

    private float distanceBetween(PointF p1, PointF p2) {
        return (float) Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }

    /**
     * Each handle is drawn as three circles centred on the point: a blue ring of radius 24, a
     * white disc of radius 22 inside it and a blue dot of radius 10, all multiplied by
     * scaleFactor.
     */
    protected void drawSelectPoint(Canvas canvas) {
        List<PointF> handles = getHandles();
        if (handles != null) {
            for (PointF pt : handles) {
                mSelectPaint.setAntiAlias(true);
                mSelectPaint.setAlpha(200);

                mSelectPaint.setStyle(Paint.Style.STROKE);
                mSelectPaint.setColor(Color.BLUE);
                mSelectPaint.setStrokeWidth(mSelectStrokeWidth * scaleFactor);
                canvas.drawCircle(pt.x, pt.y, mSelectOuterCircleR * scaleFactor, mSelectPaint);

                mSelectPaint.setStyle(Paint.Style.FILL);
                mSelectPaint.setColor(Color.WHITE);
                canvas.drawCircle(pt.x, pt.y, (mSelectOuterCircleR - mSelectStrokeWidth) * scaleFactor, mSelectPaint);

                // draw the center point with blue color
                mSelectPaint.setStyle(Paint.Style.FILL);
                mSelectPaint.setColor(Color.BLUE);
                canvas.drawCircle(pt.x, pt.y, mSelectDotRadius * scaleFactor, mSelectPaint);
            }
        }
    }

    /**
     * The shape is drawn first so that the handles appear on top of it.
     */
    public void drawSelected(Canvas canvas) {
        draw(canvas);
        drawSelectPoint(canvas);
    }

    /**
     * Decides by the sign stage held in AnnotationDataMgr. In stage 1 a field with no signee is
     * active, and an assigned field is active only when its signee equals the assignee. In stage 2
     * the field's signee must equal the current signee, and both must exist. Stage 3 is always
     * inactive, and any other stage is always active.
     */
    protected boolean isActive(String signatureElemId) {
        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            UserObject assign = AnnotationDataMgr.getInstance().getAssignee();
            UserObject signatureElemIdUser = AnnotationDataMgr.getInstance().getSignee(signatureElemId);
            if (signatureElemIdUser == null) {
                // no signee assigned to this element
                return true;
            } else if (assign == null) {
                return false;
            } else {
                return assign.equals(signatureElemIdUser);
            }
        } else if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            return false;
        } else if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            UserObject assign = AnnotationDataMgr.getInstance().getCurrentSignee();
            UserObject signatureElemIdUser = AnnotationDataMgr.getInstance().getSignee(signatureElemId);
            if (assign == null || signatureElemIdUser == null) {
                return false;
            } else {
                return assign.equals(signatureElemIdUser);
            }
        }
        return true;
    }

    /**
     * Uses the signee's field color when one is assigned to the key, and white otherwise.
     */
    protected int getFieldColor(String key) {
        UserObject u = AnnotationDataMgr.getInstance().getSignee(key);
        if (u != null) {
            return u.getSignFieldColor();
        } else {
            return Color.WHITE;
        }
    }

    /**
     * Uses the signee's handler color when one is assigned to the key, and a fixed fallback color
     * otherwise.
     */
    protected int getFieldHandlerColor(String key) {
        UserObject u = AnnotationDataMgr.getInstance().getSignee(key);
        if (u != null) {
            return u.getSignFieldHandlerColor();
        }else{
            return Color.parseColor("#F0F0F5");
        }
    }

    public void drawSignedFieldBackground(Canvas canvas, Rect rect) {

        if(getSignStatus()==-1){
            // only handle tags with a sign status
            return;
        }

        // INVALID draws a fill with a 1-pixel border, PENDING draws a fill only because its border
        // width stays 0, and COMPLETED draws a fill with a 2-pixel border. Any other status draws
        // a transparent fill and border.
        int bgColor = Color.TRANSPARENT;
        int borderColor = Color.TRANSPARENT;
        int borderWidth = 0;
        if(getSignStatus()==SignStatus.INVALID){
            bgColor = Color.parseColor("#F0F0F5");
            borderColor = Color.parseColor("#C8C8CC");
            borderWidth = 1;
        }else if(getSignStatus()==SignStatus.PENDING){
            bgColor = Color.parseColor("#FFC107");
        }else if(getSignStatus()==SignStatus.COMPLETED){
            bgColor = Color.parseColor("#FFF8E6");
            borderColor = Color.parseColor("#FFC107");
            borderWidth = 2;
        }else{
            borderWidth = 1;
        }
        // The fill is drawn before the border so the border stays visible on top. The shared
        // paint's style is reset on each call because the stroke pass changes it.
        mSignPaint.setStyle(Paint.Style.FILL);
        mSignPaint.setColor(bgColor);
        canvas.drawRect(rect, mSignPaint);

        if(borderWidth != 0) {
            mSignPaint.setStyle(Paint.Style.STROKE);
            mSignPaint.setColor(borderColor);
            mSignPaint.setStrokeWidth(borderWidth);
            canvas.drawRect(rect, mSignPaint);
        }
    }

    /**
     * The base class always reports false.
     */
    public boolean isLocalSigned()
    {
        return false;
    }


}
