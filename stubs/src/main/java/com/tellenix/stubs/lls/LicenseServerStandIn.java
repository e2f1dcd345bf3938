package com.tellenix.stubs.lls;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * A stand-in for the licence server whose REST API the admin CLI ({@code com.tellenix.lm.tools.Main}) drives.
 * It serves only the endpoints the CLI calls, under {@code /api/1.0/} (global) and {@code /api/1.0/instances/<id>/}.
 * Its state lives in memory, seeded from a JSON file (health, users, configuration, host ids, features, clients,
 * usage); users, configuration values, reservation groups, the model, the selected host id and the suspended
 * state the CLI sends are kept and returned by later calls. It grants no licences: every activation or
 * capability-response upload is refused with an API error.
 * <p>
 * Start: {@code java -cp target/classes:target/lib/* com.tellenix.stubs.lls.LicenseServerStandIn <seed.json> [port]}
 */
public class LicenseServerStandIn {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String PREFIX = "/api/1.0/";
    /** A successful delete. */
    private static final Reply GONE = new Reply(410, "application/json", new byte[0]);

    /** An error answered as the server's JSON error body. */
    private static class ApiException extends RuntimeException {
        final int status;
        final String key;

        ApiException(int status, String key, String message) {
            super(message);
            this.status = status;
            this.key = key;
        }
    }

    private static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static class UserRecord {
        long id;
        String name;
        String password;
        Set<String> roles = new TreeSet<>();
    }

    private static class ConfigItem {
        String id;
        String description;
        boolean global;
        boolean editable;
        boolean hidden;
        String defaultValue;
        String value;
    }

    private final HttpServer server;
    private final ObjectNode health;
    private final String serverInstanceId;
    private final List<ObjectNode> features = new ArrayList<>();
    private final List<ObjectNode> clients = new ArrayList<>();
    private final List<ObjectNode> usages = new ArrayList<>();
    private final Map<String, ConfigItem> configuration = new LinkedHashMap<>();
    private final Map<Long, UserRecord> users = new LinkedHashMap<>();
    private final Map<String, UserRecord> tokens = new HashMap<>();
    private final Map<Long, ObjectNode> groups = new LinkedHashMap<>();
    private final List<ObjectNode> hostIds = new ArrayList<>();
    private final List<byte[]> accessKeys = new ArrayList<>();
    private ObjectNode selectedHostId;
    private String model;
    private boolean suspended;
    private long nextId = 1;

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Usage: LicenseServerStandIn <seed.json> [port]");
            System.exit(1);
        }
        LicenseServerStandIn standIn = new LicenseServerStandIn(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 7070);
        System.out.println("Licence server stand-in at http://localhost:" + standIn.getPort() + PREFIX + "instances/~");
    }

    /**
     * Seed the state and start serving on localhost.
     *
     * @param seed JSON seed file
     * @param port Port, 0 for a free one
     * @throws IOException if the seed cannot be read or the port not bound
     */
    public LicenseServerStandIn(Path seed, int port) throws IOException {
        JsonNode root = MAPPER.readTree(Files.readAllBytes(seed));
        health = (ObjectNode) root.path("health");
        serverInstanceId = root.path("serverInstanceId").asText("stand-in");
        for (JsonNode user : root.path("users")) {
            UserRecord record = new UserRecord();
            record.id = nextId++;
            record.name = user.path("name").asText();
            record.password = user.path("password").asText();
            user.path("roles").forEach(r -> record.roles.add(r.asText()));
            users.put(record.id, record);
        }
        for (JsonNode item : root.path("configuration")) {
            ConfigItem config = new ConfigItem();
            config.id = item.path("id").asText();
            config.description = item.path("description").asText();
            config.global = "global".equals(item.path("scope").asText());
            config.editable = item.path("editable").asBoolean();
            config.hidden = item.path("hidden").asBoolean();
            config.defaultValue = item.path("value").asText();
            config.value = config.defaultValue;
            configuration.put(config.id, config);
        }
        root.path("hostids").forEach(h -> hostIds.add((ObjectNode) h));
        selectedHostId = hostIds.isEmpty() ? null : hostIds.get(0);
        for (JsonNode feature : root.path("features")) {
            ((ObjectNode) feature).put("id", nextId++);
            features.add((ObjectNode) feature);
        }
        root.path("clients").forEach(c -> clients.add((ObjectNode) c));
        for (JsonNode usage : root.path("usage")) {
            ((ObjectNode) usage).put("id", nextId++);
            usages.add((ObjectNode) usage);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(exchange, body);
            }
        } catch (ApiException e) {
            reply = json(e.status, MAPPER.createObjectNode().put("key", e.key).put("message", e.getMessage()));
        } catch (IOException | RuntimeException e) {
            reply = json(400, MAPPER.createObjectNode().put("key", "glsErr.badRequest").put("message", String.valueOf(e.getMessage())));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange exchange, byte[] body) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        boolean instance = path.startsWith("instances/");
        if (instance) {
            // instances/<id>/<endpoint>
            String[] parts = path.split("/", 3);
            path = parts.length > 2 ? parts[2] : "";
        }
        String[] seg = path.isEmpty() ? new String[0] : path.split("/");
        String endpoint = method + " " + (seg.length == 0 ? "" : seg[0]);

        if (instance && path.equals("health")) {
            ObjectNode node = health.deepCopy().put("security", isSecured() ? "enabled" : "disabled");
            return json(200, MAPPER.createObjectNode().set("LLS", node));
        }
        if (endpoint.equals("POST authorize")) {
            return authorize(body);
        }
        UserRecord user = authenticate(exchange);
        if (seg.length > 0 && seg[0].equals("users")) {
            requireAdmin(user);
            return users(method, seg, query, body);
        }
        if (!instance) {
            return global(user, endpoint, seg, query, body);
        }
        switch (endpoint) {
            case "GET ":
                return json(200, instanceState());
            case "PUT suspended":
                requireAdmin(user);
                suspended = MAPPER.readTree(body).asInt() == 1;
                return json(200, instanceState());
            case "GET features.stream":
                return jsonLines(featuresWithCounts());
            case "GET clients.stream":
                return jsonLines(clients);
            case "GET clients":
                return clientFeatures(seg);
            case "GET reports":
                return json(200, MAPPER.createObjectNode().put("count", seg[1].equals("client-sync-count")
                        ? clients.size() : clients.stream().filter(this::unexpired).count()));
            case "GET configuration":
                return seg.length > 1 ? json(200, metadata(false)) : json(200, configuration(query.get("match")));
            case "PUT configuration":
                requireAdmin(user);
                return json(200, putConfiguration(false, body));
            case "GET rules":
                if (model == null) {
                    throw new ApiException(404, "glsErr.modelNotFound", "No reservation model is installed");
                }
                return new Reply(200, "text/plain; charset=UTF-8", model.getBytes(StandardCharsets.UTF_8));
            case "POST rules":
                requireAdmin(user);
                return postModel(body);
            case "DELETE rules":
                requireAdmin(user);
                if (model == null) {
                    throw new ApiException(404, "glsErr.modelNotFound", "No reservation model is installed");
                }
                model = null;
                return GONE;
            case "GET partitions":
                return json(200, page(partitions(), query));
            case "GET reservationgroups":
            case "POST reservationgroups":
            case "DELETE reservationgroups":
                if (!method.equals("GET")) {
                    requireAdmin(user);
                }
                return reservations(method, seg, query, body);
            case "POST activation_request":
            case "POST capability_response":
                requireAdmin(user);
                if (body.length == 0 || (seg[0].equals("activation_request") && MAPPER.readTree(body).size() == 0)) {
                    throw new ApiException(400, "glsErr.emptyRequest", "The request holds no rights to activate");
                }
                throw new ApiException(403, "glsErr.licensingRefused",
                        "This licence server stand-in grants no licences; the request was refused");
            case "POST import_access_key":
                requireAdmin(user);
                if (body.length == 0) {
                    throw new ApiException(400, "glsErr.emptyRequest", "The access key is empty");
                }
                accessKeys.add(body);
                return json(200, MAPPER.createObjectNode().put("keys", accessKeys.size()));
            default:
                throw new ApiException(404, "glsErr.notFound", "No endpoint " + method + " " + path);
        }
    }

    private Reply global(UserRecord user, String endpoint, String[] seg, Map<String, String> query, byte[] body) throws IOException {
        switch (endpoint) {
            case "GET configuration":
                requireRole(user, "glsErr.userAuthFailed", "ROLE_OPERATOR");
                return json(200, metadata(true));
            case "PUT configuration":
                requireRole(user, "glsErr.userAuthFailed", "ROLE_OPERATOR");
                return json(200, putConfiguration(true, body));
            case "GET binding":
                ObjectNode binding = MAPPER.createObjectNode()
                        .put("serverInstanceId", serverInstanceId)
                        .put("bindingStatus", selectedHostId == null ? "UNBOUND" : "BOUND");
                if (selectedHostId != null) {
                    binding.put("hostid", selectedHostId.path("hostidType").asText() + "/" + selectedHostId.path("hostidValue").asText());
                }
                return json(200, binding);
            case "GET hostids":
                if (seg.length > 1) {
                    if (selectedHostId == null) {
                        throw new ApiException(404, "glsErr.hostIdNotFound", "No host id is selected");
                    }
                    return json(200, selectedHostId);
                }
                ObjectNode config = MAPPER.createObjectNode();
                config.set("selected", selectedHostId);
                config.set("hostids", MAPPER.valueToTree(hostIds));
                return json(200, config);
            case "PUT hostids":
                requireRole(user, "glsErr.userAuthFailed", "ROLE_OPERATOR");
                JsonNode wanted = MAPPER.readTree(body);
                selectedHostId = hostIds.stream()
                        .filter(h -> h.path("hostidType").asText().equalsIgnoreCase(wanted.path("type").asText())
                                && h.path("hostidValue").asText().equalsIgnoreCase(wanted.path("value").asText()))
                        .findFirst()
                        .orElseThrow(() -> new ApiException(400, "glsErr.hostIdNotFound",
                                "Host id " + wanted.path("type").asText() + "/" + wanted.path("value").asText() + " is not available"));
                return global(user, "GET hostids", new String[] {"hostids"}, query, body);
            default:
                throw new ApiException(404, "glsErr.notFound", "No endpoint " + endpoint);
        }
    }

    private boolean isSecured() {
        ConfigItem security = configuration.get("security.enabled");
        return security != null && Boolean.parseBoolean(security.value);
    }

    private Reply authorize(byte[] body) throws IOException {
        JsonNode request = MAPPER.readTree(body);
        UserRecord user = users.values().stream()
                .filter(u -> u.name.equals(request.path("user").asText()) && u.password.equals(request.path("password").asText()))
                .findFirst()
                .orElseThrow(() -> new ApiException(401, "glsErr.userAuthFailed", "Invalid user name or password"));
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return json(200, MAPPER.createObjectNode().put("token", token));
    }

    /** The logged-in user, or null when security is disabled (then everything is allowed). */
    private UserRecord authenticate(HttpExchange exchange) {
        if (!isSecured()) {
            return null;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        UserRecord user = auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7));
        if (user == null) {
            throw new ApiException(401, "glsErr.userAuthFailed", "Authorization is required");
        }
        return user;
    }

    /** Changes and user details need an administrator or the operator. */
    private static void requireAdmin(UserRecord user) {
        requireRole(user, "glsErr.userAccessDenied", "ROLE_ADMIN", "ROLE_OPERATOR");
    }

    private static void requireRole(UserRecord user, String key, String... roles) {
        if (user == null) {
            return;
        }
        for (String role : roles) {
            if (user.roles.contains(role)) {
                return;
            }
        }
        throw new ApiException(401, key, "User " + user.name + " is not allowed to do this");
    }

    private Reply users(String method, String[] seg, Map<String, String> query, byte[] body) throws IOException {
        if (seg.length > 1) {
            UserRecord user = users.get(Long.parseLong(seg[1]));
            if (user == null) {
                throw new ApiException(404, "glsErr.userNotFound", "No user with id " + seg[1]);
            }
            if (method.equals("DELETE")) {
                users.remove(user.id);
                tokens.values().removeIf(u -> u == user);
                return GONE;
            }
            return json(200, userJson(updateUser(user, MAPPER.readTree(body))));
        }
        if (method.equals("POST")) {
            JsonNode request = MAPPER.readTree(body);
            String name = request.path("name").asText();
            if (name.isEmpty() || request.path("password").asText().isEmpty()) {
                throw new ApiException(400, "glsErr.userInvalid", "A user needs a name and a password");
            }
            if (users.values().stream().anyMatch(u -> u.name.equals(name))) {
                throw new ApiException(409, "glsErr.userExists", "User " + name + " exists");
            }
            UserRecord user = new UserRecord();
            user.id = nextId++;
            user.name = name;
            user.roles.add("ROLE_READ");
            users.put(user.id, updateUser(user, request));
            return json(201, userJson(user));
        }
        List<JsonNode> found = new ArrayList<>();
        for (UserRecord user : users.values()) {
            if (!query.containsKey("name") || user.name.equals(query.get("name"))) {
                found.add(userJson(user));
            }
        }
        if (query.containsKey("name") && found.isEmpty()) {
            throw new ApiException(404, "glsErr.userNotFound", "No user named " + query.get("name"));
        }
        return json(200, page(found, query));
    }

    private static UserRecord updateUser(UserRecord user, JsonNode request) {
        if (request.hasNonNull("password")) {
            user.password = request.path("password").asText();
        }
        if (request.path("roles").size() > 0) {
            user.roles.clear();
            request.path("roles").forEach(r -> user.roles.add(r.path("role").asText()));
        }
        return user;
    }

    private static JsonNode userJson(UserRecord user) {
        ObjectNode node = MAPPER.createObjectNode().put("id", user.id).put("name", user.name);
        ArrayNode roles = node.putArray("roles");
        user.roles.forEach(r -> roles.addObject().put("role", r));
        return node;
    }

    private ObjectNode instanceState() {
        return MAPPER.createObjectNode()
                .put("id", 1)
                .put("serverInstanceId", serverInstanceId)
                .put("suspended", suspended)
                .put("ready", !suspended);
    }

    /** Features with their used count summed from the client usage and their reserved count from the reservations. */
    private List<ObjectNode> featuresWithCounts() {
        List<ObjectNode> result = new ArrayList<>();
        for (ObjectNode feature : features) {
            long used = usages.stream().filter(u -> sameFeature(u, feature)).mapToLong(u -> u.path("useCount").asLong()).sum();
            long reserved = 0;
            for (ObjectNode group : groups.values()) {
                for (JsonNode reservation : group.path("reservations")) {
                    for (JsonNode entry : reservation.path("reservationEntries")) {
                        reserved += sameFeature(entry, feature) ? entry.path("featureCount").asLong() : 0;
                    }
                }
            }
            result.add(feature.deepCopy().put("used", used).put("reserved", reserved));
        }
        return result;
    }

    private static boolean sameFeature(JsonNode ref, JsonNode feature) {
        return ref.path("featureName").asText().equals(feature.path("featureName").asText())
                && ref.path("featureVersion").asText().equals(feature.path("featureVersion").asText());
    }

    private ObjectNode findFeature(JsonNode ref) {
        return features.stream().filter(f -> sameFeature(ref, f)).findFirst().orElse(null);
    }

    private boolean unexpired(JsonNode client) {
        return !client.hasNonNull("expiry") || Instant.parse(client.path("expiry").asText()).isAfter(Instant.now());
    }

    private Reply clientFeatures(String[] seg) {
        long clientId = Long.parseLong(seg[1]);
        if (clients.stream().noneMatch(c -> c.path("id").asLong() == clientId)) {
            throw new ApiException(404, "glsErr.clientNotFound", "No client with id " + clientId);
        }
        ArrayNode result = MAPPER.createArrayNode();
        for (ObjectNode usage : usages) {
            if (usage.path("clientId").asLong() == clientId) {
                result.addObject()
                        .put("id", usage.path("id").asLong())
                        .put("usageKind", "CONCURRENT")
                        .put("useCount", usage.path("useCount").asLong())
                        .put("reservedCount", 0)
                        .set("feature", findFeature(usage));
            }
        }
        return json(200, result);
    }

    private ArrayNode configuration(String match) {
        Pattern pattern = match == null ? null : Pattern.compile(Pattern.quote(match).replace("*", "\\E.*\\Q"));
        ArrayNode result = MAPPER.createArrayNode();
        for (ConfigItem item : configuration.values()) {
            if (!item.hidden && (pattern == null || pattern.matcher(item.id).matches())) {
                ObjectNode node = result.addObject().put("id", item.id);
                node.putArray("values").add(item.value);
            }
        }
        return result;
    }

    /** Configuration metadata grouped by the first part of the ids; editable only at the item's own scope. */
    private ArrayNode metadata(boolean global) {
        Map<String, ArrayNode> groupItems = new LinkedHashMap<>();
        for (ConfigItem item : configuration.values()) {
            groupItems.computeIfAbsent(item.id.split("\\.")[0], g -> MAPPER.createArrayNode()).addObject()
                    .put("id", item.id)
                    .put("description", item.description)
                    .put("editable", item.editable && item.global == global)
                    .put("hidden", item.hidden);
        }
        ArrayNode result = MAPPER.createArrayNode();
        groupItems.forEach((name, items) -> result.addObject().put("name", name).set("items", items));
        return result;
    }

    private ArrayNode putConfiguration(boolean global, byte[] body) throws IOException {
        ArrayNode result = MAPPER.createArrayNode();
        JsonNode values = MAPPER.readTree(body);
        for (Map.Entry<String, JsonNode> entry : (Iterable<Map.Entry<String, JsonNode>>) values::fields) {
            ConfigItem item = configuration.get(entry.getKey());
            if (item == null || item.hidden || !item.editable || item.global != global) {
                throw new ApiException(400, "glsErr.configNotEditable", entry.getKey() + " is not editable at this scope");
            }
            item.value = entry.getValue().isNull() ? item.defaultValue : entry.getValue().asText();
            result.addObject().put("id", item.id).putArray("values").add(item.value);
        }
        return result;
    }

    /** The model is JSON: {"name": ..., "partitions": [{"name": ..., "features": [{featureName, featureVersion, count}]}]}. */
    private Reply postModel(byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.UTF_8);
        JsonNode parsed = MAPPER.readTree(text);
        if (parsed == null || !parsed.path("partitions").isArray()) {
            throw new ApiException(400, "glsErr.invalidModel", "The model needs a list of partitions");
        }
        for (JsonNode partition : parsed.path("partitions")) {
            for (JsonNode feature : partition.path("features")) {
                if (findFeature(feature) == null) {
                    throw new ApiException(400, "glsErr.invalidModel", "Partition " + partition.path("name").asText()
                            + " names an unknown feature " + feature.path("featureName").asText());
                }
            }
        }
        model = text;
        return new Reply(200, "application/json", new byte[0]);
    }

    private List<JsonNode> partitions() throws IOException {
        List<JsonNode> result = new ArrayList<>();
        if (model != null) {
            long id = 1;
            for (JsonNode partition : MAPPER.readTree(model).path("partitions")) {
                ObjectNode node = MAPPER.createObjectNode().put("id", id++).put("name", partition.path("name").asText());
                node.set("features", partition.path("features"));
                result.add(node);
            }
        }
        return result;
    }

    private Reply reservations(String method, String[] seg, Map<String, String> query, byte[] body) throws IOException {
        if (method.equals("POST")) {
            return json(200, loadGroup(MAPPER.readTree(body)));
        }
        if (seg.length == 1) {
            List<JsonNode> summaries = new ArrayList<>();
            groups.values().forEach(g -> summaries.add(groupSummary(g)));
            return json(200, page(summaries, query));
        }
        ObjectNode group = groups.get(Long.parseLong(seg[1]));
        if (group == null) {
            throw new ApiException(404, "glsErr.reservationGroupNotFound", "No reservation group " + seg[1]);
        }
        ArrayNode reservations = (ArrayNode) group.path("reservations");
        if (seg.length == 2) {
            if (method.equals("DELETE")) {
                groups.remove(group.path("id").asLong());
                return GONE;
            }
            return json(200, groupSummary(group));
        }
        if (seg.length == 3) {
            List<JsonNode> list = new ArrayList<>();
            reservations.forEach(list::add);
            return json(200, page(list, query));
        }
        for (int i = 0; i < reservations.size(); i++) {
            if (reservations.get(i).path("id").asText().equals(seg[3])) {
                reservations.remove(i);
                return GONE;
            }
        }
        throw new ApiException(404, "glsErr.reservationNotFound", "No reservation " + seg[3] + " in group " + seg[1]);
    }

    private static JsonNode groupSummary(ObjectNode group) {
        return MAPPER.createObjectNode().put("id", group.path("id").asLong()).put("name", group.path("name").asText());
    }

    /** Check a posted reservation group against the features and existing reservations; keep it when sound. */
    private ObjectNode loadGroup(JsonNode request) {
        String name = request.path("name").asText();
        if (name.isEmpty() || groups.values().stream().anyMatch(g -> g.path("name").asText().equals(name))) {
            throw new ApiException(400, "glsErr.reservationGroupInvalid", "A reservation group needs a new, unique name");
        }
        ObjectNode outcome = MAPPER.createObjectNode().put("status", "WITH_ERRORS");
        Set<String> hostIdsSeen = new TreeSet<>();
        groups.values().forEach(g -> g.path("reservations").forEach(r -> hostIdsSeen.add(r.path("hostId").toString())));
        Map<ObjectNode, Long> wanted = new HashMap<>();
        for (JsonNode reservation : request.path("reservations")) {
            JsonNode hostId = reservation.path("hostId");
            if (hostId.path("hostidValue").asText().isEmpty()) {
                return outcome.set("missingHostId", reservation);
            }
            if (!hostIdsSeen.add(hostId.toString())) {
                return outcome.set("duplicateHostId", hostId);
            }
            if (reservation.path("reservationEntries").size() == 0) {
                return outcome.set("missingReservationEntries", hostId);
            }
            for (JsonNode entry : reservation.path("reservationEntries")) {
                ObjectNode feature = findFeature(entry);
                if (feature == null) {
                    boolean nameKnown = features.stream().anyMatch(f -> f.path("featureName").asText().equals(entry.path("featureName").asText()));
                    return outcome.set(nameKnown ? "featureVersionNotFound" : "featureNotFound", entry);
                }
                if (entry.path("featureCount").asLong() <= 0) {
                    return outcome.set("malformedEntry", entry);
                }
                wanted.merge(feature, entry.path("featureCount").asLong(), Long::sum);
            }
        }
        for (ObjectNode feature : featuresWithCounts()) {
            long asked = wanted.entrySet().stream().filter(w -> sameFeature(w.getKey(), feature)).mapToLong(Map.Entry::getValue).sum();
            if (asked > 0 && !feature.path("uncounted").asBoolean()
                    && feature.path("reserved").asLong() + asked > feature.path("featureCount").asLong()) {
                ObjectNode entry = MAPPER.createObjectNode().put("featureName", feature.path("featureName").asText())
                        .put("featureVersion", feature.path("featureVersion").asText()).put("featureCount", asked);
                return outcome.set("featureInsufficientCount", entry);
            }
        }
        ObjectNode group = MAPPER.createObjectNode().put("id", nextId++).put("name", name);
        ArrayNode reservations = group.putArray("reservations");
        for (JsonNode reservation : request.path("reservations")) {
            ObjectNode kept = reservations.addObject().put("id", nextId++);
            kept.set("hostId", reservation.path("hostId"));
            kept.put("lastModified", Instant.now().toString());
            ArrayNode entries = kept.putArray("reservationEntries");
            for (JsonNode entry : reservation.path("reservationEntries")) {
                entries.addObject().put("id", nextId++).put("state", "ENABLED")
                        .put("featureName", entry.path("featureName").asText())
                        .put("featureVersion", entry.path("featureVersion").asText())
                        .put("featureCount", entry.path("featureCount").asLong());
            }
        }
        groups.put(group.path("id").asLong(), group);
        return MAPPER.createObjectNode().put("status", "SUCCESS").put("URI", "reservationgroups/" + group.path("id").asLong());
    }

    private static <T> List<T> page(List<T> all, Map<String, String> query) {
        int size = Integer.parseInt(query.getOrDefault("size", "100"));
        int from = Integer.parseInt(query.getOrDefault("page", "0")) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                result.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return result;
    }

    private static Reply json(int status, Object value) {
        try {
            return new Reply(status, "application/json", MAPPER.writeValueAsBytes(value));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply jsonLines(List<ObjectNode> values) throws IOException {
        StringBuilder lines = new StringBuilder();
        for (ObjectNode value : values) {
            lines.append(MAPPER.writeValueAsString(value)).append('\n');
        }
        return new Reply(200, "application/x-json-stream", lines.toString().getBytes(StandardCharsets.UTF_8));
    }
}
