/*
 * JPA entity that links a server instance and the host id a request came with to the latest client
 * seen for that pair. The builder creates it through the package-private constructor. After that,
 * only the latest client can be read or replaced.
 */
package com.tellenix.glservice.entities;

import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsRequestMapping;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Maps the host id a client requested with, per server instance, to the latest client of that host id.
 */
@Entity
@Table(name = "gls_request_mapping")
public class GlsRequestMappingEntity implements GlsRequestMapping {

    /**
     * Null until the database assigns the identity value on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Required: a mapping always belongs to one server instance.
     */
    @ManyToOne
    @JoinColumn(name = "instance_id", nullable = false)
    private GlsServerInstanceEntity instance;

    /**
     * Renames the embedded columns to request_hostid_type and request_hostid_value in place of the
     * embeddable's default hostid_type and hostid_value.
     */
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "hostidType", column = @Column(name = "request_hostid_type")),
            @AttributeOverride(name = "hostidValue", column = @Column(name = "request_hostid_value"))})
    private GlsHostidEntity requestHostid;

    /**
     * This join column is nullable, so a mapping can be saved without a client.
     */
    @ManyToOne
    @JoinColumn(name = "latest_client_id")
    private GlsClientEntity latestClient;

    /**
     * The no-argument constructor JPA uses when it loads a row.
     */
    public GlsRequestMappingEntity() {
    }

    /**
     * Package-private, so code outside this package creates mappings through
     * GlsRequestMappingBuilderImpl.
     */
    GlsRequestMappingEntity(GlsServerInstanceEntity instance, GlsHostidEntity requestHostid,
            GlsClientEntity latestClient) {
        this.instance = instance;
        this.requestHostid = requestHostid;
        this.latestClient = latestClient;
    }

    @Override
    public GlsClient getLatestClient() {
        return latestClient;
    }

    @Override
    public void setLatestClient(GlsClient client) {
        // Passing null clears the link; a client that is not a GlsClientEntity throws
        // ClassCastException.
        latestClient = (GlsClientEntity) client;
    }
}
