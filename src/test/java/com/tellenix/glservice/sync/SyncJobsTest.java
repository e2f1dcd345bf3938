/*
 * Runs the sync, offline sync, peer sync, capability, batched sync and incoming sync jobs against
 * a CapServer back office on a free localhost port, using an H2 in-memory database seeded by
 * database(). Config builds the data source (which also starts the server), the real job beans and
 * small stubs for the services they call, and Settings supplies fixed configuration: a page size
 * of 2, host ids "srv" plus the instance id, and the server url. Every test shares one database
 * and one server. Tests that depend on last_sync_time reset it first, and no test transaction
 * wraps the writes, so rows written by one bean are visible to the others and to the jdbc
 * assertions. stop() ends the server after all tests.
 */
package com.tellenix.glservice.sync;

import com.tellenix.glservice.ConnectionChecker;
import com.tellenix.glservice.DbParametersFactory;
import com.tellenix.glservice.MetricsUtil;
import com.tellenix.glservice.builders.SyncMessageBuilderBeanImplementation;
import com.tellenix.glservice.conversions.ClientConversionBeanImplementation;
import com.tellenix.glservice.conversions.FeatureConversionBeanImplementation;
import com.tellenix.glservice.dbservice.DbServiceImpl;
import com.tellenix.glservice.entities.GlsHostIdBuilderBeanImplementation;
import com.tellenix.glservice.entities.GlsRequestMappingBuilderImpl;
import com.tellenix.glservice.entities.GlsServerInstanceEntity;
import com.tellenix.glservice.exceptions.GlServiceException;
import com.tellenix.glservice.interfaces.ClientActivityService;
import com.tellenix.glservice.interfaces.PartitioningService;
import com.tellenix.glservice.interfaces.configuration.LlsConfiguration;
import com.tellenix.glservice.interfaces.configuration.ServerConfiguration;
import com.tellenix.glservice.interfaces.configuration.ServerInstanceHostId;
import com.tellenix.glservice.interfaces.configuration.ServerInstanceProvider;
import com.tellenix.glservice.interfaces.configuration.ServiceConfiguration;
import com.tellenix.glservice.interfaces.configuration.SyncConfiguration;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.dbservice.InstanceMutex;
import com.tellenix.glservice.interfaces.dbservice.ReservationService;
import com.tellenix.glservice.interfaces.licensing.LicensingDbFinder;
import com.tellenix.glservice.interfaces.licensing.LicensingDbUpdates;
import com.tellenix.glservice.interfaces.licensing.LicensingReservations;
import com.tellenix.glservice.interfaces.outgoing.ProxyDetails;
import com.tellenix.glservice.interfaces.outgoing.SyncRequestor;
import com.tellenix.glservice.licensing.ResponseLoaderImpl;
import com.tellenix.glservice.interfaces.persistence.DbParameters;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.logging.LogLevel;
import com.tellenix.glservice.outgoing.BinaryRequestSenderImpl;
import com.tellenix.glservice.outgoing.BinaryRestTemplate;
import com.tellenix.glservice.outgoing.CapabilityResponseTransaction;
import com.tellenix.glservice.outgoing.LicenseRequestorImpl;
import com.tellenix.glservice.outgoing.LicensingReservationLockingBean;
import com.tellenix.glservice.outgoing.SyncRequestorImpl;
import com.tellenix.glservice.repositories.GlsServerInstanceRepository;
import com.tellenix.glservice.scheduling.ConfiguredThreadPoolTaskScheduler;
import com.tellenix.glservice.types.CheckoutScript;
import com.tellenix.glservice.types.ConnectionType;
import com.tellenix.lm.SharedConstants.HostIdType;
import com.tellenix.lm.SharedConstants.PropSigSource;
import com.tellenix.lm.SharedConstants.PropTimeUnits;
import com.tellenix.lm.binary.ClientSync;
import com.tellenix.lm.binary.FeatureSync;
import com.tellenix.lm.binary.MeteredUsageSummary;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.MessageRecord;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.PublisherIdentityRecord.IdentityType;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.StatusList;
import com.tellenix.lm.binary.SyncMessageRecord;
import com.tellenix.lm.binary.SyncRequestRecord;
import com.tellenix.lm.binary.TestIdentity;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.SignerFactory.SignatureType;
import com.tellenix.lm.tools.CapServer;

