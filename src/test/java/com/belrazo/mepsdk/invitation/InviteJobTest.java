package com.belrazo.mepsdk.invitation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.belrazo.mepsdk.chat.ResendInviteFragment;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.profile.pending.PendingInvitesFragment;
import com.belrazo.mepsdk.provision.SendInvitationActivity;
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
        CoreStandIn.setUserValue("is_org_admin", true);
        assertEquals("completed", invite(MEPClient::inviteInternal));

        Activity form = sendInvitation("Dee", "Lane", "dee@example.com");
        assertTrue("the form closes once the invite is sent", form.isFinishing());

        BizGroupMember invited = member("dee@example.com");
        assertEquals("Dee", invited.getFirstName());
        assertEquals("Lane", invited.getLastName());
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
        View sent = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(ScreenViews.texts(sent).contains("Start a conversation with Carl Client"));
        View direct = ScreenViews.find(sent, "New direct conversation");
        while (!direct.isClickable()) {
            direct = (View) direct.getParent();
        }
        direct.performClick();
        SignedInSdk.idle(2000);
        assertTrue(Shadows.shadowOf(form).getNextStartedActivity().getComponent().getClassName().endsWith("ChatActivity"));

        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), MXStackActivity.class, PendingInvitesFragment.class, null);
        Activity pending = SignedInSdk.startNextFromApp();
        SignedInSdk.idle(1000);
        assertTrue(ScreenViews.texts(pending).toString(), ScreenViews.texts(pending).contains("Carl Client"));
    }

    /**
     * A client's invitation resent to their corrected e-mail (ResendInviteFragment) goes there, with the welcome message the
     * invitation had; an e-mail another user has is refused.
     */
    @Test
    public void resentInvitationGoesToTheCorrectedEmail() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        CoreStandIn.addTeam("Sales", "bob@example.com");
        assertEquals("completed", invite(MEPClient::inviteClient));
        Activity form = sendInvitation("Carl", "Client", "carl@client.exmaple");
        View direct = ScreenViews.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "New direct conversation");
        while (!direct.isClickable()) {
            direct = (View) direct.getParent();
        }
        direct.performClick();
        SignedInSdk.idle(2000);
        assertEquals(1, CoreStandIn.invitationsTo("carl@client.exmaple").size());

        Intent chat = Shadows.shadowOf(form).getNextStartedActivity();
        Bundle data = new Bundle();
        data.putParcelable("UserBinderVO", chat.getParcelableExtra("UserBinderVO"));
        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), MXStackActivity.class, ResendInviteFragment.class.getName(), data);
        Activity resend = SignedInSdk.startNextFromApp();
        SignedInSdk.idle(500);
        ((EditText) resend.findViewById(R.id.et_email)).setText("bob@example.com");
        resend.findViewById(R.id.btn_resend).performClick();
        SignedInSdk.idle(500);
        assertTrue(ScreenViews.texts(resend).contains(resend.getString(R.string.Email_address_already_in_use)));

        ((EditText) resend.findViewById(R.id.et_email)).setText("carl@client.example");
        resend.findViewById(R.id.btn_resend).performClick();
        SignedInSdk.idle(1000);
        assertTrue(resend.isFinishing());
        assertEquals(List.of(""), CoreStandIn.invitationsTo("carl@client.example"));
        assertTrue(CoreStandIn.invitationsTo("bob@example.com").isEmpty());
    }

    /** The client invitation's QR card opens the quick connect, which shows the user's QR code. */
    @Test
    public void quickConnectQrCard() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        assertEquals("completed", invite(MEPClient::inviteClient));
        Activity index = SignedInSdk.startNextFromApp();
        ScreenViews.click(index, "QR Code");
        SignedInSdk.idle(500);
        Activity quickConnect = SignedInSdk.startNext(index);
        SignedInSdk.idle(500);
        assertNotNull(((ImageView) quickConnect.findViewById(R.id.quick_connect_qr_code_image)).getDrawable());
    }

    /** Only an admin of the org may invite; the form sends nothing for a bad or already used email. */
    @Test
    public void inviteRules() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        assertEquals("error " + MEPSDKError.MEPPermissionError.getCode(), invite(MEPClient::inviteInternal));

        CoreStandIn.setUserValue("is_org_admin", true);
        CoreStandIn.addTeam("Sales", "bob@example.com");
        Activity form = Robolectric.buildActivity(SendInvitationActivity.class,
                SendInvitationActivity.getStartIntentForInviteInternal(RuntimeEnvironment.getApplication())).setup().get();
        fill(form, "Dee", "", "dee@");
        assertFalse("no invite without a valid email", inviteItem(form).isEnabled());

        fill(form, "Bob", "", "bob@example.com");
        Shadows.shadowOf(form).clickMenuItem(R.id.menu_invite);
        SignedInSdk.idle(1000);
        assertFalse(form.isFinishing());
        assertFalse("an email in use is not invited again", inviteItem(form).isEnabled());
        assertFalse(member("bob@example.com").isPending());
    }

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
        Activity index = SignedInSdk.startNextFromApp();
        index.findViewById(R.id.send_invitation_layout).performClick();
        Activity form = SignedInSdk.startNext(index);
        fill(form, firstName, lastName, email);
        Shadows.shadowOf(form).clickMenuItem(R.id.menu_invite);
        SignedInSdk.idle(1500);
        return form;
    }

    private static MenuItem inviteItem(Activity form) {
        return ((Toolbar) form.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_invite);
    }

    private static void fill(Activity form, String firstName, String lastName, String email) {
        ((EditText) form.findViewById(R.id.et_fn)).setText(firstName);
        ((EditText) form.findViewById(R.id.et_ln)).setText(lastName);
        ((EditText) form.findViewById(R.id.et_email)).setText(email);
        SignedInSdk.idle(300);
    }

    /** The org's member with this email, as the invite form looks it up. */
    private static BizGroupMember member(String email) {
        JobFixture.Result<BizGroupMember> found = new JobFixture.Result<>();
        new BizGroupInteractorImpl().checkEmailRegistered(email, found);
        SignedInSdk.idle(300);
        return found.value;
    }
}
