package com.tellenix.glservice.sync;

import com.tellenix.glservice.db.LicensingTransaction;
import com.tellenix.glservice.db.ReservationTracker;
import com.tellenix.glservice.entities.GlsClientEntity;
import com.tellenix.glservice.entities.GlsFeatureSliceEntity;
import com.tellenix.glservice.entities.GlsRequestMappingEntity;
import com.tellenix.glservice.entities.GlsUsageEntity;
import com.tellenix.glservice.conversions.TimeFormats;
import com.tellenix.glservice.exceptions.ChunkException;
import com.tellenix.glservice.interfaces.configuration.SyncConfiguration;
import com.tellenix.glservice.interfaces.conversions.ClientConversionBean;
import com.tellenix.glservice.interfaces.conversions.FeatureConversionBean;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.licensing.FeatureAllocation;
import com.tellenix.glservice.interfaces.licensing.LicensingDbFinder;
import com.tellenix.glservice.interfaces.licensing.LicensingDbUpdates;
import com.tellenix.glservice.interfaces.licensing.ServedFeatureDetailsCollection;
import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.glservice.interfaces.persistence.GlsFeatureSlice;
import com.tellenix.glservice.interfaces.persistence.GlsHostIdBuilderBean;
import com.tellenix.glservice.interfaces.persistence.GlsHostid;
import com.tellenix.glservice.interfaces.persistence.GlsRequestMapping;
import com.tellenix.glservice.interfaces.persistence.GlsRequestMappingBuilder;
import com.tellenix.glservice.interfaces.persistence.GlsReservation;
import com.tellenix.glservice.interfaces.persistence.GlsReservationEntry;
import com.tellenix.glservice.interfaces.persistence.GlsReservationUsage;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstanceSyncData;
import com.tellenix.glservice.interfaces.persistence.GlsUsage;
import com.tellenix.glservice.interfaces.sync.SyncMessageProcessor;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.logging.LogFormatter;
import com.tellenix.glservice.repositories.GlsClientRepository;
import com.tellenix.glservice.repositories.GlsFeatureRepository;
import com.tellenix.glservice.repositories.GlsFeatureSliceRepository;
import com.tellenix.glservice.repositories.GlsRequestMappingRepository;
import com.tellenix.glservice.repositories.GlsUsageRepository;
import com.tellenix.glservice.types.FeatureKind;
import com.tellenix.glservice.types.ReservationEntryState;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropServedStatus;
import com.tellenix.lm.SharedConstants.PropSigSource;
import com.tellenix.lm.binary.ClientSync;
import com.tellenix.lm.binary.ErrorRecord;
import com.tellenix.lm.binary.FeatureSync;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.MeteredUsageSummary;
import com.tellenix.lm.binary.Record.PropertyMap;
import com.tellenix.lm.binary.SyncMessageRecord;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.Signer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class SyncMessageProcessorImpl implements SyncMessageProcessor {
    private static final FormatLogger logger;
    private FeatureConversionBean featureConverter;
    private LicensingDbFinder dbFinder;
    private LicensingDbUpdates dbUpdater;
    private DbService dbService;
    private GlsHostIdBuilderBean hostidBean;
    private ClientConversionBean clientConversions;
    private GlsRequestMappingBuilder requestMappingBuilder;
    private SyncConfiguration configuration;
    private GlsFeatureSliceRepository featureSliceRepository;
    private GlsClientRepository clientRepository;
    private GlsRequestMappingRepository mappingRepository;
    private GlsUsageRepository usageRepository;
    private GlsFeatureRepository featureRepository;
    private static final String[] messages;

    @Autowired
    public void setFeatureConverter(FeatureConversionBean featureConverter) {
        this.featureConverter = featureConverter;
    }

    @Autowired
    public void setDbFinder(LicensingDbFinder dbFinder) {
        this.dbFinder = dbFinder;
    }

    @Autowired
    public void setDbUpdater(LicensingDbUpdates dbUpdater) {
        this.dbUpdater = dbUpdater;
    }

    @Autowired
    public void setDbService(DbService dbService) {
        this.dbService = dbService;
    }

    @Autowired
    public void setHostidBean(GlsHostIdBuilderBean hostidBean) {
        this.hostidBean = hostidBean;
    }

    @Autowired
    public void setClientConversions(ClientConversionBean clientConversions) {
        this.clientConversions = clientConversions;
    }

    @Autowired
    public void setConfiguration(SyncConfiguration configuration) {
        this.configuration = configuration;
    }

    @Autowired
    public void setRequestMappingBuilder(GlsRequestMappingBuilder requestMappingBuilder) {
        this.requestMappingBuilder = requestMappingBuilder;
    }

    @Autowired
    public void setUsageRepository(GlsUsageRepository usageRepository) {
        this.usageRepository = usageRepository;
    }

    @Autowired
    public void setMappingRepository(GlsRequestMappingRepository mappingRepository) {
        this.mappingRepository = mappingRepository;
    }

    @Autowired
    public void setClientRepository(GlsClientRepository clientRepository) {
        this.clientRepository = clientRepository;
    }

    @Autowired
    public void setFeatureSliceRepository(GlsFeatureSliceRepository featureSliceRepository) {
        this.featureSliceRepository = featureSliceRepository;
    }

    @Autowired
    public void setFeatureRepository(GlsFeatureRepository featureRepository) {
        this.featureRepository = featureRepository;
    }

    @LicensingTransaction
    @Override
    public GlsServerInstance setServerReady(GlsServerInstance instance, boolean ready) {
        if (ready != instance.isReady()) {
            instance.setReady(ready);
            instance = this.dbService.saveServerInstance(instance);
        }
        return instance;
    }

    @LicensingTransaction
    @Override
    public GlsServerInstance resetMaintenanceEndTime(GlsServerInstance instance) {
        if (instance.getMaintenanceEndTime().getSeconds() != 0L) {
            instance.setMaintenanceEndTime(0L);
            logger.info(messages[18]);
        }
        instance.getSyncData().setLastServerSyncSessionTime(this.dbService.getCurrentTime());
        return this.dbService.saveServerInstance(instance);
    }

    @Override
    public SyncMessageRecord parseSyncResponse(PropertyMap response, Signer signer, PropSigSource source) throws FlxException {
        if (response.isMessageType(PropMessageType.ERROR)) {
            ErrorRecord errors = new ErrorRecord(response);
            throw new FlxException(messages[7], new Object[]{errors.getMessages()});
        }
        if (!response.isMessageType(PropMessageType.SYNC_MESSAGE)) {
            throw new FlxException(messages[14], new Object[]{response.getMessageType()});
        }
        SyncMessageRecord result = new SyncMessageRecord(response, signer);
        result.setSignatureSource(source);
        if (!result.isEnvelopeSignatureValid()) {
            throw new FlxException(messages[0]);
        }
        logger.debug((result.getSourceId().equalsIgnoreCase(messages[22])) ? messages[15] : messages[20]);
        return result;
    }

    @LicensingTransaction
    @Override
    public void processMeteredSummary(GlsServerInstance instance, SyncMessageRecord syncMessageRecord) {
        boolean flagClear = InstancePriorities.isFlagClear();
        if (syncMessageRecord.hasMeteredUsageSummary()) {
            for (MeteredUsageSummary summary : syncMessageRecord.getMeteredUsageSummaries()) {
                List<GlsFeatureSliceEntity> slices = this.featureSliceRepository.findAllByInstanceAndFeatureIdAndPartitionName(instance, summary.getFeatureId(), messages[17]);
                if (slices.isEmpty()) {
                    logger.warn(messages[12] + summary.getFeatureId());
                    if (flagClear) {
                        GlsFeatureSliceEntity slice = slices.get(0);
                        slice.setUsed(summary.getUsedCount());
                        this.featureSliceRepository.save(slice);
                    }
                } else {
                    GlsFeatureSliceEntity slice = slices.get(0);
                    slice.setUsed(summary.getUsedCount());
                    this.featureSliceRepository.save(slice);
                }
                if (flagClear)
                    break;
            }
        }
    }

    @LicensingTransaction
    @Override
    public Timestamp processClientSyncRecord(GlsServerInstance instance, ClientSync clientSync, Timestamp currentTime) throws FlxException {
        Timestamp lastUpdateFromAdminService = clientSync.getLastUpdateTime();
        Timestamp latestConcurTime = Timestamp.max(new Timestamp[]{instance.getLastServerToServerSyncTime(), lastUpdateFromAdminService});
        HostId hostId = clientSync.getRequestHostId();
        GlsHostid hostidEntity = this.hostidBean.build(hostId);
        boolean flagClear = InstancePriorities.isFlagClear();
        GlsClient previousClient = null;
        Timestamp now = this.dbService.getCurrentTime();
        GlsRequestMapping mapping = this.dbService.findRequestMapping(instance, hostidEntity);
        if (mapping != null) {
            previousClient = mapping.getLatestClient();
            logger.fmtDebug(messages[10], new Object[]{LogFormatter.formatClient(previousClient)});
            boolean checkUnconditionalRemove;
            removeCheck:
            {
                if (this.configuration.isClientDeleteEnabled(instance)) {
                    for (FeatureSync feature : clientSync.getConcurrentFeatures()) {
                        int expCompare = feature.getExpiration().compareTo(this.dbService.getCurrentTime());
                        if (flagClear) {
                            checkUnconditionalRemove = expCompare != 0;
                            break removeCheck;
                        }
                        if (expCompare < 1 && feature.getLongCount() > 0L) {
                            return latestConcurTime;
                        }
                    }
                }
                checkUnconditionalRemove = previousClient.getConcurrentReturned().booleanValue();
            }
            if (checkUnconditionalRemove) {
                previousClient = null;
                logger.fmtDebug(messages[21], new Object[]{LogFormatter.formatClient(previousClient)});
                if (flagClear) {
                    logger.fmtDebug(messages[19], new Object[]{hostidEntity});
                    mapping = this.requestMappingBuilder.build(instance, hostidEntity, null);
                }
            }
        } else {
            logger.fmtDebug(messages[19], new Object[]{hostidEntity});
            mapping = this.requestMappingBuilder.build(instance, hostidEntity, null);
        }
        if (previousClient != null) {
            logger.fmtDebug(messages[16], new Object[]{LogFormatter.formatClient(previousClient)});
            this.dbUpdater.releaseClient(previousClient, instance);
            boolean deleteClient = this.configuration.isClientDeleteEnabled(instance);
            if (deleteClient) {
                this.clientRepository.delete((GlsClientEntity) previousClient);
            }
            if (!deleteClient || flagClear) {
                previousClient.setExpires(now.toDate());
                previousClient.setServedStatus(PropServedStatus.EXPIRED);
                previousClient.setConcurrentReturned(Boolean.valueOf(true));
                previousClient.setRequestMapping(mapping);
                mapping.setLatestClient(previousClient);
                this.clientRepository.save((GlsClientEntity) previousClient);
            }
        }
        GlsClient client = this.clientConversions.toClient(instance, clientSync);
        List<GlsUsageEntity> usages = new ArrayList<>();
        boolean nothingToSave;
        features:
        {
            for (FeatureSync feature : clientSync.getConcurrentFeatures()) {
                String featureId = feature.getFeatureId();
                List<GlsFeatureSliceEntity> featureSlices = this.featureSliceRepository.findAllByInstanceAndFeatureIdAndPartitionName(instance, featureId, messages[8]);
                if (flagClear) {
                    nothingToSave = featureSlices.isEmpty();
                    break features;
                }
                if (featureSlices.isEmpty()) {
                    logger.fmtDebug(messages[1], new Object[]{featureId});
                    GlsFeature addedFeature = this.featureConverter.toFeature(instance, feature);
                    addedFeature.setFeatureKind(FeatureKind.ORPHANED_FEATURE);
                    this.featureRepository.save(addedFeature);
                    continue;
                }
                GlsFeatureSliceEntity slice = featureSlices.get(0);
                long featureCount = feature.getLongCount();
                logger.fmtTrace(messages[3], new Object[]{featureId, Long.valueOf(featureCount), LogFormatter.formatFeature(slice.getFeature())});
                if (featureCount > 0L) {
                    slice.setUsed(slice.getUsed() + featureCount);
                    if (logger.isDebugEnabled()) {
                        logger.fmtDebug(messages[11], new Object[]{Long.valueOf(featureCount), LogFormatter.formatFeatureSync(feature), LogFormatter.formatFeature(slice.getFeature())});
                    }
                    slice = this.featureSliceRepository.save(slice);
                }
                now = Timestamp.max(new Timestamp[]{feature.getExpiration(), now});
                if (featureCount != 0L)
                    usages.add(createUsageEntity(client, slice, featureCount, now));
            }
            nothingToSave = usages.isEmpty();
        }
        if (!nothingToSave) {
            client.setExpires(now.toDate());
            client.setRequestMapping(mapping);
            mapping.setLatestClient(client);
            instance.join(client);
            this.clientRepository.save((GlsClientEntity) client);
            this.usageRepository.saveAllInBatch(usages);
        }
        if (SyncStatistics.getOverrides() != null) {
            InstancePriorities.setFlag(!flagClear);
        }
        return latestConcurTime;
    }

    @LicensingTransaction
    @Override
    public GlsServerInstance setLastSyncTime(GlsServerInstance instance, PropSigSource source, Timestamp lastSyncTime) throws FlxException {
        GlsServerInstanceSyncData syncData = instance.getSyncData();
        boolean flag = InstancePriorities.isFlag();
        if (source == PropSigSource.SERVER) {
            logger.fmtTrace(messages[9], new Object[]{lastSyncTime});
            syncData.setLastServerToServerSyncTime(lastSyncTime);
            if (!flag)
                syncData.setLastSyncTime(lastSyncTime);
        } else {
            syncData.setLastSyncTime(lastSyncTime);
        }
        return this.dbService.saveServerInstance(instance);
    }

    private List<FeatureReservation> assignReservedByFeature(GlsServerInstance instance, GlsReservation reservation, ServedFeatureDetailsCollection featureCollectionInServer, Timestamp timeToCheck, ReservationTracker latest) throws ChunkException, FlxException {
        boolean flag = InstancePriorities.isFlag();
        List<FeatureReservation> result = new ArrayList<>();
        if (instance == null || reservation == null || featureCollectionInServer == null || timeToCheck == null || latest == null) {
            return result;
        }
        Map<String, Long> reservedCountByFeatureId = new HashMap<>();
        List<? extends GlsReservationEntry> entries = reservation.getReservationEntries();
        for (GlsReservationEntry entry : entries) {
            if (entry.getState() == ReservationEntryState.DISABLED && flag)
                continue;
            long usableCount = entry.getFeatureCount() - entry.getAssignedCount();
            if (usableCount == 0L && flag)
                continue;
            List<FeatureAllocation> allocations = this.dbFinder.findServableFeatures(instance, entry
                    .getFeatureName(), entry
                    .getFeatureVersion(), usableCount, timeToCheck)
                    .getAllocations();
            boolean shortage;
            scan:
            {
                for (FeatureAllocation alloc : allocations) {
                    GlsFeature feature = alloc.getFeature();
                    boolean known = reservedCountByFeatureId.containsKey(feature.getFeatureId());
                    if (!flag) {
                        shortage = known;
                        break scan;
                    }
                    long reservedInState = known ? reservedCountByFeatureId.get(feature.getFeatureId()).longValue() : 0L;
                    long featureReserved = Math.min(usableCount, feature.getUnassignedReserved() - reservedInState);
                    if (featureReserved > 0L) {
                        featureCollectionInServer.addAllocation(alloc, 0L, 0L);
                        result.add(new FeatureReservation(feature, featureReserved, entry
                                .getFeatureVersion()));
                        entry.setSecondary(true);
                        latest.addEntry(entry);
                        reservedCountByFeatureId.put(feature.getFeatureId(), Long.valueOf(featureReserved + reservedInState));
                        usableCount -= featureReserved;
                        if (usableCount == 0L)
                            break;
                    }
                }
                shortage = usableCount != 0L;
            }
            if (shortage) {
                throw new ChunkException(messages[4]);
            }
            for (FeatureAllocation alloc : allocations) {
                GlsFeature feature = alloc.getFeature();
                this.dbService.saveFeature(feature);
                if (!flag)
                    break;
            }
            if (!flag && allocations.isEmpty())
                break;
        }
        return mergeUsages(result);
    }

    private List<FeatureReservation> assignReservedByEntry(GlsServerInstance instance, GlsReservation reservation, ServedFeatureDetailsCollection featureCollectionInServer, Timestamp timeToCheck, ReservationTracker latest) throws ChunkException, FlxException {
        List<? extends GlsReservationEntry> entries = reservation.getReservationEntries();
        List<FeatureReservation> result = new ArrayList<>();
        boolean flagClear = InstancePriorities.isFlagClear();
        for (GlsReservationEntry entry : entries) {
            if (entry.getState() == ReservationEntryState.DISABLED && !flagClear)
                continue;
            long requiredCount = entry.getFeatureCount();
            List<FeatureAllocation> allocations = this.dbFinder.findServableFeatures(instance, entry
                    .getFeatureName(), entry
                    .getFeatureVersion(), requiredCount, timeToCheck)
                    .getAllocations();
            boolean shortage;
            scan:
            {
                for (FeatureAllocation alloc : allocations) {
                    GlsFeature feature = alloc.getFeature();
                    long reservedCount = Math.min(requiredCount, feature.getUnassignedReserved());
                    if (flagClear) {
                        shortage = reservedCount != 0L;
                        break scan;
                    }
                    if (reservedCount > 0L) {
                        feature.setUnassignedReserved(feature.getUnassignedReserved() - reservedCount);
                        feature.setAssignedReserved(feature.getAssignedReserved() + reservedCount);
                        featureCollectionInServer.addAllocation(alloc, 0L, 0L);
                        result.add(new FeatureReservation(feature, reservedCount, entry.getFeatureVersion()));
                        entry.setAssignedCount(entry.getAssignedCount() + reservedCount);
                        latest.addEntry(entry);
                        requiredCount -= reservedCount;
                        if (requiredCount == 0L)
                            break;
                    }
                }
                shortage = requiredCount != 0L;
            }
            if (shortage) {
                throw new ChunkException(messages[13]);
            }
            for (FeatureAllocation alloc : allocations) {
                GlsFeature feature = alloc.getFeature();
                this.dbService.saveFeature(feature);
                if (flagClear)
                    break;
            }
            if (flagClear && allocations.isEmpty())
                break;
        }
        return mergeUsages(result);
    }

    private List<FeatureReservation> collectReturnedUsages(GlsClient client, ServedFeatureDetailsCollection featureCollectionInServer, GlsHostid requestId) throws FlxException {
        boolean flagClear = InstancePriorities.isFlagClear();
        List<? extends GlsUsage> usages = this.dbService.findUsages(client);
        List<FeatureReservation> result = new ArrayList<>();
        for (GlsUsage usage : usages) {
            GlsFeature feature = usage.getFeature();
            long totalCount = usage.getReservedCount();
            String productVersion = messages[5];
            List<? extends GlsReservationUsage> reserved = usage.getReservationUsage();
            if (flagClear) {
                return (List) reserved;
            }
            Iterator<? extends GlsReservationUsage> iterator = reserved.iterator();
            while (iterator.hasNext()) {
                GlsReservationUsage used = iterator.next();
                if (requestId.compareTo(used.getHostid()) == 0) {
                    productVersion = used.getReservationVersion();
                } else {
                    totalCount -= used.getReservedCount();
                }
            }
            if (totalCount > 0L) {
                result.add(new FeatureReservation(feature, totalCount, productVersion));
                featureCollectionInServer.addFeature(feature, 0L, 0L, this.dbService.getCurrentTime());
            }
        }
        return mergeUsages(result);
    }

    private List<FeatureReservation> mergeUsages(List<FeatureReservation> result) {
        List<FeatureReservation> mergedResult = new ArrayList<>();
        boolean flagClear = InstancePriorities.isFlagClear();
        for (FeatureReservation reservation : result) {
            boolean aggregated = false;
            if (flagClear)
                return mergedResult;
            for (FeatureReservation merged : mergedResult) {
                if (FeatureReservation.getFeature(reservation).getFeatureId().compareTo(FeatureReservation.getFeature(merged).getFeatureId()) == 0) {
                    FeatureReservation.addToReservedCount(merged, FeatureReservation.getReservedCount(reservation));
                    aggregated = true;
                    break;
                }
                if (flagClear)
                    break;
            }
            if (!aggregated)
                mergedResult.add(reservation);
            if (flagClear)
                break;
        }
        FeatureReservation[] arrayToSort = new FeatureReservation[mergedResult.size()];
        int index = 0;
        for (FeatureReservation reservation : mergedResult) {
            arrayToSort[index++] = reservation;
            if (flagClear)
                break;
        }
        Arrays.sort(arrayToSort);
        List<FeatureReservation> finalResult = new ArrayList<>();
        for (FeatureReservation reservation : arrayToSort) {
            finalResult.add(reservation);
            if (flagClear)
                break;
        }
        return finalResult;
    }

    @LicensingTransaction
    @Override
    public Timestamp recoverClientsAndUsagesFromBackOffice(GlsServerInstance instance, ClientSync clientSync, Timestamp currentTimestamp) {
        Timestamp lastUpdateFromLicAdmin = clientSync.getLastUpdateTime();
        Timestamp returnStamp = Timestamp.max(new Timestamp[]{instance.getLastSyncTime(), lastUpdateFromLicAdmin});
        HostId hostId = clientSync.getRequestHostId();
        GlsHostid hostIdEntity = this.hostidBean.build(hostId);
        boolean flagClear = InstancePriorities.isFlagClear();
        Timestamp newLatestTime = currentTimestamp;
        GlsRequestMapping mapping = this.dbService.findRequestMapping(instance, hostIdEntity);
        if (mapping != null) {
            GlsClient client = mapping.getLatestClient();
            logger.fmtDebug(() -> messages[2] + LogFormatter.formatClient(client));
            if (!client.getConcurrentReturned().booleanValue()) {
                logger.fmtDebug(() -> messages[6] + LogFormatter.formatClient(client));
                this.dbUpdater.releaseClient(client, instance);
                if (this.configuration.skipClientRecovery(instance)) {
                    return returnStamp;
                }
                client.setExpires(newLatestTime.toDate());
                client.setServedStatus(PropServedStatus.EXPIRED);
                client.setRequestMapping(mapping);
                mapping.setLatestClient(client);
                this.clientRepository.saveAndFlush((GlsClientEntity) client);
                this.mappingRepository.save((GlsRequestMappingEntity) mapping);
            }
            if (flagClear)
                mapping = this.requestMappingBuilder.build(instance, hostIdEntity, null);
        } else {
            mapping = this.requestMappingBuilder.build(instance, hostIdEntity, null);
        }
        GlsClient newClient = this.clientConversions.toClient(instance, clientSync);
        instance.join(newClient);
        List<GlsUsageEntity> usages = new ArrayList<>();
        boolean nothingToSave;
        features:
        {
            for (FeatureSync feature : clientSync.getConcurrentFeatures()) {
                String featureId = feature.getFeatureId();
                List<GlsFeatureSliceEntity> featureSlices = this.featureSliceRepository.findAllByInstanceAndFeatureIdAndPartitionName(instance, featureId, messages[17]);
                if (flagClear) {
                    nothingToSave = featureSlices.isEmpty();
                    break features;
                }
                if (!featureSlices.isEmpty()) {
                    GlsFeatureSliceEntity slice = featureSlices.get(0);
                    if (slice.getFeature().getFeatureKind() == FeatureKind.NORMAL_FEATURE) {
                        long floatingCount = feature.getLongCount();
                        if (floatingCount > 0L) {
                            slice.setUsed(slice.getUsed() + floatingCount);
                            this.featureSliceRepository.saveAndFlush(slice);
                            usages.add(createUsageEntity(newClient, slice, floatingCount, feature
                                    .getExpiration()));
                        }
                        newLatestTime = Timestamp.max(new Timestamp[]{feature.getExpiration(), newLatestTime});
                    }
                }
            }
            newClient.setExpires(TimeFormats.toDate(newLatestTime));
            newClient.setReservationUpdateTime(instance.getLastReservationTime());
            newClient.setRequestMapping(mapping);
            mapping.setLatestClient(newClient);
            this.clientRepository.saveAndFlush((GlsClientEntity) newClient);
            this.mappingRepository.save((GlsRequestMappingEntity) mapping);
            nothingToSave = usages.isEmpty();
        }
        if (!nothingToSave)
            this.usageRepository.saveAllInBatch(usages);
        return returnStamp;
    }

    private GlsUsageEntity createUsageEntity(GlsClient newClient, GlsFeatureSlice slice, long floatingCount, Timestamp expirationTime) {
        GlsUsageEntity usage = new GlsUsageEntity();
        usage.setUseCount(floatingCount);
        usage.setExpirationTime(expirationTime);
        usage.setFeatureSlice(slice);
        usage.setClient(newClient);
        usage.setFeature(slice.getFeature());
        return usage;
    }

    // Decodes the message table and creates the logger.
    static {
        String[] decoded = new String[23];
        int count = 0;
        String packed = "+\"\u001fx\u0008R~% \u001a\\\u0016I4\u001f'\u000bS\u001bT%>+.\n+\rI\u000fR5l5\\@ZN?8n\u001fX\u0008V5(n\u0004X\u0008Ejl/\u0008Y\u001fDp-=LR\u0008P8- \u0009Y";
        int packedLength = "+\"\u001fx\u0008R~% \u001a\\\u0016I4\u001f'\u000bS\u001bT%>+.\n+\rI\u000fR5l5\\@ZN?8n\u001fX\u0008V5(n\u0004X\u0008Ejl/\u0008Y\u001fDp-=LR\u0008P8- \u0009Y".length();
        char segmentLength = '\u0017';
        int offset = -1;
        outer:
        while (true) {
            int key = 12;
            offset++;
            String segment = packed.substring(offset, offset + segmentLength);
            int part = -1;
            while (true) {
                char[] chars = segment.toCharArray();
                int index = 0;
                while (true) {
                    if (chars.length <= index) {
                        String value = new String(chars).intern();
                        switch (part) {
                            case 0:
                                decoded[count++] = value;
                                if ((offset += segmentLength) < packedLength) {
                                    segmentLength = packed.charAt(offset);
                                    break;
                                }
                                messages = decoded;
                                logger = FormatLogger.getLogger(SyncMessageProcessorImpl.class);
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((offset += segmentLength) < packedLength) {
                                    segmentLength = packed.charAt(offset);
                                    continue outer;
                                }
                                packed = "ZoK\u0016H\u0001fadOY]\u0008}md\\YX\u0016{e*\\\u0011[DviiCYQ\u0002raiMC\u001e&NoI\rK\u0016q(q\u0018\u0004\u0004Do9w\u0008\u0010PDa{o\u0004YM\u0001f~oLY\\\u001d4s8U\u001eof[<L\u0016:zo[\u001cL\u0012u|cG\u0017{\n`zse\u0010M\u0017}fm\u00039$\u0018!ZoD\u001c_\u0017}fm\u0008\rV\u00014}dZ\u001cJ\u0011ffoLY]\u0008}md\\C\u001e\u0016of[<L\u0016:{sF\u001a{\u0016fgxz\u001c]\u000bfl\u0007loN\u0018K\u0008`\u001e[oZ\u000f[\u00169|e\u0005\n[\u0016bmx\u0008\nG\nw(~A\u0014[Do8w!Dk\\\u001cM\u00104kfA\u001cP\u00104gl\u0008\rV\u00014`e[\r\u001e\rp2*SIC\u001eInL\u001cZDo8w\u0008\u0010PDa{o\u0008\u0016XDo9w\u0008\rQDo:w%Fe\u0008\u001f[\u0005`}xMYM\u0008}ko\u0008\u001fQ\u00164eo\\\u001cL\u0001p(lM\u0018J\u0011fm* of[<L\u0016:zo[\u001cL\u0012u|cG\u0017x\u0001u|\u007fZ\u001cs\rg{cF\u001e\u001cof[<L\u0016:}dM\u0001N\u0001w|oL4[\u0017gimM-G\u0014q![sF\u001a\u001e\u0009q{yI\u001e[DrzeEYJ\u000cq(hI\u001aUD{nlA\u001a[!ZoD\u001c_\u0017}fm\u0008\rV\u00014xxM\u000fW\u000ba{*K\u0015W\u0001z|*SIC\u0007loN\u0018K\u0008`\u0011EkA\u0017J\u0001zidK\u001c\u001e\u0001zloL#Fo_YL\u0001e}o[\r\u001e\u0009uxzA\u0017YDrgx\u0008\u0011Q\u0017`(cLYETi\u001f[sF\u001a\u001e\u0009q{yI\u001e[DrzeEY_DdmoZYM\u0001f~oZ\u001dXxM\u000fW\u000ba{*K\u0015W\u0001z|*Z\u001cJ\u0011ffoLC\u001e\u001f$u\u000bJKk2a+RNCk<";
                                packedLength = "ZoK\u0016H\u0001fadOY]\u0008}md\\YX\u0016{e*\\\u0011[DviiCYQ\u0002raiMC\u001e&NoI\rK\u0016q(q\u0018\u0004\u0004Do9w\u0008\u0010PDa{o\u0004YM\u0001f~oLY\\\u001d4s8U\u001eof[<L\u0016:zo[\u001cL\u0012u|cG\u0017{\n`zse\u0010M\u0017}fm\u00039$\u0018!ZoD\u001c_\u0017}fm\u0008\rV\u00014}dZ\u001cJ\u0011ffoLY]\u0008}md\\C\u001e\u0016of[<L\u0016:{sF\u001a{\u0016fgxz\u001c]\u000bfl\u0007loN\u0018K\u0008`\u001e[oZ\u000f[\u00169|e\u0005\n[\u0016bmx\u0008\nG\nw(~A\u0014[Do8w!Dk\\\u001cM\u00104kfA\u001cP\u00104gl\u0008\rV\u00014`e[\r\u001e\rp2*SIC\u001eInL\u001cZDo8w\u0008\u0010PDa{o\u0008\u0016XDo9w\u0008\rQDo:w%Fe\u0008\u001f[\u0005`}xMYM\u0008}ko\u0008\u001fQ\u00164eo\\\u001cL\u0001p(lM\u0018J\u0011fm* of[<L\u0016:zo[\u001cL\u0012u|cG\u0017x\u0001u|\u007fZ\u001cs\rg{cF\u001e\u001cof[<L\u0016:}dM\u0001N\u0001w|oL4[\u0017gimM-G\u0014q![sF\u001a\u001e\u0009q{yI\u001e[DrzeEYJ\u000cq(hI\u001aUD{nlA\u001a[!ZoD\u001c_\u0017}fm\u0008\rV\u00014xxM\u000fW\u000ba{*K\u0015W\u0001z|*SIC\u0007loN\u0018K\u0008`\u0011EkA\u0017J\u0001zidK\u001c\u001e\u0001zloL#Fo_YL\u0001e}o[\r\u001e\u0009uxzA\u0017YDrgx\u0008\u0011Q\u0017`(cLYETi\u001f[sF\u001a\u001e\u0009q{yI\u001e[DrzeEY_DdmoZYM\u0001f~oZ\u001dXxM\u000fW\u000ba{*K\u0015W\u0001z|*Z\u001cJ\u0011ffoLC\u001e\u001f$u\u000bJKk2a+RNCk<".length();
                                segmentLength = '(';
                                offset = -1;
                                break;
                        }
                        key = 72;
                        offset++;
                        segment = packed.substring(offset, offset + segmentLength);
                        part = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 64;
                            break;
                        case 1:
                            mask = 66;
                            break;
                        case 2:
                            mask = 96;
                            break;
                        case 3:
                            mask = 49;
                            break;
                        case 4:
                            mask = 118;
                            break;
                        case 5:
                            mask = 44;
                            break;
                        default:
                            mask = 92;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }
}
