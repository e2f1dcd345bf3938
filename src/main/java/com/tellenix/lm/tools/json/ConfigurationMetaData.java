/*
 * Describes one configuration setting by id and description, with editable and hidden flags that
 * stay false unless they are set.
 */
package com.tellenix.lm.tools.json;

public class ConfigurationMetaData {
    private String id;
    private String description;
    private boolean editable;
    private boolean hidden;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isHidden() {
        return hidden;
    }
}
