package com.tellenix.glservice.licensing;

/**
 * Processes licence requests the old way (bean "licReqProcServiceOld").
 */
public class LicenseRequestProcessingServiceOldStyle {
}
