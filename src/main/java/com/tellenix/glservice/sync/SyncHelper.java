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
import com.tellenix.lm.SharedConstants;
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
			timeMismatch = record.getStatusList().contains(SharedConstants.PropStatusCode.SYNC_TIME_MISMATCH);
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
		String packed = "Qe\u0003\u0003N\u001f`El\u00020Y\u001f\u0000Y}\"#]\u00097!t|\u0019*X\u0004 Q)\u0004.YM!Po\u001c/R\u0008nEp\u001e%\u001c\u0000+Ez\u0011!Y\u000btH3\rc\"\u0008p@3\u0003\u0015Ep\u001e%\u0012\u000c-]'\u0004/Q\u0008\u0003_z\u001d'H\u000e&2ep\u001e%\u001c\u000c-]g\u001f1P\u0008*Qd\u0015(HM(Df\u001dfG]3\u0016}\u001ffG\\3\u000c)\u001c'O\u0019nEp\u001e%\u001c\u0016|K\u001et|\u0019*X\u0004 Q)\u0011(\u001c\u0008#F}\u0009fO\u0014 U)\u001d#O\u001e/Ql+ep\u001e%\u001c\u0019'[lP+U\u001e#W}\u0013.\u0006M:^lP$]\u000e%\u0016f\u0016 U\u000e+\u0016a\u00115\u001c\u0016~K";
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

			packed = "_J$\u001f&6\u0017g\u0013/\u000et8\u0006\u007f\u00131L{2MP!\u0012i \u0018iW-\u0019bw\u0007u])\\r>\u0019i\u00131L{{Te]9\u0008g9\u0017i\u00139\u0005h4TxZ'\u0019&,Eq\u0012B\\j\u001fj>\u0011bG9\\e?\u0015bT/\u0018\u000bNr\u00097Y\u00182Jz\u00099$CU,\u0010o9\u0011,@3\u0012ew\u0019i@9\u001da2T{Z>\u0014i\"\u0000,P&\u0015c9\u0000\u007f\u0011\u007fJ$\u001f(6\u0017g\u001d9\u001dk2 e^/\u0019_V8\nc%Te]9\u0008g9\u0017i\u0013$\u0013rw\u0006iR.\u0005";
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
