/*
 * Hosts a contact picker on top of ContactsFragment that lets the user choose users and teams from
 * the list and add ad hoc email or phone invitees. Four lists hold the selection: chosen users,
 * chosen teams, typed emails and typed phone numbers. onCreate reads the arguments to fill the
 * invited lists, exclusion ids, flags and invite type, and seeds the shared MembersCountViewModel.
 * List clicks, typed invites and outside removals all update the selection lists, forward a
 * ContactInfo to the registered listener and adjust the member count, which is checked against
 * user caps. getSelectedMembers reads the lists back in multi-choice mode.
 */
package com.belrazo.mepsdk.chooser;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.MXViewModelFactory;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.contact.ContactsFragment;
import com.belrazo.mepsdk.contact.MepContact;
import com.belrazo.mepsdk.util.MembersCountViewModel;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

public class SelectContactsFragment extends ContactsFragment implements ISelectContactsController {

    public static final String TAG = "SelectContactsFragment";
    /**
     * Users and teams the user has checked in the list. updateSelectedLists and notifyItemRemoved
     * keep them in step with the rows' checked state, and getSelectedMembers reads them back.
     */
    private List<UserObject> selectedUsers = new ArrayList();
    private List<UserTeam> selectedTeams = new ArrayList();
    /**
     * Invitees typed by hand through inviteViaEmail and inviteViaPhoneNum. They are also searched
     * to reject a repeated address or number.
     */
    private List<GoogleContact> googleContacts = new ArrayList();
    private List<LocalContact> localContacts = new ArrayList();
    /**
     * Raw list unwrapped from the arguments, which may mix UserObjectVO and UserTeamVO items. It
     * stays null when neither invited key is present.
     */
    private List invitedMembers = null;
    private List<GoogleContact> invitedEmailContacts = null;
    private List<LocalContact> invitedPhoneContacts = null;
    /**
     * Filled once in onCreate from invitedMembers. checkExistingList drops list rows whose user or
     * team id appears here.
     */
    private List<String> excludedUserIds = new ArrayList();
    private List<String> excludedTeamIds = new ArrayList();
    private boolean excludeNoEmail = false;
    private ISelectContactsController.OnContactItemListener contactItemListener;
    /**
     * Defaults to 0, which shouldCheckUsersNum accepts, so member counting is on unless the
     * arguments give another invite_type.
     */
    int inviteType = 0;
    /**
     * Obtained in onCreate with the activity as owner, so fragments of the same activity share one
     * instance. The counting methods use it without a null check and so need onCreate to have run.
     */
    private MembersCountViewModel membersCountViewModel;

    public SelectContactsFragment() {
    }

