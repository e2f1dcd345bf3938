/*
 * Exercises the identity and signing tools. pubidutil writes back-office, client-server and client
 * identity files into one folder per identity, and load reads them back. The message tools then
 * sign with one identity while verifies checks with another. verifies builds a back-office-type
 * signer from an identity file and checks every signature of a message with it. Checks that depend
 * on a tool's exit status go through child, which runs the tool in a separate JVM and prefixes its
 * output with the status.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.SharedConstants.CryptoType;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;
import com.tellenix.lm.signer.SignerFactory.SignatureType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** pubidutil, signbin and printbin on identities and messages made here. */
class IdentityToolsTest
{
    @TempDir
    Path dir;

    /** Runs pubidutil with the three files in a folder of dir; returns that folder. */
    private String pubidutil(String name, String... args) throws Exception
    {
        // Ends with a separator so file names can be appended directly.
        String folder = dir.resolve(name) + File.separator;
        new File(folder).mkdirs();
        // The three output files come first, then the caller's options.
        List<String> all = new ArrayList<String>(Arrays.asList("-backOffice", folder + "IdentityBackOffice.bin",
            "-clientServer", folder + "IdentityClientServer.bin", "-client", folder + "IdentityClient.bin"));
        all.addAll(Arrays.asList(args));
        PublisherIdentityUtil.main(all.toArray(new String[0]));
        return folder;
    }

    private static PublisherIdentityRecord load(String file) throws Exception
    {
        PublisherIdentityRecord id = new PublisherIdentityRecord();
        id.parseAll(Files.newInputStream(Path.of(file)));
        return id;
    }

    private static boolean verifies(String message, String idFile) throws Exception
    {
        Record record = new Record();
        record.parseAll(Files.readAllBytes(Path.of(message)));
        return record.areSignaturesValid(SignerFactory.getInstance(load(idFile), SignatureType.BACK_OFFICE));
    }

    /** Runs a tool's main in a child JVM, for its exit status; returns status and output. */
    static String child(String tool, String... args) throws Exception
    {
        List<String> command = new ArrayList<String>(Arrays.asList(
            Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "com.tellenix.lm.tools." + tool));
        command.addAll(Arrays.asList(args));
        // Uses the same java binary and classpath as this JVM; stderr is merged into stdout so the
        // returned text holds both.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Status first, then output with platform line separators turned into \n. PrintBinary on a
        // bad signature, for example, gives 1:ERROR message\n and so on.
        return p.waitFor() + ":" + out.replace(System.lineSeparator(), "\n");
    }

    @Test
    void signbinSignsForOneIdentityAndPrintbinChecksIt() throws Exception
    {
        // Keys are given here as five arguments and for b as one comma list. trl yields an EC_DSA
        // identity, and b's rsaType is expected to give strength 4.
        String a = pubidutil("a", "-silent", "-identityName", "A", "-name", "Acme", "-keys", "1", "2", "3", "4", "5",
                             "-type", "trl", "-strength", "2");
        String b = pubidutil("b", "-silent", "-identityName", "B", "-name", "Beta", "-keys", "1,2,3,4,5",
                             "-type", "rsa", "-rsaType", "rsa_1024_sha2_512");
        PublisherIdentityRecord client = load(a + "IdentityClient.bin");
        assertEquals(PublisherIdentityRecord.IdentityType.Client, client.getIdentityType());
        assertEquals(CryptoType.EC_DSA, client.getSignatureType());
        assertArrayEquals(new int[] { 1, 2, 3, 4, 5 }, client.getPublisherKeys());
        assertEquals(2, load(a + "IdentityClientServer.bin").getSignatureStrength());
        assertEquals(4, load(b + "IdentityBackOffice.bin").getSignatureStrength());

        String message = dir.resolve("e.bin").toString();
        // An unsigned ERROR message to sign; its printed form below shows ERROR_CODE=7.
        ErrorUtil.main(new String[] { "-publisher", "7", message });
        String signed = dir.resolve("s.bin").toString();
        SignBinary.main(new String[] { "-id", a + "IdentityBackOffice.bin", message, signed });
        // Signed with A's back-office key, the message verifies against A's client identity but
        // not B's.
        assertTrue(verifies(signed, a + "IdentityClient.bin"));
        assertFalse(verifies(signed, b + "IdentityClient.bin"));
        String printed = ToolsTest.capture(() -> PrintBinary.main(new String[] { "-id", a + "IdentityClient.bin", signed }));
        assertFalse(printed.contains("Invalid"), printed);
        // With B's identity, PrintBinary prints the message, reports invalid signatures and exits
        // with status 1.
        assertEquals("1:ERROR message\n    MESSAGE_TYPE=ERROR\n    ERROR_CODE=7\nInvalid signatures present.\n",
                     child("PrintBinary", "-id", b + "IdentityClientServer.bin", signed));

        Path corrupt = Files.writeString(dir.resolve("corrupt.bin"), "not a message");
        // Input that is not a message makes SignBinary exit 1 without creating the output file.
        assertTrue(child("SignBinary", "-id", a + "IdentityBackOffice.bin", corrupt.toString(),
                         dir.resolve("c.bin").toString()).startsWith("1:"));
        assertFalse(Files.exists(dir.resolve("c.bin")));

        String resigned = dir.resolve("r.bin").toString();
        // Signing again with B and no -keep replaces A's signature, so only B verifies.
        SignBinary.main(new String[] { "-id", b + "IdentityBackOffice.bin", signed, resigned });
        assertFalse(verifies(resigned, a + "IdentityClient.bin"));
        assertTrue(verifies(resigned, b + "IdentityClient.bin"));
    }

