package com.tellenix.glservice.entities;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A configuration value of a configuration set: a server instance, an enterprise or a tenant named by its id,
 * or {@link #SERVER_WIDE} for the value that applies where a set has none.
 */
@Entity
@Table(name = "gls_config")
public class GlsConfigEntity {

    /** The id of the server wide configuration set. */
    public static final String SERVER_WIDE = "*";

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * The id of an instance, enterprise or tenant, or SERVER_WIDE.
     */
    @Column(name = "config_set", nullable = false)
    private String configSet;

    /**
     * One key may occur in several sets.
     */
    @Column(name = "config_key", nullable = false)
    private String configKey;

    /**
     * May be null.
     */
    @Column(name = "config_value")
    private String configValue;

    public String getConfigValue() {
        return configValue;
    }
}
