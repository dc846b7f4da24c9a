/*
 * Plain holder of one undo step. Only one pair is set, depending on the constructor used: the
 * single-element pair or the list pair. The other pair stays null.
 */
package com.belrazo.binder.ui.annotation.pageview.undo;

import com.am.svg.SvgElement;

import java.util.List;

/**
 * One step of the undo history: the layer that did it, its action code and the state before
 * (old) and after (new), for a single element or for a group.
 */
public class UndoableAction {
    public Undoable mLayer;
    public int mType;
    /**
     * Neither constructor checks its arguments, so any of these four fields may be null even in
     * the pair that was set.
     */
    public SvgElement mOldSvgElement;
    public SvgElement mNewSvgElement;
    public List<SvgElement> mOldSvgElementList;
    public List<SvgElement> mNewSvgElementList;

    /**
     * Leaves both list fields null.
     */
    public UndoableAction(Undoable layer, int type, SvgElement oldSvgElement, SvgElement newSvgElement) {
        mLayer = layer;
        mType = type;
        mOldSvgElement = oldSvgElement;
        mNewSvgElement = newSvgElement;
    }

    /**
     * Leaves both single-element fields null.
     */
    public UndoableAction(Undoable layer, int type, List<SvgElement> oldSvgElementList,
                          List<SvgElement> newSvgElementList) {
        mLayer = layer;
        mType = type;
        mOldSvgElementList = oldSvgElementList;
        mNewSvgElementList = newSvgElementList;
    }

    @Override
    public String toString() {
        // Prints the single element when it is non-null and otherwise falls back to the list. A
        // single-element step whose old element is null therefore prints the old list, which is
        // also null.
        return "UndoableAction{type=" + mType
                + ", old=" + (mOldSvgElement != null ? mOldSvgElement : mOldSvgElementList)
                + ", new=" + (mNewSvgElement != null ? mNewSvgElement : mNewSvgElementList) + "}";
    }
}
