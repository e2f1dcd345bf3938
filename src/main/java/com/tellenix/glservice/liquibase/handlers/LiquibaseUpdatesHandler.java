package com.tellenix.glservice.liquibase.handlers;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import liquibase.Contexts;
import liquibase.LabelExpression;
import liquibase.Liquibase;
import liquibase.Scope;
import liquibase.changelog.RanChangeSet;
import liquibase.database.Database;
import liquibase.exception.DatabaseException;
import liquibase.exception.LiquibaseException;
import liquibase.executor.Executor;
import liquibase.executor.ExecutorService;
import liquibase.logging.Logger;
import liquibase.statement.core.CreateDatabaseChangeLogLockTableStatement;

/**
 * Handles Updating, Patching Liquibase
 */
public class LiquibaseUpdatesHandler {
    // Interface to Liquibase
    private final Liquibase liquibase;

    // Liquibase logger
    private final Logger log;

    // The user passed custom context from cli
    private final String customContext;

    // config setting, defines whether to print details of schema-compatibility / cross-check
    private final boolean verbose;

    /**
     * create an instance
     *
     * @param liquibase     interface to Liquibase
     * @param customContext The user passed custom context from cli
     * @param verbose       config setting, defines whether to print details of schema-compatibility / cross-check
     */
    public LiquibaseUpdatesHandler(Liquibase liquibase, String customContext,  boolean verbose) {
        this.liquibase = liquibase;
        this.log = liquibase.getLog();
        this.customContext = customContext;
        this.verbose = verbose;
    }

    /**
     * Decide which contexts should be applied
     *
     * @param target   the subject database
     * @param firstRun is this a new database setup?
     * @return contexts
     */
    private Contexts contextsToApply(LiquibaseTarget target, boolean firstRun) {
        // A new database gets every context so the whole schema is built. The CLI custom context
        // replaces the update contexts only on later runs.
        if (firstRun) {
            return target.allContexts();
        } else if (customContext != null) {
            return new Contexts(customContext);
        } else {
            return target.updateContexts();
        }
    }

    /**
     * Show SQL that would be run (if any)
     *
     * @param target   the subject database
     * @param firstRun is this a new database setup?
     * @param force "force" switch passed from CLI = unconditionally apply data-continuity changes
     * @throws LiquibaseException indicates failure
     */
    public void doPreview(LiquibaseTarget target, boolean firstRun, boolean force) throws LiquibaseException {
        log.info("Generating preview of update");
        final Contexts contexts = contextsToApply(target, firstRun);

        // If running in default context, test for data-continuity changes and skip if required
        final boolean skipDefaultUpdate = customContext == null &&
                ChangeSetDetails.schemaIsCompatible(liquibase, target, verbose, force);
        // When the compatibility check returns true, nothing is previewed or printed. A custom
        // context never runs the check.
        if (skipDefaultUpdate) {
            return;
        }

        // Passing a writer makes Liquibase write the SQL instead of executing it. An IOException
        // from closing the writer is rethrown as a LiquibaseOperationsException.
        try (SqlLogWriter writer = new SqlLogWriter()) {
            liquibase.update(contexts, target.labels(), writer);
            System.out.println();
            System.out.println(LogHelpers.filter(writer.stringContents()));
        } catch (IOException e) {
            throw new LiquibaseOperationsException("Preview log capture failed", e);
        }
    }

    /**
     * install the schema into the subject database
     *
     * @param target   the subject database
     * @param firstRun is this a new database setup?
     * @throws LiquibaseException indicates failure
     */
    public void doInstall(LiquibaseTarget target, boolean firstRun) throws LiquibaseException {
        // doUpdate calls this only with firstRun true. A direct call on an existing schema is
        // refused.
        if (!firstRun) {
            throw new LiquibaseOperationsException("Schema already present - cannot do a full install.");
        }

        // No check for data-continuity changes to be skipped
        final Contexts contexts = target.allContexts();
        // Every context is applied here, with no compatibility check, unlike doUpdate.
        liquibase.update(contexts, target.labels());
        log.info("Schema installed successfully");
    }

