/*
 * Describes a switch to a binder, tagged with the Trigger that caused it. The trigger, local
 * binder id and binder are set in the constructor. The folder, data and filename are optional
 * extras set afterwards and stay null until then.
 */
package com.belrazo.binder.ui.eventbus;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;

public class SwitchBinderEvent {
    /**
     * The cause recorded with the event and read back through getTrigger. The constructor is the
     * only place it is set.
     */
    public enum Trigger {
        FEED_CREATED,
        VOICE_MEET_NOW,
        VIDEO_MEET_NOW,
        MEET_SCHEDULED,
        CREATE_FOLDER,
        CREATE_WHITEBOARD,
        CREATE_ACTION_OBJ,
        NAVIGATE_TO_CALL_NOW
    }

    private Trigger trigger;
    private String localBinderId;
    private BinderFolder binderFolder;
    private String data;
    private UserBinder binder = null;
    private String filename;

    /**
     * Stores localBinderID and binder as given, with no null check. Either may be null.
     */
    public SwitchBinderEvent(Trigger trigger, String localBinderID, UserBinder binder){
        this.trigger = trigger;
        localBinderId = localBinderID;

        this.binder = binder;
    }

    public UserBinder getBinder() {
        return binder;
    }

    public BinderFolder getBinderFolder() {
        return binderFolder;
    }

    public String getData() {
        return data;
    }

    public String getFilename() {
        return filename;
    }

    public String getLocalBinderID() {
        return localBinderId;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    /**
     * The folder, data and filename have no constructor parameters, so they must be set before the
     * event is posted for receivers to see them.
     */
    public void setBinderFolder(BinderFolder binderFolder) {
        this.binderFolder = binderFolder;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
