/*
 * Chooses the UI language and applies it to a Context. The chosen language is stored under
 * key_mx_language in GlobalSettings. setLocale reapplies the stored value, and setNewLocale stores
 * a new value and returns a Context whose resources use it. getAcceptLang reports the stored
 * language, or otherwise one derived from the device's first preferred locale.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.core.os.LocaleListCompat;

import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.Locale;

public class LocaleManager {

    private static Context updateResources(Context context, String language) {
        Locale locale;
        // zh-TW is a tag rather than a bare language code, so it maps to
        // Locale.TRADITIONAL_CHINESE; any other value becomes the language part of a new Locale.
        if ("zh-TW".equalsIgnoreCase(language)) {
            Log.d("LocaleManager", "updateResources: traditional chinese");
            locale = Locale.TRADITIONAL_CHINESE;
        } else {
            locale = new Locale(language);
        }
        // This changes the JVM-wide default locale, so it affects formatting across the whole
        // process and not only the returned Context.
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());

        config.setLocale(locale);

        // The result is a new Context; the one passed in keeps its old configuration, so callers
        // must use the returned value.
        context = context.createConfigurationContext(config);

        return context;
    }

    public static String getAcceptLang(Context context) {
        String language = GlobalSettings.read(context, "key_mx_language", null);
        if (!TextUtils.isEmpty(language)) {
            return language;
        }

        LocaleListCompat localeListCompat = LocaleListCompat.getAdjustedDefault();
        language = localeListCompat.get(0).getLanguage();
        // fall back to English when only the default language is to be used
        if (context.getResources()
                .getBoolean(R.bool.use_default_language) && !"en".equalsIgnoreCase(language)) {
            Log.w("LocaleManager", "getAcceptLang: the language <{}> is not supported, fallback to <en>!", language);
            return Locale.ENGLISH.getLanguage();
        }
        // for Indonesian
        if ("in".equalsIgnoreCase(language)) {
            // Java reports Indonesian with the legacy code "in", so it is rewritten to "id".
            return "id";
        }

        // Example: with nothing stored and a device list starting with zh_HK, the language is zh
        // and the region HK, which gives zh-TW; zh_CN gives plain zh.
        String region;
        region = localeListCompat.get(0).getCountry();
        Log.d("LocaleManager", "getAcceptLang: region = {}", region);
        // For Chinese, the region decides: TW, HK or MO yields zh-TW.
        if ("zh".equalsIgnoreCase(language) && ("TW".equalsIgnoreCase(region) || "HK".equalsIgnoreCase(region)
                || "MO".equalsIgnoreCase(region))) {
            return "zh-TW";
        }
        return localeListCompat.get(0).getLanguage();
    }

    public static Context setLocale(Context context) {
        return setNewLocale(context, GlobalSettings.read(context, "key_mx_language", null));
    }

    public static Context setNewLocale(Context context, String language) {
        String oldLanguage = GlobalSettings.read(context, "key_mx_language", null);
        Log.d("LocaleManager", "old language = {}, new language = {}", oldLanguage, language);
        // A null or empty language leaves both the context and the stored value untouched.
        if (TextUtils.isEmpty(language)) {
            return context;
        }

        if (!language.equals(oldLanguage)) {
            GlobalSettings.write(context, "key_mx_language", language);
        }

        return updateResources(context, language);
    }
}
