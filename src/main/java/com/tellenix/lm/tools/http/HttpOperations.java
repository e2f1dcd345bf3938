package com.tellenix.lm.tools.http;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellenix.lm.binary.ActivationId;
import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.ServerHostInfo;
import com.tellenix.lm.tools.exceptions.ArgumentUsageException;
import com.tellenix.lm.tools.exceptions.BaseUrlException;
import com.tellenix.lm.tools.exceptions.HttpException;
import com.tellenix.lm.tools.json.AccessKeyResponse;
import com.tellenix.lm.tools.json.AuthRequest;
import com.tellenix.lm.tools.json.AuthResponse;
import com.tellenix.lm.tools.json.Client;
import com.tellenix.lm.tools.json.ConfigurationGroupMetaData;
import com.tellenix.lm.tools.json.ConfigurationItem;
import com.tellenix.lm.tools.json.JsonHostId;
import com.tellenix.lm.tools.json.JsonHostIdConfiguration;
import com.tellenix.lm.tools.json.JsonStatusList;
import com.tellenix.lm.tools.json.Partition;
import com.tellenix.lm.tools.json.PutHostId;
import com.tellenix.lm.tools.json.Reservation;
import com.tellenix.lm.tools.json.ReservationGroup;
import com.tellenix.lm.tools.json.ReservationOutcome;
import com.tellenix.lm.tools.json.ServerFeature;
import com.tellenix.lm.tools.json.ServerInstance;
import com.tellenix.lm.tools.json.Usage;
import com.tellenix.lm.tools.json.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.commons.validator.routines.DomainValidator;
import org.apache.commons.validator.routines.UrlValidator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Wrapper for server REST API.
 * It is built around Retrofit2, with some DTO used as Retrofit2 serialization intermediates.
 */
public class HttpOperations {

    /**
     * setBaseUrl normalizes this to end with "/" and carry a scheme; relative request paths
     * resolve against it.
     */
    private String baseUrl;

    /**
     * Prefix of baseUrl up to and including the slash before "instances". It is used for endpoints
     * that are not tied to one instance.
     */
    private String globalBaseUrl;

    private CommandOptions options;

    /**
     * Created by setBaseUrl and replaced on each call to it; null before the first call.
     */
    private RetrofitController retrofitController;

    //
    // Add "local" to the DomainValidator TLD overrides so that UrlValidator accepts such hosts
    // when checking the base url format.
    //
    static {
        // "local" is accepted as a top-level domain, so hosts such as "server.local" pass.
        // ALLOW_LOCAL_URLS in setBaseUrl separately admits "localhost" and single-label host
        // names.
        final String[] domains = {"local"};
        DomainValidator.updateTLDOverride(DomainValidator.ArrayType.LOCAL_PLUS, domains);
    }

    public interface HealthAPI {
        @GET
        @Headers("Accept: application/json")
        Call<ResponseBody> getHealth(@Url String url);
    }

    /**
     * Interface to /authorize endpoint.
     */
    public interface AuthorizeAPI {
        @POST("authorize")
        @Headers("Accept: application/json")
        Call<AuthResponse> getBearerToken(@Body AuthRequest authRequest);

        /**
         * This overload takes an absolute URL, so the same request can go to the global authorize
         * endpoint.
         */
        @POST
        Call<AuthResponse> getBearerToken(@Url String url, @Body AuthRequest authRequest);
    }

    /**
     * Interface to instance state endpoints.
     */
    public interface InstanceAPI {
        /**
         * PUT to "suspended" under the instance base URL; the body is the Integer flag.
         */
        @PUT("suspended")
        Call<ServerInstance> setSuspendedState(@Body Integer suspended, @Header("Authorization") String auth);

        @GET
        Call<ServerInstance> getInstanceState(@Url String url, @Header("Authorization") String auth);
    }

    /**
     * Interface to /features endpoints.
     */
    public interface FeaturesAPI {
        @GET("features")
        Call<List<ServerFeature>> getFeatures(@Header("Authorization") String auth,
                                              @Query("page") int page, @Query("size") int size);

        /**
         * HEAD returns headers only; the count is read from Total-Elements.
         */
        @HEAD("features")
        Call<Void> getFeatureRecordCount(@Header("Authorization") String auth);
    }

    /**
     * Interface to /features.stream endpoint.
     */
    public interface FeatureStreamAPI {
        @GET("features.stream")
        @Streaming // avoid buffering the whole response in memory
        Call<ResponseBody> getFeatureStream(@Header("Authorization") String auth);
    }

    /**
     * Interface to /rules endpoint.
     */
    public interface RulesAPI {
        @GET("rules")
        @Headers("Accept: text/plain, application/json")
        Call<ResponseBody> getRules(@Header("Authorization")String auth);

        @POST("rules")
        @Headers({"Content-Type: text/plain;charset=\"UTF-8\"", "Accept: application/json, plain/text"})
        Call<Void> postRules(@Body RequestBody rules, @Header("Authorization") String auth);

        @DELETE("rules")
        Call<Void> deleteRules(@Header("Authorization") String auth);
    }

    /**
     * Interface to /users endpoint.
     */
    public interface UsersAPI {
        @GET("users?page=0&size=100") // only the first page of up to 100 users is fetched
        Call<List<User>> getUsers(@Header("Authorization") String auth);

        @GET("users")
        Call<List<User>> getNamedUser(@Query("name") String name, @Header("Authorization") String auth);

        /**
         * Absolute-URL variant, used for the operator user on the global endpoint; name is still
         * added as a query parameter.
         */
        @GET
        Call<List<User>> getNamedUser(@Url String url, @Query("name") String name, @Header("Authorization") String auth);

        @POST("users")
        Call<User> createUser(@Body User user, @Header("Authorization") String auth);

        @PUT("users/{id}")
        Call<User> editUser(@Path("id") Long id, @Body User user, @Header("Authorization") String auth);

        @DELETE("users/{id}")
        Call<Void> deleteUser(@Path("id") Long id, @Header("Authorization") String auth);
    }

    /**
     * Interface to /hostids endpoints.
     */
    public interface ActiveHostIdAPI {
        @GET
        @Headers("Accept: text/plain, application/json")
        Call<JsonHostIdConfiguration> getHostIds(@Url String url, @Header("Authorization") String auth);

