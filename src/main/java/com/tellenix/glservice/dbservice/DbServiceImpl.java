/*
 * Implements the database service over JPA. Server instances, configuration values, database time,
 * signing identities, clients, usages, request mappings and features are read and written through
 * the entity manager and three Spring Data repositories. Configuration lookups try the set keyed
 * by the instance's id before the server-wide set and convert the text to the requested type.
 * Client sync reads go by update time, then id, as a capped list or as a streaming id cursor that
 * may own its entity manager. Instance and device searches build JPQL from the request's
 * selections, with numbered parameters and optional pagination.
 */
package com.tellenix.glservice.dbservice;

import com.tellenix.glservice.db.ClientSyncCursor;
import com.tellenix.glservice.entities.GlsClientEntity;
import com.tellenix.glservice.entities.GlsConfigEntity;
import com.tellenix.glservice.entities.GlsFeatureEntity;
import com.tellenix.glservice.entities.GlsIdentityDataEntity;
import com.tellenix.glservice.entities.GlsRequestMappingEntity;
import com.tellenix.glservice.entities.GlsServerInstanceEntity;
import com.tellenix.glservice.entities.GlsUsageEntity;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.dbservice.SyncSigningInfo;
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
import com.tellenix.glservice.interfaces.wsdl.SelectDeviceInterface;
import com.tellenix.glservice.interfaces.wsdl.SelectInstanceInterface;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.repositories.GlsConfigRepository;
import com.tellenix.glservice.repositories.GlsFeatureRepository;
import com.tellenix.glservice.repositories.GlsServerInstanceRepository;
import com.tellenix.glservice.types.FeatureKind;
import com.tellenix.glservice.types.FeatureType;
import com.tellenix.glservice.wsdl.Pagination;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropTimeUnits;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;
import com.tellenix.lm.signer.SignerFactory;
import com.tellenix.lm.signer.SignerFactory.SignatureType;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceUnit;
import javax.persistence.TypedQuery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Answers the server's database queries through the JPA entities. Configuration values are read from the
 * instance's configuration set, else from the server wide set ({@link GlsConfigEntity#SERVER_WIDE}).
 */
@Transactional
public class DbServiceImpl implements DbService {

    /**
     * Used only to log how many clients a bulk delete removed.
     */
    private static final FormatLogger logger = FormatLogger.getLogger(DbServiceImpl.class);

    /**
     * Ordering by id after update time gives clients with the same update time a fixed order, so
     * capped pages are repeatable. Only clients changed strictly after the given time match.
     */
    private static final String CLIENTS_SINCE = "select c from GlsClientEntity c where c.instance = :instance"
            + " and c.updateTime > :since order by c.updateTime, c.id";

    /**
     * The entity manager bound to the current transaction; as the class is Transactional, each
     * public method runs in one unless it says otherwise.
     */
    @PersistenceContext
    private EntityManager entityManager;

    /** Opens the entity managers of cursors read outside a transaction (they outlive the statement). */
    @PersistenceUnit
    private EntityManagerFactory entityManagerFactory;

    @Autowired
    private GlsServerInstanceRepository instanceRepository;

    @Autowired
    private GlsFeatureRepository featureRepository;

    @Autowired
    private GlsConfigRepository configRepository;

    //~ Server instances -----------------------------------------------------

    @Override
    public GlsServerInstance getServerInstance(String serverInstanceId) {
        // An unknown instance id gives null, not an exception.
        return instanceRepository.findServerInstance(serverInstanceId).orElse(null);
    }

    @Override
    public GlsServerInstance saveServerInstance(GlsServerInstance instance) {
        // The instance must be a GlsServerInstanceEntity, or the cast throws ClassCastException.
        // Callers get back whatever the repository's save returns.
        return instanceRepository.save((GlsServerInstanceEntity) instance);
    }

    @Override
    public Collection<GlsServerInstanceIdentifiers> getServerInstanceIdentifiers() {
        // The identifiers are copied into a new list of the interface type.
        return new ArrayList<>(instanceRepository.findAll());
    }

    @Override
    public List<? extends GlsServerInstance> findServerInstances(FindInstancesForEnterpriseRequestInterface request) {
        // Same filter as the count below, but it returns entities ordered by instance id and
        // applies the request's pagination.
        return page(instanceQuery("select i", request.getEnterpriseId(), request.getSelect(),
                GlsServerInstanceEntity.class), request.getPagination()).getResultList();
    }

