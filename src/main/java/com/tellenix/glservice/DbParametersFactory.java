package com.tellenix.glservice;

import com.tellenix.glservice.interfaces.persistence.DbParameters;

import java.sql.Connection;
import java.util.Locale;

/**
 * Tells the database kind from a JDBC URL.
 */
public final class DbParametersFactory {

    private DbParametersFactory() {
    }

    public static DbParameters fromUrl(String url) {
        // Locale.ROOT keeps the lowercasing independent of the default locale. A null URL matches
        // neither prefix, so it is reported as SQL Server.
        String lower = url == null ? "" : url.toLowerCase(Locale.ROOT);
        // The match is on the prefix only; for example "JDBC:H2:mem:x" gives H2.
        return new UrlDbParameters(lower.startsWith("jdbc:postgresql:"), lower.startsWith("jdbc:h2:"));
    }

    /**
     * The facts of a PostgreSQL, H2 or other (SQL Server) database: all run at READ COMMITTED; the pool closes
     * abandoned connections except on the embedded H2.
     */
    private static final class UrlDbParameters implements DbParameters {

        private final boolean postgres;
        private final boolean h2;

        UrlDbParameters(boolean postgres, boolean h2) {
            this.postgres = postgres;
            this.h2 = h2;
        }

        @Override
        public boolean isPostgres() {
            return postgres;
        }

        @Override
        public boolean isH2() {
            return h2;
        }

        @Override
        public int getDefaultTransactionIsolation() {
            return Connection.TRANSACTION_READ_COMMITTED;
        }

        @Override
        public boolean usesAbandonedTimer() {
            // Only the embedded H2 goes without the abandoned-connection timer.
            return !h2;
        }

        @Override
        public String toString() {
            return postgres ? "PostgreSQL" : h2 ? "H2" : "SQL Server";
        }
    }
}
