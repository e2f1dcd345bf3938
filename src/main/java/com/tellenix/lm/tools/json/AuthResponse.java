/*
 * Holds an authentication token; with no setter, only reflective field access such as JSON binding
 * can fill it.
 */
package com.tellenix.lm.tools.json;

public class AuthResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
