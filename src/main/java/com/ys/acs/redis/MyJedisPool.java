/*
 * Lazily creates one shared Jedis pool and hands out and takes back connections from it. A caller
 * borrows with getJedisObject and must hand the connection back through recycleJedisOjbect.
 */
package com.ys.acs.redis;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Redis连接池, set up from redis.properties (redis.host, redis.port) on the class path.
 */
public class MyJedisPool {
    private static final Logger LOG = LoggerFactory.getLogger(MyJedisPool.class);
    private static JedisPool pool;

    /**
     * Synchronized so that concurrent first calls build only one pool; later calls just return the
     * existing one.
     */
    private static synchronized JedisPool getPool() {
        if (pool == null) {
            Properties properties = new Properties();
            try (InputStream in = MyJedisPool.class.getResourceAsStream("/redis.properties")) {
                // When the properties file is absent, the defaults below apply: host localhost and
                // port 6379.
                if (in != null) {
                    properties.load(in);
                }
            } catch (IOException e) {
                LOG.error("read redis.properties failed", e);
            }
            String host = properties.getProperty("redis.host", "localhost");
            // A port value that is not a number throws NumberFormatException; pool then stays
            // null, so the next call tries again.
            int port = Integer.parseInt(properties.getProperty("redis.port", "6379"));
            pool = new JedisPool(new JedisPoolConfig(), host, port);
        }
        return pool;
    }

    public static Jedis getJedisObject() {
        // Borrows a connection from the pool; it stays out of the pool until it is closed.
        return getPool().getResource();
    }

    /**
     * 归还连接; close() hands a pooled Jedis back to its pool.
     */
    public static void recycleJedisOjbect(Jedis jedis) {
        // Accepts null, so a caller can pass a variable left null after a failed borrow.
        if (jedis != null) {
            jedis.close();
        }
    }
}
