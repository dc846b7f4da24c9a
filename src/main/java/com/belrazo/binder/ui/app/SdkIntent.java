/*
 * Holds the intent action strings that SDK senders and receivers compare. Each value is built
 * once, at class load, from the same format, so every one ends with a dot.
 */
package com.belrazo.binder.ui.app;

/**
 * Intent action names used by the SDK.
 */
public class SdkIntent {
    /**
     * Each action is the prefix, the name and a trailing dot. For example, "COMPLETE_SIGN" gives
     * "belrazo.intent.action.COMPLETE_SIGN.". Senders and receivers must match this exact string,
     * dot included.
     */
    public static final String ACTION_COMPLETE_SIGN = String.format("belrazo.intent.action.%s.", "COMPLETE_SIGN");

    public static final String ACTION_DECLINE_SIGN = String.format("belrazo.intent.action.%s.", "DECLINE_SIGN");

    public static final String ACTION_VIEW_MEET = String.format("belrazo.intent.action.%s.", "VIEW_MEET");

    public static final String ACTION_MISS_CALL = String.format("belrazo.intent.action.%s.", "MISS_CALL");

    public static final String ACTION_OPEN_CHAT = String.format("belrazo.intent.action.%s.", "OPEN_CHAT");

    public static final String ACTION_OPEN_BINDER = String.format("belrazo.intent.action.%s.", "OPEN_BINDER");

    public static final String ACTION_QUIT_MEET = String.format("belrazo.intent.action.%s.", "QUIT_MEET");

    public static final String ACTION_OPEN_NOTIFICATION = String.format("belrazo.intent.action.%s.", "OPEN_NOTIFICATION");

    public static final String ACTION_INVITE_PEOPLE = String.format("belrazo.intent.action.%s.", "INVITE_PEOPLE");

    public static final String ACTION_SHOW_USER_PROFILE = String.format("belrazo.intent.action.%s.", "SHOW_USER_PROFILE");

    /**
     * Gives "belrazo.intent.action.UPDATE_LAST_ACTIVE_TIME.", trailing dot included, like the
     * other actions.
     */
    public static final String ACTION_UPDATE_LAST_ACTIVE_TIME = String.format("belrazo.intent.action.%s.", "UPDATE_LAST_ACTIVE_TIME");

    /**
     * Wrapped over two lines only for length; the format is the same as above.
     */
    public static final String ACTION_VOICE_MESSAGE_RECORD_START_END =
            String.format("belrazo.intent.action.%s.", "VOICE_MESSAGE_RECORD_START_END");

    public static final String ACTION_OPEN_FOLDER =
            String.format("belrazo.intent.action.%s.", "OPEN_FOLDER");


}
