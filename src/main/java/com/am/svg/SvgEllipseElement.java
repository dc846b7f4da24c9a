package com.am.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 
 * This class defines the ellipse element. Please refer to this website for 
 * more information: <a href="http://www.w3.org/TR/SVG11/shapes.html#EllipseElement">http://www.w3.org/TR/SVG11/shapes.html#EllipseElement</a>
 *
 */
public  class SvgEllipseElement  extends SvgElement {

	/**
	 * x-axis coordinate of the center of the ellipse.
	 */
	private float cx;
	
	/**
	 *  y-axis coordinate of the center of the ellipse.
	 */
	private float cy;
	
	/**
	 *  The x-axis radius of the ellipse.
	 */
	private float rx;
	
	/**
	 *  The y-axis radius of the ellipse.
	 */
	private float ry;
	
	
	@Override
	public  Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public  void copyWithElement(SvgElement element) {
		super.copyWithElement(element);
		
		// The cast throws ClassCastException unless the source is also an SvgEllipseElement, so
		// callers must copy between ellipses only.
		SvgEllipseElement ellipse = (SvgEllipseElement)element;
		this.cx = ellipse.cx;
		this.cy = ellipse.cy;
		this.rx = ellipse.rx;
		this.ry = ellipse.ry;
	}

	@Override
	public void draw(Canvas canvas) {
		if (!canDraw()) {
			return;
		}
		
		// The path is built only when missing; setters change the fields without rebuilding it,
		// so call generatePath() after them.
		if(path == null) {
			generatePath();			
		}

		Paint paint = getStrokePaint();
		if(paint != null) {
			canvas.drawPath(path, paint);
		}
	}

	@Override
	public void generatePath() {
		// An existing Path is rewound and reused, so repeated rebuilds during a drag do not
		// allocate a new one.
		if(path == null)
			path = new  Path();
		else
			path.rewind();

		// Bounding box of the ellipse; for cx=50, cy=40, rx=20, ry=10 it spans left 30, top 30,
		// right 70, bottom 50.
		RectF rect = new  RectF();
		rect.top = getCy() - getRy();
		rect.bottom = getCy() + getRy();
		rect.left = getCx() - getRx();
		rect.right = getCx() + getRx();

		path.addOval(rect, Path.Direction.CCW);		
		
		this.setPath(path);
	}

	/**
	 * Getter for cx property
	 * 
	 * @return the cx property
	 */
	public float getCx() {
		return cx;
	}
	

	/**
	 * Getter for cy property
	 * 
	 * @return the cy property
	 */
	public float getCy() {
		return cy;
	}
	
	

	@Override
	public List<PointF> getHandles() {
		
		// Handles are the box corners in the order top-left, bottom-left, bottom-right, top-right;
		// moveHandle matches against these exact values.
		List<PointF> handles = new ArrayList<PointF>(4);	
		PointF pt = new PointF(this.cx - rx, this.cy - ry);
		handles.add(pt);
	
		pt = new PointF(this.cx - rx, this.cy + ry);
		handles.add(pt);
		
		pt = new PointF(this.cx + rx, this.cy + ry);
		handles.add(pt);
		
		pt = new PointF(this.cx + rx, this.cy - ry);
		handles.add(pt);
		
		return handles;
	}

	/**
	 * The x-axis radius of the ellipse.
	 * 
	 * @return the rx
	 */
	public float getRx() {
		return rx;
	}

	/**
	 * The y-axis radius of the ellipse.
	 * 
	 * @return the ry
	 */
	public float getRy() {
		return ry;
	}

	@Override
	public ShapeDrawStyle getShapeDrawStyle() {
		return ShapeDrawStyle.Ellipse;
	}

	@Override
	public  Type getType() {
		return Type.svgEllipse;
	}

