/*
 * Reads a JSON object of configuration key/value pairs from a file and applies it through the
 * inherited putConfiguration. If parsing fails, a message goes to standard error and nothing is
 * sent to the server.
 */
package com.tellenix.lm.tools.commands;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.FileIO;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LoadConfigurationCommand extends ConfigurationAssignment implements CommandExecutor {

    private final String filePath;

    public LoadConfigurationCommand(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {

        String json = FileIO.fileJsonContents(filePath);
        Map<String, Object> configAssignments;
        try {
            // The anonymous TypeReference subclass keeps the generic map type so that Jackson
            // builds a key-to-value map, with nested objects and arrays becoming maps and lists.
            TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {};
            configAssignments = options.getObjectMapper().readValue(json, typeRef);
        } catch (IOException e) {
            System.err.println("The load file should contain property pairs in JSON format. Parsing yielded an error:\n");
            System.err.println(e.getLocalizedMessage());
            // Returns rather than throwing, so a bad file ends execute normally.
            return;
        }

        putConfiguration(options, http, configAssignments);
    }
}
