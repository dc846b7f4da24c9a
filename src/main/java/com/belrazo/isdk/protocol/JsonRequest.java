/*
 * Builds the JSON body of a request step by step, keeping a few values both in fields and in the
 * body object. The constructor writes "type". Later calls add top-level keys or fill the nested
 * "data", "options" and "filters" containers, each created on first use and reused after that.
 * toString serializes the body as it stands at that moment. JSON exceptions are printed and
 * swallowed, so a failed put leaves the body without that entry.
 */
package com.belrazo.isdk.protocol;

import android.os.Build;

import com.belrazo.isdk.util.TextUtils;

import java.lang.reflect.Array;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest {
    /**
     * Sentinel that toJsonValue returns for null inputs; its equals treats both itself and null as
     * equal.
     */
    public static final Object NULL = new Object() {
        @Override
        public boolean equals(Object o) {
            return o == this || o == null;
        }

        @Override
        public String toString() {
            return "null";
        }
    };

    private JSONObject body;
    private String itemId;
    private boolean reportProgress;
    private String requestId;
    private boolean silent;
    private boolean subscribed;
    private String type;
    private String objectId;

    /**
     * The type goes into both the field and the body; unlike setType, this does not reject an
     * empty type.
     */
    public JsonRequest(String type) {
        this.body = new JSONObject();
        this.type = type;
        try {
            this.body.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a value for the pre-KitKat path. Null becomes NULL. JSON containers are returned as
     * they are. Collections become JSONArray, Maps become JSONObject, and arrays are converted
     * element by element, so int[]{1, 2} gives [1, 2]. Boxed primitives and Strings are kept.
     * Other java.* types become their toString, and anything else, or any exception, gives null.
     */
    private static Object toJsonValue(Object value) {
        if (value == null) {
            return NULL;
        }
        if ((value instanceof JSONArray) || (value instanceof JSONObject)) {
            return value;
        }
        // Uses the value's own equals, so only NULL itself (by identity) matches here.
        if (value.equals(NULL)) {
            return value;
        }
        try {
            if (value instanceof Collection) {
                return new JSONArray((Collection) value);
            }
            if (value.getClass().isArray()) {
                JSONArray result = new JSONArray();
                int length = Array.getLength(value);
                for (int i = 0; i < length; i++) {
                    Object o = Array.get(value, i);
                    result.put(toJsonValue(o));
                }
                return result;
            }
            if (value instanceof Map) {
                return new JSONObject((Map) value);
            }
            if ((value instanceof Boolean) || (value instanceof Byte) || (value instanceof Character) || (value instanceof Double) || (value instanceof Float) || (value instanceof Integer) || (value instanceof Long) || (value instanceof Short) || (value instanceof String)) {
                return value;
            }
            // For example a BigDecimal becomes its decimal string; a class outside java.* falls
            // through to null.
            if (value.getClass().getPackage().getName().startsWith("java.")) {
                return value.toString();
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Repeated calls add to the same "data" object, and a repeated key overwrites the earlier
     * value. Passing null through JSONObject.put removes the key rather than storing a JSON null.
     */
    public void addDataItem(String key, Object dataObj) {
        JSONObject data = null;
        try {
            if (this.body.has("data")) {
                data = this.body.getJSONObject("data");
            } else {
                data = new JSONObject();
                this.body.put("data", data);
            }
            // JSONObject.wrap exists only from API 19 (KitKat), so older devices use toJsonValue
            // instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                data.put(key, toJsonValue(dataObj));
            } else {
                data.put(key, JSONObject.wrap(dataObj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters are appended in call order; duplicates are kept.
     */
    public void addFilter(String filter) {
        try {
            JSONArray filters = null;
            if (this.body.has("filters")) {
                filters = this.body.getJSONArray("filters");
            } else {
                filters = new JSONArray();
                this.body.put("filters", filters);
            }
            filters.put(filter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the "options" object with setReportProgress, setSilent and setSubscribe. A matching
     * key here overwrites their entry, but the Java field they set is not updated.
     */
    public void addOptionItem(String key, Object valueObj) {
        JSONObject option = null;
        try {
            if (this.body.has("options")) {
                option = this.body.getJSONObject("options");
            } else {
                option = new JSONObject();
                this.body.put("options", option);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                option.put(key, toJsonValue(valueObj));
            } else {
                option.put(key, JSONObject.wrap(valueObj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getRequestId() {
        return this.requestId;
    }

    public String getType() {
        return this.type;
    }

    public boolean isReportProgress() {
        return this.reportProgress;
    }

    public boolean isSubscribed() {
        return this.subscribed;
    }

    /**
     * Replaces the whole "data" object, discarding items added earlier through addDataItem.
     */
    public void setData(JSONObject data) {
        try {
            this.body.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The field keeps the value even if it is null; the body then has no "item_id" key, because
     * put with null removes it.
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
        try {
            this.body.put("item_id", itemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setObjectId(String objId) {
        this.objectId = objId;
        try {
            this.body.put("object_id", objId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets both the field read by isReportProgress and options.report_progress in the body.
     */
    public void setReportProgress(boolean reportProgress) {
        this.reportProgress = reportProgress;
        try {
            JSONObject option = null;
            if (this.body.has("options")) {
                option = this.body.getJSONObject("options");
            } else {
                option = new JSONObject();
                this.body.put("options", option);
            }
            option.put("report_progress", reportProgress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
        try {
            this.body.put("request_id", requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSilent(boolean shouldSilent) {
        this.silent = shouldSilent;
        try {
            JSONObject option = null;
            if (this.body.has("options")) {
                option = this.body.getJSONObject("options");
            } else {
                option = new JSONObject();
                this.body.put("options", option);
            }
            option.put("silent", shouldSilent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribed = subscribe;
        try {
            JSONObject option = null;
            if (this.body.has("options")) {
                option = this.body.getJSONObject("options");
            } else {
                option = new JSONObject();
                this.body.put("options", option);
            }
            option.put("is_subscribe", subscribe);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects null or empty types, which the constructor does not check.
     */
    public void setType(String requestType) {
        if (TextUtils.isEmpty(requestType)) {
            throw new InvalidParameterException("type must not be null");
        }
        this.type = requestType;
        try {
            this.body.put("type", requestType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return this.body.toString();
    }
}
