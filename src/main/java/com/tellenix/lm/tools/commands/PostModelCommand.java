/*
 * Reads a rules model file as text and posts it to the server unchanged; nothing is printed on
 * success.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.FileIO;

public class PostModelCommand implements CommandExecutor {

    private final String filePath;

    public PostModelCommand(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {

        String model = FileIO.fileTextContents(filePath);
        http.postRules(model);
    }
}
