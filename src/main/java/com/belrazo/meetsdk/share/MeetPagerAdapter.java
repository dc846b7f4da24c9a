package com.belrazo.meetsdk.share;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.util.Log;

public class MeetPagerAdapter extends CorePagerAdapter {
    private static final String logTag = "MeetPagerAdapter";

    public MeetPagerAdapter(FragmentManager fm, IPageControl control) {
        super(fm);

        // The page fragments report annotation and UI requests to this control.
        mPageControl = control;
    }

    /**
     * A missing page yields a plain empty Fragment, so the pager still has an item. A screen share
     * BinderPage is recorded in screenSharePage before its fragment is built, and the position is
     * passed on as the page type.
     */
    @Override
    public Fragment getItem(int position) {
        LivePageFragment fragment;
        Log.d(logTag, "getItem position=" + position);
        EntityBase entity = getPage(position);
        if (entity == null) {
            Log.e(logTag, "getItem fail to get Page!");
            return new Fragment();
        }

        if (entity instanceof BinderPage) {
            BinderPage pg = (BinderPage) entity;
            if (pg.isScreenShare()) {
                screenSharePage = pg;
            }
        }
        fragment = LivePageFragment.newInstance(entity, position);

        return fragment;
    }

    /**
     * Holds the last screen share page that getItem encountered. It stays null until such a page
     * is requested.
     */
    private BinderPage screenSharePage;
}
