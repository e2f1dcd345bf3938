package com.tellenix.glservice;

import com.tellenix.glservice.binarybuilders.CapabilityRequestBuilderBean;
import com.tellenix.glservice.binarybuilders.CapabilityResponseBuilderBean;
import com.tellenix.glservice.binarybuilders.ClientSyncBuilderBean;
import com.tellenix.glservice.binarybuilders.ConcurrentFeatureBuilderBean;
import com.tellenix.glservice.binarybuilders.FeatureBuilderBean;
import com.tellenix.glservice.binarybuilders.MeteredFeatureBuilderBean;
import com.tellenix.glservice.binarybuilders.SyncMessageBuilderBean;
import com.tellenix.glservice.bs.GlsConfigDao;
import com.tellenix.glservice.bs.GlsConfigMetaDao;
import com.tellenix.glservice.bs.GlsConfigSetDao;
import com.tellenix.glservice.bs.GlsTimeSource;
import com.tellenix.glservice.bs.DefaultGlsProvider;
import com.tellenix.glservice.builders.CapabilityRequestBuilderBeanImplementation;
import com.tellenix.glservice.builders.CapabilityResponseBuilderBeanImplementation;
import com.tellenix.glservice.builders.ClientSyncBuilderBeanImplementation;
import com.tellenix.glservice.builders.ConcurrentFeatureBuilderBeanImplementation;
import com.tellenix.glservice.builders.FeatureBuilderBeanImplementation;
import com.tellenix.glservice.builders.MeteredFeatureBuilderBeanImplementation;
import com.tellenix.glservice.builders.SyncMessageBuilderBeanImplementation;
import com.tellenix.glservice.checkout.script.CheckoutFilterImpl;
import com.tellenix.glservice.configuration.LoggingConfigurationImpl;
import com.tellenix.glservice.conversions.CapRequestFactoryBean;
import com.tellenix.glservice.conversions.ClientConversionBeanImplementation;
import com.tellenix.glservice.conversions.FeatureConversionBeanImplementation;
import com.tellenix.glservice.db.DbErrorService;
import com.tellenix.glservice.dbservice.DBErrorServiceBean;
import com.tellenix.glservice.dbservice.EntityParameterRefresh;
import com.tellenix.glservice.dbservice.EntityParameterRefreshImpl;
import com.tellenix.glservice.dbservice.TenantedUserDetailsService;
import com.tellenix.glservice.dbservice.DbServiceImpl;
import com.tellenix.glservice.dbservice.ReservationServiceImpl;
import com.tellenix.glservice.entities.GlsAnchorDataBuilderBeanImpl;
import com.tellenix.glservice.entities.GlsBackOfficeResponseBuilderBeanImplementation;
import com.tellenix.glservice.entities.GlsClientBuilderBeanImplementation;
import com.tellenix.glservice.entities.GlsFeatureBuilderBeanImplementation;
import com.tellenix.glservice.entities.GlsHostIdBuilderBeanImplementation;
import com.tellenix.glservice.entities.GlsIdentityDataBuilderBeanImplementation;
import com.tellenix.glservice.entities.GlsReservationUsageBuilderBeanImplementation;
import com.tellenix.glservice.entities.GlsServerInstanceBuilderBeanImplementation;
import com.tellenix.glservice.entities.GlsUsageBuilderBeanImplementation;
import com.tellenix.glservice.entities.GlsUserBuilderBeanImpl;
import com.tellenix.glservice.events.ServerEvents;
import com.tellenix.glservice.events.ServerEventsBean;
import com.tellenix.glservice.events.EventManager;
import com.tellenix.glservice.interceptors.DbPerformanceInterceptor;
import com.tellenix.glservice.interceptors.LicensingTransactionInterceptor;
import com.tellenix.glservice.interfaces.checkout.CheckoutFilter;
import com.tellenix.glservice.interfaces.configuration.LoggingConfiguration;
import com.tellenix.glservice.interfaces.configuration.SecurityConfiguration;
import com.tellenix.glservice.interfaces.conversions.ClientConversionBean;
import com.tellenix.glservice.interfaces.conversions.FeatureConversionBean;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.dbservice.MultitenantUserDetailsService;
import com.tellenix.glservice.interfaces.dbservice.ReservationService;
import com.tellenix.glservice.interfaces.dbservice.TimestampDbService;
import com.tellenix.glservice.interfaces.FeatureValidator;
import com.tellenix.glservice.interfaces.licensing.CapabilityRequestDispatcher;
import com.tellenix.glservice.interfaces.licensing.ClientReturnsInterface;
import com.tellenix.glservice.interfaces.licensing.LicensingDbFinder;
import com.tellenix.glservice.interfaces.licensing.LicensingDbUpdates;
import com.tellenix.glservice.interfaces.licensing.LicensingReservations;
import com.tellenix.glservice.interfaces.licensing.ResponseLoader;
import com.tellenix.glservice.interfaces.licensing.ServedFeatureDetailsCollection;
import com.tellenix.glservice.interfaces.PartitioningService;
import com.tellenix.glservice.interfaces.outgoing.BinaryRequestSender;
import com.tellenix.glservice.interfaces.outgoing.LicenseRequestor;
import com.tellenix.glservice.interfaces.outgoing.SyncRequestor;
import com.tellenix.glservice.interfaces.persistence.GlsAnchorDataBuilderBean;
import com.tellenix.glservice.interfaces.persistence.GlsBackOfficeResponseBuilderBean;
import com.tellenix.glservice.interfaces.persistence.GlsClientBuilderBean;
import com.tellenix.glservice.interfaces.persistence.GlsFeatureBuilderBean;
import com.tellenix.glservice.interfaces.persistence.GlsHostIdBuilderBean;
import com.tellenix.glservice.interfaces.persistence.GlsIdentityDataBuilderBean;
import com.tellenix.glservice.interfaces.persistence.GlsPartitionCollectionBuilder;
import com.tellenix.glservice.interfaces.persistence.GlsProvider;
import com.tellenix.glservice.interfaces.persistence.GlsRequestMappingBuilder;
import com.tellenix.glservice.interfaces.persistence.GlsReservationUsageBuilderBean;
import com.tellenix.glservice.interfaces.persistence.GlsRulesBuilder;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstanceBuilderBean;
import com.tellenix.glservice.interfaces.persistence.GlsUsageBuilderBean;
import com.tellenix.glservice.interfaces.persistence.GlsUserBuilderBean;
import com.tellenix.glservice.interfaces.sync.OfflineSyncInstance;
import com.tellenix.glservice.interfaces.sync.SyncMessageOps;
import com.tellenix.glservice.interfaces.sync.SyncMessageProcessor;
import com.tellenix.glservice.interfaces.sync.SyncResponseGenerator;
import com.tellenix.glservice.jconfig.ConfigurationWhitelistSource;
import com.tellenix.glservice.jconfig.EnvironmentWhitelistSource;
import com.tellenix.glservice.jconfig.ExecutionTimeAspect;
import com.tellenix.glservice.licensing.CapRequestTransactionalBean;
import com.tellenix.glservice.licensing.CapabilityRequestAcquireProcessor;
import com.tellenix.glservice.licensing.CapabilityRequestDispatcherImplementation;
import com.tellenix.glservice.licensing.CapabilityRequestUndoProcessor;
import com.tellenix.glservice.licensing.ClientExpiryTimerTask;
import com.tellenix.glservice.licensing.ClientReturns;
import com.tellenix.glservice.licensing.LicenseRequestProcessingServiceImpl;
import com.tellenix.glservice.licensing.LicenseRequestProcessingServiceOldStyle;
import com.tellenix.glservice.licensing.LicensingDbFinderImplementation;
import com.tellenix.glservice.licensing.LicensingDbUpdatesImplementation;
import com.tellenix.glservice.licensing.LicensingReservationsImplementation;
import com.tellenix.glservice.licensing.ProcessFeatureRequestParameterHelperImpl;
import com.tellenix.glservice.licensing.ResponseLoaderImpl;
import com.tellenix.glservice.licensing.ServedFeatureDetailsCollectionImplementation;
import com.tellenix.glservice.licensing.interfaces.CapabilityRequestProcessor;
import com.tellenix.glservice.licensing.interfaces.ClientReservationDetails;
import com.tellenix.glservice.outgoing.BinaryRequestSenderImpl;
import com.tellenix.glservice.outgoing.BinaryRestTemplate;
import com.tellenix.glservice.outgoing.CapabilityResponseTransaction;
import com.tellenix.glservice.outgoing.LicenseRequestorImpl;
import com.tellenix.glservice.outgoing.SyncRequestorImpl;
import com.tellenix.glservice.request.GlsRequest;
import com.tellenix.glservice.request.LicensingRequest;
import com.tellenix.glservice.reservations.ClientReservationDetailsImplementation;
import com.tellenix.glservice.rest.serializers.JsonGlsHostIdDeserializer;
import com.tellenix.glservice.scheduling.ConfiguredThreadPoolTaskScheduler;
import com.tellenix.glservice.security.SecurityConfigurationBean;
import com.tellenix.glservice.sync.KeySetSyncPaginator;
import com.tellenix.glservice.sync.OfflineSyncInstanceImpl;
import com.tellenix.glservice.sync.SyncAckKeySetTransactions;
import com.tellenix.glservice.sync.SyncAckTx;
import com.tellenix.glservice.sync.SyncExecutionTaskInterface;
import com.tellenix.glservice.sync.SyncHelper;
import com.tellenix.glservice.sync.SyncMessageOpsBeanImplementation;
import com.tellenix.glservice.sync.SyncMessageProcessorImpl;
import com.tellenix.glservice.sync.SyncResponseGeneratorImplementation;
import com.tellenix.glservice.sync.SyncStatistics;
import com.tellenix.glservice.sync.SyncTimerTask;
import com.tellenix.glservice.sync.KeySetSyncExecutionTask;
import com.tellenix.glservice.sync.SyncProcessor;
import com.google.common.util.concurrent.RateLimiter;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.binder.MeterBinder;