	@Override
	public void moveHandle(float x, float y) {

		// The selected handle must equal a corner exactly, otherwise no field changes. The
		// opposite corner stays fixed and the new box spans from it to (x, y); with right 70,
		// bottom 50 and a drag to (10, 20) the top-left case gives cx 40, cy 35, rx 30, ry 15.
		// Dragging past the fixed corner keeps the radii positive through abs, and the handle
		// snaps to the matching corner of the new box.
		float left = this.cx - this.rx;
		float top = this.cy - this.ry;
		float right = this.cx + this.rx;
		float bottom = this.cy + this.ry;

		// 1
		if (this.mSelectedHandle.x == left && this.mSelectedHandle.y == top) {
			this.cx = (x + right) / 2;
			this.cy = (y + bottom) / 2;
			this.rx = Math.abs(x - right) / 2;
			this.ry = Math.abs(y - bottom) / 2;
			this.mSelectedHandle.x = this.cx - rx;
			this.mSelectedHandle.y = this.cy - ry;
		}
		// 2
		else if (this.mSelectedHandle.x == left
				&& this.mSelectedHandle.y == bottom) {
			this.cx = (x + right) / 2;
			this.cy = (y + top) / 2;
			this.rx = Math.abs((x - right) / 2);
			this.ry = Math.abs((y - top) / 2);
			this.mSelectedHandle.x = this.cx - rx;
			this.mSelectedHandle.y = this.cy + ry;
		}
		// 3
		else if (this.mSelectedHandle.x == right
				&& this.mSelectedHandle.y == bottom) {
			this.cx = (x + left) / 2;
			this.cy = (y + top) / 2;
			this.rx = Math.abs((x - left) / 2);
			this.ry = Math.abs((y - top) / 2);
			this.mSelectedHandle.x = this.cx + rx;
			this.mSelectedHandle.y = this.cy + ry;
		}
		// 4
		else if (this.mSelectedHandle.x == right
				&& this.mSelectedHandle.y == top) {
			this.cx = (x + left) / 2;
			this.cy = (y + bottom) / 2;
			this.rx = Math.abs((x - left) / 2);
			this.ry = Math.abs((y - bottom) / 2);
			this.mSelectedHandle.x = this.cx + rx;
			this.mSelectedHandle.y = this.cy - ry;
		}

		// Runs even when no handle matched.
		generatePath();

	}

	@Override
	public  void scale(float ratio) {

		super.scale(ratio);
		
		cx = cx * ratio;
		cy = cy * ratio;
		rx = rx * ratio;
		ry = ry * ratio;
		generatePath();
	}

	/**
	 * Set cx property
	 * 
	 * @param cx
	 *            cx to set
	 */
	public void setCx(float cx) {
		this.cx = cx;
	}

	/**
	 * Set cy property
	 * 
	 * @param cy
	 *            cy to set
	 */
	public void setCy(float cy) {
		this.cy = cy;
	}

	/**
	 * Set rx property
	 * 
	 * @param rx
	 *            rx to set
	 */
	public void setRx(float rx) {
		this.rx = rx;
	}

	/**
	 * Set ry property
	 * 
	 * @param ry
	 *            ry to set
	 */
	public void setRy(float ry) {
		this.ry = ry;
	}

	@Override
	public String svgAttributes() {
		
		StringBuffer buffer = new StringBuffer();
		String strokeColor = "none";
		if(getStrokeColor() != null) {
			int red = Color.red(getStrokeColor());
			int green = Color.green(getStrokeColor());
			int blue = Color.blue(getStrokeColor());
			strokeColor = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
		}
		
		String fillColor = "none";
		if(getFillColor() != null) {
			int red = Color.red(getFillColor());
			int green = Color.green(getFillColor());
			int blue = Color.blue(getFillColor());
			fillColor = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
		}
		
		buffer.append(String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"", 
				fillColor, 
				strokeColor, 
				getStrokeAlpha().intValue() * 1.0 / 255,
				(int)getStrokeWidth(),
				getStrokeCap() == Paint.Cap.ROUND ? "round" : "butt",
				"round",
				(int)getStrokeWidth()));
		return buffer.toString();
	}
	
	@Override
	public String tagGenerate() {
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("<ellipse ");
		
		// %.0f rounds to whole units, e.g. 12.6 is written as 13.
		buffer.append(String.format(Locale.US, "cx=\"%.0f\" cy=\"%.0f\" ", cx, cy));
		buffer.append(String.format(Locale.US, "rx=\"%.0f\" ry=\"%.0f\" ", rx, ry));
		
		buffer.append(svgAttributes());
		
		buffer.append(" />");
		return buffer.toString();
	}
	
	@Override
	public void translate(float dx, float dy) {
		
		// Only the center moves; the radii are unchanged.
		cx += dx;
		cy += dy;
		
		generatePath();
		
	}
}
