package com.tellenix;

public interface StartupTask {

	/** Checks if this task should run. */
	boolean shouldRun();

	/**
	 * Performs the startup task.
	 * 
	 * @return true, if the task was successful; false otherwise.
	 */
	boolean execute();

	/** Rolls back the task on failure. */
	void rollback();
}
