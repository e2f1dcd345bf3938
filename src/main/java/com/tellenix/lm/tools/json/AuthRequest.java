/*
 * Carries a user name and password for an authentication request; both are set once at
 * construction and only read back.
 */
package com.tellenix.lm.tools.json;

public class AuthRequest {
    private final String user;
    private final String password;

    public AuthRequest(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
