/*
 * Runs the template, short-code response, trial, ASR and tolerant-id tools and checks what they
 * write or print. Before each test a fresh back-office identity and a two-line licence text are
 * written into that test's own directory. Output files are parsed with Record and verified with
 * the matching back-office signer from TestIdentity. Argument errors are checked by running a tool
 * through IdentityToolsTest.child and matching the text that comes back.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.HostIdType;
import com.tellenix.lm.SharedConstants.MachineType;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.PropSigSource;
import com.tellenix.lm.binary.Dictionary;
import com.tellenix.lm.binary.LicenseTemplateRecord;
import com.tellenix.lm.binary.PublisherIdentityRecord.IdentityType;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.ShortCode;
import com.tellenix.lm.binary.ShortCode.Base;
import com.tellenix.lm.binary.TestIdentity;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory.SignatureType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** licensetemplateutil, scresponseutil, trialfileutil, asrfileutil and tolerantidutil through their main. */
class TemplateToolsTest
{
    /**
     * An instance field, so each test gets its own directory and files.
     */
    @TempDir
    Path dir;
    String id;
    String licence;
    Signer signer;

    @BeforeEach
    void files() throws Exception
    {
        id = TestIdentity.file(dir, IdentityType.BackOffice);
        // Two lines, a FEATURE and an INCREMENT, which the template check later counts as two
        // FEATURE entries.
        licence = Files.writeString(dir.resolve("demo.lic"), "FEATURE f1 demo 1.0 permanent 5\n"
                                    + "INCREMENT f2 demo 2.0 31-dec-2030 uncounted\n").toString();
        // Signatures made with the id file are expected to verify with this signer.
        signer = TestIdentity.signer(SignatureType.BACK_OFFICE);
    }

    private String path(String name)
    {
        return dir.resolve(name).toString();
    }

    private static Record read(String file) throws Exception
    {
        Record record = new Record();
        // parseAll reads every message of the file; tests look at message 0.
        record.parseAll(Files.readAllBytes(Path.of(file)));
        return record;
    }

    private String template() throws Exception
    {
        String out = path("t.bin");
        // Template id 42 is what the short-code tests put in their requests; two -attr pairs fill
        // the vendor dictionary.
        LicenseTemplateUtil.main(new String[] { "-id", id, "-templateid", "42", "-expires", "31-DEC-2031", "-attr",
                                                "tier", "gold", "-attr", "seats", "5", "-machine", "virtual", licence, out });
        return out;
    }

    @Test
    void licensetemplateutilWritesASignedTemplate() throws Exception
    {
        Record template = read(template());
        Record.PropertyMap map = template.getProperties(0);
        assertTrue(template.isMessageType(PropMessageType.LICENSE_TEMPLATE) && template.areSignaturesValid(signer));
        assertEquals(42, map.getIntValue(PropName.TEMPLATE_ID));
        // The expiration given as 31-DEC-2031 is stored lowercased.
        assertEquals("31-dec-2031", map.getStringValue(PropName.EXPIRATION_DATE));
        assertEquals(MachineType.VIRTUAL.getId(), map.getIntValue(PropName.MACHINE_TYPE));
        // The dictionary prints the attributes in the order given, tier before seats.
        assertEquals("{tier=gold, seats=5}", new Dictionary(map.getStructValue(PropName.VENDOR_DICTIONARY)).toString());
        assertEquals(2, map.getStructValues(PropName.FEATURE).length);
    }

