package com.tellenix.glservice.scheduling;

import com.tellenix.glservice.interfaces.persistence.GlsProvider;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.lm.bs.domain.ConfigSet;
import com.tellenix.lm.bs.service.ConfigService;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.Trigger;

/**
 * A timer that ticks every {@link #getSyncInterval()} seconds on the server's scheduler, and starts its wait again
 * when one of the configuration items it watches changes.
 */
public abstract class AbstractConfiguredTimer {

	private static final FormatLogger log = FormatLogger.getLogger(AbstractConfiguredTimer.class);

	/**
	 * Runs the tasks of the timer on the server's scheduler, one at a time per tag.
	 */
	protected final class TaskScheduler {

		public void schedule(Runnable task, String tag) {
			taskScheduler.executeTagged(task, tag);
		}
	}

	protected final TaskScheduler scheduler = new TaskScheduler();

	@Autowired
	private ConfiguredThreadPoolTaskScheduler taskScheduler;

	private final String timerName;

	private final int defaultPeriod;

	private final Set<String> keysToWatch = new CopyOnWriteArraySet<>();

	/**
	 * @param timerName the tag of the timer's task
	 * @param configKey a configuration key whose change restarts the timer
	 * @param defaultPeriod the period in seconds while the timer is off
	 */
	protected AbstractConfiguredTimer(String timerName, String configKey, int defaultPeriod) {
		this.timerName = timerName;
		this.defaultPeriod = defaultPeriod;
		keysToWatch.add(configKey);
	}

	/**
	 * Keys are read only on context refresh, so keys added afterwards are never watched.
	 */
	protected void addKeyToWatch(String key) {
		keysToWatch.add(key);
	}

	/**
	 * @return the period of the timer in seconds; not positive when the timer is off
	 */
	public abstract int getSyncInterval();

	/**
	 * The work of one period.
	 */
	public abstract void tick();

	@EventListener
	public void onApplicationEvent(ContextRefreshedEvent event) {
		final ConfigService.Listener<GlsProvider> restart = new ConfigService.Listener<GlsProvider>() {
			@Override
			public void notify(GlsProvider provider, ConfigSet updated, ConfigService.ConfigItem item, List<Object> values) {
				start();
			}
		};
		// Keys with no configuration item are skipped without notice.
		for (String key : keysToWatch) {
			final ConfigService.ConfigItem item = ConfigService.getItem(key);
			if (item != null) {
				item.addListener(restart);
			}
		}
		start();
	}

	/**
	 * Cancels first because scheduleTask returns null and schedules nothing while the tag is still
	 * pending. Synchronized so two restarts cannot interleave cancel and schedule.
	 */
	private synchronized void start() {
		taskScheduler.cancelTask(timerName);
		final Trigger trigger = context -> {
			final Date last = context.lastCompletionTime();
			final int interval = getSyncInterval();
			// An off timer keeps firing at defaultPeriod, so an interval turned on later is picked
			// up on the next trigger. For example, interval 0 and defaultPeriod 60 give 60000 ms.
			final long period = TimeUnit.SECONDS.toMillis(interval > 0 ? interval : defaultPeriod);
			// The first run is timed from now; later runs are timed from the previous completion.
			return new Date((last == null ? System.currentTimeMillis() : last.getTime()) + period);
		};
		taskScheduler.scheduleTask(this::runTick, timerName, trigger);
	}

	private void runTick() {
		// When the timer is off, runTick does nothing. A failing tick is logged under the timer
		// name and not rethrown.
		if (getSyncInterval() > 0) {
			try {
				tick();
			} catch (RuntimeException e) {
				log.error(timerName, e);
			}
		}
	}
}
