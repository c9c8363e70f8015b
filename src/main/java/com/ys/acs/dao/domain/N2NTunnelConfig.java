/*
 * Holds the settings of one N2N hole-punching server, as the class comment says: the super node
 * address and port, a local IP, the edge community and key, and an external server. It is a plain
 * mutable bean with no checks on any value.
 */
package com.ys.acs.dao.domain;

/**
 * N2N打洞服务器信息表
 */
public class N2NTunnelConfig {
    private String superIp;
    /**
     * A primitive int, so an unset port reads as 0; N2NTunnelInfo keeps its own superPort as a
     * nullable Integer instead.
     */
    private int superPort;
    private String localIp;
    private String edgeCommunity;
    private String edgeKey;
    private String externalServer;
    public String getSuperIp() {
        return superIp;
    }
    public void setSuperIp(String superIp) {
        this.superIp = superIp;
    }
    public int getSuperPort() {
        return superPort;
    }
    public void setSuperPort(int superPort) {
        this.superPort = superPort;
    }
    public String getLocalIp() {
        return localIp;
    }
    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public String getEdgeCommunity() {
        return edgeCommunity;
    }
    public void setEdgeCommunity(String edgeCommunity) {
        this.edgeCommunity = edgeCommunity;
    }
    public String getEdgeKey() {
        return edgeKey;
    }
    public void setEdgeKey(String edgeKey) {
        this.edgeKey = edgeKey;
    }
    public String getExternalServer() {
        return externalServer;
    }
    public void setExternalServer(String externalServer) {
        this.externalServer = externalServer;
    }
    @Override
    public String toString() {
        // Prints all six fields, the edge key included, in declaration order.
        return "N2NTunnelConfig{" +
                "superIp='" + superIp + '\'' +
                ", superPort=" + superPort +
                ", localIp='" + localIp + '\'' +
                ", edgeCommunity='" + edgeCommunity + '\'' +
                ", edgeKey='" + edgeKey + '\'' +
                ", externalServer='" + externalServer + '\'' +
                '}';
    }

}
