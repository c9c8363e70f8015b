/*
 * Reads operlog rows for one device serial number whose id is above a given value, in ascending id
 * order, and maps each to a WebLogStruct. The connection comes from a private helper that calls
 * JdbcUtils.getConnection with the argument 2. An SQLException is logged, and the caller gets an
 * empty list.
 */
package com.ys.acs.dao.impl;

import com.ys.acs.dao.IWebLogDao;
import com.ys.acs.dao.domain.WebLogStruct;
import com.ys.util.JdbcUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebLogImpl implements IWebLogDao {
    private static final Logger LOG = LoggerFactory.getLogger(WebLogImpl.class);

    private static final String WEBLOG_FEILDS = "`id`, `dboper`, `dboperdata`, `corename`, `sn`";

    /**
     * Placeholder 1 is the id bound and placeholder 2 is the sn, which is the order the setters in
     * readWebLogItems follow.
     */
    String READ_WEBLOGS_SQL = String.format("SELECT %s FROM `operlog` WHERE `id` > ? AND `sn` = ? ORDER BY ID", WEBLOG_FEILDS);
    /**
     * The id test is strict, so begin 10 returns rows 11, 12 and so on. A caller passing the last
     * id it has read gets only newer rows, and an empty list when there are none or on failure.
     */
    @Override
    public List<WebLogStruct> readWebLogItems(String sn, int begin) {
        List<WebLogStruct> items = new ArrayList<WebLogStruct>();
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            conn = getConnection();
            pStmt = conn.prepareStatement(READ_WEBLOGS_SQL);
            pStmt.setInt(1, begin);
            pStmt.setString(2, sn);
            rs = pStmt.executeQuery();
            while (rs.next()) {
                // Values are read by position in WEBLOG_FEILDS order: dboper goes to action,
                // dboperdata to parameters, corename to fields. Reordering that constant shifts
                // this mapping.
                int columnIndex = 1;
                WebLogStruct item = new WebLogStruct();
                item.setId(rs.getInt(columnIndex ++)); // id
                item.setAction(rs.getString(columnIndex ++)); // action
                item.setParameters(rs.getString(columnIndex ++)); // parameters
                item.setFields(rs.getString(columnIndex ++)); // fields
                item.setSn(rs.getString(columnIndex ++)); // sn
                items.add(item);
            }
        } catch (SQLException e) {
            items = new ArrayList<WebLogStruct>();
            LOG.error("readWebLogSync SQLException. ", e);
        } finally {
            release(conn, pStmt, rs);
            LOG.debug("readWebLogItems SQL: {}, args: {} {}", READ_WEBLOGS_SQL, begin, sn);
        }
        return items;
    }

    /**
     * The only place this class obtains a connection, so changing the argument moves every query
     * in the class together.
     */
    private Connection getConnection() throws SQLException {
        return JdbcUtils.getConnection(2);
    }

    private void release(Connection conn, PreparedStatement pStmt, ResultSet rs) {
        JdbcUtils.release(conn, pStmt, rs);
    }

}
