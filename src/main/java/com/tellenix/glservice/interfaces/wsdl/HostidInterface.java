package com.tellenix.glservice.interfaces.wsdl;

import com.tellenix.lm.SharedConstants;

/**
 * A host id in a SOAP message.
 */
public interface HostidInterface {

    /**
     * The SOAP counterpart of GlsHostid, with the same type and value pair.
     */
    SharedConstants.HostIdType getHostidType();

    String getHostidValue();
}
