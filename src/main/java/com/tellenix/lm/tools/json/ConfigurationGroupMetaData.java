/*
 * Groups configuration metadata items in a list that starts empty, not null, when no items are
 * read.
 */
package com.tellenix.lm.tools.json;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationGroupMetaData {
    private List<ConfigurationMetaData> items = new ArrayList<>();

    public List<ConfigurationMetaData> getItems() {
        return items;
    }
}
