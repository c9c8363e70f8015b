/*
 * Describes one N2N connection of a device, with the fields listed in the class comment plus the
 * device's web protocol and port and its sshd port. It is a mutable bean that fastjson turns into
 * JSON; the four fields marked with serialize set to false are left out of that JSON but still
 * appear in toString. Port fields mix nullable Integer and primitive int, so an absent value shows
 * as null for some and as 0 for others.
 */
package com.ys.acs.dao.domain;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * N2N连接信息表
 * 设备序列号 sn
 * 打洞服务器地址 superIp
 * 服务器端口 superPort
 * 设备ip deviceIp
 * 映射端口 mappingPort
 * 映射域名地址 domain
 * 连接状态 state
 * 设备SSH连接状态 sshEnable
 * 设备SSH映射端口 sshPort
 * 备注 description
 * 创建时间 gmtCreate
 * 到期时间 gmtExpire
 */
public class N2NTunnelInfo {
	/**
	 * Excluded from fastjson output, as are localIp, mappingPort and description; the flag only
	 * affects writing JSON, not reading JSON into the object.
	 */
	@JSONField(serialize = false)
    private int id;
    private String sn;
    private String superIp;
    /**
     * Integer, so it can be null when unknown; fastjson by default leaves null fields out of its
     * output.
     */
    private Integer superPort;
    @JSONField(serialize = false)
    private String localIp;
    /**
     * Serialized while localIp above is not, so JSON readers see only the device address.
     */
    private String deviceIp;
    @JSONField(serialize = false)
    private Integer mappingPort;
    private String domain;
    private String state;
    /**
     * State and SSH flags are kept as free text; no values are checked here.
     */
    private String sshEnable;
    private Integer sshPort;
    @JSONField(serialize = false)
    private String description;
    private Long gmtCreate;
    private Long gmtExpire;
    private String deviceWebProtocol;  // 设备web端口协议
    /**
     * Primitive, unlike sshPort above: it defaults to 0 and is always written to JSON, so 0 cannot
     * be told apart from an unset port.
     */
    private int deviceWebPort;  // 设备web端口
    private int deviceSshdPort; // 设备ssh端口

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

    public String getSuperIp() {
        return superIp;
    }
    public void setSuperIp(String superIp) {
        this.superIp = superIp;
    }
    public Integer getSuperPort() {
        return superPort;
    }
    public void setSuperPort(Integer superPort) {
        this.superPort = superPort;
    }
    public String getDeviceIp() {
        return deviceIp;
    }
    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }
    public Integer getMappingPort() {
        return mappingPort;
    }
    public void setMappingPort(Integer mappingPort) {
        this.mappingPort = mappingPort;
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
    public String getSshEnable() {
        return sshEnable;
    }
    public void setSshEnable(String sshEnable) {
        this.sshEnable = sshEnable;
    }
    public Integer getSshPort() {
        return sshPort;
    }
    public void setSshPort(Integer sshPort) {
        this.sshPort = sshPort;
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
    public String getLocalIp() {
        return localIp;
    }
    public void setLocalIp(String localIp) {
        this.localIp = localIp;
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

    public int getDeviceSshdPort() {
        return deviceSshdPort;
    }

    public void setDeviceSshdPort(int deviceSshdPort) {
        this.deviceSshdPort = deviceSshdPort;
    }

    @Override
    public String toString() {
        // Prints every field, including the four hidden from JSON, so log output shows more than
        // the serialized form.
        return "N2NTunnelInfo{" +
                "id=" + id +
                ", sn='" + sn + '\'' +
                ", superIp='" + superIp + '\'' +
                ", superPort=" + superPort +
                ", localIp='" + localIp + '\'' +
                ", deviceIp='" + deviceIp + '\'' +
                ", mappingPort=" + mappingPort +
                ", domain='" + domain + '\'' +
                ", state='" + state + '\'' +
                ", sshEnable='" + sshEnable + '\'' +
                ", sshPort=" + sshPort +
                ", description='" + description + '\'' +
                ", gmtCreate=" + gmtCreate +
                ", gmtExpire=" + gmtExpire +
                ", deviceWebProtocol='" + deviceWebProtocol + '\'' +
                ", deviceWebPort=" + deviceWebPort +
                ", deviceSshdPort=" + deviceSshdPort +
                '}';
    }
}
