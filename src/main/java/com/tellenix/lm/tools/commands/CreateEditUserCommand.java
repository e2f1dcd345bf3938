/*
 * Creates a new user or replaces an existing one from the given account details, then renders the
 * user returned by the server as JSON.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.Account;
import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.exceptions.HttpException;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.User;
import com.tellenix.lm.tools.utils.Render;

import java.util.Optional;

/**
 * Create or edit a user.
 */
public class CreateEditUserCommand implements CommandExecutor {
    private final Account account;
    private final UserAction action;

    public enum UserAction { CREATE, EDIT }

    public CreateEditUserCommand(Account account, UserAction action) {
        this.account = account;
        this.action = action;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        if (action == UserAction.CREATE) {
            User user = new User(account);
            User createdUser = http.createUser(user);
            Render.renderAsJson(options, createdUser);
        } else {
            // Edits address users by server ID, so the name is resolved through a lookup first.
            Optional<User> existingUser = http.getNamedUser(account.getUser());
            if (existingUser.isPresent()) {
                // The replacement is built from the account alone; the existing record supplies
                // only its ID.
                User user = new User(account);
                User changedUser = http.editUser(existingUser.get().getId(), user);
                Render.renderAsJson(options, changedUser);
            } else {
                // An unknown name ends in HttpException, which Main reports as a server connection
                // problem before exiting with status 2.
                throw new HttpException("User " + account.getUser() + " does not exist on the server.");
            }
        }
    }
}
