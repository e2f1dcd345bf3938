/*
 * Starts a plain Spring context around ClsTransactionConfiguration with an in-memory H2 database,
 * fills the tables with JDBC, then checks that DbServiceImpl reads server instances, url
 * variables, modified clients, summed feature usage and enterprises, and writes changes back.
 * Reads go through the service, while the writes are checked with a separate JdbcTemplate.
 */
package com.tellenix.glservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellenix.glservice.dbservice.DbServiceImpl;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.persistence.DbParameters;
import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.repositories.GlsServerInstanceRepository;
import com.tellenix.glservice.types.ConnectionType;
import com.tellenix.glservice.types.FeatureType;
import com.tellenix.lm.SharedConstants.PropTimeUnits;
import com.tellenix.lm.binary.Timestamp;

import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * The data-center configuration's EclipseLink persistence unit (persistence.xml) maps the schema the changelogs
 * install: DbServiceImpl reads and writes through it.
 */
class ClsTransactionConfigurationTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
     * rows written on one connection are still there on the next.
     */
    private static final String URL = "jdbc:h2:mem:eclipselink;DB_CLOSE_DELAY=-1";

    @Configuration
    @Import(ClsTransactionConfiguration.class)
    @EnableJpaRepositories(basePackageClasses = GlsServerInstanceRepository.class)
    @EnableTransactionManagement
    static class Config {
        @Bean
        DataSource dataSource() throws Exception {
            JdbcDataSource dataSource = new JdbcDataSource();
            dataSource.setURL(URL);
            ConnectionChecker.check(dataSource, ConnectionType.CLS);
            return dataSource;
        }

        @Bean
        DbParameters dbparams() {
            // Built from the same URL, so the parameters describe the database the data source
            // opens.
            return DbParametersFactory.fromUrl(URL);
        }

        @Bean
        MetricsUtil metricsUtil() {
            // A SimpleMeterRegistry keeps metrics in memory without exporting them.
            return new MetricsUtil(new SimpleMeterRegistry());
        }

        @Bean
        DbService dbservice() {
            return new DbServiceImpl();
        }
    }

    @Test
    void dbServiceWorksThroughEclipseLink() throws Exception {
        // Closing the context in try-with-resources shuts its beans down after the test.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Config.class)) {
            JdbcTemplate jdbc = new JdbcTemplate(context.getBean(DataSource.class));
            // No table is created in the test, so the schema must exist once the context has
            // started.
            jdbc.update("insert into gls_server_instance (id, server_instance_id, enterprise_id) values (1, 'A', 'E')");
            // Values go in column order; the assert below reads tenant as t1 for instance A.
            jdbc.update("insert into gls_instance_url_variable values (1, 'tenant', 't1')");
            // Client 2 was updated at 10 and client 1 at 20; the expected order below, 2 then 1,
            // matches these update times.
            jdbc.update("insert into gls_client (id, instance_id, hostid_type, hostid_value, expires, update_time)"
                    + " values (1, 1, 'STRING', 'h1', 10, 20), (2, 1, 'STRING', 'h2', 0, 10)");
            jdbc.update("insert into gls_feature (id, instance_id, feature_id, feature_type) values (1, 1, 'f', 'METERED')");
            // Two slices of feature 1 with 4 and 5 used; getFeatureStatuses reports their total,
            // 9.
            jdbc.update("insert into gls_feature_slice (instance_id, feature_id, used) values (1, 1, 4), (1, 1, 5)");

            DbService dbService = context.getBean(DbService.class);
            GlsServerInstance instance = dbService.getServerInstance("A");
            assertEquals("t1", instance.getServerInstanceUrlVariableMap().get("tenant"));
            assertEquals(List.of(2L, 1L), dbService.findModifiedClients(instance,
                    new Timestamp(0, PropTimeUnits.MILLISECONDS), 10).stream().map(GlsClient::getId)
                    .collect(Collectors.toList()));
            assertEquals(9L, dbService.getFeatureStatuses(instance, FeatureType.METERED).get(0).getUsed());
            assertEquals(List.of("E"), dbService.allEnterprises());

            instance.setReady(true);
            dbService.saveServerInstance(instance);
            // Deleting client 1 leaves only client 2, hence a count of 1.
            dbService.deleteSyncedClientsByIds(List.of(1L));
            // These checks read through JdbcTemplate rather than the service, so they see what
            // reached the database.
            assertTrue(jdbc.queryForObject("select ready from gls_server_instance", Boolean.class));
            assertEquals(1, jdbc.queryForObject("select count(*) from gls_client", Integer.class));
            assertTrue(dbService.getCurrentTime().getMilliseconds() > 0);
        }
    }
}
