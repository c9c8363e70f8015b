package com.ys.acs;

import com.ys.acs.web.listener.StartServerContextListener;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web app as web.xml joins it, in a Jetty that the test starts, and the device stand-in
 * (stubs/Device.java) run against it.
 */
public class AcsTestServer {
    /**
     * Port 0 lets the system pick a free port; url() reads the bound one.
     */
    private final Server server = new Server(0);

    public AcsTestServer() throws Exception {
        WebAppContext context = new WebAppContext();
        context.setContextPath("/");
        // Paths are relative to the working directory, so tests must run from the project root.
        context.setResourceBase("src/main/webapp");
        context.setDescriptor("src/main/webapp/WEB-INF/web.xml");
        // Parent-first loading lets the app and the test share classes and their static state,
        // such as the settings TestDb and ACSAuthFilter change.
        context.setParentLoaderPriority(true);
        // the listener that jetty:run finds through its @WebListener annotation
        context.addEventListener(new StartServerContextListener());
        server.setHandler(context);
        server.start();
    }

    public String url() {
        return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/acs";
    }

    public void stop() throws Exception {
        server.stop();
    }

    /**
     * Runs one stand-in session with the shipped settings and these key=value overrides.
     */
    public Result runDevice(String... overrides) throws IOException, InterruptedException {
        // Runs Device.java as a source file with the test's own java binary. The overrides follow
        // the properties file and the acs.url argument.
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin"
                + File.separator + "java", "stubs/Device.java", "stubs/device.properties", "acs.url=" + url()));
        cmd.addAll(Arrays.asList(overrides));
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Result result = new Result();
        result.exit = process.waitFor();
        result.output = output;
        return result;
    }

    /**
     * One session of a device whose row has auth code "code" (TestDb.newDevice), which must run to
     * 204.
     */
    public Result session(String sn, String... overrides) throws IOException, InterruptedException {
        List<String> args = new ArrayList<>(Arrays.asList("device.sn=" + sn, "param.Device.ManagementServer.AuthCode=code"));
        args.addAll(Arrays.asList(overrides));
        Result run = runDevice(args.toArray(new String[0]));
        assertTrue(run.toString(), run.printed("END 204"));
        return run;
    }

    public static class Result {
        public int exit;
        public String output;

        public boolean printed(String line) {
            // \R matches any line ending, and only a whole line counts as a match.
            return Arrays.asList(output.split("\\R")).contains(line);
        }

        @Override
        public String toString() {
            return "exit " + exit + "\n" + output;
        }
    }
}
