package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;

/**
 * Pattern for executing a server command.
 */
public interface CommandExecutor {

    /**
     * Execute a server command.
     *
     * @param options Server command options
     * @param http   Server to retrieve data from
     */
    void execute(CommandOptions options, HttpOperations http);

}
