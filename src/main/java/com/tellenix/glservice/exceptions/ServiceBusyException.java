package com.tellenix.glservice.exceptions;

import com.tellenix.lm.FlxException;

/**
 * The resource is held by another operation; try again later.
 */
public class ServiceBusyException extends FlxException {

    private static final long serialVersionUID = 1L;

    public ServiceBusyException(String key) {
        // Carries a message key only, with no arguments.
        super(key);
    }
}
