/*
 * Wraps a response string and parses it into a JSONObject. The "code" string is mapped to a status
 * enum that the isRequest* checks use. Accessors read "data", "error" and "request_id" from the
 * parsed object and fall back to null, 0 or "" when parsing failed or a key is missing. The int
 * constructor replaces an empty body with a code-only body chosen from the numeric status.
 */
package com.belrazo.isdk.protocol;

import com.belrazo.isdk.util.Log;
import com.belrazo.isdk.util.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponse {

    public enum ResponseCodeType {
        SUCCESS, ERROR, PENDING, NONE
    }

    public enum ResponseErrorCode {
    }

    /**
     * These numeric codes are read only by the int constructor, to pick a synthetic body.
     */
    public static final int RESPONSE_CODE_ERROR = 10002;

    public static final int RESPONSE_CODE_NONE = 0;

    public static final int RESPONSE_CODE_PENDING = 10001;

    public static final int RESPONSE_CODE_SUCCESS = 10000;

    private static final String failedResponse = String.format("{\"code\": \"%s\"}", new Object[]{"RESPONSE_FAILED"});
    private static final String pendingResponse = String.format("{\"code\": \"%s\"}", new Object[]{"RESPONSE_PENDING"});
    private static final String successResponse = String.format("{\"code\": \"%s\"}", new Object[]{"RESPONSE_SUCCESS"});
    private ResponseCodeType codeType;
    private JSONObject json;
    public String responseCode;
    public String responseState;
    public String responseStr;

    /**
     * With no body given, the response counts as a success.
     */
    public JsonResponse() {
        this("{\"code\": \"RESPONSE_SUCCESS\"}");
    }

    /**
     * An empty body, or exactly "null\n", is replaced. For example, code 10001 gives {"code":
     * "RESPONSE_PENDING"} and so PENDING. Any code other than 10000 or 10001, including 0, gives
     * the failed body.
     */
    public JsonResponse(int code, String resp) {
        if (TextUtils.isEmpty(resp) || resp.equals("null\n")) {
            if (code == RESPONSE_CODE_PENDING) {
                resp = pendingResponse;
            } else if (code == RESPONSE_CODE_SUCCESS) {
                resp = successResponse;
            } else {
                resp = failedResponse;
            }
        }
        if (resp.equals("null\n")) {
            Log.e("JsonResponse", "JsonResponse response is INVALID_RESP, need check internal SDK!");
        }
        this.responseStr = resp;
        parseResponse();
    }

    /**
     * A null or empty string skips parsing. json and codeType then stay null, every isRequest*
     * check is false, and the JSON accessors return their defaults.
     */
    public JsonResponse(String resp) {
        this.responseStr = resp;
        if (!TextUtils.isEmpty(resp)) {
            parseResponse();
        }
    }

    /**
     * Invalid JSON leaves json null. A body without "code" leaves codeType null rather than NONE.
     */
    private void parseResponse() {
        try {
            this.json = new JSONObject(this.responseStr);
            if (this.json.has("code")) {
                this.responseCode = this.json.optString("code", null);
                updateCodeType();
            }
            if (this.json.has("state")) {
                this.responseState = this.json.optString("state", null);
                // Writes back the string form, so a numeric state such as 3 is stored as "3".
                this.json.put("state", this.responseState);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any code string other than the three known ones maps to NONE.
     */
    private void updateCodeType() {
        switch (this.responseCode) {
            case "RESPONSE_SUCCESS":
                this.codeType = ResponseCodeType.SUCCESS;
                return;
            case "RESPONSE_FAILED":
                this.codeType = ResponseCodeType.ERROR;
                return;
            case "RESPONSE_PENDING":
                this.codeType = ResponseCodeType.PENDING;
                return;
            default:
                this.codeType = ResponseCodeType.NONE;
                return;
        }
    }

    public ResponseCodeType getCodeType() {
        return this.codeType;
    }

    public JsonResponseData getDatas() {
        if (this.json == null) {
            return null;
        }
        JSONObject obj = this.json.optJSONObject("data");
        if (obj != null) {
            return new JsonResponseData(obj);
        }
        return null;
    }

    public JsonResponseData getError() {
        if (this.json == null) {
            return null;
        }
        JSONObject obj = this.json.optJSONObject("error");
        if (obj != null) {
            return new JsonResponseData(obj);
        }
        return null;
    }

    /**
     * Returns 0 when there is no error object or no "detail_code" in it.
     */
    public int getErrorCode() {
        if (this.json == null) {
            return 0;
        }
        JSONObject obj = this.json.optJSONObject("error");
        if (obj != null) {
            return obj.optInt("detail_code", 0);
        }
        return 0;
    }

    public String getErrorDescription() {
        if (this.json == null) {
            return null;
        }
        JSONObject obj = this.json.optJSONObject("error");
        if (obj != null) {
            // Without a fallback, optString returns "" when the error object has no description.
            return obj.optString("description");
        }
        return null;
    }

    public String getRequestId() {
        if (this.json == null) {
            return null;
        }
        return this.json.optString("request_id");
    }

    public String getState() {
        return this.responseState;
    }

    /**
     * Both SUCCESS and ERROR count as finished; PENDING, NONE and an unset type do not.
     */
    public boolean isRequestDone() {
        return this.codeType == ResponseCodeType.SUCCESS || this.codeType == ResponseCodeType.ERROR;
    }

    public boolean isRequestPending() {
        return this.codeType == ResponseCodeType.PENDING;
    }

    public boolean isRequestSuccess() {
        return this.codeType == ResponseCodeType.SUCCESS;
    }

    /**
     * Unlike the JsonResponseData version, this returns null, not an empty array, for a missing or
     * empty array.
     */
    public String[] stringArrayValueWithKey(String key) {
        JSONArray array = this.json.optJSONArray(key);
        if (array == null || array.length() <= 0) {
            return null;
        }
        String[] ret = new String[array.length()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = array.optString(i, null);
        }
        return ret;
    }

    @Override
    public String toString() {
        return this.responseStr;
    }
}
