/*
 * Runs the search screen. A SearchView in the toolbar switches a ViewFlipper between a conditions
 * page (search history and type choices) and a results page. Submitting a query, tapping a history
 * entry or tapping a type each switch to results, save the trimmed query to history and call
 * performSearch. performSearch turns the held filters (shared-by contacts, date range, shared-in
 * binders, or the single binder from the arguments) into id lists for the result layout. Filters
 * are filled from the filter screen's result in onActivityResult and dropped by clearFilters when
 * the query is emptied or the empty-result button is used. searchView exists only after
 * onCreateOptionsMenu, and the layouts only after onViewCreated.
 */
package com.belrazo.binder.ui.search.global;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Fragment that searches keywords within binders.
 */
public class SearchFragment
        extends MvpFragment<GlobalSearchContract.GlobalSearchPresenter>
        implements GlobalSearchConditionLayout.SearchHistoryListener,
        GlobalSearchTypeAdapter.SearchTypeListener, View.OnClickListener {

    /**
     * Child indexes passed to viewFlipper.setDisplayedChild: 0 shows the conditions page and 1
     * shows the results page.
     */
    public static final int VIEW_FOR_SEARCH_CONDITIONS = 0;
    public static final int VIEW_FOR_SEARCH_RESULT = 1;
    private Toolbar toolbar;
    private ViewFlipper viewFlipper;
    private SearchView searchView;
    private GlobalSearchConditionLayout conditionLayout;
    private GlobalSearchResultLayout resultLayout;
    /**
     * One-shot flag. It is set just before a programmatic setQuery so that the onQueryTextChange
     * this triggers does not flip back to the conditions page. That callback clears it again.
     */
    private boolean ignoreQueryChange;
    /**
     * Current search type. Submits and history taps reset it to "search_type_message", and type
     * taps set it to the tapped type.
     */
    private String searchType = "message";
    /**
     * Non-null only when the arguments carry a BinderObjectVO. The search is then limited to that
     * binder, which takes precedence over sharedInBinders in collectBinderIds, and the kill
     * broadcast finishes the activity.
     */
    private BinderObject binderObject;
    public static final int REQUEST_CODE_FOR_FILTER = 100;
    /**
     * The three filters each use null to mean "off". The number of non-null filters is the count
     * passed to resultLayout.setFilterActive.
     */
    private ArrayList<ContactInfo> sharedByContacts;
    private List<UserBinderVO> sharedInBinders;
    private GlobalSearchInteractor.DateRange dateRange;

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver killReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_kill_activity")) {
                if (binderObject != null) { // if from binder page
                    getActivity().finish();
                }
            }
        }
    };

    /**
     * Creates a new instance of SearchFragment
     *
     * @return a new SearchFragment instance.
     */
    public static SearchFragment createInstance() {
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the filter screen is handled, so a cancelled filter screen leaves
        // the current filters as they were. Missing extras clear all three filters.
        if (requestCode == REQUEST_CODE_FOR_FILTER && resultCode == Activity.RESULT_OK) {
            if (data.getExtras() == null) {
                sharedByContacts = null;
                dateRange = null;
                sharedInBinders = null;
            } else {
                // A missing key means that filter was removed on the filter screen, so each field
                // is reset rather than left at its old value.
                if (data.getExtras().containsKey("shared_by_filter")) {
                    sharedByContacts = data.getParcelableArrayListExtra("shared_by_filter");
                } else {
                    sharedByContacts = null;
                }
                if (data.getExtras().containsKey("date_sent_filter")) {
                    dateRange = data.getParcelableExtra("date_sent_filter");
                } else {
                    dateRange = null;
                }
                if (data.getExtras().containsKey("shared_in_filter")) {
                    // The shared-in binders travel as a Parceler-wrapped list and must be
                    // unwrapped. The other two filters are read directly as platform parcelables.
                    sharedInBinders = Parcels.unwrap(data.getParcelableExtra("shared_in_filter"));
                } else {
                    sharedInBinders = null;
                }
            }

            // Example: contacts and a date range set, binders null, gives setFilterActive(true,
            // 2). All three null gives setFilterActive(false, 0).
            if (sharedByContacts == null && dateRange == null && sharedInBinders == null) {
                resultLayout.setFilterActive(false, 0);
            } else {
                int filtersCount = 0;
                if (sharedByContacts != null) {
                    filtersCount++;
                }
                if (dateRange != null) {
                    filtersCount++;
                }
                if (sharedInBinders != null) {
                    filtersCount++;
                }
                resultLayout.setFilterActive(true, filtersCount);
            }
            // Reruns the current query text with the new filters as a fresh search, not a
            // load-more.
            performSearch(searchView.getQuery().toString(), false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Filter tap: passes the current filters to the filter screen under the same keys that
        // onActivityResult reads back, so the screen opens already filled in.
        if (id == R.id.tv_filter) {
            Bundle bundles = new Bundle();
            if (sharedInBinders != null) {
                bundles.putParcelable("shared_in_filter", Parcels.wrap(sharedInBinders));
            }

            if (sharedByContacts != null) {
                bundles.putParcelableArrayList("shared_by_filter", sharedByContacts);
            }

            if (dateRange != null) {
                bundles.putParcelable("date_sent_filter", dateRange);
            }

            // For a single-binder search the filter screen receives only the object id, wrapped in
            // a BinderObjectVO with an empty item id, plus the binder_search flag.
            if (binderObject != null) {
                BinderObjectVO vo = new BinderObjectVO();
                vo.setItemId("");
                vo.setObjectId(binderObject.getObjectId());
                bundles.putParcelable("BinderObjectVO", Parcels.wrap(vo));
                bundles.putBoolean("binder_search", true);
            }

            UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_CODE_FOR_FILTER, MXStackActivity.class,
                    GlobalSearchFilterFragment.class.getName(), bundles);
        } else if (id == R.id.button_result_empty) {
            viewFlipper.setDisplayedChild(VIEW_FOR_SEARCH_CONDITIONS);
            clearFilters();
            // 4dp converted to pixels, e.g. density 2.0 gives 8px. The toolbar gets this elevation
            // on the conditions page and 0 on the results page. setElevation exists from API 21
            // on.
            float radius = 4 * getActivity().getResources().getDisplayMetrics().density;
            if (toolbar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setElevation(radius);
            }

            if (searchView != null) {
                searchView.setQuery("", false);
            }

            if (conditionLayout != null ) {
                conditionLayout.showInit();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu runs, which is where searchView is created.
        setHasOptionsMenu(true);
        IntentFilter intentFilter = new IntentFilter("action_kill_activity");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(killReceiver, intentFilter);

        mPresenter = new GlobalSearchPresenterImpl();
        Bundle args = getArguments();
        if(args != null) {
            // The "entity" argument is a Parceler-wrapped object. Only a BinderObjectVO limits the
            // search; any other type leaves binderObject null.
            Object object = Parcels.unwrap(args.getParcelable("entity"));
            if (object instanceof BinderObjectVO) {
                binderObject = ((BinderObjectVO) object).toBinderObject();
            }
        }
        mPresenter.initialize(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_glpbal_search, menu);
        final MenuItem menuItem = menu.findItem(R.id.menu_global_search);
        // Expands the search action view at once so the screen opens with the query box open.
        // Collapsing it finishes the activity, through the listener below.
        menuItem.expandActionView();
        searchView = (SearchView) menuItem.getActionView();
        searchView.setIconified(false);
        // search_plate is the AppCompat SearchView's view behind the query text. Its background is
        // removed when the view is found.
        View searchPlate = searchView.findViewById(androidx.appcompat.R.id.search_plate);
        if (searchPlate != null) {
            searchPlate.setBackground(null);
        }
        searchView.setQueryHint(getString(R.string.Search));
        menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                getActivity().finish();
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Blank or whitespace-only submits are ignored. History stores the trimmed query
                // while the search itself receives the query as typed.
                if (!TextUtils.isEmpty(query) && !TextUtils.isEmpty(query.trim())) {
                    viewFlipper.setDisplayedChild(VIEW_FOR_SEARCH_RESULT);
                    if (toolbar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        toolbar.setElevation(0);
                    }

                    if (conditionLayout != null) {
                       conditionLayout.saveHistory(query.trim());
                    }

                    if (resultLayout != null) {
                        resultLayout.setSelectPos("message");
                    }

                    searchType = "search_type_message";
                    performSearch(query, false);
                }
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Any user edit returns to the conditions page. An empty or blank query resets
                // filters, elevation and the initial conditions view; otherwise the type choices
                // are shown.
                if (!ignoreQueryChange) {
                    viewFlipper.setDisplayedChild(VIEW_FOR_SEARCH_CONDITIONS);
                    if (TextUtils.isEmpty(newText) || TextUtils.isEmpty(newText.trim())) {
                        clearFilters();
                        float radius = 4 * getActivity().getResources().getDisplayMetrics().density;
                        if (toolbar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            toolbar.setElevation(radius);

                        }
                        if (conditionLayout != null) {
                            conditionLayout.showInit();
                        }
                    }else {
                        if(conditionLayout != null){
                            conditionLayout.showSearchType();
                        }
                    }
                } else {
                    // Consumes the flag set by onSearchHistoryClick, so only the first change
                    // after that programmatic setQuery is skipped.
                    ignoreQueryChange = false;
                }
                return false;
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_global_search, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Also removes this fragment as the result
        // layout's filter click listener.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(killReceiver);
        if (resultLayout != null) {
            resultLayout.setOnFilterClickListener(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) arrow enabled in setupToolbar finishes the host activity.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (searchView != null) {
            // Drops focus from the query box each time the screen resumes, for example on
            // returning from the filter screen.
            searchView.clearFocus();
        }
    }

    @Override
    public void onSearchHistoryClick(String hisItem) {
        // The setQuery call below fires onQueryTextChange. The flag makes that callback skip
        // flipping back to the conditions page.
        ignoreQueryChange = true;
        if (conditionLayout != null) {
            conditionLayout.saveHistory(hisItem);
        }
        viewFlipper.setDisplayedChild(VIEW_FOR_SEARCH_RESULT);
        if (toolbar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0);
        }

        if (searchView != null) {
            searchView.setQuery(hisItem, false);
        }
        UIDevice.hideSoftKeyboard(getActivity());
        searchType = "search_type_message";
        if (resultLayout != null) {
            resultLayout.setSelectPos("search_type_message");
        }
        performSearch(hisItem, false);
    }

    @Override
    public void onSearchTypeClick(String type) {
        // Runs the query text currently in the box under the tapped type, and stores that text
        // trimmed in history.
        searchType = type;
        viewFlipper.setDisplayedChild(VIEW_FOR_SEARCH_RESULT);
        if (toolbar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0);
        }
        if (conditionLayout != null) {
            conditionLayout.saveHistory(searchView.getQuery().toString().trim());
        }
        if (resultLayout != null) {
            resultLayout.setSelectPos(type);
        }
        UIDevice.hideSoftKeyboard(getActivity());
        performSearch(searchView.getQuery().toString(), false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupToolbar needs toolbar assigned first and casts the host to AppCompatActivity.
        toolbar = (Toolbar) view.findViewById(R.id.global_search_toolbar);
        setupToolbar();
        toolbar.setTitleTextColor(OrgBranding.getInstance().getNewBrandingFgColor());

        viewFlipper = (ViewFlipper) view.findViewById(R.id.global_search_flipper);
        conditionLayout = (GlobalSearchConditionLayout) view.findViewById(R.id.layout_search_condition_layout);
        // Both layouts receive binderObject, which may be null, and the result layout gets the
        // child fragment manager before initViewPagerFragment is called. This fragment's onClick
        // handles both the filter click (tv_filter) and the empty-result button
        // (button_result_empty).
        conditionLayout.setFromBinderSearch(binderObject);
        conditionLayout.setActionListener(this);
        conditionLayout.setTypeActionListener(this);
        resultLayout = (GlobalSearchResultLayout) view.findViewById(R.id.layout_search_result_layout);
        resultLayout.setFragmentManager(getChildFragmentManager());
        resultLayout.setFromBinderSearch(binderObject);
        resultLayout.initViewPagerFragment();
        resultLayout.setOnFilterClickListener(this);
        resultLayout.setOnEmptyClickListener(this);
    }

    /**
     * collect the binder ids: the searched binder, or else the selected sharedIn binders
     *
     * @return binder ids list
     */
    private List<String> collectBinderIds() {
        // The single binder takes precedence over the shared-in filter. With neither present the
        // result is an empty list, not null.
        List<String> binderIdList = new ArrayList<>();
        if (binderObject != null){
             binderIdList.add(binderObject.getObjectId());
        }
        else if (sharedInBinders != null) {
            for (UserBinderVO vo : sharedInBinders) {
                binderIdList.add(vo.toUserBinder().getBinderId());
            }
        }
        return binderIdList;
    }

    /**
     * collect the chosen contacts in shared by contact list
     *
     * @return shared By contact ids list
     */
    private List<String> collectContactIds() {
        // Returns null rather than an empty list when the contacts filter is off.
        if (sharedByContacts != null) {
            List<String> contactList = new ArrayList<>();
            for (ContactInfo con : sharedByContacts) {
                contactList.add(con.getUserId());
            }
            return contactList;
        }
        return null;
    }

    private void setupToolbar() {
        if (getActivity() != null) {
            ((AppCompatActivity) (getActivity())).setSupportActionBar(toolbar);
            ((AppCompatActivity) (getActivity())).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * search result
     *
     * @param query     search key words
     * @param loadMore whether is a loadMore event
     */
    private void performSearch(String query, boolean loadMore) {
        // Does nothing until onViewCreated has set resultLayout. A null dateRange is passed on as
        // null.
        if (resultLayout != null) {
            List<String> binderIds = collectBinderIds();
            List<String> contactIds = collectContactIds();
            if (dateRange == null) {
                resultLayout.search(query, binderIds, contactIds, null, loadMore);

            } else {
                resultLayout.search(query, binderIds, contactIds, dateRange, loadMore);
            }
        }
    }

    /**
     * Resets the filter badge and turns off all three filters, leaving each field null.
     */
    private void clearFilters() {
        if (resultLayout != null) {
            resultLayout.setFilterActive(false, 0);
        }

        if (sharedByContacts != null) {
            sharedByContacts.clear();
            sharedByContacts = null;
        }

        if (dateRange != null) {
            dateRange = null;
        }

        if (sharedInBinders != null) {
            sharedInBinders.clear();
            sharedInBinders = null;
        }
    }
}
