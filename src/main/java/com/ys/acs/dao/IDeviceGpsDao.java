/*
 * GPS records keyed by integer device id: lookup throws FinderException, while add, update and
 * delete return success as a boolean.
 */
package com.ys.acs.dao;

import com.ys.acs.dao.domain.DeviceGpsInfo;
import com.ys.acs.exception.FinderException;

public interface IDeviceGpsDao {

	public DeviceGpsInfo findDeviceGps(Integer deviceid) throws FinderException;

	public boolean add(final DeviceGpsInfo gpsinfo);

	public boolean update(final DeviceGpsInfo gpsinfo);

	public boolean delete(final DeviceGpsInfo gpsinfo);

}
