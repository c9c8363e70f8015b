package com.ys.acs.web.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ys.acs.Application;
import com.ys.acs.ClearExpireTunnelTask;
import com.ys.acs.TestDb;
import com.ys.acs.dao.domain.DeviceGpsInfo;
import com.ys.acs.dao.domain.N2NTunnelInfo;
import com.ys.acs.dao.domain.SSHTunnelInfo;
import com.ys.acs.dao.domain.TransFileTask;
import com.ys.config.Configuration;
import com.ys.nginx.NginxProxyConfig;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The service calls that this part offers to the rest of the program, on the shipped schema.
 */
public class ServiceCallsTest {
    private static final Path VHOSTS = Paths.get("/clouddata/server/nginx/conf/vhosts");

    @BeforeClass
    public static void init() throws Exception {
        Application.init(Configuration.getConfig("", "cwmp"));
        Files.createDirectories(VHOSTS);
    }

    private static String sn() throws Exception {
        return TestDb.newDevice("00:11:22:33:44:55", "code");
    }

    @Test
    public void transferTasks() throws Exception {
        String sn = sn();
        TransFileTask first = TransferService.deployUploadConfigTask(sn);
        TransFileTask second = TransferService.deployUploadConfigTask(sn);
        assertEquals(first.getTask_id(), TransferService.getFileTaskById(first.getTask_id()).getTask_id());
        assertEquals("wait_start", TransferService.getFileTaskById(second.getTask_id()).getStage());

        assertTrue(TransferService.updateTransFileTaskPass(first.getTask_id(), "u1", "p1"));
        assertEquals("u1", TransferService.getFileTaskById(first.getTask_id()).getUser());

        second.setStage(TransferService.STAGE_FAILED);
        second.setTerminable(TransferService.TERMINABLE_DIS);
        assertTrue(TransferService.updateAllPastUploadTask(second));
        assertEquals("failed", TransferService.getFileTaskById(first.getTask_id()).getStage());
        assertEquals("no", TransferService.getFileTaskById(first.getTask_id()).getTerminable());

        assertTrue(TransferService.isNeedUploadConfig(sn));
        assertTrue(TransferService.uploadDeviceFileConfig(sn, System.currentTimeMillis()));
        assertFalse(TransferService.isNeedUploadConfig(sn));
        assertTrue(TransferService.uploadDeviceFileConfig(sn, System.currentTimeMillis() - 1801 * 1000L));
        assertTrue(TransferService.isNeedUploadConfig(sn));

        assertEquals("/clouddata/myacs/device_file/configure/" + sn + ".conf",
                TransferService.getUploadFilePath(sn, TransferService.TASK_UPLOAD_CONFIG));
        assertNull(TransferService.getUploadFilePath("../../etc/x", TransferService.TASK_UPLOAD_CONFIG));
        assertNull(TransferService.getUploadFilePath(sn, TransferService.TASK_DELIVERY_CONFIG));
        assertTrue(TransferService.isTaskTypeValid(TransferService.TASK_DELIVERY_FIRMWARE));
        assertFalse(TransferService.isTaskTypeValid("reboot"));
    }

    @Test
    public void deviceExistenceAndGps() throws Exception {
        String sn = sn();
        assertTrue(DeviceService.isDeviceExist(sn));
        assertFalse(DeviceService.isDeviceExist(sn + "-unknown"));

        int id = DeviceService.findDevice(sn).getId();
        DeviceGpsInfo gps = new DeviceGpsInfo();
        gps.setDeviceId(id);
        gps.setLat(1.5f);
        gps.setTime(1000);
        assertTrue(DeviceGpsService.add(gps));
        gps.setLat(2.5f);
        gps.setTime(2000);
        assertTrue(DeviceGpsService.update(gps));
        DeviceGpsInfo read = DeviceGpsService.findDeviceGps(id);
        assertEquals(2.5f, read.getLat(), 0.001);
        assertEquals(2000, read.getTime());
        assertTrue(DeviceGpsService.delete(gps));
        assertNull(DeviceGpsService.findDeviceGps(id));
    }

