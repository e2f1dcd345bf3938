package com.tellenix.lm.tools;

import java.util.Set;

/**
 * User credentials given on the command line, with the roles to grant when creating or editing a user.
 */
public class Account {
    private final String user;
    private final String password;
    private final Set<String> roles;

    /**
     * The roles set is kept as given; -authorize passes an empty set.
     */
    public Account(String user, String password, Set<String> roles) {
        this.user = user;
        this.password = password;
        this.roles = roles;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public Set<String> getRoles() {
        return roles;
    }
}