import io.micrometer.core.instrument.simple.SimpleMeterRegistry;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import javax.sql.DataSource;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.test.autoconfigure.jdbc.AutoConfigureTestDatabase;
import org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.http.HttpEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The sync and back-office jobs against capserverutil on localhost, on instances and clients of an H2 database:
 * instance A holds the identity capserverutil knows, instance B another one (so the back office refuses it).
 */
@DataJpaTest(properties = {"spring.jpa.hibernate.ddl-auto=validate", "spring.liquibase.enabled=false"})
@AutoConfigureTestDatabase(replace = AutoConfigureTestDatabase.Replace.NONE)
@Transactional(propagation = Propagation.NOT_SUPPORTED)
class SyncJobsTest {

    // Both fields are set by database() while the context builds its data source.
    // Settings.getLfsUrl and syncFileSize read them, so they hold values only once the context has
    // started.
    static Path dir;
    static String url;

    // Serialises an identity record into the bytes stored in gls_identity.identity_data.
    static byte[] identity(PublisherIdentityRecord id) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        id.write(out);
        return out.toByteArray();
    }

    /** Starts capserverutil and makes the database: instances A and B with three clients each. */
    static DataSource database() throws Exception {
        // Templates live under this temporary directory, and syncFileSize looks for
        // "<server>.sync" files in the same templates folder.
        dir = Files.createTempDirectory("syncjobs");
        Path templates = Files.createDirectories(dir.resolve("templates"));
        // The name srvA matches the host id Settings gives instance A. f2 carries SN-2, vendor
        // string vs and overdraft 2, which the capability test later expects to find in
        // gls_feature.
        Files.writeString(templates.resolve("srvA.lic"), "FEATURE f1 demo 1.0 permanent 5\n"
                + "FEATURE f2 demo 2.0 1-jan-2030 3 SN=SN-2 VENDOR_STRING=vs OVERDRAFT=2\n");
        String backOffice = TestIdentity.file(dir, IdentityType.BackOffice);
        int port;
        // Binding port 0 lets the system pick a free port. The socket is closed again so that
        // CapServer can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        url = "http://localhost:" + port + "/request";
        assertTrue(CapServer.start(new String[]{"-id", backOffice, "-template", templates.toString(),
                "-port", Integer.toString(port)}));
        // Same signature type and strength as TestIdentity.ID but a different name. Stored as
        // identity 2 for instance B, so messages for B do not match the identity the back office
        // holds.
        PublisherIdentityRecord other = new PublisherIdentityRecord();
        other.setName("otherid");
        other.setPublisherName("demo");
        other.setSignatureType(TestIdentity.ID.getSignatureType());
        other.setSignatureStrength(TestIdentity.ID.getSignatureStrength());
        other.setIdentityType(IdentityType.BackOffice);

        JdbcDataSource dataSource = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive when no connection is open, so the
        // seeded rows survive until JPA and JdbcTemplate connect.
        dataSource.setURL("jdbc:h2:mem:syncjobs;DB_CLOSE_DELAY=-1");
        // The tables must exist after this call: the inserts below need them, Hibernate only
        // validates the schema, and Liquibase is disabled.
        ConnectionChecker.check(dataSource, ConnectionType.LLS);
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        jdbc.update("insert into gls_identity (id, publisher_name, identity_name, identity_data, key_alias) values"
                + " (1, 'demo', 'demoid', ?, 'demo'), (2, 'demo', 'otherid', ?, 'demo')", identity(TestIdentity.ID),
                identity(other));
        // A and B are ready; C is not ready and shares identity 1 with A. The incoming sync test
        // expects C to be ready after processing.
        jdbc.update("insert into gls_server_instance (id, server_instance_id, enterprise_id, tenant_id, site_name,"
                + " ready, identity_id) values (1, 'A', 'E1', 'T1', 'S1', true, 1), (2, 'B', 'E1', 'T1', 'S1', true, 2),"
                + " (3, 'C', 'E1', 'T1', 'S1', false, 1)");
        // C's two features, concurrent f1 (count 10) and metered m1 (count 100), are the targets
        // of the incoming sync message.
        jdbc.update("insert into gls_feature (id, instance_id, feature_id, feature_name, feature_version, feature_type,"
                + " feature_count) values (1, 3, 'f1', 'cad', '1.0', 'CONCURRENT', 10), (2, 3, 'm1', 'meter', '1.0',"
                + " 'METERED', 100)");
        // A holds SN-2, which the back office template still sends, and "gone", which it does not,
        // so the capability load can show both a reload and a removal.
        jdbc.update("insert into gls_feature (id, instance_id, feature_id, feature_name, feature_version, feature_kind,"
                + " feature_count) values (3, 1, 'SN-2', 'f2', '1.0', 'NORMAL_FEATURE', 1), (4, 1, 'gone', 'g', '1.0',"
                + " 'NORMAL_FEATURE', 1)");
        // New features created by the capability load start at id 10, clear of the explicit ids 1
        // to 4.
        jdbc.update("alter table gls_feature alter column id restart with 10");
        // C's slices start at 0 use; A's SN-2 slice has 1 use, which must survive the reload.
        jdbc.update("insert into gls_feature_slice (instance_id, feature_id, partition_name, used) values"
                + " (3, 1, 'default', 0), (3, 2, 'default', 0), (1, 3, 'default', 1)");
        // A's clients have update times 100, 200 and 300, and B has d1. Every expected
        // last_sync_time below (300, or 200 after one page) is one of these values.
        jdbc.update("insert into gls_client (instance_id, hostid_type, hostid_value, request_hostid_type,"
                + " request_hostid_value, host_name, update_time) values (1, 'STRING', 'c1', 'STRING', 'c1', 'h1', 100),"
                + " (1, 'STRING', 'c2', 'STRING', 'c2', 'h2', 200), (1, 'STRING', 'c3', 'STRING', 'c3', 'h3', 300),"
                + " (2, 'STRING', 'd1', 'STRING', 'd1', 'h4', 100)");
        return dataSource;
    }

    @AfterAll
    static void stop() throws Exception {
        CapServer.stop();
    }

    /** The settings and outside beans of the server, as a locally deployed server on this machine has them. */
    static class Settings implements SyncConfiguration, ServiceConfiguration, ServerConfiguration,
            ServerInstanceHostId, LlsConfiguration, ServerInstanceProvider {
        @Autowired
        DbService dbService;

        /**
         * With page size 2, A's three clients go out as two pages: c1 and c2, then c3.
         */
        public int getPageSize() { return 2; }
        public int getMaxRecords(GlsServerInstance i) { return 100; }
        public int getThresholdPercent(GlsServerInstance i) { return 80; }
        public String getLfsUrl() { return url; }
        public boolean isHighPrioritySyncEnabled() { return false; }
        public int getSyncThreads() { return 1; }
        public boolean isSyncEnabled(String id) { return true; }
        public boolean isHighPriority(String id, String enterprise, String tenant) { return false; }
        public boolean isClientDeleteEnabled(GlsServerInstance i) { return false; }
        public boolean skipClientRecovery(GlsServerInstance i) { return true; }
        public String getLoggingDirectory() { return null; }
        public LogLevel getLoggingThreshold() { return null; }
        public String getGraylogHost() { return null; }
        public LogLevel getGraylogThreshold() { return null; }
        public boolean getHttpsSelfSignedEnabled() { return false; }
        public ProxyDetails getProxyDetails() { return null; }
        public int getSyncRepeatInterval() { return 3600; }
        public boolean isVirtualMachineCheckDisabled() { return false; }
        public boolean isVirtualServerAllowed(GlsServerInstance i) { return false; }
        public CheckoutScript getCheckoutScript(GlsServerInstance i) { return null; }
        public boolean isDoubleSyncThreads() { return false; }
        public int getCapabilityPollingInterval(GlsServerInstance i) { return 3600; }
        public int getCapabilityPollingRetryInterval(GlsServerInstance i) { return 60; }
        public int getCapabilityPollingRetryCount(GlsServerInstance i) { return 1; }
        public boolean isCapabilityPollingEnabled() { return false; }
        /**
         * For instance A this gives the string host id "srvA", the same name as the template and
         * sync files on the back office side.
         */
        public HostId getHostId(GlsServerInstance i) { return HostId.newInstance(HostIdType.STRING, "srv" + i.getServerInstanceId()); }
        public List<HostId> getHostIds(GlsServerInstance i) { return List.of(getHostId(i)); }
        public Map<String, String> getUrlVariables(GlsServerInstance i) { return Collections.emptyMap(); }
        public boolean hasHostId(GlsServerInstance i) { return true; }
        public boolean isSyncEnabled(GlsServerInstance i) { return true; }
        /**
         * Looked up through the autowired DbService, so it only works once the context has
         * injected it.
         */
        public GlsServerInstance getSingleInstance() { return dbService.getServerInstance("A"); }
    }

    @Configuration
    @EnableJpaRepositories(basePackageClasses = GlsServerInstanceRepository.class)
    @EntityScan(basePackageClasses = GlsServerInstanceEntity.class)
    static class Config {
        /**
         * Building this bean runs database(), which starts CapServer as well, so the server comes
         * up with the context.
         */
        @Bean DataSource dataSource() throws Exception { return database(); }
        /**
         * Points at the same in-memory H2 database as the data source.
         */
        @Bean DbParameters dbParameters() throws Exception { return DbParametersFactory.fromUrl("jdbc:h2:mem:syncjobs"); }
        @Bean DbService dbservice() { return new DbServiceImpl(); }
        @Bean Settings settings() { return new Settings(); }
        @Bean MetricsUtil metricsUtil() { return new MetricsUtil(new SimpleMeterRegistry()); }
        @Bean AtomicInteger inflightCounterGauge() { return new AtomicInteger(); }
        @Bean ConfiguredThreadPoolTaskScheduler thrsched() {
            ConfiguredThreadPoolTaskScheduler s = new ConfiguredThreadPoolTaskScheduler();
            s.initialize();
            return s;
        }
        @Bean BinaryRestTemplate binaryRestTemplate() { return new BinaryRestTemplate(); }
        @Bean BinaryRequestSenderImpl binaryRequestSender() { return new BinaryRequestSenderImpl(); }
        @Bean SyncRequestorImpl syncRequestor() { return new SyncRequestorImpl(); }
        @Bean SyncToFneImpl synctofne() { return new SyncToFneImpl(); }
        @Bean GlsHostIdBuilderBeanImplementation glshostidbuilder() { return new GlsHostIdBuilderBeanImplementation(); }
        @Bean ClientConversionBeanImplementation cliconv() { return new ClientConversionBeanImplementation(); }
        @Bean SyncMessageBuilderBeanImplementation syncbuilder() { return new SyncMessageBuilderBeanImplementation(); }
        @Bean SyncMessageOpsBeanImplementation syncmsg() { return new SyncMessageOpsBeanImplementation(); }
        @Bean SyncHelper syncHelper() { return new SyncHelper(); }
        @Bean SyncAckKeySetTransactions syncacktx() { return new SyncAckKeySetTransactions(); }
        @Bean DataCenterSyncThrottle syncThrottle() { return new DataCenterSyncThrottle(); }
        @Bean SyncStatistics syncStats() { return new SyncStatistics(); }
        @Bean SyncServerInstanceSearchDataCenter syncServerCls() { return new SyncServerInstanceSearchDataCenter(); }
        @Bean KeySetSyncPaginator syncexePaginate() { return new KeySetSyncPaginator(); }
        /**
         * Prototype scope gives each lookup a new task object instead of sharing one.
         */
        @Bean @Scope("prototype") SyncExecutionTaskInterface syncexeKeyset() { return new KeySetSyncExecutionTask(); }
        @Bean SyncTimerTask synctimer() { return new SyncTimerTask(); }
        @Bean OfflineSyncInstanceImpl offlinesync() { return new OfflineSyncInstanceImpl(); }
        @Bean SyncResponseGeneratorImplementation syncrespgen() { return new SyncResponseGeneratorImplementation(); }
        @Bean CapabilityResponseTransaction capabilityResponseTransaction() { return new CapabilityResponseTransaction(); }
        @Bean SyncProcessor syncProcessor() { return new SyncProcessor(); }
        /**
         * Prototype scope, so each lookup gets its own processor.
         */
        @Bean @Scope("prototype") SyncMessageProcessorImpl syncmsgproc() { return new SyncMessageProcessorImpl(); }
        @Bean FeatureConversionBeanImplementation fconv() { return new FeatureConversionBeanImplementation(); }
        @Bean GlsRequestMappingBuilderImpl requestMappingBuilder() { return new GlsRequestMappingBuilderImpl(); }
        /**
         * This finder returns null for every query.
         */
        @Bean LicensingDbFinder licensingDbFinder() { return (instance, name, version, count, time) -> null; }
        @Bean LicenseRequestorImpl licenseRequestor() { return new LicenseRequestorImpl(); }
        @Bean LicensingReservationLockingBean reslock() { return new LicensingReservationLockingBean(); }

        // beans of other parts, reduced to what these jobs use
        @Bean ClientActivityService clientActivity() { return (instance, count) -> { }; }
        @Bean LicensingDbUpdates licensingDbUpdates() { return (client, instance) -> { }; }
        /**
         * All methods keep their interface defaults.
         */
        @Bean ReservationService reservationService() { return new ReservationService() { }; }
        @Bean PartitioningService partitioningService() { return new PartitioningService() { }; }
        /**
         * tryLock always succeeds and unlock does nothing, so no instance is ever locked out.
         */
        @Bean InstanceMutex instanceMutex() {
            return new InstanceMutex() {
                public boolean tryLock(GlsServerInstance instance, com.tellenix.glservice.interfaces.dbservice.LockType type) { return true; }
                public void unlock(GlsServerInstance instance, com.tellenix.glservice.interfaces.dbservice.LockType type) { }
            };
        }
        @Bean ResponseLoaderImpl rlimpl() { return new ResponseLoaderImpl(); }
        /**
         * Every lock attempt succeeds, and release and validation do nothing.
         */
        @Bean LicensingReservations licensingReservations() {
            return new LicensingReservations() {
                public boolean tryLock(GlsServerInstance i) { return true; }
                public boolean tryUnlock(GlsServerInstance i) { return true; }
                public void unlock(GlsServerInstance i) { }
                public boolean tryLockById(String id) { return true; }
                public boolean tryUnlockById(String id) { return true; }
                public void unlockById(String id) { }
                public void releaseReservation(GlsServerInstance i) { }
                public void validateReservations(GlsServerInstance i, String s, com.tellenix.glservice.db.DbContext c) { }
            };
        }
    }

    @Autowired JdbcTemplate jdbc;
    @Autowired DbService dbService;
    @Autowired SyncTimerTask syncTimer;
    @Autowired DataCenterSyncThrottle throttle;
    @Autowired SyncServerInstanceSearchDataCenter search;
    @Autowired SyncRequestorImpl syncRequestor;
    @Autowired SyncToFneImpl syncToFne;
    @Autowired OfflineSyncInstanceImpl offlineSync;
    @Autowired SyncResponseGeneratorImplementation responseGenerator;
    @Autowired LicenseRequestorImpl licenseRequestor;
    @Autowired SyncProcessor syncProcessor;
    @Autowired Settings settings;
    @Autowired KeySetSyncPaginator paginator;
    @Autowired AutowireCapableBeanFactory beans;

    // Returns 0 while the back office has not written the file, so the size comparison also holds
    // on a first sync.
    private long syncFileSize(String server) throws Exception {
        Path file = dir.resolve("templates").resolve(server + ".sync");
        return Files.exists(file) ? Files.size(file) : 0;
    }

    // queryForObject throws when no instance row matches the given id.
    private long lastSyncTime(String instance) {
        return jdbc.queryForObject("select last_sync_time from gls_server_instance where server_instance_id = ?",
                Long.class, instance);
    }

    // The database is shared between tests, so a reset lets a sync start from the first client
    // whatever ran before.
    private void resetSync(String instance) {
        jdbc.update("update gls_server_instance set last_sync_time = 0, last_offline_sync_time = 0"
                + " where server_instance_id = ?", instance);
    }

    @Test
    void periodicSyncPagesClientsToTheBackOffice() throws Exception {
        resetSync("A");
        long before = syncFileSize("srvA");
        syncTimer.syncForInstance("A");
        // The sync file only grows if the back office received and stored clients.
        assertTrue(syncFileSize("srvA") > before, "the back office stored the clients");
        // 300 is c3's update time, so every page, the second one included, was acknowledged.
        assertEquals(300L, lastSyncTime("A"), "acknowledged up to the last client");
        assertTrue(throttle.isSyncAllowed("A"));
    }

    @Test
    void refusedSyncThrottlesTheInstanceAndFailsTheParentSync() throws Exception {
        // B's stored identity is not the back office's identity, so the sync is refused and
        // last_sync_time stays 0.
        syncTimer.syncForInstance("B");
        assertEquals(0L, lastSyncTime("B"));
        assertTrue(throttle.isSyncAllowed("B"), "one error answer does not block the instance");
        // Nine more runs bring the total to ten refusals, the count at which the throttle blocks
        // B.
        for (int i = 1; i < 10; i++) {
            syncTimer.syncForInstance("B");
        }
        assertFalse(throttle.isSyncAllowed("B"), "its tenth error answer blocks the instance");
        List<String> selected = new ArrayList<>();
        // The normal-priority groups are flattened into one list of instance ids.
        search.findServerInstances().getNormalPriorityInstances().forEach(selected::addAll);
        assertTrue(selected.contains("A") && !selected.contains("B"), "a blocked instance is not selected");
        // A direct sync request for the blocked instance fails with GlServiceException.
        assertThrows(GlServiceException.class, () -> syncRequestor.requestSync("B", "sync"));
    }

    @Test
    void syncToParentServer() throws Exception {
        resetSync("A");
        // syncIfIdle returns before the sync finishes, so the loop polls up to 100 times 100 ms,
        // about 10 s, for A to reach 300.
        syncToFne.syncIfIdle();
        for (int i = 0; i < 100 && lastSyncTime("A") != 300L; i++) {
            Thread.sleep(100);
        }
        assertEquals(300L, lastSyncTime("A"));

        // a sync that ends in a runtime exception does not keep the next one from running
        Object requestor = ReflectionTestUtils.getField(syncToFne, "syncRequestor");
        AtomicInteger calls = new AtomicInteger();
        ReflectionTestUtils.setField(syncToFne, "syncRequestor", (SyncRequestor) (id, payload) -> {
            calls.incrementAndGet();
            throw new IllegalStateException("no answer");
        });
        try {
            assertThrows(IllegalStateException.class, () -> ReflectionTestUtils.invokeMethod(syncToFne, "runSync"));
            assertThrows(IllegalStateException.class, () -> ReflectionTestUtils.invokeMethod(syncToFne, "runSync"));
            assertEquals(2, calls.get());
        } finally {
            ReflectionTestUtils.setField(syncToFne, "syncRequestor", requestor);
        }
    }

    @Test
    void offlineSyncMessageAndItsAcknowledgment() throws Exception {
        resetSync("A");
        // The message is written to a file and read back, and those raw bytes are posted to the
        // back office; the reply is the acknowledgment.
        SyncMessageRecord message = offlineSync.generateSyncMessage(dbService.getServerInstance("A"), false);
        assertTrue(message.hasClients());
        Path file = dir.resolve("offline.bin");
        Files.write(file, message.getBytes());
        byte[] ack = new RestTemplate().postForObject(url, new HttpEntity<>(Files.readAllBytes(file)), byte[].class);
        StatusList statuses = new StatusList();
        offlineSync.processSyncAcknowledgment(dbService.getServerInstance("A"), new Record.PropertyMap(ack), statuses);
        // Only one page of two clients went out, so the acknowledgment stops at c2's update time,
        // 200.
        assertEquals(200L, lastSyncTime("A"), "acknowledged up to the last client of the page");
        // Passing the sync message itself where an acknowledgment is expected throws FlxException.
        assertThrows(com.tellenix.lm.FlxException.class, () -> offlineSync.processSyncAcknowledgment(
                dbService.getServerInstance("A"), message.getPropertyMap(), statuses));
    }

    @Test
    void peerSyncRequestIsAnsweredWithClients() throws Exception {
        // The request timestamp is 150 ms. A's clients updated after it are c2 (200) and c3 (300),
        // hence the two clients expected in the answer.
        SyncRequestRecord request = new SyncRequestRecord(TestIdentity.signer(SignatureType.CLIENT_SERVER), "demo", 10,
                new Timestamp(150, PropTimeUnits.MILLISECONDS));
        request.setSourceId("peer");
        request.setSourceIdType(HostIdType.STRING);
        MessageRecord answer = responseGenerator.generate(dbService.getServerInstance("A"),
                new Record.PropertyMap(request.getBytes()));
        SyncMessageRecord received = new SyncMessageRecord(new Record.PropertyMap(answer.getBytes()));
        // The answer is checked against TestIdentity.ID, the identity stored for instance A.
        assertTrue(received.areSignaturesValid(TestIdentity.ID));
        assertEquals(2, received.getClients().length);
        // The answer is addressed to the source id set on the request.
        assertEquals("peer", received.getTargetId());
    }

    @Test
    void capabilityRequestLoadsTheBackOfficeResponse() throws Exception {
        // The call returns true and loads the srvA template features into instance A's rows.
        assertTrue(licenseRequestor.requestCapabilities(dbService.getServerInstance("A")));
        List<Map<String, Object>> features = jdbc.queryForList("select feature_id, feature_version, feature_count,"
                + " overdraft_count, expiry, vendor_string, renew_interval from gls_feature where instance_id = 1"
                + " order by feature_id");
        // "gone" is no longer in the template, so only SN-2 and f1 remain.
        assertEquals(2, features.size(), "the feature the back office no longer sends is gone");
        // SN-2 takes its version 2.0, count 3, overdraft 2 and vendor string from the template
        // line. The f1 line has no SN, so its feature id is stored as "f1:1.0". Both rows get a
        // renew interval of 15.
        assertEquals(Arrays.asList("SN-2", "2.0", 3L, 2L, 1893456000000L, "vs", 15),
                new ArrayList<>(features.get(0).values()));
        assertEquals(Arrays.asList("f1:1.0", "1.0", 5L, 0L, null, null, 15), new ArrayList<>(features.get(1).values()));
        // The SN-2 slice still shows 1 use after its feature row was reloaded.
        assertEquals(1L, jdbc.queryForObject("select s.used from gls_feature_slice s join gls_feature f on"
                + " s.feature_id = f.id where f.feature_id = 'SN-2'", Long.class), "a reloaded feature keeps its use");
        // B's identity does not match the back office, so its capability request throws
        // FlxException.
        assertThrows(com.tellenix.lm.FlxException.class,
                () -> licenseRequestor.requestCapabilities(dbService.getServerInstance("B")));
    }

    @Test
    void batchedSyncSendsTheClientsModifiedSinceInPages() throws Exception {
        resetSync("A");
        // The runner is not a bean; autowireBean injects its dependencies by hand, and the batch
        // below is wired the same way.
        BatchedSyncRunner runner = new BatchedSyncRunner();
        beans.autowireBean(runner);
        // With a modification time of 150, only c2 (200) and c3 (300) qualify. A batch argument of
        // 10 sends them as one page, and the closing message makes two.
        jdbc.update("update gls_server_instance set last_sync_client_mod_time = 150 where id = 1");
        ClientSyncBatch batch = new ClientSyncBatch(dbService.getServerInstance("A"), settings, paginator, false);
        beans.autowireBean(batch);
        assertEquals(2, runner.performBatchedSync("A", dbService.getServerInstance("A"), batch, 10),
                "c2 and c3 in one page, then the closing message");
        assertEquals(300L, lastSyncTime("A"));
        // With the time reset to 0, all three clients qualify: c1 and c2 fill the first page and
        // c3 the second.
        jdbc.update("update gls_server_instance set last_sync_client_mod_time = 0 where id = 1");
        batch = new ClientSyncBatch(dbService.getServerInstance("A"), settings, paginator, false);
        beans.autowireBean(batch);
        // With a batch argument of 1, a closing message follows every page, so the two pages give
        // four messages.
        assertEquals(4, runner.performBatchedSync("A", dbService.getServerInstance("A"), batch, 1),
                "a commit (closing message) after each page: c1 c2, close, c3, close");
    }

    @Test
    void incomingSyncMessageIsApplied() throws Exception {
        // Signed with the back-office signer and sourced from BACK_OFFICE, which is the signature
        // source passed to process() below.
        SyncMessageRecord message = new SyncMessageRecord(TestIdentity.signer(SignatureType.BACK_OFFICE), "demo");
        message.setSourceId("BACK_OFFICE");
        message.setSourceIdType(HostIdType.STRING);
        ClientSync client = new ClientSync(null);
        client.setRequestHostId(HostId.newInstance(HostIdType.STRING, "e1"));
        client.setClientName("host-e1");
        client.setLastUpdateTime(new Timestamp(500, PropTimeUnits.MILLISECONDS));
        // Reports 2 concurrent uses of C's f1 for client e1; the metered summary reports 7 uses of
        // m1.
        client.addConcurrentFeature(new FeatureSync("cad", "1.0", "f1", 2, new Timestamp(4000000000L)));
        message.addClient(client);
        message.addMeteredUsageSummary(new MeteredUsageSummary("m1", 7));
        Record.PropertyMap received = new Record.PropertyMap(message.getBytes());

        // C uses identity 1, the identity that signed the message, so processing is accepted.
        syncProcessor.process(dbService.getServerInstance("C"), received, PropSigSource.BACK_OFFICE);
        // Slices are ordered by feature id, 1 then 2, so f1 now shows 2 uses and m1 shows 7.
        assertEquals(List.of(2L, 7L), jdbc.queryForList("select used from gls_feature_slice where instance_id = 3"
                + " order by feature_id", Long.class));
        // The client e1 is created, with one usage row that holds its count of 2.
        assertEquals(2L, jdbc.queryForObject("select u.use_count from gls_usage u join gls_client c on u.client_id"
                + " = c.id where c.request_hostid_value = 'e1'", Long.class));
        assertEquals("host-e1", jdbc.queryForObject("select host_name from gls_client where request_hostid_value = 'e1'",
                String.class), "the client keeps the name its record gives");
        // C was inserted as not ready; applying the message leaves it ready.
        assertTrue(dbService.getServerInstance("C").isReady());
        // B's identity is different, so the same message fails signature validation with
        // FlxException.
        assertThrows(com.tellenix.lm.FlxException.class, () -> syncProcessor.process(dbService.getServerInstance("B"),
                received, PropSigSource.BACK_OFFICE), "B's back office did not sign it");
    }
}
