/*
 * Pairs a configuration id with its values, whose list starts empty rather than null.
 */
package com.tellenix.lm.tools.json;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationItem {
    private String id;
    private List<String> values = new ArrayList<>();

    public String getId() {
        return id;
    }

    public List<String> getValues() {
        return values;
    }
}
