package com.belrazo.binder.ui.todo.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.controller.MyTodosController;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.util.SortOrderPersistUtils;
import com.belrazo.mepsdk.util.UserOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** My todo list: the todo list screen opened without a conversation lists the open todos assigned to me in all of them. */
@RunWith(RobolectricTestRunner.class)
public class MyTodoListJobTest {

    @Before
    public void setUp() {
        assertEquals("linked", SignedInSdk.signIn());
    }

    @After
    public void tearDown() {
        JobFixture.signOut();
    }

    @Test
    public void listsTheTodosAssignedToMe() throws Exception {
        UserBinder withBob = JobFixture.startConversation("bob@example.com");
        UserBinder withCarol = JobFixture.startConversation("carol@example.com");
        JobFixture.assign(JobFixture.createTodo(withBob, "Review the draft"), me(withBob));
        JobFixture.createTodo(withBob, "Nobody's task");
        JobFixture.assign(JobFixture.createTodo(withCarol, "Call the bank"), me(withCarol));
        BinderTodo done = JobFixture.createTodo(withCarol, "Pay the invoice");
        JobFixture.assign(done, me(withCarol));
        TodoProfileInteractorImpl profile = new TodoProfileInteractorImpl();
        profile.init(done, null);
        profile.markCompleted(true, null);
        // Idling lets the completion reach the store before the screen opens.
        SignedInSdk.idle(300);

        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), MXStackActivity.class, TodoListFragment.class.getName(), null, "TodoListFragment");
        Activity myTodos = SignedInSdk.startNextFromApp();

        // the open ones assigned to me, from both conversations
        List<String> shown = ScreenViews.texts(myTodos.findViewById(android.R.id.list));
        assertEquals(3, shown.size());
        assertTrue(shown.containsAll(Arrays.asList("2 open to-dos", "Review the draft", "Call the bank")));
    }

    /** A tap on one of my todos hands it to the listener the host set on its my-todos controller. */
    @Test
    public void tapHandsTheTodoToTheHost() throws Exception {
        UserBinder withBob = JobFixture.startConversation("bob@example.com");
        JobFixture.assign(JobFixture.createTodo(withBob, "Review the draft"), me(withBob));
        JobFixture.assign(JobFixture.createTodo(withBob, "Call the bank"), me(withBob));
        List<AbsTodo> opened = new ArrayList<>();
        // The listener is set before the screen opens, so it is already in place when the tap
        // happens.
        MyTodosController controller = ChatClient.getClientDelegate().getMyTodosController();
        controller.setOpenTodoActionListener((view, todo) -> opened.add(((TodoImpl) todo).getAbsTodo()));

        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), MXStackActivity.class, TodoListFragment.class.getName(), null, "TodoListFragment");
        Activity myTodos = SignedInSdk.startNextFromApp();
        ListView rows = myTodos.findViewById(android.R.id.list);
        View row = ScreenViews.find(rows, "Call the bank");
        // Climbs from the found text view to the list's direct child, the row view that
        // getPositionForView and performItemClick need.
        while (row.getParent() != rows) {
            row = (View) row.getParent();
        }
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        SignedInSdk.idle(300);

        assertEquals(1, opened.size());
        assertEquals("Call the bank", opened.get(0).getName());
        // Cleanup drops the listener from the controller so it does not outlast the test.
        controller.cleanup();
    }

    /** A sort kept from one conversation's todo list does not stop my todo list, which has no conversation, from listing. */
    @Test
    public void listsAfterAConversationsTodosWereSorted() throws Exception {
        UserBinder withBob = JobFixture.startConversation("bob@example.com");
        JobFixture.assign(JobFixture.createTodo(withBob, "Review the draft"), me(withBob));
        SortOrderPersistUtils.write(MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId(),
                withBob.getBinderId(), new UserOrder.Order().by(UserOrder.Order.DUE_DATE));

        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), MXStackActivity.class, TodoListFragment.class.getName(), null, "TodoListFragment");
        Activity myTodos = SignedInSdk.startNextFromApp();

        assertTrue(ScreenViews.texts(myTodos.findViewById(android.R.id.list)).contains("Review the draft"));
    }

    /** A kept sort file cut short, as a write stopped half-way leaves it, does not stop my todo list from listing. */
    @Test
    public void listsWhenTheKeptSortFileIsCutShort() throws Exception {
        UserBinder withBob = JobFixture.startConversation("bob@example.com");
        JobFixture.assign(JobFixture.createTodo(withBob, "Review the draft"), me(withBob));
        // sort_order.json in the cache directory is overwritten with just the two characters {",
        // an unfinished JSON object.
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "sort_order.json").toPath(),
                "{\"".getBytes());

        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), MXStackActivity.class, TodoListFragment.class.getName(), null, "TodoListFragment");
        Activity myTodos = SignedInSdk.startNextFromApp();

        assertTrue(ScreenViews.texts(myTodos.findViewById(android.R.id.list)).contains("Review the draft"));
    }

    /**
     * The signed-in user's own member record in the conversation, which JobFixture.assign takes as
     * the assignee.
     */
    private static BinderMember me(UserBinder conversation) {
        return conversation.getInnerBinder().getMyselfInBinder();
    }
}
