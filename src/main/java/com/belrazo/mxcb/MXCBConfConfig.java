/*
 * Holds the settings passed when joining or starting a CB conference: the transport configuration,
 * the DS identifier, the server host and whether to start the conference.
 */
package com.belrazo.mxcb;

import com.belrazo.mxtp.TPConfig;

public class MXCBConfConfig {
    //MXTP configuration
    public TPConfig tpConfig;

    //CB configuration
    public String dsId;
    public String serverHost;

    //Whether to start the CB conference
    public boolean isStartCB;

    /**
     * Text fields start as empty strings rather than null, and isStartCB keeps the default false.
     */
    public MXCBConfConfig() {
        tpConfig = new TPConfig();
        dsId = "";
        serverHost = "";
    }

    public String toString() {
        String str = "MXCBConfConfig={";
        str = str + "tpConfig:" + tpConfig.toString() + "}";
        str = str + " {[dsId=" + dsId + "] [isStartCB=" + isStartCB + "]}";
        return str;
    }
}
