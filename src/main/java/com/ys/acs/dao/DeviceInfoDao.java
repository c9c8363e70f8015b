/*
 * Contract for device records keyed by serial number: create and find report failure through the
 * project's own exceptions, while update throws SQLException directly.
 */
package com.ys.acs.dao;

import com.ys.acs.dao.domain.DeviceInfo;
import com.ys.acs.exception.CreateException;
import com.ys.acs.exception.FinderException;

import java.sql.SQLException;

public interface DeviceInfoDao {
    public boolean createDevice(final DeviceInfo info) throws CreateException;
    public DeviceInfo findDeviceBySN(final String sn) throws FinderException;
    public boolean updateDevice(final DeviceInfo info) throws SQLException;
}