        @GET
        @Headers("Accept: text/plain, application/json")
        Call<JsonHostId> getSelectedHostId(@Url String url, @Header("Authorization") String auth);

        @PUT
        @Headers({"Content-Type: application/json;charset=\"UTF-8\"", "Accept: application/json, plain/text"})
        Call<JsonHostIdConfiguration> updateSelectedHostId(@Url String url, @Body PutHostId hostId, @Header("Authorization") String auth);
    }

    /**
     * Interface to /reports/client-unexpired-count endpoint
     */
    public interface ClientReportAPI {
        @GET("reports/client-unexpired-count")
        Call<Map<String, Integer>> getUnexpiredClientRecordCount(@Header("Authorization") String auth);
    }

    /**
     * Interface to /configuration endpoints
     */
    public interface ConfigurationAPI {
        @GET("configuration")
        Call<List<ConfigurationItem>> getConfiguration(@Query("match") String matcher, @Header("Authorization") String auth);

        @GET("configuration/metadata")
        Call<List<ConfigurationGroupMetaData>> getConfigurationMetaData(@Query("role") String role, @Header("Authorization") String auth);

        /**
         * Absolute-URL variant for the global configuration metadata.
         */
        @GET
        Call<List<ConfigurationGroupMetaData>> getConfigurationMetaData(@Url String url, @Query("role") String role, @Header("Authorization") String auth);

        @PUT("configuration")
        Call<List<ConfigurationItem>> putConfiguration(@Body Map<String, Object> values, @Header("Authorization") String auth);

        /**
         * Absolute-URL variant for the global configuration.
         */
        @PUT
        Call<List<ConfigurationItem>> putConfiguration(@Url String url, @Body Map<String, Object> values, @Header("Authorization") String auth);
    }

    /**
     * Interface to /clients endpoints.
     */
    public interface ClientAPI {
        /**
         * The query map carries page and size or other filters chosen by the caller.
         */
        @GET("clients")
        Call<List<Client>> getClientPage(@QueryMap Map<String, String> query, @Header("Authorization") String auth);

        @HEAD("clients")
        Call<Void> getClientRecordCount(@Header("Authorization") String auth);
    }

    /**
     * Interface to /clients.stream endpoint.
     */
    public interface ClientStreamAPI {
        @GET("clients.stream")
        @Streaming
        Call<ResponseBody> getClientStream(@Header("Authorization") String auth);
    }

    /**
     * Interface to /binding endpoint.
     */
    public interface BindingAPI {
        @GET
        Call<Map<String, String>> getBinding(@Url String url, @Header("Authorization") String auth);
    }

    /**
     * Interface to /clients/{clientId}/features endpoint.
     */
    public interface UsageAPI {
        @GET("clients/{clientId}/features")
        Call<List<Usage>> getUsages(@Path("clientId") Long clientId, @Header("Authorization") String auth);
    }

    /**
     * Interface to /reservationgroups endpoints.
     */
    public interface ReservationsAPI {
        /**
         * The same endpoint serves both paging (page, size) and lookup by name, depending on the
         * query map.
         */
        @GET("reservationgroups")
        Call<List<ReservationGroup>> reservationGroups(@QueryMap Map<String, String> query, @Header("Authorization") String auth);

        @POST("reservationgroups")
        Call<ReservationOutcome> postReservationGroup(@QueryMap Map<String, String> query, @Body RequestBody jsonBody, @Header("Authorization") String auth);

        @GET("reservationgroups/{groupId}")
        Call<ReservationGroup> reservationGroupById(@Path("groupId") Long groupId, @Header("Authorization") String auth);

        @GET("reservationgroups/{groupId}/reservations")
        Call<List<Reservation>> reservationsByGroupId(@Path("groupId") Long groupId, @QueryMap Map<String, String> query, @Header("Authorization") String auth);

        @DELETE("reservationgroups/{groupId}")
        Call<Void> deleteReservationGroup(@Path("groupId") Long groupId, @Header("Authorization") String auth);

        @DELETE("reservationgroups/{groupId}/reservations/{reservationId}")
        Call<Void> deleteReservation(@Path("groupId") Long groupId, @Path("reservationId") Long reservationId,
                @Header("Authorization") String auth);
    }

    /**
     * Interface to activation_request and capability_response endpoints.
     */
    public interface ActivationAPI {
        /**
         * JSON request, binary reply.
         */
        @POST("activation_request/offline")
        @Headers({"Accept: application/octet-stream", "Content-Type: application/json"})
        Call<ResponseBody> postOfflineActivation(@Body List<ActivationId> container, @Header("Authorization") String auth);

        @POST("activation_request")
        @Headers({"Accept: application/json", "Content-Type: application/json"})
        Call<JsonStatusList> postActivation(@Body List<ActivationId> container, @Header("Authorization") String auth);

        /**
         * Binary request, JSON reply.
         */
        @POST("capability_response")
        @Headers({"Accept: application/json", "Content-Type: application/octet-stream"})
        Call<Map<String, Object>> postCapabilityResponse(@Body RequestBody container, @Header("Authorization") String auth);
    }

    /**
     * Interface to import_access_key endpoint.
     */
    public interface AccessKeyAPI {
        @POST("import_access_key")
        Call<AccessKeyResponse> postAccessKey(@Body RequestBody container, @Header("Authorization") String auth);
    }

    /**
     * Interface to /partitions endpoint.
     */
    public interface PartitionsAPI {

        @GET("partitions")
        Call<List<Partition>> getPartitionPage(@QueryMap Map<String, String> query, @Header("Authorization") String auth);
    }

    /**
     * Interface to /reports/client-sync-count endpoint.
     */
    public interface SyncReportAPI {

        @GET("reports/client-sync-count")
        Call<Map<String, Integer>> getSyncReport(@Header("Authorization") String auth);
    }

