/*
 * Tests the BinaryToXml, XmlToBinary and PrintBinary tools through their main methods, on files in
 * a temporary directory. identity() makes a publisher identity with PublisherIdentityUtil, and
 * message() builds a message from it carrying every value kind and several signatures. The
 * round-trip test converts that message to XML and back, then edits the XML with ${...} parameters
 * and re-signs it with -id. One test feeds invalid XML straight to XmlRecord. Two tests check that
 * PrintBinary's Java, Lua, C# and C output compiles or evaluates back to the message bytes; the C
 * check runs only where gcc starts.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.PropSigSource;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.XmlRecord;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;
import com.tellenix.lm.signer.SignerFactory.SignatureType;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.luaj.vm2.Globals;
import org.luaj.vm2.lib.jse.JsePlatform;

import javax.tools.ToolProvider;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** bintoxml, xmltobin and printbin's source output, through their main, on messages made here. */
class XmlToolsTest
{
    @TempDir
    Path dir;

    private String file(String name)
    {
        return dir.resolve(name).toString();
    }

    /** An LK identity made by pubidutil; the back-office file holds the keys of all three signers. */
    private PublisherIdentityRecord identity() throws Exception
    {
        // Only bo.bin is read back; the signature loop in the round-trip test relies on it holding
        // a key for every SignatureType.
        PublisherIdentityUtil.main(new String[] { "-silent", "-backOffice", file("bo.bin"), "-clientServer",
            file("cs.bin"), "-client", file("c.bin"), "-identityName", "Demo", "-name", "Acme", "-keys", "1,2,3,4,5",
            "-type", "lk", "-strength", "0" });
        PublisherIdentityRecord id = new PublisherIdentityRecord();
        id.parseAll(Files.newInputStream(dir.resolve("bo.bin")));
        return id;
    }

    /**
     * A message of every kind: an unknown id of an unknown kind, int, long, text, nested maps, arrays
     * of maps and of text; signed by back office and client-server, its nested map by the client.
     */
    private Path message(PublisherIdentityRecord id) throws Exception
    {
        Record.PropertyMap map = new Record.PropertyMap();
        // Three value bytes give the 0x0102FF value that the XML must show once the id and kind
        // bytes are patched.
        map.setBytesValue(PropName.FEATURE_DATA, new byte[] { 1, 2, (byte) 0xff });
        byte[] bytes = map.getBytes();
        bytes[11] = 0x03;                       // id 999, kind 9: the first property begins at byte 11
        bytes[12] = (byte) 0xe7;
        bytes[13] = 9;
        // Re-parsing the patched bytes makes the unknown property part of the map, so it survives
        // the later sets and the signing.
        map = new Record.PropertyMap(bytes);
        map.setIntValue(PropName.MESSAGE_TYPE, PropMessageType.LICENSE.getId());
        map.setStringValue(PropName.VENDOR, "Acme & <Co> \"x\" */ C:\\users");   // "*/" and "\\u" in source comments
        // -1L << 40 is -1099511627776, negative and outside int range, so it tests the long
        // encoding.
        map.setLongValue(PropName.SYNC_TIME, -1L << 40);
        Record.PropertyMap feature = new Record.PropertyMap();
        feature.setStringValue(PropName.FEATURE_NAME, "f1");
        feature.setIntValue(PropName.FEATURE_COUNT, 3);
        // The feature is signed before it is nested. Its signature therefore travels inside
        // FEATURE and inside the copy in CLIENT[0], which makes up the four SIGNATURE maps counted
        // later.
        SignerFactory.getInstance(id, SignatureType.CLIENT).sign(feature, true);
        map.setStructValue(PropName.FEATURE, feature);
        // A map array holding a copy of the signed feature and an empty map.
        map.setValue(PropName.CLIENT, new Object[] { new Record.PropertyMap(feature), new Record.PropertyMap() });
        // A text array whose second element is the empty string.
        map.setValue(PropName.VENDOR_DICTIONARY_KEY, new Object[] { "k1", "" });
        // Two top-level signatures, back office first, then client-server.
        SignerFactory.getInstance(id, SignatureType.BACK_OFFICE).sign(map, true);
        SignerFactory.getInstance(id, SignatureType.CLIENT_SERVER).sign(map, true);
        Path bin = dir.resolve("m.bin");
        Files.write(bin, map.getBytes());
        return bin;
    }

    private static Record read(String file) throws IOException, FlxException
    {
        Record record = new Record();
        record.parseAll(Files.readAllBytes(Path.of(file)));
        return record;
    }

