/*
 * Extends ViewFlipper with a back stack of displayed child indexes. Each setDisplayedChild records
 * the shown index, and showing an index already on the stack cuts the stack back to it.
 * showLastDisplayedChild drops the current entry and shows the one beneath it.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import java.util.Stack;

public class MXViewFlipper extends ViewFlipper {

    private final Stack<Integer> displayedHistory = new Stack<>();

    /**
     * For example, stack [0, 1, 2] and showing 1 pops to [0, 1], while showing 3 pushes to [0, 1,
     * 2, 3].
     */
    private void recordDisplayedChild(int index) {
        if (displayedHistory.contains(index)) {
            while (displayedHistory.peek() != index) {
                displayedHistory.pop();
            }
        } else {
            displayedHistory.push(index);
        }
    }

    public MXViewFlipper(Context context) {
        super(context);
    }

    public MXViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void popHistory() {
        if (!displayedHistory.empty()) {
            displayedHistory.pop();
        }
    }

    private int peekHistory() {
        if (displayedHistory.empty()) {
            return -1;
        } else {
            return displayedHistory.peek();
        }
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild);
        recordDisplayedChild(getDisplayedChild());
    }

    /**
     * From [0, 1, 2] it pops 2 and shows 1, which is already on top, so nothing is pushed. It
     * returns false once only one entry was left.
     */
    public boolean showLastDisplayedChild() {
        popHistory();
        int lastHistory = peekHistory();
        if (lastHistory != -1) {
            setDisplayedChild(lastHistory);
            return true;
        } else {
            return false;
        }
    }

}
