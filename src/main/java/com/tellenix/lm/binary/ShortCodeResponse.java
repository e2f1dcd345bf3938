package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.Locale;

/**
 * The back office's short-code response: the {@link ShortCode} of the template id and copies
 * (2 bytes each, big-endian), a flags byte (1: an expiration follows, 2: publisher data follows),
 * the expiration as days since 1-jan-1970 (2 bytes, 0 for permanent), the publisher data (1 byte of
 * length, then the data) and the signature (the rest).
 * <p>
 * The signature is that of the {@link LicenseTemplateRecord} with its signatures removed and then,
 * in this order, its target id, target id type and copies set, and the expiration date and
 * publisher data if the response has them: the device rebuilds its licence this way from the
 * template it holds and checks it with the back-office public key.
 */
public class ShortCodeResponse
{
    /**
     * English month names, case-insensitive, so "5-mar-2030" parses the same under any default
     * locale.
     */
    private static final DateTimeFormatter DATE = new DateTimeFormatterBuilder().parseCaseInsensitive()
        .appendPattern("d-MMM-yyyy").toFormatter(Locale.ENGLISH);

    private int templateId;
    private int copies = 1;
    private String expirationDate;
    private byte[] publisherData;
    private byte[] signature = new byte[0];

    public ShortCodeResponse()
    {
    }

    public void setTemplateId(int id)
    {
        templateId = id;
    }

    public void setCopies(int copies)
    {
        this.copies = copies;
    }

    /** "permanent" or d-mmm-yyyy. */
    public void setExpirationDate(String date)
    {
        expirationDate = date;
    }

    /** At most 255 bytes. */
    public void setPublisherData(byte[] data)
    {
        publisherData = data;
    }

    public void setSignature(byte[] signature)
    {
        this.signature = signature;
    }

    public String toString(String charset, int checkUnit) throws FlxException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each field goes high byte first. write(int) keeps only the low 8 bits, so only the low
        // 16 bits of each field go out.
        out.write(templateId >> 8);
        out.write(templateId);
        out.write(copies >> 8);
        out.write(copies);
        // The flags come from the same null tests as the sections below, so a flag is set exactly
        // when its section is written.
        out.write((expirationDate != null ? 1 : 0) | (publisherData != null ? 2 : 0));
        if (expirationDate != null)
        {
            // Permanent is 0. A date before 1970, or more than 0xffff days after it, is rejected.
            // Example: 2-jan-1970 is 1.
            long days = expirationDate.equalsIgnoreCase("permanent") ? 0
                        : LocalDate.parse(expirationDate, DATE).toEpochDay();
            if (days < 0 || days > 0xffff)
                throw new FlxException("flxErr.shortCode.expiration", new Object[] { expirationDate });
            // For example, 20000 days (0x4E20) is written as 0x4E then 0x20.
            out.write((int) days >> 8);
            out.write((int) days);
        }
        if (publisherData != null)
        {
            if (publisherData.length > 0xff)
                throw new FlxException("flxErr.shortCode.publisherData", new Object[] { publisherData.length });
            out.write(publisherData.length);
            out.writeBytes(publisherData);
        }
        // The signature has no length byte and is everything that follows, so it must be written
        // last.
        out.writeBytes(signature);
        return ShortCode.encode(out.toByteArray(), charset, checkUnit);
    }

    public String toString(ShortCode.Base base, int checkUnit) throws FlxException
    {
        return toString(base.getCharset(), checkUnit);
    }
}