import java.time.Clock;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.Filter;
import javax.sql.DataSource;

import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Profile;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.view.InternalResourceViewResolver;

/**
 * Factors out beans common to all configurations
 *
 */
@Configuration
@EnableAspectJAutoProxy(proxyTargetClass = true)
@PropertySource("classpath:http.properties")

public class CommonBeanConfiguration {

    @Bean(name = "messageSource")
    public static ResourceBundleMessageSource messageSource() {

        ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();
        messageSource.setBasename(decodedStrings[3]);
        return messageSource;
    }


    @Bean(name = "jspViewResolver")
    public static InternalResourceViewResolver jspViewResolver() {

        return new InternalResourceViewResolver();
    }

    @Bean(name = "thrsched")
    public ConfiguredThreadPoolTaskScheduler scheduler() {
        ConfiguredThreadPoolTaskScheduler s = new ConfiguredThreadPoolTaskScheduler();
        s.initialize();
        return s;
    }

    @Bean(name = "checkoutFilter")
    public CheckoutFilter checkoutFilter() {
        return new CheckoutFilterImpl();
    }

    @Bean(name = "glsrequest")
    @Scope(
        value = WebApplicationContext.SCOPE_REQUEST,
        proxyMode = ScopedProxyMode.INTERFACES)
    public GlsRequest licensingSession() {
        return new LicensingRequest();
    }

