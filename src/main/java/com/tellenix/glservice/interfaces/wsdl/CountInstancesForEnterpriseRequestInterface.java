package com.tellenix.glservice.interfaces.wsdl;

import java.util.List;

/**
 * A request for the number of server instances of an enterprise.
 */
public interface CountInstancesForEnterpriseRequestInterface {

    /**
     * There is no pagination here, unlike FindInstancesForEnterpriseRequestInterface.
     */
    String getEnterpriseId();

    /** @return the live list of selections the instances must match */
    List<SelectInstanceInterface> getSelect();
}
