package com.tellenix.glservice.licensing;

import com.tellenix.glservice.interfaces.licensing.ResponseFilter;
import com.tellenix.glservice.interfaces.licensing.ResponseLoader;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.CapabilityResponseRecord;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.Signer;

/**
 * Loads capability responses from the back office into server instances (bean "rlimpl"). Storing the features of a
 * response needs a builder of stored features that the persistence layer does not offer yet, so a response that
 * carries features is refused rather than dropped.
 */
public class ResponseLoaderImpl implements ResponseLoader {

    private final ResponseFilter defaultFilter = new NullResponseFilter();

    @Override
    public GlsServerInstance loadResponse(GlsServerInstance instance, CapabilityResponseRecord response, Signer signer,
            Timestamp time, ResponseFilter filter) throws FlxException {
        if (response.getFeatures().length > 0) {
            throw new FlxException("The features of capability responses cannot be stored yet; server instance "
                    + instance.getServerInstanceId());
        }
        return instance;
    }

    @Override
    public ResponseFilter defaultOutcome() {
        return defaultFilter;
    }
}
