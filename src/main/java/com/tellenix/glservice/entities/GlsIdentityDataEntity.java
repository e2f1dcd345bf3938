package com.tellenix.glservice.entities;

import com.tellenix.glservice.interfaces.persistence.GlsIdentityData;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * The publisher identity a server instance serves for: names, checkout script, the identity file (the
 * client-server identity the instance signs and checks messages with) and the key alias and password of its
 * sync signatures.
 */
@Entity
@Table(name = "gls_identity")
public class GlsIdentityDataEntity implements GlsIdentityData {

    /**
     * Generated by the database on insert; null until then.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "publisher_name")
    private String publisherName;

    @Column(name = "identity_name")
    private String identityName;

    /**
     * A Lob, so the script is not held to an ordinary column length.
     */
    @Lob
    @Column(name = "checkout_script")
    private String checkoutScript;

    /**
     * Raw bytes of the identity file; may be null when the identity has none.
     */
    @Lob
    @Column(name = "identity_data")
    private byte[] identityData;

    @Column(name = "key_alias")
    private String keyAlias;

    /**
     * Read together with keyAlias to reach the key that signs syncs.
     */
    @Column(name = "key_password")
    private String keyPassword;

    @Override
    public String getPublisherName() {
        return publisherName;
    }

    @Override
    public String getIdentityName() {
        return identityName;
    }

    @Override
    public String getCheckoutScript() {
        return checkoutScript;
    }

    /** @return the identity file (a PublisherIdentityRecord), or null */
    public byte[] getIdentityData() {
        return identityData;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public String getKeyPassword() {
        return keyPassword;
    }
}
