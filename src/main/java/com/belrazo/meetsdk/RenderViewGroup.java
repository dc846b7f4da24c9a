/*
 * Places every child at 0,0 with the group's full size, so children overlap and the render surface
 * covers the whole view.
 */
package com.belrazo.meetsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view a video track renders into (see VideoTrack.attach). The video engine adds its render
 * surface as a child; every child fills the group.
 */
public class RenderViewGroup extends ViewGroup {

    public RenderViewGroup(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size given by the parent's spec; only under UNSPECIFIED is the suggested
        // minimum used, which is 0 with no background or minimum set.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Children are measured EXACTLY at the group's size; a 720x1280 group gives each child
        // 720x1280, whatever the child asks for.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The width r - l and height b - t are relative to this group, so each child covers
            // its whole area.
            child.layout(0, 0, r - l, b - t);
        }
    }
}
