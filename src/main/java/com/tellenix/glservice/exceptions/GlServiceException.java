package com.tellenix.glservice.exceptions;

import com.tellenix.lm.FlxException;

import org.springframework.http.HttpStatus;

/**
 * A call to a remote service failed; the arguments are the URL and the detail (status or message).
 */
public class GlServiceException extends FlxException {

    private static final long serialVersionUID = 1L;

    public GlServiceException(String key) {
        super(key);
    }

    public GlServiceException(String key, String url) {
        // The URL becomes the only argument.
        super(key, new Object[]{url});
    }

    public GlServiceException(String key, String url, HttpStatus status) {
        // The status is the second argument, as an HttpStatus object.
        super(key, new Object[]{url, status});
    }

    public GlServiceException(String key, String url, String detail) {
        super(key, new Object[]{url, detail});
    }
}
