/*
 * Reads and writes n2n tunnel records over plain JDBC, using three tables: `tbl_acs_n2n_tunnel`
 * for per-device tunnels, `tbl_acs_n2n_tunnel_port` for per-device port state, and
 * `tbl_acs_n2n_tunnel_config` for shared server settings. Each method opens its own connection
 * through JdbcUtils, binds its parameters, maps rows onto domain objects, and releases all
 * resources in its finally block. Only the static SQL strings are shared, so no call order between
 * methods is needed. A SQLException is logged and never rethrown; it comes back as null, false or
 * an empty list. Reads and state changes find tunnels by sn, while the full update and delete find
 * them by id.
 */
package com.ys.acs.dao.impl;

import com.ys.acs.dao.IN2NTunnelDao;
import com.ys.acs.dao.domain.N2NTunnelConfig;
import com.ys.acs.dao.domain.N2NTunnelInfo;
import com.ys.acs.dao.domain.SSHTunnelInfo;
import com.ys.util.JdbcUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * n2n通道数据库接口实现。
 * 
 */
public class N2NTunnelImpl implements IN2NTunnelDao {
    private static final Logger LOG = LoggerFactory.getLogger(SSHTunnelInfo.class);
    private static final String N2N_PORT_FIELD_WITHOUT_ID = "`super_ip`, `super_port`, `device_n2n_ip`, `mapping_port`, " +
        "`sn`, `state`, `domain`, `gmt_create`, `gmt_expire`, `device_web_protocol`, `device_web_port`, `device_sshd_port`, `ssh`, `ssh_port`";
    /**
     * The column order here is the order getN2NInfo reads by position, so adding or moving a
     * column means changing that method's reads too.
     */
    private static final String N2N_PORT_FIELD_WITH_ID = "`id`, `super_ip`, `super_port`, `device_n2n_ip`, `mapping_port`, " +
        "`sn`, `state`, `domain`, `gmt_create`, `gmt_expire`, `device_web_protocol`, `device_web_port`, `device_sshd_port`, `ssh`, `ssh_port`";
    private static final String GET_N2N_PORT_SQL =
        String.format("SELECT %s from `tbl_acs_n2n_tunnel` WHERE sn=?", N2N_PORT_FIELD_WITH_ID);
    private static final String DELELE_N2N_TUNNEL_SQL =
        "DELETE FROM `tbl_acs_n2n_tunnel` WHERE id = ?";
    
    /**
     * The placeholder order differs from the field lists above (ssh and ssh_port come before the
     * times, and description is included), so update binds the values in this order, with id last
     * as parameter 16.
     */
    private static final String UPDATE_N2N_TUNNEL_SQL =
        "UPDATE `tbl_acs_n2n_tunnel` SET super_ip=?, super_port=?,device_n2n_ip=?, mapping_port=?, sn=?, state=?, domain=?, ssh=?, "
        + "ssh_port = ?, gmt_create=?, gmt_expire=?, description=?, `device_web_protocol`=?, `device_web_port`=?, `device_sshd_port`=? WHERE id=?";
    
    private static final String UPDATE_N2N_TUNNEL_STATE_SQL =
        "UPDATE `tbl_acs_n2n_tunnel` SET state=? WHERE sn=?";
        
    /**
     * LIMIT 1 without ORDER BY lets the database return any matching row, so callers cannot rely
     * on which free tunnel they get.
     */
    private static final String GET_UNUSED_PORT_SQL =
            "SELECT `id`, `super_ip`,`super_port`, `local_ip`, `device_n2n_ip`, `mapping_port` FROM `tbl_acs_n2n_tunnel` WHERE state=? LIMIT 1";
    
    /**
     * Unlike GET_N2N_PORT_SQL, this selects local_ip and leaves out domain, the web and sshd
     * fields and the ssh fields, so expired tunnels come back with those fields unset.
     */
    private static final String GET_EXPIRE_TUNNEL_SQL = 
            "select `id`,`super_ip`,`super_port`, `local_ip`,`device_n2n_ip`, `mapping_port`, `sn`, `state`, `gmt_create`, `gmt_expire` from `tbl_acs_n2n_tunnel` "
            + "WHERE `gmt_expire` < ?";
    /**
     * Counts every row regardless of state, so isTunnelUsing reports any stored tunnel as in use.
     */
    private static final String GET_USING_COUNT = 
            "select count(*) from tbl_acs_n2n_tunnel";
    
