/*
 * Tears down expired N2N tunnels: for each one it frees the mapped port on the device's server,
 * removes its Nginx config, resets the row to close_wait with serial and times cleared, and saves
 * it. A failed port clear is only logged, so the row is reset anyway.
 */
package com.ys.acs;

import com.ys.acs.dao.domain.N2NTunnelInfo;
import com.ys.acs.web.service.N2NService;
import com.ys.acs.web.service.NginxService;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClearExpireTunnelTask implements Runnable {
    private static final Logger LOG = LoggerFactory
            .getLogger(ClearExpireTunnelTask.class);

    @Override
    public void run() {
        List<N2NTunnelInfo> result = N2NService.getExpireTunnels();
        if(result == null) {
            return;
        }

        for(N2NTunnelInfo ti : result) {
            try {
                N2NService.clearN2NPort(ti.getDeviceIp(), ti.getMappingPort());
            } catch (IOException e) {
                LOG.error("{} clear mapping port {} on server failed", ti.getSn(), ti.getMappingPort());
            }

            NginxService.removeConfig(ti);

            ti.setSn(null);
            ti.setState("close_wait");
            ti.setGmtCreate(null);
            ti.setGmtExpire(null);

            N2NService.update(ti);
        }

        // result cannot be null here, so this reduces to a non-empty check; Nginx reloads once per
        // run, not per tunnel, and an empty list causes no reload.
        if(result != null && result.size() > 0) {
            NginxService.reload();
            LOG.info("TODO: cleanup expire/closing tunnel counts: {}", result.size());
        }
    }
}
