package com.tellenix.glservice;

import com.tellenix.glservice.liquibase.handlers.LiquibaseTarget;
import com.tellenix.glservice.liquibase.handlers.LiquibaseUpdateAction;
import com.tellenix.glservice.liquibase.handlers.LiquibaseUpdatesHandler;
import com.tellenix.glservice.liquibase.handlers.Tables;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.types.ConnectionType;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import liquibase.Liquibase;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.LiquibaseException;
import liquibase.resource.ClassLoaderResourceAccessor;

/**
 * Checks the database connection and installs or updates the schema (the Liquibase changelogs under
 * {@link #CHANGELOG}) through {@link LiquibaseUpdatesHandler}.
 */
public final class ConnectionChecker {

    /** The master changelog of the schema, on the class path. */
    public static final String CHANGELOG = "db/changelog/db.changelog-master.xml";

    private static final FormatLogger logger = FormatLogger.getLogger(ConnectionChecker.class);

    private ConnectionChecker() {
    }

    /**
     * Checks that the data source gives a working connection, then installs or updates the schema.
     *
     * @throws IllegalStateException if the connection does not work
     */
    public static void check(DataSource dataSource, ConnectionType type) throws SQLException, LiquibaseException {
        // This connection is closed before the schema update, which opens its own.
        try (Connection connection = dataSource.getConnection()) {
            // The timeout is in seconds, per JDBC.
            if (!connection.isValid(10)) {
                throw new IllegalStateException("Database connection is not valid: "
                        + connection.getMetaData().getURL());
            }
        }
        // Reached only when the connection is valid, so an invalid one never starts a schema
        // change.
        updateSchema(dataSource, type);
    }

    /**
     * @param url the configured URL, for the log
     * @return true if a connection from the data source is valid
     * @throws SQLException if no connection can be made
     */
    public static boolean canConnect(DataSource dataSource, String url) throws SQLException {
        // A failure to connect throws instead of returning false.
        try (Connection connection = dataSource.getConnection()) {
            boolean valid = connection.isValid(10);
            logger.fmtInfo("Database connection to {0} {1}", url, valid ? "is valid" : "is not valid");
            return valid;
        }
    }

    /**
     * Installs the schema into an empty database (no Liquibase change log table yet), else applies the pending
     * updates of the server's kind.
     */
    public static void updateSchema(DataSource dataSource, ConnectionType type) throws SQLException, LiquibaseException {
        // Any type other than LLS, null included, gets the CLS target.
        LiquibaseTarget target = type == ConnectionType.LLS ? LiquibaseTarget.LLS : LiquibaseTarget.CLS;
        try (Connection connection = dataSource.getConnection()) {
            Tables.flush();
            // The change log table is matched ignoring case, since databases may report table
            // names in upper or lower case. Its absence is what makes this a first run.
            boolean firstRun = Tables.names(connection.getMetaData()).stream()
                    .noneMatch("databasechangelog"::equalsIgnoreCase);
            Tables.flush();
            // Liquibase works on this same connection, which closes when the update ends or fails.
            Database database = DatabaseFactory.getInstance()
                    .findCorrectDatabaseImplementation(new JdbcConnection(connection));
            Liquibase liquibase = new Liquibase(CHANGELOG, new ClassLoaderResourceAccessor(), database);
            logger.fmtInfo("{0} the {1} schema", firstRun ? "Installing" : "Updating", target);
            new LiquibaseUpdatesHandler(liquibase, null, false).doUpdate(target, firstRun, LiquibaseUpdateAction.UPDATE);
        }
    }
}
