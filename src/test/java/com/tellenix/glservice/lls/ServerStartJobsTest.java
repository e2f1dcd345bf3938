/*
 * Starts the LLS application on an in-memory H2 database and writes test rows from a bean
 * post-processor while the context is still refreshing. It then checks what the start left behind:
 * which instances became ready and the recorded startup task. The checkout filter is run against
 * the seeded feature and the identity's script, and the tagged scheduler is checked for its
 * refusal of a duplicate tag. A static startup flag on StartupEventListener is set before and
 * after the start so other starts in the same JVM are not affected.
 */
package com.tellenix.glservice.lls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.tellenix.StartupEventListener;
import com.tellenix.glservice.checkout.CheckoutRecord;
import com.tellenix.glservice.interfaces.checkout.CheckoutFilter;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.licensing.LicenseMatch;
import com.tellenix.glservice.interfaces.licensing.LicenseRequest;
import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.scheduling.TaggedScheduler;
import com.tellenix.glservice.servervminfo.ServerVmInfo;
import com.tellenix.glservice.types.CheckoutScript;
import com.tellenix.glservice.types.FeatureKind;
import com.tellenix.lm.SharedConstants.MachineType;
import com.tellenix.lm.binary.Dictionary;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.support.PeriodicTrigger;
import org.springframework.test.util.ReflectionTestUtils;

// The startup tasks, the checkout filter and the tagged scheduler as the LLS start sets them up, on data written into
// the database the start creates: two instances with a reservation model (one a backup), a feature and the identity's
// checkout script. On a virtual machine the VM check shuts the start down (the jobs are then tested through their beans).
class ServerStartJobsTest {

    /**
     * Reservation model with one partition, north, granting two of cad 1.0. Both seeded instances
     * carry it.
     */
    private static final String MODEL = "{\"name\": \"sites\", \"partitions\": [{\"name\": \"north\", \"features\":"
            + " [{\"featureName\": \"cad\", \"featureVersion\": \"1.0\", \"count\": 2}]}]}";

    @Test
    void jobsRunFromTheServerStart() throws Exception {
        String url = "jdbc:h2:mem:serverstartjobs;DB_CLOSE_DELAY=-1";
        // The template has no data source until the post-processor hands it the one that the start
        // builds.
        JdbcTemplate jdbc = new JdbcTemplate();
        AtomicReference<ServerVmInfo> vm = new AtomicReference<>();
        // the listener runs the startup tasks once per JVM: another server start in this test JVM may have had them
        ReflectionTestUtils.setField(StartupEventListener.class, "startupPending", true);
        ConfigurableApplicationContext context = new SpringApplicationBuilder(LicenseServerApplication.class)
                .initializers(start -> start.getBeanFactory().addBeanPostProcessor(new BeanPostProcessor() {
                    // the VM bean once its check has run; the data, written once the start has installed the schema
                    public Object postProcessAfterInitialization(Object bean, String name) {
                        if (name.equals("vmInfoBean")) {
                            vm.set((ServerVmInfo) bean);
                        }
                        // Seeding here writes the rows while the context is still refreshing,
                        // before the start completes.
                        if (name.equals("dataSource")) {
                            jdbc.setDataSource((DataSource) bean);
                            seed(jdbc);
                        }
                        // Beans are passed on unchanged; the processor only observes them.
                        return bean;
                    }
                })).profiles("lls").run("--server.port=0", "--spring.datasource.url=" + url);
        try {
            if (vm.get().getMachineType() == MachineType.VIRTUAL) {
                assertFalse(context.isActive());
                return;
            }
            // Rows are ordered by id, so main (MAIN) is ready and backup (BACKUP) is not, although
            // both carry the same model.
            assertEquals(List.of(true, false),
                    jdbc.queryForList("select ready from gls_server_instance order by id", Boolean.class));
            // The reservation-model startup task is recorded once, as succeeded.
            assertEquals(List.of(true), jdbc.queryForList("select succeeded from gls_startup_task"
                    + " where task = 'installReservationModel'", Boolean.class));

            // the LLS configuration gives no checkout script: the feature is matched; the identity's script decides
            CheckoutFilter filter = context.getBean("checkoutFilter", CheckoutFilter.class);
            GlsServerInstance main = context.getBean(DbService.class).getServerInstance("main");
            GlsFeature feature = context.getBean(DbService.class).getFeatures(main, FeatureKind.NORMAL_FEATURE).get(0);
            // The request selector NORTH differs in case from the feature's selector North.
            Dictionary north = new Dictionary();
            north.setStringValue("site", "NORTH");
            LicenseRequest request = mock(LicenseRequest.class);
            when(request.getSelectors()).thenReturn(north);
            LicenseMatch match = mock(LicenseMatch.class);
            assertNull(filter.checkout(request, feature, match, main));
            verify(match).addMatch(eq(feature), any());
            CheckoutScript script = CheckoutScript.of(main.getIdentity().getCheckoutScript());
            // The script compares the request's site NORTH with the feature's North and yields 4,
            // so the comparison ignores case and the record takes 4 as its priority.
            CheckoutRecord record = filter.checkoutRequest(north, feature, main, "1.0", script);
            assertEquals(4, record.getCheckoutFeature().getPriority());
            // With south the script yields -1, and checkoutRequest gives no record.
            north.setStringValue("site", "south");
            assertNull(filter.checkoutRequest(north, feature, main, "1.0", script));

            TaggedScheduler scheduler = context.getBean("thrsched", TaggedScheduler.class);
            // A tag can hold only one task: the second scheduleTask under srvcheck returns null
            // while the first is still scheduled.
            assertNotNull(scheduler.scheduleTask(() -> { }, "srvcheck", new PeriodicTrigger(60000)));
            assertNull(scheduler.scheduleTask(() -> { }, "srvcheck", new PeriodicTrigger(60000)));
            scheduler.cancelTask("srvcheck");
        } finally {
            context.close();
            // Resets the flag after the context closes, so the next server start in this JVM runs
            // its startup tasks again.
            ReflectionTestUtils.setField(StartupEventListener.class, "startupPending", true);
        }
    }

    /**
     * Main and backup share identity 1, whose checkout script gives 4 when the request's site
     * matches the feature's site selector and -1 otherwise. The feature belongs to main only.
     */
    private static void seed(JdbcTemplate jdbc) {
        jdbc.update("insert into gls_identity (id, publisher_name, identity_name, checkout_script) values"
                + " (1, 'demo', 'demo-id', ?)", "request.is('site', featureSelectors['site']) ? 4 : -1");
        jdbc.update("insert into gls_server_instance (id, server_instance_id, fail_over_role, reservation_model,"
                + " identity_id) values (1, 'main', 'MAIN', ?, 1), (2, 'backup', 'BACKUP', ?, 1)", MODEL, MODEL);
        jdbc.update("insert into gls_feature (id, instance_id, feature_id, feature_name, feature_version, feature_type,"
                + " feature_kind, feature_count, selectors) values (1, 1, 'f1', 'cad', '1.0', 'CONCURRENT',"
                + " 'NORMAL_FEATURE', 2, 'site=North')");
    }
}
