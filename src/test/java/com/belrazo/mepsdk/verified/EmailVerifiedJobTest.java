/*
 * Opens EmailVerifiedActivity for a given user and checks what the screen shows and how many
 * verification mails CoreStandIn records for an address. The first test sets the user type before
 * sign-in and opens the screen for the signed-in user. The second opens it for a relation that
 * CoreStandIn adds, then for a conversation member who has no relation. Each screen is started
 * from a bare host activity and picked up with SignedInSdk.startNext.
 */
package com.belrazo.mepsdk.verified;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Verify e-mail: a client asks for their own address's link; a user asks a client of theirs, not someone else. */
@RunWith(RobolectricTestRunner.class)
public class EmailVerifiedJobTest {

    @After
    public void tearDown() {
        JobFixture.signOut();
    }

    @Test
    public void aClientVerifiesTheirOwnEmail() throws Exception {
        // The user type is set before signIn so that the profile loaded at sign-in carries it.
        CoreStandIn.setUserType(120);
        assertEquals("linked", SignedInSdk.signIn());
        Activity screen = open(MyProfileInteractorImpl.getInstance().getCurrentUser());

        ScreenViews.click(screen, screen.getString(R.string.Send_verification_email));
        SignedInSdk.idle(500);
        assertTrue(ScreenViews.texts(screen).contains(screen.getString(R.string.Verification_email_sent)));
        // Exactly one mail to the user's own address shows that one click sent one request.
        assertEquals(1, CoreStandIn.verifyMailsTo(SignedInSdk.EMAIL));
    }

    @Test
    public void askAClientToVerifyButNotAUserWithoutRelation() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        // The returned id is used to find the relation in the relation manager, after the idle
        // lets it arrive.
        String bob = CoreStandIn.addRelation("bob@example.com", "C-1");
        SignedInSdk.idle(300);
        Activity screen = open(MEPCoreManager.getInstance().getRelationManager().findRelation(bob));

        ScreenViews.click(screen, screen.getString(R.string.Send_Verification_Request));
        SignedInSdk.idle(500);
        assertTrue(ScreenViews.texts(screen).contains(screen.getString(R.string.Verification_Request_Sent)));
        assertEquals(1, CoreStandIn.verifyMailsTo("bob@example.com"));

        // A member of a fresh conversation has no relation with the user, so the screen explains
        // why, hides the send button, and sends no mail.
        Activity other = open(JobFixture.member(JobFixture.startConversation("cy@example.com"), "cy"));
        List<String> shown = ScreenViews.texts(other);
        assertTrue(shown.toString(), shown.contains(other.getString(
                R.string.You_must_have_a_relationship_with_the_client_to_request_verification)));
        assertEquals(View.GONE, other.findViewById(R.id.btn_email_verified_send).getVisibility());
        assertEquals(0, CoreStandIn.verifyMailsTo("cy@example.com"));
    }

    /**
     * actionStart only asks the host activity to start EmailVerifiedActivity; startNext builds the
     * activity the host started so its views can be read.
     */
    private static Activity open(UserObject user) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EmailVerifiedActivity.actionStart(host, user);
        return SignedInSdk.startNext(host);
    }
}
