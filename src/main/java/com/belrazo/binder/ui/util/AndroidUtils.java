/*
 * Static Android helpers shared by the UI: network and SDK connection checks that show an alert on
 * failure, date and clip-time formatting, popup menus and branding dialogs, bitmap decoding,
 * rotation and saving, device and process queries, and list adapters built from id-to-label maps.
 * checkNetwork runs checkDeviceNetwork and then checkBizConnection and stops at the first failure,
 * so a caller sees at most one alert. The only mutable shared state is savedOrientation:
 * lockScreenRotation writes it when locking and reads it back when unlocking, so a lock call must
 * come before its unlock. Several helpers take the application context from ApplicationDelegate
 * instead of a Context argument.
 */
package com.belrazo.binder.ui.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Base64;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.notification.MXRemoteNotificationService;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.data.AddFileEntryOptions;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.util.FileUtilsCompat;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.UUID;

public class AndroidUtils {
    private static final String logTag = AndroidUtils.class.getSimpleName();
    /**
     * Requested orientation recorded by lockScreenRotation(true, ...) and restored by
     * lockScreenRotation(false, ...). It starts at -1. Being static, it is shared by every
     * activity, so lock calls on two activities overwrite each other's saved value.
     */
    private static int savedOrientation = -1;

    /**
     * The result comes only from the app-wide switch that NotificationManagerCompat reports, and
     * it is logged before returning.
     */
    public static boolean areNotificationsEnabled(Context context, String channelId) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        boolean masterSwitch = manager.areNotificationsEnabled();
        Log.d(logTag, "areNotificationsEnabled: master notification switch -> {}", masterSwitch);
        return masterSwitch;
    }

    /**
     * Sets the alpha of the activity's whole window. The popup helpers below use 0.5f to dim the
     * window while a popup is open and 1f to restore it. The changed attributes must be written
     * back with setAttributes to take effect.
     */
    public static void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Decodes a base64 image that may carry a data-URI header: everything up to and including the
     * first comma is dropped. With no comma, indexOf gives -1, so substring(0) keeps the whole
     * string. Null or empty input returns null, and BitmapFactory also returns null when the bytes
     * are not an image.
     */
    public static Bitmap base64Decode(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        String base64Value = data.substring(data.indexOf(",") + 1);
        byte[] bitmapArray;
        bitmapArray = Base64.decode(base64Value, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }

    /**
     * Launch the app to foreground.
     * @param context The context.
     */
    @SuppressWarnings("deprecation")
    public static void bringAppToFront(Context context) {
        // Looks up this app's own launcher activity and starts it by explicit class name.
        String packageName = context.getPackageName();
        String pkgCntxtClsName = context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();
        Intent activityIntent = new Intent();
        activityIntent.setClassName(packageName, pkgCntxtClsName);
        // NEW_TASK lets the start work from a non-activity context. RESET_TASK_IF_NEEDED brings
        // the existing task forward as the launcher would, instead of stacking a new copy.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(activityIntent);
    }

    /**
     * Check if we can handle the url request!
     * @param context The context.
     * @param url The url to be checked.
     * @return true if an activity can handle the url.
     */
    public static boolean checkAppHandle(Context context, String url) {
        // Resolves an ACTION_SENDTO intent for the URL, so the result is true only for schemes
        // that some sending app accepts. A null context or an empty url gives false without
        // querying PackageManager.
        boolean valid = false;
        if (context != null && !TextUtils.isEmpty(url)) {
            Intent myIntent = new Intent(Intent.ACTION_SENDTO);
            myIntent.setData(Uri.parse(url));
            if (myIntent.resolveActivity(context.getPackageManager()) != null) {
                valid = true;
            }
        }

        return valid;
    }

    /**
     * check network connectivity
     * @return true when it has network.
     */
    public static boolean checkDeviceNetwork(Context context) {
        // When there is no connected network, shows a one-button alert whose cancel callback does
        // nothing and returns false. The caller must stop its own work, because the dialog reports
        // nothing back.
        if (!AndroidUtils.isNetworkAvailable(context)) {
            Log.e(logTag, "checkDeviceNetwork network is not available");
            MXAlertDialog.showAlert(context, context.getString(R.string.No_Internet_Connection),
                    context.getString(R.string.Please_try_again_once_you_have_a_network_connection),
                    R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                        @Override
                        public void onCancelled() {

                        }
                    });
            return false;
        }
        return true;
    }

    /**
     * Like checkDeviceNetwork, but offers Retry and Dismiss. Retry posts alertListener.onRetry to
     * a Handler created inside the confirm callback, so the retry runs after that callback
     * returns; with a null listener, Retry does nothing. The return value is given at once, and a
     * later retry arrives only through the listener.
     */
    public static boolean checkDeviceNetworkWithRetry(Context context, OnAlertDialogListener alertListener) {
        if (!AndroidUtils.isNetworkAvailable(context)) {
            MXAlertDialog.showConfirmDialog(context, context.getString(R.string.No_Internet_Connection),
                    context.getString(R.string.Please_try_again_once_you_have_a_network_connection),
                    R.string.Retry, R.string.Dismiss, new MXAlertDialog.OnConfirmDialogListener() {
                        @Override
                        public void onConfirmed() {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (alertListener != null) {
                                        alertListener.onRetry();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
            return false;
        }
        return true;
    }

    /**
     * Either shows the share-file warning, whose OK button later calls listener, or calls listener
     * at once with a null dialog and 0 as which. The warning appears only when checkPermission is
     * true, the group has the warning enabled, and BinderUtil allows it for this binder.
     */
    public static void checkIfShowShareFileWarningDialog(Context context, boolean checkPermission, UserBinder binder, BinderFolder targetFolder, DialogInterface.OnClickListener listener) {
        if (checkPermission) {
            boolean enableWarning = checkPermission && MEPCoreManager.getInstance().getGroupManager().getGroupObject().isShareFileWarningEnabled();
            if (enableWarning && BinderUtil.canShowShareFileWarningMessage(binder)) {
                showShareFileWarningDialog(context, binder, targetFolder, listener);
                return;
            }
        }
        listener.onClick(null, 0);

    }

    /**
     * Two-stage check: device connectivity first, then the SDK connection. Each failing stage
     * shows its own alert, and the first failure ends the check.
     */
    public static boolean checkNetwork(Context context) {
        if (!checkDeviceNetwork(context)) {
            return false;
        }
        return checkBizConnection(context);
    }

    /**
     * Returns true when the permission is not granted, the reverse of ContextCompat's result, so
     * callers treat true as "must request".
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Copies a raw resource into the app files directory, optionally under subFolder, and returns
     * the absolute destination path. Example: fileName a.mp3 with subFolder sounds gives
     * filesDir/sounds/a.mp3. An existing file is left as it is, so a changed resource is not
     * copied again under the same name. Copy errors are only printed and the path is still
     * returned, so the file may be missing or partial.
     */
    public static String copyRawResTo(Context context, int resId, String fileName, String subFolder) {
        Log.d(logTag, "copyRawResTo(), resId={}, extension={}, folderName={}", resId, fileName, subFolder);
        File filesDir = context.getFilesDir();
        if (!filesDir.exists() || TextUtils.isEmpty(fileName)) {
            return null;
        }
        StringBuffer desFilePath = new StringBuffer();
        desFilePath.append(filesDir.getAbsolutePath());
        if (!TextUtils.isEmpty(subFolder)) {
            desFilePath.append(File.separator).append(subFolder);
        }
        desFilePath.append(File.separator).append(fileName);
        File desFile = new File(desFilePath.toString());
        if (!desFile.exists()) {
            Resources resources = context.getResources();
            InputStream input = resources.openRawResource(resId);
            try {
                FileUtilsCompat.copyInputStreamToFile(input, desFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return desFile.getAbsolutePath();
    }

    /**
     * Passes -1 as selectedId, so no row is highlighted unless an ops key is itself -1.
     */
    public static ArrayAdapter<String> createArrayAdapter(final Context context, SparseIntArray ops) {
        return createArrayAdapter(context, ops, -1);
    }

    /**
     * The first matching state wins. A view in the enabled state gets normalColor, and every other
     * state falls through to the empty state set and gets enabledColor.
     */
    public static ColorStateList createTextColorSelector(int normalColor, int enabledColor) {
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled}, // enabled
                        new int[]{}                              // disabled
                },
                new int[]{
                        normalColor,
                        enabledColor
                }
        );
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and drops the sub-second remainder.
     * Example: 3,725,000 ms is 3725 s, which gives 1 hour with 125 s left, then 2 minutes and 5
     * seconds, formatted as 01:02:05. 65,000 ms has no hour part and formats as 01:05.
     */
    public static String formatClipTime(long milliseconds) {
        long seconds = milliseconds / 1000;
        long hour = 0;
        if (seconds >= 3600) {
            hour = seconds / 3600;
            seconds -= 3600 * hour;
        }
        long min = 0;
        if (seconds >= 60) {
            min = seconds / 60;
            seconds -= 60 * min;
        }
        return formatClipTime(hour, min, seconds);
    }

    public static String formatDueDate(long range) {
        return DateFormatUtil.formatDate(range, false, false);
    }

    /**
     * Format the file modified time as a date, adding the year when it is not in the current year.
     */
    public static String formatFileModifiedTime(Context context, long fileModifiedTime) {
        // Time is used only to compare calendar years in the default time zone; the text itself
        // comes from DateUtils.
        Time fileTime = new Time();
        fileTime.set(fileModifiedTime);

        Time nowTime = new Time();
        nowTime.setToNow();

        String timeString;
        // Example: a timestamp from last year shows abbreviated month, day and year, while one
        // from this year shows only month and day.
        if (fileTime.year != nowTime.year) {
            timeString = DateUtils.formatDateTime(context, fileModifiedTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
        } else {
            timeString = DateUtils.formatDateTime(context, fileModifiedTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        }
        return timeString;
    }

    /**
     * Format the file modified time with its date, year and time.
     */
    public static String formatFileModifiedTimeAddYear(Context context, long fileModifiedTime) {

        // getSystemHourFormat adds FORMAT_24HOUR or FORMAT_12HOUR to match the device clock
        // setting, so the time part follows the user's preference.
        return DateUtils.formatDateTime(context, fileModifiedTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL | getSystemHourFormat(context));
    }

    /**
     * Picks one of three styles. Today shows only the time, yesterday or tomorrow gets a relative
     * day-and-time string, and any other day shows date, year and time.
     */
    public static String formatRelativeTimeStampString(Context context, long messageTime) {
        String timeString;
        if (DateUtils.isToday(messageTime)) {
            timeString = DateUtils.formatDateTime(context, messageTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL);
        } else if (isYesterday(messageTime) || isTomorrow(messageTime)) {
            // Minimum resolution DAY_IN_MILLIS keeps the relative part at whole days, and
            // WEEK_IN_MILLIS is the transition limit; only yesterday and tomorrow reach this call.
            timeString = DateUtils.getRelativeDateTimeString(context, messageTime, DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        } else {
            timeString = DateUtils.formatDateTime(context, messageTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL);
        }

        return timeString;
    }

    public static String formatRemindDate(long range) {
        return DateFormatUtil.formatDateTime(range, false);
    }

    /**
     * The flags depend on distance from now: another year shows date and year, another day this
     * year shows only the date, and today shows only the time. includingToday adds both time and
     * date, so with it set every case shows date and time, and the other-year case keeps its year.
     */
    public static String formatTimeStampString(Context context, long messageTime, boolean includingToday) {

        Time messageTm = new Time();
        messageTm.set(messageTime);

        Time nowTime = new Time();
        nowTime.setToNow();

        String timeString;
        int formatFlags;
        if (messageTm.year != nowTime.year) {
            formatFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL;
        } else if (messageTm.yearDay != nowTime.yearDay) {
            formatFlags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL;
        } else {
            formatFlags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL;

        }
        if (includingToday) {
            formatFlags |= DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE;
        }
        timeString = DateUtils.formatDateTime(context, messageTime, formatFlags);
        return timeString;
    }

    /**
     * Builds a focusable wrap-content popup with three buttons that share one click listener, so
     * the listener must branch on the clicked view's id. The window is dimmed to 0.5 here, but no
     * dismiss listener is set, so the caller must call backgroundAlpha(activity, 1f) when the
     * popup closes.
     */
    public static PopupWindow getAnonymousSignCancelPopupWindows(final Activity activity, View.OnClickListener listener) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.close_sign_view_menu, null);
        PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        //close and sign later
        Button btnCloseSignView = (Button) view.findViewById(R.id.btn_close_and_sign_later);
        btnCloseSignView.setOnClickListener(listener);
        //close and decline to sign
        Button btnCloseDeclineToSignView = (Button) view.findViewById(R.id.btn_close_and_decline_to_sign);
        btnCloseDeclineToSignView.setOnClickListener(listener);
        //cancel button
        Button btnCancelSignView = (Button) view.findViewById(R.id.btn_cancel);
        btnCancelSignView.setOnClickListener(listener);

        // The fully transparent background lets the inflated layout's own styling show through.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        backgroundAlpha(activity, 0.5f);

        return popupWindow;
    }

    /**
     * Looks up a bool resource by name in this app's package and, when one exists, asks Flaggr
     * whether that id is enabled. An unknown name resolves to id 0 and gives false.
     */
    public static boolean getBoolean(String name) {
        Context c = ApplicationDelegate.getContext();
        int id = c.getResources().getIdentifier(name, "bool", c.getPackageName());
        if (id != 0) {
            return Flaggr.getInstance().isEnabled(id);
        }
        return false;
    }

    public static PopupWindow getMeetPopupWindows(final Activity activity, boolean meetNow, boolean scheduleMeet, boolean joinMeet, View.OnClickListener listener) {
        // Returns null before inflating anything when both meetNow and scheduleMeet are false,
        // even if joinMeet is true, so callers must check for null. In every other case the window
        // is dimmed to 0.5 and the dismiss listener restores alpha 1.
        if (!meetNow && !scheduleMeet) {
            Log.w(logTag, "Meet now and Schedule meet are not enable.");
            return null;
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.mx_layout_meet_menu, null);
        PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        LinearLayout meetNowItem = (LinearLayout) view.findViewById(R.id.item_meet_now);
        meetNowItem.setOnClickListener(listener);
        View meetNowDivider = view.findViewById(R.id.item_divider_0);
        LinearLayout videoMeetNowItem = (LinearLayout) view.findViewById(R.id.item_video_meet_now);
        videoMeetNowItem.setOnClickListener(listener);
        View videoMeetNowDivider = view.findViewById(R.id.item_divider_1);
        LinearLayout scheduleMeetItem = (LinearLayout) view.findViewById(R.id.item_schedule_meet);
        scheduleMeetItem.setOnClickListener(listener);
        View scheduleMeetDivider = view.findViewById(R.id.item_divider_2);
        LinearLayout joinMeetItem = (LinearLayout) view.findViewById(R.id.item_join_meet);
        joinMeetItem.setOnClickListener(listener);

        // Hiding meet-now removes both the voice and the video meet-now rows along with their
        // dividers. Hiding schedule-meet also hides divider 1, and hiding join-meet hides divider
        // 2, so hidden rows leave no stray separators.
        if (!meetNow) {
            meetNowItem.setVisibility(View.GONE);
            meetNowDivider.setVisibility(View.GONE);
            videoMeetNowItem.setVisibility(View.GONE);
            videoMeetNowDivider.setVisibility(View.GONE);
        }
        if (!scheduleMeet) {
            scheduleMeetItem.setVisibility(View.GONE);
            videoMeetNowDivider.setVisibility(View.GONE);
        }

        if (!joinMeet) {
            joinMeetItem.setVisibility(View.GONE);
            scheduleMeetDivider.setVisibility(View.GONE);
        }

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(activity, 1f);
            }
        });
        backgroundAlpha(activity, 0.5f);
        return popupWindow;
    }

    /**
     * Decodes the image picked through the intent's data URI, passing 1024 and 768 as size
     * arguments to ImageUtil, then writes it as PNG under a random UUID name in the app temp
     * folder and returns that path. Returns null when the stream cannot be opened, the bitmap
     * cannot be decoded or the write fails. Both streams are closed in finally on every path.
     */
    public static String getPathForAnnotationImage(Context context, Intent data) {

        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = ImageUtil.decodeInputStream(in, 1024, 768, false);
            if (bitmap == null) {
                Log.w(logTag, "getPathForAnnotationImage: cannot decode as bitmap!");
            } else {
                String path = ApplicationDelegate.getTempFolder() + "/" + UUID.randomUUID().toString() + ".png";
                out = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                // The bitmap is recycled once written, because only the file path leaves this
                // method.
                bitmap.recycle();
                return path;
            }
        } catch (FileNotFoundException e) {
            Log.e(logTag, "Error when pick image", e);
        } catch (IOException e) {
            Log.e(logTag, "Error when pick image", e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e2) {
                //we don't handle this exception, there is nothing we can do
            }

            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e2) {
                //we don't handle this exception, there is nothing we can do
            }
        }

        return null;
    }

    /**
     * Returns the ACCELEROMETER_ROTATION system setting, 1 when auto-rotate is on and 0 when it is
     * off. A missing setting also gives 0.
     */
    public static int getRotationSatus(Context context) {
        int statusRotation = 0;
        try {
            statusRotation = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return statusRotation;
    }

    /**
     * Returns a DateUtils flag, not a boolean, meant to be ORed into formatDateTime flags.
     */
    public static int getSystemHourFormat(Context context) {
        return DateFormat.is24HourFormat(context) ? DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_12HOUR;
    }

    /**
     * Returns the number of lines of the text wrapped at the given width, and its line height.
     */
    public static Size getTextHeight(String text, float width, float textSize) {
        // Counts wrapped lines by asking breakText how many characters fit in width starting at
        // pos, so empty text gives 0 lines. Example: 25 characters with 10 fitting per line moves
        // pos to 10, 20 and then 25, counting 3 lines.
        TextPaint textPaint = new TextPaint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        int pos = 0;
        int len = text.length();
        int lines = 0;
        while (pos <= (len - 1)) {
            pos += textPaint.breakText(text, pos, len, true, width, null);
            lines += 1;
        }

        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, len, bounds);
        int height =  bounds.height();
        // The measured ink height is raised to at least 1.2 times the text size plus one pixel, so
        // short glyphs still get a full line height. Example: textSize 20 with a bounds height of
        // 15 gives (int)24.0 + 1 = 25.
        if (height < textSize * 1.2) {
            height = (int)(textSize * 1.2) + 1;
        }
        return new Size(lines, height);
    }

    /**
     * Reads versionCode of this app's own package. The fallback is returned only when
     * PackageManager cannot find that package.
     */
    public static int getVersionCode(Context context, int versionCodeIfException) {
        try {
            String pkgName = context.getPackageName();
            return context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return versionCodeIfException;
        }
    }

    public static String getVersionName(Context context, String versionNameIfException) {
        try {
            String pkgName = context.getPackageName();
            return context.getPackageManager().getPackageInfo(pkgName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return versionNameIfException;
        }
    }

    /**
     * to return the week name of the given day (Calendar.SUNDAY to Calendar.SATURDAY)
     */
    public static String getWeekName(int day) {
        // getWeekdays() is indexed directly by the Calendar constants, SUNDAY being 1 and SATURDAY
        // 7. Names follow the default locale, and any day outside that range gives null.
        String[] mDays;
        if (day >= Calendar.SUNDAY && day <= Calendar.SATURDAY) {
            DateFormatSymbols symbols = DateFormatSymbols.getInstance();
            mDays = symbols.getWeekdays();
            return mDays[day];
        }
        return null;
    }

    /**
     * Returns {width, height} in pixels for the current orientation, so the two values swap when
     * the device rotates.
     */
    public static int[] getWidthAndHeight(Context context) {
        Point outSize = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getSize(outSize);
        return new int[]{outSize.x, outSize.y};
    }

    /**
     * Go to market for assigned package name.
     */
    public static void goToMarket(Context context, String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // Try to support Samsung market.
            String brand = Build.BRAND;
            if (!TextUtils.isEmpty(brand) && brand.contains("samsung")) {
                goToSamsungappsMarket(context, packageName);
            }
        }
    }

    /**
     * Go to samsungapps market to download the specific apps by packageName.
     */
    public static void goToSamsungappsMarket(Context context,
                                             String packageName) {
        // Targets the Samsung Apps main activity by explicit class name, with a web details URI as
        // data. When that app is absent, the ActivityNotFoundException is printed and nothing
        // opens.
        Uri uri = Uri
                .parse("http://www.samsungapps.com/appquery/appDetail.as?appId="
                        + packageName);
        Intent intent = new Intent();
        intent.setClassName("com.sec.android.app.samsungapps",
                "com.sec.android.app.samsungapps.Main");
        intent.setData(uri);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Return whether the device has the phone hardware.
     */
    public static boolean hasTelephony(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Hide SoftKeyBoard
     */
    public static void hideSoftKeyboard(Context context, View view) {
        // A null context or view does nothing. HIDE_NOT_ALWAYS hides the keyboard unless it was
        // shown with the forced flag.
        if (context == null || view == null) {
            return;
        }
        Log.d(logTag, "hideSoftKeyboard()");
        InputMethodManager manager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Reads the stream to its end in 1 KB chunks, closes it, then decodes the bytes with the
     * platform default charset. If a read throws, the stream is left open.
     */
    public static String inputStream2String(InputStream in) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            int len = in.read(buffer);
            if (len == -1) {
                break;
            }
            output.write(buffer, 0, len);
        }
        in.close();
        return output.toString();
    }

    /**
     * Finds this process in the running-process list by pid and reports whether its name ends with
     * :acra. If the pid is not listed, the result is false.
     */
    public static boolean isACRAService(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo processInfo = null;
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                processInfo = info;
                break;
            }
        }

        if (processInfo == null) {
            return false;
        }

        processName = processInfo.processName;
        if (!TextUtils.isEmpty(processName) && processName.endsWith(":acra") ) {
            return true;
        }

        return false;
    }

    /**
     * Null, finishing and destroyed activities all return true, so callers can use this as a guard
     * before touching UI.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return true;
        }
        return false;
    }

    /**
     * Compares className, a fully qualified name, with the base activity of up to 30 running
     * tasks. On newer platforms getRunningTasks reports only the caller's own tasks. An exception
     * leaves the list null and the result false.
     */
    public static boolean isActivityExisting(Context cxt, String className) {
        ActivityManager manager = (ActivityManager) cxt
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskList = null;
        try {
            runningTaskList = manager.getRunningTasks(30);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (runningTaskList != null && runningTaskList.size() > 0) {
            for (ActivityManager.RunningTaskInfo info : runningTaskList) {
                ComponentName baseActivity = info.baseActivity;

                String name = baseActivity.getClassName();
                if (name.equals(className)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True from API 11; the same test as isHoneycomb.
     */
    public static boolean isAndroid3AndAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isAndroidL() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAppInBackground() {
        return Foreground.get().isBackground();
    }

    /**
     * An empty name, or a package that PackageManager cannot find, gives false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return info != null;
    }

    /**
     * True only in MODE_IN_COMMUNICATION when no A2DP Bluetooth, speakerphone or wired headset is
     * active. Any other audio mode returns false at once.
     */
    @SuppressWarnings("deprecation")
    public static boolean isAudioRouteToEarpiece(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
            return false;
        }
        return !audioManager.isBluetoothA2dpOn() &&
                !audioManager.isSpeakerphoneOn() &&
                !audioManager.isWiredHeadsetOn();
    }

    /**
     * A maxSize of 0 means unlimited, and with no file entry options configured every size is
     * accepted. Example: a maxSize of 10,485,760 accepts a 10,485,760-byte file and rejects a file
     * one byte larger.
     */
    @SuppressWarnings("deprecation")
    public static boolean isContentSizeAccepted(ChatContent content) {
        AddFileEntryOptions addFileEntryOption = MXUIFeatureConfig.getFileEntryOptions();
        if (addFileEntryOption != null) {
            long maxSize = addFileEntryOption.getMaxFileSize();
            Log.i(logTag, "isContentSizeAccepted: maxSize={}, actual={}", maxSize, content.getSize());
            return (maxSize == 0 || content.getSize() <= maxSize);
        }
        return true;
    }

    /**
     * With no options or a null allowed-type list, everything passes. Otherwise the extension must
     * equal one listed entry ignoring case, so an empty list, or content with no extension, is
     * rejected.
     */
    public static boolean isContentTypeAccepted(ChatContent content) {
        AddFileEntryOptions addFileEntryOption = MXUIFeatureConfig.getFileEntryOptions();
        if (addFileEntryOption != null) {
            List<String> exts = addFileEntryOption.getAllowedFileTypes();
            String ext = content.getExtension();
            Log.i(logTag, "isContentTypeAccepted: allowedTypes={}, actual={}", exts, ext);
            if (exts != null) {
                for (String type : exts) {
                    if (ext != null && ext.equalsIgnoreCase(type)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a boolean indicating whether the device is using dark theme.
     *
     * @param context The context.
     * @return Whether the device is using dark theme.
     */
    public static boolean isDarkMode(Context context) {
        // An explicit app-wide AppCompat night mode decides first. For follow-system or any other
        // default, the night bits of the current configuration decide.
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
            return false;
        } else if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            return true;
        } else {
            int flags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            return flags == Configuration.UI_MODE_NIGHT_YES;
        }
    }

    /**
     * Only bounds are decoded, so no pixels are allocated. A resource that BitmapFactory cannot
     * decode as a bitmap, such as a vector or a color, leaves outWidth and outHeight at -1 and
     * counts as a placeholder, as does an image only 1 pixel wide or high.
     */
    public static boolean isDrawablePlaceholder(Context context, int drawable) {
        // 通过resId来获取宽高信息,如果是占位，宽高是-1
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), drawable, options);
        return options.outWidth <=1 || options.outHeight <= 1;
    }

    /**
     * The decision rests on the MIME type MimeUtil gives for the path, not on file contents. An
     * empty path returns false.
     */
    public static boolean isGif(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        String mimeType = MimeUtil.getMimeType(path);
        if (StringUtils.equals("image/gif", mimeType)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Counts only activities that match with the default category.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<?> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static boolean isJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Reads a boolean resource, so the answer follows the resource qualifiers of the current
     * configuration. A null context gives false.
     */
    public static final boolean isLandscape(Context context) {
        if (context == null) {
            return false;
        }

        return context.getResources().getBoolean(R.bool.is_landscape);
    }

    /**
     * Return whether the network is available
     */
    public static boolean isNetworkAvailable(Context context) {
        // Only an active network in the CONNECTED state counts; connecting or suspended states
        // return false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return false;
        }
        return activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Defined as "not a tablet", so the force-tablet option makes every device a non-phone. A null
     * context gives false here and in isTablet alike, so both can be false together.
     */
    public static final boolean isPhone(Context context) {
        if (context == null) {
            return false;
        }

        return !AndroidUtils.isTablet(context);
    }

    /**
     * Return whether the device is in phone call.
     */
    @SuppressWarnings("deprecation")
    public static boolean isPhoneInUse(Context context) {
        // Call state stays IDLE unless it is read. On Android 12 and above, reading needs
        // READ_PHONE_STATE, so without that permission a device in a call still reports false.
        // Both ringing and off-hook count as in use.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        int callState = TelephonyManager.CALL_STATE_IDLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (PermissionHelper.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                callState = tm.getCallStateForSubscription();
            } else {
                Log.i(logTag, "has no permission READ_PHONE_STATE ");
            }
        } else {
            callState = tm.getCallState();
        }
        return callState == TelephonyManager.CALL_STATE_OFFHOOK
                || callState == TelephonyManager.CALL_STATE_RINGING;
    }

    /**
     * Resource-based like isLandscape, and a null context gives false.
     */
    public static final boolean isPortrait(Context context) {
        if (context == null) {
            return false;
        }

        return context.getResources().getBoolean(R.bool.is_portrait);
    }

    /**
     * Looks up this process by pid and reports whether its name ends in :remote, :keep or
     * :channel. The search stops at the matching pid even when the name does not match.
     */
    public static boolean isRemoteService(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
                if (info.pid == pid) {
                    processName = info.processName;
                    if (!TextUtils.isEmpty(processName) && (processName.endsWith(":remote") ||
                            processName.endsWith(":keep") || processName.endsWith(":channel"))) {
                        return true;
                    }

                    break;
                }
            }
        }

        return false;
    }

    /**
     * Scans up to 30 running services for MXRemoteNotificationService by class name. An empty list
     * returns false before the loop.
     */
    public static boolean isRemoteServiceRunning(Context cxt) {

        ActivityManager manager = (ActivityManager) cxt
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServiceList = manager.getRunningServices(30);
        if (runningServiceList.size() <= 0) {
            return false;
        }

        for (ActivityManager.RunningServiceInfo info : runningServiceList) {
            ComponentName baseService = info.service;
            String name = baseService.getClassName();
            if (name.equals(MXRemoteNotificationService.class.getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only the normal ringer mode counts; silent and vibrate give false.
     */
    public static boolean isRingerOn(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = am.getRingerMode();
        Log.d(logTag, "isRingerOn(), ringerMode={}", ringerMode);
        return ringerMode == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Reads the same setting as getRotationSatus and is true only for the value 1; a missing
     * setting gives false.
     */
    public static boolean isRotationOn(Context context) {
        int accelerometerOn = 0;
        try {
            accelerometerOn = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return accelerometerOn == 1;
    }

    /**
     * Same lookup as getBoolean with the fixed name enable_site_name, but resolved against the
     * given context's package.
     */
    public static boolean isSiteNameEnabled(Context context) {
        int id = context.getResources().getIdentifier("enable_site_name", "bool", context.getPackageName());
        if (id != 0) {
            return Flaggr.getInstance().isEnabled(id);
        }
        return false;
    }

    /**
     * Before Android M, the overlay permission needs no runtime grant, so the check is skipped and
     * the result is true.
     */
    public static boolean isSystemAlertPermissionGranted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static final boolean isTablet(Context context) {
        if (context == null) {
            return false;
        }
        // The customizer's force-tablet switch overrides the resource value.
        if (MXUICustomizer.isForceTablet()) {
            return true;
        }
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * Two panes need a tablet, forced or real, plus the is_two_panes resource set to true.
     */
    public static final boolean isTwoPaneMode(Context context) {
        if (context == null) {
            return false;
        }
        return isTablet(context)
                && context.getResources().getBoolean(R.bool.is_two_panes);
    }

    /**
     * Compares thread ids rather than Looper instances, and logs both ids on every call.
     */
    public static boolean isUIThread() {
        long currentThreadId = Thread.currentThread().getId();
        long mainThreadId = Looper.getMainLooper().getThread().getId();
        Log.d(logTag, "isUIThread currentThreadId={}, mainThreadId={}", currentThreadId, mainThreadId);
        return currentThreadId == mainThreadId;
    }

    public static boolean isValidDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.matches("^(http:\\/\\/www\\.|https:\\/\\/www\\.|http:\\/\\/|https:\\/\\/)?[a-z0-9]+([\\-\\.]{1}[a-z0-9]+)*\\.[a-z]{2,}(:[0-9]{1,5})?(\\/.*)?$");
    }

    /**
     * Only vibrate mode counts; normal and silent give false.
     */
    public static boolean isVibrateOn(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = am.getRingerMode();
        Log.d(logTag, "isVibrateOn(), ringerMode={}", ringerMode);
        return ringerMode == AudioManager.RINGER_MODE_VIBRATE;
    }

    /**
     * Asks specifically about the Wi-Fi network type through the application context. If the
     * platform reports no Wi-Fi info, the result is false.
     */
    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationDelegate.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo != null) {
            return wifiNetworkInfo.isConnected();
        }
        return false;
    }

    /**
     * Rewrites the system auto-rotate setting: flag true turns it off and flag false turns it on,
     * each only from the opposite state; otherwise the current value is written back unchanged.
     * Observers of that setting's URI are notified afterwards. Example: status 1 with flag true
     * writes 0. Writing system settings needs the WRITE_SETTINGS grant.
     */
    public static void lockRotationUtils(Context context, boolean flag) {
        int status = getRotationSatus(context);
        Uri uri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
        if (status == 1 && flag) {
            status = 0;
        } else if (status == 0 && !flag) {
            status = 1;
        }

        android.provider.Settings.System.putInt(context.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, status);
        context.getContentResolver().notifyChange(uri, null);
    }

    /**
     * With flag true and no requested orientation (-1, unspecified), it remembers -1 and pins the
     * current orientation while still allowing the sensor to flip within it. With flag false, the
     * remembered value is restored.
     */
    @SuppressWarnings("deprecation")
    public static void lockScreenRotation(boolean flag, Activity activity) {
        if (activity == null) {
            return;
        }
        int orientation = activity.getResources().getConfiguration().orientation;
        if (flag) {
            if (activity.getRequestedOrientation() == -1) {
                savedOrientation = activity.getRequestedOrientation();
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            } else {
                // An activity that already requests an orientation keeps it; recording that value
                // makes the later unlock leave it unchanged.
                savedOrientation = activity.getRequestedOrientation();
            }
        } else {
            // Before any lock, savedOrientation is -1, so unlocking sets the unspecified
            // orientation.
            activity.setRequestedOrientation(savedOrientation);
        }
    }

    /**
     * 匹配字符串
     */
    public static boolean match(String text, String pattern) {
        // Case-insensitive any-word match: the pattern is split on spaces, and one token found
        // anywhere in the text is enough. Empty text never matches, an empty pattern matches any
        // non-empty text, and a pattern made only of spaces yields no tokens and gives false.
        // Example: text Project Plan with pattern xyz plan matches on plan.
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        if (TextUtils.isEmpty(pattern)) {
            return true;
        }

        text = text.toLowerCase(Locale.ENGLISH);
        pattern = pattern.toLowerCase(Locale.ENGLISH);

        StringTokenizer tokenizer = new StringTokenizer(pattern, " ");
        while (tokenizer.hasMoreTokens()) {
            String nextToken = tokenizer.nextToken();
            if (text.contains(nextToken)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the URI and reads its EXIF rotation. Open or parse failures are logged and give 0.
     */
    public static int readPictureDegree(Context context, Uri imgUri) {
        int degree = 0;
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(imgUri);
            ExifInterface exifInterface = new ExifInterface(inputStream);
            degree = readPictureDegree(exifInterface);
        } catch (IOException e) {
            Log.e(logTag, "Error when read piacture", e);
        }
        return degree;
    }

    /**
     * Does nothing for a null fragment, before Android M, or when overlay drawing is already
     * allowed. Otherwise it opens the overlay permission screen for this package, and the result
     * comes back to the fragment's onActivityResult with request code 109. Any exception while
     * starting the screen is only logged.
     */
    public static void requestSystemAlertPermission(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if (isAndroidM()) {
            try {
                if (!Settings.canDrawOverlays(fragment.getContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + ApplicationDelegate.getPackageName()));
                    fragment.startActivityForResult(intent, 109);
                }
            } catch (Exception e) {
                Log.e(logTag, "Error call SYSTEM_ALERT_WINDOW activity", e);
            }
        }
    }

    /**
     * Returns a rotated copy and recycles the input, or returns the input itself when the copy
     * fails with OutOfMemoryError; either way, callers must use only the return value afterwards.
     * Filtering smooths rotations that are not right angles. Example: a 100 by 50 bitmap rotated
     * by 90 comes back 50 by 100.
     */
    public static Bitmap rotateImage(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        //set image rotate angle
        matrix.postRotate(angle);
        Bitmap resizedBitmap = null;
        try {
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError err) {
            //this err happen, will return the original bitmap
        }
        if (resizedBitmap == null) {
            resizedBitmap = bitmap;
        }
        // createBitmap may return the source object itself, for example at angle 0, and this
        // identity check keeps it from being recycled.
        if (bitmap != resizedBitmap) {
            //make sure that system will recycle the old one bitmap
            bitmap.recycle();
        }

        return resizedBitmap;
    }

    /**
     * Writes lossless PNG, for which quality 100 makes no difference, and recycles the bitmap in
     * finally even when the file cannot be opened, so the caller must not use the bitmap again.
     */
    public static void saveBitmapToPng(Bitmap bitmap, File file) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            Log.e(logTag, "initResources: File not found.", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    //we don't handle this exception, there is nothing we can do
                }
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * StateListDrawable picks the first matching state, so the pressed entry must come before the
     * empty catch-all, or pressDrawable would never show.
     */
    public static StateListDrawable selectorBackgroundDrawable(Drawable normalDrawable, Drawable pressDrawable) {

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);

        drawable.addState(new int[]{}, normalDrawable);

        return drawable;
    }

    /**
     * The two int arguments are used directly as color values, not resolved as resources. The
     * pressed state comes first for the same first-match reason as in selectorBackgroundDrawable.
     */
    public static ColorStateList selectorText(Context context, int normalId, int pressId) {
        int[][] states = new int[2][1];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{};
        int[] colors = new int[]{pressId, normalId};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        return colorStateList;
    }

    /**
     * Share a text to other app, such as IM/Message/email/evernote
     */
    public static void shareText(final Context context, String content) {
        // Wraps a plain-text ACTION_SEND in a chooser titled with the Share string, so the user
        // always picks the target app.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("text/plain");

        context.startActivity(Intent.createChooser(intent, ApplicationDelegate.getString(R.string.Share)));
    }

    /**
     * A zero resource id skips the title, message or button it stands for, so 0 for negativeResId
     * gives a one-button dialog.
     */
    public static void showBrandingDialog(Context context,
                                          int titleResId,
                                          int msgResId,
                                          int positiveResId,
                                          DialogInterface.OnClickListener positiveListener,
                                          int negativeResId,
                                          DialogInterface.OnClickListener negativeListener,
                                          boolean cancelable) {
        BrandingAlertDialog.Builder alertBuilder = new BrandingAlertDialog.Builder(context);



        if (titleResId != 0) {
            alertBuilder.setTitle(titleResId);
        }

        if (msgResId != 0) {
            alertBuilder.setMessage(msgResId);
        }

        if (positiveResId != 0) {
            alertBuilder.setPositiveButton(positiveResId, positiveListener);
        }

        if (negativeResId != 0) {
            alertBuilder.setNegativeButton(negativeResId, negativeListener);
        }

        alertBuilder.setCancelable(cancelable);

        alertBuilder.show();
    }

    /**
     * isNetConnectErr chooses the no-connection title and message; otherwise the generic
     * something-went-wrong pair is used. The dialog cannot be cancelled, so it closes only through
     * Retry or Dismiss.
     */
    public static void showCommonDialogWithRetry(Context context, boolean isNetConnectErr,
                                                 DialogInterface.OnClickListener retry, DialogInterface.OnClickListener dismiss) {
        new BrandingAlertDialog.Builder(context)
                .setTitle(context.getString(isNetConnectErr ? R.string.No_Internet_Connection : R.string.Something_went_wrong))
                .setMessage(context.getString(isNetConnectErr ? R.string.Please_try_again_once_you_have_a_network_connection : R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue))
                .setNegativeButton(R.string.Dismiss, dismiss)
                .setPositiveButton(R.string.Retry, retry)
                .setCancelable(false)
                .show();
    }

    /**
     * Shows the picker through whichever DialogFragment base it extends. A framework
     * DialogFragment uses the activity's platform fragment manager. An androidx one has its show
     * method found by reflection and called with the support fragment manager. Reflection failures
     * are only printed, so in that case the picker does not appear.
     */
    public static void showDatePickerDlg(AppCompatActivity activity, DatePickerDialog dlg, String tag) {
        if (activity == null) {
            Log.w(logTag, "showDatePickerDlg: invalid activity!");
            return;
        }
        if (dlg instanceof DialogFragment) {
            dlg.show(activity.getFragmentManager(), tag);
        } else {
            try {
                Class clazz = Class.forName("androidx.fragment.app.DialogFragment");
                if (clazz.isInstance(dlg)) {
                    Method m = clazz.getDeclaredMethod("show", Class.forName("androidx.fragment.app.FragmentManager"), String.class);
                    m.invoke(dlg, activity.getSupportFragmentManager(), tag);
                } else {
                    Log.w(logTag, "showDatePickerDlg: unknown class={}", dlg);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One non-cancelable Dismiss button with a null click listener and no negative button, because
     * 0 is passed for its id.
     */
    public static void showNoNetworkBrandingDialog(Context context, DialogInterface.OnClickListener positiveListener) {
        showBrandingDialog(context,
                R.string.No_Internet_Connection, R.string.Please_try_again_once_you_have_a_network_connection,
                R.string.Dismiss,
                null,
                0,
                null,
                false);
    }

    /**
     * The OK alert reports back through the given listener, unlike the branding variant.
     */
    public static void showNoNetworkDialog(Context context, MXAlertDialog.OnAlertDialogListener listener) {
        MXAlertDialog.showAlert(context,
                context.getString(R.string.No_Internet_Connection),
                context.getString(R.string.Please_try_again_once_you_have_a_network_connection),
                R.string.OK, listener);
    }

    /**
     * The message names the folder and the binder when the target folder has a name, otherwise
     * only the binder. OK runs listener and Cancel only closes; back presses and outside taps
     * cannot dismiss it.
     */
    public static void showShareFileWarningDialog(Context context,
                                                  UserBinder binder, BinderFolder targetfolder, DialogInterface.OnClickListener listener) {

        BrandingAlertDialog.Builder alertBuilder = new BrandingAlertDialog.Builder(context);

        String binderTitle = BinderUtil.getDisplayTitle(binder);
        String targetFolderName = targetfolder != null ? targetfolder.getName() : null;
        String message = TextUtils.isEmpty(targetFolderName)
                ? context.getResources().getString(R.string.The_selected_items_will_be_added_to_x, binderTitle)
                : context.getResources().getString(R.string.The_selected_items_will_be_added_to_x_in_y, targetFolderName, binderTitle);

        alertBuilder.setTitle(R.string.Save_files).setMessage(message).setPositiveButton(R.string.OK, listener).setNegativeButton(R.string.Cancel, null);
        alertBuilder.setCancelable(false);

        alertBuilder.show();
    }

    /**
     * Show SoftKeyBoard
     */
    public static void showSoftKeyboard(Context context, View view) {
        // Flag 1 is SHOW_IMPLICIT. The view should hold focus for the request to take effect. A
        // null context or view does nothing.
        if (context == null || view == null) {
            return;
        }

        InputMethodManager manager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, 1);
    }

    /**
     * show soft input for Activity.
     *
     * @param activity Activity
     */
    public static void showSoftKeyboard(@Nullable Activity activity) {
        // Sets the window's soft-input mode so the keyboard is requested when the window gains
        // focus, rather than shown at once.
        if (activity != null) {
            Window window = activity.getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * One non-cancelable OK button with a null click listener, mirroring
     * showNoNetworkBrandingDialog with the generic error text.
     */
    public static void showSomethingWrongBrandingDialog(Context context, DialogInterface.OnClickListener positiveListener) {
        showBrandingDialog(context,
                R.string.Something_went_wrong, R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue,
                R.string.OK,
                null,
                0,
                null,
                false);
    }

    public static void showSomethingWrongDialog(Context context, MXAlertDialog.OnAlertDialogListener listener) {
        MXAlertDialog.showAlert(context,
                context.getString(R.string.Something_went_wrong),
                context.getString(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue),
                R.string.OK, listener);
    }

    /**
     * Same dispatch as showDatePickerDlg. The framework case uses the host activity's platform
     * fragment manager, and the androidx case uses the fragment manager this fragment is attached
     * to.
     */
    public static void showTimePickerDlg(Fragment fragment, TimePickerDialog dlg, String tag) {
        if (fragment == null) {
            Log.w(logTag, "showTimePickerDlg: invalid fragment!");
            return;
        }
        if (dlg instanceof DialogFragment) {
            dlg.show(fragment.getActivity().getFragmentManager(), tag);
        } else {
            try {
                Class clazz = Class.forName("androidx.fragment.app.DialogFragment");
                if (clazz.isInstance(dlg)) {
                    Method m = clazz.getDeclaredMethod("show", Class.forName("androidx.fragment.app.FragmentManager"), String.class);
                    m.invoke(dlg, fragment.getFragmentManager(), tag);
                } else {
                    Log.w(logTag, "showTimePickerDlg: unknown class={}", dlg);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public static void showUploadFileErrorDialog(Context context, int errorCode, String displayErrMsg) {
        // Codes 150, 160 and 170 open the app-wide cloud storage dialog with the user's cloud
        // maximum. 2040 and 2050 show alerts with their own strings, and every other code shows a
        // short toast.
        switch (errorCode) {
            // cloud storage limit errors
            case 150:
            case 160:
            case 170:
                ApplicationDelegate app = ApplicationDelegate.getInstance();
                app.showMaxCloudStorageDialog(UserCapUtil.getUserCloudMax());
                break;
            case 2040:
                MXAlertDialog.showAlert(context, context.getString(R.string.malware_detected), null);
                break;
            case 2050:
                MXAlertDialog.showAlert(context, context.getString(R.string.file_not_support), null);
                break;
            default:
                Toast.makeText(context, R.string.Unable_to_access_files, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * The wrapped drawable is mutated so the tint does not spread to other drawables sharing the
     * same constant state, such as other uses of the same resource. Callers must use the returned
     * wrapper, not the argument.
     */
    public static Drawable tint(@Nullable Drawable drawable, @ColorInt int color) {
        if (drawable == null) { return null; }
        drawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    /**
     * Draws the drawable at its intrinsic size onto a new bitmap, using ARGB_8888 when it may have
     * transparency and RGB_565 when it is opaque. A drawable with no intrinsic size reports -1,
     * and createBitmap then throws.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE
                        ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Recursively detaches background callbacks and image drawables so the view tree stops
     * referencing them, and empties each ViewGroup after its children are processed. AdapterView
     * is left out of the recursion because its removeAllViews throws
     * UnsupportedOperationException.
     */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }

        if (view instanceof AdapterView<?> != true && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * When the binder SDK is not connected, shows the same no-connection alert as
     * checkDeviceNetwork, so the user sees network wording even when only the SDK link is down.
     */
    @SuppressWarnings("deprecation")
    private static boolean checkBizConnection(Context context) {
        boolean hasConnected = SdkFactory.getBinderSdk().getConnectionState() == MxBinderSdk.ConnectionState.CONNECTED;
        if (!hasConnected) {
            Log.e(logTag, "checkBizConnection hasConnected = false");
            MXAlertDialog.showAlert(context, context.getString(R.string.No_Internet_Connection),
                    context.getString(R.string.Please_try_again_once_you_have_a_network_connection),
                    R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                        @Override
                        public void onCancelled() {

                        }
                    });
        }

        return hasConnected;
    }

    /**
     * Fields are zero-padded to two digits, and hours appear only when positive. Larger values
     * widen the field, so 125 hours gives 125:00:00.
     */
    public static String formatClipTime(long hour, long mint, long sec) {
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, mint, sec);
        } else {
            return String.format("%02d:%02d", mint, sec);
        }
    }

    /**
     * Compares year, month and day of month in the default time zone: the given day minus one must
     * equal today's day within the same year and month.
     */
    @SuppressWarnings("deprecation")
    private static boolean isTomorrow(long time) {
        Time d = new Time();
        d.set(time);

        int year = d.year;
        int month = d.month;
        int day = d.monthDay;

        d.setToNow();
        return (year == d.year && month == d.month && (day - 1) == d.monthDay);
    }

    /**
     * Same field comparison as isTomorrow, with the given day plus one equal to today's day.
     */
    @SuppressWarnings("deprecation")
    private static boolean isYesterday(long time) {
        Time d = new Time();
        d.set(time);

        int year = d.year;
        int month = d.month;
        int day = d.monthDay;

        d.setToNow();
        return (year == d.year && month == d.month && (day + 1) == d.monthDay);
    }

    /**
     * Show a non-cancelable branding dialog; empty title or message and zero button ids are skipped.
     */
    public static void showBrandingDialog(Context context,
                                          String title,
                                          String message,
                                          int resPositiveId,
                                          DialogInterface.OnClickListener listener,
                                          int resNegativeId,
                                          DialogInterface.OnClickListener negativeListener) {
        final BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (resPositiveId != 0) {
            builder.setPositiveButton(resPositiveId, listener);
        }
        if (resNegativeId != 0) {
            builder.setNegativeButton(resNegativeId, negativeListener);
        }
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Labels are the string resources held in ops' values, and item ids are ops' keys, both in the
     * SparseIntArray's ascending key order. The row whose id equals selectedId is drawn in
     * mxColorDanger, and every other row is black. Example: ops {2: a, 1: b} with selectedId 2
     * lists b then a and colors a.
     */
    public static ArrayAdapter<String> createArrayAdapter(final Context context, SparseIntArray ops, final int selectedId) {
        final int size = ops.size();
        // Keys are copied into a final array so the anonymous adapter can map a position to its
        // id. Positions line up because labels are added below in the same index order.
        final int[] ids = new int[size];
        for (int i=0; i<size; i++) {
            ids[i] = ops.keyAt(i);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1) {
            @Override
            public long getItemId(int position) {
                return ids[position];
            }

            @Override
            public View getView(int index, View convertView, ViewGroup parent) {
                View v = super.getView(index, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                if (selectedId == getItemId(index)) {
                    tv.setTextColor(ApplicationDelegate.getColor(R.color.mxColorDanger));
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return v;
            }
        };
        for (int i=0; i<size; i++) {
            adapter.add(context.getString(ops.valueAt(i)));
        }
        return adapter;
    }

    /**
     * Unlike the color overload, this one does not call mutate(). A null tint list clears the
     * tint.
     */
    public static Drawable tint(@Nullable Drawable drawable, @Nullable ColorStateList tint) {
        if (drawable == null) { return null; }
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable, tint);
        return drawable;
    }

    /**
     * Same as the SparseIntArray version, except the labels are the given strings and every row is
     * black.
     */
    public static ArrayAdapter<String> createArrayAdapter(final Context context, SparseArray<String> ops) {
        final int size = ops.size();
        final int[] ids = new int[size];
        for (int i=0; i<size; i++) {
            ids[i] = ops.keyAt(i);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1) {
            @Override
            public long getItemId(int position) {
                return ids[position];
            }

            @Override
            public View getView(int index, View convertView, ViewGroup parent) {
                View v = super.getView(index, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                tv.setTextColor(Color.BLACK);
                return v;
            }
        };
        for (int i=0; i<size; i++) {
            adapter.add(ops.valueAt(i));
        }
        return adapter;
    }

    /**
     * Fragment variant of showDatePickerDlg. The framework case uses the host activity's platform
     * fragment manager, and the androidx case uses the fragment's own fragment manager.
     */
    public static void showDatePickerDlg(Fragment fragment, DatePickerDialog dlg, String tag) {
        if (fragment == null) {
            Log.w(logTag, "showDatePickerDlg: invalid fragment!");
            return;
        }
        if (dlg instanceof DialogFragment) {
            dlg.show(fragment.getActivity().getFragmentManager(), tag);
        } else {
            try {
                Class clazz = Class.forName("androidx.fragment.app.DialogFragment");
                if (clazz.isInstance(dlg)) {
                    Method m = clazz.getDeclaredMethod("show", Class.forName("androidx.fragment.app.FragmentManager"), String.class);
                    m.invoke(dlg, fragment.getFragmentManager(), tag);
                } else {
                    Log.w(logTag, "showDatePickerDlg: unknown class={}", dlg);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Path variant of saveBitmapToPng, with the same rule that the bitmap is always recycled
     * afterwards.
     */
    public static void saveBitmapToPng(Bitmap bitmap, String path) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            Log.e(logTag, "initResources: File not found.", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    //we don't handle this exception, there is nothing we can do
                }
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Reads EXIF orientation from a file path; an unreadable file is logged and gives 0.
     */
    public static int readPictureDegree(String imgPath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imgPath);
            degree = readPictureDegree(exifInterface);
        } catch (IOException e) {
            Log.e(logTag, "Error when read piacture", e);
        }
        return degree;
    }

    /**
     * Maps the three pure-rotation EXIF orientations to 90, 180 or 270 degrees. Normal, missing
     * and mirrored orientations all give 0, so flips are not reported. The result can be passed to
     * rotateImage.
     */
    public static int readPictureDegree(ExifInterface exifInterface) {
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degree = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
        }
        return degree;
    }

    /**
     * Callback for checkDeviceNetworkWithRetry; onRetry runs, through a posted Handler task, after
     * the user taps Retry.
     */
    public interface OnAlertDialogListener {
        void onRetry();
    }
}
