/*
 * Renders meeting attendees into a LinearLayout by asking MepAttendeeListAdapter for one row view
 * per entry and adding each view directly, instead of using a list widget. Members are set or
 * added through the adapter, which is then sorted. Every change rebuilds all rows through refresh,
 * and refresh does nothing until setRootView has supplied a container. A tap either toggles a
 * checkbox in select mode or opens a profile. A long press may offer a Remove popup, and choosing
 * Remove takes the member out of the adapter and reports it to the ClickEventListener.
 */
package com.belrazo.mepsdk.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.UserProfileCallback;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.contact.TeamProfileDetailsActivity;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class InviteMembersHelper implements View.OnClickListener, View.OnLongClickListener, MepAttendeeListAdapter.ActionEventListener
{

    public static final int MEMBER_TYPE_START_MEET = 0;
    public static final int MEMBER_TYPE_SCHEDULE_MEET = 1;
    public static final int MEMBER_TYPE_MEET_INFO = 2;
    public static final int MEMBER_TYPE_SCHEDULE_MEET_FROM_BINDER = 3;
    protected Context context;
    protected LinearLayout rootView;
    protected MepAttendeeListAdapter adapter;
    protected boolean inviteEnabled = true;
    protected ClickEventListener listener;
    /**
     * Holds one of the MEMBER_TYPE constants; only MEMBER_TYPE_MEET_INFO changes behaviour here,
     * by showing member roles and limiting which long-pressed members can be removed.
     */
    private int type = MEMBER_TYPE_START_MEET;
    /**
     * When true, taps toggle checkboxes and long presses never show the remove menu.
     */
    private boolean selectMode = false;
    private boolean itemClickEnabled = true;
    /**
     * Null when built through a constructor without a binder; it is only passed to
     * BinderUtil.canRemoveMeetMembers.
     */
    private UserBinder binder;

    public InviteMembersHelper(Context context, int type, ClickEventListener listener) {
        init(context, null, type, false, listener);
    }

    public InviteMembersHelper(Context context, UserBinder binder, int type, ClickEventListener listener) {
        init(context, binder, type, false, listener);
    }

    public InviteMembersHelper(Context context, int type, boolean select, ClickEventListener listener) {
        init(context, null, type, select, listener);
    }

    /**
     * Shared by every constructor; registers this helper as the adapter's action listener so that
     * invite-row taps and select-all requests come back here.
     */
    private void init(Context context, UserBinder binder, int type, boolean select, ClickEventListener listener) {
        this.context = context;
        this.listener = listener;
        this.binder = binder;
        this.adapter = new MepAttendeeListAdapter(context);
        this.type = type;
        this.selectMode = select;
        this.adapter.setCheckable(select);
        if (type == MEMBER_TYPE_MEET_INFO) {
            this.adapter.setMemberRoleVisible(true);
        }
        this.adapter.setActionEventListener(this);
    }

    /**
     * Only ever turns role display on: switching away from MEMBER_TYPE_MEET_INFO leaves roles
     * visible if they already were.
     */
    public void setType(int type) {
        this.type = type;
        if (type == MEMBER_TYPE_MEET_INFO) {
            this.adapter.setMemberRoleVisible(true);
        }
    }

    public void setItemClickEnable(boolean enable) {
        this.itemClickEnabled = enable;
    }

    public void setItemArrowVisiable(boolean arrowVisiable) {
        if (adapter != null) {
            adapter.setArrowVisible(arrowVisiable);
        }
    }

    public void setItemArrowVisible(boolean arrowVisiable) {
        if (adapter != null) {
            adapter.setArrowVisible(arrowVisiable);
        }
    }

    public void setItemMemberRoleVisiable(boolean statusVisiable) {
        if (adapter != null) {
            adapter.setMemberRoleVisible(statusVisiable);
        }
    }

    public void setItemMemberRoleVisible(boolean statusVisiable) {
        if (adapter != null) {
            adapter.setMemberRoleVisible(statusVisiable);
        }
    }

    public void setItemInfoVisiable(boolean infoVisiable) {
        if (adapter != null) {
            adapter.setMemberInfoVisible(infoVisiable);
        }
    }

    public void setItemInfoVisible(boolean infoVisiable) {
        if (adapter != null) {
            adapter.setMemberInfoVisible(infoVisiable);
        }
    }

    /**
     * Replaces the whole list, and a null list gives an empty one. When embedInviteItem is true,
     * the adapter's shared mock_invite placeholder is appended before sorting. The flag also
     * decides whether rows get a long-click listener in addItemView.
     */
    public void setMemberList(List<ContactInfo> infos, boolean embedInviteItem) {
        inviteEnabled = embedInviteItem;
        if (adapter != null) {
            adapter.clear();
            // Releases the drawables of the current rows before refresh replaces them.
            AndroidUtils.unbindDrawables(rootView);
            if (infos == null) {
                infos = new ArrayList<ContactInfo>();
            }
            adapter.addAll(infos);
            if (embedInviteItem) {
                adapter.add(MepAttendeeListAdapter.mock_invite);
            }

            adapter.sort();

            refresh();
        }
    }

    public boolean addMemberList(List<ContactInfo> infos) {
        return addMemberList(infos, true);
    }

    /**
     * Adds only contacts for which adapter.exist is false. It returns false and changes nothing
     * for null or empty input, and returns true otherwise, even when every contact was already
     * present.
     */
    public boolean addMemberList(List<ContactInfo> infos, boolean embedInviteItem) {
        if (infos == null || infos.isEmpty() || adapter == null) {
            return false;
        }
        List<ContactInfo> notExist = new ArrayList<ContactInfo>();
        for (ContactInfo info : infos) {
            if (adapter != null && !adapter.exist(info)) {
                notExist.add(info);
            }
        }
        adapter.addAll(notExist);

        adapter.sort();

        refresh();

        return true;
    }

    /**
     * Empties the adapter without calling refresh, so existing row views stay in rootView until
     * the next rebuild.
     */
    public void clear() {
        if (adapter != null) {
            adapter.clear();
        }
    }

    public void notifyDataSetChanged() {
        refresh();
    }

    /**
     * Rows are only built once a root view exists; list changes made before this call update the
     * adapter alone.
     */
    public void setRootView(LinearLayout rootView) {
        this.rootView = rootView;
        refresh();
    }

    /**
     * Sets the checked state on every entry except the invite placeholder, then rebuilds the rows
     * so the checkboxes show the new state.
     */
    @Override
    public void setSelectAll(boolean state) {
        if (adapter == null) {
            return;
        }

        for (int i = 0; i < adapter.getCount(); ++i) {
            ContactInfo info = adapter.getItem(i);
            if (info != MepAttendeeListAdapter.mock_invite) {
                info.setChecked(state);
            }
        }

        refresh();
    }

    /**
     * Get all the invitees
     */
    public List<ContactInfo> getInvitees() {
        if (adapter != null) {
            return adapter.getInvitees();
        }
        return null;
    }

    /**
     * get the invitees
     */
    public List<ContactInfo> getInvitees(boolean selected) {
        if (adapter != null) {
            return adapter.getInvitees(selected);
        }
        return null;
    }

    /**
     * Rebuilds from scratch: it removes every child and asks the adapter for a fresh view at each
     * position, passing null as convertView so no view is reused.
     */
    private void refresh() {
        if ((adapter == null) || (rootView == null)) {
            return;
        }

        rootView.removeAllViews();
        int count = adapter.getCount();
        // Set from the current count before any row is built; with 5 entries it is 4, and with
        // none it is -1.
        adapter.setLastMembersIndex(count - 1);
        for (int i = 0; i < count; ++i) {
            addItemView(i);
        }
    }

    private void addItemView(int index) {
        if (adapter == null) {
            return;
        }

        int count = adapter.getCount();
        // An index outside 0..count-1 adds nothing.
        if ((0 <= index) && (index < count)) {
            View itemView = adapter.getView(index, null, rootView);
            itemView.setOnClickListener(this);
            // Tied to the embedInviteItem flag last passed to setMemberList, so lists without the
            // invite row get no long-press removal.
            if (inviteEnabled) {
                itemView.setOnLongClickListener(this);
            }

            rootView.addView(itemView, rootView.getChildCount());
        }
    }

    @Override
    public void onClick(View v) {
        onItemClicked(v);
    }

    /**
     * Always returns true, so the long press is consumed even when no menu appears.
     */
    @Override
    public boolean onLongClick(View v) {
        if (!selectMode) {
            if (rootView != null) {
                MepAttendeeListAdapter.ViewHolder holder = (MepAttendeeListAdapter.ViewHolder) v.getTag();
                if (holder != null) {
                    ContactInfo info = holder.mUserTag;
                    // The invite placeholder and rows without a contact cannot be removed.
                    if (info == MepAttendeeListAdapter.mock_invite || info == null) {
                        return true;
                    }

                    boolean canRemoveMeetMember = BinderUtil.canRemoveMeetMembers(binder);
                    Object member = info.getUserObject();
                    if (member instanceof UserObject) {
                        boolean isMyself = ((UserObject) member).isMyself();
                        // The current user is recognised either by isMyself or by matching the
                        // signed-in user's ID.
                        boolean isSelfInContactInfo = TextUtils.equals(((UserObject) member).getUserId(), MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId());
                        if (isMyself || isSelfInContactInfo) {
                            // The current user is never offered for removal unless the entry is a
                            // team, meaning a BinderMember marked as a team or a UserTeam.
                            if (!((member instanceof BinderMember) && ((BinderMember) member).isTeam()) && !(member instanceof UserTeam))
                                return true;
                        }
                    }
                    // In meeting-info mode, removal is offered when the binder allows removing
                    // members and the entry is not the owner, or when the entry is not a
                    // BinderMember at all. Every other type offers removal for any entry that
                    // reaches this point.
                    if (type == MEMBER_TYPE_MEET_INFO) {
                        if (canRemoveMeetMember && !((member instanceof BinderMember) && ((BinderMember) member).isOwner())) {
                            // remove
                            showRemoveMenu(v, info);
                        } else if (!(member instanceof BinderMember)) {
                            // remove
                            showRemoveMenu(v, info);
                        }
                    } else {
                        showRemoveMenu(v, info);
                    }

                }
                return true;
            }
        }
        return true;
    }

    /**
     * Overridable tap handling. Placeholder taps are ignored here because the invite action
     * arrives through clickOnInvite. In select mode the row's checkbox is flipped, its new state
     * is copied into the ContactInfo, and all rows are rebuilt.
     */
    protected void onItemClicked(View v) {
        if (rootView != null) {
            MepAttendeeListAdapter.ViewHolder holder = (MepAttendeeListAdapter.ViewHolder) v.getTag();
            if (holder == null) return;

            ContactInfo info = holder.mUserTag;
            if (info == MepAttendeeListAdapter.mock_invite) {
                return;
            }
            if (adapter == null) {
                return;
            }
            if (selectMode) {
                holder.mCheckbox.setChecked(!holder.mCheckbox.isChecked());
                holder.mUserTag.setChecked(holder.mCheckbox.isChecked());
                refresh();
            } else if (itemClickEnabled && info != null) {
                openProfile(v, info);
            }
        }
    }

    /**
     * A registered profile callback gets the first chance to handle a UserObject. Otherwise, and
     * only when the profile-page flag is enabled, a team profile or user profile activity is
     * started.
     */
    private void openProfile(View v, ContactInfo info) {
        if (info == null)
            return;
        Object object = info.getUserObject();

        if (object instanceof UserObject) {
            boolean handled = handleClickOnProfile((UserObject) object);
            if (handled) {
                return;
            }
        }

        if (!Flaggr.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
            return;
        }

        if (object instanceof UserTeam || (object instanceof BinderMember && ((BinderMember) object).isTeam())) {
            UserTeam team = null;
            if (object instanceof BinderMember) {
                team = ((BinderMember) object).getTeam();
            } else {
                team = (UserTeam) object;
            }
            if (team != null) {
                context.startActivity(TeamProfileDetailsActivity.getStartIntent(context, team));
            }
        } else if (object instanceof UserObject) {
            UserObject uo = (UserObject) object;
            // Users without an ID get no profile screen.
            if (!TextUtils.isEmpty(uo.getUserId())) {
                context.startActivity(ProfileDetailsActivity.getStartIntent(context, uo, true, true));

            }
        } else if (object instanceof UserContact) {
            info.toUserObject();
        }
    }

    /**
     * Returns true for a deleted user, so nothing opens, or when a registered UserProfileCallback
     * was asked to open the profile. It returns false only for a non-deleted user with no
     * callback, which lets openProfile fall back to the built-in screens.
     */
    public boolean handleClickOnProfile(UserObject uo) {
        boolean handled = true;
        if (!uo.isDeletedUser()) {
            UserProfileCallback uc = MXUICustomizer.getUserProfileCallback();
            if (uc != null) {
                uc.openUserProfile(uo.getUniqueId(), null);
            } else {
                handled = false;
            }
        }
        return handled;
    }

    /**
     * Relays taps on the adapter's invite row to the owning listener.
     */
    @Override
    public void clickOnInvite(View view) {
        if (listener != null) {
            listener.clickOnInvite(view);
        }
    }

    private void showRemoveMenu(View v, final ContactInfo info) {
        PopupMenu popup = new PopupMenu(context, v);
        Menu menu = popup.getMenu();
        // The string resource ID is used both as the menu item ID and as its title, so the click
        // handler can match on it.
        menu.add(Menu.NONE, R.string.Remove, Menu.NONE, R.string.Remove);

        // registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (R.string.Remove == itemId) {
                    removeMember(info);
                }
                return false;
            }
        });

        popup.show(); //showing popup menu
    }

    /**
     * Updates the adapter and rebuilds the rows before notifying the listener, so the list already
     * excludes the member when the listener runs.
     */
    private void removeMember(final ContactInfo info) {
        adapter.remove(info);
        adapter.sort();
        refresh();
        if (listener != null) {
            listener.remove(info);
        }
    }


    /**
     * Implemented by the owning screen; it receives invite taps and each member removed through
     * the popup.
     */
    public interface ClickEventListener {
        public void clickOnInvite(View v);

        public void remove(ContactInfo info);
    }
}