    /**
     * update subject database
     *
     * @param target   the subject database
     * @param firstRun is this a new database setup?
     * @param action   action specifying whether to check, force or plain update
     * @throws LiquibaseException indicates failure
     */
    public void doUpdate(LiquibaseTarget target, boolean firstRun, LiquibaseUpdateAction action) throws LiquibaseException {
        // On a new database the action is ignored, so CHECK_UPDATE_REQUIRED and FORCE_UPDATE still
        // install everything.
        if (firstRun) {
            log.info("First run detected - will perform an install instead.");
            doInstall(target, true);
            return;
        }

        // Check mode only compares the schema and applies nothing.
        if (action == LiquibaseUpdateAction.CHECK_UPDATE_REQUIRED) {
            // check for pending data-continuity changes
            ChangeSetDetails.ensureSameSchema(liquibase, target);
            return;
        }
        // If running in default context, test for data-continuity changes and abort if required
        final boolean updateFatal = customContext == null &&
                ChangeSetDetails.schemaIsCompatible(liquibase, target, verbose, action == LiquibaseUpdateAction.FORCE_UPDATE);
        // Only FORCE_UPDATE passes true as the force flag. A true result from the check stops the
        // update before anything runs.
        if (updateFatal) {
            throw new LiquibaseOperationsException("Not safe to perform update - incompatible schema.", false);
        }

        // firstRun is false here, so this picks the custom context or the target's update
        // contexts.
        final Contexts contexts = contextsToApply(target, false);
        liquibase.update(contexts, target.labels());
        log.info("Schema updated successfully");
    }

    /**
     * @param target  The subject database
     */
    public void doBaseline(LiquibaseTarget target)  {
        // Ensure the lock table exists before we try and use it to baseline.
        try {
            // The commit keeps the created lock table before the sync tries to take its lock. A
            // failure here is ignored, so a real lock problem shows up later in changeLogSync.
            Database db = this.liquibase.getDatabase();
            Executor executor = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", db);
            executor.comment("Create Database Lock Table");
            executor.execute(new CreateDatabaseChangeLogLockTableStatement());
            db.commit();
        } catch (LiquibaseException ex) {
            // The lock table probably already exists.
        }
        try {
            // changeLogSync records the baseline changesets as run without executing their SQL. An
            // empty LabelExpression applies no label filter.
            liquibase.changeLogSync(target.baselineContexts(), new LabelExpression());
        } catch (LiquibaseException e) {
            log.severe(e.getLocalizedMessage());
            throw new LiquibaseOperationsException("baseline operation failed", e);
        }
    }

    /**
     * execute a baseline operation in the subject database
     *
     * @param target the subject database
     */
    public void toBaseline(LiquibaseTarget target) {
        // Ensure the lock table exists before we try and use it to baseline.
        try {
            Database db = this.liquibase.getDatabase();
            Executor executor = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", db);
            executor.comment("Create Database Lock Table");
            executor.execute(new CreateDatabaseChangeLogLockTableStatement());
            db.commit();
        } catch (LiquibaseException ex) {
            // The lock table probably already exists.
        }
        // Unlike doBaseline, this executes the baseline changesets, filtered by the target's
        // labels, rather than only recording them.
        try {
            // apply the changesets in the baseline contexts
            liquibase.update(target.baselineContexts(), target.labels());
        } catch (LiquibaseException e) {
            log.severe(e.getLocalizedMessage());
            throw new LiquibaseOperationsException("baseline operation failed", e);
        }
    }

    /**
     * return a count of pending changesets up to a tag, including the tagged one
     *
     * @param pending pending changesets in the database
     * @param tag     the tag to search for
     * @return count
     */
    private int tagToCount(List<ChangeSetDetails> pending, String tag) {
        // The result is a 1-based count. A tag on the third pending changeset gives 3, so
        // update(3) applies it and the two before it. The first match wins.
        for (int i = 0; i < pending.size(); i++) {
            ChangeSetDetails details = pending.get(i);
            Optional<String> detailTag = details.getTag();
            if (detailTag.isPresent() && tag.equals(detailTag.get())) {
                return i + 1;
            }
        }
        // An unknown tag throws rather than returning 0, so nothing is applied.
        throw new LiquibaseOperationsException("Tag '" + tag + "' was not found in pending changes");
    }

    /**
     * return a count of pending changesets up to an ID, including the identified one
     *
     * @param pending pending changesets in the database
     * @param id      the ID to search for
     * @return count
     */
    private int idToCount(List<ChangeSetDetails> pending, String id) {
        for (int i = 0; i < pending.size(); i++) {
            ChangeSetDetails details = pending.get(i);
            // IDs are compared case-sensitively, and the first pending changeset with that ID ends
            // the count.
            if (details.getId().equals(id)) {
                return i + 1;
            }
        }
        throw new LiquibaseOperationsException("ID '" + id + "' was not found in pending changes");
    }

