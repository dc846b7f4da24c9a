/*
 * Builds the participant grid cells and adds one invite cell after the rosters the base adapter
 * holds. Cell views are reused, so every bind sets the alpha, avatar, name and audio icon again
 * instead of relying on the recycled view's state.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXRosterAvatarView;
import com.belrazo.meetsdk.Participant;
import com.belrazo.mepsdk.R;

/**
 * Grid of the meet's participants: one cell a roster (avatar, name and audio state), then the
 * invite cell, INVITE_BUTTON, which is dimmed while the meet is locked.
 */
public class ParticipantsGridAdapter extends AbsParticipantAdapter {

    /**
     * The invite cell's item; callers compare against it by reference.
     */
    public static final SessionRoster INVITE_BUTTON = new SessionRoster(null, "", "");

    public ParticipantsGridAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // Adds one cell for the invite button, which is always last.
        return super.getCount() + 1;
    }

    @Override
    public SessionRoster getItem(int position) {
        // The index equal to the base count is the invite cell; lower indices come from the base
        // adapter.
        return position == super.getCount() ? INVITE_BUTTON : super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_meet_participant_grid, parent, false);
        }
        MXRosterAvatarView avatarView = view.findViewById(R.id.iv_avatar);
        TextView nameView = view.findViewById(R.id.tv_name);
        ImageView audioView = view.findViewById(R.id.iv_audio);
        SessionRoster roster = getItem(position);
        if (roster == INVITE_BUTTON) {
            avatarView.setAvatarPictureResource(R.drawable.menu_add_contact);
            nameView.setText(R.string.Invite);
            audioView.setVisibility(View.GONE);
            // Only the invite cell is dimmed, and only to half alpha while the meet is locked.
            view.setAlpha(isMeetLocked() ? 0.5f : 1f);
            return view;
        }
        // Reset here because a reused view may have been the dimmed invite cell.
        view.setAlpha(1f);
        String avatarUrl;
        // A roster without a user id gets a generated initials avatar instead of a cached one; a
        // null URI becomes a null url.
        if (TextUtils.isEmpty(roster.getUserId())) {
            Uri uri = UserAvatarUtil.getNameInitialAvatarUri(roster);
            avatarUrl = uri != null ? uri.toString() : null;
        } else {
            avatarUrl = UserAvatarUtil.getCachedAvatar2x(roster);
        }
        avatarView.setAvatarPicture(avatarUrl, ContactInfo.getInitials(roster));
        String name = roster.getName();
        // An empty name shows Unknown, and the current user's name is wrapped by the x_Me string.
        if (TextUtils.isEmpty(name)) {
            nameView.setText(R.string.Unknown);
        } else if (roster.isMyself()) {
            nameView.setText(ApplicationDelegate.getString(R.string.x_Me, name));
        } else {
            nameView.setText(name);
        }
        int audioRes = audioResOf(roster);
        // Visibility is set in both branches because the reused view may have had the icon hidden.
        if (audioRes == 0) {
            audioView.setVisibility(View.GONE);
        } else {
            audioView.setVisibility(View.VISIBLE);
            audioView.setImageResource(audioRes);
        }
        return view;
    }

    /**
     * The audio state icon: VoIP before telephony; 0 when the roster has no audio.
     */
    private static int audioResOf(SessionRoster roster) {
        if (roster.isInVoipChannel()) {
            // Only Mute shows the muted mic; any other VoIP status counts as unmuted.
            return roster.getVoipStatus() == Participant.VoipStatus.Mute ? R.drawable.mic_mute : R.drawable.mic_unmute;
        } else if (roster.isInTelephonyChannel()) {
            return roster.isTelephonyMuted() ? R.drawable.call_telephony_mute : R.drawable.call_telephony_unmute;
        }
        return 0;
    }
}