    /**
     * Constructor that registers this instance with the given options.
     * If FLEXNETLS_BASEURL is set in the environment it is used as base URL.
     *
     * @param opts CommandOptions to associate REST API wrapper with
     */
    public HttpOperations(final CommandOptions opts) {
        // options is assigned and registered first because setBaseUrl below writes host info and
        // server state into it.
        options = opts;
        options.setHttp(this);
        // When the variable is set, construction performs a network health check. When it is not,
        // no controller exists until setBaseUrl is called, and every API method needs that to have
        // happened first.
        final String urlFromEnv = System.getenv("FLEXNETLS_BASEURL");
        if (urlFromEnv != null) {
            setBaseUrl(urlFromEnv);
        }
    }

    /**
     * Set base URL that will be used in subsequent invocations of retrofit controller.
     * Checks for obviously bad url form but if any problems persist they will only be detected
     * when some API is invoked and then error will be thrown.
     *
     * @param url   TelleNix server instance base URL, must contain /instances/
     * @throws BaseUrlException if url is formatted wrong
     */
    public void setBaseUrl(final String url) {
        //
        // Adjust incomplete urls: add trailing slash and default scheme
        //
        String normalizedUrl = url;
        if (!normalizedUrl.endsWith("/")) {
            normalizedUrl = normalizedUrl + "/";
        }
        if (!(normalizedUrl.startsWith("http://", 0) || normalizedUrl.startsWith("https://", 0))) {
            baseUrl = "http://" + normalizedUrl;
        }
        else {
            baseUrl = normalizedUrl;
        }

        //
        // Reject obviously malformed urls early.
        //
        String[] schemas = {"http", "https"};
        final UrlValidator urlValidator = new UrlValidator(schemas, UrlValidator.ALLOW_LOCAL_URLS);
        // Validation runs on the normalized value, so the validator always sees a scheme. The
        // "/instances/" check is what constructGlobalEndpoint relies on: any URL passing here
        // gives it a position, so its -1 branch is not reached from this path.
        if (!urlValidator.isValid(baseUrl) || !baseUrl.contains("/instances/")) {
            throw new BaseUrlException(baseUrl);
        }

        //
        // Some endpoints are global (not instance specific) and need a separate base url. Create and cache it.
        //
        options.setHostInfo(new ServerHostInfo(baseUrl));
        globalBaseUrl = constructGlobalEndpoint();

        //
        // Have base url, create controller
        //
        retrofitController = new RetrofitController(baseUrl);

        //
        // If given base url is bad the call below will detect it as exception that
        // reaches this call as well.
        //
        testConnection();
    }

    /**
     * Access base URL that was set.
     *
     * @return  FNO base URL
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Construct the global endpoint based on the given instance base url.
     *
     * @return URL of the global endpoint.
     */
    private String constructGlobalEndpoint() {

        int pos = baseUrl.indexOf("/instances/");
        if (pos == -1) {
            throw new ArgumentUsageException("The base url is in unexpected form: no /instances found.");
        }

        return baseUrl.substring(0, pos+1);
    }

    /**
     * Make a call to /health endpoint to see if server is alive.
     * Will also determine server state to set rules if applicable.
     *
     * @throws ArgumentUsageException if health endpoint returns nothing
     */
    private void testConnection() {

        //
        // query health and use response to determine if server is cloud and/or secured
        //
        final String json = getHealth();
        if (json == null) {
            throw new ArgumentUsageException("Unable to access health endpoint. Check base url value.");
        }

        final JSONObject jsonObject = new JSONObject(json);
        // Presence of an "LLS" key marks a local server (isCls false) and selects that node;
        // otherwise the "GLS" node is read. If neither key exists, getJSONObject throws
        // JSONException. A body that is not a JSON object already fails in the constructor above.
        boolean isCls = !jsonObject.has("LLS");
        JSONObject healthNode = isCls ? jsonObject.getJSONObject("GLS") : jsonObject.getJSONObject("LLS");
        // Security counts as enabled unless the node carries a "security" value other than
        // "enabled", compared ignoring case. Example: {"LLS":{"security":"disabled"}} gives
        // isCls=false, isSecured=false, and {"GLS":{}} gives isCls=true, isSecured=true.
        boolean isSecured = true;
        if (healthNode.has("security")) {
            final String secured = healthNode.getString("security");
            isSecured = "enabled".equalsIgnoreCase(secured);
        }
        options.setServerState(isCls, isSecured);
    }

    /**
     * Get server instance health as JSON text.
     */
    public String getHealth() {

        final HealthAPI healthAPI = retrofitController.createAPI(HealthAPI.class);
        // "health" is a relative URL resolved under the instance base URL. It is sent without an
        // Authorization header, so it works before authorize has ever been called.
        final Call<ResponseBody> getHealthCall = healthAPI.getHealth("health");

        try {
            final Response<ResponseBody> resp = getHealthCall.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            final ResponseBody json = HttpHelpers.extractBody(resp);
            return json.string();
        }
        catch (IOException xcp) {
            throw new HttpException("GET on /health failed", xcp);
        }
    }

    /**
     * Get rules and return it for caller to do stuff with it.
     *
     * @return Rules text as returned by server.
     */
    public String getRules() {

        final RulesAPI rulesAPI = retrofitController.createAPI(RulesAPI.class);
        final Call<ResponseBody> getRulesCall = rulesAPI.getRules(options.getBearerToken());

        try {
            final Response<ResponseBody> resp = getRulesCall.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            final ResponseBody json = HttpHelpers.extractBody(resp);
            return json.string();
        }
        catch (IOException xcp) {
            throw new HttpException("GET on /rules failed", xcp);
        }
    }

    /**
     * Upload rules to server.
     *
     * @param rules Rules text - a JSON serialized rule set, can be a large string.
     */
    public void postRules(final String rules) {

        final RulesAPI rulesAPI = retrofitController.createAPI(RulesAPI.class);
        final RequestBody rulesBody = RequestBody.create(MediaType.parse("text/plain; charset=\"UTF-8\""), rules);
        final Call<Void> getRulesCall = rulesAPI.postRules(rulesBody, options.getBearerToken());

        try {
            final Response<Void> resp = getRulesCall.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
        }
        catch (IOException xcp) {
            throw new HttpException("POST on /rules failed", xcp);
        }
    }

    /**
     * Delete all rules.
     */
    public void deleteRules() {

        final RulesAPI rulesAPI = retrofitController.createAPI(RulesAPI.class);
        final Call<Void> deleteRules = rulesAPI.deleteRules(options.getBearerToken());

        try {
            Response<Void> resp = deleteRules.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
        }
        catch (IOException xcp) {
            throw new HttpException("DELETE on /rules failed", xcp);
        }
    }

