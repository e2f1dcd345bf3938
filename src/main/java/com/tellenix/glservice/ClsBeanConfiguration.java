package com.tellenix.glservice;

import com.tellenix.glservice.backup.DatabaseBackupTask;
import com.tellenix.glservice.backup.NullDatabaseBackupTaskImplementation;
import com.tellenix.glservice.bs.GlsConfigCacheImpl;
import com.tellenix.glservice.configuration.DatacenterConfiguration;
import com.tellenix.glservice.configuration.DatacenterConfigurationImpl;
import com.tellenix.glservice.configuration.DatacenterServerInstanceHostId;
import com.tellenix.glservice.configuration.DatacenterServerVmInfoImpl;
import com.tellenix.glservice.dbservice.DatacenterPersistedConfiguration;
import com.tellenix.glservice.dbservice.FrontEndDbServiceImpl;
import com.tellenix.glservice.dbservice.MssqlInstanceMutex;
import com.tellenix.glservice.endpoints.BackOfficeResponseTransactions;
import com.tellenix.glservice.endpoints.BackOfficeResponseTransactionsBean;
import com.tellenix.glservice.interceptors.ConnectionCloseSimulator;
import com.tellenix.glservice.interceptors.TomcatJdbcIsolationInterceptor;
import com.tellenix.glservice.interfaces.BindingDC;
import com.tellenix.glservice.interfaces.configuration.ServerInstanceHostId;
import com.tellenix.glservice.interfaces.dbservice.FrontEndDbService;
import com.tellenix.glservice.interfaces.dbservice.InstanceMutex;
import com.tellenix.glservice.interfaces.dbservice.PersistedConfiguration;
import com.tellenix.glservice.interfaces.licensing.LicensingReservationLocking;
import com.tellenix.glservice.interfaces.licensing.ResponseFilter;
import com.tellenix.glservice.interfaces.persistence.DbParameters;
import com.tellenix.glservice.interfaces.persistence.GlsConfigCache;
import com.tellenix.glservice.interfaces.sync.SyncThrottle;
import com.tellenix.glservice.licensing.NullResponseFilter;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.outgoing.LicensingReservationLockingBean;
import com.tellenix.glservice.security.SecurityEnableChecks;
import com.tellenix.glservice.security.SecurityEnableChecksImpl;
import com.tellenix.glservice.servervminfo.ServerVmInfo;
import com.tellenix.glservice.sync.DataCenterSyncThrottle;
import com.tellenix.glservice.sync.SyncServerInstanceSearch;
import com.tellenix.glservice.sync.SyncServerInstanceSearchDataCenter;
import com.tellenix.glservice.types.ConnectionType;
import com.tellenix.glservice.types.FaultToggle;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.UnavailableException;
import javax.sql.DataSource;

import liquibase.exception.LiquibaseException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableMBeanExport;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Profile;
import org.springframework.core.env.Environment;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.datasource.lookup.JndiDataSourceLookup;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.web.servlet.view.BeanNameViewResolver;
import org.springframework.ws.config.annotation.WsConfigurerAdapter;
import org.springframework.ws.server.EndpointInterceptor;
import org.springframework.ws.server.endpoint.interceptor.PayloadLoggingInterceptor;

@Configuration
@EnableJpaRepositories(basePackages = {"com.tellenix.glservice.repositories"})
@ComponentScan(basePackages = {"com.tellenix.glservice.webservices", "com.tellenix.glservice.wsactions", "com.tellenix.glservice.endpoints"})
@EnableTransactionManagement
@EnableScheduling
@EnableMBeanExport
@Import({WebServiceConfiguration.class
            , ClsFatBeanConfiguration.class
            , RestCommonConfiguration.class
            ,SecurityBeanConfiguration.class})
public class ClsBeanConfiguration extends WsConfigurerAdapter {

    private static FormatLogger logger;

    private static final String auxiliaryText;

    @Autowired
    private Environment env;

    private static final String[] strings;

    @Profile("clswar")
    @Bean(name = "dataSource", destroyMethod = "")
    @Autowired
    public DataSource dataSource() throws UnavailableException {
        JndiDataSourceLookup dataSourceLookup = new JndiDataSourceLookup();
        dataSourceLookup.setResourceRef(true);
        DataSource dataSource = dataSourceLookup.getDataSource(strings[3]);

        try {
            ConnectionChecker.check(dataSource, ConnectionType.fromEnvironment(env));
            return dataSource;
        } catch (IllegalStateException | SQLException | LiquibaseException e) {
            logger.error(strings[0], e);
            throw new UnavailableException(strings[2] + e.getLocalizedMessage());
        }
    }

