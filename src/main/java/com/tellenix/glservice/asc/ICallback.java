package com.tellenix.glservice.asc;

/**
 * Receives what an ASC check finds: {@link #begin()}, then each finding, then {@link #terminate()}.
 */
public interface ICallback {
    void begin();

    /**
     * Called once per finding, between begin and terminate; ASC passes each finding as a String.
     */
    void process(Object info);

    void terminate();
}
