package com.belrazo.mepsdk.util;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Model to represent user's order status.
 */
public final class UserOrder {

    /**
     * Stays null until the first addOrder, so every reader checks for null; after deserialization
     * it holds whatever the "orders" key contained.
     */
    @SerializedName("orders")
    private Map<String, BinderOrder> binderOrders;

    void addOrder(String userId, Order order) {
        Log.d("UserOrder", "add: binderId={}, order={}", userId, order);
        if (binderOrders == null) {
            binderOrders = new HashMap<>();
        }
        // Null or empty ids are only logged, yet the map above has already been created.
        if (!TextUtils.isEmpty(userId)) {
            BinderOrder binderOrder = binderOrders.get(userId);
            if (binderOrder == null) {
                binderOrder = new BinderOrder();
                binderOrders.put(userId, binderOrder);
            }
            binderOrder.setOrder(order);
        } else {
            Log.w("UserOrder", "add: empty user id!");
        }
    }

    public BinderOrder get(String userId) {
        if (binderOrders == null) {
            return null;
        }
        return binderOrders.get(userId);
    }

    public int size() {
        return binderOrders != null ? binderOrders.size() : 0;
    }

    /**
     * True only when the id had an entry that was removed; a null map gives false.
     */
    boolean removeOrder(String binderId) {
        Log.d("UserOrder", "remove: ");
        return binderOrders != null && binderOrders.remove(binderId) != null;
    }

    public static final class BinderOrder {
        @SerializedName("file")
        private Order fileOrder;

        @SerializedName("todo")
        private Order todoOrder;

        void setOrder(Order order) {
            Log.d("UserOrder", "setOrder: order={}", order);
            // Keywords outside both groups change neither slot; a null keyword makes the String
            // switch throw a NullPointerException.
            switch (order.getKeyword()) {
                case Order.ASSIGNEE:
                case Order.ALPHABET:
                case Order.DUE_DATE:
                case Order.IMPORTANCE:
                    todoOrder = order;
                    break;
                case Order.DATE:
                case Order.NAME:
                case Order.TYPE:
                    fileOrder = order;
                    break;
            }
        }

        public Order fileOrder() {
            return fileOrder;
        }

        public Order todoOrder() {
            return todoOrder;
        }

    }

    public static final class Order {

        public static final String ASC = "asc";
        public static final String DESC = "desc";

        // File
        public static final String DATE = "date";
        public static final String NAME = "name";
        public static final String TYPE = "type";

        // Todo
        public static final String ALPHABET = "alphabet";
        public static final String ASSIGNEE = "assignee";
        public static final String DUE_DATE = "due_date";
        public static final String IMPORTANCE = "importance";

        /**
         * A new Order is descending, because the boolean starts as false until asc() is called.
         */
        @SerializedName("asc")
        private boolean ascending;

        @SerializedName("order_by")
        private String keyword;

        /**
         * Each builder method returns this so calls chain, e.g. new Order().by(NAME).desc() prints
         * as "Order by name desc".
         */
        public Order asc() {
            this.ascending = true;
            return this;
        }

        public Order by(String keyword) {
            this.keyword = keyword;
            return this;
        }

        public Order desc() {
            this.ascending = false;
            return this;
        }

        public String getKeyword() {
            return keyword;
        }

        public boolean isAsc() {
            return ascending;
        }

        @Override
        public String toString() {
            return "Order by " + keyword + " " + (ascending ? "asc" : "desc");
        }
    }
}
