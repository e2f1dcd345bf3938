/*
 * Runs DbServiceImpl and two repositories against an in-memory H2 database and checks each answer
 * against a fixed seed: three server instances, four clients, three features with their slices and
 * usages, and configuration rows. The seed is written before every test, and the ids, counts and
 * times in the assertions are traced from those rows. Some checks read the tables directly through
 * JdbcTemplate to see what the service changed. Because @DataJpaTest rolls back each test's
 * transaction, the seed can insert the same explicit ids again before the next test.
 */
package com.tellenix.glservice.dbservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellenix.glservice.ConnectionChecker;
import com.tellenix.glservice.db.ClientSyncCursor;
import com.tellenix.glservice.entities.GlsHostidEntity;
import com.tellenix.glservice.entities.GlsServerInstanceEntity;
import com.tellenix.glservice.interfaces.dbservice.DbCursorType;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsClientDeleteSubset;
import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.wsdl.FindClientsRequestInterface;
import com.tellenix.glservice.interfaces.wsdl.FindInstancesForEnterpriseRequestInterface;
import com.tellenix.glservice.interfaces.wsdl.SelectDeviceInterface;
import com.tellenix.glservice.interfaces.wsdl.SelectInstanceInterface;
import com.tellenix.glservice.repositories.GlsFeatureSliceRepository;
import com.tellenix.glservice.repositories.GlsServerInstanceRepository;
import com.tellenix.glservice.types.ConnectionType;
import com.tellenix.glservice.types.FeatureKind;
import com.tellenix.glservice.types.FeatureType;
import com.tellenix.glservice.types.NamedDeviceQuery;
import com.tellenix.glservice.types.NamedInstanceQuery;
import com.tellenix.glservice.wsdl.Pagination;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.HostIdType;
import com.tellenix.lm.SharedConstants.PropTimeUnits;
import com.tellenix.lm.binary.Timestamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.test.autoconfigure.jdbc.AutoConfigureTestDatabase;
import org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * DbServiceImpl and the repositories answer from an H2 database whose schema ConnectionChecker installed from the
 * changelogs; Hibernate validates that the entities map that schema.
 */
@DataJpaTest(properties = {"spring.jpa.hibernate.ddl-auto=validate", "spring.liquibase.enabled=false"})
@AutoConfigureTestDatabase(replace = AutoConfigureTestDatabase.Replace.NONE)
class DbServiceImplTest {

    // Minimal context for the tests: the repositories and entities of the scanned packages, an H2
    // data source and the service under test.
    @Configuration
    @EnableJpaRepositories(basePackageClasses = GlsServerInstanceRepository.class)
    @EntityScan(basePackageClasses = GlsServerInstanceEntity.class)
    static class Config {
        @Bean
        DataSource dataSource() throws Exception {
            JdbcDataSource dataSource = new JdbcDataSource();
            // A named in-memory database with DB_CLOSE_DELAY=-1 outlives the connection that built
            // it, so the schema is still there when Hibernate validates the entities against it.
            dataSource.setURL("jdbc:h2:mem:dbservice;DB_CLOSE_DELAY=-1");
            ConnectionChecker.check(dataSource, ConnectionType.LLS);
            // The seed gives these tables explicit ids from 1 to 4. Restarting their generated ids
            // at 100 keeps rows that the service inserts from colliding with the seeded ones.
            for (String table : new String[]{"gls_client", "gls_request_mapping", "gls_feature", "gls_usage"}) {
                new JdbcTemplate(dataSource).execute("alter table " + table + " alter column id restart with 100");
            }
            return dataSource;
        }

        @Bean
        DbService dbservice() {
            return new DbServiceImpl();
        }
    }

    @Autowired
    private DbService dbService;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private GlsServerInstanceRepository instances;
    @Autowired
    private GlsFeatureSliceRepository slices;

    private GlsServerInstance a;

    // Wraps a raw millisecond count as the Timestamp type that the service takes for sync times
    // and cut-offs.
    private static Timestamp ms(long time) {
        return new Timestamp(time, PropTimeUnits.MILLISECONDS);
    }

