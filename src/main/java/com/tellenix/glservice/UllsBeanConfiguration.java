/*
 * Declares the Spring beans for the locally deployed setup, covering host IDs, VM info,
 * reservation locking, database anchoring, binding and backup, persisted configuration, sync,
 * security checks and an instance mutex, plus the servlet plumbing. Each bean method builds a new
 * implementation, and the container keeps the result as a singleton under the given name. The
 * class also turns on transactions, async execution, scheduling, and JPA repository and entity
 * scanning. It holds one static state string that the two static accessors read and write.
 */
package com.tellenix.glservice;

import com.tellenix.glservice.asc.serverhostids.LocallyDeployedServerHostidsImpl;
import com.tellenix.glservice.asc.servervminfo.LocallyDeployedServerVmInfoImpl;
import com.tellenix.glservice.backup.DatabaseBackupTask;
import com.tellenix.glservice.backup.DatabaseBackupTaskImplementation;
import com.tellenix.glservice.configuration.LocallyDeployedServerInstanceHostId;
import com.tellenix.glservice.dbanchoring.DbAnchorService;
import com.tellenix.glservice.dbbinding.DbBindingInfoService;
import com.tellenix.glservice.dbservice.InstanceMutexImpl;
import com.tellenix.glservice.dbservice.LocallyDeployedPersistedConfiguration;
import com.tellenix.glservice.entities.GlsServerInstanceEntity;
import com.tellenix.glservice.interfaces.configuration.ServerInstanceHostId;
import com.tellenix.glservice.interfaces.dbservice.InstanceMutex;
import com.tellenix.glservice.interfaces.dbservice.PersistedConfiguration;
import com.tellenix.glservice.interfaces.licensing.LicensingReservationLocking;
import com.tellenix.glservice.interfaces.sync.SyncThrottle;
import com.tellenix.glservice.interfaces.sync.SyncToFne;
import com.tellenix.glservice.outgoing.LicensingReservationLockingBean;
import com.tellenix.glservice.repositories.GlsServerInstanceRepository;
import com.tellenix.glservice.security.SecurityEnableChecks;
import com.tellenix.glservice.security.SecurityEnableChecksImpl;
import com.tellenix.glservice.serverhostids.LocallyDeployedServerHostids;
import com.tellenix.glservice.servervminfo.ServerVmInfo;
import com.tellenix.glservice.sync.SyncServerInstanceSearch;
import com.tellenix.glservice.sync.SyncServerInstanceSearchUlls;
import com.tellenix.glservice.sync.SyncToFneImpl;
import com.tellenix.glservice.sync.UllsSyncThrottle;

import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.web.servlet.ServletListenerRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.web.context.request.RequestContextListener;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Repositories are scanned only from the package of GlsServerInstanceRepository, and entities only
 * from the package of GlsServerInstanceEntity, so JPA types kept elsewhere are not picked up.
 */
@EnableTransactionManagement
@Configuration
@EnableAsync
@EnableScheduling
@EnableJpaRepositories(basePackageClasses = GlsServerInstanceRepository.class)
@EntityScan(basePackageClasses = GlsServerInstanceEntity.class)
public class UllsBeanConfiguration {
	/**
	 * Shared by the whole class rather than by any bean instance, so a value set through setState
	 * is seen by every caller of getState.
	 */
	private static String state;

	static {
		if (getState() != null) {
			setState("");
		}
	}

	/**
	 * Bean names are set explicitly, so any qualifier or by-name lookup depends on these exact
	 * strings and breaks if one is renamed.
	 */
	@Bean(name = "serverHostids")
	public LocallyDeployedServerHostids serverHostids() {
		return new LocallyDeployedServerHostidsImpl();
	}

	@Bean(name = "vmInfoBean")
	public ServerVmInfo vmInfo() {
		return new LocallyDeployedServerVmInfoImpl();
	}

	/**
	 * Registered under the name Spring Boot uses for its own dispatcher, so this instance takes
	 * that slot.
	 */
	@Bean(name = "dispatcherServlet")
	public DispatcherServlet dispatcherServlet() {
		return new DispatcherServlet();
	}

	/**
	 * Binds the current request to the handling thread, so request-scoped beans and
	 * RequestContextHolder work outside the dispatcher.
	 */
	@Bean
	public RequestContextListener requestContextListener() {
		return new RequestContextListener();
	}

	@Bean
	public ServletListenerRegistrationBean<RequestContextListener> reqContextListenerReg() {
		// Inside a @Configuration class this call goes through the container and returns the
		// singleton listener bean, so the registered listener and the bean are the same object,
		// not a second instance.
		return new ServletListenerRegistrationBean<RequestContextListener>(requestContextListener());
	}

	@Bean(name = "reslock")
	public LicensingReservationLocking reslock() {
		return new LicensingReservationLockingBean();
	}

	@Bean(name = "dbanchorservice")
	public DbAnchorService dbanchorservice() {
		return new DbAnchorServiceImpl();
	}

	@Bean(name = "dbbindingservice")
	public DbBindingInfoService dbBindingService() {
		return new DbBindingInfoServiceImplementation();
	}

	@Bean(name = "backupTask")
	public DatabaseBackupTask backupTask() {
		return new DatabaseBackupTaskImplementation();
	}

	@Bean(name = "lochostid")
	public ServerInstanceHostId lochostid() {
		return new LocallyDeployedServerInstanceHostId();
	}

	@Bean(name = "PersistedConfiguration")
	public PersistedConfiguration persistedConfiguration() {
		return new LocallyDeployedPersistedConfiguration();
	}

	@Bean(name = "synclls")
	public SyncServerInstanceSearch synclls() {
		return new SyncServerInstanceSearchUlls();
	}

	@Bean(name = "synctofne")
	public SyncToFne synctofne() {
		return new SyncToFneImpl();
	}

	@Bean(name = "syncThrottle")
	public SyncThrottle syncThrottle() {
		return new UllsSyncThrottle();
	}

	@Bean(name = "securityEnableChecks")
	public SecurityEnableChecks securityEnableChecks() {
		return new SecurityEnableChecksImpl();
	}

	@Bean(name = "instanceMutex")
	public InstanceMutex instanceMutex() {
		return new InstanceMutexImpl();
	}

	/**
	 * Not synchronized, so writes from one thread are not guaranteed to be visible to getState on
	 * another.
	 */
	public static void setState(String s) {
		state = s;
	}

	public static String getState() {
		return state;
	}
}
