/*
 * Stores device GPS fixes in one MySQL table per month, named tbl_acs_device_gps_ plus year and
 * month, and reads them through tbl_acs_device_gps, whose UNION list is kept pointing at the
 * monthly tables. Before add inserts, getCorretTable derives the monthly name from the fix's time
 * and makes sure that table exists: a static list of known names is loaded once from show tables,
 * and a name missing from it leads to CREATE TABLE LIKE tbl_acs_device_gps_model followed by an
 * ALTER of the union. The list is shared by all instances and is checked and changed only under
 * the class lock. Lookups, updates and deletes go through the union table by device_id.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 设备GPS信息表Gps
 * 按月进行分表管理 每月创建一张tbl_acs_device_gps_YYYY_MM分表 并且创建联合查询表tbl_acs_device_gps
 */
public class DeviceGpsImpl implements IDeviceGpsDao {
    private static final Logger LOG= LoggerFactory.getLogger(DeviceGpsInfo.class);

    //设备GPS信息数据库表
    private static final String DEVICE_GPS_INFO_FIELD = "`device_id`, `lat`, `lng`, `time`, `speed`";
    /**
     * Queries the union table, so every month is searched; ORDER BY time DESC LIMIT 1 keeps only
     * the device's newest fix.
     */
    private static final String GET_DEVICE_GPS_SQL=String.format("SELECT %s FROM tbl_acs_device_gps WHERE device_id=? ORDER BY time DESC LIMIT 1",
														 		DEVICE_GPS_INFO_FIELD);

    //当前存在gps表名称list
    private static List<String> gpsTblNamesList;
    /**
     * Scans "show tables" and keeps every name that contains the prefix tbl_acs_device_gps_. If
     * the query fails, the list is left null, so the next call scans again.
     */
    private void initGpsTblNamesList() {
        // Filled locally and published only after the whole scan succeeds, so a failed scan leaves
        // the shared list null rather than partial.
        List<String> tblNamesList = new ArrayList<>(); //初始化list
        Connection connection = null;
        PreparedStatement  pStmt = null;
        ResultSet rs = null;
        int columnIndex =1;
        try {
            connection = JdbcUtils.getConnection();
            pStmt = connection.prepareStatement("show tables");
            rs = pStmt.executeQuery();
            while (rs.next()) {
                String tblName = rs.getString(columnIndex);
                // Matches anywhere in the name; the union table tbl_acs_device_gps lacks the
                // trailing underscore and is not picked up, while the template
                // tbl_acs_device_gps_model is.
                if (tblName.indexOf("tbl_acs_device_gps_") != -1) {
                    tblNamesList.add(tblName);
                }
            }
            gpsTblNamesList = tblNamesList;
        } catch (SQLException e) {
            LOG.error("init TblNameList:" , e);
        } finally {
            JdbcUtils.release(connection,pStmt,rs);
        }
        LOG.info("init gps table names list:"+ tblNamesList.toString());
    }

    /**
     * Creates the table with the columns and indexes of tbl_acs_device_gps_model and records the
     * name only after creation succeeds, so a failed create leaves the list unchanged and a later
     * call for that month tries again.
     */
    private boolean addGpsTblNameList(String tblName) {
        Connection connection = null ;
        PreparedStatement pStmt = null;
        String CREATE_GPS_SUB_TBL = "";
        boolean isSuccess ;
        try {
            connection = JdbcUtils.getConnection();
            // A table name cannot be a bind parameter, so it is formatted into the statement text;
            // in this class it comes only from getCorretTable's yyyy_MM pattern.
            CREATE_GPS_SUB_TBL = String.format("CREATE TABLE %s like tbl_acs_device_gps_model", tblName);
            pStmt = connection.prepareStatement(CREATE_GPS_SUB_TBL);
            pStmt.execute();
            isSuccess = true;
            gpsTblNamesList.add(tblName);
        } catch (SQLException e) {
            LOG.error("create gps sub table:",e);
            isSuccess = false;
        } finally {
            JdbcUtils.release(connection,pStmt,null);
            LOG.info("create gps sub table: {}", CREATE_GPS_SUB_TBL);
        }
        return isSuccess;
    }

