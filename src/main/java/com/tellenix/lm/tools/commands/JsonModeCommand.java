/*
 * Turns on JSON output in the shared options, so later commands given the same options render JSON
 * instead of text.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;

public class JsonModeCommand implements CommandExecutor {

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        options.setJsonModeEnabled(true);
    }
}
