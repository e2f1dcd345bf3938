/*
 * Builds a small Spring context with a mocked ServerConfiguration and a
 * ConfiguredThreadPoolTaskScheduler bean, then checks how the scheduler handles tags. A second
 * task under a tag that is still live is refused with null. A periodic task that throws keeps
 * running. Cancelling by tag frees the tag for a new task. Closing the context waits for a running
 * tagged task instead of interrupting it. start() must run before the scheduler is fetched, and
 * the test closes the context itself.
 */
package com.tellenix.glservice.scheduling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.tellenix.glservice.interfaces.configuration.ServerConfiguration;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.scheduling.support.PeriodicTrigger;

/** The tagged scheduler (bean thrsched): one task per tag, cancel by tag, errors logged, graceful shutdown. */
class ConfiguredThreadPoolTaskSchedulerTest {

    private static AnnotationConfigApplicationContext start() {
        // The mock reports doubled sync threads and three sync threads; it is registered as a bean
        // so the scheduler can be built inside the same context.
        ServerConfiguration configuration = mock(ServerConfiguration.class);
        when(configuration.isDoubleSyncThreads()).thenReturn(true);
        when(configuration.getSyncThreads()).thenReturn(3);
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.registerBean(ServerConfiguration.class, () -> configuration);
        // as CommonBeanConfiguration creates it
        context.registerBean("thrsched", ConfiguredThreadPoolTaskScheduler.class, () -> {
            ConfiguredThreadPoolTaskScheduler s = new ConfiguredThreadPoolTaskScheduler();
            // initialize() runs inside the supplier, so the executor already exists when the
            // context hands out the bean.
            s.initialize();
            return s;
        });
        // refresh() creates the beans; the matching close() at the end of the test is what shuts
        // the scheduler down.
        context.refresh();
        return context;
    }

    @Test
    void oneTaskPerTagCancelByTagAndGracefulShutdown() throws Exception {
        AnnotationConfigApplicationContext context = start();
        ConfiguredThreadPoolTaskScheduler scheduler = context.getBean(ConfiguredThreadPoolTaskScheduler.class);
        // With this configuration the executor is expected to have 16 core threads.
        assertEquals(16, scheduler.getScheduledThreadPoolExecutor().getCorePoolSize());

        AtomicInteger runs = new AtomicInteger();
        CountDownLatch twice = new CountDownLatch(2);
        // Every run throws, and the latch needs two counts, so reaching zero proves that a run
        // took place after a failed one.
        ScheduledFuture<?> sync = scheduler.scheduleTask(() -> {
            runs.incrementAndGet();
            twice.countDown();
            throw new IllegalStateException("failing run");
        }, "sync", new PeriodicTrigger(20));
        assertNotNull(sync);
        // Scheduling again under "sync" while the first task is live returns null and leaves the
        // first future in place.
        assertNull(scheduler.scheduleTask(runs::incrementAndGet, "sync", new PeriodicTrigger(20)));
        // a failing run is logged and the task stays scheduled
        assertTrue(twice.await(5, TimeUnit.SECONDS));
        scheduler.cancelTask("sync");
        // Cancelling by tag cancels the very future that scheduleTask returned, and the tag
        // becomes free again.
        assertTrue(sync.isCancelled());
        // The 60000 ms period keeps the replacement task from running again before the context
        // closes.
        assertNotNull(scheduler.scheduleTask(() -> { }, "sync", new PeriodicTrigger(60000)));

        CountDownLatch started = new CountDownLatch(1);
        AtomicBoolean finished = new AtomicBoolean();
        AtomicInteger refused = new AtomicInteger();
        // The task sleeps 500 ms; waiting on the started latch makes sure it is running before the
        // second submission under "once".
        scheduler.executeTagged(() -> {
            started.countDown();
            try {
                Thread.sleep(500);
                finished.set(true);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "once");
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // Same tag while the first task is still running: refused stays 0, so this runnable never
        // runs.
        scheduler.executeTagged(refused::incrementAndGet, "once");
        // finished is read straight after close(), so it can only be true if the shutdown waited
        // about 500 ms for the sleeping task.
        context.close();
        // the running task was not interrupted: the shutdown waited for it to end
        assertTrue(finished.get());
        assertEquals(0, refused.get());
    }
}
