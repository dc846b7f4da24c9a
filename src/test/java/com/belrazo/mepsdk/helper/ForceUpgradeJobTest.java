/*
 * Checks that the host's upgrade listener is called once when CoreStandIn marks the client
 * outdated. It is called again each time the window opens while the client stays outdated, and
 * never once the client is current. openWindow opens the window, lets it load and starts the
 * queued activity.
 */
package com.belrazo.mepsdk.helper;

import static org.junit.Assert.assertEquals;

import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.SignedInSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Force upgrade: when the server finds the client outdated, the main window asks the host app for an upgrade
 * (UpgradeDialogHelper, the host's OnUpgradeRequestListener), at once and each time the window opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceUpgradeJobTest {

    @Test
    public void anOutdatedClientIsAskedToUpgrade() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        // A one-element array lets the lambda count, because a captured local must be effectively
        // final.
        int[] asked = {0};
        MEPClient.getClientDelegate().setOnUpgradeRequestListener(() -> asked[0]++);
        openWindow();
        assertEquals(0, asked[0]);   // up to date

        CoreStandIn.setClientOutdated(true);
        // The flag change alone, without reopening the window, brings the first request.
        SignedInSdk.idle(500);
        assertEquals(1, asked[0]);
        openWindow();
        assertEquals(2, asked[0]);

        CoreStandIn.setClientOutdated(false);
        SignedInSdk.idle(500);
        // Once the flag clears, reopening adds no request, so the count stays at 2.
        openWindow();
        assertEquals(2, asked[0]);
    }

    private static void openWindow() throws Exception {
        MEPClient.showMEPWindow(RuntimeEnvironment.getApplication());
        SignedInSdk.idle(300);
        SignedInSdk.startNextFromApp();
    }
}
