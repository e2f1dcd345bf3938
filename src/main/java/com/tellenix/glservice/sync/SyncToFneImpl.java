package com.tellenix.glservice.sync;

import com.tellenix.glservice.SyncPayloads;
import com.tellenix.glservice.interfaces.configuration.LlsConfiguration;
import com.tellenix.glservice.interfaces.configuration.ServerInstanceProvider;
import com.tellenix.glservice.interfaces.outgoing.SyncRequestor;
import com.tellenix.glservice.interfaces.persistence.GlsProvider;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.sync.SyncToFne;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.scheduling.ConfiguredThreadPoolTaskScheduler;
import com.tellenix.glservice.scheduling.SyncTask;
import com.tellenix.lm.ExceptionUtil;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.bs.service.ConfigService;

import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;

@Profile(value={"lls"})
public class SyncToFneImpl
implements SyncToFne {
    private final AtomicBoolean syncInProgress = new AtomicBoolean(false);
    private SyncTask syncTask;
    private GlsServerInstance singleInstance;
    @Autowired
    private SyncRequestor syncRequestor;
    @Autowired
    private ServerInstanceProvider instanceProvider;
    @Autowired
    private LlsConfiguration configuration;
    @Autowired
    private ConfiguredThreadPoolTaskScheduler scheduler;
    private static SyncToFneImpl instance;
    private static final FormatLogger log;
    private static final String taskName;
    private Runnable syncJob;
    private static ConfigService.Listener<GlsProvider> providerListener;
    private static final String[] strings;

    private static String formatException(Exception ex) {
        String result;
        if (ex.getCause() == null) {
            result = ExceptionUtil.toString(ex);
        } else {
            result = ExceptionUtil.toString(ex) + strings[3] + ExceptionUtil.toString(ex.getCause()) + "";
        }
        return result;
    }

    private void runSync() {
        boolean logAfterSync = SyncFlags.logAfterSync();
        if (this.syncInProgress.compareAndSet(false, true)) {
            log.trace(strings[2]);
            try {
                this.syncRequestor.requestSync(this.singleInstance.getServerInstanceId(), SyncPayloads.build());
                this.syncTask.recordResult(true);
            }
            catch (FlxException ex) {
                log.error(SyncToFneImpl.formatException(ex));
                this.syncTask.recordResult(false);
            }
            finally {
                this.syncInProgress.set(false);
            }
            if (!logAfterSync) {
                return;
            }
        }
        log.debug(strings[5]);
    }

    private void scheduleSync(boolean immediate) {
        this.scheduler.cancelTask(strings[6]);
        if (this.configuration.isSyncEnabled(this.singleInstance)) {
            log.debug(strings[4]);
            this.syncTask = new SyncTask(this.singleInstance, this.configuration, immediate);
            this.scheduler.scheduleTask(this.syncJob, strings[1], this.syncTask);
        }
    }

    @Order(value=2)
    @EventListener
    public void onApplicationEvent(ContextRefreshedEvent event) {
        instance = this;
        this.singleInstance = this.instanceProvider.getSingleInstance();
        this.syncTask = new SyncTask(this.singleInstance, this.configuration, false);
        this.syncJob = this::runSync;
        this.scheduler.scheduleTask(this.syncJob, strings[1], this.syncTask);
    }

    public void syncIfIdle() {
        boolean skipIdleLog = SyncFlags.skipIdleLog();
        if (!this.syncInProgress.get()) {
            this.scheduleSync(true);
            if (skipIdleLog) return;
        }
        log.debug(strings[0]);
    }

    static SyncToFneImpl getInstance() {
        return instance;
    }

    static void scheduleSyncFor(SyncToFneImpl syncToFneImpl, boolean immediate) {
        syncToFneImpl.scheduleSync(immediate);
    }

    static ConfigService.Listener getProviderListener() {
        return providerListener;
    }

    private static FlxException passThrough(FlxException flxException) {
        return flxException;
    }

    // Decodes the string table, then sets up the logger and the config listener.
    static {
        String[] decoded = new String[7];
        int count = 0;
        String data = "c\u0009'5\u0011VYVFt8\u0017PYRH&)\u0011AYQL&:\u001aGYKZt>\n[\u0017KG3v_[\u0016\u0002F $\u001aGYQP:/_\\\n\u0002Z -\rA\u001cF\u00092#\r\u0015\u0017M^\u0009QP:/+Z?LL!qP:/_A\u0016\u0002]<)_E\u0018PL:8_F\u001cP_1>_F\rC[ )\u001b\u000b\u0002J59\u000cP\u001d\u0002K-l(qJ<)\u001b@\u0015KG3l\u000b]\u001c\u0002Z-\"\u001c\u0015\rM\u0009 $\u001a\u0015\u0009C[1\"\u000b\u0015\nG[\")\r";
        int dataLength = "c\u0009'5\u0011VYVFt8\u0017PYRH&)\u0011AYQL&:\u001aGYKZt>\n[\u0017KG3v_[\u0016\u0002F $\u001aGYQP:/_\\\n\u0002Z -\rA\u001cF\u00092#\r\u0015\u0017M^\u0009QP:/+Z?LL!qP:/_A\u0016\u0002]<)_E\u0018PL:8_F\u001cP_1>_F\rC[ )\u001b\u000b\u0002J59\u000cP\u001d\u0002K-l(qJ<)\u001b@\u0015KG3l\u000b]\u001c\u0002Z-\"\u001c\u0015\rM\u0009 $\u001a\u0015\u0009C[1\"\u000b\u0015\nG[\")\r".length();
        char partLength = 'H';
        int pos = -1;
        outer:
        while (true) {
            int seed = 61;
            pos++;
            String part = data.substring(pos, pos + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                while (true) {
                    if (charCount <= charIndex) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += partLength) < dataLength) {
                                    partLength = data.charAt(pos);
                                    break;
                                }
                                strings = decoded;
                                taskName = strings[1];
                                log = FormatLogger.getLogger(SyncToFneImpl.class);
                                providerListener = new ProviderConfigListener();
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((pos += partLength) < dataLength) {
                                    partLength = data.charAt(pos);
                                    continue outer;
                                }
                                data = "\u0002hFTp787'\u0015Yv183)GHp 80-G[{&8*;\u0015^j=t/hGXp:q-/\u001b\u000901[NJ;^--";
                                dataLength = "\u0002hFTp787'\u0015Yv183)GHp 80-G[{&8*;\u0015^j=t/hGXp:q-/\u001b\u000901[NJ;^--".length();
                                partLength = '-';
                                pos = -1;
                                break;
                        }
                        seed = 92;
                        pos++;
                        part = data.substring(pos, pos + partLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 31;
                            break;
                        case 1:
                            mask = 20;
                            break;
                        case 2:
                            mask = 105;
                            break;
                        case 3:
                            mask = 113;
                            break;
                        case 4:
                            mask = 66;
                            break;
                        case 5:
                            mask = 8;
                            break;
                        default:
                            mask = 68;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ mask));
                    charIndex++;
                }
            }
        }
    }

    public static class ConfigSource
    implements ConfigService.ConfigSource {
        private static final String[] configKeys;

        // Decodes the configuration key table.
        static {
            String[] decoded = new String[7];
            int count = 0;
            String data = "9\u000b\u001cJ}jH$7[\u0017\u000c\u001c\u0017\u0007.;`\u0009&\u001d\u0007/'z\u0018\u000b L-'o\u001e\u0001\u0015\u000c\u001c\u0017\u0007.;`\u0009&\u001d\u0007/'z\u0018\u000b1F(,z";
            int dataLength = "9\u000b\u001cJ}jH$7[\u0017\u000c\u001c\u0017\u0007.;`\u0009&\u001d\u0007/'z\u0018\u000b L-'o\u001e\u0001\u0015\u000c\u001c\u0017\u0007.;`\u0009&\u001d\u0007/'z\u0018\u000b1F(,z".length();
            char partLength = '\n';
            int pos = -1;
            outer:
            while (true) {
                int seed = 67;
                pos++;
                String part = data.substring(pos, pos + partLength);
                int stage = -1;
                while (true) {
                    char[] chars = part.toCharArray();
                    int charCount = chars.length;
                    int charIndex = 0;
                    while (true) {
                        if (charCount <= charIndex) {
                            String value = new String(chars).intern();
                            switch (stage) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((pos += partLength) < dataLength) {
                                        partLength = data.charAt(pos);
                                        break;
                                    }
                                    configKeys = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((pos += partLength) < dataLength) {
                                        partLength = data.charAt(pos);
                                        continue outer;
                                    }
                                    data = "iyrbK^\u0005lCxbJB\u001bjvc?\u0012iyrbK^\u0005lCxb]I\nm{r(\u0007iyrbMU\u0007\u0013iyrbK^\u0005lCxbHF\u000cjd~6]";
                                    dataLength = "iyrbK^\u0005lCxbJB\u001bjvc?\u0012iyrbK^\u0005lCxb]I\nm{r(\u0007iyrbMU\u0007\u0013iyrbK^\u0005lCxbHF\u000cjd~6]".length();
                                    partLength = '\u0012';
                                    pos = -1;
                                    break;
                            }
                            seed = 38;
                            pos++;
                            part = data.substring(pos, pos + partLength);
                            stage = 0;
                            break;
                        }
                        int mask;
                        switch (charIndex % 7) {
                            case 0:
                                mask = 41;
                                break;
                            case 1:
                                mask = 49;
                                break;
                            case 2:
                                mask = 49;
                                break;
                            case 3:
                                mask = 106;
                                break;
                            case 4:
                                mask = 30;
                                break;
                            case 5:
                                mask = 1;
                                break;
                            default:
                                mask = 77;
                                break;
                        }
                        chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ mask));
                        charIndex++;
                    }
                }
            }
        }

        @Override
        public void addConfigItems() {
            String[] keys = configKeys;
            ConfigService.ConfigGroup configGroup = ConfigService.addGroup(keys[0]);
            configGroup.addBoolean(new String[]{keys[4]}).addListener(SyncToFneImpl.getProviderListener());
            configGroup.addString(new String[]{keys[5]}).addListener(SyncToFneImpl.getProviderListener());
            configGroup.addDuration(new String[]{keys[3]}).addListener(SyncToFneImpl.getProviderListener());
            configGroup.addUnsigned(new String[]{keys[2]});
            configGroup.addUnsigned(new String[]{keys[6]});
            configGroup.addDuration(new String[]{keys[1]});
        }
    }

}