    @Override
    public long countServerInstances(CountInstancesForEnterpriseRequestInterface request) {
        // The count ignores the pagination, so it gives the total number of matches, not the size
        // of one page.
        return instanceQuery("select count(i)", request.getEnterpriseId(), request.getSelect(), Long.class)
                .getSingleResult();
    }

    /** The instances of an enterprise whose instance id, site name or publisher (tenant) match every selection. */
    private <T> TypedQuery<T> instanceQuery(String select, String enterpriseId, List<SelectInstanceInterface> selects,
            Class<T> resultType) {
        // Each selection adds one "and" condition. For example, site name a then instance id b
        // give "where i.enterpriseId = :enterprise and i.siteName = :p0 and i.serverInstanceId =
        // :p1", with a and b bound as parameters and not pasted into the text.
        StringBuilder jpql = new StringBuilder(select)
                .append(" from GlsServerInstanceEntity i where i.enterpriseId = :enterprise");
        Map<String, String> parameters = new HashMap<>();
        int index = 0;
        // A null selection list adds no conditions, so every instance of the enterprise matches.
        for (SelectInstanceInterface selection : selects == null ? List.<SelectInstanceInterface>of() : selects) {
            String parameter = "p" + index++;
            switch (selection.getName()) {
                case LIC_INSTANCE_ID:
                    jpql.append(" and i.serverInstanceId = :").append(parameter);
                    break;
                case SITE_NAME:
                    jpql.append(" and i.siteName = :").append(parameter);
                    break;
                // Any selection name other than the two above filters by tenant id.
                default:
                    jpql.append(" and i.tenantId = :").append(parameter);
                    break;
            }
            parameters.put(parameter, selection.getValue());
        }
        // Only entity queries get an ORDER BY, which gives paging a fixed order; the count query
        // has none.
        if (resultType != Long.class) {
            jpql.append(" order by i.serverInstanceId");
        }
        TypedQuery<T> query = entityManager.createQuery(jpql.toString(), resultType)
                .setParameter("enterprise", enterpriseId);
        // Binds the value of each numbered parameter p0, p1 and so on collected above.
        parameters.forEach(query::setParameter);
        return query;
    }

    @Override
    public List<String> allEnterprises() {
        // Each enterprise id that is not null, once and sorted.
        return entityManager.createQuery("select distinct i.enterpriseId from GlsServerInstanceEntity i"
                + " where i.enterpriseId is not null order by i.enterpriseId", String.class).getResultList();
    }

    //~ Configuration --------------------------------------------------------

    private String configValue(String configSet, String key) {
        // A null set name gives null without a query; a missing key gives null too.
        return configSet == null ? null
                : configRepository.findValue(configSet, key).map(GlsConfigEntity::getConfigValue).orElse(null);
    }

    private String configValue(GlsServerInstance instance, String key) {
        // A value in the instance's own set wins; with no instance or no value there, the
        // server-wide set answers.
        String value = instance == null ? null : configValue(instance.getServerInstanceId(), key);
        return value != null ? value : configValue(GlsConfigEntity.SERVER_WIDE, key);
    }

    @Override
    public <T> T getConfigValue(Class<T> clazz, GlsServerInstance instance, String key) throws FlxException {
        String value = configValue(instance, key);
        // A missing value is returned as null for every type, and String or Object get the raw
        // text.
        if (value == null || clazz == String.class || clazz == Object.class) {
            return clazz.cast(value);
        }
        try {
            if (clazz == Boolean.class) {
                // Boolean.valueOf never throws: "TRUE" or " true " give true, and any other text
                // gives false.
                return clazz.cast(Boolean.valueOf(value.trim()));
            } else if (clazz == Integer.class) {
                // Surrounding spaces are trimmed, so " 12 " gives 12. Text such as "abc" throws
                // NumberFormatException, which the catch below handles as an
                // IllegalArgumentException.
                return clazz.cast(Integer.valueOf(value.trim()));
            } else if (clazz == Long.class) {
                return clazz.cast(Long.valueOf(value.trim()));
            } else if (clazz.isEnum()) {
                // After trimming, the text must match a constant name exactly; an unknown name
                // throws IllegalArgumentException.
                return clazz.cast(Enum.valueOf(clazz.asSubclass(Enum.class), value.trim()));
            }
        } catch (IllegalArgumentException e) {
            // A value that cannot be converted becomes a FlxException naming the key and the text.
            throw new FlxException(e, "glsErr.badConfigValue", new Object[]{key, value});
        }
        // A type not handled above, such as Double, ends here; this happens only when a value
        // exists.
        throw new FlxException("glsErr.badConfigType", new Object[]{key, clazz.getName()});
    }

