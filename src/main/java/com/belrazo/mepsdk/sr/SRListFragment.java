/*
 * Shows SR binders in a list split into an open tab and a closed tab, with search, sort and create
 * actions in the toolbar menu. onCreate builds and initializes the presenter. onViewCreated wires
 * the toolbar, tabs, RecyclerView and adapter, then hands this fragment to the presenter, which
 * pushes data back through setSRBinderData. Selecting a tab calls the presenter's setCurrentTag,
 * so the presenter decides which list reaches the adapter. The adapter reports count changes
 * through onCountChanged to relabel the tabs. The chosen sort order is stored per user in SPUtils
 * and the adapter is asked to re-sort after each change.
 */
package com.belrazo.mepsdk.sr;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageView;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;

import java.util.List;

public class SRListFragment extends MvpFragment<SRListContract.SRListPresenter> implements SRListContract.View, SRAdapter.OnCountChangedListener {
    public static final String TAG = "SRListFragment";
    /**
     * Only a key suffix: the stored preference key is the current user's id followed by this text,
     * so each user keeps their own sort choice.
     */
    public static final String KEY_SR_SORT_TYPE = "_sr_sort_type";
    /**
     * Codes 1 and 2 sort descending by last activity and by submit date; 3 and 4 are the ascending
     * forms of the same fields. Code 1 is the default wherever nothing is stored yet.
     */
    public static final int SR_SORT_TYPE_LAST_ACTIVITY = 1;
    public static final int SR_SORT_TYPE_LAST_ACTIVITY_ASCE = 3;
    public static final int SR_SORT_TYPE_SUBMIT_DATE = 2;
    public static final int SR_SORT_TYPE_SUBMIT_DATE_ASCE = 4;
    private RecyclerView recyclerView;
    private SRAdapter adapter;
    private TabLayout tabLayout;
    private Toolbar toolbar;

