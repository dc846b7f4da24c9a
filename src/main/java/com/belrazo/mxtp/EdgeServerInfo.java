/*
 * A plain mutable record of one edge server's zone, address and UDP and TCP ports, with a one-line
 * string form.
 */
package com.belrazo.mxtp;

/**
 * One edge server of a conference, as listed in the binder's "audio_edge_servers" property.
 */
public class EdgeServerInfo {
    public String avaiabilityZone;
    public String serverAddr;
    /**
     * Both ports stay 0 until set.
     */
    public int udpPort;
    public int tcpPort;

    public EdgeServerInfo() {
    }

    public String toString() {
        return "EdgeServerInfo={[zone=" + avaiabilityZone + "] [serverAddr=" + serverAddr
                + "] [udpPort=" + udpPort + "] [tcpPort=" + tcpPort + "]}";
    }
}
