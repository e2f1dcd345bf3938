package com.tellenix.glservice.licensing;

/**
 * Processes licence requests.
 */
public interface LicenseRequestProcessingService {
}
