/*
 * Manages N2N tunnel records and the host networking behind them. Record lookups and changes go
 * straight to a new N2NTunnelImpl on each call, and return false when given null.
 * bulidN2NMappingPort and clearN2NMappingPort append and delete matching iptables DNAT rules. One
 * rule forwards a public mapping port to a device's web port, and, when SSH is enabled, a second
 * forwards another port to its sshd port. runN2NTunnel restarts the supernode and edge processes
 * from the stored config and then resets NAT masquerading on the tunnel interface.
 */
package com.ys.acs.web.service;

import com.ys.acs.dao.IN2NTunnelDao;
import com.ys.acs.dao.domain.N2NTunnelConfig;
import com.ys.acs.dao.domain.N2NTunnelInfo;
import com.ys.acs.dao.impl.N2NTunnelImpl;
import com.ys.util.ExecuteShellCommand;
import com.ys.util.MyStringUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class N2NService {
	
	public final static Logger LOG = LoggerFactory.getLogger(N2NService.class);
	
	/**
	 * Each DAO-backed method builds its own N2NTunnelImpl, so no DAO object or state is shared
	 * between calls.
	 */
	public static N2NTunnelInfo getN2NTunnelInfo(String deviceKey) {
		IN2NTunnelDao n2nPortDao = new N2NTunnelImpl();
		N2NTunnelInfo n2nPortInfo = n2nPortDao.getN2NInfo(deviceKey);
		return n2nPortInfo;
	}

	
	/**
	 * A null argument returns false before any DAO is created; otherwise the DAO's delete result
	 * is returned. update and updateState follow the same rule.
	 */
	public static boolean cleanup(N2NTunnelInfo n2nTunnelInfo) {
		if (null == n2nTunnelInfo) {
			return false;
		}
		IN2NTunnelDao n2nTunnelDao = new N2NTunnelImpl();
		
		return n2nTunnelDao.delete(n2nTunnelInfo);
	}
	
	
	public static boolean update(N2NTunnelInfo n2nTunnelInfo) {
		if (null == n2nTunnelInfo) {
			return false;
		}
		IN2NTunnelDao n2nTunnelDao = new N2NTunnelImpl();

		return n2nTunnelDao.update(n2nTunnelInfo);
	}
	

	public static boolean updateState(N2NTunnelInfo n2nTunnelInfo) {
		if (null == n2nTunnelInfo) {
			return false;
		}
		IN2NTunnelDao n2nTunnelDao = new N2NTunnelImpl();

		return n2nTunnelDao.updateState(n2nTunnelInfo);
	}
	
	public static N2NTunnelInfo getUnusedPort() {
		IN2NTunnelDao n2nTunnelDao = new N2NTunnelImpl();

		return n2nTunnelDao.getUnusedPort();
	}
	
	
	public static List<N2NTunnelInfo> getExpireTunnels() {
		IN2NTunnelDao n2nTunnelDao = new N2NTunnelImpl();

		return n2nTunnelDao.getExpireTunnels();
	}

    /**
     * clearN2NPort
     *
     * @param ip ip
     * @param port port
     * @throws IOException
     */
	public static void clearN2NPort(String ip, int port) throws IOException {

        // Ports outside 10000..65535 are ignored silently, so a zero or unset port never reaches
        // the clean-port file.
        if (port < 10000 || port > 65535) {
            return;
        }

        // The request is written to the clean-port file directly, with no shell.
        Files.write(Paths.get("/tmp/cleanport"),
                ("clean " + ip + " port" + port + "\n").getBytes(StandardCharsets.UTF_8));
        return ;
    }


    /**
     * The argument must be non-null, since its toString is logged first. Each -D must name exactly
     * the port, IP and target that bulidN2NMappingPort used, or iptables finds no rule to delete.
     * So the ports and the ssh flag must still hold the values they had when the rules were built.
     */
    public static void clearN2NMappingPort(N2NTunnelInfo n2n) {
		LOG.info("clear {}", n2n.toString());
        // One IOException ends the whole try block, so a failed web-rule delete also skips the SSH
        // rule.
        try {
            String[] clearcmd = new String[]{"iptables", "-t", "nat", "-D", "PREROUTING", "-p", "tcp", 
            	 "--dport", Integer.toString(n2n.getMappingPort()), "-j", "DNAT",
                 "--to-destination", n2n.getDeviceIp()+":"+ n2n.getDeviceWebPort()};
            
            ExecuteShellCommand.execute(clearcmd);
            LOG.info("clear cmd: {}",  MyStringUtil.array2Str(clearcmd));
            
            String sshEnable = n2n.getSshEnable();
            // A null ssh flag counts as not enabled, as in bulidN2NMappingPort.
            if ("enable".equals(sshEnable)) {
            	clearcmd = new String[]{"iptables", "-t", "nat", "-D", "PREROUTING", "-p", "tcp", 
                   	 "--dport", Integer.toString(n2n.getSshPort()), "-j", "DNAT",
                        "--to-destination", n2n.getDeviceIp()+":"+ n2n.getDeviceSshdPort()};
            	
            	ExecuteShellCommand.execute(clearcmd);
            	LOG.info("clear cmd: {}", MyStringUtil.array2Str(clearcmd));
            }
			
		} catch (IOException e) {
			LOG.error("clean mapping port {}", e.getMessage());
		}
	}

    
    /**
     * Mirror of clearN2NMappingPort using -A, which appends. Calling it twice for the same tunnel
     * adds a second identical rule, and one -D removes only one matching copy.
     */
    public static void bulidN2NMappingPort(N2NTunnelInfo n2n) {
    	LOG.info("mapping {}", n2n.toString());
        try {
            String[] mappingCmd = new String[]{"iptables", "-t", "nat", "-A", "PREROUTING", "-p", "tcp", 
            	 "--dport", Integer.toString(n2n.getMappingPort()), "-j", "DNAT",
                 "--to-destination", n2n.getDeviceIp()+":"+ n2n.getDeviceWebPort()};
            
            ExecuteShellCommand.execute(mappingCmd);
			LOG.info("mapping cmd: {}",  MyStringUtil.array2Str(mappingCmd));
            
            String sshEnable = n2n.getSshEnable();
            // Only the exact lowercase value enable adds the SSH forward; anything else leaves
            // just the web port forwarded.
            if ("enable".equals(sshEnable)) {
            	mappingCmd = new String[]{"iptables", "-t", "nat", "-A", "PREROUTING", "-p", "tcp", 
	                   	 "--dport", Integer.toString(n2n.getSshPort()), "-j", "DNAT",
	                        "--to-destination", n2n.getDeviceIp()+":"+ n2n.getDeviceSshdPort()};
	            
	            ExecuteShellCommand.execute(mappingCmd);
				LOG.info("mapping cmd: {}",  MyStringUtil.array2Str(mappingCmd));
            }
		} catch (IOException e) {
			LOG.error("build mapping port {}", e.getMessage());
		}
	}
    
    
    public static boolean portIsWait(String deviceKey) {
    	IN2NTunnelDao n2nTunnelDao = new N2NTunnelImpl();

    	return n2nTunnelDao.portIsWait(deviceKey);
		
	}



    public static boolean setPortUnused(String deviceKey) {
    	IN2NTunnelDao n2nTunnelDao = new N2NTunnelImpl();
    	return n2nTunnelDao.setPortUnused(deviceKey);
	}



	
	public static N2NTunnelConfig getN2NTunnelConfig() {
		IN2NTunnelDao n2nTunnelDao = new N2NTunnelImpl();
		return n2nTunnelDao.getN2NTunnelConfig();
	}
	
	public static boolean isTunnelUsing() {
		IN2NTunnelDao n2nTunnelDao = new N2NTunnelImpl();
		return n2nTunnelDao.isTunnelUsing();
	}
    
	
	/**
	 * The config must exist and its external-server flag must be non-null, since both are
	 * dereferenced without checks.
	 */
	public static void runN2NTunnel() throws IOException {
		
		N2NTunnelConfig config = getN2NTunnelConfig();
		
		String superIp = config.getSuperIp();
		
		if (config.getExternalServer().equals("no")) {
			superIp = "127.0.0.1";
		}
		
		//supernode
		String[] runCmd = new String[]{"killall", "supernode"};
        // Both processes are killed first so a restart does not leave an old supernode holding the
        // listen port or a second edge on cloudn2n0.
        ExecuteShellCommand.execute(runCmd);
			
		runCmd = new String[]{"killall", "edge"};
        ExecuteShellCommand.execute(runCmd);
			
		runCmd = new String[]{"/clouddata/server/n2n/n2n_v2/supernode",
				"-l", Integer.toString(config.getSuperPort())};
	    // Launched before the edge, which registers with it through the -l argument.
	    ExecuteShellCommand.execute(runCmd);
		
		// create n2n tunnel
		//./edge -d <interface> -a <ip> -c <community> -u <user> -g <group> -l <supernode host:port>
		  runCmd = new String[]{"/clouddata/server/n2n/n2n_v2/edge",
			  "-d", "cloudn2n0",
			  "-a", String.valueOf(config.getLocalIp()),
			  "-c", String.valueOf(config.getEdgeCommunity()),
			  "-u", "nobody",
			  "-g", "nobody",
			  "-l", superIp + ":" + Integer.toString(config.getSuperPort())
			  };

		  // the key is handed over in the environment, without a shell
		  ProcessBuilder edgeBuilder = new ProcessBuilder(runCmd);
		  edgeBuilder.environment().put("N2N_KEY", config.getEdgeKey() + "N2N_KEY_SUFFIX");
		  // start() returns without waiting, so the edge keeps running after this method ends and
		  // its exit status is never checked.
		  edgeBuilder.start();

		  // Deleting an existing MASQUERADE rule before -I inserts one at the head of POSTROUTING
		  // keeps reruns from stacking copies. Traffic leaving through cloudn2n0 is then
		  // source-NATed to that interface's address.
		  runCmd = new String[]{"iptables", "-t", "nat", "-D", "POSTROUTING", "-o", "cloudn2n0", "-j", "MASQUERADE"};
		  ExecuteShellCommand.execute(runCmd);
		  
		  runCmd = new String[]{"iptables", "-t", "nat", "-I", "POSTROUTING", "-o", "cloudn2n0", "-j", "MASQUERADE"};
		  ExecuteShellCommand.execute(runCmd);
	}
    
    
}
