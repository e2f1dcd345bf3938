package com.tellenix.lm.binary;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.CryptoType;
import com.tellenix.lm.SharedConstants.PropCertificateSigType;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;
import com.tellenix.lm.signer.SignerFactory;
import com.tellenix.lm.signer.SignerFactory.SignatureType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A publisher identity: identity name, publisher name and keys, signature type and strength (and
 * custom signer class), certificate settings, named scripts, and the signing keys of its three
 * roles.  One identity is written as three files, one per {@link IdentityType}: each holds every
 * public key and the private keys its side signs with, the back-office file all of them.
 * <p>
 * Keys: PUBLIC_KEY and PRIVATE_KEY are arrays indexed by {@link SignatureType} ordinal (an empty
 * element where the file has no such key); in certificate mode PUBLIC_KEY has a fourth element,
 * the legacy certificate's public keys.  Keys are made on {@link #write} when the identity has
 * none; changing the signature type, strength or signer class drops them.
 */
public class PublisherIdentityRecord extends MessageRecord
{
    /**
     * This is the index just past the SignatureType ordinals. It is the slot of the certificate
     * public keys in PUBLIC_KEY and the length of PRIVATE_KEY.
     */
    private static final int CERTIFICATE_KEY = SignatureType.values().length;

    /** Which side an identity file is for, and so which private keys it holds. */
    public enum IdentityType
    {
        /**
         * The ids are the values IDENTITY_TYPE stores in files, so changing them misreads existing
         * files. BackOffice signs with no single type, so it holds every private key.
         */
        BackOffice(0, null), ClientServer(1, SignatureType.CLIENT_SERVER), Client(2, SignatureType.CLIENT);

        private final int id;
        private final SignatureType signs;

        IdentityType(int id, SignatureType signs)
        {
            this.id = id;
            this.signs = signs;
        }

        boolean holdsPrivateKey(SignatureType type)
        {
            return signs == null || signs == type;
        }
    }

    public PublisherIdentityRecord()
    {
        super(PropMessageType.PUBLISHER_IDENTITY);
    }

    /** Reads an identity file; anything but one PUBLISHER_IDENTITY message is refused. */
    @Override
    public void parseAll(InputStream in) throws IOException, ParseException
    {
        // The file is parsed into a separate record, so a refused or broken file leaves this
        // identity unchanged.
        Record read = new Record();
        read.parseAll(in);
        if (read.getRecordCount() != 1 || !read.isMessageType(PropMessageType.PUBLISHER_IDENTITY))
            throw new ParseException("flxErr.identity.notIdentity");
        records.clear();
        records.add(read.getProperties(0));
    }

    /** Writes the identity file of {@link #getIdentityType()}, making keys if there are none. */
    @Override
    public void write(OutputStream out) throws IOException, FlxException
    {
        // Keys made here are stored in this record. Writing the same identity once per
        // IdentityType therefore gives three files with the same key pairs.
        if (!getPropertyMap().haveValue(PropName.PRIVATE_KEY))
            generateKeys();
        // Private keys are blanked in a deep copy only, so this record keeps all of them for the
        // next write.
        PropertyMap map = new PropertyMap(getPropertyMap());
        Object[] privateKeys = (Object[]) map.getValue(PropName.PRIVATE_KEY);
        for (SignatureType type : SignatureType.values())
            if (!getIdentityType().holdsPrivateKey(type))
                privateKeys[type.ordinal()] = new byte[0];
        out.write(map.getBytes());
        out.flush();
    }

    private void generateKeys() throws FlxException
    {
        Signer signer = SignerFactory.getInstance(getSignatureType(), getCustomSignatureClassName());
        if (signer == null)
            throw new SignerException("flxErr.signer.create", getSignatureType(), getCustomSignatureClassName());
        int strength = getSignatureStrength();
        // An unset strength reads as 0 and must also be one of the values the signer offers.
        if (Arrays.stream(signer.getStrengthValues()).noneMatch(s -> s == strength))
            throw new SignerException("flxErr.signer.badStrength", getSignatureType(), strength);
        Object[] privateKeys = new Object[CERTIFICATE_KEY];
        // The certificate keys are read here, before PUBLIC_KEY is replaced below, so making new
        // keys keeps them.
        Object[] publicKeys = new Object[getCertificatePublicKeys() == null ? CERTIFICATE_KEY : CERTIFICATE_KEY + 1];
        for (int i = 0; i < CERTIFICATE_KEY; i++)
        {
            // Each role gets its own pair. Element 0 is the private key and element 1 the public
            // key.
            byte[][] pair = signer.generateKeys(strength);
            privateKeys[i] = pair[0];
            publicKeys[i] = pair[1];
        }
        if (publicKeys.length > CERTIFICATE_KEY)
            publicKeys[CERTIFICATE_KEY] = getCertificatePublicKeys();
        getPropertyMap().setValue(PropName.PRIVATE_KEY, privateKeys);
        getPropertyMap().setValue(PropName.PUBLIC_KEY, publicKeys);
    }

