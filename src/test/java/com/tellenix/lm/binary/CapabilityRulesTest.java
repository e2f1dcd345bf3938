/*
 * Exercises three parts of the licence binary package: numeric comparison and validation of
 * feature versions, including the legacy mode that reads them as decimals; parsing of text licence
 * files, where faulty lines are dropped with a numbered error and doubtful ones kept with a
 * warning; and signing of capability responses and requests. parse is the shared helper that
 * builds a FlexLicenseRecord and feeds it UTF-8 text. Records are rebuilt from their bytes before
 * their signatures are checked, and any later change to a signed property must invalidate them.
 */
package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory.SignatureType;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Feature versions, the text licence rules and the signatures capability messages need. */
class CapabilityRulesTest
{
    private static FlexLicenseRecord parse(String text, boolean legacy) throws Exception
    {
        // demo matches the second field of every licence line parsed through this helper.
        FlexLicenseRecord lr = new FlexLicenseRecord(null, "demo");
        lr.setLegacyVersionFormat(legacy);
        lr.parseLicense(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        return lr;
    }

    @Test
    void versionsCompareAsNumbersAndLegacyVersionsAsDecimals() throws Exception
    {
        // Parts compare as integers, so 1.10 is above 1.9; a missing part counts as zero, so 2
        // equals 2.0.
        assertTrue(Feature.compareVersions("1.10", "1.9") > 0);
        assertEquals(0, Feature.compareVersions("2", "2.0"));
        assertTrue(Feature.compareVersions("1.0", "10") < 0);

        // Each part may be at most 65535 and at most two parts are allowed; only legacy mode
        // accepts a trailing dot, and it rejects five decimal digits.
        assertTrue(Feature.validateVersion("65535.65535", false));
        assertFalse(Feature.validateVersion("65536.0", false));
        assertFalse(Feature.validateVersion("1.2.3", false));
        assertFalse(Feature.validateVersion("1.", false));
        assertTrue(Feature.validateVersion("1.", true));
        assertFalse(Feature.validateVersion("1.00001", true));

        String text = "FEATURE a demo 1.10 permanent 1\nFEATURE b demo 1.9 permanent 1\n";
        Feature[] current = parse(text, false).getFeatures();
        Feature[] legacy = parse(text, true).getFeatures();
        // In current mode 1.10 sorts above 1.9; legacy mode pads the fraction to four digits, so
        // 1.10 is stored as 1.1000 and compares below 1.9.
        assertTrue(Feature.compareVersions(current[0].getVersion(), current[1].getVersion()) > 0);
        assertEquals("1.1000", legacy[0].getVersion());
        assertTrue(Feature.compareVersions(legacy[0].getVersion(), legacy[1].getVersion()) < 0);
    }

    @Test
    void licenceFileLinesInErrorAreLeftOutAndDoubtfulOnesWarned() throws Exception
    {
        FlexLicenseRecord lr = parse("# comment\n"
            + "VENDOR demo\n"
            + "INCREMENT ok demo 1.05 1-jan-2020 uncounted HOSTID=string=h1 \\\n"
            + "    VENDOR_STRING=\"a b\" ISSUER=me\n"
            + "FEATURE short demo 1.0 permanent\n"
            + "FEATURE bad demo 1.0 31-feb-2030 1\n"
            + "FEATURE m demo 1.0 permanent 5 METERED\n"
            + "FEATURE o demo 1.0 permanent 5 OVERDRAFT=2\n"
            + "FEATURE q demo 1.0 permanent 5 VENDOR_STRING=\"open\n"
            + "PACKAGE p demo 1.0\n", false);
        // Each rejected line is reported once and parsing carries on; the comment line produces
        // nothing.
        assertEquals(List.of(
            "Line 5: FEATURE needs a name, publisher, version, expiration and count",
            "Line 6: bad: invalid expiration 31-feb-2030",
            "Line 7: m: metered features are not allowed here",
            "Line 8: o: overdraft is not allowed here",
            "Line 9: unterminated quoted string",
            "Line 10: unknown line type PACKAGE"), lr.getParseErrors());
        // Warnings leave the feature in place: 1.05 is read as 1.5 in current mode, while the
        // expired date and the unknown keyword are only noted.
        assertEquals(List.of(
            "Line 2: VENDOR line ignored",
            "Line 3: ok: version 1.05 is read as 1.5 (use legacy feature versioning for decimal versions)",
            "Line 3: ok: expired on 1-jan-2020",
            "Line 3: ok: keyword ISSUER ignored"), lr.getParseWarnings());
        Feature ok = lr.getFeatures()[0];
        // Of all the FEATURE and INCREMENT lines only ok is kept.
        assertEquals(1, lr.getFeatures().length);
        // VENDOR_STRING feeds FEATURE_DATA with its quotes removed and the inner space kept.
        assertEquals("a b", ok.getStringValue(PropName.FEATURE_DATA));
        assertEquals("h1", HostId.fromPropertyMap(ok.getStructValue(PropName.FEATURE_HOST_ID)).getValue());
        // Without an issued date the getter returns an empty string, not null.
        assertEquals("", ok.getIssuedDate());

        lr = new FlexLicenseRecord(null, null);
        lr.setMeteredFeaturesAllowed(true);
        lr.setOverdraftAllowed(true);
        lr.parseLicense(new ByteArrayInputStream(("FEATURE m x 1.0 0 5 METERED OVERDRAFT=2\n"
            + "FEATURE u x 1.0 0 uncounted METERED\n").getBytes(StandardCharsets.UTF_8)));
        // With metered features allowed, an uncounted metered feature is still an error.
        assertEquals(List.of("Line 2: u: a metered feature must be counted"), lr.getParseErrors());
        // With overdraft allowed the maximum count is count plus overdraft: 5 + 2 = 7.
        assertEquals(7, lr.getFeatures()[0].getLongValue(PropName.FEATURE_MAX_COUNT));
        // Empty text yields null rather than an empty array.
        assertNull(parse("", false).getFeatures());
    }

    @Test
    void responsesAndRequestsNeedTheRightSignature() throws Exception
    {
        Signer backOffice = TestIdentity.signer(SignatureType.BACK_OFFICE);
        Signer server = TestIdentity.signer(SignatureType.CLIENT_SERVER);
        CapabilityResponseRecord resp = new CapabilityResponseRecord(backOffice, 60, 0, false);
        resp.setTargetId("h1");
        resp.addFeature(parse("FEATURE f demo 1.0 permanent 1\n", false).getFeatures()[0]);
        // Rebuilt from the serialized bytes, as a receiver would see the record.
        Record.PropertyMap sent = new Record.PropertyMap(resp.getBytes());

        // The envelope check passes only with the back-office signer that signed it; the
        // CLIENT_SERVER signer, a changed TARGET_ID or a record built with a null signer all fail.
        assertTrue(new CapabilityResponseRecord(sent, backOffice, null).isEnvelopeSignatureValid());
        assertTrue(new CapabilityResponseRecord(sent).areSignaturesValid(backOffice));   // the feature's too
        assertFalse(new CapabilityResponseRecord(sent, server, null).isEnvelopeSignatureValid());
        Record.PropertyMap tampered = new Record.PropertyMap(sent);
        tampered.setStringValue(PropName.TARGET_ID, "h2");
        assertFalse(new CapabilityResponseRecord(tampered, backOffice, null).isEnvelopeSignatureValid());
        Record.PropertyMap unsigned = new CapabilityResponseRecord(null, 60, 0, false).getPropertyMap();
        assertFalse(new CapabilityResponseRecord(unsigned, backOffice, null).isEnvelopeSignatureValid());

        CapabilityRequestRecord req = new CapabilityRequestRecord(TestIdentity.signer(SignatureType.CLIENT), "demo", -1);
        req.setSourceHostIds(List.of(HostId.newInstance(com.tellenix.lm.SharedConstants.HostIdType.STRING, "h1")));
        ArrayList<ActivationId> ids = new ArrayList<ActivationId>(List.of(new ActivationId("A-1", 2)));
        req.setActivationIds(ids);
        // The received request is checked against TestIdentity.ID rather than a signer.
        CapabilityRequestRecord received = new CapabilityRequestRecord(new Record.PropertyMap(req.getBytes()));
        assertTrue(received.areSignaturesValid(TestIdentity.ID));
        assertEquals("A-1", received.getActivationIds()[0].getId());
        // Raising ACTIVATION_COPIES from 2 to 9 after receipt breaks the signature, so the copies
        // count is covered by it; a request built with a null signer never validates.
        received.getPropertyMap().getStructValue(PropName.ACTIVATION).setIntValue(PropName.ACTIVATION_COPIES, 9);
        assertFalse(received.areSignaturesValid(TestIdentity.ID));
        assertFalse(new CapabilityRequestRecord(null, "demo", -1).areSignaturesValid(TestIdentity.ID));
    }
}
