/*
 * Carries one row of tbl_acs_device_config_file between DeviceConfigFileImpl and its callers: the
 * device serial number, a force-updating flag held as text, and an update time.
 */
package com.ys.acs.dao.domain;

/**
 * config_file表字段：sn，force_updating,update_time
 */
public class DeviceConfigFile {
    private String sn;
    private String force_updating;
    /**
     * Boxed, but DeviceConfigFileImpl unboxes it with setLong when writing, so it must be set
     * before replaceDeviceConfigFile is called; a SQL NULL read back becomes 0.
     */
    private Long update_time;
    
    public String getSn() {
        return sn;
    }
    public void setSn(String sn) {
        this.sn = sn;
    }
    public String getForce_updating() {
        return force_updating;
    }
    public void setForce_updating(String force_updating) {
        this.force_updating = force_updating;
    }
    public Long getUpdate_time() {
        return update_time;
    }
    public void setUpdate_time(Long update_time) {
        this.update_time = update_time;
    }

    @Override
    public String toString() {
        return "DeviceConfigFile{" +
                "sn='" + sn + '\'' +
                ", force_updating='" + force_updating + '\'' +
                ", update_time=" + update_time +
                '}';
    }
}
