/*
 * Declares a drawing layer for screen sharing. It reuses the tool kinds of
 * MxAnnotationToolProvider.MxAnnotationType and takes stroke width as a float, unlike the int
 * sizes of file annotation.
 */
package com.belrazo.meetsdk.screenshare;

import com.belrazo.meetsdk.fileshare.MxAnnotationToolProvider;

/**
 * Drawing on a shared screen: the tool, colour and stroke to draw with, start and stop of drawing,
 * and undo/redo of what was drawn.
 */
public interface IMxScreenShareAnnotator {
    void setType(MxAnnotationToolProvider.MxAnnotationType type);

    void setColor(int color);

    void setStrokeWidth(float strokeWidth);

    void start();

    void stop();

    /**
     * Drops a drawing in progress.
     */
    void cancel();

    void undo();

    void redo();
}
