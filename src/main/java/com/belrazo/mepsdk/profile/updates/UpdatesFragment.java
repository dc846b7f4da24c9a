/*
 * Hosts the contact updates screen: a toolbar with a search action and a list of new clients fed
 * by UpdatesPresenter through UpdatesAdapter. onCreate builds and initializes the presenter.
 * onViewCreated sets up the toolbar, list decoration, adapter and empty view, then hands the
 * fragment to the presenter, which pushes data through showNewClients. The searching flag ties
 * these together: it is passed to the adapter as the clear-on-empty-query switch, blocks incoming
 * lists while set, and chooses the empty-state wording. Tapping a client's button either opens
 * social channel creation or asks the presenter to create a binder.
 */
package com.belrazo.mepsdk.profile.updates;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.EditNameFragment;
import com.belrazo.mepsdk.social.CreateSocialChannelActivity;
import com.belrazo.mepsdk.widget.MXNoDataView;

import java.util.List;

import org.parceler.Parcels;

public class UpdatesFragment extends MvpFragment<UpdatesContract.Presenter> implements UpdatesContract.View,
        UpdatesAdapter.EditNameListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private UpdatesAdapter adapter;
    /**
     * True while the search action is expanded; it is set before each search call so the adapter
     * gets the current state.
     */
    private boolean searching;
    private MXNoDataView emptyView;

    interface NewClientActionListener {
        void onNewClientClicked(UserRelation client);

        void onResultsChanged(int size, boolean emptyQuery);

    }

    /**
     * Does nothing until onViewCreated has created the adapter.
     */
    private void search(String query) {
        if (adapter != null) {
            adapter.search(query, searching);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code that onEditNameClick uses, so only a successful name edit shows
        // the confirmation.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            SnackbarUtil.show(super.getView(), R.string.Saved, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied in onCreate, ahead of onCreateView, where the layout is inflated.
        getActivity().setTheme(R.style.MepMainTheme);

        // Without this, the fragment's onCreateOptionsMenu is not called and the search action
        // never appears.
        setHasOptionsMenu(true);

        // Initialize the Presenter for the Fragment
        mPresenter = new UpdatesPresenter();
        // The presenter exists from here on, but it receives the view only at the end of
        // onViewCreated.
        mPresenter.initialize(null); // Call initialize
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search_inbox, menu);
        MenuItem menuItem = menu.findItem(R.id.action_inbox_entry_search);
        SearchView searchView = (SearchView)menuItem.getActionView();
        // Clears the default background of the search plate when the search view has one.
        View searchPlate = searchView.findViewById(androidx.appcompat.R.id.search_plate);
        if (searchPlate != null) {
            searchPlate.setBackground(null);
        }
        searchView.setQueryHint(getString(R.string.Search));
        menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Expanding turns searching on and filters with an empty query, which now clears
                // the list. The adapter publishes 0 rows with the no-match flag false, so
                // onResultsChanged keeps the empty list visible instead of the no-data view until
                // the user types.
                searching = true;
                search("");
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing turns searching off first, so the empty query restores every client.
                // If there are no clients, onResultsChanged(0, false) falls through to
                // updateEmptyState and shows the No Updates text.
                searching = false;

                // Collapse would reset search results
                search("");
                return true;
            }
        });

        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                // Returning false leaves SearchView's own submit handling in place; each keystroke
                // already filters, so submit repeats the current query.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                search(newText);
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_pending_invites, container, false);
        return v;
    }

    /**
     * Packs the relation's object and item ids into a UserObjectVO, wraps it with Parceler and
     * opens EditNameFragment for a result under request code 1002, which onActivityResult checks.
     */
    public void onEditNameClick(UserRelation relation) {
        EntityVO userObjectVO = new UserObjectVO();
        userObjectVO.setObjectId(relation.getObjectId());
        userObjectVO.setItemId(relation.getId());
        Bundle args = new Bundle();
        args.putParcelable("UserObjectVO", Parcels.wrap(userObjectVO));

        UIDevice.showAdaptiveUIForResult(getContext(), this, 1002, Navigator.getActivity(8),
                EditNameFragment.class.getName(),
                args, "EditNameFragment");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up button shows the close icon set in setupActionBar, and pressing it ends the host
        // activity.
        if (id == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.Contact_Updates);
        setupActionBar();

        recyclerView = (RecyclerView)view.findViewById(R.id.pending_conversation_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // Adds space above the first item only, and paints a background behind every visible row,
        // choosing a top, bottom, middle or single-item drawable by position.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int index = parent.getChildAdapterPosition(view);
                if (index == 0) {
                    outRect.set(0, ApplicationDelegate.getDimen(R.dimen.dimen_20), 0, 0);
                }
            }

            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(canvas, parent, state);
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    // index is the adapter position, while i counts only visible children, so the
                    // bottom drawable marks the last visible row, not necessarily the last item.
                    int index = parent.getChildAdapterPosition(child);
                    // Rows are painted from the list's left padding to its full width, without
                    // subtracting any right padding.
                    int left = parent.getPaddingLeft();
                    int top = child.getTop();
                    int right = parent.getWidth();
                    int bottom = child.getBottom();
                    if (index == 0) {
                        LayerDrawable drawable = (LayerDrawable) ApplicationDelegate.getDrawable(R.drawable.pending_updates_bg);
                        // The first item gets the single-item background only when it is the sole
                        // visible child; the index 0 branch wins even when that child is also the
                        // last one.
                        if (childCount == 1) {
                            drawable = (LayerDrawable) ApplicationDelegate.getDrawable(R.drawable.pending_updates_one_bg);
                        }
                        drawable.setBounds(left, top, right, bottom);
                        drawable.draw(canvas);
                    } else if (i == childCount - 1) {
                        LayerDrawable drawable = (LayerDrawable) ApplicationDelegate.getDrawable(R.drawable.pending_updates_bottom_bg);
                        drawable.setBounds(left, top, right, bottom);
                        drawable.draw(canvas);
                    } else {
                        LayerDrawable drawable = (LayerDrawable) ApplicationDelegate.getDrawable(R.drawable.pending_updates_normal_bg);
                        drawable.setBounds(left, top, right, bottom);
                        drawable.draw(canvas);
                    }

                }
            }
        });

        adapter = new UpdatesAdapter();
        adapter.setOnEditNameListener(this);
        // Clicks on a client's action button arrive here from the adapter.
        adapter.setNewClientActionListener(new NewClientActionListener() {
            @Override
            public void onNewClientClicked(final UserRelation relation) {
                // A social channel is offered only when the current group object has a social
                // connector and the client has an email; otherwise the presenter creates a binder
                // for the relation.
                if (MEPCoreManager.getInstance().getGroupManager().getGroupObject().hasSocialConnector() && !TextUtils.isEmpty(relation.getEmail())) {
                    startActivity(CreateSocialChannelActivity.getStartIntemIsNewClientnt(getContext(), relation, false));
                } else {
                    if (mPresenter != null) {
                        mPresenter.createMockBinder(relation);
                    }
                }
            }

            @Override
            public void onResultsChanged(int size, boolean emptyQuery) {
                if (emptyQuery) {
                    updateEmptyState();
                } else if (!searching && size == 0) {
                    updateEmptyState();
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
        // Must be found before any filter results arrive, because onResultsChanged and
        // updateEmptyState use it without a null check.
        emptyView = (MXNoDataView)view.findViewById(R.id.pending_invites_empty_view);
        // The adapter is attached before the presenter gets the view in the next call, because
        // showNewClients forwards straight to it.
        recyclerView.setAdapter(adapter);


        // Call onViewCreate on the Presenter
        mPresenter.onViewCreate(this);
    }

    @Override
    public void showError(int errorCode, final UserBinder binder) {
    }

    @Override
    public void openChat(String chatId) {
        MEPClient.openChat(chatId, 0L, null);
    }

    @Override
    public void showNewClients(List<UserRelation> list) {
        // Lists that arrive while search is open are dropped, not queued, so after collapsing, the
        // adapter filters the list it held before searching began.
        if (searching) {
            return;
        }
        adapter.setNewClients(list);
    }

    /**
     * Makes the toolbar the action bar with a close icon for up navigation; this is skipped when
     * the fragment has no activity.
     */
    private void setupActionBar() {
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        }
    }

    /**
     * Decides from the adapter's current rows, not from the count passed to onResultsChanged. With
     * rows present it shows the list; otherwise it shows the no-data view, worded for a search or
     * for an empty update list.
     */
    private void updateEmptyState() {
        final List<UserRelation> showClients = adapter.getShowClients();
        if (showClients == null || showClients.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (searching) {
                emptyView.setTitle(ApplicationDelegate.getString(R.string.No_Matches_Found));
                emptyView.setInfo(ApplicationDelegate.getString(R.string.There_are_no_results_matching_the_name_you_ve_provided));
            } else {
                emptyView.setTitle(ApplicationDelegate.getString(R.string.No_Updates));
                emptyView.setInfo(ApplicationDelegate.getString(R.string.Assigned_clients_will_appear_here));
            }
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
