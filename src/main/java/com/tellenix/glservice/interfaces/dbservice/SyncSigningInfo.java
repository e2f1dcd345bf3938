package com.tellenix.glservice.interfaces.dbservice;

import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory.SignatureType;

/**
 * The keys a server instance signs its sync messages with.
 */
public interface SyncSigningInfo {

    /**
     * This gives the signer for the signature type; the alias and password name its key.
     */
    Signer getSigner(SignatureType type);

    String getKeyAlias();

    String getKeyPassword();
}
