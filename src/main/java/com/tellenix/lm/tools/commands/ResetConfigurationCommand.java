/*
 * Resets configuration keys by sending each one with a null value through the inherited
 * putConfiguration.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResetConfigurationCommand extends ConfigurationAssignment implements CommandExecutor {

    private final List<String> keys;

    public ResetConfigurationCommand(List<String> keys) {
        this.keys = keys;
    }

    public List<String> getKeys() {
        return keys;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        // The set drops repeated keys before the map is built, so ["a","b","a"] sends two entries,
        // both with null values, which HashMap accepts.
        Set<String> resetKeys = new HashSet<>(keys);
        Map<String, Object> resets = new HashMap<>();
        resetKeys.forEach(k -> resets.put(k, null));

        putConfiguration(options, http, resets);
    }
}
