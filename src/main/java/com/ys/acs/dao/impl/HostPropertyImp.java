/*
 * Stores name/value properties per device serial number in the hostproperty table over JDBC.
 * Single adds are routed through addAll, which binds each bean's five columns and sends them as
 * one batch. Update matches on sn and name, delete on sn alone, and findHostPropertyBySN returns
 * every property row for an sn. Each method opens a connection from JdbcUtils and releases it in
 * finally. Lookup rejects an empty sn and wraps SQL errors in FinderException, while the write
 * methods are void.
 */
package com.ys.acs.dao.impl;

import com.ys.acs.dao.IHostPropertyDao;
import com.ys.acs.dao.domain.HostPropertyBean;
import com.ys.acs.exception.FinderException;
import com.ys.util.JdbcUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Properties of a device in hostproperty, one row per sn and name; write failures are logged.
 */
public class HostPropertyImp implements IHostPropertyDao {

	/**
	 * Log output is filed under the HostPropertyBean category rather than this class.
	 */
	private static final Logger logger = LoggerFactory.getLogger(HostPropertyBean.class);

	/**
	 * This order sets parameter positions in SQL_INSERT and read positions in
	 * findHostPropertyBySN: sn 1, name 2, value 3, state 4, time 5.
	 */
	private static final String SQL_FIELD_COLUMNS_WITHOUT_ID = "sn, name, value, state, time";

	private static final String SQL_INSERT = String.format("INSERT INTO hostproperty (%s) VALUES (?, ?, ?, ?, ?)",
			SQL_FIELD_COLUMNS_WITHOUT_ID);

	private static final String SQL_UPDATE = "UPDATE hostproperty SET value = ?, state = ?, time = ? WHERE sn = ? AND name = ?";

	private static final String SQL_DELETE_BY_SN = "DELETE FROM hostproperty WHERE sn = ?";

	@Override
	public void add(HostPropertyBean bean) {
		// Wrapping the bean in a one-element list sends a single add through the same batch path.
		List<HostPropertyBean> beans = new ArrayList<HostPropertyBean>();
		beans.add(bean);
		addAll(beans);
	}

	/**
	 * All rows go in one batch on one connection.
	 */
	@Override
	public void addAll(List<HostPropertyBean> beans) {
		Connection conn = null;
		PreparedStatement pStmt = null;
		try {
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(SQL_INSERT);
			for (HostPropertyBean bean : beans) {
				// The index restarts at 1 for each bean because every bean rebinds all five
				// parameters before addBatch queues them.
				int parameterIndex = 1;
				pStmt.setString(parameterIndex++, bean.getSn());
				pStmt.setString(parameterIndex++, bean.getName());
				pStmt.setString(parameterIndex++, bean.getValue());
				pStmt.setInt(parameterIndex++, bean.getState());
				pStmt.setTimestamp(parameterIndex, bean.getTime());
				pStmt.addBatch();
			}
			// With an empty list nothing is queued, yet a connection is still opened and released.
			pStmt.executeBatch();
		} catch (SQLException e) {
			logger.error("add host properties failed", e);
		} finally {
			logger.debug("sql: {}, rows: {}", SQL_INSERT, beans.size());
			JdbcUtils.release(conn, pStmt, null);
		}
	}

	@Override
	public void delHostPropertyBySN(String sn) {
		Connection conn = null;
		PreparedStatement pStmt = null;
		try {
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(SQL_DELETE_BY_SN);
			pStmt.setString(1, sn);
			pStmt.execute();
		} catch (SQLException e) {
			// The sn fills the placeholder, and the exception, passed last, is logged by SLF4J
			// with its stack trace.
			logger.error("delete host properties of {} failed", sn, e);
		} finally {
			logger.debug("sql: {}, args: {}", SQL_DELETE_BY_SN, sn);
			JdbcUtils.release(conn, pStmt, null);
		}
	}

	/**
	 * Changes value, state and time of the row with the bean's sn and name.
	 */
	@Override
	public void update(HostPropertyBean bean) {
		Connection conn = null;
		PreparedStatement pStmt = null;
		try {
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(SQL_UPDATE);
			int parameterIndex = 1;
			pStmt.setString(parameterIndex++, bean.getValue());
			pStmt.setInt(parameterIndex++, bean.getState());
			pStmt.setTimestamp(parameterIndex++, bean.getTime());
			pStmt.setString(parameterIndex++, bean.getSn());
			pStmt.setString(parameterIndex, bean.getName());
			// If no row has that sn and name, nothing changes and no row is inserted.
			pStmt.execute();
		} catch (SQLException e) {
			logger.error("update host property failed", e);
		} finally {
			logger.debug("sql: {}, args: {} {}", SQL_UPDATE, bean.getSn(), bean.getName());
			JdbcUtils.release(conn, pStmt, null);
		}
	}

	@Override
	public List<HostPropertyBean> findHostPropertyBySN(String sn) throws FinderException {
		// A null or empty sn fails here, before any connection is opened.
		if (StringUtils.isEmpty(sn)) {
			throw new FinderException("SN is empty");
		}
		// Built from the shared column list, so the positions read below line up with it.
		String query = String.format("SELECT %s FROM hostproperty WHERE sn = ?" ,SQL_FIELD_COLUMNS_WITHOUT_ID);
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		List<HostPropertyBean> beans = new ArrayList<HostPropertyBean>();
		try {
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(query);
			pStmt.setString(1, sn);
			rs = pStmt.executeQuery();
			// Each matching row becomes one bean; no match leaves an empty list, never null.
			while(rs.next()) {
				HostPropertyBean bean = new HostPropertyBean();
				bean.setSn(sn);
				// column 1 is sn, already known from the argument
				bean.setName(rs.getString(2));
				bean.setValue(rs.getString(3));
				bean.setState(rs.getInt(4));
				bean.setTime(rs.getTimestamp(5));
				beans.add(bean);
			}
		} catch (SQLException e) {
			beans = new ArrayList<HostPropertyBean>();
			// Only the message text goes into FinderException, prefixed with the sn.
			throw new FinderException(sn + ": " + e.getMessage());
		} finally {
			JdbcUtils.release(conn, pStmt, rs);
			logger.debug("sql: {}, args: {}", query, sn);
		}
		return beans;
	}
}
