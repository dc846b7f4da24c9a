package com.belrazo.binder.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SignedInSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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

    @Test
    public void createTodoInConversation() throws Exception {
        Activity todoTab = openTodoTab();
        Activity addTodo = openAddTodo(todoTab);
        ((EditText) addTodo.findViewById(R.id.tv_todo_title)).setText("Send the minutes");
        ((EditText) addTodo.findViewById(R.id.ed_todo_des)).setText("by Friday");
        TextView add = addTodo.findViewById(R.id.tv_menu_branding_text);
        assertTrue(add.isEnabled());
        add.performClick();
        SignedInSdk.idle(1000);

        assertTrue(addTodo.isFinishing());
        List<AbsTodo> todos = JobFixture.todos(conversation);
        assertEquals(1, todos.size());
        assertEquals("Send the minutes", todos.get(0).getName());
        assertEquals("by Friday", todos.get(0).getNote());
        // the tab's list heard of it
        assertTrue(ScreenViews.texts(todoTab.findViewById(android.R.id.list)).contains("Send the minutes"));
    }

    /** A blank title cannot be added; a create the server refuses (the conversation is gone) keeps the screen open with the error. */
    @Test
    public void blankTitleAndRefusedCreate() throws Exception {
        Activity addTodo = openAddTodo(openTodoTab());
        EditText title = addTodo.findViewById(R.id.tv_todo_title);
        TextView add = addTodo.findViewById(R.id.tv_menu_branding_text);
        title.setText("   ");
        assertFalse(add.isEnabled());

        title.setText("Send the minutes");
        JobFixture.deleteConversation(conversation);
        add.performClick();
        SignedInSdk.idle(1000);

        assertFalse(addTodo.isFinishing());
        assertEquals("binder deleted: " + conversation.getBinderId(), ShadowToast.getTextOfLatestToast());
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
