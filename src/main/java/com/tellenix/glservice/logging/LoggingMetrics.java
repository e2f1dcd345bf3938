package com.tellenix.glservice.logging;

import com.tellenix.glservice.MetricsUtil;

/**
 * Holds the metrics utility of the logging support.
 */
public final class LoggingMetrics {

    /**
     * Volatile so a utility set on one thread is seen by others without locking.
     */
    private static volatile MetricsUtil metricsUtil;

    private LoggingMetrics() {
    }

    /**
     * A later call replaces the earlier utility.
     */
    public static void setMetricsUtil(MetricsUtil util) {
        metricsUtil = util;
    }
}
