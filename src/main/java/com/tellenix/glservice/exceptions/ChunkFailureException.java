package com.tellenix.glservice.exceptions;

/**
 * Stops a stream of sync chunks after a {@link ChunkException} was logged.
 */
public class ChunkFailureException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Carries no message or cause; the ChunkException is logged before this is thrown.
     */
    public ChunkFailureException() {
        super();
    }
}
