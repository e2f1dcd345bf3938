/*
 * Reads a response file from disk as raw bytes, submits it to the server for activation, and
 * renders the server's reply map as JSON.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.FileIO;
import com.tellenix.lm.tools.utils.Render;

import java.util.Map;

/**
 * Activate a file response on a FNE server
 */
public class FileActivateCommand implements CommandExecutor {
    // File path
    private final String filePath;

    public FileActivateCommand(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        byte[] contents = FileIO.fileContents(filePath);
        Map<String, Object> response = http.activateFromFile(contents);
        // Uses renderAsJson whether or not JSON mode is enabled.
        Render.renderAsJson(options, response);
    }

}
