/*
 * Exercises SignerFactory signers over identity files that are written and then parsed back. For
 * each crypto type and strength, a message signed with the BackOffice file must verify with the
 * Client file of the same identity. It must fail after a one-bit change and against a fresh
 * identity. Other tests check which file may sign which signature type, and that sign's second
 * argument decides whether earlier signatures from the same source are dropped. A further test
 * checks that PublisherKeys refuses bad input.
 */
package com.tellenix.lm.signer;

import com.tellenix.lm.SharedConstants.CryptoType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.binary.ErrorRecord;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.PublisherIdentityRecord.IdentityType;
import com.tellenix.lm.binary.PublisherKeys;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.signer.SignerFactory.SignatureType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Signers of each type sign as one identity file and verify with another of the same identity. */
class SignerTest
{
    /** A custom signer, loaded by class name. */
    public static class Custom extends LicenseKeySigner
    {
        /**
         * Only the reported type changes; signing and verifying come from LicenseKeySigner.
         */
        @Override
        public CryptoType getType()
        {
            return CryptoType.CUSTOM;
        }
    }

    /**
     * customClass is null for every type except CUSTOM.
     */
    static PublisherIdentityRecord identity(CryptoType type, int strength, String customClass)
    {
        PublisherIdentityRecord id = new PublisherIdentityRecord();
        id.setName("Demo");
        id.setPublisherName("Acme");
        id.setSignatureType(type);
        id.setCustomSignatureClassName(customClass);
        id.setSignatureStrength(strength);
        return id;
    }

