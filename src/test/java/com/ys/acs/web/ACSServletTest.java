/*
 * Runs end-to-end checks of the web application through a Jetty server shared by all tests of the
 * class. Two tests run a device session in a separate process and then inspect the device's
 * database row. The others send raw HTTP requests to check the auth filter, first with its web.xml
 * digest settings and then switched to Basic for one test.
 */
package com.ys.acs.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ys.acs.AcsTestServer;
import com.ys.acs.TestDb;
import com.ys.acs.web.filter.ACSAuthFilter;

import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ACSServletTest {
    /**
     * Started once before all tests and stopped after all of them, so every test talks to the same
     * port.
     */
    private static AcsTestServer acs;

    @BeforeClass
    public static void start() throws Exception {
        acs = new AcsTestServer();
    }

    @AfterClass
    public static void stop() throws Exception {
        acs.stop();
    }

    @Test
    public void knownDeviceSessionRunsTo204AndUpdatesTheRow() throws Exception {
        String sn = TestDb.newDevice("00:11:22:33:44:55", "code-ok");
        // The auth code matches the row's "code-ok", so the session must be accepted; the product
        // class is overridden to S50.
        AcsTestServer.Result run = acs.runDevice("device.sn=" + sn, "device.productClass=S50",
                "param.Device.ManagementServer.AuthCode=code-ok");

        assertEquals(run.toString(), 0, run.exit);
        assertTrue(run.toString(), run.printed("END 204"));
        // A finished session marks the device active and stores what it reported: firmware and
        // hardware from the shipped device settings file, and the model from the product class.
        assertEquals("active", TestDb.query("SELECT state FROM tbl_acs_device WHERE sn=?", sn));
        assertEquals("30.9.0.1", TestDb.query("SELECT firmware FROM tbl_acs_device WHERE sn=?", sn));
        assertEquals("V1.0", TestDb.query("SELECT hardware FROM tbl_acs_device WHERE sn=?", sn));
        assertEquals("S50", TestDb.query("SELECT model FROM tbl_acs_device WHERE sn=?", sn));
        // gmt_last is held in seconds, so it is compared with the current time in seconds and
        // given two minutes of slack.
        long gmtLast = ((Number) TestDb.query("SELECT gmt_last FROM tbl_acs_device WHERE sn=?", sn)).longValue();
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - gmtLast) < 120);
    }

    @Test
    public void wrongAuthCodeIsRefusedWith403() throws Exception {
        String sn = TestDb.newDevice("00:11:22:33:44:55", "code-ok");
        AcsTestServer.Result run = acs.runDevice("device.sn=" + sn, "param.Device.ManagementServer.AuthCode=other");

        // A wrong auth code ends the device run with exit code 3 and a 403 line, and the row must
        // stay "unreg".
        assertEquals(run.toString(), 3, run.exit);
        assertTrue(run.toString(), run.printed("REFUSED 403"));
        assertEquals("unreg", TestDb.query("SELECT state FROM tbl_acs_device WHERE sn=?", sn));
    }

    @Test
    public void filterWantsCredentialsAndTakesDigest() throws Exception {
        HttpURLConnection anonymous = (HttpURLConnection) new URL(acs.url()).openConnection();
        anonymous.setRequestMethod("POST");
        // Without credentials the filter answers 401 and offers a Digest challenge.
        assertEquals(401, anonymous.getResponseCode());
        assertTrue(anonymous.getHeaderField("WWW-Authenticate").startsWith("Digest "));

        HttpURLConnection digest = (HttpURLConnection) new URL(acs.url()).openConnection();
        // HttpURLConnection answers the digest challenge itself, using the name and password this
        // authenticator returns.
        digest.setAuthenticator(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication("acs", "acs".toCharArray());
            }
        });
        digest.setRequestMethod("POST");
        // an empty POST with no session: the servlet answers 204
        assertEquals(204, digest.getResponseCode());

        HttpURLConnection wrong = (HttpURLConnection) new URL(acs.url()).openConnection();
        wrong.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                "acs:acs".getBytes(StandardCharsets.UTF_8)));
        wrong.setRequestMethod("POST");
        // Correct credentials sent as Basic are still refused while the filter is set to digest.
        assertEquals(401, wrong.getResponseCode());
    }

    @Test
    public void filterTakesBasicWhenSetSo() throws Exception {
        ACSAuthFilter basic = new ACSAuthFilter();
        // init writes static settings, so the filter inside the running server switches to Basic
        // as well.
        basic.init(config("BASIC"));
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(acs.url()).openConnection();
            conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                    "acs:acs".getBytes(StandardCharsets.UTF_8)));
            conn.setRequestMethod("POST");
            assertEquals(204, conn.getResponseCode());

            HttpURLConnection wrong = (HttpURLConnection) new URL(acs.url()).openConnection();
            wrong.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                    "acs:other".getBytes(StandardCharsets.UTF_8)));
            wrong.setRequestMethod("POST");
            assertEquals(401, wrong.getResponseCode());
            // A wrong Basic password gets 401 and a Basic challenge.
            assertTrue(wrong.getHeaderField("WWW-Authenticate").startsWith("Basic "));
        } finally {
            // the filter keeps its settings in static fields: give web.xml's back
            basic.init(config("DIGEST"));
        }
    }

    /**
     * Every parameter other than acs_auth_type returns "acs", so the name and password are both
     * "acs".
     */
    private static FilterConfig config(String type) {
        return new FilterConfig() {
            @Override
            public String getFilterName() {
                return "acsAuth";
            }

            @Override
            public ServletContext getServletContext() {
                // Null stands for the servlet context here.
                return null;
            }

            @Override
            public String getInitParameter(String name) {
                return "acs_auth_type".equals(name) ? type : "acs";
            }

            @Override
            public Enumeration<String> getInitParameterNames() {
                return Collections.enumeration(Arrays.asList("acs_auth_type", "acs_auth_name", "acs_auth_passwd"));
            }
        };
    }
}
