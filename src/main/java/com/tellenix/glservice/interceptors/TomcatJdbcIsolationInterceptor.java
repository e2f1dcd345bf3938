package com.tellenix.glservice.interceptors;

import com.tellenix.glservice.interfaces.persistence.DbParameters;
import com.tellenix.glservice.logging.FormatLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.tomcat.jdbc.pool.ConnectionPool;
import org.apache.tomcat.jdbc.pool.DataSourceProxy;
import org.apache.tomcat.jdbc.pool.JdbcInterceptor;
import org.apache.tomcat.jdbc.pool.PoolProperties.InterceptorProperty;
import org.apache.tomcat.jdbc.pool.PooledConnection;

/**
 * A tomcat-jdbc interceptor that gives every borrowed connection the database's transaction isolation, whatever
 * the last user set.
 */
public class TomcatJdbcIsolationInterceptor extends JdbcInterceptor {

    private static final FormatLogger logger = FormatLogger.getLogger(TomcatJdbcIsolationInterceptor.class);

    private static final String ISOLATION = "isolation";

    /**
     * This is the isolation used when the spec has no isolation property.
     */
    private int isolation = Connection.TRANSACTION_READ_COMMITTED;

    /**
     * Adds the interceptor, with the isolation of the database, to a tomcat-jdbc pool (its open connections are
     * renewed); other data sources are left as they are.
     */
    public static void attach(DataSource dataSource, DbParameters dbParameters) {
        if (!(dataSource instanceof DataSourceProxy)) {
            logger.warn("Not a tomcat-jdbc pool, transaction isolation left to the container: " + dataSource);
            return;
        }
        try {
            DataSourceProxy pool = (DataSourceProxy) dataSource;
            // With a default isolation of 2 (read committed), the spec reads
            // "…TomcatJdbcIsolationInterceptor(isolation=2)".
            String spec = TomcatJdbcIsolationInterceptor.class.getName() + '(' + ISOLATION + '='
                    + dbParameters.getDefaultTransactionIsolation() + ')';
            String interceptors = pool.getPoolProperties().getJdbcInterceptors();
            // The spec is appended after ';', so interceptors already set on the pool stay in
            // place.
            pool.setJdbcInterceptors(interceptors == null || interceptors.isEmpty() ? spec : interceptors + ';' + spec);
            // a connection keeps the interceptors it was opened with: renew those already open
            pool.purge();
        } catch (SQLException e) {
            // The pool keeps running without the interceptor, and connections then keep their
            // previous isolation.
            logger.error("Cannot attach the isolation interceptor", e);
        }
    }

    @Override
    public void setProperties(Map<String, InterceptorProperty> properties) {
        // super keeps the whole property map; only "isolation" is read here.
        super.setProperties(properties);
        InterceptorProperty property = properties.get(ISOLATION);
        if (property != null) {
            // The current value is passed as the fallback, so it stays if the property can't be
            // read as a number.
            isolation = property.getValueAsInt(isolation);
        }
    }

    @Override
    public void reset(ConnectionPool parent, PooledConnection con) {
        // con can be null, and then nothing is set.
        if (con != null) {
            try {
                Connection connection = con.getConnection();
                // The isolation is changed only when it differs, so a connection already at the
                // right level is left alone.
                if (connection.getTransactionIsolation() != isolation) {
                    connection.setTransactionIsolation(isolation);
                }
            } catch (SQLException e) {
                // Only a warning is logged, and the connection is handed out with its current
                // isolation.
                logger.warn("Cannot set the transaction isolation: " + e.getMessage());
            }
        }
    }
}
