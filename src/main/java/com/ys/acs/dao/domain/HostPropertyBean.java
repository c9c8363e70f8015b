/*
 * Holds one property row of a device: its serial, a name and value pair, a state number and a
 * timestamp, with getters and setters only.
 */
package com.ys.acs.dao.domain;

import java.sql.Timestamp;

/**
 * hostproperty 的一行: 设备属性
 */
public class HostPropertyBean {
    private String sn;
    private String name;
    private String value;
    /**
     * A primitive int, so an unset state reads as 0.
     */
    private int state;
    private Timestamp time;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Timestamp getTime() {
        // Returns the stored Timestamp object itself, so changing it through the returned
        // reference also changes this bean.
        return time;
    }

    public void setTime(Timestamp time) {
        this.time = time;
    }
}
