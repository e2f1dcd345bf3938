/*
 * Signs with HMAC-SHA1 keyed by the raw key bytes and keeps a truncated prefix. Verification
 * recomputes that prefix with the same bytes and compares the two. Strength takes no part in the
 * computation: it only appears in error messages.
 */
package com.tellenix.lm.signer;

import com.tellenix.lm.SharedConstants.CryptoType;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * License-key ("LK") signatures: a 48-bit keyed hash (the first 6 bytes of HMAC-SHA1) under a
 * secret of two 32-bit seeds.  The key is symmetric: whoever verifies holds the secret too, so
 * private and public key are the same bytes.
 */
public class LicenseKeySigner extends Signer
{
    /**
     * The 20-byte HMAC-SHA1 result is cut to 6 bytes, which gives 48 bits.
     */
    private static final int SIGNATURE_BYTES = 6;
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public String getDisplayName()
    {
        return "signer.lk.label";
    }

    @Override
    public int[] getStrengthValues()
    {
        return new int[] { 0 };
    }

    @Override
    public String[] getStrengthDisplays()
    {
        return new String[] { "lk.48.label" };
    }

    @Override
    public CryptoType getType()
    {
        return CryptoType.LICENSE_KEY;
    }

    @Override
    public byte[][] generateKeys(int strength)
    {
        byte[] seeds = new byte[8];
        // Eight random bytes are the two 32-bit seeds.
        RANDOM.nextBytes(seeds);
        // The clone gives two separate arrays with equal content, so changing one key does not
        // change the other.
        return new byte[][] { seeds, seeds.clone() };
    }

    @Override
    protected byte[] sign(byte[] data, byte[] privateKey, int strength) throws SignerException
    {
        try
        {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(privateKey, "HmacSHA1"));
            return Arrays.copyOf(mac.doFinal(data), SIGNATURE_BYTES);
        }
        catch (GeneralSecurityException | RuntimeException e)
        {
            throw new SignerException(e, "flxErr.signer.sign", getType(), strength);
        }
    }

    @Override
    protected boolean verify(byte[] data, byte[] signature, byte[] publicKey, int strength)
    {
        try
        {
            // isEqual also returns false when the lengths differ. A key that SecretKeySpec
            // rejects, such as an empty one, makes sign throw, which lands in the false branch.
            return MessageDigest.isEqual(sign(data, publicKey, strength), signature);
        }
        catch (SignerException e)
        {
            return false;
        }
    }
}
