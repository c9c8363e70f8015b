/*
 * Holds one delivery file record as plain fields with getters and setters, and does no checking of
 * its own.
 */
package com.ys.acs.dao.domain;

/**
 * tbl_acs_delivery_file 的一行: 下发文件
 */
public class DeliveryFile {
    /**
     * A primitive int, so a record whose id was never set reads as 0 rather than null.
     */
    private int file_id;
    private String file_name;
    private String file_type;
    /**
     * Stored as given; this class never computes or compares the checksum against any file
     * content.
     */
    private String md5;
    private String expect;

    public int getFile_id() {
        return file_id;
    }

    public void setFile_id(int file_id) {
        this.file_id = file_id;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getExpect() {
        return expect;
    }

    public void setExpect(String expect) {
        this.expect = expect;
    }
}
