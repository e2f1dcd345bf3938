package com.tellenix.lm.signer;

import com.tellenix.lm.SharedConstants.CryptoType;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.Provider;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;

/**
 * ECDSA ("TRL") signatures with SHA-1 on the 113-, 163- and 239-bit binary curves, strengths
 * LOW, MEDIUM and HIGH of CryptoStrengthEcDsa.  The JDK no longer has these curves: BouncyCastle
 * provides them.
 */
public class EcDsaSigner extends JcaSigner
{
    /**
     * Indexed by strength: 0 is sect113r1, 1 is sect163k1, 2 is sect239k1, matching
     * getStrengthValues and getStrengthDisplays.
     */
    private static final String[] CURVES = { "sect113r1", "sect163k1", "sect239k1" };
    /**
     * One instance, passed directly to each getInstance call instead of being registered, so the
     * global provider list is left unchanged.
     */
    private static final Provider PROVIDER = new BouncyCastleProvider();

    @Override
    public String getDisplayName()
    {
        return "signer.trl.label";
    }

    @Override
    public int[] getStrengthValues()
    {
        return new int[] { 0, 1, 2 };
    }

    @Override
    public String[] getStrengthDisplays()
    {
        return new String[] { "trl.113.label", "trl.163.label", "trl.239.label" };
    }

    @Override
    public CryptoType getType()
    {
        return CryptoType.EC_DSA;
    }

    @Override
    String keyAlgorithm()
    {
        return "EC";
    }

    @Override
    AlgorithmParameterSpec keySpec(int strength)
    {
        // A strength outside 0..2 throws ArrayIndexOutOfBoundsException, which generateKeys
        // reports as a SignerException.
        return new ECGenParameterSpec(CURVES[strength]);
    }

    @Override
    String signatureAlgorithm(int strength)
    {
        // The digest is the same at every strength; only the curve changes.
        return "SHA1withECDSA";
    }

    @Override
    Provider provider()
    {
        return PROVIDER;
    }
}
