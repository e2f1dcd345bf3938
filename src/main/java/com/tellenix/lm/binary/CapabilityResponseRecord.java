package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.HostIdType;
import com.tellenix.lm.SharedConstants.MachineType;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.PropSigSource;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a capability request: a CAPABILITY_RESPONSE from a back office (source BACK_OFFICE
 * unless set), or a SERVED_CAPABILITY_RESPONSE from a licence server, for one or two targets, with
 * its lifetime, the time of the response (LAST_UPDATE_TIME, seconds, and LAST_UPDATE_MILLIS), the
 * FEATURE and SERVED_FEATURE entries, the host details of the request and a status list.
 * <p>
 * When written, each feature is signed by the feature signer (the envelope signer unless set),
 * unless features go unsigned, then the envelope by the envelope signer.
 */
public class CapabilityResponseRecord extends MessageRecord
{
    /**
     * The source id of a new response; setSourceId afterwards replaces it.
     */
    private static final String BACK_OFFICE = "BACK_OFFICE";

    private Signer featureSigner;
    private boolean signedFeatures = true;

    /** A received response. */
    public CapabilityResponseRecord(Record.PropertyMap props)
    {
        this(props, null, null);
    }

    /**
     * A received response whose envelope the signer checks ({@link #isEnvelopeSignatureValid()}).
     * @param featureSigner the signer of the features, or null for the envelope signer
     */
    public CapabilityResponseRecord(Record.PropertyMap props, Signer signer, Signer featureSigner)
    {
        // This signer checks the envelope of a received response and signs one being written.
        super(props, signer);
        this.featureSigner = featureSigner;
    }

    /**
     * A new response.
     * @param timestamp time of the response in seconds, 0 for now
     * @param lastUpdateMillis the milliseconds within that second
     * @param buffer a buffer response (for a licence server to hand out) instead of one for trusted storage
     */
    public CapabilityResponseRecord(Signer signer, int lifetimeSecs, long timestamp, int lastUpdateMillis, boolean buffer)
    {
        super(PropMessageType.CAPABILITY_RESPONSE, signer);
        Record.PropertyMap props = getPropertyMap();
        props.setIntValue(PropName.LIFETIME, lifetimeSecs);
        // 0 means now, in whole seconds: 12,345,678 ms gives 12,345; the dropped milliseconds do
        // not go into LAST_UPDATE_MILLIS.
        props.setLongValue(PropName.LAST_UPDATE_TIME, timestamp != 0 ? timestamp : System.currentTimeMillis() / 1000);
        // Zero milliseconds leaves LAST_UPDATE_MILLIS out.
        if (lastUpdateMillis != 0)
            props.setIntValue(PropName.LAST_UPDATE_MILLIS, lastUpdateMillis);
        if (buffer)
            props.setBooleanValue(PropName.BUFFER_RESPONSE, true);
        setSourceId(BACK_OFFICE);
        setSourceIdType(BACK_OFFICE_ID_TYPE);
    }

    public CapabilityResponseRecord(Signer signer, int lifetimeSecs, long timestamp, boolean buffer)
    {
        this(signer, lifetimeSecs, timestamp, 0, buffer);
    }

    /** True for the message types of a capability response. */
    public static boolean isValidMessageType(Record.PropertyMap props)
    {
        return props.isMessageType(PropMessageType.CAPABILITY_RESPONSE)
            || props.isMessageType(PropMessageType.SERVED_CAPABILITY_RESPONSE);
    }

    @Override
    public byte[] getBytes() throws SignerException
    {
        // Without a feature signer the envelope signer also signs the features.
        Signer features = featureSigner != null ? featureSigner : signer;
        // Features are signed before super.getBytes, so the envelope is signed over the feature
        // signatures. With signing turned off, or no signer at all, features stay unsigned.
        if (signedFeatures && features != null)
            for (PropName name : new PropName[] { PropName.FEATURE, PropName.SERVED_FEATURE })
                for (Record.PropertyMap feature : getPropertyMap().getStructValues(name))
                    features.sign(feature, true);
        return super.getBytes();
    }

    /** Time of the response, in seconds. */
    public long getLastUpdateTime()
    {
        return getPropertyMap().getLongValue(PropName.LAST_UPDATE_TIME);
    }

    /** The FEATURE and SERVED_FEATURE entries. */
    public Feature[] getFeatures()
    {
        List<Feature> features = new ArrayList<Feature>();
        // FEATURE entries come before SERVED_FEATURE entries in the result.
        for (PropName name : new PropName[] { PropName.FEATURE, PropName.SERVED_FEATURE })
            for (Record.PropertyMap feature : getPropertyMap().getStructValues(name))
                features.add(new Feature(feature));
        return features.toArray(new Feature[0]);
    }

