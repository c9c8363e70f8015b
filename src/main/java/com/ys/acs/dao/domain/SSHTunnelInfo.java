/*
 * Holds one SSH tunnel record as plain fields with getters, setters and a toString that prints
 * them all. Nothing here validates ports, flags or times.
 */
package com.ys.acs.dao.domain;

/**
 * tbl_acs_ssh_tunnel 的一行: SSH隧道; the times are epoch seconds
 */
public class SSHTunnelInfo {
    private int id;
    private String ip;
    /**
     * All three ports (port, pythonPort, sshPort) are primitive ints, so each reads as 0 when
     * unset, and no 0 to 65535 range check is made.
     */
    private int port;
    private String sn;
    private String state;
    private String domain;
    /**
     * The boxed Long type lets both times be null; unboxing a null into a long, for example when
     * comparing with the current time, throws NullPointerException.
     */
    private Long gmtCreate;
    private Long gmtExpire;
    /**
     * Both flags here and at sshEnable are strings, not booleans, so callers must compare the
     * exact text; no value set is enforced.
     */
    private String pythonRunning;
    private int pythonPort;
    private String sshEnable;
    private int sshPort;
    private String description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public Long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Long getGmtExpire() {
        return gmtExpire;
    }

    public void setGmtExpire(Long gmtExpire) {
        this.gmtExpire = gmtExpire;
    }

    public String getPythonRunning() {
        return pythonRunning;
    }

    public void setPythonRunning(String pythonRunning) {
        this.pythonRunning = pythonRunning;
    }

    public int getPythonPort() {
        return pythonPort;
    }

    public void setPythonPort(int pythonPort) {
        this.pythonPort = pythonPort;
    }

    public String getSshEnable() {
        return sshEnable;
    }

    public void setSshEnable(String sshEnable) {
        this.sshEnable = sshEnable;
    }

    public int getSshPort() {
        return sshPort;
    }

    public void setSshPort(int sshPort) {
        this.sshPort = sshPort;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Strings are single-quoted and numbers bare; a null gmtCreate or gmtExpire prints as null
        // without quotes.
        return "SSHTunnelInfo{" + "id=" + id
                + ", ip='" + ip + '\''
                + ", port=" + port
                + ", sn='" + sn + '\''
                + ", state='" + state + '\''
                + ", domain='" + domain + '\''
                + ", gmtCreate=" + gmtCreate
                + ", gmtExpire=" + gmtExpire
                + ", pythonRunning='" + pythonRunning + '\''
                + ", pythonPort=" + pythonPort
                + ", sshEnable='" + sshEnable + '\''
                + ", sshPort=" + sshPort
                + ", description='" + description + '\'' + '}';
    }
}
