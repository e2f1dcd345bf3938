/*
 * Deletes a user given by name by first looking up that user's server ID and then deleting by that
 * ID.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.exceptions.HttpException;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.User;

import java.util.Optional;

/**
 * Delete a named user on the server.
 */
public class DeleteUserCommand implements CommandExecutor {
    private final String userName;

    public DeleteUserCommand(String userName) {
        this.userName = userName;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        Optional<User> user = http.getNamedUser(userName);
        if (user.isPresent()) {
            http.deleteUser(user.get().getId());
            System.out.println("User " + userName + " deleted.");
        } else {
            // A missing user surfaces as HttpException, so Main prints it as a server problem and
            // exits with status 2.
            throw new HttpException("User " + userName + " does not exist on the server.");
        }
    }
}
