/*
 * Fetches the rules model from the server as a string and prints it unchanged to standard output,
 * whatever the JSON mode.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;

public class ListModelCommand implements CommandExecutor {

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        String model = http.getRules();
        System.out.println(model);
    }
}
