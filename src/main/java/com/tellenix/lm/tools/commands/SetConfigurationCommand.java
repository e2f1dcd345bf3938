/*
 * Holds a map of configuration keys to values and, when executed, passes the whole map with the
 * options and HTTP operations to the inherited putConfiguration.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;

import java.util.Map;

public class SetConfigurationCommand extends ConfigurationAssignment implements CommandExecutor {

    private final Map<String, Object> keyValues;

    public SetConfigurationCommand(Map<String, Object> kv) {
        this.keyValues = kv;
    }

    public Map<String, Object> getKeyValues() {
        return keyValues;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        putConfiguration(options, http, keyValues);
    }
}
