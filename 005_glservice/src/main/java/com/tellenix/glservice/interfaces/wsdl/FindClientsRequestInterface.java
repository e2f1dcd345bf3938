package com.tellenix.glservice.interfaces.wsdl;

import java.util.List;

/**
 * A request for the clients of a server instance.
 */
public interface FindClientsRequestInterface {

    String getLicInstanceId();

    /** @return the live list of selections the clients must match */
    List<SelectDeviceInterface> getSelect();
}
