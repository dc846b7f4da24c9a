/*
 * Holds the pager's flat list of binder entities and creates a PageFragment for each position,
 * while FragmentStatePagerAdapter saves and restores fragment state. reload replaces the list and
 * makes the ViewPager call getItemPosition again, which drops fragments whose page moved or
 * vanished. setPrimaryItem tracks the fragment on screen, moves the user-visible hint, hands it
 * the page control and notifies a listener; lookups by entity use equals over the list.
 */
package com.belrazo.binder.ui.pager;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CorePagerAdapter extends FragmentStatePagerAdapter {
    private final static String TAG = CorePagerAdapter.class.getSimpleName();

    /**
     * Given to each PageFragment created in getItem and again when a fragment becomes primary;
     * setPrimaryItem calls it for web and location pages, so it must be set before those are
     * shown.
     */
    protected IPageControl mPageControl;

    protected final List<EntityBase> mPagesList = new ArrayList<EntityBase>();

    private Fragment primaryItem;

    private OnPrimaryItemChangedListener primaryItemChangedListener;

    public CorePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return mPagesList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the list yields a blank Fragment instead of a PageFragment.
        EntityBase page = getPage(position);
        if (page == null) {
            Log.e(TAG, "getItem(), no page at {}", position);
            return new Fragment();
        }
        // The fragment remembers the position it was created for, which getItemPosition compares
        // later.
        PageFragment pageFragment = PageFragment.newInstance(page, position);
        pageFragment.setPageControl(mPageControl);
        return pageFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        PageFragment pageFragment = (PageFragment) object;
        EntityBase page = pageFragment.getPage();
        if (page == null) {
            return POSITION_NONE;
        } else {
            int pos = mPagesList.indexOf(page);
            int fragmentPos = pageFragment.getPagePosition();
            if (pos == -1 || fragmentPos != pos) {
                return POSITION_NONE;
            } else {
                return POSITION_UNCHANGED;
            }
        }
    }

    public OnPrimaryItemChangedListener getOnPrimaryItemChangedListener() {
        return primaryItemChangedListener;
    }

    /**
     * Returns null rather than throwing for a negative or too-large position.
     */
    public EntityBase getPage(int position) {
        if (mPagesList.size() > position && position >= 0) {
            return mPagesList.get(position);
        }
        return null;
    }

    /**
     * Gives the one-based number of a page within its file, counted from where the file's first
     * page sits in the list. With the first page at index 3 and the page at index 5, the loop
     * visits 3, 4 and 5 and gives 3.
     */
    public int getPageNumber(EntityBase page) {
        int pageNumber = 0;
        if (page == null) {
            return -1;
        }

        if (page instanceof BinderPage) {
            BinderPage binderPage = (BinderPage) page;
            BinderFile file = binderPage.getFile();
            if (file != null) {
                BinderPage firstPage = file.getFirstPage();
                synchronized (mPagesList) {
                    int firstPosition = getPagePosition(firstPage);
                    if (firstPosition != -1) {
                        for (int i = firstPosition; i < mPagesList.size(); i++) {
                            pageNumber++;
                            EntityBase basePage = mPagesList.get(i);
                            if (basePage != null && basePage.equals(page)) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        // A null page gives -1. Anything that is not a page with a file, or whose file's first
        // page is missing from the list, gives 1; a page not found after the first page counts up
        // to the end of the list.
        return Math.max(pageNumber, 1);
    }

    /**
     * Linear search by equals that returns the first match, or -1 for null or for an entity not in
     * the list.
     */
    public int getPagePosition(EntityBase page) {
        Log.d(TAG, "getPagePosition page=" + page);
        int position = -1;
        if (page == null) {
            return position;
        }
        synchronized (mPagesList) {
            for (int i = 0; i < mPagesList.size(); i++) {
                EntityBase entry = mPagesList.get(i);
                if (entry != null && entry.equals(page)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Returns the live list, not a copy, so changes made through it are not followed by
     * notifyDataSetChanged.
     */
    public List<EntityBase> getPages() {
        return this.mPagesList;
    }

    public Fragment getPrimaryItem() {
        return primaryItem;
    }

    /**
     * A null list is ignored and the old contents stay. Otherwise the list is replaced and the
     * pager asks again for getCount and getItemPosition.
     */
    public void reload(List<EntityBase> pages) {
        Log.d(TAG, "reload allPages=" + pages);
        if (pages == null) {
            Log.e(TAG, "reload(), no pages");
            return;
        }
        mPagesList.clear();
        mPagesList.addAll(pages);
        super.notifyDataSetChanged();
    }

    public void setOnPrimaryItemChangedListener(OnPrimaryItemChangedListener listener) {
        this.primaryItemChangedListener = listener;
    }

    public void setPageControl(IPageControl pageControl) {
        this.mPageControl = pageControl;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object == null) {
            return;
        }

        final Fragment fragment = (Fragment) object;

        // Work happens only when the primary fragment changes; a repeated call for the same
        // fragment stops after super.
        if (!fragment.equals(primaryItem)) {

            if(primaryItem != null) {
                // The previous primary loses its user-visible hint before the new one gets it.
                primaryItem.setUserVisibleHint(false);
            }

            fragment.setUserVisibleHint(true);
            primaryItem = fragment;

            if (fragment instanceof PageFragment) {
                ((PageFragment) fragment).setPageControl(mPageControl);
                // Web and location pages bring up the action panel through the page control.
                if (((PageFragment) fragment).isWebPage() || ((PageFragment) fragment).isLocationPage()) {
                    mPageControl.showActionPanel();
                }
                ((PageFragment) primaryItem).setPrimary(true);
            }

            if (primaryItemChangedListener != null) {
                primaryItemChangedListener.onPrimaryItemChanged();
            }
        }
    }

    public interface OnPrimaryItemChangedListener {
        void onPrimaryItemChanged();
    }
}
