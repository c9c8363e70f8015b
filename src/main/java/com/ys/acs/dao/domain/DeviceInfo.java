/*
 * Holds one device record as plain fields with getters, setters and a toString that prints them
 * all. No field is checked or converted here; strings stay as set and numbers default to 0.
 */
package com.ys.acs.dao.domain;

/**
 * tbl_acs_device 的一行: 设备信息
 */
public class DeviceInfo {
    /**
     * A primitive int, so an unsaved or unset record has id 0.
     */
    private int id;
    private String sn;
    private String mac;
    private String model;
    private String firmware;
    private String hardware;
    private String sysVersion;
    private String sysWebVersion;
    private String appVersion;
    private String appWebVersion;
    /**
     * Stored as given; toString prints this value in full along with every other field.
     */
    private String authCode;
    private String authType;
    private String state;
    /**
     * An int kept apart from the String event field; the two are set independently and nothing
     * here links them.
     */
    private int triggerEvent;
    private String event;
    private String url;
    /**
     * Both times are plain longs with no unit conversion here, and each reads as 0 until set.
     */
    private long gmtCreate;
    private long gmtLast;
    /**
     * A primitive int defaulting to 0; no range is enforced.
     */
    private int abandon;
    /**
     * GPS kept as one string, unlike the separate numeric lat, lng and speed fields of
     * DeviceGpsInfo; nothing here parses it.
     */
    private String gps;
    private String uptime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * The accessor name differs from the field: under the JavaBeans naming rule, getMAC and setMAC
     * expose a property named "MAC", not "mac", and getGMTCreate and getGMTLast likewise expose
     * "GMTCreate" and "GMTLast". Any code that maps properties by name must use those names.
     */
    public String getMAC() {
        return mac;
    }

    public void setMAC(String mac) {
        this.mac = mac;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public String getSysWebVersion() {
        return sysWebVersion;
    }

    public void setSysWebVersion(String sysWebVersion) {
        this.sysWebVersion = sysWebVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppWebVersion() {
        return appWebVersion;
    }

    public void setAppWebVersion(String appWebVersion) {
        this.appWebVersion = appWebVersion;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getTriggerEvent() {
        return triggerEvent;
    }

    public void setTriggerEvent(int triggerEvent) {
        this.triggerEvent = triggerEvent;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getGMTCreate() {
        return gmtCreate;
    }

    public void setGMTCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public long getGMTLast() {
        return gmtLast;
    }

    public void setGMTLast(long gmtLast) {
        this.gmtLast = gmtLast;
    }

    public int getAbandon() {
        return abandon;
    }

    public void setAbandon(int abandon) {
        this.abandon = abandon;
    }

    public String getGps() {
        return gps;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public String getUptime() {
        return uptime;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }

    @Override
    public String toString() {
        // String fields are single-quoted and numeric fields are bare, so a null string prints as
        // 'null' while an unset number prints as 0.
        return "DeviceInfo{" + "id=" + id
                + ", sn='" + sn + '\''
                + ", mac='" + mac + '\''
                + ", model='" + model + '\''
                + ", firmware='" + firmware + '\''
                + ", hardware='" + hardware + '\''
                + ", sysVersion='" + sysVersion + '\''
                + ", sysWebVersion='" + sysWebVersion + '\''
                + ", appVersion='" + appVersion + '\''
                + ", appWebVersion='" + appWebVersion + '\''
                + ", authCode='" + authCode + '\''
                + ", authType='" + authType + '\''
                + ", state='" + state + '\''
                + ", triggerEvent=" + triggerEvent
                + ", event='" + event + '\''
                + ", url='" + url + '\''
                + ", gmtCreate=" + gmtCreate
                + ", gmtLast=" + gmtLast
                + ", abandon=" + abandon
                + ", gps='" + gps + '\''
                + ", uptime='" + uptime + '\'' + '}';
    }
}
