/*
 * Opens a conversation's approval transaction through MEPClient.openTransaction and checks its
 * detail screen: the callback's outcome, the texts shown, replies going into the transaction's
 * thread, a second open replacing the first, and an unknown sequence failing. Each test creates an
 * approval in a one-member conversation and opens it by its sequence as a string. It idles so the
 * callback has reported, then takes the started activity. The callback helper turns success or
 * failure into a string held in a one-element array, which the assertions compare.
 */
package com.belrazo.binder.ui.flow.transaction.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.MediaMetadataRetriever;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.MEPSDKError;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.sdk.common.ApiCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.List;

/** The host app opens a conversation's transaction by its sequence (MEPClient.openTransaction): its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class TransactionDetailJobTest {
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
    public void openTransaction() throws Exception {
        // The approval's assignee is the conversation's other member, whose name must show beside
        // the title and the In Progress state.
        BinderTransaction approval = JobFixture.createApproval(conversation, "Budget 2025", JobFixture.member(conversation, "bob"));
        // A one-element array, so the anonymous callback can write the outcome while the local
        // stays effectively final.
        String[] opened = {null};
        // openTransaction takes the sequence as a string.
        MEPClient.openTransaction(conversation.getBinderId(), String.valueOf(approval.getSequence()), callback(opened));
        SignedInSdk.idle(500);
        assertEquals("opened", opened[0]);

        Activity detail = SignedInSdk.startNextFromApp();
        List<String> shown = ScreenViews.texts(detail.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("Budget 2025", "bob", "In Progress")));
    }

    /** A reply written or spoken in the action's details goes into the action's thread, not into the chat as a message of its own. */
    @Test
    public void replyInTheTransactionsThread() throws Exception {
        BinderTransaction approval = JobFixture.createApproval(conversation, "Budget 2025", JobFixture.member(conversation, "bob"));
        MEPClient.openTransaction(conversation.getBinderId(), String.valueOf(approval.getSequence()), callback(new String[1]));
        SignedInSdk.idle(500);
        Activity detail = SignedInSdk.startNextFromApp();
        ScreenViews.send(detail, "Is travel included?");

        assertTrue(ScreenViews.texts(detail.getWindow().getDecorView()).contains("Is travel included?"));
        // The conversation's last feed is the reply; it must be a flow reply whose base object is
        // the approval, not a plain chat message.
        BinderFeed reply = new BinderObject(conversation.getBinderId()).getLastFeed();
        assertTrue(reply.isFlowReply());
        assertEquals(approval.getId(), reply.getFlow().getBaseObject().getId());
        // One comment in the thread after the text reply; the voice reply below raises it to 2.
        assertEquals(1, reply.getFlow().getTotalCommentCount());

        // a voice reply, the voice button held there (the device's media reader gives its length), goes there too
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every file descriptor the media reader opens is mapped to the key "reply", so the
        // recorded voice file picks up the metadata registered under that key.
        DataSource.setFileDescriptorTransform((descriptor, offset) -> "reply");
        // METADATA_KEY_DURATION is in milliseconds: the recording reads as 2400 ms, that is 2.4
        // seconds.
        ShadowMediaMetadataRetriever.addMetadata("reply", MediaMetadataRetriever.METADATA_KEY_DURATION, "2400");
        ScreenViews.hold(detail.findViewById(R.id.iv_voice));
        reply = new BinderObject(conversation.getBinderId()).getLastFeed();
        // The voice reply is also a flow reply, and its comment carries media.
        assertTrue(reply.isFlowReply() && reply.getBinderComment().hasMedia());
        assertEquals(approval.getId(), reply.getFlow().getBaseObject().getId());
        assertEquals(2, reply.getFlow().getTotalCommentCount());
    }

    /** A second transaction opened while the first one's details are shown (the screen is single-top): its details replace them. */
    @Test
    public void openAnotherTransactionWhileOneIsShown() throws Exception {
        BinderTransaction budget = JobFixture.createApproval(conversation, "Budget 2025", JobFixture.member(conversation, "bob"));
        BinderTransaction hire = JobFixture.createApproval(conversation, "Hire a designer", JobFixture.member(conversation, "bob"));
        MEPClient.openTransaction(conversation.getBinderId(), String.valueOf(budget.getSequence()), callback(new String[1]));
        SignedInSdk.idle(500);
        // The detail activity is built from the intent the first open started, and setup runs it
        // through create, start and resume, so the controller can hand the next intent to this
        // same instance.
        ActivityController<TransactionDetailActivity> detail = Robolectric.buildActivity(TransactionDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        SignedInSdk.idle(500);

        MEPClient.openTransaction(conversation.getBinderId(), String.valueOf(hire.getSequence()), callback(new String[1]));
        SignedInSdk.idle(500);
        // The second open's intent is delivered through newIntent, as a single-top activity
        // receives it, rather than by starting a new activity.
        detail.newIntent(shadowOf(detail.get()).getNextStartedActivity());
        SignedInSdk.idle(1000);
        List<String> shown = ScreenViews.texts(detail.get().getWindow().getDecorView());
        // The shown list is the failure message; the new title must be there and the old one gone.
        assertTrue(shown.toString(), shown.contains("Hire a designer") && !shown.contains("Budget 2025"));
    }

    @Test
    public void openTransactionNotInTheChat() {
        String[] opened = {null};
        // The conversation has no transaction at all, so sequence 7 cannot be found.
        MEPClient.openTransaction(conversation.getBinderId(), "7", callback(opened));
        SignedInSdk.idle(500);
        // The expected string carries MEPObjectNotFoundError's code in the form the callback
        // helper writes.
        assertEquals("error " + MEPSDKError.MEPObjectNotFoundError.getCode(), opened[0]);
    }

    /**
     * Writes "opened" on success, or "error " plus the code on failure, into result[0]; the error
     * message is dropped.
     */
    private static ApiCallback<Void> callback(String[] result) {
        return new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void v) {
                result[0] = "opened";
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                result[0] = "error " + errorCode;
            }
        };
    }
}
