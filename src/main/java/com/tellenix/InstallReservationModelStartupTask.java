package com.tellenix;

import com.tellenix.glservice.entities.GlsServerInstanceEntity;
import com.tellenix.glservice.interfaces.RulesCache;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.repositories.GlsServerInstanceRepository;
import com.tellenix.lm.SharedConstants;

import java.util.ArrayList;
import java.util.Iterator;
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

public class InstallReservationModelStartupTask implements StartupTask {
	private final FormatLogger logger = FormatLogger.getLogger (InstallReservationModelStartupTask.class);
	
	private RulesCache rulesCache;
	private GlsServerInstanceRepository instanceRepository;

	@Autowired
	public void setRulesCache (RulesCache rulesCache)
	{
		this.rulesCache = rulesCache;
	}
	
	@Autowired
	public void setInstanceRepository (GlsServerInstanceRepository instanceRepository)
	{
		this.instanceRepository = instanceRepository;
	}

	/** Always runs. */
	@Override
	public boolean shouldRun ()
	{
		return true;
	}
	private static int mode = 0;

	/**
	 * Loads the reservation rules of every non-backup server instance with the reservation model
	 * installed and marks each loaded instance as ready. Returns false if any instance fails.
	 */
	@Override
	public boolean  execute () 
		{
		boolean returnValue = true;
		
		ExecutorService executor = Executors.newCachedThreadPool();
		int startCheck = getMode();
		Integer threadTimeoutSeconds = Integer.getInteger(messages[10], 10);
		String shutdownWarning = messages[12];
		
		try {
			// examine all GlsServerInstance records with the reservation model installed
			int pageNo = 0;
			final int pageSize = 20;
			Page<GlsServerInstanceEntity> servers;
			Iterator<GlsServerInstanceEntity> iterator;
			do {
				servers = instanceRepository.findInstancesWithReservationModel (PageRequest.of (pageNo++, pageSize));
			
				List<Future<GlsServerInstance>> tasks = new ArrayList<>(servers.getContent().size());
				iterator = servers.getContent().iterator();
				boolean skipped = false;
				while (iterator.hasNext()) {
					final GlsServerInstanceEntity instance = iterator.next();
					if (startCheck != 0) {
						skipped = true;
						break;
					}
					if (instance.getFailOverRole() != SharedConstants.FailOverRole.BACKUP) {
						tasks.add(
							// create a task that loads the instance's reservation rules
								executor.submit( () -> {
										return markInstanceReady(instance);
								})
						);
					} // note backup servers are skipped here
				} // end for each server
				
				if (!skipped) {
					// wait for all threads to complete
					awaitInstances (tasks, threadTimeoutSeconds);
				}
				
			} while (servers.hasNext());

			// with a non-zero mode the last page is read past its end
			while (startCheck != 0) {
				iterator.next();
			}
			shutdownWarning = messages[3];
			
		} catch (Exception e) {
			returnValue = false;
			logger.error ( messages[4] + e.getMessage(), e);
		} finally {
			executor.shutdownNow(); // cancel any threads that are still running
			try {
				executor.awaitTermination(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				logger.warn ( shutdownWarning );
			}
		}

		return returnValue;
	}

	private GlsServerInstance markInstanceReady (GlsServerInstanceEntity instance) {
		boolean ready = false;
		logger.info(messages[0] + instance.getServerInstanceId() + messages[15]);
		try {
			// load the instance's reservation rules
			rulesCache.loadRules (instance);
			ready = true;
			
		} catch (Exception e) {
			logger.error ( messages[9] + instance, e);
			return instance;
		} finally {
			 // update server status
            final boolean isReady = ready;
            instance.setReady(isReady);
            Optional<GlsServerInstance> server = instanceRepository.findServerInstance(instance.getServerInstanceId());
            server.ifPresent( s -> s.setReady(isReady));
        }
		logger.info ( messages[2] + instance.getServerInstanceId() + messages[13]);
		
		return instance;
	}

	private void awaitInstances (List<Future<GlsServerInstance>> tasks, long threadTimeoutSeconds) throws Exception {
		int checkMode = getCheckMode();
		for (Future<GlsServerInstance> future : tasks ) {
			try {
				GlsServerInstance serverInstance = future.get(threadTimeoutSeconds, TimeUnit.SECONDS);
				if ( !serverInstance.isReady() ) { 
					logger.warn ( messages[16] + serverInstance.getServerInstanceId());
					throw  new Exception ( messages[5] + serverInstance.getServerInstanceId() + messages[7] );
	            }
				// the task completed normally
				logger.trace(messages[8] + serverInstance.getServerInstanceId());
				
			} catch (InterruptedException | ExecutionException e) {
				logger.warn (messages[6] + e.getMessage() + messages[1] + future);
				throw e;
			} catch (TimeoutException e) {
				logger.warn (messages[14]);
				throw e;
			}
			if (checkMode == 0x00) {
				break;
			}
			} // wait for all tasks to finish
}
	
	@Override
	public void rollback() {
		/** No rollback is needed **/
	}


	public static void setMode(int i) {
		mode = i;
	}
	
	public static int getMode() {
		return mode;
	}

	public static int getCheckMode() {
		if (getMode() == 0) {
			return 55;
		}
		return 0;
	}

	static final String label;
	private static final String[] messages;

	static {
		String[] pile = new String[17];
		int count = 0;
		String packed = "f\u0016'1J<}\n\r.0\u0003 \u007fY\u001c4#B&sE\u0017f8L6\u007fFY)3\u0003&rOY/;P&{D\u001a#u\u0005\n\u001f)'\u0003&~\u0011#uQ7iO\u000b04W;uDY+:G7v\n\u0016 uW:\u007f\n\u0010(&W3tI\u001cf,c\u001720Q oZ\r#1\u0003%rC\u0015#uP&uZ\u0009/;DrnB\u001cf8L6\u007fFY*:B6\u007fX\n*c\u00175!B>vC\u0017!uW:\u007f\n\u000b#&F lK\r/:MrwE\u001d#9Pr|K\u0010*0Gh:\r~\u0011#uJ<i^\u0018(6Fr$f\u0016'1J<}\n\u0018f'F!\u007fX\u000f'!J=t\n\u0014)1F>:L\u0018/9F6 \n\r\n\u00105uM=n\n\u000b#4G+*x\u001c50Q${^\u0010);\u0003?uN\u001c*uO={N\u001c\"uE=h\n\r.0\u0003;tY\r';@7:(i\u001639GrtE\rf9L3~\n\r.0\u0003 \u007fY\u001c4#B&sE\u0017f8L6\u007fFY)3\u0003 Y\r''W'j\u0004\u000b#&F lK\r/:M\u001fuN\u001c*{W;wO\u00163!\u0017C\u00175!B>vx\u001c50Q${^\u0010);n=~O\u00153c\u001720Q oZ\r#1\u0003%rC\u0015#uJ<i^\u0018*9J<}\n\r.0\u0003 \u007fY\u001c4#B&sE\u0017f8L6\u007fF\n\n\n\u00105uO={N\u001c\"%~\u0010+0Gru_\rf9L3~C\u0017!uBrhO\n#'U3nC\u0016(uN=~O\u0015";
		int packedLength = "f\u0016'1J<}\n\r.0\u0003 \u007fY\u001c4#B&sE\u0017f8L6\u007fFY)3\u0003&rOY/;P&{D\u001a#u\u0005\n\u001f)'\u0003&~\u0011#uQ7iO\u000b04W;uDY+:G7v\n\u0016 uW:\u007f\n\u0010(&W3tI\u001cf,c\u001720Q oZ\r#1\u0003%rC\u0015#uP&uZ\u0009/;DrnB\u001cf8L6\u007fFY*:B6\u007fX\n*c\u00175!B>vC\u0017!uW:\u007f\n\u000b#&F lK\r/:MrwE\u001d#9Pr|K\u0010*0Gh:\r~\u0011#uJ<i^\u0018(6Fr$f\u0016'1J<}\n\u0018f'F!\u007fX\u000f'!J=t\n\u0014)1F>:L\u0018/9F6 \n\r\n\u00105uM=n\n\u000b#4G+*x\u001c50Q${^\u0010);\u0003?uN\u001c*uO={N\u001c\"uE=h\n\r.0\u0003;tY\r';@7:(i\u001639GrtE\rf9L3~\n\r.0\u0003 \u007fY\u001c4#B&sE\u0017f8L6\u007fFY)3\u0003 Y\r''W'j\u0004\u000b#&F lK\r/:M\u001fuN\u001c*{W;wO\u00163!\u0017C\u00175!B>vx\u001c50Q${^\u0010);n=~O\u00153c\u001720Q oZ\r#1\u0003%rC\u0015#uJ<i^\u0018*9J<}\n\r.0\u0003 \u007fY\u001c4#B&sE\u0017f8L6\u007fF\n\n\n\u00105uO={N\u001c\"%~\u0010+0Gru_\rf9L3~C\u0017!uBrhO\n#'U3nC\u0016(uN=~O\u0015".length();
		char chunkLength = '.';
		setMode(0);
		int pos = -1;
		int salt = 55;
		boolean secondPart = false;
		// each chunk is prefixed by its length and xor-encoded; the strings come in two packed parts
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int key;
				switch (k % 7) {
					case 0:
						key = 29;
						break;
					case 1:
						key = 78;
						break;
					case 2:
						key = 113;
						break;
					case 3:
						key = 98;
						break;
					case 4:
						key = 20;
						break;
					case 5:
						key = 101;
						break;
					default:
						key = 45;
						break;
				}
				chars[k] = (char) (chars[k] ^ (salt ^ key));
			}
			pile[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "\u0007Zev/i\u001b?x\\:vC\rk9H+rUT'7O;~I\u0013k1Z,7U\u00118=\\)vS\u001d$6\u000e2xC\u0011'b\u000e";
			packedLength = "\u0007Zev/i\u001b?x\\:vC\rk9H+rUT'7O;~I\u0013k1Z,7U\u00118=\\)vS\u001d$6\u000e2xC\u0011'b\u000e".length();
			chunkLength = '\u0004';
			pos = -1;
			salt = 58;
			secondPart = true;
		}
		messages = pile;
		label = messages[11];
	}
}
