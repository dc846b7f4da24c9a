package com.belrazo.meetsdk;

import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrazo.mxcb.CBTabObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;

/**
 * CoBrowse component of a session. It is started or joined with a Config, and the connection
 * listener reports loss of the link separately from the content events in OnEventListener.
 */
public interface CoBrowseProvider {
    /**
     * Tool codes 0..3. The ToolType IntDef lists the same four constants, so a new tool needs
     * adding in both places.
     */
    int TOOL_TYPE_NONE = 0;
    int TOOL_TYPE_PEN = 1;
    int TOOL_TYPE_ARROW = 2;
    int TOOL_TYPE_ERASER = 3;

    /**
     * An enum-style class, which is used to set the tool from {@link CoBrowseProvider}
     */
    @IntDef({TOOL_TYPE_NONE, TOOL_TYPE_PEN, TOOL_TYPE_ARROW, TOOL_TYPE_ERASER})
    @Retention(RetentionPolicy.SOURCE)
    @interface ToolType {
    }

    /**
     * Events for controller changes, tool switches, tab updates and URL opens performed by the
     * controller.
     */
    interface OnEventListener {
        /**
         * Trigger when the name of CoBrowse controller is updated.
         * CoBrowse controller is the participant who has assigned to be controller or has assigned to be controller automatically.
         *
         * @param controller controller name
         */
        void onControllerUpdated(@NonNull String controller);

        /**
         * Trigger when some tool is switched.
         *
         * @param tool  tool type
         */
        void onToolSwitched(@ToolType int tool);

        /**
         * Trigger when some tabs is updated.
         *
         */
        void onTabsUpdated();

        /**
         * Trigger when opens URL by CoBrowse controller
         */
        void onOpenUrl();
    }

    /**
     * Reports only disconnection. The error says why the link was lost.
     */
    interface OnConnectionListener {
        /**
         * Trigger when the CoBrowse connection is lost.
         *
         * @param error the error of the disconnection
         */
        void onDisconnected(SessionError error);
    }

    /**
     * Immutable settings for starting or joining. The private constructor forces use of forJoin or
     * forStart.
     */
    class Config {
        public final String name;
        public final int brandColor;
        public final String url;

        private Config(final String name, final int brandColor, final String url) {
            this.name = name;
            this.brandColor = brandColor;
            this.url = url;
        }

        /**
         * @param name name
         * @param brandColor brand color
         */
        public static @NonNull
        Config forJoin(String name, int brandColor) {
            // Joining leaves url null, since the page comes from the participant who started.
            return new Config(name, brandColor, null);
        }

        /**
         * @param name name
         * @param brandColor brand color
         * @param url default start page
         */
        public static @NonNull
        Config forStart(String name, int brandColor, String url) {
            // Starting supplies the start page. A null url is not rejected here.
            return new Config(name, brandColor, url);
        }

        @Override
        public String toString() {
            return "Config{" +
                    "name='" + name + '\'' +
                    ", brandColor=" + brandColor +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    /**
     * Join CoBrowse started by specified participant.
     *
     * @param config
     * @param connectionListener
     * @param callback
     */
    void joinCoBrowse(@NonNull Config config,
                      @NonNull OnConnectionListener connectionListener,
                      @Nullable ApiCallback<Void> callback);

    /**
     * Start CoBrowse from specified session
     *
     * @param config
     * @param connectionListener
     * @param callback
     */
    void startCoBrowse(@NonNull Config config,
                       @NonNull OnConnectionListener connectionListener,
                       @Nullable ApiCallback<Void> callback);

    /**
     * Quit CoBrowse which is started from myself.
     * If the host starts this CoBrowse session, he will be the controller.
     * If the user is a participant, and the host of whole meeting session starts this CoBrowse session, the user and all the other jointers will share the same controller.
     *
     * @param callback
     */
    void quitCoBrowse(@Nullable ApiCallback<Void> callback);

    /**
     * Start recording screen into video file.
     * This can be called only when no recording started and CoBrowse is started in current session.
     *
     * @param callback
     */
    void startRecording(@Nullable ApiCallback<Void> callback);

    /**
     * Stop recording screen and generate a video file.
     * This can be called only when recording started.
     *
     * @param callback
     */
    void stopRecording(@Nullable ApiCallback<Void> callback);

    /**
     * Assign some participant to be controller.
     * This can be called only when CoBrowse is started and caller is host of whole session.
     *
     * @param identityId The target controller id
     * @param callback
     */
    void assignControl(@NonNull String identityId, @Nullable ApiCallback<Void> callback);

    /**
     * Get current controller.
     * This can be called only when CoBrowse is started.
     *
     * @return controller id
     */
    String getController();

    /**
     * Select a tool.
     *
     * @param toolType
     * @param callback
     */
    void selectTool(@ToolType int toolType, @Nullable ApiCallback<Void> callback);

    /**
     * Get current tool
     *
     * @param callback
     */
    void getTool(ApiCallback<Integer> callback);

    /**
     * Set OnEventListener to receive some events
     *
     * @param listener
     */
    void setOnEventListener(final OnEventListener listener);

    /**
     * Close specified tab.
     * This can be called only when caller is controller.
     *
     * @param tab tab
     */
    void closeTab(@NonNull CBTabObject tab);

    /**
     * Switch to specified tab.
     * This can be called only when caller is controller or host.
     *
     * @param tab tab
     */
    void selectTab(@NonNull CBTabObject tab);

    /**
     * Get the content view of the CoBrowse
     */
    View getContentView();

    /**
     * Tabs currently open in the CoBrowse view, as given by the implementation.
     */
    Collection<CBTabObject> getTabs();

    /**
     * Open specified URL
     *
     * @param url
     */
    void openUrl(@NonNull String url, @Nullable ApiCallback<Void> callback);
}
