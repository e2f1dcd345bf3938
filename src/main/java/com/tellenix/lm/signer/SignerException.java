package com.tellenix.lm.signer;

import com.tellenix.lm.FlxException;

/**
 * A signer could not be made, or could not sign: no signer of the identity's type, no key for
 * the wanted role, or a failure of the crypto provider.
 */
public class SignerException extends FlxException
{
    private static final long serialVersionUID = 1L;

    /**
     * The key and arguments go to FlxException unchanged; the second form also keeps the cause.
     */
    public SignerException(String key, Object... arguments)
    {
        super(key, arguments);
    }

    public SignerException(Throwable cause, String key, Object... arguments)
    {
        super(cause, key, arguments);
    }
}