    /**
     * Get list of known users from the server instance.
     *
     * @return List of users
     */
    public List<User> getUsers() {

        final UsersAPI usersApi = retrofitController.createAPI(UsersAPI.class);
        Call<List<User>> userRequest = usersApi.getUsers(options.getBearerToken());

        try {
            Response<List<User>> resp = userRequest.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("GET on /users failed", xcp);
        }
    }

    /**
     * Get user for a name. Special case: the operator user is global,
     * so it is looked up through the global endpoint.
     *
     * @param userName  Client searches on this thing
     * @return  None if 404 otherwise the user encapsulated data
     */
    public Optional<User> getNamedUser(final String userName) {

        final UsersAPI usersApi = retrofitController.createAPI(UsersAPI.class);
        Call<List<User>> userRequest;
        if ("operator".equals(userName)) {
            final String url = globalBaseUrl + "users";
            userRequest = usersApi.getNamedUser(url, userName, options.getBearerToken());
        }
        else {
            userRequest = usersApi.getNamedUser(userName, options.getBearerToken());
        }
        try {
            Response<List<User>> resp = userRequest.execute();
            // 404 is handled differently from other errors because it normally means that something expected was not found
            final int code = HttpHelpers.checkServerResponse(retrofitController, resp, 404);
            if (code == 404) {
                return Optional.empty();
            }

            final List<User> users = HttpHelpers.extractBody(resp);
            // A 404, an empty list and a list with two or more users all end in Optional.empty(),
            // so callers cannot tell these cases apart.
            if (users.size() == 1) {
                return Optional.of(users.get(0));
            }

            // no user or more than one user with given name
            return Optional.empty();
        }
        catch (IOException xcp) {
            throw new HttpException("GET on /users failed", xcp);
        }
    }

    /**
     * Delete user by id. Shall only be called if it is known that user with such id exists.
     *
     * @param userId    User id to get rid of
     */
    public void deleteUser(final Long userId) {

        final UsersAPI usersApi = retrofitController.createAPI(UsersAPI.class);
        final Call<Void> request = usersApi.deleteUser(userId, options.getBearerToken());

        try {
            Response<Void> resp = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
        }
        catch (IOException xcp) {
            throw new HttpException("DELETE on /users/" + userId + " failed", xcp);
        }
    }

    /**
     * Create a user.
     *
     * @param newUser   user to create
     * @return A user including assigned id.
     */
    public User createUser(final User newUser) {

        final UsersAPI usersAPI = retrofitController.createAPI(UsersAPI.class);
        final Call<User> request = usersAPI.createUser(newUser, options.getBearerToken());

        try {
            Response<User> resp = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("POST on /users failed", xcp);
        }
    }

    /**
     * Edit user attributes.
     *
     * @param userId    id of user to edit
     * @param user  details of user
     * @return user after the change
     */
    public User editUser(final Long userId, final User user) {

        final UsersAPI usersAPI = retrofitController.createAPI(UsersAPI.class);
        final Call<User> request = usersAPI.editUser(userId, user, options.getBearerToken());

        try {
            Response<User> resp = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("PUT on /users failed", xcp);
        }
    }

    /**
     * Get bearer token from server instance. The operator user authorizes through the global endpoint.
     *
     * @param username  FNO user name
     * @param password  FNO user pass
     * @return  Bearer token if server instance accepts provided creds
     */
    public String authorize(final String username, final String password) {

        final AuthorizeAPI authAPI = retrofitController.createAPI(AuthorizeAPI.class);
        final AuthRequest req = new AuthRequest(username, password);
        Call<AuthResponse> auth;
        // Same operator rule as getNamedUser; username must not be null here. The token request
        // carries no Authorization header, and the credentials travel in the JSON body.
        if (username.equals("operator")) {
            final String authUrl = globalBaseUrl + "authorize";
            auth = authAPI.getBearerToken(authUrl, req);
        }
        else {
            auth = authAPI.getBearerToken(req);
        }

        try {
            Response<AuthResponse> resp = auth.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            final AuthResponse body = HttpHelpers.extractBody(resp);
            // Only the token string is returned and nothing is stored here. Every other call reads
            // its token from options.getBearerToken().
            return body.getToken();
        }
        catch (IOException xcp) {
            throw new HttpException("POST on /authorize failed", xcp);
        }
    }

    /**
     * Get configuration from server.
     *
     * @return List of configuration items - each item is k/v pair and some metadata
     */
    public List<ConfigurationItem> getConfiguration() {
        // Retrofit omits a null @Query value, so this request carries no match parameter.
        return getConfigurationWithMatcher(null);
    }

    /**
     * Get configuration items from server filtered by name.
     *
     * @param matcher Filtering string, may be null.
     * @return List of matching configuration items.
     */
    public List<ConfigurationItem> getConfigurationWithMatcher(String matcher) {
        final ConfigurationAPI cfgApi = retrofitController.createAPI(ConfigurationAPI.class);
        final Call<List<ConfigurationItem>> config = cfgApi.getConfiguration(matcher, options.getBearerToken());

        try {
            final Response<List<ConfigurationItem>> resp = config.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("GET on /configuration failed", xcp);
        }
    }

    /**
     * Get metadata for configuration groups.
     *
     * @param uiRole only returns items flagged as having that role
     * @return List of configuration group metadata.
     */
    public List<ConfigurationGroupMetaData> getConfigurationMetaData(@Nullable final String uiRole) {
        final ConfigurationAPI cfgApi = retrofitController.createAPI(ConfigurationAPI.class);
        // A null uiRole likewise leaves out the role parameter.
        final Call<List<ConfigurationGroupMetaData>> request = cfgApi.getConfigurationMetaData(uiRole, options.getBearerToken());

        try {
            final Response<List<ConfigurationGroupMetaData>> resp = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("GET on /configuration/metadata failed", xcp);
        }
    }

