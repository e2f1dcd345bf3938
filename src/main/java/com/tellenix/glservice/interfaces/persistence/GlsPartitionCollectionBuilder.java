package com.tellenix.glservice.interfaces.persistence;

/**
 * Builds the partitions of a server instance.
 */
public interface GlsPartitionCollectionBuilder {
}
