package com.tellenix.glservice.sync;

import com.tellenix.glservice.MetricsUtil;
import com.tellenix.glservice.conversions.TimeFormats;
import com.tellenix.glservice.exceptions.ServerNotReadyException;
import com.tellenix.glservice.interfaces.configuration.SyncConfiguration;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.sync.SyncMessageOps;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.types.FeatureType;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants$PropStatusCode;
import com.tellenix.lm.binary.MessageRecord;
import com.tellenix.lm.binary.SyncAcknowledgmentRecord;
import com.tellenix.lm.binary.SyncMessageRecord;
import com.tellenix.lm.binary.Timestamp;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

@Controller(value = "synchelper")
public class SyncHelper {
	private static final FormatLogger logger;

	@Autowired
	private DbService dbService;

	@Autowired
	private SyncMessageOps messageOps;

	@Autowired
	private SyncConfiguration configuration;

	private MetricsUtil metricsUtil;

	private static final String[] messages;

	@Autowired
	public void setMetricsUtil(MetricsUtil metricsUtil) {
		this.metricsUtil = metricsUtil;
	}

	public void checkReady(GlsServerInstance serverInstance) throws FlxException {
		if (!serverInstance.isReady()) {
			logger.info(messages[13]);
			throw new ServerNotReadyException(messages[0], new Object[]{serverInstance.getServerInstanceId()});
		}
	}

	public Timestamp processAcknowledgment(SyncAcknowledgmentRecord record, GlsServerInstance thisInstance) {
		logger.fmtDebug(messages[4], new Object[]{record.getSourceId(), record.getTargetId(), TimeFormats.format(record.getLastSyncTime())});
		boolean timeMismatch = false;
		if (record.getStatusList() != null && !record.getStatusList().isEmpty()) {
			timeMismatch = record.getStatusList().contains(SharedConstants$PropStatusCode.SYNC_TIME_MISMATCH);
			logger.fmtTrace(messages[8], new Object[]{TimeFormats.format(record.getLastSyncTime()), TimeFormats.format(thisInstance.getLastSyncTime())});
			if (!timeMismatch && record.getLastSyncTime().equals(thisInstance.getLastSyncTime())) {
				metricsUtil.counter(messages[12], new String[0]).increment();
				logger.fmtError(messages[7], new Object[]{record.getStatusList()});
				return null;
			}
		}

		if (timeMismatch) {
			metricsUtil.counter(messages[3], new String[0]).increment();
			logger.fmtInfo(messages[6], new Object[]{TimeFormats.format(record.getLastSyncTime())});
		}

		return record.getLastSyncTime();
	}

	public SyncMessageRecord buildSyncMessage(GlsServerInstance serverInstance, Timestamp sourceTime) throws FlxException {
		int recordCount = configuration.getPageSize();
		boolean offline = InstancePriorities.isFlagClear();
		List<GlsClient> clients = dbService.getClients(serverInstance, sourceTime, recordCount);

		SyncMessageRecord message;
		if (clients.isEmpty()) {
			logger.debug(messages[9]);
			logger.debug(messages[5]);
			message = messageOps.buildMessage(serverInstance, clients, null, sourceTime, messages[2],
					MessageRecord.BACK_OFFICE_ID_TYPE);
			logger.info(messages[11]);
			if (!offline) {
				message.setOffline(true);
				return message;
			}
		}

		logger.debug(messages[1]);
		message = messageOps.buildMessage(serverInstance, clients,
				dbService.getMeteredFeatures(serverInstance, FeatureType.METERED), sourceTime,
				messages[10], MessageRecord.BACK_OFFICE_ID_TYPE);
		serverInstance.getSyncData().setLastOfflineSyncTime(message.getNextSyncTime());
		GlsClient lastClient = clients.stream().reduce((first, second) -> {
			return second;
		}).orElse(null);
		if (null != lastClient) {
			serverInstance.getSyncData().setLastSyncClientModTime(lastClient.getUpdateTime());
		}

		dbService.saveServerInstance(serverInstance);

		message.setOffline(true);
		return message;
	}

	static {
		// Two packed tables of length-prefixed chunks, each decoded with its own key
		String[] decoded = new String[14];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 21;
		int position = -1;
		int key = 96;
		boolean lastPart = false;

		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 86;
						break;
					case 1:
						mask = 105;
						break;
					case 2:
						mask = 16;
						break;
					case 3:
						mask = 38;
						break;
					case 4:
						mask = 92;
						break;
					case 5:
						mask = 13;
						break;
					default:
						mask = 46;
				}

				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}

			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}

			if (lastPart) {
				break;
			}

			packed = "";
			packedLength = packed.length();
			chunkLength = 19;
			position = -1;
			key = 90;
			lastPart = true;
		}

		messages = decoded;
		logger = FormatLogger.getLogger(SyncHelper.class);
	}
}
