/*
 * Holds one web configuration log entry as five fields with getters and setters only; nothing is
 * parsed or validated.
 */
package com.ys.acs.dao.domain;

/**
 * 一条Web配置日志 (operlog): action is the operation, parameters its data, fields the primary key
 */
public class WebLogStruct {
    /**
     * A boxed Integer, so the id can be null when the entry has not been assigned one.
     */
    private Integer id;
    private String action;
    private String parameters;
    /**
     * The key is kept as one string; this class does not split or parse it.
     */
    private String fields;
    private String sn;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
