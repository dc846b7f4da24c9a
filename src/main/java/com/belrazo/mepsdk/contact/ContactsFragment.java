/*
 * Shows a paged list of users and teams in a RecyclerView, loaded and searched through a
 * ContactListContract presenter that calls back into this fragment's notify and set methods. A
 * contactType bit mask (1 internal users, 2 clients, 4 teams) decides which fetch or search calls
 * run and which adapter list is kept. The filter screen, returned through onActivityResult,
 * replaces that mask. Typed searches are debounced through a Handler message. Presence is
 * requested for the visible rows whenever scrolling stops and after each full list load. The
 * presenter is created in onCreate, bound in onCreateViewLazy after the views are found, unbound
 * in onDestroyView and released in onDestroy, so the view-touching callbacks expect the lazy view
 * to exist.
 */
package com.belrazo.mepsdk.contact;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Observable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.LazyFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.provision.SendInvitationActivity;
import com.belrazo.mepsdk.util.MepAppUtil;
import com.belrazo.mepsdk.widget.MXNoDataView;
import com.belrazo.util.Log;

import icepick.Icepick;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The controller hooks below (checkCurrentUsersNum, checkExistingList, checkUsersNumLimitation,
 * getChoiceMode, onItemSelected, onViewBound) return false or -1 or do nothing in this class;
 * callers still invoke them on every list that passes through.
 */
