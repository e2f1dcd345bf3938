package com.tellenix.lm.tools.json;

/**
 * Request body selecting the host id the server uses.
 */
public class PutHostId {
    /**
     * Written under the short names, which JsonHostId also accepts when reading.
     */
    private final String type;
    private final String value;

    public PutHostId(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
