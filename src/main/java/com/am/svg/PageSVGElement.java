/*
 * Abstract base for an editable SVG shape on a page, holding the selection, hidden, locked, dirty,
 * animation-step and undo state that subclasses combine with their own geometry. Subclasses supply
 * the SVG tag and attribute text, the bounding box, and the translate and handle-drag logic; hit
 * testing here is built on getBounds. Resource hooks default to no resource and false results, and
 * setPageElement calls loadResources only when a subclass reports hasResource. copyWithElement and
 * clone both copy field values shallowly, so copies share the same page element object.
 */
package com.am.svg;

import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.model.entity.BinderPageElement;

import java.util.ArrayList;

/**
 *
 * the selected SVG element abstract definition
 *
 **/

public abstract class PageSVGElement implements Cloneable {
    /**
     * Identifies which part of the selection frame a touch landed on: one of eight edge or corner
     * handles, the interior, the close handle, a point-adjust handle, or none.
     */
    public static enum DetailTouchPhase {
        TouchNoneEffectHandle,
        TouchUpperLeftHandle,
        TouchUpperMiddleHandle,
        TouchUpperRightHandle,
        TouchMiddleLeftHandle,
        TouchMiddleRightHandle,
        TouchLowerLeftHandle,
        TouchLowerMiddleHandle,
        TouchLowerRightHandle,
        TouchInsideHandle,
        TouchCloseHandle,
        TouchPointAdjustHandle
    }
    public static enum UndoType {
        kUndoTypeNone,
        kUndoTypeAdded,
        kUndoTypeRemoved,
        kUndoTypeUpdate
    }

    private boolean selected = false;
    private int animationStep = 0;
    private boolean hidden = false;
    private boolean locked = false;
    private boolean dirty = false;
    private UndoType undoType;
    private int undoGroup;
    protected BinderPageElement mPageElement = null;
    private boolean resourceUpdated = false;

    abstract public String tagGenerate();
    abstract public String svgAttributes();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Tests against the rectangle from getBounds, so a point inside the box but outside the drawn
     * shape still counts; a null point is a miss.
     */
    public boolean containsPoint(PointF point)
    {
        if (point == null) return false;
        return (getBounds().contains(point.x, point.y));
    }

    public boolean isBackgroundSVG()
    {
        return false;
    }

    public boolean hasResource()
    {
        return false;
    }

    public boolean loadResources(BinderPageElement pageElement)
    {
        return false;
    }

    public boolean getResources(ArrayList<String> urls, ArrayList<String> metas)
    {
        return false;
    }

    /**
     * Copies every state field from element except resourceUpdated, which keeps this object's own
     * value; the page element reference is shared, not duplicated.
     */
    public void copyWithElement(PageSVGElement element) {
        selected = element.selected;
        animationStep = element.animationStep;
        hidden = element.hidden;
        locked = element.locked;
        dirty = element.dirty;
        undoType = element.undoType;
        mPageElement = element.mPageElement;
        undoGroup = element.undoGroup;
    }

    abstract public RectF getBounds();

    abstract public void  translate(float dx, float dy);
    abstract public void dragAdjustByOffset(RectF anchor, float dx, float dy, DetailTouchPhase adjustPhase);

    public boolean checkResourceAvailableFromSDK(String resPath)
    {
        return false;
    }
    public boolean isResourceUpdated()
    {
        return resourceUpdated;
    }
    public void setResourceUpdated(boolean updated)
    {
        resourceUpdated = updated;
    }



    /**
     * Returns the next step without storing it: with animationStep 2 this yields 3 and the field
     * stays 2, unlike setAndAddAnimationStep.
     */
    public int getAndAddAnimationStep () {
        return this.animationStep + 1;
    }

    public int getAnimationStep () {
        return this.animationStep;
    }

    public void setAndAddAnimationStep () {
        this.animationStep ++;
    }

    public void setAnimationStep (int animateStep) {
        this.animationStep = animateStep;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getUndoGroup() {
        return undoGroup;
    }

    public void setUndoGroup(int undoGroup) {
        this.undoGroup = undoGroup;
    }

    public UndoType getUndoType() {
        return undoType;
    }

    public void setUndoType(UndoType undoType) {
        this.undoType = undoType;
    }

    public BinderPageElement getPageElement() {
        return mPageElement;
    }

    public void setPageElement(BinderPageElement pageElement) {
        this.mPageElement = pageElement;
        if (this.mPageElement != null) {
            // The boolean from loadResources is ignored here; passing null only clears the
            // reference.
            if (hasResource()) {
                loadResources(this.mPageElement);
            }
        }
    }
}
