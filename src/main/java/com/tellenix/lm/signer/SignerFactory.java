package com.tellenix.lm.signer;

import com.tellenix.lm.SharedConstants.CryptoType;
import com.tellenix.lm.SharedConstants.PropSigSource;
import com.tellenix.lm.binary.PublisherIdentityRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Makes the signers of a publisher identity: one per role ({@link SignatureType}), of the
 * identity's signature type and strength, holding the keys the identity file has for that role.
 * <p>
 * The signers offered are license key, TRL (ECDSA) and RSA, then the custom signers named (class
 * names, '|'-separated) by the key {@code custom.signers} of an optional "CustomResources" bundle.
 */
public class SignerFactory
{
    /** The role a signer signs for. */
    public enum SignatureType
    {
        /**
         * CLIENT_SERVER signatures carry the SERVER source.
         */
        BACK_OFFICE(PropSigSource.BACK_OFFICE), CLIENT_SERVER(PropSigSource.SERVER), CLIENT(PropSigSource.CLIENT);

        private final PropSigSource source;

        SignatureType(PropSigSource source)
        {
            this.source = source;
        }

        /** The SIGNATURE_SOURCE of this role's signatures. */
        public PropSigSource getSource()
        {
            return source;
        }
    }

    private final PublisherIdentityRecord identity;

    public SignerFactory(PublisherIdentityRecord identity)
    {
        this.identity = identity;
    }

    /** The signer of a role of this factory's identity. */
    public Signer getSigner(SignatureType type) throws SignerException
    {
        // A new signer per call, so binding one role never touches another role's signer.
        Signer signer = getInstance(identity.getSignatureType(), identity.getCustomSignatureClassName());
        if (signer == null)
            throw new SignerException("flxErr.signer.create", identity.getSignatureType(),
                                      identity.getCustomSignatureClassName());
        byte[] publicKey = identity.getPublicKey(type);
        // Only the public key is required; without the private key the signer can still verify but
        // canSign is false.
        if (publicKey == null)
            throw new SignerException("flxErr.signer.noKey", type, identity.getName());
        // Every role uses the identity's one strength.
        signer.bind(type, identity.getSignatureStrength(), identity.getPrivateKey(type), publicKey);
        return signer;
    }

    /** The signer of a role of an identity. */
    public static Signer getInstance(PublisherIdentityRecord identity, SignatureType type) throws SignerException
    {
        return new SignerFactory(identity).getSigner(type);
    }

    /**
     * A new signer of a type, not bound to an identity; for CUSTOM, of the named class or else the
     * first custom signer listed.  Null if there is none.
     */
    public static Signer getInstance(CryptoType type, String customClassName)
    {
        if (type == CryptoType.LICENSE_KEY)
            return new LicenseKeySigner();
        if (type == CryptoType.EC_DSA)
            return new EcDsaSigner();
        if (type == CryptoType.RSA)
            return new RsaSigner();
        if (type != CryptoType.CUSTOM)
            return null;
        // No class named: the first listed custom signer is used.
        if (customClassName == null)
        {
            List<String> names = customClassNames();
            if (names.isEmpty())
                return null;
            customClassName = names.get(0);
        }
        try
        {
            // Needs a public no-argument constructor; a class that is missing, fails to load or
            // construct, or is not a Signer gives null rather than an exception.
            Object signer = Class.forName(customClassName).getConstructor().newInstance();
            return signer instanceof Signer ? (Signer) signer : null;
        }
        catch (ReflectiveOperationException | LinkageError e)
        {
            return null;
        }
    }

    /** One unbound signer of each type offered, built-in types first. */
    public static Signer[] getAvailableSigners()
    {
        List<Signer> signers = new ArrayList<Signer>();
        signers.add(new LicenseKeySigner());
        signers.add(new EcDsaSigner());
        signers.add(new RsaSigner());
        // Custom signers that cannot be created are skipped, so the indexes after the built-ins
        // depend on which ones load.
        for (String name : customClassNames())
        {
            Signer signer = getInstance(CryptoType.CUSTOM, name);
            if (signer != null)
                signers.add(signer);
        }
        return signers.toArray(new Signer[0]);
    }

    /** The signers of {@link #getAvailableSigners()} by their index. */
    public static Map<Integer, Signer> getAllSigners()
    {
        Map<Integer, Signer> all = new LinkedHashMap<Integer, Signer>();
        Signer[] signers = getAvailableSigners();
        // The key is the position in getAvailableSigners, not a type id; it stays valid only while
        // the custom list is unchanged.
        for (int i = 0; i < signers.length; i++)
            all.put(i, signers[i]);
        return all;
    }

    /** The index in {@link #getAvailableSigners()} of the signer of a type (and class), or -1. */
    public static int findMatching(CryptoType type, String customClassName)
    {
        Signer[] signers = getAvailableSigners();
        for (int i = 0; i < signers.length; i++)
            if (signers[i].getType() == type
                && (type != CryptoType.CUSTOM || customClassName == null || signers[i].getClass().getName().equals(customClassName)))
                return i;
        return -1;
    }

    private static List<String> customClassNames()
    {
        List<String> names = new ArrayList<String>();
        try
        {
            // The '|' is escaped because split takes a regex; names are trimmed and blanks
            // dropped, e.g. "a.B| |c.D" gives [a.B, c.D]. A missing bundle or key gives an empty
            // list.
            for (String name : ResourceBundle.getBundle("CustomResources").getString("custom.signers").split("\\|"))
                if (!name.trim().isEmpty())
                    names.add(name.trim());
        }
        catch (MissingResourceException e)
        {
            // no custom signers
        }
        return names;
    }
}