    /** The identity file of one side, as written and read back. */
    static PublisherIdentityRecord file(PublisherIdentityRecord id, IdentityType side) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // setIdentityType changes id itself, so later writes of the same id use whichever side was
        // set last.
        id.setIdentityType(side);
        id.write(out);
        PublisherIdentityRecord read = new PublisherIdentityRecord();
        // Parsing the written bytes means the signer sees only what the file holds for that side,
        // not the keys held in memory by id.
        read.parseAll(new ByteArrayInputStream(out.toByteArray()));
        return read;
    }

    static Record parse(byte[] data) throws Exception
    {
        Record record = new Record();
        record.parseAll(data);
        return record;
    }

    /**
     * Each row gives type, strength and custom class name; an empty third column arrives as null.
     * The class name uses $ because Custom is a nested class.
     */
    @ParameterizedTest
    @CsvSource({ "LICENSE_KEY,0,", "EC_DSA,0,", "EC_DSA,1,", "EC_DSA,2,", "RSA,0,", "RSA,4,",
                 "CUSTOM,0,com.tellenix.lm.signer.SignerTest$Custom" })
    void signedMessageVerifiesWithTheOtherFileAndFailsWhenTampered(CryptoType type, int strength, String custom)
        throws Exception
    {
        PublisherIdentityRecord id = identity(type, strength, custom);
        PublisherIdentityRecord client = file(id, IdentityType.Client);
        Signer signer = SignerFactory.getInstance(file(id, IdentityType.BackOffice), SignatureType.BACK_OFFICE);
        Signer verifier = SignerFactory.getInstance(client, SignatureType.BACK_OFFICE);
        // The verifier reports the identity's type, which is CUSTOM for the custom row.
        assertEquals(type, verifier.getType());

        ErrorRecord message = new ErrorRecord();
        message.setDetail("signed");
        signer.sign(message.getPropertyMap(), true);
        byte[] bytes = message.getBytes();
        // parse rebuilds the record from the bytes, so verification uses only what was sent.
        assertTrue(parse(bytes).areSignaturesValid(verifier));
        // Restricted to the CLIENT source, no signature counts as valid, because the message
        // carries only a back office signature.
        assertFalse(parse(bytes).areSignaturesValid(verifier, SignatureType.CLIENT.getSource()));

        // ISO-8859-1 maps each byte to exactly one char, so the index of "signed" in the string
        // equals its byte offset in the message.
        int detail = new String(bytes, "ISO-8859-1").indexOf("signed");
        // Flipping one bit inside the signed text, or in the last byte, must each break
        // verification.
        for (int at : new int[] { detail, bytes.length - 1 })
        {
            byte[] tampered = bytes.clone();
            tampered[at] ^= 1;
            assertFalse(parse(tampered).areSignaturesValid(verifier), "byte " + at);
        }
        // A second identity with the same settings gets its own keys, so its Client file cannot
        // verify the first identity's signature.
        Signer other = SignerFactory.getInstance(file(identity(type, strength, custom), IdentityType.Client),
                                                 SignatureType.BACK_OFFICE);
        assertFalse(parse(bytes).isSignatureValid(other));
    }

    @Test
    void eachFileHoldsOnlyThePrivateKeysOfItsSide() throws Exception
    {
        PublisherIdentityRecord id = identity(CryptoType.LICENSE_KEY, 0, null);
        PublisherIdentityRecord clientServer = file(id, IdentityType.ClientServer);
        // The ClientServer file holds the private key for CLIENT_SERVER signatures only.
        assertTrue(SignerFactory.getInstance(clientServer, SignatureType.CLIENT_SERVER).canSign());
        Signer backOffice = SignerFactory.getInstance(clientServer, SignatureType.BACK_OFFICE);
        assertFalse(backOffice.canSign());
        SignerException e = assertThrows(SignerException.class, () -> backOffice.sign(new Record.PropertyMap(), true));
        // This file has no back office key, so sign fails with flxErr.signer.noPrivateKey instead
        // of signing.
        assertEquals("flxErr.signer.noPrivateKey", e.getKey());
        for (SignatureType type : SignatureType.values())
            assertTrue(SignerFactory.getInstance(file(id, IdentityType.BackOffice), type).canSign());

        // changing the strength drops the keys: a new identity, not verified by the old files
        id.setSignatureStrength(1);
        // For this LICENSE_KEY identity, writing with strength 1 fails with
        // flxErr.signer.badStrength.
        assertEquals("flxErr.signer.badStrength", assertThrows(SignerException.class,
            () -> id.write(new ByteArrayOutputStream())).getKey());
        // No signer can be built from the changed identity either.
        assertThrows(SignerException.class, () -> SignerFactory.getInstance(id, SignatureType.CLIENT));
    }

    @Test
    void keepKeepsSignaturesOfAnotherKindFromTheSameSource() throws Exception
    {
        PublisherIdentityRecord lk = file(identity(CryptoType.LICENSE_KEY, 0, null), IdentityType.BackOffice);
        PublisherIdentityRecord trl = file(identity(CryptoType.EC_DSA, 0, null), IdentityType.BackOffice);
        Record.PropertyMap map = new Record.PropertyMap();
        map.setStringValue(PropName.VENDOR, "Acme");
        SignerFactory.getInstance(lk, SignatureType.BACK_OFFICE).sign(map, true);
        SignerFactory.getInstance(trl, SignatureType.BACK_OFFICE).sign(map, false);
        // Signing with false after true keeps the LICENSE_KEY signature next to the EC_DSA one, so
        // two signatures share the BACK_OFFICE source.
        assertEquals(2, map.getStructValues(PropName.SIGNATURE).length);
        SignerFactory.getInstance(trl, SignatureType.BACK_OFFICE).sign(map, true);
        // Signing with true drops the earlier signatures of that source and leaves only the new
        // one.
        assertEquals(1, map.getStructValues(PropName.SIGNATURE).length);
    }

    @Test
    void publisherKeysAreRejected()
    {
        int[] keys = { 0x12345678, 0x9abcdef0, 0x0badcafe, 0x00c0ffee, 0x7fffffff };
        assertEquals("flxErr.publisherKeys.invalid",
                     assertThrows(SignerException.class, () -> new PublisherKeys("Acme", keys)).getKey());
        assertEquals("flxErr.publisherKeys.count",
                     assertThrows(SignerException.class, () -> new PublisherKeys("Acme", new int[4])).getKey());
        assertEquals("flxErr.publisherKeys.noPublisher",
                     assertThrows(SignerException.class, () -> new PublisherKeys(" ", keys)).getKey());
    }
}