    @BeforeEach
    void seed() throws FlxException {
        // Instance A alone has a reservation model. A and B share enterprise E1, while C is in E2
        // but shares tenant T1 with A.
        jdbc.update("insert into gls_server_instance (id, server_instance_id, enterprise_id, tenant_id, site_name,"
                + " reservation_model) values (1, 'A', 'E1', 'T1', 'S1', 'model'), (2, 'B', 'E1', 'T2', 'S2', null),"
                + " (3, 'C', 'E2', 'T1', 'S1', null)");
        // The mapping must exist before client 1 can point at it through request_mapping_id; its
        // latest_client_id is only filled once that client exists.
        jdbc.update("insert into gls_request_mapping (id, instance_id, request_hostid_type, request_hostid_value)"
                + " values (1, 1, 'ETHERNET', 'aa11')");
        // Update times are 100, 300 and 200 for A's clients 1, 2 and 3, so A's update order is 1,
        // 3, 2. Client 4 belongs to B and must never show up in A's results.
        jdbc.update("insert into gls_client (id, instance_id, hostid_type, hostid_value, request_hostid_type,"
                + " request_hostid_value, host_name, correlation_id, expires, update_time, request_mapping_id) values"
                + " (1, 1, 'ETHERNET', 'aa11', 'ETHERNET', 'aa11', 'h1', 'c1', 500, 100, 1),"
                + " (2, 1, 'STRING', 'bb22', 'STRING', 'bb22', 'h2', 'c2', 0, 300, null),"
                + " (3, 1, 'STRING', 'cc33', 'STRING', 'cc33', 'h3', 'c3', 900, 200, null),"
                + " (4, 2, 'STRING', 'dd44', 'STRING', 'dd44', 'h4', 'c4', 100, 50, null)");
        jdbc.update("update gls_request_mapping set latest_client_id = 1");
        // Two of the features are NORMAL_FEATURE; the orphaned f3 must be left out of
        // normal-feature lists.
        jdbc.update("insert into gls_feature (id, instance_id, feature_id, feature_name, feature_version,"
                + " feature_type, feature_kind, feature_count) values (1, 1, 'f1', 'cad', '1.0', 'CONCURRENT',"
                + " 'NORMAL_FEATURE', 10), (2, 1, 'f2', 'meter', '1.0', 'METERED', 'NORMAL_FEATURE', 100),"
                + " (3, 1, 'f3', 'lost', '1.0', 'CONCURRENT', 'ORPHANED_FEATURE', 0)");
        // Feature 2 (f2) has two slices, used 30 in partition default and 5 in p2.
        jdbc.update("insert into gls_feature_slice (id, instance_id, feature_id, partition_name, used) values"
                + " (1, 1, 1, 'default', 2), (2, 1, 2, 'default', 30), (3, 1, 2, 'p2', 5)");
        // Client 1 uses both f1 and f2; client 3 uses only f1.
        jdbc.update("insert into gls_usage (id, client_id, feature_id, feature_slice_id, use_count) values"
                + " (1, 1, 1, 1, 1), (2, 1, 2, 2, 3), (3, 3, 1, 1, 1)");
        // The set '*' holds server-wide values. Set A overrides the page size for instance A only,
        // and set T2 is named after a tenant. The value 'x' under key bad cannot be read as a
        // number.
        jdbc.update("insert into gls_config (config_set, config_key, config_value) values ('*', 'lfs.url', 'none'),"
                + " ('*', 'lfs.syncTo.pagesize', '50'), ('A', 'lfs.syncTo.pagesize', '20'), ('A', 'bad', 'x'),"
                + " ('T2', 'licensing.allowVirtualServer', 'true')");
        a = dbService.getServerInstance("A");
    }

