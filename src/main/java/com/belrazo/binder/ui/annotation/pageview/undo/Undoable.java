/*
 * Implemented by layers so that a recorded step can be replayed. Each method has a single-element
 * form and a list form, matching the two UndoableAction constructors.
 */
package com.belrazo.binder.ui.annotation.pageview.undo;

import com.am.svg.SvgElement;

import java.util.List;

/**
 * A layer whose changes can be undone and redone. The type is the layer's own action code, as
 * recorded in {@link UndoableAction#mType}.
 */
public interface Undoable {
    void undo(int type, SvgElement element);

    void undo(int type, List<SvgElement> elements);

    void redo(int type, SvgElement element);

    void redo(int type, List<SvgElement> elements);
}
