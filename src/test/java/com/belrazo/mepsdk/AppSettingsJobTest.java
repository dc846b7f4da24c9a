/*
 * Checks two MEPClient settings on a signed-in SDK: the chosen language, seen in the
 * Accept-Language value and in a screen's configuration, and the log level, seen through
 * Robolectric's captured log lines. The teardown puts back the JVM's default locale, the VERBOSE
 * level and the signed-out state, so no test's setting reaches the next.
 */
package com.belrazo.mepsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.common.LocaleManager;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.log.LogLevel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The host app's settings of the SDK: its language (MEPClient.changeLanguage) and how much it logs
 * (MEPClient.setLogLevel).
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsJobTest {
    /**
     * Read when the test instance is made, before any test changes the default.
     */
    private final Locale systemLocale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(systemLocale);   // changeLanguage sets the JVM's default too
        // Puts back VERBOSE, undoing the WARN and the null level the log test sets.
        MEPClient.setLogLevel(LogLevel.VERBOSE);
        JobFixture.signOut();
    }

    @Test
    public void changedLanguageIsTheSdksFromTheNextScreenOn() {
        assertEquals("linked", SignedInSdk.signIn());
        MEPClient.changeLanguage("fr");
        assertEquals("fr", LocaleManager.getAcceptLang(RuntimeEnvironment.getApplication()));   // what the SDK's requests say
        // Built after the change, the screen gets "fr" as the first locale of its configuration.
        Activity screen = Robolectric.buildActivity(MXStackActivity.class).setup().get();
        assertEquals("fr", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());

        MEPClient.changeLanguage("");   // none: the language stays
        assertEquals("fr", LocaleManager.getAcceptLang(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void anEnglishDeviceInHongKongKeepsEnglish() {
        // Set before sign-in so that the SDK starts up with this device locale.
        Locale.setDefault(new Locale("en", "HK"));   // no language chosen in the SDK
        assertEquals("linked", SignedInSdk.signIn());
        // Only the language goes into the value, not the region: "en", not an "en-HK" form.
        assertEquals("en", LocaleManager.getAcceptLang(RuntimeEnvironment.getApplication()));   // what the SDK's requests say
    }

    /** The SDK's log lines of this tag and level ("D", "W", ...) since the last clear. */
    private static List<String> logged(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Android's log priorities start at VERBOSE = 2, so the two dashes fill indices 0 and
            // 1; a WARN item (5) gives "W", a DEBUG one (3) gives "D".
            lines.add("--VDIWE".charAt(item.type) + " " + item.msg);
        }
        return lines;
    }

    @Test
    public void logLevelLimitsWhatTheSdkLogs() {
        assertEquals("linked", SignedInSdk.signIn());
        MEPClient.setLogLevel(LogLevel.WARN);
        // Cleared after the sign-in and the level change, so only the lines of the next calls are
        // counted.
        ShadowLog.clear();
        MEPClient.isLinked();                  // logs at debug
        MEPClient.openServiceRequest(null);    // refused: warns
        // Under WARN the debug line of isLinked is dropped, so the MEPClient tag has nothing.
        assertEquals(new ArrayList<String>(), logged("MEPClient"));
        assertEquals(1, logged("MEPClientInternal").size());
        // The one line left is the refusal's warning, logged under MEPClientInternal by
        // checkSRConditions.
        assertTrue(logged("MEPClientInternal").get(0).startsWith("W checkSRConditions"));

        MEPClient.setLogLevel(null);           // none given: nothing at all
        ShadowLog.clear();
        MEPClient.openServiceRequest(null);
        assertEquals(new ArrayList<String>(), logged("MEPClientInternal"));
    }
}
