package com.tellenix.glservice.sync;

import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.logging.LogFormatter;

import java.util.List;
import java.util.Objects;

/**
 * Holds the sync state of a server instance: whether its session is active and the cached list of chunked client IDs.
 */
public class SyncSession {
	private static final String TO_STRING_PREFIX = "";

	private GlsServerInstance serverInstance;
	private boolean activeSession = false;
	private List<List<Long>> syncChunkList;

	public SyncSession(final GlsServerInstance serverInstance, final boolean activeSession, final List<List<Long>> syncChunkList) {
		this.serverInstance = serverInstance;
		this.activeSession = activeSession;
		this.syncChunkList = syncChunkList;
	}

	/**
	 * @return the cached list of chunked client IDs
	 */
	public List<List<Long>> getSyncChunkList() {
		return syncChunkList;
	}

	/**
	 * @param syncChunkList the cached list of chunked client IDs
	 */
	public void setSyncChunkList(final List<List<Long>> syncChunkList) {
		this.syncChunkList = syncChunkList;
	}

	/**
	 * @param serverInstance the serverInstance to set
	 */
	public void setServerInstance(final GlsServerInstance serverInstance) {
		this.serverInstance = serverInstance;
	}

	/**
	 * @return the serverInstance
	 */
	public GlsServerInstance getServerInstance() {
		return serverInstance;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		final SyncSession that = (SyncSession) o;
		return Objects.equals(getServerInstance().getServerInstanceId(), that.getServerInstance().getServerInstanceId());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getServerInstance().getServerInstanceId());
	}

	/**
	 * @return the activeSession
	 */
	public boolean isActiveSession() {
		return activeSession;
	}

	/**
	 * @param activeSession the activeSession to set
	 */
	public void setActiveSession(final boolean activeSession) {
		this.activeSession = activeSession;
	}
  
	@Override
	public String toString() {
		return TO_STRING_PREFIX + Objects.toString(activeSession) + "" + LogFormatter.format(serverInstance) + "";
	}
}
