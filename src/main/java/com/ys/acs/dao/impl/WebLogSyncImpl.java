/*
 * Keeps per-device sync records in the weblog_sync table. It can read the newest record for a
 * device serial number, insert a new one and write its generated id back into the item, or update
 * a record's state and time by id. Connections come from a helper that calls
 * JdbcUtils.getConnection with the argument 1, and each method releases its resources in finally.
 * An SQLException is logged with its SQL state and message and reported as a null or false result,
 * not rethrown.
 */
package com.ys.acs.dao.impl;

import com.ys.acs.dao.IWebLogSyncDao;
import com.ys.acs.dao.domain.WebLogSyncItem;
import com.ys.util.JdbcUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebLogSyncImpl implements IWebLogSyncDao {
    private static final Logger LOG = LoggerFactory.getLogger(WebLogSyncImpl.class);

    /**
     * COLUMNS fixes the positions read in readWebLogSync. COLUNMS_WITHOUT_ID fixes the order of
     * the six insert placeholders, which the setters in addWebLogSync follow.
     */
    private static final String COLUMNS = "id, sn, pid, begin, end, state, time";
    private static final String COLUNMS_WITHOUT_ID = "sn, pid, begin, end, state, time";


    @Override
    public WebLogSyncItem readWebLogSync(String sn) {
        // Sorting by id descending with LIMIT 1 picks the most recently inserted record for the
        // sn; the method returns null when the sn has none.
        String sql = String.format("SELECT %s FROM weblog_sync WHERE sn = ? ORDER BY ID DESC LIMIT 1", COLUMNS);
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        WebLogSyncItem item = null;
        int columnIndex = 1;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(sql);
            pStmt.setString(1, sn);
            rs = pStmt.executeQuery();
            // With LIMIT 1 this loop runs at most once, and columnIndex is reset so each row is
            // read starting from column 1.
            while (rs.next()) {
                columnIndex = 1;
                item = new WebLogSyncItem();
                item.setId(rs.getInt(columnIndex ++)); // id
                item.setSn(rs.getString(columnIndex ++)); // sn
                item.setPid(rs.getInt(columnIndex ++)); // pid
                item.setBegin(rs.getInt(columnIndex ++)); // begin
                item.setEnd(rs.getInt(columnIndex ++)); // end
                item.setState(rs.getString(columnIndex ++)); // state
                item.setTime(rs.getTimestamp(columnIndex ++)); // time
            }
        } catch (SQLException e) {
            item = null;
            LOG.error("readWebLogSync failed. state: {}, err: {}", e.getSQLState(), e.getMessage());
        } finally {
            release(conn, pStmt, rs);
            LOG.debug("readWebLogSync: {}, args: {}", sql, sn);
        }
        return item;
    }

    /**
     * On success, item gets the database-assigned id, so the same object can then be passed to
     * updateWebLogSync; the argument is changed in place.
     */
    @Override
    public boolean addWebLogSync(WebLogSyncItem item) {
        String sql = String.format("INSERT INTO weblog_sync (%s) VALUES (?, ?, ?, ?, ?, ?)", COLUNMS_WITHOUT_ID);
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        int columnIndex = 1;
        boolean isSuccess = true;
        try {
            conn = getConnection();
            // RETURN_GENERATED_KEYS lets getGeneratedKeys return the auto-assigned id that is
            // written back into item below.
            pStmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            columnIndex = 1;
            pStmt.setString(columnIndex ++, item.getSn()); // sn
            pStmt.setInt(columnIndex ++, item.getPid()); // pid
            pStmt.setInt(columnIndex ++, item.getBegin()); // begin
            pStmt.setInt(columnIndex ++, item.getEnd()); // end
            pStmt.setString(columnIndex ++, item.getState()); // state
            pStmt.setTimestamp(columnIndex ++, item.getTime()); // time
            pStmt.execute();
            rs = pStmt.getGeneratedKeys();
            rs.next();
            item.setId(rs.getInt(1));
        } catch (SQLException e) {
            isSuccess = false;
            LOG.error("addWebLogSync failed. state: {}, err: {}", e.getSQLState(), e.getMessage());
        } finally {
            release(conn, pStmt, rs);
            LOG.debug("addWebLogSync: {}, args: {}", sql, item.toString());
        }
        return isSuccess;
    }

    /**
     * Sets state and time on the row whose id is item.getId(), so the id must come from
     * readWebLogSync or addWebLogSync. It returns true unless an SQLException occurs, whatever
     * number of rows executeUpdate reports.
     */
    @Override
    public boolean updateWebLogSync(WebLogSyncItem item) {
        String sql = "UPDATE weblog_sync SET state=?, time=? WHERE id=?";
        Connection conn = null;
        PreparedStatement pStmt = null;
        int columnIndex = 1;
        boolean isSuccess = true;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(sql);
            columnIndex = 1;
            pStmt.setString(columnIndex ++, item.getState());
            pStmt.setTimestamp(columnIndex ++, item.getTime());
            pStmt.setInt(columnIndex ++, item.getId());
            pStmt.executeUpdate();
        } catch (SQLException e) {
            isSuccess = false;
            LOG.error("updateWebLogSync failed. state: {}, err: {}", e.getSQLState(), e.getMessage());
        } finally {
            release(conn, pStmt, null);
            LOG.debug("executeQuery: {}, args: {}", sql, item.toString());
        }
        return isSuccess;
    }

    /**
     * Every method in this class gets its connection here, so all weblog_sync access uses the same
     * JdbcUtils.getConnection argument.
     */
    private Connection getConnection() throws SQLException {
        return JdbcUtils.getConnection(1);
    }

    private void release(Connection conn, PreparedStatement pStmt, ResultSet rs) {
        JdbcUtils.release(conn, pStmt, rs);
    }
}
