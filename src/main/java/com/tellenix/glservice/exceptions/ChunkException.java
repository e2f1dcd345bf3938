package com.tellenix.glservice.exceptions;

import com.tellenix.lm.FlxException;

/**
 * A chunk of a sync could not be processed.
 */
public class ChunkException extends FlxException {

    private static final long serialVersionUID = 1L;

    /**
     * Carries a message key only, with no arguments.
     */
    public ChunkException(String key) {
        super(key);
    }
}
