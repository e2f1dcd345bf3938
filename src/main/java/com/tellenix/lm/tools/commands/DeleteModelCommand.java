package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;

/**
 * Delete the licensing rules on the local FNE server.
 */
public class DeleteModelCommand implements CommandExecutor {
    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        // Prints nothing on success.
        http.deleteRules();
    }
}
