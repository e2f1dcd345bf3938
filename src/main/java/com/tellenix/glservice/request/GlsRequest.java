package com.tellenix.glservice.request;

/**
 * The licensing request being handled (request scoped).
 */
public interface GlsRequest {
}
