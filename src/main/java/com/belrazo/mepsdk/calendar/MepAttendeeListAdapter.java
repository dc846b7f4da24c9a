/*
 * An Android list adapter that shows meeting attendees as rows, plus one sentinel entry,
 * mock_invite, that draws an invite action bar instead of a person. newView inflates one of two
 * layouts depending on whether the item is the sentinel and stores a ViewHolder in the view's tag.
 * bindView then fills that holder according to the type of the contact's user object. The flags
 * set through the setters are read only when a row is inflated or bound, so they take effect for
 * rows drawn after the change. Clicks on the invite bar go through onClick to the
 * ActionEventListener; exist, remove and getInvitees work on the stored items but skip the
 * sentinel.
 */
package com.belrazo.mepsdk.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.UserPhoneNumberUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MepAttendeeListAdapter extends EnhancedArrayAdapter<ContactInfo> implements View.OnClickListener {
    /**
     * The sentinel is recognised by reference (==) everywhere, so only this exact instance gets
     * the invite layout. It is also excluded from getInvitees, exist and remove, and
     * ownerFirstComparator sorts it first.
     */
    public static final ContactInfo<String> mock_invite = new ContactInfo<>(null);
    private ActionEventListener actionEventListener;
    private boolean checkable = false;
    private boolean memberRoleVisible = false;
    private boolean memberInfoVisible = true;
    private boolean arrowVisible = true;
    /**
     * Row position whose divider line is hidden. It starts at 0, so until it is set, row 0 draws
     * without a divider.
     */
    private int lastMembersIndex;

    /**
     * Recomputed each time the sentinel row is bound; onClick asks the listener for the opposite
     * of this value.
     */
    private boolean allSelected = true;

    public MepAttendeeListAdapter(Context context) {
        super(context);
    }

    /**
     * Only UserObject contacts can count as self, either through their own isMyself flag or by
     * matching the current user's id.
     */
    private boolean isSelf(ContactInfo contactInfo) {
        Object object = contactInfo.getUserObject();
        if (object instanceof UserObject) {
            if (((UserObject) object).isMyself() || TextUtils.equals(((UserObject) object).getUserId(), MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only forwards the request; the listener must change the checked state of the items itself.
     */
    private void selectAll(boolean selectAll) {
        if (actionEventListener != null) {
            actionEventListener.setSelectAll(selectAll);
        }
    }

    /**
     * Every incoming contact is marked checked before it is stored, so newly added attendees start
     * selected in checkable mode. A null or empty list is passed on to super unchanged.
     */
    public void addAll(List<ContactInfo> objects) {
        if (objects != null && !objects.isEmpty()) {
            for (ContactInfo o : objects) {
                o.setChecked(true);
            }
        }
        super.addAll(objects);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        final ContactInfo contactInfo = getItem(position);
        // The holder comes from newView's setTag, so the view must have been inflated for the same
        // kind of item (sentinel or member).
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.mUserTag = contactInfo;
        // Resets the dimming that a reused view may still carry from a disabled member (0.5f
        // below).
        if (holder.itemView != null)
            holder.itemView.setAlpha(1.0f);
        if (contactInfo == mock_invite) {
            if (holder.mSelectTv != null) {
                // When the sentinel is the only row, the select text is hidden and the whole
                // content area opens the invite. Otherwise that listener is cleared, so only the
                // title, icon and select text respond.
                if (getCount() <= 1) {
                    holder.mSelectTv.setVisibility(View.GONE);
                    if (holder.mContentLayout != null) {
                        holder.mContentLayout.setOnClickListener(this);
                    }
                } else {
                    holder.mSelectTv.setVisibility(View.VISIBLE);
                    if (holder.mContentLayout != null) {
                        holder.mContentLayout.setOnClickListener(null);
                    }
                }
                // All are selected when the checked invitees equal every row but the sentinel.
                // Example: 4 rows including the sentinel, with 3 checked, shows Deselect All and
                // sets allSelected true; with 2 checked it shows Select All.
                if (getInvitees().size() == getCount() - 1) {
                    allSelected = true;
                    holder.mSelectTv.setText(ApplicationDelegate.getString(R.string.AGIPC_DeselectAll));
                } else {
                    allSelected = false;
                    holder.mSelectTv.setText(ApplicationDelegate.getString(R.string.Select_All));
                }
                holder.mSelectTv.setOnClickListener(this);
            } else {
                // The non-checkable sentinel layout never sets mSelectTv, so its content area
                // always opens the invite.
                if (holder.mContentLayout != null) {
                    holder.mContentLayout.setOnClickListener(this);
                }
            }
            return;
        }
        // Role text is cleared so a reused row shows none unless a BinderMember branch below sets
        // it.
        holder.mMemberRoleTv.setVisibility(memberRoleVisible ? View.VISIBLE : View.GONE);
        holder.mMemberRoleTv.setText(null);

        String title = null;
        int membersCount = 0;
        boolean isTeam = false;
        boolean isDeletedUser = false;
        boolean canShowPresence = FeatureConfig.isUserPresenceEnabled();
        boolean showOOOOnly = FeatureConfig.isShowOOOOnly();

        // Only the BinderMember and UserTeam branches set team data, the deleted-user state or
        // role text; other types go through the generic name and avatar handling below.
        Object obj = contactInfo.getUserObject();
        if (obj instanceof UserContact) {
            UserContact contact = (UserContact) obj;
        } else if (obj instanceof BinderMember) {
            BinderMember member = (BinderMember) obj;
            if (member.isTeam()) {
                isTeam = true;
                title = member.getTeamName();
                membersCount = member.getTeamMembersCount();
            } else if (member.isDeletedUser()) {
                isDeletedUser = true;
                // Deleted users get no presence on the avatar, and their arrow is made INVISIBLE
                // further down.
                canShowPresence = false;
            }

            // Disabled or deleted members are drawn at half opacity.
            if (!member.isDisabled() && !member.isDeleted() && !member.isDeletedUser()) {
                if (holder.itemView != null)
                    holder.itemView.setAlpha(1.0f);
            } else {
                if (holder.itemView != null) {
                    holder.itemView.setAlpha(0.5f);
                }
            }

            // Owners show Host whatever their RSVP, and team rows get no role text. Everyone else
            // is labelled by RSVP: 10, or 0 together with status 0, gives Accepted; 20 gives
            // Declined; anything else gives Pending. For example, RSVP 0 with status 1 gives
            // Pending.
            if (member.isOwner()) {
                holder.mMemberRoleTv.setText(String.format("%s ", ApplicationDelegate.getString(R.string.Host)));
            } else {
                if (!isTeam) {
                    if (member.getRsvpStatus() == 10
                            || (member.getRsvpStatus() == 0 && member.getStatus() == 0)
                    ) {
                        holder.mMemberRoleTv.setText(String.format("%s ", ApplicationDelegate.getString(R.string.Accepted)));
                    } else if (member.getRsvpStatus() == 20) {
                        holder.mMemberRoleTv.setText(String.format("%s ", ApplicationDelegate.getString(R.string.Declined)));
                    } else {
                        holder.mMemberRoleTv.setText(String.format("%s ", ApplicationDelegate.getString(R.string.Pending)));
                    }
                }
            }
        } else if (obj instanceof UserObject) {
            UserObject user = (UserObject) obj;
        } else if (obj instanceof UserTeam) {
            UserTeam team = (UserTeam) obj;
            isTeam = true;
            title = team.getName();
            membersCount = team.getMemberCount();
        } else if (obj instanceof BizGroupMember) {
            BizGroupMember member = (BizGroupMember) obj;
        }

        // Teams load a team cover and non-team UserObjects load an avatar. Presence is shown on
        // the avatar only when it is enabled, the user is not deleted and the OOO-only mode is
        // off; any other object gets the default avatar resource.
        if (isTeam) {
            if (obj instanceof UserTeam) {
                UserTeam ut = (UserTeam) obj;
                MXCoverViewHelper.loadTeamCover(holder.mIconIv, ut);
            } else if (obj instanceof BinderMember) {
                BinderMember bm = (BinderMember) obj;
                MXCoverViewHelper.loadTeamCover(holder.mIconIv, bm);
            }
        } else {
            if (obj instanceof UserObject) {
                UserObject user = (UserObject) obj;
                MXCoverViewHelper.loadAvatar(holder.mIconIv, user, canShowPresence && !showOOOOnly);
            } else {
                int[] resIds = {R.drawable.user_default_avatar2};
                MXCoverViewHelper.loadImageResources(holder.mIconIv, resIds);
            }

        }

        if (isTeam) {
            holder.mMemberNameTv.setText(title);
            holder.mTeamMembersCountTv.setVisibility(memberInfoVisible ? View.VISIBLE : View.GONE);
            // The member count is passed both as the plural quantity and as the format argument,
            // and the result is lowercased.
            holder.mTeamMembersCountTv.setText(ApplicationDelegate.getContext().getResources().getQuantityString(R.plurals.x_Members, membersCount, membersCount).toLowerCase());

        } else {
            // Self rows use the x_Me format around the display name. Other rows fall back from
            // display name to email to the phone number in international format. If all three are
            // empty, the name view is not written.
            if (isSelf(contactInfo)) {
                holder.mMemberNameTv.setText(ApplicationDelegate.getString(R.string.x_Me, contactInfo.getDisplayName()));
            } else {
                String displayName = contactInfo.getDisplayName();
                if (!TextUtils.isEmpty(displayName)) {
                    holder.mMemberNameTv.setText(displayName);
                } else if (!TextUtils.isEmpty(contactInfo.getEmail())) {
                    holder.mMemberNameTv.setText(contactInfo.getEmail());
                } else if (!TextUtils.isEmpty(contactInfo.getPhoneNum())) {
                    holder.mMemberNameTv.setText(UserPhoneNumberUtil.formatInternational(contactInfo.getPhoneNum()));
                }

                // The external badge is updated only for non-self rows.
                if (holder.mExtIndicator != null) {
                    holder.mExtIndicator.setVisibility(isExternalMember(contactInfo) ? View.VISIBLE : View.GONE);
                }
            }

            // The subtitle view is touched only for UserObjects with a non-empty user id. It is
            // hidden when MEPUIUtil returns no subtitle.
            if (obj instanceof UserObject) {
                UserObject user = (UserObject) obj;
                if (!TextUtils.isEmpty(user.getUserId())) {
                    String subtitle = MEPUIUtil.getSubtitle(user);
                    if (!TextUtils.isEmpty(subtitle)) {
                        holder.mTeamMembersCountTv.setText(subtitle);
                        holder.mTeamMembersCountTv.setVisibility(memberInfoVisible ? View.VISIBLE : View.GONE);
                    } else {
                        holder.mTeamMembersCountTv.setVisibility(View.GONE);
                    }
                }
            }
        }

        holder.mDivideLineView.setVisibility(position == this.lastMembersIndex ? View.GONE : View.VISIBLE);

        // Checkable mode shows the checkbox mirroring the item's checked flag and hides the arrow.
        // Otherwise the arrow shows for teams and for UserObjects with an id. It is INVISIBLE,
        // still taking up space, for deleted users and other rows, and GONE when arrowVisible is
        // off.
        if (checkable) {
            holder.mCheckbox.setVisibility(View.VISIBLE);
            holder.mArrowIv.setVisibility(View.GONE);
            holder.mCheckbox.setChecked(contactInfo.isChecked());
        } else {
            holder.mCheckbox.setVisibility(View.GONE);
            if (arrowVisible) {
                if (isTeam) {
                    holder.mArrowIv.setVisibility(View.VISIBLE);
                } else if (isDeletedUser) {
                    holder.mArrowIv.setVisibility(View.INVISIBLE);
                } else if (obj instanceof UserObject && !TextUtils.isEmpty(((UserObject) obj).getUserId())) {
                    holder.mArrowIv.setVisibility(View.VISIBLE);
                } else {
                    holder.mArrowIv.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.mArrowIv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Matches by identity first, then by the first identifier that both sides have, in this order:
     * phone, email, user id, entity id. Only that first shared pair is compared. For example, two
     * contacts with different phones do not match even if their emails are equal.
     */
    public boolean exist(ContactInfo member) {
        if (member == null)
            return false;
        final int count = super.getCount();
        String phoneNum = member.getPhoneNum();
        String email = member.getEmail();
        String userId = member.getUserId();
        String orgUserId = null;
        if (member.getUserObject() instanceof EntityBase) {
            orgUserId = ((EntityBase) member.getUserObject()).getId();
        }
        for (int i = 0; i < count; i++) {
            ContactInfo info = getItem(i);
            if (info != null && info != mock_invite) {
                if (member == info)
                    return true;
                String invPhoneNum = info.getPhoneNum();
                String invEmail = info.getEmail();
                String invUserId = info.getUserId();
                String invUid = null;
                if (info.getUserObject() instanceof EntityBase) {
                    invUid = ((EntityBase) info.getUserObject()).getId();
                }
                if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(invPhoneNum)) {
                    if (TextUtils.equals(phoneNum, invPhoneNum)) {
                        return true;
                    }
                } else if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(invEmail)) {
                    if (TextUtils.equals(email, invEmail)) {
                        return true;
                    }
                } else if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(invUserId)) {
                    if (TextUtils.equals(userId, invUserId)) {
                        return true;
                    }
                } else if (!TextUtils.isEmpty(orgUserId) && !TextUtils.isEmpty(invUid)) {
                    if (TextUtils.equals(orgUserId, invUid)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Includes the current user.
     */
    public List<ContactInfo> getInvitees() {
        return getInvitees(true);
    }

    /**
     * Skips the current user when includeMySelf is false. In checkable mode only checked items are
     * returned, and the sentinel is never returned.
     */
    public List<ContactInfo> getInvitees(boolean includeMySelf) {
        final List<ContactInfo> users = new ArrayList<>();
        int count = super.getCount();
        for (int i = 0; i < count; i++) {
            ContactInfo user = getItem(i);
            if (!includeMySelf && user.isMyself()) {
                continue;
            }
            if (checkable) {
                if (user != mock_invite && user.isChecked()) {
                    users.add(user);
                }
            } else {
                if (user != mock_invite) {
                    users.add(user);
                }
            }
        }
        return users;
    }

    /**
     * Puts the sentinel first and BinderMember owners before non-owners; every other pair compares
     * equal. Collections.sort is stable, so those rows keep their existing order.
     */
    private Comparator<ContactInfo> ownerFirstComparator = new Comparator<ContactInfo>() {
        @Override
        public int compare(ContactInfo lhs, ContactInfo rhs) {
            if (lhs == mock_invite)
                return -1;
            if (rhs == mock_invite)
                return 1;
            Object obj1 = lhs.getUserObject();
            Object obj2 = rhs.getUserObject();
            if (obj1 instanceof BinderMember && obj2 instanceof BinderMember) {
                if (((BinderMember) obj1).isOwner() && !((BinderMember) obj2).isOwner()) {
                    return -1;
                }
                if (!((BinderMember) obj1).isOwner() && ((BinderMember) obj2).isOwner()) {
                    return 1;
                }
            }
            return 0;
        }
    };

    /**
     * Removes at most one item: the same instance, or else the first item matching by email, or by
     * user id when the two sides do not both have an email. Phone numbers are not compared, and a
     * null argument does nothing. The break is needed because count was read before the list
     * shrank.
     */
    @Override
    public void remove(ContactInfo object) {
        if (object == null)
            return;
        final int count = super.getCount();
        String email = object.getEmail();
        String userId = object.getUserId();
        for (int i = 0; i < count; i++) {
            ContactInfo user = getItem(i);
            if (user == null || user == mock_invite) {
                continue;
            }
            if (object == user) {
                super.remove(user);
                break;
            } else {
                String userEmail = user.getEmail();
                String userUserId = user.getUserId();
                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(userEmail)) {
                    if (TextUtils.equals(email, userEmail)) {
                        super.remove(user);
                        break;
                    }
                } else if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userUserId)) {
                    if (TextUtils.equals(userId, userUserId)) {
                        super.remove(user);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only UserObjects can carry the external badge, and MEPUIUtil decides whether it shows.
     */
    private boolean isExternalMember(ContactInfo contact) {
        Object obj = contact.getUserObject();
        if (obj instanceof UserObject) {
            UserObject userObject = (UserObject) obj;
            return MEPUIUtil.canShowExternalBadge(userObject);
        }
        return false;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        View view = null;
        ViewHolder holder = new ViewHolder();
        ContactInfo contact = getItem(position);
        if (contact == mock_invite) {

            if (checkable) {
                view = View.inflate(context, R.layout.row_invited_members_action_bar_2, null);
                holder.mSelectTv = (TextView) view.findViewById(R.id.tv_select);
            } else {
                view = View.inflate(context, R.layout.row_invited_members_action_bar, null);
            }
            TextView titleTv = (TextView) view.findViewById(R.id.tv_title);
            titleTv.setText(R.string.Invite);
            titleTv.setOnClickListener(this);

            holder.mContentLayout = (ViewGroup) view.findViewById(R.id.layout_content);

            view.findViewById(R.id.invite_member_icon).setOnClickListener(this);
            holder.itemView = view.findViewById(R.id.layout_invite_members);
        } else {
            view = View.inflate(context, R.layout.row_invited_members_for_settings, null);
            holder.mIconIv = (MXCoverView) view.findViewById(R.id.iv_member_avatar);
            holder.mMemberNameTv = (TextView) view.findViewById(R.id.tv_member_name);
            holder.mMemberNameTv.setVisibility(View.VISIBLE);
            holder.mMemberRoleTv = (TextView) view.findViewById(R.id.tv_member_role);
            holder.mArrowIv = (ImageView) view.findViewById(R.id.iv_arrow);
            holder.mTeamMembersCountTv = (TextView) view.findViewById(R.id.tv_team_members_count);
            holder.mDivideLineView = view.findViewById(R.id.view_divide_line);
            holder.mCheckbox = (CheckBox) view.findViewById(R.id.checkbox);
            holder.mExtIndicator = (ImageView) view.findViewById(R.id.external_indicator);
            holder.itemView = view.findViewById(R.id.layout_item_member_for_invitee);
        }

        view.setTag(holder);
        return view;

    }

    public void setActionEventListener(ActionEventListener actionEventListener) {
        this.actionEventListener = actionEventListener;
    }

    public void setMemberRoleVisible(boolean memberRoleVisible) {
        this.memberRoleVisible = memberRoleVisible;
    }

    public void setMemberInfoVisible(boolean memberInfoVisible) {
        this.memberInfoVisible = memberInfoVisible;
    }

    public void setLastMembersIndex(int lastMembersIndex) {
        this.lastMembersIndex = lastMembersIndex;
    }

    /**
     * Affects both which sentinel layout newView inflates and whether bindView shows checkboxes.
     */
    protected void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setArrowVisible(boolean arrowVisible) {
        this.arrowVisible = arrowVisible;
    }

    /**
     * Sorts the superclass's backing list in place with ownerFirstComparator.
     */
    public void sort() {
        Collections.sort(mObjects, ownerFirstComparator);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_select) {
            selectAll(!allSelected);
        } else if (id == R.id.tv_title || id == R.id.invite_member_icon || id == R.id.layout_content) {
            if (actionEventListener != null) {
                actionEventListener.clickOnInvite(v);
            }
        }
    }

    /**
     * Callbacks from the sentinel row: clickOnInvite receives the clicked view, and setSelectAll
     * receives the requested selection state.
     */
    public interface ActionEventListener {
        void clickOnInvite(View view);

        void setSelectAll(boolean selected);
    }

    /**
     * Which fields are filled depends on the layout: sentinel rows set only mSelectTv (checkable
     * layout), mContentLayout and itemView, while member rows set the rest.
     */
    public static class ViewHolder {
        public TextView mTeamMembersCountTv;
        public MXCoverView mIconIv;
        public TextView mMemberNameTv;
        public TextView mMemberRoleTv;
        public ImageView mArrowIv;
        public View mDivideLineView;
        public ContactInfo mUserTag;
        public CheckBox mCheckbox;
        public TextView mSelectTv;
        public ImageView mExtIndicator;
        public View itemView;
        public ViewGroup mContentLayout;
    }

}
