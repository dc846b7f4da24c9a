/*
 * Persists per-user, per-binder sort orders as one JSON map in the app cache directory, keyed by
 * user id with a UserOrder per user. Each public operation does a full read-modify-write:
 * loadUserOrders parses the whole file, the change is applied to the map, and saveUserOrders
 * rewrites the whole file. Read failures fall back to an empty map, and write failures are only
 * printed, so callers never see I/O errors. Because the file lives in the cache directory, missing
 * data simply reads as no saved orders.
 */
package com.belrazo.mepsdk.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class SortOrderPersistUtils {

    private SortOrderPersistUtils() {
    }

    /**
     * Never returns null: a missing file, an unreadable or malformed file, or a parse result of
     * null each yield a new empty HashMap.
     */
    private static Map<String, UserOrder> loadUserOrders() {
        Map<String, UserOrder> userOrderMap = null;
        File file = new File(ApplicationDelegate.getInstance().getApplication().getCacheDir(),
                "sort_order.json");
        if (file.exists()) {
            Gson gson = new GsonBuilder().create();
            try {
                Type type = new TypeToken<Map<String, UserOrder>>() {
                }.getType();
                // Gson builds the map, including UserOrder values, by reflection from the JSON
                // object whose keys are user ids.
                userOrderMap = gson.fromJson(new FileReader(file), type);
            } catch (FileNotFoundException | JsonParseException e) {
                e.printStackTrace();
            }
        }
        if (userOrderMap == null) {
            userOrderMap = new HashMap<>();
        }
        return userOrderMap;
    }

    /**
     * Serializes the whole map, so any entry left out of the map is gone from the file after this
     * call.
     */
    private static void saveUserOrders(Map<String, UserOrder> userOrderMap) {
        Gson gson = new GsonBuilder().create();
        FileWriter fw = null;
        try {
            File file = new File(ApplicationDelegate.getInstance().getApplication().getCacheDir(),
                    "sort_order.json");
            if (!file.exists()) {
                file.createNewFile();
            }
            String json = gson.toJson(userOrderMap);
            // Opening a FileWriter without append truncates the file, so the old JSON is fully
            // replaced by the new one.
            fw = new FileWriter(file);
            fw.write(json);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally flushes the written JSON and releases the file even when write
            // throws.
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null for an empty or null id and for a user with no saved entry; it never throws.
     */
    @Nullable
    public static UserOrder getUserOrder(String userId) {
        UserOrder userOrder = null;
        if (TextUtils.isEmpty(userId)) {
            Log.e("SortOrderPersistentUtils", "getUserOrder: invalid user id!");
            return null;
        }
        Map<String, UserOrder> userOrderMap = loadUserOrders();
        if (userOrderMap != null) {
            userOrder = userOrderMap.get(userId);
        }
        return userOrder;
    }

    /**
     * Empty ids throw IllegalArgumentException rather than being ignored; a user with no entry
     * gets a new UserOrder before the binder's order is added and the map is saved.
     */
    public static void write(String userId, String binderId, UserOrder.Order order) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(binderId)) {
            throw new IllegalArgumentException("Invalid user id or binder id");
        }
        Map<String, UserOrder> userOrderMap = loadUserOrders();
        UserOrder userOrder = userOrderMap.get(userId);
        if (userOrder == null) {
            userOrder = new UserOrder();
            userOrderMap.put(userId, userOrder);
        }
        userOrder.addOrder(binderId, order);
        saveUserOrders(userOrderMap);
    }

    /**
     * The file is rewritten only when UserOrder.removeOrder reports a removal; a user entry
     * emptied by this call stays in the map.
     */
    public static void removeOrder(String userId, String binderId) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(binderId)) {
            throw new IllegalArgumentException("Invalid user id or binder id");
        }
        boolean removed = false;
        Map<String, UserOrder> userOrderMap = loadUserOrders();
        UserOrder userOrder = userOrderMap.get(userId);
        if (userOrder != null) {
            removed = userOrder.removeOrder(binderId);
        }
        Log.d("SortOrderPersistentUtils", "removeOrder: removed={}", removed);
        if (removed) {
            saveUserOrders(userOrderMap);
        }
    }

    /**
     * Drops the user's whole entry with every binder order in it, and writes only if an entry
     * existed.
     */
    public static void removeUserOrder(String userId) {
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("Invalid user id");
        }
        Map<String, UserOrder> userOrderMap = loadUserOrders();
        boolean removed = userOrderMap != null && (userOrderMap.remove(userId) != null);

        Log.d("SortOrderPersistentUtils", "removeUserOrder: removed={}", removed);

        if (removed) {
            saveUserOrders(userOrderMap);
        }
    }
}
