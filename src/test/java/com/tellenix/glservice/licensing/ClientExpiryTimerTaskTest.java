/*
 * Runs ClientExpiryTimerTask against a mocked DbService and transaction manager. One test walks
 * two instances, one of which fails, and pages through the other's clients to see which are marked
 * expired. The other test checks how the task's trigger times the next run from the configured
 * interval. Clients are Mockito mocks, so setter calls can be verified.
 */
package com.tellenix.glservice.licensing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstanceIdentifiers;
import com.tellenix.lm.SharedConstants.PropServedStatus;
import com.tellenix.lm.SharedConstants.PropTimeUnits;
import com.tellenix.lm.binary.Timestamp;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.tellenix.glservice.configuration.ServerConfiguration;

import org.junit.jupiter.api.Test;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.scheduling.support.SimpleTriggerContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.SimpleTransactionStatus;

class ClientExpiryTimerTaskTest {

    /**
     * A fixed current time in milliseconds; lease ends are placed one millisecond on either side
     * of it.
     */
    private static final long NOW = 1_000_000_000L;

    private final DbService db = mock(DbService.class);
    private final PlatformTransactionManager manager = mock(PlatformTransactionManager.class);

    /**
     * Builds a client mock with a lease end (null for none), a served status, an update time and
     * concurrentReturned false.
     */
    private static GlsClient client(Long expires, PropServedStatus status, long updated) {
        GlsClient client = mock(GlsClient.class);
        when(client.getExpires()).thenReturn(expires == null ? null : new Date(expires));
        when(client.getServedStatus()).thenReturn(status);
        when(client.getConcurrentReturned()).thenReturn(Boolean.FALSE);
        when(client.getUpdateTime()).thenReturn(new Timestamp(updated, PropTimeUnits.MILLISECONDS));
        return client;
    }

    private static GlsServerInstanceIdentifiers ids(String id) {
        GlsServerInstanceIdentifiers ids = mock(GlsServerInstanceIdentifiers.class);
        when(ids.getServerInstanceId()).thenReturn(id);
        return ids;
    }

    @Test
    void expiresTheClientsWhoseLeaseEndedInstanceByInstance() throws Exception {
        TransactionStatus status = new SimpleTransactionStatus();
        when(manager.getTransaction(any())).thenReturn(status);
        when(db.getCurrentTime()).thenReturn(new Timestamp(NOW, PropTimeUnits.MILLISECONDS));
        List<GlsServerInstanceIdentifiers> instances = List.of(ids("broken"), ids("A"));
        when(db.getServerInstanceIdentifiers()).thenReturn(instances);
        // The first instance fails to load, and that failure must not stop the second.
        when(db.getServerInstance("broken")).thenThrow(new IllegalStateException("no database"));
        GlsServerInstance a = mock(GlsServerInstance.class);
        when(a.getServerInstanceId()).thenReturn("A");
        when(db.getServerInstance("A")).thenReturn(a);

        // The update times 5, 7, 8 and 9 make it possible to see which time the next page is
        // requested from.
        GlsClient live = client(NOW + 1, null, 5);
        GlsClient expired = client(NOW - 1, null, 7);
        GlsClient expiredBefore = client(NOW - 1, PropServedStatus.EXPIRED, 8);
        GlsClient noLease = client(null, null, 9);
        // A page of exactly PAGE_SIZE clients makes the task fetch another page. The second page
        // holds the three clients that test each rule.
        List<GlsClient> fullPage = Collections.nCopies(ClientExpiryTimerTask.PAGE_SIZE, live);
        when(db.getClients(eq(a), any(), eq(ClientExpiryTimerTask.PAGE_SIZE)))
                .thenReturn(fullPage, List.of(expired, expiredBefore, noLease));

        ClientExpiryTimerTask task = new ClientExpiryTimerTask();
        task.setDbService(db);
        task.setDbUpdates(new LicensingDbUpdatesImplementation());
        task.setTransactionManager(manager);
        task.run();

        // One rollback for the failed instance and one commit for A show that each instance runs
        // in its own transaction.
        verify(manager).rollback(status);
        verify(manager).commit(status);
        // The second page is requested from update time 5, the update time of the last client on
        // the full first page.
        verify(db).getClients(a, new Timestamp(5, PropTimeUnits.MILLISECONDS), ClientExpiryTimerTask.PAGE_SIZE);
        // Only the client whose lease ended before NOW and that is not yet EXPIRED is returned and
        // marked expired.
        verify(expired).setConcurrentReturned(Boolean.TRUE);
        verify(expired).setServedStatus(PropServedStatus.EXPIRED);
        // A live lease, a client already EXPIRED and a client with no lease end are all left
        // untouched.
        for (GlsClient kept : List.of(live, expiredBefore, noLease)) {
            verify(kept, never()).setServedStatus(any());
            verify(kept, never()).setConcurrentReturned(any());
        }
    }

    @Test
    void repeatsTheConfiguredIntervalAfterTheLastRun() {
        ServerConfiguration configuration = mock(ServerConfiguration.class);
        ClientExpiryTimerTask task = new ClientExpiryTimerTask();
        task.setConfiguration(configuration);
        ScheduledTaskRegistrar registrar = new ScheduledTaskRegistrar();
        task.configureTasks(registrar);
        // The last run completed at NOW; the trigger measures from completion.
        SimpleTriggerContext ran = new SimpleTriggerContext(new Date(0), new Date(0), new Date(NOW));
        // The interval is stubbed after registration, so it is read each time the trigger computes
        // a run: first 300, then 0.
        when(configuration.getClientExpiryInterval()).thenReturn(300, 0);
        // An interval of 300 seconds gives NOW plus 300000 milliseconds.
        assertEquals(NOW + 300_000, registrar.getTriggerTaskList().get(0).getTrigger().nextExecutionTime(ran).getTime());
        // An interval of 0 falls back to DEFAULT_INTERVAL seconds.
        assertEquals(NOW + ClientExpiryTimerTask.DEFAULT_INTERVAL * 1000L,
                registrar.getTriggerTaskList().get(0).getTrigger().nextExecutionTime(ran).getTime());
    }
}
