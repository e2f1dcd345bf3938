/*
 * Holds one feature record for Jackson to read and write: names and ids, counts kept as text,
 * start and expiry dates as text, usage and reservation numbers, metering settings, a selectors
 * map and several flags. String fields start as "" and the map starts empty, so getters on a fresh
 * instance return non-null values. Feature and overdraft counts are written through their own
 * serializers, and getUsedAvailable derives a used/available text that stays out of the JSON.
 */
package com.tellenix.lm.tools.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.tellenix.lm.tools.utils.JsonFeatureCountSerializer;
import com.tellenix.lm.tools.utils.JsonOverdraftCountSerializer;

import java.util.HashMap;
import java.util.Map;

/**
 * NON_ABSENT omits only nulls; with "" defaults, primitive numbers and primitive flags, every
 * property is written unless a setter stored null.
 */
@JsonInclude(JsonInclude.Include.NON_ABSENT)
public class ServerFeature {

    /**
     * Primitive longs such as id, used, reserved and meteredUndoInterval default to 0 and are
     * always written, so a 0 cannot be told apart from a value never set.
     */
    private long id;

    private String type = "";

    private String featureName = "";

    private String featureVersion = "";

    private String featureId = "";

    /**
     * Kept as text so a non-numeric count can be stored; getUsedAvailable parses it and falls back
     * to the raw text when parsing fails.
     */
    private String featureCount = "";

    private String overdraftCount = "";

    private String expiry = "";

    private String starts = "";

    private long used;

    private String vendorString = "";

    private String notice = "";

    private String featureKind = "";

    private String vendor = "";

    private long meteredUndoInterval;

    private boolean meteredReusable;

    private String receivedTime = "";

    /**
     * Starts empty; the setter stores the caller's map itself and the getter returns it live, so
     * changes on either side are shared.
     */
    private Map<String, String> selectorsDictionary = new HashMap<>();

    private boolean concurrent;

    private boolean uncounted;

    private boolean uncappedOverdraft;

    private long reserved;

    private boolean metered;

    /**
     * Protected so ordinary callers cannot create an instance directly, while Jackson can still
     * build one through reflection.
     */
    protected ServerFeature() {
        super();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public String getFeatureVersion() {
        return featureVersion;
    }

    public void setFeatureVersion(String featureVersion) {
        this.featureVersion = featureVersion;
    }

    public String getFeatureId() {
        return featureId;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    /**
     * The written form of the count comes from JsonFeatureCountSerializer rather than the raw
     * string; the annotation affects output only, so reading JSON stores the text as given.
     */
    @JsonSerialize(using = JsonFeatureCountSerializer.class)
    public String getFeatureCount() {
        return featureCount;
    }

    public void setFeatureCount(String featureCount) {
        this.featureCount = featureCount;
    }

    /**
     * Same arrangement as the feature count, through JsonOverdraftCountSerializer.
     */
    @JsonSerialize(using = JsonOverdraftCountSerializer.class)
    public String getOverdraftCount() {
        return overdraftCount;
    }

    public void setOverdraftCount(String overdraftCount) {
        this.overdraftCount = overdraftCount;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getStarts() {
        return starts;
    }

    /**
     * The JSON property is "starts", taken from the getter and setter names, even though the
     * parameter and the toString label say startDate.
     */
    public void setStarts(String startDate) {
        this.starts = startDate;
    }

    public long getUsed() {
        return used;
    }

    @JsonIgnore
    public String getUsedAvailable() {
        try {
            var count = Long.parseLong(featureCount);
            return "" + used + '/' + (count - used);
        } catch (NumberFormatException nfe) {
            return "" + used + '/' + featureCount;
        }
    }

    public void setUsed(long used) {
        this.used = used;
    }

    public String getVendorString() {
        return vendorString;
    }

    public void setVendorString(String vendorString) {
        this.vendorString = vendorString;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getFeatureKind() {
        return featureKind;
    }

    public void setFeatureKind(String featureKind) {
        this.featureKind = featureKind;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public long getMeteredUndoInterval() {
        return meteredUndoInterval;
    }

    public void setMeteredUndoInterval(long meteredUndoInterval) {
        this.meteredUndoInterval = meteredUndoInterval;
    }

    public boolean isMeteredReusable() {
        return meteredReusable;
    }

    public void setMeteredReusable(boolean meteredReusable) {
        this.meteredReusable = meteredReusable;
    }

    public String getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(String receivedTime) {
        this.receivedTime = receivedTime;
    }

    public Map<String, String> getSelectorsDictionary() {
        return selectorsDictionary;
    }

    public void setSelectorsDictionary(Map<String, String> selectorsDictionary) {
        this.selectorsDictionary = selectorsDictionary;
    }

    public boolean isConcurrent() {
        return concurrent;
    }

    public void setConcurrent(boolean concurrent) {
        this.concurrent = concurrent;
    }

    public boolean isUncounted() {
        return uncounted;
    }

    public void setUncounted(boolean uncounted) {
        this.uncounted = uncounted;
    }

    public boolean isUncappedOverdraft() {
        return uncappedOverdraft;
    }

    public void setUncappedOverdraft(boolean uncappedOverdraft) {
        this.uncappedOverdraft = uncappedOverdraft;
    }

    public long getReserved() {
        return reserved;
    }

    public void setReserved(long reserved) {
        this.reserved = reserved;
    }

    public boolean isMetered() {
        return metered;
    }

    public void setMetered(boolean metered) {
        this.metered = metered;
    }

    /**
     * Labels starts as startDate and, unlike the other text fields, prints overdraftCount without
     * quotes.
     */
    @Override
    public String toString() {
        return "ServerFeature{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", featureName='" + featureName + '\'' +
                ", featureVersion='" + featureVersion + '\'' +
                ", featureId='" + featureId + '\'' +
                ", featureCount='" + featureCount + '\'' +
                ", overdraftCount=" + overdraftCount +
                ", expiry='" + expiry + '\'' +
                ", startDate='" + starts + '\'' +
                ", used=" + used +
                ", vendorString='" + vendorString + '\'' +
                ", notice='" + notice + '\'' +
                ", featureKind='" + featureKind + '\'' +
                ", vendor='" + vendor + '\'' +
                ", meteredUndoInterval=" + meteredUndoInterval +
                ", meteredReusable=" + meteredReusable +
                ", receivedTime='" + receivedTime + '\'' +
                ", selectorsDictionary=" + selectorsDictionary +
                ", concurrent=" + concurrent +
                ", uncounted=" + uncounted +
                ", uncappedOverdraft=" + uncappedOverdraft +
                ", reserved=" + reserved +
                ", metered=" + metered +
                '}';
    }
}
