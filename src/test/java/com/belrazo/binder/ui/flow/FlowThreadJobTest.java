package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.files.FilesFixture;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Flow threads: a message's thread opens with a tap on it in the chat (TextMessageFlowDetailsFragment), a picture's
 * with its Reply (the pager, then PageFlowDetailsFragment); replies sent there are stored in the thread and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowThreadJobTest {
    private UserBinder withBob;
    private Activity chat;

    @Before
    public void setUp() throws Exception {
        withBob = FilesFixture.conversationWithBob();
    }

    @After
    public void tearDown() {
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(chat);
        JobFixture.signOut();
    }

    @Test
    public void replyTwiceInAMessagesThread() throws Exception {
        CoreStandIn.postAs("bob@example.com", withBob.getBinderId(), "Hi Ada");
        openChat();
        ScreenViews.click(chat, "Hi Ada");
        Activity thread = SignedInSdk.startNext(chat);
        reply(thread, "Thanks Bob");
        reply(thread, "   ");   // blank: not sent
        reply(thread, "See you");

        assertTrue(ScreenViews.texts(thread).containsAll(Arrays.asList("Hi Ada", "Thanks Bob", "See you")));
        BinderFlow flow = lastReply().getFlow();
        assertEquals("Hi Ada", ((BinderComment) flow.getBaseObject()).getText());
        assertEquals(2, flow.getTotalCommentCount());

        // the thread follows its message: pinned from the thread's menu, the menu offers Unpin
        thread.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(thread).getOptionsMenu().findItem(1026));
        SignedInSdk.idle(500);
        assertEquals("Unpin", shadowOf(thread).getOptionsMenu().findItem(1026).getTitle().toString());
    }

    @Test
    public void replyOnAPicturesPage() throws Exception {
        // a picture sent to the open chat; its Reply opens it in the pager, which opens its page's thread
        openChat();
        FilesFixture.upload(withBob, "photo.png", null);
        ScreenViews.find(chat.getWindow().getDecorView(), "photo.png").performLongClick();
        SignedInSdk.idle(200);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if ("Reply".equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                items.performItemClick(null, i, items.getAdapter().getItemId(i));
            }
        }
        SignedInSdk.idle(300);
        Activity pager = SignedInSdk.startNext(chat);
        SignedInSdk.idle(1000);
        Activity thread = SignedInSdk.startNext(pager);
        reply(thread, "Nice picture");

        assertTrue(ScreenViews.texts(thread).contains("Nice picture"));
        BinderPage page = (BinderPage) lastReply().getFlow().getBaseObject();
        assertEquals("photo.png", page.getFile().getName());
        assertEquals(1, page.getCommentCount());
    }

    private void openChat() throws Exception {
        MEPClient.openChat(withBob.getBinderId(), 0, null);
        SignedInSdk.idle(300);
        chat = SignedInSdk.startNextFromApp();
    }

    private static void reply(Activity thread, String text) {
        ((TextView) thread.findViewById(R.id.et_input)).setText(text);
        thread.findViewById(R.id.btn_send).performClick();
        SignedInSdk.idle(500);
    }

    /** The conversation's last feed, a reply in a thread. */
    private BinderFeed lastReply() {
        BinderFeed reply = new BinderObject(withBob.getBinderId()).getLastFeed();
        assertTrue(reply.isFlowReply());
        return reply;
    }
}
