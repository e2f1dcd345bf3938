package com.tellenix;

import com.tellenix.glservice.entities.GlsServerInstanceEntity;
import com.tellenix.glservice.interfaces.RulesCache;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.repositories.GlsServerInstanceRepository;
import com.tellenix.lm.SharedConstants.FailOverRole;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;

public class ServerInstanceInitializer implements StartupTask {

	private final FormatLogger logger = FormatLogger.getLogger(ServerInstanceInitializer.class);
	private RulesCache rulesCache;
	private GlsServerInstanceRepository instanceRepository;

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
		final ExecutorService executorService = Executors.newCachedThreadPool();
		final int mode = InstallReservationModelStartupTask.getMode();
		int pageSize = 20; // Process in chunks
		long timeoutSeconds = Integer.getInteger(stringTable[6], 10);
		boolean completed = false;

		try {
			int pageNumber = 0;
			boolean hasMorePages;

			do {
				Pageable pageable = PageRequest.of(pageNumber, pageSize);
				Page<GlsServerInstanceEntity> page = instanceRepository.findInstancesWithReservationModel(pageable);

				List<Future<GlsServerInstance>> futures = new ArrayList<>(page.getContent().size());
				for (GlsServerInstanceEntity instance : page.getContent()) {
					// backup servers are skipped
					if (mode == 0 && instance.getFailOverRole() != FailOverRole.BACKUP) {
						futures.add(executorService.submit(() -> prepareInstance(instance)));
					}
				}

				awaitInstances(futures, timeoutSeconds);
				hasMorePages = page.hasNext();
				pageNumber++;

			} while (hasMorePages);
			completed = true;
		} catch (Exception e) {
			logger.error(stringTable[11] + e.getMessage(), e);

			return false;
		} finally {
			executorService.shutdownNow();
			try {
				executorService.awaitTermination(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				logger.warn(completed ? stringTable[1] : stringTable[4]);
			}
		}
		return true;
	}

	private GlsServerInstance prepareInstance(GlsServerInstanceEntity instance) {
		logger.info(stringTable[16] + instance.getServerInstanceId() + stringTable[12]);
		boolean isReady = false;
		try {
			try {
				rulesCache.createOrUpdatePartitionsForModelDefinition(instance);
				isReady = true;
			} catch (Exception e) {
				logger.error(stringTable[8] + instance, e);
				return instance;
			}
		} finally {
            Optional<GlsServerInstance> serverInstance = instanceRepository.findServerInstance(instance.getServerInstanceId());
            if (serverInstance.isPresent()) {
                serverInstance.get().setReady(isReady);
            }
		}

		logger.info(stringTable[7] + instance.getServerInstanceId() + stringTable[13]);

		return instance;
	}

	private void awaitInstances(List<Future<GlsServerInstance>> futures, long timeoutSeconds) throws Exception {
		int awaitMode = InstallReservationModelStartupTask.getAwaitMode();
		for (Future<GlsServerInstance> future : futures) {
			try {
				GlsServerInstance instance = future.get(timeoutSeconds, TimeUnit.SECONDS);
				if (instance.isReady()) {
					logger.trace(stringTable[14] + instance.getServerInstanceId());
				} else {
					logger.warn(stringTable[15] + instance.getServerInstanceId());
					throw new Exception(stringTable[2] + instance.getServerInstanceId() + stringTable[3]);
				}
			} catch (InterruptedException | ExecutionException e) {
				logger.warn(stringTable[9] + e.getMessage() + stringTable[0] + future);
				throw e;
			} catch (TimeoutException e) {
				logger.warn(stringTable[10]);
				throw e;
			}
			if (awaitMode == 0) {
				break;
			}
		}
	}

	@Override
	public void rollback() {
	}

	static final String marker;
    private static final String[] stringTable;

	// decodes the string table
    static {
        String[] strings = new String[17];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\t';
        int position = -1;
        decode: while (true) {
            int seed = 125;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String decoded = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                strings[count++] = decoded;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                stringTable = strings;
                                marker = stringTable[5];
                                break decode;
                            default:
                                strings[count++] = decoded;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue decode;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = 'I';
                                position = -1;
                                break;
                        }
                        seed = 12;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 57;
                            break;
                        case 1:
                            key = 65;
                            break;
                        case 2:
                            key = 76;
                            break;
                        case 3:
                            key = 124;
                            break;
                        case 4:
                            key = 73;
                            break;
                        case 5:
                            key = 61;
                            break;
                        default:
                            key = 52;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                    index++;
                }
            }
        }
    }
}
