/*
 * HTTP exception subtype for TLS setup failures, always built with a cause.
 */
package com.tellenix.lm.tools.exceptions;

public class HttpSslException extends HttpException {

    public HttpSslException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
