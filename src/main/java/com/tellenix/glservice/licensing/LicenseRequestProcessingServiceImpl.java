package com.tellenix.glservice.licensing;

/**
 * Processes licence requests (bean "licReqProcSvc").
 */
public class LicenseRequestProcessingServiceImpl implements LicenseRequestProcessingService {
}
