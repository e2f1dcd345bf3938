package com.tellenix.glservice;

/**
 * Marks requests from a trusted source (bean "trusted").
 */
public class TrustedRequestSource {
}
