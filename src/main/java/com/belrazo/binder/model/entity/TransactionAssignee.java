/*
 * Represents one assignee of a transaction, reading its status, update time, actor and button
 * definitions from inherited properties on each call.
 */
package com.belrazo.binder.model.entity;

import ext.org.apache.commons.lang3.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionAssignee extends EntityBase {
    private BinderMember actor;

    public class Action {
        public String text;
        public String payload;
        public String btnType;
        public String uiStyle;
    }

    /**
     * Parses the buttons property as a JSON array into one Action per element, and optString turns
     * missing keys into empty strings. For example, [{"text":"OK"}] gives one Action with text OK
     * and empty payload, type and style. Returns null when the property is empty or not a valid
     * array; if a later element is not an object, the array comes back with that slot and the rest
     * left null.
     */
    public Action[] getActions() {
        String data = super.getProperty("buttons");

        Action[] actions = null;
        if (!StringUtils.isEmpty(data)) {
            try {
                JSONArray array = new JSONArray(data);
                actions = new Action[array.length()];
                for (int i = 0; i < actions.length; i++) {
                    JSONObject buttonObj = array.getJSONObject(i);
                    Action action = new Action();
                    action.text = buttonObj.optString("text");
                    action.payload = buttonObj.optString("payload");
                    action.btnType = buttonObj.optString("btn_type");
                    action.uiStyle = buttonObj.optString("ui_style");
                    actions[i] = action;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return actions;
    }

    /**
     * Cached like the other member links: rebuilt only when the actor id changes, and cleared to
     * null when the id is empty.
     */
    public BinderMember getActor() {
        String actorId = super.getProperty("actor");
        if (!StringUtils.isEmpty(actorId)) {
            if (actor == null || !StringUtils.equals(actor.getId(), actorId)) {
                actor = new BinderMember();
                actor.setId(actorId);
                actor.setObjectId(mObjectId);
            }
        } else {
            actor = null;
        }

        return actor;
    }

    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }
}