    @Test
    void instancesOfAnEnterprise() throws FlxException {
        // An unknown server instance id yields null rather than an exception.
        assertNull(dbService.getServerInstance("X"));
        // Each enterprise appears once, even though E1 has two instances.
        assertEquals(List.of("E1", "E2"), dbService.allEnterprises());
        SelectInstanceInterface byTenant = select(NamedInstanceQuery.PUBLISHER_ID, "T1");
        FindInstancesForEnterpriseRequestInterface e1 = new FindInstancesForEnterpriseRequestInterface() {
            public String getEnterpriseId() {
                return "E1";
            }

            public Pagination getPagination() {
                return null;
            }

            public List<SelectInstanceInterface> getSelect() {
                return List.of(byTenant);
            }
        };
        // E1 has A (T1) and B (T2), so the PUBLISHER_ID selector, matched here against the tenant
        // column, keeps only A. C also has T1 but lies outside E1.
        assertEquals(List.of("A"), dbService.findServerInstances(e1).stream()
                .map(GlsServerInstance::getServerInstanceId).collect(Collectors.toList()));
        // Only A has a non-null reservation model.
        assertEquals(List.of("A"), instances.findInstancesWithReservationModel(PageRequest.of(0, 20)).getContent()
                .stream().map(GlsServerInstance::getServerInstanceId).collect(Collectors.toList()));
        assertEquals(3, dbService.getServerInstanceIdentifiers().size());
    }

    private static SelectInstanceInterface select(NamedInstanceQuery name, String value) {
        return new SelectInstanceInterface() {
            public NamedInstanceQuery getName() {
                return name;
            }

            public String getValue() {
                return value;
            }
        };
    }

    @Test
    void configurationFallsBackToServerWideValue() throws FlxException {
        // A has its own value 20, which wins over the server-wide 50.
        assertEquals(20, dbService.getConfigInt(a, "lfs.syncTo.pagesize"));
        // B has no set of its own, so the server-wide value 50 applies.
        assertEquals(50, dbService.getConfigInt(dbService.getServerInstance("B"), "lfs.syncTo.pagesize"));
        assertEquals("none", dbService.getConfigValue(String.class, a, "lfs.url"));
        // A key that no set defines reads as false.
        assertFalse(dbService.getConfigBoolean(a, "lfs.syncTo.enabled"));
        // The stored value x is not an integer, so reading it fails with FlxException.
        assertThrows(FlxException.class, () -> dbService.getConfigInt(a, "bad"));
        // The arguments are looked up, not the stored instance: C's row has tenant T1, yet passing
        // T2 finds the true value in set T2.
        assertTrue(dbService.isConfigAllowed("C", "E2", "T2", "licensing.allowVirtualServer"));
        // None of A, E1, T1 or the server-wide set holds this key, so it is not allowed.
        assertFalse(dbService.isConfigAllowed("A", "E1", "T1", "licensing.allowVirtualServer"));
    }

    @Test
    void clientsPageInUpdateOrder() {
        // Paging starts at time 0 and moves forward on update time.
        ClientPageQuery query = new ClientPageQuery(a, ms(0), DbCursorType.MODTIME_CURSOR);
        // With a page size of 2, A's clients in update order give 1 (100) and 3 (200). Converting
        // the page moves the query's sync time to the last update time seen, 200.
        List<GlsClient> page = query.toClients(dbService.findModifiedClients(a, query.getLastSyncTime(), 2));
        assertEquals(List.of(1L, 3L), ids(page));
        // From 200 the only client left is 2 (300), and the sync time ends at 300.
        page = query.toClients(dbService.findModifiedClients(a, query.getLastSyncTime(), 2));
        assertEquals(List.of(2L), ids(page));
        assertEquals(300L, query.getLastSyncTime().getMilliseconds());

        List<Long> cursorIds = new ArrayList<>();
        // The cursor is closed by try-with-resources once it has been read.
        try (ClientSyncCursor cursor = dbService.findClientsModifiedSince(a, ms(100))) {
            cursor.getClients().forEach(cursorIds::add);
        }
        // The start time is excluded: client 1 was updated at exactly 100, so only 3 (200) and
        // then 2 (300) follow.
        assertEquals(List.of(3L, 2L), cursorIds);

        FindClientsRequestInterface byHost = new FindClientsRequestInterface() {
            public String getLicInstanceId() {
                return "A";
            }

            public Pagination getPagination() {
                return null;
            }

            public List<SelectDeviceInterface> getSelect() {
                return List.of(new SelectDeviceInterface() {
                    public NamedDeviceQuery getName() {
                        return NamedDeviceQuery.HOSTID;
                    }

                    public String getValue() {
                        return "cc33";
                    }
                });
            }
        };
        // The HOSTID selector value cc33 matches only client 3.
        GlsClient client = dbService.findGlsDevicesByInstance(a, byHost).get(0);
        assertEquals("h3", client.getHostName());
        // The expires column value 900 comes back as a Date of 900 milliseconds.
        assertEquals(new Date(900), client.getExpires());
        // A mapping is found by both hostid type and value. The ETHERNET aa11 mapping leads to
        // client 1, while the same value with type STRING finds nothing.
        assertEquals(1L, dbService.findRequestMapping(a, new GlsHostidEntity(HostIdType.ETHERNET, "aa11"))
                .getLatestClient().getId());
        assertNull(dbService.findRequestMapping(a, new GlsHostidEntity(HostIdType.STRING, "aa11")));
    }

