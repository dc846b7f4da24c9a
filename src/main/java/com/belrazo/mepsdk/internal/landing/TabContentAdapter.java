/*
 * Pages the home screen's tabs for a ViewPager, with tab order, titles and fragment creation all
 * coming from a TabsProvider that the constructor builds and initializes with the lite flag and
 * fab helper. The pager calls getCount, getItem and getPageTitle, which forward by position to the
 * provider. instantiateItem hands each created or restored fragment back to the provider. Because
 * getItemPosition reports every page as changed, a data-set change rebuilds all pages.
 */
package com.belrazo.mepsdk.internal.landing;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belrazo.mepsdk.calendar.CalendarFragment;
import com.belrazo.mepsdk.contact.ContactsFragment;
import com.belrazo.mepsdk.profile.MyProfileFragment;
import com.belrazo.mepsdk.timeline.TimelineFragment;

import java.util.List;

/**
 * 主页tab内容Adapter
 */
public class TabContentAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept so getFragment can search the fragments the manager currently holds.
     */
    private final FragmentManager fragmentManager;
    private final Context context;

    private TabsProvider tabsProvider;

    public TabContentAdapter(FragmentManager fm, Context context, boolean isLite, HomeFabHelper fabHelper) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;

        tabsProvider = new TabsProvider();
        tabsProvider.initialize(isLite, fabHelper);
    }

    @Override
    public int getCount() {
        return tabsProvider.getTabCount();
    }

    /**
     * Returns the first fragment held by the manager that is an instance of the class, or null
     * when none is; if two match, the manager's list order decides.
     */
    public Fragment getFragment(Class<? extends Fragment> clazz) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment f : fragments) {
            if (clazz.isInstance(f)) {
                return f;
            }
        }

        return null;
    }

    @Override
    public Fragment getItem(int position) {
        return tabsProvider.getTabFragment(position);
    }

    /**
     * Gives the four known tab classes fixed ids 0 to 3 wherever they sit; any other class, such
     * as OverviewFragment at position 1, falls back to its position.
     */
    public long getItemId(int position) {
        Class<? extends Fragment> clazz = tabsProvider.getTabClass(position);
        if (clazz == TimelineFragment.class) {
            return 0;
        }
        if (clazz == ContactsFragment.class) {
            return 1;
        }
        if (clazz == CalendarFragment.class) {
            return 2;
        }
        if (clazz == MyProfileFragment.class) {
            return 3;
        }
        return position;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabsProvider.getTabTitle(context, position);
    }

    public Class<? extends Fragment> getTabClass(int position) {
        return tabsProvider.getTabClass(position);
    }

    public TabsProvider getTabsProvider() {
        return tabsProvider;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either restores the saved fragment for this position or calls getItem to
        // make a new one.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        tabsProvider.onTabCreated(fragment);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged,
        // so a re-initialized provider with a different tab list is picked up.
        return POSITION_NONE;
    }

}