    /**
     * Get metadata for global configuration groups.
     *
     * @param uiRole only returns items flagged as having that role
     * @return List of configuration group metadata.
     */
    public List<ConfigurationGroupMetaData> getGlobalConfigurationMetaData(@Nullable final String uiRole) {
        // Same path as getConfigurationMetaData, but under the base URL without the instance
        // segment.
        final String url = globalBaseUrl + "configuration/metadata";
        final ConfigurationAPI cfgApi = retrofitController.createAPI(ConfigurationAPI.class);
        final Call<List<ConfigurationGroupMetaData>> request = cfgApi.getConfigurationMetaData(url, uiRole, options.getBearerToken());

        try {
            final Response<List<ConfigurationGroupMetaData>> resp = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("GET on /configuration/metadata failed", xcp);
        }
    }

    /**
     * Enter configuration items into Server.
     *
     * @param cfgUpdate Map<String, Object> containing one or more configuration items and their value.
     * @return An array of configuration items that were updated; these reflect the new value.
     */
    public List<ConfigurationItem> putConfiguration(Map<String, Object> cfgUpdate) {
        final ConfigurationAPI cfgApi = retrofitController.createAPI(ConfigurationAPI.class);
        final Call<List<ConfigurationItem>> config = cfgApi.putConfiguration(cfgUpdate, options.getBearerToken());

        try {
            final Response<List<ConfigurationItem>> resp = config.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("PUT on /configuration failed", xcp);
        }
    }

    /**
     * Enter global configuration items into Server.
     *
     * @param cfgUpdate Map<String, Object> containing one or more configuration items and their value.
     * @return An array of configuration items that were updated; these reflect the new value.
     */
    public List<ConfigurationItem> putGlobalConfiguration(Map<String, Object> cfgUpdate) {
        final ConfigurationAPI cfgApi = retrofitController.createAPI(ConfigurationAPI.class);
        // Global variant of putConfiguration: same body, but under the base URL without the
        // instance segment.
        final String url = globalBaseUrl + "configuration";
        final Call<List<ConfigurationItem>> config = cfgApi.putConfiguration(url, cfgUpdate, options.getBearerToken());

        try {
            final Response<List<ConfigurationItem>> resp = config.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("PUT on " + url + " failed", xcp);
        }
    }

    /**
     * Get instance state for client processing.
     *
     * @return  DTO with interesting bits from state.
     */
    public ServerInstance getInstanceState() {
        final InstanceAPI instanceApi = retrofitController.createAPI(InstanceAPI.class);
        // The instance base URL itself is the target, so the GET goes to ".../instances/<id>/",
        // including its trailing slash.
        final Call<ServerInstance> request = instanceApi.getInstanceState(baseUrl, options.getBearerToken());

        try {
            final Response<ServerInstance> resp = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("GET on instance failed", xcp);
        }
    }

    /**
     * Change server instance suspended state.
     *
     * @param enabled   true = suspend=1, false = suspend=0
     * @return  DTO with interesting information updated from state just modified
     */
    public ServerInstance setInstanceSuspendState(boolean enabled) {
        final InstanceAPI instanceApi = retrofitController.createAPI(InstanceAPI.class);
        // The body is the bare number 1 when suspending and 0 when resuming.
        final Integer state = enabled ? 1 : 0;
        final Call<ServerInstance> request = instanceApi.setSuspendedState(state, options.getBearerToken());

        try {
            final Response<ServerInstance> resp = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("PUT on /suspended failed", xcp);
        }
    }

    /**
     * Get one page of features.
     *
     * @param page  Zero based page ID
     * @param pageSize  Size of single page.
     * @return  A page of ServerFeature DTOs as received from server API.
     */
    public List<ServerFeature> getFeaturePage(final int page, final int pageSize) {
        final FeaturesAPI featuresAPI = retrofitController.createAPI(FeaturesAPI.class);
        final Call<List<ServerFeature>> request = featuresAPI.getFeatures(options.getBearerToken(), page, pageSize);

        try {
            final Response<List<ServerFeature>> resp = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("GET on /features failed", xcp);
        }
    }

    /**
     * Feature records count.
     *
     * @return  Total-Elements header from /features
     * @throws HttpException if there is no such header
     */
    public long getFeatureRecordCount() {
        final FeaturesAPI featuresAPI = retrofitController.createAPI(FeaturesAPI.class);
        final Call<Void> request = featuresAPI.getFeatureRecordCount(options.getBearerToken());

        try {
            final Response<Void> resp = request.execute();
            // A HEAD response has no body, so only the status code is checked and the count comes
            // from the header. Only the first Total-Elements value is used. A non-numeric value
            // throws NumberFormatException, which the IOException handler below does not catch.
            HttpHelpers.checkServerResponseCode(resp);
            final List<String> countHeader = resp.headers().values("Total-Elements");
            if (countHeader.isEmpty()) {
                throw new HttpException("Unable to get Total-Elements from /features");
            }
            return Long.parseLong(countHeader.get(0));
        }
        catch (IOException xcp) {
            throw new HttpException("HEAD on /features failed", xcp);
        }
    }

    /**
     * Get number of features reported by features.stream.
     *
     * @return  Features count
     */
    public long getActiveFeaturesRecordCount() {
        // Downloads and parses the whole features.stream just to count entries, so the cost grows
        // with the number of features; getFeatureRecordCount reads a header instead.
        return getFeaturesFromStream().size();
    }

    /**
     * Get clients.stream response, decode it into list of client instances and return it to client.
     *
     * @return List of Client instances as deserialized from JSON sent by TellenixLS
     */
    public List<Client> getClientsFromStream() {

        final ClientStreamAPI clientStreamAPI = retrofitController.createAPI(ClientStreamAPI.class);
        final Call<ResponseBody> request = clientStreamAPI.getClientStream(options.getBearerToken());

        try {
            return processStreamRequest(request, Client.class);
        }
        catch (IOException xcp) {
            throw new HttpException("GET on /clients.stream failed", xcp);
        }
    }

    /**
     * Count of unexpired records on server.
     *
     * @return  Count as reported by server
     */
    public long getUnexpiredClientsCount() {
        final ClientReportAPI clientReportAPI = retrofitController.createAPI(ClientReportAPI.class);
        final Call<Map<String, Integer>> request = clientReportAPI.getUnexpiredClientRecordCount(options.getBearerToken());

        try {
            final Response<Map<String, Integer>> resp = request.execute();
            HttpHelpers.checkServerResponseCode(resp);
            assert resp.body() != null;
            // A body without a "count" key yields 0; the Integer is widened to long on return.
            return resp.body().getOrDefault("count", 0);
        }
        catch (IOException xcp) {
            throw new HttpException("GET on /reports/client-unexpired-count", xcp);
        }
    }

