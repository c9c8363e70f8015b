/*
 * JDBC data access for SSH tunnel rows in tbl_acs_ssh_tunnel and their port rows in
 * tbl_acs_ssh_tunnel_port. Every method takes its own connection from JdbcUtils, binds parameters
 * to one prepared statement, runs it, and releases the resources in a finally block. An
 * SQLException is logged and turned into null, false or an empty list instead of being rethrown.
 * The class keeps no mutable state; it shares only static SQL strings, whose column order fixes
 * the positional reads and binds.
 */
package com.ys.acs.dao.impl;

import com.ys.acs.dao.ISSHTunnelDao;
import com.ys.acs.dao.domain.SSHTunnelInfo;
import com.ys.util.JdbcUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SSH Port DAO.
 * 
 * <p>
 * File: SSHTunnelImpl.java
 * </p>
 * <p>
 * Description:DAO实现类,SSHTunnel相关数据库操作
 * </p>
 * 
 */
public class SSHTunnelImpl implements ISSHTunnelDao {
    /** 日志记录 */
    private static final Logger LOG = LoggerFactory.getLogger(SSHTunnelInfo.class);

    private final static String SSH_PORT_FIELD_WITHOUT_ID = "`ip`, `port`, `sn`, `state`, `domain`, `gmt_create`, "
            + "`gmt_expire`, `python_running`, `python_port`, `ssh`, `ssh_port`";

    /**
     * The column order here drives getSSHTunnelInfo, which reads results by position; reordering
     * this list without changing those reads would put values into the wrong setters.
     */
    private final static String SSH_PORT_FIELD_WITH_ID = "`id`, `ip`, `port`, `sn`, `state`, `domain`, `gmt_create`, "
            + "`gmt_expire`, `python_running`, `python_port`, `ssh`, `ssh_port`";

    private final static String GET_SSH_PORT_SQL = String.format(
            "SELECT %s from `tbl_acs_ssh_tunnel` WHERE sn=?", SSH_PORT_FIELD_WITH_ID);

    private final static String DELELE_SSH_TUNNEL_SQL = "DELETE FROM `tbl_acs_ssh_tunnel` WHERE id = ?";

    /**
     * Twelve SET placeholders are followed by id as the thirteenth; update binds in exactly this
     * order, which differs from the select list (ssh and ssh_port come before python_running
     * here).
     */
    private final static String UPDATE_SSH_TUNNEL_SQL = "UPDATE `tbl_acs_ssh_tunnel` SET ip=?,port=?,sn=?,state=?,"
            + "domain=?,ssh=?,ssh_port=?,python_running=?,python_port=?,"
            + "gmt_create=?,gmt_expire=?,description=? WHERE id=?";

    /**
     * Matches on sn rather than id, so every row carrying that sn gets the new state.
     */
    private final static String UPDATE_SSH_TUNNEL_STATE_SQL = "UPDATE `tbl_acs_ssh_tunnel` SET state=? WHERE sn=?";

    /**
     * With LIMIT 1 and no ORDER BY, the database decides which matching row is returned.
     */
    private final static String GET_UNUSED_PORT_SQL = "SELECT `id`, `ip`, `port` FROM `tbl_acs_ssh_tunnel` WHERE state=? LIMIT 1";

    /**
     * gmt_expire is compared against the bound value, which getExpireTunnels supplies in epoch
     * seconds.
     */
    private final static String GET_EXPIRE_TUNNEL_SQL = "select `id`, `ip`, `port`, `sn`, `state`, `gmt_create`, `gmt_expire` from `tbl_acs_ssh_tunnel` WHERE `gmt_expire` < ?";
    
    private final static String GET_WAIT_PORT = "select count(*) from tbl_acs_ssh_tunnel_port where state=? and sn=?";
    
    /**
     * Returns port rows to state '0' and clears their sn, but only rows whose state and sn both
     * match the bound values.
     */
    private final static String SET_UNUSED_PORT = "update tbl_acs_ssh_tunnel_port set state='0', sn=null where state = ? and sn=?";

