/*
 * Answers branding questions for the current organization: logo, cover and watermark paths stored
 * as organization properties in the binder SDK, a flag for hiding the logo, and organization tag
 * values. The org id is looked up from the profile interactor on every call. Download methods send
 * an asynchronous RETRIEVE_PROPERTY request for one property key and hand the response to a
 * DownloadAdapter that reports to the listener, while the matching getters read the same key
 * synchronously. Tag lookups share a lazily filled cache of the profile's org tags, which cleanup
 * clears so the next lookup fetches them again.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class BrandingInteractorImpl implements BrandingInteractor {
    private static final String logTag = "BrandingInteractorImpl";
    /**
     * Taken once when the object is built; it may be null, which getOrgTags and
     * getPropertyValueAsync check before using it.
     */
    private final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();

    /**
     * Null means the tags have not been loaded yet or were cleared by cleanup.
     */
    private JSONObject orgTagsCache;

    /**
     * Not cached: each caller gets the profile's current org id, or null when there is no profile
     * interactor.
     */
    private String getOrgId() {
        MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();
        if (profileInteractor != null) {
            return profileInteractor.getOrgId();
        } else {
            return null;
        }
    }

    /**
     * With no SDK, a new empty object is returned and nothing is cached. Otherwise the profile's
     * tags are loaded once and reused. The result can still be null if the profile interactor is
     * missing or returns no tags, which is why both getTagValue overloads check for null.
     */
    private JSONObject getOrgTags() {
        if (binderSdk == null) {
            return new JSONObject();
        }

        if (orgTagsCache == null) {
            MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();
            if (profileInteractor != null) {
                orgTagsCache = profileInteractor.getOrgTags();
            }
        }

        return orgTagsCache;
    }

    @Override
    public void cleanup() {
        orgTagsCache = null;
    }

    @Override
    public boolean hasBranding() {
        // Returns true for every org, whatever properties it has.
        boolean result = true;
        return result;
    }

    @Override
    public void downloadMainLogo(final EntityBase.OnDownloadListener downloadListener) {
        // Same flow as downloadMainLogo(String) with the fixed key "branding_main_logo_path".
        String orgId = getOrgId();
        String reqId = UUID.randomUUID().toString();
        if (!TextUtils.isEmpty(orgId)) {
            DownloadAdapter adapter = new DownloadAdapter("branding_main_logo_path", downloadListener);
            getPropertyValueAsync("branding_main_logo_path", reqId, orgId, adapter);
        } else {
            if (downloadListener != null) {
                Log.w(logTag, "downloadMainLogo: org id is empty!!");
                downloadListener.onError("", -1, "");
            }
        }
    }

    @Override
    public void downloadWhiteRectMainLogo(final EntityBase.OnDownloadListener downloadListener) {
        // Each logo variant differs only in the property key it passes to the shared
        // downloadMainLogo(String).
        downloadMainLogo("branding_main_white_rectangle_logo_path", downloadListener);
    }

    @Override
    public void downloadWhiteSquareMainLogo(final EntityBase.OnDownloadListener downloadListener) {
        downloadMainLogo("branding_main_white_square_logo_path", downloadListener);
    }

    @Override
    public void downloadColoredRectMainLogo(final EntityBase.OnDownloadListener downloadListener) {
        downloadMainLogo("branding_main_color_rectangle_logo_path", downloadListener);
    }

    @Override
    public void downloadColoredSquareMainLogo(final EntityBase.OnDownloadListener downloadListener) {
        downloadMainLogo("branding_main_color_square_logo_path", downloadListener);
    }

    @Override
    public void downloadColorPowerByLogo(final EntityBase.OnDownloadListener downloadListener) {
        downloadMainLogo("branding_color_powerby_logo_path", downloadListener);
    }

    @Override
    public void downloadWhitePowerByLogo(final EntityBase.OnDownloadListener downloadListener) {
        downloadMainLogo("branding_white_powerby_logo_path", downloadListener);
    }

    @Override
    public boolean isHideBelrazoLogo() {
        String orgId = getOrgId();
        if (!StringUtils.isEmpty(orgId)) {
            // Reads the org-level boolean property; with no org id the logo is reported as not
            // hidden.
            return binderSdk.getPropertyBoolValue(orgId, "", "org_is_hide_belrazo_logo");
        }
        return false;
    }

    @Override
    public String getMainLogoPath() {
        return getMainLogoPath("branding_main_logo_path");
    }

    @Override
    public String getWhiteRectMainLogo() {
        return getMainLogoPath("branding_main_white_rectangle_logo_path");
    }

    @Override
    public String getWhiteSquareMainLogo() {
        return getMainLogoPath("branding_main_white_square_logo_path");
    }

    @Override
    public String getColoredRectMainLogo() {
        return getMainLogoPath("branding_main_color_rectangle_logo_path");
    }

    @Override
    public String getColoredSquareMainLogo() {
        return getMainLogoPath("branding_main_color_square_logo_path");
    }

    @Override
    public String getColorPowerByLogo() {
        return getMainLogoPath("branding_color_powerby_logo_path");
    }

    @Override
    public String getWhitePowerByLogo() {
        return getMainLogoPath("branding_white_powerby_logo_path");
    }

    @Override
    public String getBrandingBinderCoverPath() {
        String orgId = getOrgId();
        return binderSdk.getPropertyStringValue(orgId, "", "branding_binder_cover_path");
    }

    /**
     * Builds a RETRIEVE_PROPERTY request for one property of object objId, tagged with reqId, and
     * sends it through the SDK. If the SDK is null, it returns without sending anything and the
     * adapter is never called.
     */
    protected void getPropertyValueAsync(String propKey, String reqId, String objId,
            MxBinderSdk.OnResponseListener adapter) {
        if (binderSdk == null) {
            return;
        }
        JsonRequest request = new JsonRequest("RETRIEVE_PROPERTY");
        request.setRequestId(reqId);
        request.setObjectId(objId);
        // A one-element list, so the response carries only the requested property.
        List<String> propNames = Arrays.asList(new String[]{propKey});
        request.addDataItem("properties", propNames);
        // Progress is requested only when there is an adapter to receive it.
        if (adapter != null) {
            request.setReportProgress(true);
        }
        binderSdk.sendRequest(request, adapter);
    }

    /*
     * get default binder cover from org properties & download the image
     */
    @Override
    public void getDefaultBrandingCoverPath(final EntityBase.OnDownloadListener downloadListener) {
        String orgId = getOrgId();

        String reqId = UUID.randomUUID().toString();
        if (!StringUtils.isEmpty(orgId)) {
            DownloadAdapter adapter = new DownloadAdapter("branding_binder_cover_path",
                    downloadListener) {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    super.onResponse(response, requestId);
                    if (response.isRequestDone()) {
                    }
                }
            };
            getPropertyValueAsync("branding_binder_cover_path", reqId, orgId, adapter);
        } else {
            // With no org id, the listener gets onComplete with an empty path rather than an
            // error.
            if (downloadListener != null) {
                downloadListener.onComplete(reqId, "");
            }
        }
    }

    /*
     * get default chat record view clip watermark path from org properties &
     * download
     */
    @Override
    public void downloadBrandingClipWaterMarkPath(final EntityBase.OnDownloadListener downloadListener) {
        String orgId = getOrgId();

        String reqId = UUID.randomUUID().toString();
        if (!StringUtils.isEmpty(orgId)) {
            DownloadAdapter adapter = new DownloadAdapter("branding_record_water_mark_path",
                    downloadListener) {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    super.onResponse(response, requestId);
                    if (response.isRequestDone()) {
                    }
                }
            };
            getPropertyValueAsync("branding_record_water_mark_path", reqId, orgId, adapter);
        } else {
            // With no org id this path reports onError with code 500, unlike the cover download,
            // which completes with an empty path.
            if (downloadListener != null) {
                downloadListener.onError(reqId, 500, "download failed");
            }
        }
    }

    /*
     * get clip watermark path
     */
    @Override
    public String getBrandingClipWaterMarkPath() {
        String orgId = getOrgId();
        return binderSdk.getPropertyStringValue(orgId, "", "branding_record_water_mark_path");
    }

    /**
     * Shared by all the logo downloads. With an org id, a DownloadAdapter bound to pnName receives
     * the asynchronous property response. Without one, no request is sent.
     */
    public void downloadMainLogo(String pnName, final EntityBase.OnDownloadListener downloadListener) {

        String orgId = getOrgId();

        String reqId = UUID.randomUUID().toString();
        if (!TextUtils.isEmpty(orgId)) {
            DownloadAdapter adapter = new DownloadAdapter(pnName, downloadListener);
            getPropertyValueAsync(pnName, reqId, orgId, adapter);
        } else {
            if (downloadListener != null) {
                Log.w(logTag, "downloadMainLogo: org id is empty!!");
                // The freshly made reqId is not used here; the error carries an empty request id
                // and code -1.
                downloadListener.onError("", -1, "");
            }
        }
    }

    /**
     * Returns the SDK's current string value for pnName without sending a request, or null when
     * there is no org id.
     */
    public String getMainLogoPath(String pnName) {
        String orgId = getOrgId();
        if (!TextUtils.isEmpty(orgId)) {
            return binderSdk.getPropertyStringValue(orgId, "", pnName);
        }
        return null;
    }

    /**
     * Get org tag's value
     *
     * @param tagKey
     *            The key of org tag
     * @param defaultValue
     *            The default int value.
     *
     * @return The int value. If not found, return defaultValue
     */
    @Override
    public int getTagValue(String tagKey, int defaultValue) {
        // If the cached tags hold {"Show_Todo": 0}, then getTagValue("Show_Todo", 1) returns 0. A
        // missing key, or no tags at all, returns 1.
        JSONObject tagsCache = getOrgTags();
        return tagsCache != null ? tagsCache.optInt(tagKey, defaultValue) : defaultValue;
    }

    /**
     * Get org tag's value
     *
     * @param tagKey
     *            The key of org tag
     * @param defaultValue
     *            The default String value.
     *
     * @return The string value. If not found, return defaultValue
     */
    @Override
    public String getTagValue(String tagKey, String defaultValue) {
        JSONObject tagsCache = getOrgTags();
        return tagsCache != null ? tagsCache.optString(tagKey, defaultValue) : defaultValue;
    }
}
