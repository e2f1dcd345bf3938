/*
 * Exercises the UAINotificationsUtil command-line tool and the UAIServerUtil server end to end, on
 * files in a temporary directory. The first test builds a signed notifications response as XML
 * from the tool's own template. It checks that response's signature and its round trip through
 * XmlRecord, then checks the manifest lines the tool writes. The second test starts a server on a
 * free loopback port and drives registration and notification requests through post and poll,
 * which reuse the same posted.bin and polled.bin files. Identities and signers come from
 * SyncToolsTest helpers, and printed output is collected with ToolsTest.capture.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.BackOfficeServerError;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.binary.ErrorRecord;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.StringUtil;
import com.tellenix.lm.binary.XmlRecord;
import com.tellenix.lm.signer.SignerFactory.SignatureType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** uainotificationsutil and uaiserverutil on identities, templates and a server made here. */
class UaiToolsTest
{
    @TempDir
    Path dir;

    /**
     * Resolves a name inside the temporary directory. Under JUnit's default per-method lifecycle
     * each test gets a fresh directory, so fixed names such as template.txt cannot clash between
     * tests.
     */
    private String file(String name)
    {
        return dir.resolve(name).toString();
    }

    /** Runs uainotificationsutil; returns what it printed. */
    private static String uai(String... args) throws Exception
    {
        return ToolsTest.capture(() -> UAINotificationsUtil.main(args));
    }

    /**
     * Parses every message in the file into one Record; try-with-resources closes the stream even
     * when parsing throws.
     */
    private static Record record(String file) throws Exception
    {
        Record record = new Record();
        try (FileInputStream in = new FileInputStream(file))
        {
            record.parseAll(in);
        }
        return record;
    }

    /** A notifications response for two packages, from the tool's template, as XML. */
    private String responseXml(String[] id, String name) throws Exception
    {
        // The template is regenerated at the same path on every call, so the server test can call
        // this twice; id[0] is the identity the response is signed with.
        uai("-generate-template", file("template.txt"));
        uai("-notifications-response", id[0], file("template.txt"), file(name), "-xml");
        return file(name);
    }

    @Test
    void notificationsResponseInXmlReadsBackToTheSignedMessageAndManifestsHashTheDownloads() throws Exception
    {
        String[] demo = SyncToolsTest.identity(dir, "demo");
        XmlRecord xml = new XmlRecord();
        xml.parseXML(new FileInputStream(responseXml(demo, "response.xml")));
        // The back-office signer built from the same identity must accept the signature the tool
        // wrote.
        assertTrue(xml.isSignatureValid(SyncToolsTest.signer(demo[0], SignatureType.BACK_OFFICE)));
        // The second notification item in the template carries package id Test2, the product the
        // server test later asks for.
        Record.PropertyMap[] items = xml.getProperties(0).getStructValues(PropName.NOTIFICATION_COLLECTION);
        assertEquals("Test2", items[1].getStructValue(PropName.NOTIFICATION_ITEM)
                                      .getStringValue(PropName.NOTIFICATION_PACKAGEID));
        ByteArrayOutputStream again = new ByteArrayOutputStream();
        xml.toXML(again);
        XmlRecord reread = new XmlRecord();
        reread.parseXML(new ByteArrayInputStream(again.toByteArray()));
        // Writing the parsed message back as XML and parsing that again must give the same binary
        // bytes.
        assertArrayEquals(xml.getBytes(), reread.getBytes());
        // An unknown property name must be refused with FlxException rather than skipped.
        assertThrows(FlxException.class, () -> reread.parseXML(new ByteArrayInputStream(
            "<messages><message><property name='NO_SUCH' type='int' value='1'/></message></messages>".getBytes())));

        Files.writeString(dir.resolve("app.sh"), "echo hello\n");
        // Two -generate-manifest groups go to one output file: url, file, hash name and y/n flag,
        // with an extra run.sh for the second. Each expected line is url;size;hash;hex
        // digest;yes/no, with the extra field last. The size 11 is "echo hello" (10 characters)
        // plus the newline.
        uai("-generate-manifest", "http://localhost/a", file("app.sh"), "md5", "n", "-generate-manifest",
            "http://localhost/b", file("app.sh"), "sha256", "y", "run.sh", file("manifest.txt"));
        byte[] data = Files.readAllBytes(dir.resolve("app.sh"));
        String md5 = StringUtil.toHex(MessageDigest.getInstance("MD5").digest(data));
        String sha256 = StringUtil.toHex(MessageDigest.getInstance("SHA-256").digest(data));
        assertEquals(List.of("1.0", "http://localhost/a;11;md5;" + md5 + ";no",
                             "http://localhost/b;11;sha256;" + sha256 + ";yes;run.sh"),
                     Files.readAllLines(dir.resolve("manifest.txt")));
    }

