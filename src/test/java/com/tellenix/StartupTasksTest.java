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
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The startup tasks as the server start runs them: on context refresh the runner reads its task rows and installs
 * the reservation model of each non-backup instance, recording the outcome.
 */
@DataJpaTest(properties = {"spring.jpa.hibernate.ddl-auto=validate", "spring.liquibase.enabled=false"})
@AutoConfigureTestDatabase(replace = AutoConfigureTestDatabase.Replace.NONE)
@Transactional(propagation = Propagation.NOT_SUPPORTED)
class StartupTasksTest {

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
            dataSource.setURL("jdbc:h2:mem:startuptasks;DB_CLOSE_DELAY=-1");
            ConnectionChecker.check(dataSource, ConnectionType.LLS);
            JdbcTemplate jdbc = new JdbcTemplate(dataSource);
            jdbc.update("insert into gls_server_instance (server_instance_id, fail_over_role, reservation_model)"
                    + " values ('main', 'MAIN', ?), ('backup', 'BACKUP', ?), ('plain', 'NONE', null)", MODEL, MODEL);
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

    private Map<String, Object> readiness() {
        return Map.of("rows", jdbc.queryForList("select server_instance_id, ready from gls_server_instance"
                + " order by id"), "tasks", jdbc.queryForList("select task, succeeded from gls_startup_task"));
    }

    @Test
    void installsTheModelsAtStartAndRecordsTheOutcome() {
        assertEquals(List.of(Map.of("SERVER_INSTANCE_ID", "main", "READY", true),
                Map.of("SERVER_INSTANCE_ID", "backup", "READY", false),
                Map.of("SERVER_INSTANCE_ID", "plain", "READY", false)), readiness().get("rows"));
        assertEquals(List.of(Map.of("TASK", "installReservationModel", "SUCCEEDED", true)), readiness().get("tasks"));
        // a task that succeeded does not run again
        assertEquals(0, context.getBean(StartupTaskRunner.class).runStartupTasks());

        // a model that does not load: the instance is not ready, the task failed and runs at the next start
        jdbc.update("update gls_server_instance set reservation_model = '{\"partitions\": 3}' where id = 1");
        jdbc.update("update gls_startup_task set succeeded = false");
        StartupTaskRunner runner = context.getAutowireCapableBeanFactory().createBean(StartupTaskRunner.class);
        assertEquals(1, runner.runStartupTasks());
        assertEquals(false, jdbc.queryForObject("select ready from gls_server_instance where id = 1", Boolean.class));
        assertEquals(List.of(Map.of("TASK", "installReservationModel", "SUCCEEDED", false)), readiness().get("tasks"));
        assertEquals(1, runner.runStartupTasks());
    }
}
