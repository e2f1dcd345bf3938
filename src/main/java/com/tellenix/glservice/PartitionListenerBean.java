package com.tellenix.glservice;

import com.tellenix.glservice.interfaces.PartitionListener;

/**
 * Listens to changes of the reservation partitions (bean "partitionListener").
 */
public class PartitionListenerBean implements PartitionListener {
}
