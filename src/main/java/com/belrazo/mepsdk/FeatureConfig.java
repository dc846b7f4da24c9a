/*
 * Keeps the feature switches of the SDK's screens as static state. The two observable fields can
 * be set from anywhere and notify views bound to them. The private switches and action colours
 * have only getters here, so they stay at the defaults below unless changed within this class.
 * Presence and out-of-office are not stored at all and are always read from MXUIFeatureConfig.
 */
package com.belrazo.mepsdk;

import androidx.databinding.ObservableField;

import com.belrazo.binder.sdk.MXUIFeatureConfig;

/**
 * Feature switches of the SDK's screens. Each keeps its default here; presence and out-of-office
 * follow MXUIFeatureConfig, whose observable fields MEPClientInternal hands out.
 */
public class FeatureConfig {

    /**
     * Observable so that open chats follow a change. Read by MEPClientInternal.getForwardMessageField.
     */
    public static ObservableField<Boolean> forwardMessageEnabled = new ObservableField<>(true);
    /**
     * Observable so that open chats follow a change. Read by MEPClientInternal.getCopyMessageField.
     */
    public static ObservableField<Boolean> messageActionEnabled = new ObservableField<>(true);

    /**
     * The hide flags start false and the enable flags start true, so every feature is shown unless
     * switched.
     */
    private static boolean inactiveRelationChatHidden = false;
    private static boolean chatNotificationsSettingHidden = false;
    private static boolean fabOnTimelineHidden = false;
    private static boolean leaveChatEnabled = true;
    private static boolean makeOwnerEnabled = true;
    private static boolean renameChatEnabled = true;
    /**
     * Null means the org branding's own action color is used.
     */
    private static Integer actionColor;
    /**
     * Null by default, like actionColor.
     */
    private static Integer actionColorDarkTheme;

    public static boolean isUserPresenceEnabled() {
        return MXUIFeatureConfig.isUserPresenceEnabled();
    }

    /**
     * Passes straight through, so a change in MXUIFeatureConfig is seen at once.
     */
    public static boolean isShowOOOOnly() {
        return MXUIFeatureConfig.isShowOOOOnly();
    }

    public static boolean isInactiveRelationChatHidden() {
        return inactiveRelationChatHidden;
    }

    public static boolean isChatNotificationsSettingHidden() {
        return chatNotificationsSettingHidden;
    }

    public static boolean isFABOnTimelineHidden() {
        return fabOnTimelineHidden;
    }

    public static boolean isLeaveChatEnabled() {
        return leaveChatEnabled;
    }

    public static boolean isMakeOwnerEnabled() {
        return makeOwnerEnabled;
    }

    public static boolean isRenameChatEnabled() {
        return renameChatEnabled;
    }

    public static Integer getActionColor() {
        return actionColor;
    }

    public static Integer getActionColorDarkTheme() {
        return actionColorDarkTheme;
    }
}
