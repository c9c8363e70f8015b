package com.ys.acs;

import com.ys.util.JdbcUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Rows for the tests, in the database that .ci/run loads with the shipped schema.
 */
public class TestDb {
    private static final AtomicInteger COUNTER = new AtomicInteger();

    /**
     * Inserts a device with a new serial number and returns that number.
     */
    public static String newDevice(String mac, String authCode) throws SQLException {
        // The counter keeps numbers unique within one JVM even when two calls see the same
        // nanoTime, e.g. "T123456789-1", "T123456789-2".
        String sn = "T" + System.nanoTime() + "-" + COUNTER.incrementAndGet();
        // Every new device starts as 'unreg' with auth type 'check'; the tests assert changes from
        // that state.
        update("INSERT INTO tbl_acs_device (sn, mac, auth_code, auth_type, state) VALUES (?, ?, ?, 'check', 'unreg')",
                sn, mac, authCode);
        return sn;
    }

    public static void update(String sql, Object... args) throws SQLException {
        try (Connection conn = JdbcUtils.getConnection(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                // JDBC parameters are 1-based.
                stmt.setObject(i + 1, args[i]);
            }
            stmt.executeUpdate();
        }
    }

    /**
     * The first column of the first row, or null.
     */
    public static Object query(String sql, Object... args) throws SQLException {
        try (Connection conn = JdbcUtils.getConnection(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                stmt.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                // Null means either no row or a SQL NULL in the first column.
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }

    /**
     * Runs the statements of a SQL file of src/main/sql (';' ends a statement, "--" a line).
     */
    public static void runSqlFile(String path) throws SQLException, IOException {
        StringBuilder sql = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            // Only lines that start with "--" are dropped. A "--" after code stays in the
            // statement, and a ';' anywhere splits it.
            if (!line.trim().startsWith("--")) {
                sql.append(line).append('\n');
            }
        }
        for (String statement : sql.toString().split(";")) {
            if (!statement.trim().isEmpty()) {
                update(statement);
            }
        }
    }

    /**
     * Stores GPS rows in MyISAM month tables joined in a MERGE table (gps-myisam.sql), or, with
     * false, in the shipped InnoDB table again; every GPS table there was is dropped first.
     */
    public static void gpsInMonthTables(boolean myisam) throws SQLException, IOException {
        List<String> tables = new ArrayList<>();
        // The underscores are escaped because '_' is a LIKE wildcard; the '%' matches every GPS
        // table.
        try (Connection conn = JdbcUtils.getConnection();
             PreparedStatement stmt = conn.prepareStatement("SHOW TABLES LIKE 'tbl\\_acs\\_device\\_gps%'");
             ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                tables.add(rs.getString(1));
            }
        }
        // Names are collected first, so the result set is closed before any DROP runs.
        for (String table : tables) {
            update("DROP TABLE `" + table + "`");
        }
        runSqlFile(myisam ? "src/main/sql/gps-myisam.sql" : "src/main/sql/schema.sql");
        // The flag set here in this JVM matches the tables just created; the parent-first web app
        // sees the same flag.
        Application.getInstance().setMyisamSupport(myisam);
    }
}
