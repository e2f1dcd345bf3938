/*
 * Boots the license server on a random port under the clsfat profile, seeds its tables once, and
 * then sends hand-built SOAP envelopes over plain HTTP. Each test checks the raw response text
 * rather than unmarshalled objects, so call strips namespace prefixes first to let assertions
 * match bare element names. The expected results, counts and pages all follow from the exact rows
 * inserted in insertRows, so changing the seed data means updating the assertions with it.
 */
package com.tellenix.glservice.webservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellenix.glservice.lls.LicenseServerApplication;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ActiveProfiles;

/**
 * The CLS (LicenseServerApplication, profile clsfat) on its PostgreSQL database (application-clsfat.properties;
 * .ci/run starts it) answers SOAP requests POSTed over HTTP from the rows of the database.
 */
@SpringBootTest(classes = LicenseServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("clsfat")
@DirtiesContext // closes the persistence unit, which EclipseLink would otherwise share with later CLS contexts
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ClsSoapServiceTest {

    /**
     * The port chosen by RANDOM_PORT, used both for the SOAP endpoint and for the WSDL location
     * check.
     */
    @LocalServerPort
    private int port;

    @Autowired
    private DataSource dataSource;

    @BeforeAll
    void insertRows() {
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // Tables are emptied so that rows holding references (usage, slices, clients, features) go
        // before the instances and identity they point to; leftovers from earlier runs would
        // otherwise change counts and pages.
        for (String table : new String[] {"gls_usage", "gls_feature_slice", "gls_client", "gls_feature",
                "gls_instance_url_variable", "gls_server_instance", "gls_identity"}) {
            jdbc.update("delete from " + table);
        }
        jdbc.update("insert into gls_identity (id, publisher_name, identity_name) values (1, 'Acme', 'acme-id')");
        // E1 owns I1, I2 and I4 while I3 belongs to E2; only I1 is suspended, and I1 and I3 share
        // P1.
        jdbc.update("insert into gls_server_instance (id, server_instance_id, enterprise_id, tenant_id, site_name,"
                + " suspended, identity_id) values (1, 'I1', 'E1', 'P1', 'north', true, 1),"
                + " (2, 'I2', 'E1', 'P2', 'south', false, 1), (3, 'I3', 'E2', 'P1', 'west', false, 1),"
                + " (4, 'I4', 'E1', 'P2', 'east', false, 1)");
        jdbc.update("insert into gls_feature (id, instance_id, feature_id, feature_name, feature_version, feature_type,"
                + " feature_kind, feature_count, vendor, expiry) values"
                + " (1, 1, 'f1', 'alpha', '1.0', 'CONCURRENT', 'NORMAL_FEATURE', 10, 'acme', 4102444800000),"
                + " (2, 1, 'f2', 'beta', '2.0', 'METERED', 'NORMAL_FEATURE', 500, 'acme', 4102444800000)");
        // Feature f1 of I1 gets 3 used, the value the findFeatures check expects next to its count
        // of 10.
        jdbc.update("insert into gls_feature_slice (id, instance_id, feature_id, used) values (1, 1, 1, 3)");
        // All three clients sit on I1; only dev1 has host name box1, which the HOST_NAME select
        // relies on, and the paging check expects them in dev1, dev2, dev3 order.
        jdbc.update("insert into gls_client (id, instance_id, hostid_type, hostid_value, host_name, expires,"
                + " update_time, concurrent_returned, undone) values (1, 1, 'STRING', 'dev1', 'box1', 4102444800000,"
                + " 1600000000000, false, false), (2, 1, 'STRING', 'dev2', 'box2', 0, 1600000000000, false, false),"
                + " (3, 1, 'STRING', 'dev3', 'box3', 0, 1600000000000, false, false)");
        // Both usage rows belong to client dev1, giving it served feature f1 with count 3 and f2
        // with count 42.
        jdbc.update("insert into gls_usage (id, client_id, feature_id, use_count, expiration_time) values"
                + " (1, 1, 1, 3, 4102444800000), (2, 1, 2, 42, 0)");
    }

    /**
     * Wraps the body in a SOAP 1.1 envelope whose operation element uses the service namespace
     * under prefix g, POSTs it to /services with an empty quoted SOAPAction, and returns the body
     * text.
     */
    private String call(String operation, String body) throws Exception {
        String envelope = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:g=\"urn:com.tellenix.glservice.webservices\"><soap:Body><g:" + operation + ">" + body
                + "</g:" + operation + "></soap:Body></soap:Envelope>";
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest
                .newBuilder(URI.create("http://localhost:" + port + "/services"))
                .header("Content-Type", "text/xml; charset=utf-8").header("SOAPAction", "\"\"")
                .POST(HttpRequest.BodyPublishers.ofString(envelope)).build(), HttpResponse.BodyHandlers.ofString());
        // Removes the prefix from every start and end tag, so <ns2:count> becomes <count> and
        // </SOAP-ENV:Body> becomes </Body>; attributes keep theirs.
        return response.body().replaceAll("<(/?)[\\w-]+:", "<$1");
    }

    @Test
    void findClientsGivesDevicesWithServedFeaturesAndUsage() throws Exception {
        String response = call("findClientsRequest", "<g:licInstanceId>I1</g:licInstanceId>"
                + "<g:select><g:name>HOST_NAME</g:name><g:value>box1</g:value></g:select>");
        assertTrue(response.contains("<hostidValue>dev1</hostidValue>"), response);
        assertTrue(!response.contains("dev2"), response);
        // matches needs the whole string to match and . does not cross line breaks, so this relies
        // on a single-line response; the pattern also fixes f1 before f2.
        assertTrue(response.matches(".*<servedFeature>.*<featureId>f1</featureId>.*<count>3</count>.*"
                + "<servedFeature>.*<featureId>f2</featureId>.*<count>42</count>.*"), response);
    }

    @Test
    void findClientsGivesThePageAskedFor() throws Exception {
        String response = call("findClientsRequest", "<g:licInstanceId>I1</g:licInstanceId>"
                + "<g:pagination><g:offset>1</g:offset><g:limit>1</g:limit></g:pagination>");
        // Offset 1 with limit 1 skips the first client and keeps one, so only dev2 may appear.
        assertTrue(response.contains("dev2") && !response.contains("dev1") && !response.contains("dev3"), response);
    }

    @Test
    void findFeaturesGivesTheInstancesFeatures() throws Exception {
        String response = call("findFeaturesRequest", "<g:licInstanceId>I1</g:licInstanceId>");
        assertTrue(response.matches(".*<feature><featureId>f1</featureId><name>alpha</name>.*<count>10</count>"
                + ".*<used>3</used>.*<feature>.*<featureId>f2</featureId>.*<name>beta</name>.*"), response);
    }

    @Test
    void findInstancesForEnterpriseWithIdentityNames() throws Exception {
        // Among E1's instances only I1 has P1 in the seed rows, and I3 with P1 belongs to E2, so
        // I1 is the lone expected result.
        String response = call("findInstancesForEnterpriseRequest", "<g:enterpriseId>E1</g:enterpriseId>"
                + "<g:select><g:name>PUBLISHER_ID</g:name><g:value>P1</g:value></g:select>"
                + "<g:includeIdentity>true</g:includeIdentity>");
        assertTrue(response.matches(".*<licInstanceId>I1</licInstanceId>.*<siteName>north</siteName>"
                + ".*<suspended>true</suspended>.*"), response);
        assertTrue(response.contains("<identityName>acme-id</identityName>"), response);
        assertTrue(!response.contains("I2") && !response.contains("I3"), response);
    }

    @Test
    void findInstancesForEnterpriseGivesThePageAskedFor() throws Exception {
        String response = call("findInstancesForEnterpriseRequest", "<g:enterpriseId>E1</g:enterpriseId>"
                + "<g:pagination><g:offset>1</g:offset><g:limit>1</g:limit></g:pagination>");
        // E1's instances ordered I1, I2, I4 give I2 for offset 1 and limit 1.
        assertTrue(response.contains("I2") && !response.contains("I1") && !response.contains("I4"), response);
    }

    @Test
    void countInstancesForEnterprise() throws Exception {
        // E1 owns I1, I2 and I4, hence 3.
        assertTrue(call("countInstancesForEnterpriseRequest", "<g:enterpriseId>E1</g:enterpriseId>")
                .contains("<count>3</count>"));
    }

    @Test
    void allEnterprises() throws Exception {
        String response = call("allEnterprisesRequest", "");
        // Splitting on the tag yields one more piece than there are occurrences, so subtracting 1
        // counts the enterpriseId elements: E1 and E2, each once, in that order.
        assertEquals(2, response.split("<enterpriseId>").length - 1, response);
        assertTrue(response.matches(".*<enterpriseId>E1</enterpriseId><enterpriseId>E2</enterpriseId>.*"), response);
    }

    @Test
    void wsdlIsPublished() throws Exception {
        String wsdl = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port
                + "/services/glservice.wsdl")).build(), HttpResponse.BodyHandlers.ofString()).body();
        // The location check expects the published address to carry the random port this context
        // runs on.
        assertTrue(wsdl.contains("<wsdl:operation name=\"findClients\">")
                && wsdl.contains("location=\"http://localhost:" + port + "/services\""), wsdl);
    }

    @Test
    void unknownInstanceAnswersTheFault() throws Exception {
        // An unknown instance id must come back as a SOAP Fault whose text includes the message
        // key glsErr.unknownServer.
        String response = call("findFeaturesRequest", "<g:licInstanceId>nope</g:licInstanceId>");
        assertTrue(response.contains("<Fault>") && response.contains("<key>glsErr.unknownServer</key>"), response);
    }
}
