package com.tellenix.glservice.lls;

import com.tellenix.StartupTasksConfiguration;
import com.tellenix.glservice.ClsBeanConfiguration;
import com.tellenix.glservice.ClsDatabaseConfiguration;
import com.tellenix.glservice.ClsTransactionConfiguration;
import com.tellenix.glservice.CommonBeanConfiguration;
import com.tellenix.glservice.ConnectionChecker;
import com.tellenix.glservice.DbParametersFactory;
import com.tellenix.glservice.OpenApiConfiguration;
import com.tellenix.glservice.RestCommonConfiguration;
import com.tellenix.glservice.UllsBeanConfiguration;
import com.tellenix.glservice.configuration.LocallyDeployedConfigurationImpl;
import com.tellenix.glservice.configuration.LoggingConfigurationImpl;
import com.tellenix.glservice.interfaces.persistence.DbParameters;
import com.tellenix.glservice.interfaces.ShutdownHandler;
import com.tellenix.glservice.logging.LoggingBootstrap;
import com.tellenix.glservice.types.ConnectionType;
import com.tellenix.lm.resources.Resources;

import com.tellenix.glservice.outgoing.LicenseRequestorImpl;
import com.tellenix.glservice.sync.SyncTimerTask;
import com.tellenix.glservice.sync.SyncToFneImpl;
import com.tellenix.lm.bs.service.ConfigService;

import java.sql.SQLException;

import javax.annotation.PostConstruct;

import javax.sql.DataSource;

import liquibase.exception.LiquibaseException;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.actuate.autoconfigure.metrics.jdbc.DataSourcePoolMetricsAutoConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Profile;

/**
 * Starts the locally deployed licence server (LLS, profile {@code lls}) on the H2 database of
 * {@code application-lls.properties}, which is created and updated from the Liquibase changelogs at start.
 * With {@code --spring.profiles.active=clsfat} it starts the CLS instead, on the PostgreSQL database of
 * {@code application-clsfat.properties}.
 */
@SpringBootConfiguration
@EnableAutoConfiguration(exclude = DataSourcePoolMetricsAutoConfiguration.class) // CLS: its pool needs MetricsUtil
@Import({CommonBeanConfiguration.class, LicenseServerApplication.Lls.class, LicenseServerApplication.Cls.class,
        RestCommonConfiguration.class, OpenApiConfiguration.class, StartupTasksConfiguration.class})
public class LicenseServerApplication {

    /** The locally deployed variant (profile lls, the default). */
    @Profile("lls")
    @Configuration
    @Import(UllsBeanConfiguration.class)
    static class Lls {
    }

    /** The cloud variant (profile clsfat: --spring.profiles.active=clsfat) on PostgreSQL. */
    @Profile("clsfat")
    @Configuration
    @Import({ClsBeanConfiguration.class, ClsTransactionConfiguration.class, ClsDatabaseConfiguration.class})
    static class Cls {
    }

    /** the server's message bundle, also the basename of the messageSource */
    static final String MESSAGES = "com.tellenix.glservice.resources.GlsResources";

    static {
        // In a static block the bundle is registered when the class loads, before main and any
        // bean.
        Resources.addLast(MESSAGES);
    }

    public static void main(String[] args) {
        // This runs before Spring starts so that the start's own log lines already go through this
        // setup.
        LoggingBootstrap.initialize("gls"); // the app of the JSON log lines (gls.log.app); java.util.logging to SLF4J
        // lls applies only when no profile is given. An explicit --spring.profiles.active=clsfat
        // replaces it.
        new SpringApplicationBuilder(LicenseServerApplication.class).properties("spring.profiles.default=lls").run(args);
    }

    /**
     * Declares the server's configuration items (their validators and listeners) before the beans read them.
     */
    @PostConstruct
    void addConfigItems() {
        // A ConfigSource not listed here has no declared items, so its validators and listeners
        // are never added.
        for (ConfigService.ConfigSource source : new ConfigService.ConfigSource[] {
                new LoggingConfigurationImpl.ConfigSource(), new SyncTimerTask.ConfigSource(),
                new SyncToFneImpl.ConfigSource(), new LicenseRequestorImpl.ConfigSource()}) {
            source.addConfigItems();
        }
    }

    @Profile("lls")
    @Bean(name = "dataSource")
    public DataSource dataSource(DataSourceProperties properties) throws SQLException, LiquibaseException {
        // This is built from the spring.datasource properties. An SQLException or
        // LiquibaseException from the check fails this bean and so stops the start.
        DataSource dataSource = properties.initializeDataSourceBuilder().build();
        ConnectionChecker.check(dataSource, ConnectionType.LLS);
        return dataSource;
    }

    @Profile("lls")
    @Bean(name = "dbparams")
    public DbParameters dbParameters(DataSourceProperties properties) {
        // This reads the same URL the data source is built from.
        return DbParametersFactory.fromUrl(properties.determineUrl());
    }

    @Profile("lls")
    @Bean(name = "config")
    public LocallyDeployedConfigurationImpl config() {
        return new LocallyDeployedConfigurationImpl();
    }

    @Profile("lls")
    @Bean(name = "shutdownHandler")
    public ShutdownHandler shutdownHandler() {
        // Spring passes the context and the ApplicationReadyEvent to this object because it is
        // created as a bean, even though it is returned as a ShutdownHandler.
        return new ContextShutdownHandler();
    }
}
