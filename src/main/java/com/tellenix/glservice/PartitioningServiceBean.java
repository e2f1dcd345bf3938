package com.tellenix.glservice;

import com.tellenix.glservice.interfaces.PartitioningService;

/**
 * Divides the features of a server instance into reservation partitions (bean "partitioning").
 */
public class PartitioningServiceBean implements PartitioningService {
}
