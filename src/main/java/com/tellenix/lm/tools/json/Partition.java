package com.tellenix.lm.tools.json;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A partition of the reservation model, kept with all the properties the server sends.
 */
public class Partition {
    /**
     * Insertion-ordered, so properties are written back in the order they were read. A repeated
     * name keeps its last value.
     */
    private final Map<String, Object> properties = new LinkedHashMap<>();

    @JsonAnySetter
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    @JsonAnyGetter
    public Map<String, Object> getProperties() {
        return properties;
    }
}
