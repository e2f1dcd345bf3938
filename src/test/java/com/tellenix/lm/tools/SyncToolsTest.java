/*
 * Exercises the sync tools (acknowledgment, request, message and identity update) against identity
 * files and mock HTTP servers set up here. A one-time setup writes two RSA-512 identities, demo
 * and other, each as a back-office file and a client file. Tests run a tool, then parse its output
 * file, the request the mock server captured, or the properties file it stores. The "other"
 * identity serves as the key that must fail verification. The storage file carries lastSyncTime
 * between runs within one test, so the order of runs in a test matters.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.CryptoStrengthRsa;
import com.tellenix.lm.SharedConstants.CryptoType;
import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.PropSigSource;
import com.tellenix.lm.SharedConstants.PropTimeUnits;
import com.tellenix.lm.binary.ClientSync;
import com.tellenix.lm.binary.FeatureSync;
import com.tellenix.lm.binary.IdentityUpdateUtilAdaptor;
import com.tellenix.lm.binary.PublisherIdentityRecord;
import com.tellenix.lm.binary.PublisherIdentityRecord.IdentityType;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.StringUtil;
import com.tellenix.lm.binary.SyncAcknowledgmentRecord;
import com.tellenix.lm.binary.SyncMessageRecord;
import com.tellenix.lm.binary.SyncRequestRecord;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;
import com.tellenix.lm.signer.SignerFactory.SignatureType;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** syncrequestutil, syncmessageutil, syncackutil and identityupdateutil on identities and servers made here. */
class SyncToolsTest
{
    @TempDir
    static Path dir;

    /** Back-office and client files of the identity the tools use, and of another one. */
    static String[] demo, other;

    /**
     * Runs once for the class; index 0 of each array is the back-office file and index 1 the
     * client file.
     */
    @BeforeAll
    static void identities() throws Exception
    {
        demo = identity(dir, "demo");
        other = identity(dir, "other");
    }

    /** Writes the back-office and client files of a new RSA-512 identity; returns their paths. */
    static String[] identity(Path dir, String name) throws Exception
    {
        // One record is written twice, with only the identity type changed between the writes.
        PublisherIdentityRecord id = new PublisherIdentityRecord();
        id.setName(name);
        id.setPublisherName("Acme");
        id.setSignatureType(CryptoType.RSA);
        id.setSignatureStrength(CryptoStrengthRsa.RSA_512_SHA1.getId());
        String[] files = { dir.resolve(name + "-bo.bin").toString(), dir.resolve(name + "-client.bin").toString() };
        IdentityType[] sides = { IdentityType.BackOffice, IdentityType.Client };
        // files[i] is paired with sides[i], which fixes the [0] back-office, [1] client order the
        // tests index by.
        for (int i = 0; i < files.length; i++)
            try (OutputStream out = new FileOutputStream(files[i]))
            {
                id.setIdentityType(sides[i]);
                id.write(out);
            }
        return files;
    }

    static PublisherIdentityRecord load(String file) throws Exception
    {
        PublisherIdentityRecord id = new PublisherIdentityRecord();
        try (InputStream in = new FileInputStream(file))
        {
            // parseAll reads the whole stream into the fresh record.
            id.parseAll(in);
        }
        return id;
    }

    static Signer signer(String file, SignatureType type) throws Exception
    {
        // Reloads the identity file on each call and builds a signer of the requested kind from
        // it.
        return SignerFactory.getInstance(load(file), type);
    }

    static Record.PropertyMap message(byte[] data) throws Exception
    {
        return new Record.PropertyMap(data);
    }

    private static Properties store(String file) throws Exception
    {
        Properties store = new Properties();
        try (InputStream in = new FileInputStream(file))
        {
            // The tools keep their sync state as a Java properties file, read here after a run.
            store.load(in);
        }
        return store;
    }

