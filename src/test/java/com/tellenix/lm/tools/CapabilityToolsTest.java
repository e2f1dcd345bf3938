/*
 * Runs one capability server for the whole class on a free local port, using a back-office
 * identity and a folder of licence templates. It points user.home at the temporary folder so
 * default client storage lands there. Each test calls a tool's entry point in this JVM and
 * captures its standard output without the server's log lines. It then checks that text or the
 * binary records the tool wrote. All tests share the server, the identity files and the folder,
 * and stopServer puts user.home back.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.SharedConstants.PropMessageType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.PropSigSource;
import com.tellenix.lm.binary.CapabilityResponseRecord;
import com.tellenix.lm.binary.PublisherIdentityRecord.IdentityType;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.TestIdentity;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory.SignatureType;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * licensefileutil, capresponseutil and caprequestutil through their main, and capserverutil on a free
 * port of this machine answering caprequestutil, concurrentclients and the sync tools.
 */
class CapabilityToolsTest
{
    /**
     * Holds f1, counted 5 with a vendor string; f2, uncounted with an expiry; and m1, which is
     * metered. The tools keep f1 and f2, and m1 is reported or left out.
     */
    private static final String LICENCE = "INCREMENT f1 demo 1.0 permanent 5 VENDOR_STRING=\"gold tier\"\n"
        + "FEATURE f2 demo 2.0 31-dec-2030 uncounted ISSUED=1-jan-2026\n"
        + "FEATURE m1 demo 1.0 permanent 100 METERED\n";

    @TempDir
    static Path dir;
    /**
     * Identity files that TestIdentity writes into dir: the back-office one runs the server and
     * signs licences, and the client one signs requests.
     */
    static String backOffice;
    static String client;
    /**
     * Request endpoint of the local server; one test swaps /request for /x to reach a path the
     * server does not serve.
     */
    static String url;
    /**
     * The real user.home, saved so stopServer can restore it.
     */
    static String home;

    @BeforeAll
    static void startServer() throws Exception
    {
        backOffice = TestIdentity.file(dir, IdentityType.BackOffice);
        client = TestIdentity.file(dir, IdentityType.Client);
        // ACT-1.lic answers the activation ID ACT-1 used by the request tests. The
        // srvA-FAILOVER-srvB template is what a -server request for host srvB receives, with both
        // servers as targets.
        Path templates = Files.createDirectories(dir.resolve("templates"));
        Files.writeString(templates.resolve("ACT-1.lic"), LICENCE);
        Files.writeString(templates.resolve("srvA-FAILOVER-srvB.lic"), "FEATURE s1 demo 1.0 permanent 10\n");
        // Binding port 0 makes the OS pick a free port; the socket is closed at once so the server
        // can bind that same number.
        int port;
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        url = "http://localhost:" + port + "/request";
        home = System.getProperty("user.home");
        // Redirected so tools that keep state under the home folder write into dir, which the
        // .tellenixStore check in the last test relies on.
        System.setProperty("user.home", dir.toString());
        // startServer reports whether the server came up; every test needs it, so a false here
        // fails the whole class.
        assertTrue(CapabilityServerUtil.startServer(new String[] { "-id", backOffice, "-template", templates.toString(),
                                                                   "-port", Integer.toString(port) }));
    }

    @AfterAll
    static void stopServer()
    {
        CapabilityServerUtil.stopServer();
        System.setProperty("user.home", home);
    }

    /**
     * Parses every message in a binary file into one Record, on which tests read properties or
     * check signatures.
     */
    private static Record read(Path file) throws Exception
    {
        Record record = new Record();
        try (FileInputStream in = new FileInputStream(file.toFile()))
        {
            record.parseAll(in);
        }
        return record;
    }

    private static Path licence() throws Exception
    {
        // Adds f3 for publisher other, giving one line with the wrong publisher; each call
        // rewrites the same path.
        return Files.writeString(dir.resolve("demo.lic"), LICENCE + "FEATURE f3 other 1.0 permanent 1\n");
    }

    /** Runs caprequestutil as its main does, without the exit; returns its output and success. */
    private static String request(String... args) throws Exception
    {
        return run(() ->
        {
            CapabilityRequestUtil cru = new CapabilityRequestUtil();
            cru.processArgs(args);
            if (!cru.processRequest())
                System.out.print("failed\n");
        });
    }

