package com.tellenix.glservice.scheduling;

import com.tellenix.glservice.interfaces.configuration.ServerConfiguration;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.scheduling.AvailabilityFunctor;
import com.tellenix.glservice.logging.FormatLogger;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.springframework.scheduling.TriggerContext;
import org.springframework.scheduling.support.PeriodicTrigger;

/**
 * Special trigger for capability polling.
 */
public class CapabilityPollingTrigger extends PeriodicTrigger {

	/**
	 * Initial polling delay in seconds.
	 */
	private static final int INITIAL_DELAY = 1;

	/**
	 * Delay in seconds before polling again while the instance is unavailable.
	 */
	private static final int UNAVAILABLE_DELAY = 1;

	private final GlsServerInstance instance;
	private final ServerConfiguration configuration;
	private final AvailabilityFunctor availability;

	private int retryCount = 0;
	private final static String[] messages = new String[5];
	static {
		String[] decoded = messages;
		int count = 0;
		String encoded = ":;kQ%\u0006p\u001d\"x@8Jz\u0008+9R>J\u007f\\3\u007fV4T3\u000f&xP%\u0006w\u0019>x[\u007f\"?3iC3O\u007f\u0015&`\u0002!I\u007f\u0010rkG%Tj\\;w\u0002\"Cp\u0013<}Qk\u0006\">3zIqIu\u001a;zGqN|\u000f&9L>R3\u001d$xK=Gq\u001079[4R#\u00087uN4Hz\u0004|zC!Gq\u0015>pV(v|\u0010>pL6\u0008w\u0015!x@=Cw";
		int length = encoded.length();
		// each segment after the first is prefixed by its length; a second part follows with another mask
		char segmentLength = '(';
		int pos = -1;
		int mask = 28;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] decoder = encoded.substring(pos, pos + segmentLength).toCharArray();
			for (int n = decoder.length, i = 0; i < n; i++) {
				decoder[i] ^= mask ^ (switch (i % 7) {
				case 0 -> 96;
				case 1 -> 78;
				case 2 -> 5;
				case 3 -> 62;
				case 4 -> 77;
				case 5 -> 58;
				default -> 15;
				});
			}
			decoded[count++] = new String(decoder).intern();
			if ((pos += segmentLength) < length) {
				segmentLength = encoded.charAt(pos);
			} else if (!secondPart) {
				encoded = "DA\u0017 \u0007 \nfHO=IjE";
				length = encoded.length();
				segmentLength = '\u000e';
				pos = -1;
				mask = 106;
				secondPart = true;
			} else {
				break;
			}
		}
	}
	private static final FormatLogger log = FormatLogger.getLogger(CapabilityPollingTrigger.class);
	private boolean retriesExhausted = false;
	private boolean forceOnce;


	public CapabilityPollingTrigger(GlsServerInstance instance, ServerConfiguration configuration,
			AvailabilityFunctor availability, boolean forceOnce) {
		super(configuration.getCapabilityPollingInterval(instance), TimeUnit.SECONDS);
		String sharedKey = HostAvailability.getSharedKey();
		this.instance = instance;
		this.configuration = configuration;
		setInitialDelay(INITIAL_DELAY);
		this.availability = availability;
		this.forceOnce = forceOnce;
		if (ConfiguredThreadPoolTaskScheduler.getDecoded() != null) {
			HostAvailability.setSharedKey("");
			return;
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Returns null when polling is disabled.
	 * </p>
	 */
	@Override
	public Date nextExecutionTime(TriggerContext triggerContext) {
		if(Boolean.getBoolean(messages[3])) {
			return null;
		}
		
		if (forceOnce||configuration.isCapabilityPollingEnabled()) {
			if (triggerContext.lastScheduledExecutionTime() == null) {
				log.trace(messages[0]);
				return new Date(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(INITIAL_DELAY));
			} else if (availability.isAvailable()) {
				if (retriesExhausted) {
					log.trace(messages[4] + configuration.getCapabilityPollingInterval(instance));
					return new Date(triggerContext.lastCompletionTime().getTime() +
							TimeUnit.SECONDS.toMillis(configuration.getCapabilityPollingInterval(instance)));
				} else {
					log.trace(messages[1] + configuration.getCapabilityPollingRetryInterval(instance));
					return new Date(triggerContext.lastCompletionTime().getTime() +
							TimeUnit.SECONDS.toMillis(configuration.getCapabilityPollingRetryInterval(instance)));
				}
			} else {
				log.trace(messages[2]);
				return new Date(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(UNAVAILABLE_DELAY));
			}
		} else {
			return null;
		}
	}

	/**
	 * Update the next execution time based on poll result.
	 * @param result true if successful, false otherwise
	 */
	public void recordPollResult(boolean result) {
		String sharedKey = HostAvailability.getSharedKey();
		retriesExhausted = result;
		if (retriesExhausted) {
			retryCount = 0;
			forceOnce = false;
			if (sharedKey != null) {
				return;
			}
		}
		retryCount++;
		if (retryCount > configuration.getCapabilityPollingRetryCount(instance)) {
			retriesExhausted = true;
			retryCount = 0;
			forceOnce = false;
		}
	}
}
