/*
 * Checks CpeReconnectService against local HTTP listeners that act as a device's
 * connection-request endpoint. Each test stores the listener's URL in a fresh device row and loads
 * it through DeviceService, so connect reads the target from the database. A listener answers the
 * first request with a Basic challenge, then records the Authorization header and answers with the
 * chosen status. The last test checks auth against the stored auth code.
 */
package com.ys.acs.web.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.ys.acs.Application;
import com.ys.acs.TestDb;
import com.ys.acs.dao.domain.DeviceInfo;
import com.ys.acs.exception.ReconnectException;
import com.ys.config.Configuration;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class CpeReconnectServiceTest {

    /**
     * connect takes its credentials from the cwmp settings set up here, so this must run before
     * any test.
     */
    @BeforeClass
    public static void init() throws Exception {
        // as the start listener does: the shipped cwmp settings, credentials cpe/cpe
        Application.init(Configuration.getConfig("", "cwmp"));
    }

    /**
     * A device's connection-request listener that answers a Basic challenge, then the status.
     */
    private static HttpServer listener(int status, List<String> seen) throws Exception {
        // Port 0 lets the system choose a free port, which the tests read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/cr", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // connect is expected to retry with credentials after this 401; only that second
            // request is recorded.
            if (auth == null) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"device\"");
                exchange.sendResponseHeaders(401, -1);
            } else {
                seen.add(auth);
                exchange.sendResponseHeaders(status, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    private static DeviceInfo deviceAt(String url) throws Exception {
        String sn = TestDb.newDevice("00:11:22:33:44:55", "token-1");
        // The connection-request URL is stored in url_req, and findDevice loads the row with it.
        TestDb.update("UPDATE tbl_acs_device SET url_req=? WHERE sn=?", url, sn);
        return DeviceService.findDevice(sn);
    }

    @Test
    public void connectSucceedsOn200WithTheConfiguredCredentials() throws Exception {
        List<String> seen = new ArrayList<>();
        HttpServer server = listener(200, seen);
        try {
            DeviceInfo host = deviceAt("http://localhost:" + server.getAddress().getPort() + "/cr");
            assertTrue(CpeReconnectService.connect(host));
            // The recorded header must be Basic for "cpe:cpe", the credentials from the settings.
            assertEquals("Basic " + Base64.getEncoder().encodeToString("cpe:cpe".getBytes(StandardCharsets.UTF_8)), seen.get(0));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void connectFailsOn401() throws Exception {
        // A listener that answers 401 even to the credentialed request makes connect return false
        // instead of throwing.
        HttpServer server = listener(401, new ArrayList<>());
        try {
            assertFalse(CpeReconnectService.connect(deviceAt("http://localhost:" + server.getAddress().getPort() + "/cr")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unreachableDeviceThrows() throws Exception {
        int closed;
        // The socket is opened and closed to obtain a port with no listener, so the request cannot
        // connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        try {
            CpeReconnectService.connect(deviceAt("http://localhost:" + closed + "/cr"));
            fail("no ReconnectException");
        } catch (ReconnectException e) {
            // expected
        }
    }

    @Test
    public void authChecksTheAuthCode() throws Exception {
        String sn = TestDb.newDevice("00:11:22:33:44:55", "token-1");
        // A matching code gives true and a different one gives false.
        assertTrue(CpeReconnectService.auth(sn, "token-1"));
        assertFalse(CpeReconnectService.auth(sn, "token-2"));
    }
}
