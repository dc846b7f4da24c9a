/*
 * Switches an activity's status bar to dark icons by adding the light-status-bar flag to the decor
 * view's system UI visibility.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.view.View;

/**
 * Status bar look of an activity.
 */
public class StatusBarUtil {

    /**
     * Dark status bar icons, for a light status bar colour.
     */
    public static void changeToLightStatusBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The bitwise OR keeps every flag already set.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