    @Test
    void scresponseutilSignsTheTemplateMadeOutToTheRequestingHost() throws Exception
    {
        String template = template();
        byte[] request = { 0, 42, (byte) HostIdType.ETHERNET.getId(), 'a', 'b', '1' };    // template 42, host ab1
        // Check unit 4 matches -reqcheckunit 4 below; lowercasing shows the request decodes
        // without regard to case.
        String code = ShortCode.encode(request, Base.BASE16.getCharset(), 4).toLowerCase();
        String out = path("resp.txt");
        ShortCodeResponseUtil.main(new String[] { "-id", id, "-template", template, "-request", code, "-reqencoding",
            "base16", "-reqcheckunit", "4", "-charset", "XYZW", "-copies", "3", "-publisher", "0xCAFE", out });
        // The response uses the custom charset XYZW and is decoded with check unit 0, as no
        // response check unit is given.
        byte[] response = ShortCode.decode(Files.readString(Path.of(out)), "XYZW", 0);
        // template 42, 3 copies, flags: publisher data (2 bytes), then the signature
        assertArrayEquals(new byte[] { 0, 42, 0, 3, 2, 2, (byte) 0xCA, (byte) 0xFE }, Arrays.copyOf(response, 8));

        // the device's licence: the template made out to it as the response says, signed by the response
        LicenseTemplateRecord licence = new LicenseTemplateRecord(null);
        // Shadows the licence field; the template file is made out to host ab1 exactly as the
        // response describes.
        licence.parseAll(new FileInputStream(template));
        licence.setTargetId("ab1");
        licence.setTargetIdType(HostIdType.ETHERNET);
        licence.setCopies(3);
        licence.setPublisherData(new byte[] { (byte) 0xCA, (byte) 0xFE });
        Record.PropertyMap map = licence.getPropertyMap();
        // The response bytes after the first 8 are the signature; put into the template, they must
        // verify it with the back-office key.
        map.getStructValue(PropName.SIGNATURE).setBytesValue(PropName.SIGNATURE_VALUE,
                                                              Arrays.copyOfRange(response, 8, response.length));
        assertTrue(signer.verify(map, PropSigSource.BACK_OFFICE, false));
        // Changing the copy count to 4 breaks the signature, so the response signs the count too.
        licence.setCopies(4);
        assertFalse(signer.verify(map, PropSigSource.BACK_OFFICE, false));

        // by host id, printed: the expiration goes as days since 1970
        String printed = ToolsTest.capture(() -> ShortCodeResponseUtil.main(new String[] { "-id", id, "-template",
            template, "-host", "h1", "-expiration", "1-jan-2030", "-encoding", "base36", "-checkunit", "5" }));
        response = ShortCode.decode(printed.trim(), Base.BASE36.getCharset(), 5);
        // Days since 1970 for 1-jan-2030: 60 × 365 + 15 leap days = 21915, i.e. 0x559B.
        int days = (int) LocalDate.of(2030, 1, 1).toEpochDay();
        // Template 42, then the copy count 1, then a 1, then the day count high byte first: 0x55,
        // 0x9B.
        assertArrayEquals(new byte[] { 0, 42, 0, 1, 1, (byte) (days >> 8), (byte) days }, Arrays.copyOf(response, 7));

        // The request names template 41 while the file holds 42, so the tool refuses it; the usage
        // text after the message is cut off.
        byte[] other = { 0, 41, (byte) HostIdType.STRING.getId(), 'h' };
        assertEquals("1:The request template ID does not match the template file.\n",
            IdentityToolsTest.child("ShortCodeResponseUtil", "-id", id, "-template", template, "-request",
                                    ShortCode.encode(other, Base.BASE34.getCharset(), 0)).replaceFirst("\nUsage:[\\s\\S]*", ""));
    }

