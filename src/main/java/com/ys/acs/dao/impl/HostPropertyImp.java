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
 * Only findHostPropertyBySN queries the database; the write methods return without doing anything.
 */
public class HostPropertyImp implements IHostPropertyDao {

	/**
	 * The logger is named after HostPropertyBean, so these messages appear under that class name.
	 */
	private static final Logger logger = LoggerFactory.getLogger(HostPropertyBean.class);

	private static final String SQL_FIELD_COLUMNS_WITHOUT_ID = "sn, name, value, state, time";

	@Override
	public void add(HostPropertyBean bean) {
		// TODO 需要实现
	}

	@Override
	public void addAll(List<HostPropertyBean> beans) {
		// TODO 需要实现
	}

	@Override
	public void delHostPropertyBySN(String sn) {
		// TODO 需要实现
	}

	@Override
	public void update(HostPropertyBean bean) {
		// TODO 需要实现
	}

	/**
	 * Returns an empty list when no rows match; a null or empty sn is rejected before any
	 * connection is opened.
	 */
	@Override
	public List<HostPropertyBean> findHostPropertyBySN(String sn) throws FinderException {
		if (StringUtils.isEmpty(sn)) {
			throw new FinderException("SN is empty");
		}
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
			while(rs.next()) {
				HostPropertyBean host = new HostPropertyBean();
				host.setSn(sn);
				// column 1 is sn, already known from the argument
				host.setName(rs.getString(2));
				host.setValue(rs.getString(3));
				host.setState(rs.getInt(4));
				// time is read as a SQL timestamp here, unlike the long epoch values used in the
				// device tables.
				host.setTime(rs.getTimestamp(5));
				beans.add(host);
			}
		} catch (SQLException e) {
			beans = new ArrayList<HostPropertyBean>();
			// The list reset above is discarded, because the exception replaces the return value.
			throw new FinderException(sn + ": " + e.getMessage());
		} finally {
			JdbcUtils.release(conn, pStmt, rs);
			logger.debug("sql: {}, args: {}", query, sn);
		}
		return beans;
	}
}
