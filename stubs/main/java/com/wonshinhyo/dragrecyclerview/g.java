/*
 * Stand-in for a vendored dragrecyclerview's drag listener (com.wonshinhyo:dragrecyclerview, not served; used under
 * its shrunk names): a(from, to) when an item is moved, a(position) when a dragged item is dropped.
 */
package com.wonshinhyo.dragrecyclerview;

public interface g {

    void a(int fromPosition, int toPosition);

    void a(int position);
}
