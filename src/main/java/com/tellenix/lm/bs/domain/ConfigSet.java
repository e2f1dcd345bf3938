package com.tellenix.lm.bs.domain;

/**
 * A set of configuration values being changed, e.g. the values of one server instance; named by its id.
 */
public class ConfigSet {

    private final String id;

    public ConfigSet(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the id alone, so a set prints as its id in messages.
     */
    @Override
    public String toString() {
        return id;
    }
}
