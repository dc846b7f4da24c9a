package com.am.svg;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SvgImage implements Serializable, Cloneable {
    private float width;
    private float height;
    /**
     * Iteration sees a snapshot, so adding elements while drawing or saving throws no
     * ConcurrentModificationException; getElements returns this live list.
     */
    private List<SvgElement> elements = new CopyOnWriteArrayList<SvgElement>();

    public void addElement(SvgElement element) {
	this.elements.add(element);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
	// Object.clone is shallow, so the copy shares the same element list.
	return super.clone();
    }

    /**
     * Getter for elements property
     * 
     */
    public List<SvgElement> getElements() {
	return elements;
    }

    /**
     * Getter for height property
     * 
     */
    public float getHeight() {
	return height;
    }

    /**
     * Getter for width property
     * 
     */
    public float getWidth() {
	return width;
    }

    /**
     * 设置大图片缓存纪录
     * 
     * @param enableCache
     */
    public void setCacheLargeResourceForRedraw(boolean enableCache) {
	// Only top-level elements are told; each element passes it on itself.
	for (SvgElement element : elements) {
	    element.setCacheLargeResourceForRedraw(enableCache);
	}
    }

    /**
     * Set height property
     * 
     * @param height
     *            height to set
     */
    public void setHeight(float height) {
	this.height = height;
    }

    /**
     * Set width property
     * 
     * @param width
     *            width to set
     */
    public void setWidth(float width) {
	this.width = width;
    }
}
