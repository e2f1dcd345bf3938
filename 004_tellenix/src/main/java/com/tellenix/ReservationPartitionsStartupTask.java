package com.tellenix;

import com.tellenix.glservice.entities.GlsServerInstanceEntity;
import com.tellenix.glservice.interfaces.RulesCache;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.repositories.GlsServerInstanceRepository;
import com.tellenix.lm.SharedConstants$FailOverRole;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class ReservationPartitionsStartupTask implements StartupTask {

    private final FormatLogger logger = FormatLogger.getLogger(ReservationPartitionsStartupTask.class);

    private RulesCache rulesCache;
    private GlsServerInstanceRepository instanceRepository;

    private static final String[] MESSAGES = decodeMessages();

    static final String decodedLabel = MESSAGES[3];

    @Autowired
    public void setRulesCache(RulesCache rulesCache) {
        this.rulesCache = rulesCache;
    }

    @Autowired
    public void setInstanceRepository(GlsServerInstanceRepository instanceRepository) {
        this.instanceRepository = instanceRepository;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean runTask() {

        ExecutorService executor = Executors.newCachedThreadPool();
        Integer seconds = Integer.getInteger(MESSAGES[8], 10);
        boolean completed = false;

        try {
            int pageNumber = 0;

            while (true) {
                Page<GlsServerInstanceEntity> page = instanceRepository
                        .findInstancesWithReservationModel(PageRequest.of(pageNumber++, 20));
                List<Future<GlsServerInstance>> futures = new ArrayList<>(page.getContent().size());
                for (GlsServerInstanceEntity instance : page.getContent()) {
                    if (instance.getFailOverRole() != SharedConstants$FailOverRole.BACKUP) {
                        futures.add(executor.submit(() -> prepareInstance(instance)));
                    }
                }
                awaitInstances(futures, seconds);
                if (!page.hasNext()) {
                    break;
                }
            }
            completed = true;
        } catch (Exception e) {
            logger.error(MESSAGES[5] + e.getMessage(), e);
            return false;
        } finally {
            executor.shutdownNow();
            try {
                executor.awaitTermination(10, TimeUnit.SECONDS);
            } catch (InterruptedException ie) {
                logger.warn(completed ? MESSAGES[15] : MESSAGES[16]);
            }
        }

        return true;
    }

    private void awaitInstances(List<Future<GlsServerInstance>> futures, long timeoutSeconds) throws Exception {

        for (Future<GlsServerInstance> future : futures) {
            try {
                GlsServerInstance instance = future.get(timeoutSeconds, TimeUnit.SECONDS);
                if (!instance.isReady()) {
                    logger.warn(MESSAGES[13] + instance.getServerInstanceId());
                    throw new Exception(MESSAGES[2] + instance.getServerInstanceId()
                            + MESSAGES[12]);
                }
                logger.trace(MESSAGES[0] + instance.getServerInstanceId());
            } catch (InterruptedException | ExecutionException e) {
                logger.warn(MESSAGES[9] + e.getMessage() + MESSAGES[6] + future);
                throw e;
            } catch (TimeoutException te) {
                logger.warn(MESSAGES[11]);
                throw te;
            }
        }
    }

    private GlsServerInstance prepareInstance(GlsServerInstanceEntity instance) {
        boolean result = false;
        logger.info(MESSAGES[14]
                + instance.getServerInstanceId() + MESSAGES[7]);
        try {
            rulesCache.createOrUpdatePartitionsForModelDefinition(instance);
            result = true;
        } catch (Exception e) {
            logger.error(MESSAGES[4] + instance, e);
            return instance;
        } finally {
            final boolean status = result;
            instanceRepository
                    .findServerInstance(instance.getServerInstanceId())
                    .ifPresent(gls -> gls.setReady(status));
        }
        logger.info(MESSAGES[1] + instance.getServerInstanceId()
                + MESSAGES[10]);

        return instance;
    }

    @Override
    public void cleanup() {
    }

    // Decodes the message table from its encoded chunks.
    private static String[] decodeMessages() {
        String[] decoded = new String[17];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '2';
        int index = -1;
        outer:
        while (true) {
            int key = 100;
            index++;
            String chunk = encoded.substring(index, index + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 65;
                            break;
                        case 1:
                            mask = 2;
                            break;
                        case 2:
                            mask = 21;
                            break;
                        case 3:
                            mask = 57;
                            break;
                        case 4:
                            mask = 34;
                            break;
                        case 5:
                            mask = 76;
                            break;
                        default:
                            mask = 27;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((index += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(index);
                            break;
                        }
                        return decoded;
                    default:
                        decoded[count++] = value;
                        if ((index += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(index);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = encoded.length();
                        chunkLength = 'L';
                        index = -1;
                        break;
                }
                key = 12;
                index++;
                chunk = encoded.substring(index, index + chunkLength);
                stage = 0;
            }
        }
    }

}
