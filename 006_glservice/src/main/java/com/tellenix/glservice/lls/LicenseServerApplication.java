package com.tellenix.glservice.lls;

import com.tellenix.StartupTasksConfiguration;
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
import com.tellenix.glservice.types.ConnectionType;
import com.tellenix.lm.resources.Resources;

import com.tellenix.glservice.outgoing.LicenseRequestorImpl;
import com.tellenix.glservice.sync.SyncTimerTask$ConfigSource;
import com.tellenix.glservice.sync.SyncToFneImpl;
import com.tellenix.lm.bs.service.ConfigService;

import java.sql.SQLException;

import javax.annotation.PostConstruct;

import javax.sql.DataSource;

import liquibase.exception.LiquibaseException;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

/**
 * Starts the locally deployed licence server (LLS, profile {@code lls}) on the H2 database of
 * {@code application-lls.properties}, which is created and updated from the Liquibase changelogs at start.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
@Import({CommonBeanConfiguration.class, UllsBeanConfiguration.class, RestCommonConfiguration.class,
        OpenApiConfiguration.class, StartupTasksConfiguration.class})
public class LicenseServerApplication {

    /** the server's message bundle, also the basename of the messageSource */
    static final String MESSAGES = "com.tellenix.glservice.resources.GlsResources";

    static {
        Resources.addLast(MESSAGES);
    }

    public static void main(String[] args) {
        new SpringApplicationBuilder(LicenseServerApplication.class).profiles("lls").run(args);
    }

    /**
     * Declares the server's configuration items (their validators and listeners) before the beans read them.
     */
    @PostConstruct
    void addConfigItems() {
        for (ConfigService.ConfigSource source : new ConfigService.ConfigSource[] {
                new LoggingConfigurationImpl.ConfigSource(), new SyncTimerTask$ConfigSource(),
                new SyncToFneImpl.ConfigSource(), new LicenseRequestorImpl.ConfigSource()}) {
            source.addConfigItems();
        }
    }

    @Bean(name = "dataSource")
    public DataSource dataSource(DataSourceProperties properties) throws SQLException, LiquibaseException {
        DataSource dataSource = properties.initializeDataSourceBuilder().build();
        ConnectionChecker.check(dataSource, ConnectionType.LLS);
        return dataSource;
    }

    @Bean(name = "dbparams")
    public DbParameters dbParameters(DataSourceProperties properties) {
        return DbParametersFactory.fromUrl(properties.determineUrl());
    }

    @Bean(name = "config")
    public LocallyDeployedConfigurationImpl config() {
        return new LocallyDeployedConfigurationImpl();
    }

    @Bean(name = "shutdownHandler")
    public ShutdownHandler shutdownHandler() {
        return new ContextShutdownHandler();
    }
}
