package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropName;

/**
 * What became of a notification on a client (STATUS_LOG): a status code (download or install
 * started, done, failed, message read…), an error code, and the notification's id and name.
 */
public class StatusLog
{
    /**
     * Package-private so that a StatusLogRequestRecord can put this map into its message as the
     * STATUS_LOG struct. All four values are set here.
     */
    final Record.PropertyMap props = new Record.PropertyMap();

    public StatusLog(int statusCode, int errorCode, String notificationId, String notificationName)
    {
        props.setIntValue(PropName.STATUS_LOG_CODE, statusCode);
        props.setIntValue(PropName.STATUS_LOG_ERROR, errorCode);
        props.setStringValue(PropName.NOTIFICATION_ID, notificationId);
        props.setStringValue(PropName.NOTIFICATION_NAME, notificationName);
    }
}
