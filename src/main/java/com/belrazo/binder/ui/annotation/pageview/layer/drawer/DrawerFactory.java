/*
 * Maps each ShapeDrawStyle to a newly built drawer. Every call returns a new object, so no two
 * calls share one drawer instance.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

/**
 * A new drawer for a tool. Tools that draw nothing on the page (None, LaserPointer, UserPointer)
 * have none and give null.
 */
public class DrawerFactory {

    /**
     * A null style returns null here, because a switch on a null enum value would throw
     * NullPointerException.
     */
    public static IDrawer getDrawer(ShapeDrawStyle shapeDrawStyle) {
        if (shapeDrawStyle == null) {
            return null;
        }
        switch (shapeDrawStyle) {
            case Select:
                return new SelectDrawer();
            case Points:
                return new PenDrawer();
            case Highlight:
                return new MarkerDrawer();
            case Line:
                return new LineDrawer();
            case ArrowLine:
                return new ArrowLineDrawer();
            // Rect, FilledRect and FilledRoundRect all get a RectDrawer, and the style is not
            // passed to it here.
            case Rect:
            case FilledRect:
            case FilledRoundRect:
                return new RectDrawer();
            case Ellipse:
            case FilledEllipse:
                return new EllipseDrawer();
            case Text:
                return new TextDrawer();
            case Image:
                return new ImageDrawer();
            case Signature:
                return new SignatureDrawer();
            case Sign:
                return new SignDrawer();
            // AudioBubble and VoiceTag share one drawer class.
            case AudioBubble:
            case VoiceTag:
                return new AudioBubbleDrawer();
            case Eraser:
                return new EraserDrawer();
            // Styles without a case yield null, so callers must handle null both for a null style
            // and for these styles.
            default:
                return null;
        }
    }
}
