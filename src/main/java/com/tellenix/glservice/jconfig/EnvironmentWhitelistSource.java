/*
 * Reads the Spring Environment property named WHITELIST_KEY on each call and splits it into
 * entries.
 */
package com.tellenix.glservice.jconfig;

import com.tellenix.glservice.interfaces.configuration.WhitelistSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;

/**
 * The whitelist from the environment the server runs in, e.g. the variable {@code SECURITY_IP_WHITELIST} (bean
 * "environmentWhitelistSource", profile "aws").
 */
public class EnvironmentWhitelistSource implements WhitelistSource {

    private Environment environment;

    @Autowired
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    @Override
    public List<String> getWhitelist() {
        return split(environment.getProperty(WHITELIST_KEY));
    }

    /**
     * Also used by ConfigurationWhitelistSource; null or blank input gives an empty list.
     */
    static List<String> split(String whitelist) {
        if (whitelist == null || whitelist.isBlank()) {
            return Collections.emptyList();
        }
        // Trimming first keeps leading whitespace from producing an empty first entry; any run of
        // commas and whitespace separates entries, so " a, b  c" gives [a, b, c] in a fixed-size
        // list.
        return Arrays.asList(whitelist.trim().split("[,\\s]+"));
    }
}
