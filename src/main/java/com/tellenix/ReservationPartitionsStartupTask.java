package com.tellenix;

import com.tellenix.glservice.entities.GlsServerInstanceEntity;
import com.tellenix.glservice.interfaces.RulesCache;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.repositories.GlsServerInstanceRepository;
import com.tellenix.lm.SharedConstants.FailOverRole;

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
    public boolean shouldRun() {
        return true;
    }

    @Override
    public boolean execute() {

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
                    if (instance.getFailOverRole() != FailOverRole.BACKUP) {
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
    public void rollback() {
    }

    // Decodes the message table from its encoded chunks.
    private static String[] decodeMessages() {
        String[] decoded = new String[17];
        int count = 0;
        String encoded = "w\u0003\u000284^\u001eQ\u000f\u001e3fX\u001eW\u0012\u0018)/G\u0011VF\u0010/#\u0008\u000fW\u0003\u0001<4M\u001b\u0005\u0000\u001e/fA\u0011V\u0012\u00103%ME\u0005+q\u000e\u0014}4M\u000c@\u0014\u0007<2A\u0010KF\u0001<4\\\u0016Q\u000f\u001e35\u0008\u0010CF\u00055#\u0008\u0016K\u0015\u0005<(K\u001a\u0005\rq\u000e\u0014}/F\u000cQ\u0007\u001f>#\u0008\u0015W\u0003\u000284^\u001eQ\u000f\u001e3\u0016I\rQ\u000f\u00054)F\u000c0f\u0009\u00041\"\u0008\u0011J\u0012Q-4M\u000fD\u0014\u0014}2@\u001a\u0005\u0014\u0014.#Z\u0009D\u0012\u00182(\u0008\u000fD\u0014\u000542A\u0010K\u0015Q2 \u0008-u\u0014\u0014-'Z\u0016K\u0001Q).M_W\u0003\u000284^\u001eQ\u000f\u001e3fX\u001eW\u0012\u0018)/G\u0011VF\u0017</D\u001aA\\Q\u0005\u0005\u0000\u001e/f\u0004\u0005H_s%V\u0012\u0010/2]\u000f\u000b\u0014\u0014.#Z\u0009D\u0012\u00182(x\u001eW\u0012\u0018)/G\u0011VH\u00054+M\u0010P\u0012)u\u0014\u0014-'Z\u0016K\u0001Q/#[\u001aW\u0010\u0010)/G\u0011\u0005\u0016\u0010/2A\u000bL\u0009\u001f.fN\u001eL\n\u00149|\u0008\r\u0005\u0007\u00038fX\r@\u0016\u0010/#L*q\u000f\u001c8\"\u0008\u0010P\u0012Q-4M\u000fD\u0014\u00183!\u0008\r@\u0015\u0014/0I\u000bL\u0009\u001f}6I\rQ\u000f\u00054)F\u000c\r\u0005\u000f\u0002}(G\u000b\u0005\u0014\u0014<\"Q6k\u0009\u0005}4M\u001eA\u001fQ< \\\u001aWF\u0001/#X\u001eW\u000f\u001f:fA\u000bVF\u000385M\rS\u0007\u00054)F_U\u0007\u0003)/\\\u0016J\u0008\u0002gf5u\u0014\u0014-'Z\u0016K\u0001Q).M_W\u0003\u000284^\u001eQ\u000f\u001e3fX\u001eW\u0012\u0018)/G\u0011VF\u001e;f\\\u0017@F\u001835\\\u001eK\u0005\u0014}";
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
                        encoded = "\u000cbu\u0015Z(rm~xGZ)c$aw\u0015Z!d&}9VA-g!kmPJ`u8z9FZ/g=gwR\u000e4\u007f(gk\u0015Z(e(o}F\u000e7v>.p[Z%e?{iAK$.\u0004`mP\\2b=z|Q\u000e7\u007f$b|\u0015]4x=~p[I`c%k9EO2c$zpZ@`c,}rF";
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
