package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.signer.Signer;

/**
 * A STATUSLOG: a client reports what became of a notification of a product (see {@link StatusLog}).
 */
public class StatusLogRequestRecord extends UaiRequestRecord
{
    public StatusLogRequestRecord(Signer clientSigner)
    {
        super(PropMessageType.STATUSLOG, clientSigner);
    }

    public void setStatusLog(StatusLog statusLog)
    {
        // The log goes as the STATUS_LOG struct, built from the property map that StatusLog filled
        // in its constructor.
        getPropertyMap().setStructValue(PropName.STATUS_LOG, statusLog.props);
    }
}
