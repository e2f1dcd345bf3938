/*
 * Mutable data holder for one slice record. It ties a ServerFeature to a slice string, a numeric
 * used count and a requested value that is kept as text, not as a number. toString nests the
 * feature's own toString.
 */
package com.tellenix.lm.tools.json;

public class Slice {
    private Long id;
    private ServerFeature feature;
    private String slice;
    private Long used;
    private String requested;

    /**
     * Empty no-argument constructor. Every field starts as null and is filled through the setters.
     */
    protected Slice() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ServerFeature getFeature() {
        return this.feature;
    }

    public void setFeature(ServerFeature feature) {
        this.feature = feature;
    }

    public String getSlice() {
        return this.slice;
    }

    public void setSlice(String slice) {
        this.slice = slice;
    }

    public Long getUsed() {
        return this.used;
    }

    public void setUsed(Long used) {
        this.used = used;
    }

    public String getRequested() {
        return this.requested;
    }

    public void setRequested(String requested) {
        this.requested = requested;
    }

    @Override
    public String toString() {
        return "Slice{" +
            "id=" + this.id +
            ", feature=" + this.feature +
            ", slice='" + this.slice + '\'' +
            ", used=" + this.used +
            ", requested='" + this.requested + '\'' +
            '}';
    }
}
