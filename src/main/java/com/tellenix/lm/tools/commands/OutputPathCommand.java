/*
 * Stores a file path in the shared options as the output path without contacting the server, so
 * commands that later read these options see it.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;

public class OutputPathCommand implements CommandExecutor {

    private final String filePath;

    public OutputPathCommand(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        options.setOutputPath(filePath);
    }
}
