/*
 * Captures one Liquibase changeset as an immutable, JSON-printable record. It can be built from a
 * changeset status, from a parsed changelog entry, or from a row of the databasechangelog table.
 * Static factories gather lists of these from the Liquibase status API, from the changelog, or
 * from a direct SQL query, and the schema-comparison and rollback-count helpers work on those
 * lists. Each construction takes the next value of a shared static counter as its ordinal. Every
 * list-building factory resets the counter to zero in its finally block, so ordinals number
 * entries from 1 within one list.
 */
package com.tellenix.glservice.liquibase.handlers;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.google.common.collect.Sets;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import liquibase.ContextExpression;
import liquibase.Contexts;
import liquibase.LabelExpression;
import liquibase.Liquibase;
import liquibase.change.Change;
import liquibase.change.core.TagDatabaseChange;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.ChangeSetStatus;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.changelog.RanChangeSet;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.LiquibaseException;
import liquibase.logging.Logger;

@SuppressWarnings("LL_INCONSISTENT_SYNC")
@JsonInclude(JsonInclude.Include.NON_ABSENT)
public class ChangeSetDetails {
    /**
     * Changeset id that canDoUpdateRollbackUpdate looks for among the previously ran changesets.
     */
    private static final String FIRST_CHANGESET_IN_DB_CHANGELOG_1_2_XML = "gls_requests table";
    /**
     * Incremented by every constructor through the ordinal initializer below; the factories set it
     * back to 0 once a list is built, so the next list starts again at 1.
     */
    private static int ordinalCounter = 0;
    @JsonProperty
    private final int ordinal = ++ordinalCounter;
    @JsonProperty
    private final String id;
    @JsonProperty
    private final Date dateExecuted;
    @JsonProperty
    private final Set<String> contexts;
    @JsonProperty
    private final Set<String> labels;
    @JsonProperty
    private final ChangeSet.ExecType execType;
    @JsonProperty
    private final String tag;
    /**
     * Serialized only when true, since NON_DEFAULT drops the boolean default false.
     */
    @JsonProperty @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    private final boolean ignored;
    @JsonProperty
    private final String author;
    @JsonProperty @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    private final String checkSum;

    /**
     * Builds from a status returned by Liquibase; a status with no ran-changeset record gets
     * SKIPPED as its exec type, and the tag comes from the first TagDatabaseChange among the
     * changes, or null if there is none.
     */
    public ChangeSetDetails(ChangeSetStatus cStatus) {
        this.id = cStatus.getChangeSet().getId();
        this.dateExecuted = cStatus.getDateLastExecuted();
        this.contexts = cStatus.getChangeSet().getContexts().getContexts();
        // Labels may be absent at two levels (no label expression, or an expression whose set is
        // null); both become an empty set so hasLabel never meets null.
        this.labels = cStatus.getChangeSet().getLabels() != null ? nullToEmpty(cStatus.getChangeSet().getLabels().getLabels()) : Collections.emptySet();
        final RanChangeSet rcs = cStatus.getRanChangeSet();
        this.execType = (rcs != null ? rcs.getExecType() : ChangeSet.ExecType.SKIPPED);
        final Optional<Change> match = cStatus.getChangeSet().getChanges().stream()
                        .filter(TagDatabaseChange.class::isInstance)
                        .findFirst();
        this.tag = match.map(change -> (((TagDatabaseChange) change).getTag())).orElse(null);
        this.ignored = cStatus.getChangeSet().isIgnore();
        this.author = cStatus.getChangeSet().getAuthor();
        // The checksum is computed from the changeset content, not read from the database.
        this.checkSum = cStatus.getChangeSet().generateCheckSum().toString();
    }

    /**
     * Null becomes the immutable empty set, so callers of getLabels always get a set.
     */
    private Set<String> nullToEmpty(Set<String> set) {
        return set == null ? Collections.emptySet() : set;
    }

    /**
     * Builds from a changelog entry that may never have run, so execution date and exec type stay
     * null and are left out of JSON by the class-level NON_ABSENT rule.
     */
    public ChangeSetDetails(ChangeSet changeSet) {
        this.id = changeSet.getId();
        this.dateExecuted = null;
        this.contexts = changeSet.getContexts().getContexts();
        this.labels = changeSet.getLabels() != null ? nullToEmpty(changeSet.getLabels().getLabels()) : Collections.emptySet();
        this.execType = null;
        final Optional<Change> match = changeSet.getChanges().stream()
                .filter(TagDatabaseChange.class::isInstance)
                .findFirst();
        this.tag = match.map(change -> (((TagDatabaseChange) change).getTag())).orElse(null);
        this.ignored = changeSet.isIgnore();
        this.author = changeSet.getAuthor();
        this.checkSum = changeSet.generateCheckSum().toString();
    }