    public void addFeature(Feature feature)
    {
        getPropertyMap().addValue(PropName.FEATURE, feature);
    }

    public void addServedFeature(ServedFeature feature)
    {
        getPropertyMap().addValue(PropName.SERVED_FEATURE, feature);
    }

    /** A licence server's response to its client (SERVED_CAPABILITY_RESPONSE). */
    public void setServed(boolean served)
    {
        // Replaces the message type; isValidMessageType accepts either value.
        getPropertyMap().setIntValue(PropName.MESSAGE_TYPE, (served ? PropMessageType.SERVED_CAPABILITY_RESPONSE
                                                                    : PropMessageType.CAPABILITY_RESPONSE).getId());
    }

    public void setBkupSourceId(String id)
    {
        getPropertyMap().setStringValue(PropName.BACKUP_SOURCE_ID, id);
    }

    public void setBkupSourceIdType(HostIdType type)
    {
        getPropertyMap().setIntValue(PropName.BACKUP_SOURCE_ID_TYPE, type.getId());
    }

    /** Signs the features with another signer than the envelope's (as its own source, the one given). */
    public void setFeatureSigner(Signer signer, PropSigSource source)
    {
        // Takes effect at the next getBytes; null falls back to the envelope signer.
        this.featureSigner = signer;
    }

    public void setSignedFeatures(boolean signed)
    {
        // The field decides whether getBytes signs; the SIGNED_FEATURES property carries the same
        // choice in the message, so both are set together.
        this.signedFeatures = signed;
        getPropertyMap().setBooleanValue(PropName.SIGNED_FEATURES, signed);
    }

    public void setRenewInterval(int seconds)
    {
        getPropertyMap().setIntValue(PropName.RENEW_INTERVAL, seconds);
    }

    public void setServerName(String name)
    {
        getPropertyMap().setStringValue(PropName.SERVER_NAME, name);
    }

    public void setServerPrimaryURI(String uri)
    {
        getPropertyMap().setStringValue(PropName.SERVER_PRIMARY_URI, uri);
    }

    public void setServerBackupURI(String uri)
    {
        getPropertyMap().setStringValue(PropName.SERVER_BACKUP_URI, uri);
    }

    public void setEnterpriseId(String id)
    {
        getPropertyMap().setStringValue(PropName.ENTERPRISE_ID, id);
    }

    public void setCloneSuspect(boolean suspect)
    {
        getPropertyMap().setBooleanValue(PropName.CLONE_SUSPECT, suspect);
    }

    /** The receiver must confirm the response with another request. */
    public void setConfirmationRequestNeeded(boolean needed)
    {
        getPropertyMap().setBooleanValue(PropName.CONFIRMATION_NEEDED, needed);
    }

    public boolean isConfirmationRequestNeeded()
    {
        return getPropertyMap().getBooleanValue(PropName.CONFIRMATION_NEEDED);
    }

    public void setServerInstance(int instance)
    {
        getPropertyMap().setIntValue(PropName.SERVER_INSTANCE, instance);
    }

    /** The targets, replacing any others: one host, or the two servers of a failover pair. */
    public void setTargetIds(String[] ids)
    {
        // Old targets go first; an empty array leaves none.
        getPropertyMap().remove(PropName.TARGET_ID);
        for (String id : ids)
            addTargetId(id);
    }

    public void addTargetId(String id)
    {
        // Appends without a limit, so a third target is not refused here.
        getPropertyMap().addValue(PropName.TARGET_ID, id);
    }

    /** Tells the receiver to drop its binding to the host. */
    public void resetBinding()
    {
        getPropertyMap().setBooleanValue(PropName.RESET_BINDING, true);
    }

    public void setMachineType(MachineType type)
    {
        getPropertyMap().setIntValue(PropName.MACHINE_TYPE, type.getId());
    }

    public void setCorrelationId(String id)
    {
        getPropertyMap().setStringValue(PropName.CORRELATION_ID, id);
    }

    public void setVmInfo(Dictionary vmInfo)
    {
        getPropertyMap().setStructValue(PropName.VM_INFO, vmInfo.toPropertyMap());
    }

    public void setVendorDictionary(Dictionary dictionary)
    {
        getPropertyMap().setStructValue(PropName.VENDOR_DICTIONARY, dictionary.toPropertyMap());
    }

    /** A preview of what a request would get, not a grant. */
    public void setPreviewResponse(boolean preview)
    {
        getPropertyMap().setBooleanValue(PropName.PREVIEW, preview);
    }
}
