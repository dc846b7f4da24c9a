/*
 * A mutable message holding a what code, two integer arguments, an optional object and a sticky
 * flag. Each obtain overload creates a new instance and sets only the fields it is given, so the
 * others stay 0, null or false.
 */
package com.belrazo.binder.ui.eventbus;

public class MessageEvent {
    /**
     * The only code declared here. At 5001 it lies outside the ActionEvent and CoreEvent code
     * ranges.
     */
    public final static int MSG_SAVE_MEET_FILES = 5001;

    public int what;
    public int arg1;
    public int arg2;

    /**
     * No factory sets this flag, so callers must assign it directly after obtain.
     */
    public boolean sticky = false;
    public Object obj;

    public static MessageEvent obtain() {
        return new MessageEvent();
    }

    public static MessageEvent obtain(int what) {
        MessageEvent msg = MessageEvent.obtain();
        msg.what = what;
        return msg;
    }

    public static MessageEvent obtain(int what, Object obj) {
        MessageEvent msg = MessageEvent.obtain();
        msg.what = what;
        msg.obj = obj;
        return msg;
    }

    public static MessageEvent obtain(int what, int arg1, int arg2) {
        MessageEvent msg = MessageEvent.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        return msg;
    }

    public static MessageEvent obtain(int what, int arg1, int arg2, Object obj) {
        MessageEvent msg = MessageEvent.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        return msg;
    }

}
