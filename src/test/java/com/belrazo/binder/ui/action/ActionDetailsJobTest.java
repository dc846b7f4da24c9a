package com.belrazo.binder.ui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SignedInSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** An action in its flow detail, opened from its feed in the conversation as the chat opens it; its assignee acts there. */
@RunWith(RobolectricTestRunner.class)
public class ActionDetailsJobTest {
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
    public void approveMyStepInItsFlowDetail() throws Exception {
        JobFixture.createApproval(conversation, "Budget 2025", conversation.getInnerBinder().getMyselfInBinder());
        Navigator.navigateToFlow(RuntimeEnvironment.getApplication(), feedOfType(1220), false);
        Activity detail = SignedInSdk.startNextFromApp();
        List<String> shown = ScreenViews.texts(detail.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("Budget 2025", "In Progress", "Decline", "Approve")));

        TextView approve = detail.findViewById(R.id.btn_action_2);
        assertEquals("Approve", approve.getText().toString());
        approve.performClick();
        SignedInSdk.idle(500);

        BinderTransaction stored = JobFixture.transactions(conversation).get(0);
        assertEquals(20, stored.getSteps().get(0).getStatus());
        assertTrue(stored.isClosed());
    }

    private BinderFeed feedOfType(int type) {
        BinderFeedsInteractorImpl feeds = new BinderFeedsInteractorImpl();
        feeds.init(conversation.getInnerBinder(), null);
        JobFixture.Result<Collection<BinderFeed>> all = new JobFixture.Result<>();
        feeds.subscribeAllFeeds(all);
        SignedInSdk.idle(300);
        for (BinderFeed feed : all.value) {
            if (feed.getType() == type) {
                return feed;
            }
        }
        throw new AssertionError("no feed of type " + type);
    }
}
