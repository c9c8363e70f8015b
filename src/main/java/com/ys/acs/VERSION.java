package com.ys.acs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The version that the build sets, read from version.properties (filled in by Maven).
 */
public class VERSION {

    /**
     * Reads the resource on every call and returns "unknown" when it is missing, cannot be read,
     * or has no version key.
     */
    public static String getVersionNumber() {
        Properties properties = new Properties();
        try (InputStream in = VERSION.class.getResourceAsStream("/version.properties")) {
            if (in == null) {
                return "unknown";
            }
            properties.load(in);
        } catch (IOException e) {
            return "unknown";
        }
        return properties.getProperty("version", "unknown");
    }
}
