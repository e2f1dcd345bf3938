/*
 * Holds the key and message of a server error body; the empty constructor and setters let the
 * fields be filled one by one.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.tools.utils.NonNullElementStringBuilder;

/**
 * Error body returned by the server when a REST call fails.
 */
public class ApiError {
    private String key;
    private String message;

    public ApiError() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // The text starts with "ApiError" and adds both fields through
        // NonNullElementStringBuilder.
        return new NonNullElementStringBuilder("ApiError")
                .add("key", key)
                .add("message", message)
                .toString();
    }
}