    /**
     * Get features.stream response, decode it into list of ServerFeature instances and return it to client.
     *
     * @return List of ServerFeature instances as deserialized from JSON sent by TellenixLS
     */
    public List<ServerFeature> getFeaturesFromStream() {
        final FeatureStreamAPI featureStreamAPI = retrofitController.createAPI(FeatureStreamAPI.class);
        final Call<ResponseBody> request = featureStreamAPI.getFeatureStream(options.getBearerToken());

        try {
            return processStreamRequest(request, ServerFeature.class);
        }
        catch (IOException xcp) {
            throw new HttpException("GET on /features.stream failed", xcp);
        }
    }

    /**
     * Process requests that produce responses with content type of application/x-json-stream, i.e.
     * 1 JSON per line of text / or more strictly JSONL.
     *
     * @param request   Call to REST endpoint that issues content of app/json per response line
     * @param tClass    Expected element type
     * @return  Typed list of T-Class object (or data if T is a simple data type)
     * @throws IOException if the request or reading the response fails
     * @param <T>   type T of elements in result list and expected class
     */
    public <T> List<T> processStreamRequest(final Call<ResponseBody> request, final Class<T> tClass) throws IOException {

        // All items are kept in memory until the stream ends; @Streaming only avoids buffering the
        // raw body before parsing.
        final List<T> result = new ArrayList<>();

        final Response<ResponseBody> resp = request.execute();
        HttpHelpers.checkServerResponseCode(resp);

        // try-with-resources closes the response body even when a line fails to parse, releasing
        // the underlying connection.
        try (ResponseBody body = resp.body()) {

            final InputStream is = body.byteStream();
            final ObjectMapper mapper = options.getObjectMapper();

            try (final BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {

                //
                // Deserialize one object per line of the JSON stream generated by server
                //
                String line;
                // Each line must hold one complete JSON value mappable to tClass. If Jackson
                // cannot map a line, it throws an IOException subclass that ends the whole read
                // and discards items already parsed; callers wrap it in HttpException. An empty
                // body yields an empty list.
                while((line = reader.readLine()) != null) {
                    final T obj = mapper.readValue(line, tClass);
                    result.add(obj);
                }
            }
        }

        return result;
    }

    /**
     * Get client count in repo.
     *
     * @return  Total-Elements header from /clients
     * @throws HttpException if there is no such header
     */
    public long getClientRecordCount() {
        final ClientAPI clientAPI = retrofitController.createAPI(ClientAPI.class);
        final Call<Void> request = clientAPI.getClientRecordCount(options.getBearerToken());

        try {
            final Response<Void> resp = request.execute();
            // Same header rule as getFeatureRecordCount: first Total-Elements value only, and a
            // non-numeric value throws NumberFormatException rather than HttpException.
            HttpHelpers.checkServerResponseCode(resp);
            final List<String> countHeader = resp.headers().values("Total-Elements");
            if (countHeader.isEmpty()) {
                throw new HttpException("Unable to get Total-Elements from /clients");
            }
            return Long.parseLong(countHeader.get(0));
        }
        catch (IOException xcp) {
            throw new HttpException("HEAD on /clients failed", xcp);
        }
    }

    /**
     * Client usage endpoint return usage from server.
     *
     * @param clientId  Client to inspect
     * @return  Client usage for clients/{id}/features endpoint
     */
    public List<Usage> getClientUsage(final long clientId) {

        final UsageAPI usageAPI = retrofitController.createAPI(UsageAPI.class);
        final Call<List<Usage>> request = usageAPI.getUsages(clientId, options.getBearerToken());

        try {
            final Response<List<Usage>> resp = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("GET on /clients/" + clientId + "/features failed", xcp);
        }
    }

    /**
     * Activate client rights using offline protocol.
     *
     * @param ids   List of rights as ActivationId objects
     * @return  Activation request bytes
     */
    public byte[] offlineActivate(final List<ActivationId> ids) {
        final ActivationAPI activationApi = retrofitController.createAPI(ActivationAPI.class);
        final Call<ResponseBody> request = activationApi.postOfflineActivation(ids, options.getBearerToken());

        try {
            final Response<ResponseBody> resp = request.execute();
            // The request is JSON while the reply is binary (Accept: application/octet-stream).
            // The body is therefore read as raw bytes and returned unchanged instead of being
            // mapped.
            HttpHelpers.checkServerResponseCode(resp);
            final ResponseBody body = HttpHelpers.extractBody(resp);
            return body.bytes();
        }
        catch (IOException xcp) {
            throw new HttpException("POST on /activation_request/offline failed", xcp);
        }
    }

    /**
     * Activate given activation ID's.
     *
     * @param ids   List of ActivationId's to activate
     * @return  Outcome of the operation as JSON formatted ret value.
     */
    public JsonStatusList activate(final List<ActivationId> ids) {
        final ActivationAPI activationApi = retrofitController.createAPI(ActivationAPI.class);
        final Call<JsonStatusList> request = activationApi.postActivation(ids, options.getBearerToken());

        try {
            final Response<JsonStatusList> resp = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("POST on /activation_request failed", xcp);
        }
    }

    /**
     * Activate by uploading an activation binary file.
     * @param bytes Activation bin read from capability response file
     * @return  Map extracted from json return of status list
     */
    public Map<String, Object> activateFromFile(final byte[] bytes) {
        final ActivationAPI activationApi = retrofitController.createAPI(ActivationAPI.class);
        // The file content is uploaded as raw octet-stream bytes; the JSON reply is mapped to a
        // plain Map.
        final RequestBody fileUpload = RequestBody.create(MediaType.parse("application/octet-stream"), bytes);
        final Call<Map<String, Object>> request = activationApi.postCapabilityResponse(fileUpload, options.getBearerToken());

        try {
            final Response<Map<String, Object>> resp = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("POST on /capability_response failed", xcp);
        }
    }

    /**
     * Get reservation groups for this instance from server as one giant list.
     *
     * @return List of reservation groups
     */
    public List<ReservationGroup> getAllReservationGroups() {

        final List<ReservationGroup> groups = new ArrayList<>();
        // Paging starts at page 0 and stops only at the first empty page, so a short page does not
        // end the loop and every call makes one request past the data. With 250 groups and size
        // 100, pages 0, 1 and 2 return 100, 100 and 50, then page 3 is empty: four requests.
        int ix = 0;
        int pageSize = 100;
        for (;;) {
            final List<ReservationGroup> currentPage = getAllReservationGroupsPage(ix, pageSize);
            if (currentPage.isEmpty()) {
                break;
            }

            groups.addAll(currentPage);
            ++ix;
        }
        return groups;
    }

    /**
     * Get page of reservation groups from server.
     *
     * @param page  Zero based page number
     * @param pageSize  Page size.
     * @return A page worth of reservation groups
     */
    public List<ReservationGroup> getAllReservationGroupsPage(final int page, final int pageSize) {
        final ReservationsAPI reservationsAPI = retrofitController.createAPI(ReservationsAPI.class);
        final Map<String, String> queryArgs = new HashMap<>();
        queryArgs.put("page", Integer.toString(page));
        queryArgs.put("size", Integer.toString(pageSize));

        final Call<List<ReservationGroup>> request = reservationsAPI.reservationGroups(queryArgs, options.getBearerToken());

        try {
            final Response<List<ReservationGroup>> resp = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("GET on /reservationgroups failed", xcp);
        }
    }

    /**
     * Get Reservation group details by id.
     *
     * @param id Reservation Group id
     * @return Reservation Group
     */
    public ReservationGroup getReservationGroup(final long id) {
        final ReservationsAPI reservationsAPI = retrofitController.createAPI(ReservationsAPI.class);

        final Call<ReservationGroup> request = reservationsAPI.reservationGroupById(id, options.getBearerToken());

        try {
            final Response<ReservationGroup> resp = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("GET on /reservationgroups/" + id + " failed", xcp);
        }
    }

    /**
     * Get Reservation group for a name.
     *
     * @param name  Reservation group name
     * @return  Optional of reservation group
     */
    public Optional<ReservationGroup> getNamedReservationGroup(@NotNull final String name) {
        final ReservationsAPI reservationsAPI = retrofitController.createAPI(ReservationsAPI.class);
        // Filtering by name is done by the server. A list with more than one group is rejected
        // below rather than one entry being picked.
        final Map<String, String> queryArgs = Collections.singletonMap("name", name);
        final Call<List<ReservationGroup>> request = reservationsAPI.reservationGroups(queryArgs, options.getBearerToken());

        try {
            final Response<List<ReservationGroup>> resp = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            final List<ReservationGroup> groups = HttpHelpers.extractBody(resp);
            if (groups.isEmpty()) {
                return Optional.empty();
            }

            // Unlike getNamedUser, two or more matches throw here. HttpException is not an
            // IOException, so it leaves the method directly, not through the catch below.
            if (groups.size() != 1) {
                throw new HttpException("GET on /reservationgroups returned multiple groups with the same name?");
            }

            return Optional.of(groups.get(0));
        }
        catch (IOException xcp) {
            throw new HttpException("GET on /reservationgroups failed", xcp);
        }

    }

    /**
     * Get all reservations for a reservation group, fetched page by page.
     * @param groupId   Reservation group id
     * @return  All reservations found.
     */
    public List<Reservation> getAllReservationsForGroup(final long groupId) {

        final List<Reservation> reservations = new ArrayList<>();
        // Same paging rule as getAllReservationGroups: the loop stops only at the first empty
        // page.
        int ix = 0;
        int pageSize = 100;
        for (;;) {
            final List<Reservation> currentPage = getReservationsPageForGroup(groupId, ix, pageSize);
            if (currentPage.isEmpty()) {
                break;
            }

            reservations.addAll(currentPage);
            ++ix;
        }
        return reservations;
    }

    /**
     * Get one page of reservations for a valid group id.
     *
     * @param groupId   Group id for valid group
     * @param pageId    Zero based page number
     * @param pageSize  Page size
     * @return A page worth of reservations
     */
    public List<Reservation> getReservationsPageForGroup(long groupId, int pageId, int pageSize) {
        final ReservationsAPI reservationsAPI = retrofitController.createAPI(ReservationsAPI.class);
        final Map<String, String> queryArgs = new HashMap<>();
        queryArgs.put("page", Integer.toString(pageId));
        queryArgs.put("size", Integer.toString(pageSize));

        final Call<List<Reservation>> request = reservationsAPI.reservationsByGroupId(groupId, queryArgs, options.getBearerToken());

        try {
            final Response<List<Reservation>> resp = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("GET on /reservationgroups/" + groupId + "/reservations failed", xcp);
        }
    }

    /**
     * Delete reservation group.
     *
     * @param groupId   Id of valid reservation group
     */
    public void deleteReservationGroup(final long groupId) {
        final ReservationsAPI reservationsAPI = retrofitController.createAPI(ReservationsAPI.class);

        final Call<Void> request = reservationsAPI.deleteReservationGroup(groupId, options.getBearerToken());

        try {
            final Response<Void> resp = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
        }
        catch (IOException xcp) {
            throw new HttpException("DELETE on /reservationgroups/" + groupId + " failed", xcp);
        }
    }

    /**
     * Create reservation group.
     * @param groupJson JSON equivalent of group DTO
     * @return reservation group outcome
     */
    public ReservationOutcome postReservationGroup(final String groupJson) {
        // An empty map adds no query parameters to the POST.
        return postReservationGroup(Collections.emptyMap(), groupJson);
    }

    /**
     * Create reservation group with query parameters and json body.
     *
     * @param queryOpts special query params
     * @param groupJson JSON equivalent of group DTO
     * @return reservation group outcome
     */
    public ReservationOutcome postReservationGroup(final Map<String, String> queryOpts, final String groupJson) {
        final ReservationsAPI reservationsAPI = retrofitController.createAPI(ReservationsAPI.class);
        // The JSON text is sent as given, without a local parse.
        final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), groupJson);

