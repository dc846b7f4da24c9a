/*
 * Reports when a list comes to rest on its last item after a scroll with positive dy. onScrolled
 * records whether the latest scroll step had dy > 0. When the list goes idle under a
 * LinearLayoutManager, onScrollStateChanged calls onSlideToLastPosition if that flag is set.
 */
package com.belrazo.mepsdk.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class OnMXRecyclerViewScrollListener : RecyclerView.OnScrollListener() {
    var isSlidingUpward = false
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            val layoutManager = recyclerView.layoutManager
            if (layoutManager is LinearLayoutManager) {
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                val itemCount = layoutManager.itemCount
                // Example: with 20 items, the callback fires only when position 19 is visible and
                // the last scroll step had dy > 0.
                if (isSlidingUpward && lastVisibleItemPosition == itemCount - 1) {
                    onSlideToLastPosition()

                    // fire only once until the next upward scroll
                    isSlidingUpward = false
                }
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        isSlidingUpward = dy > 0
    }

    abstract fun onSlideToLastPosition()
}
