package com.tellenix.glservice.endpoints.api.jwt;

/**
 * Processes the JSON web tokens of REST requests (bean "jsonWebTokenProcessor").
 */
public class JsonWebTokenProcessorImpl implements JsonWebTokenProcessor {
}
