/*
 * Gives out JDBC connections from druid pools, with one pool per source number, each built the
 * first time that number is asked for. Every call goes through the synchronized getDataSource,
 * which reads the properties file once, keeps only the keys of the asked source with the prefix
 * cut off, and caches the new pool in a static map. The map and the loaded properties are shared
 * static state, so all access to them stays under that lock. release closes what callers took, in
 * reverse order of opening.
 */
package com.ys.util;

import com.alibaba.druid.pool.DruidDataSourceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库连接池: one druid pool per source number, set up from jdbc.properties on the class path.
 * The keys of source N are "source.N.url", "source.N.username" and so on; getConnection() is
 * source 0.
 */
public class JdbcUtils {
    private static final Logger LOG = LoggerFactory.getLogger(JdbcUtils.class);
    private static final String CONFIG_FILE = "/jdbc.properties";
    /**
     * Source number to pool; it is only read and written inside the synchronized getDataSource,
     * which is what keeps a plain HashMap usable here.
     */
    private static final Map<Integer, DataSource> dataSources = new HashMap<>();
    /**
     * Stays null until the first loadProperties call succeeds; a failed load leaves it null, so
     * the next call tries the file again.
     */
    private static Properties properties;

    public static Connection getConnection() throws SQLException {
        return getConnection(0);
    }

    public static Connection getConnection(int source) throws SQLException {
        return getDataSource(source).getConnection();
    }

    /**
     * Holding the lock across creation means two threads asking for the same new source build only
     * one pool.
     */
    private static synchronized DataSource getDataSource(int source) throws SQLException {
        DataSource dataSource = dataSources.get(source);
        if (dataSource != null) {
            return dataSource;
        }
        // For source 2 the prefix is "source.2.", so "source.2.url" is passed to druid as "url";
        // keys of other sources never reach this pool.
        String prefix = "source." + source + ".";
        Properties sourceProperties = new Properties();
        for (String key : loadProperties().stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                // Reading the static field directly relies on loadProperties having set it a line
                // above.
                sourceProperties.setProperty(key.substring(prefix.length()), properties.getProperty(key));
            }
        }
        // A source number with no keys at all is refused here, rather than being handed to druid
        // as an empty configuration.
        if (sourceProperties.isEmpty()) {
            throw new SQLException("no settings for data source " + source + " in " + CONFIG_FILE);
        }
        try {
            // Any exception from the factory is wrapped, so callers only ever see SQLException;
            // nothing is cached on failure, so a later call retries.
            dataSource = DruidDataSourceFactory.createDataSource(sourceProperties);
        } catch (Exception e) {
            throw new SQLException("create data source " + source + " failed", e);
        }
        dataSources.put(source, dataSource);
        return dataSource;
    }

    /**
     * Not synchronized itself; it is only called from getDataSource, which already holds the class
     * lock.
     */
    private static Properties loadProperties() throws SQLException {
        if (properties == null) {
            Properties loaded = new Properties();
            // The leading '/' makes the name absolute on the class path instead of relative to
            // this class's package.
            try (InputStream in = JdbcUtils.class.getResourceAsStream(CONFIG_FILE)) {
                if (in == null) {
                    throw new SQLException(CONFIG_FILE + " not found");
                }
                loaded.load(in);
            } catch (IOException e) {
                throw new SQLException("read " + CONFIG_FILE + " failed", e);
            }
            properties = loaded;
        }
        return properties;
    }

    /**
     * 释放资源; each part may be null, and a failure to close is only logged.
     */
    public static void release(Connection conn, Statement stmt, ResultSet rs) {
        // Each close has its own try, so a result set that fails to close still lets the statement
        // and connection close.
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            LOG.error("close result set failed", e);
        }
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
            LOG.error("close statement failed", e);
        }
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            LOG.error("close connection failed", e);
        }
    }
}
