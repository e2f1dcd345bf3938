/*
 * Implements key generation, signing and verification on the JCA once a subclass names its key
 * algorithm, per-strength key parameters, signature algorithm and provider. Each operation asks
 * for a new KeyPairGenerator, Signature or KeyFactory, from provider() when it is non-null and
 * from the default provider search otherwise. Failures in generateKeys and sign become a
 * SignerException carrying the type and strength, while verify answers false.
 */
package com.tellenix.lm.signer;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * A signer on a public-key algorithm of a JCA provider.  Private keys are stored PKCS#8 encoded,
 * public keys X.509 encoded.
 */
abstract class JcaSigner extends Signer
{
    /** Key algorithm name, e.g. "RSA". */
    abstract String keyAlgorithm();

    /** Key generation parameters of a strength. */
    abstract AlgorithmParameterSpec keySpec(int strength) throws GeneralSecurityException;

    /** Signature algorithm name of a strength, e.g. "SHA256withRSA". */
    abstract String signatureAlgorithm(int strength);

    /** The provider, or null for the JDK's. */
    abstract Provider provider();

    @Override
    public byte[][] generateKeys(int strength) throws SignerException
    {
        try
        {
            // A null provider() means the JDK's providers are searched by algorithm name.
            KeyPairGenerator generator = provider() == null ? KeyPairGenerator.getInstance(keyAlgorithm())
                : KeyPairGenerator.getInstance(keyAlgorithm(), provider());
            // An unknown strength fails here as a RuntimeException from the subclass, for example
            // EcDsaSigner's CURVES lookup with strength 3 or RsaSigner's IllegalArgumentException,
            // and is wrapped below like a provider error.
            generator.initialize(keySpec(strength));
            KeyPair pair = generator.generateKeyPair();
            // getEncoded gives the PKCS#8 and X.509 forms that sign and verify decode again.
            return new byte[][] { pair.getPrivate().getEncoded(), pair.getPublic().getEncoded() };
        }
        catch (GeneralSecurityException | RuntimeException e)
        {
            throw new SignerException(e, "flxErr.signer.generateKeys", getType(), strength);
        }
    }

    @Override
    protected byte[] sign(byte[] data, byte[] privateKey, int strength) throws SignerException
    {
        try
        {
            Signature signature = signature(strength);
            // Malformed key bytes fail in generatePrivate with an InvalidKeySpecException,
            // reported as a SignerException.
            signature.initSign(keyFactory().generatePrivate(new PKCS8EncodedKeySpec(privateKey)));
            signature.update(data);
            return signature.sign();
        }
        catch (GeneralSecurityException | RuntimeException e)
        {
            throw new SignerException(e, "flxErr.signer.sign", getType(), strength);
        }
    }

    @Override
    protected boolean verify(byte[] data, byte[] value, byte[] publicKey, int strength)
    {
        try
        {
            Signature signature = signature(strength);
            signature.initVerify(keyFactory().generatePublic(new X509EncodedKeySpec(publicKey)));
            signature.update(data);
            // A bad key, a malformed signature and a plain mismatch all end as false, so callers
            // cannot tell them apart.
            return signature.verify(value);
        }
        catch (GeneralSecurityException | RuntimeException e)
        {
            return false;
        }
    }

    /**
     * A new Signature per call keeps concurrent sign and verify calls on one signer from sharing
     * its state.
     */
    private Signature signature(int strength) throws GeneralSecurityException
    {
        return provider() == null ? Signature.getInstance(signatureAlgorithm(strength))
            : Signature.getInstance(signatureAlgorithm(strength), provider());
    }

    private KeyFactory keyFactory() throws GeneralSecurityException
    {
        return provider() == null ? KeyFactory.getInstance(keyAlgorithm())
            : KeyFactory.getInstance(keyAlgorithm(), provider());
    }
}