    @Profile("clswar")
    @Bean(name = "dbparams")
    public DbParameters clsDbParameters(DataSource datasource) throws SQLException {
        try (Connection connection = datasource.getConnection()){
            DbParameters dbParameters = DbParametersFactory.fromUrl(connection.getMetaData().getURL());
            
            if (!dbParameters.isPostgres()){
                TomcatJdbcIsolationInterceptor.attach(datasource, dbParameters);

            }

            if (FaultToggle.SIMULATE_CONNECTION_CLOSED.isEnabled()) {
                ConnectionCloseSimulator.attach(datasource);
            }

            return dbParameters;
        }
    }

    //Can be used to inject an interceptor into the SOAP request / response pipeline 
    @Override
    public void addInterceptors(List<EndpointInterceptor> interceptors) {
        interceptors.add(new PayloadLoggingInterceptor());
    }

    @Bean(name = "viewResolver")
    public static BeanNameViewResolver viewResolver() {
        return new BeanNameViewResolver();
    }

    @Bean(name = "bindingdc")
    public BindingDC bindingdc() {
        return new BindingDCImpl();
    }

    @Bean(name = "reslock")
    public LicensingReservationLocking reslock() {
        return new LicensingReservationLockingBean();
    }

    @Bean(name = "anchormgr")
    public RequestAnchorDC anchormgr() {
        return new RequestAnchorDCImpl();
    }

    @Bean(name = "configcache")
    public GlsConfigCache configcache() {
        return new GlsConfigCacheImpl();
    }

    @Bean(name = "dconfig")
    public DatacenterConfiguration dconfig() {
        return new DatacenterConfigurationImpl();
    }

    @Bean(name = "dinstancehostid")
    public ServerInstanceHostId dinstancehostid() {
        return new DatacenterServerInstanceHostId();
    }

    @Bean(name = "dvminfo")
    public ServerVmInfo dvminfo() {
        return new DatacenterServerVmInfoImpl();
    }

    @Bean(name = "PersistedConfiguration")
    public PersistedConfiguration persistedConfiguration() {
        return new DatacenterPersistedConfiguration();
    }

    @Bean(name = "syncServerCls")
    @Profile("!sync-disabled")
    public SyncServerInstanceSearch syncServerCls() {
        return new SyncServerInstanceSearchDataCenter();     
    }

    @Bean(name = "syncThrottle")
    public SyncThrottle syncThrottle() {
        return new DataCenterSyncThrottle();
    }

    @Bean(name = "nullresp")
    public ResponseFilter nullresp() {
        return new NullResponseFilter();
    }

    @Bean(name = "securityEnableChecks")
    public SecurityEnableChecks securityEnableChecks(){
        return new SecurityEnableChecksImpl();
    }

    @Bean(name = "backupTask")
    public DatabaseBackupTask backupTask(){
        return new NullDatabaseBackupTaskImplementation();
    }

    @Bean(name = "boTransactions")
    public BackOfficeResponseTransactions boTransactions() {
        return new BackOfficeResponseTransactionsBean();
    }

    @Bean(name = "FrontEndDbService")
    public FrontEndDbService frontEndDbService() {
        return new FrontEndDbServiceImpl();
    }

    @Bean(name = "instance_mutex")
    public InstanceMutex mssqlInstanceMutex() {
        return new MssqlInstanceMutex();
    }

    // Decodes the string table from two encoded blocks; each chunk is prefixed by its length and XOR-masked.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "'P\u0006,Ur\u0006S\\\u0002xw\\4\u0000]CowP;\u001cLCns\u001e \u0000]\u0007\"";
        int encodedLength = "'P\u0006,Ur\u0006S\\\u0002xw\\4\u0000]CowP;\u001cLCns\u001e \u0000]\u0007\"".length();
        char chunkLength = ' ';
        int pos = -1;
        int key = 6;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 117;
                        break;
                    case 1:
                        mask = 62;
                        break;
                    case 2:
                        mask = 101;
                        break;
                    case 3:
                        mask = 10;
                        break;
                    case 4:
                        mask = 16;
                        break;
                    case 5:
                        mask = 56;
                        break;
                    default:
                        mask = 83;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "X<d\u0011\u001avQr3n\n\u001d3\u001dh5y\u0012\u001b$\u0007;\u0003D%.z\u001dI\u0015X0^7S\u007fpx\u001d\u00105\u001dy5j\n\r!O8nD=\u001an;4j\u0010\u001f4\\h5+\r\rvHu1}\u0005\u0017:\\y<n^^\u0008q4i\u0007Q1Qh";
            encodedLength = "X<d\u0011\u001avQr3n\n\u001d3\u001dh5y\u0012\u001b$\u0007;\u0003D%.z\u001dI\u0015X0^7S\u007fpx\u001d\u00105\u001dy5j\n\r!O8nD=\u001an;4j\u0010\u001f4\\h5+\r\rvHu1}\u0005\u0017:\\y<n^^\u0008q4i\u0007Q1Qh".length();
            chunkLength = '/';
            pos = -1;
            key = 110;
            secondPart = true;
        }
        strings = decoded;
        auxiliaryText = strings[1];
        logger = FormatLogger.getLogger(ClsBeanConfiguration.class);
    }

}
