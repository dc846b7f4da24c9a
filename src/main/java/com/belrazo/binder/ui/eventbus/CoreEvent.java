/*
 * Defines core event codes 501 to 514 and an event object that can only be created through the
 * obtain factories. Each obtain overload passes its values on, filling the missing ones with 0 or
 * null, until it reaches the five-argument form, which builds the instance. The id and source are
 * fixed after creation. The public fields arg1, arg2 and obj stay writable afterwards.
 */
package com.belrazo.binder.ui.eventbus;

public class CoreEvent {
    static final public int CORE_EVENT_BASE = 500;
    static final public int EVENT_SINGLE_TAP_CONFIRMED = CORE_EVENT_BASE + 1;
    static final public int EVENT_PLAY_VIDEO = CORE_EVENT_BASE + 2;
    static final public int EVENT_PLAY_AUDIO = CORE_EVENT_BASE + 3;
    static final public int EVENT_LONG_TAP_CONFIRMED = CORE_EVENT_BASE + 4;
    static final public int EVENT_PLAYING_VIDEO_STATUS_UPDATE = CORE_EVENT_BASE + 5;
    static final public int EVENT_PLAYING_VIDEO_STATUS_UPDATE_TO_SERVER = CORE_EVENT_BASE + 6;
    /**
     * Shares its name with ActionEvent's constant but has a different value: 507 here, 197 there.
     */
    static final public int ACTION_FLOW_ATTACHMENT_DELETE = CORE_EVENT_BASE + 7;
    static final public int ACTION_FILES_DELETE = CORE_EVENT_BASE + 8;
    static final public int ACTION_ESIGN_DELETE = CORE_EVENT_BASE + 9;
    static final public int ACTION_ESIGN_DECLINE = CORE_EVENT_BASE + 10;
    static final public int ACTION_ESIGN_COMPLETE = CORE_EVENT_BASE + 11;
    static final public int ACTION_TODO_DELETE = CORE_EVENT_BASE + 12;
    static final public int ACTION_TODO_OPEN = CORE_EVENT_BASE + 13;
    static final public int ACTION_TODO_CLOSE = CORE_EVENT_BASE + 14;
    private int id;
    private Object source;

    /**
     * arg1 and arg2 are 0 unless given to obtain. obj is null unless given.
     */
    public int arg1;
    public int arg2;
    public Object obj;

    /**
     * Private, so obtain is the only way to create an instance.
     */
    private CoreEvent(Object source, int id) {
        this.source = source;
        this.id = id;
    }

    public static CoreEvent obtain(Object source, int id) {
        // Ends in the five-argument form with arg1 = arg2 = 0 and obj = null.
        return obtain(source, id, (Object) null);
    }

    public int getId() {
        return id;
    }

    public Object getSource() {
        return source;
    }

    public static CoreEvent obtain(Object source, int id, Object obj) {
        return obtain(source, id, 0, 0, obj);
    }

    public static CoreEvent obtain(Object source, int id, int arg1, int arg2) {
        return obtain(source, id, arg1, arg2, null);
    }

    /**
     * Nothing is pooled: each call allocates a new CoreEvent, so changing one event's fields never
     * affects another.
     */
    public static CoreEvent obtain(Object source, int id, int arg1, int arg2, Object obj) {
        CoreEvent event = new CoreEvent(source, id);
        event.arg1 = arg1;
        event.arg2 = arg2;
        event.obj = obj;
        return event;
    }
}
