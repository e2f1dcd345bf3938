/*
 * configureTasks registers run with a trigger that rereads interval() each time it schedules. run
 * hands each server instance id to expireClients in a TransactionTemplate call of its own, and it
 * logs a failure rather than throwing it, so the other instances are still processed.
 * expireClients loads the instance, reads its clients page by page using an update-time cursor,
 * and releases and marks each client that is due.
 */
package com.tellenix.glservice.licensing;

import com.tellenix.glservice.configuration.ServerConfiguration;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.licensing.LicensingDbUpdates;
import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstanceIdentifiers;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.lm.SharedConstants.PropServedStatus;
import com.tellenix.lm.SharedConstants.PropTimeUnits;
import com.tellenix.lm.binary.Timestamp;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Expires the clients whose lease has ended (bean "cliexpt", profile "!expiry-disabled"): for each server instance,
 * the clients whose expiry time has passed and that were not expired yet give back their concurrent features and are
 * marked expired. Each server instance is done in a transaction of its own, which saves the changed clients when it
 * commits. The run repeats the client expiry interval of the configuration (licensing.clientExpiryTimer, seconds)
 * after the last one ended, every {@value #DEFAULT_INTERVAL} seconds while that is not set.
 */
public class ClientExpiryTimerTask implements SchedulingConfigurer {
    private static final FormatLogger log = FormatLogger.getLogger(ClientExpiryTimerTask.class);

    /**
     * Clients read per query; only a page of exactly this size makes expireClients ask for another
     * one.
     */
    static final int PAGE_SIZE = 500;
    static final int DEFAULT_INTERVAL = 60;

    private DbService dbService;
    private LicensingDbUpdates dbUpdates;
    private TransactionTemplate transactions;
    private ServerConfiguration configuration;

    @Autowired
    public void setDbService(DbService dbService) {
        this.dbService = dbService;
    }

    @Autowired
    public void setDbUpdates(LicensingDbUpdates dbUpdates) {
        this.dbUpdates = dbUpdates;
    }

    @Autowired
    public void setTransactionManager(@Lazy PlatformTransactionManager transactionManager) {
        this.transactions = new TransactionTemplate(transactionManager);
    }

    /**
     * Optional bean; while it is absent, interval() returns DEFAULT_INTERVAL.
     */
    @Autowired(required = false)
    public void setConfiguration(ServerConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void configureTasks(ScheduledTaskRegistrar registrar) {
        registrar.addTriggerTask(this::run, context -> {
            Date last = context.lastCompletionTime();
            // The next run comes interval() seconds after the last one completed, or after now if
            // none has completed; the long multiplication avoids int overflow, e.g. last
            // completion at T with interval 60 gives T + 60000 ms.
            return new Date((last != null ? last.getTime() : System.currentTimeMillis()) + interval() * 1000L);
        });
    }

    private int interval() {
        try {
            int seconds = configuration == null ? 0 : configuration.getClientExpiryInterval();
            // Zero or negative settings fall back to the default: 0 gives 60, while 120 gives 120.
            return seconds > 0 ? seconds : DEFAULT_INTERVAL;
        } catch (RuntimeException e) {
            log.error("Cannot read the client expiry interval", e);
            return DEFAULT_INTERVAL;
        }
    }

    public void run() {
        for (GlsServerInstanceIdentifiers ids : dbService.getServerInstanceIdentifiers()) {
            String instanceId = ids.getServerInstanceId();
            try {
                // One transaction per instance, so a failure rolls back only that instance's
                // changes; the null check covers the nullable result type of execute.
                Integer expired = transactions.execute(status -> expireClients(instanceId));
                if (expired != null && expired > 0) {
                    log.fmtLicensing("{0} clients of server instance {1} expired", expired, instanceId);
                }
            } catch (RuntimeException e) {
                log.error("Client expiry failed for server instance " + instanceId, e);
            }
        }
    }

    private int expireClients(String instanceId) {
        GlsServerInstance instance;
        try {
            instance = dbService.getServerInstance(instanceId);
        } catch (Exception e) {
            // Made unchecked so it can leave the transaction callback, which rolls the transaction
            // back before run logs it.
            throw new IllegalStateException(e.getMessage(), e);
        }
        if (instance == null) {
            return 0;
        }
        // Taken once from the database clock, so every page is compared against the same moment.
        Date now = dbService.getCurrentTime().toDate();
        // The first page starts at time zero; each later page starts at the last client's update
        // time.
        Timestamp since = new Timestamp(0L, PropTimeUnits.MILLISECONDS);
        int expired = 0;
        List<GlsClient> page;
        do {
            page = dbService.getClients(instance, since, PAGE_SIZE);
            for (GlsClient client : page) {
                // Clients without an expiry are never expired, and EXPIRED ones are skipped so
                // release is not repeated; an expiry exactly at now waits for a later run.
                if (client.getExpires() != null && client.getExpires().before(now)
                        && client.getServedStatus() != PropServedStatus.EXPIRED) {
                    dbUpdates.releaseClient(client, instance);
                    client.setServedStatus(PropServedStatus.EXPIRED);
                    expired++;
                }
            }
            if (!page.isEmpty()) {
                since = page.get(page.size() - 1).getUpdateTime();
            }
        } while (page.size() == PAGE_SIZE);
        return expired;
    }
}
