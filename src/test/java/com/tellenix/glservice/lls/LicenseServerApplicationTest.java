package com.tellenix.glservice.lls;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellenix.glservice.scheduling.ConfiguredThreadPoolTaskScheduler;
import com.tellenix.glservice.servervminfo.ServerVmInfo;
import com.tellenix.lm.SharedConstants.MachineType;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.jdbc.core.JdbcTemplate;

// The LLS starts from its application class on an H2 database it creates through the changelogs. The VM check runs
// first: on a virtual machine the start is shut down (the jobs behind it are then tested through their beans).
class LicenseServerApplicationTest {

    @Test
    void startsOnH2BehindTheVmCheck() {
        // the machine type is taken while the context is refreshed: on a virtual machine the start returns it closed
        AtomicReference<ServerVmInfo> vmInfo = new AtomicReference<>();
        ConfigurableApplicationContext context = new SpringApplicationBuilder(LicenseServerApplication.class)
                .profiles("lls")
                .listeners(event -> {
                    // Taken at refresh, before run returns, because on a virtual machine the
                    // returned context is already closed.
                    if (event instanceof ContextRefreshedEvent) {
                        vmInfo.set(((ContextRefreshedEvent) event).getApplicationContext()
                                .getBean("vmInfoBean", ServerVmInfo.class));
                    }
                })
                .run("--server.port=0", "--spring.datasource.url=jdbc:h2:mem:llsstart;DB_CLOSE_DELAY=-1");
        try {
            ServerVmInfo vm = vmInfo.get();
            // The VM check has run by the time the context is refreshed.
            assertNotEquals(MachineType.UNKNOWN, vm.getMachineType());
            if (vm.getMachineType() == MachineType.VIRTUAL) {
                assertFalse(context.isActive());
                return;
            }
            assertTrue(context.isActive());
            JdbcTemplate jdbc = new JdbcTemplate(context.getBean(javax.sql.DataSource.class));
            // Rows in databasechangelog show the changelogs created the schema.
            assertTrue(jdbc.queryForObject("select count(*) from databasechangelog", Integer.class) > 0);
            ConfiguredThreadPoolTaskScheduler scheduler = context.getBean(ConfiguredThreadPoolTaskScheduler.class);
            // The start has scheduled at least one task.
            assertFalse(scheduler.getScheduledThreadPoolExecutor().getQueue().isEmpty());
        } finally {
            context.close();
        }
    }
}