    /** Posts a message file; returns the poll path the server answers with. */
    private String post(String url, String message) throws Exception
    {
        String out = uai("-http-post", url + "/ClientInterface", message, file("posted.bin"));
        // Takes the first whitespace-separated token that starts at "/requests/" in the printed
        // output. If the output holds no such path, indexOf gives -1 and substring throws.
        return out.substring(out.indexOf("/requests/")).split("\\s")[0];
    }

    /** Polls a path until the server answers with a message. */
    private Record poll(String url, String path) throws Exception
    {
        // Tries up to six GETs with no pause between them; an empty polled.bin means the server
        // has not answered yet. The 60-second timeout on the server test bounds the whole
        // exchange.
        for (int i = 0; i < 6; i++)
        {
            uai("-http-get", url + path, file("polled.bin"));
            if (Files.size(dir.resolve("polled.bin")) > 0)
                return record(file("polled.bin"));
        }
        throw new AssertionError("no answer on " + path);
    }

    private BackOfficeServerError register(String url, String[] id, String host, String activation) throws Exception
    {
        // Uses the second element of the identity pair; the activation string is checked by the
        // server against the lines of rights.txt.
        uai("-registration-request", id[1], "string", host, "LINUX64", activation, file("registration.bin"));
        Record answer = poll(url, post(url, file("registration.bin")));
        // The answer's first property map is read as an error record, so a successful registration
        // reports NONE.
        return new ErrorRecord(answer.getProperties(0)).getBackOfficeServerError();
    }

    private Record notifications(String url, String[] id, String product) throws Exception
    {
        uai("-notifications-request", id[1], "string", "host1", "WIN64", product, "1033", file("request.bin"));
        return poll(url, post(url, file("request.bin")));
    }

    @Test
    @Timeout(60)
    void uaiserverutilRegistersClientsAndAnswersTheirRequestsOnThePollPath() throws Exception
    {
        String[] demo = SyncToolsTest.identity(dir, "demo");
        String[] other = SyncToolsTest.identity(dir, "other");
        Files.createDirectories(dir.resolve("notifications"));
        Files.createDirectories(dir.resolve("downloads"));
        responseXml(demo, "notifications/host1.xml");
        responseXml(demo, "notifications/host2.XML");
        Files.writeString(dir.resolve("rights.txt"), "ACT-1\n");
        Files.writeString(dir.resolve("downloads/app.bin"), "0123456789");
        // Binding port 0 and closing the socket at once yields a port that was free, which the
        // server then binds. Another process could take it in the meantime.
        int port;
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        String url = "http://localhost:" + port;
        assertTrue(UAIServerUtil.startServer(new String[] {
            "-id", demo[0], "-notifications", file("notifications"), "-rights", file("rights.txt"),
            "-downloads", file("downloads"), "-port", Integer.toString(port), "-nonstop" }));
        try
        {
            // ACT-2 is not listed in rights.txt.
            assertEquals(BackOfficeServerError.SERVER_CLIENT_ACTIVATION_ID_INVALID,
                         register(url, demo, "host1", "ACT-2"));
            // The other identity's keys differ from the server's, so its request fails the
            // signature check even with a valid activation id.
            assertEquals(BackOfficeServerError.SIGNATURE_INVALID, register(url, other, "host1", "ACT-1"));
            assertEquals(BackOfficeServerError.NONE, register(url, demo, "host1", "ACT-1"));
            // Repeating the accepted registration for the same host must be refused.
            assertEquals(BackOfficeServerError.SERVER_CLIENT_ALREADY_REGISTERED, register(url, demo, "host1", "ACT-1"));

            // notifications() always names host1, matching notifications/host1.xml, which was
            // written for package Test2.
            Record response = notifications(url, demo, "Test2");
            assertTrue(response.isMessageType(com.tellenix.lm.SharedConstants.PropMessageType.NOTIFICATIONS_RESPONSE));
            assertTrue(response.isSignatureValid(SyncToolsTest.signer(demo[0], SignatureType.BACK_OFFICE)));
            response = notifications(url, demo, "Unknown");
            // For an unknown product the reply holds a status list; only its first status is
            // compared.
            assertEquals(BackOfficeServerError.PRODUCT_PACKAGE_ID_INVALID.getId(),
                         response.getProperties(0).getStatusList().getAll().iterator().next().getStatus().getId());

            String out = ToolsTest.capture(() -> UAINotificationsUtil.main(
                new String[] { "-http-get", url + "/downloads/x/app.bin", file("download.bin") }));
            // The downloaded file's content, 0123456789, must appear in what the tool printed.
            assertTrue(out.contains("0123456789"), out);
        }
        finally
        {
            // Stopping in finally frees the port even when an assertion above fails.
            UAIServerUtil.stopServer();
        }
    }
}
