/*
 * Carries tunnel parameters as a mutable bean; each field keeps its Java default, null or 0, until
 * its setter runs.
 */
package com.ys.acs.tr069.struct;

/**
 * X_Yeastar_Tunnel / X_Yeastar_N2NTunnel 下发的隧道参数; duration is in seconds
 */
public class TunnelStruct {
    private String user;
    private String password;
    private String remoteIP;
    /**
     * Ports are plain ints with no range check here, so a port that was never set reads 0.
     */
    private int remotePort;
    private int bindPort;
    /**
     * A count of seconds held as a long, e.g. 3600 for one hour.
     */
    private long duration;
    /**
     * Set independently of the other fields, and null when never set.
     */
    private String device_n2n_ip;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRemoteIP() {
        return remoteIP;
    }

    public void setRemoteIP(String remoteIP) {
        this.remoteIP = remoteIP;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public int getBindPort() {
        return bindPort;
    }

    public void setBindPort(int bindPort) {
        this.bindPort = bindPort;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDevice_n2n_ip() {
        return device_n2n_ip;
    }

    public void setDevice_n2n_ip(String device_n2n_ip) {
        this.device_n2n_ip = device_n2n_ip;
    }
}
