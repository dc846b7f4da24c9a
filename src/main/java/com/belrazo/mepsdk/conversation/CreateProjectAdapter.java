/*
 * Builds the create-project screen as a RecyclerView list. Position 0 is a topic field, position 1
 * is an add-members row, and positions 2 onward are the invited contacts, each with a remove icon.
 * The adapter keeps a reference to the list it was given, so additions and removals here change
 * the caller's list. Topic edits are stored in topic, and OnCreateProjectListener is told whether
 * the topic is non-blank. Add-member taps and deletions go to OnActionListener. enableInputTopic
 * locks the topic field, the add row and the remove icons together.
 */
package com.belrazo.mepsdk.conversation;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputEditText;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputLayout;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CreateProjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types. getItemViewType maps position 0 and position 1 to the first two types, and every
     * later position to TYPE_MEMBER.
     */
    private static final int TYPE_TOPIC = 1;
    private static final int TYPE_ADD_MEMBER = 2;
    private static final int TYPE_MEMBER = 3;

    private String                                   topic;
    private Context                                  context;
    private List<ContactInfo>                        contacts;
    private ICreateProjectController.OnCreateProjectListener createProjectListener;
    private OnActionListener                         listener;
    /**
     * This flag governs more than the topic field: it also sets whether the add-members row is
     * enabled and whether the remove icons are clickable.
     */
    private boolean enableInputTopic = true;
    /**
     * One-shot flag. The next topic bind requests focus and then clears it, so later rebinds do
     * not steal focus again.
     */
    private boolean requestFocus;
    /**
     * Puts the current user's entry first, then orders the rest by display name, ignoring case.
     * For example, [bob, me, Alice] sorts to [me, Alice, bob].
     */
    private Comparator<ContactInfo> contactComparator = new Comparator<ContactInfo>() {
        @Override
        public int compare(ContactInfo first, ContactInfo second) {
            if (first.isMyself()) {
                return -1;
            } else if (second.isMyself()) {
                return 1;
            }
            return first.getDisplayName().toLowerCase().compareTo(second.getDisplayName().toLowerCase());
        }
    };

    /**
     * The list is stored as given. addData and the remove menu mutate it in place, and
     * getInvitedContacts returns this same object.
     */
    public CreateProjectAdapter(@NonNull Context context, @NonNull List<ContactInfo> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    /**
     * Appends the new contacts and then re-sorts the whole list. No de-duplication is done. If
     * contacts is null, the new items are dropped and only a refresh happens.
     */
    public void addData(@NonNull List<ContactInfo> list) {
        if (contacts != null) {
            contacts.addAll(list);
            Collections.sort(contacts, contactComparator);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<ContactInfo> getInvitedContacts() {
        return contacts;
    }

    @Override
    public int getItemCount() {
        // Two fixed rows come before the contacts, so a null or empty list still gives 2 items.
        // Three contacts give 5 rows.
        int count = contacts != null ? contacts.size() : 0;
        return count + 2;
    }

    public String getTopic() {
        return topic;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TopicViewHolder) {
            bindTopicHolder((TopicViewHolder) holder);
        } else if (holder instanceof AddMemberViewHolder) {
            bindAddMemberHolder((AddMemberViewHolder) holder);
        } else if (holder instanceof ContactViewHolder) {
            // Subtracting the two fixed rows gives the contact index: adapter position 2 maps to
            // contacts[0].
            ContactInfo contact = contacts.get(position - 2);
            ((ContactViewHolder) holder).bind(contact, position - 2);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than topic or add-member inflates a contact row.
        if (viewType == TYPE_TOPIC) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.create_project_topic_item_layout, parent, false);
            return new TopicViewHolder(v);
        } else if (viewType == TYPE_ADD_MEMBER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.create_project_add_member_item_layout, parent, false);
            return new AddMemberViewHolder(v);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.create_project_list_item, parent, false);
        return new ContactViewHolder(view);
    }

    /**
     * Rebinds every row because the flag affects all three row kinds.
     */
    public void setEnableInputTopic(boolean enable) {
        this.enableInputTopic = enable;
        notifyItemRangeChanged(0, getItemCount());
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void setOnCreateProjectListener(ICreateProjectController.OnCreateProjectListener l) {
        this.createProjectListener = l;
    }


    public void setRequestFocus(boolean requestFocus) {
        this.requestFocus = requestFocus;
    }

    /**
     * Refreshes row 0 and always reports true to the listener. Unlike the text watcher, it does
     * not check whether the text is blank.
     */
    public void setTopic(String topic) {
        this.topic = topic;
        notifyItemChanged(0);
        if (createProjectListener != null) {
            createProjectListener.onDataChanged(true);
        }
    }

    private void bindTopicHolder(@NonNull TopicViewHolder holder) {
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        // The hint string depends on whether the current user is external.
        holder.topicInputLayout.setHint(ApplicationDelegate.getString(me.isExternalUser() ? R.string.Topic : R.string.conversation_topic));
        // An empty topic leaves the field's current text untouched. A non-empty topic is written
        // with the cursor placed at its end.
        if (!TextUtils.isEmpty(topic)) {
            holder.topicEditText.setText(topic);
            holder.topicEditText.setSelection(topic.length());
        }
        if (requestFocus) {
            holder.topicEditText.requestFocus();
            requestFocus = false;
        }
        holder.topicEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the raw, untrimmed text as the topic. The listener gets true only when
                // the trimmed text is non-empty, so "  " reports false.
                topic = s.toString();
                if (createProjectListener != null) {
                    createProjectListener.onDataChanged(s.toString().trim().length() > 0);
                }
            }
        });
        // Disabling the layout stops topic edits while the project is being locked.
        holder.topicInputLayout.setEnabled(enableInputTopic);
    }

    private void bindAddMemberHolder(@NonNull AddMemberViewHolder holder) {
        // The add-members row is enabled and clickable only while input is enabled.
        holder.addMembersView.setEnabled(enableInputTopic);
        holder.addMembersView.setClickable(enableInputTopic);
    }

    /**
     * Shown instead of a removal when the tapped entry is the current user.
     */
    private void showCannotRemoveSelfDialog() {
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(context);
        builder.setMessage(R.string.You_Cannot_Remove_Yourself_From_The_Conversation).setNegativeButton(R.string.Dismiss, null);
        builder.show();
    }

    /**
     * Opens a one-item menu, anchored to the tapped icon and aligned to the end, whose title is
     * tinted warning red.
     */
    private void showRemoveMenu(View view, ContactInfo contact) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        SpannableString spannableString = new SpannableString(ApplicationDelegate.getString(com.belrazo.mepsdk.R.string.Remove_member));
        spannableString.setSpan(new ForegroundColorSpan(ApplicationDelegate.getColor(com.belrazo.mepsdk.R.color.warning_red)),
                0, spannableString.length(), 0);
        popupMenu.getMenu().add(spannableString);
        popupMenu.setGravity(Gravity.END);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The current user's own entry cannot be removed. Any other contact is removed
                // from the shared list, every row is refreshed, and then the listener is told, so
                // the fragment can update its member count.
                if (contact.isMyself()) {
                    showCannotRemoveSelfDialog();
                } else {
                    contacts.remove(contact);
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemDelete(contact);
                    }
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Positions 0 and 1 are fixed rows, and every position from 2 is a contact.
     */
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TOPIC;
        } else if (position == 1) {
            return TYPE_ADD_MEMBER;
        }
        return TYPE_MEMBER;
    }

    /**
     * Holds the topic input layout and its edit text for row 0.
     */
    class TopicViewHolder extends RecyclerView.ViewHolder {
        private BrandingTextInputLayout topicInputLayout;
        private BrandingTextInputEditText topicEditText;

        public TopicViewHolder(@NonNull View itemView) {
            super(itemView);
            topicInputLayout = itemView.findViewById(R.id.input_topic);
            topicEditText = itemView.findViewById(R.id.et_topic);
        }
    }

    /**
     * Holds the add-members row. The click handler is set once here, not on bind.
     */
    class AddMemberViewHolder extends RecyclerView.ViewHolder {
        private BrandingTextView addMembersView;

        public AddMemberViewHolder(@NonNull View itemView) {
            super(itemView);
            addMembersView = itemView.findViewById(R.id.tv_addMembers);
            addMembersView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the live contacts list, so the handler sees the current members,
                    // including the current user.
                    if (listener != null) {
                        listener.onAddMembersClick(contacts);
                    }
                }
            });
        }
    }

    /**
     * Holds the views for one contact row, which shows either a user or a team.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        MXCoverView avatarView;
        TextView titleView;
        TextView subtitleView;
        ImageView externalIndicator;
        ImageView removeIcon;

        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.user_avatar);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            externalIndicator = itemView.findViewById(R.id.external_indicator);
            removeIcon = itemView.findViewById(R.id.iv_remove);
        }

        /**
         * Handles UserObject and UserTeam contacts separately. For any other kind of object, the
         * user and team views keep whatever the recycled row last showed; only the remove icon is
         * updated.
         */
        public void bind(@NonNull ContactInfo contact, int position) {
            Object obj = contact.getUserObject();
            if (obj instanceof UserObject) {
                UserObject user = (UserObject) obj;
                // Copies the contact's presence status onto the UserObject itself before the
                // avatar is loaded.
                user.setPresenceStatus(contact.getPresenceStatus());
                MXCoverViewHelper.loadAvatar(avatarView, user, true);
                titleView.setText(UserNameUtil.getDisplayName(user));
                if (MEPUIUtil.canShowExternalBadge(user)) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_external_badge, 0, 0, 0);
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                // The current user always gets the "You" subtitle. For other users, the subtitle
                // row is hidden when MEPUIUtil returns empty text.
                if (user.isMyself()) {
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(R.string.You);
                } else {
                    String txt = MEPUIUtil.getSubtitle(user);
                    if (!TextUtils.isEmpty(txt)) {
                        subtitleView.setVisibility(View.VISIBLE);
                        subtitleView.setText(txt);
                    } else {
                        subtitleView.setVisibility(View.GONE);
                    }
                }
                // The external indicator shows only when all three hold: the current user is an
                // org member, the contact's org id differs from theirs, and the
                // enable_external_indicator flag is on.
                if (MyProfileInteractorImpl.getInstance().isOrgMember() && !user.getOrgId().equals(MyProfileInteractorImpl.getInstance().getOrgId()) && Flaggr.getInstance().isEnabled(com.belrazo.mepsdk.R.bool.enable_external_indicator)) {
                    if (externalIndicator != null) {
                        externalIndicator.setVisibility(View.VISIBLE);
                    } else {
                        externalIndicator.setVisibility(View.GONE);
                    }
                } else {
                    externalIndicator.setVisibility(View.GONE);
                }
            } else if (obj instanceof UserTeam) {
                UserTeam team = (UserTeam) obj;
                MXCoverViewHelper.loadTeamCover(avatarView, team);
                titleView.setText(team.getName());
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                externalIndicator.setVisibility(View.GONE);
                subtitleView.setVisibility(View.VISIBLE);
                // The plural form is picked from the member count. For example, 1 and 5 members
                // can select different strings.
                subtitleView.setText(context.getResources().getQuantityString(R.plurals.x_Members, team.getMemberCount(), team.getMemberCount()));
            }
            // When input is enabled, the icon is fully opaque (alpha 255) and opens the remove
            // menu. Otherwise it is dimmed to alpha 102 of 255, about 40%, and made non-clickable.
            if (enableInputTopic) {
                removeIcon.setImageAlpha(255);
                removeIcon.setClickable(true);
                removeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showRemoveMenu(view, contact);
                    }
                });
            } else {
                removeIcon.setClickable(false);
                removeIcon.setImageAlpha(102);
            }
        }
    }

    /**
     * Implemented by CreateProjectFragment to open the member picker and to update member counts
     * after a removal.
     */
    public interface OnActionListener {
        void onAddMembersClick(List<ContactInfo> lists);

        void onItemDelete(ContactInfo contact);
    }
}
