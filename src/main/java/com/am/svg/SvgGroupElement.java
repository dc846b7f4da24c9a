/*
 * Groups child elements so they draw, move and serialize as one shape under a shared rotation and
 * uniform scale about the center of the children's combined bounds. That center is recomputed from
 * the children by `applayDrawMatrix`, `getBounds` and `tagGenerate`, and the last two store it in
 * `centerPt`. Drawing saves the canvas, applies that transform, draws each child in list order and
 * restores the canvas. `tagGenerate` writes the same transform as an SVG `transform` attribute on
 * a `<g>` tag that wraps the children's own tags, and resource queries gather what the direct
 * children report.
 */
package com.am.svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import ext.org.apache.commons.lang3.StringEscapeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * This class defines the group element. Please refer to this website for more
 * information: <a
 * href="http://www.w3.org/TR/SVG/struct.html#GroupElement">http://www.w3.org/TR/SVG/struct.html#GroupElement</a>
 * 
 */
public class SvgGroupElement extends SvgElement {

    /**
     * Angle in degrees, as taken by both `Canvas.rotate` and `Matrix.postRotate`.
     */
    private float rotation = 0f;
    /**
     * Overwritten from the children's union whenever `getBounds` or `tagGenerate` runs, so a value
     * set from outside lasts only until one of them runs.
     */
    protected PointF centerPt = new PointF();
    private float scale = 1.0f;

    private View view = null;

    /**
     * Applies the group's scale and rotation around its center to the canvas.
     * 
     * @param canvas
     */
    protected void applayDrawMatrix(Canvas canvas) {
	// The pivot is taken afresh from the children on every draw, so moving the children also moves
	// the point the group rotates and scales around.
	RectF rect = this.originalRectBeforeTranslate();
	PointF rotationCenter = new PointF(rect.centerX(), rect.centerY());

	// transform
	canvas.translate(rotationCenter.x, rotationCenter.y);
	canvas.scale(this.scale, this.scale);
	canvas.rotate(this.rotation);
	canvas.translate(-rotationCenter.x, -rotationCenter.y);
    }

    @Override
    public void copyWithElement(SvgElement element) {

	// A null or non-group argument leaves this element untouched, including the fields handled by
	// the superclass.
	if (element == null || !(element instanceof SvgGroupElement)) {
	    return;
	}

	super.copyWithElement(element);

	SvgGroupElement groupElement = (SvgGroupElement) element;
	this.rotation = groupElement.rotation;
	// A fresh `PointF` keeps the two groups from sharing one mutable center object.
	this.centerPt = new PointF(groupElement.centerPt.x,
		groupElement.centerPt.y);
	this.scale = groupElement.scale;
	this.view = groupElement.view;
    }

    @Override
    public void draw(Canvas canvas) {
	draw(canvas, false);
    }

    @Override
    public RectF getBoundingRect() {
	return getBounds();
    }

    @Override
    public RectF getBounds() {
	// Gives the axis-aligned box of the rotated and scaled children, kept centered on the
	// children's own center. Translation and the scale applied to it change only position, and
	// only the mapped width and height are used. Example: a 100x40 union centered at (50,20),
	// rotation 90 and scale 1 gives (30,-30,70,70).
	RectF originalRect = this.originalRectBeforeTranslate();

	RectF newRect = new RectF();
	Matrix matrix = new Matrix();
	matrix.postRotate(this.rotation);
	this.centerPt.x = originalRect.centerX();
	this.centerPt.y = originalRect.centerY();
	matrix.postTranslate(this.centerPt.x, this.centerPt.y);
	matrix.postScale(this.scale, this.scale);

	matrix.mapRect(newRect, originalRect);

	float newWidth = newRect.width();
	float newHeight = newRect.height();

	RectF rect = new RectF(this.centerPt.x - newWidth / 2, this.centerPt.y
		- newHeight / 2, this.centerPt.x + newWidth / 2, this.centerPt.y
		+ newHeight / 2);
	return rect;
    }

    /**
     * Getter for centerPt property
     * 
     * @return the centerPt
     */
    public PointF getCenterPt() {
	return centerPt;
    }

