package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.MachineType;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;

/**
 * A licence template: the features of a text licence under a template id (0..65535), with an
 * expiration date, machine type and vendor dictionary, written as a LICENSE_TEMPLATE message signed
 * by the back office.  A device holding the template turns it into its licence with a short-code
 * response ({@link ShortCodeResponse}): the back office sets the device's target id and the values
 * of the response on the template and sends only the signature of the result
 * ({@link #getSignature()}).
 */
public class LicenseTemplateRecord extends MessageRecord
{
    /** @param signer the back-office signer, checks a parsed template and signs what is written */
    public LicenseTemplateRecord(Signer signer)
    {
        super(PropMessageType.LICENSE_TEMPLATE, signer);
    }

    public void setTemplateId(int id)
    {
        // The class allows 0..65535; the range is not checked here.
        getPropertyMap().setIntValue(PropName.TEMPLATE_ID, id);
    }

    public int getTemplateId()
    {
        return getPropertyMap().getIntValue(PropName.TEMPLATE_ID);
    }

    /** "permanent" or d-mmm-yyyy. */
    public void setExpirationDate(String date)
    {
        getPropertyMap().setStringValue(PropName.EXPIRATION_DATE, date);
    }

    public void setMachineType(MachineType type)
    {
        getPropertyMap().setIntValue(PropName.MACHINE_TYPE, type.getId());
    }

    public void setVendorDictionary(Dictionary dictionary)
    {
        getPropertyMap().setStructValue(PropName.VENDOR_DICTIONARY, dictionary.toPropertyMap());
    }

    /** Takes the publisher and the features of a licence. */
    public void addFeatures(FlexLicenseRecord licence)
    {
        // The vendor is copied only if the licence has one, so an earlier vendor is kept
        // otherwise, and the last licence that has one wins.
        String vendor = licence.getPropertyMap().getStringValue(PropName.VENDOR);
        if (vendor != null)
            getPropertyMap().setStringValue(PropName.VENDOR, vendor);
        // Features are appended, not replaced: adding several licences collects all their
        // features, and adding the same licence twice lists its features twice.
        if (licence.getFeatures() != null)
            for (Feature feature : licence.getFeatures())
                getPropertyMap().addValue(PropName.FEATURE, feature);
    }

    /** The multiplier of the feature counts. */
    public void setCopies(int copies)
    {
        getPropertyMap().setIntValue(PropName.COPIES, copies);
    }

    public void setPublisherData(byte[] data)
    {
        getPropertyMap().setBytesValue(PropName.PUBLISHER_DATA, data);
    }

    /** Signs the template as it now is, replacing its back-office signature, and returns the signature value. */
    public byte[] getSignature() throws SignerException
    {
        // The template is signed with its current contents, so any values set for a device must be
        // in place before this call.
        signer.sign(getPropertyMap(), true);
        // Only the signature of this signer's source is returned; signatures from other sources
        // are skipped. Null if none has that source.
        for (Record.PropertyMap signature : getPropertyMap().getStructValues(PropName.SIGNATURE))
            if (signature.getIntValue(PropName.SIGNATURE_SOURCE) == signer.getSource().getId())
                return signature.getBytesValue(PropName.SIGNATURE_VALUE);
        return null;
    }
}