    /**
     * Reads the port table rather than the tunnel table; both methods that use this and
     * SET_UNUSED_PORT bind the state as the integer 5.
     */
    private static final String GET_WAIT_PORT =
            "select count(*) from tbl_acs_n2n_tunnel_port where state=? and sn=?";
    
    /**
     * Clears the owner as well as resetting the state, so after this runs GET_WAIT_PORT counts 0
     * for that sn.
     */
    private static final String SET_UNUSED_PORT =
            "update tbl_acs_n2n_tunnel_port set state='0', sn=null where state = ? and sn=?";
    
    private static final String GET_N2N_CONFIG_SQL =
            "select `super_ip`, `super_port`, `local_ip`, `edge_community`, `edge_key`, `external_server` from tbl_acs_n2n_tunnel_config";
    
    /**
     * Looks up the tunnel for one device by sn. It returns null when no row matches or the query
     * fails. If several rows share the sn, each row replaces the last, so the last row the
     * database returns wins.
     */
    @Override
    public N2NTunnelInfo getN2NInfo(String deviceKey){
        // StringUtils.isEmpty is true for both null and "", so either one throws before any
        // connection is opened.
        if(StringUtils.isEmpty(deviceKey)){
            throw new IllegalArgumentException("SN is empty");
        }
        N2NTunnelInfo n2nPortInfo = null;
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        int columnIndex = 1;
        try {
            connection = JdbcUtils.getConnection();
            pStmt = connection.prepareStatement(GET_N2N_PORT_SQL);
            pStmt.setString(1, deviceKey);
            rs = pStmt.executeQuery();
            while (rs.next()) {
                // Reset for every row so each row is read from column 1; without this, a second
                // row would start reading at column 16.
                columnIndex = 1;
                n2nPortInfo = new N2NTunnelInfo();
                n2nPortInfo.setId(rs.getInt(columnIndex++));
                n2nPortInfo.setSuperIp(rs.getString(columnIndex++));
                n2nPortInfo.setSuperPort(rs.getInt(columnIndex++));
                n2nPortInfo.setDeviceIp(rs.getString(columnIndex++));
                n2nPortInfo.setMappingPort(rs.getInt(columnIndex++));
                n2nPortInfo.setSn(rs.getString(columnIndex++));
                n2nPortInfo.setState(rs.getString(columnIndex++));
                n2nPortInfo.setDomain(rs.getString(columnIndex++));
                n2nPortInfo.setGmtCreate(rs.getLong(columnIndex++));
                n2nPortInfo.setGmtExpire(rs.getLong(columnIndex++));
                n2nPortInfo.setDeviceWebProtocol(rs.getString(columnIndex++));
                n2nPortInfo.setDeviceWebPort(rs.getInt(columnIndex++));
                n2nPortInfo.setDeviceSshdPort(rs.getInt(columnIndex++));
                n2nPortInfo.setSshEnable(rs.getString(columnIndex++));
                n2nPortInfo.setSshPort(rs.getInt(columnIndex++));
            }
        } catch (SQLException e) {
            // Log error.
            n2nPortInfo = null;
            LOG.error("getN2NTunnelInfo error", e);
        } finally {
            // Close connection.
            JdbcUtils.release(connection, pStmt, rs);
            // Runs after release and also on the failure path, so the SQL and sn are logged
            // whether or not the query succeeded.
            LOG.debug("getN2NTunnelInfo SQL: {}, args: {}", GET_N2N_PORT_SQL, deviceKey);
        }

        return n2nPortInfo;
    }

