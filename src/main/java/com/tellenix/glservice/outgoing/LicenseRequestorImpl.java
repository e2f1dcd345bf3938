package com.tellenix.glservice.outgoing;

import com.tellenix.glservice.InstanceLock;
import com.tellenix.glservice.interfaces.configuration.ServerConfiguration;
import com.tellenix.glservice.interfaces.configuration.ServerInstanceHostId;
import com.tellenix.glservice.interfaces.configuration.ServiceConfiguration;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.outgoing.LicenseRequestor;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstanceIdentifiers;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.scheduling.CapabilityPollingTrigger;
import com.tellenix.glservice.scheduling.ConfiguredThreadPoolTaskScheduler;
import com.tellenix.glservice.scheduling.HostAvailability;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.CapabilityRequestRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.StatusList;
import com.tellenix.lm.bs.service.ConfigService;
import com.tellenix.lm.signer.SignerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;

/**
 * Requests capabilities for the server instances from the back office and loads the responses: each instance is
 * polled on the server's scheduler by a {@link CapabilityPollingTrigger}. While a request of an instance is under
 * way the instance is locked; a timer unlocks it should the request never end.
 */
public class LicenseRequestorImpl implements LicenseRequestor {

    private static final FormatLogger logger = FormatLogger.getLogger(LicenseRequestorImpl.class);

    /** Scheduler tag prefix of the polling of an instance. */
    private static final String POLLING_TAG = "capability-polling-";

    /** Longest time an instance stays locked by a request. */
    private static final long UNLOCK_DELAY = TimeUnit.MINUTES.toMillis(10);

    @Autowired
    private BinaryRestTemplate restTemplate;

    @Autowired
    private CapabilityResponseTransaction responseTransaction;

    @Autowired
    private DbService dbService;

    @Autowired
    private ServiceConfiguration serviceConfiguration;

    @Autowired
    private ServerConfiguration configuration;

    @Autowired
    private ServerInstanceHostId serverHostIds;

    @Autowired
    private ConfiguredThreadPoolTaskScheduler scheduler;

    private final Map<String, InstanceLock> locks = new ConcurrentHashMap<>();

    private final Map<String, Long> lockStamps = new ConcurrentHashMap<>();

    private final Map<String, Timer> unlockTimers = new ConcurrentHashMap<>();

    @EventListener
    public void onApplicationEvent(ContextRefreshedEvent event) {
        for (GlsServerInstanceIdentifiers ids : dbService.getServerInstanceIdentifiers()) {
            final String instanceId = ids.getServerInstanceId();
            final GlsServerInstance instance = dbService.getServerInstance(instanceId);
            final CapabilityPollingTrigger trigger = new CapabilityPollingTrigger(instance, configuration,
                    new HostAvailability(instance, serverHostIds), false);
            scheduler.scheduleTask(() -> trigger.recordPollResult(poll(instanceId)), POLLING_TAG + instanceId, trigger);
        }
    }

