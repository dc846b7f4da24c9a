/*
 * Binds one meeting row of a calendar list from the UserBinder inside a MeetListChildItem, showing
 * its topic, host, time range, recording marker, up to three member avatars and one action button.
 * onBindViewHolder sets or resets every view on each call, including button visibility,
 * strike-through, colours and avatar children, so a recycled row does not keep the previous meet's
 * look. It hands off to updateAvatars, which clears the avatar layout and calls addAvatarView for
 * each shown member; the two share the avatarIndex counter. Clicks on the row, the buttons and the
 * play views all go to the one listener given at construction, which tells them apart through view
 * tags: the row carries the UserBinder and the others an Action.
 */
package com.belrazo.mepsdk.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DurationUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.MeetListChildItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.mepsdk.R;

import java.util.List;

public class MeetListChildViewHolder extends RecyclerView.ViewHolder {
    /**
     * Upper bound on avatars drawn; members beyond it are summarised as a count in
     * mMembersCountTv.
     */
    public static final int MAX_SHOW_AVATAR_COUNT = 3;

    /**
     * Ids stored in Action.actionId on the button tag so the shared click listener knows which
     * action the button stands for.
     */
    public static final int ACTION_START = 0;
    public static final int ACTION_JOIN = 1;
    public static final int ACTION_RETURN = 2;
    public static final int ACTION_ACCEPT = 3;
    public static final int ACTION_RESTART = 4;

    /**
     * Avatar edge length in dp; converted with display density in addAvatarView and with dip2px in
     * updateAvatars.
     */
    public final int AVATAR_SIZE = 28;

    /**
     * Child index and overlap step for the next avatar. updateAvatars resets it to 0 and
     * addAvatarView increments it after each insert.
     */
    private int avatarIndex = 0;

    public Context mContext;
    public View mRootView;
    public TextView mStartTimeTv;
    public TextView mEndTimeTv;
    public TextView mMeetTopicTv;
    public TextView mMeetHostTv;
    public TextView mMembersCountTv;
    public TextView mPlayTv;
    public ImageView mPlayIv;
    public RelativeLayout mAvatarLayout;
    public LinearLayout mRecordingLayout;
    public Button mActionBtn;
    public Button mDeclineBtn;
    public View mDivideView;
    public ImageView mWarningIv;

    /**
     * Shared by every clickable view in the row; it must read the view tag to tell which element
     * was tapped.
     */
    private final View.OnClickListener clickListener;

    public MeetListChildViewHolder(Context context, View itemView, View.OnClickListener onClickListener) {
        super(itemView);
        this.mContext = context;
        this.mRootView = itemView;
        this.clickListener = onClickListener;

        mStartTimeTv = itemView.findViewById(R.id.tv_start_time);
        mEndTimeTv = itemView.findViewById(R.id.tv_end_time);
        mMeetTopicTv = itemView.findViewById(R.id.tv_meet_topic);
        mMeetHostTv = itemView.findViewById(R.id.tv_meet_host);
        mMembersCountTv = itemView.findViewById(R.id.tv_meet_members_count);
        mPlayTv = itemView.findViewById(R.id.tv_play);
        mPlayIv = itemView.findViewById(R.id.iv_play);
        mAvatarLayout = itemView.findViewById(R.id.layout_avatar);
        mRecordingLayout = itemView.findViewById(R.id.layout_meet_recording);
        mActionBtn = itemView.findViewById(R.id.btn_action);
        mDeclineBtn = itemView.findViewById(R.id.btn_reject);
        mDivideView = itemView.findViewById(R.id.view_divide_line);
        mWarningIv = itemView.findViewById(R.id.iv_warning);
    }

