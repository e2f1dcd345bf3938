/*
 * Immutable view of one configuration item, serialized under the names id, description, editable
 * and value; the description is shortened once in the constructor, and getEditableMarker supplies
 * a star marker that never appears in the JSON.
 */
package com.tellenix.lm.tools.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ConfigurationItemRepresentation {
    @JsonProperty("id")
    private final String id;
    @JsonProperty("description")
    private final String description;
    @JsonProperty("editable")
    private final boolean isEditable;

    @JsonProperty("value")
    private final String value;

    /**
     * Keeps only the text before the first period, strips one of several leading phrases
     * case-insensitively, shortens some inner phrases and capitalizes the first letter; "The
     * property that sets the port. Default 80" becomes "Sets the port". The longer prefixes are
     * tried before "The ", otherwise "The " would be stripped first and leave "property that ...".
     * A null description, or one whose first sentence ends up empty, makes this throw.
     */
    private String reduceDescription(String description) {
        var first = description.split("\\.")[0];

        var simplified = first.replaceAll("^(?i)The property that ", "")
                .replaceAll("^(?i)The property determines whether ", "")
                .replaceAll("^(?i)Determines whether ", "")
                .replaceAll("^(?i)Determines if ", "")
                .replaceAll("^(?i)The ", "")
                .replace("a percentage", "%")
                .replaceAll("^(?i)To enable support for a ", "")
                .replaceAll("^(?i)Enables support for ", "")
                .replace(" to TelleNix Embedded License Server", "")
                .replace("when communicating with", "")
                .replace("still exists on the license server", "exists")
                .replace("in a failover situation", "in failover");

        return Character.toUpperCase(simplified.charAt(0)) + simplified.substring(1);
    }

    public ConfigurationItemRepresentation(String id, String description, boolean isEditable, String value) {
        this.id = id;
        this.description = reduceDescription(description);
        this.isEditable = isEditable;
        this.value = value;
    }

    @JsonIgnore
    public String getEditableMarker() {
        return isEditable ? "*" : "";
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public String getValue() {
        return value;
    }
}
