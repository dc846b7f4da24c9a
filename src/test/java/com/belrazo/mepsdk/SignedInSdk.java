package com.belrazo.mepsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.sdk.LinkConfig;
import com.belrazo.sdk.common.ApiCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The host app's part for tests and the start: MEPClient initialized, its domain set up on the core stand-in and
 * a user signed in with linkWithEmail.
 */
public final class SignedInSdk {
    public static final String EMAIL = "ada@example.com";
    public static final String PASSWORD = "secret";

    private SignedInSdk() {
    }

    /** Returns "linked" or the error linkWithEmail reported. */
    public static String signIn() {
        CoreStandIn.setUser(EMAIL, PASSWORD);
        setUp();
        final String[] linked = {null};
        MEPClient.linkWithEmail(EMAIL, PASSWORD, null, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                linked[0] = "linked";
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                linked[0] = "error " + errorCode + " " + errorMsg;
            }
        });
        for (int i = 0; i < 1000 && linked[0] == null; i++) {   // up to 10 s of real time on a loaded machine
            idle(100);
        }
        idle(1000);   // the answers that follow the sign-in (the user's role, ...)
        return linked[0];
    }

    /** The host app's part before a link: MEPClient initialized and its domain set up on the core stand-in. */
    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // A non-null application means an earlier test in this process initialized the SDK.
        if (ApplicationDelegate.getInstance().getApplication() != null) {
            // An earlier test's session (its core maybe reset since): the SDK's own teardown, so
            // that initialize starts the core again on the core stand-in's current store.
            ApplicationDelegate.getInstance().cleanup(true);
        }
        // A missing field or refused access fails the whole setup, as an IllegalStateException.
        try {
            // Each test's app has a files folder of its own (a device's has one): FileProvider keeps the paths it
            // read for the process, so an earlier test's are dropped.
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
            // So are its local broadcasts: the manager of a device's process is made for this test's app.
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Only after the cleanup above; the domain is set up after initialize, on the SDK it
        // started.
        MEPClient.initialize(app);
        MEPClient.setupDomain("core-stand-in.local", new LinkConfig());
    }

    /** Runs the main looper for ms of its clock, letting the SDK's own threads answer too. */
    public static void idle(long ms) {
        // Rounds up to whole 100 ms steps: 250 gives three steps, 300 of looper time; 0 or less
        // gives none.
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                // The real sleep gives threads outside the looper time to post their answers
                // before the next step.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Starts the activity that `from` asked for last, as Android would, and returns it created and resumed. */
    public static Activity startNext(Activity from) throws ClassNotFoundException {
        // Robolectric takes the intent off its record, so the next call returns the one started
        // before it.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        return start(next);
    }

    /** Starts the activity that the application context asked for last. */
    public static Activity startNextFromApp() throws ClassNotFoundException {
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return start(next);
    }

    private static Activity start(Intent next) throws ClassNotFoundException {
        // The class comes from the intent's component, so any activity it names can be built.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Built with the intent, so the screen reads the extras it was started with; setup runs it
        // through create, start and resume.
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        idle(500);
        return activity;
    }
}