    /**
     * data must be a MeetListChildItem or the cast throws. restartBtnVisible forces the Restart
     * button ahead of Join or Start and also keeps the row's normal, non-greyed colours.
     */
    public void onBindViewHolder(Object data, boolean restartBtnVisible) {
        boolean showWarning = false;
        UserBinder meet = ((MeetListChildItem) data).getUserBinder();
        // A row without a meet is hidden; the VISIBLE call below is needed to bring it back when
        // the holder is reused for a real meet.
        if (meet == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }
        mRootView.setVisibility(View.VISIBLE);

        long startTime = BinderUtil.getDisplayMeetStartTime(meet);
        long endTime = BinderUtil.getDisplayMeetEndTime(meet);
        boolean isActiveMeet = BinderUtil.isActiveMeet(meet);

        String displayEndTime;
        // Active or not yet ended meets show "-" plus the end clock time; ended meets show their
        // length instead.
        if (isActiveMeet || !meet.isMeetEnded()) {
            displayEndTime = "-" + DateUtils.formatDateTime(mContext, endTime,
                    DateUtils.FORMAT_SHOW_TIME|AndroidUtils.getSystemHourFormat(mContext));
        } else {
            // Both times are cut to whole seconds before subtracting: start 10,500 ms and end
            // 70,900 ms give (70 - 10) * 1000 = 60,000 ms, shown as one minute.
            long duration = (endTime / 1000 - startTime / 1000) * 1000;
            displayEndTime = DurationUtils.format(mContext, duration);
        }

        mMeetTopicTv.setText(meet.getName());

        BinderMember host = meet.getOwner();
        // A host whose object id is empty is shown with the deleted-user label rather than a name;
        // host itself is dereferenced, so getOwner must not return null.
        String hostFullName = TextUtils.isEmpty(host.getObjectId()) ? mContext.getResources().getString(R.string.Deleted_User) : UserNameUtil.getMemberFullName(host);
        mMeetHostTv.setText(mContext.getResources().getString(R.string.Hosted_by, hostFullName));
        mStartTimeTv.setText(DateUtils.formatDateTime(mContext,startTime, DateUtils.FORMAT_SHOW_TIME|AndroidUtils.getSystemHourFormat(mContext)));
        mEndTimeTv.setText(displayEndTime);
        mRootView.setOnClickListener(clickListener);
        mRootView.setTag(meet);

        // Both buttons are hidden first so a recycled row drops its old button; the branches below
        // reveal the action button again when one applies.
        mActionBtn.setVisibility(View.GONE);
        mActionBtn.setOnClickListener(clickListener);
        mDeclineBtn.setVisibility(View.GONE);
        mDeclineBtn.setOnClickListener(clickListener);

        mPlayIv.setOnClickListener(clickListener);
        mPlayTv.setOnClickListener(clickListener);
        // This Action keeps the default actionId 0, the same value as ACTION_START, so the id
        // alone does not separate playback from a start request.
        Action playbackAction = new Action();
        playbackAction.meet = meet;
        mPlayIv.setTag(playbackAction);
        mPlayTv.setTag(playbackAction);
        mPlayTv.setText(mContext.getString(R.string.Play).toUpperCase());

        // Priority is Restart, then Join or Rejoin, then Start; when none applies the action
        // button stays hidden.
        if (restartBtnVisible) {
            mActionBtn.setVisibility(View.VISIBLE);
            mActionBtn.setText(R.string.Restart);
            Action restartAction = new Action();
            restartAction.actionId = ACTION_RESTART;
            restartAction.meet = meet;
            mActionBtn.setTag(restartAction);
        } else if (BinderUtil.canJoinMeet(meet, true, false)) {
            mActionBtn.setVisibility(View.VISIBLE);
            Action joinAction = new Action();
            joinAction.meet = meet;
            mActionBtn.setTag(joinAction);
            // If this meet's session is already running in LiveMeetManager, the button offers
            // Rejoin with ACTION_RETURN instead of Join.
            if (LiveMeetManager.isMeetRunning(meet.getSessionKey())) {
                joinAction.actionId = ACTION_RETURN;
                mActionBtn.setText(R.string.Rejoin);
            } else {
                joinAction.actionId = ACTION_JOIN;
                mActionBtn.setText(R.string.Join);
            }
        } else if (BinderUtil.canStartMeet(meet)) {
            mActionBtn.setVisibility(View.VISIBLE);
            mActionBtn.setText(R.string.Start);
            Action startAction = new Action();
            startAction.actionId = ACTION_START;
            startAction.meet = meet;
            mActionBtn.setTag(startAction);
        }

        if (meet.getMeetRecordResource() != null) {
            mRecordingLayout.setVisibility(View.VISIBLE);
        } else {
            mRecordingLayout.setVisibility(View.GONE);
        }

        updateAvatars(meet);

        // RSVP status 20: strike the texts through
        if (meet.getRSVPStatus() == 20) {
            mStartTimeTv.setPaintFlags(mStartTimeTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mEndTimeTv.setPaintFlags(mEndTimeTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mMeetHostTv.setPaintFlags(mMeetHostTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            mMeetTopicTv.setPaintFlags(mMeetTopicTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // Clearing the flag matters because a recycled view may still carry strike-through
            // from an earlier bind.
            mStartTimeTv.setPaintFlags(mStartTimeTv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            mEndTimeTv.setPaintFlags(mEndTimeTv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            mMeetHostTv.setPaintFlags(mMeetHostTv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            mMeetTopicTv.setPaintFlags(mMeetTopicTv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // The dark palette applies only on Android Q and later with dark mode on. In both palettes
        // a meet that is not started, not active and not offered a restart is greyed out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(mContext)) {
            if (!meet.isMeetStarted() && !BinderUtil.isActiveMeet(meet) && !restartBtnVisible) {
                mStartTimeTv.setTextColor(mContext.getResources().getColor(R.color.mxGrey60));
                mEndTimeTv.setTextColor(mContext.getResources().getColor(R.color.mxGrey60));
                mMeetTopicTv.setTextColor(mContext.getResources().getColor(R.color.mxGrey60));
                mMeetHostTv.setTextColor(mContext.getResources().getColor(R.color.mxGrey60));
                mMembersCountTv.setTextColor(mContext.getResources().getColor(R.color.mxGrey60));
                mDivideView.setBackgroundColor(mContext.getResources().getColor(R.color.mxGrey60));
            } else {
                mStartTimeTv.setTextColor(mContext.getResources().getColor(R.color.mxWhite));
                mEndTimeTv.setTextColor(mContext.getResources().getColor(R.color.mxWhite));
                mMeetTopicTv.setTextColor(mContext.getResources().getColor(R.color.mxWhite));
                mMeetHostTv.setTextColor(mContext.getResources().getColor(R.color.calendar_meet_host_color));
                mMembersCountTv.setTextColor(mContext.getResources().getColor(R.color.mxGrey20));
                // Started, active or restartable meets get the organisation's branding colour on
                // the divider line.
                mDivideView.setBackgroundColor(OrgBranding.getInstance().getBrandingColor());
            }
        } else {
            if (!meet.isMeetStarted() && !BinderUtil.isActiveMeet(meet) && !restartBtnVisible) {
                mStartTimeTv.setTextColor(mContext.getResources().getColor(R.color.calendar_meet_disable_color));
                mEndTimeTv.setTextColor(mContext.getResources().getColor(R.color.calendar_meet_disable_color));
                mMeetTopicTv.setTextColor(mContext.getResources().getColor(R.color.calendar_meet_disable_color));
                mMeetHostTv.setTextColor(mContext.getResources().getColor(R.color.calendar_meet_disable_color));
                mMembersCountTv.setTextColor(mContext.getResources().getColor(R.color.calendar_meet_disable_color));
                mDivideView.setBackgroundColor(mContext.getResources().getColor(R.color.calendar_meet_disable_color));
            } else {
                mStartTimeTv.setTextColor(mContext.getResources().getColor(R.color.calendar_meet_normal_color));
                mEndTimeTv.setTextColor(mContext.getResources().getColor(R.color.calendar_meet_normal_color));
                mMeetTopicTv.setTextColor(mContext.getResources().getColor(R.color.calendar_meet_normal_color));
                mMeetHostTv.setTextColor(mContext.getResources().getColor(R.color.calendar_meet_host_color));
                mMembersCountTv.setTextColor(mContext.getResources().getColor(R.color.mxGrey60));
                mDivideView.setBackgroundColor(OrgBranding.getInstance().getBrandingColor());
            }
        }

        // The warning shows when the current user hosts a scheduled meet that has no start time
        // yet, no participants and is not past. It is re-evaluated on every bind and visibility is
        // set both ways.
        if (host.isMyself() && meet.getScheduledStartTime() > 0 &&
                meet.getMeetStartTime() <= 0 && !meet.isMeetHasParticipants() &&
                !BinderUtil.isPastMeet(meet)) {
            showWarning = true;
        }
        mWarningIv.setVisibility(showWarning ? View.VISIBLE : View.GONE);
    }

    /**
     * A null member adds nothing and does not advance avatarIndex. Team and org members get a
     * fixed team drawable; others get their cached photo with initials as fallback, wrapped in a
     * card with a 4dp radius, 2dp white stroke and no elevation.
     */
    private void addAvatarView(BinderMember member) {
        if (member == null) {
            return;
        }
        Context context = mAvatarLayout.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        MXAvatarImageView avatar = new MXAvatarImageView(context);

        String photoUrl = UserAvatarUtil.getCachedAvatar(member);
        avatar.setBorderWidth(2);
        if (member.isTeam() || member.isOrg()) {
            avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
        } else {
            avatar.setAvatarPicture(photoUrl, UserNameUtil.getInitials(member));
        }
        avatar.showPresence(false);

        // cardview start
        MaterialCardView cardView = new MaterialCardView(context);
        cardView.setRadius(UIDevice.dip2px(context, 4));
        cardView.setStrokeColor(Color.WHITE);
        cardView.setStrokeWidth(UIDevice.dip2px(context, 2));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cardView.setElevation(0);
        }
        cardView.addView(avatar);
        // With density 2 the avatar is 56 px square; at avatarIndex 1 the right margin is (int)(28
        // * 1 * 2 * 0.71) = 39 px, so each avatar, right-aligned, overlaps its neighbour by about
        // 29% of its width.
        int avatarSize = (int) (AVATAR_SIZE * density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(avatarSize, avatarSize);
        params.rightMargin = (int) (AVATAR_SIZE * avatarIndex * density * 0.71);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cardView.setLayoutParams(params);
        // Inserting at avatarIndex puts later avatars at higher child indices, so they draw over
        // the earlier, rightmost ones.
        mAvatarLayout.addView(cardView, avatarIndex++);
        // cardview end
    }

    private void updateAvatars(UserBinder meet) {
        avatarIndex = 0;
        int memberCount = meet.getMemberCount();

        // Example: 5 members shows the plus-count string with 2 and caps the drawn count at 3.
        if (memberCount > MAX_SHOW_AVATAR_COUNT) {
            mMembersCountTv.setText(ApplicationDelegate.getString(R.string.plus_x, memberCount - MAX_SHOW_AVATAR_COUNT));
            mMembersCountTv.setVisibility(View.VISIBLE);
            memberCount = MAX_SHOW_AVATAR_COUNT;
        } else {
            mMembersCountTv.setVisibility(View.GONE);
        }

        mAvatarLayout.removeAllViews();
        ViewGroup.LayoutParams params =  mAvatarLayout.getLayoutParams();
        Context context = mAvatarLayout.getContext();
        // Width in dp: 1 member gives 28, 2 give (int)(2 * 28 * 0.9) = 50, 3 give 75; 0 members
        // gives 0.
        params.width = UIDevice.dip2px(context,
                memberCount == 1 ? AVATAR_SIZE : (int)(memberCount * AVATAR_SIZE * 0.9));
        mAvatarLayout.setLayoutParams(params);

        // The cap comes from getMemberCount but avatars come from getMeetMembers; the loop is
        // bounded by both, so a shorter list simply draws fewer avatars.
        List<BinderMember> members = meet.getMeetMembers();
        if (members == null || members.isEmpty()) {
            return;
        }
        for (int i = 0; i < memberCount; i++) {
            if (i < members.size()) {
                addAvatarView(members.get(i));
            }
        }
    }

    /**
     * Tag payload for the action and play views: which action to take and on which meet.
     */
    public static class Action {
        public int actionId;
        public UserBinder meet;
    }
}
