/*
 * Reads, updates and inserts rows of tbl_acs_file_task, where each row is one file task for a
 * device serial number (sn). Every method opens its own connection through JdbcUtils, binds
 * parameters in the order of its SQL placeholders, and releases the connection in a finally block,
 * so no state is shared except the static SQL strings. The two read methods turn an SQLException
 * into a FinderException, while the write methods log it and return false, or -1 for an insert.
 * Rows are copied into TransFileTask objects field by field, matched to columns by name.
 */
package com.ys.acs.dao.impl;

import com.ys.acs.dao.ITransFileTaskDao;
import com.ys.acs.dao.domain.TransFileTask;
import com.ys.acs.exception.FinderException;
import com.ys.util.JdbcUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransFileTaskImpl implements ITransFileTaskDao {
    private static final Logger LOG = LoggerFactory.getLogger(TransFileTaskImpl.class);

    /**
     * Both SELECT statements use this column list, and the row mapping reads columns by name, so
     * each column read into a TransFileTask must appear here.
     */
    private static final String TRANSFILETASK_FIELD =
            "`task_id`, `file_id`, `sn`, `action`, `task`, `stage`, `terminable`, `task_commander`, `user`, `pass`, `create_time`, `finish_time`, `reason`";
    /**
     * Rows are ordered by create_time ascending, so the returned list runs from the oldest task
     * for the sn to the newest.
     */
    private static final String GET_TRANSFILETASK_SQL =  String.format("SELECT %s FROM tbl_acs_file_task WHERE sn=? ORDER BY `create_time` ASC", TRANSFILETASK_FIELD);
    /**
     * Returns every task for the sn, or an empty list when no row matches; any SQLException ends
     * the call with a FinderException carrying only the driver's message.
     */
    @Override
    public List<TransFileTask> getTransFileTasks(String sn) throws FinderException {

        List<TransFileTask> list = new ArrayList<TransFileTask>() ;

        Connection conn = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            conn = JdbcUtils.getConnection();
            preparedStatement = conn.prepareStatement(GET_TRANSFILETASK_SQL);
            preparedStatement.setString(1, sn);
            resultSet = preparedStatement.executeQuery();
            while(resultSet.next()) {

                TransFileTask tft = new TransFileTask();
                tft.setTask_id(resultSet.getInt("task_id"));//TASK_ID
                tft.setFile_id(resultSet.getInt("file_id"));//FILE_ID
                tft.setSn(resultSet.getString("sn")); // sn
                tft.setAction(resultSet.getString("action")); //action
                tft.setTask(resultSet.getString("task")); //task
                tft.setStage(resultSet.getString("stage")); //stage
                tft.setTerminable(resultSet.getString("terminable")); //terminable
                // JDBC getLong and getInt return 0 for an SQL NULL, so a NULL task_commander,
                // create_time or finish_time becomes 0 on the object.
                tft.setTask_commander(resultSet.getLong("task_commander")); //task_commander
                tft.setUser(resultSet.getString("user")); //user
                tft.setPass(resultSet.getString("pass")); //pass
                tft.setCreate_time(resultSet.getLong("create_time")); //create_time
                tft.setFinish_time(resultSet.getLong("finish_time")); //finish_time
                tft.setReason(resultSet.getString("reason"));
                list.add(tft);
            }
        } catch (SQLException e) {
            list = new ArrayList<TransFileTask>();
            LOG.error("get TransFileTask failed ", e);
            throw new FinderException(e.getMessage());
        }finally {
            // Runs in the finally block, so the query and sn are logged on success and on failure
            // alike.
            LOG.debug("get TransFileTask SQL:{} ARGS: {}", GET_TRANSFILETASK_SQL, sn);
            JdbcUtils.release(conn, preparedStatement, resultSet);
        }
        return list;
    }
    private static final String GET_TRANSFILETASK_BYID_SQL = String.format("SELECT %s FROM tbl_acs_file_task WHERE task_id=?", TRANSFILETASK_FIELD);
    /**
     * Binds five placeholders in this order: stage, terminable, finish_time, reason, then the
     * task_id key.
     */
    private static final String UPDATE_TRANSFILETASK_STAGE_SQL = "UPDATE tbl_acs_file_task SET stage=?, terminable=?, finish_time=?, reason=? WHERE task_id=?";
    private static final String UPDATE_TRANSFILETASK_PASS_SQL = "UPDATE tbl_acs_file_task SET user=?,pass=? WHERE task_id=?";
    /**
     * Matches every row with the given sn and task that is still in the stage bound as the sixth
     * parameter, so one call can change zero, one or many rows.
     */
    private static final String UPDATE_ALLPASTUPLOADCONFIG_SQL = "UPDATE tbl_acs_file_task SET stage=?, finish_time=?, terminable=? WHERE sn=? AND task=? AND stage=?";
    /**
     * The column list leaves out task_id so the database assigns it, and insertTransFileTask reads
     * it back as a generated key.
     */
    private static final String INSERT_TRANSFILETASK_SQL = "INSERT INTO tbl_acs_file_task (`file_id`,`sn`,`action`,`task`,`stage`,`terminable`,`task_commander`,`user`,`pass`,`create_time`,`finish_time`,`reason`) " +
            "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Returns the single task with this task_id, or null when no row matches; an SQLException
     * becomes a FinderException.
     */
    @Override
    public TransFileTask getTransFileTaskById(int task_id) throws FinderException {
        TransFileTask tft = null;
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            conn = JdbcUtils.getConnection();
            pStmt = conn.prepareStatement(GET_TRANSFILETASK_BYID_SQL);
            pStmt.setInt(1, task_id);
            rs = pStmt.executeQuery();
            // task_id is the lookup key, so only the first row is read, using if rather than
            // while.
            if (rs.next()) {
                tft = new TransFileTask();
                tft.setTask_id(rs.getInt("task_id"));//TASK_ID
                tft.setFile_id(rs.getInt("file_id"));//FILE_ID
                tft.setSn(rs.getString("sn")); // sn
                tft.setAction(rs.getString("action")); //action
                tft.setTask(rs.getString("task")); //task
                tft.setStage(rs.getString("stage")); //stage
                tft.setTerminable(rs.getString("terminable")); //terminable
                tft.setTask_commander(rs.getLong("task_commander")); //task_commander
                tft.setUser(rs.getString("user")); //user
                tft.setPass(rs.getString("pass")); //pass
                tft.setCreate_time(rs.getLong("create_time")); //create_time
                tft.setFinish_time(rs.getLong("finish_time")); //finish_time
                tft.setReason(rs.getString("reason"));
            }
        }
        catch (SQLException e) {
            LOG.error("get TransFileTaskById failed ", e);
            throw new FinderException(e.getMessage());
        }finally {
            LOG.debug("get TransFileTaskById SQL:{} ARGS: {}", GET_TRANSFILETASK_BYID_SQL, task_id);
            JdbcUtils.release(conn, pStmt, rs);
        }
        return tft;
    }

    /**
     * Writes the stage, terminable, finish_time and reason of tft to the row whose task_id equals
     * tft's. It returns true whenever execute finishes without an SQLException, including when no
     * row had that task_id.
     */
    @Override
    public boolean updateTransFileTaskStage(TransFileTask tft) {
        boolean isSuccess = false;
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = JdbcUtils.getConnection();
            pStmt = conn.prepareStatement(UPDATE_TRANSFILETASK_STAGE_SQL);
            // The counter goes up after each setter, so the setter calls must stay in the same
            // order as the placeholders in UPDATE_TRANSFILETASK_STAGE_SQL.
            int column = 1;
            pStmt.setString(column++, tft.getStage());
            pStmt.setString(column++, tft.getTerminable());
            pStmt.setLong(column++, tft.getFinish_time());
            pStmt.setString(column++, tft.getReason());
            pStmt.setInt(column++, tft.getTask_id());
            pStmt.execute();
            isSuccess = true;
        } catch (SQLException e) {
            isSuccess = false;
            LOG.error("update TransFileTask stage failed ", e);
        }finally {
            LOG.debug("update SQL: {}, args:{}", UPDATE_TRANSFILETASK_STAGE_SQL, tft.toString());
            JdbcUtils.release(conn, pStmt, null);
        }
        return isSuccess;
    }

    /**
     * Replaces user and pass on the row for task_id. It returns true whenever the statement runs
     * without an SQLException, whether or not a row matched.
     */
    @Override
    public boolean updateTransFileTaskPass(int task_id, String user, String pass) {
        boolean isSuccess = false;
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = JdbcUtils.getConnection();
            pStmt = conn.prepareStatement(UPDATE_TRANSFILETASK_PASS_SQL);
            int column = 1;
            pStmt.setString(column++, user);
            pStmt.setString(column++, pass);
            pStmt.setInt(column++, task_id);
            pStmt.execute();
            isSuccess = true;
        } catch (SQLException e) {
            isSuccess = false;
            LOG.error("update TransFileTask pass failed ", e);
        }finally {
            LOG.debug("update SQL: {}, args: {} {}", UPDATE_TRANSFILETASK_PASS_SQL, user, task_id);
            JdbcUtils.release(conn, pStmt, null);
        }
        return isSuccess;
    }

    /**
     * Gives every task with tft's sn and task, still in the "wait_start" stage, tft's stage,
     * finish_time and terminable. For example, three such rows for sn "A" and task "X" would all
     * take the new stage in one statement.
     */
    @Override
    public boolean updateAllPastPendingUploadConfig(TransFileTask tft) {
        boolean isSuccess = false;
        Connection conn = null;
        PreparedStatement pStmt = null;
        try {
            conn = JdbcUtils.getConnection();
            pStmt = conn.prepareStatement(UPDATE_ALLPASTUPLOADCONFIG_SQL);
            int column = 1;
            pStmt.setString(column++, tft.getStage());
            pStmt.setLong(column++, tft.getFinish_time());
            pStmt.setString(column++, tft.getTerminable());
            pStmt.setString(column++, tft.getSn());
            pStmt.setString(column++, tft.getTask());
            // The stage filter is the fixed literal rather than tft.getStage(), because tft's
            // stage is the new value being written.
            pStmt.setString(column++, "wait_start");
            pStmt.execute();
            isSuccess = true;
        } catch (SQLException e) {
            isSuccess = false;
            LOG.error("updateAllPastPendingUploadConfig failed ", e);
        }finally {
            LOG.debug("update SQL: {}, args: {}", UPDATE_ALLPASTUPLOADCONFIG_SQL, tft.toString());
            JdbcUtils.release(conn, pStmt, null);
        }
        return isSuccess;
    }

    /**
     * Returns -1 when the insert throws or no generated key comes back. Otherwise it returns the
     * generated key, the new task_id.
     */
    @Override
    public int insertTransFileTask(TransFileTask tft) {
        int task_id = -1;
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            conn = JdbcUtils.getConnection();
            // RETURN_GENERATED_KEYS is what makes getGeneratedKeys at the next step return the
            // auto-assigned task_id.
            pStmt = conn.prepareStatement(INSERT_TRANSFILETASK_SQL, Statement.RETURN_GENERATED_KEYS);
            // The twelve setters follow the column order of INSERT_TRANSFILETASK_SQL one to one,
            // starting with file_id because task_id is not inserted.
            int column = 1;
            pStmt.setInt(column++, tft.getFile_id());
            pStmt.setString(column++, tft.getSn());
            pStmt.setString(column++, tft.getAction());
            pStmt.setString(column++, tft.getTask());
            pStmt.setString(column++, tft.getStage());
            pStmt.setString(column++, tft.getTerminable());
            pStmt.setLong(column++, tft.getTask_commander());
            pStmt.setString(column++, tft.getUser());
            pStmt.setString(column++, tft.getPass());
            pStmt.setLong(column++, tft.getCreate_time());
            pStmt.setLong(column++, tft.getFinish_time());
            pStmt.setString(column++, tft.getReason());
            pStmt.executeUpdate();
            rs = pStmt.getGeneratedKeys();
            // If the driver returns no key row, task_id keeps its starting value of -1 even though
            // the insert ran.
            if (rs.next()) {
                task_id = rs.getInt(1);
            }
        } catch (SQLException e) {
            task_id = -1;
            LOG.error("insert TransFileTask error", e);

        }finally {
            // Logs in the finally block, so the task id shown is -1 after a failure.
            LOG.debug("inser SQL: {}, args: {}, general task id {}", INSERT_TRANSFILETASK_SQL, tft.toString(), task_id);
            JdbcUtils.release(conn, pStmt, null);
        }
        return task_id;
    }
}
