/*
 * Administrative operations on one Liquibase instance: listing and logging changesets, printing
 * checksums, tagging, releasing and reporting locks, snapshotting the default schema, generating
 * documentation and diffing the live database against a snapshot file. Changeset lists come from
 * ChangeSetDetails, filtered by a LiquibaseTarget. Checksums, snapshots and diffs are printed to
 * standard output, while lock reports and changeset logs go to the logger taken from the Liquibase
 * instance. doSnapshot changes the database's quoting strategy, and doDiff opens an offline
 * database; finally blocks restore the strategy and close that database even when the operation
 * throws.
 */
package com.tellenix.glservice.liquibase.handlers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import liquibase.CatalogAndSchema;
import liquibase.LabelExpression;
import liquibase.Liquibase;
import liquibase.database.Database;
import liquibase.database.ObjectQuotingStrategy;
import liquibase.diff.DiffGeneratorFactory;
import liquibase.diff.DiffResult;
import liquibase.diff.compare.CompareControl;
import liquibase.diff.output.DiffOutputControl;
import liquibase.diff.output.changelog.DiffToChangeLog;
import liquibase.exception.DatabaseException;
import liquibase.exception.LiquibaseException;
import liquibase.integration.commandline.CommandLineUtils;
import liquibase.lockservice.LockService;
import liquibase.lockservice.LockServiceFactory;
import liquibase.logging.Logger;
import liquibase.resource.ClassLoaderResourceAccessor;
import liquibase.resource.CompositeResourceAccessor;
import liquibase.resource.FileSystemResourceAccessor;
import liquibase.resource.ResourceAccessor;
import liquibase.serializer.SnapshotSerializerFactory;
import liquibase.serializer.core.xml.XMLChangeLogSerializer;
import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.SnapshotControl;
import liquibase.snapshot.SnapshotGeneratorFactory;

public class LiquibaseAdminHandler {

    private final Liquibase liquibase;
    private final Logger log;

    public LiquibaseAdminHandler(Liquibase liquibase) {
        this.liquibase = liquibase;
        // The handler logs through the Liquibase instance's own logger, so its messages land where
        // the library's do.
        log = liquibase.getLog();
    }

    /**
     * Prints an array of single-entry objects mapping id to checksum for installed, non-ignored
     * changesets. Two changesets "a" and "b" print "[", then {"a" : "x"}, a comma and a newline,
     * {"b" : "y"}, and finally a newline and "]".
     */
    public void doCalculateChecksums(LiquibaseTarget target) {
        List<ChangeSetDetails> details = ChangeSetDetails.createNonIgnoredInstalled(liquibase, target);

        System.out.println("[");
        // The separator starts empty, so the first entry gets no prefix and commas appear only
        // between entries. An empty list prints just "[" and "]".
        String separator = "";
        for (ChangeSetDetails changeSetDetails : details) {
            if (!separator.isEmpty()) {
                System.out.print(separator); // Print the separator before next checksum
            }

            System.out.print("{\"" + changeSetDetails.getId() + "\" : \"" + changeSetDetails.getCheckSum() + "\"}");
            separator = ",\n";
        }
        System.out.println("\n]");
    }

    public void doShowChangeSets(LiquibaseTarget target) {
        // Only the print and checksum paths use the non-ignored variants. getChangeSets and
        // doLogChangeSets use ChangeSetDetails.create.
        List<ChangeSetDetails> details = ChangeSetDetails.createNonIgnored(liquibase, target);
        ChangeSetDetails.print(details);
    }

    public List<ChangeSetDetails> getChangeSets(LiquibaseTarget target) {
        return ChangeSetDetails.create(liquibase, target);
    }

    public void doLogChangeSets(LiquibaseTarget target) {
        List<ChangeSetDetails> details = ChangeSetDetails.create(liquibase, target);
        ChangeSetDetails.log(details, log);
    }

    public void doAddTag(String tag) throws LiquibaseException {
        liquibase.tag(tag);
    }

    public void doReleaseLocks() throws LiquibaseException {
        // Forcibly releases the changelog lock for this database, whichever process took it, so it
        // should only be called when no update is running.
        LockService lockService = LockServiceFactory.getInstance().getLockService(liquibase.getDatabase());
        lockService.forceReleaseLock();
    }