    @Test
    void shortCodesRoundTripInEachBaseAndCatchTypingErrors() throws Exception
    {
        byte[] data = { 0, 0, 1, (byte) 0xff, 42, 0 };      // leading zeros kept
        // Each built-in base, with and without a check unit of 3.
        for (Base base : Base.values())
            for (int unit : new int[] { 0, 3 })
            {
                String code = ShortCode.encode(data, base.getCharset(), unit);
                assertTrue(code.chars().allMatch(c -> base.getCharset().indexOf(c) >= 0), code);
                // Spaces, a dash and lowercase letters are added as a user might type them;
                // decoding must ignore them.
                String typed = " " + code.substring(0, 4).toLowerCase() + "-" + code.substring(4) + " ";
                assertArrayEquals(data, ShortCode.decode(typed, base.getCharset(), unit), base + " " + unit);
            }
        String code = ShortCode.encode(data, Base.BASE34.getCharset(), 4);
        // Changes the first character, so the check unit of 4 must reject the code.
        String typo = (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
        assertThrows(FlxException.class, () -> ShortCode.decode(typo, Base.BASE34.getCharset(), 4));
        assertThrows(FlxException.class, () -> ShortCode.decode("1O", Base.BASE34.getCharset(), 0));   // no O
        // A custom two-character charset round-trips, but it is case-sensitive and must not repeat
        // a character.
        assertArrayEquals(data, ShortCode.decode(ShortCode.encode(data, "aB", 2), "aB", 2));
        assertThrows(FlxException.class, () -> ShortCode.decode("ab", "aB", 0));                 // custom: case kept
        assertThrows(FlxException.class, () -> ShortCode.encode(data, "ABA", 0));
    }

    @Test
    void trialfileutilWritesASignedTrial() throws Exception
    {
        String out = path("trial.bin");
        // -duration 2d is expected as PUB_DURATION 172800, i.e. 2 × 86400 seconds; -always gives
        // LOCAL_ALWAYS.
        TrialFileUtil.main(new String[] { "-id", id, "-product", "P1", "-expiration", "31-DEC-2030", "-duration",
                                          "2d", "-trial", "7", "-always", licence, out });
        Record trial = read(out);
        assertTrue(trial.areSignaturesValid(signer));
        // Line separators are normalised so the expected text can use \n.
        String text = trial.getProperties(0).toString().replace(System.lineSeparator(), "\n");
        assertEquals("TRIAL message\n    MESSAGE_TYPE=TRIAL\n    PRODUCT_ID=P1\n    TRIAL_ID=7\n"
                     + "    PUB_CRITERION=LOCAL_ALWAYS\n    PUB_DURATION=172800\n    TRIAL_EXPIRATION=31-dec-2030\n",
                     text.substring(0, text.indexOf("    FEATURE=")));
        // The second feature carries its own signature.
        assertTrue(trial.getProperties(0).getStructValues(PropName.FEATURE)[1].haveValue(PropName.SIGNATURE));
    }

    @Test
    void asrfileutilSignsTheXmlMessageAndReportsProblems() throws Exception
    {
        // Two messages, the first with a SIGNATURE map, to draw both warnings.
        String xml = Files.writeString(dir.resolve("asr.xml"), "<messages><message><property name=\"VENDOR\" "
            + "type=\"string\" value=\"demo\"/><property name=\"SIGNATURE\" type=\"map\"/></message><message/></messages>")
            .toString();
        String out = path("asr.bin");
        assertEquals("Warnings parsing license file:\n    Only the first of the 2 messages is used.\n"
                     + "    Signatures in the XML are dropped.\n",
                     ToolsTest.capture(() -> ASRFileUtil.main(new String[] { "-id", id, xml, out })));
        // The output keeps only VENDOR besides the type and is signed anew.
        Record asr = read(out);
        assertTrue(asr.areSignaturesValid(signer));
        assertEquals("ASR message\n    MESSAGE_TYPE=ASR\n    VENDOR=demo\n",
                     asr.getProperties(0).toString().replace(System.lineSeparator(), "\n"));

        // A message whose type is not ASR is reported as an error.
        String bad = Files.writeString(dir.resolve("bad.xml"), "<messages><message><property name=\"MESSAGE_TYPE\" "
            + "type=\"int\" value=\"3\"/></message></messages>").toString();
        assertEquals("Errors parsing license text:\n    A CAPABILITY_RESPONSE message is not an ASR.\n",
                     ToolsTest.capture(() -> ASRFileUtil.main(new String[] { "-id", id, bad, path("bad.bin") })));
    }

    @Test
    void tolerantidutilBuildsAnIdAndReadsItBack() throws Exception
    {
        // Each -element gives id, weight and value; the string value "disk" is shown as its bytes
        // 0x6469736B.
        String built = ToolsTest.capture(() -> TolerantIdUtil.main(new String[] {
            "-element", "1", "5", "0x0A0B", "-element", "2", "3", "disk", "-ratio", "60" }));
        assertTrue(built.endsWith("\":\n    ratio=60\n    [ id=1, weight=5, value=0x0A0B ]\n"
                                  + "    [ id=2, weight=3, value=0x6469736B (\"disk\") ]\n"), built);
        // The built id is the quoted text in the header; passing it back with -id must print the
        // same report.
        String value = built.substring(built.indexOf('"') + 1, built.indexOf("\":"));
        assertEquals(built, ToolsTest.capture(() -> TolerantIdUtil.main(new String[] { "-id", value })));
    }

    @Test
    void badArgumentsPrintTheUsage() throws Exception
    {
        // Each row gives the tool, the start of its expected error, then its arguments.
        String[][] runs = {
            { "LicenseTemplateUtil", "Must supply template ID between 0 and 65535", "-id", id, "-templateid", "x" },
            { "TrialFileUtil", "Unknown option: -bogus", "-bogus" },
            { "ASRFileUtil", "Wrong number of files supplied.", "one.xml" },
            { "ShortCodeResponseUtil", "No enum constant", "-encoding", "base99" },
            { "TolerantIdUtil", "Invalid ratio. Ratio 101 is not between 0 and 100.", "-ratio", "101" } };
        for (String[] run : runs)
        {
            String out = IdentityToolsTest.child(run[0], Arrays.copyOfRange(run, 2, run.length));
            // The expected error follows the "1:" prefix, and the usage text follows it.
            assertTrue(out.startsWith("1:" + run[1]) && out.contains("\nUsage:\n"), out);
        }
    }
}
