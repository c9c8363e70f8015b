/*
 * Checks the data-layer calls against a real database: each test creates its own device row with a
 * fresh serial number, writes through the DAO or service under test, and reads the result back.
 * Raw TestDb SQL sets up rows or finds generated ids, so the assertions depend only on rows this
 * test made.
 */
package com.ys.acs.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ys.acs.TestDb;
import com.ys.acs.dao.domain.DeliveryFile;
import com.ys.acs.dao.domain.HostPropertyBean;
import com.ys.acs.dao.domain.WebLogStruct;
import com.ys.acs.dao.domain.WebLogSyncItem;
import com.ys.acs.dao.impl.DeliveryFileImpl;
import com.ys.acs.dao.impl.HostPropertyImp;
import com.ys.acs.web.service.WebLogService;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The data calls that this part offers to the rest of the program: what each writes is read back.
 */
public class DataCallsTest {

    /**
     * A new serial number on every call keeps the tests from seeing one another's rows.
     */
    private static String sn() throws Exception {
        return TestDb.newDevice("00:11:22:33:44:55", "code");
    }

    @Test
    public void webLogsAfterAnIdAndSyncRecords() throws Exception {
        String sn = sn();
        TestDb.update("INSERT INTO operlog (dboper, dboperdata, corename, sn) VALUES ('add', 'a=1', 'syscore', ?)", sn);
        // The id of the first log row; getWebLogs(sn, first) is expected to return only the rows
        // after it, here just the second insert.
        int first = ((Number) TestDb.query("SELECT max(id) FROM operlog WHERE sn=?", sn)).intValue();
        TestDb.update("INSERT INTO operlog (dboper, dboperdata, corename, sn) VALUES ('bulkdel', 'b=2', 'pbxcenter', ?)", sn);

        List<WebLogStruct> after = WebLogService.getWebLogs(sn, first);
        assertEquals(1, after.size());
        assertEquals("bulkdel", after.get(0).getAction());
        assertEquals("b=2", after.get(0).getParameters());
        // The corename column comes back as fields and dboperdata as parameters.
        assertEquals("pbxcenter", after.get(0).getFields());

        WebLogSyncItem item = new WebLogSyncItem();
        item.setSn(sn);
        item.setPid(3);
        item.setBegin(first);
        item.setEnd(first + 1);
        item.setState("update");
        item.setTime(new Timestamp(System.currentTimeMillis()));
        assertTrue(WebLogService.addWebLogSync(item));
        WebLogSyncItem read = WebLogService.getWebLogLastSync(sn);
        // addWebLogSync must write the generated id back into item, or this comparison with the
        // row read back fails.
        assertEquals(item.getId(), read.getId());
        assertEquals(first + 1, read.getEnd());

        // The state is changed on the object read back and written again; the last sync row must
        // then carry the new state.
        read.setState("success");
        assertTrue(WebLogService.updateWebLogSync(read));
        assertEquals(read.getState(), WebLogService.getWebLogLastSync(sn).getState());
    }

    private static HostPropertyBean property(String sn, String name, String value) {
        HostPropertyBean bean = new HostPropertyBean();
        bean.setSn(sn);
        bean.setName(name);
        bean.setValue(value);
        bean.setState(1);
        // A fixed time, so every bean built here is the same apart from its name and value.
        bean.setTime(new Timestamp(1700000000000L));
        return bean;
    }

    @Test
    public void hostPropertiesAreWrittenUpdatedAndDeleted() throws Exception {
        String sn = sn();
        HostPropertyImp dao = new HostPropertyImp();
        dao.addAll(Arrays.asList(property(sn, "lines", "2"), property(sn, "disk", "8G")));
        // Updating "lines" must replace its value, not add a row: the count below stays 2 and the
        // value is "4".
        dao.update(property(sn, "lines", "4"));

        List<HostPropertyBean> beans = dao.findHostPropertyBySN(sn);
        assertEquals(2, beans.size());
        for (HostPropertyBean bean : beans) {
            if (bean.getName().equals("lines")) {
                assertEquals("4", bean.getValue());
            }
        }
        dao.delHostPropertyBySN(sn);
        assertTrue(dao.findHostPropertyBySN(sn).isEmpty());
    }

    @Test
    public void deliveryFileById() throws Exception {
        TestDb.update("INSERT INTO tbl_acs_delivery_file (file_name, file_type, md5, expect) VALUES ('fw.bin', 'firmware', 'abc', '30.9')");
        int id = ((Number) TestDb.query("SELECT max(file_id) FROM tbl_acs_delivery_file")).intValue();
        DeliveryFile file = new DeliveryFileImpl().getDeliveryFile(id);
        assertEquals("fw.bin", file.getFile_name());
        assertEquals("firmware", file.getFile_type());
        // An id past the newest row matches nothing and must give null instead of throwing.
        assertNull(new DeliveryFileImpl().getDeliveryFile(id + 1000));
    }
}
