package com.tellenix.glservice.webservices;

import com.tellenix.glservice.wsdl.AllEnterprisesResponse;
import com.tellenix.glservice.wsdl.CountInstancesForEnterpriseRequest;
import com.tellenix.glservice.wsdl.CountInstancesForEnterpriseResponse;
import com.tellenix.glservice.wsdl.FindClientsRequest;
import com.tellenix.glservice.wsdl.FindClientsResponse;
import com.tellenix.glservice.wsdl.FindFeaturesRequest;
import com.tellenix.glservice.wsdl.FindFeaturesResponse;
import com.tellenix.glservice.wsdl.FindInstancesForEnterpriseRequest;
import com.tellenix.glservice.wsdl.FindInstancesForEnterpriseResponse;
import com.tellenix.lm.FlxException;

/**
 * Interface for the web service.
 *
 */
public interface WebService
{
    // Namespace of the web service messages.
    String NAMESPACE =
            "urn:com.tellenix.glservice.webservices";

    /**
     * Find clients matching the request.
     * @param msg  Request message.
     * @return  Response message, which will contain (possibly zero)
     *          information about clients.
     * @throws FlxException
     */
    FindClientsResponse findClients(FindClientsRequest msg) throws FlxException;

    /**
     * Find features served by a server instance.
     * @param msg  Request message.
     * @return  Response message, which will contain (possibly zero)
     *          information about features.
     * @throws FlxException
     */
    FindFeaturesResponse findFeatures(FindFeaturesRequest msg) throws FlxException;

    /**
     * Find server instances for an enterprise.
     * @param msg  Request message.
     * @return  Response message, which will contain (possibly zero)
     *          information about virtual server instances.
     * @throws FlxException
     */
    FindInstancesForEnterpriseResponse findInstancesForEnterprise(FindInstancesForEnterpriseRequest msg) throws FlxException;

    /**
     * Count server instances for an enterprise.
     * @param msg  Request message.
     * @return  Response message, which will contain the number of virtual server instances.
     * @throws FlxException
     */
    CountInstancesForEnterpriseResponse countInstancesForEnterprise(CountInstancesForEnterpriseRequest msg) throws FlxException;

    /**
     * Find all enterprises, and return their IDs.
     * @return  Response message, which will contain zero or more enterprise IDs.
     * @throws FlxException
     */
    AllEnterprisesResponse allEnterprises() throws FlxException;
}
