package com.belrazo.mxcb;

import android.content.Context;
import android.webkit.WebView;

import com.belrazo.mxtp.NetworkProxy;

/**
 * Base type for the CB provider. Only one instance is kept at a time, created through getInstance
 * as an MXCBProvider.
 */
public abstract class CBProvider {

    /**
     * Holds the shared instance. It is null before the first getInstance call and after
     * releaseInstance.
     */
    private static CBProvider smCBProvider = null;

    //CBProvider status
    public enum CBStatus {
        /**
         * Each numeric value maps back to its constant through valueOf(int), so the values must
         * stay unique.
         */
        None(0x00),
        JOINING(0x01),
        JOINED(0x02),
        LEAVING(0x03);

        private int mValue = 0;

        CBStatus(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * An unmatched value gives None instead of throwing. This int overload sits beside the
         * enum's built-in valueOf(String).
         */
        public static CBStatus valueOf(int value) {
            for (CBStatus error : CBStatus.values()) {
                if (error.getValue() == value) {
                    return error;
                }
            }
            return None;
        }
    }

    //CBProvider errors
    public enum CBErrorCode {
        /**
         * These codes travel as ints and come back through valueOf(int), where the first match
         * wins. Keep the values unique.
         */
        PENDING_CALL(-2),
        INVALID_PARAM(-1),
        NO_ERROR(0),
        TIMEOUT_JOINSERVER(1),
        INVALID_STATE(2),
        NETWORK_PROXY_FAILED(9),
        NETWORK_PROXY_PASSWD(13),
        START_CB_DENIED(206),
        STOP_CB_DENIED(207),
        INVALID_DSID(208),
        INTERNAL_SERVER(500),
        UNKOWN_ERROR(1000);

        private int mValue = 0;

        CBErrorCode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Any code not listed maps to UNKOWN_ERROR. For example, 3 yields UNKOWN_ERROR, never
         * null.
         */
        public static CBErrorCode valueOf(int value) {
            for (CBErrorCode error : CBErrorCode.values()) {
                if (error.getValue() == value) {
                    return error;
                }
            }
            return UNKOWN_ERROR;
        }
    }

    //CB Tool types
    public enum CBToolType {
        NONE(0x00),       //No tool
        PEN(0x01),        //Pen tool
        ARROW(0x02),      //Arrow tool
        ERASER(0x03);     //Eraser tool

        private int mValue = 0;

        CBToolType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * An unmatched value gives NONE, so callers always get a non-null tool.
         */
        public static CBToolType valueOf(int value) {
            for (CBToolType tool : CBToolType.values()) {
                if (tool.getValue() == value) {
                    return tool;
                }
            }
            return NONE;
        }
    }

    public static abstract interface OnCBEventListener {
        /**
         * Notify CB callback if CB connection net quality changes.
         *
         * @param cbmgr MXCBProvider handler
         * @param net_qos MXCB net quality, good(true) or bad(false)
         */
        void onCBConnectionNotification(CBProvider cbmgr, boolean net_qos);

        /**
         * Notify CB callback if CB error occurs.
         *
         * @param cbmgr MXCBProvider handler
         * @param error MXCB error code.
         */
        void onCBErrorNotification(CBProvider cbmgr, CBErrorCode error);

        /**
         * Notify CB callback if the drawing tool is switched.
         *
         * @param cbmgr MXCBProvider handler
         * @param toolType Selected tool.
         */
        void onCBSwitchTool(CBProvider cbmgr, CBToolType toolType);

        /**
         * Notify CB callback if the CB controller changes.
         *
         * @param cbmgr MXCBProvider handler
         * @param controller CB controller.
         */
        void onCBControllerNotification(CBProvider cbmgr, String controller);

        /**
         * Notify CB callback if a URL is opened.
         *
         * @param cbmgr MXCBProvider handler
         */
        void onCBOpenUrl(CBProvider cbmgr);

        /**
         * Notify CB callback when the CB status changes.
         *
         * @param cbmgr MXCBProvider handler
         */
        void onCBStatusNotification(CBProvider cbmgr, CBStatus status);

        /**
         * Notify CB callback if tab object is added or removed.
         *
         * @param cbmgr MXCBProvider handler
         */
        void onCBTabUpdate(CBProvider cbmgr);

    }

    /**
     * CB callback TPCallback for API of MXCB
     */
    public static abstract interface ApiCallback {
        /**
         * Notify CB callback when the operation completes successfully.
         */
        void onSuccess();

        /**
         * Notify CB callback when the operation completes failed.
         */
        void onFailed(CBErrorCode error);

    }

    /**
     * CB callback TPCallback for API of MXCB
     */
    public static abstract interface GetToolCallback {
        /**
         * Notify CB callback when the operation completes successfully.
         */
        void onSuccess(CBToolType toolType );

        /**
         * Notify CB callback when the operation completes failed.
         */
        void onFailed(CBErrorCode error);

    }

    public CBProvider () {
    }

    /**
     * Only the first call uses appContext and listener. Later calls return the existing instance
     * and ignore both arguments until releaseInstance runs. Exceptions from the MXCBProvider
     * constructor pass through to the caller.
     */
    public static CBProvider getInstance(Context appContext, OnCBEventListener listener) throws Exception {
        if (smCBProvider == null) {
            smCBProvider = new MXCBProvider(appContext, listener);
        }
        return smCBProvider;
    }

    /**
     * The field is cleared before cleanup runs. A getInstance call made during cleanup therefore
     * builds a fresh instance, not the one being torn down. Calling this with no instance does
     * nothing.
     */
    public static void releaseInstance() {
        if (smCBProvider != null) {
            CBProvider instance = smCBProvider;
            smCBProvider = null;
            instance.cleanup();
        }
    }

    public abstract void cleanup();

    public abstract void init(String domainUrl, int nActAuth);

    public abstract String getDsId();

    public abstract WebView getWebView();

    public abstract void joinCBConference(MXCBConfConfig cbConf, NetworkProxy proxyInfo, ApiCallback callback);

    public abstract void startCBConference(MXCBConfConfig cbConf, NetworkProxy proxyInfo, String controller, ApiCallback callback);

    public abstract void stopCBConference(ApiCallback callback);

    public abstract void requestStopCBConference(ApiCallback callback);

    public abstract CBTabObject[] getTabs();

    public abstract void activeTab(int index);

    public abstract void closeTab(int index);

    public abstract void openCBUrl(String url, ApiCallback callback);

    public abstract void getTool(GetToolCallback callback);

    public abstract void selectTool(CBToolType toolType, ApiCallback callback);

    public abstract String getCBController();

    public abstract void assignControl(String userId, ApiCallback callback);

    public abstract void startRecording(ApiCallback callback);

    public abstract void stopRecording(ApiCallback callback);

}
