/*
 * Holds one sync progress record of a device: serial, two ints for the range, a state string and a
 * timestamp, with getters, setters and a toString.
 */
package com.ys.acs.dao.domain;

import java.sql.Timestamp;

/**
 * weblog_sync 的一行: 同步进度; state holds a WebLogSyncStateType value
 */
public class WebLogSyncItem {
    private int id;
    private String sn;
    private int pid;
    /**
     * Begin and end are independent ints; nothing here checks that begin is at most end, and both
     * read 0 when unset.
     */
    private int begin;
    private int end;
    /**
     * Any string is accepted; nothing here checks that it matches a WebLogSyncStateType value.
     */
    private String state;
    private Timestamp time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Timestamp getTime() {
        // Returns the stored Timestamp object itself, so changes made through it also change this
        // item.
        return time;
    }

    public void setTime(Timestamp time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // The time is printed through Timestamp.toString, and a null time prints as null.
        return "WebLogSyncItem{" + "id=" + id
                + ", sn='" + sn + '\''
                + ", pid=" + pid
                + ", begin=" + begin
                + ", end=" + end
                + ", state='" + state + '\''
                + ", time=" + time + '}';
    }
}
