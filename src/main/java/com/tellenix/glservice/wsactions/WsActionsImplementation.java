package com.tellenix.glservice.wsactions;

import com.tellenix.glservice.exceptions.LicensingFault;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.wsactions.WSActions;
import com.tellenix.glservice.interfaces.wsdl.CountInstancesForEnterpriseRequestInterface;
import com.tellenix.glservice.interfaces.wsdl.FindClientsRequestInterface;
import com.tellenix.glservice.interfaces.wsdl.FindInstancesForEnterpriseRequestInterface;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.types.FeatureKind;
import com.tellenix.lm.FlxException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * SOAP actions over DbService. Runtime failures from the queries are wrapped in a LicensingFault
 * with glsErr.soapFailure and the action name, so callers see an FlxException.
 */
@Component
public class WsActionsImplementation implements WSActions {
    private static final FormatLogger log = 
        FormatLogger.getLogger(WsActionsImplementation.class);

    @Autowired private DbService dbService;

    //~ Service implementations ----------------------------------------------

    private GlsServerInstance getServerInstance(String instanceId) throws FlxException {
        GlsServerInstance inst = dbService.getServerInstance(instanceId);
        
        // An unknown instance id becomes a glsErr.unknownServer fault carrying that id instead of
        // a null result.
        if (inst==null) {
            throw new LicensingFault("glsErr.unknownServer", new Object[] { instanceId });
        }
        
        return inst;
        
    }

    @Override
    public void findClients(final FindClientsRequestInterface request, final FindClientInfo clientInfo) throws FlxException {
        
        // Resolving the instance first makes an unknown id fail before any device query runs.
        GlsServerInstance inst = getServerInstance(request.getLicInstanceId());

        List<? extends GlsClient> clients;
        // Only the query is wrapped. Runtime exceptions from the usage conversion in the loop
        // below propagate as they are.
        try {
            clients = dbService.findGlsDevicesByInstance(inst, request);
        } catch (RuntimeException e) {
            throw new LicensingFault(e, "glsErr.soapFailure", new Object[] {"findClients"});
        }
        
        for (GlsClient c : clients) {
            // Each client's usages are split into concurrent and metered lists before being handed
            // to clientInfo.
            clientInfo.addClient(c, 
                    dbService.concurrentUsageFromUsage(c.getUsages()), 
                    dbService.meteredUsageFromUsage(c.getUsages()));
        }
    }
    
    @Override
    public List<? extends GlsFeature> findFeatures(final String instanceId) throws FlxException {
        GlsServerInstance inst = getServerInstance(instanceId);
        // Only NORMAL_FEATURE rows are returned, so orphaned features never appear in this list.
        return dbService.getFeatures(inst, FeatureKind.NORMAL_FEATURE);
    }

    @Override
    public List<? extends GlsServerInstance> findInstancesForEnterprise(final FindInstancesForEnterpriseRequestInterface request) throws FlxException {
        
        try {
            return dbService.findServerInstances(request);
        } catch (RuntimeException e) {
            throw new LicensingFault(e, "glsErr.soapFailure", new Object[] {"findInstancesForEnterprise"});
        }
    }

    @Override
    public long countInstancesForEnterprise(final CountInstancesForEnterpriseRequestInterface request) throws FlxException {
        try {
            return dbService.countServerInstances(request);
        } catch (RuntimeException e) {
            throw new LicensingFault(e,"glsErr.soapFailure", new Object[] {"countInstancesForEnterprise"});
        }
    }

    @Override
    public List<String> allEnterprises() throws FlxException {
        try {
            return dbService.allEnterprises();
        } catch (RuntimeException e) {
            throw new LicensingFault(e, "glsErr.soapFailure", new Object[] {"allEnterprises"});
        }
    }
    
    //~ Static helpers -------------------------------------------------------
    
    /**
     * Converts an object to a string, allowing null to be simply passed.
     * 
     * @param object object to be convert to a string.
     * @return string value of the object, null if the object is null.
     */
    private static String toString(final Object object) {
        return object == null ? null : object.toString();
    }

    /**
     * Converts a list of strings to a list of objects.
     * @param values list of strings.
     * @return list of objects with string values.
     */
    private static List<Object> fromString(final List<String> values) {
        // The result is a new list, so later changes to values do not reach it. A null list throws
        // NullPointerException.
        return new ArrayList<Object>(values);
    }
    
    /**
     * Non-null wrapper for <code>Boolean</code>: casts the parameter to
     * <code>boolean</code>, using the Java semantics of false for the
     * value null.
     * @param object A Boolean value, or null.
     * @return True if the passed value was non-null <em>and</em> true.
     */
    private static boolean isTrue(final Boolean object) {
        return object != null && object;
    }

    /**
     * Converts an empty string to null.
     * @param value A string.
     * @return Null if the passed value was null or empty after trimming,
     * otherwise the trimmed value.
     */
    private static String emptyIsNull(String value) {
        if (value==null) {
            return null;
        }
        value = value.trim();
        if (value.isEmpty()) {
            return null;
        } 
        return value;
    }
    
}
