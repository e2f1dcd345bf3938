/*
 * Holds exclusive SQL Server application locks, one per instance and lock type, so processes that
 * share the database exclude each other. tryLock takes the lock on a new connection without
 * waiting and keeps that connection in the held map. unlock, called with the same instance and
 * type, releases the lock on that connection and closes it.
 */
package com.tellenix.glservice.dbservice;

import com.tellenix.glservice.interfaces.dbservice.InstanceMutex;
import com.tellenix.glservice.interfaces.dbservice.LockType;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.logging.FormatLogger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The per instance locks of the data-center servers sharing a SQL Server database: session application locks
 * ({@code sp_getapplock}), each held on a connection of its own until it is released.
 */
public class MssqlInstanceMutex implements InstanceMutex {

    private static final FormatLogger logger = FormatLogger.getLogger(MssqlInstanceMutex.class);

    /**
     * Maps each resource name to the connection whose session owns the lock. A session lock lasts
     * only as long as its session, so the connection stays open here until unlock.
     */
    private final Map<String, Connection> held = new ConcurrentHashMap<>();

    @Autowired
    private DataSource dataSource;

    /**
     * For instance id 42 the name is gls/42/ followed by the string form of the type, so tryLock
     * and unlock get the same name from the same arguments.
     */
    private static String resource(GlsServerInstance instance, LockType type) {
        return "gls/" + instance.getServerInstanceId() + '/' + type;
    }

    @Override
    public boolean tryLock(GlsServerInstance instance, LockType type) {
        String resource = resource(instance, type);
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            // A session-owned lock needs no transaction, and auto-commit keeps none open on the
            // connection that is kept.
            connection.setAutoCommit(true);
            try (CallableStatement call = connection.prepareCall(
                    "{? = call sp_getapplock(@Resource = ?, @LockMode = 'Exclusive', @LockOwner = 'Session', @LockTimeout = 0)}")) {
                call.registerOutParameter(1, Types.INTEGER);
                call.setString(2, resource);
                call.execute();
                // A non-negative result means the lock was granted; with a zero timeout a lock
                // held elsewhere gives a negative result at once. The map entry is added only if
                // none exists yet for the name.
                if (call.getInt(1) >= 0 && held.putIfAbsent(resource, connection) == null) {
                    return true;
                }
            }
        } catch (SQLException e) {
            logger.error("Cannot lock " + resource, e);
        }
        // Reached when the lock is refused, when a map entry already exists, or on an SQL error,
        // so every connection that is not kept in the map is closed.
        close(connection);
        return false;
    }

    @Override
    public void unlock(GlsServerInstance instance, LockType type) {
        String resource = resource(instance, type);
        // Removing the entry first makes a repeated or unmatched unlock do nothing.
        Connection connection = held.remove(resource);
        if (connection != null) {
            try (CallableStatement call = connection.prepareCall(
                    "{call sp_releaseapplock(@Resource = ?, @LockOwner = 'Session')}")) {
                call.setString(1, resource);
                call.execute();
            } catch (SQLException e) {
                logger.error("Cannot unlock " + resource, e);
            }
            // The connection is closed even when the release call failed.
            close(connection);
        }
    }

    private static void close(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                logger.warn("Cannot close the lock connection: " + e.getMessage());
            }
        }
    }
}
