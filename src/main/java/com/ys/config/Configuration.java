/*
 * Reads and rewrites server address settings held in database tables, and finds this host's IPv4
 * address from a network interface named in a local file. getConfig loads one row of
 * tbl_acs_config, chosen by server type, into a map. initDb and initN2NTunnelConfig write a given
 * IP into the address columns of the ACS config, SSH tunnel, tunnel port and N2N tunnel config
 * tables. Each database method opens its own connection through JdbcUtils and releases it in its
 * finally block, so calls share no connection. getServerIP uses no database and returns an empty
 * string whenever no address is found.
 */
package com.ys.config;

import com.ys.NotFoundException;
import com.ys.acs.dao.domain.N2NTunnelConfig;
import com.ys.acs.web.service.N2NService;
import com.ys.util.JdbcUtils;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Configuration {
	public final static Logger LOG = LoggerFactory.getLogger(Configuration.class);

	/**
	 * Only server_type is bound; the columns read here must match the keys that getConfig puts
	 * into its map.
	 */
	private final static String SQL_QUERY_SERVER_CONFIG = "select `server_ip`, `server_type`, `stun_port`, `ssh_user`, `ssh_pwd`, "
			+ "`ssh_host`, `ssh_port`, `tunnel_sub_domain`, `tunnel_http_srv`, `cpe_req_user`, `cpe_req_pwd` "
			+ "from `tbl_acs_config` where server_type = ?";

	/**
	 * None of these update statements has a WHERE clause, so each one sets the column on every row
	 * of its table.
	 */
	private final static String SQL_INIT_ACS_SERVER_IP = "update `tbl_acs_config` set `server_ip` = ?";
	private final static String SQL_INIT_TUNNEL_PORT_IP = "update `tbl_acs_ssh_tunnel_port` set `ip` = ?";
	private final static String SQL_INIT_TUNNEL_IP = "update `tbl_acs_ssh_tunnel` set `ip` = ?";
	private final static String SQL_INIT_TUNNEL_CONFIG_IP = "update `tbl_acs_n2n_tunnel_config` set `super_ip` = ?";

	/**
	 * Returns a map keyed by column name, or throws NotFoundException both when the query fails
	 * and when no row matches; serverIP appears only in log messages and does not filter the
	 * query.
	 */
	public static Map<String, Object> getConfig(final String serverIP, final String serverType) throws NotFoundException {
		Map<String, Object> map = null;
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;

		try {
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(SQL_QUERY_SERVER_CONFIG);

			int parameterIndex = 1;
			pStmt.setString(parameterIndex++, serverType);

			rs = pStmt.executeQuery();
			// Only the first matching row is read; any further rows for the same server type are
			// ignored.
			if (rs.next()) {
				map = new HashMap<>();
				map.put("server_ip", rs.getString("server_ip"));
				map.put("server_type", rs.getString("server_type"));
				map.put("stun_port", rs.getString("stun_port"));
				map.put("ssh_user", rs.getString("ssh_user"));
				map.put("ssh_pwd", rs.getString("ssh_pwd"));
				map.put("ssh_host", rs.getString("ssh_host"));
				// ssh_port is stored as an Integer while the other values are strings; under JDBC,
				// getInt gives 0 for a SQL NULL.
				map.put("ssh_port", rs.getInt("ssh_port"));
				map.put("tunnel_sub_domain", rs.getString("tunnel_sub_domain"));
				map.put("tunnel_http_srv", rs.getString("tunnel_http_srv"));
				map.put("cpe_req_user", rs.getString("cpe_req_user"));
				map.put("cpe_req_pwd", rs.getString("cpe_req_pwd"));
				LOG.debug("{}", map);
			}
		} catch (SQLException e) {
			LOG.error("(SQLException) Server Config NotFound. IP:{}, Type: {}, Exception: {}", serverIP, serverType, e.getMessage());
			throw new NotFoundException();
		} finally {
			LOG.debug("get server config SQL: {} ARGS: {}", SQL_QUERY_SERVER_CONFIG, serverType);
			// Runs on success and on failure alike, so the connection is released before the
			// missing-row check below.
			JdbcUtils.release(conn, pStmt, rs);
		}

		// map stays null only when the query returned no row, because the SQLException path has
		// already thrown.
		if (map == null) {
			LOG.error("Server Config NotFound. IP:{}, Type: {}", serverIP, serverType);
			throw new NotFoundException();
		}
		return map;
	}

	/**
	 * Returns false on a SQLException; the finally block still runs before the early return in the
	 * catch, so the connection is always released.
	 */
	private static boolean initDbTunnelPort(final String ServerIp) {
		boolean isSuccess = false;
		Connection conn = null;
		PreparedStatement pStmt = null;
		try {
			int parameterIndex = 1;
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(SQL_INIT_TUNNEL_PORT_IP);
			pStmt.setString(parameterIndex++, ServerIp);
			pStmt.execute();
			isSuccess = true;
		} catch (SQLException e) {
			isSuccess = false;
			LOG.error("init  config server ip error", e);
			return isSuccess;
		} finally {
			LOG.debug("init SQL: {}, args: {}", SQL_INIT_TUNNEL_PORT_IP, ServerIp);
			JdbcUtils.release(conn, pStmt, null);
		}
		return isSuccess;
	}

	private static boolean initDbTunnel(final String ServerIp) {
		boolean isSuccess = false;
		Connection conn = null;
		PreparedStatement pStmt = null;

		try {
			int parameterIndex = 1;
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(SQL_INIT_TUNNEL_IP);
			pStmt.setString(parameterIndex++, ServerIp);
			pStmt.execute();
			isSuccess = true;
		} catch (SQLException e) {
			isSuccess = false;
			LOG.error("init  config server ip error", e);
			return isSuccess;
		} finally {
			LOG.debug("init SQL: {}, args: {}", SQL_INIT_TUNNEL_IP, ServerIp);
			JdbcUtils.release(conn, pStmt, null);
		}
		return isSuccess;
	}

	private static boolean initDbAcsConfig(final String ServerIp) {
		boolean isSuccess = false;
		Connection conn = null;
		PreparedStatement pStmt = null;

		try {
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(SQL_INIT_ACS_SERVER_IP);

			int parameterIndex = 1;
			pStmt.setString(parameterIndex++, ServerIp);

			pStmt.execute();
			isSuccess = true;
		} catch (SQLException e) {
			isSuccess = false;
			LOG.error("init acs config server ip error", e);
			return isSuccess;
		} finally {
			LOG.debug("init SQL: {}, args: {}", SQL_INIT_ACS_SERVER_IP, ServerIp);
			JdbcUtils.release(conn, pStmt, null);
		}
		return isSuccess;
	}

	private static boolean initDbTunnelConfig(final String superIp) {
		boolean isSuccess = false;
		Connection conn = null;
		PreparedStatement pStmt = null;

		// The table is left unchanged when the N2N config already names an external server,
		// meaning any value other than the literal "unknown".
		N2NTunnelConfig config = N2NService.getN2NTunnelConfig();
		/* 如果tbl_acs_n2n_tunnel_config表配置中存在externalServer连接信息,就无需在执行初始化操作 */
		if (!config.getExternalServer().equals("unknown")) {
			return true;
		}

		try {
			int parameterIndex = 1;
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(SQL_INIT_TUNNEL_CONFIG_IP);
			pStmt.setString(parameterIndex++, superIp);
			pStmt.execute();
			isSuccess = true;
		} catch (SQLException e) {
			isSuccess = false;
			LOG.error("init  config server ip error", e);
			return isSuccess;
		} finally {
			LOG.debug("init SQL: {}, args: {}", SQL_INIT_TUNNEL_CONFIG_IP, superIp);
			JdbcUtils.release(conn, pStmt, null);
		}
		return isSuccess;
	}

	/**
	 * The results are OR-combined, so this returns true if any one of the three updates succeeded;
	 * all three are attempted even if an earlier one fails.
	 */
	public static boolean initDb(String ServerIp) {
		boolean isSuccess = false;

		isSuccess |= initDbAcsConfig(ServerIp);
		isSuccess |= initDbTunnelPort(ServerIp);
		isSuccess |= initDbTunnel(ServerIp);

		return isSuccess;
	}

	/**
	 * Kept separate from initDb, so the N2N super IP is written only when a caller asks for it.
	 */
	public static boolean initN2NTunnelConfig(final String superIp) {
		return initDbTunnelConfig(superIp);
	}

	/**
	 * 获取系统的IP地址
	 */
	public static String getServerIP() {
		// Stays empty when the config file is missing, the interface is unknown, reading fails or
		// the interface has no IPv4 address.
		String serverIP = "";
		Path configPath = Paths.get("/clouddata/myacs/ifname.conf");
		if (Files.exists(configPath)) {
			try {
				List<String> lines = Files.readAllLines(configPath, Charset.forName("utf-8"));
				// Only the first line is used as the interface name; an empty file names none.
				String ifaceName = lines.isEmpty() ? "" : lines.get(0);
				// getByName returns null for an unknown interface, which has no address.
				NetworkInterface networkInterface = NetworkInterface.getByName(ifaceName);
				if (networkInterface == null) {
					return serverIP;
				}
				for (Enumeration<InetAddress> e = networkInterface.getInetAddresses(); e.hasMoreElements();) {
					InetAddress inetAddress = e.nextElement();
					if (null != inetAddress) {
						if (inetAddress instanceof Inet4Address) {
							serverIP = inetAddress.getHostAddress();
							LOG.info("get server ip from {}: {}", ifaceName, serverIP);
							break;
						}
					}
				}
			} catch (IOException e) {
				// Also catches SocketException from getByName, since that is a subclass of
				// IOException.
				LOG.error("read ifname failed. error: {}", e.getMessage());
			}
		} else {
			LOG.error("network interface config not found. {}", configPath);
		}

		return serverIP;
	}
}