        final Call<ReservationOutcome> request = reservationsAPI.postReservationGroup(queryOpts, requestBody, options.getBearerToken());

        try {
            final Response<ReservationOutcome> resp = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("POST on /reservationgroups failed", xcp);
        }
    }

    /**
     * Delete one reservation from group. Shall have valid group as well as reservation but this isn't verified.
     * @param groupId   Valid reservation group's id
     * @param reservationId Valid reservation id for group with given id.
     */
    public void deleteReservation(final long groupId, final long reservationId) {
        final ReservationsAPI reservationsAPI = retrofitController.createAPI(ReservationsAPI.class);

        final Call<Void> request = reservationsAPI.deleteReservation(groupId, reservationId, options.getBearerToken());

        try {
            final Response<Void> resp = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
        }
        catch (IOException xcp) {
            throw new HttpException("DELETE on /reservationgroups/" + groupId + "/reservations/" + reservationId + " failed", xcp);
        }
    }

    /**
     * Get binding information from the global /binding endpoint.
     *
     * @return All about binding
     */
    public Map<String, String> getBinding() {
        final BindingAPI bindingAPI = retrofitController.createAPI(BindingAPI.class);
        // binding, hostids and hostids/selected are resolved against globalBaseUrl, not the
        // instance base URL.
        final Call<Map<String, String>> request = bindingAPI.getBinding(globalBaseUrl + "binding", options.getBearerToken());

        try {
            final Response<Map<String, String>> resp = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("GET on /binding failed", xcp);
        }
    }

    /**
     * Upload access key to server.
     *
     * @param bytes Access key bytes
     * @return Parsed response from server.
     */
    public AccessKeyResponse postAccessKey(byte[] bytes) {
        final AccessKeyAPI accessKeyAPI = retrofitController.createAPI(AccessKeyAPI.class);
        // The access key bytes are uploaded as is, with octet-stream type.
        final RequestBody fileUpload = RequestBody.create(MediaType.parse("application/octet-stream"), bytes);
        final Call<AccessKeyResponse> request = accessKeyAPI.postAccessKey(fileUpload, options.getBearerToken());

        try {
            final Response<AccessKeyResponse> resp = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("POST on /import_access_key failed", xcp);
        }
    }

    /**
     * Get all partitions from server, fetched page by page.
     */
    public List<Partition> getPartitions() {

        final List<Partition> partitions = new ArrayList<>();
        // Same paging rule as getAllReservationGroups: the loop stops only at the first empty
        // page.
        int ix = 0;
        int pageSize = 100;
        for (;;) {
            final List<Partition> currentPage = getPartitionPage(ix, pageSize);
            if (currentPage.isEmpty()) {
                break;
            }

            partitions.addAll(currentPage);
            ++ix;
        }
        return partitions;
    }

    /**
     * Get single page of partitions.
     *
     * @param pageId Zero based page id
     * @param pageSize Size of page
     * @return Page worth of partitions
     */
    public List<Partition> getPartitionPage(int pageId, int pageSize) {
        final PartitionsAPI partitionsAPI = retrofitController.createAPI(PartitionsAPI.class);
        final Map<String, String> queryArgs = new HashMap<>();
        queryArgs.put("page", Integer.toString(pageId));
        queryArgs.put("size", Integer.toString(pageSize));

        final Call<List<Partition>> request = partitionsAPI.getPartitionPage(queryArgs, options.getBearerToken());

        try {
            final Response<List<Partition>> resp = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("GET on /partitions failed", xcp);
        }
    }

    public Map<String, Integer> getSyncReport() {
        final SyncReportAPI syncReportAPI = retrofitController.createAPI(SyncReportAPI.class);
        final Call<Map<String, Integer>> request = syncReportAPI.getSyncReport(options.getBearerToken());

        try {
            final Response<Map<String, Integer>> resp = request.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("GET on /reports/client-sync-count failed", xcp);
        }
    }

    /**
     * Get host id configuration from the global /hostids endpoint.
     *
     * @return Host id configuration.
     */
    public JsonHostIdConfiguration getHostIds() {
        final ActiveHostIdAPI hostIdAPI = retrofitController.createAPI(ActiveHostIdAPI.class);
        final Call<JsonHostIdConfiguration> hostIdsReq = hostIdAPI.getHostIds(globalBaseUrl + "hostids", options.getBearerToken());

        try {
            final Response<JsonHostIdConfiguration> resp = hostIdsReq.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("GET on /hostids failed", xcp);
        }
    }

    /**
    * Get selected hostid blob.
    *
    * @return Selected host id blob instance.
    */
    public JsonHostId  getSelectedHostId() {
        final ActiveHostIdAPI hostIdAPI = retrofitController.createAPI(ActiveHostIdAPI.class);
        final Call<JsonHostId> hostIdsReq = hostIdAPI.getSelectedHostId(globalBaseUrl + "hostids/selected", options.getBearerToken());

        try {
            final Response<JsonHostId> resp = hostIdsReq.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("GET on /hostids/selected failed", xcp);
        }
    }

    /**
     * Set new active host id.
     *
     * @param hostId Final hostid
     * @return Host ids node with active host id set
     */
    public JsonHostIdConfiguration updateSelectedHostId(final PutHostId hostId) {
        final ActiveHostIdAPI hostIdAPI = retrofitController.createAPI(ActiveHostIdAPI.class);
        // GET in getSelectedHostId and this PUT address the same global hostids/selected resource.
        final Call<JsonHostIdConfiguration> hostIdsReq = hostIdAPI.updateSelectedHostId(globalBaseUrl + "hostids/selected", hostId, options.getBearerToken());

        try {
            final Response<JsonHostIdConfiguration> resp = hostIdsReq.execute();
            HttpHelpers.checkServerResponse(retrofitController, resp);
            return HttpHelpers.extractBody(resp);
        }
        catch (IOException xcp) {
            throw new HttpException("PUT on /hostids/selected failed", xcp);
        }
    }


    /**
     * Shut down the underlying retrofit controller.
     */
    public void shutdown() {
        // The controller exists only once setBaseUrl has passed validation. Before that this is a
        // no-op, so shutdown may be called unconditionally.
        if (retrofitController != null) {
            retrofitController.shutdown();
        }
    }


}
