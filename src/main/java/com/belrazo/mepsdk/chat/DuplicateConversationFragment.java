/*
 * Fragment that builds the duplicate-conversation form: a CreateProjectAdapter holding the topic
 * field and a contact list that always starts with the current user. In onCreate it reads the
 * source binder and any ARG_LIST contacts, sets up the adapter, and seeds the activity-scoped
 * MembersCountViewModel. When the view is created lazily, it prefills the topic as "Copy of" plus
 * the source title. Adding members opens InviteActivity when the user cap allows it, and contacts
 * that come back, or are deleted, update both the adapter and the view model so the activity's cap
 * check sees current totals.
 */
package com.belrazo.mepsdk.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.LazyFragment;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXViewModelFactory;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.conversation.CreateProjectAdapter;
import com.belrazo.mepsdk.conversation.ICreateProjectController;
import com.belrazo.mepsdk.invitation.InviteActivity;
import com.belrazo.mepsdk.util.MembersCountViewModel;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class DuplicateConversationFragment extends LazyFragment implements ICreateProjectController, CreateProjectAdapter.OnActionListener {

	public static final String TAG = "com.belrazo.mepsdk.chat.DuplicateConversationFragment";
	private RecyclerView recyclerView;
	private CreateProjectAdapter adapter;
	private OnCreateProjectListener createProjectListener;
	private List<ContactInfo> contacts;
	private UserBinder binder;

	private MembersCountViewModel membersCountViewModel;
	public final static String ARG_LIST = "arg_list";

	/**
	 * The contacts must be an ArrayList or null, or the cast throws.
	 */
	public static Fragment newInstance(List<ContactInfo> contacts) {
		Fragment fragment = new DuplicateConversationFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelableArrayList(ARG_LIST, (ArrayList<? extends Parcelable>) contacts);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public List<ContactInfo> getInvitedContacts() {
		// adapter exists only after onCreate, so this getter and the ones below must not be called
		// before it.
		return adapter.getInvitedContacts();
	}

	@Override
	public String getProjectName() {
		return adapter.getTopic();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 142 matches the request code passed to startActivityForResult in onAddMembersClick.
		if (resultCode == Activity.RESULT_OK && requestCode == 142) {
			ArrayList<ContactInfo> selected = data.getParcelableArrayListExtra(
					"contacts");
			if (selected != null) {
				adapter.addData(selected);
				membersCountViewModel.addMemberList(selected);
				// The view model is told about the new contacts and then refetches, so its total
				// includes them.
				membersCountViewModel.fetchAllUsers(null);
			}
		}
	}

	@Override
	public void onAddMembersClick(List<ContactInfo> contactsInfoList) {
		int numTotal = membersCountViewModel.getTotalUsersNum();
		// InviteActivity opens only when the cap check passes for the current total.
		if (!UserCapUtil.checkBoardUsersNumLimitationEqual(getContext(), numTotal)) {
			Intent intent = InviteActivity.getStartIntent(getContext(), contactsInfoList, 1);
			ArrayList<Parcelable> array = new ArrayList<>();
			// Contacts whose user object is neither a UserObject nor a UserTeam are not added to
			// "initial_members".
			for (ContactInfo contact : contactsInfoList) {
				Object obj = contact.getUserObject();
				if (obj instanceof UserObject) {
					array.add(Parcels.wrap(UserObjectVO.from((UserObject) obj)));
				} else if (obj instanceof UserTeam) {
					array.add(Parcels.wrap(UserTeamVO.from((UserTeam) obj)));
				}
			}
			intent.putParcelableArrayListExtra("initial_members", array);
			startActivityForResult(intent, 142);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			Object obj = Parcels.unwrap(getArguments()
					.getParcelable("user_binder"));
			if (obj instanceof UserBinderVO) {
				binder = ((UserBinderVO) obj).toUserBinder();
			}
		}

		if (getArguments() != null && getArguments().containsKey(ARG_LIST)) {
			contacts = getArguments().getParcelableArrayList(ARG_LIST);
		}

		if (contacts == null) {
			contacts = new ArrayList<>();
		}
		ContactInfo contactInfo = new ContactInfo<>(MyProfileInteractorImpl.getInstance().getCurrentUser());
		// The current user is inserted at position 0, ahead of any contacts passed in the
		// arguments.
		contacts.add(0, contactInfo);

		adapter = new CreateProjectAdapter(getActivity(), contacts);
		// The activity usually sets the listener before this runs, because commit() is
		// asynchronous. The stored field is handed to the adapter here.
		adapter.setOnCreateProjectListener(createProjectListener);
		adapter.setListener(this);
		// This uses the activity as scope, not the fragment, so it gets the same
		// MembersCountViewModel instance the activity queries.
		membersCountViewModel = ViewModelProviders.of(getActivity(),
		                                              MXViewModelFactory.getInstance(
				                                              ApplicationDelegate.getInstance()
				                                                                 .getApplication())).get(MembersCountViewModel.class);
		membersCountViewModel.setInitialMemberList(contacts, null);
	}

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.setContentView(R.layout.fragment_duplicate_conversation);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter);

		// Without a source binder the topic stays empty, and Create remains disabled.
		if (binder != null) {
			String title = BinderUtil.getDisplayTitle(binder);
			String projectName = getString(R.string.Copy_of,
			                               title);
			adapter.setTopic(projectName);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemDelete(ContactInfo contactInfo) {
		// The view model refetches after the removal so the total it reports drops with it.
		membersCountViewModel.removeMember(contactInfo);
		membersCountViewModel.fetchAllUsers(null);
	}

	@Override
	public void setEnableInputTopic(boolean enable) {
		adapter.setEnableInputTopic(enable);
	}

	@Override
	public void setOnCreateProjectListener(OnCreateProjectListener listener) {
		createProjectListener = listener;
		// A fragment restored by the activity's onCreate already has its adapter.
		if (adapter != null) {
			adapter.setOnCreateProjectListener(listener);
		}
	}
}
