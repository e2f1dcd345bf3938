package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.signer.Signer;

/**
 * Base of the client messages of UAI ("updates and insights"), signed by the client: who sends
 * (CLIENT_IDENTIFICATION) and, for most, the product concerned (PRODUCT_IDENTIFICATION).
 */
abstract class UaiRequestRecord extends MessageRecord
{
    /**
     * Starts a new message of the given type, to be signed later by the given signer.
     */
    UaiRequestRecord(PropMessageType type, Signer signer)
    {
        super(type, signer);
    }

    UaiRequestRecord(PropertyMap props)
    {
        super(props);
    }

    /** Sets the client: its host id, platform, publisher and identity name. */
    public void addClient(HostId hostId, String platform, String publisher, String identity)
    {
        getPropertyMap().setStructValue(PropName.CLIENT_IDENTIFICATION,
                                        ClientIdentification.toPropertyMap(hostId, platform, publisher, identity));
    }

    /** Sets the product: its package id, language and platform. */
    public void addProduct(String productId, String language, String platform)
    {
        getPropertyMap().setStructValue(PropName.PRODUCT_IDENTIFICATION,
                                        ProductIdentification.toPropertyMap(productId, language, platform));
    }

    public ClientIdentification getClientIdentification()
    {
        PropertyMap props = getPropertyMap().getStructValue(PropName.CLIENT_IDENTIFICATION);
        // A message without CLIENT_IDENTIFICATION yields an empty identification rather than null,
        // so callers need no null check.
        return new ClientIdentification(props != null ? props : new PropertyMap());
    }
}
