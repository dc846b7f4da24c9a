/*
 * Static helpers for the app layer. They close the SDK's own activities, choose greeting and
 * welcome texts, and detect MIUI systems. They also validate E.164 phone numbers, open help and
 * policy pages in the in-app browser, and set borders and dividers on a stack of
 * MXCommonItemLayout rows. The helpers are independent of each other. The only shared static state
 * is the build properties and the cached result used by isMIUI.
 */
package com.belrazo.mepsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.belrazo.binder.model.interactor.MxTag;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.util.MXActivityLifeCycleMonitor;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.browser.BrowserActivity;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.widget.MXCommonItemLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

public class MepAppUtil {
    /**
     * Loaded from the system build.prop on the first isMIUI call below Android O, and kept
     * afterwards.
     */
    private static Properties buildProps = new Properties();
    /**
     * Null until the first isMIUI call, then holds its result for the life of the process.
     */
    private static Boolean miuiCache;

    /**
     * Finishes each tracked MXActivity except the one passed in, compared by reference; a null
     * argument finishes them all. Activities of other types are left running.
     */
    public static void finishInternalActivities(Activity flag) {
        List<Activity> allActivities = MXActivityLifeCycleMonitor.getInstance().getActivitiesList();
        if (allActivities != null && !allActivities.isEmpty()) {
            for (Activity activity : allActivities) {
                if (activity == flag) {
                    continue;
                }
                if (activity instanceof MXActivity) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Returns null when the group disables welcome messages. Internal users get the value of the
     * first tag keyed "invitation_message"; everyone else, or an internal user without that tag,
     * gets the default string resource.
     */
    public static String getWelcomeMessage() {
        if (!MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableWelcomeMessage()) {
            return null;
        }

        if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
            List<MxTag> tags = MyProfileInteractorImpl.getInstance().getTags();
            if (tags != null) {
                for (MxTag tag : tags) {
                    if ("invitation_message".equals(tag.getKey())) {
                        return tag.getValue();
                    }
                }
            }
        }

        return ApplicationDelegate.getString(R.string.Welcome_Thank_you_for_accepting_my_invitation);
    }

    /**
     * Hours 0 to 11 give morning, 12 to 16 afternoon, and 17 to 23 evening. For example, 16:59
     * gives afternoon and 17:00 gives evening.
     */
    public static String getWelcomeString() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        if (hour >= 0 && hour < 12) {
            return ApplicationDelegate.getString(R.string.Good_Morning);
        } else if (hour >= 12 && hour < 17) {
            return ApplicationDelegate.getString(R.string.Good_Afternoon);
        } else {
            return ApplicationDelegate.getString(R.string.Good_Evening);
        }
    }

    public static boolean isAppInBackground() {
        return Foreground.get().isBackground();
    }

    public static boolean isFromSplashPage(final Intent intent) {
        return (intent != null && "splash".equals(intent.getStringExtra("from_tag")));
    }

    /**
     * Below Android O this reads build.prop from the system root directory and checks for the MIUI
     * version key. From O on, it reads the same property through the hidden SystemProperties.get
     * by reflection and treats an empty value as not MIUI. Whatever the outcome, including false
     * after a failed read, it is cached.
     */
    public static boolean isMIUI() {
        if (miuiCache != null) {
            return miuiCache;
        }
        boolean is = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            FileInputStream fis = null;
            try {
                File prop = new File(Environment.getRootDirectory(), "build.prop");
                fis = new FileInputStream(prop);
                // If loading fails, the key check below still runs against whatever buildProps
                // holds.
                buildProps.load(fis);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            is = buildProps.containsKey("ro.miui.ui.version.name");
        } else {
            try {
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                Method getMethod = systemProperties.getDeclaredMethod("get", String.class);
                // The receiver is null because SystemProperties.get is static.
                String name = (String) getMethod.invoke(null, "ro.miui.ui.version.name");
                is = !TextUtils.isEmpty(name);
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                is = false;
            }
        }
        miuiCache = is;
        return is;
    }

    /**
     * Parsing with a null default region means only numbers with a leading '+' and country code
     * can parse. Any exception, including one from null input, is printed and yields false.
     */
    public static boolean isValidE164PhoneNumber(String phoneNumber) {
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(phoneNumber, null);
            return phoneUtil.isValidNumber(numberProto);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Starts the in-app browser on the help center URL from resources, with identity "default" and
     * the screenshot flag set to 1.
     */
    public static void openHelpCenter(Context context) {
        QuickLinkData data = new QuickLinkData();
        data.setIdentity("default");
        data.setShow_screenshot(1);
        data.setUrl(context.getString(R.string.help_center_link));
        context.startActivity(BrowserActivity.getStartIntent(context, data));
    }

    public static void openPrivacyPolicy(Context context) {
        QuickLinkData data = new QuickLinkData();
        data.setIdentity("default");
        data.setShow_screenshot(1);
        // Same browser setup as openHelpCenter, but the URL comes from the application delegate.
        data.setUrl(ApplicationDelegate.getInstance().getTermsOfServiceAndPrivacyPolicyUrl().toString());
        context.startActivity(BrowserActivity.getStartIntent(context, data));
    }

    /**
     * Only VISIBLE rows count. One visible row gets both top and bottom borders. With two or more,
     * the first gets a top border and a divider, middle rows get a divider without a top border,
     * and the last gets a bottom border without one. With three rows A, B, C: A gets top and
     * divider, B divider, C bottom. With no visible rows nothing changes.
     */
    public static void setMXCommonItemDivider(MXCommonItemLayout... views) {
        List<MXCommonItemLayout> visibleViews = new ArrayList<>();
        for (MXCommonItemLayout view : views) {
            if (view.getVisibility() == View.VISIBLE) {
                visibleViews.add(view);
            }
        }

        if (visibleViews.size() == 1) {
            MXCommonItemLayout view = visibleViews.get(0);
            view.showTopBorder(true);
            view.showBottomBorder(true);
        } else if (visibleViews.size() >= 2) {
            for (int i = 0; i < visibleViews.size(); i++) {
                MXCommonItemLayout view = visibleViews.get(i);
                if (i == 0) {
                    view.showTopBorder(true);
                    view.showDivider(true);
                } else if (i == visibleViews.size() - 1) {
                    view.showTopBorder(false);
                    view.showBottomBorder(true);
                } else {
                    view.showTopBorder(false);
                    view.showDivider(true);
                }
            }
        }
    }

    /**
     * The same listener handles both Continue and Cancel, so the caller must tell them apart by
     * the button argument.
     */
    public static void showEndMeetBeforeSwitchingDialog(Context context, DialogInterface.OnClickListener listener) {
        AndroidUtils.showBrandingDialog(context, R.string.title_end_current_meet,
                R.string.msg_switching_will_close_windows, R.string.Continue, listener, R.string.Cancel, listener, false);
    }

    /**
     * The empty onCancelled means the alert simply closes.
     */
    public static void showModuleUnavailableAlert(Context context) {
        MXAlertDialog.showAlert(context, context.getString(R.string.feature_unavailable),
                new MXAlertDialog.OnAlertDialogListener() {
                    @Override
                    public void onCancelled() {
                    }
                });
    }
}
