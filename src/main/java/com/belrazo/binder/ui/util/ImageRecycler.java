/*
 * Frees image memory ahead of garbage collection: a bitmap is recycled in place, and a view tree
 * is walked so every ImageView drops its drawable. Adapters register each row under themselves
 * with addAdapterView, and recycleAdapterView later takes that adapter's list and clears every row
 * still alive. The shared map holds adapters weakly and rows through weak references, so
 * registration keeps neither from being collected. Both registry methods synchronize on the class.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Releases images early: bitmaps are recycled, image views let go of their drawables. Adapters
 * register the rows they create, and recycleAdapterView releases all of them at once when the
 * adapter is done.
 */
public class ImageRecycler {

    private static final Map<Object, List<WeakReference<View>>> sAdapterViews = new WeakHashMap<>();

    public static void recycle(Bitmap bitmap) {
        // Checking isRecycled first makes a second call on the same bitmap a no-op.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Clears the image of an ImageView, and of every ImageView inside a ViewGroup.
     */
    public static void recycle(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses through nested groups, so images at any depth are cleared.
            for (int i = 0; i < group.getChildCount(); i++) {
                recycle(group.getChildAt(i));
            }
        }
    }

    public static synchronized void addAdapterView(Object adapter, View view) {
        if (adapter == null || view == null) {
            return;
        }
        List<WeakReference<View>> views = sAdapterViews.get(adapter);
        if (views == null) {
            views = new ArrayList<>();
            sAdapterViews.put(adapter, views);
        }
        views.add(new WeakReference<>(view));
    }

    public static synchronized void recycleAdapterView(Object adapter) {
        if (adapter == null) {
            return;
        }
        // Removing the list rather than reading it means a second call for the same adapter finds
        // nothing and returns.
        List<WeakReference<View>> views = sAdapterViews.remove(adapter);
        if (views == null) {
            return;
        }
        for (WeakReference<View> ref : views) {
            // A row that has already been collected yields null, which recycle(View) ignores.
            recycle(ref.get());
        }
    }
}
