/*
 * Reports whether a server instance is available by asking the host-id service about that
 * instance. It also keeps one static shared key that the polling trigger and the scheduler's
 * thread factory read, and that the trigger's constructor may reset.
 */
package com.tellenix.glservice.scheduling;

import com.tellenix.glservice.interfaces.configuration.ServerInstanceHostId;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.scheduling.AvailabilityFunctor;

public class HostAvailability implements AvailabilityFunctor {

	private ServerInstanceHostId hostIds;
	private GlsServerInstance instance;
	private static String sharedKey;

	static {
		// At class initialization the field is still null, so this branch always runs and leaves
		// the key non-null.
		if (HostAvailability.getSharedKey() == null) {
			setSharedKey("");
		}
	}

	public HostAvailability(GlsServerInstance instance, ServerInstanceHostId serverHostIds) {
		this.instance = instance;
		this.hostIds = serverHostIds;
	}

	@Override
	public boolean isAvailable() {
		return hostIds.isAvailable(instance);
	}

	public static void setSharedKey(String key) {
		sharedKey = key;
	}


	public static String getSharedKey() {
		return sharedKey;
	}	
}
