package com.tellenix.glservice.interceptors;

import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.types.FaultToggle;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;

import javax.sql.DataSource;

import org.apache.tomcat.jdbc.pool.ConnectionPool;
import org.apache.tomcat.jdbc.pool.DataSourceProxy;
import org.apache.tomcat.jdbc.pool.JdbcInterceptor;
import org.apache.tomcat.jdbc.pool.PooledConnection;

/**
 * A tomcat-jdbc interceptor that simulates the database closing connections (fault toggle
 * SIMULATE_CONNECTION_CLOSED): while the toggle is on, the first statement made on a borrowed connection closes
 * the physical connection and fails, as a dropped connection would.
 */
public class ConnectionCloseSimulator extends JdbcInterceptor {

    private static final FormatLogger logger = FormatLogger.getLogger(ConnectionCloseSimulator.class);

    /**
     * Set by reset and cleared after the simulated close, so each connection this interceptor
     * holds fails at most once.
     */
    private PooledConnection connection;

    /**
     * Adds the simulator to a data source that is a tomcat-jdbc pool.
     */
    public static void attach(DataSource dataSource) {
        // Any other data source is left unchanged; the mismatch is only logged.
        if (dataSource instanceof DataSourceProxy) {
            add((DataSourceProxy) dataSource);
        } else {
            logger.warn("Not a tomcat-jdbc pool, connection close simulation off: " + dataSource);
        }
    }

    /**
     * Adds the simulator to a tomcat-jdbc pool, creating the pool if needed.
     */
    public static void install(org.apache.tomcat.jdbc.pool.DataSource dataSource) throws SQLException {
        // The pool is created first, so it exists when add purges its connections.
        dataSource.createPool();
        add(dataSource);
    }

    private static void add(DataSourceProxy pool) {
        String interceptors = pool.getPoolProperties().getJdbcInterceptors();
        String name = ConnectionCloseSimulator.class.getName();
        // Appended after any existing interceptors with a ';' separator; for example "A;B" becomes
        // "A;B;" followed by this class name.
        pool.setJdbcInterceptors(interceptors == null || interceptors.isEmpty() ? name : interceptors + ';' + name);
        // a connection keeps the interceptors it was opened with: renew those already open
        pool.purge();
        logger.warn("Simulating closed database connections");
    }

    @Override
    public void reset(ConnectionPool parent, PooledConnection con) {
        connection = con;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        // Only createStatement and prepare calls such as prepareStatement and prepareCall trigger
        // the close; every other call passes on.
        if (connection != null && FaultToggle.SIMULATE_CONNECTION_CLOSED.isEnabled()
                && (name.equals("createStatement") || name.startsWith("prepare"))) {
            PooledConnection closing = connection;
            // Cleared before closing, so later calls through this interceptor pass on instead of
            // closing it again.
            connection = null;
            closing.getConnection().close();
            // SQLRecoverableException is the JDBC type for failures where retrying on a new
            // connection may succeed.
            throw new SQLRecoverableException("Connection closed (simulated)");
        }
        return super.invoke(proxy, method, args);
    }
}
