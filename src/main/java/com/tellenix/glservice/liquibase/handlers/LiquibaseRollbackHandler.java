/*
 * Rolls the schema back, or renders the rollback SQL into the log without running it, for a
 * ChangeSetExpression applied to a LiquibaseTarget. Each selection kind maps to one Liquibase
 * rollback overload: by tag, by date, or by a count that is given directly or computed by
 * ChangeSetDetails from an ordinal or an id. A patch selection rolls back exactly one changeset,
 * using the patch value as the only context. Other kinds get their contexts from contextsToApply.
 * The constructor installs a LiquibaseChangeLogger on the shared Liquibase instance, replacing any
 * listener set before.
 */
package com.tellenix.glservice.liquibase.handlers;

import java.io.StringWriter;
import java.util.Date;

import liquibase.Contexts;
import liquibase.Liquibase;
import liquibase.exception.LiquibaseException;
import liquibase.logging.Logger;

public class LiquibaseRollbackHandler {
    private final Liquibase liquibase;
    private final Logger log;
    /**
     * When null, the target's update contexts are used.
     */
    private final String customContext;

    public LiquibaseRollbackHandler(Liquibase liquibase) {
        this(liquibase, null);
    }

    public LiquibaseRollbackHandler(Liquibase liquibase, String customContext) {
        this.liquibase = liquibase;
        this.log = liquibase.getLog();
        this.customContext = customContext;

        liquibase.setChangeExecListener(new LiquibaseChangeLogger());
    }

    private Contexts contextsToApply(LiquibaseTarget target) {
        return contextsToApply(target, false);
    }

    /**
     * firstRun wins over customContext. For LLS, firstRun gives baseline, baseline-lls, update and
     * update-lls. Otherwise a customContext "x" gives just "x", and with none the result is update
     * and update-lls.
     */
    private Contexts contextsToApply(LiquibaseTarget target, boolean firstRun) {
        if (firstRun) {
            return target.allContexts();
        }
        if (customContext != null) {
            return new Contexts(customContext);
        }
        return target.updateContexts();
    }

    /**
     * Writes the rollback SQL Liquibase produces for the changesets an update would apply into a
     * string and logs it; nothing is executed.
     */
    public void doFutureRollbackSQL(LiquibaseTarget liquibaseTarget, boolean firstRun) throws LiquibaseException {
        StringWriter sw = new StringWriter();
        Contexts contexts = contextsToApply(liquibaseTarget, firstRun);
        liquibase.futureRollbackSQL(contexts, liquibaseTarget.labels(), sw);
        LogHelpers.logSql(log, sw);
    }

    public void doRollback(ChangeSetExpression rollbackExpression, LiquibaseTarget target) throws LiquibaseException {
        // A null expression raises LiquibaseOperationsException, while NOT_SPECIFIED raises
        // IllegalArgumentException, so callers see two different exception types.
        if (rollbackExpression == null) {
            throw new LiquibaseOperationsException("A rollback expression is required.");
        }
        switch (rollbackExpression.getChangeSetSelection()) {
            case NOT_SPECIFIED:
                throw new IllegalArgumentException("A tag, date or count value is expected for rollback.");
            case TO_TAG:
                String tag = rollbackExpression.getSelectionValue();
                // The tag is checked before rolling back, so an unknown tag fails with its name in
                // the message.
                if (!liquibase.tagExists(tag)) {
                    throw new LiquibaseException("Specified rollback tag is unknown: " + tag);
                }
                liquibase.rollback(tag, contextsToApply(target), target.labels());
                break;
            case TO_DATE:
                Date rollbackDate = rollbackExpression.getSelectionValue(Date.class);
                liquibase.rollback(rollbackDate, contextsToApply(target), target.labels());
                break;
            case BY_COUNT:
                int rollbackCount = rollbackExpression.getSelectionValue(Integer.class);
                liquibase.rollback(rollbackCount, contextsToApply(target), target.labels());
                break;
            case TO_ORDINAL:
                int ordinal = rollbackExpression.getSelectionValue(Integer.class);
                // ChangeSetDetails turns the ordinal into a number of changesets to undo.
                // rollbackCount, declared in the BY_COUNT case, is in scope for the whole switch,
                // so it is assigned here; moving cases needs care.
                rollbackCount = ChangeSetDetails.ordinalToRollbackCount(liquibase, ordinal, target);
                liquibase.rollback(rollbackCount, contextsToApply(target), target.labels());
                break;
            case TO_ID:
                rollbackCount = ChangeSetDetails.idToRollbackCount(liquibase, rollbackExpression.getSelectionValue(), target);
                // A count of zero means the id is already the newest changeset, and that is
                // treated as an error rather than a silent no-op.
                if (rollbackCount == 0) {
                    throw new LiquibaseException("Rollback is not necessary - \"" + rollbackExpression.getSelectionValue()
                            + "\" is the latest changeset");
                }
                liquibase.rollback(rollbackCount, contextsToApply(target), target.labels());
                break;
            case TO_PATCH:
                // Looks up the patch changeset, then rolls back exactly one changeset with the
                // patch value as the only context. customContext and the target's contexts are
                // ignored here.
                ChangeSetDetails.findPatch(liquibase, rollbackExpression.getSelectionValue());
                liquibase.rollback(1, new Contexts(rollbackExpression.getSelectionValue()), target.labels());
                break;
        }
        // Every case either breaks or throws, so this success message appears only after a
        // rollback call has returned.
        log.info("Schema rolled back successfully");
    }

