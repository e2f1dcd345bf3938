package com.tellenix.glservice.exceptions;

import com.tellenix.lm.FlxException;

/**
 * A licensing operation failed; the fault returned to a SOAP client.
 */
public class LicensingFault extends FlxException {

    private static final long serialVersionUID = 1L;

    public LicensingFault(String key, Object[] arguments) {
        super(key, arguments);
    }

    public LicensingFault(Throwable cause, String key, Object[] arguments) {
        // Keeps the underlying failure as the cause.
        super(cause, key, arguments);
    }
}
