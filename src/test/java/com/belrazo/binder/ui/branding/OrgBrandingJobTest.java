/*
 * Checks that a branding colour set in the org's tags before sign-in becomes the text colour of a
 * branded view on the new group conversation screen. tearDown destroys the screen that was opened
 * before signing out.
 */
package com.belrazo.binder.ui.branding;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belrazo.binder.ui.JobFixture;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ApiOutcome;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The org's branding (OrgBranding): the colour the org sets in its tags colours the SDK's branded views. */
@RunWith(RobolectricTestRunner.class)
public class OrgBrandingJobTest {
    /**
     * Set only once the screen has started; tearDown checks it for null, since the test can fail
     * before that.
     */
    private Activity create;

    @After
    public void tearDown() {
        if (create != null) {   // the window closes: the SDK's top activity is no longer this test's
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(create);
        }
        JobFixture.signOut();
    }

    @Test
    public void theOrgsBrandingColourColoursItsBrandedViews() throws Exception {
        CoreStandIn.reset();
        CoreStandIn.setOrgValue("org_tags", "{\"B_Branding_Color\":\"#D35400\"}");   // set on the server by the org
        assertEquals("linked", SignedInSdk.signIn());
        ApiOutcome<Void> started = new ApiOutcome<>();
        MEPClient.createNewConversation(started);
        create = SignedInSdk.startNextFromApp();
        // The branded view checked below is on the screen opened by this choice.
        ScreenViews.click(create, "New group conversation");
        SignedInSdk.idle(300);

        // The add-members label takes the exact colour from the tags, compared as the int
        // Color.parseColor gives.
        assertEquals(Color.parseColor("#D35400"), ((TextView) create.findViewById(R.id.tv_addMembers)).getCurrentTextColor());
    }
}
