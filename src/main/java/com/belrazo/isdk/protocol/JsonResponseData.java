/*
 * Read-only wrapper over a JSONObject that never throws for missing data. Each accessor returns a
 * default when the key is null, the wrapped object is null, or the entry is missing or of another
 * type. Nested objects are wrapped in new instances that share the underlying JSON.
 */
package com.belrazo.isdk.protocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonResponseData {
    private JSONObject json;

    public JsonResponseData(JSONObject json) {
        this.json = json;
    }

    public boolean boolValueWithKey(String key) {
        if (key == null || this.json == null) {
            return false;
        }
        return this.json.optBoolean(key, false);
    }

    /**
     * Counts array elements; returns 0 when the entry is missing or is not an array.
     */
    public int dataSizeWithKey(String key) {
        if (key != null) {
            JSONArray array;
            if (this.json != null) {
                array = this.json.optJSONArray(key);
                if (array != null) {
                    return array.length();
                }
            }
        }
        return 0;
    }

    public JsonResponseData dataWithKey(String key) {
        if (key != null) {
            if (this.json != null) {
                JSONObject obj = this.json.optJSONObject(key);
                if (obj != null) {
                    return new JsonResponseData(obj);
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Skips elements that are not objects, so [{"a":1}, 5] gives one entry while dataSizeWithKey
     * reports 2.
     */
    public List<JsonResponseData> datasWithKey(String key) {
        List<JsonResponseData> list = new ArrayList<>();
        if (!(key == null || this.json == null)) {
            JSONArray array = this.json.optJSONArray(key);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        list.add(new JsonResponseData(obj));
                    }
                }
            }
        }
        return list;
    }

    public double doubleValueWithKey(String key) {
        if (key == null || this.json == null) {
            return 0.0d;
        }
        return this.json.optDouble(key, 0.0d);
    }

    /**
     * Returns null when there is no wrapped object, whereas the list accessors return an empty
     * list.
     */
    public List<String> getKeys() {
        if (this.json == null) {
            return null;
        }
        Iterator<String> iterator = this.json.keys();
        List<String> keys = new ArrayList<>();
        while (iterator.hasNext()) {
            keys.add(iterator.next());
        }
        return keys;
    }

    public boolean hasKey(String key) {
        return (key == null || this.json == null) ? false : this.json.has(key);
    }

    /**
     * optInt coerces the value: "42" gives 42, 3.9 gives 3, and a non-numeric value gives 0.
     */
    public int intValueWithKey(String key) {
        if (key == null || this.json == null) {
            return 0;
        }
        return this.json.optInt(key, 0);
    }

    public long longValueWithKey(String key) {
        if (key == null || this.json == null) {
            return 0;
        }
        return this.json.optLong(key, 0);
    }

    /**
     * Non-string elements are converted to their string form, so the list length matches the array
     * length.
     */
    public List<String> stringArrayValueWithKey(String key) {
        List<String> list = new ArrayList<>();
        if (!(key == null || this.json == null)) {
            JSONArray array = this.json.optJSONArray(key);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.optString(i));
                }
            }
        }
        return list;
    }

    /**
     * Returns null, not "", when the key is missing.
     */
    public String stringValueWithKey(String key) {
        if (key == null || this.json == null) {
            return null;
        }
        return this.json.optString(key, null);
    }

    @Override
    public String toString() {
        return this.json == null ? "" : this.json.toString();
    }
}
