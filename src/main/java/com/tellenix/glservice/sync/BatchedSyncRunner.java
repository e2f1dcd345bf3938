package com.tellenix.glservice.sync;

import com.tellenix.glservice.ExceptionFormatter;
import com.tellenix.glservice.db.ClientSyncCursor;
import com.tellenix.glservice.db.LicensingTransaction;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.logging.LogContext;
import com.tellenix.glservice.logging.SyncLog;
import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;

/**
 * A stand-alone class containing the batched sync functionality.
 */
public class BatchedSyncRunner {

	private static final FormatLogger logger = FormatLogger.getLogger(SyncCycle.class);

	private static final String[] MESSAGES;

	static {
		final String[] decoded = new String[3];
		int count = 0;
		final String packed = "\u0011\u000e8\u0007\u0001\u0015Zs\u001c5\n\nPX2\u0006 \u0001\rK\u001e'\u0007)D\n\u0011K \nl\u0002\u0006\u001cR<\u0018?^&(_1^I\u000b\u000f.O.\u0005\u001d\u0013V6\u001c`D\u0012BCs\u000c \r\u000c\u001eJ O%\nI\u000b\r.O?\u001d\u001d\u0000l\u0007\u0005\u0019[=\u001b?D\u001d\u001f\u001e \u0016\"\u0007I\u0019Ps\r-\u0010\n\u0018[ ";
		final int packedLength = packed.length();
		int segmentLength = '\'';
		int offset = -1;
		while (true) {
			offset++;
			final char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				final int key;
				switch (index % 7) {
				case 0:
					key = 46;
					break;
				case 1:
					key = 18;
					break;
				case 2:
					key = 49;
					break;
				case 3:
					key = 25;
					break;
				case 4:
					key = 20;
					break;
				case 5:
					key = 13;
					break;
				default:
					key = 67;
					break;
				}
				chars[index] = (char) (chars[index] ^ (125 ^ key));
			}
			decoded[count++] = new String(chars).intern();
			offset += segmentLength;
			if (offset >= packedLength) {
				break;
			}
			// each following segment is prefixed by its length
			segmentLength = packed.charAt(offset);
		}
		MESSAGES = decoded;
	}

	@Autowired
	private DbService dbService;

	/**
	 * Perform batched sync of all eligible clients.
	 * @param batcher the batcher to use to build and execute batches of entities
	 * @param maxBatch the number of batches after which an intermediate commit is made
	 *
	 * @return batch count, or 0 if no synchronization occurred
	 */
	@LicensingTransaction(readOnly=true, propagation=Propagation.NEVER)
	public int performBatchedSync(final String peerInstanceId, final GlsServerInstance serverInstance, final ClientSyncBatch batcher, final int maxBatch) {
		int result = 0;
		final Stopwatch stopwatch = Stopwatch.createStarted();
		try(SyncLog syncLog = new SyncLog(new LogContext[]{LogContext.INSTANCE.withValue(peerInstanceId),LogContext.SYNC.withValue("batched")})) {

			try(final ClientSyncCursor cursor = dbService.findClientsModifiedSince(serverInstance, serverInstance.getLastSyncClientModTime())) {
				cursor.getClients().forEach(clientId -> {
					if (batcher.canFlush(clientId)) {
						batcher.flush();
					}
					int batch = batcher.getBatchCount();
					if (batch != 0 && batch % maxBatch == 0) {
						//intermediate batch commit every maxBatch batches
						batcher.finishSync();
					}
					batcher.addClient(clientId);				
				});
				batcher.finishSync();
				final long duration = stopwatch.elapsed(TimeUnit.SECONDS);
				if (batcher.getBatchCount() != 0) {
					logger.fmtInfo(MESSAGES[1],new Object[]{batcher.getDescription(),batcher.getBatchCount(),batcher.getClientCount(),duration});
					result = batcher.getBatchCount();
				} else {
					logger.trace(MESSAGES[2]);
				}

			}

		} catch (Exception e) {
			logger.error(MESSAGES[0] + ExceptionFormatter.toString(e));
		}
		return result;
	}
}
