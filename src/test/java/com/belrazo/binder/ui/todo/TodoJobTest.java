package com.belrazo.binder.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.todo.creation.AddTodoFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.ApiOutcome;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.data.MEPChat;
import com.belrazo.mepsdk.impl.MEPChatImpl;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.TodoRepo;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Todos in a conversation: the todo tab's Add opens AddTodoFragment, which creates the todo. */
@RunWith(RobolectricTestRunner.class)
public class TodoJobTest {
    private UserBinder conversation;

    @Before
    public void setUp() {
        assertEquals("linked", SignedInSdk.signIn());
        conversation = JobFixture.startConversation("bob@example.com");
    }

    @After
    public void tearDown() {
        JobFixture.signOut();
    }

    /**
     * The blank add screen reads a word on each unset row (Description, Priority, Due Date, Select assignee,
     * Reminder); two todos made through it, each given its priority, due date, colleague and reminder through its
     * rows' own pickers, show them there, read back with them and are listed in the tab.
     */
    @Test
    public void createTodoInConversation() throws Exception {
        conversation = JobFixture.startConversation("bob@example.com", "cy@example.com");
        Activity todoTab = openTodoTab();
        Activity addTodo = openAddTodo(todoTab);
        assertEquals(addTodo.getString(R.string.Add_a_To_Do),
                String.valueOf(((Toolbar) addTodo.findViewById(R.id.toolbar_add_todo)).getTitle()));
        int[] rows = {R.id.ed_todo_des, R.id.tv_priority, R.id.tv_due_date, R.id.tv_assign_name, R.id.tv_remind};
        int[] words = {R.string.Description, R.string.Priority, R.string.Due_Date, R.string.select_assignee, R.string.Reminder};
        for (int i = 0; i < rows.length; i++) {
            TextView row = addTodo.findViewById(rows[i]);
            assertTrue(row.isShown() && row.getText().length() == 0);
            assertEquals(addTodo.getString(words[i]), String.valueOf(row.getHint()));
        }
        ((EditText) addTodo.findViewById(R.id.ed_todo_des)).setText("by Friday");
        Calendar[] minutesDays = addTodo(addTodo, "Send the minutes", "bob", 3);
        Calendar[] cateringDays = addTodo(openAddTodo(todoTab), "Order the catering", "cy", 6);

        List<AbsTodo> todos = JobFixture.todos(conversation);
        assertEquals(Arrays.asList("Send the minutes", "Order the catering"), names(todos));
        assertEquals("by Friday", todos.get(0).getNote());
        Calendar[][] picked = {minutesDays, cateringDays};
        for (int i = 0; i < 2; i++) {
            AbsTodo todo = todos.get(i);
            assertTrue(todo.isMarked());
            assertEquals(i == 0 ? "bob" : "cy", todo.getAssignee().getName());
            assertEquals(picked[i][0].get(Calendar.DAY_OF_YEAR), day(todo.getDueDate()));
            assertEquals(picked[i][1].get(Calendar.DAY_OF_YEAR), day(todo.getReminderTime()));
        }
        // the tab's list heard of them
        assertTrue(ScreenViews.texts(todoTab.findViewById(android.R.id.list)).containsAll(names(todos)));
    }

    /** A blank title cannot be added; a create the server refuses (the conversation is gone) keeps the screen open with the error. */
    @Test
    public void blankTitleAndRefusedCreate() throws Exception {
        Activity addTodo = openAddTodo(openTodoTab());
        EditText title = addTodo.findViewById(R.id.tv_todo_title);
        TextView add = addTodo.findViewById(R.id.tv_menu_branding_text);
        title.setText("   ");
        assertFalse(add.isEnabled());
        int offColour = add.getCurrentTextColor();   // the user sees it off

        title.setText("Send the minutes");
        assertTrue(add.isEnabled() && add.getCurrentTextColor() != offColour);
        JobFixture.deleteConversation(conversation);
        add.performClick();
        SignedInSdk.idle(1000);

        assertFalse(addTodo.isFinishing());
        assertEquals("binder deleted: " + conversation.getBinderId(), ShadowToast.getTextOfLatestToast());
    }

    /** Two todos swapped by a drag in the tab's list, shown and read back in their new order; none is dropped among the completed. */
    @Test
    public void swapTwoTodos() throws Exception {
        JobFixture.createTodo(conversation, "Draft the agenda");
        JobFixture.createTodo(conversation, "Send the invites");
        TodoProfileInteractorImpl done = new TodoProfileInteractorImpl();
        done.init(JobFixture.createTodo(conversation, "Book the hall"), null);
        done.markCompleted(true, null);
        SignedInSdk.idle(300);
        DragSortListView list = openTodoTab().findViewById(android.R.id.list);
        list.moveItem(2, 1);   // the second dragged above the first
        SignedInSdk.idle(500);
        list.moveItem(1, 3);   // onto the completed ones' heading: not moved
        SignedInSdk.idle(500);

        assertEquals(Arrays.asList("2 open to-dos", "Send the invites", "Draft the agenda", "1 completed to-do"), ScreenViews.texts(list));
        assertEquals(Arrays.asList("Send the invites", "Draft the agenda", "Book the hall"), names(JobFixture.todos(conversation)));
    }

