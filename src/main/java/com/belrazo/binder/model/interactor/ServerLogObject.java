/*
 * Immutable tag and text pair, serialized to JSON only when toString is called, e.g. tag "A" and
 * log "b" give an object with tag "A" and log "b".
 */
package com.belrazo.binder.model.interactor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of a meet's log sent to the server (POST_LOG): the tag that wrote it and the text, as JSON.
 */
class ServerLogObject {
    private final String tag;
    private final String log;

    ServerLogObject(String tag, String log) {
        this.tag = tag;
        this.log = log;
    }

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("tag", tag);
            obj.put("log", log);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