    @Test
    void bintoxmlAndBackGiveTheSameMessageAndXmltobinResignsWithParameters() throws Exception
    {
        PublisherIdentityRecord id = identity();
        Path bin = message(id);
        BinaryToXml.main(new String[] { bin.toString(), file("m.xml") });
        String xml = Files.readString(dir.resolve("m.xml"));
        // A property with no known name is written by numeric id, with a kindN type and a hex
        // value.
        assertTrue(xml.contains("<property id=\"999\" type=\"kind9\" value=\"0x0102FF\"/>"), xml);
        assertTrue(xml.contains("<property name=\"VENDOR\" type=\"string\" value=\"Acme &amp; &lt;Co&gt; &quot;x&quot; */ C:\\users\"/>"));
        assertTrue(xml.contains("<property name=\"CLIENT\" type=\"map[]\">") && xml.contains("<element value=\"k1\"/>"));
        // Splitting on the marker gives one more piece than there are matches: top level has 2,
        // plus one in FEATURE and one in CLIENT[0].
        assertEquals(4, xml.split("name=\"SIGNATURE\" type=\"map\"").length - 1);     // 2 + FEATURE + CLIENT[0]

        XmlToBinary.main(new String[] { file("m.xml"), file("same.bin") });
        // Without -id the tool re-signs nothing, so the original bytes, signatures included, come
        // back exactly.
        assertArrayEquals(Files.readAllBytes(bin), Files.readAllBytes(dir.resolve("same.bin")));

        // edit: the feature name becomes a parameter, then re-sign with the identity
        Files.writeString(dir.resolve("p.xml"), xml.replace("value=\"f1\"", "value=\"${name}-${unset}\""));
        // -param supplies ${name}. ${unset} has no value and stays as literal text, as asserted
        // below. -id makes the tool re-sign with the identity in bo.bin.
        XmlToBinary.main(new String[] { "-id", file("bo.bin"), "-param", "name", "f2", file("p.xml"), file("p.bin") });
        Record edited = read(file("p.bin"));
        Record.PropertyMap map = edited.getProperties(0);
        assertEquals("f2-${unset}", map.getStructValue(PropName.FEATURE).getStringValue(PropName.FEATURE_NAME));
        // Both the FEATURE struct and the CLIENT copy held "f1", so the replacement changed both.
        assertEquals("f2-${unset}", map.getStructValues(PropName.CLIENT)[0].getStringValue(PropName.FEATURE_NAME));
        assertFalse(read(bin.toString()).compare(edited, Set.of(), Set.of(), null));
        // Once FEATURE_NAME and SIGNATURE_VALUE are ignored the messages compare equal, so the
        // edit and re-signing changed nothing else.
        assertTrue(read(bin.toString()).compare(edited, Set.of(PropName.FEATURE_NAME, PropName.SIGNATURE_VALUE),
                                                Set.of(), null));
        // Every signature type must verify with its signer's own source after re-signing.
        for (SignatureType type : SignatureType.values())
        {
            Signer signer = SignerFactory.getInstance(id, type);
            assertTrue(edited.areSignaturesValid(signer, signer.getSource()), type.name());
        }
        // without -id the edited message keeps the old signatures, which no longer verify
        XmlToBinary.main(new String[] { "-param", "name", "f2", file("p.xml"), file("u.bin") });
        assertFalse(read(file("u.bin")).areSignaturesValid(
            SignerFactory.getInstance(id, SignatureType.CLIENT), PropSigSource.CLIENT));
    }

