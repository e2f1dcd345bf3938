package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.BackOfficeServerError;
import com.tellenix.lm.SharedConstants.ErrorCode;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;

import java.util.ArrayList;
import java.util.List;

/**
 * An unsigned ERROR message: a publisher error code (ERROR_CODE), a licence-server error
 * (SERVER_ERROR) or a back-office error (BACK_OFFICE_ERROR), a detail text and a status list.
 */
public class ErrorRecord extends MessageRecord
{
    public ErrorRecord()
    {
        // Unsigned error message with no properties set.
        super(PropMessageType.ERROR);
    }

    public ErrorRecord(BackOfficeServerError error)
    {
        this();
        setBackOfficeServerError(error);
    }

    /** A record over a received ERROR message. */
    public ErrorRecord(PropertyMap props)
    {
        super(props);
    }

    /** Sets a publisher-defined error code. */
    public void setError(int code)
    {
        getPropertyMap().setIntValue(PropName.ERROR_CODE, code);
    }

    public void setLicenseServerError(ErrorCode error)
    {
        getPropertyMap().setIntValue(PropName.SERVER_ERROR, error.getId());
    }

    public void setBackOfficeServerError(BackOfficeServerError error)
    {
        getPropertyMap().setIntValue(PropName.BACK_OFFICE_ERROR, error.getId());
    }

    public void setDetail(String detail)
    {
        getPropertyMap().setStringValue(PropName.ERROR_DETAIL, detail);
    }

    /** The back-office error, or null if the message has none. */
    public BackOfficeServerError getBackOfficeServerError()
    {
        PropertyMap props = getPropertyMap();
        // The lookup result is returned as is; getMessages falls back to the number when it is
        // null.
        return props.haveValue(PropName.BACK_OFFICE_ERROR)
            ? BackOfficeServerError.findId(props.getIntValue(PropName.BACK_OFFICE_ERROR)) : null;
    }

    /** The code of the first status entry, else the publisher error code, else 0. */
    public int getCode()
    {
        // A status entry takes precedence over ERROR_CODE, even when both are present.
        StatusList list = getStatusList();
        if (!list.isEmpty())
            return list.getAll().iterator().next().getStatus().getId();
        return getPropertyMap().getIntValue(PropName.ERROR_CODE);
    }

    /** Readable lines: the errors, the detail and the status entries. */
    public List<String> getMessages()
    {
        PropertyMap props = getPropertyMap();
        List<String> messages = new ArrayList<String>();
        // The order is fixed: publisher code, server error, back-office error, detail, then status
        // entries.
        if (props.haveValue(PropName.ERROR_CODE))
            messages.add("Publisher error " + props.getIntValue(PropName.ERROR_CODE));
        if (props.haveValue(PropName.SERVER_ERROR))
        {
            ErrorCode code = ErrorCode.findId(props.getIntValue(PropName.SERVER_ERROR));
            // An id with no matching ErrorCode is shown as its number, so no error is dropped from
            // the text.
            messages.add("License server error " + (code != null ? code.name() : props.getIntValue(PropName.SERVER_ERROR)));
        }
        if (props.haveValue(PropName.BACK_OFFICE_ERROR))
        {
            BackOfficeServerError error = getBackOfficeServerError();
            messages.add("Back-office error " + (error != null ? error.name() : props.getIntValue(PropName.BACK_OFFICE_ERROR)));
        }
        if (props.haveValue(PropName.ERROR_DETAIL))
            messages.add(props.getStringValue(PropName.ERROR_DETAIL));
        for (StatusList.Item item : getStatusList().getAll())
            messages.add(item.toString());
        return messages;
    }

    @Override
    public String toString()
    {
        // A message with nothing set gives an empty string.
        return String.join("; ", getMessages());
    }
}
