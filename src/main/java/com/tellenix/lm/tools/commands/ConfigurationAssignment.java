package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.ConfigurationMetadataActions;
import com.tellenix.lm.tools.exceptions.ApiErrorException;
import com.tellenix.lm.tools.http.HttpOperations;

import java.util.Collections;
import java.util.Map;

/**
 * Abstract class to hold a common method for writing configuration values
 */
public abstract class ConfigurationAssignment {
    /**
     * Ignore writing configuration items that are not editable at this scope.
     *
     * @param options Server command options
     * @param http    Server object
     * @param values  Set of values that are being put at the current scope,
     */
    protected void putConfiguration(CommandOptions options, HttpOperations http, Map<String, Object> values) {
        // Metadata decides for each key whether it is saved at instance scope, global scope, or
        // skipped.
        ConfigurationMetadataActions metaActions = new ConfigurationMetadataActions(options, http);

        // Do this for each property in turn so that trying to save a non-editable property
        // at the current scope doesn't provoke an error when the action is batched with other values.
        // This avoids the user needing to build the 'right' set of properties to save.
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // Keys are sent one at a time. A failure on one is reported and the loop continues
            // with the rest.
            try {
                // Instance scope is tried first; global is used only when the key isn't editable
                // per instance.
                if (metaActions.isInstanceEditable(entry.getKey())) {
                    http.putConfiguration(Collections.singletonMap(entry.getKey(), entry.getValue()));
                } else if (metaActions.isGlobalEditable(entry.getKey())) {
                    http.putGlobalConfiguration(Collections.singletonMap(entry.getKey(), entry.getValue()));
                } else {
                    System.err.println(entry.getKey() + " is not editable");
                }
            } catch (ApiErrorException e) {
                System.err.println(e.getLocalizedMessage());
            }
        }
    }
}
