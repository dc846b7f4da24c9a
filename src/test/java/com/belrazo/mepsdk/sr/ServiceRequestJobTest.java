/*
 * Drives the service-request screens end to end. Each test signs in through SignedInSdk, sets org
 * values through CoreStandIn and calls MEPClient.openServiceRequest. It then takes the list,
 * create, detail and attachment activities in turn with SignedInSdk.startNextFromApp. Every
 * startNextFromApp call must follow the click or call that launched the screen it returns. Results
 * written through the UI are read back with SRManager over SdkFactory.getBinderSdk().
 */
package com.belrazo.mepsdk.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.core.SRManager;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.ApiOutcome;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPSDKError;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SignedInSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Service requests (MEPClient.openServiceRequest): a client of an org that takes them opens the list, submits a
 * request of one of the org's channels, finds it among the open ones and opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRequestJobTest {

    /**
     * Signing out after every test keeps one test's session from carrying over into the next.
     */
    @After
    public void tearDown() {
        JobFixture.signOut();
    }

    @Test
    public void clientSubmitsAndOpensAServiceRequest() throws Exception {
        signInAsClientWithBillingChannel();

        // ApiOutcome keeps the callback's result as a string: "done" on success, or "error <code>
        // <message>" on failure, as the last test reads it.
        ApiOutcome<Void> opened = new ApiOutcome<>();
        MEPClient.openServiceRequest(opened);
        assertEquals("done", opened.result);
        Activity list = SignedInSdk.startNextFromApp();
        assertTrue(ScreenViews.texts(list.getWindow().getDecorView()).contains("Open (0)"));

        // The create screen is reached only through the list's options menu, so this id must match
        // an item of that menu.
        shadowOf(list).clickMenuItem(R.id.menu_item_create_sr);
        Activity create = SignedInSdk.startNextFromApp();
        assertTrue(ScreenViews.texts(create.getWindow().getDecorView()).contains("Billing"));   // the only channel, chosen
        ((EditText) create.findViewById(R.id.et_sr_title)).setText("Invoice twice");
        // Submit stays disabled until both title and description hold text; here only the title is
        // set.
        assertFalse(shadowOf(create).getOptionsMenu().findItem(R.id.menu_item_sr_submit).isEnabled());   // no description yet
        ((EditText) create.findViewById(R.id.et_sr_desc)).setText("I was charged twice in May");
        assertTrue(shadowOf(create).getOptionsMenu().findItem(R.id.menu_item_sr_submit).isEnabled());
        shadowOf(create).clickMenuItem(R.id.menu_item_sr_submit);
        // Submission completes asynchronously, so idling lets the create activity finish before
        // isFinishing is checked.
        SignedInSdk.idle(1000);
        assertTrue(create.isFinishing());

        // A fresh SRManager reads what the binder SDK holds, so a size of 1 shows the single
        // submit created exactly one request.
        List<UserBinder> requests = new SRManager(SdkFactory.getBinderSdk()).retrieve();
        assertEquals(1, requests.size());
        assertTrue(requests.get(0).isSR());
        assertEquals(10, requests.get(0).getRoutingStatus());   // open, waiting for an agent
        // The list already on screen changes from "Open (0)" to "Open (1)" without being reopened.
        assertTrue(ScreenViews.texts(list.getWindow().getDecorView()).contains("Open (1)"));

        RecyclerView rows = list.findViewById(R.id.sr_recyclerview);
        View row = null;
        // The loop keeps the last matching row among those the RecyclerView has laid out; if none
        // matches, row stays null and performClick throws, failing the test.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (ScreenViews.texts(rows.getChildAt(i)).contains("Invoice twice")) {
                row = rows.getChildAt(i);
            }
        }
        row.performClick();
        Activity detail = SignedInSdk.startNextFromApp();
        List<String> shown = ScreenViews.texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Invoice twice") && shown.contains("I was charged twice in May"));

        // comments typed and sent show in its feed; a blank one is not sent
        RecyclerView feed = detail.findViewById(R.id.sr_feed_recyclerview);
        // The two-space entry sits between two real comments; the adapter count of 3 below shows
        // it added nothing.
        for (String comment : new String[] {"Refund the second one", "  ", "Thanks"}) {
            ((EditText) detail.findViewById(R.id.et_input)).setText(comment);
            detail.findViewById(R.id.btn_send).performClick();
            SignedInSdk.idle(1000);
        }
        shown = ScreenViews.texts(feed);
        assertTrue(shown.toString(), shown.contains("ada said: Refund the second one") && shown.contains("ada said: Thanks"));
        assertEquals(3, feed.getAdapter().getItemCount());   // the request and the two comments
    }

    /** Files attached to a new request (as the file picker hands them over) are listed among its attachments. */
    @Test
    public void requestWithAttachments() throws Exception {
        signInAsClientWithBillingChannel();
        MEPClient.openServiceRequest(new ApiOutcome<>());
        Activity list = SignedInSdk.startNextFromApp();
        shadowOf(list).clickMenuItem(R.id.menu_item_create_sr);
        Activity create = SignedInSdk.startNextFromApp();
        ((EditText) create.findViewById(R.id.et_sr_title)).setText("Invoice twice");
        ((EditText) create.findViewById(R.id.et_sr_desc)).setText("I was charged twice in May");
        List<String> picked = new ArrayList<>();
        for (String name : new String[] {"receipt.txt", "statement.txt"}) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            Files.write(file.toPath(), name.getBytes());
            picked.add(file.getPath());
        }
        ((SRCreateFragment) ((FragmentActivity) create).getSupportFragmentManager().getFragments().get(0)).uploadFile(null, picked);
        shadowOf(create).clickMenuItem(R.id.menu_item_sr_submit);
        SignedInSdk.idle(2000);

        ScreenViews.click(list, "Invoice twice");
        Activity detail = SignedInSdk.startNextFromApp();
        // The attachment count is found by its text, so "2" must match the two files picked above.
        ScreenViews.click(detail, "2");   // the request's attachment count
        Activity attachments = SignedInSdk.startNextFromApp();
        assertTrue(ScreenViews.texts(attachments.getWindow().getDecorView()).containsAll(Arrays.asList("receipt.txt", "statement.txt")));
    }

    /**
     * The agent completes a request: its detail offers Reopen, which opens it again (listed as reopened); the client
     * then completes it (confirmed): it is closed for good, with no Reopen.
     */
    @Test
    public void reopenARequestTheAgentCompletedThenCompleteIt() throws Exception {
        signInAsClientWithBillingChannel();
        MEPClient.openServiceRequest(new ApiOutcome<>());
        Activity list = SignedInSdk.startNextFromApp();
        shadowOf(list).clickMenuItem(R.id.menu_item_create_sr);
        Activity create = SignedInSdk.startNextFromApp();
        ((EditText) create.findViewById(R.id.et_sr_title)).setText("Refund pending");
        ((EditText) create.findViewById(R.id.et_sr_desc)).setText("Still waiting for it");
        shadowOf(create).clickMenuItem(R.id.menu_item_sr_submit);
        SignedInSdk.idle(1000);
        // This UserBinder is read once, and its routing status is checked again after the agent
        // and the client act, so the same object must reflect those changes.
        UserBinder request = new SRManager(SdkFactory.getBinderSdk()).retrieve().get(0);
        ScreenViews.click(list, "Refund pending");
        Activity detail = SignedInSdk.startNextFromApp();
        CoreStandIn.agentCompletes(request.getBinderId());
        SignedInSdk.idle(500);
        // One menu id changes role with the request's state: Submit when creating, Reopen after
        // the agent completes, Complete once reopened, and hidden once closed.
        MenuItem status = shadowOf(detail).getOptionsMenu().findItem(R.id.menu_item_sr_submit);
        assertEquals("Reopen", status.getTitle().toString());
        shadowOf(detail).clickMenuItem(R.id.menu_item_sr_submit);
        SignedInSdk.idle(500);
        // Reopening puts the request back at 10, the same status a new request has.
        assertEquals(10, request.getRoutingStatus());
        assertTrue(ScreenViews.texts(list).containsAll(Arrays.asList("Open (1)", "Reopened Today")));

        shadowOf(detail).clickMenuItem(R.id.menu_item_sr_submit);   // Complete, confirmed
        // The request stays open until the dialog's own Complete button is clicked; the menu click
        // only asks for confirmation.
        ScreenViews.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Complete").performClick();
        SignedInSdk.idle(500);
        assertEquals(40, request.getRoutingStatus());
        assertFalse(shadowOf(detail).getOptionsMenu().findItem(R.id.menu_item_sr_submit).isVisible());
        assertTrue(ScreenViews.texts(list).contains("Closed (1)"));
    }

    @Test
    public void onlyClientsOfAnOrgThatTakesThemOpenServiceRequests() {
        assertEquals("linked", SignedInSdk.signIn());   // a user of the org, not a client
        ApiOutcome<Void> opened = new ApiOutcome<>();
        MEPClient.openServiceRequest(opened);
        // With no enable_service_request capability, the call fails on the org before the user's
        // type is looked at.
        assertEquals("error " + MEPSDKError.MEPPermissionError.getCode() + " Org not support service request.", opened.result);

        CoreStandIn.setOrgValue("group_caps", "{\"enable_service_request\":true}");
        SignedInSdk.idle(300);
        // With the capability on, the same call now fails on the user-type check; reusing opened
        // overwrites its earlier result.
        MEPClient.openServiceRequest(opened);
        assertEquals("error " + MEPSDKError.MEPPermissionError.getCode()
                + " Current user not allowed, only customer can open service request.", opened.result);
        // Neither refused call started an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A client of the org signs in; the org offers service requests with one channel, Billing. */
    private static void signInAsClientWithBillingChannel() {
        // The user type is set before sign-in, and the org values after it; the idle lets those
        // values reach the SDK before a test opens anything.
        CoreStandIn.setUserType(120);
        assertEquals("linked", SignedInSdk.signIn());
        CoreStandIn.setOrgValue("group_caps", "{\"enable_service_request\":true}");
        // With a single channel, the create screen shows it already chosen, as the first test
        // checks.
        CoreStandIn.addChannel("sr_channels", "Billing");
        SignedInSdk.idle(300);
    }
}