    /** The public key of a role, or null. */
    public byte[] getPublicKey(SignatureType type)
    {
        return key(PropName.PUBLIC_KEY, type.ordinal());
    }

    /** The private key of a role, or null if this file does not hold it. */
    public byte[] getPrivateKey(SignatureType type)
    {
        return key(PropName.PRIVATE_KEY, type.ordinal());
    }

    private byte[] key(PropName name, int index)
    {
        Object keys = getPropertyMap().getValue(name);
        // A missing value, a value that is not an array, or an array too short for the index all
        // give null.
        if (!(keys instanceof Object[]) || ((Object[]) keys).length <= index)
            return null;
        Object key = ((Object[]) keys)[index];
        return key instanceof byte[] && ((byte[]) key).length > 0 ? (byte[]) key : null;
    }

    private void dropKeys()
    {
        // Removing PUBLIC_KEY would lose the certificate keys, so they are saved first and put
        // back with empty role keys around them. With no PRIVATE_KEY left, the next write makes
        // new pairs.
        byte[] certificateKeys = getCertificatePublicKeys();
        getPropertyMap().remove(PropName.PRIVATE_KEY);
        getPropertyMap().remove(PropName.PUBLIC_KEY);
        if (certificateKeys != null)
            setCertificatePublicKeys(certificateKeys);
    }

    public IdentityType getIdentityType()
    {
        // An absent value reads as 0, which is BackOffice's id. An unknown id also falls back to
        // BackOffice, the file holding every private key.
        int id = getPropertyMap().getIntValue(PropName.IDENTITY_TYPE);
        for (IdentityType type : IdentityType.values())
            if (type.id == id)
                return type;
        return IdentityType.BackOffice;
    }

    public void setIdentityType(IdentityType type)
    {
        getPropertyMap().setIntValue(PropName.IDENTITY_TYPE, type.id);
    }

    public String getName()
    {
        return getPropertyMap().getStringValue(PropName.IDENTITY_NAME);
    }

    public void setName(String name)
    {
        getPropertyMap().setStringValue(PropName.IDENTITY_NAME, name);
    }

    public String getPublisherName()
    {
        return getPropertyMap().getStringValue(PropName.PUBLISHER_NAME);
    }

    public void setPublisherName(String name)
    {
        getPropertyMap().setStringValue(PropName.PUBLISHER_NAME, name);
    }

    /** The five publisher keys, or null. */
    public int[] getPublisherKeys()
    {
        Object keys = getPropertyMap().getValue(PropName.PUBLISHER_KEYS);
        if (!(keys instanceof Object[]))
            return null;
        // Each element must be an Integer. The number of keys is not checked here.
        return Arrays.stream((Object[]) keys).mapToInt(k -> (Integer) k).toArray();
    }

    public void setPublisherKeys(int[] keys)
    {
        getPropertyMap().setValue(PropName.PUBLISHER_KEYS, keys == null ? null : Arrays.stream(keys).boxed().toArray());
    }

    /** The signature type; license key if none is set. */
    public CryptoType getSignatureType()
    {
        PropertyMap map = getPropertyMap();
        return map.haveValue(PropName.SIGNATURE_TYPE) ? CryptoType.findId(map.getIntValue(PropName.SIGNATURE_TYPE))
            : CryptoType.LICENSE_KEY;
    }

    public void setSignatureType(CryptoType type)
    {
        // The old value is compared before the new one is stored, so keys are dropped only on an
        // actual change.
        if (type != getSignatureType())
            dropKeys();
        getPropertyMap().setIntValue(PropName.SIGNATURE_TYPE, type.getId());
    }

    /** Sets the type of a signer, and for a custom signer its class. */
    public void setSignatureType(Signer signer)
    {
        setSignatureType(signer.getType());
        // Either of these two setters may drop the keys.
        setCustomSignatureClassName(signer.getType() == CryptoType.CUSTOM ? signer.getClass().getName() : null);
    }

