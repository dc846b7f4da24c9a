package com.belrazo.mepsdk.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belrazo.binder.ui.JobFixture;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SignedInSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The transaction list (as the dashboard opens it): the open transactions waiting on me, and those waiting on others. */
@RunWith(RobolectricTestRunner.class)
public class TransactionListJobTest {

    @Before
    public void setUp() {
        assertEquals("linked", SignedInSdk.signIn());
    }

    @After
    public void tearDown() {
        JobFixture.signOut();
    }

    @Test
    public void listsMyTransactions() {
        CoreStandIn.addWorkflowTransaction("billing@example.com", null, "[{\"id\":\"BA1\",\"text\":\"Invoice 42\"}]");
        CoreStandIn.addWorkflowTransaction("billing@example.com", "bob@example.com", "[{\"id\":\"BA1\",\"text\":\"Invoice 43\"}]");
        SignedInSdk.idle(300);

        Activity list = Robolectric.buildActivity(TransactionListActivity.class,
                TransactionListActivity.getStartIntent(RuntimeEnvironment.getApplication())).setup().get();
        SignedInSdk.idle(500);

        List<String> mine = ScreenViews.texts(list.findViewById(R.id.recyclerView_action_required));
        List<String> others = ScreenViews.texts(list.findViewById(R.id.recyclerView_pending));
        assertTrue(mine.contains("Invoice 42"));
        assertTrue(others.contains("Invoice 43"));
    }
}
