/*
 * Runs the screen for scheduling a meeting: title, agenda, start and end time, time zone,
 * recurrence, reminder, recording options and invitees. onCreate prepares the presenter, restores
 * saved meeting info, converts any invitees passed in the arguments and seeds the member-count
 * model. The presenter then calls updateUI, which fills or keeps mMeetInfo and sets timeZoneData
 * before the time labels are formatted. Picker dialogs and child screens write changes back into
 * mMeetInfo, either through the listener classes or through onActivityResult. The Schedule menu
 * action checks the participant cap, collects the fields into mMeetInfo, validates the times and
 * hands the meeting to the presenter.
 */
package com.belrazo.mepsdk.calendar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.calendar.RepeatEndFragment;
import com.belrazo.binder.ui.calendar.RepeatFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXViewModelFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.ViewUtil;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.BizGroupMemberVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.vo.UserContactVO;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.flow.meet.RemindMeFragment;
import com.belrazo.mepsdk.invitation.InviteActivity;
import com.belrazo.mepsdk.util.MEPMeetUtil;
import com.belrazo.mepsdk.util.MembersCountViewModel;
import com.belrazo.mepsdk.util.TimeUtil;
import com.belrazo.mepsdk.util.TimeZoneUtil;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import icepick.Icepick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.parceler.Parcels;

/**
 * Acts as the view for ScheduleMeetPresenter and as the click listener for both its rows and the
 * invitee list. Most row handlers read mMeetInfo and timeZoneData, so they rely on the presenter
 * having called updateUI first.
 */
public class ScheduleMeetFragment extends MXFragment implements View.OnClickListener, ScheduleMeetView, InviteMembersHelper.ClickEventListener {
    /**
     * Created in onCreate and set to null in onDestroy; scheduleMeet checks for null so that a
     * late click does not reach a cleaned-up presenter.
     */
    private ScheduleMeetPresenter presenter;
    public static final String TAG = "ScheduleMeetFragment";
    public static final String ARG_SCHEDULE_TIME = "schedule_time";
    public static final String ARG_SCHEDULE_TYPE = "schedule_type";
    public static final String ARG_INPUT_TOPIC = "input_topic";
    public static final String ARG_INVITEES = "invitees";
    public static final int REQUEST_CODE_REPEAT_OPTION = 1001;
    public static final int REQUEST_CODE_REPEAT_END_OPTION = 1002;
    public static final int REQUEST_CODE_REMIND_OPTION = 1003;

    public static final int SCHEDULE_FROM_NONE = 0;
    public static final int SCHEDULE_FROM_EXISTING_BOARD = 1;
    public static final int SCHEDULE_FROM_CONTACTS = 2;

    /**
     * Owns the list of invitees shown in membersLayout; scheduleMeet and clickOnInvite read the
     * current invitees from it.
     */
    protected InviteMembersHelper inviteMembersHelper;
    /**
     * Shared at activity scope; it counts everyone in the meeting for the participant cap and
     * feeds both the Schedule check and the over-limit banner.
     */
    private MembersCountViewModel membersCountViewModel;
    private TextView meetAlertView;
    private EditText titleEdit;
    private EditText agendaEdit;
    private RelativeLayout startTimeLayout;
    private TextView startTimeView;
    private RelativeLayout endTimeLayout;
    /**
     * Meeting being edited. It is package-private so that the Icepick injector and the date and
     * time listeners can reach it, and it is null until restored or built in applyMeetInfo.
     */
    MeetInfo mMeetInfo;
    protected LinearLayout membersLayout;
    private RelativeLayout repeatLayout;
    private RelativeLayout endRepeatLayout;
    private TextView endRepeatView;
    private TextView repeatView;
    private TextView endTimeView;
    private TextView timeZoneView;
    private SwitchCompat autoRecordSwitch;
    private SwitchCompat hostVideoSwitch;
    private SwitchCompat participantVideoSwitch;
    private SwitchCompat hostMuteSwitch;
    private TextView autoRecordView;
    /**
     * Read from the arguments in onCreate; a value other than SCHEDULE_FROM_NONE means invitees
     * came in the arguments, and SCHEDULE_FROM_EXISTING_BOARD also brings a UserBinderVO.
     */
    private int scheduleType = SCHEDULE_FROM_NONE;
    /**
     * Replaced whenever the repeat or repeat-end screen returns, and turned into an RRULE string
     * in collectMeetInfo.
     */
    protected RepeatEntity repeatEntity = null;
    /**
     * Invitees built from the arguments; refreshInviteMembers loads them into the helper.
     */
    protected List<ContactInfo> contactInfos = new ArrayList<>();
    /**
     * Team-derived members for internal users. They stay out of the visible invitee list but are
     * sent to InviteActivity as already selected.
     */
    List<ContactInfo> teamContactInfos = new ArrayList<>();
    /**
     * Binder members from the arguments, passed to the presenter only when scheduling from an
     * existing board.
     */
    protected List<BinderMember> members = new ArrayList<>();
    /**
     * Invite name last given to updateUI, kept so collectMeetInfo can rebuild the default topic
     * when the title field is empty.
     */
    private String topic = "";
    /**
     * Time zone of the meeting. Every label and picker is computed in it, so it must be set by
     * applyMeetInfo or the time-zone screen before those run.
     */
    TimeZoneData timeZoneData = null;
    private boolean internalUser = false;