    /** The output of a tool, without the server's log lines. */
    private static String run(ToolsTest.Main main) throws Exception
    {
        // Removes each whole log line such as Info  : [tag] text, together with its newline; WARN
        // and ERROR are padded to the same width. Anything the tool itself printed stays.
        return ToolsTest.capture(main).replaceAll("(Info  |WARN  |ERROR ): \\[[^]]*\\] [^\n]*\n", "");
    }

    @Test
    void licensefileutilWritesASignedLicenceOfTheValidLines() throws Exception
    {
        Path bin = dir.resolve("demo.bin");
        String out = run(() -> LicenseFileUtil.main(new String[] { "-id", backOffice,
                                                                                 licence().toString(), bin.toString() }));
        // The metered m1 and the other-publisher f3 are reported and skipped, so the written
        // licence holds only f1 and f2, hence the count of 2.
        assertEquals("Errors parsing license file:\n    Line 3: m1: metered features are not allowed here\n"
                     + "    Line 4: f3: publisher other is not the identity's publisher demo\n", out);
        Record licence = read(bin);
        assertTrue(licence.isMessageType(PropMessageType.LICENSE));
        assertEquals(2, licence.getProperties(0).getStructValues(PropName.FEATURE).length);
        assertTrue(licence.areSignaturesValid(TestIdentity.signer(SignatureType.BACK_OFFICE)));
    }

    @Test
    void capresponseutilBuildsAServedResponse() throws Exception
    {
        Path bin = dir.resolve("served.bin");
        // With -borrowInterval 2 and -granularity hour, expiry should be 2 x 3600 = 7200 seconds
        // ahead. -server and -backupServer supply the two server host IDs, and the -feature
        // arguments set count 3 and max count 7.
        run(() -> CapabilityResponseUtil.main(new String[] {
            "-id", backOffice, "-host", "h1", "-server", "srvA", "-backupServer", "srvB", "-borrowInterval", "2",
            "-granularity", "hour", "-feature", "f1", "1.0", "3", "7", licence().toString(), bin.toString() }));
        Record served = read(bin);
        Record.PropertyMap props = served.getProperties(0);
        assertTrue(props.isMessageType(PropMessageType.SERVED_CAPABILITY_RESPONSE));
        Signer server = TestIdentity.signer(SignatureType.CLIENT_SERVER);
        // The response carries a SERVER-source signature from the client-server key, which the
        // back-office signer cannot validate.
        assertTrue(served.isSignatureValid(server, PropSigSource.SERVER));
        assertFalse(served.isSignatureValid(TestIdentity.signer(SignatureType.BACK_OFFICE)));
        Record.PropertyMap[] features = props.getStructValues(PropName.SERVED_FEATURE);
        assertEquals(1, features.length);       // only the -feature one, with its counts
        assertEquals(3, features[0].getLongValue(PropName.FEATURE_COUNT));
        assertEquals(7, features[0].getLongValue(PropName.FEATURE_MAX_COUNT));
        assertEquals(2, features[0].getStructValues(PropName.FEATURE_SERVER_HOST_ID).length);
        // FEATURE_EXPIRATION is in seconds, hence millis / 1000; the 10-second window allows for
        // the time the tool took.
        long expires = features[0].getLongValue(PropName.FEATURE_EXPIRATION) - System.currentTimeMillis() / 1000;
        assertTrue(expires > 7190 && expires <= 7200, "expires in " + expires);
        assertTrue(served.areSignaturesValid(TestIdentity.signer(SignatureType.BACK_OFFICE)));   // the features
    }

    @Test
    void caprequestutilGetsAndStoresASignedResponseForAnActivationId() throws Exception
    {
        Path store = dir.resolve("store");
        // -needuuid asks for a host UUID, and -storageDir keeps the host's state in a properties
        // file under store, which is read back below.
        String out = request("-id", client, "-host", "h1", "-activate", "ACT-1", "2", "-needuuid",
                             "-storageDir", store.toString(), url);
        assertTrue(out.startsWith("\nResponse has valid back-office signature\nCAPABILITY_RESPONSE message\n"), out);
        assertTrue(out.contains("FEATURE_NAME=f1\n"), out);
        assertTrue(out.contains("FEATURE_COUNT=10\n"), out);       // 5 x 2 copies
        assertTrue(out.contains("FEATURE_NAME=f2\n"), out);
        assertFalse(out.contains("FEATURE_NAME=m1"), out);          // metered left out for a client

        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(store.resolve("h1,STRING,demo,client.properties").toFile()))
        {
            saved.load(in);
        }
        assertNotNull(saved.getProperty("lastUpdateTime"));
        // A second request without -needuuid still sends the UUID saved by the first, and the
        // unknown activation ID comes back as a RIGHTS_ID_INVALID status.
        out = request("-id", client, "-host", "h1", "-activate", "NOPE", "-storageDir", store.toString(), url);
        assertTrue(out.contains("HOST_UUID=" + saved.getProperty("uuid")), out);            // read back from storage
        assertTrue(out.contains("STATUS_CODE=RIGHTS_ID_INVALID\n        STATUS_DETAIL=NOPE\n"), out);

