package com.ys.nginx;

/**
 * What one nginx vhost proxies: the protocol ("http" or "https"), the target it is named after,
 * and where it forwards the domain to.
 */
public class NginxProxyConfig {
    /**
     * Plain bean. Nothing here checks that proxyType is "http" or "https", or that proxyPort is in
     * range.
     */
    private String proxyType;
    private String targetName;
    private String proxyIP;
    /**
     * 0 until set.
     */
    private int proxyPort;
    private String domain;

    public String getProxyType() {
        return proxyType;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getProxyIP() {
        return proxyIP;
    }

    public void setProxyIP(String proxyIP) {
        this.proxyIP = proxyIP;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
