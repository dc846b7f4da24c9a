/*
 * Maps a component failure to a SessionError in one static call; the private constructor keeps the
 * class from being instantiated.
 */
package com.belrazo.meetsdk.util;

import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;

/**
 * Turns a component's failure (a server error code, or an engine error code) into a
 * SessionError. Engine codes shared by all engines: -2 pending call, -1 invalid parameter,
 * 0 no error, 2 invalid state; any other engine code is the component's own failure.
 */
public class ErrorConverter {

    private ErrorConverter() {
    }

    /**
     * @param type       the component that failed
     * @param serverCode the server's error code, or 0 when the engine failed
     * @param engineCode the engine's error code
     */
    public static SessionError convert(MxSession.ComponentType type, int serverCode, int engineCode) {
        // A server code always wins: a non-zero server code is returned as is, even when an engine
        // code is also given.
        if (serverCode != 0) {
            return SessionErrorImp.getError(serverCode);
        }
        switch (engineCode) {
            case 0:
                return SessionErrorImp.getError(0);
            case -2:
                return SessionErrorImp.getError(5);
            case -1:
                return SessionErrorImp.getError(2);
            case 2:
                return SessionErrorImp.getError(SessionError.ERR_SESSION_COMPONENT_INVALID);
            default:
                // Unlisted engine codes become the second code of the component's block, with a
                // message naming both. For example, ScreenShare with engine code 7 gives code 513
                // and the text "ScreenShare failed, engine error 7".
                return SessionErrorImp.getError(baseOf(type) + 1,
                        type + " failed, engine error " + engineCode);
        }
    }

    /**
     * The first error code of the component's block.
     */
    private static int baseOf(MxSession.ComponentType type) {
        // A null type and any type not listed below share the block at 256. CoBrowse starts at
        // 2048, so no type maps to the block at 1792.
        if (type == null) {
            return 256;
        }
        switch (type) {
            case ScreenShare:
                return 512;
            case FilePresenting:
                return 768;
            case Audio:
                return 1024;
            case Video:
                return 1280;
            case Chat:
                return 1536;
            case CoBrowse:
                return 2048;
            default:
                return 256;
        }
    }
}
