/*
 * Hosts a contact-picker child fragment and a strip of chosen members, and shows a confirm button
 * that hands the selection, the pre-invited entries and a shared user count to a registered
 * listener. onCreate merges pre-invited members and teams from the arguments into one list.
 * onViewCreated sets the toolbar, adds or reuses the child fragment and wires it to the strip.
 * Each strip change reruns the button check, which depends on the invite type. Email and phone
 * invites and opening search are refused once a user cap is reached, for the invite types that
 * enforce one.
 */
package com.belrazo.mepsdk.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.MXViewModelFactory;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chooser.ISelectContactsController;
import com.belrazo.mepsdk.chooser.SelectContactsFragment;
import com.belrazo.mepsdk.util.MembersCountViewModel;
import com.belrazo.mepsdk.widget.MXAddMemberLayout;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * The controller to handle add members from invitation/view
 */
public class AddMembersFragment extends MXFragment implements
        ISelectContactsController.OnContactItemListener, IAddMembersController, View.OnClickListener {
    public static final String TAG = "AddMembersFragment";
    /**
     * Request codes that let onActivityResult tell the email invite screen from the phone invite
     * screen.
     */
    private static int REQUEST_INVITE_EMAIL = 100;
    private static int REQUEST_INVITE_PHONE = 101;

    private ISelectContactsController contactsController;
    private Fragment contactsFragment;
    private MXAddMemberLayout addMemberLayout;
    private View addMembersLayout;
    private View addMembersBgLayout;
    private TextView addCountView;
    private Toolbar toolbar;
    private MenuItem searchMenuItem;
    private IAddMembersController.OnDataChangeListener dataChangeListener;
    private MembersCountViewModel membersCountViewModel;

    private boolean inviteSupportEmail = false;
    /**
     * Filled once in onCreate from the arguments, members first and then teams; isCodeChange
     * compares its user entries with the selection, and onClick passes it unchanged to the
     * listener.
     */
    private List<Object> invitedMembers = new ArrayList<>();
    private boolean enablePrivateMeeting = false;
    private TextView inviteViaEmailView;
    private TextView inviteViaPhoneView;

    /**
     * A missing "invite_support_email" argument gives false without consulting the feature flag;
     * otherwise both the argument value and the flag must be true.
     */
    private boolean isInviteEmailEnabled() {
        boolean inviteEmailSupported = false;
        if (getArguments() != null && getArguments().containsKey("invite_support_email")) {
            boolean enabled = Flaggr.getInstance().isEnabled(R.bool.enable_invite_email);
            inviteEmailSupported = getArguments().getBoolean("invite_support_email") && enabled;
        }
        return inviteEmailSupported;
    }

    /**
     * Compares selected user ids with pre-invited user ids, ignoring order. Only UserObjectVO
     * entries count, so pre-invited teams never make a difference. Example: invited [a,b] and
     * selected [b,a] give equal sizes with every id found, so false; selected [a] gives sizes 2
     * and 1, so true. Duplicates are not collapsed: invited [a,a] and selected [a,b] have equal
     * sizes and both a's are found, so false.
     */
    private boolean isCodeChange() {
        List<ContactInfo> list = getSelectedMembers();
        List<String> coworkerIdList = new ArrayList<>();
        List<String> infoIdList = new ArrayList<>();
        if (invitedMembers != null) {
            for (Object obj : invitedMembers) {
                if (obj instanceof UserObjectVO) {
                    UserObjectVO userVo = (UserObjectVO) obj;
                    coworkerIdList.add(userVo.toUserObject().getUserId());
                }
            }
        }
        if (list != null) {
            for (ContactInfo info : list) {
                infoIdList.add(info.getUserId());
            }
        }
        if (coworkerIdList.size() != infoIdList.size()) {
            return true;
        } else {
            for (String id : coworkerIdList) {
                if (!infoIdList.contains(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public List<ContactInfo> getSelectedMembers() {
        // The controller is set in onViewCreated; calls made before then get null rather than an
        // empty list.
        if (contactsController != null) {
            return contactsController.getSelectedMembers();
        }
        return null;
    }

    @Override
    public boolean isDataValid() {
        // Before the child fragment is wired there is nothing to check, so the data counts as
        // valid.
        if (contactsController == null) {
            return true;
        }

        // Valid once the member strip holds at least one entry.
        return addMemberLayout.getItemCount() != 0;
    }

    @Override
    public void isContactEmpty(boolean isEmpty) {
    }

    public boolean isPhoneNumberSignUpEnabled() {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().enablePhoneNumberSignUp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; an OK result carries an "email" or "phone" extra that is
        // handed to the child controller.
        if (requestCode == REQUEST_INVITE_EMAIL) {
            if (resultCode == Activity.RESULT_OK) {
                String email = data.getStringExtra("email");
                if (contactsController != null) {
                    contactsController.inviteViaEmail(email);
                }
            }
        } else if (requestCode == REQUEST_INVITE_PHONE) {
            if (resultCode == Activity.RESULT_OK) {
                String phoneNumber = data.getStringExtra("phone");
                if (contactsController != null) {
                    contactsController.inviteViaPhoneNum(phoneNumber);
                }
            }
        }
    }

    /**
     * Called from onViewCreated and on every strip change. Visibility, enabled state and tint of
     * the button change together, using the branding filter when enabled and the disabled filter
     * otherwise, and the list is told whether to add an empty bottom row.
     */
    public void onAddMembersDataChanged() {
        if (isConfirmEnabled()) {
            addMembersLayout.setVisibility(View.VISIBLE);
            addMembersLayout.setEnabled(true);
            addMembersBgLayout.getBackground().setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            if (contactsController != null) {
                contactsController.addEmptyBottomToList(true);
            }
        } else {
            addMembersLayout.setVisibility(View.GONE);
            addMembersLayout.setEnabled(false);
            addMembersBgLayout.getBackground().setColorFilter(OrgBranding.getInstance().getDisabledColorFilter());
            if (contactsController != null) {
                contactsController.addEmptyBottomToList(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Confirm does nothing unless isConfirmEnabled holds and a listener is registered; the
        // listener gets the selection, the pre-invited list and the activity-wide total user
        // count.
        if (id == R.id.layout_add_members) {
            if (isConfirmEnabled()) {
                if (dataChangeListener != null) {
                    dataChangeListener.addMembers(getSelectedMembers(), invitedMembers, membersCountViewModel.getTotalUsersNum());
                }
            }
        } else if (id == R.id.tv_invite_via_email) {
            // The invite screen opens when this invite type has no cap or the current total is
            // still under it; otherwise nothing opens here.
            if (!shouldCheckUserLimit() || !checkUsersNumExceeded(membersCountViewModel.getTotalUsersNum())) {
                startActivityForResult(InviteViaEmailActivity.getStartEmailIntent(getActivity()), REQUEST_INVITE_EMAIL);
            }
        } else if (id == R.id.tv_invite_via_phone) {
            if (!shouldCheckUserLimit() || !checkUsersNumExceeded(membersCountViewModel.getTotalUsersNum())) {
                startActivityForResult(InviteViaEmailActivity.getStartPhoneIntent(getActivity()), REQUEST_INVITE_PHONE);
            }
        }
    }

    @Override
    public void onContactItemClick(ContactInfo contactInfo) {
        // Picking a contact ends an active search; the collapse callback then shows the child's
        // normal list and restores the invite rows.
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }

        // contactInfo could be null
        if (contactInfo == null) {
            Log.w(TAG, "onContactItemClick: invalid contact!");
            return;
        }
        addMemberLayout.onContactItemClick(contactInfo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both lists are unwrapped with Parceler and appended, so members come before teams in
        // invitedMembers.
        if (getArguments().containsKey("extra_invited_members")) {
            List list = Parcels.unwrap(super.getArguments().getParcelable("extra_invited_members"));
            this.invitedMembers.addAll(list);
        }
        if (getArguments().containsKey("extra_invited_teams")) {
            List list = Parcels.unwrap(super.getArguments().getParcelable("extra_invited_teams"));
            if (invitedMembers == null) {
                invitedMembers = list;
            } else {
                invitedMembers.addAll(list);
            }
        }
        MXViewModelFactory factory = MXViewModelFactory.getInstance(ApplicationDelegate.getInstance().getApplication());
        // Scoped to the activity, so the same count instance is shared with other fragments of
        // that activity.
        membersCountViewModel = ViewModelProviders.of(getActivity(), factory).get(MembersCountViewModel.class);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_member, menu);
        // Each query change is forwarded to the child fragment's search; submit is consumed with
        // no further action.
        searchMenuItem = menu.findItem(R.id.menu_contacts_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        View plateView = searchView.findViewById(androidx.appcompat.R.id.search_plate);
        if (plateView != null) {
            plateView.setBackground(null);
        }
        searchView.setQueryHint(getString(R.string.Search_));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (contactsFragment != null) {
                    ((SelectContactsFragment) contactsFragment).search(newText);
                }
                return true;
            }
        });
        searchMenuItem.setChecked(true);
        // Expanding search switches the child to its search view and hides the invite rows;
        // collapsing reverses both.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (contactsFragment != null) {
                    ((SelectContactsFragment) contactsFragment).showSearchView(false);
                }
                updateInviteViewVisibility(true);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (contactsFragment != null) {
                    ((SelectContactsFragment) contactsFragment).showSearchView(true);
                }
                updateInviteViewVisibility(false);
                return true;
            }
        });
        // add listener for limit user
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // find search menu view
                View view = toolbar.getChildAt(2);
                // Runs in a posted runnable so it sees the toolbar's menu views; the toolbar child
                // at index 2 is searched for the search item, and if either lookup fails no cap
                // check is attached.
                if (view != null) {
                    ActionMenuItemView searchItem = view.findViewById(R.id.menu_item_search);
                    if (searchItem != null) {
                        searchItem.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                int action = event.getAction();
                                // Consuming ACTION_DOWN when the cap is reached keeps the search
                                // item from reacting; returning false leaves normal touch handling
                                // in place.
                                if (action == MotionEvent.ACTION_DOWN && shouldCheckUserLimit()) {
                                    if (checkUsersNumExceeded(membersCountViewModel.getTotalUsersNum())) {
                                        return true;
                                    }
                                }
                                return false;
                            }
                        });
                    }
                }
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.mep_fragment_add_members, container, false);
        return mRootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation goes through the activity's back handling; other items go to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inviteSupportEmail = isInviteEmailEnabled();
        // Defaults used when the arguments give no "choiceMode" or "contact_type": selection mode
        // 1 and list type 7, or list type 2 for an external current user.
        int selectMode = 1;
        int listType = 7;
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        if (activity != null) {
            toolbar = view.findViewById(R.id.toolbar);
            activity.setSupportActionBar(toolbar);
            // Invite type 21 takes priority over email support when choosing the title.
            if (getInviteType() == 21) {
                toolbar.setTitle(R.string.Select_Users);
            } else if (inviteSupportEmail) {
                toolbar.setTitle(R.string.Invite_Participants);
            } else {
                toolbar.setTitle(R.string.Add_members);
            }
            ActionBar ab = activity.getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }
        // Both invite rows route clicks to onClick, which tells them apart by view id.
        inviteViaEmailView = view.findViewById(R.id.tv_invite_via_email);
        inviteViaEmailView.setOnClickListener(this);
        inviteViaPhoneView = view.findViewById(R.id.tv_invite_via_phone);
        inviteViaPhoneView.setOnClickListener(this);

        // A child fragment restored by the child fragment manager is found here and reused.
        contactsFragment = getChildFragmentManager().findFragmentById(R.id.layout_fragment);

        Bundle args = getArguments();
        // default contact type depends on whether the current user is external
        boolean isExternalUser = MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser();
        if (isExternalUser) {
            listType = 2;
        }
        if (args != null) {
            enablePrivateMeeting = args.getBoolean("invite_enable_private_meeting", false);

            if (args.containsKey("choiceMode")) {
                selectMode = args.getInt("choiceMode");
            }
            if (args.containsKey("contact_type")) {
                listType = args.getInt("contact_type");
            }
        }
        // exclude pending users when email invite is supported and private meeting is enabled
        args.putBoolean("contact_exclude_pending", inviteSupportEmail && enablePrivateMeeting);
        // A new child fragment is added only when none was found, so a recreated view never holds
        // two pickers.
        if (contactsFragment == null) {
            contactsFragment = SelectContactsFragment.newInstance(args, selectMode, listType);
            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            t.add(R.id.layout_fragment, contactsFragment);
            t.commit();
        }
        // The child must implement ISelectContactsController; the cast and listener registration
        // run for both new and reused fragments.
        contactsController = (ISelectContactsController) contactsFragment;
        contactsController.setOnContactItemListener(this);
        addMemberLayout = view.findViewById(R.id.rv_added_members);
        addMemberLayout.setOnContactsListener(new MXAddMemberLayout.onContactsListener() {
            @Override
            public void onDataChanged() {
                onAddMembersDataChanged();
            }
        });
        addMemberLayout.setContactListController(contactsController);
        // Invite rows start visible only when email invites are supported and private meeting is
        // off; the phone row also needs phone sign-up.
        updateInviteViewVisibility(inviteSupportEmail);
        addMembersLayout = view.findViewById(R.id.layout_add_members);
        addMembersLayout.setOnClickListener(this);
        addMembersBgLayout = view.findViewById(R.id.layout_add_members_bg);
        // These lookups must come before the button update below, which dereferences both layouts.
        addCountView = view.findViewById(R.id.tv_add_count);
        //Update the button view
        onAddMembersDataChanged();
    }

    @Override
    public void setOnDataChangeListener(IAddMembersController.OnDataChangeListener listener) {
        this.dataChangeListener = listener;
    }

    /**
     * Invite type 21 confirms only when the selection differs from the pre-invited users; every
     * other type confirms when the strip is non-empty.
     */
    private boolean isConfirmEnabled() {
        if (getInviteType() == 21) {
            return isCodeChange();
        } else {
            return isDataValid();
        }
    }

    /**
     * These invite types use the session cap check instead of the board maximum.
     */
    private boolean isSessionInvite() {
        int type = getInviteType();
        return type == 7
                || type == 22
                || type == 23
                || type == 5;
    }

    /**
     * Types 0, 7, 22, 23, 5 and 1 enforce a user cap and any other type skips it; missing
     * arguments give type 0, so the cap applies.
     */
    private boolean shouldCheckUserLimit() {
        int type = getInviteType();
        return type == 0
                || type == 7
                || type == 22
                || type == 23
                || type == 5
                || type == 1;
    }

    private int getInviteType() {
        if (getArguments() == null) {
            return 0;
        }

        return getArguments().getInt("invite_type", 0);
    }

    /**
     * Session invite types pass usersNum - 1 to UserCapUtil and return its answer. Others compare
     * with the board maximum, where 0 means no cap. Example: max 10 and usersNum 10 show the
     * dialog and return true; usersNum 9 returns false.
     */
    private boolean checkUsersNumExceeded(int usersNum) {
        Log.d(TAG, "checkUsersNumExceedOrEqualMaximum(), usersNum={}", usersNum);

        if (isSessionInvite()) {
            return UserCapUtil.checkSessionUsersLimitationEqual(true, usersNum - 1);
        } else {
            long boardUsersMax = UserCapUtil.getBoardUsersMax();
            Log.v(TAG, "boardUsersMax={}", boardUsersMax);

            if (boardUsersMax != 0 && usersNum >= boardUsersMax) {
                UserCapUtil.showBoardUsersMaxDialog(getContext(), usersNum, boardUsersMax);
                return true;
            }
        }

        return false;
    }

    /**
     * visible is false while search is expanded; each row also needs email support and private
     * meeting off, and the phone row further needs phone sign-up enabled on the group.
     */
    private void updateInviteViewVisibility(boolean visible) {
        if (inviteViaEmailView != null) {
            inviteViaEmailView.setVisibility(visible && inviteSupportEmail && !enablePrivateMeeting ? View.VISIBLE : View.GONE);
        }
        if (inviteViaPhoneView != null) {
            inviteViaPhoneView.setVisibility(visible && inviteSupportEmail && !enablePrivateMeeting && isPhoneNumberSignUpEnabled() ? View.VISIBLE : View.GONE);
        }
    }
}
