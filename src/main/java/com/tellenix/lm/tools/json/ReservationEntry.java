/*
 * One reserved feature line: the feature name, version and count plus a state that starts as
 * UNASSIGNED. The values are stored as given with no checks, and toString names each field through
 * NonNullElementStringBuilder.
 */
package com.tellenix.lm.tools.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonView;
import com.tellenix.lm.tools.utils.NonNullElementStringBuilder;

@JsonView(ReservationView.Normal.class)
public class ReservationEntry {

    /**
     * Only the id carries an inclusion rule, so a null id is left out of the JSON while null
     * feature fields follow the mapper's default.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private Long id;

    public enum ReservationEntryState {UNASSIGNED, DISABLED, ENABLED}

    /**
     * An entry built here, or read from JSON with no state, stays UNASSIGNED; Jackson writes and
     * reads the state by its constant name.
     */
    private ReservationEntryState state = ReservationEntryState.UNASSIGNED;

    private String featureName;

    private String featureVersion;

    private Long featureCount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ReservationEntryState getState() {
        return state;
    }

    public void setState(ReservationEntryState state) {
        this.state = state;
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

    public Long getFeatureCount() {
        return featureCount;
    }

    public void setFeatureCount(Long featureCount) {
        this.featureCount = featureCount;
    }

    @Override
    public String toString() {
        return new NonNullElementStringBuilder("ReservationEntry")
                .add("id", id)
                .add("state",state)
                .add("featureName", featureName)
                .add("featureVersion", featureVersion)
                .add("featureCount", featureCount)
                .toString();
    }
}
