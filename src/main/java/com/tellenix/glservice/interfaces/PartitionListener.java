package com.tellenix.glservice.interfaces;

/**
 * Listens to changes of the reservation partitions.
 */
public interface PartitionListener {
}
