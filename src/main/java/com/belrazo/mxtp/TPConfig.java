/*
 * Collects one conference's server, roster and token settings, plus a private list of edge servers
 * that grows only through addEdgeServer. Callers fill the public fields directly, and toString
 * reports edge servers by count only.
 */
package com.belrazo.mxtp;

import java.util.ArrayList;
import java.util.List;

/**
 * Transport configuration of one conference (audio, video, desktop share or co-browse), read by
 * the native transport. The strings start empty, never null.
 */
public class TPConfig {
    public String meetId;
    public String rosterId;
    public String token;
    public String serverAddr;
    public String serverUrl;
    public int udpPort;
    public int tcpPort;
    public String zone;
    public String fingerprint;

    /**
     * Private and final, with no getter or removal in this class, so entries are only appended.
     */
    private final List<EdgeServerInfo> mEdgeServers = new ArrayList<>();

    public TPConfig() {
        meetId = "";
        rosterId = "";
        token = "";
        serverAddr = "";
        serverUrl = "";
        zone = "";
        fingerprint = "";
    }

    /**
     * Stores a copy, so the caller may reuse one EdgeServerInfo while it adds several servers.
     */
    public void addEdgeServer(EdgeServerInfo info) {
        // Field-by-field copy, so a null info throws NullPointerException here. Duplicates are not
        // checked, and adding the same server twice stores two entries.
        EdgeServerInfo copy = new EdgeServerInfo();
        copy.avaiabilityZone = info.avaiabilityZone;
        copy.serverAddr = info.serverAddr;
        copy.udpPort = info.udpPort;
        copy.tcpPort = info.tcpPort;
        mEdgeServers.add(copy);
    }

    /**
     * The token is left out.
     */
    public String toString() {
        // For example, two added servers print as edgeServers=2.
        return "{[meetId=" + meetId + "] [rosterId=" + rosterId + "] [serverAddr=" + serverAddr
                + "] [serverUrl=" + serverUrl + "] [udpPort=" + udpPort + "] [tcpPort=" + tcpPort
                + "] [zone=" + zone + "] [edgeServers=" + mEdgeServers.size() + "]}";
    }
}
