package com.tellenix.glservice;

import com.tellenix.glservice.interceptors.TomcatJdbcIsolationInterceptor;
import com.tellenix.glservice.interceptors.ConnectionCloseSimulator;
import com.tellenix.glservice.interfaces.persistence.DbParameters;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.persistence.MetricsPoolValidator;
import com.tellenix.glservice.types.FaultToggle;
import com.tellenix.glservice.types.ConnectionType;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;

import javax.sql.DataSource;

import liquibase.exception.LiquibaseException;

import org.apache.tomcat.jdbc.pool.jmx.ConnectionPool;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.context.annotation.PropertySource;

@Profile("clsfat")
@Configuration
@PropertySource("classpath:application-clsfat.properties")
public class ClsFatBeanConfiguration {

    private static FormatLogger logger;

    @Autowired
    private ClsDatabaseConfiguration dbConfiguration;

    @Autowired
    private MetricsUtil metricsUtil;

    @Bean(name = "dbparams")
    public DbParameters clsDbParameters() {
            return DbParametersFactory.fromUrl(dbConfiguration.getUrl());
    }
	    
	private void logRegisteredDrivers() {
		int[] keyState = ClsDatabaseConfiguration.getKeyState();
		for (Enumeration enumeration = DriverManager.getDrivers(); enumeration
				.hasMoreElements();) {
			Driver driver = (Driver) enumeration.nextElement();
			try {
				if (driver.acceptsURL(dbConfiguration.getUrl()))
					logger.fmtInfo(decodedStrings[0], new Object[] {
							dbConfiguration.getDriverClass(),
							driver.getMajorVersion(), driver.getMinorVersion() });
			} catch (SQLException e) {
				// a driver that cannot check the URL is skipped
			}
			if (keyState == null)
				break;
		}
	}
    @Bean(name = "dataSource", destroyMethod = "")
    public DataSource standaloneDataSource(DbParameters dbParams) {
    	int[] keys = ClsDatabaseConfiguration.getKeyState();
    	DataSource dataSource = DataSourceBuilder.create()
					.type(org.apache.tomcat.jdbc.pool.DataSource.class)
					.url(dbConfiguration.getUrl())
					.driverClassName(dbConfiguration.getDriverClassName())
					.username(dbConfiguration.getUsername())
					.password(dbConfiguration.getPassword())
					.build();
    	try {
				if (!ConnectionChecker.canConnect(dataSource, dbConfiguration.getUrl()))
					logger.error(decodedStrings[1]);
	    } catch (SQLException e) {
				throw wrapException(e);
		}
		logRegisteredDrivers();
		org.apache.tomcat.jdbc.pool.DataSource tomcatPool = (org.apache.tomcat.jdbc.pool.DataSource) dataSource;
		try {
			tomcatPool.setDefaultTransactionIsolation(dbParams
					.getDefaultTransactionIsolation());
			if (dbParams.usesAbandonedTimer()) {
				tomcatPool.setJdbcInterceptors(decodedStrings[3]);
				tomcatPool.setRemoveAbandoned(true);
				tomcatPool.setRemoveAbandonedTimeout(240);
				if (keys == null) {
					SortedSchemasCustomiser.setState(SortedSchemasCustomiser
							.getState() + 1);
					tomcatPool.setJdbcInterceptors(decodedStrings[2]);
					tomcatPool.setRemoveAbandoned(false);
					tomcatPool.setRemoveAbandonedTimeout(0);
				}
			} else {
				tomcatPool.setJdbcInterceptors(decodedStrings[2]);
				tomcatPool.setRemoveAbandoned(false);
				tomcatPool.setRemoveAbandonedTimeout(0);
			}
			tomcatPool.setValidationInterval(5000L);
			tomcatPool.setTimeBetweenEvictionRunsMillis(5000);
			tomcatPool.setDefaultAutoCommit(true);
			tomcatPool.setInitialSize(1);
			tomcatPool.setMaxActive(100);
			tomcatPool.setMaxIdle(10);
			tomcatPool.setMaxWait(15000);
			tomcatPool.setMinIdle(0);
			tomcatPool.setMinEvictableIdleTimeMillis(30000);
			tomcatPool.setValidationQuery(null);
			tomcatPool
					.setValidator(new MetricsPoolValidator(this.metricsUtil));
			tomcatPool.setTestOnBorrow(true);
			tomcatPool.setTestOnReturn(true);
			tomcatPool.setTestWhileIdle(true);
			tomcatPool.setRollbackOnReturn(true);
			tomcatPool.setJmxEnabled(true);
		} catch (SQLException e) {
			throw wrapException(e);
		}
		try {
					ConnectionChecker.updateSchema(dataSource, ConnectionType.CLS);
		} catch (SQLException  | LiquibaseException  e) {
			logger.error(decodedStrings[4], e);
			throw new IllegalStateException(decodedStrings[5], e);		
		}
		try {
			if (FaultToggle.SIMULATE_CONNECTION_CLOSED.isEnabled())
					ConnectionCloseSimulator.install(tomcatPool);
		} catch (SQLException e) {
			throw wrapException(e);
		}
		TomcatJdbcIsolationInterceptor.attach(dataSource, dbParams);
		return dataSource;
    }

