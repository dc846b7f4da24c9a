/*
 * Converts between an SsoOption and a JSON array of identity-provider entries. Each entry is an
 * object with a "title", a "url" and a numeric "type": 1 for client, 2 for internal, 3 for both.
 * isClientUsingSso gets the option from the group manager when AppLinkUtils.isM0App() is true.
 * Otherwise it parses the JSON string saved in shared preferences under SP_KEY_MOXO_IDPS. In both
 * cases it reports whether a client IdP id is present.
 */
package com.belrazo.mepsdk.util;

import android.text.TextUtils;

import com.belrazo.applink.AppLinkUtils;
import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SSOHelper {

    public static final String SP_KEY_IDPS_VALID = "idps_valid";
    public static final String SP_KEY_MOXO_IDPS = "moxo_idps";
    /**
     * The IdP id is stored under "url" and its display name under "title"; parsing and building
     * both use these keys.
     */
    public static final String KEY_IDP_ID = "url";
    public static final String KEY_IDP_NAME = "title";
    public static final String KEY_IDP_TYPE = "type";

    public static class IDPType {
        public static final int TYPE_CLIENT = 1;
        public static final int TYPE_INTERNAL = 2;
        public static final int TYPE_CLIENT_INTERNAL_COMBINED = 3;
    }

    /**
     * Entries later in the array overwrite earlier ones for the same role, and unknown types are
     * ignored. Example: [{"title":"A","url":"u1","type":2},{"title":"B","url":"u2","type":1}]
     * gives internal A/u1 and client B/u2. Empty or malformed input returns a default SsoOption,
     * never null.
     */
    public static SsoOption parseSsoOptionJSONString(String idps) {
        String internalIdpName = null;
        String internalIdpId = null;
        String clientIdpName = null;
        String clientIdpId = null;
        if (!TextUtils.isEmpty(idps)) {
            try {
                JSONArray idps_array = new JSONArray(idps);
                for (int i = 0; i < idps_array.length(); i++) {
                    JSONObject idc = idps_array.getJSONObject(i);
                    // The null fallback means a missing key leaves that field null rather than "".
                    String title = idc.optString(KEY_IDP_NAME, null);
                    String url = idc.optString(KEY_IDP_ID, null);
                    // A missing type reads as 0, which matches no case, so that entry adds
                    // nothing.
                    int type = idc.optInt(KEY_IDP_TYPE, 0);
                    switch (type) {
                        case IDPType.TYPE_CLIENT_INTERNAL_COMBINED:
                            internalIdpId = url;
                            internalIdpName = title;
                            clientIdpId = url;
                            clientIdpName = title;
                            break;
                        case IDPType.TYPE_CLIENT:
                            clientIdpId = url;
                            clientIdpName = title;
                            break;
                        case IDPType.TYPE_INTERNAL:
                            internalIdpId = url;
                            internalIdpName = title;
                            break;
                        default:
                            break;
                    }
                }
                // Reached only if the whole array parses; an exception part way through discards
                // any values already read and falls through to the default option.
                return new SsoOption(internalIdpName, internalIdpId, clientIdpName, clientIdpId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new SsoOption();
    }

    /**
     * When the internal name is non-empty and equals the client name, a single combined entry of
     * type 3 is written using the internal id, so parsing it back gives the internal id to both
     * roles. Otherwise, one entry is written per role whose id is non-empty. A null ssoOption
     * throws inside the try and yields "[]".
     */
    public static String createSsoOptionJSONString(SsoOption ssoOption){
        JSONArray idps = new JSONArray();
        try {
            if(!TextUtils.isEmpty(ssoOption.internalIdpName)
                        && ssoOption.internalIdpName.equals(ssoOption.clientIdpName)){
                JSONObject idc = new JSONObject();
                idc.put(KEY_IDP_NAME, ssoOption.internalIdpName);
                idc.put(KEY_IDP_ID, ssoOption.internalIdpId);
                idc.put(KEY_IDP_TYPE, IDPType.TYPE_CLIENT_INTERNAL_COMBINED);
                idps.put(idc);
            }else {
                if(!TextUtils.isEmpty(ssoOption.internalIdpId)) {
                    JSONObject idc = new JSONObject();
                    idc.put(KEY_IDP_NAME, ssoOption.internalIdpName);
                    idc.put(KEY_IDP_ID, ssoOption.internalIdpId);
                    idc.put(KEY_IDP_TYPE, IDPType.TYPE_INTERNAL);
                    idps.put(idc);
                }
                if(!TextUtils.isEmpty(ssoOption.clientIdpId)){
                    JSONObject idc = new JSONObject();
                    idc.put(KEY_IDP_NAME, ssoOption.clientIdpName);
                    idc.put(KEY_IDP_ID, ssoOption.clientIdpId);
                    idc.put(KEY_IDP_TYPE, IDPType.TYPE_CLIENT);
                    idps.put(idc);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // With no entries written, the result is "[]", which parseSsoOptionJSONString reads back
        // as an option with every field null.
        return idps.toString();
    }

    public static boolean isClientUsingSso(){
        boolean isUsingClientSso = false;
        SsoOption ssoOption;
        if(AppLinkUtils.isM0App()) {
            ssoOption = MEPCoreManager.getInstance().getGroupManager().getSsoOption();
            isUsingClientSso = !TextUtils.isEmpty(ssoOption.clientIdpId);
        }else{
            ssoOption = new SsoOption();
            // The saved value defaults to "", and in that case the parse is skipped and the
            // default SsoOption is used.
            String belrazoClientIdps = (String) SPUtils.get(ApplicationDelegate.getContext(), SSOHelper.SP_KEY_MOXO_IDPS, "");
            if(!TextUtils.isEmpty(belrazoClientIdps)){
                ssoOption = SSOHelper.parseSsoOptionJSONString(belrazoClientIdps);
            }
            Log.i("SSOHelper", "readLocalSsoOptions(), {}", ssoOption);
            isUsingClientSso = !TextUtils.isEmpty(ssoOption.clientIdpId);
        }
        return isUsingClientSso;
    }
}
