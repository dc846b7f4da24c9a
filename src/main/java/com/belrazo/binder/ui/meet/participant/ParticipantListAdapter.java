/*
 * Feeds a grouped recycler list of meeting participants built from one flat list of rosters. Each
 * change (add, addAll, remove, removeAll, update, setActiveSpeakers) holds mLock. It sorts the
 * rosters with compareRosters, rebuilds the Waiting, Joined and Invited groups in that order,
 * cancels pending handler callbacks and calls changeDataSet. A group's index fixes its child view
 * type (0 gives 1, 1 gives 2, 2 gives 3), and the view type picks the row layout and how the row
 * is bound. Waiting rows carry approve and deny buttons that report to WaitingUserUpdateListener.
 * Joined rows show a role subtitle and an audio indicator, whose active-speaker animation is
 * replaced by a still icon after ACTIVE_SPEAKER_TIME_OUT.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXRosterAvatarView;
import com.belrazo.meetsdk.Participant;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPUIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter for participant list
 */
public class ParticipantListAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Shared by all instances and stateless; it passes each comparison to compareRosters.
     */
    private static Comparator<SessionRoster> rosterComparator = new Comparator<SessionRoster>() {
        @Override
        public int compare(SessionRoster roster, SessionRoster roster2) {
            return compareRosters(roster, roster2);
        }
    };

    /**
     * Sentinel returned by the icon lookups when a roster has no audio icon; binding then hides
     * the indicator.
     */
    public static final int INVALID_RESOURCE = -1;

    /**
     * Delay in milliseconds passed to postDelayed, after which an active speaker's animated icon
     * becomes a still one.
     */
    public static final int ACTIVE_SPEAKER_TIME_OUT = 1010;
    /**
     * Held by every method that changes rosters and by sort. Sort is also called from inside those
     * methods, and Java monitors are re-entrant, so taking the lock twice does not deadlock.
     */
    protected final Object mLock = new Object();
    /**
     * Cleared and refilled on each regrouping, so it only reflects the rosters as of the last
     * change.
     */
    private List<ParticipantGroupEntity> groups = new ArrayList<>();
    private List<SessionRoster> rosters = new ArrayList<>();
    private WaitingUserUpdateListener waitingUserUpdateListener;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that built the
     * adapter. It only holds active-speaker timeouts, and each data change drops them all with
     * removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler();

    /**
     * Holds the last non-null list passed to setActiveSpeakers.
     */
    private List<SessionRoster> activeSpeakers;

    public ParticipantListAdapter(Context context) {
        super(context);
    }

    /**
     * True if the roster can be heard on either channel: in VoIP and not VoIP-muted, or on the
     * phone and not phone-muted. compareRosters uses this as its fourth sort key.
     */
    public static boolean isRosterUnmute(SessionRoster roster) {
        if(roster.isInVoipChannel() && !roster.isVoipMuted()) {
            return true;
        }

        if(roster.isInTelephonyChannel() && !roster.isTelephonyMuted()) {
            return true;
        }
        return false;
    }

    /**
     * Chooses the still icon shown when the speaking timeout fires. VoIP is checked before
     * telephony, so a roster on both gets the mic icon.
     */
    protected int getResIdLastSpeakActive(SessionRoster roster) {
        if(roster.isInVoipChannel()) {
            return R.drawable.mic_unmute;
        } else if(roster.isInTelephonyChannel()) {
            return R.drawable.call_telephony_unmute;
        }

        return INVALID_RESOURCE;
    }
    /**
     * VoIP takes priority over telephony. A VoIP status other than Mute or Unmute falls through to
     * INVALID_RESOURCE. The animated active icons are chosen only when the roster is both an
     * active speaker and speaking.
     */
    protected int getVoipResIdByRoster(SessionRoster roster, boolean bFeedback) {
        if(roster.isInVoipChannel()) {
            if (roster.getVoipStatus() == Participant.VoipStatus.Mute) {
                return R.drawable.mic_mute;
            } else if (roster.getVoipStatus() == Participant.VoipStatus.Unmute) {
                if (roster.isActiveSpeaker() && roster.isSpeaking()) {
                    return R.drawable.active_speaker;
                } else {
                    return R.drawable.mic_unmute;
                }
            }
        } else if(roster.isInTelephonyChannel()){
            if(roster.isTelephonyMuted()) {
                return R.drawable.call_telephony_mute;
            } else {
                if(roster.isActiveSpeaker() && roster.isSpeaking()) {
                    return R.drawable.active_call_telephony;
                } else {
                    return R.drawable.call_telephony_unmute;
                }
            }
        }

        return INVALID_RESOURCE;
    }

    /**
     * Has no duplicate check, so adding a roster that is already present lists it twice.
     */
    public void add(SessionRoster roster) {
        synchronized (mLock) {
            rosters.add(roster);
            groupingSessionRoster(rosters);
            handler.removeCallbacksAndMessages(null);
            changeDataSet();
        }
    }

    /**
     * Appends the whole batch before regrouping, so sorting and notifying happen once rather than
     * once per roster.
     */
    public void addAll(List<SessionRoster> rosters) {
        synchronized (mLock) {
            this.rosters.addAll(rosters);
            groupingSessionRoster(this.rosters);
            handler.removeCallbacksAndMessages(null);
            changeDataSet();
        }
    }

    /**
     * Takes the given list as the backing list, so later changes work on the caller's list, and
     * the sort reorders it in place. Each roster goes into at most one group. A pending waiting
     * status wins over any invite state. WAIT_FOR_RESPONSE, NO_RESPONSE and LEFT go to Invited.
     * JOINED counts only when the waiting status is none. Any other combination is shown in no
     * group. An empty or null list leaves groups empty. Otherwise there are always three groups,
     * possibly empty, and each keeps the sorted order.
     */
    public void groupingSessionRoster(List<SessionRoster> rosters) {
        this.rosters = rosters;
        sort(rosterComparator);
        groups.clear();
        List<SessionRoster> joinedRosters = new ArrayList<>();
        List<SessionRoster> waittingRosters = new ArrayList<>();
        List<SessionRoster> invitedRosters = new ArrayList<>();
        if (this.rosters != null && this.rosters.size() > 0) {
            for (SessionRoster roster : this.rosters) {
                if (roster.getWaitingStatus() == Constants.WaitingStatus.pending) {
                    waittingRosters.add(roster);
                } else if (roster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE
                        || roster.getInvitedState() == SessionRoster.InviteState.NO_RESPONSE
                        || roster.getInvitedState() == SessionRoster.InviteState.LEFT){
                    invitedRosters.add(roster);
                } else if(roster.getInvitedState() == SessionRoster.InviteState.JOINED && roster.getWaitingStatus() == Constants.WaitingStatus.none){
                    joinedRosters.add(roster);
                }
            }

            groups.add(new ParticipantGroupEntity(ApplicationDelegate.getString(R.string.Waiting), waittingRosters));
            groups.add(new ParticipantGroupEntity(ApplicationDelegate.getString(R.string.Joined), joinedRosters));
            groups.add(new ParticipantGroupEntity(ApplicationDelegate.getString(R.string.Invited), invitedRosters));
        }

    }

    /**
     * Returns the live list itself, and every regrouping clears and refills it.
     */
    public List<ParticipantGroupEntity> getGroups() {
        return groups;
    }

    /**
     * The next regrouping clears the list given here in place, because groupingSessionRoster calls
     * clear on the field.
     */
    public void setGroups(List<ParticipantGroupEntity> groups) {
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.layout_participant_type;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose children list is null counts as having no rows.
        List<SessionRoster> rosters = groups.get(groupPosition).getChildren();
        return rosters == null ? 0 : rosters.size();
    }

    @Override
    public int getChildLayout(int viewType) {
        // View types 1 (waiting) and 3 (invited) use the same layout, and binding tells them
        // apart. Any other type gets 0.
        if (viewType == 2) {
            return R.layout.item_meet_participant_list;
        } else if (viewType == 1) {
            return R.layout.item_meet_participant_list_waiting;
        }else if(viewType == 3){
            return  R.layout.item_meet_participant_list_waiting;
        }

        return 0;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        ParticipantGroupEntity group = groups.get(groupPosition);
        // Binds the title only if the header layout contains the text view.
        TextView tvHeader = holder.get(R.id.tv_header);
        if (tvHeader != null) {
            holder.setText(R.id.tv_header, group.getTitle());
        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, final int groupPosition, int childPosition) {
        // The view type depends only on the group index, so onBindChildViewHolder sees the same
        // group-to-type mapping as getChildViewType.
        final SessionRoster roster = groups.get(groupPosition).getChildren().get(childPosition);
        final int viewType = getChildViewType(groupPosition, childPosition);

        if (roster == null) {
            return;
        }

        final MXRosterAvatarView avatarView = holder.get(R.id.iv_avatar);
        if (avatarView != null) {
            String rosterAvatarUrl = null;
            // A roster with no user id is treated as a guest.
            boolean isGuest = TextUtils.isEmpty(roster.getUserId());
            final TextView tv_title = holder.get(R.id.tv_title);
            final TextView tv_subtitle = holder.get(R.id.tv_subtitle);
            String userName = null;
            // Team rosters show a fixed team avatar, show only the name or Unknown, and hide the
            // subtitle.
            if (roster.isTeamRoster()) {
                userName = roster.getName();
                tv_title.setText(TextUtils.isEmpty(userName) ? ApplicationDelegate.getString(R.string.Unknown) : userName);
                avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
                tv_subtitle.setVisibility(View.GONE);
            } else {
                // Guests have no user id to look up, so they get an avatar made from their name
                // initials. A null URI leaves the URL null, and the initials are passed alongside
                // as well.
                if (TextUtils.isEmpty(roster.getUserId())) {
                    Uri uri = UserAvatarUtil.getNameInitialAvatarUri(roster);
                    rosterAvatarUrl = uri != null ? uri.toString() : null;

                } else {
                    rosterAvatarUrl = UserAvatarUtil.getCachedAvatar2x(roster);
                }
                avatarView.setAvatarPicture(rosterAvatarUrl, ContactInfo.getInitials(roster));
                userName = roster.getName();

                final ImageView externalIndicator = (ImageView) holder.get(R.id.external_indicator);
                if (externalIndicator != null) {
                    // The external marker appears only when the flag is on, the current user
                    // belongs to an organisation, and this roster's org id differs from it.
                    if (Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator)
                            && MyProfileInteractorImpl.getInstance().isOrgMember() && !roster.getOrgId().equals(MyProfileInteractorImpl.getInstance().getOrgId())) {
                        externalIndicator.setVisibility(View.VISIBLE);
                    } else {
                        externalIndicator.setVisibility(View.GONE);
                    }
                }

                // Your own row shows your name through the x_Me string. A missing name shows
                // Unknown.
                if (TextUtils.isEmpty(userName)) {
                    tv_title.setText(R.string.Unknown);
                } else if (roster.isMyself()) {
                    tv_title.setText(ApplicationDelegate.getString(R.string.x_Me, userName));
                } else {
                    tv_title.setText(userName);
                }
            }

            // Invited rows are drawn at half opacity and have no approve or deny buttons. Guests
            // are titled Guest. An RSVP status of 20 shows Declined; any other status uses the
            // MEPUIUtil subtitle.
            if (viewType == 3) {
                avatarView.setAlpha(0.5f);
                tv_title.setAlpha(0.5f);
                tv_subtitle.setAlpha(0.5f);
                if (isGuest) { //guest
                    tv_title.setText(ApplicationDelegate.getString(R.string.Guest));
                }

                if (roster.getRsvpStatus() == 20) {
                    tv_subtitle.setText(R.string.Declined);
                } else {
                    tv_subtitle.setText(MEPUIUtil.getSubtitle(roster));
                }
                holder.get(R.id.iv_participant_deny).setVisibility(View.GONE);
                holder.get(R.id.iv_participant_participant_approve).setVisibility(View.GONE);
            } else if (viewType == 1) {
                // Waiting rows are drawn at full opacity, with both action buttons shown and a
                // fixed Waiting to join subtitle.
                avatarView.setAlpha(1f);
                tv_title.setAlpha(1f);
                tv_subtitle.setAlpha(1f);
                tv_subtitle.setText(ApplicationDelegate.getString(R.string.Waiting_to_join));
                holder.get(R.id.iv_participant_deny).setVisibility(View.VISIBLE);
                holder.get(R.id.iv_participant_deny).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (waitingUserUpdateListener != null) {
                            // Group 0 is the Waiting group. With more than one waiting roster,
                            // every entry with the same non-empty user id is denied, not only this row.
                            List<SessionRoster> tempRosters = groups.get(0).getChildren();
                            if (tempRosters.size() > 1 && !TextUtils.isEmpty(roster.getUserId())) {
                                for (SessionRoster sessionRoster : tempRosters) {
                                    if (TextUtils.equals(sessionRoster.getUserId(), roster.getUserId())) {
                                        waitingUserUpdateListener.onDenied(sessionRoster);
                                    }
                                }
                            } else {
                                waitingUserUpdateListener.onDenied(roster);
                            }
                        }
                    }
                });

                holder.get(R.id.iv_participant_participant_approve).setVisibility(View.VISIBLE);
                holder.get(R.id.iv_participant_participant_approve).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (waitingUserUpdateListener != null) {
                            // Works like deny: if two of three waiting entries share this row's
                            // user id, tapping approve on either calls onApproved twice, once per
                            // match. Guests with no user id only approve this row. The listener is
                            // read when the button is clicked, not when the row is bound.
                            List<SessionRoster> tempRosters = groups.get(0).getChildren();
                            if (tempRosters.size() > 1 && !TextUtils.isEmpty(roster.getUserId())) {
                                for (SessionRoster sessionRoster : tempRosters) {
                                    if (TextUtils.equals(sessionRoster.getUserId(), roster.getUserId())) {
                                        waitingUserUpdateListener.onApproved(sessionRoster);
                                    }
                                }
                            } else {
                                waitingUserUpdateListener.onApproved(roster);
                            }
                        }
                    }
                });
            } else {
                //normally rosters
                tv_title.setTextColor(ApplicationDelegate.getColor(R.color.mxGrey90));
                // Joined rows set their text colours here. The waiting and invited branches change
                // only opacity.
                tv_subtitle.setTextColor(ApplicationDelegate.getColor(R.color.mxGrey40));
                // Your own row never counts as a guest, even without a user id, so its subtitle
                // has no Guest prefix.
                if (isGuest && !roster.isMyself()) {//guest
                    isGuest = true;
                } else {
                    isGuest = false;
                }

                // The subtitle lists roles in a fixed order, Guest, Host, Presenter. For example,
                // a guest who is both host and presenter reads "Guest, Host, Presenter".
                if (roster.isHost()) {
                    tv_subtitle.setVisibility(View.VISIBLE);
                    if (!roster.isPresenter()) {
                        if (isGuest)
                            tv_subtitle.setText(String.format("%s, %s", ApplicationDelegate.getString(R.string.Guest), ApplicationDelegate.getString(R.string.Host)));
                        else
                            tv_subtitle.setText(String.format("%s", ApplicationDelegate.getString(R.string.Host)));
                    } else {
                        if (isGuest)
                            tv_subtitle.setText(String.format("%s, %s, %s", ApplicationDelegate.getString(R.string.Guest), ApplicationDelegate.getString(R.string.Host), ApplicationDelegate.getString(R.string.Presenter)));
                        else
                            tv_subtitle.setText(String.format("%s, %s", ApplicationDelegate.getString(R.string.Host), ApplicationDelegate.getString(R.string.Presenter)));
                    }

                } else if (roster.isPresenter()) {
                    tv_subtitle.setVisibility(View.VISIBLE);
                    if (isGuest)
                        tv_subtitle.setText(String.format("%s, %s", ApplicationDelegate.getString(R.string.Guest), ApplicationDelegate.getString(R.string.Presenter)));
                    else
                        tv_subtitle.setText(String.format("%s", ApplicationDelegate.getString(R.string.Presenter)));
                } else {
                    // A roster with neither role shows "Guest, " plus the email for guests who
                    // have one, just Guest for those without, and the MEPUIUtil subtitle for
                    // users.
                    if(isGuest) {
                        if(!TextUtils.isEmpty(roster.getEmail())) {
                            tv_subtitle.setText(String.format("%s, %s", ApplicationDelegate.getString(R.string.Guest), roster.getEmail()));
                        } else {
                            tv_subtitle.setText(R.string.Guest);
                        }
                    } else {
                        tv_subtitle.setText(MEPUIUtil.getSubtitle(roster));
                    }
                }

                holder.get(R.id.iv_indicator).setVisibility(View.VISIBLE);
                if(roster.isInTelephonyChannel() || roster.isInVoipChannel()) {
                }

                // INVISIBLE rather than GONE, so the row keeps the indicator's space and stays
                // aligned.
                if(getVoipResIdByRoster(roster, false) == INVALID_RESOURCE) {
                    ImageView indicator = holder.get(R.id.iv_indicator);
                    indicator.setVisibility(View.INVISIBLE);
                } else {
                    final ImageView indicator = holder.get(R.id.iv_indicator);
                    indicator.setVisibility(View.VISIBLE);
                    indicator.setImageResource(getVoipResIdByRoster(roster, false));
                    Drawable drawable = indicator.getDrawable();
                    // LightingColorFilter multiplies each colour channel by the first argument and
                    // then adds the second. Multiplying by 0xFF000000 zeroes the red, green and
                    // blue channels, so a silent icon is drawn in audio_icon_color alone.
                    if(!roster.isSpeaking()) {
                        drawable.setColorFilter(new LightingColorFilter(0xFF000000 , ApplicationDelegate.getColor(R.color.audio_icon_color)));
                    }

                    if (drawable instanceof AnimationDrawable) {
                        // For an active speaker, the animation runs for ACTIVE_SPEAKER_TIME_OUT
                        // ms. If the roster is still active when the timer fires, it is marked not
                        // speaking and the icon becomes the still channel icon, tinted. Any data
                        // change cancels the timer first, and the next bind starts a new one.
                        if(roster.isActiveSpeaker()) {
                            AnimationDrawable animationDrawable = (AnimationDrawable)drawable;
                            animationDrawable.start();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(roster.isActiveSpeaker()) {
                                        roster.setSpeaking(false);
                                        indicator.setImageResource(getResIdLastSpeakActive(roster));
                                        indicator.getDrawable().setColorFilter(new LightingColorFilter(0xFF000000 , ApplicationDelegate.getColor(R.color.audio_icon_color)));
                                    }
                                }
                            }, ACTIVE_SPEAKER_TIME_OUT);
                        } else {
                            // Stops an animation that may still be running on this row from an
                            // earlier bind.
                            AnimationDrawable animationDrawable = (AnimationDrawable)drawable;
                            animationDrawable.stop();
                        }
                    }
                }

            }
        }
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        // Groups never have footers, which matches getFooterLayout returning 0.
        return false;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // Empty groups get no header, so for example a meeting with no waiting users shows no
        // Waiting title.
        return !(groups.get(groupPosition).getChildren().size() <= 0);
    }

    @Override
    public int getChildViewType(int groupPosition, int childPosition) {
        // Matches the fixed group order built in groupingSessionRoster. Any index past 2 is left
        // to the base class.
        if (groupPosition == 0) {
            return 1;
        } else if(groupPosition == 1){
            return 2;
        } else if(groupPosition == 2){
            return  3;
        } else {
            return super.getChildViewType(groupPosition, childPosition);
        }

    }

    /**
     * Matches by participant id and removes every match, not only the first.
     */
    public void remove(SessionRoster roster) {
        synchronized (mLock) {
            Iterator<SessionRoster> iterator = rosters.iterator();
            while (iterator.hasNext()) {
                SessionRoster tempRoster = iterator.next();
                if (tempRoster.getParticipantId().equals(roster.getParticipantId())) {
                    iterator.remove();
                }
            }

            groupingSessionRoster(this.rosters);
            handler.removeCallbacksAndMessages(null);
            changeDataSet();
        }
    }

    public void setWaitingUserUpdateListener(WaitingUserUpdateListener waitingUserUpdateListener) {
        this.waitingUserUpdateListener = waitingUserUpdateListener;
    }

    /**
     * Unlike remove, this matches on getId. Every roster in the batch is removed before a single
     * regroup and notify.
     */
    public void removeAll(List<SessionRoster> rosters){
        synchronized (mLock) {
            for(SessionRoster newRoster : rosters){
                Iterator<SessionRoster> iterator = this.rosters.iterator();
                while(iterator.hasNext()){
                    SessionRoster tempRoster = iterator.next();
                    if(tempRoster.getId().equals(newRoster.getId())){
                        iterator.remove();
                    }
                }
            }

            groupingSessionRoster(this.rosters);
            handler.removeCallbacksAndMessages(null);
            changeDataSet();
        }
    }

    /**
     * Collections.sort is stable, so rosters that compareRosters ranks equal keep their previous
     * relative order.
     */
    public void sort(Comparator<? super SessionRoster> comparator) {
        synchronized (mLock) {
            if (this.rosters != null) {
                Collections.sort(this.rosters, comparator);
            }
        }
    }

    /**
     * Keys in priority order: yourself, host, presenter, audible, then name ignoring case. For
     * example, a muted self comes before an unmuted host, and two plain unmuted rosters "bob" and
     * "Alice" sort as Alice then bob. If either name is null the pair counts as equal.
     */
    static int compareRosters(SessionRoster roster1, SessionRoster roster2) {
        if (roster1.isMyself() && !roster2.isMyself()) {
            return -1;
        } else if (!roster1.isMyself() && roster2.isMyself()) {
            return 1;
        }
        if (roster1.isHost() && !roster2.isHost()) {
            return -1;
        } else if (!roster1.isHost() && roster2.isHost()) {
            return 1;
        }
        if (roster1.isPresenter() && !roster2.isPresenter()) {
            return -1;
        } else if (!roster1.isPresenter() && roster2.isPresenter()) {
            return 1;
        }
        if(isRosterUnmute(roster1) && !isRosterUnmute(roster2)) {
            return  -1;
        } else if(!isRosterUnmute(roster1) && isRosterUnmute(roster2)){
            return  1;
        }
        String name1 = roster1.getName();
        String name2 = roster2.getName();
        if (name1 != null && name2 != null) {
            return name1.toLowerCase().compareTo(name2.toLowerCase());
        }

        return 0;
    }

    /**
     * Regroups, re-sorts and redraws without changing the list, for use after roster fields change
     * outside the adapter.
     */
    public void update() {
        synchronized (mLock) {
            groupingSessionRoster(this.rosters);
            handler.removeCallbacksAndMessages(null);
            changeDataSet();
        }
    }

    public interface WaitingUserUpdateListener {
        void onApproved(SessionRoster sessionRoster);
        void onDenied(SessionRoster sessionRoster);
    }

    /**
     * A null list is ignored and changes nothing. Otherwise each roster is marked both active and
     * speaking only if its id matches some speaker's id, and every other roster is cleared. For
     * example, speakers [B] against rosters A and B leaves A false and B true. The speaking flag
     * is cleared again later by the timeout set during binding.
     */
    public void setActiveSpeakers(List<SessionRoster> speakers) {
        synchronized (mLock) {
            if(speakers != null) {
                activeSpeakers = speakers;
                for(SessionRoster roster : rosters) {
                    boolean bSpeaking = false;
                    for(SessionRoster speaker : activeSpeakers) {
                        if(roster.getId().equals(speaker.getId())) {
                            bSpeaking = true;
                        }

                    }
                    roster.setActiveSpeaker(bSpeaking);
                    roster.setSpeaking(bSpeaking);
                }

                groupingSessionRoster(this.rosters);
                handler.removeCallbacksAndMessages(null);
                changeDataSet();
            }
        }
    }

    /**
     * Scans the flat list in order, skipping null entries, and returns the first roster with this
     * SSRC, or null if none has it.
     */
    public SessionRoster getRosterBySSRC(long ssrc) {
        SessionRoster rtnRoster = null;
        int size = rosters.size();
        int i=0;
        for(i=0; i< size;i++) {
            SessionRoster rosterTemp = rosters.get(i);
            if(rosterTemp == null) {
                continue;
            }

            if(ssrc == rosterTemp.getSsrc()){
                rtnRoster = rosterTemp;
                break;
            }
        }
        return rtnRoster;
    }

    public SessionRoster getSessionRosterByPosition(int position) {
        SessionRoster roster = null;
        // 2 is the child item type
        if (judgeType(position) == 2) {
            // Converts a flat adapter position into a group index and a row within it. Header
            // positions and other non-child positions return null.
            int groupPosition = getGroupPositionForPosition(position);
            int childPosition = getChildPositionForPosition(groupPosition, position);
            roster = groups.get(groupPosition).getChildren().get(childPosition);

        }

        return roster;
    }
}
