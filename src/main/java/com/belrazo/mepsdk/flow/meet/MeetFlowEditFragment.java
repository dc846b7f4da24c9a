/*
 * Edits a scheduled meeting kept in a binder. onCreate builds a UserBinder from the fragment
 * arguments and starts the presenter, and onViewCreated binds the form and then calls the
 * presenter's onViewCreate. After that, the MeetFlowEditView callbacks such as updateUI and
 * showAttendeeList fill the form. Edits accumulate in meetInfo, repeatEntity, timeZoneData and the
 * addedContacts and removedMembers lists, which pickers, sub-screens and invite results write
 * into. Saving copies the form into meetInfo and passes it, with the member changes, to the
 * presenter. A recurring meet first goes through an occurrence-scope dialog.
 */
package com.belrazo.mepsdk.flow.meet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.IcalFactory;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.calendar.RepeatEndFragment;
import com.belrazo.binder.ui.calendar.RepeatFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.CalendarUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXViewModelFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.ViewUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.InviteMembersHelper;
import com.belrazo.mepsdk.calendar.TimeZoneActivity;
import com.belrazo.mepsdk.calendar.TimeZoneData;
import com.belrazo.mepsdk.invitation.InviteActivity;
import com.belrazo.mepsdk.util.MEPMeetUtil;
import com.belrazo.mepsdk.util.MembersCountViewModel;
import com.belrazo.mepsdk.util.TimeUtil;
import com.belrazo.mepsdk.util.TimeZoneUtil;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.parceler.Parcels;

/**
 * The fragment is passed as the click listener, the invite-helper callback, the dialog view
 * provider and the positive-button listener. For that reason onClick, onClickPositive and getView
 * dispatch on view ids and dialog tags.
 */
