package com.tellenix.glservice.request;

/**
 * The licensing request being handled (request scoped bean "glsrequest").
 */
public class LicensingRequest implements GlsRequest {
}
