package com.tellenix.glservice.interfaces.persistence;

/**
 * The fields of a synchronised client read to delete it.
 */
public interface GlsClientDeleteSubset {

    /**
     * Unlike GlsClient, the times here are plain millisecond longs, not Date or Timestamp.
     */
    Long getId();

    GlsHostid getRequestHostid();

    /** @return the update time in milliseconds */
    long getUpdateTime();

    /** @return the expiry in milliseconds */
    long getExpires();

    String getCorrelationId();
}
