package com.tellenix.lm.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellenix.lm.tools.exceptions.ApiErrorException;
import com.tellenix.lm.tools.exceptions.ArgumentUsageException;
import com.tellenix.lm.tools.exceptions.BaseUrlException;
import com.tellenix.lm.tools.exceptions.HttpException;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.utils.ResourceUtils;
import com.tellenix.stubs.lls.LicenseServerStandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the admin CLI the way Main does (ArgumentExecutor + HttpOperations) against the licence server stand-in.
 */
class AdminCliTest {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private LicenseServerStandIn standIn;
    /**
     * The instance URL that every cli call passes with -server.
     */
    private String url;
    /**
     * Error output of the last run, kept so tests can check messages that do not end in an
     * exception.
     */
    private String stderr;

    /**
     * JUnit gives each test a fresh temporary directory.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void start() throws Exception {
        standIn = new LicenseServerStandIn(Paths.get("stubs/lls-seed.json"), 0);
        url = "http://localhost:" + standIn.getPort() + "/api/1.0/instances/~";
    }

    @AfterEach
    void stop() {
        standIn.stop();
    }

    /** Main's path without its System.exit: parse, connect, run, shut down; returns stdout. */
    private String run(String... argv) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream savedOut = System.out;
        PrintStream savedErr = System.err;
        // The streams are swapped before the executor is built, so everything it prints lands in
        // the buffers.
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        HttpOperations http = null;
        try {
            CommandOptions options = new CommandOptions();
            ArgumentExecutor argExecutor = new ArgumentExecutor(argv);
            http = new HttpOperations(options);
            argExecutor.run(options, http);
        } finally {
            // Restoring in finally keeps later output on the console even when the run throws;
            // stderr is saved before any exception leaves.
            System.setOut(savedOut);
            System.setErr(savedErr);
            if (http != null) {
                http.shutdown();
            }
            stderr = err.toString();
        }
        // Reached only when no exception was thrown.
        return out.toString();
    }

    private String cli(String... args) {
        // Two extra slots hold "-server" and the URL in front of the given arguments.
        String[] argv = new String[args.length + 2];
        argv[0] = "-server";
        argv[1] = url;
        System.arraycopy(args, 0, argv, 2, args.length);
        return run(argv);
    }

    private JsonNode json(String... args) throws Exception {
        String[] argv = new String[args.length + 1];
        argv[0] = "-json";
        System.arraycopy(args, 0, argv, 1, args.length);
        // cli then adds -server and the URL in front, and the whole output is parsed as one JSON
        // document.
        return MAPPER.readTree(cli(argv));
    }

    private ApiErrorException apiError(int code, String... args) {
        // assertThrows fails the test if the command succeeds or throws a different type.
        ApiErrorException e = assertThrows(ApiErrorException.class, () -> cli(args));
        assertEquals(code, e.getResponseCode());
        return e;
    }

    private Path file(String name, String text) throws Exception {
        // Files.write returns the path, so callers can pass it straight on as a file argument.
        return Files.write(dir.resolve(name), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void statusSuspendAndResume() {
        String status = cli("-status");
        assertTrue(status.contains("State                : Ready"), status);
        assertTrue(status.contains("BackOffice Server    : https://backoffice.example.com/flexnet"), status);
        assertTrue(status.contains("Records Pending Sync : 3"), status);
        assertTrue(cli("-suspend").contains("\"suspended\" : true"));
        assertTrue(cli("-status").contains("Not Ready"));
        assertTrue(cli("-resume").contains("\"suspended\" : false"));
    }

    @Test
    void featuresAndLicenses() throws Exception {
        // Here -server comes after the command, so the option order does not matter.
        String features = run("-features", "-server", url);
        assertTrue(features.matches("(?s).*cad_pro\\s+2\\.0\\s+4\\s+CONCURRENT.*Total number of features : 3.*"), features);
        assertEquals(5, json("-features").get(0).get("used").asInt());
        String licenses = cli("-licenses");
        assertTrue(licenses.contains("Number of features     : 3") && licenses.contains("Number of clients      : 2"), licenses);
        String verbose = cli("-licenses", "-verbose");
        assertTrue(verbose.matches("(?s).*cad_basic\\s+1\\.0\\s+10\\s+5/5.*"), verbose);
        assertTrue(verbose.contains("cad_pro 2.0 / 1, cad_basic 1.0 / 3"), verbose);
        assertTrue(verbose.contains("Total of used feature counts   : 7"), verbose);
        JsonNode summary = json("-licenses", "-verbose");
        // The JSON summary reports the total as "uncounted", while the verbose text sums the used
        // counts to 7.
        assertEquals("uncounted", summary.get("totalFeatureCount").asText());
        assertEquals("ws-eng-01", summary.get("summaries").get(0).get("hostid").get("hostidValue").asText());
    }

    @Test
    void bindingAndHostIds() throws Exception {
        assertTrue(cli("-binding").contains("hostid               ETHERNET/0800275A6B12"));
        assertEquals("ETHERNET", json("-hostids").get("selected").get("hostidType").asText());
        assertEquals("VM_UUID", json("-hostids", "-set", "VM_UUID", "4C4C4544-0051-3010-8057-B4C04F565931")
                .get("selected").get("hostidType").asText());
        assertEquals("VM_UUID", json("-hostids", "-selected").get("hostidType").asText());
        apiError(400, "-hostids", "-set", "ETHERNET", "000000000000");
    }

    @Test
    void configuration() throws Exception {
        // One key is editable and one is not; the refusal goes to stderr and the command still
        // returns normally.
        cli("-config", "-set", "licensing.borrowInterval=3d", "server.port=1");
        assertTrue(stderr.contains("server.port is not editable"), stderr);
        cli("-config", "-load", file("config.json", "{\"licensing.renewInterval\": 20}").toString());
        // Naming a group lists only that group, so lfs.url from another group is absent.
        String list = cli("-config", "license-policy");
        assertTrue(list.matches("(?s).*\\* licensing.borrowInterval\\s+Default borrow interval for features\\s+3d.*"), list);
        assertTrue(list.contains("licensing.renewInterval") && list.contains(" 20 ") && !list.contains("lfs.url"), list);
        // Resetting returns the value to its default, which the JSON list below shows as 7d; that
        // full list holds 8 items.
        cli("-config", "-reset", "licensing.borrowInterval");
        JsonNode all = json("-config");
        assertEquals("7d", all.get(1).get("value").asText());
        assertEquals(8, all.size());
        // Malformed JSON counts as a usage error, not an HTTP one.
        assertThrows(ArgumentUsageException.class, () -> cli("-config", "-load", file("bad.json", "{").toString()));
    }

    @Test
    void users() throws Exception {
        // Roles are joined with "+" and may be quoted, and each one becomes a separate role name.
        String created = cli("-users", "-create", "alice", "pw", "ROLE_ADMIN+\"ROLE_READ\"");
        assertTrue(created.contains("\"ROLE_ADMIN\"") && created.contains("\"ROLE_READ\""), created);
        // Editing replaces the role list, leaving one role.
        assertEquals(1, json("-users", "-edit", "alice", "pw2", "ROLE_READ").get("roles").size());
        assertEquals("alice", json("-users").get(3).get("name").asText());
        // Creating a name that already exists gives HTTP 409, and deleting a user a second time
        // fails with an HttpException.
        apiError(409, "-users", "-create", "alice", "pw");
        assertTrue(cli("-users", "-delete", "alice").contains("User alice deleted."));
        assertThrows(HttpException.class, () -> cli("-users", "-delete", "alice"));
    }

    @Test
    void authorize() throws Exception {
        // From here on every request needs credentials.
        cli("-config", "-set", "security.enabled=true");
        apiError(401, "-reservations");
        assertThrows(HttpException.class, () -> cli("-features"));
        // -authorize takes a name and password before the command; a wrong password gives 401 with
        // glsErr.userAuthFailed.
        assertEquals("glsErr.userAuthFailed", apiError(401, "-authorize", "admin", "wrong", "-features").getApiError().getKey());
        assertTrue(cli("-authorize", "admin", "admin", "-features").contains("cad_basic"));
        // viewer may not read user details: falls back to the READ role, may list but not change
        assertTrue(cli("-authorize", "viewer", "viewer", "-config", "general").contains("server.port"));
        // The viewer may read, but -suspend is refused with 401.
        apiError(401, "-authorize", "viewer", "viewer", "-suspend");
        // admin cannot change security.enabled and sees the refusal on stderr; operator can, and
        // turns security off again for the last check.
        cli("-authorize", "admin", "admin", "-config", "-set", "security.enabled=false");
        assertTrue(stderr.contains("security.enabled is not editable"), stderr);
        cli("-authorize", "operator", "operator", "-config", "-set", "security.enabled=false");
        assertTrue(cli("-features").contains("cad_basic"));
    }

    @Test
    void reservations() throws Exception {
        Path template = dir.resolve("group.json");
        // -template writes a file without any -server argument.
        assertTrue(run("-reservations", "-template", template.toString()).contains("Reservation template written"));
        // The template still names the placeholder feature-name, so loading it fails with
        // featureNotFound.
        ArgumentUsageException e = assertThrows(ArgumentUsageException.class, () -> cli("-reservations", "-load", template.toString()));
        assertTrue(e.getMessage().contains("featureNotFound"), e.getMessage());
        // This overwrites group.json, the same path as template, with the placeholder replaced by
        // cad_basic.
        file("group.json", new String(Files.readAllBytes(template), StandardCharsets.UTF_8).replace("feature-name", "cad_basic"));
        cli("-reservations", "-load", template.toString());
        String list = cli("-reservations");
        assertTrue(list.contains("Total number of reservations: 1") && list.contains("Reservation group name"), list);
        JsonNode groups = json("-reservations");
        long groupId = groups.get(0).get("id").asLong();
        assertEquals(1, groups.get(0).get("reservationCount").asInt());
        // The group list carries reservationCount but no reservations array, while -group with an
        // id returns the full group.
        assertFalse(groups.get(0).has("reservations"));
        JsonNode group = json("-reservations", "-group", Long.toString(groupId));
        JsonNode reservation = group.get("reservations").get(0);
        assertEquals("client-host-id", reservation.get("hostId").get("hostidValue").asText());
        assertEquals("ENABLED", reservation.get("reservationEntries").get(0).get("state").asText());
        assertTrue(cli("-reservations", "-group", Long.toString(groupId)).matches("(?s).*ENABLED\\s+cad_basic\\s+1\\.0\\s+1.*"));
        // With a reservation id, delete removes one reservation; with only the group id, it
        // removes the whole group.
        assertTrue(cli("-reservations", "-delete", Long.toString(groupId), reservation.get("id").asText()).contains("deleted"));
        assertTrue(cli("-reservations", "-delete", Long.toString(groupId)).contains("Reservation group " + groupId + " deleted."));
        // The group is gone, so deleting it again gives 404.
        apiError(404, "-reservations", "-delete", Long.toString(groupId));
        // A JSON array of numbers is not a reservation group and fails as a usage error.
        assertThrows(ArgumentUsageException.class, () -> cli("-reservations", "-load", file("x.json", "[1]").toString()));
    }

    @Test
    void modelAndPartitions() throws Exception {
        // No model is loaded at first, so -model gives 404.
        apiError(404, "-model");
        String model = "{\"partitions\": [{\"name\": \"engineering\", "
                + "\"features\": [{\"featureName\": \"cad_pro\", \"featureVersion\": \"2.0\", \"count\": 2}]}]}";
        cli("-model", "-load", file("model.json", model).toString());
        // -model prints the stored model exactly as it was loaded, followed by a newline.
        assertEquals(model + "\n", cli("-model"));
        assertEquals("engineering", json("-partitions").get(0).get("name").asText());
        cli("-model", "-delete");
        // Deleting the model also removes its partitions.
        assertEquals(0, json("-partitions").size());
        apiError(404, "-model", "-delete");
    }

    @Test
    void activationIsRefusedAndAccessKeyImported() throws Exception {
        assertEquals("glsErr.licensingRefused", apiError(403, "-activate", "ACT-1", "2", "ACT-2").getApiError().getKey());
        Path response = dir.resolve("response.bin");
        // With -output, the refused request leaves no response file behind.
        assertEquals(403, assertThrows(HttpException.class,
                () -> cli("-output", response.toString(), "-activate", "ACT-1")).getResponseCode());
        assertFalse(Files.exists(response));
        Path bin = file("capability.bin", "binary");
        apiError(403, "-activate", "-load", bin.toString());
        assertTrue(cli("-accessKey", bin.toString()).contains("Client public key has been uploaded successfully."));
    }

    @Test
    void usageAndConnectionErrors() throws Exception {
        // -help arrives as a usage exception flagged as a help request.
        assertTrue(assertThrows(ArgumentUsageException.class, () -> run("-help")).isHelpRequested());
        // None of these lists is valid: empty, unknown option, missing password, non-numeric group
        // id, setting without "=", activation without ids, and -server without a URL.
        for (String[] argv : new String[][] {{}, {"-bogus"}, {"-authorize", "admin"}, {"-reservations", "-group", "x"},
                {"-config", "-set", "novalue"}, {"-activate"}, {"-server", "-features"}}) {
            assertFalse(assertThrows(ArgumentUsageException.class, () -> run(argv)).isHelpRequested());
        }
        // With no -server, or with a URL that lacks the instances path, the base URL is refused
        // before any request is sent.
        assertThrows(BaseUrlException.class, () -> run("-features"));
        assertThrows(BaseUrlException.class, () -> run("-server", "http://localhost:7070/api/1.0/", "-features"));
        assertTrue(run("-version").startsWith("Version"));
        int closedPort;
        // The port was free a moment ago and its socket is now closed, so nothing answers there
        // and the request fails with HttpException.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertThrows(HttpException.class, () -> run("-server", "http://localhost:" + closedPort + "/api/1.0/instances/~", "-features"));
        assertThrows(ArgumentUsageException.class, () -> cli("-accessKey", dir.resolve("missing").toString()));
        try (MockWebServer server = new MockWebServer()) {
            // The mock answers its single request with 503, and the plain body becomes the
            // ApiError message.
            server.enqueue(new MockResponse().setResponseCode(503).setBody("Service unavailable"));
            assertEquals("Service unavailable", assertThrows(ApiErrorException.class,
                    () -> run("-server", server.url("/api/1.0/instances/~").toString(), "-features")).getApiError().getMessage());
        }
        // The short and full help texts together must mention every option.
        String help = ResourceUtils.createHelpText().get() + ResourceUtils.createFullHelpText().get();
        for (String option : new String[] {"-server", "-authorize", "-json", "-output", "-version", "-features", "-licenses",
                "-verbose", "-status", "-suspend", "-resume", "-binding", "-config", "-set", "-reset", "-load", "-users",
                "-create", "-edit", "-delete", "-reservations", "-group", "-template", "-model", "-partitions",
                "-activate", "-accessKey", "-hostids", "-selected", "-help"}) {
            // \b after the option means it must appear as a whole word, not only as the start of a
            // longer word.
            assertTrue(help.matches("(?s).*" + option + "\\b.*"), option);
        }
    }
}
