/*
 * Declares the file presenting's annotation tool set: the tool kinds a page can draw with, the
 * callback interface through which a tool provider hands requests to the page, and the provider's
 * own operations. init binds a provider to one page listener and cleanup releases it; between the
 * two calls, state setters and element actions are forwarded to that listener.
 */
package com.belrazo.meetsdk.fileshare;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.meetsdk.AnnotationToolProvider;

/**
 * The full annotation tool set of a file presenting. The tool provider holds the chosen tool,
 * colour and size and passes every request on to its OnMxToolEventListener, which applies it to
 * the page being presented.
 */
public interface MxAnnotationToolProvider extends AnnotationToolProvider {

    enum MxAnnotationType {
        None,
        Select,
        Handwriting,
        Highlight,
        Line,
        Arrow,
        RoundRect,
        Ellipse,
        Eraser,
        LaserPointer,
        Text,
        Image,
        Signature,
        AudioBubble,
        VoiceTag,
        UserPointer
    }

    /**
     * Implemented by the page side. onToolChanged and onToolUndoRedoChanged receive the provider
     * itself, so the current colour, size and undo state can be read from it.
     */
    interface OnMxToolEventListener {
        void onToolChanged(MxAnnotationToolProvider toolProvider, MxAnnotationType newTool);

        void onToolUndoRedoChanged(MxAnnotationToolProvider toolProvider);

        void onTooImageAdded(String stampName);

        void onEditSelectedElement();

        void onDeleteSelectedElement();

        void onDoneSelectedElement();

        void onBringSelectedElementToFront();

        void onSaveSignature();

        void onSaveAudioBubble(BubbleTagData data);

        void getLocationOnScreen(int[] location);
    }

    void init(OnMxToolEventListener listener);

    void cleanup();

    void setAnnotationType(MxAnnotationType type);

    MxAnnotationType getTool();

    int getColor();

    int getStrokeSize();

    void setUndoEnable(boolean enabled);

    void setRedoEnable(boolean enabled);

    void addImage(String path);

    void editSelectedElement();

    void deleteSelectedElement();

    void doneSelectedElement();

    void bringSelectedElementToFront();

    void saveSignature();

    void saveAudioBubble(BubbleTagData data);

    void getLocationOnScreen(int[] location);
}
