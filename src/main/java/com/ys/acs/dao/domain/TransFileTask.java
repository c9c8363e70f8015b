/*
 * Holds one file transfer task record as plain fields with getters, setters and a toString. Fields
 * are stored as set; nothing here moves the task between stages or checks the times.
 */
package com.ys.acs.dao.domain;

/**
 * tbl_acs_file_task 的一行: 文件传输任务; the times are epoch milliseconds
 */
public class TransFileTask {
    /**
     * A boxed Integer, so the id can be null, for example before the record is saved, while
     * file_id is a primitive int that defaults to 0.
     */
    private Integer task_id;
    private int file_id;
    private String sn;
    private String action;
    private String task;
    /**
     * Stage, action, task and terminable are free strings; this class accepts any text and
     * enforces no order between stages.
     */
    private String stage;
    private String terminable;
    private long task_commander;
    private String user;
    /**
     * Stored as given, and toString prints it in full next to user.
     */
    private String pass;
    private long create_time;
    /**
     * A primitive long, so a task that has not finished reads 0, not null.
     */
    private long finish_time;
    private String reason;

    public Integer getTask_id() {
        return task_id;
    }

    public void setTask_id(Integer task_id) {
        this.task_id = task_id;
    }

    public int getFile_id() {
        return file_id;
    }

    public void setFile_id(int file_id) {
        this.file_id = file_id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getTerminable() {
        return terminable;
    }

    public void setTerminable(String terminable) {
        this.terminable = terminable;
    }

    public long getTask_commander() {
        return task_commander;
    }

    public void setTask_commander(long task_commander) {
        this.task_commander = task_commander;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getFinish_time() {
        return finish_time;
    }

    public void setFinish_time(long finish_time) {
        this.finish_time = finish_time;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        // Strings are single-quoted and numbers bare; a null task_id prints as null with no
        // quotes, and a null string field prints as 'null'.
        return "TransFileTask{" + "task_id=" + task_id
                + ", file_id=" + file_id
                + ", sn='" + sn + '\''
                + ", action='" + action + '\''
                + ", task='" + task + '\''
                + ", stage='" + stage + '\''
                + ", terminable='" + terminable + '\''
                + ", task_commander=" + task_commander
                + ", user='" + user + '\''
                + ", pass='" + pass + '\''
                + ", create_time=" + create_time
                + ", finish_time=" + finish_time
                + ", reason='" + reason + '\'' + '}';
    }
}