    /**
     * return JSON representing pending changesets
     *
     * @param target the subject database
     */
    public void doPendingJSON(LiquibaseTarget target) {
        try {
            List<ChangeSetDetails> pending = liquibase.listUnrunChangeSets(target.updateContexts(), target.labels(), true).stream().
                    map(ChangeSetDetails::new).
                    collect(Collectors.toList());
            ChangeSetDetails.print(pending);
        } catch (LiquibaseException e) {
            throw new LiquibaseOperationsException("Failed to generate pending JSON", e);
        }
    }

    /**
     * Preview SQL needed to bring schema compatible with a particular change-set
     *
     * @param target     the subject database
     * @param expression the expression identifying the change-set target
     */
    public void doPartialPreview(LiquibaseTarget target, ChangeSetExpression expression, boolean firstRun) {
        // Counts are positions among unrun changesets, so a database with no baseline cannot be
        // previewed.
        if (expression == null) {
            throw new LiquibaseOperationsException("An update expression is required.");
        }
        if (firstRun) {
            throw  new LiquibaseOperationsException("Unable to preview without a baseline");
        }

        List<ChangeSetDetails> pending;
        try {
            pending = liquibase.listUnrunChangeSets(target.updateContexts(), target.labels(), true).stream().
                    map(ChangeSetDetails::new).
                    collect(Collectors.toList());
        } catch (LiquibaseException e) {
            throw new LiquibaseOperationsException("crosscheck failure", e);
        }

        try {
            switch (expression.getChangeSetSelection()) {
                case TO_ID: {
                    String id = expression.getSelectionValue();
                    int count = idToCount(pending, id);
                    StringWriter sw = new StringWriter();
                    // With a writer this only generates the SQL for the first count changesets.
                    // TO_ID prints it to stdout, while the other cases log it through
                    // LogHelpers.logSql.
                    liquibase.update(count, target.allContexts(), target.labels(), sw);
                    System.out.println();
                    System.out.println(LogHelpers.filter(sw.toString()));
                    break;
                }
                case TO_TAG: {
                    String tag = expression.getSelectionValue();
                    int count = tagToCount(pending, tag);
                    StringWriter sw = new StringWriter();
                    liquibase.update(count, target.allContexts(), target.labels(), sw);
                    LogHelpers.logSql(log, sw);
                    break;
                }
                case TO_DATE: {
                    // A date has no position in the pending list, so it cannot be turned into a
                    // count.
                    throw new LiquibaseOperationsException("Partial update to date makes no sense.");
                }
                case BY_COUNT:
                case TO_ORDINAL: {
                    // BY_COUNT and TO_ORDINAL both use the value as the count. For example, 5
                    // previews the first five pending changesets, and pending.size() previews them
                    // all.
                    int count = expression.getSelectionValue(Integer.class);
                    if (count > pending.size()) {
                        throw new LiquibaseOperationsException("Count is greater than available changesets: " + count);
                    }
                    StringWriter sw = new StringWriter();
                    liquibase.update(count, target.allContexts(), target.labels(), sw);
                    LogHelpers.logSql(log, sw);
                    break;
                }
                case TO_PATCH: {
                    // This IllegalArgumentException is not a LiquibaseException, so it passes the
                    // catch below unwrapped.
                    throw new IllegalArgumentException("Can't combine patch with partial update");
                }
                default: {
                    throw new UnsupportedOperationException("Can't do partial update with " + expression.getChangeSetSelection());
                }
            }
        } catch (LiquibaseException e) {
            throw new LiquibaseOperationsException("Preview of partial update failed", e);
        }
        log.info("Schema previewed successfully");
    }

