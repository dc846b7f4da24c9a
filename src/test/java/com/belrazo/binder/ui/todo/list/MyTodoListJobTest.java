package com.belrazo.binder.ui.todo.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        SignedInSdk.idle(300);

        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), MXStackActivity.class, TodoListFragment.class.getName(), null, "TodoListFragment");
        Activity myTodos = SignedInSdk.startNextFromApp();

        // the open ones assigned to me, from both conversations
        List<String> shown = ScreenViews.texts(myTodos.findViewById(android.R.id.list));
        assertEquals(3, shown.size());
        assertTrue(shown.containsAll(Arrays.asList("2 open to-dos", "Review the draft", "Call the bank")));
    }

    private static BinderMember me(UserBinder conversation) {
        return conversation.getInnerBinder().getMyselfInBinder();
    }
}
