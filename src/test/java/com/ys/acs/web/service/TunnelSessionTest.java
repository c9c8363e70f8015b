package com.ys.acs.web.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ys.acs.AcsTestServer;
import com.ys.acs.TestDb;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tunnel rows acted on by a device's session, with the tunnel server stand-in on the port that
 * the shipped tbl_acs_config row names.
 */
public class TunnelSessionTest {
    private static AcsTestServer acs;
    private static Process tunnelServer;

    @BeforeClass
    public static void start() throws Exception {
        tunnelServer = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "stubs/TunnelServer.java", "stubs/tunnel-server.properties", "address=localhost").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(tunnelServer.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("LISTENING")) {
            // compiling
        }
        new Thread(() -> out.lines().forEach(System.out::println)).start();
        acs = new AcsTestServer();
    }

    @AfterClass
    public static void stop() throws Exception {
        acs.stop();
        tunnelServer.destroy();
    }

    /**
     * A tunnel row that expires in 1800 s, with a domain from an earlier tunnel.
     */
    private static String deviceWithTunnel(String state) throws Exception {
        String sn = TestDb.newDevice("00:11:22:33:44:55", "code");
        long now = System.currentTimeMillis() / 1000;
        TestDb.update("INSERT INTO tbl_acs_ssh_tunnel (ip, port, sn, state, domain, gmt_create, gmt_expire)"
                + " VALUES ('', 0, ?, ?, 'old.tunnel.localhost', ?, ?)", sn, state, now, now + 1800);
        return sn;
    }

    private static Object column(String column, String sn) throws Exception {
        return TestDb.query("SELECT " + column + " FROM tbl_acs_ssh_tunnel WHERE sn=?", sn);
    }

    private static long tunnelRows(String sn) throws Exception {
        return ((Number) TestDb.query("SELECT count(*) FROM tbl_acs_ssh_tunnel WHERE sn=?", sn)).longValue();
    }

    @Test
    public void punchBecomesConnected() throws Exception {
        String sn = deviceWithTunnel("punch");
        AcsTestServer.Result run = acs.session(sn, "events=2 PERIODIC", "param.Device.Yeastar.Tunnel.PythonRunning=1");

        assertEquals(run.toString(), "connected", column("state", sn));
        int port = ((Number) column("port", sn)).intValue();
        assertTrue(port >= 20000 && port <= 20099);
        assertTrue(run.toString(), run.output.contains("RPC X_Yeastar_Tunnel User=tunnel Password=tunnel RemoteHost=localhost"
                + " RemotePort=22 TunnelPort=" + port + " Duration="));
        assertEquals(sn.toLowerCase() + ".tunnel.localhost", column("domain", sn));
        assertEquals(port + 1, ((Number) column("ssh_port", sn)).intValue());
        assertEquals(port + 10000, ((Number) column("python_port", sn)).intValue());
        long expire = ((Number) column("gmt_expire", sn)).longValue() - System.currentTimeMillis() / 1000;
        assertTrue("expire in " + expire, expire > 1700 && expire <= 1800);
    }

    @Test
    public void refusedPunchIsFailedWithTheReason() throws Exception {
        String sn = deviceWithTunnel("punch");
        acs.session(sn, "events=2 PERIODIC", "tunnel.status=1", "tunnel.description=sshd refused");

        assertEquals("failed", column("state", sn));
        assertEquals("sshd refused", column("description", sn));
        assertNull(column("domain", sn));
    }

    @Test
    public void closingIsStoppedAndDeleted() throws Exception {
        String sn = deviceWithTunnel("closing");
        AcsTestServer.Result run = acs.session(sn, "events=2 PERIODIC", "param.Device.Yeastar.Tunnel.RemainTime=600");

        assertTrue(run.toString(), run.printed("RPC SetParameterValues Device.Yeastar.Tunnel.RemainTime=0"));
        assertEquals(0L, tunnelRows(sn));
    }

    @Test
    public void connectedTunnelGetsTheRemainingTimeOfTheDatabase() throws Exception {
        String sn = deviceWithTunnel("connected");
        AcsTestServer.Result run = acs.session(sn, "events=2 PERIODIC", "param.Device.Yeastar.Tunnel.RemainTime=100");

        Matcher set = Pattern.compile("RPC SetParameterValues Device.Yeastar.Tunnel.RemainTime=(\\d+)").matcher(run.output);
        assertTrue(run.toString(), set.find());
        long remain = Long.parseLong(set.group(1));
        assertTrue("remain " + remain, remain > 1700 && remain <= 1800);
        assertEquals("connected", column("state", sn));
    }

    @Test
    public void bootstrapDeletesTheTunnel() throws Exception {
        String sn = deviceWithTunnel("connected");
        acs.session(sn, "events=0 BOOTSTRAP");

        assertEquals(0L, tunnelRows(sn));
    }

    @Test
    public void closeWaitPortIsFreedOnceTheDeviceTunnelStopped() throws Exception {
        String sn = TestDb.newDevice("00:11:22:33:44:55", "code");
        // freeing the port clears its sn, so the row is found again by its ip
        TestDb.update("INSERT INTO tbl_acs_ssh_tunnel_port (ip, port, sn, state) VALUES (?, 0, ?, 5)", sn, sn);
        AcsTestServer.Result run = acs.session(sn, "events=2 PERIODIC", "param.Device.Yeastar.Tunnel.TunnelRunning=false");

        assertTrue(run.toString(), run.printed("RPC GetParameterValues Device.Yeastar.Tunnel.TunnelRunning"));
        assertEquals(0, ((Number) TestDb.query("SELECT state FROM tbl_acs_ssh_tunnel_port WHERE ip=?", sn)).intValue());
        assertNull(TestDb.query("SELECT sn FROM tbl_acs_ssh_tunnel_port WHERE ip=?", sn));
    }

    /**
     * The calls to the tunnel server leave none of their connections open.
     */
    @Test
    public void tunnelServerCallsCloseTheirConnections() throws Exception {
        long before = openConnectionsTo(8090);
        for (int i = 0; i < 5; i++) {
            assertFalse(TunnelService.cleanPort("unknown-sn").getSuccess());
        }
        assertEquals(before, openConnectionsTo(8090));
    }

    /**
     * Sockets of this machine, established or waiting to be closed by their owner, whose remote
     * port is the given one.
     */
    private static long openConnectionsTo(int port) throws IOException {
        long count = 0;
        for (String table : new String[] {"/proc/net/tcp", "/proc/net/tcp6"}) {
            for (String line : Files.readAllLines(Paths.get(table))) {
                String[] columns = line.trim().split("\\s+");
                boolean open = columns[3].equals("01") || columns[3].equals("08");
                count += open && columns[2].endsWith(String.format(":%04X", port)) ? 1 : 0;
            }
        }
        return count;
    }
}
