/*
 * Lets a client pick an annotation tool and set pen colour and size. One listener reports changes
 * of the tool type and of the undo and redo state.
 */
package com.belrazo.meetsdk;

/**
 * Annotation tools of a file presenting: the tool in use, pen colour and size, and whether undo
 * and redo are possible. Obtained through FilePresentingProvider.getToolProvider.
 */
public interface AnnotationToolProvider {

    enum AnnotationToolType {
        None,
        LaserPointer
    }

    interface OnToolsEventListener {
        void onToolTypeChanged(AnnotationToolProvider toolProvider, AnnotationToolType toolType);

        void onToolUndoChanged(AnnotationToolProvider toolProvider, boolean canUndo);

        void onToolRedoChanged(AnnotationToolProvider toolProvider, boolean canRedo);
    }

    void setOnToolsEventListener(OnToolsEventListener listener);

    void setToolType(AnnotationToolType toolType);

    void setPenColor(int color);

    void setPenSize(int size);

    /**
     * canUndo and canRedo give the current state; onToolUndoChanged and onToolRedoChanged report
     * each change to it.
     */
    boolean canUndo();

    boolean canRedo();
}