public class MeetFlowEditFragment extends MvpFragment<MeetFlowEditPresenter>
        implements View.OnClickListener, InviteMembersHelper.ClickEventListener, MeetFlowEditView {
    public static final String TAG = "MeetFlowEditFragment";

    /**
     * Scheme of the location string written into device calendar events by addToCalendar and
     * updateEvent. That string identifies the event when it is later updated or deleted.
     */
    public static final String scheme = "belrazo";

    /**
     * Request codes for the adaptive sub-screens opened from onClick. onActivityResult routes on
     * these, along with the literal codes 100 for the invite screen and 301 for the time-zone
     * screen.
     */
    public static final int REQUEST_CODE_REPEAT_OPTION = 1001;
    public static final int REQUEST_CODE_REPEAT_END_OPTION = 1002;
    public static final int REQUEST_CODE_REMIND_OPTION = 1003;

    /**
     * Holds only the binder id set in onCreate. saveMeet reads its original session key when
     * deciding whether to ask for an update scope.
     */
    protected BinderObject binderObject;
    protected InviteMembersHelper inviteHelper;
    private ActionBar actionBar;
    /**
     * Captured in onCreateOptionsMenu so updateActionBarState can show or hide Save. It is
     * null-checked there because the menu may not exist yet.
     */
    private MenuItem saveMenuItem;

    /**
     * Working copy of the meeting. updateUI creates it once from the binder. After that, only
     * pickers, sub-screen results and collectMeetInfo change it, so later updateUI calls redraw
     * the user's edits instead of server values. It is package-private so the picker listener
     * classes can reach it.
     */
    MeetInfo meetInfo;
    private UserBinder userBinder;
    protected LinearLayout membersLayout;
    private EditText titleEdit;
    private EditText agendaEdit;
    private RelativeLayout startTimeLayout;
    private TextView startTimeText;
    private RelativeLayout endTimeLayout;
    private TextView endTimeText;
    private RelativeLayout repeatLayout;
    private TextView repeatText;
    private RelativeLayout endRepeatLayout;
    private TextView endRepeatText;
    private ConstraintLayout deleteLayout;
    private TextView deleteText;
    private BrandingSwitch addToCalendarSwitch;
    private BrandingSwitch autoRecordSwitch;
    private BrandingSwitch hostVideoSwitch;
    private BrandingSwitch participantVideoSwitch;
    private BrandingSwitch hostMuteSwitch;
    private RelativeLayout timeZoneLayout;
    private TextView timeZoneText;
    private boolean addToCalendarInitial;
    private TextView autoRecordText;
    /**
     * Recurrence being edited. It stays null until updateRepeatFromBinder or a repeat sub-screen
     * result sets it, and collectMeetInfo encodes it back into an RRule.
     */
    protected RepeatEntity repeatEntity = null;
    /**
     * Backs the scope list in the recurring dialogs. getView creates it, and getRecurringScope
     * reads its selection.
     */
    private DialogMenuAdapter recurringScopeAdapter;
    private MembersCountViewModel membersCountViewModel;

    /**
     * Pending member changes that the presenter receives on save: contacts invited here, and
     * existing members removed here. Re-inviting a removed member takes it out of removedMembers
     * rather than adding it here. Removing a just-added contact drops it from addedContacts rather
     * than recording a removal.
     */
    private List<ContactInfo> addedContacts = new ArrayList<>();
    private List<BinderMember> removedMembers = new ArrayList<>();
    private View remindMeLayout;
    private TextView remindMeText;

    /**
     * Zone the meeting is shown and edited in. updateUI sets it from meetInfo's zone id, and the
     * time-zone screen result replaces it. The pickers, time labels and repeat-end label all
     * dereference it, so they rely on updateUI having run.
     */
    TimeZoneData timeZoneData = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The UserBinder gets only the item id and object id from the parcelled UserBinderVO. The
        // lines after this block dereference userBinder, so the arguments are expected to carry
        // that value.
        if (getArguments() != null) {
            UserBinderVO userBinderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));

            userBinder = new UserBinder();
            userBinder.setId(userBinderVO.getItemId());
            userBinder.setObjectId(userBinderVO.getObjectId());
        }

        binderObject = new BinderObject();
        binderObject.setObjectId(userBinder.getBinderId());

        // The presenter is initialised with the binder here, before onViewCreated asks it for the
        // recording flags.
        mPresenter = new MeetFlowEditPresenterImplNew();
        mPresenter.initialize(userBinder);

        inviteHelper = new InviteMembersHelper(getActivity(), userBinder,
                2, this);

        // The count model is obtained for the activity, not the fragment, so it is shared with
        // other fragments of the same activity.
        membersCountViewModel = ViewModelProviders.of(getActivity(), MXViewModelFactory.getInstance(ApplicationDelegate.getInstance().getApplication())).get(MembersCountViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_meet_flow_edit, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar and options menu are set up only while the fragment is attached. Tapping
        // navigation goes through the activity's back handling.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            Toolbar toolbar = view.findViewById(R.id.toolbar_meeting_edit);
            activity.setSupportActionBar(toolbar);
            actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }

        titleEdit = view.findViewById(R.id.et_meet_title);
        agendaEdit = view.findViewById(R.id.et_meet_agenda);
        startTimeLayout = view.findViewById(R.id.layout_start_time);
        startTimeLayout.setOnClickListener(this);
        startTimeText = view.findViewById(R.id.tv_start_time);
        endTimeLayout = view.findViewById(R.id.layout_end_time);
        endTimeLayout.setOnClickListener(this);
        endTimeText = view.findViewById(R.id.tv_end_time);
        repeatLayout = view.findViewById(R.id.layout_repeat);
        repeatLayout.setOnClickListener(this);
        repeatText = view.findViewById(R.id.tv_repeat);
        endRepeatLayout = view.findViewById(R.id.layout_end_repeat);
        endRepeatLayout.setOnClickListener(this);
        endRepeatText = view.findViewById(R.id.tv_end_repeat);
        deleteLayout = view.findViewById(R.id.layout_delete);
        deleteText = view.findViewById(R.id.tv_delete);
        deleteText.setOnClickListener(this);
        addToCalendarSwitch =
                view.findViewById(R.id.switch_add_to_calendar);
        autoRecordText = view.findViewById(R.id.tv_auto_record);
        autoRecordSwitch = view.findViewById(R.id.switch_auto_record);
        // The recording row appears only when the presenter allows meeting recording. When
        // auto-recording is forced, the switch is locked on under a different label; otherwise it
        // starts off and editable.
        boolean enableAutoRecordMeet = mPresenter.isMeetRecordingEnable();
        view.findViewById(R.id.layout_record).setVisibility(enableAutoRecordMeet? View.VISIBLE : View.GONE);
        Log.d(TAG, "MeetFlowEditFragment isAutoRecordMeetEnable = {}", mPresenter.isAutoRecordMeetEnable());
        if (mPresenter.isAutoRecordMeetEnable()) {
            autoRecordText.setText(getString(R.string.Automatically_Record_Meeting));
            autoRecordText.setEnabled(false);
            autoRecordSwitch.setEnabled(false);
            autoRecordSwitch.setChecked(true);
        } else {
            autoRecordSwitch.setChecked(false);
            autoRecordSwitch.setEnabled(true);
            autoRecordText.setEnabled(true);
            autoRecordText.setText(getString(R.string.Record_Meet));
        }
        hostMuteSwitch = view.findViewById(R.id.switch_host_mute_participant_on);
        hostVideoSwitch = view.findViewById(R.id.switch_host_video_on);
        // The video options stay hidden whatever the ACL reports.
        View hostVideoLayout = view.findViewById(R.id.layout_host_video_on);
        MEPCoreManager.getInstance().getACLManager().showMeetVideo();
        hostVideoLayout.setVisibility(View.GONE);

        participantVideoSwitch = view.findViewById(R.id.switch_participant_video_on);
        View participantVideoLayout = view.findViewById(R.id.layout_participant_video_on);
        MEPCoreManager.getInstance().getACLManager().showMeetVideo();
        participantVideoLayout.setVisibility(View.GONE);

        View space2 = view.findViewById(R.id.view_space_2);
        MEPCoreManager.getInstance().getACLManager().showMeetVideo();
        space2.setVisibility(View.GONE);

        View divider = view.findViewById(R.id.divider_line);
        MEPCoreManager.getInstance().getACLManager().showMeetVideo();
        divider.setVisibility(View.GONE);


        membersLayout = view.findViewById(R.id.layout_members);

        // The members section starts empty and editable. showAttendeeList replaces the list when
        // members arrive.
        inviteHelper.setRootView(membersLayout);
        inviteHelper.setMemberList(null, true);

        timeZoneLayout = view.findViewById(R.id.layout_time_zone);
        timeZoneLayout.setOnClickListener(this);
        timeZoneText = view.findViewById(R.id.tv_timezone);
        remindMeLayout = view.findViewById(R.id.layout_remind_me);
        remindMeText = view.findViewById(R.id.tv_remind_me_time);
        remindMeLayout.setOnClickListener(this);
        // disable remind me for extranet user.
        if (MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser() && remindMeLayout != null) {
            remindMeLayout.setVisibility(View.GONE);
        }

        // This runs after every view field above is bound, since the view callbacks use those
        // fields.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Save is a custom action view, so its click is wired on the inner text view rather than
        // through onOptionsItemSelected.
        inflater.inflate(R.menu.menu_branding_text, menu);
        saveMenuItem = menu.findItem(R.id.menu_item_text);
        View saveLayout = saveMenuItem.getActionView();
        TextView saveTextView = saveLayout.findViewById(R.id.tv_menu_branding_text);
        saveTextView.setText(R.string.Save);
        saveTextView.setBackground(null);
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMeet();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id. The repeat, end-repeat and time-zone screens receive
        // the meeting's start, and the repeat screens also get its zone, so they work in the
        // meeting's zone. Their results come back through onActivityResult.
        int id = v.getId();

        if (R.id.layout_start_time == id) {
            startTimeClicked();
        } else if (R.id.layout_end_time == id) {
            endTimeClicked();
        } else if (R.id.layout_repeat == id) {
            Bundle datas = new Bundle();
            datas.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
            datas.putLong("startTime", meetInfo.getStartDate().getTime());
            datas.putSerializable("extra_timezone", timeZoneData.getTimeZone());
            UIDevice.showAdaptiveUIForResult(this.getActivity(), this,
                    REQUEST_CODE_REPEAT_OPTION, Navigator.getActivity(8),
                    RepeatFragment.class.getName(), datas
            );
        } else if (R.id.layout_end_repeat == id) {
            Bundle datas = new Bundle();
            datas.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
            datas.putLong("extra_schedule_meet_start_time", meetInfo.getStartDate().getTime());
            datas.putSerializable("extra_timezone", timeZoneData.getTimeZone());
            UIDevice.showAdaptiveUIForResult(this.getActivity(), this,
                    REQUEST_CODE_REPEAT_END_OPTION, Navigator.getActivity(8),
                    RepeatEndFragment.class.getName(), datas
            );
        } else if (R.id.tv_delete == id) {
            deleteMeet();
        } else if (R.id.layout_time_zone == id) {
            // Rapid double taps are ignored, so only one time-zone screen is started.
            if (!ViewUtil.isFastDoubleClick()) {
                Intent intent = new Intent(getActivity(), TimeZoneActivity.class);
                intent.putExtra("startTime", meetInfo.getStartDate().getTime());
                startActivityForResult(intent, 301);
            }
        } else if (R.id.layout_remind_me == id) {
            Bundle datas = new Bundle();
            // The remind screen receives the current reminder offset and returns the new one under
            // the same key.
            datas.putLong("remind_me_offset", meetInfo.getReminder());
            UIDevice.showAdaptiveUIForResult(this.getActivity(), this,
                    REQUEST_CODE_REMIND_OPTION, Navigator.getActivity(8),
                    RemindMeFragment.class.getName(), datas
            );
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied; a cancelled sub-screen leaves the form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_REPEAT_OPTION) {
                // Each repeat sub-screen returns a whole RepeatEntity that replaces the current
                // one.
                repeatEntity = (RepeatEntity) Parcels.unwrap(data.getExtras().getParcelable("RepeatEntity"));
                updateRepeatText();
            } else if (requestCode == REQUEST_CODE_REPEAT_END_OPTION) {
                repeatEntity = (RepeatEntity) Parcels.unwrap(data.getExtras().getParcelable("RepeatEntity"));
                updateRepeatEndText();
            } else if (requestCode == 100) {
                notifyAttendeeItemsAdded(data.getParcelableArrayListExtra("contacts"));
            } else if (requestCode == 301) {
                // The previous zone is kept so TimeZoneUtil.isSameDay can compare the start's day
                // in both zones. For example, 23:30 UTC is already the next day in UTC+2. The
                // repeat settings are recomputed only when that check returns false.
                TimeZoneData tmpTimeZoneData = timeZoneData;
                timeZoneData = (TimeZoneData) data.getExtras().getSerializable("data");
                // Only the zone changes. Start and end keep their instants and are reformatted in
                // the new zone.
                meetInfo.setTimeZone(timeZoneData.getName());
                setTimeZoneText(meetInfo.getDisplayTimeZone());
                setStartTimeText(meetInfo.getStartDate().getTime());
                setEndTimeText(meetInfo.getEndDate().getTime());

                if (!TimeZoneUtil.isSameDay(getActivity(), meetInfo.getStartDate().getTime(), TimeZone.getDefault(), tmpTimeZoneData.getTimeZone(), timeZoneData.getTimeZone())) {
                    refreshRepeat();
                }
            } else if (requestCode == REQUEST_CODE_REMIND_OPTION) {
                long remindMeOffset = data.getExtras().getLong("remind_me_offset");
                meetInfo.setReminder(remindMeOffset);
                updateRemindText(meetInfo);
            }
        }
    }

    public void startTimeClicked() {
        // Opens the start date picker seeded with the current start, rounded by
        // TimeUtil.getNextMillisEndWithMinute0or5. The picked date goes to StartDateSetListener,
        // which shares this calendar instance. Dates before today in the meeting's zone are not
        // selectable.
        final Calendar today = Calendar.getInstance(timeZoneData.getTimeZone());
        Calendar calendar = Calendar.getInstance(timeZoneData.getTimeZone());
        DatePickerDialog datePickerDialog;
        calendar.setTime(TimeUtil.getNextMillisEndWithMinute0or5(meetInfo.getStartDate()));
        datePickerDialog = DatePickerDialog.newInstance(
                new StartDateSetListener(this, calendar),
                calendar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            datePickerDialog.setThemeDark(AndroidUtils.isDarkMode(getContext()));
        }
        datePickerDialog.setMinDate(today);
        datePickerDialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        AndroidUtils.showDatePickerDlg(this, datePickerDialog, "Datepickerdialog");
    }

    public void endTimeClicked() {
        // Opens the end date picker seeded with the current end. EndDateSetListener and its time
        // listener write into this same calendar. The start date in the meeting's zone is the
        // earliest selectable date.
        Calendar calendar = Calendar.getInstance(timeZoneData.getTimeZone());
        calendar.setTime(meetInfo.getEndDate());
        DatePickerDialog datePickerDialog;
        datePickerDialog = DatePickerDialog.newInstance(
                new EndDateSetListener(this, calendar),
                calendar);
        Calendar startCal = Calendar.getInstance(timeZoneData.getTimeZone());
        startCal.setTimeInMillis(meetInfo.getStartDate().getTime());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            datePickerDialog.setThemeDark(AndroidUtils.isDarkMode(getContext()));
        }
        datePickerDialog.setMinDate(startCal);
        datePickerDialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        AndroidUtils.showDatePickerDlg(this, datePickerDialog, "Datepickerdialog");
    }

    @Override
    public void clickOnInvite(View view) {
        // Returns early when the session user-limit check returns true for the total user count
        // minus one.
        if (UserCapUtil.checkSessionUsersLimitationEqual(true, membersCountViewModel.getTotalUsersNum() - 1)) {
            return;
        }
        // Current invitees plus team members from the presenter, given the removed members, are
        // preselected. The result returns under code 100 to notifyAttendeeItemsAdded.
        List<ContactInfo> selectedMembers = new ArrayList<>();
        selectedMembers.addAll(inviteHelper.getInvitees());
        List<ContactInfo> teamMembers = mPresenter.getFromTeamMembers(removedMembers);
        selectedMembers.addAll(teamMembers);
        Intent intent = InviteActivity.getStartIntent(getActivity(),
                selectedMembers, true, mPresenter.isPrivateMeetingEnabled(), 22);
        intent.putParcelableArrayListExtra("initial_members", new ArrayList<>(membersCountViewModel.getCurrentMemberParcelableList()));
        startActivityForResult(intent, 100);
    }

    @Override
    public void onClickPositive(AlertDialogFragment fragment) {
        super.onClickPositive(fragment);
        String tag = fragment.getTag();
        if ("update_recurring_meet_confirm_dlg".equals(tag)) {
            updateRecurringMeet();
        } else if ("delete_confirm_dlg".equals(tag)) {
            if (mPresenter != null) {
                mPresenter.deleteNormalMeet();
            }
        } else if ("delete_recurring_meet_confirm_dlg".equals(tag)) {
            if (mPresenter != null) {
                mPresenter.deleteRecurringMeet(getRecurringScope());
            }
        }
    }

    @Override
    public View getView(final AlertDialogFragment fragment) {
        View view = null;
        String tag = fragment.getTag();
        if ("update_recurring_meet_confirm_dlg".equals(tag) || "delete_recurring_meet_confirm_dlg".equals(tag)) {
            view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_recycler_view, null);

            List<String> recurringScope = new ArrayList<>();
            recurringScope.add(getString(R.string.This_meeting));
            // 'This and following meetings' is offered only when the presenter reports a series
            // position other than 0. The labels here must match those compared in
            // getRecurringScope.
            if (mPresenter.findPositionInRecurringMeet() != 0) {
                recurringScope.add(getString(R.string.This_and_following_meetings));
            }
            recurringScope.add(getString(R.string.All_meetings));

            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recurringScopeAdapter = new DialogMenuAdapter();
            recurringScopeAdapter.setDataList(recurringScope);

            recurringScopeAdapter.setListener(new DialogMenuAdapter.OnItemClickListener() {
                @Override
                public void onItemClick() {
                    // The dialog builders start with Confirm disabled. Any item click enables it,
                    // so a scope is always chosen before confirming.
                    fragment.setPositiveEnable(true);
                }
            });
            recyclerView.setAdapter(recurringScopeAdapter);
        }
        return view;
    }

    @Override
    public void onClose() {
        // Also used by saveMeet to leave when nothing changed.
        UIDevice.destroyAdaptiveUI(this.getActivity());
    }

    /**
     * Frequency type 0 shows 'Never' and hides the end-repeat row. Any other type shows the
     * frequency description, shows the row and refreshes its text. A null repeatEntity leaves the
     * label untouched.
     */
    private void updateRepeatText() {
        if (repeatText == null) {
            return;
        }

        if (repeatEntity != null) {
            String text;
            if (repeatEntity.getFreqType() == 0) {
                text = getString(R.string.Never);
                if (endRepeatLayout != null) {
                    endRepeatLayout.setVisibility(View.GONE);
                }
            } else {
                text = BinderUtil.getRepeatMeetFrequencyDescription(repeatEntity);
                if (endRepeatLayout != null) {
                    endRepeatLayout.setVisibility(View.VISIBLE);
                }
                updateRepeatEndText();
            }

            repeatText.setText(text);
        }
    }

    /**
     * End type 4 shows 'Never'. Any other end type formats the entity's end date in the meeting's
     * zone, so that date must be set.
     */
    private void updateRepeatEndText() {
        if (repeatEntity != null && endRepeatText != null) {
            if (repeatEntity.getEndType() == 4) {
                endRepeatText.setText(getString(R.string.Never));
            } else {
                endRepeatText.setText(TimeZoneUtil.formatDateByTimeZone(getActivity(), repeatEntity.getEndDate().getTime(), TimeZone.getDefault(), timeZoneData.getTimeZone()));
            }
        }
    }

    /**
     * Passes the entity, the meeting's zone and the start time to MEPMeetUtil.getRepeatInitValue,
     * then redraws the repeat labels. It is called when the start moves to another day, from
     * StartTimeSetListener and after a zone change.
     */
    final void refreshRepeat() {
        if (repeatText == null) {
            return;
        }

        RepeatEntity repeatEntity = this.repeatEntity;
        if (repeatEntity != null && timeZoneData != null && meetInfo != null) {
            MEPMeetUtil.getRepeatInitValue(timeZoneData.getTimeZone(), meetInfo.getStartDate().getTime(), repeatEntity);
        }
        updateRepeatText();
    }

    protected void updateRemindText(MeetInfo meetInfo) {
        if (meetInfo == null) {
            return;
        }
        long reminderTime = meetInfo.getReminder();
        remindMeText.setText(TimeUtil.getRemindTimeText(getResources(), reminderTime));
    }

    /**
     * Replaces repeatEntity with the one parsed from the binder's RRule. Without an ical factory,
     * the current entity is kept.
     */
    protected void updateRepeatFromBinder(UserBinder userBinder) {
        if (userBinder == null) {
            return;
        }

        IcalFactory icalFactory = ApplicationDelegate.getInstance().getIcalFactory();
        if (icalFactory == null) {
            return;
        }

        RepeatEntity repeatEntity = icalFactory.getProvider().fromRRule(userBinder.getRRule());
        this.repeatEntity = repeatEntity;
        updateRepeatText();
    }

    @Override
    public void updatePresenceStatus(List<ContactInfo> participants) {
        if (inviteHelper != null) {
            inviteHelper.notifyDataSetChanged();
        }
    }

    @Override
    public void updateVideoTag(BinderObject binderObject) {
        if (binderObject != null) {
            if (hostVideoSwitch != null) {
                hostVideoSwitch.setChecked(binderObject.hasHostVideoOn());
            }
            if (participantVideoSwitch != null) {
                participantVideoSwitch.setChecked(binderObject.hasParticipantVideoOn());
            }
            if (hostMuteSwitch != null) {
                hostMuteSwitch.setChecked(binderObject.hasMuteParticipantOn());
            }
        }

    }

    @Override
    public void updateUI(UserBinder binder, boolean enableAutoRecording) {
        if (binder == null) {
            return;
        }

        updateActionBarState();

        // Only the first call builds meetInfo from the binder, so edits made since then survive
        // later refreshes.
        if (meetInfo == null) {
            meetInfo = new MeetInfo();
            long startDate = BinderUtil.getDisplayMeetStartTime(binder);
            long endDate = BinderUtil.getDisplayMeetEndTime(binder);
            meetInfo.setTopic(binder.getName());
            meetInfo.setStartDate(new Date(startDate));
            meetInfo.setEndDate(new Date(endDate));
            meetInfo.setAgenda(binder.getAgenda());
            meetInfo.setRRule(binder.getRRule());

            // Only the owner's stored zone is used, after conversion by TimeZoneUtil. An empty
            // result, or a viewer who is not the owner, falls back to the default zone id.
            if (binder.getOwner().isMyself()) {
                String timeZoneId = binder.getTimezone();
                timeZoneId = TimeZoneUtil.convertTimezoneIdWhichInFileList(timeZoneId);
                if (TextUtils.isEmpty(timeZoneId)) {
                    timeZoneId = TimeZoneUtil.getDefaultTimezoneId();
                }
                meetInfo.setTimeZone(timeZoneId);
            } else {
                meetInfo.setTimeZone(TimeZoneUtil.getDefaultTimezoneId());
            }
            meetInfo.setReminder(binder.getMeetReminderInterval());
        }
        // Set before the time texts below, which format with this zone.
        timeZoneData = TimeZoneUtil.getTimeZoneDataByID(meetInfo.getTimeZone());
        setTitle(meetInfo.getTopic());
        setAgenda(meetInfo.getAgenda());
        setStartTimeText(meetInfo.getStartDate().getTime());
        setEndTimeText(meetInfo.getEndDate().getTime());

        // Recurrence is read from the binder only while the recurring-meet flag is on; otherwise
        // repeatEntity is left as it is.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_recurring_meet)) {
            updateRepeatFromBinder(binder);
        }

        setAutoRecordingState(enableAutoRecording);
        updateRemindText(meetInfo);
        setTimeZoneText(meetInfo.getDisplayTimeZone());

        updateFieldsEnabled(binder);
    }

    @Override
    public void showAttendeeList(List<BinderMember> members) {
        if (inviteHelper == null
                || members == null
                || userBinder == null) {
            return;
        }

        List<ContactInfo> contactInfoList = new ArrayList<>();
        for (BinderMember member : members) {
            if (!removedMembers.contains(member)) {
                contactInfoList.add(new ContactInfo(member));
            }
            Iterator<ContactInfo> itor = addedContacts.iterator();
            while (itor.hasNext()) {
                ContactInfo contactInfo = itor.next();
                if ((!member.isTeam() && TextUtils.equals(contactInfo.getUserId(), member.getUserId())) ||
                        (member.isTeam() && TextUtils.equals(contactInfo.getUserId(), member.getTeamId()))) {
                    itor.remove();
                    break;
                }
            }
        }
        if (addedContacts != null && !addedContacts.isEmpty()) {
            contactInfoList.addAll(addedContacts);
        }
        // Member editing needs write access, which is assumed when there is no presenter, and
        // BinderUtil's permission for this binder.
        boolean canEditMembers =
                ((mPresenter != null) ? mPresenter.canWrite() : true)
                        && BinderUtil.canEditMeetMembers(userBinder);

        if (membersLayout != null) {
            // The section stays visible when there are members or the user may edit them. With
            // neither, it is hidden.
            if (!members.isEmpty() || canEditMembers) {
                membersLayout.setVisibility(View.VISIBLE);
                inviteHelper.setMemberList(contactInfoList, canEditMembers);
                mPresenter.queryPresenceStatus(inviteHelper.getInvitees());
            } else {
                membersLayout.setVisibility(View.GONE);
            }
        }
        // The count model is re-seeded from the presenter's full member list on every refresh.
        membersCountViewModel.setInitialMemberList(mPresenter.getAllMemberList(), null);
        membersCountViewModel.fetchAllUsers(null);

    }

    @Override
    public void showSomethingWentWrong() {
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Something_went_wrong_Please_try_again), R.string.Dismiss, null);
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(TAG, "onError: errorCode={}, message={}", errorCode, message);
        hideProgress();
        showSomethingWentWrong();
    }

    private void showUpdateRecurringDialog() {
        // The tag ties the dialog to onClickPositive and getView. Confirm starts disabled until a
        // scope is picked.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());

        builder.setTitle(ApplicationDelegate.getString(R.string.Update_recurring_meeting));
        builder.setView(this);
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.Confirm), this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel), this);
        builder.setPositiveEnable(false);
        showDialog(builder.create(), "update_recurring_meet_confirm_dlg");
    }

    private void showDeleteRecurringDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());

        builder.setTitle(ApplicationDelegate.getString(R.string.Delete_recurring_meeting));
        builder.setView(this);
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        builder.setPositiveEnable(false);
        showDialog(builder.create(), "delete_recurring_meet_confirm_dlg");
    }

    private void showDeleteConfirmDialog() {
        // A plain confirmation; getView returns null for this tag, so it shows only the message.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());

        builder.setMessage(ApplicationDelegate.getString(R.string.Are_you_sure_you_want_to_delete_this_Meeting));
        builder.setPositiveButton(R.string.Delete, this, ApplicationDelegate.getColor(R.color.mxRed));
        builder.setNegativeButton(R.string.Cancel, this);
        showDialog(builder.create(), "delete_confirm_dlg");
    }

    private void updateFieldsEnabled(UserBinder userBinder) {
        // A field is editable only with write access and BinderUtil.canEditMeetInfo. Write access
        // is assumed when there is no presenter.
        boolean canWrite = (mPresenter != null) ? mPresenter.canWrite() : true;
        boolean editable = canWrite && BinderUtil.canEditMeetInfo(userBinder);

        if (titleEdit != null) {
            titleEdit.setEnabled(editable);
        }

        if (agendaEdit != null) {
            agendaEdit.setEnabled(editable);
        }

        if (startTimeLayout != null) {
            startTimeLayout.setEnabled(editable);
        }

        if (endTimeLayout != null) {
            endTimeLayout.setEnabled(editable);
        }

        if (repeatLayout != null) {
            repeatLayout.setEnabled(editable);
        }

        if (remindMeLayout != null) {
            remindMeLayout.setEnabled(editable);
        }

        if (endRepeatLayout != null) {
            endRepeatLayout.setEnabled(editable);
        }

        if (addToCalendarSwitch != null) {
            addToCalendarSwitch.setEnabled(editable);
        }

        if (autoRecordSwitch != null) {
            // Editable only when the meet is editable and auto-recording is not forced.
            autoRecordSwitch.setEnabled(editable ? ((mPresenter.isAutoRecordMeetEnable()) ? false : true) : false);
        }

        if (hostVideoSwitch != null) {
            hostVideoSwitch.setEnabled(editable);
        }

        if (participantVideoSwitch != null) {
            participantVideoSwitch.setEnabled(editable);
        }

        if (hostMuteSwitch != null) {
            hostMuteSwitch.setEnabled(editable);
        }

        // Delete is handled on its own terms. The row is hidden when the meet cannot be deleted;
        // otherwise the button follows write access alone.
        if (BinderUtil.canDeleteMeet(userBinder)) {
            if (deleteText != null) {
                deleteText.setEnabled(canWrite);
            }
        } else {
            if (deleteLayout != null) {
                deleteLayout.setVisibility(View.GONE);
            }
        }

        if (timeZoneLayout != null) {
            timeZoneLayout.setEnabled(editable);
        }
    }

    private void updateActionBarState() {
        // Editable meets show a close icon and the Save action; others show a back icon and no
        // Save. This uses canEditMeet, a different check from the per-field canEditMeetInfo.
        boolean canWrite = (mPresenter != null) ? mPresenter.canWrite() : true;
        boolean editable = canWrite && BinderUtil.canEditMeet(userBinder);
        if (editable) {
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
            }
            if (saveMenuItem != null) {
                saveMenuItem.setVisible(true);
            }
        } else {
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(R.drawable.mep_btn_back);
            }
            if (saveMenuItem != null) {
                saveMenuItem.setVisible(false);
            }
        }
    }

    private void setTitle(String title) {
        Log.i(TAG, "setMeetName");
        if (titleEdit != null) {
            titleEdit.setText(title);
        }
    }

    private void setAgenda(String agenda) {
        Log.i(TAG, "setMeetAgenda");
        if (agendaEdit != null) {
            agendaEdit.setText(agenda);
        }
    }

    private void setTimeZoneText(String timeZoneTxt) {
        if (timeZoneTxt != null) {
            timeZoneText.setText(timeZoneTxt);
        }
    }

    void setStartTimeText(long startTime) {
        Log.i(TAG, "setMeetStartTimes");
        if (startTimeText != null) {
            // The time is formatted with both the device zone and the meeting zone, so
            // timeZoneData must be set.
            startTimeText.setText(TimeZoneUtil.formatDateTimeByTimeZone(getActivity(), startTime, TimeZone.getDefault(), timeZoneData.getTimeZone()));
        }
    }

    void setEndTimeText(long endTime) {
        Log.i(TAG, "setMeetEndTimes");
        if (endTimeText != null) {
            endTimeText.setText(TimeZoneUtil.formatDateTimeByTimeZone(getActivity(), endTime, TimeZone.getDefault(), timeZoneData.getTimeZone()));
        }
    }

    public void setAutoRecordingState(boolean enable) {
        if (autoRecordSwitch != null) {
            autoRecordSwitch.setChecked(enable);
        }
    }

    private void collectMeetInfo() {
        // Copies the form into meetInfo just before saving; with no meetInfo it only logs.
        if (meetInfo == null) {
            Log.w(TAG, "doneButtonPressed(), <mMeetInfo> cannot be null!");
            return;
        }
        String topic = titleEdit.getText().toString();
        // An empty title falls back to the localized meet name built from the current user's first
        // name.
        if (TextUtils.isEmpty(topic)) {
            topic = ApplicationDelegate.getString(R.string._Meet,
                    MyProfileInteractorImpl.getInstance().getCurrentUser().getFirstName());
        }
        meetInfo.setTopic(topic);
        meetInfo.setAgenda(agendaEdit.getText().toString());
        IcalFactory icalFactory = ApplicationDelegate.getInstance().getIcalFactory();
        if (icalFactory != null) {
            // The repeat is encoded back into an RRule only when an ical factory exists; otherwise
            // the earlier RRule stays.
            meetInfo.setRRule(icalFactory.getProvider().toRRule(repeatEntity));
        }
        meetInfo.setAddToCalendarEnabled(addToCalendarSwitch != null ? addToCalendarSwitch.isChecked() : false);
        meetInfo.setAutoRecordingEnabled(autoRecordSwitch != null ? autoRecordSwitch.isChecked() : false);
        MEPCoreManager.getInstance().getACLManager().showMeetVideo();
        // Host and participant video are always stored as off, while host mute follows its switch.
        meetInfo.setHostVideoOn(false);
        MEPCoreManager.getInstance().getACLManager().showMeetVideo();
        meetInfo.setParticipantVideoOn(false);
        meetInfo.setHostMuteParticipantOn(hostMuteSwitch.isChecked());
    }

    private void saveMeet() {
        // Without write access, saving shows the privileges alert. With it, a start earlier than
        // the current minute is rejected when meet info is editable. Otherwise the form is
        // collected, and the change check chooses between closing, the scope dialog and a direct
        // update.
        UIDevice.hideSoftKeyboard(MeetFlowEditFragment.this.getActivity());
        if (mPresenter != null && meetInfo != null) {
            boolean canWrite = mPresenter.canWrite();
            if (canWrite) {
                Date startDate = meetInfo.getStartDate();
                Calendar curTime = Calendar.getInstance();
                // Seconds and milliseconds are zeroed so a start within the current minute still
                // passes. At 10:05:40, a 10:05:00 start is not before 10:05:00.
                curTime.set(Calendar.SECOND, 0);
                curTime.set(Calendar.MILLISECOND, 0);
                if (BinderUtil.canEditMeetInfo(userBinder)
                        && startDate.before(curTime.getTime())) {
                    Log.w(TAG, "Schedule meet start date is before now.");
                    BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getActivity());
                    builder.setTitle(ApplicationDelegate.getString(R.string.Invalid_Time))
                            .setMessage(ApplicationDelegate.getString(R.string.Meeting_start_time_cannot_be_in_the_past))
                            .setNegativeButton(ApplicationDelegate.getString(R.string.Dismiss),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setCancelable(false);
                    builder.show();
                    return;
                }

                collectMeetInfo();
                // Member edits count as changes even when meetInfo compares as unchanged.
                boolean meetInfoChanged = mPresenter.isMeetInfoChanged(meetInfo)
                        || !addedContacts.isEmpty() || !removedMembers.isEmpty();
                if (!meetInfoChanged) {
                    onClose();
                } else {
                    // Ask which occurrences to update for recurring meets, or for an owner's
                    // meet with a session key when members were changed.
                    if (userBinder.isRecurringMeet()) {
                        showUpdateRecurringDialog();
                    } else if (
                            (!addedContacts.isEmpty() || !removedMembers.isEmpty())
                                    && userBinder.isOwner()
                                    && !TextUtils.isEmpty(binderObject.getOriginalSessionKey())) {
                        showUpdateRecurringDialog();
                    } else {
                        updateNormalMeet();
                    }
                }
            } else {
                MXAlertDialog.showAlert(getActivity(), getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, mPresenter.getOriginalBinderName()), null);
            }
        } else if (meetInfo == null) {
            Log.w(TAG, "save: invalid meet info");
        }
    }

    public void showMeetInProgressToast() {
        UIDevice.showToastMessage(getActivity(), getString(R.string.Meet_In_Progress));
    }

    private void updateNormalMeet() {
        // Returns without updating when the user-limit check returns true. The presenter receives
        // the full invitee list together with the pending additions and removals.
        if (UserCapUtil.checkSessionUsersLimitation(true, membersCountViewModel.getTotalUsersNum() - 1)) {
            return;
        }
        if (mPresenter != null && meetInfo != null && inviteHelper != null) {
            mPresenter.updateNormalMeetInfo(meetInfo, inviteHelper.getInvitees(), addedContacts, removedMembers);
        }
    }

    private void updateRecurringMeet() {
        // Same limit check as updateNormalMeet, with the scope picked in the dialog added.
        if (UserCapUtil.checkSessionUsersLimitation(true, membersCountViewModel.getTotalUsersNum() - 1)) {
            return;
        }
        if (mPresenter != null && meetInfo != null && inviteHelper != null) {
            mPresenter.updateRecurringMeetInfo(meetInfo, inviteHelper.getInvitees(), addedContacts, removedMembers, getRecurringScope());
        }
    }

    private int getRecurringScope() {
        // Maps the selected label to a scope code: 'This meeting' gives 10, 'This and following
        // meetings' gives 20 and 'All meetings' gives 30. With no adapter, or a selection matching
        // no label, the default 10 is returned.
        int recurringScope = 10;
        if (recurringScopeAdapter != null ) {
            String tmp = recurringScopeAdapter.getSelectData();
            if (!TextUtils.equals(tmp, getString(R.string.This_meeting))) {
                if (TextUtils.equals(tmp, getString(R.string.This_and_following_meetings))) {
                    recurringScope = 20;
                } else if (TextUtils.equals(tmp, getString(R.string.All_meetings))) {
                    recurringScope = 30;
                }
            } else {
                recurringScope = 10;
            }
        }
        return recurringScope;
    }

    @Override
    public void notifyAttendeeItemsAdded(List<ContactInfo> contactInfos) {
        if (contactInfos != null && !contactInfos.isEmpty()) {
            List<ContactInfo> contactInfoList = new ArrayList<>();
            List<BinderMember> beInvited = new ArrayList<>();
            for (ContactInfo contactInfo : contactInfos) {
                boolean hasBeenInvited = false;
                Object userObject = contactInfo.getUserObject();
                for (BinderMember member : removedMembers) {
                    if ((userObject instanceof UserObject
                            && TextUtils.equals(member.getUserId(), ((UserObject) userObject).getUserId()))) {
                        contactInfo.setUserObject(member);
                        beInvited.add(member);
                        hasBeenInvited = true;
                        break;
                    }
                }
                if (!hasBeenInvited) {
                    contactInfoList.add(contactInfo);
                }
            }

            // Removal happens after the loop, so removedMembers is not changed while it is being
            // iterated.
            removedMembers.removeAll(beInvited);
            addedContacts.addAll(contactInfoList);
            if (inviteHelper != null) {
                // Every returned contact, re-invited ones included, goes to the helper and the
                // count model. Presence is queried only when addMemberList returns true.
                if (inviteHelper.addMemberList(contactInfos, userBinder.isOwner())) {
                    mPresenter.queryPresenceStatus(contactInfos);
                }
            }
            membersCountViewModel.addMemberList(contactInfos);
            membersCountViewModel.fetchAllUsers(null);
        }
    }

    @Override
    public void remove(ContactInfo contactInfo) {
        if (contactInfo == null) {
            return;
        }
        membersCountViewModel.removeMember(contactInfo);
        membersCountViewModel.fetchAllUsers(null);
        Object userObject = contactInfo.getUserObject();
        if (userObject instanceof EntityBase) {
            BinderMember toBeRemoved = new BinderMember();
            EntityBase entityBase = (EntityBase) userObject;

            toBeRemoved.setObjectId(entityBase.getObjectId());
            toBeRemoved.setId(entityBase.getId());

            Iterator<ContactInfo> iterator = addedContacts.iterator();
            boolean hasRemoved = false;
            while (iterator.hasNext()) {
                ContactInfo next = iterator.next();
                Object temp = next.getUserObject();
                if (temp instanceof UserObject) {
                    // A pending addition with the same id and object id is simply dropped.
                    // Otherwise the stub joins removedMembers for the presenter to handle on save.
                    if (((UserObject) temp).getId().equals(toBeRemoved.getId())
                     && ((UserObject) temp).getObjectId().equals(toBeRemoved.getObjectId())) {
                        iterator.remove();
                        hasRemoved = true;
                        break;
                    }
                }
            }
            if (!hasRemoved) {
                removedMembers.add(toBeRemoved);
            }

        }
    }

    public void showDeleteMeetAlertDialog() {
        // Recurring meets that have not ended get the scope dialog; every other meet gets the
        // plain confirmation.
        if (userBinder != null && userBinder.isRecurringMeet() && !userBinder.isMeetEnded()) {
            showDeleteRecurringDialog();
        } else {
            showDeleteConfirmDialog();
        }
    }

    @Override
    public void showSessionUserMaxAlert() {
        // The alert shows invitees against the cap, for example '(25/25)'.
        long max = UserCapUtil.getSessionUserMax();
        long cur = inviteHelper.getInvitees().size();
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                ApplicationDelegate.getString(R.string.Unable_to_invite),
                String.format("%s (%d/%d)", ApplicationDelegate.getString(R.string.Already_invited_maximum_number_of_people_for_a_meeting),
                        cur, max),
                R.string.Dismiss, null);
    }

    private void deleteMeet() {
        // A meet that has started and not ended is not deleted; a toast is shown instead.
        if (userBinder.isMeetStarted() && !userBinder.isMeetEnded()) {
            showMeetInProgressToast();
        } else {
            showDeleteMeetAlertDialog();
        }
    }

    @Override
    public void showSuccessToast(boolean isDelete) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.item_customize_toast,
                null);
        TextView text = (TextView) layout.findViewById(R.id.tv_message);
        // The toast text is the screen width minus 48dp.
        text.getLayoutParams().width = (int) UIDevice.getScreenSize(getActivity()).width - UIDevice.dip2px(getActivity(), 48);
        if (isDelete) {
            text.setText(getString(R.string.Meeting_successfully_deleted));
        } else {
            text.setText(getString(R.string.Meeting_successfully_updated));
        }

        UIDevice.showCustomizeToast(getActivity(), layout);
    }

    /**
     * Once PermissionHelper reports all permissions granted, writes the meet's scheduled times,
     * name, agenda and RRule to the device calendar.
     */
    @Deprecated
    public void addToCalendar(final UserBinder meet) {

        if (meet == null) {
            Log.w(TAG, "addToCalendar(), <meet> cannot be null!");
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.checkAndRequestPermissions(activity, 20250, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                long start = meet.getScheduledStartTime();
                long end = meet.getScheduledEndTime();
                String uniqueLoc = String.format("%s://?action=meetlist&boardid=%s", scheme, meet.getBinderId());
                CalendarUtils.updateEvent(ApplicationDelegate.getContext(), start, end, meet.getName(), meet.getAgenda(), uniqueLoc, meet.getRRule());
            }
        });
    }

    /**
     * Once permissions are granted, deletes the event with this meet's location when
     * add-to-calendar is off. Otherwise it updates the event when must is true or
     * addToCalendarInitial is false.
     */
    @Deprecated
    public void updateEvent(final MeetInfo meetInfo, boolean must) {
        if (userBinder == null) {
            Log.w(TAG, "updateEvent(), <mUserBinder> cannot be null!");
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.checkAndRequestPermissions(activity, 20250, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                String uniqueLoc = String.format("%s://?action=meetlist&boardid=%s", scheme, userBinder.getBinderId());
                if (!meetInfo.isAddToCalendarEnabled()) {
                    Log.d(TAG, "updateEvent(), delete this event.");
                    CalendarUtils.deleteEventByLocation(ApplicationDelegate.getContext(), uniqueLoc);
                } else if (meetInfo.isAddToCalendarEnabled() && (must || !addToCalendarInitial)) {
                    Log.d(TAG, "updateEvent(), update this event.");
                    CalendarUtils.updateEvent(ApplicationDelegate.getContext(), meetInfo.getStartDate().getTime(), meetInfo.getEndDate().getTime(), meetInfo.getTopic(), meetInfo.getAgenda(), uniqueLoc, meetInfo.getRRule());
                }
            }
        });

    }
}
