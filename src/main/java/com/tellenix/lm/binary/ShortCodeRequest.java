package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.HostIdType;

import java.nio.charset.StandardCharsets;

/**
 * A device's short-code request for the licence of a template: the {@link ShortCode} of the
 * template id (2 bytes, big-endian), the host id type id (1 byte) and the host id (UTF-8, the rest).
 */
public class ShortCodeRequest
{
    private int templateId;
    private HostIdType hostIdType;
    private String hostId;

    public ShortCodeRequest()
    {
    }

    public void parse(String code, String charset, int checkUnit) throws FlxException
    {
        byte[] data = ShortCode.decode(code, charset, checkUnit);
        // Three header bytes, plus at least one byte of host id.
        if (data.length < 4)
            throw new FlxException("flxErr.shortCode.invalid");
        // This is checked before the template id and host id are set, so those keep their previous
        // values on failure.
        hostIdType = HostIdType.findId(data[2] & 0xff);
        if (hostIdType == null)
            throw new FlxException("flxErr.shortCode.idType", new Object[] { data[2] & 0xff });
        // The bytes 0x01 0x2C give template id 300.
        templateId = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
        hostId = new String(data, 3, data.length - 3, StandardCharsets.UTF_8);
    }

    public void parse(String code, ShortCode.Base base, int checkUnit) throws FlxException
    {
        parse(code, base.getCharset(), checkUnit);
    }

    public int getTemplateId()
    {
        return templateId;
    }

    public HostIdType getHostIdType()
    {
        return hostIdType;
    }

    public String getHostId()
    {
        return hostId;
    }
}
