/*
 * Checks a device's key and token against its stored record, and sends a connection request to a
 * device's URL using credentials shared by all devices.
 */
package com.ys.acs.web.service;

import com.alibaba.druid.util.StringUtils;
import com.ys.acs.Application;
import com.ys.acs.dao.domain.DeviceInfo;
import com.ys.acs.exception.FinderException;
import com.ys.acs.exception.ReconnectException;
import com.ys.cpe.DummyCpeConnector;

import java.io.IOException;

public class CpeReconnectService
{
  public static final int TRIGGER_NONE = 0;
  public static final int TRIGGER_TUNNEL_ESTABLISH = 1;
  public static final int TRIGGER_TUNNEL_CLOSING = 2;

  public static boolean auth(String deviceKey, String token) throws FinderException
  {
    // A null or empty key or token fails before any database lookup.
    if (StringUtils.isEmpty(deviceKey) || StringUtils.isEmpty(token)) {
      return false;
    }

    DeviceInfo host = DeviceService.findDevice(deviceKey);
    return DeviceService.auth(host, token);
  }

  public static boolean connect(DeviceInfo host) throws ReconnectException
  {

    if (null == host) {
      return false;
    }

    String conReqUrl = host.getUrl();
    // The URL comes from the device record, while the user and password are the same for every
    // device and are taken from the Application settings.
    String conReqUser = Application.getInstance().getConReqUser();
    String conReqPass = Application.getInstance().getConReqPwd();
    try {
      DummyCpeConnector connector = new DummyCpeConnector(conReqUrl, conReqUser, conReqPass);
      int status = connector.requestConnection();

      // Only HTTP status 200 counts as success and any other status returns false, while an
      // IOException becomes a ReconnectException.
      return status == 200;
    } catch (IOException e) {
      throw new ReconnectException("trigger cpe reconnecting failed.");
    }

  }

}
