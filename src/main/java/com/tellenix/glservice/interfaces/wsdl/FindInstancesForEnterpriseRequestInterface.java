package com.tellenix.glservice.interfaces.wsdl;

import com.tellenix.glservice.wsdl.Pagination;

import java.util.List;

/**
 * A request for the server instances of an enterprise.
 */
public interface FindInstancesForEnterpriseRequestInterface {

    /**
     * Instances are looked up within this enterprise, and pagination and selections narrow the
     * result.
     */
    String getEnterpriseId();

    /** @return the offset and limit of the results, or null for all of them */
    Pagination getPagination();

    /** @return the live list of selections the instances must match */
    List<SelectInstanceInterface> getSelect();
}