    @Bean
    public ConnectionPool jmxPool(DataSource dataSource) throws SQLException {
        org.apache.tomcat.jdbc.pool.DataSource pool = ((org.apache.tomcat.jdbc.pool.DataSource) dataSource);
        return pool.createPool().getJmxPool();
    }
    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException wrapException(Throwable e) throws T {
    	    throw (T) e;
    }
    private static final String[] decodedStrings;
	// Decodes the string table; the strings are stored in two blocks, each with its own key.
	static {
		String[] strings = new String[6];
		int intIndex = 0;
		String encodedString = "zd_S#jfYVxb#u$M\u000c=ff|gYOs0x?i\u001e[/m-";
		int strLen = encodedString.length();
		char[] chars;
		char charFragment = (char) 33;
		int key = 51;
		boolean lastBlock = false;
		int ptr = -1;
		while (true) {
			ptr++;
			strings[intIndex++] = decode(
					(chars = (encodedString.substring(ptr, ptr + charFragment))
									.toCharArray()),
					key, chars.length);
			if ((ptr += charFragment) < strLen) {
				charFragment = encodedString.charAt(ptr);
				continue;
			}
			if (lastBlock)
				break;
			lastBlock = true;
			encodedString = "[nF^N@Hz/QPBO^|{[PB\u0001Rl/\\PX\u0001M~c[[rp}U\u0011MQZ|gW\u0011XNV|nF\u0011FEY|!BPCM\u0015vaFZ^B^o{]M\u0002bTqaW\\XHTq\\F^XD\u0000p}U\u0011MQZ|gW\u0011XNV|nF\u0011FEY|!BPCM\u0015vaFZ^B^o{]M\u0002rO~{WRIOOYf\\^@HAz}\u00aep}U\u0011MQZ|gW\u0011XNV|nF\u0011FEY|!BPCM\u0015vaFZ^B^o{]M\u0002bTqaW\\XHTq\\F^XD\u0000p}U\u0011MQZ|gW\u0011XNV|nF\u0011FEY|!BPCM\u0015vaFZ^B^o{]M\u0002rO~{WRIOOYf\\^@HAz}\u0009P^F\u0015~\u007fS\\DD\u0015k`_\\MU\u0015ukP\\\u0002QTpc\u001cVBU^mlWOXNI1]WLIUz}n\\[CO^{[[RIS5KgW\u001fH@O~mSLI\u0001H|gWRM\u0001Xpz^[\u000cOTk/PZ\u000cHUl{SS@D_?`@\u001fYQ_~{W[\u001d[nF^N@Hz/A\\DDV~/GOH@Oz/T^EM^{";
			strLen = encodedString.length();
			charFragment = (char) 32;
			key = 28;
			ptr = -1;
		}
		decodedStrings = strings;
		logger = FormatLogger.getLogger(ClsFatBeanConfiguration.class);
	}

	private static String decode(char[] txtChars, int key, int length) {
		int i;
		for (i = 0; i < length; i++) {
			txtChars[i] ^= (char) (key ^ (i % 7 == 0 ? 3
					: i % 7 == 1 ? 19 : i % 7 == 2 ? 46
							: i % 7 == 3 ? 35 : i % 7 == 4 ? 48
									: i % 7 == 5 ? 61 : 39));
		}
		return new String(txtChars).intern();
	}
}
