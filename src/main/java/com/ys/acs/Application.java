/*
 * Keeps one shared, lazily created settings object for SSH tunnel access, CPE connection-request
 * credentials, a UDP port and a tunnel HTTP server address. Callers fill it through one of the two
 * init overloads, which set different fields, and both call checkInnoDb to set the MyISAM flag
 * from a fixed path. Getters return whatever the last init or setter stored; before any init, the
 * strings, the Boolean and the enum are null and the ints are 0. A later init on the same instance
 * overwrites the fields it sets and leaves the rest as they were.
 */
package com.ys.acs;

import java.io.File;
import java.util.Map;
import java.util.Properties;

public class Application {
    public static final int MAX_ENVELOPES = 1;
    public static final int WAIT_TIMEOUT = 15;
    public static final int PERIODIC_TIME = 60; // 周期上报周期60s
    public static final int RESPONSE_TIME_OUT = 5; // 应答时间5S

    public static final long TUNNEL_MIN_EXPIRE_TIME = 30; // 默认的隧道保持有效时间30分钟
    public static final long TUNNEL_MAX_EXPIRE_TIME = 1440; // 隧道保持有效最大时间1440分钟
    public static final long TUNNEL_DEVIATION_TIME = 5; // 默认为隧道保持有效多加5分钟,即原来可能是30需改为35

    private int stunPort; // udp端口
    private String sshUser; // SSH 用户名
    private String sshPwd; // SSH 的密码
    private String sshHost; // SSH 主机
    private int sshPort; // SSH 端口
    private String conReqUser; // 连接用户
    private String conReqPwd; // 连接密码
    private String tunnelHttpServer; // HTTP服务器地址
    private Boolean isMyisamSupport; // 是否支持myisam执行特定的sql
    private TunnelType tunnelType; // 隧道类型
    /**
     * Only the Map overload of init assigns a type, always SSH; after a Properties init alone it
     * stays null.
     */
    public static enum TunnelType {
        SSH, N2N
    }

    private static Application app = null;

    public static final String PROPERTY_STUN_PORT = "stun_port"; // UDP端口
    public static final String PROPERTY_SSH_USER = "ssh_user"; // SSH用户
    public static final String PROPERTY_SSH_PASS = "ssh_pwd"; // SSH密码
    public static final String PROPERTY_SSH_HOST = "ssh_host"; // SSH主机
    public static final String PROPERTY_SSH_PORT = "ssh_port"; // SSH端口

    public static final String PROPERTY_CPE_USER = "cpe_req_user"; // CPE连接用户
    public static final String PROPERTY_CPE_PASS = "cpe_req_pwd"; // CPE连接密码

    public static final String PROPERTY_TUNNEL_HTTP_SERVER = "tunnel_http_srv"; // HTTP服务器地址

    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * caller shares its fields.
     */
    public static Application getInstance() {
        if (app == null) {
            app = new Application();
        }

        return app;
    }

    /**
     * The flag shows whether the marker file existed at the moment init ran; creating or deleting
     * the file later has no effect until init is called again.
     */
    private void checkInnoDb() {
        File file = new File("/clouddata/myacs/myisamsupport");
        setMyisamSupport(file.exists());
    }

    /**
     * Reads the stun port, SSH and CPE settings from the properties; the tunnel HTTP server and
     * tunnel type are never set here, so they keep any earlier value or stay null.
     */
    public static void init(Properties properties) {
        app = getInstance();

        // parseInt throws NumberFormatException if stun_port is absent (null) or not a decimal
        // number; the remaining setters and checkInnoDb then never run.
        app.setStunPort(Integer.parseInt(properties
                .getProperty(Application.PROPERTY_STUN_PORT)));
        app.setSshUser(properties.getProperty(Application.PROPERTY_SSH_USER));
        app.setSshPwd(properties.getProperty(Application.PROPERTY_SSH_PASS));
        app.setSshHost(properties.getProperty(Application.PROPERTY_SSH_HOST));
        // Fails the same way for ssh_port, but by then the stun port and the SSH user, password
        // and host are already stored.
        app.setSshPort(Integer.parseInt(properties
                .getProperty(Application.PROPERTY_SSH_PORT)));
        app.setConReqUser(properties
                .getProperty(Application.PROPERTY_CPE_USER));
        app.setConReqPwd(properties.getProperty(Application.PROPERTY_CPE_PASS));

        app.checkInnoDb();
    }

    /**
     * Unlike the Properties overload, this sets no stun port, but does fix the tunnel type to SSH.
     * The ssh_port value must be an Integer, or the cast fails; a null value throws when unboxed
     * into the int setter.
     */
    public static void init(Map<String, Object> map) {
        app = getInstance();
        app.setSshUser((String) map.get(Application.PROPERTY_SSH_USER));
        app.setSshPwd((String) map.get(Application.PROPERTY_SSH_PASS));
        app.setSshHost((String) map.get(Application.PROPERTY_SSH_HOST));
        app.setSshPort((Integer) map.get(Application.PROPERTY_SSH_PORT));
        app.setTunnelHttpServer((String) map.get(Application.PROPERTY_TUNNEL_HTTP_SERVER));
        app.setConReqUser((String) map.get(Application.PROPERTY_CPE_USER));
        app.setConReqPwd((String) map.get(Application.PROPERTY_CPE_PASS));
        app.checkInnoDb();
        app.setTunnelType(TunnelType.SSH);
    }
    
    /**
     * Returns null unless the Map overload of init or setTunnelHttpServer has run.
     */
    public String getTunnlHttpServer() {
        return tunnelHttpServer;
    }

    public void setTunnelHttpServer(String serverIP) {
        this.tunnelHttpServer = serverIP;
    }

    public int getStunPort() {
        return stunPort;
    }

    public void setStunPort(int port) {
        this.stunPort = port;
    }

    public String getSshUser() {
        return sshUser;
    }

    public void setSshUser(String user) {
        this.sshUser = user;
    }

    public String getSshPwd() {
        return sshPwd;
    }

    public void setSshPwd(String pwd) {
        this.sshPwd = pwd;
    }

    public String getSshHost() {
        return sshHost;
    }

    public void setSshHost(String host) {
        this.sshHost = host;
    }

    public int getSshPort() {
        return sshPort;
    }

    public void setSshPort(int port) {
        this.sshPort = port;
    }

    public String getConReqUser() {
        return conReqUser;
    }

    public void setConReqUser(String user) {
        this.conReqUser = user;
    }

    public String getConReqPwd() {
        return conReqPwd;
    }

    public void setConReqPwd(String pwd) {
        this.conReqPwd = pwd;
    }

    public Boolean getMyisamSupport() {
        return isMyisamSupport;
    }

    public void setMyisamSupport(Boolean myisamSupport) {
        isMyisamSupport = myisamSupport;
    }

    public TunnelType getTunnelType() {
        return tunnelType;
    }

    public void setTunnelType(TunnelType type) {
        this.tunnelType = type;
    }
}
