package com.tellenix.glservice;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.tellenix.glservice.interfaces.persistence.DbParameters;

import java.sql.SQLException;
import java.util.Properties;

import javax.persistence.SharedCacheMode;
import javax.sql.DataSource;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.jpa.JpaDialect;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.EclipseLinkJpaDialect;
import org.springframework.orm.jpa.vendor.EclipseLinkJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;

@Configuration
public class ClsTransactionConfiguration {

    @Autowired
    private DataSource dataSource;

    @Autowired
    private DbParameters clsDatabaseParameters;

    @Bean(name = "entityManagerFactory")
    public LocalContainerEntityManagerFactoryBean entityManagerFactory(@Autowired JpaDialect jpaDialect) throws SQLException {
        LocalContainerEntityManagerFactoryBean em = new LocalContainerEntityManagerFactoryBean();
        em.setPersistenceUnitName(decodedStrings[10]);
        em.setDataSource(dataSource);

        Properties properties = new Properties();
        properties.setProperty(decodedStrings[7], decodedStrings[6]);
        properties.setProperty(decodedStrings[0], decodedStrings[5]);
        properties.setProperty(decodedStrings[8], decodedStrings[17]);
        properties.setProperty(decodedStrings[11], decodedStrings[12]);
        properties.setProperty(decodedStrings[9], decodedStrings[2]);
        properties.setProperty(decodedStrings[15], decodedStrings[16]);
        properties.setProperty(decodedStrings[1], decodedStrings[4]);
        em.setJpaProperties(properties);

        boolean debugSQL = isSqlDebugEnabled();
        EclipseLinkJpaVendorAdapter vendorAdapter = new EclipseLinkJpaVendorAdapter();
        vendorAdapter.setShowSql(debugSQL);
        vendorAdapter.setGenerateDdl(false);
        if (debugSQL) {
            Logger logger = (Logger) LoggerFactory.getLogger(decodedStrings[14]);
            logger.setLevel(Level.ALL);
        }
        em.setJpaVendorAdapter(vendorAdapter);


        em.setSharedCacheMode(SharedCacheMode.ENABLE_SELECTIVE);
        em.setJpaDialect(jpaDialect);

        if (SortedSchemasCustomiser.computeStateCode() == 0) {
            ClsDatabaseConfiguration.setKeyState(new int[1]);
        }
        return em;
    }

    @Bean(name = "jpaDialect")
    public EclipseLinkJpaDialect jpaDialect(@Autowired MetricsUtil metricsUtil) {
        return new MetricsJpaDialect(metricsUtil);
    }

    @Bean(name = "transactionManager")
    public PlatformTransactionManager transactionManager(@Autowired LocalContainerEntityManagerFactoryBean em) throws SQLException {
        JpaTransactionManager txManager = new JpaTransactionManager();
        txManager.setEntityManagerFactory(em.getObject());
        return txManager;
    }

    protected final boolean isSqlDebugEnabled() {
        String enabled = System.getenv(decodedStrings[13]);
        return ((enabled != null) && (enabled.equalsIgnoreCase(decodedStrings[3])));
    }

    private static final String[] decodedStrings;
	// Decodes the string table; the strings are stored in two blocks, each with its own key.
	static {
		String[] strings = new String[18];
		int intIndex = 0;
		String encodedString = "NuQ^1-<G\u007fS\\o)<J`TY&\u001eNuQ^1-<G\u007fS\\o26LqTY&p)Jd\\Z$*<Ye\u0005MwQD$";
		int strLen = encodedString.length();
		char[] chars;
		char charFragment = (char) 19;
		int key = 81;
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
			encodedString = "=\u0006*0\u0005/\u00153&F\u0005/\u00153&F\u0004'\u001b10\u001a,\u00173<SO^%\u001d1>\rX_%Y80MYI(\u00006:M\u0019,\u00173<SO^%\u001d1>\rPT.\u00136;D\u0012W,\u0002:9 ,\u00173<SO^%\u001d1>\r_Z*\u001c:{PTZ;\u0011;{GY](\u00013!\u0009.\u0018,0QJR*\u0011\u001e,\u00173<SO^%\u001d1>\rV_+\u0017q7BHX!Y('JHR'\u0013\u0004\u00030\u001d\u0016\r\u000e8\u000c\ngyy\u001c3\u0000\u0006rp\u001b&\u00068{PLI \u001a83Q]V,\u00030'H\u0012T;\u0019q?S]#,\u00173<SO^%\u001d1>\rV_+\u0017q7BHX!Y('JHR'\u0013q&JF^\u0003xDo\u0007\u001e5\r\u001bjr|";
			strLen = encodedString.length();
			charFragment = (char) 4;
			key = 51;
			ptr = -1;
		}
		decodedStrings = strings;
	}

	private static String decode(char[] txtChars, int key, int length) {
		int i;
		for (i = 0; i < length; i++) {
			txtChars[i] ^= (char) (key ^ (i % 7 == 0 ? 122
					: i % 7 == 1 ? 71 : i % 7 == 2 ? 108
							: i % 7 == 3 ? 102 : i % 7 == 4 ? 16
									: i % 7 == 5 ? 15 : 8));
		}
		return new String(txtChars).intern();
	}

}
