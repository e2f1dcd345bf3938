package com.tellenix.glservice;

/**
 * Anchors requests in a data center.
 */
public interface RequestAnchorDC {
}