    @Bean(name = "capabilityRequestTransaction")
    public CapabilityRequestTransaction capabilityRequestTransaction() {
        return new CapabilityRequestTransaction();
    }

    @Bean(name = "trusted")
    public TrustedRequestSource trusted() {
        return new TrustedRequestSource();
    }

    @Bean(name = "untrusted")
    public UntrustedRequestSource untrusted() {
        return new UntrustedRequestSource();
    }

    @Bean(name = "binaryRestTemplate")
    public BinaryRestTemplate binaryRestTemplate() {
        return new BinaryRestTemplate();
    }

    @Bean(name = "binaryRequestSender")
    public BinaryRequestSender binaryRequestSender() {
        return new BinaryRequestSenderImpl();
    }

    @Bean(name = "capabilityResponseTransaction")
    public CapabilityResponseTransaction capabilityResponseTransaction() {
        return new CapabilityResponseTransaction();
    }

    @Bean(name = "licenseRequestor")
    public LicenseRequestor licenseRequestor() {
        return new LicenseRequestorImpl();
    }

    @Bean(name = "syncRequestor")
    @Profile("!sync-disabled")
    public SyncRequestor syncRequestor() {
        return new SyncRequestorImpl();
    }

    @Bean(name = "cliconv")
    public ClientConversionBean cliconv() {
        return new ClientConversionBeanImplementation();
    }

    @Bean(name = "fconv")
    public FeatureConversionBean fconv() {
        return new FeatureConversionBeanImplementation();
    }

    @Bean(name = "jsonGlsHostIdDeserializer")
    public JsonGlsHostIdDeserializer jsonGlsHostIdDeserializer() {
        return new JsonGlsHostIdDeserializer();
    }

    @Bean("capRequests")
    public CapRequestFactory capRequestFactory() {
        return new CapRequestFactoryBean();
    }

