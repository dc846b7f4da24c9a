/*
 * Exposes one organization group's properties, parsing three JSON property strings (group_tags,
 * group_caps, group_settings) into three settings holders that back the many flag, string and
 * number accessors, each with its own default. It can also keep a live server subscription.
 * subscribe() registers listeners, and the first one causes sendSubscribe() to send a long-lived
 * SUBSCRIBE_GROUP request. Its responses flow into handleEvents(), which reloads all three holders
 * and fans events out to listeners; failures go through notifyError(). A non-empty
 * subscribeRequestId marks an active subscription. refresh() and cleanup() are the only paths that
 * end it, through sendUnsubscribe().
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import com.belrazo.binder.model.util.JSONUtils;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.ColorUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class GroupObject extends EntityBase {
    private static final String TAG = "GroupObject";
    /**
     * ArraySet rejects duplicates, which subscribe() relies on to detect a listener that was added
     * twice.
     */
    private final Set<OnSubscribeListener> listeners = new ArraySet<>();
    /**
     * Fixed at construction; when true, a subscription is sent immediately and is re-sent by
     * refresh() even if none was active beforehand.
     */
    private final boolean autoSubscribe;
    /**
     * Non-empty exactly between sendSubscribe() and sendUnsubscribe(); the same id keys the SDK
     * listener, the subscribe request and the unsubscribe request.
     */
    @Nullable
    private String subscribeRequestId;
    /**
     * Set to true once a GROUP_SUBSCRIBED event arrives, so listeners added later get
     * onSubscribed() right away instead of waiting for another event.
     */
    private boolean subscribed;

    /**
     * Settings parsed from the group tags
     */
    final FlagSettings orgSettings = new FlagSettings();
    /**
     * Settings parsed from the group caps
     */
    final PermissionSettings userSettings = new PermissionSettings();

    /**
     * Settings parsed from the group settings
     */
    final FeatureSettings meetSettings = new FeatureSettings();

    /**
     * organization domain
     */
    private AtomicReference<String> domainCache = new AtomicReference<>(null);

    /**
     * Delegates with autoSubscribe false, so no request is sent until subscribe() is called.
     */
    public GroupObject(@NonNull MxBinderSdk binderSdk, @NonNull String objectId) {
        this(binderSdk, objectId, false);
    }

    /**
     * getGroupId() falls back to the part of such an id after the three-character prefix.
     */
    private boolean isAnonymousGroup() {
        return mObjectId != null && mObjectId.startsWith("AN_");
    }

    /**
     * Uses a fresh random request id on each call and registers the response listener under it
     * before sending, so replies carrying that id have a handler.
     */
    private void sendSubscribe() {
        subscribeRequestId = UUID.randomUUID().toString();
        // onResponse and onExecute behave identically: success with data goes to handleEvents(),
        // an ERROR code type goes to notifyError(), and any other failure type is dropped.
        mBinderSdk.registerSubscribeListener(subscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(@NonNull JsonResponse resp, @Nullable String requestId) {
                Log.d(TAG, "subscribe(), resp={}", resp);
                if (resp.isRequestSuccess()) {
                    JsonResponseData data = resp.getDatas();
                    if (data != null) {
                        handleEvents(data);
                    }
                } else if (resp.getCodeType() == JsonResponse.ResponseCodeType.ERROR) {
                    notifyError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }

            @Override
            public void onExecute(@NonNull JsonResponse resp, @Nullable String requestId) {
                if (resp.isRequestSuccess()) {
                    JsonResponseData data = resp.getDatas();
                    if (data != null) {
                        handleEvents(data);
                    }
                } else if (resp.getCodeType() == JsonResponse.ResponseCodeType.ERROR) {
                    notifyError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
        // Marked as a subscription and sent with sendLongRequest, so the server keeps pushing
        // events against the same request id.
        JsonRequest request = new JsonRequest("SUBSCRIBE_GROUP");
        request.setRequestId(subscribeRequestId);
        request.setSubscribe(true);
        request.setObjectId(mObjectId);
        Log.d(TAG, "subscribe(), request={}", request);
        mBinderSdk.sendLongRequest(request);
    }

    /**
     * Does nothing without an active id. The unsubscribe response is ignored because a null
     * callback is passed. Clearing the id afterwards lets the next subscribe() send a fresh
     * subscription.
     */
    private void sendUnsubscribe() {
        if (!TextUtils.isEmpty(subscribeRequestId)) {
            JsonRequest request = new JsonRequest("UNSUBSCRIBE_GROUP");
            request.setRequestId(subscribeRequestId);
            request.setObjectId(mObjectId);
            Log.d(TAG, "unsubscribe(), request={}", request);
            mBinderSdk.sendRequest(request, null);
            mBinderSdk.unregisterSubscribeListener(subscribeRequestId);
            subscribeRequestId = null;
        }
    }

    /**
     * orgSettings.getBoolean accepts only the strings "1" and "0". A missing key, or any other
     * value such as "true", yields the default given here.
     */
    public final boolean acdShowAddFile() {
        return orgSettings.getBoolean("API_Acd_Show_Add_File", true);
    }

    public final boolean allowEditClientDisplayID() {
        return orgSettings.getBoolean("Allow_Edit_Client_Display_ID", false);
    }

    public final boolean allowEditInternalDisplayID() {
        return orgSettings.getBoolean("Allow_Edit_Internal_Display_ID", false);
    }

    public final boolean allowEditInternalPersonalInfo() {
        return orgSettings.getBoolean("Allow_Edit_Internal_Personal_Info", true);
    }

    public final boolean autoRecordMeet() {
        return orgSettings.getBoolean("START_WITH_RECORDING", false);
    }

    public final boolean canAnyoneStartRecording() {
        return orgSettings.getBoolean("enable_anyone_start_recording", false);
    }

    public final boolean canExposeContactInfoToClients() {
        // meetSettings uses plain JSONObject.optBoolean, which reads real booleans and the strings
        // "true"/"false" and otherwise returns the default.
        return meetSettings.getBoolean("expose_contact_info_to_clients", true);
    }

    public final boolean canSaveMeetingFiles() {
        return orgSettings.getBoolean("save_meeting_files", true);
    }

    public boolean canScheduleMeet() {
        // Reads the entity property directly rather than any of the three settings holders.
        return getPropertyBoolValue("can_schedule_meet");
    }

    public final boolean canShareFile() {
        return orgSettings.getBoolean("allow_meeting_filesharing", true);
    }

    public final boolean canShareMeetRecord() {
        // Inverted flag: an absent key reads as false, so sharing is allowed by default.
        return !meetSettings.getBoolean("disable_meet_recording_sharing", false);
    }

    public final boolean canShareScreen() {
        return orgSettings.getBoolean("Show_Meet_Share_Screen", true);
    }

    public final boolean canUploadFile() {
        return orgSettings.getBoolean("Show_Add_File", true);
    }

    /**
     * Drops every listener before unsubscribing, so no callback fires for responses that arrive
     * afterwards.
     */
    public void cleanup() {
        if (!listeners.isEmpty()) {
            listeners.clear();
        }
        if (!TextUtils.isEmpty(subscribeRequestId)) {
            sendUnsubscribe();
        }
    }

    /**
     * userSettings uses the plain optBoolean lookup, like meetSettings.
     */
    public final boolean disableCreateUserCreation() {
        return userSettings.getBoolean("disable_user_creation", false);
    }

    public final boolean enableAcknowledgement() {
        return orgSettings.getBoolean("Enable_Acknowledgement", true);
    }

    public final boolean enableApproval() {
        return orgSettings.getBoolean("Enable_Approval", true);
    }

    public final boolean enableAttendeeAnnotateInMeet() {
        return orgSettings.getBoolean("Enable_Attendee_Annotate_In_Meet", true);
    }

    public final boolean enableAttendeeChatInMeet() {
        return orgSettings.getBoolean("Enable_Attendee_Chat_In_Meet", true);
    }

    public final boolean enableCBProxy() {
        return orgSettings.getBoolean("enable_cb_proxy", false);
    }

    public final boolean enableCalendar() {
        return orgSettings.getBoolean("Enable_Calendar", true);
    }

    public final boolean enableCall() {
        return orgSettings.getBoolean("Enable_Call", true);
    }

    public final boolean enableDirectInvitation() {
        return userSettings.getBoolean("enable_direct_invitation", false);
    }

    public final boolean enableFileRequest() {
        return orgSettings.getBoolean("Enable_File_Request", true);
    }

    public final boolean enableMeetAutoRecording() {
        return meetSettings.getBoolean("enable_meet_auto_recording", false);
    }

    public final boolean enableMeetPassword() {
        return meetSettings.getBoolean("enable_meet_password", false);
    }

    public final boolean enablePhoneNumberSignUp() {
        return userSettings.getBoolean("enable_phone_number_sign_up", false);
    }

    public final boolean enablePresenceStatus() {
        return orgSettings.getBoolean("Enable_Presence_Status", true);
    }

    public final boolean enablePrivacyPush() {
        return userSettings.getBoolean("has_push_privacy", false);
    }

    public final boolean enableQrCode() {
        return orgSettings.getBoolean("Enable_QRCode", true);
    }

    public final boolean enableRecordingMeetings() {
        return orgSettings.getBoolean("Enable_Recording_Meetings", true);
    }

    public final boolean enableSecureTokenUrl() {
        return orgSettings.getBoolean("Enable_Secure_Token_Url", true);
    }

    public final boolean enableShowPreviewsForLinks() {
        return orgSettings.getBoolean("Show_Previews_for_Links", true);
    }

    public final boolean enableVCF() {
        return orgSettings.getBoolean("Enable_VCF", true);
    }

    public final boolean enableVoiceMessage() {
        return orgSettings.getBoolean("Enable_Voice_Message", true);
    }

    public final boolean enableWelcomeMessage() {
        return orgSettings.getBoolean("Enable_Welcome_Message", true);
    }

    @Nullable
    public final String getBrandName() {
        return orgSettings.getString("OrgConfig_BrandName");
    }

    @Nullable
    public final String getBrandNameOrName() {
        String brandName = getBrandName();
        // getString returns "" for a missing key, so the emptiness check covers both absent and
        // blank brand names.
        return TextUtils.isEmpty(brandName) ? getName() : brandName;
    }

    public final int getBrandingColor() {
        // A missing key gives an empty string, and 0 is the fallback value handed to the parser.
        return ColorUtils.parseColor(orgSettings.getString("B_Branding_Color"), 0);
    }

    public final int getBrandingColorDark() {
        return ColorUtils.parseColor(orgSettings.getString("B_Branding_Color_Dark_Mode"), 0);
    }

    @Nullable
    public String getCaps() {
        return getProperty("group_caps");
    }

    @NonNull
    public final String getClientPortalDirectConversationSectionTitle() {
        String title =
                orgSettings.getString("Client_Portal_Direct_Conversation_Section_title");
        // Falls back to the literal "your_team" when the tag is missing or blank.
        return TextUtils.isEmpty(title) ? "your_team" : title;
    }

    public final long getClientSessionTimeoutInterval() {
        // optLong yields 0 when the key is absent or not numeric.
        return orgSettings.getLong("Session_Timeout_Client");
    }

    /**
     * Returns a value only when both the domain and the square logo path are non-empty. The URL is
     * the https scheme, then the domain, then the logo path, separated by slashes.
     */
    @Nullable
    public String getColoredSquareLogoUrl() {
        String domain = getDomain();
        String logoUrl = getMainColorSquareLogo();
        if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(logoUrl)) {
            return String.format("https://%s/%s", domain, logoUrl);
        }
        return null;
    }

    /**
     * Reads the raw JSON instead of getLong so that a present but non-numeric value becomes -1
     * rather than 0. An absent key yields 1800000.
     */
    public final long getContentEditInterval() {
        if (hasContentEditInterval()) {
            return meetSettings.json.optLong("content_editable_interval", -1L);
        } else {
            return 1800000L;
        }
    }

    public final String getCustomizeLink() {
        return orgSettings.getString("OrgConfig_Customize_Link");
    }

    public final String getCustomizeLinkLabel() {
        return orgSettings.getString("OrgConfig_Customize_Link_Label");
    }

    @Deprecated
    public final String getDefaultRM() {
        return orgSettings.getString("OrgConfig_Default_RM");
    }

    /**
     * Caches org_domain; an empty or null cached value is re-read on every call, and refresh()
     * clears the cache when the object id changes.
     */
    public String getDomain() {
        if (TextUtils.isEmpty(domainCache.get())) {
            domainCache.set(getProperty("org_domain"));
        }
        return domainCache.get();
    }

    /**
     * Example: with no "id" property and object id "AN_42", the result is "42". A non-anonymous id
     * without the property returns whatever getProperty gave.
     */
    public String getGroupId() {
        String id = getProperty("id");
        if (TextUtils.isEmpty(id) && isAnonymousGroup()) {
            id = mObjectId.substring(3);
        }
        return id;
    }

    public int getGroupSubscriptionStatus() {
        return getPropertyIntValue("subscription_status");
    }

    @Nullable
    public String getGroupSupportEmail() {
        return getProperty("support_email");
    }

    /**
     * The guest_role property holds a JSON object. A missing or malformed value throws inside the
     * try, and the exception is logged and turned into null.
     */
    @Nullable
    public UserRole getGuestUserRole() {
        try {
            String guestRole = getProperty("guest_role");
            JSONObject jsonObject = new JSONObject(guestRole);
            return UserRole.from(new JsonResponseData(jsonObject), false);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    @Nullable
    public final String getMainColorRectLogo() {
        return orgSettings.getString("Main_Color_Rectangle_Logo");
    }

    @Nullable
    public final String getMainColorRectLogoLeft() {
        return orgSettings.getString("Main_Color_Rectangle_Logo_Left");
    }

    @Nullable
    public final String getMainColorSquareLogo() {
        return orgSettings.getString("Main_Color_Square_Logo");
    }

    @Nullable
    public final String getMainWhiteRectLogo() {
        return orgSettings.getString("Main_White_Rectangle_Logo");
    }

    @Nullable
    public final String getMainWhiteSquareLogo() {
        return orgSettings.getString("Main_White_Square_Logo");
    }

    @Nullable
    public final String getBelrazoLogoUrl() {
        return orgSettings.getString("Belrazo_Logo_Url");
    }

    @Nullable
    public String getName() {
        return getProperty("name");
    }

    @Nullable
    public final String getOfficeHours() {
        return getProperty("office_hour");
    }

    @Nullable
    public String getOrgInvitationToken() {
        return getProperty("invitation_token");
    }

    /**
     * Never returns null: without an invitation_token_creator property the result is "". Otherwise
     * the name comes from a member looked up by this group's id and the actor id.
     */
    @NonNull
    public String getOrgInvitationTokenLastActor() {
        String actorId = getProperty("invitation_token_creator");
        BizGroupMember lastActor =
                actorId != null ? new BizGroupMember(mObjectId, actorId) : null;

        String lastActorName = "";
        if (null != lastActor) {
            lastActorName = lastActor.getName();
        }
        return lastActorName;
    }

    public long getOrgInvitationTokenUpdateTime() {
        return getPropertyLongValue("invitation_token_last_updated_time");
    }

    @Nullable
    public String getPolicyUrl() {
        return getProperty("group_tac");
    }

    public final long getSessionTimeoutInterval() {
        return orgSettings.getLong("Session_Timeout_Interval");
    }

    @Nullable
    public String getSettings() {
        return getProperty("group_settings");
    }

    @Nullable
    public String getTags() {
        return getProperty("group_tags");
    }

    @NonNull
    public final String getTimeZone() {
        String timeZone = getProperty("timezone");
        // Falls back to "America/Los_Angeles" when the group has no timezone.
        return TextUtils.isEmpty(timeZone) ? "America/Los_Angeles" : timeZone;
    }

    public final String getWhiteLogoBelrazoPowerby() {
        return orgSettings.getString("White_Logo_Belrazo_Powerby");
    }

    /**
     * Checks key presence only, which is what lets getContentEditInterval choose between the
     * stored value and its fixed default.
     */
    public final boolean hasContentEditInterval() {
        return meetSettings.json.has("content_editable_interval");
    }

    public boolean hasLine() {
        return getPropertyBoolValue("has_line_integration");
    }

    public final boolean hasSocialConnector() {
        // True if at least one of the WeChat, WhatsApp or Line integration properties is true.
        return hasWeChat() || hasWhatsApp() || hasLine();
    }

    public boolean hasWeChat() {
        return getPropertyBoolValue("has_wechat_integration");
    }

    public boolean hasWhatsApp() {
        return getPropertyBoolValue("has_whatsapp_integration");
    }

    public final boolean hideActionEntries() {
        return orgSettings.getBoolean("Hide_Action_Entries", false);
    }

    public final boolean hideBelrazoLogo() {
        return userSettings.getBoolean("hide_belrazo_logo", false);
    }

    public final boolean hideTermsPrivacy() {
        return orgSettings.getBoolean("Hide_Terms_Policy", false);
    }

    public final boolean ignoreEmailVerification() {
        return userSettings.getBoolean("ignore_email_verification", false);
    }

    public final boolean is2FATrustDeviceEnabled() {
        return userSettings.getBoolean("enable_2fa_trust_device", true);
    }

    public final boolean isACDEnabled() {
        return userSettings.getBoolean("enable_acd", false);
    }

    public final boolean isClientSelfSignUpEnabled() {
        return meetSettings.getBoolean("enable_client_self_signup", false);
    }

    public final boolean isContentLibraryEnable() {
        return meetSettings.getBoolean("enable_content_library", true);
    }

    public final boolean isCopyToEnabled() {
        return orgSettings.getBoolean("enable_copy_to", true);
    }

    public final boolean isCustomizeLinkEnabled() {
        return orgSettings.getBoolean("OrgConfig_Enable_Customize_Link", false);
    }

    public final boolean isDisableClientFromEditingNameAndContactInfo() {
        return orgSettings.getBoolean("Disable_Editing_Client_Name", false);
    }

    public final boolean isESignEnabled() {
        return orgSettings.getBoolean("enable_e-sign", true);
    }

    public final boolean isEnableDigestEmail() {
        return meetSettings.getBoolean("enable_digest_email", false);
    }

    public final boolean isEnableMeetAutoRecordingFiledExist() {
        // Reports only whether the key exists, independent of its value, so callers can tell
        // "unset" from "false".
        return meetSettings.has("enable_meet_auto_recording");
    }

    public final boolean isIdleAlertEnable() {
        return orgSettings.getBoolean("Enable_Idle_Alert", false);
    }

    public final boolean isMeetingChatFileUploadEnabled() {
        return orgSettings.getBoolean("enable_file_upload", false);
    }

    public final boolean isOnlineBilling() {
        return userSettings.getBoolean("is_online_billing", false);
    }

    public final boolean isPasswordShowButtonEnabled() {
        return orgSettings.getBoolean("Enable_Password_Show_Button", true);
    }

    public final boolean isPhoneNumberSignUpPrimary() {
        // Phone sign-up counts as primary only when both the enable flag and the primary flag are
        // set in the caps.
        return enablePhoneNumberSignUp() && primaryPhoneNumberSignUp();
    }

    public final boolean isPrivateMeetingEnabled(){
        return meetSettings.getBoolean("enable_private_meet", false);
    }

    public final boolean isSREnabled() {
        return userSettings.getBoolean("enable_service_request", false);
    }

    public final boolean isShareFileWarningEnabled() {
        return orgSettings.getBoolean("Enable_Share_File_Warning", false);
    }

    public final boolean isSubscriptionEnabled() {
        return userSettings.getBoolean("enable_channel_subscription", false);
    }

    public final boolean primaryPhoneNumberSignUp() {
        return userSettings.getBoolean("primary_sign_up_phone_number", false);
    }

    /**
     * An empty id or the current id is a no-op. Otherwise, any active subscription is ended under
     * the old id before setObjectId. The domain cache is cleared so getDomain re-reads it. A new
     * subscription is sent if one was active or autoSubscribe is set.
     */
    public void refresh(@NonNull String orgID) {
        if (TextUtils.isEmpty(orgID)) {
            return;
        }

        if (orgID.equals(mObjectId)) {
            return;
        }

        boolean hasSubscribe = !TextUtils.isEmpty(subscribeRequestId);
        if (hasSubscribe) {
            sendUnsubscribe();
        }
        setObjectId(orgID);
        domainCache.set(null);
        if (hasSubscribe || autoSubscribe) {
            sendSubscribe();
        }
    }

    public final boolean showCallInClientPortal() {
        return orgSettings.getBoolean("Show_Call_In_ClientPortal", false);
    }

    public final boolean showClientNotificationSettings() {
        return orgSettings.getBoolean("Enable_Client_Notification_Settings", true);
    }

    public final boolean showConversationEmail() {
        return orgSettings.getBoolean("Show_Binder_Email_Address", true);
    }

    public final boolean showConversationEmailForClient() {
        return orgSettings.getBoolean("Enable_Conversation_Email_Address_for_Client", true);
    }

    public final boolean showDeletedUserName() {
        return orgSettings.getBoolean("Show_Deleted_User_Name", true);
    }

    public final boolean showHelpSupport() {
        return orgSettings.getBoolean("Show_Help_Support", true);
    }

    public final boolean showMeetLink() {
        return orgSettings.getBoolean("SHOW_MEET_LINK", true);
    }

    public final boolean showMeetVideo() {
        return orgSettings.getBoolean("Show_Meet_Video", true);
    }

    public final boolean showMeetingRecordingMsg() {
        return orgSettings.getBoolean("Show_Meeting_Recording_Msg", false);
    }

    public final boolean showToDo() {
        return orgSettings.getBoolean("Show_Todo", false);
    }

    public final boolean showTransaction() {
        return orgSettings.getBoolean("Show_Transaction", false);
    }

    /**
     * Null and duplicate listeners are ignored, the latter with a warning. Only the first listener
     * triggers the network subscription; later ones get onSubscribed() immediately if
     * GROUP_SUBSCRIBED was already seen.
     */
    public void subscribe(@NonNull OnSubscribeListener listener) {
        if (listener == null) {
            return;
        }
        if (!listeners.add(listener)) {
            Log.w(TAG, "subscribe failed, add listener error!");
            return;
        }
        if (TextUtils.isEmpty(subscribeRequestId)) {
            sendSubscribe();
        } else {
            Log.d(TAG, "subscribe(), count={}", listeners.size());
            if (subscribed) {
                listener.onSubscribed();
            }
        }
    }

    /**
     * Only removes the listener; the server subscription stays open even when the set becomes
     * empty, until cleanup() or refresh().
     */
    public void unsubscribe(@NonNull OnSubscribeListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
        if (!listeners.isEmpty()) {
            Log.d(TAG, "unsubscribe(), count={}", listeners.size());
        }
    }

    /**
     * Settings are parsed from the current properties before any subscription is sent, so
     * accessors work right after construction. Empty or invalid JSON leaves that holder empty.
     */
    public GroupObject(@NonNull MxBinderSdk binderSdk, @NonNull String objectId, boolean autoSubscribe) {
        super(binderSdk, objectId, null);
        this.autoSubscribe = autoSubscribe;

        orgSettings.loadJson(getTags());
        userSettings.loadJson(getCaps());
        meetSettings.loadJson(getSettings());

        if (autoSubscribe) {
            sendSubscribe();
        }
    }

    /**
     * Flags are collected across every event in the batch so the three holders reload once.
     * Example: a batch with GROUP_UPDATED and GROUP_SUBSCRIBED gives each listener onSubscribed()
     * then onUpdated(), once each.
     */
    private void handleEvents(@NonNull JsonResponseData data) {
        boolean isGroupUpdated = false;
        boolean isSubscribed = false;
        List<JsonResponseData> events = data.datasWithKey("event");
        for (JsonResponseData event : events) {
            String eventName = event.stringValueWithKey("name");
            Log.d(TAG, "handleEvents(), eventName={}", eventName);

            if ("GROUP_UPDATED".equals(eventName)) {
                isGroupUpdated = true;
            } else if ("GROUP_SUBSCRIBED".equals(eventName)) {
                subscribed = true;
                isSubscribed = true;
            } else {
                Log.i(TAG, "handleEvents(), unsupported event={}", eventName);
            }
        }
        if ((isGroupUpdated || isSubscribed)) {
            orgSettings.loadJson(getTags());
            userSettings.loadJson(getCaps());
            meetSettings.loadJson(getSettings());

            // Iterating a copy lets listeners subscribe or unsubscribe from inside their callbacks
            // without disturbing this loop.
            List<OnSubscribeListener> copies = new ArrayList<>(listeners);
            for (OnSubscribeListener listener : copies) {
                if (isSubscribed) {
                    listener.onSubscribed();
                }
                if (isGroupUpdated) {
                    listener.onUpdated();
                }
            }
        }
    }

    /**
     * Errors do not clear subscribeRequestId, so the subscription still counts as active for
     * subscribe() and refresh().
     */
    private void notifyError(int errorCode, @NonNull String error) {
        // Iterates over a copy for the same reason as handleEvents().
        List<OnSubscribeListener> copies = new ArrayList<>(listeners);
        for (OnSubscribeListener listener : copies) {
            listener.onError(errorCode, error);
        }
    }

    /**
     * Callbacks are invoked from the subscription listener's onResponse or onExecute, on whatever
     * thread the SDK uses for those.
     */
    public interface OnSubscribeListener {

        void onSubscribed();

        void onUpdated();

        void onError(int code, @NonNull String error);
    }

    /**
     * Holds one JSONObject, which starts empty so lookups never see null and return their defaults
     * until loadJson succeeds.
     */
    private static class JsonSettings {

        protected JSONObject json = JSONUtils.emptyJSONObject();

        protected boolean getBoolean(@NonNull String tag, boolean defaultValue) {
            return json.optBoolean(tag, defaultValue);
        }

        protected long getLong(@NonNull String tag) {
            return json.optLong(tag);
        }

        /**
         * optString returns "" for a missing key, so callers get empty rather than null strings.
         */
        final String getString(@NonNull String tag) {
            return json.optString(tag);
        }

        /**
         * Null or empty input and unparsable JSON both keep the previously loaded object; only a
         * successful parse replaces it.
         */
        final void loadJson(@Nullable String tags) {
            if (TextUtils.isEmpty(tags)) {
                return;
            }
            try {
                json = new JSONObject(tags);
            } catch (Exception ex) {
                Log.w(TAG, "Invalid tags[{}]", tags);
            }
        }

        /**
         * Replaces the object as given, without parsing or a null check.
         */
        final void load(JSONObject json) {
            this.json = json;
        }

        protected boolean has(@NonNull String tag) {
            return json.has(tag);
        }
    }

    /**
     * Only getBoolean differs from the base class; strings and numbers are read the same way.
     */
    final static class FlagSettings extends JsonSettings {

        // Tag flags are stored as "1" / "0" strings
        @Override
        protected final boolean getBoolean(@NonNull String tag, boolean defaultValue) {
            final String strValue = getString(tag);
            if (TextUtils.isEmpty(strValue)) {
                return defaultValue;
            }
            if ("1".equals(strValue)) {
                return true;
            }
            if ("0".equals(strValue)) {
                return false;
            }
            return defaultValue;
        }
    }

    /**
     * Adds nothing to JsonSettings; the separate types only mark which property a holder was
     * loaded from.
     */
    final static class PermissionSettings extends JsonSettings {
    }

    final static class FeatureSettings extends JsonSettings {
    }
}
