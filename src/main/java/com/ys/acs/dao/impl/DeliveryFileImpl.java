/*
 * Reads one delivery-file record by its id from tbl_acs_delivery_file, getting a connection from
 * JdbcUtils and releasing it afterwards. It returns null when no row matches and turns any
 * SQLException into a FinderException.
 */
package com.ys.acs.dao.impl;

import com.ys.acs.dao.IDeliveryFileDao;
import com.ys.acs.dao.domain.DeliveryFile;
import com.ys.acs.exception.FinderException;
import com.ys.util.JdbcUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ACS服务器下发文件
 */
public class DeliveryFileImpl implements IDeliveryFileDao{
    private static final Logger LOG = LoggerFactory.getLogger(DeliveryFileImpl.class);

    /**
	 * 下发文件SQL语句
	 */
    private static final String GET_DELIVERYFILE_SQL = "SELECT `file_id`,`file_name`,`file_type`,`md5`,`expect` FROM tbl_acs_delivery_file WHERE `file_id`=?";
    
    @Override
	public DeliveryFile getDeliveryFile(int file_id) throws FinderException {
    	DeliveryFile df = null;
		Connection conn = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		// Used here as the index of the single bind parameter, file_id.
		int columnIndex = 1;
		try {
			conn = JdbcUtils.getConnection();
			pStmt = conn.prepareStatement(GET_DELIVERYFILE_SQL);
			pStmt.setInt(columnIndex, file_id);
			rs = pStmt.executeQuery();
			// Only the first row is read; columns are fetched by name, so their order in the
			// SELECT does not matter.
			if (rs.next()) {
				columnIndex = 1;
				df = new DeliveryFile();
				df.setFile_id(rs.getInt("file_id"));
				df.setFile_name(rs.getString("file_name"));
				df.setFile_type(rs.getString("file_type"));
				df.setMd5(rs.getString("md5"));
				df.setExpect(rs.getString("expect"));
			}
		} catch (SQLException e) {
			df = null;
			LOG.error("getDeliveryFile error", e);
			// Only the message is carried over, so the stack trace survives only in the error log
			// above.
			throw new FinderException(e.getMessage());
		} finally {
			// Runs on success and failure alike, so the connection is released even when
			// FinderException is thrown.
			JdbcUtils.release(conn, pStmt, rs);
			LOG.debug("GetDeliveryFile SQL:{}, args:{}", GET_DELIVERYFILE_SQL, file_id);
		}
		return df;
    }
}
