/*
 * Runs the support form twice, once as contact support and once as report. Each form is launched
 * through SupportActivity.actionStart from a bare host activity and taken with
 * SignedInSdk.startNext. Both sends land in CoreStandIn.supportMails in send order, each as
 * "subject: message (email)".
 */
package com.belrazo.mepsdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.belrazo.binder.ui.JobFixture;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SignedInSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Contact support (my profile's row) and report (a conversation's settings): the feedback reaches the org's support. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobTest {

    @After
    public void tearDown() {
        JobFixture.signOut();
    }

    @Test
    public void contactSupportThenReport() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        Activity support = open(false);
        type(support, "Login", "");
        // A subject alone does not enable send; the message must hold text.
        assertFalse(support.findViewById(R.id.btn_support_send).isEnabled());   // no message yet
        type(support, "Login", "The code mail is late");
        support.findViewById(R.id.btn_support_send).performClick();
        SignedInSdk.idle(500);
        assertTrue(support.isFinishing());
        // A successful send finishes the form and shows the success string as a toast.
        assertEquals(support.getString(R.string.Message_sent_successfully), ShadowToast.getTextOfLatestToast());

        Activity report = open(true);
        type(report, "Spam", "Bob posts ads");
        report.findViewById(R.id.btn_support_send).performClick();
        SignedInSdk.idle(500);
        assertTrue(report.isFinishing());
        // Each mail gets the signed-in user's email appended in parentheses.
        assertEquals(List.of("Login: The code mail is late (" + SignedInSdk.EMAIL + ")",
                "Spam: Bob posts ads (" + SignedInSdk.EMAIL + ")"), CoreStandIn.supportMails());
    }

    private static Activity open(boolean isReport) throws Exception {
        // Any plain activity can launch the form; startNext returns the activity it started.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SupportActivity.actionStart(host, isReport);
        return SignedInSdk.startNext(host);
    }

    private static void type(Activity support, String subject, String message) {
        ((EditText) support.findViewById(R.id.et_support_subject)).setText(subject);
        ((EditText) support.findViewById(R.id.et_support_message)).setText(message);
    }
}
