package com.belrazo.mxcb;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native co-browse half of MXJniUtils, which cannot be had: messages posted to
 * the UI thread reach no native code and are dropped.
 */
@Implements(MXJniUtils.class)
public class ShadowMXJniUtils {
    @Implementation
    protected void onPostMessageAtUiThread(long srcObj, long msg, long wParam, long lParam) {
    }
}
