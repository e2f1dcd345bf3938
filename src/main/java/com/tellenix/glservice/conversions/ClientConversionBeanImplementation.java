/*
 * Converts in both directions between stored clients and the client records of sync messages.
 * convert fills a fresh ClientSync in fixed steps: the server id and type come from the given
 * server host id, then the client's update time and request host id, then each optional field that
 * is set, then one concurrent feature per concurrent usage that DbService reports for the client.
 * toClient goes the other way and builds an unsaved GlsClientEntity from a message. That entity is
 * not yet attached to an instance.
 */
package com.tellenix.glservice.conversions;

import com.tellenix.glservice.entities.GlsClientEntity;
import com.tellenix.glservice.interfaces.conversions.ClientConversionBean;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.glservice.interfaces.persistence.GlsHostIdBuilderBean;
import com.tellenix.glservice.interfaces.persistence.GlsHostid;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.persistence.GlsUsage;
import com.tellenix.glservice.types.HostClass;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.ClientSync;
import com.tellenix.lm.binary.FeatureSync;
import com.tellenix.lm.binary.HostId;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Converts between the stored clients of a server instance and the client records of sync messages: a client
 * record carries the server, the client's request host id, names, state, last update and its concurrent use.
 */
public class ClientConversionBeanImplementation implements ClientConversionBean {

    @Autowired
    private DbService dbService;

    @Autowired
    private GlsHostIdBuilderBean hostIdBuilder;

    @Override
    public ClientSync convert(GlsServerInstance instance, HostId serverHostId, GlsClient client) throws FlxException {
        // A null property map makes ClientSync start a new record, with REQUEST_HOST_ID_VALID
        // already set to true.
        final ClientSync sync = new ClientSync(null);
        sync.setServerId(serverHostId.getValue());
        sync.setServerIdType(serverHostId.getType());
        sync.setLastUpdateTime(client.getUpdateTime());
        // Falls back to the client's own host id when no request host id is stored. When both are
        // null, the record gets no REQUEST_HOST_ID at all.
        final GlsHostid requestHostid = client.getRequestHostid() == null ? client.getHostid() : client.getRequestHostid();
        if (requestHostid != null) {
            sync.setRequestHostId(HostId.newInstance(requestHostid.getHostidType(), requestHostid.getHostidValue()));
        }
        // Each null value is skipped rather than written, so the field stays absent from the
        // message. This also matters for the calls themselves: the served-status and machine-type
        // setters call getId() on their argument, so a null would throw there.
        if (client.getServedStatus() != null) {
            sync.setServedStatus(client.getServedStatus());
        }
        if (client.getHostName() != null) {
            sync.setClientName(client.getHostName());
        }
        if (client.getHostType() != null) {
            // The host class travels as its string form, and toClient reads it back with
            // HostClass.parse.
            sync.setClientType(HostClass.toString(client.getHostType()));
        }
        if (client.getMachineType() != null) {
            sync.setMachineType(client.getMachineType());
        }
        if (client.getUuid() != null) {
            sync.setUUID(client.getUuid());
        }
        if (client.getCorrelationId() != null) {
            sync.setCorrelationId(client.getCorrelationId());
        }
        // Reads every usage of the client and keeps only what concurrentUsageFromUsage returns.
        // Each result becomes one concurrent feature carrying the feature's name, version and id,
        // the use count and the expiration time.
        for (GlsUsage usage : dbService.concurrentUsageFromUsage(dbService.findUsages(client))) {
            final GlsFeature feature = usage.getFeature();
            sync.addConcurrentFeature(new FeatureSync(feature.getFeatureName(), feature.getFeatureVersion(),
                    feature.getFeatureId(), usage.getUseCount(), usage.getExpirationTime()));
        }
        return sync;
    }

    @Override
    public GlsClient toClient(GlsServerInstance instance, ClientSync client) {
        // The message's request host id serves as both the host id and the request host id of the
        // new client. The constructor copies each argument separately.
        final GlsHostid hostid = hostIdBuilder.build(client.getRequestHostId());
        final GlsClientEntity stored = new GlsClientEntity(hostid, hostid);
        stored.setServedStatus(client.getServedStatus());
        stored.setHostName(client.getClientName());
        // The message's last update time is not taken over here. The entity stamps its own update
        // time when it is saved.
        stored.setHostType(HostClass.parse(client.getClientType()));
        stored.setMachineType(client.getMachineType());
        stored.setUuid(client.getUUID());
        stored.setCorrelationId(client.getCorrelationId());
        return stored;
    }
}
