package com.tellenix.glservice;

import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestClientResponseException;

/**
 * Kinds of failure of an outgoing HTTP call.
 */
public enum HttpErrorKind {
    /** no detail to tell the failure by */
    UNKNOWN,
    /** an HTTP error status with its response body */
    HTTP_ERROR,
    /** a status the client does not know */
    STATUS,
    /** the peer answered with an error (the error handler's exception) */
    CLIENT_ERROR,
    /** the peer could not be reached or the connection broke */
    CONNECTION;

    /**
     * @param url the URL that was called
     * @param e the failure
     * @return the kind of the failure
     */
    public static HttpErrorKind fromException(String url, RestClientException e) {
        // HttpStatusCodeException extends RestClientResponseException, so it must be tested first
        // or it would come out as STATUS.
        if (e instanceof HttpStatusCodeException) {
            return HTTP_ERROR;
        }
        if (e instanceof RestClientResponseException) {
            return STATUS;
        }
        // ResourceAccessException wraps the I/O errors of the call.
        if (e instanceof ResourceAccessException) {
            return CONNECTION;
        }
        // Any other client exception counts as CLIENT_ERROR only if it carries a message.
        return e.getMessage() == null ? UNKNOWN : CLIENT_ERROR;
    }
}
