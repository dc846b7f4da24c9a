/*
 * Robolectric tests that drive the SDK's live-chat entry point against the in-memory org held by
 * CoreStandIn. Each test signs in through SignedInSdk, seeds org values and routing channels, and
 * runs queued work with SignedInSdk.idle. It then reads the screen that was launched and the
 * UserBinderVO extra in its intent to check the chat's ACD fields. Org capabilities and channels
 * are set and idled before openLiveChat is called, because the call checks them at once. The
 * sign-out after each test resets the shared signed-in state.
 */
package com.belrazo.mepsdk.acd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.ApiOutcome;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPSDKError;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.data.LeaveMessageData;
import com.belrazo.sdk.common.ApiCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Live chat (MEPClient.openLiveChat): a client of an org that offers it gets a chat routed through one of the
 * org's live-chat channels, opened and waiting for an agent.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChatJobTest {

    @After
    public void tearDown() {
        // Signing out after every test keeps one test's session and delegate listeners from
        // carrying into the next.
        JobFixture.signOut();
    }

    /** A client signed in to an org that offers live chat. */
    private static void signInClient() {
        // The user type is set before signIn so the session is created with it. The ACD capability
        // is switched on only after sign-in; liveChatNeedsTheOrgToOfferItAndAChannel shows that
        // openLiveChat fails with a permission error when it is missing.
        CoreStandIn.setUserType(120);
        assertEquals("linked", SignedInSdk.signIn());
        CoreStandIn.setOrgValue("group_caps", "{\"enable_acd\":true}");
    }

    @Test
    public void clientOpensTheLiveChatOfTheOnlyChannel() throws Exception {
        signInClient();
        // addChannel returns the new channel's sequence, which is compared below with the binder's
        // ACD channel sequence. The idle lets the channel list settle before the chat is opened.
        long support = CoreStandIn.addChannel("routing_channels", "Support");
        SignedInSdk.idle(300);

        ApiOutcome<Void> opened = new ApiOutcome<>();
        MEPClient.openLiveChat(opened);
        // With only one channel there is no chooser: the chat is created and its screen started.
        // The idle gives that work time to finish before the outcome and the started activity are
        // read.
        SignedInSdk.idle(1000);
        assertEquals("done", opened.result);
        Activity chat = SignedInSdk.startNextFromApp();
        assertTrue(ScreenViews.texts(chat.getWindow().getDecorView()).contains("Connecting you with our live support…"));
        // The chat screen gets its binder as a Parceler-wrapped UserBinderVO under
        // UserBinderVO.NAME. Unwrapping it and calling toUserBinder gives the entity whose ACD
        // fields are asserted.
        UserBinder binder = ((UserBinderVO) Parcels.unwrap(chat.getIntent().getParcelableExtra(UserBinderVO.NAME))).toUserBinder();
        assertTrue(binder.isACD());
        assertEquals(support, binder.getACDChannelSequence());
        assertEquals(10, binder.getRoutingStatus());   // open, waiting for an agent
    }

    @Test
    public void severalChannelsAreListedToChooseFrom() throws Exception {
        signInClient();
        CoreStandIn.addChannel("routing_channels", "Sales");
        long support = CoreStandIn.addChannel("routing_channels", "Support");
        SignedInSdk.idle(300);

        ApiOutcome<Void> opened = new ApiOutcome<>();
        MEPClient.openLiveChat(opened);
        // The outcome is read without idling. With two channels the call completes as soon as the
        // chooser is started, before any chat exists.
        assertEquals("done", opened.result);
        Activity channels = SignedInSdk.startNextFromApp();
        List<String> shown = ScreenViews.texts(channels.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Sales") && shown.contains("Support"));

        RecyclerView rows = channels.findViewById(R.id.recycler_view);
        // The test does not assume a row order. The on-screen order of the two labels picks the
        // child index: if "Support" comes before "Sales", child 0 is clicked, otherwise child 1.
        rows.getChildAt(shown.indexOf("Support") < shown.indexOf("Sales") ? 0 : 1).performClick();
        SignedInSdk.idle(1000);
        Activity chat = SignedInSdk.startNextFromApp();
        UserBinder binder = ((UserBinderVO) Parcels.unwrap(chat.getIntent().getParcelableExtra(UserBinderVO.NAME))).toUserBinder();
        assertEquals(support, binder.getACDChannelSequence());
    }

    /** The client ends the chat waiting for an agent (Cancel): closed; a message sent then opens it again. */
    @Test
    public void endTheLiveChatThenReopenItWithAMessage() throws Exception {
        signInClient();
        CoreStandIn.addChannel("routing_channels", "Support");
        SignedInSdk.idle(300);
        MEPClient.openLiveChat(new ApiOutcome<>());
        SignedInSdk.idle(1000);
        Activity chat = SignedInSdk.startNextFromApp();
        UserBinder binder = ((UserBinderVO) Parcels.unwrap(chat.getIntent().getParcelableExtra(UserBinderVO.NAME))).toUserBinder();
        // The binder was unwrapped before Cancel, yet it reads 40 afterwards, so getRoutingStatus
        // reports the current state rather than a copy taken at launch.
        ScreenViews.click(chat, "Cancel");
        SignedInSdk.idle(500);
        assertEquals(40, binder.getRoutingStatus());
        assertTrue(ScreenViews.texts(chat).contains("Send a message to get connected with an agent"));

        ((EditText) chat.findViewById(R.id.et_input)).setText("Are you there?");
        // Sending a message on the closed chat moves the status back to 10 and brings back the
        // connecting text seen at first open.
        chat.findViewById(R.id.btn_send).performClick();
        SignedInSdk.idle(1000);
        assertEquals(10, binder.getRoutingStatus());
        assertTrue(ScreenViews.texts(chat).contains("Connecting you with our live support…"));
    }

    /**
     * Outside the org's office hours (today closed) the live chat says so, shows the hours and takes messages left,
     * from the chat and from the hours screen; a message needs a valid email.
     */
    @Test
    public void leaveMessagesOutsideOfficeHours() throws Exception {
        signInClient();
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives 0–6, matching the
        // day_of_week indices written below. For example, on a Wednesday it is 4, today becomes 3,
        // and the fourth entry is the closed one.
        int today = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_WEEK) - 1;
        StringBuilder week = new StringBuilder();
        // Builds seven JSON weekday entries joined by commas, each 090000 to 170000, with is_close
        // true only for today. For example, day 2 when today is 3 gives
        // {"day_of_week":"2","is_close":false,"start_time":"090000","end_time":"170000"}.
        for (int day = 0; day < 7; day++) {
            week.append(day == 0 ? "" : ",").append("{\"day_of_week\":\"").append(day).append("\",\"is_close\":")
                    .append(day == today).append(",\"start_time\":\"090000\",\"end_time\":\"170000\"}");
        }
        // The org timezone is UTC to match the UTC calendar that chose today; otherwise the closed
        // day could differ from the org's day.
        CoreStandIn.setOrgValue("timezone", "UTC");
        CoreStandIn.setOrgValue("office_hour", "{\"weekdays\":[" + week + "]}");
        CoreStandIn.addChannel("routing_channels", "Support");
        SignedInSdk.idle(300);
        List<LeaveMessageData> left = new ArrayList<>();
        // Every LeaveMessageData handed to the delegate is collected, so both messages sent below
        // can be counted and compared at the end.
        MEPClient.getClientDelegate().setOnLeaveMessageForLiveChatListener((view, data) -> left.add(data));

        ApiOutcome<Void> opened = new ApiOutcome<>();
        MEPClient.openLiveChat(opened);
        SignedInSdk.idle(1000);
        Activity chat = SignedInSdk.startNextFromApp();
        assertTrue(ScreenViews.texts(chat.getWindow().getDecorView()).containsAll(Arrays.asList(
                "We are currently closed. Please try again during office hours.", "Leave a Message", "View Office Hours")));

        // While closed, this button opens the leave-message form, which is started from the app.
        chat.findViewById(R.id.button_wait_for_agent).performClick();
        Activity leave = SignedInSdk.startNextFromApp();
        List<String> labels = new ArrayList<>();
        // The four input layouts are read in form order, so the list below also checks the order
        // of their hints.
        for (int field : new int[]{R.id.ti_message_topic, R.id.ti_message_name, R.id.ti_message_email, R.id.ti_message_desc}) {
            labels.add(String.valueOf(((TextInputLayout) leave.findViewById(field)).getHint()));
        }
        assertEquals(Arrays.asList("Topic", "Name", "Email", "Description"), labels);
        ((EditText) leave.findViewById(R.id.et_message_topic)).setText("Refund");
        ((EditText) leave.findViewById(R.id.et_message_desc)).setText("Please call me back");
        ((EditText) leave.findViewById(R.id.et_message_email)).setText("ada@");
        // "ada@" has no domain, so Send stays disabled. The menu item's enabled state follows
        // whether the email is valid.
        assertFalse(shadowOf(leave).getOptionsMenu().findItem(R.id.menu_leave_message_send).isEnabled());
        ((EditText) leave.findViewById(R.id.et_message_email)).setText("ada@example.com");
        // The shadow invokes the menu handler directly. The form finishing after the idle shows
        // that the message was accepted.
        shadowOf(leave).clickMenuItem(R.id.menu_leave_message_send);
        SignedInSdk.idle(2000);
        assertTrue(leave.isFinishing());

        chat.findViewById(R.id.btn_view_office_hours).performClick();
        // The hours screen is started by the chat activity, not by the app, so it is taken with
        // startNext(chat).
        Activity hours = SignedInSdk.startNext(chat);
        List<String> shown = ScreenViews.texts(hours.findViewById(R.id.rvHours));
        // In the hours list's texts, positions 1 and 2 hold today's label and its closed state.
        // Position 4 holds a time range formatted from 090000 and 170000.
        assertEquals(Arrays.asList("Today", "Office Closed", "9:00 AM - 5:00 PM"),
                Arrays.asList(shown.get(1), shown.get(2), shown.get(4)));
        TextView subtitle = hours.findViewById(R.id.tv_subtitle);
        ((Spanned) subtitle.getText()).getSpans(0, subtitle.length(), ClickableSpan.class)[0].onClick(subtitle);
        leave = SignedInSdk.startNext(hours);
        ((EditText) leave.findViewById(R.id.et_message_topic)).setText("Invoice");
        ((EditText) leave.findViewById(R.id.et_message_desc)).setText("A copy, please");
        // No email is typed on this form. The final count of two shows the message was still
        // delivered.
        shadowOf(leave).clickMenuItem(R.id.menu_leave_message_send);
        SignedInSdk.idle(2000);

        assertEquals(2, left.size());
        assertEquals("1", left.get(1).getTodoSequence());
        assertTrue(!left.get(0).getBoardId().equals(left.get(1).getBoardId()));
    }

    /** Outside office hours a first message to a channel is refused, and the caller hears only that. */
    @Test
    public void aMessageOutsideOfficeHoursIsOnlyRefused() throws Exception {
        signInClient();
        // Only today's weekday is listed, and it is closed, so the org is out of office hours when
        // the message is posted.
        int today = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_WEEK) - 1;
        CoreStandIn.setOrgValue("timezone", "UTC");
        CoreStandIn.setOrgValue("office_hour", "{\"weekdays\":[{\"day_of_week\":\"" + today + "\",\"is_close\":true}]}");
        long support = CoreStandIn.addChannel("routing_channels", "Support");
        SignedInSdk.idle(300);

        List<String> told = new ArrayList<>();
        // The overload taking a channel and a first message posts that message directly. Both
        // callbacks append to one list, so the single-entry assertion proves there was one error
        // and no "done".
        MEPClient.openLiveChat(support, "Hello", new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                told.add("done");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                told.add("error " + errorCode + " " + errorMsg);
            }
        });
        SignedInSdk.idle(1000);
        assertEquals(Arrays.asList("error " + MEPSDKError.MEPPermissionError.getCode()
                + " failed to post message, is out-of-office-hours now."), told);
    }

    @Test
    public void liveChatNeedsTheOrgToOfferItAndAChannel() {
        // No group_caps are set here, so the call is refused with the permission error. The error
        // arrives synchronously, since it is read without idling.
        CoreStandIn.setUserType(120);
        assertEquals("linked", SignedInSdk.signIn());
        ApiOutcome<Void> opened = new ApiOutcome<>();
        MEPClient.openLiveChat(opened);
        assertEquals("error " + MEPSDKError.MEPPermissionError.getCode() + " " + MEPSDKError.MEPPermissionError.getMessage(),
                opened.result);

        // With ACD on but no channel yet, the reused outcome is overwritten by the "no available
        // channels" not-found error.
        CoreStandIn.setOrgValue("group_caps", "{\"enable_acd\":true}");
        SignedInSdk.idle(300);
        MEPClient.openLiveChat(opened);
        assertEquals("error " + MEPSDKError.MEPObjectNotFoundError.getCode() + " no available channels", opened.result);

        long support = CoreStandIn.addChannel("routing_channels", "Support");
        // support + 1 belongs to no channel, because support is the only channel, so the call
        // reports an incorrect channel ID.
        MEPClient.openLiveChat(support + 1, "Hello", opened);
        assertEquals("error " + MEPSDKError.MEPObjectNotFoundError.getCode() + " channel ID is incorrect.", opened.result);
    }
}
