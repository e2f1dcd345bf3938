package com.tellenix.glservice.scheduling;

import com.tellenix.glservice.interfaces.configuration.ServerConfiguration;
import com.tellenix.glservice.interfaces.scheduling.TaggedScheduler;
import com.tellenix.glservice.logging.ErrorReporter;
import com.tellenix.glservice.logging.LoggingContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.PreDestroy;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.util.ErrorHandler;

/**
 * Extension of ThreadPoolTaskScheduler.
 * <p>
 * This class implements additional features:
 * <ul>
 * <li>a task tag can only be used for one scheduled task at a time</li>
 * <li>returns null if attempting to schedule two tasks with the same tag</li>
 * <li>graceful shutdown</li>
 * <li>configuration of error logging</li>
 * </ul>
 * </p>
 */
public class ConfiguredThreadPoolTaskScheduler extends ThreadPoolTaskScheduler implements TaggedScheduler {
	private static final long serialVersionUID = 1096426368516193837L;
	private static final int BASE_POOL_SIZE = 10;
	
	private final Map<String,ScheduledFuture<?>> pendingTags = new HashMap<>();
	private boolean initialized = false;
	
	@Autowired private ServerConfiguration configuration;

	/**
	 * Default constructor.
	 */
	public ConfiguredThreadPoolTaskScheduler() {
	}
	
	private static String[] decoded;
	private static final String decodedMarker;

	static {
		decoded = null;
		
		char[] decoder = "{.x\u0001v\u0011\u0019k".toCharArray();
		for (int n = decoder.length, i = 0, mask = 55; i < n; i++) {
			decoder[i] ^= mask ^ (switch (i % 7) {
			case 0 -> 56;
			case 1 -> 113;
			case 2 -> 61;
			case 3 -> 69;
			case 4 -> 34;
			case 5 -> 78;
			default -> 75;
			});
		}
		decodedMarker = new String(decoder).intern();
	}
	
	private static ThreadFactory createThreadFactory() {
		return new ThreadFactory() {

			final ThreadFactory delegate = Executors.defaultThreadFactory();
			private static final String threadNamePrefix;

			static {
				char[] decoder = "Dy5\u000e8~1T<".toCharArray();
				for (int n = decoder.length, i = 0, mask = 112; i < n; i++) {
					decoder[i] ^= mask ^ (switch (i % 7) {
					case 0 -> 64;
					case 1 -> 97;
					case 2 -> 55;
					case 3 -> 13;
					case 4 -> 43;
					case 5 -> 102;
					default -> 36;
					});
				}
				threadNamePrefix = new String(decoder).intern();
			}
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public Thread newThread(Runnable r) {
				String sharedKey = HostAvailability.getSharedKey();
				Thread th = delegate.newThread(r);

				if (r instanceof ConfiguredThreadPoolTaskScheduler.DelegatingRunnable) {
					th.setName(r + th.getName());
					if (sharedKey != null) 
						return th;
				}

				th.setName(threadNamePrefix + th.getName());
				return th;
			}
		};
	}
	
	/**
	 * Tiny callback to log errors on spawned threads.
	 */
	@Slf4j
	static class ThreadErrorLogger implements ErrorHandler {

		private static final String[] messages;

		static {
			String[] decoded = new String[2];
			int count = 0;
			String encoded = "\u0005\u0013Z93.s3\u0014\u0012(6(tv\u0014W(62s%J\u0017\u0005\u0013Z93.s3\u0014\u0012(6(tv\u0016S5;>{lP";
			int length = encoded.length();
			// each segment after the first is prefixed by its length
			char segmentLength = '\u0017';
			int pos = -1;
			while (true) {
				pos++;
				char[] decoder = encoded.substring(pos, pos + segmentLength).toCharArray();
				for (int n = decoder.length, i = 0, mask = 98; i < n; i++) {
					decoder[i] ^= mask ^ (switch (i % 7) {
					case 0 -> 52;
					case 1 -> 18;
					case 2 -> 80;
					case 3 -> 62;
					case 4 -> 53;
					case 5 -> 57;
					default -> 125;
					});
				}
				decoded[count++] = new String(decoder).intern();
				if ((pos += segmentLength) >= length) {
					break;
				}
				segmentLength = encoded.charAt(pos);
			}
			messages = decoded;
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void handleError(Throwable t) {
			ErrorReporter.logError(log, messages[1], t);
			if (log.isTraceEnabled()) {
				log.trace(messages[0], t);
			}
		}
		
	}
	
