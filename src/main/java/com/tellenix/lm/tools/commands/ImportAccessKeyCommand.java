/*
 * Reads the raw bytes of the file named at construction and posts them to the server as an access
 * key, then prints a confirmation line.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.FileIO;

public class ImportAccessKeyCommand implements CommandExecutor {

    private final String filePath;

    public ImportAccessKeyCommand(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        byte[] contents = FileIO.fileContents(filePath);
        http.postAccessKey(contents);
        // This line is reached only if the post above returns without throwing.
        System.out.println("Client public key has been uploaded successfully.");
    }
}