    /** The host deletes a flow todo its chat's open-todo listener was handed from the tab; the other stays, a second delete is refused. */
    @Test
    public void hostDeletesATappedFlowTodo() throws Exception {
        new BinderInteractorImpl(conversation.getInnerBinder()).createTodo("Pack the bags", null, null, null);
        JobFixture.createTodo(conversation, "Book the flights");
        SignedInSdk.idle(300);
        MEPChat chat = ChatClient.getClientDelegate().createChatRepo().getChatById(conversation.getBinderId());
        List<Todo> handed = new ArrayList<>();
        ChatController controller = MEPClient.createChatController(chat);
        controller.setOpenTodoActionListener((view, todo) -> handed.add(todo));
        ListView rows = openTodoTab().findViewById(android.R.id.list);
        View row = ScreenViews.find(rows, "Pack the bags");
        while (row.getParent() != rows) {
            row = (View) row.getParent();
        }
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        SignedInSdk.idle(300);
        TodoRepo todos = ChatClient.getClientDelegate().createTodoRepo(((MEPChatImpl) chat).getInnerChat());
        ApiOutcome<Void> deleted = new ApiOutcome<>();
        ApiOutcome<Void> again = new ApiOutcome<>();
        todos.deleteTodo(handed.get(0), deleted);
        SignedInSdk.idle(500);
        todos.deleteTodo(handed.get(0), again);
        SignedInSdk.idle(500);

        assertEquals("done", deleted.result);
        assertTrue(again.result.startsWith("error"));
        assertEquals(Arrays.asList("Book the flights"), names(JobFixture.todos(conversation)));
        controller.cleanup();
    }

    /** A flow to-do created with a description is read back with it. */
    @Test
    public void flowTodoKeepsItsDescription() {
        new BinderInteractorImpl(conversation.getInnerBinder()).createTodo("Pack the bags", "Two suitcases", null, null);
        SignedInSdk.idle(300);

        assertEquals("Two suitcases", JobFixture.todos(conversation).get(0).getNote());
    }

    /** A to-do deleted from its message's menu in the chat (confirmed) leaves the to-dos, and the chat tells of it in its place. */
    @Test
    public void deleteATodoFromTheChat() throws Exception {
        JobFixture.createTodo(conversation, "Draft the agenda");
        JobFixture.createTodo(conversation, "Send the invites");
        MEPClient.openChat(conversation.getBinderId(), 0, null);
        SignedInSdk.idle(300);
        Activity chat = SignedInSdk.startNextFromApp();
        ScreenViews.find(chat.getWindow().getDecorView(), "Draft the agenda").performLongClick();
        SignedInSdk.idle(200);
        ScreenViews.choose(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        SignedInSdk.idle(200);
        ScreenViews.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete").performClick();
        SignedInSdk.idle(500);

        assertEquals(Arrays.asList("Send the invites"), names(JobFixture.todos(conversation)));
        List<String> shown = ScreenViews.texts(chat);
        assertFalse(shown.contains("Draft the agenda"));
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.startsWith("ada deleted [ICONTAG] Draft the agenda")));
    }

    private static List<String> names(List<AbsTodo> todos) {
        List<String> names = new ArrayList<>();
        for (AbsTodo todo : todos) {
            names.add(todo.getName());
        }
        return names;
    }

    /**
     * The todo added on the add screen: titled, its priority row tapped, a due date so many days ahead, the assignee
     * and a reminder a day before it picked through its rows, each row then showing its value; its due and reminder
     * days.
     */
    private static Calendar[] addTodo(Activity addTodo, String title, String assignee, int daysAhead) throws Exception {
        ((EditText) addTodo.findViewById(R.id.tv_todo_title)).setText(title);
        addTodo.findViewById(R.id.layout_priority).performClick();
        addTodo.findViewById(R.id.layout_due_date).performClick();
        Calendar due = JobFixture.pickDay(addTodo, AddTodoFragment.FLOW_DUE_DATE_DLG, daysAhead);
        JobFixture.pickAssignee(addTodo, assignee);
        addTodo.findViewById(R.id.layout_remind_me).performClick();
        Calendar remind = JobFixture.pickDay(addTodo, "REMIND_DATE_PICKER", daysAhead - 1);
        JobFixture.pickDay(addTodo, "REMIND_TIME_PICKER_DLG", 0);
        List<String> shown = ScreenViews.texts(addTodo);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Important", "Assigned to " + assignee)));
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.startsWith("Due "))
                && shown.stream().anyMatch(text -> text.startsWith("Remind me on ")));
        addTodo.findViewById(R.id.tv_menu_branding_text).performClick();
        SignedInSdk.idle(1000);
        assertTrue(addTodo.isFinishing());
        return new Calendar[]{due, remind};
    }

    private static int day(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        return day.get(Calendar.DAY_OF_YEAR);
    }

    private static Activity openAddTodo(Activity todoTab) throws ClassNotFoundException {
        TextView add = todoTab.findViewById(R.id.tv_add_todo);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        return SignedInSdk.startNext(todoTab);
    }

    private Activity openTodoTab() throws ClassNotFoundException {
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(UserBinderVO.fromUserBinder(conversation)));
        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), MXStackActivity.class, TodoFragment.class.getName(), args, "TodoFragment");
        return SignedInSdk.startNextFromApp();
    }
}
