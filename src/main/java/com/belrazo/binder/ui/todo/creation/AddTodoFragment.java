/*
 * Collects the fields of a new to-do for one binder and hands them to the presenter when the
 * toolbar Add action is tapped. onCreate unwraps the binder from the arguments and builds the
 * presenter and the mention adapter. onViewCreated binds the rows, and tapping a row opens a
 * picker or screen whose result is stored in a field: the priority flag, due date, reminder,
 * assignee, or edit and completion control types. A setter such as setDueDate, setRemindMe or
 * setAssignedTo then redraws that row from its field, and a zero or null value shows as an empty
 * row with a disabled icon. The Add action stays enabled only while the title holds non-blank text
 * and the presenter reports write access.
 */
package com.belrazo.binder.ui.todo.creation;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.todo.TodoDatePickerDialog;
import com.belrazo.binder.ui.todo.SelectTodoControlsFragment;
import com.belrazo.binder.ui.todo.detail.assignee.SelectAssigneeFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.TeamMemberVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

/**
 * Also acts as the click listener for every tappable row and as the custom-button listener for
 * both date dialogs.
 */
public class AddTodoFragment extends MvpFragment<AddTodoPresenter> implements AddTodoView,
        TodoDatePickerDialog.OnCustomButtonListener, View.OnClickListener {
    public static final String TAG = "AddTodoFragment";
    /**
     * Tag the due date dialog is shown with; onCustomButtonClick compares against it to know which
     * value to clear.
     */
    public static final String FLOW_DUE_DATE_DLG = "FLOW_DUE_DATE_DLG";

    private MentionedPeopleAdapter mentionedPeopleAdapter;

    protected BrandingStateImageView mTodoIv;
    protected AutoMentionedTextView mTaskNameEd;

    protected BrandingStateImageView mDesIv;
    protected EditText mDesEd;

    protected View mPriorityLayout;
    protected BrandingStateImageView mPriorityIv;
    protected TextView mPriorityTv;

    /**
     * Flipped on each tap of the priority row; true marks the to-do as important when it is passed
     * to addTodo.
     */
    private boolean priorityChecked = false;

    protected View mDueDateLayout;
    protected BrandingStateImageView mDueDateIv;
    protected TextView mDueDateTv;

    protected View mAssigneeLayout;
    protected BrandingStateImageView mAssigneeIv;
    /**
     * Null means unassigned; it is set only from the assignee picker result, and it also decides
     * whether the completion control may offer the internal-only choice.
     */
    private UserObject assignee = null;
    protected MXAvatarImageView mAssigneeAvatar;
    protected TextView mAssignedToTv;
    /**
     * Due date in epoch milliseconds, where 0 means none; the date picker sets it and the dialog's
     * custom button resets it to 0.
     */
    private long dueDate = 0L;

    protected View mRemindLayout;
    protected BrandingStateImageView mRemindIv;
    protected TextView mRemindMeTv;
    /**
     * Reminder time in epoch milliseconds, 0 when unset; left package-private because
     * ReminderTimeSetListener writes it directly after the time picker closes.
     */
    long remindDate = 0L;
    private UserBinder userBinder;

    /**
     * Who may edit the to-do; updateEditControlText has labels for 0 and 10, and only a result
     * with request code 1 changes it.
     */
    private int editableType = 0;
    /**
     * Who may complete the to-do; updateCompleteControlText has labels for 0, 10 and 20. Like
     * editableType it starts at 0 and is passed unchanged to addTodo.
     */
    private int completableType = 0;
    private TextView todoEditControlTv;
    private TextView todoCompleteControlTv;

    /**
     * Text view inside the Add action; it stays null until onCreateOptionsMenu runs, which is why
     * updateDoneButton checks it.
     */
    private TextView menuAddTv;

    @Override
    public void onClick(View v) {
        // Every row routes through this one listener and is told apart by view id.
        if (v.getId() == R.id.layout_priority) {
            // The flag is flipped before redrawing so onSetPriority reads the new state.
            priorityChecked = !priorityChecked;
            onSetPriority();
        } else if (v.getId() == R.id.layout_assign) {
            onSetAssignee();
        } else if (v.getId() == R.id.layout_remind_me) {
            onSetReminderDate();
        } else if (v.getId() == R.id.layout_due_date) {
            onSetDueDate();
        } else if (v.getId() == R.id.layout_todo_edit_control) {
            // Both control rows open the same selection screen with request code 1. The single key
            // put in the bundle tells that screen which setting it edits, and onActivityResult
            // tells the replies apart by the keys that come back.
            Bundle args = new Bundle();
            args.putInt("todo_editable_type", editableType);
            UIDevice.showAdaptiveUIForResult(getActivity(), this, 1, Navigator.getActivity(8), SelectTodoControlsFragment.class.getName(), args);
        } else if (v.getId() == R.id.layout_todo_complete_control) {
            Bundle args = new Bundle();
            args.putInt("todo_completable_type", completableType);
            // The internal-only completion choice is allowed when nobody is assigned or the
            // assignee is an internal user.
            args.putBoolean("can_select_internal", assignee == null || assignee.isInternalUser());
            UIDevice.showAdaptiveUIForResult(getActivity(), this, 1, Navigator.getActivity(8), SelectTodoControlsFragment.class.getName(), args);
        }
    }

    private void onSetAssignee() {
        // Opens the assignee picker for this binder together with the current completion type; the
        // result returns with request code 100 and goes to onSelectAssignee.
        Bundle args = new Bundle();
        args.putString("binder_id", getBinderId());
        args.putInt("todo_completable_type", completableType);
        UIDevice.showAdaptiveUIForResult(getActivity(), this, 100,
                Navigator.getActivity(8), SelectAssigneeFragment.class.getName(), args);
    }

    private void onSetDueDate() {
        showDueDatePicker();
    }

    private void onSetPriority() {
        if (priorityChecked) {
            mPriorityIv.setEnabled(true);
            mPriorityTv.setText(getResources().getString(R.string.Important));
        } else {
            mPriorityIv.setEnabled(false);
            mPriorityTv.setText("");
        }
    }

    private void onSetReminderDate() {
        // The reminder is picked in two steps. This date dialog comes first, then
        // ReminderDateSetListener opens a time dialog, and both steps write into the same
        // reminderCalendar. When a reminder already exists, the calendar starts at it and the
        // dialog shows its custom button, which clears the reminder through onCustomButtonClick.
        TodoDatePickerDialog dpd = new TodoDatePickerDialog();
        final Calendar reminderCalendar = Calendar.getInstance();
        if (remindDate > 0) {
            reminderCalendar.setTimeInMillis(remindDate);
            Bundle bundle = new Bundle();
            bundle.putBoolean("showCustomButton", true);
            dpd.setArguments(bundle);
        }
        dpd.setOnCustomButtonListener(this);
        dpd.initialize(new ReminderDateSetListener(this, reminderCalendar), reminderCalendar.get(Calendar.YEAR), reminderCalendar.get(Calendar.MONTH), reminderCalendar.get(Calendar.DAY_OF_MONTH));
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dpd.setThemeDark(AndroidUtils.isDarkMode(getContext()));
        }
        // Days before today cannot be chosen.
        dpd.setMinDate(now);
        dpd.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        // The tag must match the string tested in onCustomButtonClick.
        AndroidUtils.showDatePickerDlg(this, dpd, "REMIND_DATE_PICKER");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar is only set up while attached to an AppCompatActivity, and its up arrow
        // behaves like the system back button.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            Toolbar toolbar = view.findViewById(R.id.toolbar_add_todo);
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                // The options menu, and with it the Add action, is only requested once an action
                // bar exists.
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

        mTodoIv = (BrandingStateImageView) view.findViewById(R.id.iv_todo_icon);
        mTaskNameEd = (AutoMentionedTextView) view.findViewById(R.id.tv_todo_title);
        String addTaskHint = getString(R.string.Add_Subject);
        ForegroundColorSpan spanColor = new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxRed));
        // A red asterisk is appended to the hint. The span covers just that one added character,
        // so for a hint 11 characters long it runs from 11 to 12.
        SpannableStringBuilder spannable = new SpannableStringBuilder(addTaskHint + "*");
        spannable.setSpan(spanColor, addTaskHint.length(), addTaskHint.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTaskNameEd.setHint(spannable);
        mTaskNameEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable source) {
                String strSource = source.toString();
                // A title made only of spaces counts as empty, so the icon and the Add action stay
                // disabled.
                if (strSource.trim().length() > 0) {
                    mTodoIv.setEnabled(true);
                } else {
                    mTodoIv.setEnabled(false);
                }
                updateDoneButton();
            }
        });

        // Typing a mention filters this adapter, and member presences are refreshed each time the
        // popup opens.
        mTaskNameEd.setAdapter(mentionedPeopleAdapter);
        mTaskNameEd.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPopupShowing() {
                if (mentionedPeopleAdapter != null) {
                    MentionedPeopleUtil.updatePresences(mentionedPeopleAdapter);
                }
            }

            @Override
            public void onPerformFiltering(CharSequence text) {
                if (mentionedPeopleAdapter != null) {
                    mentionedPeopleAdapter.setFilterString(text.toString());
                }
            }
        });

        mDesIv = (BrandingStateImageView) view.findViewById(R.id.iv_des_icon);
        mDesEd = (EditText) view.findViewById(R.id.ed_todo_des);
        mDesEd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the title, any character, including whitespace, enables the description
                // icon.
                if (s.toString().length() > 0) {
                    mDesIv.setEnabled(true);
                } else {
                    mDesIv.setEnabled(false);
                }
            }
        });

        mPriorityLayout = view.findViewById(R.id.layout_priority);
        mPriorityLayout.setOnClickListener(this);
        mPriorityIv = (BrandingStateImageView) view.findViewById(R.id.iv_priority_icon);
        mPriorityTv = (TextView) view.findViewById(R.id.tv_priority);

        mDueDateLayout = view.findViewById(R.id.layout_due_date);
        mDueDateLayout.setOnClickListener(this);
        mDueDateIv = (BrandingStateImageView) view.findViewById(R.id.iv_due_date_icon);
        mDueDateTv = (TextView) view.findViewById(R.id.tv_due_date);

        mAssigneeLayout = view.findViewById(R.id.layout_assign);
        mAssigneeLayout.setOnClickListener(this);
        mAssigneeIv = (BrandingStateImageView) view.findViewById(R.id.iv_assignee_icon);
        mAssigneeAvatar = (MXAvatarImageView) view.findViewById(R.id.iv_assign_avatar);
        mAssignedToTv = (TextView) view.findViewById(R.id.tv_assign_name);

        mRemindLayout = view.findViewById(R.id.layout_remind_me);
        mRemindLayout.setOnClickListener(this);
        mRemindIv = (BrandingStateImageView) view.findViewById(R.id.iv_remind_icon);
        mRemindMeTv = (TextView) view.findViewById(R.id.tv_remind);

        View todoEditControlLayout = view.findViewById(R.id.layout_todo_edit_control);
        todoEditControlLayout.setOnClickListener(this);
        todoEditControlTv = view.findViewById(R.id.tv_todo_edit_control);

        View todoCompleteControlLayout = view.findViewById(R.id.layout_todo_complete_control);
        todoCompleteControlLayout.setOnClickListener(this);
        todoCompleteControlTv = view.findViewById(R.id.tv_todo_complete_control);

        // disable all icons
        mTodoIv.setEnabled(false);
        mDesIv.setEnabled(false);
        mPriorityIv.setEnabled(false);
        mDueDateIv.setEnabled(false);
        mAssigneeIv.setEnabled(false);
        mRemindIv.setEnabled(false);

        // External users get neither control row, so their to-dos keep both types at 0.
        if (MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser()) {
            todoEditControlLayout.setVisibility(View.GONE);
            todoCompleteControlLayout.setVisibility(View.GONE);
        }
        // Labels are drawn from the current type values, so a rebuilt view shows whatever was
        // chosen before.
        updateEditControlText();
        updateCompleteControlText();

        // Called last so that every view field is bound before the presenter starts calling back
        // into this view.
        mPresenter.onViewCreate(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 100 is the assignee picker and 1 is the control selection screen; any other
        // code is ignored.
        switch (requestCode) {
            case 100: {
                onSelectAssignee(resultCode, data);
                break;
            }
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // -1 marks a key that the result did not carry.
                    int newEditableType = data.getIntExtra("todo_editable_type", -1);
                    int newCompletableType = data.getIntExtra("todo_completable_type", -1);
                    // Only an editable type arriving without a completable type counts as an
                    // edit-control reply. Every other combination is treated as a completion
                    // reply, so a reply carrying both keys updates completableType only.
                    if ((newEditableType != -1) && (newCompletableType == -1)) {
                        this.editableType = newEditableType;
                        updateEditControlText();
                    } else {
                        this.completableType = newCompletableType;
                        updateCompleteControlText();
                    }
                }
                break;
            default: {
                break;
            }
        }
    }

    protected String getBinderId() {
        // Empty string when no binder is held.
        return userBinder != null ? userBinder.getBinderId() : "";
    }

    private void onSelectAssignee(int resultCode, Intent data) {
        // A cancelled result leaves the current assignee untouched. An OK result with no data, or
        // with a value that is neither a BinderMemberVO nor a TeamMemberVO, clears it.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Parcelable parcelable = data.getParcelableExtra("vo");
                Object object = Parcels.unwrap(parcelable);
                if (object instanceof BinderMemberVO) {
                    assignee = ((BinderMemberVO) object).toBinderMember();
                } else if (object instanceof TeamMemberVO) {
                    assignee = ((TeamMemberVO) object).toTeamMember();
                } else {
                    assignee = null;
                }
            } else {
                assignee = null;
            }
            setAssignedTo();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs a "UserBinderVO" parcel in the arguments; the binder it yields is shared by the
        // mention adapter and the presenter.
        UserBinderVO binderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        userBinder = binderVO.toUserBinder();

        mentionedPeopleAdapter = new MentionedPeopleAdapter<>(getActivity(), new ArrayList<>());
        mentionedPeopleAdapter.setInboxBinder(userBinder);

        // The presenter exists from here on, before any view is created, so later view callbacks
        // can use it.
        mPresenter = new AddTodoPresenterImpl();
        mPresenter.initialize(userBinder);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_branding_text, menu);
        MenuItem textItem = menu.findItem(R.id.menu_item_text);
        // The action view's text view serves as the Add button, so that updateDoneButton can
        // enable and disable it.
        menuAddTv = textItem.getActionView().findViewById(R.id.tv_menu_branding_text);
        menuAddTv.setText(R.string.Add);
        menuAddTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = mTaskNameEd.getText().toString();
                String description = mDesEd.getText().toString();
                // The button is already disabled for blank titles, and this check also skips the
                // call for an empty one.
                if (!TextUtils.isEmpty(title)) {
                    // Mentioned ids are worked out from the final title text against the adapter's
                    // original values.
                    List<String> mentionedId = MentionedPeopleUtil.getMentionedUserIds(title,
                            mentionedPeopleAdapter.getOriginalValues(), userBinder);
                    mPresenter.addTodo(title, description, priorityChecked, dueDate, assignee, remindDate, mentionedId, editableType, completableType);
                }
            }
        });
        // The menu may be built after the title was typed, so the enabled state is worked out
        // again here.
        updateDoneButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_todo, container, false);
    }

    public void setRemindMe() {
        // Zero means no reminder: the text is cleared and the icon disabled.
        if (remindDate != 0) {
            mRemindIv.setEnabled(true);
            mRemindMeTv.setText(getString(R.string.remind_me_on, AndroidUtils.formatRemindDate(remindDate)));
        } else {
            mRemindIv.setEnabled(false);
            mRemindMeTv.setText("");
        }
    }

    protected void setAssignedTo() {
        if (assignee != null) {
            // The icon is made invisible rather than gone, so it still holds its space while the
            // avatar shows.
            mAssigneeIv.setEnabled(true);
            mAssigneeIv.setVisibility(View.INVISIBLE);
            mAssigneeAvatar.setVisibility(View.VISIBLE);
            // A team assignee shows the team avatar and bare team name. Anyone else shows a cached
            // avatar with initials and an "Assigned to" label.
            if (assignee instanceof BinderMember && ((BinderMember) assignee).isTeam()) {
                mAssigneeAvatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                mAssignedToTv.setText(((BinderMember) assignee).getTeamName());
            } else {
                String url = UserAvatarUtil.getCachedAvatar(assignee);
                mAssigneeAvatar.setAvatarPicture(url, ContactInfo.getInitials(assignee));
                mAssignedToTv.setText(ApplicationDelegate.getString(R.string.Assigned_to_, UserNameUtil.getActorFullName(assignee)));
            }
        } else {
            mAssigneeIv.setEnabled(false);
            mAssigneeIv.setVisibility(View.VISIBLE);
            mAssignedToTv.setText("");
            mAssigneeAvatar.setAvatarPictureResource(0);
            mAssigneeAvatar.setVisibility(View.GONE);
        }

    }

    protected void setDueDate() {
        if (dueDate > 0) {
            mDueDateIv.setEnabled(true);
            mDueDateTv.setText(getString(R.string.due_x, AndroidUtils.formatDueDate(dueDate)));
            // A due date that falls today or has already passed is drawn in the danger colour;
            // later dates use the normal text colour.
            if (DateUtils.isToday(dueDate) || DateFormatUtil.isPassed(dueDate)) {
                mDueDateTv.setTextColor(getResources().getColor(R.color.mxColorDanger));
            } else {
                mDueDateTv.setTextColor(getResources().getColor(R.color.flow_text_color_1));
            }
        } else {
            mDueDateIv.setEnabled(false);
            mDueDateTv.setText("");
        }

    }

    @Override
    public void updateViewsAfterRoleChange() {
        updateViews();
    }

    @Override
    public void updateViews() {
        updateDoneButton();
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> binderMembers) {
        MentionedPeopleUtil.addBinderMembers(mentionedPeopleAdapter, binderMembers);
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        MentionedPeopleUtil.addBots(mentionedPeopleAdapter, bots);
    }

    private void updateCompleteControlText() {
        // Values other than 0, 10 and 20 leave the previous label in place.
        if (this.completableType == 0) {
            todoCompleteControlTv.setText(R.string.Anyone_can_complete);
        } else if (this.completableType == 10) {
            todoCompleteControlTv.setText(R.string.Only_internal_can_complete);
        } else if (this.completableType == 20) {
            todoCompleteControlTv.setText(R.string.Only_assignee_can_complete);
        }
    }

    private void updateEditControlText() {
        // Only 0 and 10 have labels; any other value keeps the previous text.
        if (this.editableType == 0) {
            todoEditControlTv.setText(R.string.Anyone_can_edit);
        } else if (this.editableType == 10) {
            todoEditControlTv.setText(R.string.Only_internal_can_edit);
        }
    }

    @Override
    public void onClose() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    private void showDueDatePicker() {
        // calendar.set below changes only the date, so dueDate keeps the calendar's time of day,
        // taken from now or from the existing due date. For example, picking a day while it is
        // 14:30 yields that day at 14:30.
        Log.d(TAG, "onDueDateClicked");
        TodoDatePickerDialog dpd = new TodoDatePickerDialog();
        final Calendar calendar = Calendar.getInstance();
        if (dueDate > 0) {
            calendar.setTimeInMillis(dueDate);
            Bundle bundle = new Bundle();
            bundle.putBoolean("showCustomButton", true);
            dpd.setArguments(bundle);
        }
        dpd.setOnCustomButtonListener(this);
        dpd.initialize(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year,
                                  int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                dueDate = calendar.getTimeInMillis();
                setDueDate();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        dpd.setMinDate(now);
        dpd.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dpd.setThemeDark(AndroidUtils.isDarkMode(getContext()));
        }
        AndroidUtils.showDatePickerDlg(this, dpd, FLOW_DUE_DATE_DLG);
    }

    @Override
    public void onCustomButtonClick(String tag, View view) {
        if (FLOW_DUE_DATE_DLG.equals(tag)) {
            dueDate = 0;
            setDueDate();
        } else if ("REMIND_DATE_PICKER".equals(tag)) {
            remindDate = 0;
            setRemindMe();
        }
    }

    private void updateDoneButton() {
        // Without a presenter, write access counts as false and the Add action stays off.
        boolean canWrite = mPresenter != null ? mPresenter.canWrite() : false;
        boolean hasTitle = mTaskNameEd != null && mTaskNameEd.getText().toString().trim().length() > 0;
        if (menuAddTv != null) {
            menuAddTv.setEnabled(hasTitle && canWrite);
        }
    }
}
