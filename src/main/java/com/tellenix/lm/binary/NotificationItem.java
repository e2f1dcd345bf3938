/*
 * Builds the property map of one notification, one setter per property, for
 * NotificationsResponseRecord.setNotifications to nest as the NOTIFICATION_ITEM of a
 * NOTIFICATION_COLLECTION entry. Setters may be called in any order and may be repeated. The map
 * keeps each name once, in the order it was first set, and the item is written in that order.
 */
package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropName;

/**
 * One notification of a notifications response (NOTIFICATION_ITEM): an update or message for a
 * product package, with its texts, dates, download and install details.
 */
public class NotificationItem
{
    /**
     * Package-private so that setNotifications can nest this map itself rather than a copy.
     * Setters called on the item after that still change the response it was put in.
     */
    final Record.PropertyMap props = new Record.PropertyMap();

    /**
     * An item that no setter has touched is an empty map, and it is written as a map with zero
     * properties.
     */
    public NotificationItem()
    {
    }

    public void setLanguageCode(int code)
    {
        // This is the one value this class stores as an INT property. Every other setter stores a
        // STRING, so even the download size stays text.
        props.setIntValue(PropName.NOTIFICATION_LANGUAGE_CODE, code);
    }

    public void setCommandLine(String commandLine)
    {
        // Each setter replaces the earlier value of its property in place. A null argument removes
        // the property instead.
        props.setStringValue(PropName.NOTIFICATION_COMMAND_LINE, commandLine);
    }

    public void setContentType(String contentType)
    {
        props.setStringValue(PropName.NOTIFICATION_CONTENT_TYPE, contentType);
    }

    public void setDescription(String description)
    {
        props.setStringValue(PropName.NOTIFICATION_DESCRIPTION, description);
    }

    public void setDetails(String details)
    {
        props.setStringValue(PropName.NOTIFICATION_DETAILS, details);
    }

    public void setDetailsURL(String detailsURL)
    {
        props.setStringValue(PropName.NOTIFICATION_DETAILS_URL, detailsURL);
    }

    public void setDownloadType(String downloadType)
    {
        props.setStringValue(PropName.NOTIFICATION_DOWNLOAD_TYPE, downloadType);
    }

    public void setDownloadURL(String downloadURL)
    {
        props.setStringValue(PropName.NOTIFICATION_DOWNLOAD_URL, downloadURL);
    }

    public void setElevReq(String elevReq)
    {
        props.setStringValue(PropName.NOTIFICATION_ELEV_REQ, elevReq);
    }

    public void setExpireDate(String expireDate)
    {
        // Dates are stored as given; no format is checked here.
        props.setStringValue(PropName.NOTIFICATION_EXPIRE_DATE, expireDate);
    }

    public void setId(String id)
    {
        props.setStringValue(PropName.NOTIFICATION_ID, id);
    }

    public void setName(String name)
    {
        props.setStringValue(PropName.NOTIFICATION_NAME, name);
    }

    public void setMsgSev(String msgSev)
    {
        props.setStringValue(PropName.NOTIFICATION_MSG_SEV, msgSev);
    }

    public void setMsgType(String msgType)
    {
        props.setStringValue(PropName.NOTIFICATION_MSG_TYPE, msgType);
    }

    public void setFromPackageId(String fromPackageId)
    {
        // Stored under NOTIFICATION_PACKAGEID, paired with the NOTIFICATION_TO_PACKAGEID that
        // setToPackageId writes.
        props.setStringValue(PropName.NOTIFICATION_PACKAGEID, fromPackageId);
    }

    public void setSecuritySignature(String securitySignature)
    {
        props.setStringValue(PropName.NOTIFICATION_SECURITY_SIGNATURE, securitySignature);
    }

    public void setSecurityType(String securityType)
    {
        props.setStringValue(PropName.NOTIFICATION_SECURITY_TYPE, securityType);
    }

    public void setStartDate(String startDate)
    {
        props.setStringValue(PropName.NOTIFICATION_START_DATE, startDate);
    }

    public void setTargetDir(String targetDir)
    {
        props.setStringValue(PropName.NOTIFICATION_TARGET_DIR, targetDir);
    }

    public void setTitle(String title)
    {
        props.setStringValue(PropName.NOTIFICATION_TITLE, title);
    }

    public void setToPackageId(String toPackageId)
    {
        props.setStringValue(PropName.NOTIFICATION_TO_PACKAGEID, toPackageId);
    }

    public void setDownloadSize(String downloadSize)
    {
        props.setStringValue(PropName.NOTIFICATION_DOWNLOAD_SIZE, downloadSize);
    }

    public void setProductName(String productName)
    {
        props.setStringValue(PropName.NOTIFICATION_PRODUCT_NAME, productName);
    }

    public void setVersionid(String versionid)
    {
        props.setStringValue(PropName.NOTIFICATION_VERSION_ID, versionid);
    }
}
