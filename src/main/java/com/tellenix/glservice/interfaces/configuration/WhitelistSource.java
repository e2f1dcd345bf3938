package com.tellenix.glservice.interfaces.configuration;

import java.util.List;

/**
 * Source of the whitelist of the server.
 */
public interface WhitelistSource {
    /** the setting that holds the whitelist: addresses separated by commas or white space */
    String WHITELIST_KEY = "security.ip.whitelist";

    /**
     * @return the addresses of the whitelist, empty if none is set
     */
    List<String> getWhitelist();
}
