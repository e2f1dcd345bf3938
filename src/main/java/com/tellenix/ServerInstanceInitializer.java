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
		int awaitMode = InstallReservationModelStartupTask.getCheckMode();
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
        String encoded = "dZ^s\u00144(7W:\rREdF2<4HTe\u00147!-PT!G4&4LXoS`=,Y\u0011qU2=-HXnZ`=%OZr\u0014h*+QAmQ4, \u0015\r\u0010TT!].:0]_bQ`\rdUB!Z/=dNT`P9.\rREdF2<4HTe\u00147!-PT!G4&4LXoS`=,Y\u0011qU2=-HXnZ`=%OZr\u00197YCwQ2\u0000*OE`Z#,\rRXu]!%-FTs%7HPs@59jNTrQ2?%HXnZ\u0010(6HXu]/'7\u0012EhY%&1H";
        int encodedLength = "dZ^s\u00144(7W:\rREdF2<4HTe\u00147!-PT!G4&4LXoS`=,Y\u0011qU2=-HXnZ`=%OZr\u0014h*+QAmQ4, \u0015\r\u0010TT!].:0]_bQ`\rdUB!Z/=dNT`P9.\rREdF2<4HTe\u00147!-PT!G4&4LXoS`=,Y\u0011qU2=-HXnZ`=%OZr\u00197YCwQ2\u0000*OE`Z#,\rRXu]!%-FTs%7HPs@59jNTrQ2?%HXnZ\u0010(6HXu]/'7\u0012EhY%&1H".length();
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
                                encoded = "a%%P7TKP?6\u00111XW[m0\u00117EQA$/\u001e6\u0011\\P+)\u001e U\u0018W4`\u0004-T\u0018X\"$\u0015)\u0011^Z?`\u0004-T\u0018Y$#\u0015+R]\u0015$.\u00031PVV(`0v\"5\u001c!\u0011VZ9`\u00007THT?%P1Y]\u0015?%\u0003 CNT9)\u001f+\u0011HT?4\u00191XW[>`\u001f#\u0011)e?%\u0000$CQ[*`\u0002 B]G;!\u0004,^V\u0015=!\u00021XL\\\".\u0003eWY\\!%\u0014\u007f\u0011*a$-\u0015!\u0011W@9`\u00007THT?)\u001e\"\u0011JP>%\u00023PL\\\".P5PJA$4\u0019*_K-e?%\u0000$CQ[*`\u0004-T\u0018G(3\u00157GYA$/\u001eeAYG9)\u0004,^VFm&\u0011,]]Qw`\u0004\u0015cn^\r\u0015,2\u0015eAJP=!\u0002 U1g(3\u00157GYA$/\u001eeAYG9)\u0004,^VFm0\u0002 AYG($P#^J\u00159(\u0015eXVF9!\u001e&T\u00186{\"4P7TYQ4`\u0011#E]Gm0\u0002 AYG$.\u0017eXLFm2\u00156TJC,4\u0019*_\u0018E,2\u0004,EQZ#3Je5e?%\u0000$CQ[*`\u0004-T\u0018G(3\u00157GYA$/\u001eeAYG9)\u0004,^VFm/\u0016eEPPm)\u001e6EY[.%P";
                                encodedLength = "a%%P7TKP?6\u00111XW[m0\u00117EQA$/\u001e6\u0011\\P+)\u001e U\u0018W4`\u0004-T\u0018X\"$\u0015)\u0011^Z?`\u0004-T\u0018Y$#\u0015+R]\u0015$.\u00031PVV(`0v\"5\u001c!\u0011VZ9`\u00007THT?%P1Y]\u0015?%\u0003 CNT9)\u001f+\u0011HT?4\u00191XW[>`\u001f#\u0011)e?%\u0000$CQ[*`\u0002 B]G;!\u0004,^V\u0015=!\u00021XL\\\".\u0003eWY\\!%\u0014\u007f\u0011*a$-\u0015!\u0011W@9`\u00007THT?)\u001e\"\u0011JP>%\u00023PL\\\".P5PJA$4\u0019*_K-e?%\u0000$CQ[*`\u0004-T\u0018G(3\u00157GYA$/\u001eeAYG9)\u0004,^VFm&\u0011,]]Qw`\u0004\u0015cn^\r\u0015,2\u0015eAJP=!\u0002 U1g(3\u00157GYA$/\u001eeAYG9)\u0004,^VFm0\u0002 AYG($P#^J\u00159(\u0015eXVF9!\u001e&T\u00186{\"4P7TYQ4`\u0011#E]Gm0\u0002 AYG$.\u0017eXLFm2\u00156TJC,4\u0019*_\u0018E,2\u0004,EQZ#3Je5e?%\u0000$CQ[*`\u0004-T\u0018G(3\u00157GYA$/\u001eeAYG9)\u0004,^VFm/\u0016eEPPm)\u001e6EY[.%P".length();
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
