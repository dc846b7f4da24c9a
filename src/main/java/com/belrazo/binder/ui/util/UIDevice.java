/*
 * Static helpers for Android UI work: dp and pixel conversion, screen size and density checks,
 * showing and hiding the soft keyboard, toasts, connectivity and package queries, and starting
 * screens. Most screen launches go through chains of overloads that fill in defaults and end in
 * one full showAdaptiveUI or showAdaptiveUIForResult. Those build an Intent for an MXStackActivity
 * subclass, with the fragment class name in "primary_fragment_clazz" and its Bundle in
 * "primary_fragment_args". pushFragment, popFragment and the destroyAdaptiveUI methods act on the
 * fragment stack inside an MXStackActivity, or on a StackFragment dialog on tablets. The only
 * mutable state is two static fields, singleLongToast and exitOnBackPressed, shared by every
 * caller in the process.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.util.CoreDeviceUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.BBCodePreviewFragment;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.player.PlayerActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class UIDevice {
    private final static String TAG = "UIDevice";

    public static final String PREF_CONVERSATION_COACHMARK_SHOWN = "pref_conversatiion_coachmark_shown";
    public static final String PREF_LIVEMEET_COACHMARK_SHOWN = "pref_livemeet_coachmark_shown";
    public static final String PREF_TIMELINE_COACHMARK_SHOWN = "pref_timeline_coachmark_shown";

    /**
     * Last toast made by showSingleLongToast. It is kept so the next call, or
     * cancelSingleLongToast, can cancel it. It is null until the first call and is replaced, never
     * cleared.
     */
    private static Toast singleLongToast;

    /**
     * Delegates to CoreDeviceUtil.playVideo and shows a short R.string.Failed toast when that
     * returns false. Both branches of playVideo(Context, String) end here.
     */
    private static void playVideoOrShowError(Context context, String fileName) {
        if (!CoreDeviceUtil.playVideo(context, fileName)) {
            showToastMessage(context, context.getString(R.string.Failed));
        }
    }

    public static void cancelSingleLongToast() {
        if (singleLongToast != null) {
            singleLongToast.cancel();
        }
    }

    /**
     * Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 10 dp at
     * density 2.75 gives 27.5 + 0.5 = 28. For negative input the cast truncates toward zero, so
     * -10 dp gives -27.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Logs, then asks the MeetFloatingViewMgr singleton to leave the floating view for full
     * screen.
     */
    public static void exitFloating() {
        Log.i(TAG, "exitFloating");
        MeetFloatingViewMgr.getInstance().switchToFullScreen();
    }

    /**
     * Returns null if the package manager cannot find this app's own package name.
     */
    public static Drawable getAppIcon(Context context) {
        try {
            return context.getPackageManager().getApplicationIcon(context.getPackageName());
        } catch (NameNotFoundException e1) {
            e1.printStackTrace();
            return null;
        }
    }

    // Returns 0 for landscape, 1 for portrait and -1 otherwise
    public static int getCurrentOrientation(Context context) {
        int ori = context.getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return 0;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * A null context yields 1, so callers that multiply by the result leave values unscaled.
     * getScreenDensity returns 0 for null instead.
     */
    public static float getDensity(Context c) {
        if (c == null) {
            return 1;
        } else {
            return c.getResources().getDisplayMetrics().density;
        }
    }

    /**
     * Creates the id lazily. The first call, or any call that finds an empty stored value,
     * generates a random UUID and persists it under "device_id" through SPUtils. Later calls
     * return the stored value unchanged.
     */
    public static String getDeviceId(Context context) {
        String deviceId = (String) SPUtils.get(context, "device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            SPUtils.put(context, "device_id", deviceId);
        }
        return deviceId;
    }

    /**
     * Null either when the connectivity service is unavailable or when there is no active network.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            return manager.getActiveNetworkInfo();
        }
        return null;
    }

    /**
     * Starts from the full display size. For an Activity it replaces both dimensions with the
     * window's visible display frame. A frame height of 0 keeps the display size. Non-Activity
     * contexts always get the display size.
     */
    public static Size getScreenClientSize(Context context) {
        Size size = getScreenSize(context);
        if (context instanceof Activity) {
            Rect r = new Rect();
            Window window = ((Activity) context).getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(r);
            if (r.height() != 0) {
                size.height = r.height();
                size.width = r.width();
            }
        }
        return size;
    }

    /**
     * Returns densityDpi, or 0 for a null context. Because of that 0, isLdpi, isMdpi and isXhdpi
     * return false for null without their own check.
     */
    public static int getScreenDensity(Context c) {
        if (c == null) {
            return 0;
        }
        return c.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Fresh Size with the full display width and height in pixels. There is no null check, so a
     * null context throws.
     */
    public static Size getScreenSize(Context c) {
        Size size = new Size();
        size.width = c.getResources().getDisplayMetrics().widthPixels;
        size.height = c.getResources().getDisplayMetrics().heightPixels;
        return size;
    }

    /**
     * Divides the pixel width by the dpi scale relative to 160, then truncates. For example, 1080
     * px at 480 dpi gives 1080 / 3.0 = 360.
     */
    public static int getScreenWidthInDp(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dpi = getScreenDensity(context);
        float dpWidth = displayMetrics.widthPixels / (dpi / 160f);

        return (int) dpWidth;
    }

    /**
     * Phones always get the dimension resource value. Larger screens get one third of the width
     * only when the width exceeds three times that value, so the pane is never narrower than it.
     * With a threshold of 320 px, a width of 1200 gives 400 and a width of 900 gives 320.
     */
    public static int getSlidingOrLeftPaneWidth(Context context) {
        int thirtyPercentWidthThreshold = (int) context.getResources()
                .getDimension(R.dimen.left_sliding_or_pane_min_width);
        if (AndroidUtils.isPhone(context)) {
            return thirtyPercentWidthThreshold;
        } else {
            int width = AndroidUtils.getWidthAndHeight(context)[0];
            if (width > thirtyPercentWidthThreshold * 3) {
                // Use 1/3 width for pane if width is bigger than 3 times threshold
                return width / 3;
            } else {
                return thirtyPercentWidthThreshold;
            }
        }
    }

    /**
     * Looks up the framework "status_bar_height" dimension by name and returns 0 when it does not
     * exist. getDimensionPixelSize rounds, and a non-zero size becomes at least 1 px.
     */
    public static int getStatusBarHeight(Activity activity) {
        int statusBarHeight = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Unchecked cast. A wrong T only fails with ClassCastException where the caller assigns the
     * result.
     */
    public static <T> T getSystemService(Context context, String key) {
        return (T) context.getSystemService(key);
    }

    /**
     * Returns 0 when the package lookup fails. PackageInfo.getLongVersionCode is available only
     * from API level 28.
     */
    public static long getVersionCode(Context context) {
        long versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            // ---get the package info---
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.getLongVersionCode();
        } catch (NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns "" when the lookup fails. It can still return null if the package declares no
     * versionName.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            // ---get the package info---
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return versionName;
    }

    /**
     * A view with no window token is not attached, so its token cannot close the keyboard. In that
     * case the method posts, 50 ms later on the top activity's root view, a hide call that uses
     * that root view's token. If there is also no top activity, nothing happens. An attached view
     * is handled at once.
     */
    static public void hideSoftKeyboard(final Context context, final View inputView) {
        if (context == null || inputView == null) {
            return;
        }
        if (inputView.getWindowToken() == null) {
            if (ApplicationDelegate.getTopActivity() != null) {
                final View rootView = ApplicationDelegate.getTopActivity().getWindow()
                        .getDecorView().getRootView();
                rootView.postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    }
                }, 50);
            }
        } else {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
    }

    /**
     * True for the Done IME action, or for a hardware Enter key-down. Key-up events fall through
     * to false, so one Enter press counts once. isActionSend treats Enter the same way and differs
     * only in the IME action it accepts.
     */
    public static boolean isActionDone(int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            return true;
        } else if (event != null) {
            if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isActionSend(int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            return true;
        } else if (event != null) {
            if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every network the connectivity service reports and returns true on the first one whose
     * state is CONNECTED. It returns false when the service or the array is null, or when nothing
     * is connected.
     */
    public static boolean isConnectingToInternet(Context context) {
        String serviceName = Context.CONNECTIVITY_SERVICE;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(serviceName);
        if (connectivityManager != null) {
            NetworkInfo allNetworkInfo[] = connectivityManager.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                int i = 0;
                while (i < allNetworkInfo.length) {
                    if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                    i++;
                }

            }
        }
        return false;
    }

    /**
     * Returns false when the system downloads provider package is disabled in any of the three
     * disabled states. Otherwise the result depends on external storage being mounted.
     */
    public static boolean isDownloadManagerEnabled(Context context) {
        final String downloadManagerAppName = "com.android.providers.downloads";
        int state = context.getPackageManager()
                .getApplicationEnabledSetting(downloadManagerAppName);
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return false;
        }
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Reads the process-wide flag. It starts true and changes only through setExitOnBackPressed.
     */
    public static boolean isExitOnBackPressed() {
        return exitOnBackPressed;
    }

    /**
     * Check whether the current device size belongs to hdpi(240 dpi)
     */
    public static boolean isHdpi(Context c) {
        // Accepts the whole range 201 to 240 dpi, not just 240. A 213 dpi device therefore reports
        // true here and in isTvDpi.
        if (c == null) {
            return false;
        }
        int density = getScreenDensity(c);
        if (density > 200 && density <= 240) {
            return true;
        }

        return false;
    }

    /**
     * Null for either argument yields false. Otherwise the result is true exactly when some
     * activity resolves the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (intent == null || context == null) {
            return false;
        }
        ComponentName ri = intent.resolveActivity(context.getPackageManager());
        if (ri == null) {
            return false;
        }
        return true;
    }

    /**
     * Case-insensitive substring checks. A match on either the manufacturer or the model string is
     * enough.
     */
    public static boolean isKindle() {
        String manufacturerString = Build.MANUFACTURER;
        String modelString = Build.MODEL;

        if (manufacturerString.toLowerCase().indexOf("amazon") != -1) {
            return true;
        }

        if (modelString.toLowerCase().indexOf("kfapwi") != -1) {
            return true;
        }

        return false;
    }

    /**
     * Check whether the current device size belongs to ldpi(120 dpi)
     */
    public static boolean isLdpi(Context c) {
        // Exact match on 120 dpi. Densities between buckets, such as 140, are false in every one
        // of these checks.
        int density = getScreenDensity(c);
        if (density == DisplayMetrics.DENSITY_LOW) {
            return true;
        }

        return false;
    }

    /**
     * Check whether the current device size belongs to mdpi(160 dpi)
     */
    public static boolean isMdpi(Context c) {
        // Exact match on 160 dpi. A null context gives 0 and so false.
        int density = getScreenDensity(c);
        if (density == DisplayMetrics.DENSITY_MEDIUM) {
            return true;
        }

        return false;
    }

    public static boolean isScreenLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Reports whether the keyguard's restricted input mode is active, that is, whether the lock
     * screen is in force. It does not read the display's power state. A null context throws.
     */
    public static final boolean isScreenOff(Context c) {
        return ((KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE))
                .inKeyguardRestrictedInputMode();
    }

    /**
     * Heuristic check. The keyboard counts as showing when the visible frame's bottom edge sits
     * above two thirds of the decor view's height. With a decor height of 1920, the threshold is
     * 1280: a bottom of 1100 gives true and 1920 gives false. Before layout the decor height is 0,
     * so the threshold is 0 and the result is false.
     */
    public static boolean isSoftShowing(Activity activity) {
        Window window = activity.getWindow();

        final View decorView = window.getDecorView();
        // screen height contain the soft keyboard height
        final int screenHeight = decorView.getHeight();

        final Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        // rect.bottom is the position above soft keypad
        final int keyboardHeight = screenHeight * 2 / 3;
        final int rectBottom = rect.bottom;

        boolean isKeyboardShowing = keyboardHeight > rectBottom;
        return isKeyboardShowing;
    }

    /**
     * Only an MXStackActivity can answer. Any other activity, or null, gives false.
     */
    public static boolean isTopView(Activity context, Class<? extends Fragment> clazz) {
        if (isStackActivity(context)) {
            return ((MXStackActivity) context).isTopView(clazz);
        }
        return false;
    }

    /**
     * Check whether the current device size belongs to tvdpi(213 dpi)
     */
    public static boolean isTvDpi(Context c) {
        if (c == null) {
            return false;
        }
        int density = getScreenDensity(c);
        if (density == 213) {
            return true;
        }

        return false;
    }

    /**
     * Check whether the current device size belongs to xhdpi(320 dpi)
     */
    public static boolean isXhdpi(Context c) {
        int density = getScreenDensity(c);
        if (density == DisplayMetrics.DENSITY_XHIGH) {
            return true;
        }

        return false;
    }

    /**
     * Does nothing for null arguments or when ImagePathUtil cannot produce a Uri.
     * FLAG_ACTIVITY_NEW_TASK allows a non-activity context. When no app handles the Uri, the
     * exception is only printed.
     */
    public static void openURL(Context context, URL url) {
        if (context == null || url == null) {
            return;
        }
        Uri uri = ImagePathUtil.toUri(url);
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Explicit intent to PlayerActivity, built with the application context from
     * ApplicationDelegate but started with the given context. It is restricted to the caller's
     * package and carries a null "extension" extra and a custom VIEW action. It builds the same
     * intent as startPlayerActivity.
     */
    public static void playAudio(Context context, Uri uri) {
        Intent intent = new Intent(ApplicationDelegate.getContext(), PlayerActivity.class);
        intent.setPackage(context.getPackageName());
        intent.setData(uri);
        intent.putExtra("extension", (String) null);
        intent.setAction("com.belrazo.binder.player.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        context.startActivity(intent);
    }

    public static void playVideo(Context context, Uri uri) {
        startPlayerActivity(context, uri);
    }

    /**
     * No-op unless the activity is an MXStackActivity.
     */
    public static void popFragment(Activity context) {
        if (isStackActivity(context)) {
            ((MXStackActivity) context).pop();
        }
    }

    /**
     * Forwards with a null tag. The chain then instantiates the class and sets args before
     * pushing.
     */
    public static void pushFragment(Activity context, Class<? extends Fragment> clazz, Bundle args,
            boolean popAll) {
        pushFragment(context, clazz, args, popAll, null);
    }

    /**
     * Inverse of dip2px with the same round-half-up step: 28 px at density 2.75 is 10.18, plus
     * 0.5, which truncates to 10.
     */
    public static int px2dip(Context c, float pxValue) {
        final float scale = c.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Writes the static flag, so the change affects every caller of isExitOnBackPressed in the
     * process.
     */
    public static void setExitOnBackPressed(boolean isExitOnBackPressed) {
        exitOnBackPressed = isExitOnBackPressed;
    }

    /**
     * Wraps a plain-text ACTION_SEND in a chooser titled with R.string.Share. The chooser gets
     * FLAG_ACTIVITY_NEW_TASK so a non-activity context can start it. Null subject or text are
     * passed on as null extras.
     */
    public static void shareText(Context context, String subject, String textToShare) {
        if (context == null) {
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);

        Intent openInChooser = Intent.createChooser(shareIntent, context.getString(R.string.Share));
        openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(openInChooser);
    }

    public static void showAdaptiveUI(Context context, Class<? extends MXStackActivity> clazz) {
        showAdaptiveUI(context, clazz, null);
    }

    public static void showAdaptiveUIForResult(Context context, Fragment fragment,
            int requestCode, Class<? extends MXStackActivity> activityClazz,
            String fragmentClazz, Bundle args) {
        showAdaptiveUIForResult(context, fragment, requestCode, activityClazz, fragmentClazz, args,
                null);
    }

    /**
     * Inflates the custom toast layout and fixes the message width to the screen width minus 48
     * dp. With 1080 px at density 3, that is 1080 - 144 = 936 px. It then shows the view through
     * showCustomizeToast, for a short duration.
     */
    public static void showBlackBgToast(Context context, String toastStr) {
        View toastView = LayoutInflater.from(context).inflate(R.layout.item_customize_toast,
                null);
        TextView textTv = (TextView) toastView.findViewById(R.id.tv_message);
        int maxWidth = (int) (UIDevice.getScreenSize(context).width) - UIDevice.dip2px(context, 48);
        textTv.getLayoutParams().width = maxWidth;
        textTv.setText(toastStr);
        UIDevice.showCustomizeToast(context, toastView);
    }

    /**
     * The listener's onCancelled is empty, so dismissing the alert has no further effect.
     */
    public static void showCallFailedAlert(Context context) {
        MXAlertDialog.showAlert(context,
                ApplicationDelegate.getString(R.string.Unable_to_make_the_call_Please_try_again_later),
                new MXAlertDialog.OnAlertDialogListener() {

                    @Override
                    public void onCancelled() {
                    }
                });
    }

    /**
     * makeText with empty text only creates the Toast. setView then replaces its content with the
     * given view.
     */
    public static void showCustomizeToast(final Context context, final View view) {
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    public static void showLongToast(Context c, int str) {
        Toast.makeText(c, str, Toast.LENGTH_LONG).show();
    }

    public static void showRootView(Activity context) {
        if (isStackActivity(context)) {
            ((MXStackActivity) context).showRootView();
        }
    }

    public static void showShortToast(Context c, int str) {
        Toast.makeText(c, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancels the previous tracked toast before showing a new one, so rapid calls replace each
     * other instead of queuing. Only the toasts made here are tracked.
     */
    public static void showSingleLongToast(Context c, int str) {
        if (singleLongToast != null) {
            singleLongToast.cancel();
        }

        singleLongToast = Toast.makeText(c, str, Toast.LENGTH_LONG);
        singleLongToast.show();
    }

    /**
     * Asks the input method for an implicit show. Null arguments are ignored.
     */
    public static void showSoftKeyboard(Context context, EditText viewToShow) {
        if (context == null || viewToShow == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(viewToShow, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must run on a Looper
     * thread such as the UI thread, or it throws. The show request runs delayMillis later on that
     * thread.
     */
    public static void showSoftKeyboardDelayed(final EditText viewToShow,
            final Context context, long delayMillis) {
        if (context == null || viewToShow == null) {
            return;
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(viewToShow, InputMethodManager.SHOW_IMPLICIT);
            }
        }, delayMillis);
    }

    /**
     * Short toast through the CharSequence overload.
     */
    public static void showToastMessage(Context context, String message) {
        showShortToast(context, message);
    }

    private static void startPlayerActivity(Context context, Uri uri) {
        Intent intent = new Intent(ApplicationDelegate.getContext(), PlayerActivity.class);
        intent.setPackage(context.getPackageName());
        intent.setData(uri);
        intent.putExtra("extension", (String) null);
        intent.setAction("com.belrazo.binder.player.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        context.startActivity(intent);
    }

    /**
     * Short toast centred on screen, with no offset.
     */
    public static void showToastMessageCenter(Context c, String str) {
        Toast myToast = Toast.makeText(c, str, Toast.LENGTH_SHORT);
        myToast.setGravity(Gravity.CENTER, 0, 0);
        myToast.show();
    }

    /**
     * True exactly when the package manager reports the telephony feature. A null context or
     * package manager gives false.
     */
    public static boolean supportSMS(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        final boolean isTelephony = packageManager
                .hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        if (!isTelephony) {
            return false;
        }
        return true;
    }

    /**
     * The link tag takes precedence. A malformed link leaves linkUrl null, and openURL then
     * returns without doing anything. Without a link, an image URL tag opens BBCodePreviewFragment
     * in an MXStackActivity with the URL under "img_url". With neither tag, the tap does nothing.
     * Both tags must hold Strings, or the casts throw.
     */
    public static void tapOnBBCodeImage(Context context, ImageView imageView) {
        String imageLink = (String) imageView.getTag(R.id.tag_img_link);
        if (!TextUtils.isEmpty(imageLink)) {
            URL linkUrl = null;
            try {
                linkUrl = new URL(imageLink);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            UIDevice.openURL(context, linkUrl);
        } else {
            String imageUrl = (String) imageView.getTag(R.id.tag_img_url);
            if (!TextUtils.isEmpty(imageUrl)) {
                Bundle args = new Bundle();
                args.putString("img_url", imageUrl);
                UIDevice.showAdaptiveUI(context, MXStackActivity.class,
                        BBCodePreviewFragment.class, args);

            }
        }
    }

    /**
     * A ".mov" name (case-insensitive) first shows a warning alert, and playback starts from its
     * onCancelled callback, that is, when the alert is dismissed. Any other name plays at once. A
     * null fileName throws.
     */
    public static void playVideo(Context context, final String fileName) {
        if (fileName.toLowerCase().endsWith(".mov")) {
            MXAlertDialog.showAlert(context, context.getString(R.string.Mov_file_play_warning),
                    new MXAlertDialog.OnAlertDialogListener() {

                        @Override
                        public void onCancelled() {
                            playVideoOrShowError(context, fileName);
                        }
                    });
            return;
        }
        playVideoOrShowError(context, fileName);
    }

    public static void pushFragment(Activity context, Fragment fragment, Bundle args,
            boolean popAll) {
        pushFragment(context, fragment, args, popAll, null);
    }

    public static void showAdaptiveUI(Context context, Class<? extends MXStackActivity> clazz,
            Bundle args) {
        showAdaptiveUI(context, clazz, (String) null, args);
    }

    public static void showAdaptiveUIForResult(Activity context, int requestCode,
            Class<? extends MXStackActivity> activityClazz, String fragmentClazz, Bundle args) {
        showAdaptiveUIForResult(context, requestCode, activityClazz, fragmentClazz, args, null,
                false);
    }

    public static void showLongToast(Context c, CharSequence str) {
        Toast.makeText(c, str, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context c, CharSequence str) {
        Toast.makeText(c, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates the fragment by class name with null arguments. The callee sets args before pushing.
     */
    public static void pushFragment(Activity context, Class<? extends Fragment> clazz, Bundle args,
            boolean popAll, String tag) {
        pushFragment(context, Fragment.instantiate(context, clazz.getName(), null), args, popAll,
                tag);
    }

    public static void showAdaptiveUI(Context context, Class<? extends MXStackActivity> activityClazz,
            Class<? extends Fragment> fragmentClazz, Bundle args) {
        showAdaptiveUI(context, activityClazz, fragmentClazz.getName(), args);
    }

    public static void showAdaptiveUIForResult(Activity context, int requestCode,
            Class<? extends MXStackActivity> activityClazz, String fragmentClazz, Bundle args,
            boolean popAll) {
        showAdaptiveUIForResult(context, requestCode, activityClazz, fragmentClazz, args, null,
                popAll);
    }

    /**
     * forResume bypasses the Foreground check. Otherwise the toast is shown only while Foreground
     * reports the app in the foreground and is silently dropped when it is not.
     */
    public static void showLongToast(Context c, int str, boolean forResume) {
        if (forResume || Foreground.get().isForeground()) {
            Toast.makeText(c, str, Toast.LENGTH_LONG).show();
        }
    }

    public static void showShortToast(Context c, int str, boolean forResume) {
        if (forResume || Foreground.get().isForeground()) {
            Toast.makeText(c, str, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Context overload. getDimensionPixelOffset truncates, while the Activity overload rounds.
     * Calls with an Activity-typed argument bind to the Activity overload at compile time.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelOffset(resourceId);
        }
        return statusBarHeight;
    }

    public static void showAdaptiveUI(Context context, Class<? extends MXStackActivity> activityClazz,
            String fragmentClazz, Bundle args) {
        showAdaptiveUI(context, activityClazz, fragmentClazz, args, false);
    }

    /**
     * Same extras as showAdaptiveUI, but started through the fragment, so the result is delivered
     * to that fragment's onActivityResult. No task flags are added.
     */
    public static void showAdaptiveUIForResult(Context context, Fragment fragment,
            int requestCode, Class<? extends MXStackActivity> activityClazz,
            String fragmentClazz, Bundle args, String tag) {
        Intent intent = new Intent(context, activityClazz);
        if (!TextUtils.isEmpty(fragmentClazz)) {
            intent.putExtra("primary_fragment_clazz", fragmentClazz);
        }
        if (args != null) {
            intent.putExtra("primary_fragment_args", args);
        }

        fragment.startActivityForResult(intent, requestCode);
    }

    public static void showToastMessageCenter(Context c, int str) {
        Toast myToast = Toast.makeText(c, str, Toast.LENGTH_SHORT);
        myToast.setGravity(Gravity.CENTER, 0, 0);
        myToast.show();
    }

    /**
     * Arguments are set even when the activity is not an MXStackActivity, and in that case nothing
     * is pushed. setArguments is called before push, so the fragment has them when it is attached.
     */
    public static void pushFragment(Activity context, Fragment fragment, Bundle args,
            boolean popAll, String tag) {
        if (context == null || fragment == null) {
            return;
        }

        fragment.setArguments(args);

        if (isStackActivity(context)) {
            ((MXStackActivity) context).push(fragment, tag);
        }
    }

    public static void showAdaptiveUI(Context context, Class<? extends MXStackActivity> activityClazz,
            String fragmentClazz, Bundle args, boolean newTask) {
        showAdaptiveUI(context, activityClazz, fragmentClazz, args, null, newTask, 0);
    }

    public static void showLongToast(Context c, CharSequence str, boolean forResume) {
        if (forResume || Foreground.get().isForeground()) {
            Toast.makeText(c, str, Toast.LENGTH_LONG).show();
        }
    }

    public static void showShortToast(Context c, CharSequence str, boolean forResume) {
        if (forResume || Foreground.get().isForeground()) {
            Toast.makeText(c, str, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showAdaptiveUI(Context context, Class<? extends MXStackActivity> activityClazz,
            String fragmentClazz, Bundle args, String tag) {
        showAdaptiveUI(context, activityClazz, fragmentClazz, args, tag, false, 0);
    }

    public static void showAdaptiveUI(Context context, Class<? extends MXStackActivity> activityClazz,
            String fragmentClazz, Bundle args, String tag, boolean newTask) {
        showAdaptiveUI(context, activityClazz, fragmentClazz, args, tag, newTask, 0);
    }

    /**
     * Like the tagged pushFragment, but passes explicit enter and exit animation resources to the
     * stack.
     */
    public static void pushFragment(Activity context, Fragment fragment, Bundle args, int enterAnim,
            int exitAnim, String tag) {
        if (context == null || fragment == null) {
            return;
        }

        fragment.setArguments(args);

        if (isStackActivity(context)) {
            ((MXStackActivity) context).push(fragment, enterAnim, exitAnim, tag);
        }
    }

    /**
     * An empty or null fragmentClazz and a null args are both left out of the intent. A flags
     * value of 0 adds nothing. For example, a Service context with newTask false and flags 0
     * starts without FLAG_ACTIVITY_NEW_TASK.
     */
    public static void showAdaptiveUI(Context context, Class<? extends MXStackActivity> activityClazz,
            String fragmentClazz, Bundle args, String tag, boolean newTask, int flags) {
        Intent intent = new Intent(context, activityClazz);
        if (!TextUtils.isEmpty(fragmentClazz)) {
            intent.putExtra("primary_fragment_clazz", fragmentClazz);
        }
        if (args != null) {
            intent.putExtra("primary_fragment_args", args);
        }
        // Starting an activity from an Application context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // startActivity throws. It is added for an Application context or when newTask is set;
        // other non-activity contexts otherwise get it only if it is passed in flags.
        if (newTask || context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (flags != 0) {
            intent.addFlags(flags);
        }

        context.startActivity(intent);
    }

    /**
     * instanceof makes a null activity return false, so every caller's null case becomes a no-op.
     */
    private static boolean isStackActivity(Activity context) {
        return context instanceof MXStackActivity;
    }

    public static void showAdaptiveUIForResult(Activity context, int requestCode,
            Class<? extends MXStackActivity> activityClazz, String fragmentClazz, Bundle args,
            String tag) {
        showAdaptiveUIForResult(context, requestCode, activityClazz, fragmentClazz, args, tag,
                false);
    }

    /**
     * A null context returns without starting anything. popAll only adds
     * FLAG_ACTIVITY_NO_ANIMATION. The result returns to the activity's onActivityResult.
     */
    public static void showAdaptiveUIForResult(Activity context, int requestCode,
            Class<? extends MXStackActivity> activityClazz, String fragmentClazz, Bundle args,
            String tag, boolean popAll) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, activityClazz);
        if (!TextUtils.isEmpty(fragmentClazz)) {
            intent.putExtra("primary_fragment_clazz", fragmentClazz);
        }
        if (args != null) {
            intent.putExtra("primary_fragment_args", args);
        }
        if (popAll) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Uses the focused view's token. With no focused view, nothing is hidden. HIDE_NOT_ALWAYS
     * leaves a keyboard that was shown with SHOW_FORCED open.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Finishes only an MXStackActivity. On tablets, overridePendingTransition(0, 0) comes after
     * finish so that it suppresses the exit animation.
     */
    public static void destroyAdaptiveUI(Activity activity) {
        if (isStackActivity(activity)) {
            activity.finish();
            if (AndroidUtils.isTablet(activity)) {
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Tablets: looks at most two levels up the parent-fragment chain for a StackFragment and
     * dismisses it while allowing state loss. A fragment with no parent, or no StackFragment
     * within two levels, is left alone. Other devices: finishes the hosting activity if it is an
     * MXStackActivity.
     */
    public static void destroyAdaptiveUI(Context context, Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if (AndroidUtils.isTablet(context)) {
            Fragment parentFragment = fragment.getParentFragment();
            if (parentFragment == null) {
                return;
            }
            if (!(parentFragment instanceof StackFragment)) {
                parentFragment = parentFragment.getParentFragment();
            }
            if (parentFragment instanceof StackFragment) {
                ((StackFragment) parentFragment).dismissAllowingStateLoss();
            }
        } else {
            Activity activity = fragment.getActivity();
            if (activity instanceof MXStackActivity) {
                activity.finish();
            }
        }
    }

    /**
     * setResult is called before finish so the result reaches the caller. Otherwise this behaves
     * like destroyAdaptiveUI(Activity), including the tablet transition override.
     */
    public static void destroyAdaptiveUI(Activity activity, int resultCode, Intent data) {
        if (isStackActivity(activity)) {
            activity.setResult(resultCode, data);
            activity.finish();
            if (AndroidUtils.isTablet(activity)) {
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Same as destroyAdaptiveUI with a result, but it never overrides the exit transition.
     */
    public static void destroyAdaptiveUIForResult(Activity activity, int resultCode, Intent data) {
        if (isStackActivity(activity)) {
            activity.setResult(resultCode, data);
            activity.finish();
        }
    }

    /**
     * Process-wide default of true. It is read by isExitOnBackPressed and written by
     * setExitOnBackPressed.
     */
    private static boolean exitOnBackPressed = true;
    public static final String EXTRA_ADAPTIVE_CLOSE_ACTIVITY = "@close_parent_activity";
}