    /**
     * GPS rows of the twelve months of a new year stored at once, with MyISAM support: every month
     * table joins the MERGE table. Four years, one after the other.
     */
    @Test
    public void monthTablesMadeAtOnceAreAllJoined() throws Exception {
        TestDb.gpsInMonthTables(true);
        ExecutorService threads = Executors.newFixedThreadPool(12);
        try {
            int id = DeviceService.findDevice(sn()).getId();
            for (int year = 2001; year <= 2004; year++) {
                CountDownLatch start = new CountDownLatch(1);
                List<Future<Boolean>> adds = new ArrayList<>();
                for (int month = 1; month <= 12; month++) {
                    DeviceGpsInfo gps = new DeviceGpsInfo();
                    gps.setDeviceId(id);
                    gps.setTime(LocalDate.of(year, month, 15).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
                    adds.add(threads.submit(() -> {
                        start.await();
                        return DeviceGpsService.add(gps);
                    }));
                }
                start.countDown();
                for (Future<Boolean> add : adds) {
                    assertTrue(add.get());
                }
                assertEquals("up to " + year, 12L * (year - 2000),
                        ((Number) TestDb.query("SELECT count(*) FROM tbl_acs_device_gps WHERE device_id=?", id)).longValue());
            }
        } finally {
            threads.shutdown();
            TestDb.gpsInMonthTables(false);
        }
    }

    @Test
    public void sshTunnelRows() throws Exception {
        String sn = sn();
        long past = System.currentTimeMillis() / 1000 - 10;
        TestDb.update("INSERT INTO tbl_acs_ssh_tunnel (ip, port, sn, state, gmt_expire) VALUES ('', 20500, ?, 'connected', ?)", sn, past);
        boolean expired = false;
        for (SSHTunnelInfo info : SSHService.getExpireTunnels()) {
            expired |= sn.equals(info.getSn());
        }
        assertTrue(expired);

        SSHTunnelInfo info = SSHService.getSSHTunnelInfo(sn);
        info.setState("unused");
        assertTrue(SSHService.updateState(info));
        assertEquals("unused", TestDb.query("SELECT state FROM tbl_acs_ssh_tunnel WHERE sn=?", sn));
        assertEquals(20500, SSHService.getUnusedPort().getPort());
        TestDb.update("DELETE FROM tbl_acs_ssh_tunnel WHERE sn=?", sn);
    }

    @Test
    public void nginxConfigFiles() throws Exception {
        NginxProxyConfig config = new NginxProxyConfig();
        config.setProxyType("http");
        config.setTargetName("dev-a");
        config.setProxyPort(20001);
        config.setDomain("dev-a.tunnel.localhost");
        NginxService.addConfig(config);
        String written = new String(Files.readAllBytes(VHOSTS.resolve("dev-a.conf")), StandardCharsets.UTF_8);
        assertTrue(written, written.contains("server_name dev-a.tunnel.localhost;"));
        assertTrue(written, written.contains("proxy_pass http://127.0.0.1:20001;"));

        N2NTunnelInfo n2n = new N2NTunnelInfo();
        n2n.setSn("dev-b");
        n2n.setMappingPort(20002);
        n2n.setDomain("dev-b.tunnel.localhost");
        NginxService.addConfig(n2n, "https");
        assertTrue(new String(Files.readAllBytes(VHOSTS.resolve("dev-b.conf")), StandardCharsets.UTF_8)
                .contains("proxy_pass https://127.0.0.1:20002;"));

        NginxService.removeConfig("dev-a");
        NginxService.removeConfig(n2n);
        assertFalse(Files.exists(VHOSTS.resolve("dev-a.conf")));
        assertFalse(Files.exists(VHOSTS.resolve("dev-b.conf")));
    }

    @Test
    public void expiredN2NTunnelIsClosedWait() throws Exception {
        String sn = sn();
        long now = System.currentTimeMillis() / 1000;
        TestDb.update("INSERT INTO tbl_acs_n2n_tunnel (super_ip, local_ip, device_n2n_ip, mapping_port, sn, state, ssh, ssh_port,"
                + " gmt_create, gmt_expire) VALUES ('', '', '10.9.0.2', 20003, ?, 'connected', 'disable', 22001, ?, ?)", sn, now - 100, now - 10);
        int id = ((Number) TestDb.query("SELECT id FROM tbl_acs_n2n_tunnel WHERE sn=?", sn)).intValue();
        // a second row of the same sn, which has not expired
        TestDb.update("INSERT INTO tbl_acs_n2n_tunnel (sn, state, gmt_expire) VALUES (?, 'connected', ?)", sn, now + 600);
        assertEquals(sn, N2NService.getN2NTunnelInfo(sn).getSn());

        new ClearExpireTunnelTask().run();

        assertEquals(Arrays.asList("clean 10.9.0.2 port20003"), Files.readAllLines(Paths.get("/tmp/cleanport")));

        assertEquals("close_wait", TestDb.query("SELECT state FROM tbl_acs_n2n_tunnel WHERE id=?", id));
        assertNull(TestDb.query("SELECT sn FROM tbl_acs_n2n_tunnel WHERE id=?", id));
        assertNull(TestDb.query("SELECT gmt_create FROM tbl_acs_n2n_tunnel WHERE id=?", id));
        assertNull(TestDb.query("SELECT gmt_expire FROM tbl_acs_n2n_tunnel WHERE id=?", id));
    }
}