    /**
     * Builds from a databasechangelog row; that row has no ignore flag, so ignored is always
     * false, and the checksum is the stored MD5SUM text.
     */
    public ChangeSetDetails(ChangeSetRow row) {
        this.id = row.ID;
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateExecutedValue;
        try {
            // A date text not in the yyyy-MM-dd HH:mm:ss layout leaves dateExecuted null instead
            // of failing the whole row.
            dateExecutedValue = df.parse(row.dateExecuted);
        } catch (ParseException e) {
            dateExecutedValue = null;
        }
        this.dateExecuted = dateExecutedValue;
        // Contexts and labels text is never null here, because ChangeSetRow turns null columns
        // into empty strings.
        final ContextExpression contextExpr = new ContextExpression(row.contexts);
        this.contexts = contextExpr.getContexts();
        final LabelExpression labelExpr = new LabelExpression(row.labels);
        this.labels = nullToEmpty(labelExpr.getLabels());
        // An EXECTYPE text naming no ExecType constant makes valueOf throw
        // IllegalArgumentException, which createAllInstalled does not catch.
        this.execType = ChangeSet.ExecType.valueOf(row.execType);
        this.tag = row.tag;
        this.ignored = false;
        this.author = row.author;
        this.checkSum = row.md5sum;
    }

    public boolean isTag() { return this.tag != null; }

