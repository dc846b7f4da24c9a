/*
 * Shows a team's profile screen with its cover, name, description, member count, a short member
 * list and up to five shared conversations. onCreate reads the team from the "UserTeamVO" argument
 * and hands it to a new presenter. onViewCreated binds the views and then calls the presenter's
 * onViewCreate, which sends data back through the contract's update and show methods. The "view
 * all" links for members and for conversations add another fragment over R.id.layout_fragment on
 * the back stack and pass the team along. Tapping a member opens a profile activity, and tapping a
 * conversation opens the chat.
 */
package com.belrazo.mepsdk.contact;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.profile.presence.SharedConversationsAdapter;
import com.belrazo.mepsdk.profile.presence.SharedConversationsFragment;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;

import java.util.List;

import org.parceler.Parcels;

public class TeamProfileDetailsFragment
        extends MvpFragment<TeamProfileDetailsPresenter>
        implements TeamProfileDetailsContract.View, View.OnClickListener {

    private MXCoverView coverView;
    private TextView nameView, countView, descriptionView,memberCountView;
    private View emptyMembersLayout, descriptionLayout;
    private RecyclerView membersRecyclerView, sharedConversationsRecyclerView;
    private TeamMembersAdapter membersAdapter;
    private SharedConversationsAdapter sharedConversationsAdapter;
    private TextView viewAllView, emptyView;
    private View viewAllGroup;
    /**
     * Holds the team last passed to updateTeamProfile; onClick copies it into a new UserTeamVO for
     * the shared conversations screen.
     */
    private UserTeam team;

    @Override
    public void onClick(View v) {
        // Only the view-all text view registers this fragment as its click listener, in
        // onViewCreated.
        if (v.getId() == R.id.view_all) {
            Fragment fragment = new SharedConversationsFragment();
            Bundle args = new Bundle();
            // The team is wrapped as a parcel under the same "UserTeamVO" key that onCreate reads,
            // so the next fragment can unwrap it the same way.
            UserTeamVO teamVO = new UserTeamVO();
            teamVO.copyFrom(team);
            args.putParcelable("UserTeamVO", Parcels.wrap(teamVO));
            fragment.setArguments(args);
            // Using add rather than replace keeps this fragment underneath, and addToBackStack
            // lets Back pop the new fragment and return here.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.layout_fragment, fragment, SharedConversationsFragment.TAG)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle must be set before creation; if the key is absent, team stays null
        // and the presenter is initialized with null.
        UserTeam team = null;
        if (getArguments().containsKey("UserTeamVO")) {
            Parcelable parcelable = getArguments().getParcelable("UserTeamVO");
            UserTeamVO contactVO = Parcels.unwrap(parcelable);
            team = contactVO.toUserTeam();
        }
        // The presenter is created in onCreate so that it already exists when onViewCreated calls
        // onViewCreate; initialize also starts its binder subscription.
        mPresenter = new TeamProfileDetailsPresenter();
        mPresenter.initialize(team);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.mep_fragment_team_profile_detail, container, false);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow enabled in onViewCreated arrives as android.R.id.home and is handled as a
        // Back press.
        if (itemId == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = view.findViewById(R.id.team_profile_detail_toolbar);
        if (activity != null) {
            // The layout's toolbar becomes the activity's action bar; its title is hidden because
            // the team name is shown in the layout.
            activity.setSupportActionBar(toolbar);

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);

                // Without this call onOptionsItemSelected would not receive the home item; it runs
                // only when an action bar exists.
                setHasOptionsMenu(true);
            }
        }

        emptyMembersLayout = view.findViewById(R.id.layout_empty_members);
        descriptionLayout = view.findViewById(R.id.layout_description);
        coverView = view.findViewById(R.id.team_profile_detail_avatar);
        nameView = view.findViewById(R.id.team_profile_detail_name);
        countView = view.findViewById(R.id.team_profile_detail_count);
        descriptionView = view.findViewById(R.id.team_profile_detail_des);

        memberCountView = view.findViewById(R.id.tv_member_count);
        // The label shows 0 until updateTeamMembers sets the real total.
        memberCountView.setText(getString(R.string.Members_x, 0));

        membersRecyclerView = view.findViewById(R.id.recyclerView_team_members);
        RecyclerView.LayoutManager layoutManager = new FixedLinearLayoutManager(getContext());
        membersRecyclerView.setLayoutManager(layoutManager);
        // Null members are ignored on tap. "View all" passes this fragment's own arguments, so the
        // member list fragment receives the same team.
        membersAdapter = new TeamMembersAdapter(getActivity(), new TeamMembersAdapter.OnActionListener() {
            @Override
            public void onItemClick(BizGroupMember member) {
                if (null != member) {
                    startActivity(ProfileDetailsActivity.getStartIntent(
                            TeamProfileDetailsFragment.this.getActivity(), member, true, true));
                }
            }

            @Override
            public void onViewAllClick() {
                TeamMemberListFragment fragment = new TeamMemberListFragment();
                fragment.setArguments(getArguments());
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.layout_fragment, fragment, TeamMemberListFragment.TAG)
                        .addToBackStack(null)
                        .commit();
            }
        });
        membersRecyclerView.setAdapter(membersAdapter);

        sharedConversationsRecyclerView = view.findViewById(R.id.share_conversation_list);
        RecyclerView.LayoutManager layoutManager1 = new FixedLinearLayoutManager(getContext());
        sharedConversationsRecyclerView.setLayoutManager(layoutManager1);
        sharedConversationsAdapter = new SharedConversationsAdapter(new SharedConversationsAdapter.ActionListener() {
            @Override
            public void onItemClick(View view, UserBinder binder) {
                // Opens the tapped shared conversation through OpenChat.
                new OpenChat(getActivity(), null).execute(binder);
            }
        });
        sharedConversationsRecyclerView.setAdapter(sharedConversationsAdapter);
        viewAllView = view.findViewById(R.id.view_all);
        viewAllView.setOnClickListener(this);
        emptyView = view.findViewById(R.id.empty_layout);
        viewAllGroup = view.findViewById(R.id.view_all_group);

        // This must come last, because the presenter calls back into the update methods at once
        // and those use the views bound above.
        mPresenter.onViewCreate(this);
    }


    @Override
    public void showSharedBinders(List<UserBinder> binders) {
        // The presenter passes null when the fetch fails, so an error shows the same empty state
        // as an empty list.
        if (binders == null || binders.isEmpty()) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (viewAllGroup != null) {
                viewAllGroup.setVisibility(View.GONE);
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            // Show at most 5 shared conversations here; the rest are reachable via "View All"
            if (binders.size() > 5) {
                // For example, 8 binders show the first 5, and the view-all label is formatted
                // with 8.
                sharedConversationsAdapter.setData(binders.subList(0, 5));

                if (viewAllView != null) {
                    viewAllView.setText(ApplicationDelegate.getString(R.string.View_All_x, binders.size()));
                }
                if (viewAllGroup != null) {
                    viewAllGroup.setVisibility(View.VISIBLE);
                }
            } else {
                sharedConversationsAdapter.setData(binders);
                if (viewAllGroup != null) {
                    viewAllGroup.setVisibility(View.GONE);
                }
            }
            sharedConversationsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updatePresenceStatus(List<BizGroupMember> members) {
        // The argument is ignored and may be null; the presenter writes presence status onto the
        // member objects it cached, so a redraw is all that is needed.
        membersAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateTeamMembers(List<BizGroupMember> members, boolean hasMore, int total) {
        // members must not be null. On an empty list the adapter keeps its old data and the list
        // is only hidden.
        if (members.isEmpty()) {
            emptyMembersLayout.setVisibility(View.VISIBLE);
            membersRecyclerView.setVisibility(View.GONE);
        } else {
            emptyMembersLayout.setVisibility(View.GONE);
            membersRecyclerView.setVisibility(View.VISIBLE);
            membersAdapter.setDataList(members, hasMore);
            membersAdapter.notifyDataSetChanged();
        }
        // total is the full count, not the shown count; for example, 25 members with 10 shown
        // gives a label of 25.
        memberCountView.setText(getString(R.string.Members_x, total));
    }

    @Override
    public void updateTeamProfile(UserTeam team) {
        // Stored so that onClick can hand the current team to the shared conversations screen.
        this.team = team;
        if (coverView != null) {
            MXCoverViewHelper.loadTeamCover(coverView, team);
        }
        if (nameView != null) {
            nameView.setText(team.getName());
        }
        // A null or empty description hides the whole description section.
        if (TextUtils.isEmpty(team.getDescription())) {
            if (descriptionLayout != null) {
                descriptionLayout.setVisibility(View.GONE);
            }
        } else {
            if (descriptionLayout != null) {
                descriptionLayout.setVisibility(View.VISIBLE);
            }
            if (descriptionView != null) {
                descriptionView.setText(team.getDescription());
            }
        }
        if (countView != null) {
            // The count both picks the plural form and fills the number into it.
            countView.setText(getResources().getQuantityString(R.plurals.x_Members, team.getMemberCount(), team.getMemberCount()));
        }
    }
}