        Path file = dir.resolve("srv.bin");
        // Given a second positional argument, the response is written to that file.
        request("-id", client, "-host", "srvB", "-server", "-noStorage", url, file.toString());
        CapabilityResponseRecord failover = new CapabilityResponseRecord(read(file).getProperties(0));
        assertEquals("[srvA, srvB]", failover.getPropertyMap().getValues(PropName.TARGET_ID).toString());
        assertEquals(2, failover.getFeatures()[0].getStructValues(PropName.FEATURE_SERVER_HOST_ID).length);

        // An unknown path makes the request fail, so the helper's failed marker ends the output.
        out = request("-id", client, "-host", "h1", "-noStorage", url.replace("/request", "/x"));
        assertTrue(out.startsWith("URL not found on server") && out.endsWith("failed\n"), out);
    }

    @Test
    void caprequestutilRefusesUnsignedResponsesAndWritesSignedRequests() throws Exception
    {
        // A mock web server replies with an unsigned response record, which caprequestutil must
        // reject.
        try (MockWebServer other = new MockWebServer())
        {
            byte[] unsigned = new CapabilityResponseRecord(null, 60, 0, false).getBytes();
            other.enqueue(new MockResponse().setBody(new Buffer().write(unsigned)));
            String out = request("-id", client, "-host", "h1", "-noStorage", other.url("/request").toString());
            assertTrue(out.startsWith("\nResponse is not signed.\n") && out.endsWith("failed\n"), out);
        }
        Path file = dir.resolve("req.bin");
        // With a file path in place of a URL the request is written there; with -publisher and no
        // -id it has no signature.
        request("-publisher", "demo", "-host", "h9", "-feature", "f1", "1.0", "2", "-noStorage", file.toString());
        assertFalse(read(file).haveSignature());
        // Rerunning with the client identity overwrites the same file with a client-signed
        // request.
        request("-id", client, "-host", "h9", "-noStorage", file.toString());
        assertTrue(read(file).isSignatureValid(TestIdentity.signer(SignatureType.CLIENT)));
    }

    @Test
    void concurrentclientsAndTheSyncToolsTalkToTheServer() throws Exception
    {
        // Two threads each repeat the ACT-1 request twice; the output must hold exactly two '0'
        // and two '1' characters.
        String out = run(() -> ConcurrentClients.main(new String[] {
            "-id", client, "-threads", "2", "-repeat", "2", "-activate", "ACT-1", url }));
        assertEquals(2, out.chars().filter(c -> c == '0').count(), out);
        assertEquals(2, out.chars().filter(c -> c == '1').count(), out);
        // The client store lands under the redirected user.home, and no fail-0-0.bin may appear in
        // the working directory.
        assertTrue(new File(dir.toFile(), ".tellenixStore/c1,STRING,demo,client.properties").exists());
        assertFalse(new File("fail-0-0.bin").exists());

        // The back-office identity sends a sync request as source srvA, and the reply must carry a
        // valid back-office signature.
        out = run(() -> SyncRequestUtil.main(new String[] { "-id", backOffice, "-source", "srvA", url }));
        assertTrue(out.startsWith("SYNC_MESSAGE message\n") && out.endsWith("Response has valid back-office signature.\n"), out);
        // A client-server identity reports client c1 for srvA; the server then writes srvA.sync
        // into the template folder, which must not be empty.
        out = run(() -> SyncMessageUtil.main(new String[] {
            "-id", TestIdentity.file(dir, IdentityType.ClientServer), "-source", "srvA", "-client", "c1", url }));
        assertTrue(out.startsWith("SYNC_ACKNOWLEDGMENT message\n"), out);
        assertTrue(Files.size(dir.resolve("templates/srvA.sync")) > 0);
    }
}
