package com.tellenix.glservice.licensing;

import com.tellenix.glservice.interfaces.licensing.ResponseFilter;

/**
 * A response filter that leaves the response as it is (bean "nullresp").
 */
public class NullResponseFilter implements ResponseFilter {
}
