/*
 * Hands out a new builder on each call. The builder collects header values through chained setters
 * and, in build(), applies them to a new server-side SyncMessageRecord made with the given signer
 * and key alias. A value left null is skipped, so the record keeps its own default for it. The key
 * password, record limit and threshold are accepted but not stored.
 */
package com.tellenix.glservice.builders;

import com.tellenix.glservice.binarybuilders.SyncMessageBuilderBean;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.HostIdType;
import com.tellenix.lm.binary.HostId;
import com.tellenix.lm.binary.SyncMessageRecord;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.Signer;

import java.util.List;

/**
 * Builds the header of the sync messages a server sends: the first host id of the server is the source, the key
 * alias names the publisher.
 */
public class SyncMessageBuilderBeanImplementation implements SyncMessageBuilderBean {

    @Override
    public Builder builder(Signer signer, String keyAlias) {
        return new MessageBuilder(signer, keyAlias);
    }

    private static final class MessageBuilder implements Builder {

        private final Signer signer;
        private final String keyAlias;
        private String targetId;
        private HostIdType targetIdType;
        private Timestamp lastSyncTime;
        private List<HostId> hostIds;
        private byte[] hostUUID;

        MessageBuilder(Signer signer, String keyAlias) {
            this.signer = signer;
            this.keyAlias = keyAlias;
        }

        @Override
        public Builder setTargetId(String targetId) {
            this.targetId = targetId;
            return this;
        }

        @Override
        public Builder setTargetIdType(HostIdType targetIdType) {
            this.targetIdType = targetIdType;
            return this;
        }

        @Override
        public Builder setLastSyncTime(Timestamp lastSyncTime) {
            this.lastSyncTime = lastSyncTime;
            return this;
        }

        /** The signer holds its key: the password is not needed again. */
        @Override
        public Builder setKeyPassword(String keyPassword) {
            return this;
        }

        @Override
        public Builder setHostIds(List<HostId> hostIds) {
            this.hostIds = hostIds;
            return this;
        }

        /** The message holds at most 65535 entries whatever the limit. */
        @Override
        public Builder setMaxRecords(int maxRecords) {
            return this;
        }

        @Override
        public Builder setThreshold(int threshold) {
            // The threshold is not kept, and build() does not use it.
            return this;
        }

        @Override
        public Builder setHostUUID(byte[] hostUUID) {
            this.hostUUID = hostUUID;
            return this;
        }

        @Override
        public SyncMessageRecord build() throws FlxException {
            // The builder's state is never reset, so calling build() again gives a new record with
            // the same header.
            final SyncMessageRecord message = new SyncMessageRecord(signer, keyAlias);
            message.setServer(true);
            // The target type is applied only together with a target id, even when the type is
            // null. A type set without an id is dropped.
            if (targetId != null) {
                message.setTargetId(targetId);
                message.setTargetIdType(targetIdType);
            }
            // Only the first host id becomes the source. For example, with the list [A, B] the
            // source is A's value and A's type. An empty list leaves the source unset, the same as
            // null.
            if (hostIds != null && !hostIds.isEmpty()) {
                message.setSourceId(hostIds.get(0).getValue());
                message.setSourceIdType(hostIds.get(0).getType());
            }
            if (lastSyncTime != null) {
                message.setLastSyncTime(lastSyncTime);
            }
            if (hostUUID != null) {
                message.setHostUUID(hostUUID);
            }
            return message;
        }
    }
}
