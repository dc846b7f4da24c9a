package com.belrazo.binder.ui.flow.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SignedInSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** A todo's details screen, opened as the conversation opens a todo (BinderFragment.onTaskClick): seeing, completing, assigning it. */
@RunWith(RobolectricTestRunner.class)
public class TodoDetailsJobTest {
    private UserBinder conversation;
    private BinderTodo todo;

    @Before
    public void setUp() {
        assertEquals("linked", SignedInSdk.signIn());
        conversation = JobFixture.startConversation("bob@example.com");
        todo = JobFixture.createTodo(conversation, "Book the room");
    }

    @After
    public void tearDown() {
        JobFixture.signOut();
    }

    @Test
    public void detailsShowTheTodo() throws Exception {
        Activity details = openDetails();
        List<String> shown = ScreenViews.texts(details.getWindow().getDecorView());
        assertTrue(shown.contains("Book the room"));
        assertTrue(shown.contains("ada"));   // its creator
    }

    @Test
    public void completeTodo() throws Exception {
        Activity details = openDetails();
        details.findViewById(R.id.chk_task_completed).performClick();
        SignedInSdk.idle(500);
        AbsTodo stored = JobFixture.todos(conversation).get(0);
        assertTrue(stored.isCompleted());
    }

    @Test
    public void assignTodo() throws Exception {
        Activity details = openDetails();
        details.findViewById(R.id.layout_assign).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(details).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class), asked.intent).setup().get();
        SignedInSdk.idle(500);
        ListView people = picker.findViewById(android.R.id.list);
        int bob = -1;
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            Object row = people.getAdapter().getItem(i);
            if (row instanceof UserObject && "bob".equals(((UserObject) row).getName())) {
                bob = i;
            }
        }
        people.performItemClick(null, bob, bob);
        assertTrue(picker.isFinishing());
        shadowOf(details).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        SignedInSdk.idle(500);

        AbsTodo stored = JobFixture.todos(conversation).get(0);
        assertEquals("bob", stored.getAssignee().getName());
        assertTrue(ScreenViews.texts(details.getWindow().getDecorView()).contains("Assigned to bob"));
    }

    /** A todo only its assignee may complete: someone else's tick is refused with a dialog and nothing is sent. */
    @Test
    public void onlyTheAssigneeCompletes() throws Exception {
        todo = JobFixture.createTodo(conversation, "Sign the lease", 20);
        JobFixture.assign(todo, JobFixture.member(conversation, "bob"));

        Activity details = openDetails();
        CheckBox done = details.findViewById(R.id.chk_task_completed);
        done.performClick();
        SignedInSdk.idle(500);

        assertFalse(done.isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        for (AbsTodo stored : JobFixture.todos(conversation)) {
            assertFalse(stored.isCompleted());
        }
    }

    /**
     * The due-date row, labelled while no date is set, opens the date picker, which refuses a past day; its OK sets
     * the picked day as the due date, which the row then shows.
     */
    @Test
    public void setDueDate() throws Exception {
        Activity details = openDetails();
        TextView dueRow = details.findViewById(R.id.tv_due_date);
        assertEquals("Due Date", dueRow.getHint().toString());
        details.findViewById(R.id.layout_due_date).performClick();
        SignedInSdk.idle(500);
        TodoDatePickerDialog picker = (TodoDatePickerDialog) details.getFragmentManager()
                .findFragmentByTag(AbsFlowDetailsFragment.FLOW_DUE_DATE_DLG);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        assertTrue(picker.isOutOfRange(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)));
        day.add(Calendar.DAY_OF_MONTH, 4);
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        SignedInSdk.idle(500);

        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(JobFixture.todos(conversation).get(0).getDueDate());
        assertEquals(day.get(Calendar.DAY_OF_YEAR), due.get(Calendar.DAY_OF_YEAR));
        assertTrue(dueRow.getText().toString().startsWith("Due "));
    }

    /** The reminder row opens the date, then the time picker; the reminder set is kept, read back and shown. */
    @Test
    public void setAReminder() throws Exception {
        Activity details = openDetails();
        details.findViewById(R.id.layout_remind_me).performClick();
        SignedInSdk.idle(500);
        TodoDatePickerDialog dayPicker = (TodoDatePickerDialog) details.getFragmentManager().findFragmentByTag("REMIND_DATE_PICKER");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        dayPicker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dayPicker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        SignedInSdk.idle(500);
        ((android.app.DialogFragment) details.getFragmentManager().findFragmentByTag("REMIND_TIME_PICKER_DLG")).getView()
                .findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        SignedInSdk.idle(500);

        Calendar reminder = Calendar.getInstance();
        reminder.setTimeInMillis(JobFixture.todos(conversation).get(0).getReminderTime());
        assertEquals(day.get(Calendar.DAY_OF_YEAR), reminder.get(Calendar.DAY_OF_YEAR));
        String shown = ((TextView) details.findViewById(R.id.tv_remind)).getText().toString();
        assertTrue(shown, shown.startsWith("Remind me on "));
    }

    private Activity openDetails() throws ClassNotFoundException {
        Bundle args = new Bundle();
        BinderTodoVO vo = new BinderTodoVO();
        vo.copyFrom(todo);
        args.putParcelable("BinderTodoVO", Parcels.wrap(vo));
        args.putBoolean("extra_need_clear_focus_for_edittext", true);
        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), Navigator.getActivity(8),
                TodoDetailsFragment.class.getName(), args, TodoDetailsFragment.TAG);
        return SignedInSdk.startNextFromApp();
    }
}
