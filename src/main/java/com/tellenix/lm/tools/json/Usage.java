/*
 * Mutable data holder for one usage record of a ServerFeature. It has a kind label, a use count
 * and a reserved count, plus consumed, updated and expiration times that are stored as strings and
 * never parsed here. Each field is read and written only through its getter and setter.
 */
package com.tellenix.lm.tools.json;

public class Usage {
    private Long id;
    private String usageKind;
    /**
     * useCount and reservedCount are primitive longs, so an unset count reads as 0, never null. id
     * and feature stay null until they are set.
     */
    private long useCount;
    private long reservedCount;
    private ServerFeature feature;
    /**
     * Times stay as text in whatever format they arrive in; nothing here checks or converts them.
     */
    private String consumedTime;
    private String updatedTime;
    private String expirationTime;

    protected Usage() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsageKind() {
        return this.usageKind;
    }

    public void setUsageKind(String usageKind) {
        this.usageKind = usageKind;
    }

    public long getUseCount() {
        return this.useCount;
    }

    public void setUseCount(long useCount) {
        this.useCount = useCount;
    }

    public long getReservedCount() {
        return this.reservedCount;
    }

    public void setReservedCount(long reservedCount) {
        this.reservedCount = reservedCount;
    }

    public ServerFeature getFeature() {
        return this.feature;
    }

    public void setFeature(ServerFeature feature) {
        this.feature = feature;
    }

    public String getConsumedTime() {
        return this.consumedTime;
    }

    public void setConsumedTime(String consumedTime) {
        this.consumedTime = consumedTime;
    }

    public String getUpdatedTime() {
        return this.updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getExpirationTime() {
        return this.expirationTime;
    }

    public void setExpirationTime(String expirationTime) {
        this.expirationTime = expirationTime;
    }

    @Override
    public String toString() {
        // Strings are printed quoted, numbers bare, and the feature through its own toString.
        return "Usage{" +
            "id=" + this.id +
            ", usageKind='" + this.usageKind + '\'' +
            ", useCount=" + this.useCount +
            ", reservedCount=" + this.reservedCount +
            ", feature=" + this.feature +
            ", consumedTime='" + this.consumedTime + '\'' +
            ", updatedTime='" + this.updatedTime + '\'' +
            ", expirationTime='" + this.expirationTime + '\'' +
            '}';
    }
}
