/*
 * Runs the Liquibase changelog behind ConnectionChecker against named in-memory H2 databases and
 * inspects the result through JDBC metadata. The LLS test installs the schema, rolls it back to a
 * tag, updates it again and checks that no update is pending. The CLS test shows that the
 * data-center schema gets a different set of indexes, and that a named patch can be applied and
 * then rolled back only once. Each getConnection call opens the same named database, so all steps
 * of a test share one schema.
 */
package com.tellenix.glservice;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellenix.glservice.liquibase.handlers.ChangeSetExpression;
import com.tellenix.glservice.liquibase.handlers.LiquibaseOperationsException;
import com.tellenix.glservice.liquibase.handlers.LiquibaseRollbackHandler;
import com.tellenix.glservice.liquibase.handlers.LiquibaseTarget;
import com.tellenix.glservice.liquibase.handlers.LiquibaseUpdateAction;
import com.tellenix.glservice.liquibase.handlers.LiquibaseUpdatesHandler;
import com.tellenix.glservice.types.ConnectionType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import liquibase.Liquibase;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;

/**
 * The schema installs, updates and rolls back through ConnectionChecker and the 008 Liquibase handlers.
 */
class SchemaMigrationTest {

    private static JdbcDataSource h2(String name) {
        JdbcDataSource dataSource = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes;
        // without it every try-with-resources block below would end with the schema dropped.
        dataSource.setURL("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
        return dataSource;
    }

    private static boolean exists(JdbcDataSource dataSource, String table, String column) throws SQLException {
        // H2 stores unquoted names in upper case, so table and column are upper-cased before the
        // lookup; the result is true when at least one matching column comes back.
        try (Connection connection = dataSource.getConnection();
                ResultSet columns = connection.getMetaData().getColumns(null, null, table.toUpperCase(),
                        column.toUpperCase())) {
            return columns.next();
        }
    }

    private static boolean indexExists(JdbcDataSource dataSource, String table, String index) throws SQLException {
        try (Connection connection = dataSource.getConnection();
                ResultSet indexes = connection.getMetaData().getIndexInfo(null, null, table.toUpperCase(), false,
                        false)) {
            while (indexes.next()) {
                if (index.equalsIgnoreCase(indexes.getString("INDEX_NAME"))) {
                    return true;
                }
            }
            return false;
        }
    }

    private static Liquibase liquibase(Connection connection) throws Exception {
        // Binds Liquibase to the given connection and the same changelog that ConnectionChecker
        // uses, so the handlers act on the tables the checker created.
        return new Liquibase(ConnectionChecker.CHANGELOG, new ClassLoaderResourceAccessor(),
                DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(connection)));
    }

    @Test
    void installUpdateAndRollBackToTag() throws Exception {
        JdbcDataSource dataSource = h2("lls");
        ConnectionChecker.check(dataSource, ConnectionType.LLS);
        assertTrue(exists(dataSource, "gls_requests", "request_time"));
        assertTrue(exists(dataSource, "gls_feature_slice", "requested_string"));
        // ix_client_expires belongs to the LLS schema and ix_instance_enterprise does not; the CLS
        // test shows the reverse.
        assertTrue(indexExists(dataSource, "gls_client", "ix_client_expires"));
        assertFalse(indexExists(dataSource, "gls_server_instance", "ix_instance_enterprise"));
        assertTrue(ConnectionChecker.canConnect(dataSource, "jdbc:h2:mem:lls"));

        try (Connection connection = dataSource.getConnection()) {
            // Rolling back to tag 1.0 undoes the later changes: request_time and requested_string
            // are gone afterwards, while gls_feature_slice.used is present.
            new LiquibaseRollbackHandler(liquibase(connection))
                    .doRollback(ChangeSetExpression.create("tag:1.0"), LiquibaseTarget.LLS);
        }
        assertFalse(exists(dataSource, "gls_requests", "request_time"));
        assertFalse(exists(dataSource, "gls_feature_slice", "requested_string"));
        assertTrue(exists(dataSource, "gls_feature_slice", "used"));

        ConnectionChecker.updateSchema(dataSource, ConnectionType.LLS);
        assertTrue(exists(dataSource, "gls_requests", "request_time"));
        assertTrue(exists(dataSource, "gls_feature_slice", "requested_string"));
        try (Connection connection = dataSource.getConnection()) {
            // Once updateSchema has applied everything, a check-only run with no patch name
            // completes without throwing.
            new LiquibaseUpdatesHandler(liquibase(connection), null, false)
                    .doUpdate(LiquibaseTarget.LLS, false, LiquibaseUpdateAction.CHECK_UPDATE_REQUIRED);
        }
    }

    @Test
    void dataCenterSchemaTakesAndRollsBackAPatch() throws Exception {
        JdbcDataSource dataSource = h2("cls");
        ConnectionChecker.updateSchema(dataSource, ConnectionType.CLS);
        assertTrue(indexExists(dataSource, "gls_server_instance", "ix_instance_enterprise"));
        assertTrue(indexExists(dataSource, "gls_requests", "ix_requests_instance"));
        assertFalse(indexExists(dataSource, "gls_client", "ix_client_expires"));
        assertFalse(indexExists(dataSource, "gls_client", "ix_client_correlation"));

        String patch = "patch-client-correlation";
        try (Connection connection = dataSource.getConnection()) {
            // The second argument names a patch; running UPDATE with it adds
            // ix_client_correlation, which the plain CLS update left out.
            new LiquibaseUpdatesHandler(liquibase(connection), patch, false)
                    .doUpdate(LiquibaseTarget.CLS, false, LiquibaseUpdateAction.UPDATE);
        }
        assertTrue(indexExists(dataSource, "gls_client", "ix_client_correlation"));
        try (Connection connection = dataSource.getConnection()) {
            // Rolling back patch:<name> removes only that patch's index; the base index
            // ix_instance_enterprise stays.
            new LiquibaseRollbackHandler(liquibase(connection))
                    .doRollback(ChangeSetExpression.create("patch:" + patch), LiquibaseTarget.CLS);
        }
        assertFalse(indexExists(dataSource, "gls_client", "ix_client_correlation"));
        assertTrue(indexExists(dataSource, "gls_server_instance", "ix_instance_enterprise"));

        try (Connection connection = dataSource.getConnection()) {
            LiquibaseRollbackHandler handler = new LiquibaseRollbackHandler(liquibase(connection));
            // Rolling back a patch that is no longer applied throws LiquibaseOperationsException.
            assertThrows(LiquibaseOperationsException.class,
                    () -> handler.doRollback(ChangeSetExpression.create("patch:" + patch), LiquibaseTarget.CLS));
        }
        // DbParametersFactory reads the database kind from the URL: a postgresql URL is Postgres,
        // and an H2 URL does not use the abandoned timer.
        assertTrue(DbParametersFactory.fromUrl("jdbc:postgresql://localhost/gls").isPostgres());
        assertFalse(DbParametersFactory.fromUrl("jdbc:h2:mem:x").usesAbandonedTimer());
    }
}
