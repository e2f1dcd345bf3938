/*
 * Reads the whitelist value from DbService's configuration under WHITELIST_KEY and splits it with
 * EnvironmentWhitelistSource.split, so both sources parse the value the same way.
 */
package com.tellenix.glservice.jconfig;

import com.tellenix.glservice.interfaces.configuration.WhitelistSource;
import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.logging.FormatLogger;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * The whitelist from the server's global configuration (bean "configurationWhitelistSource", profile "!aws").
 */
public class ConfigurationWhitelistSource implements WhitelistSource {
    private static final FormatLogger log = FormatLogger.getLogger(ConfigurationWhitelistSource.class);

    private DbService dbService;

    @Autowired
    public void setDbService(DbService dbService) {
        this.dbService = dbService;
    }

    @Override
    public List<String> getWhitelist() {
        try {
            return EnvironmentWhitelistSource.split(dbService.getConfigValue(String.class, null, WHITELIST_KEY));
        } catch (Exception e) {
            log.error("Cannot read " + WHITELIST_KEY, e);
            return Collections.emptyList();
        }
    }
}
