/*
 * Gives the status screens one value type for both sources. The factories build built-in entries
 * from localized strings, fromCustomized wraps PresenceManager's messages, and matchesCustomized
 * maps an entry back to its customized message for editing. toBundle and fromBundle carry an entry
 * through a Bundle with the same keys.
 */
package com.belrazo.mepsdk.profile.presence;

import android.os.Bundle;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.core.PresenceManager;
import com.belrazo.mepsdk.R;

/**
 * One entry of the status list or the out-of-office message list. Built-in entries carry their
 * position (index >= 0); entries made from a customized message have index -1.
 */
public class PresenceMessage {
    public final int status;
    public final String title;
    public final String content;
    public final String type;
    public final int index;

    PresenceMessage(int status, String title, String content, String type, int index) {
        this.status = status;
        // Null strings become empty here, so matchesCustomized and the editor can call methods on
        // these fields without null checks.
        this.title = title == null ? "" : title;
        this.content = content == null ? "" : content;
        this.type = type == null ? "" : type;
        this.index = index;
    }

    public boolean isIndexed() {
        return index >= 0;
    }

    /**
     * The built-in statuses: 0 Available, 1 Away, 2 Busy, 3 Invisible.
     */
    static PresenceMessage forStatusIndex(int index) {
        // Available is 100 and Invisible is 300. Away and Busy share 200 and differ only in type,
        // "away" versus empty. Any index other than 0 to 2 falls to Invisible but keeps that
        // index.
        switch (index) {
            case 0:
                return new PresenceMessage(100, ApplicationDelegate.getString(R.string.Presence_Available), "", "", index);
            case 1:
                return new PresenceMessage(200, ApplicationDelegate.getString(R.string.Away), "", "away", index);
            case 2:
                return new PresenceMessage(200, ApplicationDelegate.getString(R.string.Presence_Busy), "", "", index);
            default:
                return new PresenceMessage(300, ApplicationDelegate.getString(R.string.Presence_Invisible), "", "", index);
        }
    }

    /**
     * The built-in out-of-office messages: 0 has no message, 1 the default message.
     */
    static PresenceMessage forOooIndex(int index) {
        // Every out-of-office entry has status 400 and the same title; only the content depends on
        // the index.
        return new PresenceMessage(400, ApplicationDelegate.getString(R.string.Presence_OOO),
                getDefaultOOOMessage(index), "", index);
    }

    /**
     * The text of a built-in out-of-office message; empty for index 0 and for an unknown index.
     */
    public static String getDefaultOOOMessage(int index) {
        if (index == 1) {
            return ApplicationDelegate.getString(R.string.Im_currently_out_of_office);
        }
        return "";
    }

    static PresenceMessage fromCustomized(PresenceManager.CustomizedMessage message) {
        // The index is always -1, which makes isIndexed false and lets matchesCustomized find this
        // entry again. A null description becomes empty in the constructor.
        return new PresenceMessage(message.mStatus, message.mTitle, message.mDescription, "", -1);
    }

    boolean matchesCustomized(PresenceManager.CustomizedMessage message) {
        // All three fields must match exactly. For example, an entry (400, "Trip", "") matches a
        // customized (400, "Trip", null) because null is read as empty. A null mTitle never
        // matches, since title is never null.
        return !isIndexed() && status == message.mStatus && title.equals(message.mTitle)
                && content.equals(message.mDescription == null ? "" : message.mDescription);
    }

    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("type", type);
        bundle.putInt("index", index);
        return bundle;
    }

    static PresenceMessage fromBundle(Bundle bundle) {
        return new PresenceMessage(bundle.getInt("status"), bundle.getString("title"),
                bundle.getString("content"), bundle.getString("type"), bundle.getInt("index", -1));
    }

    @Override
    public String toString() {
        return "PresenceMessage{status=" + status + ", title='" + title + "', content='" + content
                + "', type='" + type + "', index=" + index + '}';
    }
}
