package com.tellenix.glservice.interfaces;

/**
 * Divides the features of a server instance into reservation partitions.
 */
public interface PartitioningService {
}
