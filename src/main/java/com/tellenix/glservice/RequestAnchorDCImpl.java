package com.tellenix.glservice;

/**
 * Anchors requests in a data center (bean "anchormgr").
 */
public class RequestAnchorDCImpl implements RequestAnchorDC {
}