    @Test
    void badXmlIsRefused()
    {
        // Each string must make parseXML throw FlxException: unclosed tags, a DTD with an external
        // entity, a root other than messages, an unknown name, an int given as ${n}, an int with
        // no value, a hex value of odd length, type kind300, a two-level array type, and a map
        // array whose child is a property instead of an element.
        String[] bad = {
            "<messages><message>",                                                          // not well-formed
            "<!DOCTYPE m [<!ENTITY e SYSTEM \"file:///etc/passwd\">]><messages/>",           // no DTDs
            "<message/>",
            "<messages><message><property name=\"NOPE\" type=\"int\" value=\"1\"/></message></messages>",
            "<messages><message><property name=\"FEATURE_COUNT\" type=\"int\" value=\"${n}\"/></message></messages>",
            "<messages><message><property name=\"FEATURE_COUNT\" type=\"int\"/></message></messages>",
            "<messages><message><property id=\"7\" type=\"bytes\" value=\"0x1\"/></message></messages>",
            "<messages><message><property id=\"7\" type=\"kind300\" value=\"\"/></message></messages>",
            "<messages><message><property name=\"CLIENT\" type=\"map[][]\"/></message></messages>",
            "<messages><message><property name=\"CLIENT\" type=\"map[]\"><property/></property></message></messages>",
        };
        // The XML string is the assertion message, so a failure names the case that was accepted.
        for (String xml : bad)
            assertThrows(FlxException.class, () -> new XmlRecord().parseXML(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))), xml);
    }

    @Test
    void printbinWritesSourceInEachLanguage() throws Exception
    {
        Path bin = message(identity());
        byte[] bytes = Files.readAllBytes(bin);
        String java = dir.resolve("Ident.java").toString();
        // The generated class is compiled with the platform's Java compiler; a result of 0 means
        // success, and -package decides the demo/gen output folder.
        PrintBinary.main(new String[] { "-java", "-package", "demo.gen", "-o", java, bin.toString() });
        assertTrue(Files.readString(Path.of(java)).contains("public static final byte[] IDENTITY_DATA = {"));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), java));
        assertTrue(Files.exists(dir.resolve("demo/gen/Ident.class")));

        // Lua tables are 1-based, so index bytes.length holds the last byte. 0xff & turns the
        // signed Java byte into the 0 to 255 number Lua holds.
        PrintBinary.main(new String[] { "-TRA", "-o", file("id.lua"), bin.toString() });
        Globals lua = JsePlatform.standardGlobals();
        lua.loadfile(file("id.lua")).call();
        assertEquals(bytes.length, lua.get("IDENTITY_DATA").length());
        assertEquals(0xff & bytes[bytes.length - 1], lua.get("IDENTITY_DATA").get(bytes.length).toint());

        PrintBinary.main(new String[] { "-CS", "-namespace", "Demo", "-base64", "-o", file("Ident.cs"), bin.toString() });
        String cs = Files.readString(dir.resolve("Ident.cs"));
        StringBuilder text = new StringBuilder();
        // Splitting on double quotes leaves the literal contents at odd indices, so joining them
        // rebuilds a base64 text that may be split over several literals. For example, = "AB" +
        // "CD"; splits into "= ", "AB", " + ", "CD", ";".
        String[] pieces = cs.substring(cs.indexOf("IdentityData =")).split("\"");
        for (int i = 1; i < pieces.length; i += 2)
            text.append(pieces[i]);
        // Line breaks are replaced by the platform separator, so the layout check also holds where
        // it is not \n.
        assertTrue(cs.contains("namespace Demo\n{\n    public class Ident\n    {\n        public const string IdentityData ="
                               .replace("\n", System.lineSeparator())), cs);
        assertArrayEquals(bytes, Base64.getDecoder().decode(text.toString()));

        String base64 = ToolsTest.capture(() -> PrintBinary.main(new String[] { "-base64", bin.toString() }));
        // The MIME decoder ignores line breaks, so wrapped base64 on standard output decodes to
        // the same bytes.
        assertArrayEquals(bytes, Base64.getMimeDecoder().decode(base64));
    }

    @Test
    void printbinCOutputCompilesWithGcc() throws Exception
    {
        boolean haveGcc;
        try
        {
            // Starting the process throws IOException when no gcc executable can be found; a
            // non-zero exit also counts as absent.
            haveGcc = new ProcessBuilder("gcc", "--version").start().waitFor() == 0;
        }
        catch (IOException e)
        {
            haveGcc = false;
        }
        // Without gcc the test is skipped, not failed.
        Assumptions.assumeTrue(haveGcc, "gcc not installed");
        Path bin = message(identity());
        PrintBinary.main(new String[] { "-C", "-includeGuard", "ID_H", "-o", file("id.h"), bin.toString() });
        // Including the header twice tests the include guard, and -Werror turns any warning into a
        // failed build. The program returns 0 only when sizeof identity_data equals the message
        // file's size, which the final assertion checks by running it.
        Files.writeString(dir.resolve("main.c"), "#include \"id.h\"\n#include \"id.h\"\n"
            + "int main(void) { return sizeof identity_data == " + Files.size(bin) + " ? 0 : 1; }\n");
        Process gcc = new ProcessBuilder("gcc", "-Wall", "-Werror", "-o", file("main"), file("main.c"))
            .redirectErrorStream(true).start();
        String out = new String(gcc.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, gcc.waitFor(), out);
        assertEquals(0, new ProcessBuilder(file("main")).start().waitFor());
    }
}
