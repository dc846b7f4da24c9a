/*
 * Reads a push notification entity whose properties hold two JSON strings. The alert object inside
 * "aps" supplies the localization key and arguments. The object section of "request" describes the
 * board, user or group the notification concerns. Both are parsed lazily once and fall back to an
 * empty object on missing or malformed text, so accessors can use opt lookups without null checks.
 * Most sequence getters return the sequence of the first element of one array, or -1 when absent,
 * and getItemId turns such a sequence into an item id.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserNotification extends EntityBase {
    private Long createdTime = null;
    private JSONObject alert = null;
    private JSONObject requestObject = null;

    public UserNotification(String objectId, String notificationId) {
        super(objectId, notificationId);
    }

    /**
     * Parse errors are printed and swallowed. After the first call the result is never null, and a
     * cached empty object means the "aps" property is not read again.
     */
    private JSONObject getAlert() {
        if (alert == null) {
            String aps = getProperty("aps");
            if (!TextUtils.isEmpty(aps)) {
                try {
                    alert = new JSONObject(aps).optJSONObject("alert");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (alert == null) {
                alert = new JSONObject();
            }
        }
        return alert;
    }

    /**
     * Keeps only the nested "object" member. If that member is absent, optJSONObject yields null
     * and the empty fallback is cached instead.
     */
    private JSONObject getRequestObject() {
        if (requestObject == null) {
            String requestString = getProperty("request");
            if (!TextUtils.isEmpty(requestString)) {
                try {
                    requestObject = new JSONObject(requestString);
                    requestObject = requestObject.optJSONObject("object");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (requestObject == null) {
                requestObject = new JSONObject();
            }
        }
        return requestObject;
    }


    /**
     * The boxed Long uses null to mean not yet read, so the first value read is kept even when it
     * is zero.
     */
    public long getCreatedTime() {
        if (createdTime == null) {
            createdTime = getPropertyLongValue("created_time");
        }
        return createdTime;
    }

    public String getLocKey() {
        return getAlert().optString("loc_key", "");
    }

    /**
     * A missing loc_args gives an empty array. Each element is converted by optString, with "" for
     * entries that cannot be read.
     */
    public String[] getLocArgs() {
        JSONArray array = getAlert().optJSONArray("loc_args");
        if (array == null) {
            return new String[0];
        }
        String[] result = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = array.optString(i, "");
        }
        return result;
    }

    /**
     * Only the first transaction is inspected; -1 covers a missing board, an empty or missing
     * transactions array, and a missing sequence.
     */
    public long getTransactionSequence() {
        JSONObject board = getRequestObject().optJSONObject("board");
        if (board != null) {
            JSONArray array = board.optJSONArray("transactions");
            if (array != null && array.length() > 0) {
                return array.optJSONObject(0).optLong("sequence", -1L);
            }
        }
        return -1L;
    }

    public long getFeedSequence() {
        JSONObject board = getRequestObject().optJSONObject("board");
        if (board != null) {
            JSONArray array = board.optJSONArray("feeds");
            if (array != null && array.length() > 0) {
                return array.optJSONObject(0).optLong("sequence", -1L);
            }
        }
        return -1L;
    }

    public long getToDoSequence() {
        JSONObject board = getRequestObject().optJSONObject("board");
        if (board != null) {
            JSONArray array = board.optJSONArray("todos");
            if (array != null && array.length() > 0) {
                return array.optJSONObject(0).optLong("sequence", -1L);
            }
        }
        return -1L;
    }

    public long getESignSequence() {
        JSONObject board = getRequestObject().optJSONObject("board");
        if (board != null) {
            JSONArray array = board.optJSONArray("signatures");
            if (array != null && array.length() > 0) {
                return array.optJSONObject(0).optLong("sequence", -1L);
            }
        }
        return -1L;
    }

    /**
     * Type of the first transaction, or "" when the board or the transactions are missing.
     */
    public String getTransactionType() {
        JSONObject board = getRequestObject().optJSONObject("board");
        if (board != null) {
            JSONArray array = board.optJSONArray("transactions");
            if (array != null && array.length() > 0) {
                return array.optJSONObject(0).optString("type", "");
            }
        }
        return "";
    }

    /**
     * True only when the first step of the first transaction has an assignee user whose id equals
     * the current profile user's id. Every missing level along that path returns false.
     */
    public boolean isFileRequestAssignToYou() {
        JSONObject board = getRequestObject().optJSONObject("board");
        if (board == null) {
            return false;
        }

        JSONArray array = board.optJSONArray("transactions");
        if (array == null || array.length() == 0) {
            return false;
        }

        JSONArray stepsArray = array.optJSONObject(0).optJSONArray("steps");
        if (stepsArray == null || stepsArray.length() == 0) {
            return false;
        }

        JSONObject step = stepsArray.optJSONObject(0);
        JSONObject assignee = step.optJSONObject("assignee");
        if (assignee == null) {
            return false;
        }

        JSONObject user = assignee.optJSONObject("user");
        if (user == null) {
            return false;
        }
        return user.optString("id", "").equals(MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId());
    }

    /**
     * Follows the same first-element rule, but on user.relations instead of a board array.
     */
    public long getRelationSequence() {
        JSONObject userObject = getRequestObject().optJSONObject("user");
        if (userObject != null) {
            JSONArray array = userObject.optJSONArray("relations");
            if (array != null && array.length() > 0) {
                return array.optJSONObject(0).optLong("sequence", -1L);
            }
        }
        return -1L;
    }

    /**
     * For 42 the result is 00000000-0000-0000-0000-000000000042. %012d sets only a minimum width,
     * so values over twelve digits make the last block longer.
     */
    public String getItemId(long subItemSequence) {
        // sequence value, zero-padded, as the last block of a UUID-like id
        return String.format("00000000-0000-0000-0000-%012d", subItemSequence);
    }

    /**
     * Id of the group section, or "" when there is no group.
     */
    public String getTeamID() {
        JSONObject teamObject = getRequestObject().optJSONObject("group");
        if (teamObject != null) {
            return teamObject.optString("id", "");
        }

        return "";
    }

    /**
     * Id of the board section, or "" when there is no board.
     */
    public String getBoardID() {
        JSONObject teamObject = getRequestObject().optJSONObject("board");
        if (teamObject != null) {
            return teamObject.optString("id", "");
        }

        return "";
    }

}
