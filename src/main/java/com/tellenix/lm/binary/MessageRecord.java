package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.HostIdType;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.PropSigSource;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;
import com.tellenix.lm.signer.SignerFactory;
import com.tellenix.lm.signer.SignerFactory.SignatureType;

import java.util.UUID;

/**
 * Base of the message records: a record holding one message, with the properties most messages
 * share (source, target, identity, host UUID, status list).  A record given a signer signs its
 * message each time it is written; a record over a received message given a signer checks the
 * message's signature of the signature source with it.
 */
public class MessageRecord extends Record
{
    /** Host id type of the back office as source or target of a message. */
    public static final HostIdType BACK_OFFICE_ID_TYPE = HostIdType.STRING;

    /** Signs the message on write, or checks its envelope signature; may be null. */
    protected Signer signer;
    private PropSigSource signatureSource;

    /** A new message of the given type. */
    protected MessageRecord(PropMessageType type)
    {
        this(type, null);
    }

    /** A new message of the given type, signed with the signer (if not null) when written. */
    protected MessageRecord(PropMessageType type, Signer signer)
    {
        // The message is always record 0; getPropertyMap and every accessor depend on that.
        records.add(new PropertyMap());
        // Only new messages get a type here; a received message keeps the type it was parsed with.
        getPropertyMap().setIntValue(PropName.MESSAGE_TYPE, type.getId());
        this.signer = signer;
    }

    /** A record over a received message. */
    protected MessageRecord(PropertyMap props)
    {
        this(props, null);
    }

    /** A record over a received message whose signature the signer checks. */
    protected MessageRecord(PropertyMap props, Signer signer)
    {
        // The received map is used as is, so changes through this record change the caller's map.
        records.add(props);
        this.signer = signer;
    }

    /** A random (version 4) UUID for a host. */
    public static byte[] generateHostUUID() throws FlxException
    {
        return StringUtil.fromUUID(UUID.randomUUID().toString());
    }

    public PropertyMap getPropertyMap()
    {
        return records.get(0);
    }

    public void setSourceId(String id)
    {
        getPropertyMap().setStringValue(PropName.SOURCE_ID, id);
    }

    public String getSourceId()
    {
        return getPropertyMap().getStringValue(PropName.SOURCE_ID);
    }

    public void setSourceIdType(HostIdType type)
    {
        getPropertyMap().setIntValue(PropName.SOURCE_ID_TYPE, type.getId());
    }

    public HostIdType getSourceIdType()
    {
        return HostIdType.findId(getPropertyMap().getIntValue(PropName.SOURCE_ID_TYPE));
    }

    /** The source as a host id, or null if the message has no source. */
    public HostId getSourceHostId()
    {
        String id = getSourceId();
        // Presence depends on the id alone; a missing type is looked up as whatever findId returns
        // for the map's default.
        return id == null ? null : HostId.newInstance(getSourceIdType(), id);
    }

    public void setTargetId(String id)
    {
        getPropertyMap().setStringValue(PropName.TARGET_ID, id);
    }

    public String getTargetId()
    {
        return getPropertyMap().getStringValue(PropName.TARGET_ID);
    }

    public void setTargetIdType(HostIdType type)
    {
        getPropertyMap().setIntValue(PropName.TARGET_ID_TYPE, type.getId());
    }

    public void setIdentityName(String name)
    {
        getPropertyMap().setStringValue(PropName.IDENTITY_NAME, name);
    }

    public void setHostUUID(byte[] uuid)
    {
        getPropertyMap().setBytesValue(PropName.HOST_UUID, uuid);
    }

    public byte[] getHostUUID()
    {
        return getPropertyMap().getBytesValue(PropName.HOST_UUID);
    }

    public void setStatusList(StatusList statusList)
    {
        getPropertyMap().setStatusList(statusList);
    }

    /** The status entries (empty list if none). */
    public StatusList getStatusList()
    {
        return getPropertyMap().getStatusList();
    }

    /** Sets the source of the signature {@link #isEnvelopeSignatureValid()} checks (default: the signer's). */
    public void setSignatureSource(PropSigSource source)
    {
        signatureSource = source;
    }

    /** True if the message has a signature of the signature source and it verifies with this record's signer. */
    public boolean isEnvelopeSignatureValid()
    {
        // Without a signer this returns false rather than throwing. A source set with
        // setSignatureSource takes priority over the signer's own source.
        return signer != null
            && signer.verify(getPropertyMap(), signatureSource != null ? signatureSource : signer.getSource(), false);
    }

    /**
     * True if the message is signed and each of its signatures verifies with the identity's signer
     * of the signature's source.
     */
    public boolean isEnvelopeSignatureValid(PublisherIdentityRecord identity) throws SignerException
    {
        // Stays false unless at least one signature of a known source verifies. An unsigned
        // message, or one signed only by unknown sources, is therefore invalid.
        boolean signed = false;
        for (SignatureType type : SignatureType.values())
            for (PropertyMap signature : getPropertyMap().getStructValues(PropName.SIGNATURE))
                if (signature.getIntValue(PropName.SIGNATURE_SOURCE) == type.getSource().getId())
                {
                    // The first failing signature ends the check; it may also throw if the
                    // identity cannot give a signer of that type.
                    if (!SignerFactory.getInstance(identity, type).verify(getPropertyMap(), type.getSource(), false))
                        return false;
                    signed = true;
                    // Only the first signature of each source is checked.
                    break;
                }
        return signed;
    }

    /** The same check as {@link #isEnvelopeSignatureValid(PublisherIdentityRecord)}: these messages nest no signed parts. */
    public boolean areSignaturesValid(PublisherIdentityRecord identity) throws SignerException
    {
        return isEnvelopeSignatureValid(identity);
    }

    /** The message, signed first if this record has a signer. */
    @Override
    public byte[] getBytes() throws SignerException
    {
        // The message is signed on every call, so changes made after an earlier write are covered
        // by the new signature.
        if (signer != null)
            signer.sign(getPropertyMap(), true);
        return getPropertyMap().getBytes();
    }

    @Override
    public String toString()
    {
        // Unlike getBytes, this does not sign the message.
        return getPropertyMap().toString();
    }
}
