/*
 * Holds the annotation tool, pen colour, stroke size and undo/redo flags of a file presenting, and
 * fans each change out to two listeners. The page-side OnMxToolEventListener set by init gets
 * every request and reads the state back through the provider passed to it. The app-side
 * OnToolsEventListener learns only a reduced tool type and the undo and redo flags. Element
 * actions such as delete or save signature carry no state and go straight to the page listener.
 * After cleanup drops both listeners, requests are silently ignored, while the setters still store
 * their values.
 */
package com.belrazo.meetsdk.fileshare;

import android.graphics.Color;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;

/**
 * The annotation tool provider of FilePresentingProviderImpl. Tool, colour and size changes are
 * told to the page listener (which applies them when a tool other than None is chosen) and the
 * tool type to the app's OnToolsEventListener.
 */
class AnnotationToolProviderImpl implements MxAnnotationToolProvider {

    private OnMxToolEventListener mxToolEventListener;
    private OnToolsEventListener toolsEventListener;
    private MxAnnotationType tool = MxAnnotationType.None;
    /**
     * Colour and size start as red and 4 and survive tool changes; only setPenColor and setPenSize
     * replace them.
     */
    private int color = Color.RED;
    private int strokeSize = 4;
    private boolean undoEnabled;
    private boolean redoEnabled;

    @Override
    public void init(OnMxToolEventListener listener) {
        mxToolEventListener = listener;
    }

    @Override
    public void cleanup() {
        mxToolEventListener = null;
        toolsEventListener = null;
    }

    @Override
    public void setOnToolsEventListener(OnToolsEventListener listener) {
        toolsEventListener = listener;
    }

    @Override
    public void setAnnotationType(MxAnnotationType type) {
        // A null type is stored as None, so getTool never returns null. The app listener knows
        // only LaserPointer and None: choosing Handwriting, for example, reports None to it while
        // the page listener gets Handwriting.
        tool = type == null ? MxAnnotationType.None : type;
        if (mxToolEventListener != null) {
            mxToolEventListener.onToolChanged(this, tool);
        }
        if (toolsEventListener != null) {
            toolsEventListener.onToolTypeChanged(this, tool == MxAnnotationType.LaserPointer
                    ? AnnotationToolType.LaserPointer : AnnotationToolType.None);
        }
    }

    @Override
    public void setToolType(AnnotationToolType toolType) {
        // Any app tool type other than LaserPointer, including null, selects None.
        setAnnotationType(toolType == AnnotationToolType.LaserPointer
                ? MxAnnotationType.LaserPointer : MxAnnotationType.None);
    }

    @Override
    public MxAnnotationType getTool() {
        return tool;
    }

    @Override
    public void setPenColor(int color) {
        this.color = color;
        applyToPage();
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setPenSize(int size) {
        this.strokeSize = size;
        applyToPage();
    }

    @Override
    public int getStrokeSize() {
        return strokeSize;
    }

    @Override
    public boolean canUndo() {
        return undoEnabled;
    }

    @Override
    public boolean canRedo() {
        return redoEnabled;
    }

    @Override
    public void setUndoEnable(boolean enabled) {
        // The flag is stored before notifying because the page listener's combined callback
        // carries no value and reads canUndo and canRedo back from the provider.
        undoEnabled = enabled;
        if (mxToolEventListener != null) {
            mxToolEventListener.onToolUndoRedoChanged(this);
        }
        if (toolsEventListener != null) {
            toolsEventListener.onToolUndoChanged(this, enabled);
        }
    }

    @Override
    public void setRedoEnable(boolean enabled) {
        redoEnabled = enabled;
        if (mxToolEventListener != null) {
            mxToolEventListener.onToolUndoRedoChanged(this);
        }
        if (toolsEventListener != null) {
            toolsEventListener.onToolRedoChanged(this, enabled);
        }
    }

    @Override
    public void addImage(String path) {
        if (mxToolEventListener != null) {
            mxToolEventListener.onTooImageAdded(path);
        }
    }

    @Override
    public void editSelectedElement() {
        if (mxToolEventListener != null) {
            mxToolEventListener.onEditSelectedElement();
        }
    }

    @Override
    public void deleteSelectedElement() {
        if (mxToolEventListener != null) {
            mxToolEventListener.onDeleteSelectedElement();
        }
    }

    @Override
    public void doneSelectedElement() {
        if (mxToolEventListener != null) {
            mxToolEventListener.onDoneSelectedElement();
        }
    }

    @Override
    public void bringSelectedElementToFront() {
        if (mxToolEventListener != null) {
            mxToolEventListener.onBringSelectedElementToFront();
        }
    }

    @Override
    public void saveSignature() {
        if (mxToolEventListener != null) {
            mxToolEventListener.onSaveSignature();
        }
    }

    @Override
    public void saveAudioBubble(BubbleTagData data) {
        if (mxToolEventListener != null) {
            mxToolEventListener.onSaveAudioBubble(data);
        }
    }

    @Override
    public void getLocationOnScreen(int[] location) {
        if (mxToolEventListener != null) {
            mxToolEventListener.getLocationOnScreen(location);
        }
    }

    /**
     * A new colour or size reaches the page only while a drawing tool is chosen; with None it is
     * kept for the next tool.
     */
    private void applyToPage() {
        // Re-sending onToolChanged with the unchanged tool passes this provider again, so the page
        // listener can read getColor and getStrokeSize afresh.
        if (tool != MxAnnotationType.None && mxToolEventListener != null) {
            mxToolEventListener.onToolChanged(this, tool);
        }
    }
}
