package com.tellenix.glservice.exceptions;

import com.tellenix.lm.FlxException;

/**
 * The server instance has not synchronised yet and may not serve.
 */
public class ServerNotReadyException extends FlxException {

    private static final long serialVersionUID = 1L;

    public ServerNotReadyException(String key, Object[] arguments) {
        // The key and arguments are passed unchanged to FlxException.
        super(key, arguments);
    }
}
