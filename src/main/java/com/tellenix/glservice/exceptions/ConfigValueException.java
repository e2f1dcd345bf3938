/*
 * Passes a message key and its arguments unchanged to FlxException when a configuration value is
 * rejected.
 */
package com.tellenix.glservice.exceptions;

import com.tellenix.lm.FlxException;

/**
 * A configuration value is not valid.
 */
public class ConfigValueException extends FlxException {

    private static final long serialVersionUID = 1L;

    public ConfigValueException(String key, Object[] arguments) {
        super(key, arguments);
    }
}
