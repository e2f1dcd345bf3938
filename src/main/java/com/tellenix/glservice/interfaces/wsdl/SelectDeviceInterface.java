package com.tellenix.glservice.interfaces.wsdl;

import com.tellenix.glservice.types.NamedDeviceQuery;

/**
 * A selection of clients: the named query and the value to match.
 */
public interface SelectDeviceInterface {

    /**
     * Pairs a named query with the string value it is matched against.
     */
    NamedDeviceQuery getName();

    String getValue();
}
