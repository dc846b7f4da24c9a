/*
 * Backs a ViewPager with a list of image file paths, one page per path. Each page is a full-size
 * ImageView that instantiateItem decodes from its file and destroyItem removes. Because
 * getItemPosition always returns POSITION_NONE, every notifyDataSetChanged makes the pager drop
 * and rebuild all pages. setPages only swaps the list, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.belrazo.binder.ui.scan;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

class DocPagerAdapter extends PagerAdapter {
    private List<String> mPages = new ArrayList<>();
    private Context mContext;
    private int mChildCount = 0;

    DocPagerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    String getPage(int position) {
        return mPages.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Decodes the bitmap on the calling thread each time the page is created.
        imageView.setImageBitmap(BitmapFactory.decodeFile(mPages.get(position)));
        return imageView;
    }

    @Override
    public void notifyDataSetChanged() {
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Marking every page as gone forces a full rebuild, so edited or reordered files are
        // always redrawn.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * A null list becomes an empty one, so getCount returns 0. A non-null list is stored as the
     * same object, so later changes to it show up here.
     */
    void setPages(List<String> pages) {
        if (pages == null) {
            mPages = new ArrayList<>();
        } else {
            mPages = pages;
        }
    }
}
