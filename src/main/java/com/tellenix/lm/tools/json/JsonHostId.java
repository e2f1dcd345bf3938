/*
 * Pairs a host id type with its value; JSON input may name them hostidType/hostidValue or
 * type/value, and toString joins them as type/value, printing a missing part as null, for example
 * "null/abc".
 */
package com.tellenix.lm.tools.json;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonView;

/**
 * Belongs to the Normal view, and so also to the Size and Nested views that extend it.
 */
@JsonView(ReservationView.Normal.class)
public class JsonHostId {

    @JsonAlias({"hostidType", "type"})
    private String hostidType;

    @JsonAlias({"hostidValue", "value"})
    private String hostidValue;

    protected JsonHostId() {
        super();
    }

    public JsonHostId(String hostidType, String hostidValue) {
        this.hostidType = hostidType;
        this.hostidValue = hostidValue;
    }

    public String getHostidType() {
        return hostidType;
    }

    public void setHostidType(String hostidType) {
        this.hostidType = hostidType;
    }

    public String getHostidValue() {
        return hostidValue;
    }

    public void setHostidValue(String value) {
        this.hostidValue = value;
    }

    @Override
    public String toString() {
        return "" + hostidType + '/' + hostidValue;
    }
}