    /**
     * Uses the same dispatch as doRollback, but calls the Writer overloads, so the SQL is logged
     * and not run. No success message is logged.
     */
    public void doRollbackSQL(ChangeSetExpression rollbackExpression, LiquibaseTarget target) throws LiquibaseException {
        if (rollbackExpression == null) {
            throw new LiquibaseOperationsException("A rollback expression is required.");
        }
        switch (rollbackExpression.getChangeSetSelection()) {
            case NOT_SPECIFIED:
                throw new IllegalArgumentException("A tag, date or count value is expected for rollback.");
            case TO_TAG:
                String tag = rollbackExpression.getSelectionValue();
                if (!liquibase.tagExists(tag)) {
                    throw new LiquibaseException("Specified rollback tag is unknown: " + tag);
                }
                // sw is declared in this case and reused by later cases. Each case assigns a fresh
                // writer, so no SQL from one call leaks into another.
                StringWriter sw = new StringWriter();
                liquibase.rollback(tag, contextsToApply(target), target.labels(), sw);
                LogHelpers.logSql(log, sw);
                break;
            case TO_DATE:
                Date rollbackDate = rollbackExpression.getSelectionValue(Date.class);
                sw = new StringWriter();
                liquibase.rollback(rollbackDate, contextsToApply(target), target.labels(), sw);
                LogHelpers.logSql(log, sw);
                break;
            case BY_COUNT:
                int rollbackCount = rollbackExpression.getSelectionValue(Integer.class);
                sw = new StringWriter();
                liquibase.rollback(rollbackCount, contextsToApply(target), target.labels(), sw);
                LogHelpers.logSql(log, sw);
                break;
            case TO_ORDINAL:
                int ordinal = rollbackExpression.getSelectionValue(Integer.class);
                rollbackCount = ChangeSetDetails.ordinalToRollbackCount(liquibase, ordinal, target);
                sw = new StringWriter();
                liquibase.rollback(rollbackCount, contextsToApply(target), target.labels(), sw);
                LogHelpers.logSql(log, sw);
                break;
            case TO_ID:
                rollbackCount = ChangeSetDetails.idToRollbackCount(liquibase, rollbackExpression.getSelectionValue(), target);
                if (rollbackCount == 0) {
                    throw new LiquibaseException("Rollback is not necessary - \"" + rollbackExpression.getSelectionValue()
                            + "\" is the latest changeset");
                }
                sw = new StringWriter();
                liquibase.rollback(rollbackCount, contextsToApply(target), target.labels(), sw);
                LogHelpers.logSql(log, sw);
                break;
            case TO_PATCH:
                ChangeSetDetails details = ChangeSetDetails.findPatch(liquibase, rollbackExpression.getSelectionValue());
                // Unlike doRollback, this path logs the patch details it found before rendering
                // the SQL.
                log.info("Rolling back oatch changeset: " + details);
                sw = new StringWriter();
                liquibase.rollback(1, new Contexts(rollbackExpression.getSelectionValue()), target.labels(), sw);
                LogHelpers.logSql(log, sw);
                break;
        }
    }
}
