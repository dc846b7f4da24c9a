/*
 * Resolves branding colors, color filters, a check-mark "selected" drawable and org wording for
 * the UI, all held in one lazily created singleton. A typical color getter tries sources in a
 * fixed order: an app-configured action color from FeatureConfig, then, for nav-related getters,
 * an appearance color from the chat client, then an org tag read through the BrandingInteractor
 * (dark-mode key first, then the light key), then a resource default. Tags are skipped when
 * branding is offline, or when the site name is shown and the client is not linked. initialize()
 * must run before the getters to load flags, resource defaults and previously persisted wording;
 * initializeWithISDK() then creates the interactor and refreshes the four wording maps from tags,
 * persisting them for the next start. Most getters remember their last color and rebuild a
 * ColorFilter or drawable only when that color changes.
 */
package com.belrazo.binder.ui.branding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.model.interactor.BrandingInteractor;
import com.belrazo.binder.model.interactor.BrandingInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.FeatureConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.ChatClientInternal;
import com.belrazo.sdk.appearance.AppearanceManager;
import com.belrazo.sdk.appearance.model.Appearance;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.util.ColorUtils;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgBranding {
    private static final String logTag = "OrgBranding";
    /**
     * Key under which getBrandingColor persists the last resolved branding color as a decimal int
     * string; for example, opaque red 0xFFFF0000 is written as "-65536".
     */
    public static final String PREF_KEY_BRANDING_COLOR = "PREF_KEY_BRANDING_COLOR";

    /**
     * Returned by getInternalTerm when no tag value is read; CLIENT_DEFAULT plays the same role
     * for getClientTerm.
     */
    public static final String INTERNAL_DEFAULT = "Internal";
    public static final String CLIENT_DEFAULT = "Client";

    /**
     * 0 means unset: getErrorColor then returns the danger resource color instead of this field.
     */
    private int cachedErrorColor;

    /**
     * Resource fallbacks used when no tag or override applies. They stay 0 (transparent black)
     * until initialize() fills them, so color getters called earlier fall back to 0.
     */
    private int defaultBrandingColor;
    private int defaultBrandingFgColor;
    private int defaultMeetColor;
    private int defaultMeetFgColor;
    private int defaultFavoriteColor;
    private int defaultNavFgColor;
    private int defaultMeetNavBgColor;
    private int defaultMeetNavFgColor;

    private int defaultPrimaryColor;
    /**
     * Read once in initialize(); when true, isDefaultBranding is true, and the wording loaders and
     * term getters read no tags.
     */
    private boolean offlineBrandingFlag;
    /**
     * Used by isNavCustomizeEnabled only as its last answer, after appearance colors, action color
     * and the branding tag have had their say.
     */
    private boolean navCustomizeEnabledFlag;
    /**
     * Set by cleanup so that the next loadXWording pass re-parses a tag even when it equals the
     * tag seen last time.
     */
    private boolean wordingReloadFlag;

    /**
     * A LightingColorFilter with mul 0xFF000000 zeroes each pixel's RGB (the filter ignores alpha
     * bytes) and adds the given color's RGB, so an icon is painted solid in that color while
     * keeping its own alpha. Every filter in this class uses this form. Built in the constructor,
     * so ApplicationDelegate must already have a context.
     */
    private ColorFilter disabledColorFilter =
            new LightingColorFilter(0xFF000000,
                    ContextCompat.getColor(ApplicationDelegate.getContext(),
                            R.color.mx_disable_grey_08));

    /**
     * Holds the grey resolved when the singleton was built, whereas getDefaultColor() resolves the
     * resource again on each call.
     */
    private ColorFilter defaultColorFilter =
            new LightingColorFilter(0xFF000000, getDefaultColor());

    private ColorFilter lightDefaultColorFilter =
            new LightingColorFilter(0xFF000000, getLightDefaultColor());

    /**
     * Start from the light chat-feed resources; the message background getters overwrite them with
     * the last parsed tag color, and a tag that fails to parse keeps the previous value.
     */
    private int incomingMsgBgColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_from_bg);
    private int outgoingMsgBgColor = ApplicationDelegate.getColor(R.color.mx_chat_feed_to_bg);

    /**
     * Color the current selectedDrawable was drawn with; the bitmap is redrawn only when the
     * resolved color differs from it.
     */
    private int cachedSelectedColorValue;
    private Drawable selectedDrawable;

    /**
     * Last value each plain color getter returned. Each is also that getter's parse fallback, so
     * an unparseable tag keeps the previous color instead of reverting to the default.
     */
    private int cachedBrandingColor;
    private int cachedBrandingFgColor;
    private int cachedMeetColor;
    private int cachedMeetFgColor;
    private int cachedFavoriteColor;
    private int cachedNavFgColor;
    private int cachedMeetNavBgColor;
    private int cachedMeetNavFgColor;

    /**
     * Each filter is paired with the color it was built from, and a getter creates a new
     * LightingColorFilter only when its resolved color differs. These caches are separate from the
     * int caches above, so getBrandingColor and getBrandingColorFilter track their colors
     * independently.
     */
    private int cachedBrandingColorFilterValue;
    private ColorFilter brandingColorFilter;
    private int cachedBrandingFgColorFilterValue;
    private ColorFilter brandingFgColorFilter;
    private int cachedChatActionColor;
    private ColorFilter chatActionColorFilter;

    private int cachedMeetColorFilterValue;
    private ColorFilter meetColorFilter;
    private int cachedMeetFgColorFilterValue;
    private ColorFilter meetFgColorFilter;
    private int cachedFavoriteColorFilterValue;
    private ColorFilter favoriteColorFilter;
    private int cachedNavFgColorFilterValue;
    private ColorFilter navFgColorFilter;

    private String applicationName;
    /**
     * Null until initializeWithISDK(); every tag read checks it and falls back to defaults while
     * it is null.
     */
    private BrandingInteractor brandingInteractor;


    /**
     * Raw JSON of the last tag parsed into each wording map; compared with the current tag to skip
     * re-parsing when nothing changed.
     */
    private String binderWordingTag;
    private String bindersWordingTag;
    private String meetWordingTag;
    private String meetingWordingTag;

    /**
     * Wording maps keyed by the JSON keys of the W_Binder, W_Binders, W_Meet and W_Meeting tags.
     * They are filled from local storage by initialize() and from tags by initializeWithISDK().
     */
    private Map<String, String> binderWording = new HashMap<>();
    private Map<String, String> bindersWording = new HashMap<>();
    private Map<String, String> meetWording = new HashMap<>();
    private Map<String, String> meetingWording = new HashMap<>();

    /**
     * Resets the interactor's state and empties the wording maps, but keeps the interactor
     * reference and the stored tag strings. The reload flag makes the next loader pass re-parse
     * tags even if they are unchanged.
     */
    public void cleanup() {
        if (brandingInteractor != null) {
            brandingInteractor.cleanup();
        }
        binderWording.clear();
        bindersWording.clear();
        meetWording.clear();
        meetingWording.clear();

        wordingReloadFlag = true;
    }

    /**
     * Merges the JSON object persisted under etoreKey into wording, one entry per key, without
     * clearing the map first. A missing or empty stored string leaves the map as it is. On a JSON
     * error, entries already copied stay and the rest are dropped.
     */
    private void loadWording(String etoreKey, Map<String, String> wording) {
        if (wording == null) {
            return;
        }

        String branding = ApplicationDelegate.getInstance().readOrgBrandingFromLocal(etoreKey);
        if (!TextUtils.isEmpty(branding)) {
            try {
                JSONObject jsonObject = new JSONObject(branding);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    wording.put(key, value);
                }
            } catch (JSONException e) {
                Log.e(logTag, "readWording error for key {}", etoreKey, e);
            }
        }
    }

    /**
     * Parses the W_Binder tag into binderWording when the tag is non-empty and either differs from
     * binderWordingTag or a reload is forced. It then persists the map under
     * PREF_KEY_WORDING_BINDER so loadWording can restore it on the next start. For example, a tag
     * {"en":"Workspace"} leaves the map holding only en→Workspace.
     */
    private void loadBinderWording() {
        String tagValue = null;
        // No tag is read under offline branding or before initializeWithISDK(), so tagValue stays
        // null and only the write-back step below can run.
        if (!offlineBrandingFlag && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue("W_Binder", "");
        }

        Log.d(logTag, "loadBinderWording(), tag value: {}", tagValue);
        if (!TextUtils.isEmpty(tagValue)
                && (!TextUtils.equals(tagValue, binderWordingTag) || wordingReloadFlag)) {
            binderWordingTag = tagValue;
            // Cleared before parsing so keys missing from the new tag do not survive. If the tag
            // is not a JSON object, the JSONObject constructor throws and the map stays empty,
            // which also skips the write-back.
            binderWording.clear();

            try {
                JSONObject jsonObject = new JSONObject(tagValue);
                Iterator<String> iterator = jsonObject.keys();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String value = iterator.next();
                        binderWording.put(value, jsonObject.optString(value));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // write to local
        if (!binderWording.isEmpty()) {
            // Runs even when nothing was re-parsed, so the stored copy is rewritten from the
            // current map on every call. An empty map leaves the stored copy untouched.
            JSONObject jsonObject = new JSONObject(binderWording);
            ApplicationDelegate.getInstance().writeOrgBrandingToLocal("PREF_KEY_WORDING_BINDER", jsonObject.toString());
        }
    }

    /**
     * Same rules as loadBinderWording for the W_Binders tag, bindersWording and
     * PREF_KEY_WORDING_BINDERS.
     */
    private void loadBindersWording() {
        String tagValue = null;
        if (!offlineBrandingFlag && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue( "W_Binders", "");
        }

        Log.d(logTag, "loadBindersWording(), tag value: {}", tagValue);
        if (!TextUtils.isEmpty(tagValue)
                && (!TextUtils.equals(tagValue, bindersWordingTag) || wordingReloadFlag)) {
            bindersWordingTag = tagValue;
            bindersWording.clear();

            try {
                JSONObject jsonObject = new JSONObject(tagValue);
                Iterator<String> iterator = jsonObject.keys();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String value = iterator.next();
                        bindersWording.put(value, jsonObject.optString(value));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // write to local
        if (!bindersWording.isEmpty()) {
            JSONObject jsonObject = new JSONObject(bindersWording);
            ApplicationDelegate.getInstance().writeOrgBrandingToLocal("PREF_KEY_WORDING_BINDERS", jsonObject.toString());
        }
    }

    /**
     * Same rules as loadBinderWording for the W_Meet tag, meetWording and PREF_KEY_WORDING_MEET.
     */
    private void loadMeetWording() {
        String tagValue = null;
        if (!offlineBrandingFlag && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue("W_Meet", "");
        }

        Log.d(logTag, "loadMeetWording(), tag value: {}", tagValue);
        if (!TextUtils.isEmpty(tagValue)
                && (!TextUtils.equals(tagValue, meetWordingTag) || wordingReloadFlag)) {
            meetWordingTag = tagValue;
            meetWording.clear();

            try {
                JSONObject jsonObject = new JSONObject(tagValue);
                Iterator<String> iterator = jsonObject.keys();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String value = iterator.next();
                        meetWording.put(value, jsonObject.optString(value));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // write to local
        if (!meetWording.isEmpty()) {
            JSONObject jsonObject = new JSONObject(meetWording);
            ApplicationDelegate.getInstance().writeOrgBrandingToLocal("PREF_KEY_WORDING_MEET", jsonObject.toString());
        }
    }

    /**
     * Same rules as loadBinderWording for the W_Meeting tag, meetingWording and
     * PREF_KEY_WORDING_MEETING.
     */
    private void loadMeetingWording() {
        String tagValue = null;
        if (!offlineBrandingFlag && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue("W_Meeting", "");
        }

        Log.d(logTag, "loadMeetingWording(), tag value: {}", tagValue);
        if (!TextUtils.isEmpty(tagValue)
                && (!TextUtils.equals(tagValue, meetingWordingTag) || wordingReloadFlag)) {
            meetingWordingTag = tagValue;

            meetingWording.clear();

            try {
                JSONObject jsonObject = new JSONObject(tagValue);
                Iterator<String> iterator = jsonObject.keys();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String value = iterator.next();
                        meetingWording.put(value, jsonObject.optString(value));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // write to local
        if (!meetingWording.isEmpty()) {
            JSONObject jsonObject = new JSONObject(meetingWording);
            ApplicationDelegate.getInstance().writeOrgBrandingToLocal("PREF_KEY_WORDING_MEETING", jsonObject.toString());
        }
    }

    /**
     * Called by initializeWithISDK once the interactor exists. Each loader touches only its own
     * map, stored tag and storage key.
     */
    private void loadAllWording() {
        loadBinderWording();
        loadBindersWording();
        loadMeetWording();
        loadMeetingWording();
    }

    /**
     * Called by initialize() to restore the wording saved by the tag loaders, before any tag can
     * be read. It uses the same four storage keys the loaders write.
     */
    private void loadCachedWording() {
        loadWording("PREF_KEY_WORDING_BINDER", binderWording);
        loadWording("PREF_KEY_WORDING_BINDERS", bindersWording);
        loadWording("PREF_KEY_WORDING_MEET", meetWording);
        loadWording("PREF_KEY_WORDING_MEETING", meetingWording);
    }

    /**
     * Double-checked locking. The volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock ensures only one thread constructs it. Construction runs the
     * field initializers, which resolve resource colors, so the application context must exist by
     * the first call.
     */
    public static OrgBranding getInstance() {
        if (instance == null) {
            synchronized (OrgBranding.class) {
                if (instance == null) {
                    instance = new OrgBranding();
                }
            }
        }

        return instance;
    }

    private static volatile OrgBranding instance;

    private OrgBranding() {
    }

    /**
     * True when org tags must be ignored: offline branding is on, or the site name is shown while
     * the client is not linked. For example, site name on and not linked gives true, so
     * getBrandingColor returns defaultBrandingColor.
     */
    private boolean isDefaultBranding() {
        return offlineBrandingFlag
                || (isSiteNameVisible() && !ChatClientInternal.isLinked());
    }

    /**
     * Priority: the FeatureConfig action color, returned as is without touching the cache or
     * storage; then the dark or light B_Branding_Color tag; then defaultBrandingColor. A changed
     * result is cached and written under PREF_KEY_BRANDING_COLOR, so repeated calls with the same
     * color write nothing.
     */
    public int getBrandingColor() {
        String tagValue = null;
        boolean isDarkMode = AndroidUtils.isDarkMode(ApplicationDelegate.getContext());

        // Use ActionColor(app configuration) first
        Integer actionColor = getFeatureActionColor(isDarkMode);
        if (actionColor != null) {
            return actionColor;
        }

        // The key follows the current UI mode on every call, so switching between light and dark
        // changes the result without any reset.
        String tagKey = isDarkMode ? "B_Branding_Color_Dark_Mode" : "B_Branding_Color";

        if (!isDefaultBranding() && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue(tagKey, "");

            if (isDarkMode && TextUtils.isEmpty(tagValue)) {
                // if tagValue is emtpy, we will use the tag "B_Branding_Color" as replacement in
                // dark mode
                tagValue = brandingInteractor.getTagValue("B_Branding_Color", "");
            }

            Log.d(logTag, "getBrandingColor(), tag value: {}", tagValue);
        }

        int color;
        if (TextUtils.isEmpty(tagValue)) {
            color = defaultBrandingColor;
        } else {
            // An unparseable tag returns the last cached color; for example, a tag "blu" leaves
            // cachedBrandingColor as it was.
            color = parseColorOrDefault(tagValue, cachedBrandingColor);
        }

        if (color != cachedBrandingColor) {
            cachedBrandingColor = color;

            ApplicationDelegate.getInstance().writeOrgBrandingToLocal(PREF_KEY_BRANDING_COLOR,
                    String.valueOf(cachedBrandingColor));
        }

        return cachedBrandingColor;
    }

    /**
     * Resolves the color like getBrandingColor, but persists nothing, and the action-color path
     * also updates the cache and builds the filter.
     */
    public ColorFilter getBrandingColorFilter() {
        String tagValue = null;
        boolean isDarkMode = AndroidUtils.isDarkMode(ApplicationDelegate.getContext());

        // Use ActionColor(app configuration) first
        Integer actionColor = getFeatureActionColor(isDarkMode);
        if (actionColor != null) {
            if (actionColor != cachedBrandingColorFilterValue) {
                cachedBrandingColorFilterValue = actionColor;
                brandingColorFilter = new LightingColorFilter(0xFF000000, actionColor);
            }
            return brandingColorFilter;
        }

        String tagKey = isDarkMode ? "B_Branding_Color_Dark_Mode" : "B_Branding_Color";

        if (!isDefaultBranding() && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue(tagKey, "");

            if (isDarkMode && TextUtils.isEmpty(tagValue)) {
                // if tagValue is emtpy, we will use the tag "B_Branding_Color" as replacement in
                // dark mode
                tagValue = brandingInteractor.getTagValue("B_Branding_Color", "");
            }

            Log.d(logTag, "getBrandingColorFilter(), tag value: {}", tagValue);
        }

        int color;
        if (TextUtils.isEmpty(tagValue)) {
            color = defaultBrandingColor;
        } else {
            color = parseColorOrDefault(tagValue, cachedBrandingColorFilterValue);
        }

        if (color != cachedBrandingColorFilterValue) {
            cachedBrandingColorFilterValue = color;
            brandingColorFilter = new LightingColorFilter(0xFF000000, color);
        }

        return brandingColorFilter;
    }

    /**
     * Reads only B_Branding_FgColor: there is no dark-mode key and no action color override. With
     * no tag it falls back to defaultBrandingFgColor.
     */
    public int getBrandingForegroundColor() {
        String tagValue = null;
        if (!isDefaultBranding() && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue("B_Branding_FgColor", "");
            Log.d(logTag, "getBrandingForegroundColor(), tag value: {}", tagValue);
        }

        int color;
        if (TextUtils.isEmpty(tagValue)) {
            color = defaultBrandingFgColor;
        } else {
            color = parseColorOrDefault(tagValue, cachedBrandingFgColor);
        }

        if (color != cachedBrandingFgColor) {
            cachedBrandingFgColor = color;
        }

        return cachedBrandingFgColor;
    }

    /**
     * Filter counterpart of getBrandingForegroundColor with its own cached value.
     * getNavFgColorFilter also uses it when nav customization is off.
     */
    public ColorFilter getBrandingForegroundColorFilter() {
        String tagValue = null;
        if (!isDefaultBranding() && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue("B_Branding_FgColor", "");
        }
        Log.d(logTag, "getBrandingForegroundColor(), tag value: {}", tagValue);

        int color;
        if (TextUtils.isEmpty(tagValue)) {
            color = defaultBrandingFgColor;
        } else {
            color = parseColorOrDefault(tagValue, cachedBrandingFgColorFilterValue);
        }

        if (color != cachedBrandingFgColorFilterValue) {
            cachedBrandingFgColorFilterValue = color;
            brandingFgColorFilter = new LightingColorFilter(0xFF000000, color);
        }

        return brandingFgColorFilter;
    }

    /**
     * Chooses the dark or light chat action resource on each call; no tag or action color applies.
     */
    public int getChatActionColor() {
        return AndroidUtils.isDarkMode(ApplicationDelegate.getContext())
                ? ApplicationDelegate.getContext().getResources().getColor(R.color.mxDarkChatActionColor)
                : ApplicationDelegate.getContext().getResources().getColor(R.color.mxChatActionColor);
    }

    /**
     * Rebuilds the filter only when the theme's action color changes, for example after a switch
     * between light and dark mode.
     */
    public ColorFilter getChatActionColorFilter() {
        int chatAcionColor = getChatActionColor();
        if (chatAcionColor != cachedChatActionColor) {
            cachedChatActionColor = chatAcionColor;
            chatActionColorFilter = new LightingColorFilter(0xFF000000, chatAcionColor);
        }

        return chatActionColorFilter;
    }

    /**
     * Only a null value yields CLIENT_DEFAULT; an empty string read from the tag is returned as
     * is. The gate is offlineBrandingFlag alone, not isDefaultBranding, so site-name visibility
     * does not affect terms.
     */
    public String getClientTerm() {
        String tagValue = null;
        if (!offlineBrandingFlag && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue("B_Term_Set_Client", null);
            Log.d(logTag, "getClientTerm(), tag value: {}", tagValue);
        }

        return tagValue == null ? CLIENT_DEFAULT : tagValue;
    }

    public int getDefaultColor() {
        return ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.mxGrey60);
    }

    public ColorFilter getDefaultColorFilter() {
        return defaultColorFilter;
    }

    public int getDisabledColor() {
        return ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.mx_disable_grey_08);
    }

    public ColorFilter getDisabledColorFilter() {
        return disabledColorFilter;
    }

    /**
     * cachedErrorColor wins whenever it is non-zero; otherwise mxColorDanger is resolved on each
     * call.
     */
    public int getErrorColor() {
        return (cachedErrorColor == 0) ? ApplicationDelegate.getColor(R.color.mxColorDanger) : cachedErrorColor;
    }

    /**
     * Reads B_Favorite_Color with no dark-mode key and no action override; falls back to
     * defaultFavoriteColor. A parse failure keeps the last cached favorite color.
     */
    public int getFavoriteColor() {
        String tagValue = null;

        if (!isDefaultBranding() && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue("B_Favorite_Color", "");
        }
        Log.d(logTag, "getFavoriteColor(), tag value: {}", tagValue);

        int color;
        if (TextUtils.isEmpty(tagValue)) {
            color = defaultFavoriteColor;
        } else {
            color = parseColorOrDefault(tagValue, cachedFavoriteColor);
        }

        if (color != cachedFavoriteColor) {
            cachedFavoriteColor = color;
        }

        return cachedFavoriteColor;
    }

    /**
     * Filter counterpart of getFavoriteColor with its own cached value, so the two can briefly
     * hold different colors.
     */
    public ColorFilter getFavoriteColorFilter() {
        String tagValue = null;

        if (!isDefaultBranding() && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue("B_Favorite_Color", "");
        }
        Log.d(logTag, "getFavoriteColorFilter(), tag value: {}", tagValue);

        int color;
        if (TextUtils.isEmpty(tagValue)) {
            color = defaultFavoriteColor;
        } else {
            color = parseColorOrDefault(tagValue, cachedFavoriteColorFilterValue);
        }

        if (color != cachedFavoriteColorFilterValue) {
            cachedFavoriteColorFilterValue = color;
            favoriteColorFilter = new LightingColorFilter(0xFF000000, color);
        }

        return favoriteColorFilter;
    }

    /**
     * An empty tag returns the theme's resource color without touching incomingMsgBgColor. Under
     * default branding in dark mode the dark resource is returned; otherwise the stored field is
     * returned. That field holds either the light resource or the last parsed tag.
     */
    public int getIncomingMsgBackgroundColor() {
        boolean isDarkMode = AndroidUtils.isDarkMode(ApplicationDelegate.getContext());

        String tagKey = isDarkMode ? "B_Incomming_Msg_BgColor_Dark_Mode" : "B_Incomming_Msg_BgColor";

        // Tags are consulted only when default branding is off and the interactor exists.
        // Otherwise control falls to the dark-mode check or the stored field.
        if (!isDefaultBranding() && (brandingInteractor != null)) {
            String tagValue = brandingInteractor.getTagValue(tagKey, "");

            if (isDarkMode && TextUtils.isEmpty(tagValue)) {
                // if tagValue is emtpy, we will use the tag "B_Incomming_Msg_BgColor" as replacement in
                // dark mode
                tagValue = brandingInteractor.getTagValue("B_Incomming_Msg_BgColor", "");
            }
            Log.d(logTag, "getIncomingBackgroundColor(), tag value: {}", tagValue);

            if (TextUtils.isEmpty(tagValue)) {
                return isDarkMode ? ApplicationDelegate.getColor(R.color.mx_chat_feed_from_bg_dark)
                        : ApplicationDelegate.getColor(R.color.mx_chat_feed_from_bg);
            }
            // The previous field value is the parse fallback, so an invalid tag keeps the last
            // good color, or the light resource if nothing was ever parsed.
            incomingMsgBgColor = parseColorOrDefault(tagValue, incomingMsgBgColor);

        }

        if (isDarkMode && isDefaultBranding()) {
            return ApplicationDelegate.getColor(R.color.mx_chat_feed_from_bg_dark);
        }

        return incomingMsgBgColor;
    }

    /**
     * Mirrors getClientTerm with B_Term_Set_Internal and INTERNAL_DEFAULT: only null maps to the
     * default, and only offlineBrandingFlag gates the read.
     */
    public String getInternalTerm() {
        String tagValue = null;
        if (!offlineBrandingFlag && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue("B_Term_Set_Internal", null);
            Log.d(logTag, "getInternalTerm(), tag value: {}", tagValue);
        }

        return tagValue == null ? INTERNAL_DEFAULT : tagValue;
    }

    /**
     * Same source order as getBrandingColor, but nothing is cached. A parse failure falls back to
     * defaultBrandingColor rather than the last color, and both return paths pass the color
     * through ColorUtils.lighter with factor 0.7.
     */
    public int getLightBrandingColor() {
        String tagValue = null;
        boolean isDarkMode = AndroidUtils.isDarkMode(ApplicationDelegate.getContext());

        // Use ActionColor(app configuration) first
        Integer actionColor = getFeatureActionColor(isDarkMode);
        if (actionColor != null) {
            return ColorUtils.lighter(actionColor, 0.7f);
        }

        String tagKey = isDarkMode ? "B_Branding_Color_Dark_Mode" : "B_Branding_Color";

        if (!isDefaultBranding() && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue(tagKey, "");

            if (isDarkMode && TextUtils.isEmpty(tagValue)) {
                // if tagValue is emtpy, we will use the tag "B_Branding_Color" as replacement in
                // dark mode
                tagValue = brandingInteractor.getTagValue("B_Branding_Color", "");
            }
        }
        Log.d(logTag, "getLightBrandingColorFilter(), tag value: {}", tagValue);

        int color;
        if (TextUtils.isEmpty(tagValue)) {
            color = defaultBrandingColor;
        } else {
            color = parseColorOrDefault(tagValue, defaultBrandingColor);
        }

        return ColorUtils.lighter(color, 0.7f);
    }

    /**
     * Resolved on every call, whereas lightDefaultColorFilter holds the value from construction.
     */
    public int getLightDefaultColor() {
        return ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.mxGrey40);
    }

    public ColorFilter getLightDefaultColorFilter() {
        return lightDefaultColorFilter;
    }

    /**
     * Priority: action color; then the meet appearance nav background from the chat client; then
     * the B_Branding_Color tag; then defaultMeetColor. The tag is read even when an appearance
     * color wins, and then only shows up in the log.
     */
    public int getMeetColor() {
        String tagValue = null;
        boolean isDarkMode = AndroidUtils.isDarkMode(ApplicationDelegate.getContext());

        // Use ActionColor(app configuration) first
        Integer actionColor = getFeatureActionColor(isDarkMode);
        if (actionColor != null) {
            if (actionColor != cachedMeetColor) {
                cachedMeetColor = actionColor;
            }
            return cachedMeetColor;
        }

        String tagKey = isDarkMode ? "B_Branding_Color_Dark_Mode" : "B_Branding_Color";

        if (!isDefaultBranding() && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue(tagKey, "");

            if (isDarkMode && TextUtils.isEmpty(tagValue)) {
                // if tagValue is emtpy, we will use the tag "B_Branding_Color" as replacement in
                // dark mode
                tagValue = brandingInteractor.getTagValue("B_Branding_Color", "");
            }

            Log.d(logTag, "getMeetColor(), tag value: {}", tagValue);
        }

        int color;
        // getAppearanceColor returns -1 when no delegate is set, so any other value wins here. The
        // second call queries the client delegate again for the value.
        if (getAppearanceColor(NavColorKey.MEET_NAV_BG) != -1) {
            color = getAppearanceColor(NavColorKey.MEET_NAV_BG);
            Log.d(logTag, "getMeetColor(), customize value: {}", tagValue);
        } else if (TextUtils.isEmpty(tagValue)) {
            color = defaultMeetColor;
        } else {
            // A parse failure keeps the last cached meet color.
            color = parseColorOrDefault(tagValue, cachedMeetColor);
        }

        if (color != cachedMeetColor) {
            cachedMeetColor = color;
        }

        return cachedMeetColor;
    }

    /**
     * Same source order as getMeetColor, with its own cached value driving when the filter is
     * rebuilt.
     */
    public ColorFilter getMeetColorFilter() {
        String tagValue = null;
        boolean isDarkMode = AndroidUtils.isDarkMode(ApplicationDelegate.getContext());

        // Use ActionColor(app configuration) first
        Integer actionColor = getFeatureActionColor(isDarkMode);
        if (actionColor != null) {
            if (actionColor != cachedMeetColorFilterValue) {
                cachedMeetColorFilterValue = actionColor;
                meetColorFilter = new LightingColorFilter(0xFF000000, actionColor);
            }
            return meetColorFilter;
        }

        String tagKey = isDarkMode ? "B_Branding_Color_Dark_Mode" : "B_Branding_Color";

        if (!isDefaultBranding() && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue(tagKey, "");

            if (isDarkMode && TextUtils.isEmpty(tagValue)) {
                // if tagValue is emtpy, we will use the tag "B_Branding_Color" as replacement in
                // dark mode
                tagValue = brandingInteractor.getTagValue("B_Branding_Color", "");
            }

            Log.d(logTag, "getMeetColorFilter(), tag value: {}", tagValue);
        }

        int color;
        if (getAppearanceColor(NavColorKey.MEET_NAV_BG) != -1) {
            color = getAppearanceColor(NavColorKey.MEET_NAV_BG);
            Log.d(logTag, "getMeetColorFilter(), customize value: {}", tagValue);
        } else if (TextUtils.isEmpty(tagValue)) {
            color = defaultMeetColor;
        } else {
            color = parseColorOrDefault(tagValue, cachedMeetColorFilterValue);
        }

        if (color != cachedMeetColorFilterValue) {
            cachedMeetColorFilterValue = color;
            meetColorFilter = new LightingColorFilter(0xFF000000, color);
        }

        return meetColorFilter;
    }

    /**
     * The meet appearance nav foreground wins over the B_Branding_FgColor tag, then
     * defaultMeetFgColor applies. No action color override exists for foreground colors.
     */
    public int getMeetForegroundColor() {
        String tagValue = null;
        if (!isDefaultBranding() && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue("B_Branding_FgColor", "");
            Log.d(logTag, "getMeetForegroundColor(), tag value: {}", tagValue);
        }

        int color;
        if (getAppearanceColor(NavColorKey.MEET_NAV_FG) != -1) {
            color = getAppearanceColor(NavColorKey.MEET_NAV_FG);
            Log.d(logTag, "getMeetForegroundColor(), customize value: {}", tagValue);
        } else if (TextUtils.isEmpty(tagValue)) {
            color = defaultMeetFgColor;
        } else {
            color = parseColorOrDefault(tagValue, cachedMeetFgColor);
        }

        if (color != cachedMeetFgColor) {
            cachedMeetFgColor = color;
        }

        return cachedMeetFgColor;
    }

    /**
     * Filter counterpart of getMeetForegroundColor, following the same order with its own cached
     * value.
     */
    public ColorFilter getMeetForegroundColorFilter() {
        String tagValue = null;
        if (!isDefaultBranding() && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue("B_Branding_FgColor", "");
            Log.d(logTag, "getMeetForegroundColorFilter(), tag value: {}", tagValue);
        }

        int color;
        if (getAppearanceColor(NavColorKey.MEET_NAV_FG) != -1) {
            color = getAppearanceColor(NavColorKey.MEET_NAV_FG);
            Log.d(logTag, "getMeetForegroundColorFilter(), customize value: {}", tagValue);
        } else if (TextUtils.isEmpty(tagValue)) {
            color = defaultMeetFgColor;
        } else {
            color = parseColorOrDefault(tagValue, cachedMeetFgColorFilterValue);
        }

        if (color != cachedMeetFgColorFilterValue) {
            cachedMeetFgColorFilterValue = color;
            meetFgColorFilter = new LightingColorFilter(0xFF000000, color);
        }

        return meetFgColorFilter;
    }

    /**
     * Same order as getMeetColor, but it falls back to defaultMeetNavBgColor and keeps its own
     * cache.
     */
    public int getMeetNavBgColor() {
        String tagValue = null;
        boolean isDarkMode = AndroidUtils.isDarkMode(ApplicationDelegate.getContext());

        // Use ActionColor(app configuration) first
        Integer actionColor = getFeatureActionColor(isDarkMode);
        if (actionColor != null) {
            if (actionColor != cachedMeetNavBgColor) {
                cachedMeetNavBgColor = actionColor;
            }
            return cachedMeetNavBgColor;
        }

        String tagKey = isDarkMode ? "B_Branding_Color_Dark_Mode" : "B_Branding_Color";

        if (!isDefaultBranding() && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue(tagKey, "");

            if (isDarkMode && TextUtils.isEmpty(tagValue)) {
                // if tagValue is emtpy, we will use the tag "B_Branding_Color" as replacement in
                // dark mode
                tagValue = brandingInteractor.getTagValue("B_Branding_Color", "");
            }
            Log.d(logTag, "getMeetNavBgColor(), tag value: {}", tagValue);
        }

        int color;
        if (getAppearanceColor(NavColorKey.MEET_NAV_BG) != -1) {
            color = getAppearanceColor(NavColorKey.MEET_NAV_BG);
            Log.d(logTag, "getMeetNavBgColor(), customize value: {}", tagValue);
        } else if (TextUtils.isEmpty(tagValue)) {
            color = defaultMeetNavBgColor;
        } else {
            color = parseColorOrDefault(tagValue, cachedMeetNavBgColor);
        }

        if (color != cachedMeetNavBgColor) {
            cachedMeetNavBgColor = color;
        }

        return cachedMeetNavBgColor;
    }

    /**
     * Same order as getMeetForegroundColor, but it falls back to defaultMeetNavFgColor and keeps
     * its own cache.
     */
    public int getMeetNavFgColor() {
        String tagValue = null;
        if (!isDefaultBranding() && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue("B_Branding_FgColor", "");
            Log.d(logTag, "getMeetNavFgColor(), tag value: {}", tagValue);
        }

        int color;
        if (getAppearanceColor(NavColorKey.MEET_NAV_FG) != -1) {
            color = getAppearanceColor(NavColorKey.MEET_NAV_FG);
            Log.d(logTag, "getMeetNavFgColor(), customize value: {}", tagValue);
        } else if (TextUtils.isEmpty(tagValue)) {
            color = defaultMeetNavFgColor;
        } else {
            color = parseColorOrDefault(tagValue, cachedMeetNavFgColor);
        }

        if (color != cachedMeetNavFgColor) {
            cachedMeetNavFgColor = color;
        }

        return cachedMeetNavFgColor;
    }

    /**
     * When nav customization is off, returns defaultNavFgColor whatever the tags say. When on, it
     * tries the chat appearance nav foreground, then the parsed B_Branding_FgColor tag. With an
     * empty tag it calls getBrandingForegroundColor, which reads the same tag again and so yields
     * defaultBrandingFgColor.
     */
    public int getNavFgColor() {
        String tagValue = null;
        if (!isDefaultBranding() && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue("B_Branding_FgColor", "");
        }
        Log.d(logTag, "getNavFgColor(), tag value: {}", tagValue);

        int color;
        if (!isNavCustomizeEnabled()) {
            color = defaultNavFgColor;
        } else {
            if (getAppearanceColor(NavColorKey.CHAT_NAV_FG) != -1) {
                color = getAppearanceColor(NavColorKey.CHAT_NAV_FG);
                Log.d(logTag, "getBrandingColor(), customize value: {}", tagValue);
            } else if (TextUtils.isEmpty(tagValue)) {
                color = getBrandingForegroundColor();
            } else {
                color = parseColorOrDefault(tagValue, cachedNavFgColor);
            }
        }

        if (color != cachedNavFgColor) {
            cachedNavFgColor = color;
        }

        return cachedNavFgColor;
    }

    /**
     * Unlike getNavFgColor, the disabled case returns getBrandingForegroundColorFilter, which
     * still applies a non-empty B_Branding_FgColor tag under non-default branding.
     */
    public ColorFilter getNavFgColorFilter() {
        if (!isNavCustomizeEnabled()) {
            return getBrandingForegroundColorFilter();
        }

        String tagValue = null;
        if (!isDefaultBranding() && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue("B_Branding_FgColor", "");
        }
        Log.d(logTag, "getNavFgColor(), tag value: {}", tagValue);

        int color;
        if (getAppearanceColor(NavColorKey.CHAT_NAV_FG) != -1) {
            color = getAppearanceColor(NavColorKey.CHAT_NAV_FG);
            Log.d(logTag, "getBrandingColor(), customize value: {}", tagValue);
        } else if (TextUtils.isEmpty(tagValue)) {
            color = getBrandingForegroundColor();
        } else {
            color = parseColorOrDefault(tagValue, cachedNavFgColorFilterValue);
        }

        if (color != cachedNavFgColorFilterValue) {
            cachedNavFgColorFilterValue = color;
            navFgColorFilter = new LightingColorFilter(0xFF000000, color);
        }

        return navFgColorFilter;
    }

    /**
     * Reads the B_Branding_Background_Color tags. An empty result defers to getBrandingColor, with
     * its action-color priority and persistence. An unparseable tag falls back to the
     * new_branding_color resource, not to the branding color.
     */
    public int getNewBrandingColor() {
        boolean isDarkMode = AndroidUtils.isDarkMode(ApplicationDelegate.getContext());
        String tagValue = null;
        String tagKey = isDarkMode ? "B_Branding_Background_Color_Dark_Mode" :
                "B_Branding_Background_Color";

        if (!isDefaultBranding() && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue(tagKey, "");

            if (isDarkMode && TextUtils.isEmpty(tagValue)) {
                // if tagValue is emtpy, we will use the tag "B_Branding_Background_Color" as replacement in
                // dark mode
                tagValue = brandingInteractor.getTagValue("B_Branding_Background_Color", "");
            }

            Log.d(logTag, "getNewBrandingColor(), tag value: {}", tagValue);
        }

        if (TextUtils.isEmpty(tagValue)) {
            return getBrandingColor();
        }

        return parseColorOrDefault(tagValue, ApplicationDelegate.getColor(R.color.new_branding_color));
    }

    /**
     * Reads the B_Branding_Foreground_Color tags. Both the empty and unparseable cases resolve to
     * getBrandingForegroundColor, which reads B_Branding_FgColor in turn.
     */
    public int getNewBrandingFgColor() {
        boolean isDarkMode = AndroidUtils.isDarkMode(ApplicationDelegate.getContext());
        String tagValue = null;
        String tagKey = isDarkMode ? "B_Branding_Foreground_Color_Dark_Mode" :
                "B_Branding_Foreground_Color";

        if (!isDefaultBranding() && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue(tagKey, "");

            if (isDarkMode && TextUtils.isEmpty(tagValue)) {
                // if tagValue is emtpy, we will use the tag "B_Branding_Foreground_Color" as replacement in
                // dark mode
                tagValue = brandingInteractor.getTagValue("B_Branding_Foreground_Color", "");
            }

            Log.d(logTag, "getNewBrandingFgColor(), tag value: {}", tagValue);
        }

        if (TextUtils.isEmpty(tagValue)) {
            return getBrandingForegroundColor();
        }

        return parseColorOrDefault(tagValue, getBrandingForegroundColor());
    }

    /**
     * Builds a fresh filter on every call; nothing is cached here.
     */
    public ColorFilter getNewBrandingForegroundColorFilter() {
        return new LightingColorFilter(0xFF000000, getNewBrandingFgColor());
    }

    /**
     * Same rules as getIncomingMsgBackgroundColor, using the outgoing tags, the to_bg resources
     * and outgoingMsgBgColor.
     */
    public int getOutgoingMsgBackgroundColor() {
        boolean isDarkMode = AndroidUtils.isDarkMode(ApplicationDelegate.getContext());

        String tagKey = isDarkMode ? "B_Outgoing_Msg_BgColor_Dark_Mode" : "B_Outgoing_Msg_BgColor";


        if (!isDefaultBranding() && (brandingInteractor != null)) {
            String tagValue = brandingInteractor.getTagValue(tagKey, "");

            if (isDarkMode && TextUtils.isEmpty(tagValue)) {
                // if tagValue is emtpy, we will use the tag "B_Outgoing_Msg_BgColor" as replacement in
                // dark mode
                tagValue = brandingInteractor.getTagValue("B_Outgoing_Msg_BgColor", "");
            }

            Log.d(logTag, "getOutgoingBackgroundColor(), tag value: {}", tagValue);

            if (TextUtils.isEmpty(tagValue)) {
                return isDarkMode ? ApplicationDelegate.getColor(R.color.mx_chat_feed_to_bg_dark)
                        : ApplicationDelegate.getColor(R.color.mx_chat_feed_to_bg);
            }
            outgoingMsgBgColor = parseColorOrDefault(tagValue, outgoingMsgBgColor);
        }

        if (isDarkMode && isDefaultBranding()) {
            return ApplicationDelegate.getColor(R.color.mx_chat_feed_to_bg_dark);
        }

        return outgoingMsgBgColor;
    }

    /**
     * Resolves the branding color in the same order as getBrandingColorFilter. The same
     * BitmapDrawable instance goes to every caller until the color changes, and only then is a new
     * bitmap drawn.
     */
    public Drawable getSelectedDrawable() {
        String tagValue = null;
        boolean isDarkMode = AndroidUtils.isDarkMode(ApplicationDelegate.getContext());

        // Use ActionColor(app configuration) first
        Integer actionColor = getFeatureActionColor(isDarkMode);
        if (actionColor != null) {
            if (actionColor != cachedSelectedColorValue) {
                cachedSelectedColorValue = actionColor;
                selectedDrawable = createSelectedDrawable(cachedSelectedColorValue);
            }
            return selectedDrawable;
        }

        String tagKey = isDarkMode ? "B_Branding_Color_Dark_Mode" : "B_Branding_Color";

        if (!isDefaultBranding() && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue(tagKey, "");

            if (isDarkMode && TextUtils.isEmpty(tagValue)) {
                // if tagValue is emtpy, we will use the tag "B_Branding_Color" as replacement in
                // dark mode
                tagValue = brandingInteractor.getTagValue("B_Branding_Color", "");
            }
        }
        Log.d(logTag, "getBrandingColor(), tag value: {}", tagValue);


        int color;
        if (TextUtils.isEmpty(tagValue)) {
            color = defaultBrandingColor;
        } else {
            // A parse failure keeps the color of the current drawable, so no redraw happens.
            color = parseColorOrDefault(tagValue, cachedSelectedColorValue);
        }

        if (color != cachedSelectedColorValue) {
            cachedSelectedColorValue = color;
            selectedDrawable = createSelectedDrawable(cachedSelectedColorValue);
        }

        return selectedDrawable;
    }

    /**
     * Must run before the color getters: it reads both feature flags and resolves the resource
     * defaults, which stay 0 until then. It ends by restoring persisted wording, which needs no
     * interactor.
     */
    public void initialize() {
        offlineBrandingFlag = Flaggr.getInstance().isEnabled(R.bool.enable_offline_branding);
        navCustomizeEnabledFlag = Flaggr.getInstance().isEnabled(R.bool.enable_navbar_customize);

        defaultBrandingColor = ApplicationDelegate.getColor(R.color.mxColorPrimary);
        defaultBrandingFgColor = ApplicationDelegate.getColor(R.color.mxWhite);
        defaultMeetColor = ApplicationDelegate.getColor(R.color.mxColorPrimary);
        defaultMeetFgColor = ApplicationDelegate.getColor(R.color.mxWhite);
        defaultFavoriteColor = ApplicationDelegate.getColor(R.color.mxColorFavorite);
        defaultPrimaryColor = ApplicationDelegate.getColor(R.color.mxColorPrimary);
        defaultNavFgColor = ApplicationDelegate.getColor(R.color.mxWhite);

        defaultMeetNavBgColor = ApplicationDelegate.getColor(R.color.mxColorPrimary);
        defaultMeetNavFgColor = ApplicationDelegate.getColor(R.color.mxWhite);

        loadDefaultWording();
        loadCachedWording();
    }

    /**
     * Creates the interactor that every tag read goes through, then refreshes all four wording
     * maps from tags and persists them.
     */
    public void initializeWithISDK() {
        brandingInteractor = new BrandingInteractorImpl();
        loadAllWording();
    }

    /**
     * Returns true as soon as any source would drive nav colors. It checks the four appearance
     * colors first, then the action color, then the branding tag, and only then
     * navCustomizeEnabledFlag.
     */
    public boolean isNavCustomizeEnabled() {
        if (getAppearanceColor(NavColorKey.CHAT_NAV_BG) != -1
                || getAppearanceColor(NavColorKey.CHAT_NAV_FG) != -1
                || getAppearanceColor(NavColorKey.MEET_NAV_BG) != -1
                || getAppearanceColor(NavColorKey.MEET_NAV_FG) != -1) {
            return true;
        }

        String tagValue = null;
        boolean isDarkMode = AndroidUtils.isDarkMode(ApplicationDelegate.getContext());

        // Use ActionColor(app configuration) first
        Integer actionColor = getFeatureActionColor(isDarkMode);
        if (actionColor != null) {
            return true;
        }

        String tagKey = isDarkMode ? "B_Branding_Color_Dark_Mode" : "B_Branding_Color";

        // Under non-default branding the tag alone decides and the flag is not consulted. For
        // example, a tag "#336699" gives true and an empty tag gives false.
        if (!isDefaultBranding() && (brandingInteractor != null)) {
            tagValue = brandingInteractor.getTagValue(tagKey, "");

            if (isDarkMode && TextUtils.isEmpty(tagValue)) {
                // if tagValue is emtpy, we will use the tag "B_Branding_Color" as replacement in
                // dark mode
                tagValue = brandingInteractor.getTagValue("B_Branding_Color", "");
            }

            Log.d(logTag, "Customize tag value: {}", tagValue);
            return !TextUtils.isEmpty(tagValue);
        }

        return navCustomizeEnabledFlag;
    }

    public void loadDefaultWording() {
        applicationName = ApplicationDelegate.getApplicationName();
    }

    /**
     * Selects which chat-client appearance value getAppearanceColor returns: nav background or
     * foreground for chat or meet.
     */
    private enum NavColorKey {
        CHAT_NAV_BG,
        CHAT_NAV_FG,
        MEET_NAV_BG,
        MEET_NAV_FG,
    }

    /**
     * Returns -1 when no client delegate is set, which every caller treats as "no appearance
     * color". Otherwise it returns the matching Appearance value directly.
     */
    private int getAppearanceColor(NavColorKey key) {
        ChatClientDelegate clientDelegate = ChatClient.getClientDelegate();
        if (clientDelegate != null) {
            AppearanceManager appearanceManager = clientDelegate.getAppearanceManager();
            Appearance chatAppearance = appearanceManager.getChatAppearance();
            Appearance meetAppearance = appearanceManager.getMeetAppearance();
            switch (key) {
                case CHAT_NAV_BG: {
                    return chatAppearance.getNavBackgroundColor();
                }
                case CHAT_NAV_FG: {
                    return chatAppearance.getNavForegroundColor();
                }
                case MEET_NAV_FG: {
                    return meetAppearance.getNavForegroundColor();
                }
                case MEET_NAV_BG: {
                    return meetAppearance.getNavBackgroundColor();
                }
            }
        }
        return -1;
    }

    private boolean isSiteNameVisible() {
        return AndroidUtils.isSiteNameEnabled(ApplicationDelegate.getContext());
    }

    /*
     * Generate "selected" Drawable
     */
    private Drawable createSelectedDrawable(int color) {
        // Geometry is laid out on an 88-unit square scaled by half the density. For example,
        // density 3.0 gives scale 1.5 and a 132×132 bitmap.
        float scale = UIDevice.getDensity(ApplicationDelegate.getContext()) / 2f;

        int desiredWidth = (int) (88f * scale);
        int desiredHeight = desiredWidth;

        //Create a new image bitmap and attach a brand new canvas to it
        Bitmap tempBitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
        // Cleared to fully transparent, so only the disc, its border and the check mark show.
        tempBitmap.eraseColor(0x00000000);
        Canvas tempCanvas = new Canvas(tempBitmap);

        //Draw the selected image
        float radius = 21 * scale;
        float center = 44 * scale;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        float width = 3 * scale;
        paint.setStrokeWidth(width);
        paint.setColor(0xFFFFFFFF);
        // The white ring is stroked first and then filled over with the same radius, which covers
        // the inner half of the stroke. What remains is a white border 1.5 units wide around the
        // colored disc.
        tempCanvas.drawCircle((int) center, (int) center, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        tempCanvas.drawCircle((int) center, (int) center, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * scale);
        paint.setColor(0xFFFFFFFF);

        // Two white strokes form the check mark, from (34,42) down to (44,53) and then up to
        // (58,31), in 88-unit coordinates multiplied by scale.
        tempCanvas.drawLine(34 * scale, 42 * scale, center, 53 * scale, paint);
        tempCanvas.drawLine(center, 53 * scale, 58 * scale, 31 * scale, paint);

        return new BitmapDrawable(ApplicationDelegate.getContext().getResources(), tempBitmap);
    }

    /**
     * Parses the given string as a color.
     * <p>If the given string is invalid, the defaultColor will be returned.
     *
     * @param colorValue        The color value to parse.
     * @param defaultColorValue The default color value to return if the given colorValue is invalid.
     * @return the parsed color, or defaultColorValue if colorValue is invalid
     */
    private int parseColorOrDefault(String colorValue, int defaultColorValue) {
        // Falls back to defaultColorValue; callers pass either their last cached color or a
        // resource color.
        int color = defaultColorValue;
        try {
            String parsedValue = colorValue;
            // expand the short form "#rgb" to "#rrggbb"
            if (!StringUtils.isEmpty(colorValue) && colorValue.startsWith("#")) {
                if (colorValue.length() == 4) {
                    StringBuffer s = new StringBuffer("#");
                    s.append(colorValue.substring(1, 2));
                    s.append(colorValue.substring(1, 2));
                    s.append(colorValue.substring(2, 3));
                    s.append(colorValue.substring(2, 3));
                    s.append(colorValue.substring(3, 4));
                    s.append(colorValue.substring(3, 4));
                    parsedValue = s.toString();
                }
            }
            // Color.parseColor throws IllegalArgumentException for any string it cannot read; the
            // catch logs it and keeps defaultColorValue.
            color = Color.parseColor(parsedValue);
        } catch (IllegalArgumentException iae) {
            Log.e(logTag, "parseColor: unknownColor {}", colorValue, iae);
        }
        return color;
    }

    /**
     * Returns the FeatureConfig action color for the current theme, or null when none is set. A
     * non-null value overrides org tags in every getter that calls this. There is no cross-theme
     * fallback: dark mode checks only the dark-theme value.
     */
    private Integer getFeatureActionColor(boolean isDarkTheme) {
        if (isDarkTheme) {
            if (FeatureConfig.getActionColorDarkTheme() != null) {
                return FeatureConfig.getActionColorDarkTheme();
            }
        } else {
            if (FeatureConfig.getActionColor() != null) {
                return FeatureConfig.getActionColor();
            }
        }
        return null;
    }
}
