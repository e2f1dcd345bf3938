package com.tellenix.glservice.interfaces.licensing;

import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.CapabilityResponseRecord;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.Signer;

/**
 * Loads a capability response from the back office into a server instance.
 */
public interface ResponseLoader {

    /**
     * @param instance the server instance
     * @param response the verified response
     * @param signer the back office signer
     * @param time the time of loading
     * @param filter the filter applied to the response's content
     * @return the updated server instance
     */
    GlsServerInstance loadResponse(GlsServerInstance instance, CapabilityResponseRecord response, Signer signer,
            Timestamp time, ResponseFilter filter) throws FlxException;

    /** @return the filter used when the caller has no other */
    ResponseFilter defaultOutcome();
}
