/*
 * Parses a changeset selection text of the form key:value into a selection kind and a typed value:
 * a String for tag, id and patch, a Date for date, and an Integer for count and ordinal. create is
 * the only way to build one, and callers read the value back with getSelectionValue, passing the
 * class that fits the kind.
 */
package com.tellenix.glservice.liquibase.handlers;

import com.fasterxml.jackson.databind.util.ISO8601Utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

public class ChangeSetExpression {
    final ChangeSetSelection changeSetSelection;
    final Object value;
    private ChangeSetExpression(ChangeSetSelection changeSetSelection, Object value) {
        this.changeSetSelection = changeSetSelection;
        this.value = value;
    }

    public ChangeSetSelection getChangeSetSelection() {
        return changeSetSelection;
    }
    public String getSelectionValue() {
        return getSelectionValue(String.class);
    }
    /**
     * The class must match exactly, so asking for String on a count or ordinal expression throws.
     */
    public <T> T getSelectionValue(Class<T> expected) {
        if (value.getClass().equals(expected)) {
            return expected.cast(value);
        }
        throw new LiquibaseOperationsException("Unexpected selection type " + value.getClass() + " for tag " + changeSetSelection + ", "+ expected + " was expected.");
    }

    private static Integer asInt(String s) {
        try {
            return Integer.parseInt(s);

        } catch (NumberFormatException e) {
            throw new IllegalArgumentException ("Expected a number, got '"+s+"'");
        }
    }

    public static ChangeSetExpression create(final String expr) {
        if ((expr==null) || expr.isEmpty()) {
            throw new IllegalArgumentException("Changeset selection expression needs non-empty string");
        }

        // Example: "id:a:b" splits into three parts, so the value keeps everything after the first
        // colon, "a:b". split drops trailing empty parts, so "tag:" yields one part and becomes a
        // tag selection named "tag:".
        final String[] components = expr.split(":");
        String key, value;
        // Text without a colon is taken as a tag name.
        if (components.length == 1) {
            key = "tag";
            value = expr;
        } else if (components.length == 2) {
            key = components[0];
            value = components[1];
        } else {
            key = components[0];
            value = expr.substring(components[0].length()+1);
        }
        // Keys match ignoring case; an empty key from a leading colon falls to default.
        switch (key.toLowerCase()) {
            case "tag":
                return new ChangeSetExpression(ChangeSetSelection.TO_TAG, value);
            case "date":
                try {
                    // Parse errors are reported as IllegalArgumentException, like the other input
                    // errors in this method.
                    final Date date = ISO8601Utils.parse(value, new ParsePosition(0));
                    return new ChangeSetExpression(ChangeSetSelection.TO_DATE, date);
                } catch (ParseException e) {
                    throw new IllegalArgumentException("Selection date should be in ISO 8601 YYYY-MM-DD format.");
                }
            case "count":
                return new ChangeSetExpression(ChangeSetSelection.BY_COUNT, asInt(value));
            case "ordinal":
                return new ChangeSetExpression(ChangeSetSelection.TO_ORDINAL, asInt(value));
            case "id":
                return new ChangeSetExpression(ChangeSetSelection.TO_ID, value);
            case "patch":
                return new ChangeSetExpression(ChangeSetSelection.TO_PATCH, value);
            default:
                throw new IllegalArgumentException("Unknown selection type: " + key);
        }
    }
}