    /** A licence (features signed too) and a flat request, signed by A, keep A's signatures when -keep adds T's. */
    @Test
    void signbinKeepLeavesTheKeptSignaturesValid() throws Exception
    {
        // The two identities share names and keys but differ in signature type, RSA for a and TRL
        // for t.
        String a = pubidutil("a", "-silent", "-identityName", "Demo", "-name", "Acme", "-keys", "1,2,3,4,5",
                             "-type", "rsa", "-rsaType", "rsa_1024_sha2_256");
        String t = pubidutil("t", "-silent", "-identityName", "Demo", "-name", "Acme", "-keys", "1,2,3,4,5",
                             "-type", "trl");
        Path lic = Files.writeString(dir.resolve("demo.lic"),
                                     "FEATURE f1 Acme 1.0 permanent 5\nFEATURE second Acme 2.0 permanent 3\n");
        LicenseFileUtil.main(new String[] { "-id", a + "IdentityBackOffice.bin", lic.toString(), lic + ".bin" });
        Path xml = Files.writeString(dir.resolve("req.xml"), "<messages><message>"
            + "<property name=\"VENDOR\" type=\"string\" value=\"Acme\"/>"
            + "<property name=\"IDENTITY_NAME\" type=\"string\" value=\"Demo\"/>"
            + "<property name=\"HOST_ID\" type=\"string\" value=\"h1\"/></message></messages>");
        XmlToBinary.main(new String[] { "-id", a + "IdentityBackOffice.bin", xml.toString(), xml + ".bin" });
        for (String signed : new String[] { xml + ".bin", lic + ".bin" })
        {
            // -keep adds T's signatures beside A's, so each message must then verify under both
            // client identities.
            SignBinary.main(new String[] { "-keep", "-id", t + "IdentityBackOffice.bin", signed, signed + ".keep" });
            assertTrue(verifies(signed + ".keep", a + "IdentityClient.bin"), signed);
            assertTrue(verifies(signed + ".keep", t + "IdentityClient.bin"), signed);
        }
        byte[] tampered = Files.readAllBytes(Path.of(lic + ".bin.keep"));
        // ISO-8859-1 maps each byte to one char, so indexOf gives the byte offset of the feature
        // name second. Flipping its low bit must break A's signature, which shows the feature data
        // is signed.
        tampered[new String(tampered, StandardCharsets.ISO_8859_1).indexOf("second")] ^= 1;
        Files.write(dir.resolve("t.bin"), tampered);
        assertFalse(verifies(dir.resolve("t.bin").toString(), a + "IdentityClient.bin"));
    }

    @Test
    void consoleAsksForTheIdentity() throws Exception
    {
        InputStream in = System.in;
        // Answers in prompt order: identity name, publisher name, a bad key line that is rejected,
        // then five keys. Next come choice 9, rejected, and choice 2 for TRL, then an empty line,
        // after which the test expects strength 0.
        System.setIn(new ByteArrayInputStream("Con\nAcme\n1 2 3 x\n1 2 3 4 5\n9\n2\n\n".getBytes(StandardCharsets.UTF_8)));
        String out;
        try
        {
            out = ToolsTest.capture(() -> pubidutil("con", "-console"));
        }
        finally
        {
            // Restored even if the tool throws, so later tests read the real standard input.
            System.setIn(in);
        }
        assertTrue(out.contains("Expecting five hex publisher keys") && out.contains("No such choice.")
                   && out.contains("2: TRL (ECDSA)") && out.contains("1: 113 bits"), out);
        PublisherIdentityRecord id = load(dir.resolve("con/IdentityBackOffice.bin").toString());
        assertEquals("Con", id.getName());
        assertEquals(CryptoType.EC_DSA, id.getSignatureType());
        assertEquals(0, id.getSignatureStrength());
        Signer signer = SignerFactory.getInstance(id, SignatureType.CLIENT);
        assertTrue(signer.canSign());
    }

    @Test
    void certificateModeTakesTheSeedsOfTheHeader() throws Exception
    {
        Path header = dir.resolve("cert.h");
        // Two 32-bit seeds in C #define form; certificate mode stores them as eight big-endian
        // bytes, 0x12345678 then 0x9ABCDEF0.
        Files.writeString(header, "#define ENCRYPTION_SEED1 0x12345678\n#define ENCRYPTION_SEED2 0x9ABCDEF0\n");
        String c = pubidutil("cert", "-certificate", header.toString(), "-identityName", "C", "-name", "Acme",
                             "-keys", "1,2,3,4,5", "-checkoutFile", header.toString());
        PublisherIdentityRecord id = load(c + "IdentityClient.bin");
        assertArrayEquals(new byte[] { 0x12, 0x34, 0x56, 0x78, (byte) 0x9a, (byte) 0xbc, (byte) 0xde, (byte) 0xf0 },
                          id.getCertificatePublicKeys());
        // A certificate identity reports LICENSE_KEY as its signature type.
        assertEquals(CryptoType.LICENSE_KEY, id.getSignatureType());
    }

    @Test
    void listRsaTypesPrintsTheRsaStrengths() throws Exception
    {
        // The 0: prefix from child is the exit status, so listing must end with status 0.
        String out = child("PublisherIdentityUtil", "-listRsaTypes");
        assertTrue(out.startsWith("0:") && out.contains("\tRSA_512_SHA1") && out.contains("\tRSA_4096_SHA2_512"), out);
    }
}
