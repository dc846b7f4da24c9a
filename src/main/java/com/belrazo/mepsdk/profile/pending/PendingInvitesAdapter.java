/*
 * Lists pending conversations in a RecyclerView, with an optional title row and a resend button on
 * each row. allBinders holds every pending conversation and showBinders holds what is displayed;
 * the inner Filter builds a fresh list from allBinders, adds a placeholder UserBinder at index 0
 * as the header when hideHeader is off, and swaps it into showBinders. search and setUserBinders
 * run that filter, while the add and delete methods edit the lists directly and notify at once.
 * resendStatus keeps a per-conversation resend state that bindResendState turns into the button's
 * look, and each change redraws the list 200 ms later. Counts go out through the action listener's
 * showPendingUI.
 */
package com.belrazo.mepsdk.profile.pending;

import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.RelationManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientDelegate;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PendingInvitesAdapter extends RecyclerView.Adapter<PendingInvitesAdapter.ItemViewHolder> {
    /**
     * Guards the filtered list built in performFiltering, which Filter runs on a worker thread,
     * against publishResults on the main thread.
     */
    protected final Object lock = new Object();
    /**
     * Created lazily by getFilter, so one filter instance is reused for every search.
     */
    protected Filter resultFilter;
    private List<BizGroupMember> groupMembers;
    private List<UserBinder> allBinders = new ArrayList<>();
    private List<UserBinder> showBinders = new ArrayList<>();

    /**
     * Read by matchesFilter and publishResults when the filter runs, rather than the constraint
     * handed to the Filter.
     */
    private String searchText;
    private boolean hideHeader;
    private PendingInvitesFragment.PendingConversationActionListener actionListener;
    private OnEditNameListener editNameListener;

    public static final int RESEND_READY = 0;
    public static final int RESEND_PROCEEDING = 1;
    public static final int RESEND_FAILED = 2;
    public static final int RESEND_DONE = 3;

    /**
     * Only RESEND_PROCEEDING and RESEND_DONE are stored; a missing entry is read as RESEND_READY.
     */
    private Map<UserBinder, Integer> resendStatus = new HashMap<>();

    interface OnEditNameListener {
        void onEditNameClick(BinderMember member);
    }

    public void addPendingConversatons(List<UserBinder> pendingChats) {
        // New conversations go to index 0 of both lists without running the filter, so the current
        // search text is not applied to them.
        allBinders.addAll(0, pendingChats);
        showBinders.addAll(0, pendingChats);
        notifyDataSetChanged();
        if (actionListener != null) {
            actionListener.showPendingUI(allBinders.size(), false);
        }
    }

    public void deletePendingConversatons(List<UserBinder> pendingChats) {
        boolean dataChanged = false;
        // Matches by binder id rather than by object identity, so a different UserBinder instance
        // with the same id also removes the entry.
        for (Iterator<UserBinder> iter = allBinders.iterator(); iter.hasNext(); ) {
            UserBinder binder = iter.next();
            for (UserBinder toDelete : pendingChats) {
                if (binder.getBinderId().equals(toDelete.getBinderId())) {
                    dataChanged = true;
                    iter.remove();
                }
            }
        }

        if (dataChanged) {
            // After a deletion the displayed list is a plain copy of allBinders, with no header
            // row and no search applied, until the next search.
            showBinders.clear();
            showBinders.addAll(allBinders);
            notifyDataSetChanged();
            if (actionListener != null) {
                actionListener.showPendingUI(allBinders.size(), false);
            }
        }
    }

    public Filter getFilter() {
        if (resultFilter == null) {
            resultFilter = new PendingInvitesFilter();
        }
        return resultFilter;
    }

    @Override
    public int getItemCount() {
        return showBinders != null ? showBinders.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the header placeholder: a UserBinder with an empty id while headers are shown;
        // every other row is type 2.
        return (TextUtils.isEmpty(showBinders.get(position).getId()) && !hideHeader) ? 1 : 2;
    }

    public List<UserBinder> getShowBinders() {
        return showBinders;
    }

    public void search(String searchText, boolean hideHeader) {
        this.searchText = searchText;
        this.hideHeader = hideHeader;

        Filter filter = getFilter();
        if (filter != null) {
            // Filter.filter runs the work asynchronously, so showBinders and the item count change
            // only when publishResults runs later.
            filter.filter(this.searchText);
        }
    }

    public void setGroupMembers(List<BizGroupMember> groupMembers) {
        this.groupMembers = groupMembers;
    }

    public void setOnEditNameListener(OnEditNameListener listener) {
        this.editNameListener = listener;
    }

    public void setPendingCoversationActionListener(PendingInvitesFragment.PendingConversationActionListener listener) {
        this.actionListener = listener;
    }

    public void setUserBinders(List<UserBinder> userBinders) {
        // The caller's list becomes allBinders itself, and the filter runs again with the header
        // turned back on.
        this.allBinders = userBinders;
        search(searchText, false);
    }

    public void updateResendStatus(final UserBinder binder, int status) {
        // RESEND_READY and RESEND_FAILED both remove the entry, so a failed resend shows the same
        // enabled Resend Invite button as a fresh row.
        if (status == RESEND_PROCEEDING || status == RESEND_DONE) {
            resendStatus.put(binder, status);
        } else {
            resendStatus.remove(binder);
        }
        // The Handler is bound to the calling thread's Looper, so this needs a thread that has
        // one; the redraw happens 200 ms later rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 200);
    }

    protected boolean matchesFilter(UserBinder binder) {
        // An empty search matches everything; otherwise a binder with no display title never
        // matches.
        if (TextUtils.isEmpty(searchText)) return true;
        String title = BinderUtil.getDisplayTitle(binder);
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        // Case-insensitive substring test under English locale rules, so searching "ali" matches
        // the title "Alice Chen".
        boolean match = title.toLowerCase(Locale.ENGLISH)
                .contains(searchText.toLowerCase(Locale.ENGLISH));

        return match;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The header row uses the title layout and needs no data binding.
        if (getItemViewType(position) == 1) {
            return;
        }

        final UserBinder binder = showBinders.get(position);
        final String title = BinderUtil.getDisplayTitle(binder);
        holder.title.setText(title);

        final BinderMember myself = RelationManager.findClientMember(binder);
        // The subtitle shows when the invitation was sent, read from the current user's own member
        // entry in the binder.
        String sub = ApplicationDelegate.getString(R.string.Last_invitation_sent_x, DateFormatUtil.formatMMMddyyyy(myself.getInvitedTime()));
        holder.subtitle.setText(sub);
        holder.resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.resend(binder);
                }
            }
        });

        bindResendState(holder, binder);
        if (BinderUtil.isSocialConversation(binder)) {
            UserRelation relation = MEPCoreManager.getInstance().getRelationManager().findRelation(binder);
            if (relation != null && relation.getStatus() != 200) {
                isActiveMember(relation.getUserId());
            }
        }
        MEPCoreManager.getInstance().getGroupManager().getGroupObject().isDisableClientFromEditingNameAndContactInfo();
        holder.moreButton.setVisibility(View.GONE);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == 1 ? LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_pending_invites_title, parent, false) :
                LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_pending_conversation, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        return holder;
    }

    private void bindResendState(ItemViewHolder holder, UserBinder binder) {
        MEPClientDelegate.OnResendInvitationListener listener =
                ((MEPClientDelegateImpl) MEPClient.getClientDelegate()).getResendInvitationListener();

        // The whole resend group is hidden when the client delegate has no resend listener
        // registered.
        holder.resendGroup.setVisibility(listener == null ? View.GONE : View.VISIBLE);

        // Maps the stored state to the row: PROCEEDING shows the spinner and hides the button,
        // DONE shows a disabled Sent button, and anything else shows an enabled Resend Invite
        // button.
        Integer state = resendStatus.get(binder);
        if (state == null) {
            state = RESEND_READY;
        } else if (state == RESEND_READY) {
            resendStatus.remove(binder);
        }
        holder.resendProgress.setVisibility(state == RESEND_PROCEEDING ? View.VISIBLE : View.GONE);
        holder.resendButton.setVisibility(state == RESEND_PROCEEDING ? View.GONE : View.VISIBLE);
        holder.resendButton.setText(state == RESEND_DONE ? R.string.Sent : R.string.Resend_Invite);
        holder.resendButton.setEnabled(state != RESEND_DONE);
    }

    private boolean isActiveMember(String userId) {
        if (groupMembers != null && !groupMembers.isEmpty()) {
            // Only the first member with this user id decides
            for (BizGroupMember member : groupMembers) {
                if (member.getUserId().equals(userId)) {
                    return member.getStatus() == 40;
                }
            }
        }
        return false;
    }

    class PendingInvitesFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<UserBinder> filtered = new ArrayList<>();
            // A non-empty constraint only selects this branch; the actual match test reads the
            // searchText field through matchesFilter.
            if (constraint != null && constraint.length() != 0) {
                synchronized (lock) {
                    filtered.clear();
                    for (int i = 0; i < allBinders.size(); i++) {
                        UserBinder binder = allBinders.get(i);
                        if (matchesFilter(binder)) {
                            filtered.add(binder);
                        }
                    }
                }
            } else {
                synchronized (lock) {
                    // With an empty search and hideHeader set, nothing is shown at all.
                    if (hideHeader) {
                        filtered.clear();
                    } else {
                        filtered.clear();
                        filtered.addAll(allBinders);
                    }
                }
            }
            // The header counts as a row: three pending conversations with no search give four
            // items and results.count 4.
            if (filtered.size() > 0 && !hideHeader) {
                filtered.add(0, new UserBinder());
            }
            // results.values is a new list; publishResults makes it the displayed list and
            // notifies.
            results.values = filtered;
            results.count = filtered.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            synchronized (lock) {
                showBinders = (List<UserBinder>) results.values;
                notifyDataSetChanged();
                if (actionListener != null) {
                    // The second argument is true only when nothing is shown while a search text
                    // is set.
                    actionListener.showPendingUI(results.count, results.count == 0 && !TextUtils.isEmpty(searchText));
                }
            }
        }

    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView subtitle;
        private BrandingTextView resendButton;
        private final ViewGroup resendGroup;
        private ProgressBar resendProgress;
        private BrandingImageButton moreButton;

        /**
         * Header rows never read these fields, because onBindViewHolder returns before touching
         * them for view type 1.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.pending_conversation_title);
            subtitle = (TextView) itemView.findViewById(R.id.pending_conversation_subtitle);
            resendButton = (BrandingTextView) itemView.findViewById(R.id.tv_resend);
            resendGroup = (ViewGroup) itemView.findViewById(R.id.group_resend);
            resendProgress = (ProgressBar) itemView.findViewById(R.id.pb_resend);
            moreButton = (BrandingImageButton) itemView.findViewById(R.id.pending_invites_more);
        }
    }
}
