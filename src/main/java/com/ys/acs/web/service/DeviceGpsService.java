/*
 * Static entry points for reading and writing device GPS records. Each call picks a DAO by the
 * Application's MyISAM support flag and delegates to it, and add first checks that the record is
 * complete.
 */
package com.ys.acs.web.service;

import com.ys.acs.Application;
import com.ys.acs.dao.IDeviceGpsDao;
import com.ys.acs.dao.domain.DeviceGpsInfo;
import com.ys.acs.dao.impl.DeviceGpsImpl;
import com.ys.acs.dao.impl.DeviceGpsPublicImpl;
import com.ys.acs.exception.FinderException;

public class DeviceGpsService {

    private static IDeviceGpsDao getDeviceGpsImpl()
    {
        IDeviceGpsDao deviceGpsDao;
        // A new DAO instance is created on each call: DeviceGpsImpl when MyISAM support is on,
        // DeviceGpsPublicImpl otherwise.
        if (Application.getInstance().getMyisamSupport()) {
            deviceGpsDao = new DeviceGpsImpl();
        } else {
            deviceGpsDao = new DeviceGpsPublicImpl();
        }
        return deviceGpsDao;
    }

    public static DeviceGpsInfo findDeviceGps(Integer deviceId) throws FinderException {
        IDeviceGpsDao deviceGpsDao = getDeviceGpsImpl();

        DeviceGpsInfo deviceGpsInfo = deviceGpsDao.findDeviceGps(deviceId);
        return deviceGpsInfo;
    }

    public static Boolean checkIntegrity(DeviceGpsInfo deviceGpsInfo)
    {
        Boolean res = true;
        // A value of -1 in either the time or the device id makes the record incomplete; for
        // example, time -1 with device id 7 gives false.
        if (deviceGpsInfo.getTime() == -1 || deviceGpsInfo.getDeviceId() == -1) {
            res = false;
        }
        return res;
    }

    public static boolean add(DeviceGpsInfo deviceGpsInfo)
    {
        if (deviceGpsInfo == null || false == checkIntegrity(deviceGpsInfo)) {
            // A null or incomplete record is not written, and the call still returns true; update
            // and delete skip the completeness check.
            return true;
        }
        IDeviceGpsDao deviceGpsDao = getDeviceGpsImpl();

        return deviceGpsDao.add(deviceGpsInfo);
    }

    public static boolean update(DeviceGpsInfo deviceGpsInfo)
    {
        if (deviceGpsInfo == null) {
            return true;
        }
        IDeviceGpsDao deviceGpsDao = getDeviceGpsImpl();

        return deviceGpsDao.update(deviceGpsInfo);
    }

    public static boolean delete(DeviceGpsInfo deviceGpsInfo)
    {
        if (deviceGpsInfo == null) {
            return true;
        }
        IDeviceGpsDao deviceGpsDao = getDeviceGpsImpl();

        return deviceGpsDao.delete(deviceGpsInfo);
    }
}
