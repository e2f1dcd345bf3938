package com.tellenix.glservice.interfaces.persistence;

/**
 * The publisher identity of a server instance.
 */
public interface GlsIdentityData {

    /**
     * The publisher name and the identity name are distinct fields of the identity.
     */
    String getPublisherName();

    String getIdentityName();

    /** @return the text of the identity's checkout script, or null if it has none */
    String getCheckoutScript();
}
