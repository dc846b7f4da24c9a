/*
 * Stand-in for a patched Restring (com.ice.restring, "hotfix" package with reset(); not served): strings set at run
 * time, per language, replace the app's string resources of the same name in every context it wraps.
 */
package com.ice.restring.hotfix;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Restring {

    /** language -> (string resource name -> text) */
    private static final Map<String, Map<String, String>> STRINGS = new HashMap<>();

    /**
     * Nothing is set up here, so strings live in STRINGS for this process only. The library's init
     * prepares a repository that by default keeps them in SharedPreferences.
     */
    public static void init(Context context) {
    }

    public static synchronized void setString(String language, String key, String value) {
        Map<String, String> strings = STRINGS.get(language);
        if (strings == null) {
            strings = new HashMap<>();
            STRINGS.put(language, strings);
        }
        strings.put(key, value);
    }

    /** Drops every string set so far: the resources show again. */
    public static synchronized void reset() {
        STRINGS.clear();
    }

    static synchronized String getString(String language, String key) {
        Map<String, String> strings = STRINGS.get(language);
        return strings != null ? strings.get(key) : null;
    }

    /**
     * Only getString and getText lookups change here. Texts that a layout sets from XML are read
     * through TypedArray and keep the resource, whereas the library also wraps the context with
     * ViewPump to rewrite those views.
     */
    public static ContextWrapper wrapContext(Context base) {
        return new RestringContextWrapper(base);
    }

    private static class RestringContextWrapper extends ContextWrapper {
        private Resources resources;

        RestringContextWrapper(Context base) {
            super(base);
        }

        @Override
        public Resources getResources() {
            if (resources == null) {
                resources = new RestringResources(super.getResources());
            }
            return resources;
        }
    }

    @SuppressWarnings("deprecation")
    private static class RestringResources extends Resources {

        RestringResources(Resources base) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        }

        private String replacement(int id) {
            try {
                return Restring.getString(Locale.getDefault().getLanguage(), getResourceEntryName(id));
            } catch (NotFoundException e) {
                return null;
            }
        }

        @Override
        public String getString(int id) throws NotFoundException {
            String value = replacement(id);
            return value != null ? value : super.getString(id);
        }

        @Override
        public String getString(int id, Object... formatArgs) throws NotFoundException {
            String value = replacement(id);
            return value != null ? String.format(getConfiguration().getLocales().get(0), value, formatArgs)
                    : super.getString(id, formatArgs);
        }

        @Override
        public CharSequence getText(int id) throws NotFoundException {
            String value = replacement(id);
            return value != null ? value : super.getText(id);
        }

        @Override
        public CharSequence getText(int id, CharSequence def) {
            String value = replacement(id);
            return value != null ? value : super.getText(id, def);
        }
    }
}
