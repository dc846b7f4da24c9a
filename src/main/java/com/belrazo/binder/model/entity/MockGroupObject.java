/*
 * MockGroupObject presents a group built from a supplied JSON object rather than from live SDK
 * data. The constructor builds a name-to-value tag map and loads it, group_caps and group_settings
 * into the inherited org, user and meet settings. Getters read fields directly from that JSON. The
 * three messaging-integration flags are computed together on first request, and subscribe,
 * unsubscribe and refresh do nothing.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.util.JSONUtils;
import com.belrazo.isdk.MxBinderSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MockGroupObject extends GroupObject {

    private final String serverUrl;
    private final JSONObject groupJson;
    private final JSONArray integrations;
    /**
     * Null means not yet computed. loadIntegrationFlags fills all three flags at once.
     */
    private Boolean weChatIntegration = null;
    private Boolean whatsAppIntegration = null;
    private Boolean lineIntegration = null;
    private final JSONObject tagsJson;

    public MockGroupObject(MxBinderSdk sdk, String serverUrl, JSONObject group) {
        super(sdk, "");
        this.serverUrl = serverUrl;
        this.groupJson = group;
        this.integrations = JSONUtils.optJSONArray(group, "integrations");
        // tagsJson must be built before orgSettings loads it, so this assignment has to stay ahead
        // of the load calls.
        this.tagsJson = this.buildTagsJson();
        super.orgSettings.load(tagsJson);
        super.userSettings.load(JSONUtils.optJSONObject(group, "group_caps"));
        super.meetSettings.load(JSONUtils.optJSONObject(group, "group_settings"));
    }

    /**
     * Flattens the tags array into one object mapping each tag's name to its string_value. For
     * example, [{name:"a",string_value:"1"}] becomes {"a":"1"}. A later tag with the same name
     * overwrites an earlier one, and entries that are not objects are skipped.
     */
    private JSONObject buildTagsJson() {
        JSONObject object = new JSONObject();
        JSONArray tags = JSONUtils.optJSONArray(this.groupJson, "tags");

        int i = 0;
        int size = tags.length();

        while (i < size) {
            try {
                JSONObject tag = tags.optJSONObject(i);
                if (tag != null) {
                    object.putOpt(tag.optString("name"), tag.optString("string_value"));
                }

                ++i;
                continue;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            return object;
        }

        return object;
    }

    /**
     * All three flags are first reset to false. Each is then set to true when some integration
     * entry has the matching type, compared case-insensitively. Unknown types and non-object
     * entries are ignored.
     */
    private void loadIntegrationFlags() {
        this.weChatIntegration = Boolean.FALSE;
        this.whatsAppIntegration = Boolean.FALSE;
        this.lineIntegration = Boolean.FALSE;
        int i = 0;
        int count = this.integrations.length();

        while (i < count) {
            JSONObject integration = this.integrations.optJSONObject(i);
            if (integration != null) {
                String type = integration.optString("type");
                if ("GROUP_INTEGRATION_WECHAT".equalsIgnoreCase(type)) {
                    this.weChatIntegration = Boolean.TRUE;
                } else if ("GROUP_INTEGRATION_WHATSAPP".equalsIgnoreCase(type)) {
                    this.whatsAppIntegration = Boolean.TRUE;
                } else if ("GROUP_INTEGRATION_LINE".equalsIgnoreCase(type)) {
                    this.lineIntegration = Boolean.TRUE;
                }
            }

            ++i;
        }

    }

    @Override
    public String getCaps() {
        if (this.groupJson == null) {
            return "";
        } else {
            JSONObject groupCaps = JSONUtils.optJSONObject(this.groupJson, "group_caps");
            return groupCaps.toString();
        }
    }

    @Override
    public String getGroupId() {
        return this.groupJson.optString("id");
    }

    @Override
    public final int getGroupSubscriptionStatus() {
        // Maps the status string to a numeric code: normal gives 100, canceled 200 and expired
        // 300. Anything else, including a missing status, gives 0.
        String status = this.groupJson.optString("status");
        int subscriptionStatus;
        if ("GROUP_NORMAL_SUBSCRIPTION".equals(status)) {
            subscriptionStatus = 100;
        } else if ("GROUP_CANCELED_SUBSCRIPTION".equals(status)) {
            subscriptionStatus = 200;
        } else if ("GROUP_EXPIRED_SUBSCRIPTION".equals(status)) {
            subscriptionStatus = 300;
        } else {
            subscriptionStatus = 0;
        }

        return subscriptionStatus;
    }

    @Override
    public String getGroupSupportEmail() {
        // Reads support.user.email from the group JSON.
        JSONObject support = JSONUtils.optJSONObject(this.groupJson, "support");
        JSONObject user = JSONUtils.optJSONObject(support, "user");
        return user.optString("email");
    }

    @Override
    public boolean hasLine() {
        // The first call to any of hasLine, hasWeChat or hasWhatsApp computes all three flags, so
        // later calls only read the cached values.
        if (null == this.lineIntegration) {
            this.loadIntegrationFlags();
        }

        return this.lineIntegration;
    }

    @Override
    public boolean hasWeChat() {
        if (null == this.weChatIntegration) {
            this.loadIntegrationFlags();
        }

        return this.weChatIntegration;
    }

    @Override
    public boolean hasWhatsApp() {
        if (null == this.whatsAppIntegration) {
            this.loadIntegrationFlags();
        }

        return this.whatsAppIntegration;
    }

    /**
     * No-op: the listener is never called.
     */
    @Override
    public void subscribe(OnSubscribeListener listener) {
    }

    /**
     * No-op: the listener is never called.
     */
    @Override
    public void unsubscribe(OnSubscribeListener listener) {
    }

    @Override
    public String getName() {
        return this.groupJson.optString("name");
    }

    @Override
    public String getSettings() {
        if (this.groupJson == null) {
            return "";
        } else {
            JSONObject groupSettings = JSONUtils.optJSONObject(this.groupJson, "group_settings");
            return groupSettings.toString();
        }
    }

    @Override
    public String getPolicyUrl() {
        // A missing tac, or one of 0 or less, yields an empty string. Otherwise the URL is
        // serverUrl, then /group/, the group id, /resource/ and the tac. For example, id g1 and
        // tac 42 give serverUrl/group/g1/resource/42. A null serverUrl appears as the text null.
        long tac = this.groupJson.optLong("tac");
        if (tac > 0L) {
            StringBuilder sb = new StringBuilder(String.valueOf(this.serverUrl));
            sb.append("/group/");
            sb.append(this.getGroupId());
            sb.append("/resource/");
            sb.append(tac);
            return sb.toString();
        } else {
            return "";
        }
    }

    @Override
    public String getTags() {
        return this.tagsJson == null ? "" : this.tagsJson.toString();
    }

    @Override
    public void refresh(String objectId) {
    }
}
