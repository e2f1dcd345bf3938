/*
 * Fetches the user list from the server and hands it to the JSON renderer; this command has no
 * text-mode output.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.User;
import com.tellenix.lm.tools.utils.Render;

import java.util.List;

public class ListUsersCommand implements CommandExecutor {

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        List<User> users = http.getUsers();
        Render.renderAsJson(options, users);
    }
}
