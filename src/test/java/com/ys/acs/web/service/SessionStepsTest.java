package com.ys.acs.web.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ys.acs.AcsTestServer;
import com.ys.acs.TestDb;
import com.ys.acs.redis.MyJedisPool;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * Each step of TR069Service.run() through a device stand-in's session.
 */
public class SessionStepsTest {
    private static AcsTestServer acs;

    @BeforeClass
    public static void start() throws Exception {
        acs = new AcsTestServer();
    }

    @AfterClass
    public static void stop() throws Exception {
        acs.stop();
    }

    private static String device() throws Exception {
        return TestDb.newDevice("00:11:22:33:44:55", "code");
    }

    @Test
    public void periodicIntervalIsSetTo60() throws Exception {
        AcsTestServer.Result run = acs.session(device(), "events=2 PERIODIC");
        assertTrue(run.toString(), run.printed("RPC SetParameterValues Device.ManagementServer.PeriodicInformInterval=60"));
        assertTrue(run.printed("TABLE Device.ManagementServer.PeriodicInformInterval=60"));

        AcsTestServer.Result again = acs.session(device(), "events=2 PERIODIC",
                "param.Device.ManagementServer.PeriodicInformInterval=60");
        assertFalse(again.toString(), again.output.contains("RPC SetParameterValues"));
    }

    @Test
    public void gpsRowIsStored() throws Exception {
        String sn = device();
        acs.session(sn, "events=2 PERIODIC", "param.Device.Yeastar.GpsInfo.Enable=1");
        Object id = TestDb.query("SELECT id FROM tbl_acs_device WHERE sn=?", sn);
        assertEquals("1", TestDb.query("SELECT gps FROM tbl_acs_device WHERE sn=?", sn));
        assertEquals(12.5f, ((Number) TestDb.query("SELECT speed FROM tbl_acs_device_gps WHERE device_id=?", id)).floatValue(), 0.001);
        assertEquals(1797069600L, ((Number) TestDb.query("SELECT time FROM tbl_acs_device_gps WHERE device_id=?", id)).longValue());
    }

    @Test
    public void gpsRowGoesToTheMonthTableWithMyisam() throws Exception {
        TestDb.gpsInMonthTables(true);
        try {
            String sn = device();
            acs.session(sn, "events=2 PERIODIC", "param.Device.Yeastar.GpsInfo.Enable=1",
                    "param.Device.Yeastar.GpsInfo.Time=20261105 08:00:00");
            Object id = TestDb.query("SELECT id FROM tbl_acs_device WHERE sn=?", sn);
            assertEquals(1, ((Number) TestDb.query("SELECT count(*) FROM tbl_acs_device_gps_2026_11 WHERE device_id=?", id)).intValue());
            // read back through the MERGE table
            assertEquals(1, ((Number) TestDb.query("SELECT count(*) FROM tbl_acs_device_gps WHERE device_id=?", id)).intValue());
        } finally {
            TestDb.gpsInMonthTables(false);
        }
    }

    @Test
    public void noGpsRowWithoutAnAnswer() throws Exception {
        String sn = device();
        // the device answers the GpsInfo read with a Fault: nothing is stored
        AcsTestServer.Result run = acs.session(sn, "events=2 PERIODIC", "param.Device.Yeastar.GpsInfo.Enable=1",
                "fail.paths=Device.Yeastar.GpsInfo.");
        Object id = TestDb.query("SELECT id FROM tbl_acs_device WHERE sn=?", sn);
        assertEquals(run.toString(), 0L, ((Number) TestDb.query("SELECT count(*) FROM tbl_acs_device_gps WHERE device_id=?", id)).longValue());
    }

    @Test
    public void alarmsArePushedToRedis() throws Exception {
        String sn = device();
        acs.session(sn, "events=2 PERIODIC", "param.Device.Yeastar.Alarm.AlarmCounts=1",
                "alarms=30001|cpu=95&threshold=90|2026-12-12 10:00:00");
        Jedis jedis = MyJedisPool.getJedisObject();
        try {
            List<String> alarms = jedis.lrange("alarm", 0, -1);
            JSONObject alarm = null;
            for (String json : alarms) {
                if (json.contains(sn)) {
                    alarm = JSON.parseObject(json);
                }
            }
            assertNotNull(alarms.toString(), alarm);
            assertEquals("30001", alarm.getString("alarmTypeId"));
            JSONObject detail = JSON.parseObject(alarm.getString("msgDetail"));
            assertEquals("95", detail.getString("cpu"));
            assertEquals("90", detail.getString("threshold"));
        } finally {
            MyJedisPool.recycleJedisOjbect(jedis);
        }
    }

    @Test
    public void deviceRowFieldsAreSaved() throws Exception {
        String sn = device();
        acs.session(sn, "events=2 PERIODIC", "device.productClass=S100",
                "param.Device.ManagementServer.ConnectionRequestURL=http://localhost:7999/cr");
        assertEquals("active", TestDb.query("SELECT state FROM tbl_acs_device WHERE sn=?", sn));
        assertEquals("S100", TestDb.query("SELECT model FROM tbl_acs_device WHERE sn=?", sn));
        assertEquals("[2 PERIODIC]", TestDb.query("SELECT event FROM tbl_acs_device WHERE sn=?", sn));
        assertEquals("01:02:05", TestDb.query("SELECT uptime FROM tbl_acs_device WHERE sn=?", sn));
        assertEquals("http://localhost:7999/cr", TestDb.query("SELECT url_req FROM tbl_acs_device WHERE sn=?", sn));
        assertEquals("0", TestDb.query("SELECT gps FROM tbl_acs_device WHERE sn=?", sn));
    }

    @Test
    public void valueChangeDisablesAndInformUptimeIsKept() throws Exception {
        String sn = device();
        // the read of UpTime fails, so the Inform's own UpTime is saved
        acs.session(sn, "events=4 VALUE CHANGE", "param.Device.ManagementServer.EnableCWMP=0",
                "fail.paths=Device.DeviceInfo.UpTime");
        assertEquals("disable", TestDb.query("SELECT state FROM tbl_acs_device WHERE sn=?", sn));
        assertEquals("3725", TestDb.query("SELECT uptime FROM tbl_acs_device WHERE sn=?", sn));
    }

    @Test
    public void uploadTaskFollowsTheAnswer() throws Exception {
        String sn = device();
        AcsTestServer.Result run = acs.session(sn, "events=1 BOOT");
        Object taskId = TestDb.query("SELECT max(task_id) FROM tbl_acs_file_task WHERE sn=?", sn);
        assertTrue(run.toString(), run.output.contains("RPC Upload CommandKey=" + taskId + " FileType=1 Vendor Configuration File"));
        assertEquals("start_trans", TestDb.query("SELECT stage FROM tbl_acs_file_task WHERE task_id=?", taskId));

        String refused = device();
        acs.session(refused, "events=1 BOOT", "upload.status=9001");
        assertEquals("failed", TestDb.query("SELECT stage FROM tbl_acs_file_task WHERE sn=?", refused));
    }

    @Test
    public void noSecondUploadWithin30Minutes() throws Exception {
        String sn = device();
        // a periodic session of a device with no config row uploads now
        AcsTestServer.Result first = acs.session(sn, "events=2 PERIODIC");
        assertTrue(first.toString(), first.output.contains("RPC Upload"));

        TransferService.uploadDeviceFileConfig(sn, System.currentTimeMillis());
        AcsTestServer.Result second = acs.session(sn, "events=2 PERIODIC");
        assertFalse(second.toString(), second.output.contains("RPC Upload"));
    }
}
