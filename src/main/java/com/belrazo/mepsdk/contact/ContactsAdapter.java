/*
 * Feeds a RecyclerView of people and teams. Users are kept in contacts and teams in teamContacts,
 * and updateDataChange merges them into showContacts, the list that is actually bound. In search
 * mode with a keyword, only teams whose name contains it are kept; the merge is sorted by name
 * when any team exists; and trailing teams are dropped while more pages may load. Each rebuild
 * reports the shown list to Listener and refreshes the whole view. A footer row after the last
 * entry shows the load-more spinner and an optional bottom space, and choice mode 1 turns rows
 * into checkable items.
 */
package com.belrazo.mepsdk.contact;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String logTag = ContactsAdapter.class.getName();
    private Context context;
    private Listener listener;
    private OnItemClickListener itemClickListener;
    private List<MepContact> contacts = new ArrayList<>();
    /**
     * Rebuilt from contacts and teamContacts by updateDataChange; within this class, only
     * addContactToTop edits it directly.
     */
    private List<MepContact> showContacts = new ArrayList<>();
    private List<MepContact> teamContacts = new ArrayList<>();
    /**
     * A value of 1 enables checkbox selection; any other value, including the default -1, makes
     * rows plain clickable items.
     */
    private int choiceMode = -1;
    private boolean searchModel = false;
    /**
     * True while more pages may arrive; it shows the footer spinner and makes sortWithTeams drop
     * trailing teams.
     */
    private boolean loadMore;
    /**
     * Used only to filter teams during search; setting it does not rebuild the list.
     */
    private String keyword = "";
    private boolean showBottomEmptySpace = false;

    private String from;

    final static int VIEW_NORMAL_TYPE = 2;
    final static int VIEW_LOAD_MORE_TYPE = 4;

    public ContactsAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isEmpty() {
        return showContacts == null || showContacts.isEmpty();
    }

    public void setSearchModel(boolean searchModel) {
        this.searchModel = searchModel;
    }

    public boolean isSearchModel() {
        return searchModel;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setTeamList(List<MepContact> teamsList) {
        teamContacts.clear();
        teamContacts.addAll(teamsList);
        updateDataChange();
    }

    public void addTeams(List<MepContact> teamsList){
        teamContacts.addAll(teamsList);
        updateDataChange();
    }

    public void removeTeams(List<MepContact> teamsList){
        teamContacts.removeAll(teamsList);
        updateDataChange();
    }

    /**
     * Unlike setTeamList, this does not rebuild the list; call update() afterwards for the change
     * to show.
     */
    public void clearTeamList(){
        teamContacts.clear();
    }

    /**
     * Does not rebuild the list, so the new contacts are not shown until updateDataChange runs,
     * for example through update() or a team change.
     */
    public void setMyContacts(List<MepContact> contactsList) {
        contacts.clear();
        contacts.addAll(contactsList);
    }

    public void clearContactsList() {
        if (contacts != null) {
            contacts.clear();
        }
    }

    /**
     * Inserts straight into the shown list. The next rebuild replaces showContacts from contacts
     * and teamContacts, so the entry survives only if it is also held there.
     */
    public void addContactToTop(MepContact contact) {
        if (showContacts.size() >= 1) {
            showContacts.add(0, contact);
        } else {
            showContacts.add(contact);
        }
        notifyDataSetChanged();
    }

    /**
     * Search results are re-sorted by name, ignoring case. Otherwise new contacts keep their
     * append order, unless teams are present, in which case the rebuild sorts them anyway.
     */
    public void addContacts(List<MepContact> contacts, boolean isSearch) {
        this.contacts.addAll(contacts);
        if (isSearch) {
            Collections.sort(this.contacts,
                    (lhs, rhs) -> lhs.getName().compareToIgnoreCase(rhs.getName()));
        }
        updateDataChange();
    }

    /**
     * Removal uses MepContact equality, so entries must match by equals and not merely by name.
     */
    public void removeContacts(List<MepContact> contacts) {
        this.contacts.removeAll(contacts);
        updateDataChange();
    }

    public interface Listener {
        void onDataChanged(List<MepContact> contactItems);
        void onViewBound(ContactViewHolder holder, MepContact user);
    }

    /**
     * Callbacks for checkbox mode: checkCurrentUsersNum returning true blocks a new selection,
     * while onItemSelected and checkUsersNumLimitation run after each toggle.
     */
    public interface OnItemClickListener {
        void onItemClick(MepContact item);
        void onItemSelected(MepContact item, boolean checked);
        boolean checkCurrentUsersNum();
        boolean checkUsersNumLimitation(Object contact, boolean isUserChecked);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Read when a view holder is created, so set it before rows are first laid out; holders
     * created earlier keep their old checkbox width.
     */
    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setIsFrom(String from){
        this.from = from;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_LOAD_MORE_TYPE) {
            View view = LayoutInflater.from(context).inflate(R.layout.mep_contacts_load_more, parent, false);
            return new LoadMoreViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.mep_people_list_item, parent, false);
        return new ContactViewHolder(view, listener);
    }

    /**
     * The last position is always the footer; for example, with 3 contacts the count is 4 and
     * position 3 is the load-more row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return VIEW_LOAD_MORE_TYPE;
        }
        return VIEW_NORMAL_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            loadMoreViewHolder.progressBar.setVisibility(loadMore? View.VISIBLE : View.GONE);
            loadMoreViewHolder.emptySpace.setVisibility(showBottomEmptySpace? View.VISIBLE : View.GONE);
        } else {
            ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
            MepContact user = showContacts.get(position);

            // Disabled entries are dimmed to 30% opacity, and enabled ones are reset to full
            // opacity because holders are recycled.
            if(user.isEnable()){
                contactViewHolder.avatar.setAlpha(1.0f);
                contactViewHolder.titleView.setAlpha(1.0f);
                contactViewHolder.subtitleView.setAlpha(1.0f);
            }else{
                contactViewHolder.avatar.setAlpha(0.3f);
                contactViewHolder.titleView.setAlpha(0.3f);
                contactViewHolder.subtitleView.setAlpha(0.3f);
            }

            // In choice mode the row background shows the branding color only for an entry that is
            // both checked and enabled, and white otherwise.
            boolean showCheckBox = choiceMode == 1;
            if (showCheckBox) {
                contactViewHolder.checkBox.setChecked(user.isUserChecked());
                if(user.isUserChecked() && user.isEnable()){
                    contactViewHolder.rootView.setBackgroundColor(OrgBranding.getInstance().getBrandingColor());
                    contactViewHolder.rootView.getBackground().setAlpha(26); // 26 = 255 * 10%
                }else{
                    contactViewHolder.rootView.setBackgroundColor(Color.WHITE);
                }

                // The listener is set on every bind because a recycled holder would otherwise keep
                // the previous entry's handler.
                contactViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!user.isEnable()){
                            return;
                        }

                        // Only checking is gated by checkCurrentUsersNum; unchecking an enabled
                        // entry always proceeds.
                        if (!user.isUserChecked() && itemClickListener != null) {
                            //noinspection RedundantIfStatement
                            if (itemClickListener.checkCurrentUsersNum()) {
                                return;
                            }
                        }
                        // The flag is toggled first, then this row is redrawn and the new state
                        // reported, so callbacks see the updated flag.
                        user.setUserChecked(!user.isUserChecked());
                        notifyItemChanged(position);

                        if(itemClickListener != null) {
                            itemClickListener.onItemSelected(user, user.isUserChecked());
                        }
                        if (itemClickListener != null) {
                            itemClickListener.checkUsersNumLimitation(user, user.isUserChecked());
                        }
                    }
                });
            } else {
                contactViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!user.isEnable()){
                            return;
                        }

                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(user);
                        }
                    }
                });
            }

            // Users get a display name, external badge, presence-aware avatar and subtitle; teams
            // get a name, plural member count and team cover, with the badge hidden.
            EntityBase userObject = user.getUserObject();
            if (userObject instanceof UserObject) {
                UserObject userObj = (UserObject) userObject;
                contactViewHolder.titleView.setText(UserNameUtil.getDisplayName(userObj));
                contactViewHolder.externalIndicator.setVisibility(MEPUIUtil.canShowExternalBadge(userObj) ? View.VISIBLE : View.GONE);

                // Presence on the avatar requires the feature to be on, out-of-office-only mode to
                // be off, and the user not to be a bot.
                boolean showPresence = FeatureConfig.isUserPresenceEnabled() && !FeatureConfig.isShowOOOOnly() && !userObj.isBot();
                MXCoverViewHelper.loadAvatar(contactViewHolder.avatar, userObj, showPresence);
                contactViewHolder.subtitleView.setText(MEPUIUtil.getSubtitle(userObj));
            } else if (userObject instanceof UserTeam) {
                UserTeam userTeam = (UserTeam) userObject;
                contactViewHolder.titleView.setText(userTeam.getName());
                contactViewHolder.subtitleView.setText(context.getResources().getQuantityString(R.plurals.x_Members, userTeam.getMemberCount(), userTeam.getMemberCount()));
                contactViewHolder.externalIndicator.setVisibility(View.GONE);
                MXCoverViewHelper.loadTeamCover(contactViewHolder.avatar, userTeam);
            }

            // The pending icon and subtitle visibility are reset on each bind, since a recycled
            // holder may still carry them from another row; onViewBound below can change them
            // again.
            if (contactViewHolder.pendingStatus != null) {
                contactViewHolder.pendingStatus.setVisibility(View.GONE);
            }
            contactViewHolder.subtitleView.setVisibility(View.VISIBLE);
            contactViewHolder.checkBox.setEnabled(user.isEnable());

            // Runs last so the caller's per-row changes override the defaults set above.
            if (listener != null) {
                listener.onViewBound(contactViewHolder, user);
            }
        }
    }

    /**
     * No footer is added when the list is empty, so an empty list shows zero rows; otherwise there
     * is one extra row for the footer.
     */
    @Override
    public int getItemCount() {
        return showContacts.size() == 0? 0 : (showContacts.size() + 1);
    }

    public void update() {
        updateDataChange();
    }

    /**
     * Only the footer row is refreshed.
     */
    public void showBottomEmptySpace(boolean show) {
        showBottomEmptySpace = show;
        notifyItemChanged(getItemCount() - 1);
    }

    public void showLoadMore(boolean isLoadMore) {
        Log.d(logTag, "showLoadMore isLoadMore = {}", isLoadMore);
        // Rebuilds only on a real change, since the flag affects both the footer and which
        // trailing teams are kept.
        if (loadMore != isLoadMore) {
            loadMore = isLoadMore;
            updateDataChange();
        }
    }

    public void updateDataChange() {
        Log.d(logTag, "updateDataChange");
        List<MepContact> showList = new ArrayList<>();
        List<MepContact> list;
        // Works on a copy, so contacts keeps its own order and never gains team entries.
        list = new ArrayList<>(contacts);
        if(!teamContacts.isEmpty()) {
            // An empty keyword in search mode keeps every team, the same as outside search.
            if (isSearchModel() && !TextUtils.isEmpty(keyword)) {
                for (MepContact contact: teamContacts) {
                    if (StringUtils.containsIgnoreCase(contact.getName(), keyword)) {
                        list.add(contact);
                    }
                }
            } else {
                list.addAll(teamContacts);
            }
            // Sorting happens only when teams exist; a list of users only keeps the order it has
            // in contacts.
            sortWithTeams(list);
        }
        if (!list.isEmpty()) {
            showList.addAll(list);
        }
        // A new list object is assigned, so a list returned earlier by getShowContacts is not
        // updated by later rebuilds.
        showContacts = showList;
        if (listener != null) {
            listener.onDataChanged(showList);
        }
        notifyDataSetChanged();
    }

    // sort with teams
    private void sortWithTeams(List<MepContact> contacts) {
        // Turns each entry's cache on just for the sort and off again afterwards; the sort is by
        // name, ignoring case.
        Log.d(logTag, "sortWithTeams start");
        for (MepContact contact: contacts) {
            contact.setEnableCache(true);
        }
        Collections.sort(contacts,
                (lhs, rhs) -> lhs.getName().compareToIgnoreCase(rhs.getName()));
        // While more pages are pending, teams sorted after the last loaded user are removed:
        // walking from the end, teams are collected until the first user is reached. For example,
        // Ann (user), Bob (team), Cy (user), Dan (team), Eve (team) loses Dan and Eve but keeps
        // Bob.
        if (loadMore) {
            List<MepContact> teamList = new ArrayList<>();
            for (int i = contacts.size() - 1; i >= 0; --i) {
                MepContact contact = contacts.get(i);
                if (contact.getUserObject() instanceof UserTeam) {
                    teamList.add(contact);
                } else {
                    break;
                }
            }
            contacts.removeAll(teamList);
        }
        for (MepContact contact: contacts) {
            contact.setEnableCache(false);
        }
        Log.d(logTag, "sortWithTeams end");
    }

    public List<MepContact> getShowContacts() {
        return this.showContacts;
    }

    public List<MepContact> getTeamContacts() {
        return this.teamContacts;
    }

    /**
     * Holds one row's views; its checkbox width is fixed at creation from choiceMode.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout rootView;
        TextView titleView;
        TextView subtitleView;
        MXCoverView avatar;
        ImageView externalIndicator;
        CheckBox checkBox;
        ImageView pendingStatus;
        final Listener listener;
        ViewStub extra;

        public ContactViewHolder(View itemView, Listener listener) {
            super(itemView);
            this.listener = listener;
            rootView = itemView.findViewById(R.id.rootview);
            externalIndicator = itemView.findViewById(R.id.external_indicator);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            avatar = itemView.findViewById(R.id.user_avatar);
            checkBox = itemView.findViewById(R.id.checkbox);
            checkBox.setVisibility(View.VISIBLE);
            pendingStatus = itemView.findViewById(R.id.iv_status_pending);
            extra = itemView.findViewById(R.id.extra);

            // Outside choice mode the checkbox stays visible but has zero width, so it takes no
            // space.
            boolean showCheckBox = choiceMode == 1;
            if (showCheckBox) {
                ViewGroup.LayoutParams lp = checkBox.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                checkBox.setWidth(0);
            }
        }
    }

    /**
     * Footer row holding the paging spinner and an optional spacer toggled by
     * showBottomEmptySpace.
     */
    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private View emptySpace;

        public LoadMoreViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.load_more_progress);
            emptySpace = view.findViewById(R.id.empty_space);
        }
    }
}
