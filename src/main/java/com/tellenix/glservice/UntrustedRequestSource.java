package com.tellenix.glservice;

/**
 * Marks requests from an untrusted source (bean "untrusted").
 */
public class UntrustedRequestSource {
}
