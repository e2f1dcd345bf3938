package com.tellenix.glservice.interfaces.scheduling;

import org.springframework.scheduling.Trigger;

import java.util.concurrent.ScheduledFuture;

/**
 * A scheduler whose tasks carry a tag; one task per tag runs or waits at a time.
 */
public interface TaggedScheduler {

    /**
     * Returns the future so this run can be cancelled; cancelTask cancels by tag instead.
     */
    ScheduledFuture<?> scheduleTask(Runnable task, String tag, Trigger trigger);

    void executeTagged(Runnable task, String tag);

    void cancelTask(String tag);
}
