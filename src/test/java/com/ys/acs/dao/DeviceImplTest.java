package com.ys.acs.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ys.acs.TestDb;
import com.ys.acs.dao.domain.DeviceInfo;
import com.ys.acs.dao.impl.DeviceImpl;

import org.junit.Test;

public class DeviceImplTest {

    @Test
    public void findDeviceAndUpdateRoundTrip() throws Exception {
        String sn = TestDb.newDevice("AA:BB:CC:00:00:01", "code-1");
        DeviceImpl dao = new DeviceImpl();

        DeviceInfo device = dao.findDevice(sn);
        assertEquals(sn, device.getSn());
        assertEquals("AA:BB:CC:00:00:01", device.getMAC());
        assertEquals("code-1", device.getAuthCode());
        assertEquals("unreg", device.getState());

        device.setState("active");
        device.setFirmware("fw-2");
        device.setTriggerEvent(2);
        device.setGMTLast(1700000000L);
        assertTrue(dao.update(device));

        DeviceInfo again = dao.findDevice(sn);
        assertEquals("active", again.getState());
        assertEquals("fw-2", again.getFirmware());
        assertEquals(2, again.getTriggerEvent());
        assertEquals(1700000000L, again.getGMTLast());
        assertNull(dao.findDevice(sn + "-unknown"));
    }
}
