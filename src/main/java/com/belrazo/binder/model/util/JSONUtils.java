/*
 * Null-safe helpers that return a shared empty JSON object or array in place of a missing or
 * wrongly typed child, so callers can read the result without null checks.
 */
package com.belrazo.binder.model.util;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JSONUtils {
    /**
     * Every caller is handed this same instance, so anything put into it would be seen by all of
     * them.
     */
    private final static JSONObject emptyObject = new JSONObject();
    private final static JSONArray emptyArray = new JSONArray();

    private JSONUtils() {
        super();
    }

    public static JSONArray emptyJSONArray() {
        return emptyArray;
    }

    public static JSONObject emptyJSONObject() {
        return emptyObject;
    }

    public static JSONArray optJSONArray(JSONObject jsonObject, String name) {
        JSONArray jsonArray = jsonObject.optJSONArray(name);
        return jsonArray == null ? emptyArray : jsonArray;
    }

    public static JSONObject optJSONObject(JSONObject jsonObject, String name) {
        JSONObject child = jsonObject.optJSONObject(name);
        return child == null ? emptyObject : child;
    }
}
