/*
 * Checks pooled database connections with the JDBC driver's own isValid check and counts the
 * connections found broken in a metrics counter.
 */
package com.tellenix.glservice.persistence;

import com.tellenix.glservice.MetricsUtil;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.tomcat.jdbc.pool.Validator;

/**
 * Validates the pool's connections with the driver's own check and counts those found broken.
 */
public class MetricsPoolValidator implements Validator {

    private static final int TIMEOUT_SECONDS = 5;

    private final MetricsUtil metricsUtil;

    public MetricsPoolValidator(MetricsUtil metricsUtil) {
        this.metricsUtil = metricsUtil;
    }

    @Override
    public boolean validate(Connection connection, int validateAction) {
        boolean valid;
        try {
            // isValid waits at most this many seconds. A driver SQLException counts as invalid, so
            // it also raises the counter.
            valid = connection.isValid(TIMEOUT_SECONDS);
        } catch (SQLException e) {
            valid = false;
        }
        if (!valid) {
            metricsUtil.counter("gls.db.pool.invalid").increment();
        }
        return valid;
    }
}