    private View remindMeLayout;
    private TextView remindMeTimeView;
    /**
     * Everyone passed to the member-count model as the initial list, including the current user
     * added at the end of onCreate.
     */
    private final List<EntityBase> entities = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, because the invitee loop below uses it to route team
        // members.
        internalUser = MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser();
        // A default repeat entity exists before any restore or presenter callback, so the repeat
        // texts and collectMeetInfo always have one to read.
        repeatEntity = new RepeatEntity(0, 4);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            scheduleType = getArguments().getInt(ARG_SCHEDULE_TYPE);
        }
        long scheduleTime = 0;
        if ((getArguments() != null) && (getArguments().containsKey(ARG_SCHEDULE_TIME))) {
            scheduleTime = getArguments().getLong(ARG_SCHEDULE_TIME);
        }
        long now = System.currentTimeMillis();
        // A missing or past time falls back to now; for example, a time one hour ago is replaced
        // by System.currentTimeMillis().
        if (scheduleTime == 0 || scheduleTime < now) {
            scheduleTime = now;
        }
        presenter = new ScheduleMeetPresenterImpl();
        presenter.initialize(scheduleTime);
        // Restoring after the presenter is set up can bring back an edited mMeetInfo, which
        // applyMeetInfo then keeps.
        Icepick.restoreInstanceState(this, savedInstanceState);
        if (scheduleType == SCHEDULE_FROM_NONE) {
            inviteMembersHelper = new InviteMembersHelper(getActivity(), 1, false, this);
        } else {
            inviteMembersHelper = new InviteMembersHelper(getActivity(), 3, false, this);
            // scheduleType is nonzero only when it was read from the arguments, so the arguments
            // are not null on this branch.
            Parcelable parcelable = getArguments().getParcelable(ARG_INVITEES);
            ArrayList<?> entityBases = Parcels.unwrap(parcelable);
            if ((entityBases != null)) {
                for (Object entityBase : entityBases) {
                    if (entityBase instanceof UserContactVO) {
                        UserContact userContact = new UserContact();
                        userContact.setObjectId(((UserContactVO) entityBase).getObjectId());
                        userContact.setId(((UserContactVO) entityBase).getItemId());
                        entities.add(userContact);
                        contactInfos.add(new ContactInfo(userContact));
                    } else if (entityBase instanceof BinderMemberVO) {
                        BinderMember binderMember = new BinderMember();
                        binderMember.setObjectId(((BinderMemberVO) entityBase).getObjectId());
                        binderMember.setId(((BinderMemberVO) entityBase).getItemId());
                        // A member is kept if it is a team or is not the current user, and only
                        // when it is not disabled.
                        if ((binderMember.isTeam() || !binderMember.isMyself()) && !binderMember.isDisabled()) {
                            // For internal users, members that come from a team are kept apart from the invitees.
                            if (internalUser && binderMember.isFromTeam()) {
                                teamContactInfos.add(ContactInfo.wrap(binderMember));
                            } else {
                                entities.add(binderMember);
                                members.add(binderMember);
                                contactInfos.add(new ContactInfo(binderMember));
                            }
                        }
                    } else if (entityBase instanceof UserTeamVO) {
                        UserTeam userTeam = new UserTeam();
                        userTeam.setObjectId(((UserTeamVO) entityBase).getObjectId());
                        userTeam.setId(((UserTeamVO) entityBase).getItemId());
                        entities.add(userTeam);
                        contactInfos.add(new ContactInfo(userTeam));
                    } else if (entityBase instanceof BizGroupMemberVO) {
                        BizGroupMember bizGroupMember = new BizGroupMember();
                        bizGroupMember.setObjectId(((BizGroupMemberVO) entityBase).getObjectId());
                        bizGroupMember.setId(((BizGroupMemberVO) entityBase).getItemId());
                        entities.add(bizGroupMember);
                        contactInfos.add(new ContactInfo(bizGroupMember));
                    }
                }
            }
        }
        // Called on both branches, after the helper has been created.
        inviteMembersHelper.setItemInfoVisible(false);

        membersCountViewModel = ViewModelProviders.of(getActivity(),
                MXViewModelFactory.getInstance(ApplicationDelegate.getInstance().getApplication()))
                .get(MembersCountViewModel.class);
        // Added after the invitee loop, so the current user is counted for the cap but never
        // appears in contactInfos.
        entities.add(MyProfileInteractorImpl.getInstance().getCurrentUser());
        membersCountViewModel.setInitialMemberList(entities, null);
    }

    /**
     * Arguments are attached only for a positive time; otherwise getArguments stays null and
     * onCreate uses now with SCHEDULE_FROM_NONE.
     */
    public static ScheduleMeetFragment newInstance(long scheduleTime) {
        ScheduleMeetFragment fragment = new ScheduleMeetFragment();
        if (scheduleTime > 0) {
            Bundle bundle = new Bundle();
            bundle.putLong(ARG_SCHEDULE_TIME, scheduleTime);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mep_fragment_schedule_meet, parent, false);
        // mRootView is inherited from MXFragment and is set here so the base class can reach the
        // inflated layout.
        mRootView = root;
        return root;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // If there is no activity, the toolbar is not set up, but the form fields below are still
        // bound.
        AppCompatActivity actionBarActivity = (AppCompatActivity) getActivity();
        if (actionBarActivity != null) {
            Toolbar toolbar = rootView.findViewById(R.id.toolbar_schedule_meeting);
            actionBarActivity.setSupportActionBar(toolbar);
            ActionBar actionBar = actionBarActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
            // Back in the toolbar behaves like the system back button.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }
        meetAlertView = rootView.findViewById(R.id.tv_meet_alert);
        titleEdit = rootView.findViewById(R.id.et_meet_title);
        agendaEdit = rootView.findViewById(R.id.et_meet_agenda);
        agendaEdit.setHint(getString(R.string.Agenda));
        startTimeLayout = (RelativeLayout) rootView.findViewById(R.id.layout_start_time);
        startTimeLayout.setOnClickListener(this);
        startTimeView = rootView.findViewById(R.id.tv_start_time);
        endTimeLayout = (RelativeLayout) rootView.findViewById(R.id.layout_end_time);
        endTimeLayout.setOnClickListener(this);
        endTimeView = rootView.findViewById(R.id.tv_end_time);
        repeatLayout = (RelativeLayout) rootView.findViewById(R.id.layout_repeat);
        repeatLayout.setOnClickListener(this);
        repeatView = rootView.findViewById(R.id.tv_repeat);
        endRepeatLayout = (RelativeLayout) rootView.findViewById(R.id.layout_end_repeat);
        endRepeatLayout.setOnClickListener(this);
        endRepeatView = rootView.findViewById(R.id.tv_end_repeat);
        membersLayout = rootView.findViewById(R.id.layout_members);
        inviteMembersHelper.setRootView(membersLayout);

        autoRecordView = rootView.findViewById(R.id.tv_auto_record);
        autoRecordSwitch = rootView.findViewById(R.id.switch_auto_record);

        // The record row is shown only when recording is allowed, and collectMeetInfo also stores
        // false in that case.
        rootView.findViewById(R.id.layout_record).setVisibility(presenter.isMeetRecordingEnable() ? View.VISIBLE : View.GONE);
        Log.d(TAG, "ScheduleMeetFragment isAutoRecordMeetEnable = {}", presenter.isAutoRecordMeetEnable());
        // When automatic recording is on, the switch is checked and locked so the user cannot turn
        // it off; otherwise it starts unchecked and can be changed.
        if (presenter.isAutoRecordMeetEnable()) {
            autoRecordView.setText(getString(R.string.Automatically_Record_Meeting));
            autoRecordView.setEnabled(false);
            autoRecordSwitch.setEnabled(false);
            autoRecordSwitch.setChecked(true);
        } else {
            autoRecordSwitch.setChecked(false);
            autoRecordSwitch.setEnabled(true);
            autoRecordView.setEnabled(true);
            autoRecordView.setText(getString(R.string.Record_Meet));
        }

        hostVideoSwitch = rootView.findViewById(R.id.switch_host_video_on);
        View hostVideoLayout = rootView.findViewById(R.id.layout_host_video_on);
        MEPCoreManager.getInstance().getACLManager().showMeetVideo();
        // The host and participant video settings are hidden.
        hostVideoLayout.setVisibility(View.GONE);

        participantVideoSwitch = rootView.findViewById(R.id.switch_participant_video_on);
        View participantVideoLayout = rootView.findViewById(R.id.layout_participant_video_on);
        MEPCoreManager.getInstance().getACLManager().showMeetVideo();
        participantVideoLayout.setVisibility(View.GONE);

        View timeZoneLayout = rootView.findViewById(R.id.layout_time_zone);
        timeZoneLayout.setOnClickListener(this);

        timeZoneView = rootView.findViewById(R.id.tv_timezone);
        hostMuteSwitch = rootView.findViewById(R.id.switch_host_mute_participant_on);

        remindMeLayout = rootView.findViewById(R.id.layout_remind_me);
        remindMeLayout.setOnClickListener(this);
        remindMeTimeView = rootView.findViewById(R.id.tv_remind_me_time);

        // External users do not get the reminder row.
        if (MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser() && remindMeLayout != null) {
            remindMeLayout.setVisibility(View.GONE);
        }

        // The presenter is attached only after every view is bound.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the presenter from the view; the presenter object itself is cleaned up later in
        // onDestroy.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super so the generated injector adds mMeetInfo to the same bundle.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_branding_text, menu);
        MenuItem item = menu.findItem(R.id.menu_item_text);
        View menuItem = item.getActionView();
        TextView tv = menuItem.findViewById(R.id.tv_menu_branding_text);
        tv.setText(R.string.Schedule);
        tv.setBackground(null);
        // Tapping the Schedule text starts the schedule flow, unless the participant cap blocks
        // it.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserCapUtil.checkSessionUsersLimitation(false,
                        membersCountViewModel.getTotalUsersNum() - 1)) {
                    long sessionUserMax = UserCapUtil.getSessionUserMax();
                    long membersNum = membersCountViewModel.getTotalUsersNum();
                    String desc = String.format(Locale.getDefault(), "%s (%d/%d)",
                            ApplicationDelegate.getString(R.string.Already_invited_maximum_number_of_people_for_a_meeting),
                            membersNum,
                            sessionUserMax);
                    MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                            ApplicationDelegate.getString(R.string.Unable_to_create),
                            desc,
                            R.string.Dismiss, null);
                    return;
                }
                scheduleMeet();
            }
        });
    }

    @Override
    public void clickOnInvite(View v) {
        // A quiet return: no dialog is shown when this check blocks the invite.
        if (UserCapUtil.checkSessionUsersLimitationEqual(true,
                membersCountViewModel.getTotalUsersNum() - 1)) {
            return;
        }
        List<ContactInfo> selectedList = new ArrayList<>();
        selectedList.addAll(this.inviteMembersHelper.getInvitees());
        // Team-derived members are marked as already selected so the invite screen does not offer
        // them again.
        selectedList.addAll(teamContactInfos);
        Intent intent = InviteActivity.getStartIntent(getActivity(),
                selectedList, true, presenter.isPrivateMeetingEnabled(),
                7);
        intent.putParcelableArrayListExtra("initial_members", new ArrayList<>(membersCountViewModel.getCurrentMemberParcelableList()));
        // The result returns through onActivityResult with request code 100.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than OK is dropped, so each case below can assume the intent and its
        // extras are present.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    final ArrayList contactInfoList = intent.getParcelableArrayListExtra("contacts");
                    if (contactInfoList != null) {
                        // New contacts go into the visible list, the presence lookup and the
                        // member count, and the over-limit banner is then recomputed.
                        this.inviteMembersHelper.addMemberList(contactInfoList);
                        presenter.queryPresenceStatus(contactInfoList);
                        membersCountViewModel.addMemberList((List<ContactInfo>) contactInfoList);
                    }
                    updateUserLimitAlert();
                }
                break;
            case REQUEST_CODE_REMIND_OPTION:
                Bundle bundle = intent.getExtras();
                // The reminder offset from the reminder screen replaces the one in mMeetInfo.
                long remindStartTime = bundle.getLong("remind_me_offset");
                mMeetInfo.setReminder(remindStartTime);
                updateReminderText(mMeetInfo);
                break;
            case REQUEST_CODE_REPEAT_OPTION:
                Bundle repeatBundle = intent.getExtras();
                Parcelable repeat = repeatBundle.getParcelable("RepeatEntity");
                // The repeat screen returns a whole repeat entity, which replaces the current one.
                repeatEntity = Parcels.unwrap(repeat);
                updateRepeatText();
                break;
            case REQUEST_CODE_REPEAT_END_OPTION:
                Bundle endBundle = intent.getExtras();
                Parcelable endRepeat = endBundle.getParcelable("RepeatEntity");
                repeatEntity = Parcels.unwrap(endRepeat);
                updateEndRepeatText();
                break;
            case 301:
                // The old zone is kept so the start day can be compared across the change.
                TimeZoneData oldTimeZoneData = timeZoneData;
                timeZoneData = (TimeZoneData) intent.getExtras().getSerializable("data");
                mMeetInfo.setTimeZone(timeZoneData.getName());
                updateTimeZoneText();
                // Start and end keep the same instant and are only formatted again in the new
                // zone.
                setMeetStartTime(mMeetInfo.getStartDate().getTime());
                setMeetEndTime(mMeetInfo.getEndDate().getTime());
                // Repeat defaults depend on the start day, so they are recomputed only when
                // TimeZoneUtil.isSameDay reports that the start does not fall on the same day
                // under the old and new zones.
                if (!TimeZoneUtil.isSameDay(getActivity(), mMeetInfo.getStartDate().getTime(), TimeZone.getDefault(), oldTimeZoneData.getTimeZone(), timeZoneData.getTimeZone())) {
                    refreshRepeatInfo();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.layout_start_time == id) {
            startTimeClicked();
        } else if (R.id.layout_end_time == id) {
            endTimeClicked();
        } else if (R.id.layout_repeat == id) {
            // The repeat screen receives the current entity, the start time and the meeting zone,
            // so its options match the start day.
            Bundle bundle = new Bundle();
            bundle.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
            bundle.putLong("startTime", mMeetInfo.getStartDate().getTime());
            bundle.putSerializable("extra_timezone", timeZoneData.getTimeZone());
            UIDevice.showAdaptiveUIForResult(getActivity(), ScheduleMeetFragment.this, REQUEST_CODE_REPEAT_OPTION,
                    Navigator.getActivity(8),
                    RepeatFragment.class.getName(), bundle);
        } else if (R.id.layout_end_repeat == id) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
            bundle.putLong("extra_schedule_meet_start_time", mMeetInfo.getStartDate().getTime());
            bundle.putSerializable("extra_timezone", timeZoneData.getTimeZone());
            UIDevice.showAdaptiveUIForResult(getActivity(), ScheduleMeetFragment.this, REQUEST_CODE_REPEAT_END_OPTION,
                    Navigator.getActivity(8), RepeatEndFragment.class.getName(), bundle);
        } else if (R.id.layout_time_zone == id) {
            // Ignores a quick second tap so that two time-zone screens are not opened.
            if (ViewUtil.isFastDoubleClick()) {
                return;
            }
            Intent intent = new Intent(getActivity(), TimeZoneActivity.class);
            // The start time is passed so the time-zone screen can work from it; the chosen zone
            // comes back with request code 301.
            intent.putExtra("startTime", mMeetInfo.getStartDate().getTime());
            startActivityForResult(intent, 301);
        } else if (R.id.layout_remind_me == id) {
            Bundle bundle = new Bundle();
            // The current offset is passed so the reminder screen opens on it.
            bundle.putLong("remind_me_offset", mMeetInfo.getReminder());
            UIDevice.showAdaptiveUIForResult(getActivity(), ScheduleMeetFragment.this, REQUEST_CODE_REMIND_OPTION,
                    Navigator.getActivity(8), RemindMeFragment.class.getName(), bundle);
        }
    }

    @Override
    public void onClose() {
        AndroidUtils.hideSoftKeyboard(getActivity(), titleEdit);
        getActivity().finish();
    }

    @Override
    public void remove(ContactInfo contactInfo) {
        // Only the count model and the banner are updated here.
        membersCountViewModel.removeMember(contactInfo);
        updateUserLimitAlert();
    }

    /**
     * The end-date picker starts on the current end date in the meeting zone; that Calendar is
     * handed to EndDatePickerListener, which keeps changing it.
     */
    public void endTimeClicked() {
        Calendar startDate = Calendar.getInstance(timeZoneData.getTimeZone());
        startDate.setTime(mMeetInfo.getEndDate());
        DatePickerDialog dialog = DatePickerDialog.newInstance(new EndDatePickerListener(this, startDate), startDate);
        Calendar minDate = java.util.Calendar.getInstance(timeZoneData.getTimeZone());
        minDate.setTimeInMillis(mMeetInfo.getStartDate().getTime());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dialog.setThemeDark(AndroidUtils.isDarkMode(getContext()));
        }
        // Days before the start day are disabled, so an end can only be on or after the start
        // date.
        dialog.setMinDate(minDate);
        dialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        AndroidUtils.showDatePickerDlg(this, dialog, "Datepickerdialog");
    }

    public void startTimeClicked() {
        // Left at the current time, so the start-date picker disables past days in the meeting
        // zone.
        Calendar minDate = java.util.Calendar.getInstance(timeZoneData.getTimeZone());
        java.util.Calendar startDate = java.util.Calendar.getInstance(timeZoneData.getTimeZone());
        startDate.setTime(mMeetInfo.getStartDate());
        // The Calendar seeded with the current start is owned by StartDatePickerListener from here
        // on.
        DatePickerDialog dialog = DatePickerDialog.newInstance(new StartDatePickerListener(this, startDate), startDate);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dialog.setThemeDark(AndroidUtils.isDarkMode(getContext()));
        }
        dialog.setMinDate(minDate);
        dialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        AndroidUtils.showDatePickerDlg(this, dialog, "Datepickerdialog");
    }

    /**
     * Copies the form into mMeetInfo right before scheduling. Without mMeetInfo it only logs, and
     * scheduleMeet then reads mMeetInfo directly.
     */
    protected void collectMeetInfo() {
        if (this.mMeetInfo == null) {
            Log.w(TAG, "doneButtonPressed(), <mMeetInfo> cannot be null!");
            return;
        }

        String name = titleEdit.getText().toString();
        // An empty title falls back to the input-topic argument, then to the default topic built
        // from the last invite name.
        if (TextUtils.isEmpty(name)) {
            name = getTopic(topic);
        }
        this.mMeetInfo.setTopic(name);

        String agenda = agendaEdit.getText().toString();
        this.mMeetInfo.setAgenda(agenda);

        IcalFactory icalFactory = ApplicationDelegate.getInstance().getIcalFactory();
        // The repeat choice is stored as an RRULE only when an ical factory is available;
        // otherwise the rule already in mMeetInfo stays.
        if (null != icalFactory) {
            String rRule = icalFactory.getProvider().toRRule(repeatEntity);
            mMeetInfo.setRRule(rRule);
        }

        this.mMeetInfo.setAutoRecordingEnabled(presenter.isMeetRecordingEnable()
                ? autoRecordSwitch.isChecked() : false);
        mMeetInfo.setHostVideoOn(MEPCoreManager.getInstance().getACLManager().showMeetVideo()
                ? false : false);
        mMeetInfo.setParticipantVideoOn(MEPCoreManager.getInstance().getACLManager().showMeetVideo()
                ? false : false);

        // The host-mute switch is copied as it is, with no permission check here.
        mMeetInfo.setHostMuteParticipantOn(hostMuteSwitch.isChecked());
    }

    protected void setMeetAgenda(String agenda) {
        Log.i(TAG, "setMeetAgenda");
        if (agendaEdit != null) {
            agendaEdit.setText(agenda);
        }
    }

    protected void setMeetName(String topic) {
        Log.i(TAG, "setMeetName");
        if (titleEdit != null) {
            titleEdit.setText(topic);
        }
    }

    /**
     * Formats the instant in the meeting zone; timeZoneData must already be set, which
     * applyMeetInfo does before it calls this.
     */
    protected void setMeetStartTime(long startTime) {
        Log.i(TAG, "setMeetStartTimes");
        if (startTimeView != null) {
            startTimeView.setText(TimeZoneUtil.formatDateTimeByTimeZone(getActivity(), startTime, TimeZone.getDefault(), timeZoneData.getTimeZone()));
        }
    }

    /**
     * Parses the rule held in mMeetInfo, not the one in the argument, into repeatEntity; the
     * argument only serves as a null check. Without an ical factory the current entity stays and
     * only the text is refreshed.
     */
    protected void applyRecurrence(MeetInfo repeatInfo) {

        if (repeatInfo == null) {
            return;
        }
        IcalFactory icalFactory = ApplicationDelegate.getInstance().getIcalFactory();
        if (null != icalFactory) {
            RepeatEntity repeatEntity = icalFactory.getProvider().fromRRule(mMeetInfo.getRRule());
            this.repeatEntity = repeatEntity;
        }
        updateRepeatText();
    }

    /**
     * Reads the board from the UserBinderVO argument; it returns null when there are no arguments.
     */
    private UserBinder getUserBinder() {
        if (getArguments() == null) {
            return null;
        }
        Parcelable parcelable = getArguments().getParcelable("UserBinderVO");
        UserBinderVO userBinderVO = Parcels.unwrap(parcelable);
        return userBinderVO.toUserBinder();
    }

    @Override
    public void updatePresenceStatus(List<ContactInfo> friendResults) {
        if (inviteMembersHelper != null) {
            this.inviteMembersHelper.notifyDataSetChanged();
        }
    }

    @Override
    public void updateUI(MeetInfo info, String topic) {
        applyMeetInfo(info, topic);
    }

    @Override
    public void notifyAttendeeItemsAdded(List<ContactInfo> attendeeList) {
    }

    @Override
    public void onScheduleFailed(int code, String message) {
        if (code == 413) {
            String title = ApplicationDelegate.getString(R.string.Something_went_wrong_Please_try_again);
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), title, R.string.Dismiss, null);
        } else if (code == 130 || code == 120) {
            UserCapUtil.showUsersNumLimitationDialog(getContext());
        } else {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), message);
        }
    }

    @Override
    public void onScheduleSuccess() {
        UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Schedule_Meet_successfully));
    }

    /**
     * Fills the form from presenter data. A new MeetInfo is built from info only when none was
     * restored, so restored edits win over the presenter's start and end.
     */
    private void applyMeetInfo(MeetInfo info, String topic) {
        refreshInviteMembers();
        if (mMeetInfo == null) {
            mMeetInfo = new MeetInfo();
            mMeetInfo.setTopic(getTopic(topic));
            mMeetInfo.setStartDate(info.getStartDate());
            mMeetInfo.setEndDate(info.getEndDate());
            mMeetInfo.setAddToCalendarEnabled(true);
            // A new meeting starts in the device's default zone, with no reminder offset and
            // calendar adding turned on.
            mMeetInfo.setTimeZone(TimeZoneUtil.getDefaultTimezoneId());
            mMeetInfo.setReminder(0L);
        }
        // Set before the time labels below, since both formatters and updateEndRepeatText read it.
        timeZoneData = TimeZoneUtil.getTimeZoneDataByID(mMeetInfo.getTimeZone());
        setMeetName(mMeetInfo.getTopic());
        setMeetAgenda(mMeetInfo.getAgenda());
        setMeetStartTime(mMeetInfo.getStartDate().getTime());
        setMeetEndTime(mMeetInfo.getEndDate().getTime());
        // Recurrence is applied only when the recurring-meet flag is on; otherwise the default
        // repeat entity stays.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_recurring_meet)) {
            applyRecurrence(mMeetInfo);
        }
        // The reminder text uses the info passed in, not mMeetInfo.
        updateReminderText(info);
        this.topic = topic;
        updateTimeZoneText();
    }

    /**
     * Loads the invitees from the arguments into the helper, asks for their presence and refreshes
     * the cap banner.
     */
    private void refreshInviteMembers() {
        inviteMembersHelper.setMemberList(contactInfos, true);
        presenter.queryPresenceStatus(inviteMembersHelper.getInvitees());
        updateUserLimitAlert();
    }

    /**
     * Like setMeetStartTime, this needs timeZoneData to be set, and it also runs from the listener
     * classes after a pick.
     */
    protected void setMeetEndTime(long endTime) {
        Log.i(TAG, "setMeetEndTimes");
        if (endTimeView != null) {
            endTimeView.setText(TimeZoneUtil.formatDateTimeByTimeZone(getActivity(), endTime, TimeZone.getDefault(), timeZoneData.getTimeZone()));
        }
    }

    /**
     * The input-topic argument wins; the default is used only when it is missing or empty.
     */
    public String getTopic(String inviteName) {
        String inputTopic = getInputTopic();
        if (TextUtils.isEmpty(inputTopic)) {
            inputTopic = getDefaultTopic(inviteName);
        }
        return inputTopic;
    }

    /**
     * For an existing board with a UserBinderVO argument, the topic comes from the board; in every
     * other case the _Meet string is formatted with the invite name.
     */
    private String getDefaultTopic(String inviteName) {
        if (scheduleType == SCHEDULE_FROM_EXISTING_BOARD) {
            UserBinder userBinder = getUserBinder();
            if (userBinder != null) {
                return BinderUtil.getMeetTopicForUserBinder(userBinder);
            } else {
                return ApplicationDelegate.getString(R.string._Meet, inviteName);
            }
        } else {
            return ApplicationDelegate.getString(R.string._Meet, inviteName);
        }
    }

    private String getInputTopic() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString(ARG_INPUT_TOPIC, null);
    }

    private void scheduleMeet() {
        UIDevice.hideSoftKeyboard(getActivity());
        collectMeetInfo();

        java.util.Date startDate = this.mMeetInfo.getStartDate();
        java.util.Date endDate = this.mMeetInfo.getEndDate();
        // Now is cut down to the whole minute so a start picked for the current minute still
        // passes; for example, at 10:30:45 a start of 10:30:00 is not before 10:30:00.
        Calendar nowCal = Calendar.getInstance();
        nowCal.set(Calendar.SECOND, 0);
        nowCal.set(Calendar.MILLISECOND, 0);
        Date now = nowCal.getTime();
        // A past start shows a dialog and stops the flow.
        if (startDate.before(now)) {
            Log.w(TAG, "Schedule meet start date is before now.");
            final BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getActivity());
            builder.setTitle(ApplicationDelegate.getString(R.string.Invalid_Time))
                    .setMessage(ApplicationDelegate.getString(R.string.Meeting_start_time_cannot_be_in_the_past))
                    .setNegativeButton(ApplicationDelegate.getString(R.string.Dismiss),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setCancelable(false);
            builder.show();
            return;
        } else if (endDate.before(startDate)) {
            Log.w(TAG, "Schedule meet end date is before start date.");
            return;
        }
        // Checks the repeat end against mMeetInfo before the meeting is handed to the presenter.
        MEPMeetUtil.checkRepeatEndDateValid(mMeetInfo.getRRule(), mMeetInfo);
        if (null != presenter) {
            List<ContactInfo> contactInfoList = null;
            if (null != inviteMembersHelper) {
                contactInfoList = inviteMembersHelper.getInvitees();
            }
            mMeetInfo.isAddToCalendarEnabled();
            // Only the existing-board flow passes the board and its members; the other flows pass
            // null for both.
            if (scheduleType == SCHEDULE_FROM_EXISTING_BOARD)
                presenter.schedule(mMeetInfo, contactInfoList, getUserBinder(), members);
            else
                presenter.schedule(mMeetInfo, contactInfoList, null, null);
        }
    }

    /**
     * Recomputes the default repeat values for the current start in the meeting zone, then redraws
     * the text. It does nothing before the views exist, and the recompute is skipped if any input
     * is still null.
     */
    final void refreshRepeatInfo() {
        if (null == repeatView) {
            return;
        }
        if (null != repeatEntity && null != timeZoneData && null != mMeetInfo) {
            MEPMeetUtil.getRepeatInitValue(timeZoneData.getTimeZone(), mMeetInfo.getStartDate().getTime(), repeatEntity);
        }
        updateRepeatText();
    }

    private void updateRepeatText() {
        if (repeatView == null) {
            return;
        }
        if (repeatEntity != null) {
            String freqDescription;
            // Frequency 0 is shown as Never and hides the repeat-end row; any other frequency
            // shows that row and refreshes its text.
            if (repeatEntity.getFreqType() == 0) {
                freqDescription = getString(R.string.Never);
                if (endRepeatLayout != null) {
                    endRepeatLayout.setVisibility(View.GONE);
                }
            } else {
                freqDescription = BinderUtil.getRepeatMeetFrequencyDescription(repeatEntity);
                if (endRepeatLayout != null) {
                    endRepeatLayout.setVisibility(View.VISIBLE);
                }
                updateEndRepeatText();
            }
            repeatView.setText(freqDescription);
        }
    }

    private void updateTimeZoneText() {
        if (timeZoneData != null && timeZoneView != null) {
            timeZoneView.setText(timeZoneData.getDisplayName());
        }
    }

    private void updateEndRepeatText() {
        if (repeatEntity != null && endRepeatView != null) {
            // End type 4 is shown as Never; any other type shows the end date formatted in the
            // meeting zone.
            if (repeatEntity.getEndType() == 4) {
                endRepeatView.setText(getString(R.string.Never));
            } else {
                endRepeatView.setText(TimeZoneUtil.formatDateByTimeZone(getActivity(),
                        repeatEntity.getEndDate().getTime(), TimeZone.getDefault(), timeZoneData.getTimeZone()));
            }
        }
    }

    private void updateReminderText(MeetInfo meetInfo) {
        if (meetInfo == null) {
            return;
        }
        long rTime = meetInfo.getReminder();
        remindMeTimeView.setText(TimeUtil.getRemindTimeText(getResources(), rTime));
    }

    /**
     * The member fetch runs asynchronously. The banner is hidden when there is no limit (a maximum
     * of 0 or less) or the count fits; for example, 12 members with a maximum of 10 show
     * "(12/10)". Errors leave the banner as it was.
     */
    private void updateUserLimitAlert() {
        membersCountViewModel.fetchAllUsers(new Interactor.Callback<Map<String, Object>>() {
            @Override
            public void onCompleted(Map<String, Object> map) {
                long maxSessionSize = UserCapUtil.getSessionUserMax();
                if (maxSessionSize <= 0 || map.size() <= maxSessionSize) {
                    meetAlertView.setVisibility(View.GONE);
                } else {
                    meetAlertView.setText(String.format(Locale.getDefault(), "%s (%d/%d)",
                            getString(R.string.This_meeting_exceeds_maximum_number_of_participants),
                            map.size(),
                            maxSessionSize));
                    meetAlertView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(int i, String s) {
            }
        });
    }
}
