package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.signer.Signer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An ASR: a message the publisher writes in the XML form of {@link XmlRecord} (one &lt;message&gt;)
 * and ships as an ASR message signed by the back office.  The message type may be left out of the
 * XML; signatures in it are dropped, for the writer signs the message anew.
 */
public class ASRRecord extends MessageRecord
{
    private final List<String> errors = new ArrayList<String>();
    private final List<String> warnings = new ArrayList<String>();

    /** @param signer the back-office signer, or null to write the ASR unsigned */
    public ASRRecord(Signer signer)
    {
        super(PropMessageType.ASR, signer);
    }

    /** Reads the XML; problems go to the errors and warnings, and a message in error is left empty. */
    public void parseASR(InputStream in) throws IOException
    {
        XmlRecord xml = new XmlRecord();
        try
        {
            xml.parseXML(in);
        }
        catch (FlxException e)
        {
            errors.add(e.getMessage());
            return;
        }
        // An XML that parses but holds no message counts as an error, so the record gets no
        // properties.
        if (xml.size() == 0)
        {
            errors.add("The XML holds no message.");
            return;
        }
        if (xml.size() > 1)
            warnings.add("Only the first of the " + xml.size() + " messages is used.");
        Record.PropertyMap message = xml.getProperties(0);
        // A missing message type is accepted; only a type that is present and not ASR is refused.
        if (message.haveValue(PropName.MESSAGE_TYPE) && !message.isMessageType(PropMessageType.ASR))
        {
            PropMessageType type = message.getMessageType();
            // An id outside the known types has no name, so the raw number is reported instead.
            errors.add("A " + (type != null ? type.name() : "type " + message.getIntValue(PropName.MESSAGE_TYPE))
                       + " message is not an ASR.");
            return;
        }
        if (message.haveValue(PropName.SIGNATURE))
            warnings.add("Signatures in the XML are dropped.");
        // The type comes from the constructor and the writer signs anew, so these two are not
        // copied. Other properties are added, so a second parse appends to the first.
        for (List<Property> list : message.getAll())
            for (Property p : list)
                if (p.getName() != PropName.MESSAGE_TYPE && p.getName() != PropName.SIGNATURE)
                    getPropertyMap().add(p);
    }

    public List<String> getParseErrors()
    {
        // The live list, not a copy; a second parse adds to it.
        return errors;
    }

    public List<String> getParseWarnings()
    {
        return warnings;
    }
}