    @Override
    public boolean getResources(ArrayList<String> ids, ArrayList<String> paths) {
	boolean hasResource = false;
	// Returns false when either list is null.
	if (ids == null || paths == null) {
	    return false;
	}

	List<SvgElement> childrens = getChildrens();
	if (childrens == null || childrens.size() == 0) {
	    return false;
	}
	// Each child fills fresh lists, and its ids are kept only when it also reported at least one
	// path.
	for (SvgElement childElement : childrens) {
	    ArrayList<String> idsTmp = new ArrayList<String>();
	    ArrayList<String> pathsTmp = new ArrayList<String>();
	    childElement.getResources(idsTmp, pathsTmp);

	    if (pathsTmp.size() > 0) {
		ids.addAll(idsTmp);
		paths.addAll(pathsTmp);
	    }
	}
	// Counts every entry in `paths`, including any the caller passed in already filled.
	if (paths.size() > 0) {
	    hasResource = true;
	}
	return hasResource;
    }

    /**
     * Getter for rotation property
     * 
     * @return the rotation
     */
    public float getRotation() {
	return rotation;
    }

    /**
     * Getter for scale property
     * 
     * @return the scale
     */
    public float getScale() {
	return scale;
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
	return ShapeDrawStyle.None;
    }

    @Override
    public Type getType() {
	return Type.svgGroup;
    }

    public Boolean hasAudioObject() {

	// Looks only at direct children and does not descend into nested groups.
	List<SvgElement> children = getChildrens();

	for (SvgElement element : children)
	{
	    if (element instanceof SvgAudioElement) {
		return true;
	    }
	}
	return false;
    }

    @Override
    public boolean hasResource() {
	ArrayList<String> ids = new ArrayList<String>();
	ArrayList<String> paths = new ArrayList<String>();
	getResources(ids, paths);
	// Decides from the number of ids, which `getResources` adds only alongside paths.
	return (ids.size() > 0);
    }

    /**
     * Starts from an empty rect, which `union` replaces with the first child's bounds. With no
     * child bounds it stays (0,0,0,0), which puts the pivot at the origin.
     */
    public RectF originalRectBeforeTranslate() {
	RectF originalRect = new RectF();

	Iterator<SvgElement> iterator = this.getChildrens().iterator();
	while (iterator.hasNext()) {
	    SvgElement subElement = iterator.next();
	    // get each element's bounding rect
	    try {
		// Audio elements are left out of the group's geometry.
		if (subElement instanceof SvgAudioElement) {
		    continue;
		}

		RectF rect = subElement.getBounds();// get bounding rect without
		// rotation

		originalRect.union(rect);
	    }

	    catch (Exception e) {

	    }
	}

	return originalRect;
    }

    @Override
    public String otherSVGAttributeString() {

	String resultValue = "";
	// if there is no other attribute, just return empty string
	if (this.otherAttributes == null || this.otherAttributes.size() == 0) {
	    return resultValue;
	}

	// remove the transform attribute
	this.otherAttributes.remove("transform");
	// if count is zero again, just return empty string
	if (this.otherAttributes.size() == 0) {
	    return resultValue;
	}

	// generate each other attribute string
	Iterator<?> iterator = this.otherAttributes.entrySet().iterator();
	// set flag for first attribute string
	Boolean firstFlag = true;

	StringBuffer stringBuffer = new StringBuffer();

	while (iterator.hasNext()) {
	    // get key and value
	    Map.Entry<?, ?> aEntry = (Map.Entry<?, ?>) iterator.next();
	    String key = (String) aEntry.getKey();
	    // Values are XML-escaped before being placed inside the double quotes.
	    String value = StringEscapeUtils.escapeXml((String) aEntry.getValue());

	    // Only the first attribute gets a leading space, and every attribute ends with a trailing
	    // space.
	    if (firstFlag) {
		firstFlag = false; // change to false for subsequent
		// attributes
		String aAttributeString = String.format(Locale.US, " %s=\"%s\" ",
			key, value);
		stringBuffer.append(aAttributeString);
	    } else {
		String aAttributeString = String.format(Locale.US, "%s=\"%s\" ",
			key, value);
		stringBuffer.append(aAttributeString);
	    }

	}

	resultValue = stringBuffer.toString();

	// return
	return resultValue;

    }

    /**
     * Set centerPt property
     * 
     * @param center
     */
    public void setCenterPt(PointF center) {
	this.centerPt = center;
    }

