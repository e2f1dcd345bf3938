package com.tellenix.glservice.interfaces.wsdl;

import com.tellenix.glservice.types.NamedInstanceQuery;

/**
 * A selection of server instances: the named query and the value to match.
 */
public interface SelectInstanceInterface {

    /**
     * Pairs a named query with the string value it is matched against.
     */
    NamedInstanceQuery getName();

    String getValue();
}