    @Test
    void syncackutilSignsAsTheBackOfficeOrAsTheServerNamed() throws Exception
    {
        String file = dir.resolve("ack.bin").toString();
        // -synctime 5000 with -units milliseconds; the check below expects new Timestamp(5) from
        // the one-argument constructor and MILLISECONDS as the units.
        SyncAcknowledgmentUtil.main(new String[] { "-id", demo[0], "-target", "S1", "-units", "milliseconds",
                                                   "-synctime", "5000", file });
        Record.PropertyMap props = message(Files.readAllBytes(Path.of(file)));
        SyncAcknowledgmentRecord ack = new SyncAcknowledgmentRecord(props);
        assertEquals(new Timestamp(5), ack.getLastSyncTime());
        assertEquals(PropTimeUnits.MILLISECONDS, ack.getUnits());
        // Without -source the source id is BACK_OFFICE, so the back-office key must verify the
        // message.
        assertEquals("BACK_OFFICE", ack.getSourceId());
        assertEquals("S1", ack.getTargetId());
        assertTrue(signer(demo[0], SignatureType.BACK_OFFICE).verify(props, PropSigSource.BACK_OFFICE, false));

        // Overwrites the same file; naming a source S2 makes the tool mark the message SERVER and
        // sign with the client-server key, so the back-office key fails on it.
        SyncAcknowledgmentUtil.main(new String[] { "-id", demo[0], "-target", "S1", "-source", "S2", file });
        props = message(Files.readAllBytes(Path.of(file)));
        assertTrue(props.getBooleanValue(PropName.SERVER));
        assertTrue(signer(demo[0], SignatureType.CLIENT_SERVER).verify(props, PropSigSource.SERVER, false));
        assertFalse(signer(demo[0], SignatureType.BACK_OFFICE).verify(props, PropSigSource.BACK_OFFICE, false));
    }

    @Test
    void syncrequestutilPostsASignedRequestAndStoresTheLastClientTimeOfTheAnswer() throws Exception
    {
        // The canned answer is signed with demo's back-office key, which lets the tool report a
        // valid back-office signature.
        SyncMessageRecord answer = new SyncMessageRecord(signer(demo[0], SignatureType.BACK_OFFICE), "Acme");
        answer.setLastSyncTime(new Timestamp(0, PropTimeUnits.MILLISECONDS));
        // Clients with last update times 1000 and 12345 ms; the tool is expected to store 12345,
        // which is both the later and the last client's time.
        for (long time : new long[] { 1000, 12345 })
        {
            ClientSync client = new ClientSync(null);
            client.setLastUpdateTime(new Timestamp(time, PropTimeUnits.MILLISECONDS));
            answer.addClient(client);
        }
        String store = dir.resolve("request.properties").toString();
        try (MockWebServer server = new MockWebServer())
        {
            // The single queued response answers the one POST the tool makes.
            server.enqueue(new MockResponse().setBody(new Buffer().write(answer.getBytes())));
            // The URL goes before the output file; the server must be started before url() is
            // read.
            String out = ToolsTest.capture(() -> SyncRequestUtil.main(new String[] {
                "-id", demo[0], "-source", "S1", "-max", "5", "-usageSummary", "-storage", store,
                server.url("/sync").toString(), dir.resolve("answer.bin").toString() }));
            assertTrue(out.contains("Response has valid back-office signature."), out);

            // takeRequest returns the body the tool posted; it must verify with demo's key and not
            // with other's.
            SyncRequestRecord sent = new SyncRequestRecord(message(server.takeRequest().getBody().readByteArray()));
            assertTrue(sent.areSignaturesValid(load(demo[0])));
            assertFalse(sent.areSignaturesValid(load(other[0])));
            assertEquals("S1", sent.getSourceId());
            assertEquals(5, sent.getMaxRecords());
            // The storage file is new in this test, so the request starts from sync time 0.
            assertEquals(0, sent.getLastSyncTime().getTime());
            assertTrue(sent.getPropertyMap().getBooleanValue(PropName.METERED_SUMMARY_REQUIRED));
        }
        // Read after the server is closed; the stored time comes from the answer's clients, not
        // from its own sync time of 0.
        assertEquals("12345", store(store).getProperty("lastSyncTime"));
        assertEquals("MILLISECONDS", store(store).getProperty("units"));
    }

    /** Runs syncmessageutil against a server answering with the acknowledgment; returns what it sent. */
    private static SyncMessageRecord syncmessageutil(SyncAcknowledgmentRecord ack, boolean ok, String... args)
        throws Exception
    {
        try (MockWebServer server = new MockWebServer())
        {
            server.enqueue(new MockResponse().setBody(new Buffer().write(ack.getBytes())));
            // The server URL exists only once the server runs, so it is appended as the last
            // argument here.
            String[] all = Arrays.copyOf(args, args.length + 1);
            all[args.length] = server.url("/sync").toString();
            // processArgs and processMessage are called instead of main so the boolean outcome can
            // be asserted.
            SyncMessageUtil tool = new SyncMessageUtil();
            tool.processArgs(all);
            assertEquals(ok, tool.processMessage());
            // The sent message is parsed with demo's client-server signer, the key syncmessageutil
            // signs with.
            return new SyncMessageRecord(message(server.takeRequest().getBody().readByteArray()),
                                         signer(demo[0], SignatureType.CLIENT_SERVER));
        }
    }