    public void doShowLocks() throws LiquibaseException {
        try {
            // reportLocks writes to a PrintStream, so the report is captured in memory as UTF-8
            // and then logged as one message.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos, true, "utf-8");
            liquibase.reportLocks(ps);
            String data = new String(baos.toByteArray(), StandardCharsets.UTF_8);
            log.info("Locks: " + data);
        } catch (UnsupportedEncodingException ex) {
            // NOP
        }
    }

    public void doSnapshot() throws LiquibaseException {
        Database database = liquibase.getDatabase();

        SnapshotControl snapshotControl = new SnapshotControl(database);
        // Only the database's default schema is snapshotted.
        CatalogAndSchema[] schemas = new CatalogAndSchema[1];
        schemas[0]=database.getDefaultSchema();

        // The current strategy is saved so the finally block can restore it. The same Database
        // object is shared with the Liquibase instance, and later operations would otherwise keep
        // quoting every object.
        final ObjectQuotingStrategy originalQuotingStrategy = database.getObjectQuotingStrategy();
        database.setObjectQuotingStrategy(ObjectQuotingStrategy.QUOTE_ALL_OBJECTS);
        try {
            final DatabaseSnapshot snapshot = SnapshotGeneratorFactory.getInstance().createSnapshot(schemas, database, snapshotControl);

            // The snapshot is serialized as pretty-printed JSON.
            String result = SnapshotSerializerFactory.getInstance().getSerializer("json").serialize(snapshot, true);
            System.out.println(result);
        } finally {
            database.setObjectQuotingStrategy(originalQuotingStrategy);
        }
    }

    public void doDocumentation(String outputDirectory, LiquibaseTarget target) throws LiquibaseException {
        // Documentation covers every context of the target, with an empty label expression and no
        // explicit schemas.
        liquibase.generateDocumentation(outputDirectory, target.allContexts(), new LabelExpression(), new CatalogAndSchema[0]);
    }

    /**
     * Builds the offline URL for the snapshot. Only a database whose short name is "mssql" keeps
     * its own dialect; any other, for example "oracle", yields
     * "offline:postgresql?snapshot=/path/file".
     */
    private static String offlineUrl(Database db, String snapshotPath) {
        String dbName = db.getShortName();
        return dbName.equals("mssql")
                ? "offline:mssql?snapshot=" + snapshotPath 
                : "offline:postgresql?snapshot=" + snapshotPath;
    }

    public void doDiff(File snapshotFile) {
        // Fails fast, before any database object is created. The single-argument constructor marks
        // the exception with shouldFail true.
        if (!(snapshotFile.isFile() && snapshotFile.canRead())) {
            throw new LiquibaseOperationsException(snapshotFile.getPath() + " does not exist, or is not readable.");
        }
        Database db = liquibase.getDatabase();
        Database referenceDb = null;
        // The snapshot path can be resolved from the file system or from the classpath.
        ResourceAccessor resourceAccessor = new CompositeResourceAccessor(
                new FileSystemResourceAccessor(), new ClassLoaderResourceAccessor());
        try {
            // The offline database is created with an empty user name and password. It reuses the
            // live database's changelog and lock table names, so both sides name the tracking
            // tables the same way.
            referenceDb = CommandLineUtils.createDatabaseObject(
                    resourceAccessor, offlineUrl(db, snapshotFile.getAbsolutePath()), "", "", null, null,
                    null, false, false,
                    null, null, null, null, null,
                    db.getDatabaseChangeLogTableName(), db.getDatabaseChangeLogLockTableName()
            );

            // The live database is passed first, as the reference, and the snapshot-backed
            // database second, as the comparison.
            final DiffResult result = DiffGeneratorFactory.getInstance().compare(
                    db, referenceDb, new CompareControl());
            final DiffToChangeLog changeLog = new DiffToChangeLog(result,
                    new DiffOutputControl(false, false, false, null));
            changeLog.print(System.out, new XMLChangeLogSerializer());
        } catch (DatabaseException e) {
            throw new LiquibaseOperationsException("Failed to open snapshot", e);
        } catch (IOException | ParserConfigurationException | LiquibaseException e) {
            throw new LiquibaseOperationsException("Failed to diff snapshot", e);
        } finally {
            // referenceDb stays null if creation threw. Close errors are swallowed so they cannot
            // replace the exception already in flight.
            if (referenceDb != null) {
                try {
                    referenceDb.close();
                } catch (DatabaseException e) {
                    // Do not care
                }
            }
        }
    }
}