    /**
     * Make a schema compatible with a particular change-set and then update
     *
     * @param target     the subject database
     * @param expression the expression identifying the change-set target
     * @param firstRun database start stage
     * @param applyBaseline apply baseline option
     */
    public void doPartialUpdate(LiquibaseTarget target, ChangeSetExpression expression, boolean firstRun, boolean applyBaseline) throws DatabaseException {
        if (expression == null) {
            throw new LiquibaseOperationsException("An update expression is required.");
        }
        // Pending changesets can be counted only after a baseline, so a new database needs
        // applyBaseline to go on.
        if (firstRun) {
            if  (!applyBaseline) {
                throw new LiquibaseOperationsException("Unable to update without a baseline");
            }
            log.info("Applying baseline changesets before partial update operation.");
            toBaseline(target);
            log.info("Baseline applied");
        }
        // Both calls also set changelog parameters (lastChangeSetId, isPrePartitionsRelease). They
        // have to run before the update below so the changelog sees the values.
        log.info("Last changeset: " + getLastRanChangeSet());
        log.info("Is pre-partition release? " + isPrePartitionsRelease());

        List<ChangeSetDetails> pending;
        try {
            // This is listed after any baseline is applied, so baseline changesets that have
            // already run are not counted.
            pending = liquibase.listUnrunChangeSets(target.updateContexts(), target.labels(), true).stream().
                    map(ChangeSetDetails::new).
                    collect(Collectors.toList());
        } catch (LiquibaseException e) {
            throw new LiquibaseOperationsException("crosscheck failure", e);
        }

        try {
            switch (expression.getChangeSetSelection()) {
                case TO_ID: {
                    String id = expression.getSelectionValue();
                    int count = idToCount(pending, id);
                    // Same count rules as the preview, but here the changesets are executed.
                    liquibase.update(count, target.allContexts(), target.labels());
                    break;
                }
                case TO_TAG: {
                    String tag = expression.getSelectionValue();
                    int count = tagToCount(pending, tag);
                    liquibase.update(count, target.allContexts(), target.labels());
                    break;
                }
                case TO_DATE: {
                    throw new LiquibaseOperationsException("Partial update to date makes no sense.");
                }
                case BY_COUNT:
                case TO_ORDINAL: {
                    int count = expression.getSelectionValue(Integer.class);
                    if (count > pending.size()) {
                        throw new LiquibaseOperationsException("Count is greater than available changesets: " + count);
                    }
                    liquibase.update(count, target.allContexts(), target.labels());

                    break;
                }
                case TO_PATCH: {
                    throw new IllegalArgumentException("Can't combine patch with partial update");
                }
                default: {
                    throw new UnsupportedOperationException("Can't do partial update with " + expression.getChangeSetSelection());
                }
            }
        } catch (LiquibaseException e) {
            throw new LiquibaseOperationsException("Partial update failed", e);
        }
        log.info("Schema updated successfully");
    }

    /**
     * Find the last applied change set.
     *
     * @return the last changeset applied to the database, if any
     */
    private Optional<RanChangeSet> getLastRanChangeSet() throws DatabaseException {
        List<RanChangeSet> ranChangeSets = liquibase.getDatabase().getRanChangeSetList();
        // The latest changeset is chosen by execution date. With no ran changesets the Optional is
        // empty and lastChangeSetId is left unset.
        Optional<RanChangeSet> lastChangeSet = ranChangeSets.stream().max(Comparator.comparing(RanChangeSet::getDateExecuted));

        lastChangeSet.ifPresent(ranChangeSet -> liquibase.getChangeLogParameters().set("lastChangeSetId", ranChangeSet.getId()));

        return lastChangeSet;
    }

    /**
     * Determine if this is a pre partition release.
     * We can detect that the partitions have been used by checking for the presence of the first partition-related ChangeSet.
     *
     * @return true if first partition changeset has not been applied, otherwise false
     */
    private boolean isPrePartitionsRelease() throws DatabaseException {
        // Either ID marks the partitions change: the generic one or the postgresql variant.
        String firstPartitionsChangeSetId = "Add requestedString to gls_feature_slice";
        String firstPartitionsChangeSetIdPostgres = "Add requestedString to gls_feature_slice (postgresql)";
        boolean isPrePartitionsRelease = true;

        for (RanChangeSet ranChangeSet : liquibase.getDatabase().getRanChangeSetList()) {
            if (ranChangeSet.getId().equals(firstPartitionsChangeSetId) || ranChangeSet.getId().equals(firstPartitionsChangeSetIdPostgres)) {
                isPrePartitionsRelease = false;
            }
        }

        // This is stored as a Boolean changelog parameter, true when neither ID has been run.
        liquibase.getChangeLogParameters().set("isPrePartitionsRelease", isPrePartitionsRelease);

        return isPrePartitionsRelease;
    }
}