    @Override
    public SSHTunnelInfo getSSHTunnelInfo(String deviceKey) {
        if (StringUtils.isEmpty(deviceKey)) {
            throw new IllegalArgumentException("SN is empty");
        }
        SSHTunnelInfo sshPortInfo = null;
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        int columnIndex = 1;
        try {
            connection = JdbcUtils.getConnection();
            pStmt = connection.prepareStatement(GET_SSH_PORT_SQL);
            pStmt.setString(1, deviceKey);
            rs = pStmt.executeQuery();
            // If several rows share the sn, each pass builds a new object and the last row read
            // wins.
            while (rs.next()) {
                // The index must restart at 1 for each row; otherwise a second row would read past
                // the last column.
                columnIndex = 1;
                sshPortInfo = new SSHTunnelInfo();
                sshPortInfo.setId(rs.getInt(columnIndex++));
                sshPortInfo.setIp(rs.getString(columnIndex++));
                sshPortInfo.setPort(rs.getInt(columnIndex++));
                sshPortInfo.setSn(rs.getString(columnIndex++));
                sshPortInfo.setState(rs.getString(columnIndex++));
                sshPortInfo.setDomain(rs.getString(columnIndex++));
                sshPortInfo.setGmtCreate(rs.getLong(columnIndex++));
                sshPortInfo.setGmtExpire(rs.getLong(columnIndex++));
                sshPortInfo.setPythonRunning(rs.getString(columnIndex++));
                sshPortInfo.setPythonPort(rs.getInt(columnIndex++));
                sshPortInfo.setSshEnable(rs.getString(columnIndex++));
                sshPortInfo.setSshPort(rs.getInt(columnIndex++));
            }
        }
        catch (SQLException e) {
            sshPortInfo = null;
            LOG.error("getSSHTunnelInfo error", e);
        }
        finally {
            JdbcUtils.release(connection, pStmt, rs);
            // Runs on both success and failure, after the resources are released.
            LOG.debug("getSSHTunnelInfo SQL: {}, args: {}", GET_SSH_PORT_SQL, deviceKey);
        }
        return sshPortInfo;
    }

