/*
 * Lets the user pick members of a binder from a searchable list, in multiple-choice mode unless a
 * subclass overrides the hooks. onCreate unwraps the binder and the already-invited members from
 * the arguments, seeds mSelectUsers with those members and creates the presenter. onViewCreated
 * builds the toolbar, the chip layout and the list, then hands itself to the presenter, which
 * delivers rows through setListItems. The adapter reads mSelectUsers at bind time to draw checks
 * and highlights, and the action button is enabled only while the selection differs from the
 * invited set. Confirming posts the selection on EventBus and finishes the activity, while
 * presence is requested for the visible rows.
 */
package com.belrazo.mepsdk.chooser.selectmembers;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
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

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chooser.ISelectContactsController;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.mepsdk.widget.MXAddMemberLayout;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;
import com.belrazo.mepsdk.widget.MXNoDataView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

public class SelectMembersFragment extends MvpFragment<SelectMembersContract.Presenter> implements
        SelectMembersContract.View, View.OnClickListener, ISelectContactsController {

    public static final String TAG = "SelectMembersFragment";

    protected Toolbar mToolbar;
    protected ImageView mActionIv;
    /**
     * Current selection, shared by the adapter, the chip layout callbacks and isCodeChange; all
     * membership tests use BinderMember equality.
     */
    protected List<BinderMember> mSelectUsers = new ArrayList<>();
    protected MXNoDataView mNoContactsView;
    protected MembersAdapter mAdapter;
    private MXAddMemberLayout addMemberLayout;
    private RecyclerView membersRecyclerView;
    private MenuItem searchMenuItem;
    private BinderObject binderObject;
    private String searchQuery = "";
    private boolean isSearching = false;

    /**
     * The no-data view shows only when an adapter exists and has zero displayed rows; with no
     * adapter yet, the list is shown instead.
     */
    protected void checkListIsEmpty() {
        if (mAdapter != null && mAdapter.getItemCount() == 0) {
            mNoContactsView.setVisibility(View.VISIBLE);
            membersRecyclerView.setVisibility(View.GONE);
        } else {
            mNoContactsView.setVisibility(View.GONE);
            membersRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares the selection with a freshly rebuilt invited list: sizes first, then each selected
     * member must be contained. For example, invited {A,B} and selected {B,A} gives false because
     * order is ignored, while selected {A,C} gives true because C is missing. Invited entries
     * carry only an object id and an id, so a match depends on how BinderMember equality treats
     * those fields.
     */
    protected boolean isCodeChange() {
        List<BinderMember> invitedMembers = getInvitedMembers();
        if (invitedMembers.size() != mSelectUsers.size()) {
            return true;
        }
        for (BinderMember user : mSelectUsers) {
            if (!invitedMembers.contains(user)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTheme(R.style.MepMainTheme);
        Parcelable parcelable = getArguments().getParcelable("BinderObjectVO");
        // The binder arrives wrapped by Parceler; if the unwrapped value is not a BinderObjectVO,
        // binderObject stays null and null is passed to the presenter.
        Object parceled = Parcels.unwrap(parcelable);
        if (parceled instanceof BinderObjectVO) {
            this.binderObject = ((BinderObjectVO) parceled).toBinderObject();
        }
        // Starting the selection equal to the invited members makes isCodeChange false until the
        // user changes something, so the action button starts disabled.
        mSelectUsers.clear();
        List<BinderMember> invitedMembers = getInvitedMembers();
        mSelectUsers.addAll(invitedMembers);
        // The presenter is set up here before any view exists; it is attached to this fragment
        // only later, in onViewCreated.
        mPresenter = new SelectMembersPresenter();
        if (getArguments() != null) {
            mPresenter.setExcludeBots(getArguments().getBoolean("arg_contacts_exclude_bots", true)); // default exclude bot user
        }
        mPresenter.initialize(binderObject);
        mPresenter.setRetrieveGroupMember(needRetrieveGroupMember());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_members, container, false);
        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_channels, menu);

        // Create search functions
        searchMenuItem = menu.findItem(R.id.menu_item_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // Keeps the search field expanded and hides its magnifier icon and plate background, so
        // the field shows as plain text in the toolbar.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setVisibility(View.GONE);
        searchIcon.setImageDrawable(null);
        View searchPlate = searchView.findViewById(androidx.appcompat.R.id.search_plate);
        if (searchPlate != null) {
            searchPlate.setBackground(null);
        }
        searchView.setQueryHint(getString(R.string.Search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra; filtering is driven only by text changes.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke stores the query and refilters right away against the adapter's
                // full member list.
                SelectMembersFragment.this.searchQuery = newText;
                SelectMembersFragment.this.applySearchFilter();
                return true;
            }
        });
        searchMenuItem.setChecked(true);

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                // Expanding only switches filtering into search mode; the list stays as it was
                // until a query is typed.
                isSearching = true;
                showSearchView(isSearching);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                isSearching = false;
                // Collapsing clears the query and leaves search mode, so the refilter restores the
                // full member list.
                searchQuery = "";
                showSearchView(isSearching);
                return true;
            }
        });

        MenuItem actionItem = menu.findItem(R.id.menu_item_action);
        // The action item's custom view routes its clicks to this fragment's onClick. Its icon
        // state is set here as well, because updateActionButton has no effect while mActionIv is
        // still null.
        View actionView = actionItem.getActionView();
        if (actionView != null) {
            actionView.setOnClickListener(this);
            mActionIv = (ImageView) actionView.findViewById(R.id.iv_action);
            if (mActionIv != null) {
                mActionIv.setEnabled(isCodeChange());
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // handle close button click here
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar is inflated from a stub only when showToolbar allows it. The options menu,
        // and with it search and the action button, is requested only when a support action bar
        // results.
        if (showToolbar()) {
            ViewStub stub = view.findViewById(R.id.toolbar_stub);
            stub.setLayoutResource(R.layout.partial_select_members_app_bar);
            stub.inflate();
            mToolbar = view.findViewById(R.id.toolbar);
            // Set up the toolbar.
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                activity.setSupportActionBar(mToolbar);
                ActionBar supportActionBar = activity.getSupportActionBar();
                if (supportActionBar != null) {
                    supportActionBar.setDisplayHomeAsUpEnabled(true);
                    setHasOptionsMenu(true);
                }
            }
        }

        addMemberLayout = view.findViewById(R.id.rv_added_members);
        addMemberLayout.setOnContactsListener(new MXAddMemberLayout.onContactsListener() {
            @Override
            public void onDataChanged() {
            }
        });
        // In multiple mode the chip layout gets this fragment as its controller and receives each
        // pre-selected member as a checked contact, so its chips match mSelectUsers from the
        // start.
        if (getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
            addMemberLayout.setContactListController(this);
            if (mSelectUsers != null && !mSelectUsers.isEmpty()) {
                for (BinderMember binderMember : mSelectUsers) {
                    ContactInfo<UserObject> contactInfo = ContactInfo.wrap(binderMember);
                    contactInfo.setChecked(true);
                    addMemberLayout.onContactItemClick(contactInfo);
                }
            }
        }

        membersRecyclerView = view.findViewById(R.id.recyclerView);
        membersRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new MembersAdapter();
        membersRecyclerView.setAdapter(mAdapter);

        mNoContactsView = view.findViewById(R.id.no_data_view);
        // This has effect only if the menu's action icon already exists; onCreateOptionsMenu
        // applies the same state when it runs.
        updateActionButton();

        membersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Presence is queried once scrolling settles rather than on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    queryPresenceForVisibleItems();
                }
            }
        });

        // The presenter receives the view only after the adapter, the list and the no-data view
        // exist, because setListItems and the filter use them.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onClick(View v) {
        // Only the add action reacts, and only when the selection differs from the invited set;
        // otherwise the click is ignored and the screen stays open.
        if (v.getId() == R.id.action_view_add) {
            if (isCodeChange()) {
                // The event carries the whole current selection wrapped as ContactInfo, not just
                // the additions or removals.
                List<ContactInfo> list = new ArrayList<>();
                if (mSelectUsers != null && !mSelectUsers.isEmpty()) {
                    for (BinderMember user : mSelectUsers) {
                        list.add(ContactInfo.wrap(user));
                    }
                }
                ActionEvent event = new ActionEvent(list, 208);
                EventBus.getDefault().post(event);

                // remove select members UI
                getActivity().finish();
            }
        }
    }

    @Override
    public void setListItems(List<BinderMember> users) {
        // Remove myself from the list of users if showMyself() is false
        if (users != null) {
            // Removal goes through the iterator to avoid a concurrent modification error. It edits
            // the caller's list in place, and the adapter then keeps that same list object as
            // allMembers.
            Iterator<BinderMember> iterator = users.iterator();
            while (iterator.hasNext()) {
                BinderMember binderMember = iterator.next();
                if (binderMember.isMyself() && !showMyself()) {
                    iterator.remove();
                }
            }
        }
        mAdapter.setMembers(users);
        // Posting defers the presence query until the list has laid out the new rows, so the
        // visible positions refer to the new data.
        membersRecyclerView.post(() -> queryPresenceForVisibleItems());
    }

    /**
     * The flag is only logged; the filter itself reads isSearching and searchQuery, which the menu
     * callbacks set before calling this.
     */
    public void showSearchView(boolean show) {
        Log.i(TAG, "showSearchView show={}", show);
        if (getActivity() == null)
            return;

        applySearchFilter();
    }

    @Override
    public void notifyListItemsUpdate() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemRemoved(ContactInfo contactInfo) {
        // Called when a member is dropped from outside the list; the row checks and the action
        // button are brought back in line with the reduced selection.
        mSelectUsers.remove(contactInfo.getUserObject());
        mAdapter.notifyDataSetChanged();
        updateActionButton();
    }

    /**
     * Single mode replaces the selection with the tapped member. Multiple mode toggles membership
     * and forwards a ContactInfo whose checked flag tells the chip layout whether the member was
     * added or removed. Any other mode ignores the tap.
     */
    protected void onListItemClick(BinderMember member) {
        switch (getChoiceMode()) {
            case ListView.CHOICE_MODE_SINGLE:
                mSelectUsers.clear();
                mSelectUsers.add(member);
                mAdapter.notifyDataSetChanged();
                updateActionButton();
                break;
            case ListView.CHOICE_MODE_MULTIPLE:
                ContactInfo<UserObject> contactInfo = ContactInfo.wrap(member);
                if (mSelectUsers.contains(member)) {
                    mSelectUsers.remove(member);
                    contactInfo.setChecked(false);
                } else {
                    mSelectUsers.add(member);
                    contactInfo.setChecked(true);
                }
                addMemberLayout.onContactItemClick(contactInfo);
                mAdapter.notifyDataSetChanged();
                updateActionButton();
                break;
        }
    }

    @Override
    public void inviteViaEmail(String email) {
    }

    @Override
    public void inviteViaPhoneNum(String phoneNumber) {
    }

    /**
     * Subclass hooks: by default the list includes the current user, shows the toolbar, does not
     * ask for group members and allows multiple choice.
     */
    protected boolean showMyself() {
        return true;
    }

    protected boolean showToolbar() {
        return true;
    }

    protected boolean needRetrieveGroupMember() {
        return false;
    }

    protected int getChoiceMode() {
        return ListView.CHOICE_MODE_MULTIPLE;
    }

    @Override
    public void setOnContactItemListener(OnContactItemListener listener) {

    }

    @Override
    public List<ContactInfo> getSelectedMembers() {
        return null;
    }

    @Override
    public void addEmptyBottomToList(boolean addEmptyItem) {
    }

    /**
     * Re-evaluated after every selection change, so the icon turns disabled again when the user
     * undoes all changes.
     */
    private void updateActionButton() {
        if (mActionIv != null) {
            mActionIv.setEnabled(isCodeChange());
        }
    }

    /**
     * allMembers is the last list the presenter delivered (the same object, not a copy), and
     * displayedMembers is the filtered copy whose positions the RecyclerView and the presence
     * query index.
     */
    class MembersAdapter extends RecyclerView.Adapter<MemberViewHolder> {

        private List<BinderMember> displayedMembers = new ArrayList<>();
        private List<BinderMember> allMembers = new ArrayList<>();

        @NonNull
        @Override
        public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(getActivity()).inflate(R.layout.mep_people_list_item, parent, false);
            return new MemberViewHolder(root);
        }

        public List<BinderMember> getDisplayedMembers() {
            return displayedMembers;
        }

        @Override
        public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
            BinderMember member = displayedMembers.get(position);
            member.isExternalUser();
            boolean userPresenceEnabled = FeatureConfig.isUserPresenceEnabled();
            boolean showOOOOnly = FeatureConfig.isShowOOOOnly();
            // The presence ring is drawn only when presence is enabled, out-of-office-only mode is
            // off, and the member is not a bot.
            boolean isUserPresenceEnabled = userPresenceEnabled && !showOOOOnly && !member.isBot();
            MXCoverViewHelper.loadAvatar(holder.avatarView, member, isUserPresenceEnabled);

            holder.titleView.setText(UserNameUtil.getDisplayName(member, binderObject));
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(MEPUIUtil.getSubtitle(member));
            holder.externalIndicator.setVisibility(MEPUIUtil.canShowExternalBadge(member) ? View.VISIBLE : View.GONE);

            holder.pendingIcon.setVisibility(View.GONE);
            // In multiple mode a checkbox reflects membership in mSelectUsers; in single mode the
            // checkbox is hidden and a tick marks the chosen member.
            switch (getChoiceMode()) {
                case ListView.CHOICE_MODE_MULTIPLE:
                    holder.checkBox.setVisibility(getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE ? View.VISIBLE : View.GONE);
                    holder.checkBox.setChecked(mSelectUsers.contains(member));
                    break;
                case ListView.CHOICE_MODE_SINGLE:
                    holder.checkBox.setVisibility(View.GONE);
                    holder.tickIcon.setVisibility(mSelectUsers.contains(member) ? View.VISIBLE : View.GONE);
                    break;
                default:
                    holder.checkBox.setVisibility(View.GONE);
                    holder.tickIcon.setVisibility(View.GONE);
                    break;
            }

            // Selected rows use the branding color with alpha 26 of 255, about 10% opacity; other
            // rows are reset to white. Both branches are needed because holders are recycled.
            if (mSelectUsers.contains(member)) {
                holder.itemView.setBackgroundColor(OrgBranding.getInstance().getBrandingColor());
                holder.itemView.getBackground().setAlpha(26);
            } else {
                holder.itemView.setBackgroundColor(Color.WHITE);
            }

            // Tag and listener are rebound each time, so a recycled row reports the member it
            // currently shows.
            holder.itemView.setTag(member);
            holder.itemView.setOnClickListener(v -> {
                BinderMember user = (BinderMember) v.getTag();
                onListItemClick(user);
            });
        }

        @Override
        public int getItemCount() {
            return displayedMembers.size();
        }

        public void setMembers(List<BinderMember> members) {
            allMembers = members;
            filterMembers();
        }

        /**
         * In search mode with a non-empty query, a member is kept if its display name, display
         * email, email or phone number contains the query, ignoring case; for example, "ann"
         * matches the name "Joanne". Outside search mode every member is shown. The adapter is
         * refreshed in every case.
         */
        private void filterMembers() {
            if (isSearching) {
                if (!TextUtils.isEmpty(searchQuery)) {
                    displayedMembers.clear();
                    for (BinderMember member : allMembers) {
                        if (UserNameUtil.getDisplayName(member).toLowerCase().contains(searchQuery.toLowerCase()) ||
                                (!TextUtils.isEmpty(member.getDisplayEmail()) && member.getDisplayEmail().toLowerCase().contains(searchQuery.toLowerCase())) ||
                                (!TextUtils.isEmpty(member.getEmail()) && member.getEmail().toLowerCase().contains(searchQuery.toLowerCase())) ||
                                (!TextUtils.isEmpty(member.getPhoneNum()) && member.getPhoneNum().toLowerCase().contains(searchQuery.toLowerCase()))) {
                            displayedMembers.add(member);
                        }
                    }
                    checkListIsEmpty();
                } else {
                    // An empty query while searching hides both the list and the no-data view,
                    // leaving displayedMembers as it was but not visible.
                    membersRecyclerView.setVisibility(View.GONE);
                    if (mNoContactsView != null) {
                        mNoContactsView.setVisibility(View.GONE);
                    }
                }
            } else {
                displayedMembers.clear();
                displayedMembers.addAll(allMembers);
                checkListIsEmpty();
            }
            notifyDataSetChanged();
        }
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {

        ImageView externalIndicator;
        TextView titleView;
        TextView subtitleView;
        ImageView pendingIcon;
        MXCoverView avatarView;
        ImageView tickIcon;
        CheckBox checkBox;

        public MemberViewHolder(@NonNull View itemView) {
            super(itemView);
            externalIndicator = itemView.findViewById(R.id.external_indicator);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            avatarView = itemView.findViewById(R.id.user_avatar);
            pendingIcon = itemView.findViewById(R.id.iv_status_pending);
            tickIcon = itemView.findViewById(R.id.iv_tick);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * Builds a half-open range from the first visible row to one past the last. For example,
     * visible rows 3 to 9 give subList(3, 10), which is 7 members. With no visible rows, or a
     * layout manager that is not linear, last becomes 0 and nothing is queried. The query is also
     * skipped when the range would run past the displayed list.
     */
    private void queryPresenceForVisibleItems() {
        if (mAdapter == null || membersRecyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = membersRecyclerView.getLayoutManager();
        int firstPos = -1;
        int lastPos = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstPos = linearLayoutManager.findFirstVisibleItemPosition();
            lastPos = linearLayoutManager.findLastVisibleItemPosition();
        }
        List<BinderMember> members = mAdapter.getDisplayedMembers();
        if (firstPos < 0) {
            firstPos = 0;
        }
        lastPos = lastPos + 1;
        if (lastPos <= 0 || lastPos > members.size()) {
            return;
        }
        Log.d(TAG, "queryPresence firstPos = {} lastPos = {}", firstPos, lastPos);
        // subList is a view backed by displayedMembers, not a copy, so later filtering changes
        // what the presenter would see if it kept the list.
        List<BinderMember> binderMemberList = members.subList(firstPos, lastPos);
        if (mPresenter != null) {
            mPresenter.queryPresenceStatus(binderMemberList);
        }
    }

    private void applySearchFilter() {
        mAdapter.filterMembers();
    }

    /**
     * Rebuilds the invited set from the Parceler-wrapped argument on every call, producing new
     * BinderMember objects that hold only the object id and id. Entries that are not UserObjectVO
     * are skipped, and a missing key or an empty list yields an empty result.
     */
    private List<BinderMember> getInvitedMembers() {
        List invited = null;
        List<BinderMember> existingMembers = new ArrayList<>();
        if (getArguments().containsKey("extra_invited_members")) {
            Parcelable parcelable = super.getArguments()
                    .getParcelable("extra_invited_members");
            Object object = Parcels.unwrap(parcelable);
            invited = (List) object;
        }
        if (invited != null && !invited.isEmpty()) {
            Iterator iterator = invited.iterator();
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                if (obj instanceof UserObjectVO) {
                    UserObjectVO vo = (UserObjectVO) obj;
                    UserObject userObject = vo.toUserObject();
                    BinderMember member = new BinderMember();
                    member.setObjectId(userObject.getObjectId());
                    member.setId(userObject.getId());
                    existingMembers.add(member);
                }
            }
        }
        return existingMembers;
    }
}
