/*
 * Converts one Java value to JSON text through org.json: JSONObject.wrap turns it into a
 * JSON-capable form, and the result's own toString gives the text.
 */
package com.belrazo.util;

import org.json.JSONObject;

/**
 * JSON text of plain values: collections and arrays become JSON arrays, maps JSON objects.
 */
public class JsonHelper {

    private JsonHelper() {
    }

    /**
     * Null for null or a value JSON cannot hold.
     */
    public static String stringify(Object value) {
        Object json = JSONObject.wrap(value);
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof String) {
            // A wrapped String's toString would be the raw text, so it is quoted and escaped
            // instead; for example, a"b becomes "a\"b".
            return JSONObject.quote((String) json);
        }
        // Numbers, booleans, JSONArray and JSONObject print themselves as JSON text.
        return json.toString();
    }
}