    /**
     * Deletes by the tunnel's id alone; the other fields are used only in the debug log. The
     * argument must be non-null because its id and toString are both read.
     */
    @Override
    public boolean delete(N2NTunnelInfo n2nTunnelInfo) {
        boolean isSuccess = false;
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = JdbcUtils.getConnection();
            pStmt = conn.prepareStatement(DELELE_N2N_TUNNEL_SQL);
            int parameterIndex = 1;
            pStmt.setInt(parameterIndex++, n2nTunnelInfo.getId());
            pStmt.execute();
            // True means the statement ran without a SQLException, not that a row existed, so
            // deleting an id that is already gone still returns true.
            isSuccess = true;
        } catch (SQLException e) {
            // Log error.
            isSuccess = false;
            LOG.error("delete n2n tunnel info failed.", e);
        } finally {
            // Close connection.
            LOG.debug("delete n2n tunnel info SQL: {}, args: {}", DELELE_N2N_TUNNEL_SQL, n2nTunnelInfo.toString());
            JdbcUtils.release(conn, pStmt, null);
        }

        return isSuccess;
    }

    
    /**
     * Overwrites every column of the row with the given id, except the ones not named in
     * UPDATE_N2N_TUNNEL_SQL. It returns true once the statement executes, even if no row has that
     * id.
     */
    @Override
    public boolean update(N2NTunnelInfo n2nTunnelInfo) {
        boolean isSuccess = false;
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = JdbcUtils.getConnection();
            pStmt = conn.prepareStatement(UPDATE_N2N_TUNNEL_SQL);
            int parameterIndex = 1;
            // Parameters 1 to 15 must follow the placeholder order of UPDATE_N2N_TUNNEL_SQL
            // exactly; a misplaced setter would write a value into the wrong column without any
            // error.
            pStmt.setString(parameterIndex++, n2nTunnelInfo.getSuperIp());
            pStmt.setInt(parameterIndex++, n2nTunnelInfo.getSuperPort());
            pStmt.setString(parameterIndex++, n2nTunnelInfo.getDeviceIp());
            pStmt.setInt(parameterIndex++, n2nTunnelInfo.getMappingPort());
            pStmt.setString(parameterIndex++, n2nTunnelInfo.getSn());
            pStmt.setString(parameterIndex++, n2nTunnelInfo.getState());
            pStmt.setString(parameterIndex++, n2nTunnelInfo.getDomain());
            pStmt.setString(parameterIndex++, n2nTunnelInfo.getSshEnable());
            // sshPort and the times may be null (a cleared or never-set tunnel): NULL is stored
            pStmt.setObject(parameterIndex++, n2nTunnelInfo.getSshPort(), Types.INTEGER);
            pStmt.setObject(parameterIndex++, n2nTunnelInfo.getGmtCreate(), Types.BIGINT);
            pStmt.setObject(parameterIndex++, n2nTunnelInfo.getGmtExpire(), Types.BIGINT);
            // Tunnels in the "punch" state store no description.
            String description = !"punch".equals(n2nTunnelInfo.getState()) ? n2nTunnelInfo.getDescription() : null;
            pStmt.setString(parameterIndex++, description);
            pStmt.setString(parameterIndex++, n2nTunnelInfo.getDeviceWebProtocol());
            pStmt.setInt(parameterIndex++, n2nTunnelInfo.getDeviceWebPort());
            pStmt.setInt(parameterIndex++, n2nTunnelInfo.getDeviceSshdPort());
            // No increment here: after the 15 set calls above parameterIndex is 16, the WHERE id
            // placeholder.
            pStmt.setInt(parameterIndex, n2nTunnelInfo.getId());
            pStmt.execute();
            isSuccess = true;
        } catch (SQLException e) {
            // Log error.
            isSuccess = false;
            LOG.error("update error", e);
        } finally {
            // Close connection.
            LOG.debug("update SQL: {}, args: {}", UPDATE_N2N_TUNNEL_SQL,
                n2nTunnelInfo.toString());
            JdbcUtils.release(conn, pStmt, null);
        }

        return isSuccess;
    }

    /**
     * Changes only the state column, keyed by sn rather than id, so every tunnel row with that sn
     * gets the new state. Only getState and getSn are read from the argument.
     */
    @Override
    public boolean updateState(N2NTunnelInfo n2nTunnelInfo) {
        Connection conn = null;               
        PreparedStatement pStmt = null;
        boolean isSuccess = false;
        try {
            conn = JdbcUtils.getConnection();
            pStmt = conn.prepareStatement(UPDATE_N2N_TUNNEL_STATE_SQL);
            pStmt.setString(1, n2nTunnelInfo.getState());
            pStmt.setString(2, n2nTunnelInfo.getSn());
            pStmt.execute();
            isSuccess = true;
        } catch (SQLException e) {
            // Log error.
            isSuccess = false;
            LOG.error("updateState error", e);
        } finally {
            // Close connection.
            LOG.debug("updateState SQL: {}", new Object[] {UPDATE_N2N_TUNNEL_STATE_SQL, n2nTunnelInfo.getState(), n2nTunnelInfo.getSn()});
            JdbcUtils.release(conn, pStmt, null);
        }

        return isSuccess;
    }
    
    /**
     * Returns the first row whose state is "unused", with only id, super IP and port, local IP,
     * device IP and mapping port filled in. It returns null when no free row exists or the query
     * fails. The row's state is not changed here.
     */
    @Override
    public N2NTunnelInfo getUnusedPort() {
        N2NTunnelInfo n2nTunnelInfo = null;
        Connection conn = null;               
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            conn = JdbcUtils.getConnection();
            pStmt = conn.prepareStatement(GET_UNUSED_PORT_SQL);
            pStmt.setString(1, "unused");
            rs = pStmt.executeQuery();
            int columnIndex = 1;
            // An if rather than a loop, since LIMIT 1 allows at most one row.
            if (rs.next()) {
                n2nTunnelInfo = new N2NTunnelInfo();
                n2nTunnelInfo.setId(rs.getInt(columnIndex++));
                n2nTunnelInfo.setSuperIp(rs.getString(columnIndex++));
                n2nTunnelInfo.setSuperPort(rs.getInt(columnIndex++));
                n2nTunnelInfo.setLocalIp(rs.getString(columnIndex++));
                n2nTunnelInfo.setDeviceIp(rs.getString(columnIndex++));
                n2nTunnelInfo.setMappingPort(rs.getInt(columnIndex));
            }
        } catch (SQLException e) {
            // Log error.
            n2nTunnelInfo = null;
            LOG.error("getUnusedPort error", e);
        } finally {
            // Close connection.
            LOG.debug("getUnusedPort SQL: {}, args: {}", GET_UNUSED_PORT_SQL, "unused");
            JdbcUtils.release(conn, pStmt, rs);
        }

        return n2nTunnelInfo;
    }
    
    
    /**
     * Collects every tunnel whose gmt_expire lies before the current time and returns an empty
     * list, never null, when none match or the query fails.
     */
    @Override
    public List<N2NTunnelInfo> getExpireTunnels() {
        List<N2NTunnelInfo> list = new ArrayList<N2NTunnelInfo>();
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        N2NTunnelInfo n2nTunnelInfo = null;
        // Dividing by 1000 turns milliseconds into whole seconds, so gmt_expire is compared as
        // epoch seconds: 1700000000999 ms becomes 1700000000, and a row with gmt_expire 1699999999
        // is returned.
        Long currentTime = Calendar.getInstance().getTimeInMillis()/1000; //精确到秒
        try {
            connection = JdbcUtils.getConnection();            
            preparedStatement = connection.prepareStatement(GET_EXPIRE_TUNNEL_SQL);            
            preparedStatement.setLong(1, currentTime);
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                n2nTunnelInfo = new N2NTunnelInfo();
                // Columns are read by name here, not by position, so this mapping does not depend
                // on the SELECT order.
                n2nTunnelInfo.setSuperIp(resultSet.getString("super_ip"));
                n2nTunnelInfo.setSuperPort(resultSet.getInt("super_port"));
                n2nTunnelInfo.setLocalIp(resultSet.getString("local_ip"));
                n2nTunnelInfo.setId(resultSet.getInt("id"));
                n2nTunnelInfo.setDeviceIp(resultSet.getString("device_n2n_ip"));
                n2nTunnelInfo.setMappingPort(resultSet.getInt("mapping_port"));
                n2nTunnelInfo.setSn(resultSet.getString("sn"));
                n2nTunnelInfo.setState(resultSet.getString("state"));
                n2nTunnelInfo.setGmtCreate(resultSet.getLong("gmt_create"));
                n2nTunnelInfo.setGmtExpire(resultSet.getLong("gmt_expire"));
                list.add(n2nTunnelInfo);
            }
        } catch (SQLException e) {
            // Log error.
            list = new ArrayList<N2NTunnelInfo>();
            LOG.error("get expire tunnels failed", e);
        } finally {
            // Close connection.
            LOG.debug("getExpireTunnels SQL: {} ARGS: {}", GET_EXPIRE_TUNNEL_SQL, currentTime);
            JdbcUtils.release(connection, preparedStatement, resultSet);
        }
        return list;
    }
    
    /**
     * Returns true when the tunnel table holds at least one row of any state.
     */
    @Override
    public boolean isTunnelUsing() {
        int count = 0;
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            connection = JdbcUtils.getConnection();            
            preparedStatement = connection.prepareStatement(GET_USING_COUNT);
            resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
                // The label "count(*)" has to match the unaliased select expression; adding an
                // alias to GET_USING_COUNT would need this label changed too.
                count = resultSet.getInt("count(*)");
            }
        } catch (SQLException e) {
            LOG.error("get using tunnel failed", e);
        } finally {
            LOG.info("get using tunnel SQL: {} result :{}", GET_USING_COUNT, count);
            JdbcUtils.release(connection, preparedStatement, resultSet);
        }
        // A failed query leaves count at 0, so an error is reported the same as "no tunnel".
        if(count > 0){
            return true;
        }
        return false;
    }
    
    /**
     * Reports whether the port table has at least one row for this sn in state 5. It returns false
     * on a query error as well as when there are no matches.
     */
    @Override
    public boolean portIsWait(String deviceKey) {
        int count = 0;
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            connection = JdbcUtils.getConnection();            
            preparedStatement = connection.prepareStatement(GET_WAIT_PORT);
            preparedStatement.setInt(1, 5);
            preparedStatement.setString(2, deviceKey);
            resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
                count = resultSet.getInt("count(*)");
            }
        } catch (SQLException e) {
            LOG.error("get port wait failed", e);
        } finally {
            LOG.info("get wait port SQL: {}, ARGS {}, {}", new Object[]{GET_WAIT_PORT, "5", deviceKey});
            JdbcUtils.release(connection, preparedStatement, resultSet);
        }
        if(count > 0){
            return true;
        }
        return false;
    }

    /**
     * Frees this device's ports that are in state 5 by setting state to '0' and clearing sn. It
     * returns true once the statement runs, even if no row matched.
     */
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
        } catch (SQLException e) {
            // Log error.
            isSuccess = false;
            LOG.error("updateState error", e);
        } finally {
            // Close connection.
            LOG.info("set unused port SQL: {}, ARGS {}, {}", new Object[]{SET_UNUSED_PORT, 5, deviceKey});
            JdbcUtils.release(conn, pStmt, null);
        }

        return isSuccess;
    }

    /**
     * Reads the shared server settings from the first row of the config table, in the column order
     * of GET_N2N_CONFIG_SQL. It returns null when the table is empty or the query fails, so
     * callers must check for null before use.
     */
    @Override
    public N2NTunnelConfig getN2NTunnelConfig() {
        N2NTunnelConfig config = null;
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        int columnIndex = 1;
        try {
            connection = JdbcUtils.getConnection();
            pStmt = connection.prepareStatement(GET_N2N_CONFIG_SQL);
            rs = pStmt.executeQuery();
            // Only one row is read; any further rows in the config table are ignored, and without
            // ORDER BY which row comes first is up to the database.
            if (rs.next()) {
                config  = new N2NTunnelConfig();
                config.setSuperIp(rs.getString(columnIndex++));
                config.setSuperPort(rs.getInt(columnIndex++));
                config.setLocalIp(rs.getString(columnIndex++));
                config.setEdgeCommunity(rs.getString(columnIndex++));
                config.setEdgeKey(rs.getString(columnIndex++));
                config.setExternalServer(rs.getString(columnIndex++));
            }
        } catch (SQLException e) {
            // Log error.
            config = null;
            LOG.error("getN2NTunnelInfo error", e);
        } finally {
            // Close connection.
            JdbcUtils.release(connection, pStmt, rs);
            LOG.debug("getN2NTunnelConfig SQL: {}", GET_N2N_CONFIG_SQL);
        }
        return config;
    }

}
