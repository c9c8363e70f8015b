/*
 * Wraps SSH tunnel record access and frees ports held by SSH forwards. Each data method creates a
 * new SSHTunnelImpl and returns its result directly, refusing null records with false.
 * clearSSHPort frees a port by killing the processes bound to it.
 */
package com.ys.acs.web.service;

import com.ys.acs.dao.ISSHTunnelDao;
import com.ys.acs.dao.domain.SSHTunnelInfo;
import com.ys.acs.dao.impl.SSHTunnelImpl;
import com.ys.util.ExecuteShellCommand;

import java.io.IOException;
import java.util.List;

public class SSHService {
	
	public static SSHTunnelInfo getSSHTunnelInfo(String deviceKey) {
		ISSHTunnelDao sshDao = new SSHTunnelImpl();
		SSHTunnelInfo sshInfo = sshDao.getSSHTunnelInfo(deviceKey);
		return sshInfo;
	}
	
	/**
	 * Null returns false without touching the DAO; update and updateState follow the same rule.
	 */
	public static boolean cleanup(SSHTunnelInfo sshTunnelInfo) {
		if (null == sshTunnelInfo) {
			return false;
		}
		ISSHTunnelDao sshTunnelDao = new SSHTunnelImpl();
		return sshTunnelDao.delete(sshTunnelInfo);
	}
	
	
	public static boolean update(SSHTunnelInfo sshTunnelInfo) {
		if (null == sshTunnelInfo) {
			return false;
		}
		ISSHTunnelDao sshTunnelDao = new SSHTunnelImpl();

		return sshTunnelDao.update(sshTunnelInfo);
	}
	

	public static boolean updateState(SSHTunnelInfo sshTunnelInfo) {
		if (null == sshTunnelInfo) {
			return false;
		}
		ISSHTunnelDao sshTunnelDao = new SSHTunnelImpl();

		return sshTunnelDao.updateState(sshTunnelInfo);
	}
	
	public static SSHTunnelInfo getUnusedPort() {
		ISSHTunnelDao sshTunnelDao = new SSHTunnelImpl();

		return sshTunnelDao.getUnusedPort();
	}
	
	
	public static List<SSHTunnelInfo> getExpireTunnels() {
		ISSHTunnelDao sshTunnelDao = new SSHTunnelImpl();

		return sshTunnelDao.getExpireTunnels();
	}
	
	public static void clearSSHPort(int port) throws IOException {
		// Only ports 10000 to 65535 are acted on, so 0 or an unset port kills nothing.
		if (port < 10000 || port > 65535) {
			return;
		}
		
		// For port 20001 this runs fuser -k 20001/tcp, which kills every local process using that
		// TCP port.
		String[] clearSshCmd = new String[]{"fuser", "-k", port+"/tcp"};
	    ExecuteShellCommand.execute(clearSshCmd);
	}
    
    public static boolean portIsWait(String sn) {
    	ISSHTunnelDao sshTunnelDao = new SSHTunnelImpl();

    	return sshTunnelDao.portIsWait(sn);
		
	}

    public static boolean setPortUnused(String sn) {
    	ISSHTunnelDao sshTunnelDao = new SSHTunnelImpl();
    	return sshTunnelDao.setPortUnused(sn);
	}
    
    
    
}
