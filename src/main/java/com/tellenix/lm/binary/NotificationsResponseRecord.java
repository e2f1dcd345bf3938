package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.signer.Signer;

import java.util.ArrayList;

/**
 * A NOTIFICATIONS_RESPONSE: the back office's answer to a notifications request, signed by it: one
 * NOTIFICATION_COLLECTION entry per notification, each holding a NOTIFICATION_ITEM.
 */
public class NotificationsResponseRecord extends MessageRecord
{
    /** A response signed by the signer, made at the time (seconds since the epoch; 0 for now). */
    public NotificationsResponseRecord(Signer signer, long messageTime)
    {
        super(PropMessageType.NOTIFICATIONS_RESPONSE, signer);
        // Seconds since the epoch; the current time in milliseconds is divided by 1000, dropping
        // the remainder.
        getPropertyMap().setLongValue(PropName.MESSAGE_TIME,
                                      messageTime != 0 ? messageTime : System.currentTimeMillis() / 1000);
    }

    /** An empty, unsigned response. */
    public NotificationsResponseRecord()
    {
        // No signer is set and no MESSAGE_TIME is written.
        super(PropMessageType.NOTIFICATIONS_RESPONSE);
    }

    /** A record over a received (or loaded) response. */
    public NotificationsResponseRecord(PropertyMap props)
    {
        super(props);
    }

    /** Sets the signer that signs the response when it is written. */
    public void setSigner(Signer signer)
    {
        // Null leaves the response unsigned when it is written.
        this.signer = signer;
    }

    /** Replaces the notifications. */
    public void setNotifications(ArrayList<NotificationItem> items)
    {
        // Earlier entries are removed first, so repeated calls replace rather than add, and an
        // empty list leaves none.
        getPropertyMap().remove(PropName.NOTIFICATION_COLLECTION);
        for (NotificationItem item : items)
        {
            PropertyMap collection = new PropertyMap();
            // Each item is wrapped in a collection map of its own; the item's map is embedded, not
            // copied.
            collection.setStructValue(PropName.NOTIFICATION_ITEM, item.props);
            getPropertyMap().addValue(PropName.NOTIFICATION_COLLECTION, collection);
        }
    }
}
