/*
 * Both the key size and the digest come from the CryptoStrengthRsa constant found by its id, whose
 * name is split on '_'. Keys and signatures use the JDK's providers. The strength values and their
 * display keys are built from the same values() order, so entry i of one array belongs to entry i
 * of the other.
 */
package com.tellenix.lm.signer;

import com.tellenix.lm.SharedConstants.CryptoStrengthRsa;
import com.tellenix.lm.SharedConstants.CryptoType;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Provider;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;

/**
 * RSA signatures of 512 to 4096 bits with SHA-1, SHA-256 or SHA-512; the strength is the id of a
 * {@link CryptoStrengthRsa} constant, whose name gives key size and digest (RSA_2048_SHA2_256).
 */
public class RsaSigner extends JcaSigner
{
    @Override
    public String getDisplayName()
    {
        return "signer.rsa.label";
    }

    @Override
    public int[] getStrengthValues()
    {
        CryptoStrengthRsa[] all = CryptoStrengthRsa.values();
        int[] values = new int[all.length];
        for (int i = 0; i < all.length; i++)
            values[i] = all[i].getId();
        return values;
    }

    @Override
    public String[] getStrengthDisplays()
    {
        CryptoStrengthRsa[] all = CryptoStrengthRsa.values();
        String[] displays = new String[all.length];
        for (int i = 0; i < all.length; i++)
            displays[i] = all[i].name().toLowerCase() + ".label";
        return displays;
    }

    @Override
    public CryptoType getType()
    {
        return CryptoType.RSA;
    }

    @Override
    String keyAlgorithm()
    {
        return "RSA";
    }

    @Override
    AlgorithmParameterSpec keySpec(int strength) throws InvalidAlgorithmParameterException
    {
        // For RSA_2048_SHA2_256, parts[1] is "2048", so a 2048-bit key with public exponent 65537.
        // A non-numeric size throws NumberFormatException, which JcaSigner wraps.
        return new RSAKeyGenParameterSpec(Integer.parseInt(parts(strength)[1]), BigInteger.valueOf(65537));
    }

    @Override
    String signatureAlgorithm(int strength)
    {
        String[] parts = parts(strength);
        // For RSA_2048_SHA2_256, parts[2] is "SHA2", giving "SHA" + "256" + "withRSA" =
        // "SHA256withRSA". A "SHA1" third part yields "SHA1withRSA" whatever follows, and any
        // other third part needs a fourth part.
        return (parts[2].equals("SHA1") ? "SHA1" : "SHA" + parts[3]) + "withRSA";
    }

    @Override
    Provider provider()
    {
        return null;
    }

    /** RSA_2048_SHA2_256 → { "RSA", "2048", "SHA2", "256" }. */
    private static String[] parts(int strength)
    {
        // An unknown id throws here: during generation or signing it becomes a SignerException,
        // and during verification it gives false.
        CryptoStrengthRsa value = CryptoStrengthRsa.findId(strength);
        if (value == null)
            throw new IllegalArgumentException("Unknown RSA strength: " + strength);
        return value.name().split("_");
    }
}
