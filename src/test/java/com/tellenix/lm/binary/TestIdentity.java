/*
 * Provides one publisher identity shared by the tests. The static block sets its name, publisher,
 * RSA type and strength, then writes it once to a discarding stream before any test uses it.
 * signer builds a Signer from that identity, and file writes it into a directory as a chosen
 * identity type. Both methods read the same mutable ID, and file changes ID's identity type before
 * each write.
 */
package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.CryptoType;
import com.tellenix.lm.SharedConstants.CryptoStrengthRsa;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;
import com.tellenix.lm.signer.SignerFactory;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;

/** A test publisher "demo" with RSA keys, and its three identity files. */
public class TestIdentity
{
    /**
     * Public and static, so every test that loads this class shares the same object and the same
     * keys.
     */
    public static final PublisherIdentityRecord ID = new PublisherIdentityRecord();

    static
    {
        ID.setName("demoid");
        ID.setPublisherName("demo");
        ID.setSignatureType(CryptoType.RSA);
        ID.setSignatureStrength(CryptoStrengthRsa.RSA_1024_SHA2_256.getId());
        ID.setIdentityType(PublisherIdentityRecord.IdentityType.BackOffice);
        try
        {
            ID.write(OutputStream.nullOutputStream());      // makes the keys
        }
        catch (Exception e)
        {
            // A failed write is rethrown as ExceptionInInitializerError, so the class fails to
            // load instead of leaving a half-set identity in place.
            throw new ExceptionInInitializerError(e);
        }
    }

    public static Signer signer(SignerFactory.SignatureType type) throws SignerException
    {
        // The signer reads the shared ID as it stands, including whichever identity type file set
        // last.
        return SignerFactory.getInstance(ID, type);
    }

    /** Writes the identity file of a type into a directory and returns its path. */
    public static String file(Path dir, PublisherIdentityRecord.IdentityType type) throws Exception
    {
        // Each type gets its own file name, so files of several types can share one directory.
        Path file = dir.resolve("Identity" + type + ".bin");
        // Setting the type and writing must happen together; locking ID keeps another thread from
        // switching the type between those two steps.
        synchronized (ID)
        {
            ID.setIdentityType(type);
            try (FileOutputStream out = new FileOutputStream(file.toFile()))
            {
                ID.write(out);
            }
        }
        return file.toString();
    }
}
