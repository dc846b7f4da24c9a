/*
 * Backs a searchable RecyclerView list of candidate signers and tracks which of them the user has
 * picked. setUserObjects supplies the full list. Each filter run keeps the users whose name,
 * email, phone or id fields contain the query and who are not already picked, and publishResults
 * sorts that result and makes it the shown list. A click checks signing permission through
 * canSign, reports the choice to the OnItemClickListener and adds it to selectedUsers, which later
 * filter runs leave out. A row whose user has an empty name stands for a typed-in email and shows
 * the current query instead of a user.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRole;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPUIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SelectSignerFilterAdapter extends RecyclerView.Adapter<SelectSignerFilterAdapter.SignerViewHolder> implements Filterable {
    /**
     * Receives the chosen user and the adapter position of the clicked row. For the typed-email
     * row, the user may be an existing user found by email rather than the row's own object.
     */
    public interface OnItemClickListener {
        void onItemClick(UserObject signer, int location);
    }

    /**
     * Full candidate list that every filter run searches and that findByEmail looks up. It is
     * stored as passed, so later changes by the caller show up in the next filter run.
     */
    private List<UserObject> userObjects = new ArrayList<>();
    /**
     * Rows now shown, replaced as a whole in publishResults. getItemCount and onBindViewHolder
     * read it, and it stays empty until the first filter run publishes.
     */
    private List<UserObject> filteredUsers = new ArrayList<>();
    /**
     * Users picked by clicks in this adapter. isSelectable hides them from later filter results,
     * and removeSelectSignee takes one back out.
     */
    private List<UserObject> selectedUsers = new ArrayList<>();
    /**
     * Set to true when the current user picks themself. Only setAdded writes it, so nothing here
     * turns it back to false.
     */
    private boolean added;
    /**
     * Guards filterQuery while performFiltering runs, which Filter calls off the main thread.
     */
    private Object lock = new Object();
    private OnItemClickListener itemClickListener;
    private Context context;
    /**
     * Last query given to the filter. It is written inside performFiltering and read by
     * onBindViewHolder and the click handler, where the typed-email row shows it and uses it as
     * the email.
     */
    private String filterQuery;

    public SelectSignerFilterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Filter getFilter() {
        // A new Filter object is built on each call. All of them share lock, userObjects and
        // selectedUsers.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                // A new list is filled here and handed back in results.values. publishResults
                // makes it the adapter's data on the main thread.
                List<UserObject> filteredUsers = new ArrayList<>();
                synchronized (lock) {
                    filterQuery = charSequence.toString();
                    // Each user is tested against up to seven fields in order and added at most
                    // once. The first field containing the query, compared in lower case, decides,
                    // and the user is then kept only if isSelectable allows. For example, query
                    // "ann" matches a user named "Joanna" on the name field. An empty query keeps
                    // every selectable user with at least one non-empty field.
                    for (UserObject user : userObjects) {
                        String displayName = user.getName();
                        String email = MEPUIUtil.getDisplayEmail(user);
                        String phone = MEPUIUtil.getDisplayPhoneNumber(user);

                        if (!TextUtils.isEmpty(displayName) && displayName.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            if (isSelectable(user)) {
                                filteredUsers.add(user);
                            }
                        } else if (!TextUtils.isEmpty(email) && email.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            if (isSelectable(user)) {
                                filteredUsers.add(user);
                            }
                        } else if (!TextUtils.isEmpty(phone) && phone.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            if (isSelectable(user)) {
                                filteredUsers.add(user);
                            }
                        } else if (!TextUtils.isEmpty(user.getUniqueId()) && user.getUniqueId().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            if (isSelectable(user)) {
                                filteredUsers.add(user);
                            }
                        } else if (!TextUtils.isEmpty(user.getDisplayEmail()) && user.getDisplayEmail().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            if (isSelectable(user)) {
                                filteredUsers.add(user);
                            }
                        } else if (!TextUtils.isEmpty(user.getDisplayId()) && user.getDisplayId().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            if (isSelectable(user)) {
                                filteredUsers.add(user);
                            }
                        } else if (!TextUtils.isEmpty(user.getDisplayPhoneNum()) && user.getDisplayPhoneNum().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            if (isSelectable(user)) {
                                filteredUsers.add(user);
                            }
                        }
                    }

                    // With the flag on, a new UserObject is added to every result whatever the
                    // query. Rows whose name is empty are drawn and handled as the typed-email
                    // row.
                    if (Flaggr.getInstance().isEnabled(R.bool.enable_anonymous_to_sign)) {
                        UserObject anonymousUser = new UserObject();
                        filteredUsers.add(anonymousUser);
                    }
                }

                results.count = filteredUsers.size();
                results.values = filteredUsers;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The list built in performFiltering replaces the shown list and is sorted in
                // place before the refresh.
                filteredUsers = (List<UserObject>) filterResults.values;
                // The current user sorts ahead of everyone else and the rest sort by name with
                // String.compareTo, which is case-sensitive. So "Zoe" comes before "adam", because
                // 'Z' is below 'a'.
                Collections.sort(filteredUsers, new Comparator<UserObject>() {
                    @Override
                    public int compare(UserObject userObject, UserObject t1) {
                        if (userObject.isMyself()) {
                            return -1;
                        }
                        if (t1.isMyself()) {
                            return 1;
                        }
                        return userObject.getName().compareTo(t1.getName());
                    }
                });
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return filteredUsers.size();
    }

    public boolean isAdded() {
        return added;
    }

    /**
     * Removes only the first entry that matches signee. Entries picked by anonymous email match on
     * that email; other entries match on equals. filteredUsers is not refreshed, so the user shows
     * up again only after the next filter run.
     */
    public void removeSelectSignee(UserObject signee) {
        Iterator<UserObject> it = selectedUsers.iterator();
        while (it.hasNext()) {
            UserObject user = it.next();
            if (TextUtils.isEmpty(user.getAnonymousEmail())) {
                if (user.equals(signee)) {
                    it.remove();
                    break;
                }
            } else {
                if (TextUtils.equals(user.getAnonymousEmail(), signee.getAnonymousEmail())) {
                    it.remove();
                    break;
                }
            }
        }
    }

    public void setAdded(final boolean added) {
        this.added = added;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setUserObjects(List<UserObject> userObjects) {
        this.userObjects = userObjects;
    }

    @Override
    public void onBindViewHolder(final SignerViewHolder holder, final int position) {
        // position indexes filteredUsers, the sorted list from the last publishResults.
        final UserObject userObject = filteredUsers.get(position);
        if (userObject != null) {

            // An empty name marks the typed-email row. A query that passes
            // StringUtils.isValidEmail is shown as is, in the branding color with the enabled
            // icon. Any other query is shown greyed through the Email_x string with the disabled
            // icon.
            if (TextUtils.isEmpty(userObject.getName())) {
                holder.emailView.setVisibility(View.GONE);
                if (StringUtils.isValidEmail(filterQuery)) {
                    holder.nameView.setTextColor(OrgBranding.getInstance().getBrandingColor());
                    holder.iconView.setImageResource(R.drawable.placeholder_image_enabled);
                    holder.nameView.setText(filterQuery);
                } else {
                    holder.nameView.setTextColor(ApplicationDelegate.getColor(R.color.transaction_step_disabled));
                    holder.nameView.setText(ApplicationDelegate.getString(R.string.Email_x, filterQuery));
                    holder.iconView.setImageResource(R.drawable.placeholder_image_disabled);
                }
            } else {
                holder.nameView.setTextColor(ApplicationDelegate.getColor(R.color.flow_todo_title_enable));
                // Full name, wrapped by the x_Me string when the row is the current user.
                String displayName = UserNameUtil.getActorFullName(userObject);
                if (userObject.isMyself()) {
                    displayName = ApplicationDelegate.getString(R.string.x_Me, displayName);
                }
                holder.nameView.setText(displayName);

                String subue = MEPUIUtil.getSubtitle(userObject);
                holder.emailView.setVisibility(View.VISIBLE);
                holder.emailView.setText(subue);

                holder.iconView.setTag(userObject.getUserId());

                // When the icon background is present it gets a stroke sized by R.dimen.dimen_2 in
                // the waiting-to-sign color.
                GradientDrawable drawable = (GradientDrawable) holder.iconView.getBackground();
                if (drawable != null) {
                    drawable.setStroke(ApplicationDelegate.getDimen(R.dimen.dimen_2), ApplicationDelegate.getColor(R.color.mx_signature_waiting_to_sign));
                }
                // Loads the cached avatar with rounded corners, showing the default avatar while
                // loading and on failure.
                Glide.with(ApplicationDelegate.getContext())
                        .load(UserAvatarUtil.getCachedAvatar2x(userObject))
                        .placeholder(ApplicationDelegate.getDrawable(R.drawable.user_default_avatar2))
                        .error(ApplicationDelegate.getDrawable(R.drawable.user_default_avatar2))
                        .transform(new RoundedCorners(ApplicationDelegate.getDimen(R.dimen.dimen_4)))
                        .into(holder.iconView);
            }
            // A new listener is attached on each bind and captures this row's user and the
            // position it was bound at.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // The placeholder row acts only for a valid email. An existing user whose
                        // display email matches exactly is picked if canSign allows, else a dialog
                        // is shown. Otherwise the placeholder
                        // object itself takes the email as its anonymous email.
                        if (TextUtils.isEmpty(userObject.getName())) {
                            if (StringUtils.isValidEmail(filterQuery)) {
                                UserObject user = findByEmail(filterQuery);
                                if (user == null) {
                                    userObject.setAnonymousEmail(filterQuery);
                                    itemClickListener.onItemClick(userObject, position);
                                    selectedUsers.add(userObject);
                                } else if (canSign(user)) {
                                    // Picking the current user sets the added flag, which callers
                                    // read through isAdded.
                                    if (user.isMyself()) {
                                        setAdded(true);
                                    }

                                    itemClickListener.onItemClick(user, position);
                                    selectedUsers.add(user);
                                } else {
                                    showPermissionDialog(context);
                                }
                            }
                        } else {
                            // Named rows go through the same canSign check. A refused user gets
                            // the dialog and is not added to selectedUsers.
                            if (canSign(userObject)) {
                                if (userObject.isMyself()) {
                                    setAdded(true);
                                }
                                itemClickListener.onItemClick(userObject, position);
                                selectedUsers.add(userObject);
                            } else {
                                showPermissionDialog(context);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public SignerViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflates with the application context from ApplicationDelegate rather than the parent's
        // context.
        final Context context = ApplicationDelegate.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.select_signer_fiter_item, parent, false);
        SignerViewHolder holder = new SignerViewHolder(view);
        return holder;
    }

    class SignerViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView emailView;

        public SignerViewHolder(final View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.filter_signer_icon);
            nameView = itemView.findViewById(R.id.filter_signer_name);
            emailView = itemView.findViewById(R.id.filter_signer_email);
        }
    }

    /**
     * The outcome depends on who is asking. An internal current user may assign only users whose
     * UserRole allows signing, and a user with no role is refused. An external current user
     * picking themself depends on the ACL manager's canSignFile. An external current user picking
     * anyone else is always allowed.
     */
    private boolean canSign(UserObject userObject) {
        UserRole role = userObject.getUserRole();
        UserObject currentUser = MyProfileInteractorImpl.getInstance().getCurrentUser();

        boolean ret = true;
        boolean roleCanSign = role != null && role.canSignFile();
        if (currentUser.isExternalUser() && userObject.isMyself()) {
            ret = MEPCoreManager.getInstance().getACLManager().canSignFile();
        } else if (!currentUser.isExternalUser()) {
            ret = roleCanSign;
        }

        return ret;
    }

    /**
     * A user is excluded when already picked. Picks made by anonymous email are compared by
     * anonymous email, and all other picks by user id.
     */
    private boolean isSelectable(UserObject user) {
        for (UserObject selectedUser : selectedUsers) {
            if (TextUtils.isEmpty(selectedUser.getAnonymousEmail())) {
                if (selectedUser.getUserId().equals(user.getUserId())) {
                    return false;
                }
            } else {
                if (TextUtils.equals(selectedUser.getAnonymousEmail(), user.getAnonymousEmail())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Exact, case-sensitive match of the display email against the whole candidate list, whether
     * or not that user is already picked. The first match wins, and null means no match.
     */
    private UserObject findByEmail(String email) {
        for (UserObject user : userObjects) {
            if (TextUtils.equals(MEPUIUtil.getDisplayEmail(user), email)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Title-and-message dialog whose only button, Dismiss, has no action beyond closing it.
     */
    private void showPermissionDialog(Context context) {
        new BrandingAlertDialog.Builder(context)
                .setTitle(ApplicationDelegate.getString(R.string.Unable_to_assign))
                .setMessage(ApplicationDelegate.getString(R.string.This_user_does_not_have_the_permission_to_sign_files))
                .setNegativeButton(ApplicationDelegate.getString(R.string.Dismiss), null)
                .show();
    }
}
