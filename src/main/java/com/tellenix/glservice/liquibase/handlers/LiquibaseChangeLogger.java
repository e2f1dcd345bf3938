/*
 * Change-execution listener that logs changeset outcomes, failures, rollbacks and precondition
 * problems to a Liquibase Logger, severe for failures and fine for the rest. When a changeset has
 * failOnError set to false, it rewrites the changeset's precondition failure action to MARK_RAN
 * just before the changeset runs. If SQL logging is enabled, it also logs the SQL each changeset's
 * changes generate for the target database.
 */
package com.tellenix.glservice.liquibase.handlers;

import java.text.MessageFormat;

import liquibase.Scope;
import liquibase.change.Change;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.changelog.visitor.ChangeExecListener;
import liquibase.changelog.visitor.DefaultChangeExecListener;
import liquibase.database.Database;
import liquibase.exception.PreconditionErrorException;
import liquibase.exception.PreconditionFailedException;
import liquibase.logging.Logger;
import liquibase.precondition.core.PreconditionContainer;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.statement.SqlStatement;

public class LiquibaseChangeLogger extends DefaultChangeExecListener {
    private final Logger log;
    private final boolean logSQL;

    public LiquibaseChangeLogger() {
        // The default listener uses the scope's logger and has SQL logging switched off.
        this(Scope.getCurrentScope().getLog(LiquibaseChangeLogger.class), false, false);
    }

    public LiquibaseChangeLogger(Logger log, boolean logSQL, boolean verbose) {
        // No delegate listeners are registered with the base class.
        super(new ChangeExecListener[0]);

        this.logSQL = logSQL;
        this.log = log;
    }

    /**
     * The per-change notification before a change runs is ignored; only the changeset-level
     * overload below acts.
     */
    @Override
    public void willRun(Change change, ChangeSet changeSet, DatabaseChangeLog changeLog, Database database) {
        // NOP
    }

    @Override
    public void willRun(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database, ChangeSet.RunStatus runStatus) {
        // Boolean.FALSE.equals treats a null failOnError like true, so only an explicit false
        // changes anything. Because this runs before the changeset executes, a failing
        // precondition then marks the changeset as ran instead of stopping the run.
        if (Boolean.FALSE.equals(changeSet.getFailOnError())) {
            PreconditionContainer pc = changeSet.getPreconditions();
            if (pc != null) {
                pc.setOnFail("MARK_RAN");
            }
        }
        // The statements are generated a second time purely for logging. Each change can yield
        // several statements, and each statement several Sql objects, so each Sql object gets its
        // own log line.
        if (logSQL) {
            SqlGeneratorFactory sqlf = SqlGeneratorFactory.getInstance();
            for (Change change : changeSet.getChanges()) {
                for (SqlStatement s : change.generateStatements(database)) {
                    Sql[] sqls = sqlf.generateSql(s, database);
                    for (Sql sql : sqls) {
                        log.info("SQL: " + sql.toSql());
                    }
                }
            }
        }
    }

    @Override
    public void ran(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database, ChangeSet.ExecType execType) {
        // Only EXECUTED changesets are logged; other exec types, such as a changeset marked as
        // ran, produce no message.
        if (execType == ChangeSet.ExecType.EXECUTED) {
            String comment = changeSet.getComments();
            if (comment != null) {
                log.fine(MessageFormat.format("Database change executed: id={0} {1} \"{2}\".",
                        changeSet.getId(), changeSet.getContexts(), comment));
            } else {
                log.fine(MessageFormat.format("Database change executed: id={0} {1}.",
                        changeSet.getId(), changeSet.getContexts()));
            }
        }
    }

    /**
     * Called once per change. The message uses the enclosing changeset's id, contexts and comment,
     * so a changeset with three changes logs three identical lines.
     */
    @Override
    public void ran(Change change, ChangeSet changeSet, DatabaseChangeLog changeLog, Database database) {
        String comment = changeSet.getComments();
        if (comment != null) {
            log.fine(MessageFormat.format("[rollback] database change executed: id={0} {1} \"{2}\".",
                    changeSet.getId(), changeSet.getContexts(), comment));
        } else {
            log.fine(MessageFormat.format("[rollback] database change executed: id={0} {1}.",
                    changeSet.getId(), changeSet.getContexts()));
        }
    }
          
    /**
     * The comment is quoted in the message only when present. The failure text comes from the
     * exception's localized message.
     */
    @Override
    public void runFailed(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database, Exception e) {
        String comment = changeSet.getComments();
        if (comment != null) {
            log.severe(MessageFormat.format("Database change failed: id={0} \"{1}\". Failure = {2}",
                    changeSet.getId(), comment, e.getLocalizedMessage()));
        } else {
            log.severe(MessageFormat.format("Database change failed: id={0}. Failure = {1}",
                    changeSet.getId(), e.getLocalizedMessage()));
        }
    }

    @Override
    public void rollbackFailed(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database, Exception exception) {
        // Only the exception text is logged; the changeset id is not included.
        log.severe("Rollback failed: " + exception.getLocalizedMessage());
    }

    @Override
    public void rolledBack(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database) {
        log.fine("Rolled back: " + changeSet.getId());
    }

    @Override
    public void preconditionFailed(PreconditionFailedException error, PreconditionContainer.FailOption onFail) {
        log.fine("Precondition failed: " + error.getLocalizedMessage());
    }

    @Override
    public void preconditionErrored(PreconditionErrorException error, PreconditionContainer.ErrorOption onError) {
        log.fine("Precondition errored: " + error.getLocalizedMessage());
    }
}
