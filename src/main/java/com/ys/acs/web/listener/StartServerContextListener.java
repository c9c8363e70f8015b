/*
 * Servlet context listener that starts and stops the server with the web application. On startup
 * it initialises database data for this server's IP, loads the cwmp configuration for that IP,
 * passes it to Application.init and then prepares the transfer directory; on shutdown it stops the
 * shared thread pool and deregisters JDBC drivers.
 */
package com.ys.acs.web.listener;

import com.ys.acs.Application;
import com.ys.acs.VERSION;
import com.ys.acs.dao.domain.N2NTunnelConfig;
import com.ys.acs.web.service.N2NService;
import com.ys.acs.web.service.TransferService;
import com.ys.config.Configuration;
import com.ys.util.ThreadFactory;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebListener
public class StartServerContextListener implements ServletContextListener
{
  private static final Logger LOG = LoggerFactory.getLogger(StartServerContextListener.class.getName());

  public void contextInitialized(ServletContextEvent contextEvent)
  {
    LOG.info("-------cwmpserver starting VERSION {}, hello fantasy---------", VERSION.getVersionNumber());
    // Database initialisation runs first, before the configuration map is loaded.
    initAcsIpInDb(Configuration.getServerIP());
    // Reading the configuration throws when it fails, so startup stops with the cause.
    Map<String, Object> map = getProperties();
    // Application.init receives the map only after getProperties returned; a failure there throws
    // before init or the transfer directory step runs.
    Application.init(map);
    TransferService.initTransferDir();
  }

  public void contextDestroyed(ServletContextEvent contextEvent)
  {
    LOG.info("cwmpserver shutdown");
    // The shared thread pool is stopped first, and the JDBC drivers are deregistered after it.
    ThreadFactory.getThreadInstance().shutdown();

    // DriverManager.getDrivers lists the drivers visible to this class loader, and each one is
    // deregistered so it does not stay registered after the application stops.
    Enumeration<Driver> drivers = DriverManager.getDrivers();
    while (drivers.hasMoreElements()) {
        Driver driver = drivers.nextElement();
        try {
            DriverManager.deregisterDriver(driver);
        } catch (SQLException e) {
            // A driver that fails to deregister is only logged, and the loop moves on to the next
            // one.
            LOG.error("Error deregistering driver {} {}", driver, e.getMessage());
        }
    }
  }

  private void initAcsIpInDb(String localIp)
  {
    Configuration.initDb(localIp);
  }

  private Map<String, Object> getProperties()
  {
    Map<String, Object> map = null;
    try {
      // Configuration is looked up by this server's IP under the cwmp name; any exception is
      // logged and rethrown as IllegalStateException with the original as cause, so this method
      // returns only when getConfig did not throw.
      map = Configuration.getConfig(Configuration.getServerIP(), "cwmp");
    } catch (Exception e) {
      LOG.error("start server failed.");
      throw new IllegalStateException("start server failed.", e);
    }
    return map;
  }

  private static String getN2NSuperIp()
  {
    String serverIp = "";
    Path configPath = Paths.get("/clouddata/myacs/n2nTunnel.conf");
    //先判断文件存不存在
    if (Files.exists(configPath)) {
      try {
        List<String> lines = Files.readAllLines(configPath, Charset.forName("utf-8"));

        int index = 0;
        while (index < lines.size()){
          String line = lines.get(index++);
          //先判断字符串的存不存在
          if (-1 == line.indexOf("superIp=")) {
            continue;
          } else {
            // take the value after the "superIp=" key
            serverIp = line.substring("superIp=".length());
            break;
          }
        }
      } catch (IOException e) {
        LOG.error("read ifname failed. error: {}", e.getMessage());
      }
    }

    if (serverIp.isEmpty()) {
      N2NTunnelConfig config = N2NService.getN2NTunnelConfig();
      if (config.getExternalServer().equals("unknown")) {
        serverIp = Configuration.getServerIP();
      }
    }
    return serverIp;
  }

}
