package com.tellenix.glservice.interfaces.wsdl;

import com.tellenix.glservice.wsdl.Pagination;

import java.util.List;

/**
 * A request for the clients of a server instance.
 */
public interface FindClientsRequestInterface {

    /**
     * Clients are looked up within this one server instance, and the selections narrow them
     * further.
     */
    String getLicInstanceId();

    /** @return the offset and limit of the results, or null for all of them */
    Pagination getPagination();

    /** @return the live list of selections the clients must match */
    List<SelectDeviceInterface> getSelect();
}
