package com.tellenix.glservice.interfaces.dbservice;

import com.tellenix.glservice.db.ClientSyncCursor;
import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsClientDeleteSubset;
import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.glservice.interfaces.persistence.GlsHostid;
import com.tellenix.glservice.interfaces.persistence.GlsRequestMapping;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstanceIdentifiers;
import com.tellenix.glservice.interfaces.persistence.GlsUsage;
import com.tellenix.glservice.interfaces.wsdl.CountInstancesForEnterpriseRequestInterface;
import com.tellenix.glservice.interfaces.wsdl.FindClientsRequestInterface;
import com.tellenix.glservice.interfaces.wsdl.FindInstancesForEnterpriseRequestInterface;
import com.tellenix.glservice.types.FeatureKind;
import com.tellenix.glservice.types.FeatureType;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.SignerFactory;

import java.util.Collection;
import java.util.List;

/**
 * Access to the licence server's database.
 */
public interface DbService {

    //~ Server instances -----------------------------------------------------

    /** @return the server instance with the given id, or null if there is none */
    GlsServerInstance getServerInstance(String serverInstanceId);

    /**
     * Later work should use the returned instance, which need not be the object passed in.
     */
    GlsServerInstance saveServerInstance(GlsServerInstance instance);

    Collection<GlsServerInstanceIdentifiers> getServerInstanceIdentifiers();

    /**
     * The filter comes from the enterprise request; countServerInstances takes its own count
     * request.
     */
    List<? extends GlsServerInstance> findServerInstances(FindInstancesForEnterpriseRequestInterface request);

    long countServerInstances(CountInstancesForEnterpriseRequestInterface request);

    /**
     * The enterprise ids known to the database.
     */
    List<String> allEnterprises();

    //~ Configuration --------------------------------------------------------

    /**
     * @param clazz the type of the value
     * @param instance the server instance, or null for the server wide value
     * @param key the configuration key
     * @return the configured value, or the item's default
     */
    <T> T getConfigValue(Class<T> clazz, GlsServerInstance instance, String key) throws FlxException;

    /**
     * This is a typed read of a configuration item, and may throw FlxException like
     * getConfigValue.
     */
    int getConfigInt(GlsServerInstance instance, String key) throws FlxException;

    /**
     * This is a boolean read of a configuration item; isConfigAllowed also looks at the enterprise
     * and tenant.
     */
    boolean getConfigBoolean(GlsServerInstance instance, String key) throws FlxException;

    /** @return true if the (boolean) item is set for the instance, its enterprise or its tenant */
    boolean isConfigAllowed(String serverInstanceId, String enterpriseId, String tenantId, String key)
            throws FlxException;

    //~ Time and signing -----------------------------------------------------

    /** @return the database's current time */
    Timestamp getCurrentTime();

    /** @return the database's current time (same as {@link #getCurrentTime()}) */
    Timestamp currentTime();

    /**
     * This gives the signer factory of the instance; getSigningInfo gives the signer and key used
     * for sync messages.
     */
    SignerFactory getSignerFactory(GlsServerInstance instance);

    SyncSigningInfo getSigningInfo(GlsServerInstance instance);

    //~ Clients --------------------------------------------------------------

    List<? extends GlsClient> findGlsDevicesByInstance(GlsServerInstance instance, FindClientsRequestInterface request);

    /** @return the usages of concurrent features among the given ones */
    List<GlsUsage> concurrentUsageFromUsage(List<? extends GlsUsage> usages);

    /** @return the usages of metered features among the given ones */
    List<GlsUsage> meteredUsageFromUsage(List<? extends GlsUsage> usages);

    /**
     * These are all usages of one client; concurrentUsageFromUsage and meteredUsageFromUsage split
     * them by kind.
     */
    List<? extends GlsUsage> findUsages(GlsClient client);

    /** @return a cursor over the ids of the clients modified since the given time, in update order */
    ClientSyncCursor findClientsModifiedSince(GlsServerInstance instance, Timestamp since);

    /** @return at most pageSize clients modified after the given time, in update order */
    List<? extends GlsClient> findModifiedClients(GlsServerInstance instance, Timestamp since, int pageSize);

    /** @return at most count clients updated after the given time, in update order */
    List<GlsClient> getClients(GlsServerInstance instance, Timestamp since, int count);

    /** @return at most maxRecords clients to send a peer that synchronised last at the given time */
    List<GlsClient> findSyncClients(GlsServerInstance instance, Timestamp since, int maxRecords);

    /** @return at most count synchronised clients that expired before the given time */
    List<GlsClientDeleteSubset> findSyncedClientsToDelete(GlsServerInstance instance, Timestamp before, int count);

    /**
     * This takes database ids, such as those of the subsets found by findSyncedClientsToDelete.
     */
    void deleteSyncedClientsByIds(List<Long> ids);

    /**
     * This looks up the mapping by the instance and the host id the request came with.
     */
    GlsRequestMapping findRequestMapping(GlsServerInstance instance, GlsHostid requestHostid);

    //~ Features -------------------------------------------------------------

    List<? extends GlsFeature> getFeatures(GlsServerInstance instance, FeatureKind kind);

    /**
     * Unlike getFeatures, this selects by FeatureType rather than FeatureKind.
     */
    List<GlsFeature> getMeteredFeatures(GlsServerInstance instance, FeatureType type);

    List<GlsFeature> findFeatures(GlsServerInstance instance, FeatureType type);

    /** @return the features of the type with their current use */
    List<GlsFeature> getFeatureStatuses(GlsServerInstance instance, FeatureType type);

    /**
     * The feature is saved as given; getFeatureStatuses reads the current use back.
     */
    void saveFeature(GlsFeature feature);
}