    /**
     * Tab 0 holds open binders and tab 1 closed ones, so opencase picks the tab to relabel; for
     * example, count 3 with opencase true formats open_x with 3 into tab 0's text.
     */
    @Override
    public void onCountChanged(int count, boolean opencase) {
        if (opencase) {
            tabLayout.getTabAt(0).setText(String.format(ApplicationDelegate.getString(R.string.open_x), count));
        } else {
            tabLayout.getTabAt(1).setText(String.format(ApplicationDelegate.getString(R.string.closed_x), count));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied to the host activity before any view of this fragment is inflated,
        // so the layout picks up its styles.
        getActivity().setTheme(R.style.MepMainTheme);
        setHasOptionsMenu(true);

        // On re-creation the tip flag saved in onSaveInstanceState is written back into
        // preferences under the per-user key, falling back to false if the bundle lacks it.
        if (savedInstanceState != null) {
            SPUtils.put(getContext(), MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId() + "FIRST_TIME_CREATE_SR_TIP_FLAG ", savedInstanceState.getBoolean("FIRST_TIME_CREATE_SR_TIP_FLAG ", false));
        }
        // The presenter is created and subscribed here, before onViewCreated, because
        // onViewCreated calls onViewCreate, which needs the manager that initialize sets up.
        mPresenter = new SRListPresenterImpl();
        mPresenter.initialize(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_create_sr, menu);
        final MenuItem searchItem = menu.findItem(R.id.menu_sr_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        // The view is null-checked because the lookup by the AppCompat id can return nothing;
        // clearing its background removes the plate's default styling.
        View view = searchView.findViewById(androidx.appcompat.R.id.search_plate);
        if (view != null) {
            view.setBackground(null);
        }

        // Expanding search hides the other menu items and starts filtering with an empty query.
        // Collapsing shows them again, with create still gated by canShowSR, and passes
        // apply=false to end filtering.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                setItemsVisibility(menu, searchItem, false);
                applySearchQuery("", true);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                setItemsVisibility(menu, searchItem, true);
                applySearchQuery("", false);
                return true;
            }
        });
        // Without an unbounded maximum width, the expanded search view would not stretch across
        // the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                applySearchQuery(s, true);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                applySearchQuery(s, true);
                return false;
            }
        });

        // SR create
        final MenuItem create = menu.findItem(R.id.menu_item_create_sr);
        // The final visibility is decided by canShowSR a few lines below, which overrides this
        // value.
        create.setVisible(true);
        // SR create visibility
        boolean canShowSR = MEPClientInternal.canShowSR();
        Log.d(TAG, "onCreateOptionsMenu: canShowSR=" + canShowSR);
        create.setVisible(canShowSR);
        // LightingColorFilter multiplies each channel by the first color and then adds the second.
        // Multiplying by black zeroes the icon's RGB, so it is drawn in color_black while keeping
        // its own alpha.
        create.getIcon().setColorFilter(new LightingColorFilter(Color.BLACK, ApplicationDelegate.getColor(R.color.color_black)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is the base-class field; setupTabs and onViewCreated look up views through it.
        mRootView = inflater.inflate(R.layout.fragment_sr_list, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the fragment is destroyed, the current user's tip flag is set to false.
        SPUtils.put(ApplicationDelegate.getContext(), MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId() + "FIRST_TIME_CREATE_SR_TIP_FLAG ", false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home is the up arrow enabled in setupToolbar. Every branch still falls through to super,
        // so this method never reports an item as consumed itself.
        if (itemId == android.R.id.home) {
            getActivity().finish();
        } else if (itemId == R.id.menu_item_create_sr) {
            // Opens SRCreateFragment through UIDevice.showAdaptiveUI, hosted in the activity that
            // Navigator.getActivity returns.
            UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), SRCreateFragment.class.getName(), null, SRCreateFragment.TAG);
        } else if (itemId == R.id.menu_sr_sort) {
            showSortMenu();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The stored tip flag is copied into the bundle, defaulting to true when no value is
        // stored, so that onCreate can restore it after re-creation.
        outState.putBoolean("FIRST_TIME_CREATE_SR_TIP_FLAG ", (boolean) SPUtils.get(ApplicationDelegate.getContext(), MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId() + "FIRST_TIME_CREATE_SR_TIP_FLAG ", true));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters. The toolbar and tabs must exist, and the adapter must be attached,
        // before mPresenter.onViewCreate, because the presenter immediately calls setSRBinderData,
        // which touches tabLayout and adapter.
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        setupToolbar();
        setupTabs();
        recyclerView = mRootView.findViewById(R.id.sr_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SRAdapter(getContext());
        adapter.setChangeListener(this);
        recyclerView.setAdapter(adapter);
        mPresenter.onViewCreate(this);
    }

    @Override
    public void setSRBinderData(List<UserBinder> binders, int opennum, int closednum) {
        tabLayout.getTabAt(0).setText(String.format(ApplicationDelegate.getString(R.string.open_x), opennum));
        tabLayout.getTabAt(1).setText(String.format(ApplicationDelegate.getString(R.string.closed_x), closednum));
        adapter.setSRtype(0 == tabLayout.getSelectedTabPosition());
        adapter.setSRBinders(binders);
        adapter.notifyDataSetChanged();
    }

    private void setupToolbar() {
        // Runs only while attached to an activity; the casts require the host to be an
        // AppCompatActivity.
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Opens a bottom sheet that highlights the current sort. The active row gets a
     * branding-colored background and text and a visible arrow, rotated 180 degrees for ascending.
     * The other row gets a white background, black text and a hidden arrow.
     */
    private void showSortMenu() {
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());

        dialog.setContentView(R.layout.sr_sort_menu_layout);
        final LinearLayout lastActivityLayout = dialog.findViewById(R.id.menu_last_activity_layout);
        final LinearLayout submitDateLayout = dialog.findViewById(R.id.menu_submit_date_layout);
        final TextView lastActivity = dialog.findViewById(R.id.menu_last_activity);
        final GradientDrawable drawableLastActivity = (GradientDrawable) lastActivityLayout.getBackground();
        final TextView submitDate = dialog.findViewById(R.id.menu_submit_date);
        final GradientDrawable drawableSubmitDate = (GradientDrawable) submitDateLayout.getBackground();
        final BrandingImageView icLastActivity = dialog.findViewById(R.id.iv_last_activity);
        final BrandingImageView icSubmitDate = dialog.findViewById(R.id.iv_submit_date);

        // If no sort code is stored, this falls back to last activity descending. The final else
        // branch covers code 4 and any other stored value.
        int sortType = (int) SPUtils.get(getContext(), MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId() + KEY_SR_SORT_TYPE, SR_SORT_TYPE_LAST_ACTIVITY);

        if (sortType == SR_SORT_TYPE_LAST_ACTIVITY) {
            icLastActivity.setVisibility(View.VISIBLE);
            icLastActivity.setContentDescription("descending");
            drawableLastActivity.setColor(OrgBranding.getInstance().getBrandingColor());
            // An alpha of 19 out of 255 gives a faint tint of roughly 7 percent opacity behind the
            // row.
            drawableLastActivity.setAlpha(19);
            lastActivity.setTextColor(OrgBranding.getInstance().getBrandingColor());
            icSubmitDate.setVisibility(View.INVISIBLE);
            drawableSubmitDate.setColor(Color.WHITE);
            drawableSubmitDate.setAlpha(19);
            submitDate.setTextColor(Color.BLACK);
        } else if (sortType == SR_SORT_TYPE_LAST_ACTIVITY_ASCE) {
            icLastActivity.setVisibility(View.VISIBLE);
            icLastActivity.setContentDescription("ascending");
            icLastActivity.setRotation(180);
            drawableLastActivity.setColor(OrgBranding.getInstance().getBrandingColor());
            drawableLastActivity.setAlpha(19);
            lastActivity.setTextColor(OrgBranding.getInstance().getBrandingColor());
            icSubmitDate.setVisibility(View.INVISIBLE);
            drawableSubmitDate.setColor(Color.WHITE);
            drawableSubmitDate.setAlpha(19);
            submitDate.setTextColor(Color.BLACK);
        } else if (sortType == SR_SORT_TYPE_SUBMIT_DATE) {
            icLastActivity.setVisibility(View.INVISIBLE);
            drawableLastActivity.setColor(Color.WHITE);
            drawableLastActivity.setAlpha(19);
            lastActivity.setTextColor(Color.BLACK);
            icSubmitDate.setVisibility(View.VISIBLE);
            icSubmitDate.setContentDescription("descending");
            drawableSubmitDate.setColor(OrgBranding.getInstance().getBrandingColor());
            drawableSubmitDate.setAlpha(19);
            submitDate.setTextColor(OrgBranding.getInstance().getBrandingColor());
        } else {
            icLastActivity.setVisibility(View.INVISIBLE);
            drawableLastActivity.setColor(Color.WHITE);
            drawableLastActivity.setAlpha(19);
            lastActivity.setTextColor(Color.BLACK);
            icSubmitDate.setVisibility(View.VISIBLE);
            icSubmitDate.setContentDescription("ascending");
            icSubmitDate.setRotation(180);
            drawableSubmitDate.setColor(OrgBranding.getInstance().getBrandingColor());
            drawableSubmitDate.setAlpha(19);
            submitDate.setTextColor(OrgBranding.getInstance().getBrandingColor());
        }


        lastActivityLayout.setOnClickListener(new  View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The last-activity row toggles direction: stored 1 becomes 3, while any other
                // value (3, 2 or 4) becomes 1. Switching over from submit date therefore always
                // starts descending.
                if ((int) SPUtils.get(getContext(), MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId() + KEY_SR_SORT_TYPE, SR_SORT_TYPE_LAST_ACTIVITY) == SR_SORT_TYPE_LAST_ACTIVITY) {
                    SPUtils.put(getContext(), MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId() + KEY_SR_SORT_TYPE, SR_SORT_TYPE_LAST_ACTIVITY_ASCE);
                } else {
                    SPUtils.put(getContext(), MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId() + KEY_SR_SORT_TYPE, SR_SORT_TYPE_LAST_ACTIVITY);
                }

                // The new code is stored before adapter.sort() runs. The dialog is then dismissed,
                // so the next opening re-reads the stored state.
                if (adapter != null) {
                    adapter.sort();
                }
                dialog.dismiss();
            }
        });

        submitDate.setOnClickListener(new  View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same toggle for submit date: stored 2 becomes 4, and any other value becomes 2.
                if ((int) SPUtils.get(getContext(), MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId() + KEY_SR_SORT_TYPE, SR_SORT_TYPE_LAST_ACTIVITY) == SR_SORT_TYPE_SUBMIT_DATE) {
                    SPUtils.put(getContext(), MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId() + KEY_SR_SORT_TYPE, SR_SORT_TYPE_SUBMIT_DATE_ASCE);
                } else {
                    SPUtils.put(getContext(), MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId() + KEY_SR_SORT_TYPE, SR_SORT_TYPE_SUBMIT_DATE);
                }

                if (adapter != null) {
                    adapter.sort();
                }
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Tab order is significant: tab 0 is tagged open and tab 1 closed, and setSRBinderData and
     * onCountChanged address the tabs by these indices.
     */
    private void setupTabs() {
        tabLayout = (TabLayout) mRootView.findViewById(R.id.sr_filter_tabs);
        tabLayout.addTab(tabLayout.newTab().setTag(SRListPresenterImpl.SR_STATUS_OPEN_TAG));
        tabLayout.addTab(tabLayout.newTab().setTag(SRListPresenterImpl.SR_STATUS_CLOSE_TAG));
        int brandingColor = OrgBranding.getInstance().getBrandingColor();
        // ColorStateList uses the first state set that matches, so selected tabs get the branding
        // color; the empty set matches everything else, which is drawn black.
        int[][] state = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };

        int[] color = new int[]{
                brandingColor, Color.BLACK
        };
        ColorStateList colorStateList = new ColorStateList(state, color);
        tabLayout.setTabTextColors(colorStateList);
        tabLayout.setSelectedTabIndicatorColor(brandingColor);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (mPresenter != null) {
                    // The tag goes to the presenter, which answers through setSRBinderData with
                    // the matching list. Reselecting or unselecting a tab does nothing.
                    mPresenter.setCurrentTag((String) tab.getTag());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The create item is always re-gated, so it shows only when canShowSR and visible are both
     * true. The excepted item, the search item, is left untouched so it stays in place while
     * expanded.
     */
    private void setItemsVisibility(Menu menu, MenuItem exception, boolean visible) {
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);

            if (item.getItemId() == R.id.menu_item_create_sr) {
                // SR create visibility
                boolean canShowSR = MEPClientInternal.canShowSR();
                Log.d(TAG, "setItemsVisibility: canShowSR=" + canShowSR);
                item.setVisible(canShowSR && visible);
            } else if (item != exception) {
                item.setVisible(visible);
            }
        }
    }


    public void sort() {

    }

    /**
     * When apply is true, the adapter filters by query; when false, filtering ends (the collapse
     * path).
     */
    private void applySearchQuery(String query, boolean apply) {
        adapter.search(query, apply);
    }
}
