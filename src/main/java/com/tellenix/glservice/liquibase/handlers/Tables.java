package com.tellenix.glservice.liquibase.handlers;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Looks up table names through JDBC metadata and caches them.
 */
public class Tables {
    // Logger
    private static final Logger log = LoggerFactory.getLogger(Tables.class);

    /**
     * One static list is shared by every caller until flush() clears it.
     */
    private static List<String> tables = null;

    public static List<String> names(DatabaseMetaData meta) throws SQLException {
        // the table names are cached until flush() is called
        if (tables == null) {
            final String[] tableSpec = {"TABLE"};
            // Null catalog, schema and name patterns match everything. The type filter TABLE
            // leaves out views.
            ResultSet rs = meta.getTables(null, null, null, tableSpec);
            tables = new ArrayList<>();
            while (rs.next()) {
                tables.add(rs.getString("TABLE_NAME"));
            }
        }
        return tables;
    }

    public static List<String> names(JdbcTemplate jdbc) throws SQLException {
        if (tables == null) {
            try (Connection conn = jdbc.getDataSource().getConnection()) {
                DatabaseMetaData meta = conn.getMetaData();
                tables = names(meta);
            }
        }
        return tables;
    }

    /**
     * Clear the cached table names so the next lookup reloads them.
     */
    public static void flush() {
        tables = null;
    }

    /**
     * Db tables may or may not be part of the schema.
     * @param jdbc connected bean
     * @param table table(s) we'd like to find
     * @return true if they all exist
     */
    public static boolean exists(JdbcTemplate jdbc, final String... table) {
        try {
            tables = names(jdbc);
            for (String t: table) {
                // Names are matched ignoring case, since metadata may report them in another case,
                // as H2 does with upper case. With no names given this returns true.
                if (tables.stream().noneMatch(theTable -> theTable.equalsIgnoreCase(t))) {
                    return false;
                }
            }
            return true;
        } catch (SQLException e) {
            // A metadata failure is reported as false, the same as a missing table.
            log.error(e.getLocalizedMessage());
            return false;
        }
    }
}
