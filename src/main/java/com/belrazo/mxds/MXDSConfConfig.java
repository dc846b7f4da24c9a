/*
 * A plain holder for one desktop share join: transport settings, the share id and a
 * presenter-or-attendee flag, with a string form.
 */
package com.belrazo.mxds;

import com.belrazo.mxtp.TPConfig;

public class MXDSConfConfig {
    //MXTP configuration
    public TPConfig tpConfig;

    //DS configuration
    public String dsId;

    //Whether to start the DS conference (presenter) or join it (attendee)
    public boolean isStartDS;

    public MXDSConfConfig() {
        tpConfig = new TPConfig();
        dsId = "";
    }

    public String toString() {
        String str = "MXDSConfConfig={";
        // This embeds tpConfig's string, which leaves out the token. A null tpConfig would throw
        // here.
        str = str + "tpConfig:" + tpConfig.toString() + "}";
        str = str + " {[dsId=" + dsId + "] [isStartDS=" + isStartDS + "]}";
        return str;
    }
}