    @Override
    public boolean delete(SSHTunnelInfo sshTunnelInfo) {
        boolean isSuccess = false;
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = JdbcUtils.getConnection();
            pStmt = conn.prepareStatement(DELELE_SSH_TUNNEL_SQL);
            int parameterIndex = 1;
            pStmt.setInt(parameterIndex++, sshTunnelInfo.getId());
            pStmt.execute();
            isSuccess = true;
        }
        catch (SQLException e) {
            isSuccess = false;
            LOG.error("delete ssh tunnel info failed.", e);
        }
        finally {
            LOG.debug("delete ssh tunnel info SQL: {}, args: {}", DELELE_SSH_TUNNEL_SQL,
                    sshTunnelInfo.toString());
            JdbcUtils.release(conn, pStmt, null);
        }
        return isSuccess;
    }

    @Override
    public boolean update(SSHTunnelInfo sshTunnelInfo) {
        boolean isSuccess = false;
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = JdbcUtils.getConnection();
            pStmt = conn.prepareStatement(UPDATE_SSH_TUNNEL_SQL);
            int parameterIndex = 1;
            pStmt.setString(parameterIndex++, sshTunnelInfo.getIp());
            pStmt.setInt(parameterIndex++, sshTunnelInfo.getPort());
            pStmt.setString(parameterIndex++, sshTunnelInfo.getSn());
            pStmt.setString(parameterIndex++, sshTunnelInfo.getState());
            pStmt.setString(parameterIndex++, sshTunnelInfo.getDomain());
            pStmt.setString(parameterIndex++, sshTunnelInfo.getSshEnable());
            pStmt.setInt(parameterIndex++, sshTunnelInfo.getSshPort());
            pStmt.setString(parameterIndex++, sshTunnelInfo.getPythonRunning());
            pStmt.setInt(parameterIndex++, sshTunnelInfo.getPythonPort());
            pStmt.setLong(parameterIndex++, sshTunnelInfo.getGmtCreate());
            pStmt.setLong(parameterIndex++, sshTunnelInfo.getGmtExpire());
            // For state "punch" the description column is written as null, which clears whatever
            // description the row held; any other state stores the object's description.
            String description = "punch".equals(sshTunnelInfo.getState()) ? null : sshTunnelInfo
                    .getDescription();
            pStmt.setString(parameterIndex++, description);
            // parameterIndex is 13 here, the WHERE id placeholder, so no further increment is
            // needed.
            pStmt.setInt(parameterIndex, sshTunnelInfo.getId());
            pStmt.execute();
            isSuccess = true;
        }
        catch (SQLException e) {
            isSuccess = false;
            LOG.error("update error", e);
        }
        finally {
            LOG.debug("update SQL: {}, args: {}", UPDATE_SSH_TUNNEL_SQL, sshTunnelInfo.toString());
            JdbcUtils.release(conn, pStmt, null);
        }
        return isSuccess;
    }

    @Override
    public boolean updateState(SSHTunnelInfo sshTunnelInfo) {
        Connection conn = null;
        PreparedStatement pStmt = null;
        boolean isSuccess = false;
        try {
            conn = JdbcUtils.getConnection();
            pStmt = conn.prepareStatement(UPDATE_SSH_TUNNEL_STATE_SQL);
            pStmt.setString(1, sshTunnelInfo.getState());
            pStmt.setString(2, sshTunnelInfo.getSn());
            pStmt.execute();
            isSuccess = true;
        }
        catch (SQLException e) {
            isSuccess = false;
            LOG.error("updateState error", e);
        }
        finally {
            LOG.debug("updateState SQL: {}", UPDATE_SSH_TUNNEL_STATE_SQL, sshTunnelInfo.getState(),
                    sshTunnelInfo.getSn());
            JdbcUtils.release(conn, pStmt, null);
        }
        return isSuccess;
    }

    @Override
    public SSHTunnelInfo getUnusedPort() {
        SSHTunnelInfo sshTunnelInfo = null;
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            conn = JdbcUtils.getConnection();
            pStmt = conn.prepareStatement(GET_UNUSED_PORT_SQL);
            pStmt.setString(1, "unused");
            rs = pStmt.executeQuery();
            int columnIndex = 1;
            if (rs.next()) {
                sshTunnelInfo = new SSHTunnelInfo();
                sshTunnelInfo.setId(rs.getInt(columnIndex++));
                sshTunnelInfo.setIp(rs.getString(columnIndex++));
                // This is the last column, so the index is not advanced.
                sshTunnelInfo.setPort(rs.getInt(columnIndex));
            }
        }
        catch (SQLException e) {
            sshTunnelInfo = null;
            LOG.error("getUnusedPort error", e);
        }
        finally {
            LOG.debug("getUnusedPort SQL: {}, args: {}", GET_UNUSED_PORT_SQL, "unused");
            JdbcUtils.release(conn, pStmt, rs);
        }
        return sshTunnelInfo;
    }

    @Override
    public List<SSHTunnelInfo> getExpireTunnels() {
        List<SSHTunnelInfo> list = new ArrayList<SSHTunnelInfo>();
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        // Integer division truncates milliseconds to whole seconds; for example, 12,345,678 ms
        // becomes 12,345 s.
        Long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;
        try {
            connection = JdbcUtils.getConnection();
            preparedStatement = connection.prepareStatement(GET_EXPIRE_TUNNEL_SQL);
            preparedStatement.setLong(1, currentTime);
            resultSet = preparedStatement.executeQuery();

            while (resultSet.next()) {
                SSHTunnelInfo sshTunnelInfo = new SSHTunnelInfo();
                // Reads columns by label here, so the order of the select list does not matter for
                // this mapping.
                sshTunnelInfo.setId(resultSet.getInt("id"));
                sshTunnelInfo.setIp(resultSet.getString("ip"));
                sshTunnelInfo.setPort(resultSet.getInt("port"));
                sshTunnelInfo.setSn(resultSet.getString("sn"));
                sshTunnelInfo.setState(resultSet.getString("state"));
                sshTunnelInfo.setGmtCreate(resultSet.getLong("gmt_create"));
                sshTunnelInfo.setGmtExpire(resultSet.getLong("gmt_expire"));
                list.add(sshTunnelInfo);
            }
        }
        catch (SQLException e) {
            // Replaces the list instead of clearing it, so rows read before the failure are
            // dropped and the caller gets an empty list.
            list = new ArrayList<SSHTunnelInfo>();
            LOG.error("get expire tunnels failed", e);
        }
        finally {
            LOG.debug("getExpireTunnels SQL: {} ARGS: {}", GET_EXPIRE_TUNNEL_SQL, currentTime);
            JdbcUtils.release(connection, preparedStatement, resultSet);
        }

        return list;
    }

	@Override
	public boolean portIsWait(String deviceKey) {
		int count = 0;
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;
		try {
			connection = JdbcUtils.getConnection();
			preparedStatement = connection.prepareStatement(GET_WAIT_PORT);
			// state 5: port is waiting
			preparedStatement.setInt(1, 5);
			preparedStatement.setString(2, deviceKey);
			resultSet = preparedStatement.executeQuery();
			if(resultSet.next()) {
				// The label "count(*)" refers to the unaliased aggregate expression, so the result
				// column must be labelled that way for this read to work.
				count = resultSet.getInt("count(*)");
			}
		}
		catch (SQLException e) {
			LOG.error("get port wait failed", e);
		}
		finally {
			LOG.info("get wait port SQL: {}, ARGS {}, {}", GET_WAIT_PORT, "5", deviceKey);
			JdbcUtils.release(connection, preparedStatement, resultSet);
		}
		if(count > 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean setPortUnused(String deviceKey) {
		Connection conn = null;
        PreparedStatement pStmt = null;
        boolean isSuccess = false;
        try {
            conn = JdbcUtils.getConnection();
            pStmt = conn.prepareStatement(SET_UNUSED_PORT);
            pStmt.setInt(1, 5);
            pStmt.setString(2, deviceKey);
            pStmt.execute();
            isSuccess = true;
        }
        catch (SQLException e) {
            isSuccess = false;
            LOG.error("updateState error", e);
        }
        finally {
            LOG.info("set unused port SQL: {}, ARGS {}, {}", SET_UNUSED_PORT, 5, deviceKey);
            JdbcUtils.release(conn, pStmt, null);
        }
        return isSuccess;
	}

}
