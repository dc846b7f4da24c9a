/*
 * Turns a JSON object text into nested HashMaps and ArrayLists. parse builds the root JSONObject,
 * toMap copies each member through toValue, and toValue recurses into objects and arrays.
 * Malformed text, or a root that is not an object, is logged and yields null.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads a JSON object text into plain maps and lists; null when the text is not a JSON object.
 */
public class JSONUtil {
    private static final String TAG = "JSONUtil";

    public static Map<String, Object> parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            Log.w(TAG, "parse(), error={}", e.getMessage());
            return null;
        }
    }

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        // HashMap does not keep the key order of the text.
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        } else if (value == JSONObject.NULL) {
            return null;
        }
        // Strings, booleans and numbers pass through as org.json produced them, so a number may
        // arrive as Integer, Long, Double or another Number type.
        return value;
    }
}
