package com.tellenix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tellenix.glservice.ConnectionChecker;
import com.tellenix.glservice.RulesCache;
import com.tellenix.glservice.entities.GlsServerInstanceEntity;
import com.tellenix.glservice.interfaces.GlsRulesCache;
import com.tellenix.glservice.repositories.GlsServerInstanceRepository;
import com.tellenix.glservice.types.ConnectionType;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.test.autoconfigure.jdbc.AutoConfigureTestDatabase;
import org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The startup-task runner's rules (ServerStartJobsTest runs the tasks from the server start): task rows of unknown
 * tasks are deleted, a task that succeeded does not run again, a failed one is recorded and runs again.
 */
@DataJpaTest(properties = {"spring.jpa.hibernate.ddl-auto=validate", "spring.liquibase.enabled=false"})
@AutoConfigureTestDatabase(replace = AutoConfigureTestDatabase.Replace.NONE)
@Transactional(propagation = Propagation.NOT_SUPPORTED)
class StartupTasksTest {

    // A model that loads; the test later swaps it for one that doesn't.
    static final String MODEL = "{\"name\": \"sites\", \"partitions\": [{\"name\": \"north\", \"features\":"
            + " [{\"featureName\": \"cad\", \"featureVersion\": \"1.0\", \"count\": 6}]}]}";

    @Configuration
    @EnableJpaRepositories(basePackageClasses = GlsServerInstanceRepository.class)
    @EntityScan(basePackageClasses = GlsServerInstanceEntity.class)
    @Import(StartupTasksConfiguration.class)
    static class Config {
        @Bean
        DataSource dataSource() throws Exception {
            JdbcDataSource dataSource = new JdbcDataSource();
            // DB_CLOSE_DELAY=-1 keeps the in-memory database alive for the JVM, so the rows
            // outlive each connection.
            dataSource.setURL("jdbc:h2:mem:startuptasks;DB_CLOSE_DELAY=-1");
            // Runs before the inserts, which need the tables. Liquibase is off and Hibernate only
            // validates, so the schema must come from here.
            ConnectionChecker.check(dataSource, ConnectionType.LLS);
            // the listener runs the startup tasks once per JVM: another server start in this test JVM may have had them
            ReflectionTestUtils.setField(StartupEventListener.class, "startupPending", true);
            JdbcTemplate jdbc = new JdbcTemplate(dataSource);
            // The test's updates assume this first row gets id 1.
            jdbc.update("insert into gls_server_instance (server_instance_id, fail_over_role, reservation_model)"
                    + " values ('main', 'MAIN', ?)", MODEL);
            // A row for a task the runner does not know; startup must delete it.
            jdbc.update("insert into gls_startup_task (task, succeeded) values ('retiredTask', true)");
            return dataSource;
        }

        @Bean(name = "rulesCache")
        GlsRulesCache rulesCache() {
            return new RulesCache();
        }
    }

    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private ApplicationContext context;

    // H2 returns the column names in upper case.
    private List<Map<String, Object>> tasks() {
        return jdbc.queryForList("select task, succeeded from gls_startup_task");
    }

    @Test
    void runsOnlyTasksNotYetSucceededAndRecordsAFailure() {
        // at the start the rows of unknown tasks were deleted and the task recorded
        assertEquals(List.of(Map.of("TASK", "installReservationModel", "SUCCEEDED", true)), tasks());
        // a task that succeeded does not run again
        assertEquals(0, context.getBean(StartupTaskRunner.class).runStartupTasks());

        // a model that does not load: the instance is not ready, the task failed and runs at the next start
        jdbc.update("update gls_server_instance set reservation_model = '{\"partitions\": 3}' where id = 1");
        // Marked failed so the runner picks the task up again.
        jdbc.update("update gls_startup_task set succeeded = false");
        // A freshly wired runner, made outside the context.
        StartupTaskRunner runner = context.getAutowireCapableBeanFactory().createBean(StartupTaskRunner.class);
        // One task run: the model install, which fails on the bad model and leaves the instance
        // not ready.
        assertEquals(1, runner.runStartupTasks());
        assertEquals(false, jdbc.queryForObject("select ready from gls_server_instance where id = 1", Boolean.class));
        assertEquals(List.of(Map.of("TASK", "installReservationModel", "SUCCEEDED", false)), tasks());
        // A failed task runs again on every call until it succeeds.
        assertEquals(1, runner.runStartupTasks());
        // Reset so a later server start in this JVM runs the startup tasks again.
        ReflectionTestUtils.setField(StartupEventListener.class, "startupPending", true);
    }
}