    //GLS DAOs
    @Bean(name = "configdao")
    public GlsConfigDao configdao() {
        return new GlsConfigDao();
    }
    @Bean(name = "configmetadao")
    public GlsConfigMetaDao configmetadao() {
        return new GlsConfigMetaDao();
    }
    @Bean(name = "configsetdao")
    public GlsConfigSetDao configsetdao() {
        return new GlsConfigSetDao();
    }
    @Bean(name = "provider")
    public GlsProvider provider() {
        return new DefaultGlsProvider();
    }
    @Bean(name = "timesource")
    public GlsTimeSource timesource() {
        return new GlsTimeSource();
    }
    //END GLS DAOs
    //Builders Section
    @Bean(name = "capreqbuilder")
    public CapabilityRequestBuilderBean capreqbuilder() {
        return new CapabilityRequestBuilderBeanImplementation();
    }
    @Bean(name = "caprespbuilder")
    public CapabilityResponseBuilderBean caprespbuilder() {
        return new CapabilityResponseBuilderBeanImplementation();
    }
    @Bean(name = "csyncbuilder")
    public ClientSyncBuilderBean csyncbuilder() {
        return new ClientSyncBuilderBeanImplementation();
    }
    @Bean(name = "cfeatbuilder")
    public ConcurrentFeatureBuilderBean cfeatbuilder() {
        return new ConcurrentFeatureBuilderBeanImplementation();
    }
    @Bean(name = "fbuilder")
    public FeatureBuilderBean fbuilder() {
        return new FeatureBuilderBeanImplementation();
    }
    @Bean(name = "mfeatbuilder")
    public MeteredFeatureBuilderBean mfeatbuilder() {
        return new MeteredFeatureBuilderBeanImplementation();
    }
    @Bean(name = "syncbuilder")
    public SyncMessageBuilderBean syncbuilder() {
        return new SyncMessageBuilderBeanImplementation();
    }
    //End Builders Section

    
    @Bean(name = "logconf")
    @DependsOn("PersistedConfiguration")
    public LoggingConfiguration loggingConfiguration() {
        return new LoggingConfigurationImpl();
    }

    @Bean(name = "dbservice") 
    public DbService dbService() {
        return new DbServiceImpl();
    }

    @Bean(name = "erefresh")
    public EntityParameterRefresh erefresh() {
        return new EntityParameterRefreshImpl();
    }

    @Bean(name = "reserveservice")
    public ReservationService reserveservice() {
        return new ReservationServiceImpl();
    }

    @Bean(name = "userDetailsService")
    public MultitenantUserDetailsService userDetailsService() {
        return new TenantedUserDetailsService();
    }

    @Bean(name = "timestampService")
    public TimestampDbService timestampService() {
        return new com.tellenix.glservice.dbservice.TimestampDbServiceImpl();
    }

    @Bean(name = "partitioning")
    public PartitioningService partitioning() {
        return new PartitioningServiceBean();
    }

    @Bean(name = "featureValidator")
    public FeatureValidator featureValidator() {
        return new FeatureValidatorBean();
    }

    @Bean(name = "offlinesync")
    @Profile({"lls"})
    public OfflineSyncInstance offlinesync() {
        return new OfflineSyncInstanceImpl();
    }
    @Bean(name="syncacktx")
    @Profile("!sync-disabled")    
    public SyncAckTx syncackkeytx() {
        return new SyncAckKeySetTransactions();
    }

    @Bean(name="synctimer")
    @Profile("!sync-disabled")
    public SyncTimerTask syncTimerTask() {
        return new SyncTimerTask();
    }

    @Bean(name="syncmsg")
    @Profile("!sync-disabled")
    public SyncMessageOps syncmsg() {
        return new SyncMessageOpsBeanImplementation();
    }

    @Bean(name = "syncrespgen")
    @Profile("!sync-disabled")
    public SyncResponseGenerator syncrespgen() {
        return new SyncResponseGeneratorImplementation();
    }

    @Bean(name = "rateLimiter")
    public RateLimiter rateLimiter() {
        return RateLimiter.create(20);
    }

    @Bean
    @Profile("!sync-disabled")
    public SyncProcessor syncProcessor() {
        return new SyncProcessor();
    }

    @Bean(name = "syncexe-keyset")
    @Profile("!sync-disabled")
    @Scope("prototype")
    public SyncExecutionTaskInterface syncexe_keyset() {
        return new KeySetSyncExecutionTask();
    }

    @Bean(name = "syncexe-paginate")
    @Profile("!sync-disabled")
    public KeySetSyncPaginator syncexe_paginator() {
        return new KeySetSyncPaginator();
    }

