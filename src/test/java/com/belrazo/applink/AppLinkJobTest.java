package com.belrazo.applink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.util.GroupJoinLinkHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * App links: a scanned QR code of a user of the org opens a conversation with them (a client's: their relation's,
 * CREATE_RELATION_VIA_QR_TOKEN); a link is handed to the
 * host's app-link listener; what counts as a group-join link.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLinkJobTest {

    /**
     * Runs after every test, so a listener or session left by one test cannot receive the next
     * test's links.
     */
    @After
    public void tearDown() {
        MEPClientInternal.setAppLinkListener(null);
        JobFixture.signOut();
    }

    @Test
    public void scannedQrCodeOfAColleagueOpensAConversationWithThem() throws Exception {
        // Every test needs a linked session before it hands over a link.
        assertEquals("linked", SignedInSdk.signIn());
        String token = CoreStandIn.qrTokenOf("bob@example.com");

        // The token is resolved asynchronously; the 800 ms idle lets the lookup and the screen
        // start finish before startNextFromApp reads the started activity.
        AppLinkUtils.handleLink(AppLinkUtils.createAppLinkBundle(token));
        SignedInSdk.idle(800);
        Activity chat = SignedInSdk.startNextFromApp();
        UserBinder conversation = ((UserBinderVO) Parcels.unwrap(chat.getIntent().getParcelableExtra(UserBinderVO.NAME))).toUserBinder();
        // Two members: the signed-in user and bob.
        assertEquals(2, conversation.getInnerBinder().getMembers().size());
        assertTrue(ScreenViews.texts(chat.getWindow().getDecorView()).contains("bob"));   // the title

        // scanned again: the same conversation, no new one
        AppLinkUtils.handleLink(AppLinkUtils.createAppLinkBundle(token));
        SignedInSdk.idle(800);
        Activity again = SignedInSdk.startNextFromApp();
        // A second scan of the same token must open the existing conversation, so the binder ids
        // match.
        assertEquals(conversation.getBinderId(),
                ((UserBinderVO) Parcels.unwrap(again.getIntent().getParcelableExtra(UserBinderVO.NAME))).toUserBinder().getBinderId());
    }

    /** A client scans the QR code of a user of the org: they become relations and their conversation opens. */
    @Test
    public void scannedQrCodeOfAUserOfTheOrgMakesAClientTheirRelation() throws Exception {
        // The user type is set before signIn so the session starts as that type.
        CoreStandIn.setUserType(120);
        assertEquals("linked", SignedInSdk.signIn());
        AppLinkUtils.handleLink(AppLinkUtils.createAppLinkBundle(CoreStandIn.qrTokenOf("bob@example.com")));
        SignedInSdk.idle(800);
        Activity chat = SignedInSdk.startNextFromApp();
        UserBinder conversation = ((UserBinderVO) Parcels.unwrap(chat.getIntent().getParcelableExtra(UserBinderVO.NAME))).toUserBinder();
        assertTrue(conversation.isRelation());
        assertTrue(ScreenViews.texts(chat.getWindow().getDecorView()).contains("bob"));
    }

    @Test
    public void unknownQrCodeOpensNothingAndLinksGoToTheHost() {
        assertEquals("linked", SignedInSdk.signIn());
        AppLinkUtils.handleLink(AppLinkUtils.createAppLinkBundle("no-such-token"));
        SignedInSdk.idle(500);
        // No started activity is queued after the idle, so the unknown token opened nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        List<Uri> handed = new ArrayList<>();
        // The listener collects each Uri it is handed, so the test can check what reached the
        // host.
        MEPClientInternal.setAppLinkListener(handed::add);
        Uri invite = Uri.parse("https://acme.example.com/groupjoin?action=invite&token=T1");
        AppLinkUtils.handleLink(AppLinkUtils.createAppLinkBundle(invite));
        assertEquals(invite, handed.get(0));
        // The pattern the checks below pin down: the path is groupjoin or universal/groupjoin, the
        // action is invite or qr_invite, and a token is required. An action of join fails, and so
        // does an extra path segment after groupjoin.
        assertTrue(GroupJoinLinkHandler.isGroupJoin(invite) && GroupJoinLinkHandler.isValidLink(invite));
        assertTrue(GroupJoinLinkHandler.isGroupJoin(Uri.parse("https://acme.example.com/universal/groupjoin?action=qr_invite&token=T1")));
        assertFalse(GroupJoinLinkHandler.isValidLink(Uri.parse("https://acme.example.com/groupjoin?action=invite")));   // no token
        assertFalse(GroupJoinLinkHandler.isValidLink(Uri.parse("https://acme.example.com/groupjoin?action=join&token=T1")));
        assertFalse(GroupJoinLinkHandler.isGroupJoin(Uri.parse("https://acme.example.com/groupjoin/more?action=invite&token=T1")));
    }
}
