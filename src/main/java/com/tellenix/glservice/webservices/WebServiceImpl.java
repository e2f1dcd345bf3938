/*
 * Spring-WS endpoint that answers five SOAP operations in the service namespace. Each handler is
 * routed by the local name of the request's root element, hands the lookup to the injected
 * WSActions, and turns the internal persistence objects into generated WSDL types through
 * WsdlConversions. findClients works differently from the others: instead of receiving a list, it
 * passes a builder callback into WSActions, which pushes each client, with its concurrent and
 * metered usage, into the response as it is found. The only field is the injected WSActions, and
 * each call builds its own response object.
 */
package com.tellenix.glservice.webservices;

import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.persistence.GlsUsage;
import com.tellenix.glservice.interfaces.wsactions.WSActions;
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

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ws.server.endpoint.annotation.Endpoint;
import org.springframework.ws.server.endpoint.annotation.PayloadRoot;
import org.springframework.ws.server.endpoint.annotation.RequestPayload;
import org.springframework.ws.server.endpoint.annotation.ResponsePayload;

/**
 * Implementation of the web service interface.
 *
 */
@Endpoint
public class WebServiceImpl
        implements WebService
{
    /**
     * Logs each operation name and its request at info level; findClients and findFeatures also
     * log the whole response at debug level.
     */
    private static final Logger log =
            LoggerFactory.getLogger(WebServiceImpl.class.getName());

    /**
     * Injected by Spring; every handler delegates its query to it, so it must be set before any
     * request is handled.
     */
    @Autowired
    private WSActions wsActions;

    /**
     * A callback object for wsAction methods to build a clients
     * response message.
     */
    static class FindClientsResponseBuilder
            implements WSActions.FindClientInfo{
        /**
         * There is one response per builder; addClient appends to its device list and build hands
         * back this same object, so calling build twice, as findClients does for the debug log,
         * returns the same accumulated response.
         */
        private final FindClientsResponse response =
                new FindClientsResponse();

        /**
         * Called back by WSActions once for each matching client, so the order of these calls is
         * the order of devices in the response.
         */
        @Override
        public void addClient(GlsClient client, List<GlsUsage> concurrentUsage, List<GlsUsage> meteredUsage) {
            response.getDevice().add(WsdlConversions.asSoapClient(client, concurrentUsage, meteredUsage));
        }

        public FindClientsResponse build() {
            return response;
        }
    }

    /**
     * Returns a fresh, empty message of the generated Void type.
     */
    private static com.tellenix.glservice.wsdl.Void emptyResponse() {
        return new com.tellenix.glservice.wsdl.Void();
    }

    @Override
    @PayloadRoot(localPart = "findClientsRequest", namespace = NAMESPACE)
    @ResponsePayload
    public FindClientsResponse findClients(@RequestPayload FindClientsRequest msg) throws FlxException {
        log.info(" Executing operation findClients with " + msg.toString());
        // The builder starts with no devices, so a query that matches nothing yields a response
        // with an empty device list.
        FindClientsResponseBuilder response = new FindClientsResponseBuilder();
        wsActions.findClients(msg, response);
        log.debug(response.build().toString());
        return response.build();
    }

    @Override
    @PayloadRoot(localPart = "findFeaturesRequest", namespace = NAMESPACE)
    @ResponsePayload
    public FindFeaturesResponse findFeatures(
            @RequestPayload FindFeaturesRequest msg) throws FlxException{
        log.info(" Executing operation findFeatures with " + msg.toString());
        FindFeaturesResponse response = new FindFeaturesResponse();
        // The instance id from the request selects the server instance whose features are listed;
        // each feature goes through the full conversion, which includes its count, overdraft and
        // used values.
        List<? extends GlsFeature> features = wsActions.findFeatures(msg.getLicInstanceId());
        for (GlsFeature f : features) {
            response.getFeature().add(WsdlConversions.glsFeatureToSoapFeature(f));
        }
        log.debug(response.toString());
        return response;
    }

    /**
     * Handler for the "find instances" web service operation.  See the service
     * interface for more information.
     */
    @Override
    @PayloadRoot(localPart = "findInstancesForEnterpriseRequest", namespace = NAMESPACE)
    @ResponsePayload
    public FindInstancesForEnterpriseResponse findInstancesForEnterprise(@RequestPayload FindInstancesForEnterpriseRequest msg) throws FlxException {
        log.info(" Executing operation findInstancesForEnterprise with " + msg.toString());
        FindInstancesForEnterpriseResponse result = new FindInstancesForEnterpriseResponse();
        List<? extends GlsServerInstance> instances = wsActions.findInstancesForEnterprise(msg);
        // isIncludeIdentity returns a Boolean that may be null; comparing it against TRUE treats
        // null as false, so a request without the flag gets instances without publisher and
        // identity names.
        boolean includeIdentity = Boolean.TRUE.equals(msg.isIncludeIdentity());
        for (GlsServerInstance inst : instances) {
            result.getVirtualServerInstance().add(WsdlConversions.glsServerInstanceToSoapServerInstance(inst, includeIdentity));
        }
        return result;
    }

    @Override
    @PayloadRoot(localPart = "countInstancesForEnterpriseRequest", namespace = NAMESPACE)
    @ResponsePayload
    public CountInstancesForEnterpriseResponse countInstancesForEnterprise(@RequestPayload CountInstancesForEnterpriseRequest msg) throws FlxException {
        log.info(" Executing operation countInstancesForEnterprise with " + msg.toString());
        CountInstancesForEnterpriseResponse result = new CountInstancesForEnterpriseResponse();
        // Only the number comes back from WSActions; no instances are listed.
        long count = wsActions.countInstancesForEnterprise(msg);
        result.setCount(count);
        return result;
    }

    @Override
    @PayloadRoot(localPart = "allEnterprisesRequest", namespace = NAMESPACE)
    @ResponsePayload
    public AllEnterprisesResponse allEnterprises() throws FlxException {
        log.info(" Executing operation allEnterprises");
        List<String> enterprises = wsActions.allEnterprises();
        // An empty list from WSActions gives a response with no enterprise ids.
        return new AllEnterprisesResponse().withEnterpriseId(enterprises);
    }

}
