package com.belrazo.mepsdk.invitation;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPSDKError;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.profile.pending.PendingInvitesFragment;
import com.belrazo.mepsdk.provision.SendInvitationActivity;
import com.belrazo.mepsdk.timeline.TimelineJobTest;
import com.belrazo.sdk.common.ApiCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Inviting an internal user by email: MEPClient.inviteInternal opens the invitation screen, "Send Invitation" the
 * form; the invite makes the person an invited member of the org. MEPClient.inviteClient invites a client the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteJobTest {

    @After
    public void tearDown() {
        CoreStandIn.reset();
    }

    @Test
    public void inviteInternalUserByEmail() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        // Without this flag inviteInternal reports MEPPermissionError, as inviteRules shows, so it
        // must be set before the call.
        CoreStandIn.setUserValue("is_org_admin", true);
        // invite returns "completed" only if the callback fired before the call returned, so this
        // also asserts that inviteInternal answers at once and has queued the invitation screen
        // that sendInvitation builds.
        assertEquals("completed", invite(MEPClient::inviteInternal));

        Activity form = sendInvitation("Dee", "Lane", "dee@example.com");
        // The form finishes itself only after a successful send; a refused address leaves it open,
        // as in inviteRules.
        assertTrue("the form closes once the invite is sent", form.isFinishing());

        // member queries checkEmailRegistered, so the invite is checked in the data layer and not
        // only by the form closing.
        BizGroupMember invited = member("dee@example.com");
        assertEquals("Dee", invited.getFirstName());
        assertEquals("Lane", invited.getLastName());
        // isPending tells an invited member from a registered one; inviteRules asserts the
        // opposite for an existing team member.
        assertTrue("invited until they sign up", invited.isPending());
    }

    /**
     * Inviting a client (MEPClient.inviteClient): the invitation is sent, and the direct conversation started with the
     * client waits in the pending invites until they sign up.
     */
    @Test
    public void inviteClient() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        assertEquals("completed", invite(MEPClient::inviteClient));
        Activity form = sendInvitation("Carl", "Client", "carl@client.example");
        // After a client invite the latest dialog is the follow-up offer, whose text joins the
        // first and last name typed into the form.
        View sent = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(ScreenViews.texts(sent).contains("Start a conversation with Carl Client"));
        View direct = ScreenViews.find(sent, "New direct conversation");
        // find returns the label view; climbing to the first clickable ancestor reaches the row
        // that owns the click listener.
        while (!direct.isClickable()) {
            direct = (View) direct.getParent();
        }
        direct.performClick();
        // 2000 ms lets the conversation be created before the started activity is inspected.
        SignedInSdk.idle(2000);
        // The chat is started from the form, so the next started activity is read from the form's
        // shadow and its class is matched by name suffix.
        assertTrue(Shadows.shadowOf(form).getNextStartedActivity().getComponent().getClassName().endsWith("ChatActivity"));

        // The pending invites fragment is hosted in MXStackActivity the way the SDK shows its
        // screens; showAdaptiveUI queues the start and startNextFromApp builds it.
        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), MXStackActivity.class, PendingInvitesFragment.class, null);
        Activity pending = SignedInSdk.startNextFromApp();
        SignedInSdk.idle(1000);
        // The full name stands for the direct conversation that waits in the pending list; the
        // list's texts serve as the failure message.
        assertTrue(ScreenViews.texts(pending).toString(), ScreenViews.texts(pending).contains("Carl Client"));
    }

    /**
     * A client's invitation resent to their corrected e-mail goes there, with the welcome message the invitation had: the
     * chat with the client opened, the conversation's settings (its row's long press in the list) offer Resend Invite,
     * whose screen (the org signs users up by phone) takes the corrected e-mail, then shown in the settings; an e-mail
     * another user has is refused.
     */
    @Test
    public void resentInvitationGoesToTheCorrectedEmail() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        // A team member who owns this address makes it an address already in use, which the resend
        // screen must refuse further down.
        CoreStandIn.addTeam("Sales", "bob@example.com");
        // The org capability is stored as a JSON string and must be in place before the invite, so
        // that the resend screen reached later is the one the test drives.
        CoreStandIn.setOrgValue("group_caps", "{\"enable_phone_number_sign_up\":true}");
        assertEquals("completed", invite(MEPClient::inviteClient));
        Activity form = sendInvitation("Carl", "Client", "carl@client.exmaple");
        View direct = ScreenViews.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "New direct conversation");
        while (!direct.isClickable()) {
            direct = (View) direct.getParent();
        }
        direct.performClick();
        SignedInSdk.idle(2000);
        // Exactly one invitation has gone to the first address before the resend, so the later
        // checks can tell where the resend went.
        assertEquals(1, CoreStandIn.invitationsTo("carl@client.exmaple").size());
        SignedInSdk.startNext(form);   // the chat with Carl

        // HostActivity hosts the conversation list; setup runs it through create, start and
        // resume.
        Activity list = Robolectric.buildActivity(TimelineJobTest.HostActivity.class).setup().get();
        SignedInSdk.idle(500);
        View row = ScreenViews.find(list.getWindow().getDecorView(), "Carl Client");
        // The label itself is not long-clickable, so the loop climbs to the ancestor row that owns
        // the long-press handler.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        SignedInSdk.idle(300);
        ScreenViews.choose(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Settings");
        Activity settings = SignedInSdk.startNext(list);
        SignedInSdk.idle(500);
        ScreenViews.click(settings, settings.getString(R.string.Resend_Invite));
        // The intent is peeked and not consumed, so startNext can still build the resend screen
        // from it, and it is kept to send the result back at the end.
        Intent asked = Shadows.shadowOf(settings).peekNextStartedActivity();
        Activity resend = SignedInSdk.startNext(settings);
        ((EditText) resend.findViewById(R.id.et_email)).setText("bob@example.com");
        resend.findViewById(R.id.btn_resend).performClick();
        SignedInSdk.idle(500);
        // The in-use address leaves the screen open with this error shown, and nothing is sent to
        // it, as checked below.
        assertTrue(ScreenViews.texts(resend).contains(resend.getString(R.string.Email_address_already_in_use)));

        ((EditText) resend.findViewById(R.id.et_email)).setText("carl@client.example");
        resend.findViewById(R.id.btn_resend).performClick();
        SignedInSdk.idle(1000);
        assertTrue(resend.isFinishing());
        assertEquals(List.of(""), CoreStandIn.invitationsTo("carl@client.example"));
        // The refused address never received an invitation.
        assertTrue(CoreStandIn.invitationsTo("bob@example.com").isEmpty());
        // Robolectric does not carry a result from one activity to another by itself, so the
        // resend screen's result intent is handed to settings as RESULT_OK, which makes settings
        // show the new address.
        Shadows.shadowOf(settings).receiveResult(asked, Activity.RESULT_OK, Shadows.shadowOf(resend).getResultIntent());
        SignedInSdk.idle(500);
        assertTrue(ScreenViews.texts(settings).toString(), ScreenViews.texts(settings).containsAll(
                List.of("carl@client.example", settings.getString(R.string.Invite_Sent))));
    }

    /** The client invitation's QR card opens the quick connect, which shows the user's QR code. */
    @Test
    public void quickConnectQrCard() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        assertEquals("completed", invite(MEPClient::inviteClient));
        // The invitation screen queued by the inviteClient call.
        Activity index = SignedInSdk.startNextFromApp();
        ScreenViews.click(index, "QR Code");
        SignedInSdk.idle(500);
        Activity quickConnect = SignedInSdk.startNext(index);
        SignedInSdk.idle(500);
        // A drawable set on the image view shows that the QR code was produced.
        assertNotNull(((ImageView) quickConnect.findViewById(R.id.quick_connect_qr_code_image)).getDrawable());
    }

    /** Only an admin of the org may invite; the form sends nothing for a bad or already used email. */
    @Test
    public void inviteRules() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        // Without the admin flag the callback reports the permission error at once, and invite
        // turns it into "error " plus the code.
        assertEquals("error " + MEPSDKError.MEPPermissionError.getCode(), invite(MEPClient::inviteInternal));

        CoreStandIn.setUserValue("is_org_admin", true);
        CoreStandIn.addTeam("Sales", "bob@example.com");
        // The form is built straight from its start intent, since inviteInternal is not called
        // again once the user is an admin.
        Activity form = Robolectric.buildActivity(SendInvitationActivity.class,
                SendInvitationActivity.getStartIntentForInviteInternal(RuntimeEnvironment.getApplication())).setup().get();
        fill(form, "Dee", "", "dee@");
        // An address with no domain keeps the Invite item disabled.
        assertFalse("no invite without a valid email", inviteItem(form).isEnabled());

        fill(form, "Bob", "", "bob@example.com");
        Shadows.shadowOf(form).clickMenuItem(R.id.menu_invite);
        SignedInSdk.idle(1000);
        // The in-use address is found only after the click: the form stays open and the item turns
        // off.
        assertFalse(form.isFinishing());
        assertFalse("an email in use is not invited again", inviteItem(form).isEnabled());
        // The existing team member is still registered, not pending, so no invitation changed
        // them.
        assertFalse(member("bob@example.com").isPending());
    }

    /**
     * Runs an MEPClient call with a callback that writes its outcome into a one-element array,
     * because a local captured by the anonymous class must be effectively final. Returns
     * "completed", or "error " plus the code (for example "error 7" for code 7), or null if the
     * callback has not fired by the time the call returns; a later answer is not waited for.
     */
    private static String invite(Consumer<ApiCallback<Void>> call) {
        final String[] result = {null};
        call.accept(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void r) {
                result[0] = "completed";
            }

            @Override
            public void onError(int code, String msg) {
                result[0] = "error " + code;
            }
        });
        return result[0];
    }

    /** From the invitation screen the call opened, the form filled in and sent; the form. */
    private static Activity sendInvitation(String firstName, String lastName, String email) throws Exception {
        // The invitation screen was queued by the preceding MEPClient call; this builds it.
        Activity index = SignedInSdk.startNextFromApp();
        index.findViewById(R.id.send_invitation_layout).performClick();
        Activity form = SignedInSdk.startNext(index);
        fill(form, firstName, lastName, email);
        Shadows.shadowOf(form).clickMenuItem(R.id.menu_invite);
        // 1500 ms covers the send and the form closing before the caller checks isFinishing.
        SignedInSdk.idle(1500);
        return form;
    }

    private static MenuItem inviteItem(Activity form) {
        // The Invite action lives in the toolbar's own menu, so its enabled state is read there.
        return ((Toolbar) form.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_invite);
    }

    private static void fill(Activity form, String firstName, String lastName, String email) {
        ((EditText) form.findViewById(R.id.et_fn)).setText(firstName);
        ((EditText) form.findViewById(R.id.et_ln)).setText(lastName);
        ((EditText) form.findViewById(R.id.et_email)).setText(email);
        // Gives the form time to react to the new text before a test reads the Invite item's
        // state.
        SignedInSdk.idle(300);
    }

    /** The org's member with this email, as the invite form looks it up. */
    private static BizGroupMember member(String email) {
        JobFixture.Result<BizGroupMember> found = new JobFixture.Result<>();
        // found collects the value that checkEmailRegistered passes to its callback after the
        // idle.
        new BizGroupInteractorImpl().checkEmailRegistered(email, found);
        SignedInSdk.idle(300);
        return found.value;
    }
}
