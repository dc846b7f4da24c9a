/*
 * Describes one step of an action: its order number, assignee, style and list of step actions.
 * toJson flattens these into a JSON object, and toString prints that same JSON.
 */
package com.belrazo.binder.model.vo;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionStep {

    public int orderNumber;
    public BinderMember assignee;
    public List<BinderTransaction.StepAction> actions;
    public int actionStyle;
    public ActionStep() {
        actions = new ArrayList<>();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            UserObject assignee = this.assignee;
            // Without an assignee the key is left out entirely rather than written as null.
            if(assignee != null)
                json.put("assignee_user_id", assignee.getUserId());

            JSONArray jsonArray = new JSONArray();
            for(BinderTransaction.StepAction stepAction : actions) {
                jsonArray.put(stepAction.toJson());
            }

            // The actions array is stored as its string text, not as a nested array, and the order
            // number as a string, so readers must parse both.
            json.put("actions", jsonArray.toString());
            json.put("action_style", actionStyle);
            json.put("order_number", String.valueOf(orderNumber));

        } catch (JSONException e) {
            // A JSON error stops filling further keys, but the partly filled object is still
            // returned.
            e.printStackTrace();
        }
        return json;
    }


    @Override
    public String toString() {
        return toJson().toString();
    }
}
