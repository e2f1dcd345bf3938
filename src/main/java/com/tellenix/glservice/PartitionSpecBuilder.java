package com.tellenix.glservice;

import com.tellenix.glservice.interfaces.persistence.GlsPartitionCollectionBuilder;

/**
 * Builds the partitions of a server instance (bean "partitionCollectionBuilder").
 */
public class PartitionSpecBuilder implements GlsPartitionCollectionBuilder {
}