    public int getSignatureStrength()
    {
        return getPropertyMap().getIntValue(PropName.SIGNATURE_STRENGTH);
    }

    public void setSignatureStrength(int strength)
    {
        if (strength != getSignatureStrength())
            dropKeys();
        getPropertyMap().setIntValue(PropName.SIGNATURE_STRENGTH, strength);
    }

    public String getCustomSignatureClassName()
    {
        return getPropertyMap().getStringValue(PropName.SIGNER_CLASS);
    }

    public void setCustomSignatureClassName(String className)
    {
        // This is a null-safe change test. Null to null keeps the keys; null to a name, a name to
        // null, or one name to another drops them.
        if (className == null ? getCustomSignatureClassName() != null : !className.equals(getCustomSignatureClassName()))
            dropKeys();
        getPropertyMap().setStringValue(PropName.SIGNER_CLASS, className);
    }

    /** Leaving certificate mode drops the certificate settings and keys. */
    public void setFnpCertificateMode(boolean on)
    {
        // Turning the mode on changes nothing here; the certificate settings are made by their own
        // setters.
        if (!on)
        {
            setCertificatePublicKeys(null);
            getPropertyMap().remove(PropName.CERTIFICATE_SIG_TYPE);
            getPropertyMap().remove(PropName.CERTIFICATE_SIG_STRENGTH);
            getPropertyMap().remove(PropName.CERTIFICATE_CASE_SENSITIVE);
        }
    }

    /** The certificate signature type; LK if none is set. */
    public PropCertificateSigType getCertificateSignatureType()
    {
        return PropCertificateSigType.findId(getPropertyMap().getIntValue(PropName.CERTIFICATE_SIG_TYPE));
    }

    public void setCertificateSignatureType(PropCertificateSigType type)
    {
        getPropertyMap().setIntValue(PropName.CERTIFICATE_SIG_TYPE, type.getId());
    }

    public int getCertificatesSignatureStrength()
    {
        return getPropertyMap().getIntValue(PropName.CERTIFICATE_SIG_STRENGTH);
    }

    public void setCertificateSignatureStrength(int strength)
    {
        getPropertyMap().setIntValue(PropName.CERTIFICATE_SIG_STRENGTH, strength);
    }

    public void setCertificateCaseSentivity(boolean caseSensitive)
    {
        getPropertyMap().setBooleanValue(PropName.CERTIFICATE_CASE_SENSITIVE, caseSensitive);
    }

    /** The legacy certificate's public keys, or null. */
    public byte[] getCertificatePublicKeys()
    {
        return key(PropName.PUBLIC_KEY, CERTIFICATE_KEY);
    }

    public void setCertificatePublicKeys(byte[] keys)
    {
        // With no keys either before or after, there is nothing to store, so no empty PUBLIC_KEY
        // is created.
        Object[] old = (Object[]) getPropertyMap().getValue(PropName.PUBLIC_KEY);
        if (old == null && keys == null)
            return;
        // Role keys are kept in place and missing ones are padded as empty. A null argument
        // shortens the array, which drops the certificate slot.
        Object[] publicKeys = new Object[keys == null ? CERTIFICATE_KEY : CERTIFICATE_KEY + 1];
        for (int i = 0; i < CERTIFICATE_KEY; i++)
            publicKeys[i] = old != null && i < old.length ? old[i] : new byte[0];
        if (keys != null)
            publicKeys[CERTIFICATE_KEY] = keys;
        getPropertyMap().setValue(PropName.PUBLIC_KEY, publicKeys);
    }

    /** Sets the text of a named script (e.g. "checkout"), replacing one of the same name. */
    public void setNamedScript(String name, String scriptText)
    {
        PropertyMap map = getPropertyMap();
        // The scripts are read before the removal below. Entries stored as an array come back
        // flattened and are re-added as repeated entries, and the new script goes last.
        PropertyMap[] scripts = map.getStructValues(PropName.NAMED_SCRIPT);
        map.remove(PropName.NAMED_SCRIPT);
        for (PropertyMap script : scripts)
            if (!name.equals(script.getStringValue(PropName.SCRIPT_NAME)))
                map.addValue(PropName.NAMED_SCRIPT, script);
        PropertyMap script = new PropertyMap();
        script.setStringValue(PropName.SCRIPT_NAME, name);
        script.setStringValue(PropName.SCRIPT_TEXT, scriptText);
        map.addValue(PropName.NAMED_SCRIPT, script);
    }
}