    /**
     * Brings the selection lists in line with a contact's checked flag after a toggle. A checked
     * contact's entity is appended. An unchecked one is first removed by equals; if nothing
     * matched, the list is scanned for an entry with the same objectId and id, because it may hold
     * a different instance of the same entity.
     */
    private void updateSelectedLists(MepContact contact) {
        // Nothing happens without an adapter or a contact, so a selection made before the adapter
        // exists is not recorded.
        if (this.mAdapter != null && contact != null) {
            boolean checked = contact.isUserChecked();
            EntityBase object = contact.getUserObject();
            if (checked) {
                if (object instanceof UserObject) {
                    this.selectedUsers.add((UserObject)object);
                } else if (object instanceof UserTeam) {
                    this.selectedTeams.add((UserTeam)object);
                }
            } else if (object instanceof UserObject) {
                if (!this.selectedUsers.remove(object)) {
                    Iterator userIterator = this.selectedUsers.iterator();

                    while(userIterator.hasNext()) {
                        UserObject oldUser = (UserObject)userIterator.next();
                        // Both ids must match. TextUtils.equals treats two nulls as equal, so
                        // entries with null ids match each other.
                        if (TextUtils.equals(oldUser.getObjectId(), object.getObjectId()) && TextUtils.equals(oldUser.getId(), object.getId())) {
                            userIterator.remove();
                        }
                    }
                }
            } else if (object instanceof UserTeam && !this.selectedTeams.remove(object)) {
                Iterator teamIterator = this.selectedTeams.iterator();

                while(teamIterator.hasNext()) {
                    UserTeam oldTeam = (UserTeam)teamIterator.next();
                    if (TextUtils.equals(oldTeam.getObjectId(), object.getObjectId()) && TextUtils.equals(oldTeam.getId(), object.getId())) {
                        teamIterator.remove();
                    }
                }
            }

            // In choice mode 0, the clicked contact is unchecked as soon as any selected user or
            // team is a different instance from its entity. The comparison is by reference, not by
            // id.
            if (this.getChoiceMode() == 0) {
                Iterator userIterator = this.selectedUsers.iterator();

                while(userIterator.hasNext()) {
                    UserObject user = (UserObject)userIterator.next();
                    if (user != object) {
                        contact.setUserChecked(false);
                    }
                }

                Iterator teamIterator = this.selectedTeams.iterator();

                while(teamIterator.hasNext()) {
                    UserTeam team = (UserTeam)teamIterator.next();
                    if (team != object) {
                        contact.setUserChecked(false);
                    }
                }
            }

            // A full refresh redraws every row's checkbox, since toggles above and elsewhere can
            // change rows other than the clicked one.
            this.mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void checkListIsEmpty() {
        if (this.mAdapter != null && this.mAdapter.getItemCount() == 0) {
            if (searchModel) {
                if (this.isContactListType()) {
                    this.searchEmptyLayout.setVisibility(View.GONE);
                    this.noDataView.setVisibility(View.VISIBLE);
                } else {
                    this.searchEmptyLayout.setVisibility(View.VISIBLE);
                    this.emptyTitleView.setText(this.getString(R.string.No_Matches_Found));
                    this.noDataView.setVisibility(View.GONE);
                }
            } else {
                this.searchEmptyLayout.setVisibility(View.VISIBLE);
                // A non-empty invited list chooses the already-added message. For invite type 21,
                // onCreate empties this list, so the no-contacts text is shown instead.
                if (this.invitedMembers != null && !this.invitedMembers.isEmpty()) {
                    this.emptyTitleView.setText(this.getString(R.string.You_ve_already_add_of_your_contacts));
                } else {
                    this.emptyTitleView.setText(this.getString(R.string.You_dont_have_any_contacts_yet_));
                }

                this.noDataView.setVisibility(View.GONE);
            }

            this.recyclerView.setVisibility(View.GONE);
        } else {
            this.searchEmptyLayout.setVisibility(View.GONE);
            this.noDataView.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
        }

        // The listener is told on every call. This uses adapter.isEmpty rather than getItemCount,
        // and with no adapter it reports false.
        if (this.mAdapter != null && this.mAdapter.isEmpty()) {
            if (this.contactItemListener != null) {
                this.contactItemListener.isContactEmpty(true);
            }
        } else if (this.contactItemListener != null) {
            this.contactItemListener.isContactEmpty(false);
        }

    }

    @Override
    protected void setFilterVisible(boolean visible) {
        if (this.filterView != null) {
            this.filterView.setVisibility(View.GONE);
        }

    }

    /**
     * Puts the choice mode and contact type into the caller's bundle, which is changed in place,
     * or into a new bundle when null. getChoiceMode reads "choiceMode" back.
     */
    public static Fragment newInstance(Bundle bundle, int choiceMode, int type) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        Fragment fragment = new SelectContactsFragment();
        bundle.putInt("choiceMode", choiceMode);
        bundle.putInt("contact_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Always builds a fresh bundle and also stores the direct-conversation flag.
     */
    public static Fragment newInstance(int choiceMode, int type, boolean isFromDirectConversation) {
        Fragment fragment = new SelectContactsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("choiceMode", choiceMode);
        bundle.putInt("contact_type", type);
        bundle.putBoolean("is_from_direct_conversation", isFromDirectConversation);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void addEmptyBottomToList(boolean isEmpty) {
        if (this.mAdapter != null) {
            this.mAdapter.showBottomEmptySpace(isEmpty);
        }

    }

    @Override
    public boolean checkCurrentUsersNum() {
        if (!this.shouldCheckUsersNum()) {
            return false;
        } else {
            int totalUserCount = this.membersCountViewModel.getTotalUsersNum();
            if (this.isContactListType()) {
                return UserCapUtil.checkSessionUsersLimitationEqual(true, totalUserCount - 1);
            } else {
                return UserCapUtil.checkBoardUsersNumLimitationEqual(this.getContext(), totalUserCount);
            }
        }
    }

    @Override
    public void checkExistingList(List<MepContact> dataList) {
        List<String> existingUserIds = new ArrayList();
        Iterator iterator = this.selectedUsers.iterator();

        while(iterator.hasNext()) {
            UserObject user = (UserObject)iterator.next();
            existingUserIds.add(user.getUserId());
        }

        List<String> existingTeamIds = new ArrayList();
        iterator = this.selectedTeams.iterator();

        while(iterator.hasNext()) {
            UserTeam userTeam = (UserTeam)iterator.next();
            existingTeamIds.add(userTeam.getTeamId());
        }

        iterator = dataList.iterator();

        while(iterator.hasNext()) {
            MepContact contact = (MepContact)iterator.next();
            EntityBase object = contact.getUserObject();
            if (object instanceof UserObject) {
                UserObject user = (UserObject)object;
                if (this.excludeNoEmail && TextUtils.isEmpty(user.getEmail())) {
                    iterator.remove();
                } else if (!this.includeInactive || !(user instanceof BizGroupMember) || ((BizGroupMember)user).getStatus() == 40) {
                    String userId = user.getUserId();
                    if (this.excludedUserIds.contains(userId)) {
                        contact.setUserChecked(true);
                        contact.setEnable(false);
                        iterator.remove();
                    }

                    // Matching here is by getUserId, while updateSelectedLists matches on objectId
                    // and id.
                    if (existingUserIds.contains(userId)) {
                        contact.setUserChecked(true);
                    }

                    // Social users stay visible but disabled, and onItemClick ignores disabled
                    // rows.
                    if (user.isSocial()) {
                        contact.setEnable(false);
                    }
                } else {
                    iterator.remove();
                }
            } else if (object instanceof UserTeam) {
                UserTeam userTeam = (UserTeam)object;
                String teamId = userTeam.getTeamId();
                if (this.excludedTeamIds.contains(teamId)) {
                    contact.setUserChecked(true);
                    contact.setEnable(false);
                    iterator.remove();
                }

                if (existingTeamIds.contains(teamId)) {
                    contact.setUserChecked(true);
                }
            }
        }
    }

    @Override
    public boolean checkUsersNumLimitation(final Object member, final boolean isAdded) {
        Log.d(TAG, "checkUsersNumLimitation(), isAdded={}", isAdded);
        if (this.shouldCheckUsersNum()) {
            if (isAdded) {
                this.membersCountViewModel.addMember(member);
            } else {
                this.membersCountViewModel.removeMember(member);
            }

            this.membersCountViewModel.fetchAllUsers(new Interactor.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> result) {
                    if (isAdded) {
                        SelectContactsFragment.this.checkUsersNumExceedMaximum(result.size());
                    }

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }

        return false;
    }

    /**
     * Counting applies only to invite types 0, 1, 5, 7, 22 and 23, so type 21, for example, is
     * never counted.
     */
    private boolean shouldCheckUsersNum() {
        return this.inviteType == 0 || this.inviteType == 7 || this.inviteType == 22 || this.inviteType == 23 || this.inviteType == 5 || this.inviteType == 1;
    }

    /**
     * Contact-list types hand UserCapUtil the count minus one. Otherwise a board maximum of 0
     * means no cap. Example: with a maximum of 10, a count of 11 shows the dialog and returns
     * true, while a count of 10 returns false.
     */
    private boolean checkUsersNumExceedMaximum(int usersCount) {
        Log.d(TAG, "checkUsersNumExceedMaximum(), usersNum={}", usersCount);
        if (this.isContactListType()) {
            return UserCapUtil.checkSessionUsersLimitation(true, usersCount - 1);
        } else {
            long boardUsersMaximum = UserCapUtil.getBoardUsersMax();
            Log.v(TAG, "boardUsersMax={}", boardUsersMaximum);
            if (boardUsersMaximum != 0L) {
                if ((long)usersCount > boardUsersMaximum) {
                    UserCapUtil.showBoardUsersMaxDialog(this.getContext(), usersCount, boardUsersMaximum);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    @Override
    public int getChoiceMode() {
        return this.getArguments() == null ? -1 : this.getArguments().getInt("choiceMode", -1);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.invite_text) {
            String userInput = this.emailView.getText().toString();
            if (TextUtils.equals(this.subtitleView.getText(), this.getResources().getString(R.string.Type_phone_number_to_invite))) {
                this.inviteViaPhoneNum(userInput);
            } else {
                this.inviteViaEmail(userInput);
            }
        } else {
            if (id == R.id.tv_invite_client || id == R.id.tv_invite_internal_user) {
                if (this.checkCurrentUsersNum()) {
                    return;
                }
            }

            super.onClick(view);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getActivity().setTheme(R.style.MepMainTheme);
        Bundle intent = this.getArguments();
        if (MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser()) {
            this.contactType &= -5;
        } else if (this.isContactListType()) {
            this.contactType |= 4;
        }

        this.membersCountViewModel = ViewModelProviders.of(this.getActivity(), MXViewModelFactory.getInstance(ApplicationDelegate.getInstance().getApplication())).get(MembersCountViewModel.class);
        if (intent != null) {
            if (intent.containsKey("extra_invited_members")) {
                // super.getArguments() returns the same bundle as intent, so this is the same
                // lookup.
                this.invitedMembers = (List)Parcels.unwrap(super.getArguments().getParcelable("extra_invited_members"));
            }

            if (intent.containsKey("extra_invited_teams")) {
                List invitedTeams = (List)Parcels.unwrap(super.getArguments().getParcelable("extra_invited_teams"));
                if (this.invitedMembers == null) {
                    this.invitedMembers = invitedTeams;
                } else {
                    // Teams are appended after users into the unwrapped members list, so later
                    // loops see users first.
                    this.invitedMembers.addAll(invitedTeams);
                }
            }

            if (intent.containsKey("extra_invited_emails")) {
                this.invitedEmailContacts = (List)Parcels.unwrap(super.getArguments().getParcelable("extra_invited_emails"));
            }

            if (intent.containsKey("extra_invited_phone_nums")) {
                this.invitedPhoneContacts = (List)Parcels.unwrap(super.getArguments().getParcelable("extra_invited_phone_nums"));
            }

            if (intent.containsKey("contact_exclude_noemail")) {
                this.excludeNoEmail = intent.getBoolean("contact_exclude_noemail", false);
            }

            // Both are inherited fields. When their keys are absent, includeInactive defaults to
            // false and includeSuspended to true.
            this.includeInactive = intent.getBoolean("contact_exclude_pending", false);
            this.includeSuspended = this.getArguments().getBoolean("arg_contacts_exclude_bots", true);
            if (intent.containsKey("invite_type")) {
                this.inviteType = intent.getInt("invite_type", 0);
            }

            if (intent.containsKey("arg_contains_myself")) {
                boolean containsMyself = intent.getBoolean("arg_contains_myself", false);
                // The presenter may still be null here, in which case these flags are not passed
                // on.
                if (this.presenter != null) {
                    this.presenter.setContainsMySelf(containsMyself);
                }
            }

            if (intent.containsKey("arg_include_disabled_user")) {
                boolean includeDisabledUser = intent.getBoolean("arg_include_disabled_user", false);
                if (this.presenter != null) {
                    this.presenter.setIncludeDisabledUser(includeDisabledUser);
                }
            }

            // Seeds the shared count with the starting members. Each parcelable is unwrapped, and
            // VO types are converted to entities while GoogleContact and LocalContact are kept as
            // they are; other types are dropped. The fetch with a null callback just refreshes the
            // totals. This runs only when arguments exist.
            if (this.shouldCheckUsersNum()) {
                List<Object> initialMembers = new ArrayList();
                if (intent.containsKey("initial_members")) {
                    Iterator parcelableIterator = intent.getParcelableArrayList("initial_members").iterator();

                    while(parcelableIterator.hasNext()) {
                        Parcelable parcelable = (Parcelable)parcelableIterator.next();
                        Object temp = Parcels.unwrap(parcelable);
                        if (temp instanceof BinderMemberVO) {
                            initialMembers.add(((BinderMemberVO)temp).toBinderMember());
                        } else if (temp instanceof UserObjectVO) {
                            initialMembers.add(((UserObjectVO)temp).toUserObject());
                        } else if (temp instanceof UserTeamVO) {
                            initialMembers.add(((UserTeamVO)temp).toUserTeam());
                        } else if (temp instanceof GoogleContact) {
                            initialMembers.add(temp);
                        } else if (temp instanceof LocalContact) {
                            initialMembers.add(temp);
                        }
                    }
                }

                this.membersCountViewModel.setInitialMemberList(initialMembers, null);
                this.membersCountViewModel.fetchAllUsers(null);
            }
        }

        // Invited users are moved into the selection and cleared from the invited list
        if (this.inviteType == 21 && this.invitedMembers != null && !this.invitedMembers.isEmpty()) {
            // Every element is removed, including ones that are not UserObjectVO, so the exclusion
            // loop below sees an empty list for type 21. Listener callbacks here fire only if
            // setOnContactItemListener ran before onCreate.
            Iterator invitedIterator = this.invitedMembers.iterator();

            while(invitedIterator.hasNext()) {
                Object userObjectVO = invitedIterator.next();
                if (userObjectVO instanceof UserObjectVO) {
                    UserObject selectedUserObj = ((UserObjectVO)userObjectVO).toUserObject();
                    this.selectedUsers.add(selectedUserObj);
                    if (this.contactItemListener != null) {
                        ContactInfo contactInfo = ContactInfo.wrap(selectedUserObj);
                        contactInfo.setChecked(true);
                        this.contactItemListener.onContactItemClick(contactInfo);
                    }
                }

                invitedIterator.remove();
            }
        }

        // Builds the exclusion ids. A UserObjectVO whose entity type is 1 adds its team id and any
        // other type adds its user id. A UserTeamVO adds its team id, and other elements are
        // ignored.
        if (this.invitedMembers != null) {
            Iterator invitedIterator = this.invitedMembers.iterator();

            while(invitedIterator.hasNext()) {
                Object obj = invitedIterator.next();
                if (obj instanceof UserObjectVO) {
                    UserObject userObject = ((UserObjectVO)obj).toUserObject();
                    if (userObject.getType() == 1) {
                        this.excludedTeamIds.add(userObject.getTeamId());
                    } else {
                        this.excludedUserIds.add(userObject.getUserId());
                    }
                } else if (obj instanceof UserTeamVO) {
                    UserTeam userTeam = ((UserTeamVO)obj).toUserTeam();
                    this.excludedTeamIds.add(userTeam.getTeamId());
                }
            }
        }
    }

    @Override
    public void inviteViaEmail(String input) {
        if (StringUtils.isValidEmail(input)) {
            if (this.invitedEmailContacts != null) {
                Iterator invitedIterator = this.invitedEmailContacts.iterator();

                while(invitedIterator.hasNext()) {
                    GoogleContact googleContact = (GoogleContact)invitedIterator.next();
                    if (TextUtils.equals(googleContact.getEmail(), input)) {
                        if (this.contactItemListener != null) {
                            this.contactItemListener.onContactItemClick((ContactInfo)null);
                        }

                        return;
                    }
                }
            }

            Iterator contactIterator = this.googleContacts.iterator();

            while(contactIterator.hasNext()) {
                GoogleContact googleContact = (GoogleContact)contactIterator.next();
                if (TextUtils.equals(googleContact.getEmail(), input)) {
                    if (this.contactItemListener != null) {
                        this.contactItemListener.onContactItemClick((ContactInfo)null);
                    }

                    return;
                }
            }

            GoogleContact googleContact = new GoogleContact();
            googleContact.setEmail(input);
            ContactInfo emailContact = ContactInfo.wrap(googleContact);
            emailContact.setChecked(true);
            this.googleContacts.add(googleContact);
            if (this.contactItemListener != null) {
                this.contactItemListener.onContactItemClick(emailContact);
            }

            this.checkUsersNumLimitation(emailContact, true);
        }

    }

    @Override
    public void inviteViaPhoneNum(String input) {
        if (this.invitedPhoneContacts != null) {
            Iterator invitedIterator = this.invitedPhoneContacts.iterator();

            while(invitedIterator.hasNext()) {
                LocalContact phoneContact = (LocalContact)invitedIterator.next();
                if (TextUtils.equals(phoneContact.getPhoneNum(), input)) {
                    return;
                }
            }
        }

        Iterator contactIterator = this.localContacts.iterator();

        while(contactIterator.hasNext()) {
            LocalContact phoneContact = (LocalContact)contactIterator.next();
            if (TextUtils.equals(phoneContact.getPhoneNum(), input)) {
                return;
            }
        }

        LocalContact localContact = new LocalContact();
        localContact.setPhoneNum(input);
        ContactInfo contactInfo = ContactInfo.wrap(localContact);
        contactInfo.setChecked(true);
        this.localContacts.add(localContact);
        if (this.contactItemListener != null) {
            this.contactItemListener.onContactItemClick(contactInfo);
        }

        this.checkUsersNumLimitation(contactInfo, true);
    }

    @Override
    public void notifyItemRemoved(ContactInfo contactInfo) {
        Object user = contactInfo.getUserObject();
        if (user instanceof UserObject) {
            if (this.selectedUsers != null && !this.selectedUsers.remove(user)) {
                Iterator userIterator = this.selectedUsers.iterator();

                while(userIterator.hasNext()) {
                    UserObject userItem = (UserObject)userIterator.next();
                    if (userItem == user || TextUtils.equals(contactInfo.getUserId(), userItem.getUserId())) {
                        userIterator.remove();
                        break;
                    }
                }
            }

            if (this.mAdapter != null) {
                Iterator contactIterator = this.mAdapter.getShowContacts().iterator();

                while(contactIterator.hasNext()) {
                    MepContact contactItem = (MepContact)contactIterator.next();
                    Object userItem = contactItem.getUserObject();
                    // User rows are searched in the shown contacts and team rows in the team
                    // contacts, so a row held in only the other collection is not unchecked.
                    if (userItem == user || userItem instanceof UserObject && TextUtils.equals(((UserObject)userItem).getUserId(), ((UserObject)user).getUserId())) {
                        contactItem.setUserChecked(false);
                    }
                }
            }

            if (this.mAdapter != null) {
                this.mAdapter.notifyDataSetChanged();
            }
        } else if (user instanceof UserTeam) {
            if (this.selectedTeams != null && !this.selectedTeams.remove(user)) {
                Iterator teamIterator = this.selectedTeams.iterator();

                while(teamIterator.hasNext()) {
                    UserTeam userItem = (UserTeam)teamIterator.next();
                    if (userItem == user || TextUtils.equals(contactInfo.getUserId(), userItem.getTeamId())) {
                        teamIterator.remove();
                        break;
                    }
                }
            }

            if (this.mAdapter != null) {
                Iterator contactIterator = this.mAdapter.getTeamContacts().iterator();

                while(contactIterator.hasNext()) {
                    MepContact contactItem = (MepContact)contactIterator.next();
                    Object userItem = contactItem.getUserObject();
                    if (userItem == user || userItem instanceof UserTeam && TextUtils.equals(((UserTeam)userItem).getTeamId(), ((UserTeam)user).getTeamId())) {
                        contactItem.setUserChecked(false);
                    }
                }
            }

            if (this.mAdapter != null) {
                this.mAdapter.notifyDataSetChanged();
            }
        } else if (user instanceof GoogleContact) {
            this.googleContacts.remove(user);
        } else if (user instanceof LocalContact) {
            this.localContacts.remove(user);
        }

        // The count is decremented for every kind of entity, even when no list entry matched.
        this.checkUsersNumLimitation(contactInfo, false);
    }

    @Override
    public List<ContactInfo> getSelectedMembers() {
        List<ContactInfo> contactInfos = new ArrayList();
        if (this.getChoiceMode() == 1) {
            Iterator iterator;
            if (this.selectedUsers != null && !this.selectedUsers.isEmpty()) {
                iterator = this.selectedUsers.iterator();

                while(iterator.hasNext()) {
                    UserObject selectedUser = (UserObject)iterator.next();
                    contactInfos.add(ContactInfo.wrap(selectedUser));
                }
            }

            if (this.selectedTeams != null && !this.selectedTeams.isEmpty()) {
                iterator = this.selectedTeams.iterator();

                while(iterator.hasNext()) {
                    UserTeam selectedTeam = (UserTeam)iterator.next();
                    contactInfos.add(ContactInfo.wrap(selectedTeam));
                }
            }

            if (this.googleContacts != null && !this.googleContacts.isEmpty()) {
                iterator = this.googleContacts.iterator();

                while(iterator.hasNext()) {
                    GoogleContact googleContact = (GoogleContact)iterator.next();
                    contactInfos.add(ContactInfo.wrap(googleContact));
                }
            }

            if (this.localContacts != null && !this.localContacts.isEmpty()) {
                iterator = this.localContacts.iterator();

                while(iterator.hasNext()) {
                    LocalContact localContact = (LocalContact)iterator.next();
                    contactInfos.add(ContactInfo.wrap(localContact));
                }
            }
        }

        return contactInfos;
    }

    @Override
    public void notifyNewInviteContactsAdded(UserObject addedUserObject) {
        if (this.getChoiceMode() == 1) {
            MepContact contact = MepContact.wrap(addedUserObject);
            contact.setUserChecked(true);
            if (this.mAdapter != null) {
                this.mAdapter.addContactToTop(contact);
            }

            this.onItemSelected(contact, true);
            this.checkUsersNumLimitation(contact, true);
        }

    }

    @Override
    public void onItemClick(MepContact contact) {
        if (contact.isEnable() && this.contactItemListener != null) {
            ContactInfo contactInfo = ContactInfo.wrap(contact.getUserObject());
            contactInfo.setChecked(contact.isUserChecked());
            this.contactItemListener.onContactItemClick(contactInfo);
        }

    }

    @Override
    public void onItemSelected(MepContact contact, boolean forced) {
        this.onContactChecked(contact);
        if (this.contactItemListener != null) {
            ContactInfo contactInfo = ContactInfo.wrap(contact.getUserObject());
            contactInfo.setChecked(contact.isUserChecked());
            this.contactItemListener.onContactItemClick(contactInfo);
        }

    }

    private void onContactChecked(MepContact contact) {
        this.updateSelectedLists(contact);
    }

    @Override
    public void setOnContactItemListener(ISelectContactsController.OnContactItemListener contactItemListener) {
        this.contactItemListener = contactItemListener;
    }
}
