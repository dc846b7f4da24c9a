/*
 * Shows a team's members in a scrolling list with live presence status. onCreate reads the team
 * from the arguments and initializes the presenter, and onViewCreated sets up the toolbar and list
 * before handing itself to the presenter, which starts the member fetch. When members arrive,
 * updateTeamMembers sets the title count, fills the adapter and posts a presence query for the
 * rows on screen. The same query runs each time scrolling stops. Presence results only trigger a
 * full adapter refresh, because the statuses are already written into the member objects the
 * adapter holds.
 */
package com.belrazo.mepsdk.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class TeamMemberListFragment extends MvpFragment<TeamMemberListPresenter> implements TeamMemberListContract.View {
    public static final String TAG = "TeamMemberListFragment";

    private TeamMembersAdapter adapter;
    private RecyclerView recyclerView;
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        UserTeam team = null;

        // Without the "UserTeamVO" key, team stays null and the presenter is initialized with
        // null.
        if (args.containsKey("UserTeamVO")) {
            // The Parceler wrapper is unwrapped to the view object, then converted back into the
            // entity the presenter works with.
            team = ((UserTeamVO) Parcels.unwrap(args.getParcelable("UserTeamVO"))).toUserTeam();
        }

        // The presenter is built and initialized here so its interactor exists before
        // onViewCreated calls onViewCreate, which fetches through it.
        mPresenter = new TeamMemberListPresenter();
        mPresenter.initialize(team);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_team_member_list, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled below arrives as android.R.id.home and is routed through the
        // activity's back handling.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        toolbar = view.findViewById(R.id.team_members_list_toolbar);
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                // Options callbacks are enabled only when an action bar exists, so home clicks
                // reach onOptionsItemSelected only in that case.
                setHasOptionsMenu(true);
            }
        }

        // The title reads zero members until updateTeamMembers replaces it with the fetched count.
        toolbar.setTitle(getString(R.string.members_x, 0));

        recyclerView = view.findViewById(R.id.recyclerView_team_members);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // updateTeamMembers passes false to setDataList, so no view-all row is added and this
        // callback has no row to fire it.
        adapter = new TeamMembersAdapter(getActivity(), new TeamMembersAdapter.OnActionListener() {
            @Override
            public void onViewAllClick() {
            }

            @Override
            public void onItemClick(BizGroupMember member) {
                if (member != null) {
                    startActivity(ProfileDetailsActivity.getStartIntent(getActivity(), member, true, true));
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Querying only on idle means a fling sends one query when it settles, not one per
                // scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    queryVisiblePresence();
                }
            }
        });
        mPresenter.onViewCreate(this);
    }

    /**
     * Slices the adapter's list down to the positions currently on screen and asks the presenter
     * for their presence. For example, if rows 3 to 9 of 20 are visible, toIndex is 10 and
     * subList(3, 10) yields seven members.
     */
    private void queryVisiblePresence() {
        if (adapter == null || recyclerView == null) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int firstVisiblePosition = -1;
        int lastVisiblePosition = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager listLayoutManager = (LinearLayoutManager) layoutManager;
            firstVisiblePosition = listLayoutManager.findFirstVisibleItemPosition();
            lastVisiblePosition = listLayoutManager.findLastVisibleItemPosition();
        }

        List<BizGroupMember> memberGroupMemberList = adapter.getDataList();
        // No visible item gives -1, so the start is clamped to zero.
        if (firstVisiblePosition < 0) {
            firstVisiblePosition = 0;
        }
        int toIndex = lastVisiblePosition + 1;
        // toIndex is 0 when nothing is visible or the layout manager is not linear, so no query is
        // sent. The upper bound keeps subList in range if the list is shorter than the reported
        // positions.
        if (toIndex > 0 && toIndex <= memberGroupMemberList.size()) {
            Log.d(TAG, "queryPresence firstPos = {} lastPos = {}", firstVisiblePosition, toIndex);
            List<BizGroupMember> visibleItems = memberGroupMemberList.subList(firstVisiblePosition, toIndex);
            if (mPresenter != null) {
                mPresenter.queryPresence(visibleItems);
            }
        }
    }

    @Override
    public void updatePresenceStatus(List<? extends UserObject> list) {
        // The list argument is ignored (the presenter may pass null). Every row rebinds and reads
        // the status already stored on its member.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateTeamMembers(List<BizGroupMember> list) {
        toolbar.setTitle(getString(R.string.members_x, list.size()));
        adapter.setDataList(list, false);
        adapter.notifyDataSetChanged();
        // Posting defers the query until the RecyclerView has laid out the new rows, so the
        // visible positions refer to the new data.
        recyclerView.post(() -> queryVisiblePresence());
    }
}