	@EventListener(ContextRefreshedEvent.class)
	public void init() {
		if (!initialized) {
			initialized = true;
			setPoolSize(BASE_POOL_SIZE + (configuration.isDoubleSyncThreads() ? 2 : 1) * configuration.getSyncThreads());
			setErrorHandler(new ThreadErrorLogger());
			setWaitForTasksToCompleteOnShutdown(true);
			setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
			setAwaitTerminationSeconds(20);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ScheduledExecutorService createExecutor(int poolSize, ThreadFactory threadFactory,
			RejectedExecutionHandler rejectedExecutionHandler) {
		return new ScheduledThreadPoolExecutor(poolSize, createThreadFactory(), new ThreadPoolExecutor.CallerRunsPolicy());
	}
	
	/**
	 * Removes a pending tag.
	 * @param tag Tag to remove
	 */
	private void unregisterTag(String tag) {
		synchronized (this) {
			pendingTags.remove(Objects.requireNonNull(tag));
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	@PreDestroy
	public void shutdown() {
		getScheduledThreadPoolExecutor().shutdown();
		super.shutdown();
		getScheduledThreadPoolExecutor().shutdownNow();
	}
	
	static void releaseTag(ConfiguredThreadPoolTaskScheduler scheduler, String tag) {
		scheduler.unregisterTag(tag);
	}
	
	/**
	 * Private run wrapper.
	 * <p>
	 * This class ensures that scheduled tasks formally release their tags
	 * at completion.
	 * </p>
	 */
	@RequiredArgsConstructor
	private static class DelegatingRunnable implements Runnable {
		private final Runnable task;
		private final String tag;
		private final ConfiguredThreadPoolTaskScheduler scheduler;
		private final Trigger trigger;
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void run() {
			LoggingContext.reset();
			try {
				task.run();
			} finally {
				if (trigger == null) {
					// release unconditionally, *but* only for use-once triggers
					releaseTag(scheduler, tag);
				}
			}
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public String toString() {
			return tag;
		}
	}
	

	/**
	 * {@inheritDoc}
	 * <p>If the given tag is already pending or running, 
	 * the task will not be scheduled, and this method returns null.</p>
	 * @return null if another task is already pending with this task tag
	 */
	@Override
	public ScheduledFuture<?> scheduleTask(Runnable task, String tag, Trigger trigger) {
		ScheduledFuture<?> scheduledTask;
		synchronized(this) {
			if (pendingTags.containsKey(Objects.requireNonNull(tag))) {
				return null;
			}
			// prevent other threads from seeing this one before it is submitted
			pendingTags.put(tag, null);
		}
		scheduledTask = super.schedule(new DelegatingRunnable(task, tag, this, trigger), trigger);
		synchronized (this) {
			pendingTags.put(tag, scheduledTask);
		}
		return scheduledTask;
	}

	/**
	 * {@inheritDoc}
	 * <p>If the given tag is already pending or running, 
	 * the task will not be scheduled, and this method returns.</p>
	 */
	@Override
	public void executeTagged(Runnable task, String tag) {
		synchronized (this) {
			if (pendingTags.containsKey(Objects.requireNonNull(tag))) {
				return;
			}
			pendingTags.put(tag, null);
			super.execute(new DelegatingRunnable(task, tag, this, null));
		}
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void cancelTask(final String tag) {
		ScheduledFuture<?> future;
		synchronized (this) {
			future = pendingTags.remove(Objects.requireNonNull(tag));
		}
		if (future!=null) {
			future.cancel(true);
		}
	}
	
	public static void setDecoded(String[] val) {
		decoded = val;
	}

	public static String[] getDecoded() {
		return decoded;
	}
}
