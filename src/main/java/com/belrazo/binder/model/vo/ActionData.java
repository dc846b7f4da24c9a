/*
 * Groups an action's type, title, description, due date and ordered steps, and turns the steps
 * into a JSON array by asking each step for its own JSON object.
 */
package com.belrazo.binder.model.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ActionData {
    public int type;
    public String title = "";
    public String description = "";
    public List<ActionStep> steps;
    public long dueDate ;

    public ActionData() {
        steps = new ArrayList<ActionStep>(2);
    }

    /**
     * Keeps list order; steps is public, so if a caller sets it to null after construction this
     * loop throws.
     */
    public JSONArray steps2Json() {
        JSONArray jsonArray = new JSONArray();
        for(ActionStep step : steps) {
            jsonArray.put(step.toJson());
        }
        return jsonArray;
    }

    @Override
    public String toString() {
        return "ActionData{" +
                "type=" + type +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", dueDate=" + dueDate +
                ", steps=" + steps +
                '}';
    }
}