    @Bean(name = "syncmsgproc")
    @Profile("!sync-disabled")
    @Scope("prototype")
    public SyncMessageProcessor syncmsgproc() {
        return new SyncMessageProcessorImpl();
    }

    @Bean(name = "syncHelper")
    @Profile("!sync-disabled")
    public SyncHelper syncHelper() {
        return new SyncHelper();
    }

    @Bean(name ="capaacquire")
    public CapabilityRequestProcessor capaacquire() {
        return new CapabilityRequestAcquireProcessor();
    }

    @Bean(name = "capaundo")
    public CapabilityRequestProcessor capaundo() {
        return new CapabilityRequestUndoProcessor();
    }

    @Bean(name = "lic.dispatch")
    public CapabilityRequestDispatcher licDispatch() {
        return new CapabilityRequestDispatcherImplementation();
    }

    @Bean(name = "cliexpt")
    @Profile("!expiry-disabled")
    public ClientExpiryTimerTask cliexpt() {
        return new ClientExpiryTimerTask();
    }

    @Bean(name = "clientResDetails")
    public ClientReservationDetails clientResDetails() {
        return new ClientReservationDetailsImplementation();
    }

    @Bean(name = "clientReturns")
    public ClientReturnsInterface clientReturns() {
        return new ClientReturns();
    }

    @Bean(name = "lic.db.finder")
    public LicensingDbFinder licDbFinder() {
        return new LicensingDbFinderImplementation();
    }

    @Bean(name="lic.db.updates")
    public LicensingDbUpdates licDbUpdates() {
        return new LicensingDbUpdatesImplementation();
    }

    @Bean(name = "licensingreservations")
    public LicensingReservations licensingreservations() {
        return new LicensingReservationsImplementation();
    }

    @Bean(name = "sfd")
    @Scope("prototype")
    public ServedFeatureDetailsCollection sfd() {
        return new ServedFeatureDetailsCollectionImplementation();
    }

    @Bean(name = "rlimpl")
    public ResponseLoader rlimpl() {
        return new ResponseLoaderImpl();
    }

    //Entity Builders
    @Bean(name = "anchordatabuilder")
    public GlsAnchorDataBuilderBean anchordatabuilder() {
        return new GlsAnchorDataBuilderBeanImpl();
    }
    @Bean(name = "bobuilder")
    public GlsBackOfficeResponseBuilderBean bobuilder() {
        return new GlsBackOfficeResponseBuilderBeanImplementation();
    }
    @Bean(name = "glsclibuilder")    
    public GlsClientBuilderBean glsclibuilder() {
        return new GlsClientBuilderBeanImplementation();
    }
    @Bean(name = "glsfeatbuilder")
    public GlsFeatureBuilderBean glsfeatbuilder() {
        return new GlsFeatureBuilderBeanImplementation();
    }
    @Bean(name = "glshostidbuilder")
    public GlsHostIdBuilderBean glshostidbuilder() {
        return new GlsHostIdBuilderBeanImplementation();
    }
    @Bean(name = "glsidbuilder")
    public GlsIdentityDataBuilderBean glsidbuilder() {
        return new GlsIdentityDataBuilderBeanImplementation();
    }
    @Bean(name = "glsuserusagecountsbuild")
    public GlsReservationUsageBuilderBean glsuserusagecountsbuild() {
        return new GlsReservationUsageBuilderBeanImplementation();
    }
    @Bean(name = "glsinstbuild")
    public GlsServerInstanceBuilderBean glsinstbuild() {
        return new GlsServerInstanceBuilderBeanImplementation();
    }
    @Bean(name = "glsusagebuild")
    public GlsUsageBuilderBean glsusagebuild() {
        return new GlsUsageBuilderBeanImplementation();
    }
    @Bean(name = "glsuserbuild")
    public GlsUserBuilderBean glsuserbuild() {
        return new GlsUserBuilderBeanImpl();
    }

    @Bean(name = "partitionCollectionBuilder")
    public GlsPartitionCollectionBuilder partitionCollectionBuilder() {
        return new PartitionSpecBuilder();
    }

    @Bean(name = "secconf")
    public SecurityConfiguration securityConfiguration() {
        return new SecurityConfigurationBean();
    }
    

    @Bean(name = "ltintercept")
    public LicensingTransactionInterceptor licensingTransactionInterceptor() {
        return new LicensingTransactionInterceptor();
    }