    private static List<Long> ids(List<? extends GlsClient> clients) {
        return clients.stream().map(GlsClient::getId).collect(Collectors.toList());
    }

    @Test
    void expiredSyncedClientsAreDeletedWithTheirUsages() {
        // At a cut-off of 600, only client 1 (expires 500) is returned. Client 3 expires at 900,
        // and client 2, with expires 0, is not returned either.
        List<GlsClientDeleteSubset> expired = dbService.findSyncedClientsToDelete(a, ms(600), 10);
        assertEquals(List.of(1L), expired.stream().map(GlsClientDeleteSubset::getId).collect(Collectors.toList()));
        // Each result carries the request hostid of its client, so the caller can find that
        // client's request mapping.
        assertEquals("aa11", expired.get(0).getRequestHostid().getHostidValue());
        // Deleting client 1 has to remove its two usages and clear the mapping's reference to it.
        dbService.deleteSyncedClientsByIds(List.of(1L));
        // Of the three usages, only client 3's usage remains.
        assertEquals(1, jdbc.queryForObject("select count(*) from gls_usage", Integer.class));
        assertNull(jdbc.queryForObject("select latest_client_id from gls_request_mapping", Long.class));
        // A second search at the same cut-off finds nothing, so client 1 is really gone.
        assertTrue(dbService.findSyncedClientsToDelete(a, ms(600), 10).isEmpty());
    }

    @Test
    void featuresAndTheirUse() {
        // The orphaned feature lost is left out, even though it belongs to A.
        assertEquals(List.of("cad", "meter"), dbService.getFeatures(a, FeatureKind.NORMAL_FEATURE).stream()
                .map(GlsFeature::getFeatureName).collect(Collectors.toList()));
        List<GlsFeature> metered = dbService.getFeatureStatuses(a, FeatureType.METERED);
        assertEquals(1, metered.size());
        // The used count is summed over feature 2's slices: 30 in default plus 5 in p2 gives 35.
        assertEquals(35L, metered.get(0).getUsed());

        // The first client of A in update order from time 0 is client 1, which uses f1 and f2.
        GlsClient client = dbService.getClients(a, ms(0), 1).get(0);
        // Of client 1's two usages, only the one on the metered f2 counts as metered usage.
        assertEquals(1, dbService.meteredUsageFromUsage(dbService.findUsages(client)).size());
        // The concurrent usage is the one on cad, the CONCURRENT feature.
        assertEquals("cad", dbService.concurrentUsageFromUsage(client.getUsages()).get(0).getFeature()
                .getFeatureName());
        // The repository finds slices by the feature's feature_id string f2 and a partition name;
        // the default slice of f2 holds 30.
        assertEquals(30L, slices.findAllByInstanceAndFeatureIdAndPartitionName(a, "f2", "default").get(0)
                .getUsed());
    }
}
