/*
 * Stored host id, made of a type and a value, comparable so host ids can be sorted.
 */
package com.tellenix.glservice.interfaces.persistence;

import com.tellenix.lm.SharedConstants.HostIdType;

/**
 * A stored host id.
 */
public interface GlsHostid extends Comparable<GlsHostid> {

    HostIdType getHostidType();

    String getHostidValue();
}
