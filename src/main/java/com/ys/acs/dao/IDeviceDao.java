/*
 * Finds a device by serial number, and saves either the full record or only its state.
 */
package com.ys.acs.dao;

import com.ys.acs.dao.domain.DeviceInfo;
import com.ys.acs.exception.FinderException;

public interface IDeviceDao {
	public DeviceInfo findDevice(final String sn) throws FinderException;

	public boolean update(final DeviceInfo info);
	
	public boolean updateState(final DeviceInfo info);
}