    @Bean(name = "endpointLogger")
    public EndpointLoggingInterceptor endpointLoggingInterceptor() {
        EndpointLoggingInterceptor logger = new EndpointLoggingInterceptor();
        logger.setUseDynamicLogger(true);
        return logger;
    }

    @Bean(name = "dbPerformance")
    @Profile({"performance"})
    public DbPerformanceInterceptor dbPerformanceInterceptor() {
        return new DbPerformanceInterceptor();
    }

    @Bean(name = "instanceBulkhead")  
    public InstanceBulkhead instanceBulkhead() {
        return new InstanceBulkhead();
    }

    @Bean(name = "instanceBulkheadInterceptor")
    public InstanceBulkheadInterceptor instanceBulkheadInterceptor() {
        return new InstanceBulkheadInterceptor();
    }


    @Bean(name = "endpointAdvisor")
    @DependsOn(value = "endpointLogger")
    public Advisor endpointAdvisor() {

        AspectJExpressionPointcut cut = new AspectJExpressionPointcut();
       
        cut.setExpression(decodedStrings[6]);
        DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor(cut, endpointLoggingInterceptor());
        advisor.setOrder(1);
        return advisor;
    }

    @Bean(name = "transactionAdvisor")
    @DependsOn(value = "ltintercept")
    public Advisor transactionAdvisor(
        @Lazy PlatformTransactionManager transactionManager,
        @Lazy DataSource dataSource,
        @Lazy LicensingTransactionInterceptor licensingTransactionInterceptor
    ) {
        AspectJExpressionPointcut cut = new AspectJExpressionPointcut();
       
        cut.setExpression(decodedStrings[5]);
        DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor(cut, licensingTransactionInterceptor);
        advisor.setOrder(2);
        return advisor;
    }

    @Bean(name = "performanceAdvisor")
    @DependsOn(value = "dbPerformance")
    @Profile(value = {"performance"})
    public Advisor performanceAdvisor(@Lazy DataSource dataSource, @Lazy DbPerformanceInterceptor dbInterceptor) {
      
        AspectJExpressionPointcut cut = new AspectJExpressionPointcut();
        cut.setExpression(decodedStrings[9]);
        DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor(cut, dbInterceptor);
        advisor.setOrder(3);
        return advisor;
    }

    @Bean(name = "instanceBulkheadAdvisor")
    @DependsOn(value = "instanceBulkheadInterceptor")
    public Advisor instanceBulkheadAdvisor(@Lazy DataSource dataSource, @Lazy InstanceBulkheadInterceptor bulkheadInterceptor) {

        AspectJExpressionPointcut cut = new AspectJExpressionPointcut();
        cut.setExpression(decodedStrings[1]);
        return new DefaultPointcutAdvisor(cut, bulkheadInterceptor);
        
    }

    @Bean(name = "unsupportedVerbFilter")
    public Filter unsupportedVerbFilter() {
        return new UnsupportedVerbFilter();
    }

    @Bean(name = "syncStats")
    @Profile("!sync-disabled")
    public SyncStatistics syncStatistics() {
        return new SyncStatistics();
    }


    @Bean(name = "osMetrics")
    @Profile({"performance"})
    public MeterBinder osPublicMetrics() {
        return new OsMetricsBinder();
    }

    @Bean(name = "events")
    public ServerEvents events() {
        return new ServerEventsBean();
    }

    @Bean(name="requestMappingBuilder")
    public GlsRequestMappingBuilder requestMappingBuilder() {
        return new com.tellenix.glservice.entities.GlsRequestMappingBuilderImpl();
    }

    @Bean(name="configurationWhitelistSource")
    @Profile("!aws")
    public com.tellenix.glservice.interfaces.configuration.WhitelistSource configurationWhitelistSource() {
        return new ConfigurationWhitelistSource();
    }


    @Bean(name="environmentWhitelistSource")
    @Profile("aws")
    public com.tellenix.glservice.interfaces.configuration.WhitelistSource environmentWhitelistSource() {
         return new EnvironmentWhitelistSource();
    }


    @Bean(name="rulesBuilder")
    public GlsRulesBuilder rulesBuilder() {
        return new com.tellenix.glservice.entities.GlsRulesBuilderImpl();
    }


    @Bean(name="clientActivity")
    public com.tellenix.glservice.interfaces.ClientActivity clientActivity() {
        return new ClientActivityBean();
    }

    @Bean(name="rulesCache")
    public com.tellenix.glservice.interfaces.GlsRulesCache rulesCache() {
        return new RulesCache();
    }


