/*
 * Base class for a device tunnel record: it holds one tunnel's identity, addresses, the
 * device-side and server-allocated ports for the web, sshd and python services, its state, and its
 * create and expire times, and declares the operations each tunnel kind must supply. Subclasses
 * implement persistence (select by serial number, insert, update, delete), port mapping setup and
 * cleanup, and the pairing of a tunnel request message with the handling of the device's reply.
 * The getters and setters only read and write the fields.
 */
package com.ys.acs.web.service;

import com.ys.acs.tr069.Message;

public abstract class AbstractTunnel {

    /**
     * Fields are protected, so subclasses can read and write them directly as well as through the
     * accessors.
     */
    protected int id;
    protected String sn;
    protected String localIp; // tunnel strongswan ip
    protected String deviceIp;
    protected String deviceWebProtocol; // http|https
    /**
     * Each service pairs a port on the device with a port allocated for mapping: deviceWebPort
     * with webMappingPort, deviceSshdPort with sshdMappingPort, and devicePythonPort with
     * pythonMappingPort.
     */
    protected int deviceWebPort;
    protected int webMappingPort; // allocated port
    protected String domain; // xxx.com  ip
    protected String state; // unused|started|available expired|stopping
    /**
     * Flags are held as strings rather than booleans, using the values noted beside them.
     */
    protected String sshdEnable; // 0|1
    protected int sshdMappingPort; // 22 allocated port
    protected int deviceSshdPort; // 22 device port
    protected String pythonRunning; // 0|1
    protected int pythonMappingPort; // allocated port
    protected int devicePythonPort; // 8805 device port
    protected String description;
    /**
     * Boxed Long, so the create and expire times can be null when not set, unlike the int ports,
     * which default to 0.
     */
    protected Long gmtCreate;
    protected Long gmtExpire;

    /**
     * Takes the serial number as an argument instead of reading the sn field.
     */
    abstract public AbstractTunnel select(String sn);
    abstract public boolean insert();
    abstract public boolean update();
    abstract public boolean delete();
    abstract public String typeOut();
    abstract public boolean clearMappingPort();
    abstract public boolean buildMappingPort();
    abstract public boolean clearupTunnel();
    /**
     * sn is the serial number whose server port rows the call applies to.
     */
    abstract public boolean portIsWait(String sn);
    abstract public boolean setPortUnused(String sn);
    /**
     * generate_x_tunnel_msg produces the Message to send, and handle_x_tunnel_msgrsp takes the
     * reply Message with the device key and returns an int result whose meaning each subclass
     * defines.
     */
    abstract public Message generate_x_tunnel_msg();
    abstract public int handle_x_tunnel_msgrsp(Message response, String deviceKey);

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

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public String getDeviceWebProtocol() {
        return deviceWebProtocol;
    }

    public void setDeviceWebProtocol(String deviceWebProtocol) {
        this.deviceWebProtocol = deviceWebProtocol;
    }

    public int getDeviceWebPort() {
        return deviceWebPort;
    }

    public void setDeviceWebPort(int deviceWebPort) {
        this.deviceWebPort = deviceWebPort;
    }

    public int getWebMappingPort() {
        return webMappingPort;
    }

    public void setWebMappingPort(int webMappingPort) {
        this.webMappingPort = webMappingPort;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSshdEnable() {
        return sshdEnable;
    }

    public void setSshdEnable(String sshdEnable) {
        this.sshdEnable = sshdEnable;
    }

    public int getSshdMappingPort() {
        return sshdMappingPort;
    }

    public void setSshdMappingPort(int sshdMappingPort) {
        this.sshdMappingPort = sshdMappingPort;
    }

    public int getDeviceSshdPort() {
        return deviceSshdPort;
    }

    public void setDeviceSshdPort(int deviceSshdPort) {
        this.deviceSshdPort = deviceSshdPort;
    }

    public String getPythonRunning() {
        return pythonRunning;
    }

    public void setPythonRunning(String pythonRunning) {
        this.pythonRunning = pythonRunning;
    }

    public int getPythonMappingPort() {
        return pythonMappingPort;
    }

    public void setPythonMappingPort(int pythonMappingPort) {
        this.pythonMappingPort = pythonMappingPort;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

}
