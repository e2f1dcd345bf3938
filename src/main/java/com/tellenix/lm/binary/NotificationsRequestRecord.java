package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.signer.Signer;

/**
 * A NOTIFICATIONS_REQUEST: a registered client asks for the notifications of a product.
 */
public class NotificationsRequestRecord extends UaiRequestRecord
{
    public NotificationsRequestRecord(Signer clientSigner)
    {
        super(PropMessageType.NOTIFICATIONS_REQUEST, clientSigner);
    }

    /** A record over a received request. */
    public NotificationsRequestRecord(PropertyMap props)
    {
        // A request built here has no signer, so isEnvelopeSignatureValid() gives false; the
        // identity overload checks it instead.
        super(props);
    }

    public ProductIdentification getProductIdentification()
    {
        PropertyMap props = getPropertyMap().getStructValue(PropName.PRODUCT_IDENTIFICATION);
        // Never null: a request without PRODUCT_IDENTIFICATION gives one over a new empty map that
        // is not attached to the message.
        return new ProductIdentification(props != null ? props : new PropertyMap());
    }
}
