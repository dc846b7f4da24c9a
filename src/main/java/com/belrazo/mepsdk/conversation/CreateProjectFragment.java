/*
 * Hosts the create-project screen. It builds the member list from its arguments, puts the current
 * user at the front, hands the list to CreateProjectAdapter, and exposes the topic and invited
 * contacts through ICreateProjectController. Adding members launches InviteActivity for a result
 * and merges the returned contacts. Deletions arrive from the adapter through OnActionListener.
 * Each list change is mirrored into an activity-scoped MembersCountViewModel, which then refetches
 * so the user-cap check sees the new total. setOnCreateProjectListener must be called before
 * onCreate, because onCreate passes the listener to the adapter only once.
 */
package com.belrazo.mepsdk.conversation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.LazyFragment;
import com.belrazo.binder.ui.util.MXViewModelFactory;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.invitation.InviteActivity;
import com.belrazo.mepsdk.util.MembersCountViewModel;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class CreateProjectFragment extends LazyFragment implements ICreateProjectController, CreateProjectAdapter.OnActionListener {

    public static final String TAG = CreateProjectFragment.class.getName();
    /**
     * Argument key for the initial contact list.
     */
    public static final String ARG_LIST = "arg_list";

    /**
     * Request code that matches InviteActivity results in onActivityResult.
     */
    private static final int REQUEST_ADD_MEMBERS = 142;

    private CreateProjectAdapter adapter;
    private RecyclerView recyclerView;
    private List<ContactInfo> members;
    private OnCreateProjectListener createProjectListener;
    private MembersCountViewModel membersCountViewModel;

    public CreateProjectFragment() {
    }

    /**
     * The cast means the caller must pass an ArrayList; any other List type throws
     * ClassCastException here.
     */
    public static Fragment newInstance(List<ContactInfo> members) {
        Fragment fragment = new CreateProjectFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ARG_LIST, (ArrayList<? extends Parcelable>) members);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public List<ContactInfo> getInvitedContacts() {
        // The adapter is created in onCreate, so this getter and getProjectName work only after
        // onCreate has run.
        return adapter.getInvitedContacts();
    }

    @Override
    public String getProjectName() {
        return adapter.getTopic();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results for REQUEST_ADD_MEMBERS are handled; a cancelled picker changes nothing.
        // Returned contacts are merged and sorted into the adapter, added to the count model, and
        // then the total is refetched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADD_MEMBERS:
                    ArrayList<ContactInfo> list = data.getParcelableArrayListExtra("contacts");
                    if (list != null) {
                        adapter.addData(list);
                        membersCountViewModel.addMemberList(list);
                        membersCountViewModel.fetchAllUsers(null);
                    }
                    break;
            }
        }
    }

    @Override
    public void onAddMembersClick(List<ContactInfo> lists) {
        // Stops before opening the picker when UserCapUtil reports that the current total has
        // reached the board user limit.
        int totalUsersNum = membersCountViewModel.getTotalUsersNum();
        if (UserCapUtil.checkBoardUsersNumLimitationEqual(getContext(), totalUsersNum)) {
            return;
        }
        Intent intent = InviteActivity.getStartIntent(getContext(), lists, 1);
        ArrayList<Parcelable> initialMembers = new ArrayList<>();
        // Each existing member is wrapped as a UserObjectVO or UserTeamVO parcel and sent as
        // initial_members. Entries of any other kind are skipped.
        for (ContactInfo contactInfo : lists) {
            Object user = contactInfo.getUserObject();
            if (user instanceof UserObject) {
                UserObjectVO userObjectVO = UserObjectVO.from((UserObject) user);
                initialMembers.add(Parcels.wrap(userObjectVO));
            } else if (user instanceof UserTeam) {
                UserTeamVO userTeamVO = UserTeamVO.from((UserTeam) user);
                initialMembers.add(Parcels.wrap(userTeamVO));
            }
        }
        intent.putParcelableArrayListExtra("initial_members", initialMembers);
        startActivityForResult(intent, REQUEST_ADD_MEMBERS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_LIST)) {
                members = getArguments().getParcelableArrayList(ARG_LIST);
            }
        }
        // With no arguments, the screen starts with an empty list plus the current user.
        if (members == null) {
            members = new ArrayList<>();
        }
        ContactInfo me = new ContactInfo<>(MyProfileInteractorImpl.getInstance().getCurrentUser());
        // Copying first means inserting the current user at index 0 does not alter the list held
        // in the arguments.
        members = new ArrayList<>(members);
        members.add(0, me);
        adapter = new CreateProjectAdapter(getActivity(), members);
        // Focuses the topic field on its first bind.
        adapter.setRequestFocus(true);
        adapter.setOnCreateProjectListener(createProjectListener);
        adapter.setListener(this);
        // The model is scoped to the activity, so it outlives this fragment and is the same
        // instance for anything requesting it from that activity.
        membersCountViewModel = ViewModelProviders.of(getActivity(), MXViewModelFactory.getInstance(ApplicationDelegate.getInstance().getApplication())).get(MembersCountViewModel.class);
        membersCountViewModel.setInitialMemberList(members, null);
        membersCountViewModel.fetchAllUsers(null);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        // Views are built lazily; the adapter already exists from onCreate.
        super.setContentView(R.layout.fragment_create_project);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemDelete(ContactInfo contact) {
        // The adapter has already removed the contact from its list, so only the count model needs
        // updating and refetching.
        membersCountViewModel.removeMember(contact);
        membersCountViewModel.fetchAllUsers(null);
    }

    @Override
    public void setEnableInputTopic(boolean enable) {
        adapter.setEnableInputTopic(enable);
    }

    @Override
    public void setOnCreateProjectListener(OnCreateProjectListener l) {
        // Only stored here. It reaches the adapter in onCreate, so a later call does not affect an
        // adapter that already exists.
        this.createProjectListener = l;
    }
}