    /**
     * Rebuilds the whole UNION list from gpsTblNamesList rather than appending one table. The list
     * must hold at least one name, since get(0) throws on an empty list.
     */
    private boolean alterGpsTblUnion() {
        Connection connection = null;
        PreparedStatement pStmt = null;
        String UnionStr = gpsTblNamesList.get(0);
        String ALTER_GPS_TBL_UNION = "";
        // Joins names with commas in list order: for [A, B, C] the loop turns A into A,B and then
        // A,B,C, giving ALTER TABLE tbl_acs_device_gps UNION=(A,B,C).
        for (int i=1; i<gpsTblNamesList.size(); i++) {
            UnionStr = UnionStr+","+gpsTblNamesList.get(i);
        }
        boolean isSuccess ;
        try {
            connection = JdbcUtils.getConnection();
            ALTER_GPS_TBL_UNION = String.format("ALTER TABLE tbl_acs_device_gps UNION=(%s)", UnionStr);
            pStmt = connection.prepareStatement(ALTER_GPS_TBL_UNION);
            pStmt.execute();
            isSuccess = true;
        } catch (SQLException e) {
            LOG.error("alter device gps union:", e);
            isSuccess = false;
        } finally {
            JdbcUtils.release(connection,pStmt,null);
            LOG.info("alter device gps union: {}", ALTER_GPS_TBL_UNION);
        }
        return isSuccess;
    }

    /**
     * Must run under the class lock taken in getCorretTable, as it reads, fills and appends to the
     * shared list.
     */
    private void updateGpsTblNamesList(String tblName) {
        if (gpsTblNamesList == null) {
            //进行表名称list初始化
            initGpsTblNamesList();
        }
        // Without the names of the tables already there, no table is made and no UNION is rebuilt.
        if (gpsTblNamesList == null) {
            return;
        }
        // A new month creates its table first and then re-points the union, so later reads through
        // tbl_acs_device_gps see the new table.
        if (false == gpsTblNamesList.contains(tblName)) {
            addGpsTblNameList(tblName);
            alterGpsTblUnion();
        } else {
            LOG.info("table {} is exist", tblName);
        }
    }

    //判断需要插入到哪张表
    private String getCorretTable(DeviceGpsInfo deviceGpsInfo) {
        // SimpleDateFormat is not thread-safe, so a new one is made on each call instead of being
        // shared.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM");
        // The stored time is taken as seconds and multiplied by 1000 for Date's milliseconds, e.g.
        // 86400 becomes 86400000 ms, one day after the epoch. The month is formatted in the JVM's
        // default time zone, so a fix near a month boundary can land in different tables on
        // servers set to different zones.
        Date date = new Date(deviceGpsInfo.getTime() * 1000);
        String yearMonth = sdf.format(date);
        if (yearMonth.isEmpty()) {
            return null;
        }
        String tblName = "tbl_acs_device_gps_" + yearMonth;
        // Called for its side effect, which may create the monthly table and alter the union. The
        // list of tables is shared, so one thread at a time checks and changes it.
        synchronized (DeviceGpsImpl.class) {
            updateGpsTblNamesList(tblName);
        }
        return tblName;
    }

    /**
     * 查询参数中设备id对应在 <code>tbl_acs_device_gps</code>中的一个GPS信息。
     *
     * @param deviceId
     * @return 查询的GPS信息，未找到时返回null
     * @throws FinderException
     */
    @Override
    public DeviceGpsInfo findDeviceGps(Integer deviceId) throws FinderException {
        DeviceGpsInfo devGpsInfo = null;
        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        int columnIndex = 1;
        try {
            connection = JdbcUtils.getConnection();
            pStmt = connection.prepareStatement(GET_DEVICE_GPS_SQL);
            // Unboxes deviceId, so a null id throws NullPointerException before the query
            // executes.
            pStmt.setInt(columnIndex, deviceId);
            rs = pStmt.executeQuery();
            // Columns are read by position in DEVICE_GPS_INFO_FIELD order: device_id, lat, lng,
            // time, speed.
            if (rs.next()) {
                columnIndex = 1;
                devGpsInfo = new DeviceGpsInfo();
                devGpsInfo.setDeviceId(rs.getInt(columnIndex++));
                devGpsInfo.setLat(rs.getFloat(columnIndex++));
                devGpsInfo.setLng(rs.getFloat(columnIndex++));
                devGpsInfo.setTime(rs.getLong(columnIndex++));
                devGpsInfo.setSpeed(rs.getFloat(columnIndex));
            }

        } catch (SQLException e) {
            devGpsInfo = null;
            LOG.error("find DeviceGpsInfo error", e);
            throw new FinderException(e.getMessage());
        } finally {
            JdbcUtils.release(connection, pStmt, rs);
            LOG.debug("find DeviceGpsInfo SQL: {}, args: {}", GET_DEVICE_GPS_SQL, deviceId);
        }
        return devGpsInfo;
    }

