/*
 * Declares the startup beans for Spring: a task runner, two startup tasks built lazily on first
 * request, and the context-refresh listener; a static initializer also sets a class-wide
 * initialized flag.
 */
package com.tellenix;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

@Configuration
public class StartupTasksConfiguration {

	private static boolean initialized;

	static {
		// The flag starts false, so on class load needsInitialization returns true and the flag
		// becomes true.
		if (StartupTasksConfiguration.needsInitialization())
		{
			StartupTasksConfiguration.setInitialized(true);
		} 
	}

	
	@Bean
	public StartupTaskRunner startUpTaskManager() {
		return new StartupTaskRunner();
	}

	@Bean 
	@Lazy
    public ServerInstanceInitializer reservationPartitionsStartupTask() {
        return new ServerInstanceInitializer();
    }
	
	@Bean
	@Lazy
    public InstallReservationModelStartupTask installReservationModelStartupTask() {
        return new InstallReservationModelStartupTask();
        }


	@Bean
	public StartupEventListener eventListener() {
		return new StartupEventListener();
	}
	
	
	public static void setInitialized(boolean b) {
		initialized = b;
	}
	
	
	public static boolean getInitialized() { 
		return initialized;
	}
	
	public static boolean needsInitialization() {
		if ( !getInitialized() ) {
			return true;
		} else {
			return false;
		}
		} 

	
	}
