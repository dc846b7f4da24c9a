/*
 * Describes what a screen share participant can do: show the share in a Fragment, and leave or end
 * it at three levels of reach. Each action reports its outcome through an ApiCallback, and the
 * listener reports how the share ended.
 */
package com.belrazo.meetsdk;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Screen share component of a session, obtained through MxSession.startScreenShare (as the
 * presenter) or MxSession.joinScreenShare (as a viewer).
 */
public interface ScreenShareProvider {

    /**
     * Only the disconnect carries a SessionError, which tells a loss apart from a normal stop.
     */
    interface OnScreenShareEventListener {
        /**
         * The share stopped normally.
         */
        void onScreenShareStopped(ScreenShareProvider screenShareProvider);

        /**
         * The share was lost with an error.
         */
        void onScreenShareDisconnected(ScreenShareProvider screenShareProvider, SessionError error);
    }

    /**
     * A Fragment showing the shared screen.
     */
    Fragment createScreenShareFragment();

    /**
     * Leaves the share for myself only.
     */
    void quitShare(@NonNull ApiCallback<Void> callback);

    /**
     * Stops the share for every participant.
     */
    void forceEndShare(@NonNull ApiCallback<Void> callback);

    /**
     * The host stops someone else's share.
     */
    void forceEndShareByHost(@NonNull ApiCallback<Void> callback);
}
