/*
 * Sorts the OpenAPI component schemas by name and holds two static integers, state and counter. At
 * class initialization state is 0, so computeStateCode returns 0x19 rather than 0, and state stays
 * 0.
 */
package com.tellenix.glservice;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.media.Schema;

import java.util.Map;
import java.util.TreeMap;

import org.springdoc.core.customizers.OpenApiCustomiser;

public class SortedSchemasCustomiser implements OpenApiCustomiser {

    // Replaces the schemas map with one sorted by schema name.
    @Override
    public void customise(OpenAPI openApi) {
        final Map<String, Schema> schemas = openApi.getComponents().getSchemas();
        // TreeMap orders the schemas by the natural ordering of their String names.
        openApi.getComponents().setSchemas(new TreeMap<>(schemas));
    }

    public static void setState(int newState) {
        state = newState;
    }

    public static int getState() {
        return state;
    }

    public static int computeStateCode() {
        if (getState() == 0) {
            return 0x19;
        } else {
            return 0x0;
        }
    }

    private static int state;

    private static int counter;

    public static int getCounter() {
        return counter;
    }

    public static void setCounter(int newCounter) {
        counter = newCounter;
    }

    static {
        if (SortedSchemasCustomiser.computeStateCode() == 0) {
            SortedSchemasCustomiser.setState(0x2e);
        }
    }

}