    @Override
    public int getConfigInt(GlsServerInstance instance, String key) throws FlxException {
        Integer value = getConfigValue(Integer.class, instance, key);
        // A missing value counts as 0.
        return value == null ? 0 : value;
    }

    @Override
    public boolean getConfigBoolean(GlsServerInstance instance, String key) throws FlxException {
        // A missing value, or text other than "true", counts as false.
        return Boolean.TRUE.equals(getConfigValue(Boolean.class, instance, key));
    }

    @Override
    public boolean isConfigAllowed(String serverInstanceId, String enterpriseId, String tenantId, String key) {
        // Checks the sets named by the instance id, the enterprise id and the tenant id in that
        // order and stops at the first true value. Null ids are skipped, and there is no
        // server-wide fallback here.
        return Stream.of(serverInstanceId, enterpriseId, tenantId)
                .map(configSet -> configValue(configSet, key))
                .anyMatch(value -> value != null && Boolean.parseBoolean(value.trim()));
    }

    //~ Time and signing -----------------------------------------------------

    @Override
    public Timestamp getCurrentTime() {
        // The time comes from the database, not the JVM clock, so every node reading it sees one
        // clock. The cast expects the driver to return a java.util.Date subclass such as
        // java.sql.Timestamp.
        Date now = (Date) entityManager.createNativeQuery("select LOCALTIMESTAMP").getSingleResult();
        return new Timestamp(now.getTime(), PropTimeUnits.MILLISECONDS);
    }

    @Override
    public Timestamp currentTime() {
        // Same as getCurrentTime, with one more query to the database on each call.
        return getCurrentTime();
    }

    @Override
    public SignerFactory getSignerFactory(GlsServerInstance instance) {
        // The identity must be a GlsIdentityDataEntity for the cast to succeed.
        GlsIdentityDataEntity identity = (GlsIdentityDataEntity) instance.getIdentity();
        // Without stored identity bytes no signer can be made, so this fails right away.
        if (identity == null || identity.getIdentityData() == null) {
            throw new IllegalStateException("Server instance " + instance.getServerInstanceId() + " has no identity");
        }
        PublisherIdentityRecord record = new PublisherIdentityRecord();
        try {
            // Any error reading the stored bytes is wrapped in an unchecked exception naming the
            // instance.
            record.parseAll(new ByteArrayInputStream(identity.getIdentityData()));
        } catch (Exception e) {
            throw new IllegalStateException("Identity of server instance " + instance.getServerInstanceId()
                    + " cannot be read", e);
        }
        // A new factory is built from the parsed record on each call.
        return new SignerFactory(record);
    }

    @Override
    public SyncSigningInfo getSigningInfo(GlsServerInstance instance) {
        // Called first so that an instance without an identity fails here, and the identity read
        // next is known to be present.
        SignerFactory signerFactory = getSignerFactory(instance);
        GlsIdentityDataEntity identity = (GlsIdentityDataEntity) instance.getIdentity();
        return new SyncSigningInfo() {
            @Override
            public Signer getSigner(SignatureType type) {
                try {
                    // The checked SignerException becomes an IllegalStateException whose message
                    // is the exception's key.
                    return signerFactory.getSigner(type);
                } catch (SignerException e) {
                    throw new IllegalStateException(e.getKey(), e);
                }
            }

            @Override
            public String getKeyAlias() {
                // Alias and password are read from the identity each time they are asked for.
                return identity.getKeyAlias();
            }

            @Override
            public String getKeyPassword() {
                return identity.getKeyPassword();
            }
        };
    }

    //~ Clients --------------------------------------------------------------

    @Override
    public List<? extends GlsClient> findGlsDevicesByInstance(GlsServerInstance instance,
            FindClientsRequestInterface request) {
        // Builds the device search the same way instanceQuery does. HOSTID matches the host id
        // value, HOST_NAME the host name, and any other selection name the correlation id.
        StringBuilder jpql = new StringBuilder("select c from GlsClientEntity c where c.instance = :instance");
        Map<String, String> parameters = new HashMap<>();
        int index = 0;
        for (SelectDeviceInterface selection : request.getSelect() == null
                ? List.<SelectDeviceInterface>of() : request.getSelect()) {
            String parameter = "p" + index++;
            switch (selection.getName()) {
                case HOSTID:
                    jpql.append(" and c.hostid.hostidValue = :").append(parameter);
                    break;
                case HOST_NAME:
                    jpql.append(" and c.hostName = :").append(parameter);
                    break;
                default:
                    jpql.append(" and c.correlationId = :").append(parameter);
                    break;
            }
            parameters.put(parameter, selection.getValue());
        }
        // Ordered by id so that pages of the same search do not overlap or skip devices.
        TypedQuery<GlsClientEntity> query = entityManager.createQuery(jpql.append(" order by c.id").toString(),
                GlsClientEntity.class).setParameter("instance", instance);
        parameters.forEach(query::setParameter);
        return page(query, request.getPagination()).getResultList();
    }