    @Bean(name="partitionListener")
    public com.tellenix.glservice.interfaces.PartitionListener partitionListener() {
        return new PartitionListenerBean();
    }

    @Bean(name="reqparamhelper")
    public com.tellenix.glservice.licensing.ProcessFeatureRequestParameterHelper requestParameterHelper() {
        return new ProcessFeatureRequestParameterHelperImpl();
    }

    @Bean(name="licReqProcSvc")
    public com.tellenix.glservice.licensing.LicenseRequestProcessingService licenseRequestProcessingService() {
        return new LicenseRequestProcessingServiceImpl();
    }


    @Bean(name="licReqProcServiceOld")
    public LicenseRequestProcessingServiceOldStyle licenseRequestProcessingServiceOldStyle() {
        return new LicenseRequestProcessingServiceOldStyle();
    }


    @Bean(name="eventManager")
    public EventManager eventManager() {
        return new EventManager();
    }
    

    @Bean(name = "llsLocksMap")
    @Profile("lls")
    public LocksMap llsLocksMap() {
        return new LlsLocksMap();
    }
    

    @Bean(name = "clsLocksmap")
    @Profile({"!lls"})
    public LocksMap locksMap() {
        return new ClsLocksMap();
    }
    

    @Bean(name = "timerAscpect")
    public ExecutionTimeAspect getTimerAspect() {
        return new ExecutionTimeAspect();
    }


    @Bean(name="inflightCounterGauge")
    public AtomicInteger inflightCounterGauge(MeterRegistry registry) {
        return registry.gauge(decodedStrings[4], new AtomicInteger(0));        
    }


    // ---------------- Metrics ----------------
    @Bean(name = "metricsUtil")
    public MetricsUtil metricsUtil(MeterRegistry registry) {
        return new MetricsUtil(registry);
    }

    @Bean(name = "dberror")
    public DbErrorService dbErrorService() {
        return new DBErrorServiceBean();
    }

    @Bean(name = "clock")
    public Clock getClock() {
        return Clock.systemDefaultZone();
    }

    @Bean(name="captx")
    public com.tellenix.glservice.licensing.CapRequestTransactional capRequestTransactionalBean() {
        return new CapRequestTransactionalBean();
    }

    @Bean(name = "reservationProcessingService")
    public com.tellenix.glservice.interfaces.ReservationProcessingService reservationProcessingService() {
        return new ReservationProcessingServiceBean();
    }

