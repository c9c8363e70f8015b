/*
 * Reads and writes the per-device row of tbl_acs_device_config_file, looked up by serial number.
 * getDeviceConfigFile returns the first matching row as a DeviceConfigFile, or null, and throws
 * FinderException on SQL errors; replaceDeviceConfigFile writes a whole row with MySQL REPLACE and
 * reports failure as false instead. Each call gets its own connection through JdbcUtils and
 * releases it in finally.
 */
package com.ys.acs.dao.impl;

import com.ys.acs.dao.IDeviceConfigFileDao;
import com.ys.acs.dao.domain.DeviceConfigFile;
import com.ys.acs.exception.FinderException;
import com.ys.util.JdbcUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceConfigFileImpl implements IDeviceConfigFileDao {
    private static final Logger LOG = LoggerFactory.getLogger(DeviceConfigFileImpl.class);

    //config_file数据库表
    private static final String GET_DEVICE_CONFIG_FILE_SQL="SELECT `sn`, `force_updating`, `update_time` FROM `tbl_acs_device_config_file` WHERE `sn` = ?";
    /**
     * REPLACE inserts the row or, where it clashes with an existing row on a primary or unique
     * key, deletes that row and inserts the new one.
     */
    private static final String REPLACE_DEVICE_CONFIG_FILE_SQL="REPLACE INTO `tbl_acs_device_config_file` (`sn`,`force_updating`,`update_time`) VALUES (?,?,?)";

    /**
     * 获取设备当时信息
     */
    @Override
    public DeviceConfigFile getDeviceConfigFile(String sn) throws FinderException {
        DeviceConfigFile dcf=null;
        Connection conn =null;
        PreparedStatement pStmt=null;
        ResultSet rs=null;
        try {
            conn= JdbcUtils.getConnection();
            pStmt=conn.prepareStatement(GET_DEVICE_CONFIG_FILE_SQL);
            pStmt.setString(1, sn);
            rs=pStmt.executeQuery();
            int columnIndex = 1;
            // Columns are read by position, so this order must match the SELECT list: sn,
            // force_updating, update_time.
            if (rs.next()) {
                dcf = new DeviceConfigFile();
                dcf.setSn(rs.getString(columnIndex++));
                dcf.setForce_updating(rs.getString(columnIndex++));
                // JDBC getLong returns 0 for SQL NULL, so a missing update time reads back as 0,
                // not null.
                dcf.setUpdate_time(rs.getLong(columnIndex++));
            }
            LOG.debug("findDevice SQL: {} : {}", GET_DEVICE_CONFIG_FILE_SQL, dcf);
        } catch (SQLException e) {
            LOG.debug("findDevice SQL: {} args: {} : {}", GET_DEVICE_CONFIG_FILE_SQL, sn, e.getMessage());
            throw new FinderException(e.getMessage());
        } finally {
            JdbcUtils.release(conn, pStmt, rs);
        }
        return dcf;
    }

    /**
     * 替换当前设备信息
     */
    @Override
    public boolean replaceDeviceConfigFile(DeviceConfigFile dcf) {
        boolean isSuccess = false;
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = JdbcUtils.getConnection();
            pStmt = conn.prepareStatement(REPLACE_DEVICE_CONFIG_FILE_SQL);
            int columnIndex = 1;
            pStmt.setString(columnIndex++, dcf.getSn());
            pStmt.setString(columnIndex++, dcf.getForce_updating());
            // Unboxes the Long, so a null update time throws NullPointerException, which the
            // SQLException catch below does not handle.
            pStmt.setLong(columnIndex++, dcf.getUpdate_time());
            pStmt.execute();
            isSuccess = true;
        } catch (SQLException e) {
            LOG.error("insert device config file: {}", e.getMessage());
        } finally {
            LOG.debug("SQL: {}, {}", REPLACE_DEVICE_CONFIG_FILE_SQL, dcf.toString());
            JdbcUtils.release(conn, pStmt, null);
        }

        return isSuccess;
    }
}
