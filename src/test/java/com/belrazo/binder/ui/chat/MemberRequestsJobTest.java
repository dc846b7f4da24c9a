/*
 * Drives the chat screen end to end under Robolectric. The signed-in user owns a new group, and a
 * second member's invite of a third is held for approval. The chat banner counts the held invite,
 * and approving it from the requests screen adds the invitee. Both activities are kept in fields
 * so that tearDown can destroy them and sign out after the test, whether or not its assertions
 * passed.
 */
package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Member requests (MemberRequestsFragment, MemberRequestsPresenterImpl): another member's invite waits for the owner,
 * whom the chat screen tells of it; the owner approves it.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberRequestsJobTest {
    /**
     * Set once the chat activity starts. It stays null if the test fails earlier, and tearDown
     * checks for that.
     */
    private Activity chat;
    private Activity requests;

    @After
    public void tearDown() {
        // the windows close: the SDK's top activity is no longer this test's
        if (requests != null) {
            // The requests screen is destroyed before the chat, the reverse of the order in which
            // they were opened.
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(requests);
        }
        if (chat != null) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(chat);
        }
        // Runs last, after both activities are destroyed, so no screen of this test is still alive
        // when the session is signed out.
        JobFixture.signOut();
    }

    @Test
    public void theOwnerApprovesAMembersInvite() throws Exception {
        // The sign-in must report "linked" before a group can be created. A different answer stops
        // the test here.
        assertEquals("linked", SignedInSdk.signIn());
        UserBinder group = JobFixture.newGroup("Plans", "bob@example.com");
        // with member approval on, bob's invite of dan waits for ada, the owner
        CoreStandIn.setBinderValue(group.getBinderId(), "is_owner_delegate_enabled", true);
        // The approval flag is set before this invite, so this invite is the one that must wait.
        CoreStandIn.inviteAs("bob@example.com", group.getBinderId(), "dan@example.com");
        // The chat is opened through the client's entry point. Its activity is picked up after
        // idling by startNextFromApp rather than returned here.
        MEPClient.openChat(group.getBinderId(), 0, null);
        SignedInSdk.idle(300);
        chat = SignedInSdk.startNextFromApp();
        // With exactly one held invite, the banner uses the singular count.
        assertTrue(ScreenViews.texts(chat).contains("You have 1 pending invite to approve"));

        chat.findViewById(R.id.tv_pending_invites).performClick();
        // The banner click starts the requests screen from the chat activity, and startNext
        // returns it.
        requests = SignedInSdk.startNext(chat);
        assertTrue(ScreenViews.texts(requests).contains("bob asked to invite dan to Plans"));
        requests.findViewById(R.id.btn_approve).performClick();
        SignedInSdk.idle(500);

        // After approval, the same requests screen shows the approved line, without a new screen
        // being started.
        assertTrue(ScreenViews.texts(requests).contains("bob's request to invite dan to Plans was approved by ada"));
        // First names are read back from a fresh BinderObject, in the order getMembers returns
        // them. The invitee is expected third, after the two original members.
        List<String> members = new ArrayList<>();
        for (BinderMember member : new BinderObject(group.getBinderId()).getMembers()) {
            members.add(member.getFirstName());
        }
        assertEquals(List.of("ada", "bob", "dan"), members);
    }
}
