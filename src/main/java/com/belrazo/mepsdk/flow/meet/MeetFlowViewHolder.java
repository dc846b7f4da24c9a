package com.belrazo.mepsdk.flow.meet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.binder.ui.widget.ExpandableTextView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.core.GroupManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.TimeUtil;
import com.belrazo.util.Log;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.List;

public class MeetFlowViewHolder extends BaseFlowDetailsViewHolder<UserBinder>
        implements View.OnClickListener {
    /**
     * These values are stored as tags on the action buttons. action2 carries START, JOIN, ACCEPT
     * or RESTART, and action1 carries EDIT or DECLINE.
     */
    public static final int TYPE_START = 1;
    public static final int TYPE_JOIN = 2;
    public static final int TYPE_ACCEPT = 3;
    public static final int TYPE_DECLINE = 4;
    public static final int TYPE_EDIT = 5;
    public static final int TYPE_RESTART = 6;
    private static final String TAG = MeetFlowViewHolder.class.getSimpleName();
    /**
     * A size in dp, multiplied by screen density in addAvatarView.
     */
    public final int AVATAR_SIZE = 25;
    private final RelativeLayout recordLayout;
    private final LinearLayout recordsContainer;
    private final OnMeetFlowListener listener;
    /**
     * At most this many avatars are drawn, and the rest are summarized in avatarCountView as "+N".
     */
    public static final int MAX_SHOW_AVATAR_COUNT = 3;
    private TextView titleView;
    private TextView creatorNameView;
    private RelativeLayout agendaLayout;
    private ExpandableTextView descriptionView;
    private TextView dateView;
    private TextView timeView;
    private TextView repeatView;
    private TextView urlLinkView;
    private ImageView shareLinkView;
    private TextView passwordView;
    private TextView invitationView;
    private TextView monthView, dateDayView;
    private TextView remindView;
    private ConstraintLayout dateLayout;
    private Button action1Button;
    private Button action2Button;
    private View remindLayout;
    private View remindArrow;
    private View urlLinkLayout;
    private View repeatLayout;
    private View passwordLayout;
    private View warningView;
    private Button deleteButton;
    private LinearLayout attachmentContainer;
    private View participantsBackground;
    private RelativeLayout participantsLayout;
    private TextView participantsInfoView;
    private RelativeLayout avatarLayout;
    private TextView avatarCountView;
    private int avatarIndex = 0;
    /**
     * Changing this flag does not redraw anything. It takes effect only on the next setButtons
     * call, from a bind or a role change.
     */
    private boolean canRestart = false;

    public MeetFlowViewHolder(Context context, View itemView, OnItemClickListener listener, OnMeetFlowListener meetListener) {
        super(context, itemView, listener);

        titleView = itemView.findViewById(R.id.tv_meet_title);
        creatorNameView = itemView.findViewById(R.id.tv_actor_name);
        agendaLayout = itemView.findViewById(R.id.layout_agenda_info);
        descriptionView = itemView.findViewById(R.id.tv_meet_des);
        agendaLayout.setLongClickable(false);

        dateView = itemView.findViewById(R.id.tv_meet_date);
        timeView = itemView.findViewById(R.id.tv_meet_time);
        repeatLayout = itemView.findViewById(R.id.layout_repeat);
        repeatView = itemView.findViewById(R.id.tv_meet_repeat);

        urlLinkView = itemView.findViewById(R.id.tv_url_link);
        shareLinkView = itemView.findViewById(R.id.iv_share_link);
        urlLinkLayout = itemView.findViewById(R.id.layout_url_link);
        recordLayout = itemView.findViewById(R.id.layout_record);
        recordsContainer = itemView.findViewById(R.id.ll_records);

        passwordLayout = itemView.findViewById(R.id.layout_meet_password);
        passwordView = itemView.findViewById(R.id.meet_password_text);

        invitationView = itemView.findViewById(R.id.tv_invitation);
        invitationView.setOnClickListener(this);

        action1Button = itemView.findViewById(R.id.btn_action_1);
        action1Button.setOnClickListener(this);
        action2Button = itemView.findViewById(R.id.btn_action_2);
        action2Button.setOnClickListener(this);
        deleteButton = itemView.findViewById(R.id.btn_delete_meet);
        deleteButton.setOnClickListener(this);

        attachmentContainer = itemView.findViewById(R.id.layout_attachment_container);

        participantsBackground = itemView.findViewById(R.id.view_participants_item_bg);
        participantsLayout = itemView.findViewById(R.id.layout_item_flow_participants);
        participantsInfoView = itemView.findViewById(R.id.tv_info);
        avatarLayout = itemView.findViewById(R.id.layout_flow_avatar);
        avatarCountView = itemView.findViewById(R.id.tv_flow_avatar_count);

        this.listener = meetListener;

        monthView = itemView.findViewById(R.id.tv_month);
        dateDayView = itemView.findViewById(R.id.tv_date);
        dateLayout = itemView.findViewById(R.id.layout_date);

        remindView = itemView.findViewById(R.id.tv_meet_remind);
        remindLayout = itemView.findViewById(R.id.layout_remind_me);
        remindLayout.setOnClickListener(this);
        remindArrow = itemView.findViewById(R.id.iv_remind_arrow);

        warningView = itemView.findViewById(R.id.meet_flow_warning);
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * Shows the warning only to the owner of a scheduled meet that hasn't started, has no
     * participants and isn't past. While the warning shows, the participants background keeps its
     * top corners round and its bottom corners flat. Otherwise all four corners are round.
     */
    private void updateWarning(UserBinder mBaseObject) {
        if (warningView == null) {
            return;
        }

        BinderMember owner = mBaseObject.getOwner();
        float radius = mContext.getResources().getDimension(R.dimen.meet_flow_participants_radius);

        if (owner.isMyself() && mBaseObject.getScheduledStartTime() > 0 && mBaseObject.getMeetStartTime() <= 0
                && !mBaseObject.isMeetHasParticipants() && !BinderUtil.isPastMeet(mBaseObject)) {
            warningView.setVisibility(View.VISIBLE);
            // The cast requires the background to be a GradientDrawable, or it throws
            // ClassCastException.
            if (participantsBackground != null && participantsBackground.getBackground() != null) {
                ((GradientDrawable) participantsBackground.getBackground()).setCornerRadii(
                        new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            }
        } else {
            warningView.setVisibility(View.GONE);
            if (participantsBackground != null && participantsBackground.getBackground() != null) {
                ((GradientDrawable) participantsBackground.getBackground()).setCornerRadii(
                        new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            }
        }
    }

    /**
     * The order matters: setMeetRemindMe re-enables remindLayout, then setMeetInvitationStatus
     * disables it again for a declined invitation (status 20). If the two calls were swapped, the
     * remind row would stay tappable after a decline.
     */
    private void bindMeet(UserBinder meet) {
        if (meet == null) return;
        setMeetName(meet);
        setMeetDate(meet);
        setMeetAgenda(meet);
        setMeetTimes(meet);
        setMeetLink(meet);
        setMeetPassword(meet);
        setButtons(meet);
        setMeetRemindMe(meet);
        setMeetInvitationStatus(meet);
        updateWarning(meet);
    }

    @Override
    public void onBindViewHolder(int position) {
        super.onBindViewHolder(position);
        bindMeet(mBaseObject);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_action_2) {
            // The tag is unboxed to int, so a click on a button whose tag was never set throws a
            // NullPointerException. setButtons sets the tag every time it makes action2 visible.
            int type = (int) view.getTag();
            if (type == TYPE_JOIN) {
                if (listener != null) {
                    listener.joinMeet();
                }
            } else if (type == TYPE_START) {
                if (listener != null) {
                    listener.startMeet(false);
                }
            } else if (type == TYPE_ACCEPT) {
                if (listener != null) {
                    listener.acceptMeet();
                }
            } else if (type == TYPE_RESTART) {
                if (listener != null) {
                    listener.startMeet(true);
                }
            }
        } else if (id == R.id.btn_action_1) {
            int type = (int) view.getTag();
            if (type == TYPE_EDIT) {
                if (listener != null) {
                    listener.editMeet();
                }
            } else if (type == TYPE_DECLINE) {
                if (listener != null) {
                    listener.declineMeet();
                }
            }
        } else if (id == R.id.btn_delete_meet) {
            if (listener != null) {
                listener.deleteMeet();
            }

        } else if (id == R.id.iv_share_link) {
            if (listener != null) {
                listener.onShareLinkClick(view);
            }
        } else if (id == R.id.layout_remind_me) {
            if (listener != null) {
                listener.onRemindClick();
            }
        } else if (id == R.id.tv_invitation) {
            // The invitation label opens an accept and decline popup instead of acting directly.
            showRsvpMenu(view);
        } else {
            super.onClick(view);
        }
    }

    /**
     * Decides the buttons in a fixed order: Restart, then Join or Rejoin, then Start, then Accept
     * with Decline, and otherwise action2 is hidden. action1 gets Edit only when Decline doesn't
     * already occupy it. Without write access all three buttons are hidden.
     */
    public void setButtons(UserBinder meet) {
        if (action1Button == null || action2Button == null || deleteButton == null || meet == null) return;
        // Both buttons are re-enabled on every bind because an earlier bind may have disabled
        // action1 for an owner who can't edit, and this holder is reused.
        action1Button.setEnabled(true);
        action2Button.setEnabled(true);
        List<BinderMember> members = meet.getInnerBinder().getMembers(true);
        BinderMember owner = null;
        if (members != null && !members.isEmpty()) {
            for (BinderMember member : members) {
                if (member.isMyself()) {
                    owner = member;
                    break;
                }
            }
        }

        boolean editButtonHidden = true;
        boolean acceptShown = false;
        boolean connected = false;
        if (mCanWrite) {
            // Restart needs both the setCanRestart flag and a scheduled end that is still in the
            // future. It hides action1, so Edit is never offered next to Restart and Delete may
            // appear instead.
            if (canRestart && mBaseObject.getScheduledEndTime() > System.currentTimeMillis()) {
                // Restart meet
                action2Button.setVisibility(View.VISIBLE);
                action2Button.setText(R.string.Restart);
                action2Button.setTag(TYPE_RESTART);
                action1Button.setVisibility(View.GONE);
                editButtonHidden = true;
            } else {
                if (BinderUtil.canJoinMeet(meet, BinderUtil.isInstantMeet(meet), true)) {
                    connected = true;
                    // If current meet is running, should jump to "rejoin"
                    action2Button.setVisibility(View.VISIBLE);
                    action2Button.setText(R.string.Join);
                    action2Button.setTag(TYPE_JOIN);

                    // Only the label changes to Rejoin when a live session with this session key
                    // is running. The tag stays TYPE_JOIN, so the click still calls joinMeet.
                    if (LiveMeetManager.isMeetRunning(meet.getSessionKey())) {
                        action2Button.setText(R.string.Rejoin);
                    } else {
                        action2Button.setText(R.string.Join);
                    }
                } else if (BinderUtil.canStartMeet(meet)) {
                    connected = true;
                    // can start meet
                    action2Button.setVisibility(View.VISIBLE);
                    action2Button.setText(R.string.Start);
                    action2Button.setTag(TYPE_START);
                } else if (BinderUtil.canAcceptMeetInDetail(meet)) {// show Accept & Decline
                    // can accept
                    action2Button.setVisibility(View.VISIBLE);
                    action2Button.setText(R.string.Accept);
                    action2Button.setTag(TYPE_ACCEPT);

                    // can decline
                    action1Button.setVisibility(View.VISIBLE);
                    action1Button.setText(R.string.Decline);
                    action1Button.setTag(TYPE_DECLINE);

                    acceptShown = true;
                    connected = true;
                } else {
                    // hide button
                    action2Button.setVisibility(View.GONE);
                }

                if (!acceptShown) {
                    if (BinderUtil.canEditMeet(meet)) {
                        action1Button.setVisibility(View.VISIBLE);
                        action1Button.setText(R.string.Edit);
                        action1Button.setTag(TYPE_EDIT);
                        editButtonHidden = false;
                    } else {
                        // An owner who can't edit, while action2 offers an action, keeps action1
                        // visible but disabled with whatever text it last had. With no action on
                        // action2, action1 is hidden.
                        if (meet.isOwner()) {
                            if (connected) {
                                action1Button.setEnabled(false);
                            } else {
                                action1Button.setVisibility(View.GONE);
                            }
                        } else {
                            // hide button
                            action1Button.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Delete is shown only while no Edit button is showing, so the two never appear
            // together.
            deleteButton.setVisibility((editButtonHidden && BinderUtil.canDeleteMeet(mBaseObject)) ? View.VISIBLE : View.GONE);
        } else {
            action1Button.setVisibility(View.GONE);
            action2Button.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    public void setCanRestart(boolean canRestart) {
        this.canRestart = canRestart;
    }

    /**
     * A null member clears the text so a reused holder doesn't show the previous creator.
     */
    public void setCreatorName(BinderMember member) {
        Log.i(TAG, "setCreatorName");
        if (member == null) {
            if (creatorNameView != null) {
                creatorNameView.setText("");
            }
            return;
        }
        if (creatorNameView != null) {
            String creatorName = UserNameUtil.getMemberFullName(member);
            creatorNameView.setText(ApplicationDelegate.getString(R.string.by_whom, creatorName));
        }
    }

    public void setMeetInvitationStatus(UserBinder meet) {
        boolean isMember = false;
        if (MEPClient.isLinked()) {
            if (mBaseObject != null) {
                List<BinderMember> members = mBaseObject.getInnerBinder().getMembers();
                for (BinderMember member : members) {
                    if (member.getUserId().equals(MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId())) {
                        isMember = true;
                        break;
                    }
                }
            }
        }

        if (BinderUtil.isPastMeet(meet) || meet.isOwner() || !isMember || BinderUtil.isInstantMeet(meet)) { //Hide the invitation information if the owner views
            // Hidden for past meets, instant meets, the owner and non-members. When MEPClient
            // isn't linked, isMember stays false, so the invitation is always hidden.
            if (invitationView != null) {
                invitationView.setVisibility(View.GONE);
            }
        } else {
            int rsvpStatus = meet.getRSVPStatus(true);
            // Status 10, or status 0 with meet status 0, counts as accepted. Status 20 counts as
            // declined, and any other value hides the label.
            if (rsvpStatus == 10 || (rsvpStatus == 0 && meet.getStatus() == 0)) {
                if (invitationView != null) {
                    invitationView.setText(R.string.Invitation_Accepted);
                    invitationView.setVisibility(View.VISIBLE);
                }
            } else if (rsvpStatus == 20) {
                if (invitationView != null) {
                    invitationView.setText(R.string.Invitation_Declined);
                    invitationView.setVisibility(View.VISIBLE);
                }
                if (remindLayout != null) {
                    remindLayout.setEnabled(false);
                }
            } else {
                if (invitationView != null) {
                    invitationView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * records must not be null because isEmpty is called on it. Each call clears the container and
     * adds one row per record.
     */
    public void setMeetRecord(List<BinderResource> records, boolean isClientStop) {
        if (recordLayout == null || mBaseObject == null) {
            return;
        }

        if (!records.isEmpty()) {
            recordsContainer.removeAllViews();
            recordLayout.setVisibility(View.VISIBLE);
            for (BinderResource resource : records) {
                // With a null root, the row's XML layout attributes are not applied, and the
                // LinearLayout gives it default params on addView.
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_meet_record_item, null);
                TextView recordNameView = itemView.findViewById(R.id.tv_record_info);
                ImageView playView = itemView.findViewById(R.id.iv_play);
                playView.getBackground().setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                ImageView moreView = itemView.findViewById(R.id.iv_record_more);
                GroupObject group = MEPCoreManager.getInstance().getGroupManager().getGroupObject();
                moreView.setVisibility(group != null && group.canShareMeetRecord() ? View.VISIBLE : View.GONE);
                recordNameView.setText(resource.getName());
                recordNameView.setTextColor(OrgBranding.getInstance().getMeetColor());
                // The resource travels on the view's tag and is read back in the click handler.
                playView.setTag(resource);
                playView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPlayRecord(v, (BinderResource) v.getTag());
                        }
                    }
                });
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMoreClick(v, resource.getId());
                        }
                        // After the listener is told, a long click is fired on the whole item, so
                        // the item's long-click handling runs for the same tap.
                        MeetFlowViewHolder.this.itemView.performLongClick();
                    }
                });

                // On Android 10 and later in dark mode, force dark is turned off for the name so
                // it keeps the branded meet color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(ApplicationDelegate.getContext())) {
                    recordNameView.setForceDarkAllowed(false);
                }
                recordsContainer.addView(itemView);
            }
        } else {
            // no records
            if (isClientStop && !BinderUtil.isMeetExpired(mBaseObject)) {
                recordsContainer.removeAllViews();
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_meet_record_item, null);
                ImageView playView = itemView.findViewById(R.id.iv_play);
                ImageView moreView = itemView.findViewById(R.id.iv_record_more);
                playView.setVisibility(View.GONE);
                moreView.setVisibility(View.GONE);
                recordsContainer.addView(itemView);
                recordLayout.setVisibility(View.VISIBLE);
            } else {
                recordLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setMeetRemindMe(UserBinder meet) {
        UserObject userObject = MyProfileInteractorImpl.getInstance().getCurrentUser();
        // External users never see the reminder row, and remindView is left untouched for them.
        if (userObject.isExternalUser()) { //Hide remind for external user.
            if (remindLayout != null) {
                remindLayout.setVisibility(View.GONE);
            }
            return;
        }

        if (remindLayout != null) {
            // Re-enabled on every bind; setMeetInvitationStatus runs afterwards and may disable it
            // again.
            remindLayout.setEnabled(true);
            boolean hideRemindLayout = BinderUtil.isPastMeet(meet) || BinderUtil.isInstantMeet(meet);
            remindLayout.setVisibility(hideRemindLayout ? View.GONE : View.VISIBLE);
        }
        if (remindView != null) {
            long interval = meet.getReminderInterval();
            // An interval of -1, or a declined status (20), shows "No reminder". An interval of 0
            // shows the start time; any other value is formatted as a lead time.
            if (interval == -1 || meet.getRSVPStatus() == 20) {
                remindView.setText(mContext.getResources().getString(R.string.No_reminder));
            } else if (interval == 0) {
                remindView.setText(mContext.getResources().getString(R.string.Remind_me_at_start_time));
            } else {
                remindView.setText(mContext.getResources().getString(R.string
                        .Remind_me_x_before, TimeUtil.getRemindTimestamp(mContext.getResources(), interval)));
            }
        }
    }

    /**
     * A role change redraws only the buttons, from the current mBaseObject.
     */
    @Override
    public void updateViewsAfterRoleChange(boolean canWrite) {
        super.updateViewsAfterRoleChange(canWrite);
        refreshButtons();
    }

    private void setMeetAgenda(UserBinder meet) {
        Log.i(TAG, "setMeetAgenda");
        String agenda = meet.getAgenda();
        if (descriptionView != null) {
            descriptionView.setText(TextUtils.isEmpty(agenda) ? "" : agenda);
            // An empty or null agenda hides the whole agenda block.
            agendaLayout.setVisibility(TextUtils.isEmpty(agenda) ? View.GONE : View.VISIBLE);
        }
    }

    private void refreshButtons() {
        setButtons(mBaseObject);
    }

    private void setMeetName(UserBinder meet) {
        Log.i(TAG, "setMeetName");
        if (titleView != null) {
            titleView.setText(meet.getName());
        }
    }

    /**
     * When the password is empty, passwordView keeps its previous text, but the layout is hidden
     * in that case, so the stale text is never visible.
     */
    private void setMeetPassword(UserBinder meet) {
        String password = meet.getMeetPassword();
        if (passwordView != null && !TextUtils.isEmpty(password)) {
            passwordView.setText(ApplicationDelegate.getString(R.string.Meeting_Password_x, password));
        }

        if (passwordLayout != null) {
            passwordLayout.setVisibility(meet.isMeetPasswordProtected() && !TextUtils.isEmpty(password) ? View.VISIBLE : View.GONE);
        }
    }

    private void setMeetTimes(UserBinder meet) {
        Log.i(TAG, "setMeetTimes");
        long mStartTimeMs = BinderUtil.getDisplayMeetStartTime(meet);
        long mEndTimeMs = BinderUtil.getDisplayMeetEndTime(meet);
        if (dateView != null) {
            dateView.setText(DateFormatUtil.formatScheduleMeetDate(mStartTimeMs));
        }
        if (timeView != null) {
            // The hour flag follows the system's 12- or 24-hour setting. The start and end are
            // joined with the x_dash_x format.
            String start = DateUtils.formatDateTime(mContext, mStartTimeMs, DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(mContext));
            String end = DateUtils.formatDateTime(mContext, mEndTimeMs, DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(mContext));

            String timeStr = ApplicationDelegate.getString(R.string.x_dash_x, start, end);
            timeView.setText(timeStr);
        }
        // The repeat row is updated only when an iCal factory exists and the RRULE parses.
        // Otherwise its visibility stays as the last bind left it. Frequency type 0 hides it.
        IcalFactory ical = ApplicationDelegate.getInstance().getIcalFactory();
        if (ical != null) {
            RepeatEntity repeatEntity = ical.getProvider().fromRRule(meet.getRRule());
            if (repeatEntity != null && repeatView != null) {
                if (repeatEntity.getFreqType() != 0) {
                    String frequencyDescription = BinderUtil.getRepeatMeetFrequencyDescriptionForFlow(repeatEntity);
                    // end type 4 means the repetition never ends
                    String endTime = repeatEntity.getEndType() != 4 ? DateUtils.formatDateTime(mContext,
                            repeatEntity.getEndDate().getTime(),
                            DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE) : mContext.getString(R.string.Never);
                    // The frequency text is followed by a line break and the end text, which is
                    // either a formatted date or "Never".
                    frequencyDescription += " \n" + mContext.getString(R.string.Flow_Msg_End_Repeat, endTime);
                    repeatView.setText(frequencyDescription);
                    repeatLayout.setVisibility(View.VISIBLE);
                } else {
                    repeatLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The link row is shown when there is no group manager. Otherwise it follows the group's
     * showMeetLink setting, and getGroupObject must not be null there.
     */
    private void setMeetLink(UserBinder meet) {
        Log.i(TAG, "setMeetLink");
        GroupManager groupManager = MEPCoreManager.getInstance().getGroupManager();
        if (groupManager != null) {
            urlLinkLayout.setVisibility(groupManager.getGroupObject().showMeetLink() ? View.VISIBLE : View.GONE);
        } else {
            urlLinkLayout.setVisibility(View.VISIBLE);
        }
        UserBinder personalRoom = MyProfileInteractorImpl.getInstance().getPersonalRoom();
        // The meet counts as the personal room when its session key equals the personal room's
        // session key.
        boolean isPmr = personalRoom != null && StringUtils.equals(personalRoom.getSessionKey(), meet.getSessionKey());
        if (urlLinkView != null) {
            if (isPmr) {
                try {
                    String personalUrl = MyProfileInteractorImpl.getInstance().getOriginalPersonalUrl();
                    // Charset names are matched case-insensitively. If decoding fails, the stack
                    // trace is printed and the view keeps its previous text.
                    urlLinkView.setText(URLDecoder.decode(personalUrl, "UTf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                urlLinkView.setText(meet.getMeetUrl());
            }
        }
        if (shareLinkView != null) {
            if (isPmr) {
                // For the personal room the tag holds the undecoded personal URL, and for any
                // other meet an empty string. The share listener receives this view.
                shareLinkView.setTag(MyProfileInteractorImpl.getInstance().getOriginalPersonalUrl());
            } else {
                shareLinkView.setTag("");
            }
            shareLinkView.setOnClickListener(this);
        }
    }

    private void setMeetDate(UserBinder meet) {
        Log.i(TAG, "setCreatedTime");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(BinderUtil.getSortMeetStartTime(meet));
        // The badge uses the sort start time in the default time zone and locale. %td pads the day
        // to two digits, so the 5th shows "05", and %tb gives the abbreviated month name.
        dateDayView.setText(String.format("%td", calendar));
        monthView.setText(String.format("%tb", calendar));
        dateLayout.getBackground().setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
    }

    /**
     * A null or empty list returns early, leaving the previous avatars, count and click handler in
     * place.
     */
    protected void setParticipants(List<UserObject> members) {
        if (members == null || members.isEmpty()) {
            return;
        }

        if (participantsLayout != null) {
            participantsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onParticipantCellClick();
                    }
                }
            });
        }

        showAvatars(members);
    }

    /**
     * The rebuild is posted to avatarLayout's message queue, and it clears the old avatars before
     * adding new ones. Five participants give three avatars and "+2". Three or fewer give no count
     * text.
     */
    private void showAvatars(List<UserObject> avatars) {
        if (avatars == null || avatars.isEmpty()) {
            return;
        }

        avatarLayout.post(new Runnable() {
            @Override
            public void run() {
                if (participantsInfoView != null) {
                    participantsInfoView.setText(ApplicationDelegate.getQuantityString(R.plurals.meet_participants, avatars.size(), avatars.size()));
                }
                avatarIndex = 0;
                avatarLayout.removeAllViews();
                int count = 0;
                if (avatars != null) {
                    count = avatars.size();
                    if (count > MAX_SHOW_AVATAR_COUNT) {
                        avatarCountView.setText(ApplicationDelegate.getString(R.string.plus_x, count - MAX_SHOW_AVATAR_COUNT));
                        count = MAX_SHOW_AVATAR_COUNT;
                    } else {
                        avatarCountView.setText("");
                    }
                }
                if (avatars == null || avatars.isEmpty()) {
                    return;
                }
                for (int i = 0; i < count; i++) {
                    if (i < avatars.size()) {
                        UserObject avatarObject = avatars.get(i);
                        View avatar = createAvatarView(avatarObject);
                        addAvatarView(avatar);
                    }
                }
            }
        });
    }

    private View createAvatarView(UserObject userObject) {
        MXAvatarImageView avatarImageView = new MXAvatarImageView(mContext);
        String filePath = null;
        if (userObject != null) {
            filePath = UserAvatarUtil.getCachedAvatar(userObject);
        }
        avatarImageView.setBorderWidth(2);
        avatarImageView.setAvatarPicture(filePath, UserNameUtil.getInitials(userObject));
        avatarImageView.showPresence(false);
        MaterialCardView cardView = new MaterialCardView(mContext);
        cardView.setRadius(UIDevice.dip2px(mContext, 4));
        cardView.setStrokeColor(Color.WHITE);
        cardView.setStrokeWidth(6);
        // Zero elevation keeps the card from drawing a shadow under each avatar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cardView.setElevation(0);
        }
        cardView.addView(avatarImageView);
        return cardView;
    }

    /**
     * Each avatar is a square of AVATAR_SIZE dp. The right margin is AVATAR_SIZE × index × density
     * × 0.71, so every next avatar moves left by about 71% of its width and overlaps the previous
     * one. At density 2 the size is 50 px, and the margins are 0, 35 and 71 px for indexes 0, 1
     * and 2.
     */
    private void addAvatarView(View view) {
        Resources r = avatarLayout.getContext().getResources();
        float viewPx = AVATAR_SIZE * r.getDisplayMetrics().density;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) viewPx, (int) viewPx);
        // avatars overlap each other from the right edge
        layoutParams.rightMargin = (int) ((AVATAR_SIZE * avatarIndex * r.getDisplayMetrics().density) * 0.71);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        view.setLayoutParams(layoutParams);
        // The view is inserted at avatarIndex, so later avatars are drawn on top of earlier ones.
        // avatarIndex must be reset before a rebuild, which showAvatars does.
        avatarLayout.addView(view, avatarIndex++);
    }

    private void showRsvpMenu(View anchorView) {
        final ListPopupWindow popup = new ListPopupWindow(mContext);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the RSVP code from RsvpMenuAdapter.getItemId, not a row index. The popup
                // is dismissed after any selection.
                if (id == 10L) {
                    if (listener != null) {
                        listener.acceptMeet();
                    }
                } else if (id == 20L) {
                    if (listener != null) {
                        listener.declineMeet();
                    }
                }
                popup.dismiss();
            }
        });

        popup.setAnchorView(anchorView);
        RsvpMenuAdapter adapter = new RsvpMenuAdapter(mContext);
        popup.setAdapter(adapter);
        popup.setContentWidth(adapter.getMaxItemWidth());
        popup.setHorizontalOffset(UIDevice.dip2px(mContext, 8));
        popup.setVerticalOffset(UIDevice.dip2px(mContext, -8));
        popup.setModal(true);
        popup.show();
    }

    public interface OnMeetFlowListener {
        void startMeet(boolean restart);

        void joinMeet();

        void acceptMeet();

        void declineMeet();

        void editMeet();

        void deleteMeet();

        void onShareLinkClick(View anchor);

        /**
         * Callback when play button is clicked.
         */
        void onPlayRecord(View anchor, BinderResource item);

        void onMoreClick(View view, String resourceId);

        void onParticipantCellClick();

        void onRemindClick();
    }

    /**
     * The items are the RSVP codes 10 and 20 themselves. getItemId returns the code, so the
     * popup's click handler can branch on id instead of position.
     */
    private class RsvpMenuAdapter extends ArrayAdapter<Integer> {
        RsvpMenuAdapter(Context context) {
            super(context, R.layout.menu_item_editable_by, android.R.id.text1, new Integer[]{
                    10, 20});
        }

        /**
         * Measures every row with unspecified specs so the popup is as wide as its longest label.
         * A row view is reused while consecutive items share a view type, and the result is 0 when
         * there are no items.
         */
        int getMaxItemWidth() {
            FrameLayout parent = new FrameLayout(getContext());
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);

            View view = null;
            int type = 0;
            int width, mw = 0;
            for (int i = 0; i < getCount(); i++) {
                if (super.getItemViewType(i) != type) {
                    type = super.getItemViewType(i);
                    view = null;
                }
                view = getView(i, view, parent);
                view.measure(widthMeasureSpec, heightMeasureSpec);
                width = view.getMeasuredWidth();

                if (width > mw)
                    mw = width;
            }

            return mw;
        }

        @Override
        public long getItemId(int position) {
            return this.getItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            long itemId = getItemId(position);
            View itemView = super.getView(position, convertView, parent);

            TextView tv = itemView.findViewById(android.R.id.text1);
            ImageView iv = itemView.findViewById(android.R.id.icon1);

            // A check icon marks the row that matches the meet's current RSVP status, and it is
            // hidden on the other row.
            if (itemId == 10L) {
                tv.setText(R.string.Accept_Invitation);

                if (mBaseObject.getRSVPStatus() == 10) {
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.GONE);
                }
            } else if (itemId == 20L) {
                tv.setText(R.string.Decline_Invitation);

                if (mBaseObject.getRSVPStatus() == 20) {
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.GONE);
                }
            }

            return itemView;
        }
    }
}
