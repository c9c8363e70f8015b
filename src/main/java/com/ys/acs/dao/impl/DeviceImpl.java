/*
 * Looks up and updates device rows in tbl_acs_device over JDBC, each call on its own connection
 * from JdbcUtils that is released in finally. findDevice matches on the sn column and maps the
 * twenty selected columns into a DeviceInfo by position. It returns null when no row matches and
 * throws FinderException on SQL errors. update rewrites a set of columns of the row selected by
 * numeric id, while updateState changes only state and trigger_event of the row selected by sn.
 * Both writers log SQL errors and return false.
 */
package com.ys.acs.dao.impl;

import com.ys.acs.dao.IDeviceDao;
import com.ys.acs.dao.domain.DeviceInfo;
import com.ys.acs.exception.FinderException;
import com.ys.util.JdbcUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceImpl implements IDeviceDao {

	private static final Logger LOG = LoggerFactory.getLogger(DeviceImpl.class);

	/**
	 * The order of these nineteen columns must match the setter sequence in findDevice, which
	 * reads them by position from column 2.
	 */
	private static final String DEVICE_FEILDS_WITHOUT_ID = "`sn`, `mac`, `model`, `firmware`, `hardware`, " +
		"`sys_ver`, `sys_web`, `app_ver`, `app_web`, `auth_code`, `auth_type`, " +
		"`state`, `trigger_event`, `event`, `url_req`, `gmt_create`, `gmt_last`, `abandon`, `gps`";

	/**
	 * Prepending id puts it at column 1, so a row maps as id 1, sn 2, mac 3, through gps 20.
	 */
	private static final String DEVICE_FEILDS_WITH_ID = "`id`, " + DEVICE_FEILDS_WITHOUT_ID;

	private static final String FIND_DEVICE_SQL = String.format("SELECT %s FROM `tbl_acs_device` WHERE sn=?", DEVICE_FEILDS_WITH_ID);

	@Override
	public DeviceInfo findDevice(String deviceKey) throws FinderException {
		DeviceInfo deviceInfo = null;
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(FIND_DEVICE_SQL);
			// The key is compared with the sn column, not with id.
			pStmt.setString(1, deviceKey);
			rs = pStmt.executeQuery();
			// Columns are read with a running index, so adding a column to the field list without
			// a setter at the same position shifts every later value.
			int columnIndex = 1;
			if (rs.next()) {
				deviceInfo = new DeviceInfo();
				deviceInfo.setId(rs.getInt(columnIndex++));
				deviceInfo.setSn(rs.getString(columnIndex++));
				deviceInfo.setMAC(rs.getString(columnIndex++));
				deviceInfo.setModel(rs.getString(columnIndex++));
				deviceInfo.setFirmware(rs.getString(columnIndex++));
				deviceInfo.setHardware(rs.getString(columnIndex++));
				deviceInfo.setSysVersion(rs.getString(columnIndex++));
				deviceInfo.setSysWebVersion(rs.getString(columnIndex++));
				deviceInfo.setAppVersion(rs.getString(columnIndex++));
				deviceInfo.setAppWebVersion(rs.getString(columnIndex++));
				deviceInfo.setAuthCode(rs.getString(columnIndex++));
				deviceInfo.setAuthType(rs.getString(columnIndex++));
				deviceInfo.setState(rs.getString(columnIndex++));
				deviceInfo.setTriggerEvent(rs.getInt(columnIndex++));
				deviceInfo.setEvent(rs.getString(columnIndex++));
				// The url_req column feeds the url property.
				deviceInfo.setUrl(rs.getString(columnIndex++));
				deviceInfo.setGMTCreate(rs.getLong(columnIndex++));
				deviceInfo.setGMTLast(rs.getLong(columnIndex++));
				deviceInfo.setAbandon(rs.getInt(columnIndex++));
				// The last read uses the index without incrementing it; gps is column 20.
				deviceInfo.setGps(rs.getString(columnIndex));
			}
		} catch (SQLException e) {
			deviceInfo = null;
			LOG.error("findDevice error", e);
			throw new FinderException(e.getMessage());
		} finally {
			LOG.debug("findDevice SQL: {} args: {}", FIND_DEVICE_SQL, deviceKey);
			JdbcUtils.release(conn, pStmt, rs);
		}
		return deviceInfo;
	}

	/**
	 * String.format with no arguments returns the text unchanged here. This statement writes
	 * uptime, which findDevice never reads back, and leaves sn, mac, the version fields, auth
	 * fields, gmt_create and abandon as they are.
	 */
	private static final String UPDATE_DEVICE_SQL
		= String.format("UPDATE `tbl_acs_device` SET model=?, firmware=?, hardware=?, state=?, " +
			"trigger_event=?, event=?, uptime=?, url_req=?, gmt_last=?, gps=? WHERE id=?");

	@Override
	public boolean update(DeviceInfo device) {
		Connection conn = null;
		PreparedStatement pStmt = null;
		boolean isSuccess = false;
		try {
			conn = JdbcUtils.getConnection();
			// Parameters are bound in the order of the SET list, eleven in total.
			pStmt = conn.prepareStatement(UPDATE_DEVICE_SQL);
			int parameterIndex = 1;
			pStmt.setString(parameterIndex++, device.getModel());
			pStmt.setString(parameterIndex++, device.getFirmware());
			pStmt.setString(parameterIndex++, device.getHardware());
			pStmt.setString(parameterIndex++, device.getState());
			pStmt.setInt(parameterIndex++, device.getTriggerEvent());
			pStmt.setString(parameterIndex++, device.getEvent());
			pStmt.setString(parameterIndex++, device.getUptime());
			pStmt.setString(parameterIndex++, device.getUrl());
			pStmt.setLong(parameterIndex++, device.getGMTLast());
			pStmt.setString(parameterIndex++, device.getGps());
			// The id is the eleventh parameter, for the WHERE placeholder, and is bound with
			// setLong.
			pStmt.setLong(parameterIndex, device.getId());
			pStmt.execute();
			// True follows any execute that raises no SQLException, even if no row has this id.
			isSuccess = true;
		} catch (SQLException e) {
			isSuccess = false;
			LOG.error("update error", e);
		} finally {
			LOG.debug("update SQL: {}, args: {}", UPDATE_DEVICE_SQL, device.toString());
			JdbcUtils.release(conn, pStmt, null);
		}
		return isSuccess;
	}

	/**
	 * Rows are matched by sn, so only the state, trigger event and sn of the argument are used.
	 */
	private static final String UPDATE_DEVICE_STATE_SQL = String.format("UPDATE `tbl_acs_device` SET state=?, trigger_event=? WHERE sn=?");

	@Override
	public boolean updateState(DeviceInfo device) {
		boolean isSuccess = false;
		Connection conn = null;
		PreparedStatement pStmt = null;
		try {
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(UPDATE_DEVICE_STATE_SQL);
			int parameterIndex = 1;
			pStmt.setString(parameterIndex++, device.getState());
			pStmt.setInt(parameterIndex++, device.getTriggerEvent());
			pStmt.setString(parameterIndex++, device.getSn());
			pStmt.execute();
			isSuccess = true;
		} catch (SQLException e) {
			isSuccess = false;
			LOG.error("update device state failed", e);
		} finally {
			// The three placeholders print the statement, state and sn; the trigger event is not
			// logged.
			LOG.debug("updateState SQL:{} args:{} {}",
				new Object[]{UPDATE_DEVICE_STATE_SQL, device.getState(), device.getSn()});
			JdbcUtils.release(conn, pStmt, null);
		}
		return isSuccess;
	}
}//class
