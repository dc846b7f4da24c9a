/*
 * Lets the user pick conversations (UserBinder items) from a searchable list and hands the picks
 * back to the calling activity. onCreate fills selectedBinders from the "extra_select_channel"
 * argument and builds SelectChannelPresenter. onViewCreated wires the toolbar, the optional tabs,
 * the selected-items strip and the RecyclerView, then calls the presenter's onViewCreate, which
 * loads binders and pushes them back through setListItems. BinderAdapter filters and sorts those
 * binders using the fragment's searchExpanded, searchQuery and filterType fields. Row taps keep
 * selectedBinders, the selected strip and the action icon in step, and the action view returns
 * RESULT_OK only when the selection differs from the initial one.
 */
package com.belrazo.binder.ui.search.selectchannel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.ACDChannelListInteractor;
import com.belrazo.binder.model.interactor.ACDChannelListInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;
import com.belrazo.mepsdk.widget.MXNoDataView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

public class SelectChannelFragment extends MvpFragment<SelectChannelContract.Presenter>
        implements SelectChannelContract.View, TabLayout.OnTabSelectedListener, View.OnClickListener {
    public static final String TAG = "SelectChannelFragment";
    /**
     * Boolean argument read by isShowAcd and passed to the presenter to decide whether ACD channel
     * conversations join the list; when the argument is absent it counts as false.
     */
    public static final String ARG_SHOW_ACD = "show_ACD";
    private RecyclerView recyclerView;
    private MenuItem searchMenuItem;
    private ImageView actionIcon;
    private BinderAdapter adapter;

    /**
     * Working selection, seeded from the initial selection in arguments and then changed by row
     * taps and by removals from the selected strip. Membership is tested with List.contains, so it
     * relies on UserBinder.equals.
     */
    private List<UserBinder> selectedBinders = new ArrayList<>();
    protected MXNoDataView mNoContactsView;
    /**
     * Tab filter code: 1 keeps every match, and the second and third tabs set 2 and 4. applyFilter
     * only reads it while search is expanded with a non-empty query, and collapsing search resets
     * it to 1.
     */
    private int filterType = 1;
    private TabLayout tabLayout;

    private MXSelectChannelLayout selectedLayout;
    private Toolbar toolbar;
    private String searchQuery = "";
    private boolean searchExpanded = false;
    /**
     * Lower-cased display titles keyed by binder id. applyFilter fills it lazily and the
     * comparator also reads it. Entries stay for the life of the fragment, so a title is computed
     * once per binder id.
     */
    HashMap<String, String> displayTitleCache = new HashMap<>();
    /**
     * Sort key per binder id, cached on first comparison: the last feed timestamp when it is
     * positive, otherwise the updated time.
     */
    HashMap<String, Long> timestampCache = new HashMap<>();
    /**
     * Orders binders newest first by cached timestamp, then by title ignoring case. Example: keys
     * 200 and 100 return -1, so the 200 binder sorts first. With equal keys the titles decide, and
     * a null title on either side makes the two binders compare equal.
     */
    private Comparator<UserBinder> binderComparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder o1, UserBinder o2) {
            if (!timestampCache.containsKey(o1.getBinderId())) {
                timestampCache.put(o1.getBinderId(), o1.getLastFeedTimestamp() > 0 ? o1.getLastFeedTimestamp() : o1.getUpdatedTime());
            }
            if (!timestampCache.containsKey(o2.getBinderId())) {
                timestampCache.put(o2.getBinderId(), o2.getLastFeedTimestamp() > 0 ? o2.getLastFeedTimestamp() : o2.getUpdatedTime());
            }

            long ts1 = timestampCache.get(o1.getBinderId());
            long ts2 = timestampCache.get(o2.getBinderId());
            if (ts1 > ts2) {
                return -1;
            }

            if (ts1 < ts2) {
                return 1;
            }

            // A title comes from the cache (lower-cased) when present, otherwise straight from
            // BinderUtil. compareToIgnoreCase makes the two sources compare alike.
            String p1 = displayTitleCache.containsKey(o1.getBinderId()) ? displayTitleCache.get(o1.getBinderId()) : BinderUtil.getDisplayTitle(o1);
            String p2 = displayTitleCache.containsKey(o2.getBinderId()) ? displayTitleCache.get(o2.getBinderId()) : BinderUtil.getDisplayTitle(o2);

            if (p1 == null || p2 == null) {
                return 0;
            }
            return p1.compareToIgnoreCase(p2);
        }
    };

    // Adapter
    class BinderViewHolder extends RecyclerView.ViewHolder {
        private MXCoverView coverView;
        private TextView titleView;
        private CheckBox checkBox;

        public BinderViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.binder_cover);
            titleView = itemView.findViewById(R.id.tv_title);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * allBinders holds the full list from the presenter, and items is the filtered, sorted subset
     * the RecyclerView shows.
     */
    class BinderAdapter extends RecyclerView.Adapter<BinderViewHolder> {
        private List<UserBinder> items = new ArrayList<>();
        private List<UserBinder> allBinders = new ArrayList<>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public BinderViewHolder onCreateViewHolder(@NonNull ViewGroup parentView, int viewType) {
            View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_select_channel_list, null);
            BinderViewHolder viewHolder = new BinderViewHolder(convertView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull BinderViewHolder holder, int position) {
            final UserBinder binder = items.get(position);
            holder.titleView.setText(BinderUtil.getDisplayTitle(binder));

            MXCoverViewHelper.loadCover(holder.coverView, binder);

            // The checkbox and the tinted background both follow membership in selectedBinders, so
            // a recycled row is reset on every bind.
            holder.checkBox.setChecked(selectedBinders.contains(binder));
            if (selectedBinders.contains(binder)) {
                holder.itemView.setBackgroundColor(OrgBranding.getInstance().getBrandingColor());
                // An alpha of 26 out of 255 leaves the branding color about 10% opaque over the
                // row.
                holder.itemView.getBackground().setAlpha(26);
            } else {
                holder.itemView.setBackgroundColor(Color.WHITE);
            }

            // The click handler reads the binder from the view's tag, so it acts on whatever
            // binder the row was last bound to.
            holder.itemView.setTag(binder);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final UserBinder binder = (UserBinder) v.getTag();
                    // Toggles the binder in selectedBinders and in the selected strip. It then
                    // rebinds every row so checkboxes and backgrounds match, and re-checks whether
                    // the action icon should be enabled.
                    if (selectedBinders.contains(binder)) {
                        selectedBinders.remove(binder);
                        selectedLayout.remove(binder);
                    } else {
                        selectedBinders.add(binder);
                        selectedLayout.add(binder);
                    }
                    notifyDataSetChanged();
                    updateActionIcon();
                }
            });
        }

        public void setBinders(List<UserBinder> binderList) {
            // Keeps the given list by reference; setListItems passes a fresh copy.
            this.allBinders = binderList;
            applyFilter();
        }

        /**
         * Has three cases. With search collapsed, every binder is shown. With search expanded and
         * a query, it keeps binders whose cached lower-cased title contains the lower-cased query,
         * then applies the tab filter. With search expanded and an empty query, it hides both the
         * list and the empty view. Each case ends by sorting items with binderComparator and
         * notifying the adapter.
         */
        private void applyFilter() {
            if (!searchExpanded) {
                items.clear();
                items.addAll(allBinders);
                checkListIsEmpty();
            } else {
                if (!TextUtils.isEmpty(searchQuery)) {
                    items.clear();
                    for (UserBinder binder : allBinders) {
                        if (!displayTitleCache.containsKey(binder.getBinderId())) {
                            displayTitleCache.put(binder.getBinderId(), BinderUtil.getDisplayTitle(binder).toLowerCase());
                        }
                        if (displayTitleCache.get(binder.getBinderId()).contains(searchQuery.toLowerCase())) {
                            // filterType 2 drops external, relation and meet binders. For
                            // filterType 4, Java precedence groups the test as (not external and
                            // not relation) or meet, so it keeps external or relation binders that
                            // are not meets.
                            if (filterType == 1) {
                                items.add(binder);
                            } else if (filterType == 2) {
                                if (binder.isExternal() || binder.isRelation() || binder.isMeet()) {
                                    continue;
                                }
                                items.add(binder);
                            } else if (filterType == 4) {
                                if (!binder.isExternal() && !binder.isRelation() || binder.isMeet()) {
                                    continue;
                                }
                                items.add(binder);
                            }
                        }
                    }
                    checkListIsEmpty();
                } else {
                    // Here items keeps its earlier contents, but the list stays hidden until the
                    // user types.
                    recyclerView.setVisibility(View.GONE);
                    if (mNoContactsView != null) {
                        mNoContactsView.setVisibility(View.GONE);
                    }
                }
            }
            Collections.sort(items, binderComparator);
            notifyDataSetChanged();
        }
    }

    /**
     * Runs the filter when the delayed message posted by onQueryTextChange arrives; the message
     * content is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshList();
        }
    };

    /**
     * Reports whether the selection differs from the one in arguments: the sizes differ, or a
     * selected binder is missing from the initial list. Example: initial {A,B} with selected {B,A}
     * gives false, and selected {A} gives true. The initial list is rebuilt from arguments on
     * every call.
     */
    private boolean isCodeChange() {
        List<UserBinder> initialBinders = getInitialSelection();
        if (initialBinders.size() != selectedBinders.size()) {
            return true;
        }
        for (UserBinder binder : selectedBinders) {
            if (!initialBinders.contains(binder)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the empty view when the adapter has no items, and the list otherwise. It uses
     * mNoContactsView and recyclerView directly, so onViewCreated must have run first.
     */
    protected void checkListIsEmpty() {
        if (adapter != null && adapter.getItemCount() == 0) {
            mNoContactsView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            mNoContactsView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.action_view_add) {
            // A tap while the selection is unchanged does nothing, since the icon is then disabled
            // anyway.
            if (isCodeChange()) {
                Bundle bundle = new Bundle();
                List<UserBinderVO> result = new ArrayList<>();
                // An empty selection still finishes with RESULT_OK, but the bundle then has no
                // "extra_select_channel" entry.
                if (selectedBinders != null && !selectedBinders.isEmpty()) {
                    for (UserBinder selectedBinder : selectedBinders) {
                        UserBinderVO vo = new UserBinderVO();
                        // Each UserBinderVO carries only the id and object id; getInitialSelection
                        // turns these back into binders with toUserBinder.
                        vo.setItemId(selectedBinder.getId());
                        vo.setObjectId(selectedBinder.getObjectId());
                        result.add(vo);
                    }
                    bundle.putParcelable("extra_select_channel", Parcels.wrap(result));
                }

                Intent intent = new Intent();
                intent.putExtras(bundle);

                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow is routed to the activity's back handling.
        if (id == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set here so it is in place before onCreateView inflates the layout.
        getActivity().setTheme(R.style.MepMainTheme);
        selectedBinders.clear();
        List<UserBinder> initialBinders = getInitialSelection();
        selectedBinders.addAll(initialBinders);
        ACDChannelListInteractor interactor = new ACDChannelListInteractorImpl();
        // The interactor is scoped to the current user's org, and the presenter only calls it when
        // show_ACD is true.
        interactor.init(MyProfileInteractorImpl.getInstance().getOrgId(), null);
        mPresenter = new SelectChannelPresenter(MEPCoreManager.getInstance().getConversationManager(), interactor, isShowAcd());
        // Loading does not start here; it begins when onViewCreated calls onViewCreate.
        mPresenter.initialize(null);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_channels, menu);
        searchMenuItem = menu.findItem(R.id.menu_item_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // The search field opens already expanded, with the magnifier icon and plate background
        // removed.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setVisibility(View.GONE);
        searchIcon.setImageDrawable(null);
        View plate = searchView.findViewById(androidx.appcompat.R.id.search_plate);
        if (plate != null) {
            plate.setBackground(null);
        }
        searchView.setQueryHint(getString(R.string.Filter_));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // debounce filtering by 500 ms
                handler.removeCallbacksAndMessages(null);
                // searchQuery is stored at once but only read when the delayed message fires, so
                // each keystroke restarts the 500 ms wait and the latest text wins.
                searchQuery = newText;
                handler.sendEmptyMessageDelayed(0, 500);
                return true;
            }
        });

        searchMenuItem.setChecked(true);
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Puts applyFilter into search mode. The query is empty at this point, so the list
                // is hidden until the user types.
                searchExpanded = true;
                showSearchView(true);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Clears the query and tab filter so the next refresh shows every binder again.
                searchExpanded = false;
                searchQuery = "";
                filterType = 1;
                showSearchView(false);
                return true;
            }
        });

        MenuItem addItem = menu.findItem(R.id.menu_item_action);
        View actionView = addItem.getActionView();
        if (actionView != null) {
            actionView.setOnClickListener(this);
            actionIcon = actionView.findViewById(R.id.iv_action);
            if (actionIcon != null) {
                // Sets the icon's initial state from the arguments: it starts disabled because the
                // selection begins equal to them.
                actionIcon.setEnabled(isCodeChange());
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_channel_2, container, false);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Drops any pending debounce message so refreshList cannot run after the view is gone.
        handler.removeCallbacksAndMessages(null);
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Maps tab position to filter code: 0 gives 1, 1 gives 2, and anything else gives 4.
        if (tabLayout.getSelectedTabPosition() == 0) {
            filterType = 1;
        } else if (tabLayout.getSelectedTabPosition() == 1) {
            filterType = 2;
        } else {
            filterType = 4;
        }
        // Both views are hidden first; applyFilter makes one visible again only when a query is
        // present.
        if (mNoContactsView != null) {
            mNoContactsView.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        refreshList();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        tabLayout = view.findViewById(R.id.tabs);
        // Tabs start hidden and are only added for internal users. showSearchView shows them only
        // while searching and only when there is more than one tab.
        tabLayout.setVisibility(View.GONE);
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        if (me != null) {
            boolean isInternal = me.isInternalUser();
            tabLayout.setVisibility(View.GONE);
            if (isInternal) {
                tabLayout.addTab(tabLayout.newTab().setText(R.string.All).setTag(1));
                tabLayout.addTab(tabLayout.newTab().setText(R.string.internal).setTag(2));
                tabLayout.addTab(tabLayout.newTab().setText(R.string.Clients).setTag(4));
                tabLayout.addOnTabSelectedListener(this);
            }
        }

        int brandingColor = OrgBranding.getInstance().getBrandingColor();
        // Selected tabs use the branding color and the rest use the default text color. The empty
        // state set is the catch-all and has to come last.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}};
        int[] colors = new int[]{
                brandingColor,
                getResources().getColor(R.color.select_channels_type_text_color)
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        tabLayout.setTabTextColors(colorStateList);
        tabLayout.setSelectedTabIndicatorColor(OrgBranding.getInstance().getBrandingColor());
        selectedLayout = view.findViewById(R.id.rv_added_binders);
        selectedLayout.setOnBinderItemListener(new SelectChannelAdapter.BinderItemListener() {
            @Override
            public void onBinderRemoved(UserBinder binder) {
                // Removing a binder from the selected strip deselects its row and re-checks the
                // action icon.
                selectedBinders.remove(binder);
                adapter.notifyDataSetChanged();
                updateActionIcon();
            }
        });
        // Pre-fills the strip with the initial selection from arguments.
        if (!selectedBinders.isEmpty()) {
            selectedLayout.addAll(selectedBinders);
        }

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BinderAdapter();
        recyclerView.setAdapter(adapter);
        mNoContactsView = view.findViewById(R.id.no_data_view);
        // Comes last because, without ACD, the presenter calls setListItems synchronously, which
        // needs the adapter and views.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void setListItems(Collection<UserBinder> data) {
        // Copies the collection, so the adapter's list is separate from the presenter's.
        adapter.setBinders(new ArrayList<>(data));
    }

    public void showSearchView(boolean show) {
        Log.i(TAG, "showSearchView show={}", show);
        if (getActivity() == null) {
            return;
        }

        // Tab and elevation changes only happen once tabs exist. The toolbar has no elevation
        // while tabs show and 4dp otherwise; for example, density 2.0 gives 8 px.
        if (tabLayout != null && tabLayout.getTabCount() > 1) {
            if (show) {
                tabLayout.setVisibility(View.VISIBLE);
                if (toolbar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    toolbar.setElevation(0f);
                }
            } else {
                tabLayout.setVisibility(View.GONE);
                float elevationSize = 4 * getActivity().getResources().getDisplayMetrics().density;
                if (toolbar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    toolbar.setElevation(elevationSize);
                }
            }
            // Resets to the first tab; when that changes the tab, onTabSelected resets filterType
            // and refreshes as well.
            tabLayout.getTabAt(0).select();
        }
        refreshList();
    }

    private void updateActionIcon() {
        if (actionIcon != null) {
            actionIcon.setEnabled(isCodeChange());
        }
    }

    private void refreshList() {
        adapter.applyFilter();
    }

    private boolean isShowAcd() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getBoolean(ARG_SHOW_ACD, false);
        }
        return false;
    }

    /**
     * Builds new UserBinder objects from the arguments on every call, so comparisons with
     * selectedBinders go through equals. It expects arguments to be set.
     */
    private List<UserBinder> getInitialSelection() {
        List<UserBinder> binders = new ArrayList<UserBinder>();
        if (getArguments().containsKey("extra_select_channel")) {
            List<UserBinderVO> initialBinders = Parcels.unwrap(super.getArguments().getParcelable("extra_select_channel"));
            if (initialBinders != null && !initialBinders.isEmpty()) {
                for (UserBinderVO binderVO : initialBinders) {
                    UserBinder binder = binderVO.toUserBinder();
                    binders.add(binder);
                }

            }
        }
        return binders;
    }
}
