/*
 * Writes, deletes and reloads nginx virtual-host files, one per device or proxy target, under
 * /clouddata/server/nginx/conf/vhosts/. Both addConfig variants render text with NginxProxyHttps,
 * map a name to name.conf through vhostConfigPath, and write it with generateConfigFile. A name
 * that resolves outside that directory yields no path, so nothing is written or removed. File
 * changes take effect only after a separate reload call.
 */
package com.ys.acs.web.service;

import com.ys.acs.dao.domain.N2NTunnelInfo;
import com.ys.nginx.NginxProxy;
import com.ys.nginx.NginxProxyConfig;
import com.ys.nginx.NginxProxyHttps;
import com.ys.util.ExecuteShellCommand;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NginxService {
    private static final Logger LOG = LoggerFactory.getLogger(NginxService.class);

    //添加nginx配置文件
    public static boolean addConfig(NginxProxyConfig config) {
        NginxProxy proxy = new NginxProxyHttps(config.getProxyType());
        String configContent = proxy.generate(config);
        String path = vhostConfigPath(config.getTargetName());
        if (path == null) {
            LOG.error("{} invalid config file name", config.getTargetName());
            return false;
        }
        return generateConfigFile(path, configContent);
    }

    //添加nginx配置文件
    public static boolean addConfig(N2NTunnelInfo n2nTunnelInfo, String protocol) {
        String ip = n2nTunnelInfo.getLocalIp();
        int port = n2nTunnelInfo.getMappingPort();
        String domain = n2nTunnelInfo.getDomain();
        NginxProxy nginxProxy = new NginxProxyHttps(protocol);
        String nginxConfig = nginxProxy.generate(ip, port, domain);
        String path = vhostConfigPath(n2nTunnelInfo.getSn());
        if (path == null) {
            LOG.error("{} invalid config file name", n2nTunnelInfo.getSn());
            return false;
        }
        return generateConfigFile(path, nginxConfig);
    }

    //删除nginx配置文件
    public static void removeConfig(N2NTunnelInfo n2nTunnelInfo) {
        // A null tunnel or an empty serial removes nothing.
        if(n2nTunnelInfo == null || StringUtils.isEmpty(n2nTunnelInfo.getSn())){
            return;
        }

        removeConfig(n2nTunnelInfo.getSn());
    }

    //删除nginx配置文件
    public static void removeConfig(String deviceKey) {
        if (StringUtils.isEmpty(deviceKey)) {
            return;
        }
        String path = vhostConfigPath(deviceKey);
        if (path == null) {
            LOG.error("{} invalid config file name", deviceKey);
            return;
        }
        try {
            // rm -f does not fail when the file is already gone, so removing a missing config is
            // not an error.
            ExecuteShellCommand.execute(new String[]{"rm", "-rf", path});
        } catch (IOException e) {
            LOG.error("{} remove config file error", deviceKey);
        }
    }

    //重新载入nginx配置文件
    public static void reload() {
        try {
            // nginx -s reload signals the running master to re-read its config; a failure to
            // launch is logged, not thrown.
            ExecuteShellCommand.execute(new String[]{"nginx", "-s", "reload"});
        } catch (IOException e) {
            LOG.error("reload config failed.", e);
        }
    }

    /**
     * Both paths are normalized before startsWith, which compares whole path components. So
     * ../vhosts gives /clouddata/server/nginx/conf/vhosts.conf, which lies outside base and
     * returns null. A null name becomes null.conf through string concatenation.
     */
    private static String vhostConfigPath(String name) {
        try {
            Path base = Paths.get("/clouddata/server/nginx/conf/vhosts/").normalize();
            Path file = base.resolve(name + ".conf").normalize();
            if (!file.startsWith(base) || file.equals(base)) {
                return null;
            }
            return file.toString();
        } catch (InvalidPathException e) {
            return null;
        }
    }

    //写入nginx配置文件
    private static boolean generateConfigFile(String path, String config) {
        FileWriter w = null;
        try {
            // FileWriter truncates an existing file and writes in the platform default charset.
            w = new FileWriter(path);
            w.write(config);
            w.flush();
        } catch (IOException e) {
            LOG.error("write nginx config file error", e);
            return false;
        } finally {
            if (w != null) {
                try {
                    // A close failure is only logged, so the method still returns true.
                    w.close();
                } catch (IOException e) {
                    LOG.error("close file error", e);
                }
            }
        }
        return true;
    }
}
