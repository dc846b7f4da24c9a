/*
 * Reads the files and text from an incoming share intent and stores the files app-wide. It then
 * opens OpenInFragment for a result, so the user can pick where to post them. Any other action, or
 * a share with neither files nor text, returns without opening anything. The picker's result comes
 * back to the given activity under requestCode.
 */
package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Static entry point that sends content shared to the app (ACTION_SEND / ACTION_SEND_MULTIPLE) to
 * the binder picker. Like OpenInHelper, the files are kept app-wide on ApplicationDelegate; the
 * shared text goes with the picker's arguments, which come back in its result under
 * "extra_open_in_share_text".
 */
public class ShareReceiveHelper {

    /**
     * Not instantiable; only the static method is used.
     */
    private ShareReceiveHelper() {
    }

    public static void selectBinder(Activity activity, int requestCode, Intent intent) {
        String action = intent.getAction();
        List<Uri> uris = new ArrayList<>();
        // SEND carries at most one stream; when it is missing the list stays empty.
        if (Intent.ACTION_SEND.equals(action)) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                uris.add(uri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (list != null) {
                uris.addAll(list);
            }
        } else {
            // Other actions are ignored and nothing is stored.
            return;
        }
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        // A share with neither files nor text has nothing to post.
        if (uris.isEmpty() && TextUtils.isEmpty(text)) {
            return;
        }
        // Stored before the picker starts, so the picker can find the files. This is an empty list
        // when only text was shared.
        ApplicationDelegate.getInstance().setOpenInUris(uris);
        Bundle args = new Bundle();
        // With no text the key is left out, so the result carries no text entry.
        if (!TextUtils.isEmpty(text)) {
            args.putString("extra_open_in_share_text", text);
        }
        UIDevice.showAdaptiveUIForResult(activity,
                requestCode,
                Navigator.getActivity(8),
                OpenInFragment.class.getName(),
                args);
    }
}
