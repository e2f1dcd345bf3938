package com.tellenix.lm.signer;

import com.tellenix.lm.SharedConstants.CryptoType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.PropSigSource;
import com.tellenix.lm.binary.Record;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Signs and verifies binary messages for one role of a publisher identity (back office,
 * client-server or client).  A signature is a SIGNATURE entry of the map it signs, holding
 * SIGNATURE_SOURCE, SIGNATURE_TYPE, SIGNATURE_STRENGTH and SIGNATURE_VALUE; it covers the map
 * without its SIGNATURE entries (its nested maps without those of another type or strength) followed
 * by its own source, type and strength ids.
 * <p>
 * Signers come from {@link SignerFactory}: bound to an identity they hold its public key of the
 * role and, where the identity file has it, the private key.  Unbound they only describe their
 * type and make new keys.  A custom signer is a subclass of this class with a public no-argument
 * constructor.
 */
public abstract class Signer
{
    private SignerFactory.SignatureType role;
    private int strength;
    private byte[] privateKey;
    private byte[] publicKey;

    /** Resource key of the name of this kind of signature. */
    public abstract String getDisplayName();

    /** The signature strengths this signer offers, as stored in an identity. */
    public abstract int[] getStrengthValues();

    /** Resource keys of the names of {@link #getStrengthValues()}, in the same order. */
    public abstract String[] getStrengthDisplays();

    public abstract CryptoType getType();

    /** Makes a new key pair of the strength: { private key, public key }, encoded. */
    public abstract byte[][] generateKeys(int strength) throws SignerException;

    /** Signs data with an encoded private key. */
    protected abstract byte[] sign(byte[] data, byte[] privateKey, int strength) throws SignerException;

    /** Checks a signature of data with an encoded public key; false on any failure. */
    protected abstract boolean verify(byte[] data, byte[] signature, byte[] publicKey, int strength);

    /**
     * Called by SignerFactory only; privateKey may be null (verify only), publicKey never is
     * there.
     */
    void bind(SignerFactory.SignatureType role, int strength, byte[] privateKey, byte[] publicKey)
    {
        this.role = role;
        this.strength = strength;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    /** The source this signer signs as. */
    public PropSigSource getSource()
    {
        // Needs a bound signer, since role is set only by bind.
        return role.getSource();
    }

    /** True if this signer holds the private key of its role. */
    public boolean canSign()
    {
        return privateKey != null;
    }

    /**
     * Adds this signer's signature to a map.  Old signatures of the same source are replaced; with
     * replaceSameSource false, those of another type or strength are kept.
     */
    public void sign(Record.PropertyMap map, boolean replaceSameSource) throws SignerException
    {
        if (!canSign())
            throw new SignerException("flxErr.signer.noPrivateKey", role);
        // Kept: signatures of other sources and, unless replaceSameSource, those of this source
        // with another type or strength. With replaceSameSource true every signature of this
        // source goes.
        List<Record.PropertyMap> kept = new ArrayList<Record.PropertyMap>();
        for (Record.PropertyMap old : map.getStructValues(PropName.SIGNATURE))
            if (old.getIntValue(PropName.SIGNATURE_SOURCE) != getSource().getId()
                || (!replaceSameSource && !isOwnKind(old)))
                kept.add(old);
        // All SIGNATURE entries are removed and the kept ones re-added before signing, so the
        // dropped ones are gone when the new signature is computed.
        map.remove(PropName.SIGNATURE);
        for (Record.PropertyMap old : kept)
            map.addValue(PropName.SIGNATURE, old);
        // Source, type and strength are set before signing because signedData appends them to the
        // signed bytes; the value comes last.
        Record.PropertyMap signature = new Record.PropertyMap();
        signature.setIntValue(PropName.SIGNATURE_SOURCE, getSource().getId());
        signature.setIntValue(PropName.SIGNATURE_TYPE, getType().getId());
        signature.setIntValue(PropName.SIGNATURE_STRENGTH, strength);
        signature.setBytesValue(PropName.SIGNATURE_VALUE, sign(signedData(map, signature), privateKey, strength));
        map.addValue(PropName.SIGNATURE, signature);
    }

    /**
     * True if the map has at least one signature of the source made with this signer's type and
     * strength, and all of these verify; deep also checks the maps nested in it.  Signatures of
     * other sources, types or strengths are left aside.
     */
    public boolean verify(Record.PropertyMap map, PropSigSource source, boolean deep)
    {
        // One-element array as a counter shared through the recursion; a map with no matching
        // signature at any depth gives false although every check passed.
        int[] found = new int[1];
        return verify(map, source, deep, found) && found[0] > 0;
    }

    private boolean verify(Record.PropertyMap map, PropSigSource source, boolean deep, int[] found)
    {
        for (Record.PropertyMap signature : map.getStructValues(PropName.SIGNATURE))
        {
            // Only this signer's type and strength are checked, since its one public key and
            // strength cannot verify others.
            if (signature.getIntValue(PropName.SIGNATURE_SOURCE) != source.getId() || !isOwnKind(signature))
                continue;
            found[0]++;
            byte[] value = signature.getBytesValue(PropName.SIGNATURE_VALUE);
            // A matching signature without a value fails the whole check.
            if (value == null || !verify(signedData(map, signature), value, publicKey, strength))
                return false;
        }
        // Nested maps are looked for in every property but SIGNATURE, single or array valued;
        // their matching signatures count towards found.
        if (deep)
            for (List<Record.Property> list : map.getAll())
                for (Record.Property p : list)
                    if (p.getName() != PropName.SIGNATURE)
                        for (Object v : p.getValue() instanceof Object[] ? (Object[]) p.getValue() : new Object[] { p.getValue() })
                            if (v instanceof Record.PropertyMap && !verify((Record.PropertyMap) v, source, true, found))
                                return false;
        return true;
    }

    private boolean isOwnKind(Record.PropertyMap signature)
    {
        // The source is compared by the callers, not here.
        return signature.getIntValue(PropName.SIGNATURE_TYPE) == getType().getId()
            && signature.getIntValue(PropName.SIGNATURE_STRENGTH) == strength;
    }

    private static byte[] signedData(Record.PropertyMap map, Record.PropertyMap signature)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.writeBytes(map.getSignedBytes(signature));
        // Each id is appended as 4 big-endian bytes (ByteBuffer's default), in the order source,
        // type, strength; e.g. strength 2048 adds 00 00 08 00. Changing order or width breaks all
        // existing signatures.
        for (PropName name : new PropName[] { PropName.SIGNATURE_SOURCE, PropName.SIGNATURE_TYPE, PropName.SIGNATURE_STRENGTH })
            bos.writeBytes(ByteBuffer.allocate(4).putInt(signature.getIntValue(name)).array());
        return bos.toByteArray();
    }
}
