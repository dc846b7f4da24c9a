/*
 * One test searches "lunch" in a three-member conversation, narrows the results to one sharer
 * through the member picker, then to today's date through a date dialog. openFilters taps the
 * Filters view and captures the filter activity it starts; applyFilters taps Done and passes the
 * filter activity's result back into the search activity, which then searches again. The filter
 * screen is opened afresh for each round, and each round adds to the filters already applied.
 * GlobalSearchJobTest supplies openSearch and searchView.
 */
package com.belrazo.binder.ui.search.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.ui.JobFixture;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/**
 * Global search's filters (GlobalSearchFilterFragment, its Filters button). A class of its own: the member picker
 * opens through the SDK's LocalBroadcastManager, which keeps the first test's application of a JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchFilterJobTest {

    @After
    public void tearDown() {
        // Signs out after every test, passed or failed.
        JobFixture.signOut();
    }

    /**
     * The search's filters (GlobalSearchFilterFragment): "Shared by" one member, picked on the member picker, leaves the
     * other member's messages out; a date sent (today, on the date picker) then leaves out the member's older message.
     */
    @Test
    public void filterBySharerThenByDate() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        String chatId = JobFixture.startConversation("bob@example.com", "cy@example.com").getBinderId();
        CoreStandIn.commentOf("cy@example.com", chatId, "Lunch on Friday?");
        String lastWeek = CoreStandIn.commentOf("bob@example.com", chatId, "Lunch went well");
        // Moves "Lunch went well" back by 7 × 24 × 3600 × 1000 = 604,800,000 ms, one week, so that
        // only the date filter excludes it.
        CoreStandIn.dateFeed(chatId, lastWeek, System.currentTimeMillis() - 7L * 24 * 3600 * 1000);
        CoreStandIn.commentOf("bob@example.com", chatId, "Lunch at noon");
        Activity search = GlobalSearchJobTest.openSearch();
        GlobalSearchJobTest.searchView(search.getWindow().getDecorView()).setQuery("lunch", true);
        SignedInSdk.idle(1000);
        // All three comments contain "lunch".
        assertTrue(ScreenViews.texts(search).contains("Messages(3)"));

        Activity filter = openFilters(search);
        ScreenViews.click(filter, "Shared By");   // the row, by its heading
        SignedInSdk.idle(300);
        // The picker is started from the application rather than from the filter activity, so it
        // is taken from the application's started intents.
        Activity picker = SignedInSdk.startNextFromApp();
        ScreenViews.click(picker, "bob");
        ScreenViews.click(picker, "Add");
        SignedInSdk.idle(300);
        applyFilters(search, filter);
        // Only bob's two messages remain: "Lunch went well" and "Lunch at noon".
        assertTrue(ScreenViews.texts(search).containsAll(List.of("Messages(2)", "Lunch at noon")));
        assertFalse(ScreenViews.texts(search).contains("Lunch on Friday?"));

        filter = openFilters(search);
        ScreenViews.click(filter, "Date Sent");
        SignedInSdk.idle(300);
        AlertDialog dates = (AlertDialog) ShadowDialog.getLatestDialog();
        // The day-of-month number, as text, labels today's cell in the picker.
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        ScreenViews.find(dates.getWindow().getDecorView(), today).performClick();   // this month's day
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInSdk.idle(300);
        applyFilters(search, filter);
        // The week-old message drops out, which leaves bob's "Lunch at noon" alone.
        assertTrue(ScreenViews.texts(search).containsAll(List.of("Messages(1)", "Lunch at noon")));
    }

    private static Activity openFilters(Activity search) throws ClassNotFoundException {
        search.findViewById(R.id.tv_filter).performClick();
        return SignedInSdk.startNext(search);
    }

    /** Done on the filter screen: the search gets its result, as Android hands it back, and searches again. */
    private static void applyFilters(Activity search, Activity filter) {
        filter.findViewById(R.id.btn_apply).performClick();
        // The filter's own starting intent is the request intent, which lets Robolectric match the
        // result to the search activity's pending request.
        shadowOf(search).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        SignedInSdk.idle(1000);
    }
}