    private boolean poll(String instanceId) {
        try {
            return requestCapabilities(dbService.getServerInstance(instanceId));
        } catch (FlxException | RuntimeException e) {
            logger.error("capability request of " + instanceId + " failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Sends a capability request of the instance to the back office and loads the response.
     *
     * @param instance the server instance
     * @return true if a response was loaded; false if the instance is busy with another request or no response came
     * @throws FlxException if the request cannot be built, the post fails or the response is refused
     */
    public boolean requestCapabilities(GlsServerInstance instance) throws FlxException {
        final String key = instance.getServerInstanceId();
        final InstanceLock lock = locks.computeIfAbsent(key, k -> new InstanceLock());
        final long stamp = lock.tryWriteLock();
        if (stamp == 0L) {
            logger.debug("capability request of " + key + " already under way");
            return false;
        }
        lockStamps.put(key, stamp);
        final Timer timer = new Timer(POLLING_TAG + key, true);
        unlockTimers.put(key, timer);
        timer.schedule(new ReservationUnlockTask(this, stamp, key, lock), UNLOCK_DELAY);
        try {
            final CapabilityRequestRecord request = new CapabilityRequestRecord(
                    dbService.getSigningInfo(instance).getSigner(SignerFactory.SignatureType.CLIENT_SERVER),
                    instance.getIdentity().getPublisherName(), -1);
            request.setSourceHostIds(serverHostIds.getHostIds(instance));
            request.setServer(true);
            if (instance.getHostUUID() != null) {
                request.setHostUUID(instance.getHostUUID());
            }
            final byte[] answer = restTemplate.postMessage(request.getBytes(), serviceConfiguration.getLfsUrl(),
                    new HashMap<>(serverHostIds.getUrlVariables(instance)));
            if (answer == null) {
                return false;
            }
            final StatusList statuses = new StatusList();
            final boolean confirm = responseTransaction.processCapabilityResponse(instance,
                    new Record.PropertyMap(answer), statuses);
            responseTransaction.updateLastTimeConnectedToBO(dbService.getServerInstance(key));
            logger.licensing("capability response of " + key + " loaded, statuses " + statuses
                    + (confirm ? ", confirmation needed" : ""));
            return true;
        } finally {
            final Timer unlockTimer = unlockTimers.remove(key);
            if (unlockTimer != null) {
                unlockTimer.cancel();
            }
            final Long lockStamp = lockStamps.remove(key);
            if (lockStamp != null) {
                lock.unlockWrite(lockStamp);
            }
        }
    }

    static FormatLogger getLogger() {
        return logger;
    }

    static Map<String, Long> getLockStamps(LicenseRequestorImpl requestor) {
        return requestor.lockStamps;
    }

    static Map<String, Timer> getUnlockTimers(LicenseRequestorImpl requestor) {
        return requestor.unlockTimers;
    }

    // Configuration items
    public static class ConfigSource implements ConfigService.ConfigSource {
        // Reservation locking beans
        private static LicensingReservationLockingBean[] beans;
        private static final String[] STRINGS;

        public static void setBeans(LicensingReservationLockingBean[] beans) {
            ConfigSource.beans = beans;
        }

        public static LicensingReservationLockingBean[] getBeans() {
            return beans;
        }

        public static LicensingReservationLockingBean[] getLockingBeans() {
            return beans;
        }

        public void addConfigItems() {
            ConfigService.addGroup(STRINGS[7]).
                    addString(new String[]{STRINGS[2], STRINGS[1]});

            ConfigService.ConfigGroup g2 = ConfigService.addGroup(STRINGS[5]);

            g2.addBoolean(new String[]{STRINGS[0]});
            g2.addDuration(new String[]{STRINGS[4]});
            g2.addUnsigned(new String[]{STRINGS[3]});
            g2.addDuration(new String[]{STRINGS[6]});
        }

        // Clears the beans, then decodes the configuration labels
        static {
            String[] decoded = new String[8];
            int count = 0;
            setBeans(null);
            String packed = "ti\nz\u0001::ym\u00108\u000b/36j\u00175\u00007/|\u0012ti\nz\u0001::ym\u00108\u000b/36z\u000b8\u0007ti\nz\u0017)&\u0019ti\nz\u0001::ym\u00108\u000b/36}\u001c \u0010\"\u0009wz\u0017 \u001eti\nz\u0001::ym\u00108\u000b/36\u007f\u00168\u000e2$\u007fF\u0017 \u0007)<yc";
            int packedLength = "ti\nz\u0001::ym\u00108\u000b/36j\u00175\u00007/|\u0012ti\nz\u0001::ym\u00108\u000b/36z\u000b8\u0007ti\nz\u0017)&\u0019ti\nz\u0001::ym\u00108\u000b/36}\u001c \u0010\"\u0009wz\u0017 \u001eti\nz\u0001::ym\u00108\u000b/36\u007f\u00168\u000e2$\u007fF\u0017 \u0007)<yc"
                    .length();
            char chunkLength = '\u0016';
            int pos = -1;
            outer:
            while (true) {
                int seed = 61;
                pos++;
                String chunk = packed.substring(pos, pos + chunkLength);
                int mode = -1;
                while (true) {
                    char[] chars = chunk.toCharArray();
                    int charCount = chars.length;
                    int index = 0;
                    while (true) {
                        if (charCount <= index) {
                            String value = new String(chars).intern();
                            switch (mode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((pos += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(pos);
                                        break;
                                    }
                                    STRINGS = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((pos += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(pos);
                                        continue outer;
                                    }
                                    packed = "\u0008=ZfSau\"(S'Agu'5D`\u0011{|?(CiV{\u001c':Y)Rii*>CkX|`e.OsCqP%(OuGiu\u000b\u0009=Il\u0011g\u007f-5Ib";
                                    packedLength = "\u0008=ZfSau\"(S'Agu'5D`\u0011{|?(CiV{\u001c':Y)Rii*>CkX|`e.OsCqP%(OuGiu\u000b\u0009=Il\u0011g\u007f-5Ib".length();
                                    chunkLength = '\u001b';
                                    pos = -1;
                                    break;
                            }
                            seed = 110;
                            pos++;
                            chunk = packed.substring(pos, pos + chunkLength);
                            mode = 0;
                            break;
                        }
                        char current = chars[index];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 37;
                                break;
                            case 1:
                                mask = 50;
                                break;
                            case 2:
                                mask = 68;
                                break;
                            case 3:
                                mask = 105;
                                break;
                            case 4:
                                mask = 95;
                                break;
                            case 5:
                                mask = 102;
                                break;
                            default:
                                mask = 119;
                                break;
                        }
                        chars[index] = (char) (current ^ (seed ^ mask));
                        index++;
                    }
                }
            }
        }
    }
}
