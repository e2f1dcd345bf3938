/*
 * Wraps the EclipseLink dialect so that each transaction start adds one to a success counter or a
 * failure counter, and the failure is still thrown.
 */
package com.tellenix.glservice;

import java.sql.SQLException;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;

import org.springframework.orm.jpa.vendor.EclipseLinkJpaDialect;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionException;

/**
 * The EclipseLink dialect of the data-center server, counting the transactions it begins and those that fail to
 * begin.
 */
public class MetricsJpaDialect extends EclipseLinkJpaDialect {

    private final MetricsUtil metricsUtil;

    public MetricsJpaDialect(MetricsUtil metricsUtil) {
        this.metricsUtil = metricsUtil;
    }

    @Override
    public Object beginTransaction(EntityManager entityManager, TransactionDefinition definition)
            throws PersistenceException, SQLException, TransactionException {
        try {
            Object transactionData = super.beginTransaction(entityManager, definition);
            // The counter is only bumped after the start returns, so a failed start is never
            // counted as begun.
            metricsUtil.counter("gls.db.transactions").increment();
            return transactionData;
        } catch (PersistenceException | SQLException | TransactionException e) {
            metricsUtil.counter("gls.db.transactions.failed").increment();
            // The same exception is rethrown after counting, so callers see the failure unchanged.
            throw e;
        }
    }
}
