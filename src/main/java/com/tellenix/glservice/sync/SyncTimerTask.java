package com.tellenix.glservice.sync;

import com.tellenix.glservice.exceptions.ConfigValueException;
import com.tellenix.glservice.interfaces.configuration.ServiceConfiguration;
import com.tellenix.glservice.interfaces.persistence.GlsProvider;
import com.tellenix.glservice.interfaces.sync.SyncController;
import com.tellenix.glservice.interfaces.sync.SyncStatisticsUpdate;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.scheduling.AbstractConfiguredTimer;
import com.tellenix.lm.bs.service.ConfigService;
import com.google.common.util.concurrent.RateLimiter;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.annotation.PostConstruct;
import javax.inject.Provider;

import org.springframework.beans.factory.annotation.Autowired;

public class SyncTimerTask extends AbstractConfiguredTimer implements SyncController {
    private static final String[] strings;
    private static final FormatLogger logger;

    @Autowired
    private ServiceConfiguration configuration;
    @Autowired
    private SyncServerInstanceSearch instanceSearch;
    @Autowired
    private SyncStatisticsUpdate syncStats;
    @Autowired
    private Provider<SyncExecutionTaskInterface> syncExecTask;

    private final RateLimiter rateLimiter = RateLimiter.create(20);//20 requests per second

    private static final int defaultPeriod = 60;
    private static SyncTimerTask instance;
    private static final ConfigService.Validator<GlsProvider> validator;
    private static final ConfigService.Listener<GlsProvider> listener;

    public SyncTimerTask() {
        super(strings[3],
                strings[2],
                defaultPeriod);
        instance = this;
    }

    @PostConstruct
    protected void additionalKeysToWatch() {
        addKeyToWatch(strings[4]);
        addKeyToWatch(strings[6]);
    }

    private void scheduleTask(List<String> l,
                              boolean highPriority) {
        SyncExecutionTaskInterface task = syncExecTask.get();
        task.setInstances(l, highPriority);
        task.setRateLimiter(rateLimiter);
        scheduler.schedule(task,
                strings[0] + l.get(0) + "");
    }

    @Override
    public int getSyncInterval() {
        if (configuration.getLfsUrl() == null) {
            return -1;
        }
        return configuration.getSyncRepeatInterval();
    }

    @Override
    public void tick() {
        InstancePriorities priorities = instanceSearch.findServerInstances();
        boolean enabled = InstancePriorities.isEnabled();
        Iterator<List<String>> iterator = priorities.getNormalPriorityInstances().iterator();
        normal:
        {
            while (iterator.hasNext()) {
                scheduleTask(iterator.next(),
                        false);
                if (!enabled) {
                    // leaves the high priority instances unscheduled and keeps the current iterator
                    break normal;
                }
            }
            iterator = priorities.getHighPriorityInstances().iterator();
        }
        while (iterator.hasNext()) {
            scheduleTask(iterator.next(),
                    true);
            if (!enabled) {
                break;
            }
        }
    }

    @Override
    public SyncStatisticsUpdate syncForInstance(String instanceID) {
        boolean active = InstancePriorities.isActive();
        if (configuration.getLfsUrl() != null) {
            SyncExecutionTaskInterface task = syncExecTask.get();
            task.setInstances(Collections.singletonList(instanceID),
                    false);
            task.setRateLimiter(rateLimiter);
            if (!syncStats.isSyncing(instanceID)) {
                task.run();
            }
            if (!active) {
                return syncStats;
            }
        }
        logger.info(strings[7]);
        return syncStats;
    }

    private static Optional<Integer> parseLeadingInt(List<Object> p) throws ConfigValueException {
        if (!p.isEmpty()) {
            Object obj = p.get(0);
            if (obj instanceof String) {
                try {
                    return requirePositive(Integer.parseInt((String) obj),
                            p);
                } catch (NumberFormatException nfe) {
                    throw new ConfigValueException(strings[5],
                            new Object[]{obj});
                }
            } else if (obj instanceof Integer) {
                return requirePositive((Integer) obj,
                        p);
            }
        }

        return Optional.empty();
    }

    private static Optional<Integer> requirePositive(Integer v,
                                                    List<Object> p) throws ConfigValueException {
        if (v.intValue() < 1) {
            throw new ConfigValueException(strings[1],
                    new Object[]{v});
        }

        return Optional.of(v);
    }

