/*
 * Covers the two hand-off paths out of the services. A web-log entry given to
 * WebLogParameterService must run the PBX core program, whose calls are read back from the log
 * file named by PBX_STUB_LOG. CwmpParameterService must pass parameter names and values to a
 * native library, which is compiled from stubs/libtest.c and loaded in a child JVM that runs main.
 */
package com.ys.acs.web.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ys.acs.dao.domain.WebLogStruct;
import com.ys.acs.jni.cwmp.CwmpFactory;
import com.ys.acs.jni.cwmp.F4B59Cwmp;
import com.ys.acs.jni.cwmp.WebLogParameterStruct;
import com.ys.acs.tr069.struct.ParameterValueStruct;
import com.ys.cpe.cgi.CgiConverterFactory;
import com.ys.cpe.cgi.CwmpParameterStruct;
import com.ys.cpe.cgi.S100Cgi;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Web-log replay through the PBX core stand-in (installed at the core paths by .ci/run), and the
 * parameter hand-off to the native parser stand-in (stubs/libtest.c).
 */
public class HandOffTest {
    /**
     * Read when the class loads; without the environment variable, Paths.get receives null and the
     * class fails to load.
     */
    private static final Path PBX_LOG = Paths.get(System.getenv("PBX_STUB_LOG"));

    private static WebLogParameterStruct weblogs(String sn, String product) {
        WebLogStruct entry = new WebLogStruct();
        entry.setId(7);
        entry.setAction("bulkadd");
        entry.setFields("syscore");
        // One entry with id 7, a bulkadd on syscore, and data holding an escaped "%3b".
        entry.setParameters("device_type=sip_server[0]&to=sip[0]%3b0");
        WebLogParameterStruct struct = new WebLogParameterStruct(sn, Collections.singletonList(entry));
        struct.setProduct(product);
        return struct;
    }

    @Test
    public void webLogEntryRunsTheCoreProgram() throws Exception {
        // The log is removed first, so its content or absence reflects only this test's run.
        Files.deleteIfExists(PBX_LOG);
        // Only a registered product has a converter; the product set in weblogs below picks it.
        CgiConverterFactory.register("S100", new S100Cgi());

        new WebLogParameterService(weblogs("SN100", "S100")).run();

        // One command line is expected: the syscore program with -s and the serial number, bulkadd
        // turned into bulkreplace, and the data passed as given with "&webusername=admin" added.
        assertEquals(Arrays.asList("/ysbin/syscore -sSN100 -o bulkreplace -D device_type=sip_server[0]&to=sip[0]%3b0&webusername=admin"),
                Files.readAllLines(PBX_LOG));
    }

    @Test
    public void unknownProductRunsNothing() throws Exception {
        Files.deleteIfExists(PBX_LOG);
        // No converter is registered for X999, so no core program runs and no log file appears.
        new WebLogParameterService(weblogs("SN101", "X999")).run();
        assertFalse(Files.exists(PBX_LOG));
    }

    /**
     * Builds the native stand-in, then runs main below in a JVM that loads it and reads what the
     * library printed.
     */
    @Test
    public void nativeParserReceivesNamesAndValues() throws Exception {
        String javaHome = System.getProperty("java.home");
        Files.createDirectories(Paths.get("target/stubs"));
        // The library is compiled with the JDK's JNI headers; gcc must be on the path and must
        // exit with 0.
        Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-I" + javaHome + "/include",
                "-I" + javaHome + "/include/linux", "stubs/libtest.c", "-o", "target/stubs/libtest.so").inheritIO().start();
        assertEquals(0, gcc.waitFor());

        // A fresh JVM is needed so java.library.path can point at the new library; it reuses this
        // class path and runs main.
        Process jvm = new ProcessBuilder(javaHome + File.separator + "bin" + File.separator + "java",
                "-Djava.library.path=target/stubs", "-cp", System.getProperty("java.class.path"), HandOffTest.class.getName())
                .redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so a full pipe cannot stall the child.
        String output = new String(jvm.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, jvm.waitFor());
        // The library prints "parse" with the serial number, then each name=value pair in list
        // order.
        assertTrue(output, output.contains("parse SN200\nDevice.DeviceInfo.UpTime=3725\nDevice.X.Enable=1\n"));
    }

    public static void main(String[] args) {
        // F4B59 must be registered before the service runs, since the product set on the struct
        // picks the handler.
        CwmpFactory.register("F4B59", new F4B59Cwmp());
        CwmpParameterStruct struct = new CwmpParameterStruct("SN200", Arrays.asList(
                new ParameterValueStruct("Device.DeviceInfo.UpTime", "3725"), new ParameterValueStruct("Device.X.Enable", "1")));
        struct.setProduct("F4B59");
        new CwmpParameterService(struct).run();
    }
}
