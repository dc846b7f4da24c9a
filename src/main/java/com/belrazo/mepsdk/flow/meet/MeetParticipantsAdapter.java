/*
 * Lists meet participants, and each row shows an avatar, a name, a role or attendance label, an
 * external badge and a profile arrow. setDataList sorts the incoming list so the owner comes first
 * and the rest follow by display name, then rebinds everything. onBindViewHolder takes the label
 * from the joined flag when it is known, otherwise from the member's RSVP status. Clicking a row
 * opens the profile screen when the user has an id.
 */
package com.belrazo.mepsdk.flow.meet;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.UserPhoneNumberUtil;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MeetParticipantsAdapter extends RecyclerView.Adapter<MeetParticipantsAdapter.ParticipantViewHolder> {

    /**
     * Puts the owner first and orders the rest by display name, ignoring case, so an owner, "bob"
     * and "Alice" sort as owner, Alice, bob.
     */
    private static Comparator<MeetParticipantData> participantComparator;

    static {
        participantComparator = new Comparator<MeetParticipantData>() {
            @Override
            public int compare(MeetParticipantData p1, MeetParticipantData p2) {
                UserObject p1UserObject = p1.getUserObject();
                if (p1UserObject instanceof BinderMember
                        && ((BinderMember) p1UserObject).isOwner()) {
                    return -1;
                }

                UserObject p2UserObject = p2.getUserObject();
                if (p2UserObject instanceof BinderMember
                        && ((BinderMember) p2UserObject).isOwner()) {
                    return 1;
                }

                return p1.getDisplayName()
                        .compareToIgnoreCase(p2.getDisplayName());
            }
        };
    }

    /**
     * setDataList replaces this list rather than copying into it, and getDataList returns this
     * same list.
     */
    List<MeetParticipantData> dataList = new ArrayList<MeetParticipantData>();


    protected Context context;

    private boolean shouldShowExternalBadge(UserObject participant) {
        return MEPUIUtil.canShowExternalBadge(participant);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public MeetParticipantsAdapter(Context context) {
        this.context = context;
    }

    public List<MeetParticipantData> getDataList() {
        return dataList;
    }

    public void setDataList(List<MeetParticipantData> participantsList) {
        this.dataList = participantsList;
        // Collections.sort reorders the caller's list in place, so the list passed in must be
        // modifiable and ends up sorted too.
        Collections.sort(dataList, participantComparator);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ParticipantViewHolder holder, int position) {
        final MeetParticipantData data = dataList.get(position);
        final UserObject object = data.getUserObject();
        // Your own row uses the x_Me string with your name. Other rows fall back to the email,
        // then to an internationally formatted phone number, when the name is empty.
        if (object.isMyself()) {
            holder.nameText.setText(ApplicationDelegate.getString(R.string.x_Me, data.getDisplayName()));
        } else {
            String name = data.getDisplayName();
            if (!TextUtils.isEmpty(name)) {
                holder.nameText.setText(name);
            } else {
                if (!TextUtils.isEmpty(object.getEmail())) {
                    holder.nameText.setText(object.getEmail());
                } else if (!TextUtils.isEmpty(object.getPhoneNum())) {
                    holder.nameText.setText(UserPhoneNumberUtil.formatInternational(object.getPhoneNum()));
                }
            }
        }

        // The badge view may be missing from the row layout, so it is toggled only when found.
        if (holder.externalIndicator != null) {
            if (shouldShowExternalBadge(object)) {
                holder.externalIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.externalIndicator.setVisibility(View.GONE);
            }
        }
        boolean isUserPresenceEnabled = FeatureConfig.isUserPresenceEnabled();
        boolean showOOOOnly = FeatureConfig.isShowOOOOnly();
        // Presence is passed as true only when isUserPresenceEnabled is on and isShowOOOOnly is
        // off.
        MXCoverViewHelper.loadAvatar(holder.avatar, object, isUserPresenceEnabled && !showOOOOnly);
        // A known joined flag takes priority over RSVP: the owner shows Host followed by Joined or
        // Did not join in parentheses, and everyone else shows just the attendance string.
        if (data.isJoined() != null) {
            if (object instanceof BinderMember && ((BinderMember) object).isOwner()) {
                holder.roleText.setText(String.format("%s(%s)"
                        , ApplicationDelegate.getString(R.string.Host)
                        , ApplicationDelegate.getString(data.isJoined() ? R.string.Joined : R.string.Did_not_join)));
            } else {
                holder.roleText.setText(ApplicationDelegate.getString(data.isJoined() ? R.string.Joined : R.string.Did_not_join));
            }
        } else if (object instanceof BinderMember) {
            BinderMember member = (BinderMember) object;
            if (member.isOwner()) {
                holder.roleText.setText(String.format("%s ", ApplicationDelegate.getString(R.string.Host)));
            } else if (member.getRsvpStatus() == 10) {
                holder.roleText.setText(String.format("%s ", ApplicationDelegate.getString(R.string.Accepted)));
            } else if (member.getRsvpStatus() == 20) {
                holder.roleText.setText(String.format("%s ", ApplicationDelegate.getString(R.string.Declined)));
            } else {
                holder.roleText.setText(String.format("%s ", ApplicationDelegate.getString(R.string.Pending)));
            }
        }
        // The last row hides its divider. Because setDataList rebinds every row, a row that stops
        // being last gets its divider back.
        if (position == dataList.size() - 1) {
            holder.dividerLine.setVisibility(View.GONE);
        } else {
            holder.dividerLine.setVisibility(View.VISIBLE);
        }
        // Users without an id get an invisible arrow, which keeps the row's spacing, and the click
        // below does nothing for them.
        holder.arrowIcon.setVisibility(TextUtils.isEmpty(object.getUserId()) ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(object.getUserId())) {
                    // Opens ProfileDetailsActivity for this user, started from the adapter's
                    // context.
                    context.startActivity(ProfileDetailsActivity.getStartIntent(context, object, true, true));
                }
            }
        });
    }

    @Override
    public ParticipantViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent without attaching lets the row take its layout params from
        // the RecyclerView.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_meet_details_participant, viewGroup, false);
        ParticipantViewHolder viewHolder = new ParticipantViewHolder(v);
        return viewHolder;
    }

    /**
     * Looks up the row's views once per inflated row, so binding avoids repeated lookups.
     */
    class ParticipantViewHolder extends RecyclerView.ViewHolder {
        public MXCoverView avatar;
        public TextView nameText;
        public TextView roleText;
        public ImageView externalIndicator;
        public View dividerLine;
        public ImageView arrowIcon;

        public ParticipantViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_member_avatar);
            nameText = itemView.findViewById(R.id.tv_member_name);
            roleText = itemView.findViewById(R.id.tv_member_role);
            externalIndicator = itemView.findViewById(R.id.external_indicator);
            dividerLine = itemView.findViewById(R.id.view_divide_line);
            arrowIcon = itemView.findViewById(R.id.iv_arrow);
        }
    }

}
