/*
 * Carries a user's name, password and role set; with NON_EMPTY inclusion, null or empty fields are
 * left out when the object is written as JSON.
 */
package com.tellenix.lm.tools.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.tellenix.lm.tools.Account;

import java.util.Set;
import java.util.stream.Collectors;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class User {
    private Long id;
    private String name;
    private String password;
    private Set<Role> roles;

    protected User() {
    }

    /**
     * Copies name, password and roles from an Account; the id stays null, so NON_EMPTY drops it
     * from the output.
     */
    public User(Account account) {
        this.name = account.getUser();
        this.password = account.getPassword();
        this.roles = account.getRoles().stream().map(Role::new).collect(Collectors.toSet());
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public Set<Role> getRoles() {
        return roles;
    }
}
