/*
 * Unchecked exception that carries the error object the server returned together with the HTTP
 * status code, so callers can report both; its message includes the error's string form.
 */
package com.tellenix.lm.tools.exceptions;

import com.tellenix.lm.tools.ApiError;

import org.jetbrains.annotations.NotNull;

public class ApiErrorException extends RuntimeException {

    private final ApiError apiError;
    private final int responseCode;

    public ApiErrorException(@NotNull ApiError apiError, int responseCode) {
        super("Server responded with an error message: " + apiError);
        this.apiError = apiError;
        this.responseCode = responseCode;
    }

    public ApiError getApiError() {
        return apiError;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "ApiErrorException{" + "apiError=" + apiError + ", responseCode=" + responseCode + '}';
    }
}
