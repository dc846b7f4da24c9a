package com.belrazo.mepsdk.acd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Live chat (MEPClient.openLiveChat): a client of an org that offers it gets a chat routed through one of the
 * org's live-chat channels, opened and waiting for an agent.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChatJobTest {

    @After
    public void tearDown() {
        JobFixture.signOut();
    }

    /** A client signed in to an org that offers live chat. */
    private static void signInClient() {
        CoreStandIn.setUserType(120);
        assertEquals("linked", SignedInSdk.signIn());
        CoreStandIn.setOrgValue("group_caps", "{\"enable_acd\":true}");
    }

    @Test
    public void clientOpensTheLiveChatOfTheOnlyChannel() throws Exception {
        signInClient();
        long support = CoreStandIn.addChannel("routing_channels", "Support");
        SignedInSdk.idle(300);

        ApiOutcome<Void> opened = new ApiOutcome<>();
        MEPClient.openLiveChat(opened);
        SignedInSdk.idle(1000);
        assertEquals("done", opened.result);
        Activity chat = SignedInSdk.startNextFromApp();
        assertTrue(ScreenViews.texts(chat.getWindow().getDecorView()).contains("Connecting you with our live support…"));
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
        assertEquals("done", opened.result);
        Activity channels = SignedInSdk.startNextFromApp();
        List<String> shown = ScreenViews.texts(channels.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Sales") && shown.contains("Support"));

        RecyclerView rows = channels.findViewById(R.id.recycler_view);
        rows.getChildAt(shown.indexOf("Support") < shown.indexOf("Sales") ? 0 : 1).performClick();
        SignedInSdk.idle(1000);
        Activity chat = SignedInSdk.startNextFromApp();
        UserBinder binder = ((UserBinderVO) Parcels.unwrap(chat.getIntent().getParcelableExtra(UserBinderVO.NAME))).toUserBinder();
        assertEquals(support, binder.getACDChannelSequence());
    }

    @Test
    public void liveChatNeedsTheOrgToOfferItAndAChannel() {
        CoreStandIn.setUserType(120);
        assertEquals("linked", SignedInSdk.signIn());
        ApiOutcome<Void> opened = new ApiOutcome<>();
        MEPClient.openLiveChat(opened);
        assertEquals("error " + MEPSDKError.MEPPermissionError.getCode() + " " + MEPSDKError.MEPPermissionError.getMessage(),
                opened.result);

        CoreStandIn.setOrgValue("group_caps", "{\"enable_acd\":true}");
        SignedInSdk.idle(300);
        MEPClient.openLiveChat(opened);
        assertEquals("error " + MEPSDKError.MEPObjectNotFoundError.getCode() + " no available channels", opened.result);

        long support = CoreStandIn.addChannel("routing_channels", "Support");
        MEPClient.openLiveChat(support + 1, "Hello", opened);
        assertEquals("error " + MEPSDKError.MEPObjectNotFoundError.getCode() + " channel ID is incorrect.", opened.result);
    }
}
