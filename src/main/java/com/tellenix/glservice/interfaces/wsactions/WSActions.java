/*
 * Queries behind the SOAP web service: an instance's clients, handed to a callback, an instance's
 * features, an enterprise's instances, listed or counted, and the ids of all enterprises.
 */
package com.tellenix.glservice.interfaces.wsactions;

import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.persistence.GlsUsage;
import com.tellenix.glservice.interfaces.wsdl.CountInstancesForEnterpriseRequestInterface;
import com.tellenix.glservice.interfaces.wsdl.FindClientsRequestInterface;
import com.tellenix.glservice.interfaces.wsdl.FindInstancesForEnterpriseRequestInterface;
import com.tellenix.lm.FlxException;

import java.util.List;

/**
 * The actions behind the SOAP web service.
 */
public interface WSActions {

    /**
     * Receives the clients found by {@link WSActions#findClients}.
     */
    interface FindClientInfo {

        /**
         * Called once for each client found, with that client's usages split into concurrent and
         * metered lists.
         */
        void addClient(GlsClient client, List<GlsUsage> concurrentUsage, List<GlsUsage> meteredUsage);
    }

    /**
     * Results arrive through clientInfo.addClient, not as a return value; the request carries the
     * instance id, paging and selections.
     */
    void findClients(FindClientsRequestInterface request, FindClientInfo clientInfo) throws FlxException;

    List<? extends GlsFeature> findFeatures(String instanceId) throws FlxException;

    List<? extends GlsServerInstance> findInstancesForEnterprise(FindInstancesForEnterpriseRequestInterface request)
            throws FlxException;

    long countInstancesForEnterprise(CountInstancesForEnterpriseRequestInterface request) throws FlxException;

    List<String> allEnterprises() throws FlxException;
}
