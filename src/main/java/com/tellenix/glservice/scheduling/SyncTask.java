package com.tellenix.glservice.scheduling;

import com.tellenix.glservice.interfaces.configuration.LlsConfiguration;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.TriggerContext;

/**
 * Trigger of the sync of a locally deployed server to its parent: first after a delay (at once when immediate),
 * then every sync interval after a success and sooner after a failure, while sync is enabled.
 */
public class SyncTask implements Trigger {

	/** Delay in seconds before the first sync when not immediate. */
	private static final int INITIAL_DELAY = 60;

	/** Delay in seconds before the first sync when immediate. */
	private static final int IMMEDIATE_DELAY = 1;

	/** Seconds between two syncs. */
	private static final int SYNC_INTERVAL = 3600;

	/** Seconds before a failed sync is tried again. */
	private static final int RETRY_INTERVAL = 300;

	private final GlsServerInstance instance;

	private final LlsConfiguration configuration;

	private final boolean immediate;

	/**
	 * Volatile because recordResult and nextExecutionTime may run on different threads. Starts
	 * true, so an unrecorded run counts as a success.
	 */
	private volatile boolean lastResult = true;

	public SyncTask(GlsServerInstance instance, LlsConfiguration configuration, boolean immediate) {
		this.instance = instance;
		this.configuration = configuration;
		this.immediate = immediate;
	}

	@Override
	public Date nextExecutionTime(TriggerContext triggerContext) {
		// Returning null ends this schedule. Sync is not retried until the task is scheduled
		// again.
		if (!configuration.isSyncEnabled(instance)) {
			return null;
		}
		final Date last = triggerContext.lastCompletionTime();
		if (last == null) {
			return new Date(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(immediate ? IMMEDIATE_DELAY : INITIAL_DELAY));
		}
		// After a success the next sync is 3600 s after the last completion; after a failure it is
		// 300 s.
		return new Date(last.getTime() + TimeUnit.SECONDS.toMillis(lastResult ? SYNC_INTERVAL : RETRY_INTERVAL));
	}

	/**
	 * @param result true if the sync succeeded
	 */
	public void recordResult(boolean result) {
		lastResult = result;
	}
}