    /**
     * 向GPS时间所在月份的<code>tbl_acs_device_gps_YYYY_MM</code>分表中添加设备的GPS信息。
     *
     * @param devGpsInfo 要插入的GPS信息
     * @return 成功插入返回true，失败返回false
     */
    @Override
    public boolean add(DeviceGpsInfo devGpsInfo) {
        boolean isSuccess = false;
        Connection conn = null;
        PreparedStatement pStmt = null;
        //拼接字符串进行分表插入
        String addTable = getCorretTable(devGpsInfo);
        if (addTable.isEmpty()) {
            LOG.error("invalid time format:{}", devGpsInfo.getTime());
            return false;
        }
        // Backticks quote the formatted table name; the five placeholders follow
        // DEVICE_GPS_INFO_FIELD order and the binds below must stay in that order.
        String ADD_DEVICE_GPS_SQL = String.format("INSERT INTO `%s` (%s) VALUES (?,?,?,?,?)",
                addTable, DEVICE_GPS_INFO_FIELD);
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
            isSuccess = true;
        } catch (SQLException e) {
            isSuccess = false;
            LOG.error("insert error", e);
        } finally {
            LOG.debug("insert SQL: {}, args: {}", ADD_DEVICE_GPS_SQL, devGpsInfo.toString());
            JdbcUtils.release(conn, pStmt, null);
        }

        return isSuccess;
    }

    /**
     * Runs against the union table and matches on device_id only, so every stored fix of that
     * device, in every month, gets the same lat, lng, time and speed.
     */
    private static final String UPDATE_DEVICE_GPS_SQL = "UPDATE `tbl_acs_device_gps` SET lat=?, lng=?, time=?, speed=? WHERE device_id=?";
    /**
     * 更新<code>tbl_acs_device_gps</code>中设备CPS信息。
     * <p>
     *
     * @param devGpsInfo 要更新的设备GPS信息。
     * @return 更新成功 true 失败 false
     */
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
            pStmt.setInt(parameterIndex++, devGpsInfo.getDeviceId());
            pStmt.execute();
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


    /**
     * Removes every fix of the device across all months visible through the union table.
     */
    private static final String DELETE_DEVICE_GPS_SQL = "DELETE FROM `tbl_acs_device_gps` WHERE device_id=?";
    /**
     * 删除 <code>tbl_acs_device_gps</code> 中一个设备的GPS信息。
     *
     * @param devGpsInfo 包含要删除的GPW信息ID的一个设备GPS信息。
     * @return 删除成功 true 失败 false
     */
    @Override
    public boolean delete(DeviceGpsInfo devGpsInfo) {
        boolean isSuccess = false;
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = JdbcUtils.getConnection();
            pStmt = conn.prepareStatement(DELETE_DEVICE_GPS_SQL);
            int parameterIndex = 1;
            pStmt.setInt(parameterIndex++, devGpsInfo.getDeviceId());
            // The affected row count is not checked, so deleting a device with no fixes still
            // returns true.
            pStmt.execute();
            isSuccess = true;
        } catch (SQLException e) {
            isSuccess = false;
            LOG.error("delete device gps info failed", e);
        } finally {
            LOG.debug("delete device gps info SQL: {}, args: {}", DELETE_DEVICE_GPS_SQL, devGpsInfo.toString());
            JdbcUtils.release(conn, pStmt, null);
        }
        return isSuccess;
    }
}