    /** Skips the request's offset and keeps its limit of the results, where the request gives a pagination. */
    private static <T> TypedQuery<T> page(TypedQuery<T> query, Pagination pagination) {
        // With no pagination the query returns every match.
        return pagination == null ? query
                : query.setFirstResult(pagination.getOffset()).setMaxResults(pagination.getLimit());
    }

    @Override
    public List<GlsUsage> concurrentUsageFromUsage(List<? extends GlsUsage> usages) {
        // A usage is concurrent when its feature is not metered, and each usage must have a
        // feature. This list and the metered list below together hold every usage passed in.
        return usages.stream().filter(usage -> !usage.getFeature().isMetered()).collect(Collectors.toList());
    }

    @Override
    public List<GlsUsage> meteredUsageFromUsage(List<? extends GlsUsage> usages) {
        return usages.stream().filter(usage -> usage.getFeature().isMetered()).collect(Collectors.toList());
    }

    @Override
    public List<? extends GlsUsage> findUsages(GlsClient client) {
        // Usages of the client in id order.
        return entityManager.createQuery("select u from GlsUsageEntity u where u.client = :client order by u.id",
                GlsUsageEntity.class).setParameter("client", client).getResultList();
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public ClientSyncCursor findClientsModifiedSince(GlsServerInstance instance, Timestamp since) {
        // Propagation is SUPPORTS, so a call outside a transaction stays outside one. The stream
        // then needs its own entity manager, which stays open after this method returns.
        final boolean own = !TransactionSynchronizationManager.isActualTransactionActive();
        final EntityManager cursorManager = own ? entityManagerFactory.createEntityManager() : entityManager;
        // The same filter and order as CLIENTS_SINCE, selecting only ids, which are read lazily as
        // a stream.
        Stream<Long> ids = cursorManager.createQuery("select c.id from GlsClientEntity c where c.instance = :instance"
                + " and c.updateTime > :since order by c.updateTime, c.id", Long.class)
                .setParameter("instance", instance)
                .setParameter("since", millis(since))
                .getResultStream();
        return new ClientSyncCursor() {
            @Override
            public Iterable<Long> getClients() {
                // Every iterator comes from the one stream, and a stream's iterator can be taken
                // only once, so the ids can be walked a single time.
                return ids::iterator;
            }

            @Override
            public void close() {
                // The caller must close the cursor, for example with try-with-resources, to
                // release the stream and its result set.
                ids.close();
                // Only the manager opened here is closed; the transaction's own manager belongs to
                // the transaction.
                if (own) {
                    cursorManager.close();
                }
            }
        };
    }

    private List<GlsClient> clientsSince(GlsServerInstance instance, Timestamp since, int count) {
        // At most count clients changed after the given time, copied into a modifiable list.
        return new ArrayList<>(entityManager.createQuery(CLIENTS_SINCE, GlsClientEntity.class)
                .setParameter("instance", instance)
                .setParameter("since", millis(since))
                .setMaxResults(count)
                .getResultList());
    }

    @Override
    public List<? extends GlsClient> findModifiedClients(GlsServerInstance instance, Timestamp since, int pageSize) {
        // findModifiedClients, getClients and findSyncClients all run the same capped query and
        // differ only in name.
        return clientsSince(instance, since, pageSize);
    }

    @Override
    public List<GlsClient> getClients(GlsServerInstance instance, Timestamp since, int count) {
        return clientsSince(instance, since, count);
    }

    @Override
    public List<GlsClient> findSyncClients(GlsServerInstance instance, Timestamp since, int maxRecords) {
        return clientsSince(instance, since, maxRecords);
    }

    /**
     * A synchronised client to delete is one that expired, and was last changed, before the given time.
     */
    @Override
    public List<GlsClientDeleteSubset> findSyncedClientsToDelete(GlsServerInstance instance, Timestamp before,
            int count) {
        // A null time counts as 0, so no client can match, because expires must be both positive
        // and below 0.
        long end = millis(before);
        // Clients whose expires value is 0 never match, and the oldest updates come first.
        return entityManager.createQuery("select c from GlsClientEntity c where c.instance = :instance"
                + " and c.expires > 0 and c.expires < :end and c.updateTime <= :end order by c.updateTime, c.id",
                GlsClientEntity.class)
                .setParameter("instance", instance)
                .setParameter("end", end)
                .setMaxResults(count)
                .getResultStream()
                .map(DeleteSubset::new)
                .collect(Collectors.toList());
    }

    /** Deletes the clients with their usages (the foreign keys cascade). */
    @Override
    public void deleteSyncedClientsByIds(List<Long> ids) {
        // An empty list is skipped, since an IN clause with an empty collection is not valid in
        // many JPA providers.
        if (!ids.isEmpty()) {
            // A bulk delete runs in the database and does not touch the managed entities of this
            // persistence context.
            int deleted = entityManager.createQuery("delete from GlsClientEntity c where c.id in :ids")
                    .setParameter("ids", ids)
                    .executeUpdate();
            // Clearing detaches every managed entity, so stale copies of deleted clients go away,
            // and any changes not yet flushed in this context are dropped too.
            entityManager.clear();
            logger.fmtDebug("Deleted {0} synchronised clients", deleted);
        }
    }

    @Override
    public GlsRequestMapping findRequestMapping(GlsServerInstance instance, GlsHostid requestHostid) {
        // Matches host id type and value and returns the mapping with the lowest id, or null when
        // none matches.
        return entityManager.createQuery("select m from GlsRequestMappingEntity m where m.instance = :instance"
                + " and m.requestHostid.hostidType = :type and m.requestHostid.hostidValue = :value order by m.id",
                GlsRequestMappingEntity.class)
                .setParameter("instance", instance)
                .setParameter("type", requestHostid.getHostidType())
                .setParameter("value", requestHostid.getHostidValue())
                .setMaxResults(1)
                .getResultStream().findFirst().orElse(null);
    }

    //~ Features -------------------------------------------------------------

    @Override
    public List<? extends GlsFeature> getFeatures(GlsServerInstance instance, FeatureKind kind) {
        // Features of the given kind, ordered by name, version and then id.
        return entityManager.createQuery("select f from GlsFeatureEntity f where f.instance = :instance"
                + " and f.featureKind = :kind order by f.featureName, f.featureVersion, f.id", GlsFeatureEntity.class)
                .setParameter("instance", instance)
                .setParameter("kind", kind)
                .getResultList();
    }

    @Override
    public List<GlsFeature> findFeatures(GlsServerInstance instance, FeatureType type) {
        // Features of the given type, in the same order, copied into a modifiable list.
        return new ArrayList<>(entityManager.createQuery("select f from GlsFeatureEntity f where f.instance = :instance"
                + " and f.type = :type order by f.featureName, f.featureVersion, f.id", GlsFeatureEntity.class)
                .setParameter("instance", instance)
                .setParameter("type", type)
                .getResultList());
    }

    @Override
    public List<GlsFeature> getMeteredFeatures(GlsServerInstance instance, FeatureType type) {
        // Returns every feature of the type, exactly as findFeatures does.
        return findFeatures(instance, type);
    }

    @Override
    public List<GlsFeature> getFeatureStatuses(GlsServerInstance instance, FeatureType type) {
        // Also returns every feature of the type, exactly as findFeatures does.
        return findFeatures(instance, type);
    }

    @Override
    public void saveFeature(GlsFeature feature) {
        featureRepository.save(feature);
    }

    private static long millis(Timestamp time) {
        // A null time counts as 0, the start of the epoch.
        return time == null ? 0L : time.getMilliseconds();
    }

    /** The fields of a client read to delete it. */
    private static final class DeleteSubset implements GlsClientDeleteSubset {

        private final Long id;
        private final GlsHostid requestHostid;
        private final long updateTime;
        private final long expires;
        private final String correlationId;

        DeleteSubset(GlsClientEntity client) {
            id = client.getId();
            requestHostid = client.getRequestHostid();
            // The client's update time must be set here, or this throws NullPointerException.
            updateTime = client.getUpdateTime().getMilliseconds();
            // A client with no expiry gets 0.
            expires = client.getExpires() == null ? 0L : client.getExpires().getTime();
            correlationId = client.getCorrelationId();
        }

        @Override
        public Long getId() {
            return id;
        }

        @Override
        public GlsHostid getRequestHostid() {
            return requestHostid;
        }

        @Override
        public long getUpdateTime() {
            return updateTime;
        }

        @Override
        public long getExpires() {
            return expires;
        }

        @Override
        public String getCorrelationId() {
            return correlationId;
        }
    }
}