    static Optional parseValues(List list) throws ConfigValueException {
        return parseLeadingInt(list);
    }

    static SyncTimerTask getInstance() {
        return instance;
    }

    static FormatLogger getLogger() {
        return logger;
    }

    static RateLimiter getRateLimiter(SyncTimerTask task) {
        return task.rateLimiter;
    }

    static ConfigService.Listener getListener() {
        return listener;
    }

    static ConfigService.Validator getValidator() {
        return validator;
    }

    private static final String timerName;

    // decodes the string table and initializes the static state
    static {
        String[] decoded = new String[9];
        int count = 0;
        String encoded = "r-}4}\u0015f8`\u0012\"\u0000{b;}19\u0015\u0017d8| \u001f\u001c0\u0012m2`y#\u000b;b\u0000|y\"\u0017%d5g$\u0009r-}4$\u001b8d&\u0007m2`y%\u00009\u0017f8`\u0012\"\u0000{b;}19\u0015\u001bn R\u0019%\u001f7d&\u0012m2`y#\u000b;b\u0000|y5\u001c4c8v3";
        int encodedLength = "r-}4}\u0015f8`\u0012\"\u0000{b;}19\u0015\u0017d8| \u001f\u001c0\u0012m2`y#\u000b;b\u0000|y\"\u0017%d5g$\u0009r-}4$\u001b8d&\u0007m2`y%\u00009\u0017f8`\u0012\"\u0000{b;}19\u0015\u001bn R\u0019%\u001f7d&\u0012m2`y#\u000b;b\u0000|y5\u001c4c8v3".length();
        char chunkLength = '\u0005';
        int position = -1;
        decoding:
        while (true) {
            int key = 110;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 111;
                            break;
                        case 1:
                            mask = 58;
                            break;
                        case 2:
                            mask = 125;
                            break;
                        case 3:
                            mask = 57;
                            break;
                        case 4:
                            mask = 62;
                            break;
                        case 5:
                            mask = 28;
                            break;
                        default:
                            mask = 59;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        strings = decoded;
                        timerName = strings[8];
                        logger = FormatLogger.getLogger(SyncTimerTask.class);
                        instance = null;
                        validator = new SyncTimerValidator();
                        listener = new SyncRateListener();
                        break decoding;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue decoding;
                        }
                        encoded = "\u0002v~x|\\slv8|t\\}lL\u000cV=\u0017t*jpooS1lp-:~Pv*p9ooZ|v90u=La\"z~hhQkb\u0009?`0yiVu)k";
                        encodedLength = "\u0002v~x|\\slv8|t\\}lL\u000cV=\u0017t*jpooS1lp-:~Pv*p9ooZ|v90u=La\"z~hhQkb\u0009?`0yiVu)k".length();
                        chunkLength = '9';
                        position = -1;
                        break;
                }
                key = 35;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }

    /**
     * collection of Configuration options related to synchronization
     */
    public static class ConfigSource implements ConfigService.ConfigSource {
        private static final String[] strings;

        @Override
        public void addConfigItems() {
            ConfigService.ConfigGroup group = ConfigService.addGroup(strings[9]);
            group.addBoolean(strings[5],
                    strings[15]);
            boolean enabled = InstancePriorities.isEnabled();
            group.addUnsigned(strings[10],
                    strings[7]);
            group.addUnsigned(strings[18],
                    strings[1]);
            group.addDuration(strings[0],
                    strings[2]);
            group.addUnsigned(strings[11]);
            group.addDuration(strings[12]);
            group.addDuration(strings[8]);
            group.addBoolean(strings[6]);
            group.addUnsigned(strings[3])
                    .setValidator(SyncTimerTask.getValidator())
                    .addListener(SyncTimerTask.getListener());
            group.addBoolean(strings[14]);
            group.addBoolean(strings[17]);
            group.addBoolean(strings[16]);
            group.addUnsigned(strings[13]);
            group.addBoolean(strings[4]);

            if (!enabled) {
                SyncStatistics.setOverrides(new int[1]);
            }
        }

        // decodes the string table
        static {
            String[] decoded = new String[19];
            int count = 0;
            String encoded = "\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e,\u000e\u0012\u0002zrS\u0010\u000b}u\u000e-\u0012\u000c\u00045rH,\u000e\u0003\u0003h\u0010\u000b}u\u000e-\u0012\u000c\u00045tE.\u000e\u0003\u0013h\u000f\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e,\n\u0016\u0002\u0017\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e6\u0002\u0005\u000fKtI1\u0019\u000b\u0013b\u0012\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e;\u0005\u0003\u0005wcD\u0015\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e7\u0005\u0001\u000bnbE\u001f\u0007\u000e\u0011\u000b}u\u000e-\u0012\u000c\u00045vA9\u000e\u0011\u000eac\u0010\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e:\u000e\u000e\u0006b\u00174bhC~\u001f\rGonE~\u0009\u0003\u0004p&O8\r\u000b\u0004~\u0013\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e.\n\u0005\u0002hoZ;";
            int encodedLength = "\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e,\u000e\u0012\u0002zrS\u0010\u000b}u\u000e-\u0012\u000c\u00045rH,\u000e\u0003\u0003h\u0010\u000b}u\u000e-\u0012\u000c\u00045tE.\u000e\u0003\u0013h\u000f\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e,\n\u0016\u0002\u0017\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e6\u0002\u0005\u000fKtI1\u0019\u000b\u0013b\u0012\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e;\u0005\u0003\u0005wcD\u0015\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e7\u0005\u0001\u000bnbE\u001f\u0007\u000e\u0011\u000b}u\u000e-\u0012\u000c\u00045vA9\u000e\u0011\u000eac\u0010\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e:\u000e\u000e\u0006b\u00174bhC~\u001f\rGonE~\u0009\u0003\u0004p&O8\r\u000b\u0004~\u0013\u000b}u\u000e-\u0012\u000c\u0004Oi\u000e.\n\u0005\u0002hoZ;".length();
            char chunkLength = '\u0012';
            int position = -1;
            decoding:
            while (true) {
                int key = 82;
                position++;
                String chunk = encoded.substring(position, position + chunkLength);
                int stage = -1;
                while (true) {
                    char[] chars = chunk.toCharArray();
                    for (int j = 0; j < chars.length; j++) {
                        int mask;
                        switch (j % 7) {
                            case 0:
                                mask = 53;
                                break;
                            case 1:
                                mask = 73;
                                break;
                            case 2:
                                mask = 84;
                                break;
                            case 3:
                                mask = 114;
                                break;
                            case 4:
                                mask = 12;
                                break;
                            case 5:
                                mask = 57;
                                break;
                            default:
                                mask = 48;
                                break;
                        }
                        chars[j] = (char) (chars[j] ^ (key ^ mask));
                    }
                    String value = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            decoded[count++] = value;
                            if ((position += chunkLength) < encodedLength) {
                                chunkLength = encoded.charAt(position);
                                break;
                            }
                            strings = decoded;
                            break decoding;
                        default:
                            decoded[count++] = value;
                            if ((position += chunkLength) < encodedLength) {
                                chunkLength = encoded.charAt(position);
                                continue decoding;
                            }
                            encoded = "@6>EfYGO\u0004\"EgE]^)\u000e\u0004`N]\u0017@6>EfYGO\u0004\"EgE]^)\u001f\u000eeEHX#\u0013@6>EfYGO\u0004\"EeR@C\"$\u001fl\u0014@6>EfYGO\u0016?\u0004x\u000eLB1/\u0007pD\u0010@6>EfYGO~(\u0005tBEI4\u0013@6>EfYGO\u0004\"EgEJC&(\u0019l\u0013@6>EfYGO\u0004\"EgEXY9?\u000eq\u0012@6>EfYGO\u0004\"EaH[I1)\u0018";
                            encodedLength = "@6>EfYGO\u0004\"EgE]^)\u000e\u0004`N]\u0017@6>EfYGO\u0004\"EgE]^)\u001f\u000eeEHX#\u0013@6>EfYGO\u0004\"EeR@C\"$\u001fl\u0014@6>EfYGO\u0016?\u0004x\u000eLB1/\u0007pD\u0010@6>EfYGO~(\u0005tBEI4\u0013@6>EfYGO\u0004\"EgEJC&(\u0019l\u0013@6>EfYGO\u0004\"EgEXY9?\u000eq\u0012@6>EfYGO\u0004\"EaH[I1)\u0018".length();
                            chunkLength = '\u0015';
                            position = -1;
                            break;
                    }
                    key = 25;
                    position++;
                    chunk = encoded.substring(position, position + chunkLength);
                    stage = 0;
                }
            }
        }
    }
}