public class ContactsFragment extends LazyFragment implements IContactListController, ContactsAdapter.OnItemClickListener,
        ContactListContract.View, View.OnClickListener, ContactsAdapter.Listener {
    public static final String TAG = "ContactsFragment";
    /**
     * Minimum gap in milliseconds between two reload() runs that actually load. A call within 5000
     * ms of the previous load's start returns early, unless lastLoadTime has been reset to 0.
     */
    public static final long LOAD_DATA_INTERVAL = 5000;
    /**
     * The message id that search() posts with an 800 ms delay. Each new search removes any pending
     * one, so only the last keyword typed within that window reaches searchByKeyword.
     */
    public static final int HANDLE_MSG_SEARCH = 200;

    protected RecyclerView recyclerView;
    protected MXNoDataView noDataView;
    protected TextView emailView;
    protected TextView subtitleView;
    private View progressView;
    protected ContactListContract.Presenter presenter;
    /**
     * Start time of the last reload in ms. 0 means the next reload is not throttled; filter
     * changes and leaving search mode set it back to 0.
     */
    private long lastLoadTime = 0;
    /**
     * Current search text. searchByKeyword does nothing while it is empty, and leaving search mode
     * resets it to "".
     */
    private String keyword = "";
    /**
     * True while the search UI is shown. It gates the second half of search(), and at the bottom
     * of the list it chooses loadSearchNextPage over loadNextPage.
     */
    protected boolean searchModel;
    protected View searchEmptyLayout;
    private View searchEmailLayout;
    private TextView inviteTextView;
    protected TextView inviteClientView;
    protected TextView inviteInternalUserView;
    protected TextView emptyTitleView;
    /**
     * Set by the scroll listener for any non-idle state and cleared on idle. While it is true,
     * notifyPresenceUpdated skips its redraw.
     */
    private boolean isScrolling = false;
    /**
     * Passed unchanged to every fetch, search and next-page call; nothing in this class changes it
     * or includeSuspended.
     */
    protected boolean includeInactive = false;
    protected boolean includeSuspended = true;
    /**
     * Set only through setLoadMoreEnable. Reaching the last row requests another page only while
     * it is true.
     */
    private boolean loadMoreEnabled = true;
    /**
     * Selection returned by the filter screen, using the same bit values as contactType. 7 means
     * unfiltered; 5, 4 and 2 each select a label in updateFilterView.
     */
    private int filterType = 7;
    public ContactsAdapter mAdapter;
    private String openFrom;
    private ConstraintLayout filterLayout;
    private TextView filterTextView;
    protected View filterView;
    private TextView filterCountView;
    private TextView resultCountView;
    /**
     * Matched in onActivityResult to recognise the filter screen's result.
     */
    public static final int REQUEST_CODE_FOR_FILTER = 100;
    /**
     * Cache of wrapped teams from the last setTeamListItems call. While it is non-empty,
     * loadTeamList reuses it instead of fetching from the server.
     */
    private List<MepContact> teamContacts = new ArrayList<>();
    /**
     * Set from the filter result. It is passed to fetchRelationContacts and search, and when
     * contactType is 2 it stops notifyNewInviteContactsAdded from inserting rows.
     */
    private boolean availableClientOnly = false;
    // Bit flags: 1 internal users, 2 clients, 4 teams; 7 means all
    protected int contactType = 7;
    /**
     * Computed once in onCreate and only handed to the filter screen in the filter bundle.
     */
    private boolean userPresenceEnabled = true;
    /**
     * Redraws every row when either of the two global presence fields changes. It is added in
     * onCreateViewLazy after mAdapter exists and removed in onDestroyView, so it does not outlive
     * the view.
     */
    private Observable.OnPropertyChangedCallback presenceCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            if (sender == MEPClientInternal.getUserPresenceField() ||
                    sender == MEPClientInternal.getShowOOOOnlyField()) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The no-argument Handler runs on the looper of the thread that creates the fragment, so the
     * debounced searchByKeyword runs there too.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLE_MSG_SEARCH) {
                searchByKeyword();
            }
        }
    };

    /**
     * True only for text that starts with '+' followed by nothing but digits. For example
     * "+4412345" matches, while "4412345" and "+44 12" do not, and a lone "+" matches. Null or
     * empty text returns false before the regex is built.
     */
    public static boolean isPhoneNums(String phoneNums) {
        if (TextUtils.isEmpty(phoneNums)) {
            return false;
        }
        // The pattern is compiled again on every call.
        final String PHONE_NUMS_PATTERN = "^[+][0-9]*";
        Pattern pattern = Pattern.compile(PHONE_NUMS_PATTERN);
        Matcher matcher = pattern.matcher(phoneNums);
        return matcher.matches();
    }

    /**
     * False when there are no arguments or the invite_type key is absent; otherwise it compares
     * the stored int with 21. isInviteType24 does the same with 24.
     */
    private boolean isInviteType21() {
        return getArguments() != null && getArguments().containsKey("invite_type") &&
                getArguments().getInt("invite_type", 0) == 21;
    }

    private boolean isInviteType24() {
        return getArguments() != null && getArguments().containsKey("invite_type") &&
                getArguments().getInt("invite_type", 0) == 24;
    }

    private boolean isPrivateMeetingEnabled() {
        if (getArguments() != null) {
            return getArguments().getBoolean("invite_enable_private_meeting", false);
        }
        return false;
    }

    private boolean isFromDirectConversation() {
        if (getArguments() != null) {
            return getArguments().getBoolean("is_from_direct_conversation", false);
        }
        return false;
    }

    /**
     * Both the per-screen argument and the global enable_invite_email flag must be true; without
     * arguments the result is false.
     */
    private boolean isEmailInviteEnabled() {
        if (getArguments() != null) {
            boolean globalConfig = Flaggr.getInstance().isEnabled(R.bool.enable_invite_email);
            return getArguments().getBoolean("invite_support_email", false) && globalConfig;
        }
        return false;
    }

    /**
     * True when the invite type is not 21, not 24 and not one of the contact-list types 7, 22, 23
     * or 5. With no arguments the type is 0, so the result is true. The invite buttons in
     * onCreateViewLazy are shown only in this case.
     */
    private boolean isDefaultInviteType() {
        return !isInviteType21() && !isContactListType() && !isInviteType24();
    }


    @Override
    public boolean checkCurrentUsersNum() {
        return false;
    }

    /**
     * Receives every wrapped list (added contacts, full contact lists and the team cache) before
     * the adapter does.
     */
    public void checkExistingList(List<MepContact> contactList) {

    }

    @Override
    public boolean checkUsersNumLimitation(Object selectedItem, boolean isChecked) {
        return false;
    }

    /**
     * Handed to mAdapter.setChoiceMode when the adapter is built.
     */
    public int getChoiceMode() {
        return -1;
    }

    @Override
    public void onItemSelected(MepContact contact, boolean isSelected) {

    }

    @Override
    public void onViewBound(ContactsAdapter.ContactViewHolder holder, MepContact contact) {

    }


    /**
     * Team data comes either from the server, delivered later through setTeamListItems, or from
     * the teamContacts cache. Once a non-empty list has arrived, later reloads reuse it without
     * fetching.
     */
    private void loadTeamList() {
        if(teamContacts.isEmpty()) {
            Log.d(TAG, "loadTeamList from server");
            presenter.fetchTeamList();
        } else {
            Log.d(TAG, "loadTeamList set local");
            if(mAdapter != null) {
                mAdapter.setTeamList(teamContacts);
            }
        }
    }

    /**
     * Collects the UserObjects in the visible rows and asks the presenter for their presence. It
     * does nothing when the adapter or list is missing or the list is not on screen.
     */
    private void queryPresence() {
        if (mAdapter == null || recyclerView == null || !recyclerView.isShown()) {
            Log.d(TAG, "queryPresence mRecyclerView.isShown() = {}", recyclerView.isShown());

            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Both positions stay -1 when the layout manager is not linear; the lastPos < 0 check
        // below then ends the call.
        int firstPos = -1, lastPos = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstPos = linearLayoutManager.findFirstVisibleItemPosition();
            lastPos = linearLayoutManager.findLastVisibleItemPosition();
        }

        List<MepContact> contacts = mAdapter.getShowContacts();
        // An empty list reports -1 as the first visible position; it is clamped to 0 so subList
        // gets a valid start.
        if (firstPos < 0) {
            firstPos = 0;
        }
        // A last position beyond the adapter's shown list ends the call, so subList is never asked
        // for indexes past its size.
        if (lastPos < 0 || lastPos > contacts.size()) {
            return;
        }
        Log.d(TAG, "queryPresence firstPos = {} lastPos = {}", firstPos, lastPos);
        List<MepContact> showContacts = contacts.subList(firstPos, lastPos);

        // Team rows carry no UserObject, so only user rows are queried.
        List<UserObject> queryList = new ArrayList<>();
        for (MepContact showContact : showContacts) {
            EntityBase entityBase = showContact.getUserObject();
            if (entityBase instanceof UserObject) {
                queryList.add((UserObject) entityBase);
            }
        }
        if (presenter != null) {
            presenter.queryPresence(queryList);
        }
    }

    /**
     * Runs after the debounce delay or from the error dialog's Retry button. It passes the keyword
     * to the adapter, then picks a server search type from contactType or refreshes the adapter
     * locally.
     */
    private void searchByKeyword() {
        Log.i(TAG, "searchByKeyword keyword = " + keyword);
        if (presenter == null || TextUtils.isEmpty(keyword)) {
            return;
        }

        if (mAdapter != null) {
            mAdapter.setKeyword(keyword);
        }

        boolean needQuery = false;
        ContactType searchType = ContactType.ALL;
        // When the mask is not 7, a set team bit keeps the team list and clears the contact list;
        // otherwise the team list is cleared. The user bits then choose the search: 1 alone gives
        // INTERNAL, 2 alone gives EXTERNAL, and both give ALL. For example, mask 5 (1|4) clears
        // contacts and searches INTERNAL. Mask 4 sets neither user bit, so no server query runs
        // and mAdapter.update() refreshes with the keyword.
        if (contactType != 7) {
            if ((contactType & 4) != 0) {
                if (mAdapter != null) {
                    mAdapter.clearContactsList();
                }
            } else {
                if (mAdapter != null) {
                    mAdapter.clearTeamList();
                }
            }
            if (((contactType & 1) != 0) && ((contactType & 2) == 0)) {
                searchType = ContactType.INTERNAL;
                needQuery = true;
            } else if (((contactType & 1) == 0) && ((contactType & 2) != 0)) {
                searchType = ContactType.EXTERNAL;
                needQuery = true;
            } else if (((contactType & 1) != 0) && ((contactType & 2) != 0)) {
                needQuery = true;
            }
        } else {
            needQuery = true;
        }

        if (needQuery) {
            presenter.search(keyword, includeInactive, includeSuspended, searchType, availableClientOnly);
        } else {
            if (mAdapter != null) {
                mAdapter.update();
            }
        }
    }

    /**
     * Shows the no-data view instead of the list when the adapter has no items; the search-empty
     * layout is hidden either way. It runs on every adapter onChanged, after setListItems and
     * after setLoadMoreEnable, and it shows the list when mAdapter is null.
     */
    protected void checkListIsEmpty() {
        if (mAdapter != null && mAdapter.getItemCount() == 0) {
            searchEmptyLayout.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            searchEmptyLayout.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Invite types 7, 22, 23 and 5 count as plain contact-list screens; any other value, including
     * the default 0, does not.
     */
    protected boolean isContactListType() {
        int type = getInviteType();
        if (type == 7 || type == 22
                || type == 23 || type == 5) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean isNeedToRegisterKeyboardListener() {
        return true;
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the filter bar and sets its label and style from filterType. 7 keeps the neutral
     * style. 5, 4 and 2 switch to the branded active style with a count of "1"; type 2 is labelled
     * by availableClientOnly. Any other value leaves the label unchanged and uses the neutral
     * style.
     */
    protected void updateFilterView() {
        boolean isFilter = false;
        setFilterVisible(true);
        if (filterType == 7) {
            isFilter = false;
            resultCountView.setText(R.string.All_contacts);
        } else if (filterType == 5) {
            resultCountView.setText(R.string.internal);
            isFilter = true;
        } else if (filterType == 4) {
            resultCountView.setText(R.string.Teams);
            isFilter = true;
        } else if(filterType == 2) {
            if(availableClientOnly) {
                resultCountView.setText(R.string.Available_clients);
            } else {
                resultCountView.setText(R.string.All_clients);
            }
            isFilter = true;
        }

        if (isFilter) {
            filterTextView.setTextColor(OrgBranding.getInstance().getBrandingColor());
            filterCountView.setTextColor(OrgBranding.getInstance().getBrandingColor());
            filterCountView.setVisibility(View.VISIBLE);
            filterCountView.setText("1");
            // Compound drawables come in the order start/left, top, end/right, bottom, so index 2
            // is the icon after the text.
            Drawable[] drawables = filterTextView.getCompoundDrawables();
            Drawable bg = ApplicationDelegate.getDrawable(R.drawable.search_filter_active_bg);
            bg.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            filterLayout.setBackground(bg);
            if (drawables != null) {
                Drawable drawable = drawables[2];
                if (drawable != null) {
                    int iconWidth = ApplicationDelegate.getDimen(R.dimen.dimen_12);
                    // Bounds are set by hand because setCompoundDrawables uses the drawable's
                    // existing bounds rather than its intrinsic size.
                    drawable.setBounds(0, 0, iconWidth, iconWidth);
                    drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                    filterTextView.setCompoundDrawables(null, null, drawable, null);
                }
            }
        } else {
            filterTextView.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon3_60));
            Drawable bg = ApplicationDelegate.getDrawable(R.drawable.ic_filter);
            // Clears any branding tint, so the neutral icon does not keep the active colour.
            bg.setColorFilter(null);
            int iconWidth = ApplicationDelegate.getDimen(R.dimen.dimen_12);
            bg.setBounds(0, 0, iconWidth, iconWidth);
            filterTextView.setCompoundDrawables(null, null, bg, null);
            filterCountView.setVisibility(View.GONE);
            filterLayout.setBackground(null);
        }
    }

    /**
     * Null or empty input still produces an empty list, which is passed through checkExistingList
     * and to the adapter together with removeNotExisting.
     */
    @Override
    public void notifyContactsAdded(List<? extends UserObject> contacts, boolean removeNotExisting) {
        List<MepContact> list = new ArrayList<>();
        if(contacts != null && !contacts.isEmpty()) {
            for (UserObject contact : contacts) {
                list.add(MepContact.wrap(contact));
            }
        }
        checkExistingList(list);

        if (mAdapter != null) {
            mAdapter.addContacts(list, removeNotExisting);
        }
    }

    /**
     * Contacts are wrapped the same way as in notifyContactsAdded before the adapter removes them.
     */
    @Override
    public void notifyContactsDeleted(List<? extends UserObject> contacts) {
        List<MepContact> list = new ArrayList<>();
        if(contacts != null && !contacts.isEmpty()) {
            for (UserObject contact : contacts) {
                list.add(MepContact.wrap(contact));
            }
        }
        if (mAdapter != null) {
            mAdapter.removeContacts(list);
        }
    }

    /**
     * Only asks the adapter to rebuild its rows; the updated list itself is not used here.
     * notifyTeamsUpdated below does the same.
     */
    @Override
    public void notifyContactsUpdated(List<? extends UserObject> contacts) {
        if (mAdapter != null) {
            mAdapter.update();
        }
    }

    /**
     * Puts a newly invited user at the top only when the user's kind matches a bit in contactType.
     * For example, with mask 5 an external user is not added. With mask 2 and the
     * available-clients filter, nothing is added at all.
     */
    @Override
    public void notifyNewInviteContactsAdded(UserObject contact) {
        if (contactType == 2 && availableClientOnly) {
            return;
        }
        if ((contact.isInternalUser() && ((contactType & 1) != 0))
                || (contact.isExternalUser() && ((contactType & 2) != 0))) {
            if (mAdapter != null) {
                mAdapter.addContactToTop(MepContact.wrap(contact));
            }
        }
    }

    /**
     * Updates that arrive mid-scroll are dropped. When scrolling reaches idle, queryPresence asks
     * for the visible rows again.
     */
    @Override
    public void notifyPresenceUpdated(List<? extends UserObject> contacts) {
        Log.i(TAG, "notifyPresenceUpdated mIsScrolling = " + isScrolling);
        if (mAdapter != null && !isScrolling) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies each result's status onto every shown UserObject with the same userId, comparing
     * every shown row with every result, and then redraws. Unlike notifyPresenceUpdated, it does
     * not check isScrolling.
     */
    @Override
    public void notifyPresenceUpdatedForSearchResult(Collection<PresenceInteractor.PresenceData> contacts) {
        Log.i(TAG, "mIsSearchModel = {}, notifyPresenceUpdatedForSearchResult = {} ", searchModel, contacts);
        if (mAdapter != null) {
            List<MepContact> showContacts = mAdapter.getShowContacts();
            for (MepContact item : showContacts) {
                for (PresenceInteractor.PresenceData contact : contacts) {
                    EntityBase entityBase = item.getUserObject();
                    if(entityBase instanceof UserObject) {
                        UserObject contactObject = (UserObject) entityBase;
                        if (contact.userId.equals(contactObject.getUserId())) {
                            contactObject.setPresenceStatus(contact.status);
                        }
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each team is wrapped and added straight to the adapter. notifyTeamsDeleted below follows the
     * same path for removal.
     */
    @Override
    public void notifyTeamsAdded(List<UserTeam> teams) {
        List<MepContact> list = new ArrayList<>();
        for (UserTeam team : teams) {
            list.add(MepContact.wrap(team));
        }
        if (mAdapter != null) {
            mAdapter.addTeams(list);
        }
    }

    @Override
    public void notifyTeamsDeleted(List<UserTeam> teams) {
        List<MepContact> list = new ArrayList<>();
        for (UserTeam team : teams) {
            list.add(MepContact.wrap(team));
        }
        if (mAdapter != null) {
            mAdapter.removeTeams(list);
        }
    }

    @Override
    public void notifyTeamsUpdated(List<UserTeam> teams) {
        if (mAdapter != null) {
            mAdapter.update();
        }
    }

    /**
     * Only an OK result for REQUEST_CODE_FOR_FILTER is handled. filterType and availableClientOnly
     * must be set before updateFilterView reads them, and contactType must be set before reload
     * branches on it. lastLoadTime is zeroed so the new filter loads at once instead of being
     * throttled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FOR_FILTER
                && resultCode == Activity.RESULT_OK) {
            filterType = data.getExtras().getInt("contact_filter_type");
            availableClientOnly = data.getExtras().getBoolean("contact_filter_available_client", false);
            updateFilterView();

            contactType = filterType;
            lastLoadTime = 0;
            setEmptyView(false);
            reload();
        }
    }

    /**
     * The two invite buttons open the invitation screen with true for an internal user and false
     * for a client, in direct or group form depending on the is_from_direct_conversation argument.
     * The filter bar opens ContactsFilterFragment inside MXStackActivity with the current filter
     * state; its answer returns through onActivityResult with REQUEST_CODE_FOR_FILTER.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_invite_client) {
            if (isFromDirectConversation()) {
                startActivity(SendInvitationActivity.getStartIntentForDirectConversation(getContext(), false));
            } else {
                startActivity(SendInvitationActivity.getStartIntentForGroupConversation(getContext(), false));
            }
        } else if (view.getId() == R.id.tv_invite_internal_user) {
            if (isFromDirectConversation()) {
                startActivity(SendInvitationActivity.getStartIntentForDirectConversation(getContext(), true));
            } else {
                startActivity(SendInvitationActivity.getStartIntentForGroupConversation(getContext(), true));
            }
        } else if (view.getId() == R.id.filter_layout) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("contact_filter_type", filterType);
            bundle.putBoolean("contact_filter_available_client", availableClientOnly);
            bundle.putBoolean("is_User_Presence_Enabled", userPresenceEnabled);
            UIDevice.showAdaptiveUIForResult(getActivity(),
                    this, REQUEST_CODE_FOR_FILTER,
                    MXStackActivity.class,
                    ContactsFilterFragment.class.getName(), bundle);
        }

    }

    /**
     * User rows open the user profile and team rows open the team profile; rows for deleted teams
     * are ignored.
     */
    @Override
    public void onItemClick(MepContact contact) {
        EntityBase entityBase = contact.getUserObject();
        if(entityBase instanceof UserObject) {
            openUserProfile((UserObject) entityBase);
        } else if(entityBase instanceof UserTeam) {
            UserTeam team = ((UserTeam) entityBase);
            if(!team.isDeleted()) {
                openTeamProfile(team);
            }
        }
    }

    /**
     * Restores Icepick-saved state before anything reads it. Presence counts as enabled only when
     * the feature is on and the show-only option is off.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
        Log.i(TAG, "onCreate mKeyword = " + keyword + " mIsSearchModel = " + searchModel);
        boolean showOOOOnlyEnabled = FeatureConfig.isShowOOOOnly();
        userPresenceEnabled = FeatureConfig.isUserPresenceEnabled() && !showOOOOnlyEnabled;
        if (getArguments() != null) {
            // Bundle.getInt returns 0 for a missing key, so arguments without contact_type replace
            // the default 7 with 0. In that case reload requests no contacts and no teams.
            contactType = getArguments().getInt("contact_type");
            openFrom = getArguments().getString("arg_open_from", "");
        }
        // The presenter exists from here on, before any view, so setUserVisibleHint and reload can
        // reach it even before the lazy view is built.
        presenter = new ContactListPresenterImpl();
        presenter.initialize(null);
    }

    /**
     * Builds the lazy view, wires the adapter, scroll listener, invite buttons, presence callbacks
     * and filter bar, then binds the presenter and loads the first page.
     */
    @Override
    protected void onCreateViewLazy(@Nullable Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        super.setContentView(R.layout.mep_fragment_contacts);

        Log.i(TAG, "onCreateViewLazy mKeyword = " + keyword + " mIsSearchModel = " + searchModel);
        recyclerView = (RecyclerView) super.findViewById(R.id.contact_recycleview);
        // With no item animator, the frequent full notifyDataSetChanged refreshes from presence
        // updates redraw without animation.
        recyclerView.setItemAnimator(null);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new ContactsAdapter(getActivity(), this);
        mAdapter.setChoiceMode(getChoiceMode());
        if (!TextUtils.isEmpty(openFrom)) {
            mAdapter.setIsFrom(openFrom);
        }
        mAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(mAdapter);
        // Any scroll state change hides the keyboard. On idle, if the last visible row is the last
        // item (for example row 39 of 40), the next page is requested while loading more is
        // enabled, in search or normal form, and the footer follows loadMoreEnabled. Presence is
        // then requested for the rows now visible.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                UIDevice.hideSoftKeyboard(getActivity());
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isScrolling = false;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int lastVisibleItemPosition = -1;
                    if (layoutManager instanceof LinearLayoutManager) {
                        lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }
                    Log.d(TAG, "SCROLL_STATE_IDLE lastPosition = {} itemCount = {}", lastVisibleItemPosition, recyclerView.getLayoutManager().getItemCount());
                    // Scrolled to the last item: load the next page
                    if (lastVisibleItemPosition == (recyclerView.getLayoutManager().getItemCount() - 1)) {
                        if (presenter != null) {
                            if(loadMoreEnabled) {
                                Log.d(TAG, "loadNextPage isLoadMoreEnable = " + loadMoreEnabled);
                                if (searchModel) {
                                    presenter.loadSearchNextPage(keyword, ContactsFragment.this.includeInactive);
                                } else {
                                    presenter.loadNextPage(ContactsFragment.this.includeInactive);
                                }
                            }
                        }
                        if (mAdapter != null) {
                            mAdapter.showLoadMore(loadMoreEnabled);
                        }
                    }
                    queryPresence();
                } else {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mAdapter.update();

        noDataView = (MXNoDataView) super.findViewById(R.id.no_data_contacts);
        progressView = super.findViewById(R.id.progressbar_contacts);
        // Sets the default empty-state text; search and filter changes overwrite it later through
        // setEmptyView.
        setEmptyView(false);

        inviteTextView = (TextView) super.findViewById(R.id.invite_text);
        inviteTextView.setText("+" + getString(R.string.INVITE));
        inviteTextView.setOnClickListener(this);

        emailView = (TextView) super.findViewById(R.id.tv_email);
        searchEmailLayout = super.findViewById(R.id.layout_search_email);

        subtitleView = (TextView) super.findViewById(R.id.tv_subtitle);
        searchEmptyLayout = super.findViewById(R.id.layout_search_empty);

        // Client users never see the invite buttons. Each button also needs the matching invite
        // permission, its contactType bit and the default invite type.
        UserObject currentUser = MyProfileInteractorImpl.getInstance().getCurrentUser();
        boolean isClient = currentUser.isExternalUser();
        boolean hasDefaultInviteType = isDefaultInviteType();
        Log.d(TAG, "onCreateViewLazy: ignored={}", hasDefaultInviteType);

        boolean internal = MEPClientInternal.canInviteInternal() &&
                ((contactType & 1) != 0) &&
                hasDefaultInviteType &&
                !isClient;
        boolean client = MEPClientInternal.canInviteClient() &&
                ((contactType & 2) != 0) &&
                hasDefaultInviteType &&
                !isClient;

        inviteClientView = (TextView) super.findViewById(R.id.tv_invite_client);
        inviteClientView.setVisibility(client ? View.VISIBLE : View.GONE);
        inviteClientView.setOnClickListener(this);

        inviteInternalUserView = (TextView) super.findViewById(R.id.tv_invite_internal_user);
        inviteInternalUserView.setVisibility(internal ? View.VISIBLE : View.GONE);
        inviteInternalUserView.setOnClickListener(this);

        emptyTitleView = (TextView) super.findViewById(R.id.tv_empty_title);

        // Both global presence fields share one callback; onDestroyView removes both
        // registrations.
        MEPClientInternal.getUserPresenceField().addOnPropertyChangedCallback(presenceCallback);
        MEPClientInternal.getShowOOOOnlyField().addOnPropertyChangedCallback(presenceCallback);

        // The observer is registered only after noDataView, recyclerView and searchEmptyLayout are
        // found, because checkListIsEmpty touches all three.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                checkListIsEmpty();
            }
        });

        filterView = super.findViewById(R.id.contact_filter);
        filterTextView = (TextView) super.findViewById(R.id.tv_filter);
        filterLayout = (ConstraintLayout) super.findViewById(R.id.filter_layout);
        filterLayout.setOnClickListener(this);
        filterCountView = (TextView) super.findViewById(R.id.tv_filter_count);
        resultCountView = (TextView) super.findViewById(R.id.tv_result_count);
        // Runs after the filter views are looked up, since updateFilterView writes to every one of
        // them.
        updateFilterView();

        // The presenter is bound before reload so its results can reach this view. lastLoadTime is
        // still 0 on first creation, so this load is not throttled.
        presenter.onViewCreate(this);
        reload();
    }

    /**
     * Only in search mode, with email invites enabled, private meetings off and a non-empty typed
     * email, does it hide the invite-by-email row. It hides the row when a shown user's email
     * equals the typed text exactly, including case, and shows it otherwise.
     */
    @Override
    public void onDataChanged(List<MepContact> data) {
        if (searchEmailLayout != null && emailView != null) {
            String email = emailView.getText().toString();
            if (TextUtils.isEmpty(email) || !searchModel || !isEmailInviteEnabled() || isPrivateMeetingEnabled()) {
                return;
            }

            boolean isEmailExist = false;
            for (MepContact item : data) {
                EntityBase entityBase = item.getUserObject();
                if (entityBase instanceof UserObject) {
                    if (((UserObject) entityBase).getEmail().equals(email)) {
                        isEmailExist = true;
                        break;
                    }
                }
            }
            if (isEmailExist) {
                searchEmailLayout.setVisibility(View.GONE);
            } else {
                searchEmailLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The presenter is nulled after cleanup, so any later reload logs a warning and returns.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    /**
     * Unbinds the presenter from the view but keeps it, so a re-created view can bind the same
     * presenter again. It also removes both presence callbacks added in onCreateViewLazy.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        MEPClientInternal.getUserPresenceField().removeOnPropertyChangedCallback(presenceCallback);
        MEPClientInternal.getShowOOOOnlyField().removeOnPropertyChangedCallback(presenceCallback);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume mKeyword = " + keyword + " mIsSearchModel = " + searchModel);
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        Log.i(TAG, "onResumeLazy mKeyword = " + keyword + " mIsSearchModel = " + searchModel);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Icepick writes its state before the superclass adds its own.
        Icepick.saveInstanceState(this, outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts a fresh load of the current mask's data. It is throttled to one load per
     * LOAD_DATA_INTERVAL measured from the previous start: a call 3000 ms after a load is ignored,
     * one 6000 ms after runs.
     */
    @Override
    public void reload() {
        if (presenter == null) {
            Log.w(TAG, "reload: presenter not initialized!");
            return;
        }
        long curTime = System.currentTimeMillis();
        if (lastLoadTime != 0 && curTime - lastLoadTime < LOAD_DATA_INTERVAL) {
            return;
        }
        lastLoadTime = curTime;

        // Loading more stays off until the presenter turns it back on; both adapter lists are
        // emptied and the view returns to the top, so the new results replace the old ones.
        setLoadMoreEnable(false);
        if (mAdapter != null) {
            mAdapter.clearTeamList();
            mAdapter.clearContactsList();
        }
        recyclerView.scrollToPosition(0);

        Log.d(TAG, "reload mSupportContactType = {}", contactType);
        // Mask 7 loads teams plus ALL contacts. Otherwise teams load when bit 4 is set, and the
        // user bits choose INTERNAL, relation contacts (client-only, honouring
        // availableClientOnly) or ALL. For example, mask 6 (2|4) loads teams plus relation
        // contacts.
        if (contactType == 7) {
            loadTeamList();
            presenter.fetchContacts(ContactType.ALL, includeInactive, includeSuspended);
        } else {
            if((contactType & 4) != 0) {
                loadTeamList();
            }
            if (((contactType & 1) != 0) && ((contactType & 2) == 0)) {
                presenter.fetchContacts(ContactType.INTERNAL, includeInactive, includeSuspended);
            } else if (((contactType & 1) == 0) && ((contactType & 2) != 0)) {
                presenter.fetchRelationContacts(includeInactive, includeSuspended, availableClientOnly);
            } else if (((contactType & 1) != 0) && ((contactType & 2) != 0)) {
                presenter.fetchContacts(ContactType.ALL, includeInactive, includeSuspended);
            }
        }
    }

    /**
     * Always refreshes the invite row for the typed text. A '+' number, when the group allows
     * phone sign-up, gets the phone subtitle, and the invite is enabled only for a valid E.164
     * number. Any other text is checked as an email. Outside search mode it stops there. In search
     * mode it clears contacts, hides every pane and schedules searchByKeyword in 800 ms. An empty
     * keyword still clears the list, and the delayed search then returns without querying.
     */
    public void search(String keyword) {
        Log.i(TAG, "search keyword = " + keyword);
        if (emailView != null) {
            emailView.setText(keyword);
            boolean enableSms = MEPCoreManager.getInstance().getGroupManager().getGroupObject().enablePhoneNumberSignUp();
            if (isPhoneNums(keyword) && enableSms) {
                subtitleView.setText(R.string.Type_phone_number_to_invite);
                inviteTextView.setEnabled(MepAppUtil.isValidE164PhoneNumber(keyword));
            } else {
                boolean isValid = StringUtils.isValidEmail(keyword);
                inviteTextView.setEnabled(isValid);
                subtitleView.setText(R.string.Type_email_to_invite);
            }
        }
        // Uses the same conditions as onDataChanged: non-empty text, search mode, email invite
        // enabled and no private meeting. This line expects the view to exist, because
        // searchEmailLayout is not null-checked.
        searchEmailLayout.setVisibility(!TextUtils.isEmpty(keyword) && searchModel && isEmailInviteEnabled() && !isPrivateMeetingEnabled() ? View.VISIBLE : View.GONE);
        if (!searchModel) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.clearContactsList();
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
        if (searchEmptyLayout != null) {
            searchEmptyLayout.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }

        this.keyword = keyword;
        mHandler.removeMessages(HANDLE_MSG_SEARCH);
        mHandler.sendEmptyMessageDelayed(HANDLE_MSG_SEARCH, 800);
    }

    /**
     * Picks the empty-state text by priority: search, then opening from social, then an active
     * filter, then the default. The default invite hint is shown only to an org admin when user
     * creation is not disabled and no internal identity provider id is set; otherwise the title
     * and info are blanked.
     */
    public void setEmptyView(boolean isSearch) {
        if (isSearch) {
            noDataView.setTitle(ApplicationDelegate.getString(R.string.No_Matches_Found));
            noDataView.setInfo(ApplicationDelegate.getString(R.string.There_are_no_users_with_the_name_email_or_phone_number_you_ve_entered));
        } else if (TextUtils.equals(openFrom, "open_from_social")) {
            noDataView.setTitle(ApplicationDelegate.getString(R.string.No_Clients_Added_Yet));
            noDataView.setInfo(ApplicationDelegate.getString(R.string.You_can_optionally_connect_via_social_when_inviting_a_new_client));
        } else if (filterType != 7) {
            noDataView.setTitle(ApplicationDelegate.getString(R.string.No_Matches_Found));
            noDataView.setInfo(ApplicationDelegate.getString(R.string.Change_your_filters_settings_to_see_more_contacts));
        } else {
            noDataView.setTitle(ApplicationDelegate.getString(R.string.Add_Contacts));
            boolean canInviteInternal = !MEPCoreManager.getInstance().getGroupManager().getGroupObject().disableCreateUserCreation()
                    && MyProfileInteractorImpl.getInstance().getCurrentUser().isOrgAdmin()
                    && TextUtils.isEmpty(MEPCoreManager.getInstance().getGroupManager().getSsoOption().internalIdpId);

            if (!MEPCoreManager.getInstance().getGroupManager().getGroupObject().disableCreateUserCreation()) {
                MEPCoreManager.getInstance().getACLManager().canCreateRelation();
            }
            if (!canInviteInternal) {
                noDataView.setTitle("");
                noDataView.setInfo("");
            } else {
                noDataView.setInfo(ApplicationDelegate.getString(R.string.Click_to_invite_people_to_join));
            }
        }
    }

    /**
     * Replaces the whole contact list with the wrapped items; null or empty input gives an empty
     * list and the no-data view.
     */
    @Override
    public void setListItems(List<? extends UserObject> items) {
        Log.d(TAG, "setListItems data size = " + (items != null ? items.size() : 0));
        List<MepContact> list = new ArrayList<>();
        if(items != null && !items.isEmpty()) {
            for (UserObject contact : items) {
                list.add(MepContact.wrap(contact));
            }
        }
        checkExistingList(list);
        if (mAdapter != null) {
            mAdapter.setMyContacts(list);
            mAdapter.update();
        }
        checkListIsEmpty();

        // Posted so it runs after the list has laid out the new rows and the visible positions
        // reflect them.
        recyclerView.post(() -> queryPresence());
    }

    /**
     * Stores the flag that the scroll listener checks and updates the footer. An empty adapter
     * then flips to the no-data view through checkListIsEmpty.
     */
    @Override
    public void setLoadMoreEnable(boolean isLoadMoreEnable) {
        this.loadMoreEnabled = isLoadMoreEnable;
        if (mAdapter != null) {
            mAdapter.showLoadMore(isLoadMoreEnable);
        }
        checkListIsEmpty();
    }

    /**
     * Replaces the team cache in place; the adapter receives that same list object.
     */
    @Override
    public void setTeamListItems(List<UserTeam> items) {
        Log.d(TAG, "setTeamListItems teams size = " + (items != null ? items.size() : 0));
        teamContacts.clear();
        for (UserTeam team : items) {
            teamContacts.add(MepContact.wrap(team));
        }
        checkExistingList(teamContacts);
        if(mAdapter != null) {
            mAdapter.setTeamList(teamContacts);
        }
    }

    /**
     * When the page is hidden, the presenter leaves search mode, but this fragment's searchModel
     * and keyword are kept. When it becomes visible, it reloads, subject to the 5000 ms throttle.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (presenter != null) {
                presenter.setSearchModel(false);
            }
        } else {
            if (presenter != null) {
                reload();
            }
        }
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Error code 3000 gets the no-connection text; every other code gets the generic one. Retry
     * reruns searchByKeyword with the stored keyword.
     */
    @Override
    public void showSearchErrorMsg(int errorCode, String errorMsg) {
        UIDevice.hideSoftKeyboard(getActivity());
        progressView.setVisibility(View.GONE);
        BrandingAlertDialog.Builder dlg = new BrandingAlertDialog.Builder(getActivity());
        if (errorCode == 3000) {
            dlg.setTitle(R.string.No_Internet_Connection);
            dlg.setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
        } else {
            dlg.setTitle(R.string.Something_went_wrong);
            dlg.setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        }
        dlg.setNegativeButton(R.string.Dismiss, null);
        dlg.setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                searchByKeyword();
            }
        }).show();
    }

    /**
     * Entering search hides the filter bar and the list until results arrive. Leaving search
     * clears the keyword and the throttle and reloads the full list. It does nothing once the
     * fragment is detached from its activity.
     */
    public void showSearchView(boolean isSearch) {
        Log.i(TAG, "showSearchView show={}", isSearch);
        if (getActivity() == null) {
            return;
        }
        setEmptyView(isSearch);
        searchModel = isSearch;
        if (mAdapter != null) {
            mAdapter.setSearchModel(isSearch);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        setFilterVisible(!isSearch);
        if (presenter != null) {
            presenter.setSearchModel(isSearch);
        }
        if (!isSearch) {
            lastLoadTime = 0;
            keyword = "";
            reload();
        }
    }

    private void openUserProfile(UserObject contact) {
        if (contact == null) {
            return;
        }
        startActivity(ProfileDetailsActivity.getStartIntent(getActivity(), contact));
    }

    private void openTeamProfile(UserTeam team) {
        if(team == null) {
            return;
        }
        startActivity(TeamProfileDetailsActivity.getStartIntent(getActivity(), team));
    }

    /**
     * Returns 0 when there are no arguments or no invite_type key.
     */
    private int getInviteType() {
        int type = 0;
        if (getArguments() == null) {
            return type;
        }
        return getArguments().getInt("invite_type", 0);
    }

    /**
     * Does nothing before the lazy view has found filterView.
     */
    protected void setFilterVisible(boolean visible) {
        if (filterView != null) {
            filterView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
