/*
 * Holds the host app's customisation in static fields, so every screen in the process sees the
 * same values through plain getters and setters. A setter overwrites the previous value and a null
 * argument clears it. Nothing is reset automatically, so a value set once persists until it is set
 * again. The feature configuration is not stored here; it is fetched from its own singleton on
 * each call.
 */
package com.belrazo.binder.sdk;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;

/**
 * Process-wide hooks a host app sets to customise the screens: callbacks that replace or follow
 * built-in behaviour (each null until set, and then the built-in behaviour runs), and a few
 * switches.
 */
public class MXUICustomizer {

    public interface OnLocationClickedCallback {
        void onLocationClicked(String binderId, Bundle extras);
    }

    /**
     * Reports the end of a meeting either with its id on success or with an error code and message
     * on failure.
     */
    public interface OnEndMeetListener {
        void onMeetEnded(String meetId);

        void onMeetEndFailed(int errorCode, String errorMessage);
    }

    /**
     * Paired notifications for joining and leaving video, with no arguments.
     */
    public interface OnVideoStatusChangeListener {
        void onVideoJoined();

        void onVideoLeft();
    }

    /**
     * Receives the id of the binder to open as a chat, together with extras.
     */
    public interface OpenChatEventListener {
        void intentToOpenBinder(String binderId, Bundle extras);
    }

    /**
     * Receives the meeting id and url to re-invite people with, plus extras.
     */
    public interface ReInviteToMeetCallback {
        void onInviteToMeet(String meetId, String meetUrl, Bundle extras);
    }

    public interface OnHeaderBarHeightChangedCallback {
        void onHeightChanged(int top, int screenY);
    }

    /**
     * Receives the recording url once it has been obtained; this interface defines no failure
     * method.
     */
    public interface OnRequestMeetRecordingUrlCallback {
        void onRequestUrlSuccess(String url);
    }

    /**
     * Every hook below is static, so it lives for the whole process and survives screens being
     * recreated.
     */
    private static UserActionExceededCallback sUserActionExceededCallback;
    private static ShareResourceCallback sShareResourceCallback;
    private static UserProfileCallback sUserProfileCallback;
    private static OnLocationClickedCallback sOnLocationClickedCallback;
    private static OnEndMeetListener sOnEndMeetListener;
    private static OnVideoStatusChangeListener sOnVideoStatusChangeListener;
    private static OpenChatEventListener sOpenChatEventListener;
    private static ReInviteToMeetCallback sReInviteToMeetCallback;
    private static OnHeaderBarHeightChangedCallback sOnHeaderBarHeightChangedCallback;
    private static OnRequestMeetRecordingUrlCallback sOnRequestMeetRecordingUrlCallback;
    /**
     * Both switches default to false until a host sets them.
     */
    private static boolean sClipForceInvisible = false;
    private static boolean sForceTablet = false;

    /**
     * The binder (and folder, null for its root) that files added next are uploaded to.
     */
    private static BinderObject sUploadBinder;
    private static BinderFolder sUploadFolder;

    public static UserActionExceededCallback getUserActionExceededCallback() {
        return sUserActionExceededCallback;
    }

    public static void setUserActionExceededCallback(UserActionExceededCallback callback) {
        sUserActionExceededCallback = callback;
    }

    public static ShareResourceCallback getShareResourceCallback() {
        return sShareResourceCallback;
    }

    public static void setShareResourceCallback(ShareResourceCallback callback) {
        sShareResourceCallback = callback;
    }

    public static UserProfileCallback getUserProfileCallback() {
        return sUserProfileCallback;
    }

    public static void setUserProfileCallback(UserProfileCallback callback) {
        sUserProfileCallback = callback;
    }

    public static OnLocationClickedCallback getOnLocationClickedCallback() {
        return sOnLocationClickedCallback;
    }

    public static void setOnLocationClickedCallback(OnLocationClickedCallback callback) {
        sOnLocationClickedCallback = callback;
    }

    public static OnEndMeetListener getOnEndMeetListener() {
        return sOnEndMeetListener;
    }

    public static void setOnEndMeetListener(OnEndMeetListener listener) {
        sOnEndMeetListener = listener;
    }

    public static OnVideoStatusChangeListener getOnVideoStatusChangeListener() {
        return sOnVideoStatusChangeListener;
    }

    public static void setOnVideoStatusChangeListener(OnVideoStatusChangeListener listener) {
        sOnVideoStatusChangeListener = listener;
    }

    public static OpenChatEventListener getOpenChatEventListener() {
        return sOpenChatEventListener;
    }

    public static void setOpenChatEventListener(OpenChatEventListener listener) {
        sOpenChatEventListener = listener;
    }

    public static ReInviteToMeetCallback getReInviteToMeetCallback() {
        return sReInviteToMeetCallback;
    }

    public static void setReInviteToMeetCallback(ReInviteToMeetCallback callback) {
        sReInviteToMeetCallback = callback;
    }

    public static OnHeaderBarHeightChangedCallback getOnHeaderBarHeightChangedCallback() {
        return sOnHeaderBarHeightChangedCallback;
    }

    public static void setOnHeaderBarHeightChangedCallback(OnHeaderBarHeightChangedCallback callback) {
        sOnHeaderBarHeightChangedCallback = callback;
    }

    public static OnRequestMeetRecordingUrlCallback getOnRequestMeetRecordingUrlCallback() {
        return sOnRequestMeetRecordingUrlCallback;
    }

    public static void setOnRequestMeetRecordingUrlCallback(OnRequestMeetRecordingUrlCallback callback) {
        sOnRequestMeetRecordingUrlCallback = callback;
    }

    public static MXUIFeatureCustomizeConfigure getCustomizeUIConfig() {
        // Delegates to MXUIFeatureCustomizeConfigure.getInstance() on every call; nothing is
        // cached here.
        return MXUIFeatureCustomizeConfigure.getInstance();
    }

    public static boolean isClipForceInvisible() {
        return sClipForceInvisible;
    }

    public static void setClipForceInvisible(boolean invisible) {
        sClipForceInvisible = invisible;
    }

    public static boolean isForceTablet() {
        return sForceTablet;
    }

    public static void setForceTablet(boolean forceTablet) {
        sForceTablet = forceTablet;
    }

    /**
     * Binder and folder are always replaced as a pair, so setting a new binder also clears any
     * earlier folder unless a folder is passed.
     */
    public static void setResourceUploader(BinderObject binderObject, BinderFolder folder) {
        sUploadBinder = binderObject;
        sUploadFolder = folder;
    }
}
