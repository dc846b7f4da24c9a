/*
 * Shows global search results as a tab strip over a ViewPager, one SearchResultFragment page per
 * search type: messages, files, and optionally actions and meetings. Callers must set the
 * FragmentManager and the optional binder scope, then call initViewPagerFragment, before any other
 * method, because the forwarding methods iterate the fragment list that call builds. Search
 * requests, filter state and click listeners fan out to every page. Each page reports its result
 * count back through updateCount, which rewrites the matching tab label. Tab positions shift when
 * the actions tab is hidden, so index lookups recheck the same visibility rules used at build
 * time.
 */
package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchResultLayout extends ConstraintLayout implements SearchResultFragment.CountUpdateListener {
    private final static String TAG = "GlobalSearchResultLayout";
    private Context context;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    FragmentListPagerAdapter pagerAdapter;
    /**
     * Null until initViewPagerFragment runs; its order sets each tab's index.
     */
    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    /**
     * Non-null means the search is limited to one binder. It is read at build time and again
     * whenever a meetings tab index is resolved.
     */
    private BinderObject binderObject;

    public GlobalSearchResultLayout(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public GlobalSearchResultLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    public GlobalSearchResultLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_global_search_result, this);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.ViewPager);
    }

    /**
     * True only when the user may start meetings and no single binder is set.
     */
    private boolean isMeetingsTabShown() {
        return !(!MEPCoreManager.getInstance().getACLManager().canStartMeet() ||
                binderObject != null /*single binder search not show this type*/);
    }

    /**
     * The group-wide hide flag wins first; otherwise the tab is dropped only for a binder that
     * reports isACD.
     */
    private boolean isActionsTabShown() {
        /*A single binder search may not show this type*/
        if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().hideActionEntries()) {
            return false;
        }
        return !(binderObject != null && binderObject.isACD());
    }

    /**
     * Relays the listener callback to every page.
     */
    @Override
    public void doTry() {
        for (Fragment fragment : fragments) {
            ((SearchResultFragment) fragment).doTry();
        }
    }

    /**
     * Uses fragmentManager and binderObject, so both setters must run first; a null binderObject
     * means a search over all binders.
     */
    public void initViewPagerFragment() {
        pagerAdapter = new FragmentListPagerAdapter(fragmentManager);
        fragments = new ArrayList<>();
        // Messages and files always take indices 0 and 1; actions, when present, takes 2, and
        // meetings takes the next free index.
        fragments.add(SearchResultFragment.newInstance("search_type_message"));
        fragments.add(SearchResultFragment.newInstance("search_type_files"));
        if (isActionsTabShown()) {
            fragments.add(SearchResultFragment.newInstance("search_type_actions"));
        }
        if (isMeetingsTabShown()) {
            fragments.add(SearchResultFragment.newInstance("search_type_meetings"));
        }
        for (Fragment fragment : fragments) {
            ((SearchResultFragment) fragment).setUpdateListener(this);
        }

        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every page retained, so each one can run its
        // search and report a count while not visible.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Inflated without a parent; setCustomView attaches it to the tab.
            View cView = LayoutInflater.from(getContext()).inflate(R.layout.layout_global_search_type, null);
            TextView tv = cView.findViewById(R.id.tv_text);

            // Each label starts with "(-)" until a page reports a count through updateCount.
            if (i == 0) {
                tv.setText(getResources().getString(R.string.Messages)+"(-)");
            } else if (i == 1) {
                tv.setText(getResources().getString(R.string.Files)+"(-)");
            } else if (i == 2) {
                // Index 2 is actions when shown; otherwise meetings moves up. For example, with
                // actions hidden and meetings allowed, the tabs read Messages, Files, Meetings.
                if (isActionsTabShown()) {
                    tv.setText(getResources().getString(R.string.Actions) + "(-)");
                } else if (isMeetingsTabShown()) {
                    tv.setText(getResources().getString(R.string.Meetings) + "(-)");
                }
            } else if (i ==3 && isMeetingsTabShown()) {
                tv.setText(getResources().getString(R.string.Meetings) + "(-)");
            }
            tab.setCustomView(cView);
        }
    }

    public void search(String keyword, List<String> binderIds, List<String> orgIds, GlobalSearchInteractor.DateRange dateRange, boolean orderDesc) {
        for (Fragment fragment : fragments) {
            ((SearchResultFragment) fragment).search(keyword, binderIds, orgIds, dateRange, orderDesc);
        }
    }

    public void setFilterActive(boolean filterActive, int count) {
        for (Fragment fragment : fragments) {
            ((SearchResultFragment) fragment).setFilterActive(filterActive, count);
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setFromBinderSearch(BinderObject binderObject) {
        this.binderObject = binderObject;
    }

    public void setOnEmptyClickListener(OnClickListener listener) {
        for (Fragment fragment : fragments) {
            ((SearchResultFragment) fragment).setEmptyButtonClickListener(listener);
        }
    }

    public void setOnFilterClickListener(OnClickListener listener) {
        for (Fragment fragment : fragments) {
            ((SearchResultFragment) fragment).setOnFilterClickListener(listener);
        }
    }

    /**
     * Maps a type string to its page index. Meetings lands on 3 or 2 depending on the actions tab,
     * and an unknown type leaves the current page unchanged.
     */
    public void setSelectPos(String type) {
        if (type.equals("search_type_message")) {
            viewPager.setCurrentItem(0);
        } else if (type.equals("search_type_files")) {
            viewPager.setCurrentItem(1);
        } else if (type.equals("search_type_actions")) {
            viewPager.setCurrentItem(2);
        } else if (type.equals("search_type_meetings")) {
            if (isActionsTabShown()) {
                viewPager.setCurrentItem(3);
            } else {
                viewPager.setCurrentItem(2);
            }
        }
    }

    /**
     * Builds the suffix first. When more is true it shows "(-)" whatever the count. Otherwise a
     * count of 25 gives "(20+)" and 20 gives "(20)".
     */
    @Override
    public void updateCount(String type, int count, boolean more) {
        String countText;
        if (more) {
            countText = "(-)";
        } else if (count > 20) {
            countText = "(20+)";
        } else {
            countText = "(" + count + ")";
        }
        if (type.equals("search_type_message")) {
            ((TextView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tv_text)).setText(getResources().getString(R.string.Messages) + countText);
        } else if (type.equals("search_type_files")) {
            ((TextView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tv_text)).setText(getResources().getString(R.string.Files) + countText);
        } else if (type.equals("search_type_actions")) {
            ((TextView) tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tv_text)).setText(getResources().getString(R.string.Actions) + countText);
        } else if (type.equals("search_type_meetings")) {
            // Same index shift as setSelectPos: meetings sits at index 3 only when actions
            // occupies index 2.
            if (isActionsTabShown()) {
                ((TextView) tabLayout.getTabAt(3).getCustomView().findViewById(R.id.tv_text)).setText(getResources().getString(R.string.Meetings) + countText);
            } else {
                ((TextView) tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tv_text)).setText(getResources().getString(R.string.Meetings) + countText);
            }
        }
    }
}
