/*
 * Carries one server instance's state to and from JSON through plain getters and setters over
 * package-visible fields. The sync time is kept exactly as received, as an ISO-8601 string.
 * getLastSyncTime puts a placeholder text in place of null, and getTimeSinceLastSync parses the
 * string as a UTC Instant and passes it, with the current UTC time, to DateOperations to get a
 * short elapsed-time text.
 */
package com.tellenix.lm.tools.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.tellenix.lm.tools.utils.DateOperations;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.StringJoiner;

// NON_ABSENT can fine grain inclusion. Alternatively use NON_NULL as well.
@JsonInclude(JsonInclude.Include.NON_ABSENT)
public class ServerInstance {
    Long id;
    String serverInstanceId;
    Boolean pendingDeletion;
    /**
     * Unlike the Boolean pendingDeletion, these primitives default to false and can never be null,
     * so NON_ABSENT never leaves them out.
     */
    boolean suspended;
    boolean ready;
    /* ISO-8601 string, example "2020-10-21T09:11:00Z" or null initially */
    String lastSyncTime;

    /**
     * Empty no-argument constructor: id and the strings start as null and the flags as false, and
     * the setters fill them in.
     */
    protected ServerInstance() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getServerInstanceId() {
        return this.serverInstanceId;
    }

    public void setServerInstanceId(String serverInstanceId) {
        this.serverInstanceId = serverInstanceId;
    }

    /**
     * Null when not present; a null value is left out of the JSON output by the
     * NON_ABSENT inclusion directive.
     *
     * @return the pending deletion flag, or null
     */
    public Boolean getPendingDeletion() {
        return this.pendingDeletion;
    }

    public void setPendingDeletion(Boolean pendingDeletion) {
        this.pendingDeletion = pendingDeletion;
    }

    public boolean isSuspended() {
        return this.suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public boolean isReady() {
        return this.ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public String getLastSyncTime() {
        // Never returns null. A missing sync time reads as the placeholder text, so a null check
        // cannot tell it apart from a real timestamp.
        return this.lastSyncTime == null ? "sync to back office pending" : this.lastSyncTime;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    /**
     * Example: a stored 2020-10-21T09:11:00Z with the current time 2020-10-21T10:11:30Z gives
     * "1h0m30s". A stored time later than now gives "Unknown" from DateOperations.
     */
    public String getTimeSinceLastSync() {
        if (lastSyncTime == null)
            return "sync to back office pending";
        try {
            Instant lastSyncInstant = Instant.parse(lastSyncTime);
            LocalDateTime ldt = LocalDateTime.ofInstant(lastSyncInstant, ZoneOffset.UTC);
            return DateOperations.dateTimeDifferenceRepresentation(ldt,
                LocalDateTime.now(ZoneId.of("UTC")));
        } catch (DateTimeParseException e) {
            // A string that Instant.parse rejects, such as one without a zone designator, gives
            // "Unknown" instead of an exception.
            return "Unknown";
        }
    }

    @Override
    public String toString() {
        // Prints the raw field, so a missing sync time shows here as null, not as the placeholder.
        return new StringJoiner(", ", ServerInstance.class.getSimpleName() + "[", "]")
            .add("id=" + id)
            .add("serverInstanceId='" + serverInstanceId + "'")
            .add("pendingDeletion=" + pendingDeletion)
            .add("suspended=" + suspended)
            .add("ready=" + ready)
            .add("lastSyncTime='" + lastSyncTime + "'")
            .toString();
    }
}
