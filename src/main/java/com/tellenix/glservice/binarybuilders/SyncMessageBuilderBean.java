package com.tellenix.glservice.binarybuilders;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.HostIdType;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.SyncMessageRecord;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.Signer;

import java.util.List;

/**
 * Builds sync messages.
 */
public interface SyncMessageBuilderBean {

    /**
     * Collects the header values of a sync message.
     */
    interface Builder {

        /**
         * If no target id is set, the message carries neither a target id nor a target type.
         */
        Builder setTargetId(String targetId);

        Builder setTargetIdType(HostIdType targetIdType);

        Builder setLastSyncTime(Timestamp lastSyncTime);

        Builder setKeyPassword(String keyPassword);

        /**
         * Only the first host id becomes the source of the message. A null or empty list leaves
         * the source unset.
         */
        Builder setHostIds(List<HostId> hostIds);

        Builder setMaxRecords(int maxRecords);

        /** @param threshold the number of records at which the message is full enough to send */
        Builder setThreshold(int threshold);

        Builder setHostUUID(byte[] hostUUID);

        /** @return a new sync message with the collected header and no clients */
        SyncMessageRecord build() throws FlxException;
    }

    /**
     * @param signer the signer of the message
     * @param keyAlias the alias of the signing key
     */
    Builder builder(Signer signer, String keyAlias);
}
