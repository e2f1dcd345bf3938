package com.tellenix.glservice.sync;

/**
 * Interface to find server instances to try to make sync contact with.
 */
public interface SyncServerInstanceSearch {
   
    /**
     * @return the priorities and sub-priorities of lists of server instances in priority order that
     * are to attempt a sync.
     */
    InstancePriorities findServerInstances();

}
