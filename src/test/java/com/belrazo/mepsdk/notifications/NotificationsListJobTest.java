package com.belrazo.mepsdk.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserNotification;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SignedInSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The in-app notifications list: a notification of a todo assigned to the user is listed and opens its
 * conversation; one can be dismissed; one whose conversation is gone says so.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsListJobTest {

    @After
    public void tearDown() {
        JobFixture.signOut();
    }

    /** A notification, as the server makes one when someone assigns the user a todo of the binder. */
    private static void todoAssigned(String binderId, long todoSequence, String todoName) {
        CoreStandIn.addNotification("TASM", "{\"object\":{\"board\":{\"id\":\"" + binderId + "\",\"todos\":[{\"sequence\":"
                + todoSequence + "}],\"feeds\":[{\"sequence\":2}]}}}", "bob", todoName);
    }

    /** The notifications list, shown as the SDK's screens show one (it has no entry of its own). */
    private static Activity showNotifications() throws Exception {
        // Unlike the other screens in these tests, a tag is passed with the fragment name.
        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), Navigator.getActivity(8),
                NotificationsListFragment.class.getName(), null, "NotificationsListFragment");
        Activity list = SignedInSdk.startNextFromApp();
        SignedInSdk.idle(300);
        return list;
    }

    private static View lastRow(Activity list) {
        RecyclerView rows = list.findViewById(R.id.notifications_recyclerview);
        // getChildAt returns the last laid-out child, which is the last row while all rows fit on
        // screen; these tests add at most two notifications.
        return rows.getChildAt(rows.getChildCount() - 1);
    }

    @Test
    public void assignedTodoNotificationOpensItsConversation() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        UserBinder conversation = JobFixture.startConversation("bob@example.com");
        BinderTodo todo = JobFixture.createTodo(conversation, "Send the report");
        todoAssigned(conversation.getBinderId(), todo.getSequence(), "Send the report");

        Activity list = showNotifications();
        List<String> shown = ScreenViews.texts(lastRow(list));
        assertTrue(shown.toString(), shown.contains("To-do assigned to you") && shown.contains("Send the report"));

        lastRow(list).performClick();
        // The conversation opens; half a second later the todo is opened in it, in the window started by then.
        for (int i = 0; i < 20 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        Activity chat = SignedInSdk.startNextFromApp();
        SignedInSdk.idle(500);
        // The conversation travels as a Parceler-wrapped UserBinderVO; it is unwrapped to compare
        // its binder id with the one created.
        UserBinderVO opened = Parcels.unwrap(chat.getIntent().getParcelableExtra(UserBinderVO.NAME));
        assertEquals(conversation.getBinderId(), opened.toUserBinder().getBinderId());
    }

    @Test
    public void dismissedNotificationLeavesAndAGoneConversationIsSaidSo() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        UserBinder conversation = JobFixture.startConversation("bob@example.com");
        todoAssigned(conversation.getBinderId(), 1, "Send the report");
        todoAssigned("B999", 1, "Old report");   // its conversation is no longer there

        Activity list = showNotifications();
        NotificationsListFragment fragment = null;
        // Picks the notifications fragment out of those attached to the host activity.
        for (Fragment f : ((FragmentActivity) list).getSupportFragmentManager().getFragments()) {
            if (f instanceof NotificationsListFragment) {
                fragment = (NotificationsListFragment) f;
            }
        }
        for (UserNotification n : fragment.getMAdapter().getMUserNotifications()) {
            if (n.getLocArgs().length > 1 && "Send the report".equals(n.getLocArgs()[1])) {
                fragment.dismiss(n);   // the row's long-press menu item
            }
        }
        SignedInSdk.idle(300);
        List<String> shown = ScreenViews.texts(list.findViewById(R.id.notifications_recyclerview));
        assertTrue(shown.toString(), shown.contains("Old report") && !shown.contains("Send the report"));

        // After the dismissal the last row is the notification whose conversation is gone.
        lastRow(list).performClick();
        SignedInSdk.idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping it shows a dialog instead of opening a conversation.
        assertTrue(ScreenViews.texts(dialog.getWindow().getDecorView()).contains("No longer exists"));
    }
}
