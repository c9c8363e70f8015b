/*
 * SSH flavour of AbstractTunnel that keeps tunnel state in inherited fields and copies it to and
 * from SSHTunnelInfo rows. select loads a row into this object, and update and delete write it
 * back through SSHService. generate_x_tunnel_msg asks the device to open a tunnel using the
 * server's SSH login, with the web mapping port as the bind port. handle_x_tunnel_msgrsp then
 * marks the tunnel connected or failed from the reply. Freeing ports kills the listening processes
 * with fuser rather than removing firewall rules.
 */
package com.ys.acs.web.service;

import com.ys.acs.Application;
import com.ys.acs.dao.domain.SSHTunnelInfo;
import com.ys.acs.tr069.Message;
import com.ys.acs.tr069.rpc.Fault;
import com.ys.acs.tr069.rpc.X_Yeastar_Tunnel;
import com.ys.acs.tr069.rpc.X_Yeastar_TunnelResponse;
import com.ys.acs.tr069.struct.TunnelStruct;

import java.io.IOException;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSHTunnel extends AbstractTunnel {

    private final static Logger LOG = LoggerFactory.getLogger(SSHTunnel.class);

    /**
     * Field names differ between the two sides: localIp/ip, webMappingPort/port,
     * sshdEnable/sshEnable, sshdMappingPort/sshPort and pythonMappingPort/pythonPort. A field
     * added here must also be added to DBInfo2abs, or it will not survive a select.
     */
    private SSHTunnelInfo abs2DBInfo() {
        SSHTunnelInfo tunnelInfo = new SSHTunnelInfo();
        tunnelInfo.setId(this.getId());
        tunnelInfo.setSn(this.getSn());
        tunnelInfo.setIp(this.getLocalIp());
        tunnelInfo.setPort(this.getWebMappingPort());
        tunnelInfo.setDomain(this.getDomain());
        tunnelInfo.setState(this.getState());
        tunnelInfo.setSshEnable(this.getSshdEnable());
        tunnelInfo.setSshPort(this.getSshdMappingPort());
        tunnelInfo.setPythonRunning(this.getPythonRunning());
        tunnelInfo.setPythonPort(this.getPythonMappingPort());
        tunnelInfo.setDescription(this.getDescription());
        tunnelInfo.setGmtCreate(this.getGmtCreate());
        tunnelInfo.setGmtExpire(this.getGmtExpire());
        return tunnelInfo;
    }

    private void DBInfo2abs(final SSHTunnelInfo info){
        this.setId(info.getId());
        this.setSn(info.getSn());
        this.setLocalIp(info.getIp());
        this.setWebMappingPort(info.getPort());
        this.setDomain(info.getDomain());
        this.setState(info.getState());
        this.setSshdEnable(info.getSshEnable());
        this.setSshdMappingPort(info.getSshPort());
        this.setPythonRunning(info.getPythonRunning());
        this.setPythonMappingPort(info.getPythonPort());
        this.setDescription(info.getDescription());
        this.setGmtCreate(info.getGmtCreate());
        this.setGmtExpire(info.getGmtExpire());
    }

    @Override
    public AbstractTunnel select(final String sn){
        SSHTunnelInfo info = SSHService.getSSHTunnelInfo(sn);
        // When no row exists, null is returned and this object's fields stay as they were.
        if(info != null) {
            DBInfo2abs(info);
            return this;
        }
        return null;
    }

    @Override
    public boolean insert() {
        return true;
    }

    @Override
    public boolean update() {
        SSHTunnelInfo info = abs2DBInfo();
        return SSHService.update(info);
    }

    @Override
    public boolean delete() {
        SSHTunnelInfo info = abs2DBInfo();
        return SSHService.cleanup(info);
    }

    @Override
    public String typeOut() {
        return "[SSH]";
    }

    @Override
    public boolean clearMappingPort(){
        // Ports of 0 or less are skipped here, and clearSSHPort also ignores anything below 10000.
        // An IOException stops the remaining ports from being cleared, yet true is still returned.
        try {
            if (this.getWebMappingPort() > 0) {
                SSHService.clearSSHPort(this.getWebMappingPort());
            }
            if (this.getSshdMappingPort() > 0) {
                SSHService.clearSSHPort(this.getSshdMappingPort());
            }
            if (this.getPythonMappingPort() > 0) {
                SSHService.clearSSHPort(this.getPythonMappingPort());
            }
        } catch (IOException e) {
            LOG.error("fuser clear ssh tunnel:", e);
        }
        return true;
    }

    @Override
    public boolean buildMappingPort(){
        return true;
    }

    @Override
    public boolean clearupTunnel(){
        // The row snapshot is taken before the ports are freed; clearMappingPort changes no
        // fields, so both steps see the same id and serial.
        SSHTunnelInfo info = abs2DBInfo();
        clearMappingPort();
        return SSHService.cleanup(info);
    }

    @Override
    public boolean portIsWait(final String sn) {
        return SSHService.portIsWait(sn);
    }

    @Override
    public boolean setPortUnused(final String sn){
        return SSHService.setPortUnused(sn);
    }

    @Override
    public Message generate_x_tunnel_msg(){
        X_Yeastar_Tunnel x_tunnel = new X_Yeastar_Tunnel();
        TunnelStruct tunnelStruct = new TunnelStruct();
        Application app = Application.getInstance();
        // Expiry and now are both in epoch seconds. With 600 seconds left the device gets duration
        // 600, and an already expired tunnel gives a negative value.
        long remainingTime = this.getGmtExpire() - System.currentTimeMillis() / 1000;
        // User, password and SSH port come from application-wide settings; only the remote IP,
        // bind port and duration come from this tunnel.
        tunnelStruct.setUser(app.getSshUser());
        tunnelStruct.setPassword(app.getSshPwd());
        tunnelStruct.setRemoteIP(this.getLocalIp());
        tunnelStruct.setRemotePort(app.getSshPort());
        tunnelStruct.setBindPort(this.getWebMappingPort());
        tunnelStruct.setDuration(remainingTime);
        x_tunnel.setTunnel(tunnelStruct);
        return x_tunnel;
    }

    @Override
    public int handle_x_tunnel_msgrsp(Message m_tr, String deviceKey){
        int status;
        // Remaining time is taken before the reply is examined so that a success keeps the same
        // expiry relative to the new creation time. For example, expire 5000 and now 4400 give
        // 600, so the tunnel is restamped as created at 4400 and expiring at 5000.
        long remainingTime = this.getGmtExpire() - System.currentTimeMillis() / 1000;
        if (m_tr instanceof X_Yeastar_TunnelResponse){
            X_Yeastar_TunnelResponse x_yeastar_tunnelResponse
                    = (X_Yeastar_TunnelResponse)m_tr;
            status = x_yeastar_tunnelResponse.getStatus();
            description = x_yeastar_tunnelResponse.getDescription();
        }else if (m_tr instanceof Fault) {
            status = 1;
            Fault f = (Fault) m_tr;
            description = f.getFaultString();
            LOG.error("{} X_Yeastar_Tunnel reponse fault, code: {} {}, detail: {}",
                    deviceKey, f.getFaultCode(), f.getFaultString(),
                    f.getDetailFault());
        } else {
            // For any other message type, description is not assigned and keeps its earlier value.
            status = -2;
            LOG.error("{} x_yeastar_tunnel response is not expect.", deviceKey);
        }

        // Only status 0 counts as success. The changes are made in memory only; this method does
        // not write the row.
        if(status == 0){
            long  currentTimestamp= Calendar.getInstance().getTimeInMillis() / 1000;
            this.setGmtCreate(currentTimestamp);
            this.setGmtExpire(currentTimestamp + remainingTime);
            //set tunnel connected
            this.setState("connected");
            this.setDescription(null);

        }else{
            this.setState("failed");
            // A failed tunnel also loses its domain.
            this.setDomain(null);
            this.setDescription(description);
            LOG.error("{} punch SSH tunnel failed, state: {} {}",
                    deviceKey, status, description);
        }
        return status;
    }

}
