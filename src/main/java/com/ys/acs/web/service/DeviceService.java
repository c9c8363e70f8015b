/*
 * Static device lookups and authentication over the device DAO, with each call creating a new
 * DeviceImpl. The Inform-based auth checks that the device exists and is not abandoned, then that
 * both its MAC and its auth code match the values the device reported.
 */
package com.ys.acs.web.service;

import com.ys.acs.dao.IDeviceDao;
import com.ys.acs.dao.domain.DeviceInfo;
import com.ys.acs.dao.impl.DeviceImpl;
import com.ys.acs.exception.FinderException;
import com.ys.acs.tr069.rpc.Inform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceService
{
  private static final Logger LOG = LoggerFactory.getLogger(DeviceService.class);
  public static final String AUTH_TYPE_CHECK = "check";
  public static final String AUTH_TYPE_UNCHECK = "uncheck";

  // "unreg", "active", "disable", "abandon"
  public static final String DEVICE_STATE_UNREG = "unreg";
  public static final String DEVICE_STATE_ACTIVE = "active";
  public static final String DEVICE_STATE_DISABLE = "disable";
  public static final String DEVICE_STATE_ABANDON = "abandon";

  public static DeviceInfo findDevice(String deviceKey) throws FinderException
  {
    IDeviceDao deviceDao = new DeviceImpl();
    return deviceDao.findDevice(deviceKey);
  }

  public static boolean updateDevice(DeviceInfo device)
  {
    IDeviceDao deviceDao = new DeviceImpl();
    return deviceDao.update(device);
  }

  public static boolean updateState(DeviceInfo device)
  {
    IDeviceDao deviceDao = new DeviceImpl();
    return deviceDao.updateState(device);
  }

  public static boolean isDeviceExist(String deviceKey)
  {
    boolean isExist = false;
    try {
      // A FinderException is logged and reported as not existing, so callers cannot tell a failed
      // lookup from a missing device.
      isExist = findDevice(deviceKey) != null;
    }catch (FinderException e){
      LOG.error("can not find device {} : {}", deviceKey, e.getMessage());
    }
    return isExist;
  }

  public static boolean auth(DeviceInfo host, String authCode)
  {
    if (null == host || null == authCode) {
      return false;
    }
    // Exact, case-sensitive comparison of the stored code with the supplied one.
    return host.getAuthCode().equals(authCode);
  }

  public static boolean auth(Inform lastInform) throws FinderException
  {
    if (null == lastInform) {
      return false;
    }

    // The Inform's serial number is the key used to find the device.
    String deviceKey = lastInform.getSerialNumber();
    DeviceInfo host = findDevice(deviceKey);
    if (null == host) {
      LOG.warn("{} device is not exist in server", deviceKey);
      return false;
    }

    // An abandon value of 1 rejects the device even when its codes would match.
    if (host.getAbandon() == 1) {
      LOG.warn("{} device has been removed by server", deviceKey);
      return false;
    }

    String hostAuthCode = host.getAuthCode();
    String informAuthCode = lastInform.getAuthCode();
    String hostMAC = host.getMAC();
    String informMAC = lastInform.getMAC();

    // Only whether the codes match is logged, not the codes themselves.
    LOG.debug("{} AuthCode match: {}", deviceKey, hostAuthCode != null && hostAuthCode.equals(informAuthCode));
    LOG.debug("{} MAC Address host: {} inform: {}", deviceKey, hostMAC, informMAC);

    // The MAC comparison ignores case, so AA:BB and aa:bb match, while the auth code must match
    // exactly.
    return (informMAC.equalsIgnoreCase(hostMAC) && informAuthCode.equals(hostAuthCode));
  }
}
