/*
 * Drives one start of the app as a test. MainActivity comes up under Robolectric, the result of
 * SignedInSdk.signIn is printed, and MEPClient.showMEPWindow is called with the launcher. The
 * activity returned by SignedInSdk.startNext is then passed to show, which prints the visible
 * texts of its decor view as gathered by ScreenViews. show also draws that view into an ARGB
 * bitmap and writes it out as a PNG. Native graphics mode is what lets draw and compress produce
 * real pixels.
 */
package com.obsarel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The program's start under Robolectric (README: the start command): launches the manifest's launcher, then does
 * the host app's part with the SDK (initialize, setupDomain pointed at the core stand-in, linkWithEmail,
 * showMEPWindow), prints what the SDK's first screen shows (its visible texts) and saves a PNG of it as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("launcher: " + launcher.getClass().getName());

        // Setting START_LOG to any value sends the Android log lines that Robolectric captures to
        // standard output.
        if (System.getenv("START_LOG") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // the host app's part
        System.out.println("linkWithEmail: " + SignedInSdk.signIn());
        MEPClient.showMEPWindow(launcher);
        // startNext is given the launcher and returns the activity it started; that activity, not
        // the launcher, is the one printed and drawn.
        Activity activity = SignedInSdk.startNext(launcher);
        show(activity, activity.getClass().getName());
    }

    static void show(Activity activity, String what) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = ScreenViews.texts(root);
        System.out.println("screen: " + what);
        System.out.println("texts: " + (texts.isEmpty() ? "(none)" : String.join(" | ", texts)));
        // A decor view that has not been laid out reports 0, so that side falls back to 480 by 800
        // pixels. Bitmap.createBitmap throws on a size of zero.
        int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The system property start.png overrides the output path. That path must name a parent
        // folder, because mkdirs is called on getParentFile.
        File png = new File(System.getProperty("start.png", "target/start.png"));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value is ignored for PNG, which is lossless. try-with-resources closes
            // the file even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + png.getAbsolutePath());
    }
}