    private static final String resourceKeyOne;
    private static final String resourceKeyTwo;
    private static final String resourceKeyThree;
    private static final String resourceKeyFour;
    private static final String[] decodedStrings;
    static {
        String[] array = new String[10];
        int count = 0;
        String decodedString = "\u0019T\u000f\u001fjPq8^\u0003\u001cv\u001e><\u001b\u0016\u001a`\u001e=3X\u0007\u001cf[q)^\u0010\u0004`LkzH\u0001\u001a`Z$6R\u000c\u0015)\u001e=3X\u0007\u001cvW?=\u0017B\u0001|P2v\u001b\u0012\u0017wM8)O\u0007\u001cf[}zV\u0007\u0006wW2)\u0017B\u001ejY63U\u0005RdP5z^\u0014\u0017kJ\"S?C\u0007\u0011pJ85UJX%]>7\u0015\u0016\u0017iR44R\u001a\\bR\"?I\u0014\u001bf[\u007f6R\u0001\u0017kM84\\L>l]44H\u0007 `O$?H\u0016\"wQ2?H\u0011\u001bkY\u0002?I\u0014\u001bf[\u007fp\u0013L\\,\u0017\u0014=W\u00117wL\u007f3U\u0016\u0017wP06~\u0010\u0000jL-9T\u000f\\q[=6^\u000c\u001b}\u001066H\u0007\u0000sW2?\u0015\u0010\u0017vQ$(X\u0007\u0001+y=)i\u0007\u0001jK#9^\u0011\u0015=W\u0011\\w[ /^\u0011\u0006v\u001084]\u000e\u001bbV%;\u001aZ\u000c\u001cjJ0.R\r\u001c-]>7\u0015\u0016\u0017iR44R\u001a\\bR\"?I\u0014\u001bf[\u007f>YL>l]44H\u000b\u001cbj#;U\u0011\u0013fJ85UK"; // encoded string
        int encodedLength = "\u0019T\u000f\u001fjPq8^\u0003\u001cv\u001e><\u001b\u0016\u001a`\u001e=3X\u0007\u001cf[q)^\u0010\u0004`LkzH\u0001\u001a`Z$6R\u000c\u0015)\u001e=3X\u0007\u001cvW?=\u0017B\u0001|P2v\u001b\u0012\u0017wM8)O\u0007\u001cf[}zV\u0007\u0006wW2)\u0017B\u001ejY63U\u0005RdP5z^\u0014\u0017kJ\"S?C\u0007\u0011pJ85UJX%]>7\u0015\u0016\u0017iR44R\u001a\\bR\"?I\u0014\u001bf[\u007f6R\u0001\u0017kM84\\L>l]44H\u0007 `O$?H\u0016\"wQ2?H\u0011\u001bkY\u0002?I\u0014\u001bf[\u007fp\u0013L\\,\u0017\u0014=W\u00117wL\u007f3U\u0016\u0017wP06~\u0010\u0000jL-9T\u000f\\q[=6^\u000c\u001b}\u001066H\u0007\u0000sW2?\u0015\u0010\u0017vQ$(X\u0007\u0001+y=)i\u0007\u0001jK#9^\u0011\u0015=W\u0011\\w[ /^\u0011\u0006v\u001084]\u000e\u001bbV%;\u001aZ\u000c\u001cjJ0.R\r\u001c-]>7\u0015\u0016\u0017iR44R\u001a\\bR\"?I\u0014\u001bf[\u007f>YL>l]44H\u000b\u001cbj#;U\u0011\u0013fJ85UK".length();
        char chunkLength = 'i';
        int position = -1;
        int key = 106;
        boolean secondString = false;
        // each chunk is length-prefixed; characters are XORed with the key and a 7-entry mask
        while (true) {
            position++;
            String currentSubstring = decodedString.substring(position, position + chunkLength);
            char[] charArray = currentSubstring.toCharArray();
            for (int index = 0; index < charArray.length; index++) {
                int enhancedKey = index % 7;
                char c = enhancedKey < 4 ? (enhancedKey < 2 ? (enhancedKey == 0 ? '0' : 'Q')
                        : enhancedKey == 2 ? '\b' : 24) : (enhancedKey < 5 ? 'o' : (enhancedKey == 5 ? 'T' : ';'));
                charArray[index] = (char) (charArray[index] ^ (key ^ c));
            }
            array[count++] = new String(charArray).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = decodedString.charAt(position);
                continue;
            }
            if (secondString) {
                break;
            }
            secondString = true;
            decodedString = "h\u0014PF'\u001dob\u0002\u001d\u000fr\ni`BA@>\u0005cc\u0005M\u000b5\u0005uh\u001eCL1\u000c(h\u0002QU=\u0000hy\u001f\u001b\u000bxG,%B\u001b\u000c{\u0015j\u0000F` \u001b(~\u0009GS7\u001bHb\u0018g@3\r\u007f\u0012j\u0000F` \u001b(~\u0009GS;\ncO\u0019F\\Hh\u0014PF'\u001dob\u0002\u001d\u000fr\ni`BA@>\u0005cc\u0005M\u000b5\u0005uh\u001eCL1\u000c(d\u0002A@ \u000fgn\u0009F\u000b6\u000buh\u001eCL1\u000c(I\u000ef@ \u001fon\u0009\u001b\u000fzG($E";
            encodedLength = "h\u0014PF'\u001dob\u0002\u001d\u000fr\ni`BA@>\u0005cc\u0005M\u000b5\u0005uh\u001eCL1\u000c(h\u0002QU=\u0000hy\u001f\u001b\u000bxG,%B\u001b\u000c{\u0015j\u0000F` \u001b(~\u0009GS7\u001bHb\u0018g@3\r\u007f\u0012j\u0000F` \u001b(~\u0009GS;\ncO\u0019F\\Hh\u0014PF'\u001dob\u0002\u001d\u000fr\ni`BA@>\u0005cc\u0005M\u000b5\u0005uh\u001eCL1\u000c(d\u0002A@ \u000fgn\u0009F\u000b6\u000buh\u001eCL1\u000c(I\u000ef@ \u001fon\u0009\u001b\u000fzG($E".length();
            chunkLength = '6';
            position = -1;
            key = 61;
        }
        decodedStrings = array;
        String[] ids = decodedStrings;
        resourceKeyTwo = ids[2];
        resourceKeyThree = ids[8];
        resourceKeyFour = ids[0];
        resourceKeyOne = ids[7];
    }
}
