/*
 * Reads and writes a device's GPS fixes in tbl_acs_device_gps over JDBC. Each call takes its own
 * connection from JdbcUtils and releases it in a finally block. Lookup returns the row with the
 * latest time for a device id, or null when there is none, and turns SQL errors into
 * FinderException. Insert, update and delete log SQL errors and report them as a false return
 * instead. Update and delete match every row carrying the device id, while insert always adds a
 * row; if a device has several rows, lookup returns the one with the latest time.
 */
package com.ys.acs.dao.impl;

import com.ys.acs.dao.IDeviceGpsDao;
import com.ys.acs.dao.domain.DeviceGpsInfo;
import com.ys.acs.exception.FinderException;
import com.ys.util.JdbcUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceGpsPublicImpl implements IDeviceGpsDao {

	private static final Logger LOG = LoggerFactory.getLogger(DeviceGpsPublicImpl.class);

	/**
	 * Column order here fixes the read positions in findDeviceGps: device_id 1, lat 2, lng 3, time
	 * 4, speed 5.
	 */
	private static final String DEVICE_GPS_INFO_FIELD = "`device_id`, `lat`, `lng`, `time`, `speed`";

	/**
	 * Sorting by time descending and limiting to one row yields only the most recent fix for the
	 * device.
	 */
	private static final String GET_DEVICE_GPS_SQL = String.format("SELECT %s FROM tbl_acs_device_gps WHERE device_id=? ORDER BY time DESC LIMIT 1", DEVICE_GPS_INFO_FIELD);

	private static final String UPDATE_DEVICE_GPS_SQL = "UPDATE `tbl_acs_device_gps` SET lat=?, lng=?, time=?, speed=? WHERE device_id=?";

	private static final String DELETE_DEVICE_GPS_SQL = "DELETE FROM `tbl_acs_device_gps` WHERE device_id=?";

	@Override
	public DeviceGpsInfo findDeviceGps(Integer deviceId) throws FinderException {
		DeviceGpsInfo devGpsInfo = null;
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		// The same counter binds the single parameter and then reads columns; it is not
		// incremented by the bind, so reading starts at column 1.
		int columnIndex = 1;
		try {
			connection = JdbcUtils.getConnection();
			pStmt = connection.prepareStatement(GET_DEVICE_GPS_SQL);
			// Unboxing deviceId means a null id throws NullPointerException here, which the
			// SQLException handler does not catch.
			pStmt.setInt(columnIndex, deviceId);
			rs = pStmt.executeQuery();
			// With no matching row the result stays null rather than an empty object.
			if (rs.next()) {
				devGpsInfo = new DeviceGpsInfo();
				devGpsInfo.setDeviceId(rs.getInt(columnIndex++));
				devGpsInfo.setLat(rs.getFloat(columnIndex++));
				devGpsInfo.setLng(rs.getFloat(columnIndex++));
				devGpsInfo.setTime(rs.getLong(columnIndex++));
				devGpsInfo.setSpeed(rs.getFloat(columnIndex));
			}
		} catch (SQLException e) {
			devGpsInfo = null;
			LOG.error("find DeviceGpsInfo (InnoDB) error", e);
			throw new FinderException(e.getMessage());
		} finally {
			JdbcUtils.release(connection, pStmt, rs);
			LOG.debug("find DeviceGpsInfo (InnoDB) SQL: {}, args: {}", GET_DEVICE_GPS_SQL, deviceId);
		}
		return devGpsInfo;
	}

	@Override
	public boolean add(DeviceGpsInfo devGpsInfo) {
		boolean isSuccess = false;
		Connection conn = null;
		PreparedStatement pStmt = null;
		// The table name is formatted into the text, so every call builds the same INSERT with
		// five placeholders in column order.
		String ADD_DEVICE_GPS_SQL = String.format("INSERT INTO `%s` (`device_id`, `lat`, `lng`, `time`, `speed`) VALUES (?,?,?,?,?)",
				"tbl_acs_device_gps");
		try {
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(ADD_DEVICE_GPS_SQL);
			int parameterIndex = 1;
			pStmt.setInt(parameterIndex++, devGpsInfo.getDeviceId());
			pStmt.setFloat(parameterIndex++, devGpsInfo.getLat());
			pStmt.setFloat(parameterIndex++, devGpsInfo.getLng());
			pStmt.setLong(parameterIndex++, devGpsInfo.getTime());
			pStmt.setFloat(parameterIndex++, devGpsInfo.getSpeed());
			pStmt.execute();
			// Success only means execute returned without SQLException; the update count is not
			// examined.
			isSuccess = true;
		} catch (SQLException e) {
			isSuccess = false;
			LOG.error("insert (InnoDB) error", e);
		} finally {
			LOG.debug("insert (InnoDB) SQL: {}, args: {}", ADD_DEVICE_GPS_SQL, devGpsInfo.toString());
			JdbcUtils.release(conn, pStmt, null);
		}
		return isSuccess;
	}

	@Override
	public boolean update(DeviceGpsInfo devGpsInfo) {
		boolean isSuccess = false;
		Connection conn = null;
		PreparedStatement pStmt = null;
		try {
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(UPDATE_DEVICE_GPS_SQL);
			int parameterIndex = 1;
			pStmt.setFloat(parameterIndex++, devGpsInfo.getLat());
			pStmt.setFloat(parameterIndex++, devGpsInfo.getLng());
			pStmt.setLong(parameterIndex++, devGpsInfo.getTime());
			pStmt.setFloat(parameterIndex++, devGpsInfo.getSpeed());
			// The device id is bound last because its placeholder sits in the WHERE clause after
			// the four SET values.
			pStmt.setInt(parameterIndex++, devGpsInfo.getDeviceId());
			pStmt.execute();
			// True is returned even when no row has this device id, since nothing checks how many
			// rows changed.
			isSuccess = true;
		} catch (SQLException e) {
			isSuccess = false;
			LOG.error("update device_gps_info failed", e);
		} finally {
			LOG.debug("update SQL: {}, args: {}", UPDATE_DEVICE_GPS_SQL, devGpsInfo.toString());
			JdbcUtils.release(conn, pStmt, null);
		}
		return isSuccess;
	}

	@Override
	public boolean delete(DeviceGpsInfo devGpsInfo) {
		boolean isSuccess = false;
		Connection conn = null;
		PreparedStatement pStmt = null;
		try {
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(DELETE_DEVICE_GPS_SQL);
			int parameterIndex = 1;
			// Only the device id of the argument is used, and every row for that id is removed; a
			// device with no rows still yields true.
			pStmt.setInt(parameterIndex++, devGpsInfo.getDeviceId());
			pStmt.execute();
			isSuccess = true;
		} catch (SQLException e) {
			isSuccess = false;
			LOG.error("delete device gps info failed (InnoDB)", e);
		} finally {
			LOG.debug("delete device gps info (InnoDB) SQL: {}, args: {}", DELETE_DEVICE_GPS_SQL, devGpsInfo.toString());
			JdbcUtils.release(conn, pStmt, null);
		}
		return isSuccess;
	}
}
