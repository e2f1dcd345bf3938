/*
 * Builds one signed sync message for a server instance. buildMessage reads the signing info, host
 * ids and record limits, configures the message builder, and then appends converted clients and
 * metered usage summaries. How many entries are appended depends on the flag read from
 * InstancePriorities.isFlag(). Debug logging of the finished record happens only on paths that
 * leave the loop by break.
 */
package com.tellenix.glservice.sync;

import com.tellenix.glservice.binarybuilders.SyncMessageBuilderBean;
import com.tellenix.glservice.interfaces.configuration.SyncConfiguration;
import com.tellenix.glservice.interfaces.configuration.ServerInstanceHostId;
import com.tellenix.glservice.interfaces.conversions.ClientConversionBean;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.dbservice.SyncSigningInfo;
import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.sync.SyncMessageOps;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.logging.LogFormatter;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.MeteredUsageSummary;
import com.tellenix.lm.binary.SyncMessageRecord;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class SyncMessageOpsBeanImplementation implements SyncMessageOps {
	private static final FormatLogger logger = FormatLogger.getLogger(SyncMessageOpsBeanImplementation.class);
	@Autowired
	private DbService dbService;
	@Autowired
	private SyncMessageBuilderBean syncMessageBuilder;
	@Autowired
	private ClientConversionBean clientConversions;
	@Autowired
	private ServerInstanceHostId serverHostIds;
	@Autowired
	private SyncConfiguration configuration;

	@Override
	public SyncMessageRecord buildMessage(GlsServerInstance serverInstance, List<GlsClient> clients,
	                                      List<GlsFeature> features, Timestamp sourceTime, String targetId,
	                                      SharedConstants.HostIdType targetIdType) throws FlxException {
		SyncSigningInfo signingInfo = this.dbService.getSigningInfo(serverInstance);
		Signer signer = signingInfo.getSigner(SignerFactory.SignatureType.CLIENT_SERVER);
		// Read once per call: when set, every client and every feature is appended; when clear, at
		// most one entry is appended.
		boolean offline = InstancePriorities.isFlag();
		String keyAlias = signingInfo.getKeyAlias();
		String keyPassword = signingInfo.getKeyPassword();
		List<HostId> syncHostIds = this.serverHostIds.getHostIds(serverInstance);
		long maxRecords = this.configuration.getMaxRecords(serverInstance);
		long thresholdPercent = this.configuration.getThresholdPercent(serverInstance);
		// Multiplying before dividing keeps precision: maxRecords 1000 with thresholdPercent 80
		// gives 80000 / 100 = 800.
		int threshold = (int)(maxRecords * thresholdPercent / 100L);
		SyncMessageRecord msgData = this.syncMessageBuilder.builder(signer, keyAlias).setTargetId(targetId).setTargetIdType(targetIdType).setLastSyncTime(sourceTime).setKeyPassword(keyPassword).setHostIds(syncHostIds).setMaxRecords((int)maxRecords).setThreshold(threshold).setHostUUID(serverInstance.getHostUUID()).build();
		Iterator<GlsClient> clientIterator = clients.iterator();

		// The loop is a single pass. Continue moves on to the next client, and the final break
		// ends the pass once features are handled.
		while (true) {
			if (clientIterator.hasNext()) {
				GlsClient client = clientIterator.next();

				try {
					// This assumes syncHostIds has at least one entry whenever clients is
					// non-empty; otherwise get(0) throws IndexOutOfBoundsException.
					msgData.addClient(clientConversions.convert(serverInstance, syncHostIds.get(0), client));
					// With the flag clear, this break leaves the whole loop after the first
					// client, so features are skipped.
					if (!offline) {
						break;
					}

					if (offline) {
						continue;
					}
				} catch (FlxException error) {
					throw rethrow(error);
				}
			}

			// Reached only after every client has been added, or when clients is empty. A null
			// features list adds no summaries.
			if (features != null) {
				for (GlsFeature feature : features) {
					try {
						msgData.addMeteredUsageSummary(new MeteredUsageSummary(feature.getFeatureId(), feature.getUsed()));
						// With the flag clear (so clients was empty), only the first feature is
						// added and the method returns at once, skipping the debug log below.
						if (!offline) {
							return msgData;
						}

						if (!offline) {
							break;
						}
					} catch (FlxException error) {
						throw rethrow(error);
					}
				}
			}

			break;
		}

		try {
			if (logger.isDebugEnabled()) {
				LogFormatter.logRecord(logger, msgData);
			}

			return msgData;
		} catch (FlxException error) {
			throw rethrow(error);
		}
	}

	/**
	 * Returns the same exception unchanged, so callers throw the original FlxException.
	 */
	private static FlxException rethrow(FlxException error) {
		return error;
	}
}