    /**
     * Set rotation property
     * 
     * @param rotation
     *            rotation to set
     */
    public void setRotation(float rotation) {
	this.rotation = rotation;
    }

    /**
     * Set scale property
     * 
     * @param scale
     *            scale to set
     */
    public void setScale(float scale) {
	this.scale = scale;
    }

    @Override
    public String tagGenerate() {
	StringBuffer stringBuffer = new StringBuffer();
	stringBuffer.append("<g ");

	String otherAttributes = otherSVGAttributeString();
	// add other attributes
	if (otherAttributes.length() > 0) {
	    stringBuffer.append(otherAttributes);
	}

	RectF rect = this.originalRectBeforeTranslate();
	setCenterPt(new PointF(rect.centerX(), rect.centerY()));

	// `translate(c*(1-s))` followed by `scale(s)` maps p to c + s*(p - c), a scale about the
	// center. The rotate about the same center then matches the order used in drawing. Center
	// (100,50) with scale 0.5 maps (120,50) to (110,50).
	String transformValue = String.format(
		Locale.US,
		" transform=\"rotate(%.3f, %.3f, %.3f) translate(%.3f, %.3f) scale(%.3f)\"",
		getRotation(), // rotate
		getCenterPt().x, // origin x
		getCenterPt().y, // origin y
		getCenterPt().x * (1.0 - getScale()), // dx
		getCenterPt().y * (1.0 - getScale()), // dy
		getScale() // scale
	    );
	stringBuffer.append(transformValue);

	// The id is written only when it is non-empty.
	if (getId() != null && getId().length() > 0) {
	    stringBuffer.append(" id=\"");
	    stringBuffer.append(getId());
	    stringBuffer.append("\" ");
	}
	stringBuffer.append(">");

	// Child tags are appended in list order, and children that produce null or empty tags are
	// skipped.
	if (getChildrens() != null && getChildrens().size() > 0) {
	    for (SvgElement childrenElement : getChildrens()) {
		String tagString = childrenElement.tagGenerate();
		if (tagString != null && tagString.length() != 0) {
		    stringBuffer.append(tagString);
		}
	    }
	}

	stringBuffer.append(" </g>");
	return stringBuffer.toString();
    }

    public SvgAudioBubbleElement toAudioBubble() {
	// The new bubble is filled from this group through its own `copyWithElement`.
	SvgAudioBubbleElement audioObject = new SvgAudioBubbleElement();
	audioObject.copyWithElement(this);
	return audioObject;
    }

    @Override
    public void translate(float dx, float dy) {
	// Shifts the stored center and every child by the same amount. Later bounds or tag calls
	// recompute the center from the moved children.
	float cx = this.centerPt.x + dx;
	float cy = this.centerPt.y + dy;
	this.centerPt = new PointF(cx, cy);
	Iterator<SvgElement> iterator = this.getChildrens().iterator();
	while (iterator.hasNext()) {
	    SvgElement svgElement = iterator.next();
	    svgElement.translate(dx, dy);
	}
    }

    protected void draw(Canvas canvas, boolean subElementAsSelected) {
	if (!canDraw()) {
	    return;
	}

	// `save` and the matching `restore` keep this group's transform from reaching elements drawn
	// after it.
	canvas.save();

	this.applayDrawMatrix(canvas);

	Iterator<SvgElement> iterator = this.getChildrens().iterator();
	while (iterator.hasNext()) {
	    SvgElement subElement = iterator.next();
	    boolean hidden = subElement.isHidden();
	    // The child's hidden flag is cleared while it draws and reset afterwards, so the stored
	    // flag is unchanged when the loop moves on.
	    subElement.setHidden(false);
	    // Image children are drawn in their selected style with their background paint only when
	    // the caller asks for it. The public `draw` never does.
	    if (subElement.getShapeDrawStyle() == ShapeDrawStyle.Image && subElementAsSelected) {
		((SvgImageElement)subElement).drawSelected(canvas, subElement.getBackgroundPaint());
	    } else {
		subElement.draw(canvas);
	    }
	    subElement.setHidden(hidden);
	}

	canvas.restore();
    }

    public Bitmap generateImageWithNoRotation() {
	return null;
    }

    public void startAnimation() {
    }

    public void stopAnimation() {
    }

}
