package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.signer.Signer;

/**
 * A CLIENT_REGISTRATION: a client registers its device for UAI with an activation id.
 */
public class ClientRegistrationRequestRecord extends UaiRequestRecord
{
    public ClientRegistrationRequestRecord(Signer clientSigner)
    {
        // The message type is fixed to CLIENT_REGISTRATION.
        super(PropMessageType.CLIENT_REGISTRATION, clientSigner);
    }

    /** A record over a received registration. */
    public ClientRegistrationRequestRecord(PropertyMap props)
    {
        // The received map is used as is; its message type is not checked here.
        super(props);
    }

    public void setActivationId(String activationId)
    {
        // Replaces any activation id set before.
        getPropertyMap().setStringValue(PropName.ACTIVATION_ID, activationId);
    }

    public String getActivationId()
    {
        return getPropertyMap().getStringValue(PropName.ACTIVATION_ID);
    }
}
