package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.Account;
import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.exceptions.ApiErrorException;
import com.tellenix.lm.tools.exceptions.ArgumentUsageException;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.Role;
import com.tellenix.lm.tools.json.User;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Authorize a user on the server and store the bearer token
 *
 */
public class AuthorizeCommand implements CommandExecutor {
    private final Account account;

    public Account getAccount() {
        return account;
    }

    public AuthorizeCommand(Account account) {
        this.account = account;
    }

    /**
     * On an unsecured server no bearer token or user roles are set.
     */
    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        // Authorize the user only when security is enabled on the server
        if (options.isServerSecured()) {
            String token = http.authorize(account.getUser(), account.getPassword());
            // The token is stored with the "Bearer " scheme prefix already attached.
            options.setBearerToken("Bearer " + token);
            // Now we need to find out what roles we have
            try {
                Optional<User> user = http.getNamedUser(account.getUser());
                if (user.isPresent()) {
                    Set<Role> roles = user.get().getRoles();
                    // A null or empty role set leaves the stored user roles unchanged.
                    if (roles != null && !roles.isEmpty()) {
                        Set<String> roleNames =
                                roles.stream()
                                        .map(Role::getRole)
                                        .collect(Collectors.toSet());
                        // Stash away the roles.
                        options.setUserRoles(roleNames);
                    }
                } else {
                    throw new ArgumentUsageException("Unable to get user details for " + account.getUser());
                }
            } catch (ApiErrorException ex) {
                // Only a 401 with this error key falls back to ROLE_READ, and the bearer token set
                // above is kept. Any other API error is rethrown.
                if (ex.getResponseCode() == 401 && "glsErr.userAccessDenied".equals(ex.getApiError().getKey())) {
                    // Access to user details denied: fall back to the READ role
                    options.setUserRoles(Collections.singleton("ROLE_READ"));
                    return;
                }
                throw ex;
            }
        }
    }
}
