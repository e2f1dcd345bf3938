/*
 * Wraps one role name; the protected no-argument constructor lets reflective readers build an
 * empty instance.
 */
package com.tellenix.lm.tools.json;

public class Role {
    private String role;

    protected Role() {
    }

    public Role(String role) {
        this.role = role;
    }

    public String getRole() {
        return role;
    }
}