    public static int getOrdinalCounter() {
        return ordinalCounter;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public String getId() {
        return id;
    }

    public Date getDateExecuted() {
        return dateExecuted;
    }

    public Set<String> getContexts() {
        return contexts;
    }
    public Set<String> getLabels() {
        return labels;
    }

    public String getAuthor() {
        return author;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public ChangeSet.ExecType getExecType() {
        return execType;
    }

    /**
     * Reads the changelog table directly in execution order and keeps only rows that ran (EXECUTED
     * or MARK_RAN) and share at least one context with the given contexts. Any SQLException yields
     * an empty list rather than an error, so callers cannot tell a failed query from an empty
     * table.
     */
    public static List<ChangeSetDetails> createAllInstalled(Liquibase liquibase,Contexts contexts) {
        final List<ChangeSetDetails> details = new ArrayList<>();
        // The wrapped JDBC connection is used directly, so the query runs on the connection
        // Liquibase itself holds.
        final Connection conn = ((JdbcConnection) liquibase.getDatabase().getConnection()).getWrappedConnection();
        try (final ResultSet resultSet = conn.createStatement().executeQuery(
                    "select ID, DATEEXECUTED, EXECTYPE, MD5SUM, TAG, LIQUIBASE, CONTEXTS, LABELS, DESCRIPTION, TAG, AUTHOR from databasechangelog ORDER BY ORDEREXECUTED")) {
            while (resultSet.next()) {
                final ChangeSetRow row = new ChangeSetRow(resultSet);
                final ChangeSetDetails detail = new ChangeSetDetails(row);
                // Rows with no contexts never pass, because hasMatchingContext needs a non-empty
                // intersection.
                if ((detail.execType == ChangeSet.ExecType.EXECUTED || detail.execType == ChangeSet.ExecType.MARK_RAN)
                        && detail.hasMatchingContext(contexts)) {
                    details.add(detail);
                }
            }
        } catch (final SQLException e) {
            return new ArrayList<>();
        } finally {
            ordinalCounter = 0;
        }
        return details;
    }

    /**
     * Asks Liquibase for each changeset's status under the given contexts and the target's labels,
     * keeping those that already ran; only kept statuses are constructed, so ordinals run 1..n in
     * status order.
     */
    public static List<ChangeSetDetails> create(Liquibase liquibase, LiquibaseTarget target, Contexts contexts) {
        final List<ChangeSetDetails> details = new ArrayList<>();
        try {
            final List<ChangeSetStatus> cStatuses = liquibase.getChangeSetStatuses(contexts, target.labels(), true);
            for (final ChangeSetStatus cStatus : cStatuses) {
                if (cStatus.getPreviouslyRan()) {
                    details.add(new ChangeSetDetails(cStatus));
                }
            }
        } catch (final LiquibaseException e) {
            // Liquibase failures surface as LiquibaseOperationsException carrying the original
            // message.
            throw new LiquibaseOperationsException("Unable to get schema status: "+e.getLocalizedMessage());
        } finally {
            ordinalCounter = 0;
        }
        return details;
    }

    public static List<ChangeSetDetails> create(Liquibase liquibase, LiquibaseTarget target) {
        // Uses the target's update contexts.
        return create(liquibase, target, target.updateContexts());
    }

    public static List<ChangeSetDetails> createNonIgnored(Liquibase liquibase, LiquibaseTarget target) {
        // Drops changesets flagged ignore in the changelog from the ran list.
        return create(liquibase, target).stream().filter(cs -> !cs.ignored).collect(Collectors.toList());
    }

    /**
     * Returns database rows that ran under any of the target's contexts, minus those rejected by
     * accept_installed and those whose id belongs to a changelog changeset marked ignore for the
     * update contexts. Matching is by id alone, so any installed row sharing an id with an ignored
     * changeset is dropped.
     */
    public static List<ChangeSetDetails> createNonIgnoredInstalled(Liquibase liquibase, LiquibaseTarget target) {
        final List<ChangeSetDetails> ignored = ignoredChangeLogChangeSets(liquibase, target);
        Set<String> ignoredIds = ignored.stream().map(ChangeSetDetails::getId).collect(Collectors.toSet());
        return createAllInstalled(liquibase, target.allContexts()).stream()
                .filter(ChangeSetDetails::accept_installed)
                .filter(cs -> !ignoredIds.contains(cs.getId()))
                .collect(Collectors.toList());
    }

    /**
     * The count of ran changesets equals the highest ordinal, because create numbers its entries
     * from 1 without gaps.
     */
    public static int maxOrdinal(Liquibase liquibase, LiquibaseTarget target) {
        final List<ChangeSetDetails> details = create(liquibase, target);
        if (details.isEmpty()) {
            throw new LiquibaseOperationsException("No changesets found.");
        }
        return details.size();
    }

    /**
     * Rows without contexts, with id "1", or carrying a tag are excluded from installed/available
     * comparisons; the ChangeSet overload below applies the same rules plus the ignore flag, so
     * both sides of a comparison are filtered alike.
     */
    private static boolean accept_installed(ChangeSetDetails changeSetDetails) {
        return !changeSetDetails.contexts.isEmpty() && !changeSetDetails.id.equals("1") && !changeSetDetails.isTag();
    }

    private static boolean isTag(ChangeSet changeSet) {
        return changeSet.getChanges().stream().anyMatch(TagDatabaseChange.class::isInstance);
    }

    private static boolean accept_installed(ChangeSet changeSet) {
        return !changeSet.getContexts().getContexts().isEmpty() && !changeSet.isIgnore() && !changeSet.getId().equals("1") && !isTag(changeSet);
    }



    /**
     * Changelog entries marked ignore that apply to the update contexts and the current DBMS;
     * their ids are removed from installed lists before comparing.
     */
    private static List<ChangeSetDetails> ignoredChangeLogChangeSets(Liquibase liquibase, LiquibaseTarget target) {
        try {
            final DatabaseChangeLog databaseChangeLog = liquibase.getDatabaseChangeLog();
            final List<ChangeSet> changeSets = databaseChangeLog.getChangeSets();
            return changeSets.stream()
                    .filter(cs -> cs.getContexts().matches(target.updateContexts()))
                    .filter(cs -> databaseChangeLog.isDbmsMatch(cs.getDbmsSet()))
                    .filter(ChangeSet::isIgnore)
                    .map(ChangeSetDetails::new)
                    .collect(Collectors.toList());
        } catch (LiquibaseException e) {
            throw new LiquibaseOperationsException("Unable to read changelog", e);
        } finally {
            ordinalCounter = 0;
        }
    }


    /**
     * Changelog entries that apply to any of the target's contexts and the current DBMS and pass
     * accept_installed; this is the available side of the schema comparisons.
     */
    private static List<ChangeSetDetails> changeLogChangeSets(Liquibase liquibase, LiquibaseTarget target) {
        try {
            final DatabaseChangeLog databaseChangeLog = liquibase.getDatabaseChangeLog();
            final List<ChangeSet> changeSets = databaseChangeLog.getChangeSets();
            return changeSets.stream()
                    .filter(cs -> cs.getContexts().matches(target.allContexts()))
                    .filter(cs -> databaseChangeLog.isDbmsMatch(cs.getDbmsSet()))
                    .filter(ChangeSetDetails::accept_installed)
                    .map(ChangeSetDetails::new)
                    .collect(Collectors.toList());
        } catch (LiquibaseException e) {
            throw new LiquibaseOperationsException("Unable to read changelog", e);
        } finally {
            ordinalCounter = 0;
        }
    }

    /**
     * Collects each entry's key (id plus joined contexts) and prints any key seen a second time;
     * the returned set holds each key once.
     */
    public static Set<String> toSetReportingDuplicates(List<ChangeSetDetails> details) {
        final Set<String> result = new HashSet<>();
        for (ChangeSetDetails changeSetDetails : details) {
            if (!result.add(changeSetDetails.key())) {
                System.out.println("Duplicate: " + changeSetDetails.key());
            }
        }
        return result;
    }

    private static String lastId(List<ChangeSetDetails> details) {
        // "unavailable" is returned for an empty list, so two empty lists compare as equal.
        return details.isEmpty() ? "unavailable" : details.get(details.size()-1).getId();
    }
    /**
     * Throws when the last installed changeset id differs from the last available changelog id;
     * only the final ids are compared, not the full sequences. Example: installed ending in A and
     * changelog ending in B throws, while both ending in A passes even if earlier entries differ.
     */
    public static void ensureSameSchema(Liquibase liquibase, LiquibaseTarget target) {
        final List<ChangeSetDetails> availableChangesets = changeLogChangeSets(liquibase, target);
        final List<ChangeSetDetails> installedChangesets = createNonIgnoredInstalled(liquibase, target);
        final String lastInstalledId = lastId(installedChangesets);
        final String lastAvailableId = lastId(availableChangesets);
        if (!lastInstalledId.equals(lastAvailableId)) {
            throw new LiquibaseOperationsException("Database schema state does not match : last installed changeset = '"+lastId(installedChangesets)+"', " +
                    " last available changeset = '"+lastId(availableChangesets)+"'", true);
        }
    }

    /**
     * Returns true only when the database holds more filtered installed changesets than the
     * changelog offers, at least one installed key is absent from the changelog, and force is
     * false; every other case returns false. Example: 12 installed against 10 available with 2
     * unknown keys gives true without force and false with it. Equal or smaller installed counts
     * skip the key check.
     */
    public static boolean schemaIsCompatible(Liquibase liquibase, LiquibaseTarget target, boolean verbose, boolean force) {
        final Logger log = liquibase.getLog();
        final List<ChangeSetDetails> availableChangesets = changeLogChangeSets(liquibase, target);
        final List<ChangeSetDetails> ignored = ignoredChangeLogChangeSets(liquibase, target);
        Set<String> ignoredIds = ignored.stream().map(ChangeSetDetails::getId).collect(Collectors.toSet());
        // Same filtering as createNonIgnoredInstalled, repeated here with the ignored list already
        // in hand.
        final List<ChangeSetDetails> installedChangesets = createAllInstalled(liquibase, target.allContexts()).stream()
                .filter(ChangeSetDetails::accept_installed)
                .filter(cs -> !ignoredIds.contains(cs.getId()))
                .collect(Collectors.toList());
        if (verbose) {
            System.out.println("Installed: "+installedChangesets.size());
            print(installedChangesets);
            System.out.println("Available: "+availableChangesets.size());
            print(availableChangesets);
        }
        if (installedChangesets.size() > availableChangesets.size()) {
            log.severe("Found "+installedChangesets.size()+" installed changesets, but only "+availableChangesets.size()+" are available in the supplied schema. ");
            log.severe("The database has a newer schema, so updates cannot be applied.");
            Set<String> installedIds = toSetReportingDuplicates(installedChangesets);
            Set<String> availableIds = toSetReportingDuplicates(availableChangesets);
            // Keys present on both sides are not reported; only database keys that the changelog
            // lacks remain.
            Set<String> unexpected = Sets.difference(installedIds, availableIds);
            if (!unexpected.isEmpty()) {
                for (String key : unexpected) {
                    log.severe("Unknown changeset in database: "+key);
                }
                // With force, unknown changesets are still logged but the result is false.
                return !force;
            }
        }
        return false;
    }

    /**
     * Finds the single ran changeset whose contexts include patchName and requires it to be the
     * last ran changeset and labelled patch, so that rolling back one step removes exactly that
     * patch.
     */
    public static ChangeSetDetails findPatch(Liquibase liquibase, String patchName) {
        final Contexts patchContext = new Contexts(patchName);
        final List<ChangeSetDetails> details = create(liquibase, LiquibaseTarget.CLS, patchContext);
        // details holds every ran status returned for the patch context; only entries whose own
        // contexts include patchName are kept here, while details itself is still used for the
        // last-position check.
        final List<ChangeSetDetails> filteredDetails = details.stream().filter(cs -> cs.hasMatchingContext(patchContext)).collect(Collectors.toList());
        if (filteredDetails.isEmpty()) {throw new LiquibaseOperationsException("No changesets found. Has it been executed?");}
        if (filteredDetails.size() > 1) {
            // The whole ran list is printed before failing so the clashing entries can be seen.
            print(details);
            throw new LiquibaseOperationsException("Context " + patchName + " is not unique.");
        }
        // equals compares ordinal too, so this passes only when the match is the final entry of
        // details.
        if (!details.get(details.size()-1).equals(filteredDetails.get(0))) {
            throw new LiquibaseOperationsException("Patch changeset is not the last one - cannot rollback safely.");
        }
        final ChangeSetDetails result = filteredDetails.get(0);
        if (!result.hasLabel("patch")) {
            throw new LiquibaseOperationsException("Context "+ patchName + " is not labelled as a patch.");
        }
        return result;
    }



    /**
     * Walks the list from the end toward the start, counting non-ignored entries passed before the
     * first that satisfies predicate; ignored entries neither match nor count. Example: five
     * non-ignored entries and a match at index 2 return 2 (indices 4 and 3). The loop stops before
     * index 0, so a match only at the first entry ends in the exception.
     */
    private static int toRollbackCount(List<ChangeSetDetails> details, Predicate<ChangeSetDetails>predicate) {
        int count = 0;
        for (int index = details.size() - 1; index > 0 ; index--) {
            final ChangeSetDetails csDetails = details.get(index);
            if (!csDetails.ignored) {
                if (predicate.test(csDetails)) {
                    return count;
                }
                count++;
            }
        }
        throw new LiquibaseOperationsException("No match found for specified changeset expression");
    }

    /**
     * The ordinal is checked against the size because create numbers from 1 to size; the last
     * ordinal needs no rollback, and ordinals below 1 find no match in toRollbackCount.
     */
    public static int ordinalToRollbackCount(Liquibase liquibase, final int ordinal, LiquibaseTarget target) {
        final List<ChangeSetDetails> details = create(liquibase, target);
        if (details.isEmpty()) {throw new LiquibaseOperationsException("No changesets found.");}
        final int maxOrdinal = details.size();
        if (ordinal > maxOrdinal) {
            throw new LiquibaseOperationsException("ordinal " + ordinal + " not found.");
        }
        if (ordinal == maxOrdinal) {
            throw new LiquibaseOperationsException("Rollback is not necessary. " + ordinal + " is the last changeset");
        }
        return toRollbackCount(details, cs -> cs.getOrdinal() == ordinal);
    }

    public static int idToRollbackCount(Liquibase liquibase, final String id, LiquibaseTarget target) {
        final List<ChangeSetDetails> details = create(liquibase, target);
        // Ids are compared ignoring case.
        return toRollbackCount(details, cs -> cs.getId().equalsIgnoreCase(id));
    }

    /**
     * Prints the list as pretty JSON to standard output, with dates written as text rather than
     * epoch numbers because WRITE_DATES_AS_TIMESTAMPS is off, and Jdk8Module registered for
     * Optional values; an empty list prints [].
     */
    public static void print(List<ChangeSetDetails> details) {
        if (!details.isEmpty()) {
            final ObjectMapper mapper = new ObjectMapper()
                    .registerModule(new Jdk8Module())
                    .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
            try {
                System.out.println(mapper
                        .writerWithDefaultPrettyPrinter()
                        .writeValueAsString(details));
            } catch (JsonProcessingException e) {
                throw new LiquibaseOperationsException("Unable to display changesets : " + e.getLocalizedMessage());
            }
        } else
            System.out.println("[]");
    }

    /**
     * Same JSON rendering as print, but sent to the logger at info level; an empty list logs
     * nothing.
     */
    public static void log(List<ChangeSetDetails> details, Logger log) {
        if (!details.isEmpty()) {
            final ObjectMapper mapper = new ObjectMapper()
                    .registerModule(new Jdk8Module())
                    .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
            try {
                log.info(mapper
                        .writerWithDefaultPrettyPrinter()
                        .writeValueAsString(details));
            } catch (JsonProcessingException e) {
                throw new LiquibaseOperationsException("Unable to display changesets : " + e.getLocalizedMessage());
            }
        }
    }

    public static boolean canDoUpdateRollbackUpdate(Liquibase liquibase,LiquibaseTarget target) {
        final List<ChangeSetDetails> details = create(liquibase, target);
        // True when the changesets that ran under the update contexts include the one whose id
        // equals FIRST_CHANGESET_IN_DB_CHANGELOG_1_2_XML.
        return details.stream().anyMatch(cs -> cs.getId().equals(FIRST_CHANGESET_IN_DB_CHANGELOG_1_2_XML));
    }

    public boolean hasContext(String context) {
        return this.contexts.contains(context);
    }

    public boolean hasLabel(String label) {
        return this.labels.contains(label);
    }

    public boolean hasMatchingContext(Contexts toMatch) {
        // Empty contexts on either side never match, since the intersection is then empty.
        return !Sets.intersection(this.contexts, toMatch.getContexts()).isEmpty();
    }

    @JsonIgnore
    public boolean isPatchChangeset() {
        return this.hasLabel("patch");
    }

    public Optional<String> getTag() {
        return Optional.ofNullable(this.tag);
    }

    /**
     * Example: id 42 with contexts a and b gives 42::a,b; the context order follows the set's
     * iteration order.
     */
    public String key() { return id + "::" + String.join(",", contexts); }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        ChangeSetDetails that = (ChangeSetDetails) o;
        // Equality covers ordinal but not ignored, author or checksum, so the same changeset taken
        // from two lists at different ordinals is not equal.
        return ordinal == that.ordinal &&
                id.equals(that.id)&& Objects.equals(dateExecuted, that.dateExecuted) &&
                contexts.equals(that.contexts) &&
                labels.equals(that.labels) &&
                execType == that.execType && Objects.equals(tag, that.tag);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal instances hash alike.
        return Objects.hash(ordinal, id, dateExecuted, contexts, labels, execType, tag);
    }

    @Override
    public String toString() {
        final StringJoiner joiner = new StringJoiner(", ", "ChangeSetDetails [", "]")
                .add("ordinal=" + ordinal)
                .add("id='" + id + "'")
                .add("dateExecuted=" + dateExecuted)
                .add("contexts=" + contexts)
                .add("labels=" + labels)
                .add("execType=" + execType);
        if (tag != null) {
            joiner.add("tag='" + tag + "'");
        }
        return joiner.toString();
    }

    /**
     * Holds one databasechangelog row as raw text, read by column name.
     */
    private static class ChangeSetRow {
        public final String ID;
        public final String dateExecuted;
        public final String execType;
        public final String md5sum;
        public final String liquibaseVersion;
        public final String contexts;
        public final String labels;
        public final String description;
        public final String tag;
        public final String author;

        public ChangeSetRow(String ID, String dateExecuted, String execType, String md5sum, String liquibaseVersion, String contexts, String labels, String description, String tag, String author) {
            this.ID = ID;
            this.dateExecuted = dateExecuted;
            this.execType = execType;
            this.md5sum = md5sum;
            this.liquibaseVersion = liquibaseVersion;
            // Null contexts, labels and description become empty strings, so the expression
            // parsers in the outer constructor always receive a string.
            this.contexts = nullable(contexts);
            this.labels   = nullable(labels);
            this.description = nullable(description);
            this.tag = tag;
            this.author = author;
        }

        public ChangeSetRow(ResultSet rs) throws SQLException {
          this(rs.getString("ID"),rs.getString("DATEEXECUTED"),rs.getString("EXECTYPE"),rs.getString("MD5SUM"),
                  rs.getString("LIQUIBASE"),rs.getString("CONTEXTS"),rs.getString("LABELS"),rs.getString("DESCRIPTION"),rs.getString("TAG"),rs.getString("AUTHOR"));
        }

       private static String nullable(String s) {return s == null ? "" : s; }

        @Override
        public String toString() {
            return new StringJoiner(", ", "ChangeSetRow [", "]")
                    .add("ID='" + ID + "'")
                    .add("dateExecuted='" + dateExecuted + "'")
                    .add("execType='" + execType + "'")
                    .add("md5sum='" + md5sum + "'")
                    .add("liquibaseVersion='" + liquibaseVersion + "'")
                    .add("contexts='" + contexts + "'")
                    .add("labels='" + labels + "'")
                    .add("description='" + description + "'")
                    .add("tag='" + tag + "'")
                    .add("author='" + author + "'")
                    .toString();
        }
    }
}
