/*
 * Reads a device's configuration file by serial number and replaces the stored one, returning
 * success as a boolean.
 */
package com.ys.acs.dao;

import com.ys.acs.dao.domain.DeviceConfigFile;
import com.ys.acs.exception.FinderException;

public interface IDeviceConfigFileDao {
	public DeviceConfigFile getDeviceConfigFile(final String sn)
			throws FinderException;

	public boolean replaceDeviceConfigFile(final DeviceConfigFile deviceConfigFile);
}
