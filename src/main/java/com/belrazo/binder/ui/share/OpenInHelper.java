/*
 * Routes an incoming ACTION_VIEW intent into the open-in binder chooser. It stores the intent's
 * single URI on the application delegate, then opens OpenInFragment for a result under the
 * caller's request code.
 */
package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.Arrays;
import java.util.List;

public class OpenInHelper {
    public static final String APP_SCHEME = "belrazo";

    private OpenInHelper() {
    }

    private static boolean isViewIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            // return false for belrazo:// and belrazo-sso-login:// uris
            if (scheme != null &&
                    ("belrazo".equals(scheme) || scheme.equals("belrazo-sso-login"))) {
                return false;
            }
        }
        // Any other scheme, or an intent with no data at all, falls through to this plain action
        // check.
        return Intent.ACTION_VIEW.equals(intent.getAction());
    }

    public static void selectBinder(Activity activity, int requestCode, Intent intent) {
        if (isViewIntent(intent)) {
            Uri uri = intent.getData();
            // A view intent without data does nothing at all. Arrays.asList gives a fixed-size
            // list holding just this one URI.
            if (uri != null) {
                List<Uri> uriList = Arrays.asList(uri);
                ApplicationDelegate.getInstance().setOpenInUris(uriList);
                UIDevice.showAdaptiveUIForResult(activity,
                        requestCode,
                        Navigator.getActivity(8),
                        OpenInFragment.class.getName(),
                        null);
            }
        }
    }
}
