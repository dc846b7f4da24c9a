/*
 * Holds one process-wide pair of LIFO stacks of UndoableAction. pushUndo records an edit. undo
 * pops it, moves it to the redo stack and asks the action's layer to restore the old element or
 * elements. redo moves it back and asks the layer to reapply the new ones. After each change the
 * enabled state of the undo and redo controls is sent to the registered IPageControl.
 * mIsUndoRedoAction is true only while undo or redo runs, so code reached from the layer calls can
 * tell a replay from a fresh edit. idMap rewrites element ids stored in both stacks.
 */
package com.belrazo.binder.ui.annotation.pageview.undo;

import com.am.svg.SvgElement;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

public class UndoRedoManager {
    private Deque<UndoableAction> undoStack;
    private Deque<UndoableAction> redoStack;
    public boolean mIsUndoRedoAction;
    /**
     * Eagerly created singleton; every caller shares the same stacks and page control.
     */
    private static UndoRedoManager instance = new UndoRedoManager();
    private IPageControl pageControl;

    private UndoRedoManager() {
        mIsUndoRedoAction = false;
        undoStack = new ArrayDeque<UndoableAction>();
        redoStack = new ArrayDeque<UndoableAction>();
    }

    /**
     * Skipped while no page control is set. setPageControl does not call this, so a newly set
     * control shows the right state only after the next push, undo, redo or reset.
     */
    private void updatePageControlState(){
        if (pageControl != null){
            pageControl.setUndoEnabled(canUndo());
            pageControl.setRedoEnabled(canRedo());
        }
    }

    public static UndoRedoManager getInstance() {
        return instance;
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    /**
     * peek reads the top of the stack without removing it. Null means there is nothing to redo.
     */
    public UndoableAction getLastRedo() {
        if (!redoStack.isEmpty())
            return redoStack.peek();
        return null;
    }

    public UndoableAction getLastUndo() {
        if (!undoStack.isEmpty())
            return undoStack.peek();
        return null;
    }

    public IPageControl getPageControl() {
        return pageControl;
    }

    /**
     * Walks every action in the stack and changes its elements in place; nothing is added or
     * removed.
     */
    private void replaceIdInActions(Iterator<UndoableAction> iterator, String oldId, String newId) {
        while (iterator.hasNext()) {
            UndoableAction action = iterator.next();
            replaceUniqueId(action.mOldSvgElement, oldId, newId);
            replaceUniqueId(action.mNewSvgElement, oldId, newId);
        }
    }

    /**
     * Only an exact id match is replaced. A null oldId or a null element is skipped, and newId is
     * stored as given, even if it is null.
     */
    private void replaceUniqueId(SvgElement element, String oldId, String newId) {
        if (oldId == null || element == null) return;
        if (oldId.equals(element.getUniqueId())) {
            element.setUniqueId(newId);
        }
    }

    /**
     * Lets stored actions follow an element whose id changed. For example, idMap("a1", "b7") makes
     * every old or new element in either stack that carries "a1" carry "b7", so a later undo
     * targets the element under its new id.
     */
    public void idMap(String oldId, String newId) {
        replaceIdInActions(undoStack.iterator(), oldId, newId);
        replaceIdInActions(redoStack.iterator(), oldId, newId);
    }

    public void pushUndo(UndoableAction undoableAction) {
        Log.d("UndoRedoManager", "pushUndo() called with: undoableAction = [" + undoableAction + "]");
        undoStack.push(undoableAction);
        updatePageControlState();
    }

    /**
     * The action is pushed onto the undo stack before the layer call. A single new element takes
     * precedence: the list is replayed only when the single element is null.
     */
    public void redo() {
        mIsUndoRedoAction = true;
        if (!redoStack.isEmpty()) {
            UndoableAction action = redoStack.pop();
            Log.d("UndoRedoManager", "redo: " + action);
            undoStack.push(action);
            Undoable layer = action.mLayer;
            if (action.mNewSvgElement != null) {
                layer.redo(action.mType, action.mNewSvgElement);
            } else if (action.mNewSvgElementList != null && action.mNewSvgElementList.size() > 0) {
                layer.redo(action.mType, action.mNewSvgElementList);
            }
            updatePageControlState();
        } else {
            Log.i("UndoRedoManager", "redoStack is empty");
        }
        mIsUndoRedoAction = false;
    }

    public void reset() {
        undoStack.clear();
        redoStack.clear();
        updatePageControlState();
    }

    public void setPageControl(IPageControl pageControl) {
        this.pageControl = pageControl;
    }

    /**
     * Unlike redo, both the single old element and a non-empty old list are restored when both are
     * set.
     */
    public void undo() {
        mIsUndoRedoAction = true;
        if (!undoStack.isEmpty()) {
            UndoableAction undoableAction = undoStack.pop();
            Log.d("UndoRedoManager", "undo: " + undoableAction);
            redoStack.push(undoableAction);
            Undoable layer = undoableAction.mLayer;
            if (undoableAction.mOldSvgElement != null) {
                layer.undo(undoableAction.mType, undoableAction.mOldSvgElement);
            }
            if (undoableAction.mOldSvgElementList != null && undoableAction.mOldSvgElementList.size() > 0) {
                layer.undo(undoableAction.mType, undoableAction.mOldSvgElementList);
            }
            updatePageControlState();
        } else {
            Log.i("UndoRedoManager", "undoStack is empty");
        }
        mIsUndoRedoAction = false;
    }
}
