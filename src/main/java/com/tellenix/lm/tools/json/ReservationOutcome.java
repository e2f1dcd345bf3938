/*
 * Reports the result of a reservation request: a status, a URI, and fourteen slots that each hold
 * the Reservation, ReservationEntry or JsonHostId behind one kind of problem. createSuccess gives
 * an outcome with SUCCESS and every slot empty. Setting a slot does not touch the status, so code
 * that records a problem has to set WITH_ERRORS itself. The getters, all marked @JsonProperty,
 * decide the JSON names, and with no class-level inclusion rule, empty slots are serialized as
 * null unless the mapper is configured otherwise.
 */
package com.tellenix.lm.tools.json;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.tellenix.lm.tools.utils.NonNullElementStringBuilder;

public class ReservationOutcome {
    /**
     * Null until setStatus or createSuccess fills it.
     */
    private Result status;
    private String uri;

    public enum Result {SUCCESS, WITH_ERRORS}

    /**
     * Written under the upper-case name "URI" instead of the lower-case field name.
     */
    @JsonProperty("URI")
    public String getUri() {
        return uri;
    }

    /**
     * Written as SUCCESS or WITH_ERRORS by constant name.
     */
    @JsonProperty
    public Result getStatus() {
        return status;
    }

    public void setStatus(Result status) {
        this.status = status;
    }


    public void setUri(String uri) {
        this.uri = uri;
    }


    /**
     * Unlike the other host-id slots, this one keeps the whole Reservation rather than a
     * JsonHostId.
     */
    public void setMissingHostId(Reservation missingHostId) {
        this.missingHostId = missingHostId;
    }


    /**
     * Slots of type ReservationEntry hold the entry concerned, so the JSON shows that entry's
     * fields under the slot name.
     */
    public void setMalformedEntry(ReservationEntry malformedEntry) {
        this.malformedEntry = malformedEntry;
    }


    /**
     * Slots of type JsonHostId report only the host id type and value.
     */
    public void setMalformedHostId(JsonHostId malformedHostId) {
        this.malformedHostId = malformedHostId;
    }


    public void setDuplicateHostId(JsonHostId duplicateHostId) {
        this.duplicateHostId = duplicateHostId;
    }


    public void setHostIdAny(JsonHostId hostIdAny) {
        this.hostIdAny = hostIdAny;
    }


    /**
     * Takes a JsonHostId like the other host-id slots.
     */
    public void setMissingReservationEntries(JsonHostId missingReservationEntries) {
        this.missingReservationEntries = missingReservationEntries;
    }


    public void setRepeatedHostId(JsonHostId repeatedHostId) {
        this.repeatedHostId = repeatedHostId;
    }


    public void setFeatureNotFound(ReservationEntry featureNotFound) {
        this.featureNotFound = featureNotFound;
    }


    public void setFeatureNotStarted(ReservationEntry featureNotStarted) {
        this.featureNotStarted = featureNotStarted;
    }


    public void setFeatureExpired(ReservationEntry featureExpired) {
        this.featureExpired = featureExpired;
    }


    public void setFeatureInvalidServerHostId(ReservationEntry featureInvalidServerHostId) {
        this.featureInvalidServerHostId = featureInvalidServerHostId;
    }


    public void setFeatureVersionNotFound(ReservationEntry featureVersionNotFound) {
        this.featureVersionNotFound = featureVersionNotFound;
    }

    public void setFeatureMetered(ReservationEntry featureMetered) {
        this.featureMetered = featureMetered;
    }


    public void setFeatureInsufficientCount(ReservationEntry featureInsufficientCount) {
        this.featureInsufficientCount = featureInsufficientCount;
    }

    /**
     * Only missingHostId is private; the other slots are package-private, so classes in this
     * package can set them without the setters. Jackson's default visibility does not pick up
     * these unannotated non-public fields on their own, so the annotated getters produce the JSON
     * keys, such as featureExpired.
     */
    private Reservation missingHostId;
    ReservationEntry malformedEntry;
    JsonHostId malformedHostId;
    JsonHostId duplicateHostId;
    JsonHostId hostIdAny;
    JsonHostId missingReservationEntries;
    JsonHostId repeatedHostId;
    ReservationEntry featureNotFound;
    ReservationEntry featureNotStarted;
    ReservationEntry featureExpired;
    ReservationEntry featureInvalidServerHostId;
    ReservationEntry featureVersionNotFound;
    ReservationEntry featureMetered;
    ReservationEntry featureInsufficientCount;

    @JsonProperty
    public Reservation getMissingHostId() {
        return missingHostId;
    }

    @JsonProperty
    public ReservationEntry getMalformedEntry() {
        return malformedEntry;
    }

    @JsonProperty
    public JsonHostId getMalformedHostId() {
        return malformedHostId;
    }

    @JsonProperty
    public JsonHostId getDuplicateHostId() {
        return duplicateHostId;
    }

    @JsonProperty
    public JsonHostId getHostIdAny() {
        return hostIdAny;
    }

    @JsonProperty
    public JsonHostId getMissingReservationEntries() {
        return missingReservationEntries;
    }

    @JsonProperty
    public JsonHostId getRepeatedHostId() {
        return repeatedHostId;
    }

    @JsonProperty
    public ReservationEntry getFeatureNotFound() {
        return featureNotFound;
    }

    @JsonProperty
    public ReservationEntry getFeatureNotStarted() {
        return featureNotStarted;
    }

    @JsonProperty
    public ReservationEntry getFeatureExpired() {
        return featureExpired;
    }

    @JsonProperty
    public ReservationEntry getFeatureInvalidServerHostId() {
        return featureInvalidServerHostId;
    }

    @JsonProperty
    public ReservationEntry getFeatureVersionNotFound() {
        return featureVersionNotFound;
    }

    @JsonProperty
    public ReservationEntry getFeatureMetered() {
        return featureMetered;
    }

    @JsonProperty
    public ReservationEntry getFeatureInsufficientCount() {
        return featureInsufficientCount;
    }

    /**
     * Names every field in declaration order, status and uri first, followed by the fourteen
     * slots.
     */
    @Override
    public String toString() {
        return new NonNullElementStringBuilder("ReservationOutcome")
                .add("status", status)
                .add("uri",uri)
                .add("missingHostId",missingHostId)
                .add("malformedEntry",malformedEntry)
                .add("malformedHostId",malformedHostId)
                .add("duplicateHostId",duplicateHostId)
                .add("hostIdAny",hostIdAny)
                .add("missingReservationEntries",missingReservationEntries)
                .add("repeatedHostId",repeatedHostId)
                .add("featureNotFound",featureNotFound)
                .add("featureNotStarted",featureNotStarted)
                .add("featureExpired",featureExpired)
                .add("featureInvalidServerHostId",featureInvalidServerHostId)
                .add("featureVersionNotFound",featureVersionNotFound)
                .add("featureMetered",featureMetered)
                .add("featureInsufficientCount",featureInsufficientCount)
                .toString();
    }

    /**
     * Only the status is set; uri and all fourteen slots stay null until the caller fills them.
     */
    public static ReservationOutcome createSuccess() {
        var ret = new ReservationOutcome();
        ret.setStatus(Result.SUCCESS);
        return ret;
    }
}