    @Test
    void syncmessageutilReportsClientsAndKeepsTheAcknowledgedStateOnlyFromASignedAnswer() throws Exception
    {
        String store = dir.resolve("message.properties").toString();
        // -usagesummary takes a feature and count, -feature takes name, version, count, id and
        // expiration, -overage and -consumed add further features.
        String[] args = { "-id", demo[0], "-source", "S1", "-storage", store, "-units", "milliseconds",
                          "-usagesummary", "U1", "9", "-client", "C1", "-host", "C2", "-requestid", "R1",
                          "-feature", "f1", "-version", "2.0", "-count", "3", "-featureid", "F1",
                          "-expiration", "100", "-overage", "f2", "-consumed", "m", "4", "M1" };
        // A valid answer: demo's back-office key, sync time 777 ms and a host UUID the tool must
        // keep.
        SyncAcknowledgmentRecord ack = new SyncAcknowledgmentRecord(signer(demo[0], SignatureType.BACK_OFFICE),
                                                                    new Timestamp(777, PropTimeUnits.MILLISECONDS));
        byte[] uuid = StringUtil.fromUUID("12121212-2323-3434-4545-565656565656");
        ack.setHostUUID(uuid);
        SyncMessageRecord sent = syncmessageutil(ack, true, args);

        // Set to SERVER before the envelope check, matching the client-server key the message was
        // signed with.
        sent.setSignatureSource(PropSigSource.SERVER);
        assertTrue(sent.isEnvelopeSignatureValid());
        ClientSync client = sent.getClients()[0];
        assertEquals("R1", client.getRequestHostId().getValue());
        FeatureSync feature = client.getConcurrentFeatures()[0];
        assertEquals(3, feature.getLongCount());
        assertEquals("F1", feature.getFeatureId());
        assertEquals(new Timestamp(100), feature.getExpiration());
        // Only the -feature entry becomes a concurrent feature; the -overage f2 entry is not
        // counted here.
        assertEquals(1, client.getConcurrentFeatures().length);
        assertEquals("U1", sent.getMeteredUsageSummaries()[0].getFeatureId());
        assertEquals(9, sent.getMeteredUsageSummaries()[0].getUsedCount());
        // The next sync time asked for equals the client's last update time.
        assertEquals(client.getLastUpdateTime(), sent.getNextSyncTime());
        // The acknowledged 777 is stored for the next run.
        assertEquals("777", store(store).getProperty("lastSyncTime"));

        // the next run starts from the stored state; an answer signed by another identity is refused
        ack = new SyncAcknowledgmentRecord(signer(other[0], SignatureType.BACK_OFFICE),
                                           new Timestamp(999, PropTimeUnits.MILLISECONDS));
        // Same arguments and storage file; processMessage is expected to return false for the
        // answer signed by other.
        sent = syncmessageutil(ack, false, args);
        // The request still carries 777 and the UUID from the first acknowledgment, both read back
        // from storage.
        assertEquals(new Timestamp(777, PropTimeUnits.MILLISECONDS), sent.getLastSyncTime());
        assertArrayEquals(uuid, sent.getHostUUID());
        // The refused answer's 999 is not stored.
        assertEquals("777", store(store).getProperty("lastSyncTime"));
    }

    @Test
    void identityupdateutilSetsTheOptionsOfAClientIdentityOnly() throws Exception
    {
        String out = dir.resolve("updated.bin").toString();
        // -restrict-device-id-detection is given twice, and both values are kept in order.
        IdentityUpdateUtil.main(new String[] { "-allow-response-replay", "-restrict-device-id-detection", "MAC",
                                               "-restrict-device-id-detection", "ipv4", "-enable-device-id-caching",
                                               "all", "-caching-duration", "60", demo[1], out });
        PublisherIdentityRecord updated = load(out);
        Record.PropertyMap props = updated.getPropertyMap();
        assertTrue(props.getBooleanValue(PropName.RESPONSE_REPLAY));
        // MAC is stored lowercased as "mac".
        assertArrayEquals(new Object[] { "mac", "ipv4" }, (Object[]) props.getValue(PropName.RESTRICTED_ID_TYPES));
        assertArrayEquals(new Object[] { "all" }, (Object[]) props.getValue(PropName.CACHED_ID_TYPES));
        assertEquals(60, props.getLongValue(PropName.CACHING_DURATION));
        // The update keeps the client private key of the input identity.
        assertArrayEquals(load(demo[1]).getPrivateKey(SignatureType.CLIENT), updated.getPrivateKey(SignatureType.CLIENT));

        // Pointed at the back-office file, updateIdentityData throws, which is what makes the tool
        // client-only.
        IdentityUpdateUtilAdaptor adaptor = new IdentityUpdateUtilAdaptor(demo[0], out);
        adaptor.setResponseReplayFlag();
        assertThrows(FlxException.class, adaptor::updateIdentityData);
    }
}
