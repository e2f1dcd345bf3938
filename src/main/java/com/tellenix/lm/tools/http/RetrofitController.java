/*
 * Builds and owns one OkHttp client and the Retrofit instance on top of it for a single base URL,
 * and creates HTTP API interfaces from that instance. The constructor first adjusts JVM-wide
 * trust-store system properties. It then sets up a fixed thread pool behind the dispatcher,
 * timeouts, optional body logging, TLS settings for https URLs and a rate-exceeded interceptor.
 * Retrofit is created last, with a Jackson converter. The thread pool and the pooled connections
 * are released only by shutdown.
 */
package com.tellenix.lm.tools.http;

import com.tellenix.lm.tools.exceptions.HttpSslException;
import com.tellenix.lm.tools.interceptors.RateExceededErrorInterceptor;
import com.tellenix.lm.tools.utils.StdObjectMapper;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.text.StringSubstitutor;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.eclipse.jetty.util.security.Password;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

class RetrofitController {

    private final ExecutorService retrofitExecutor;
    private final OkHttpClient client;
    private final Retrofit retrofitInstance;

    /**
     * Read once at class load from the JVM property, for example -Dretrofit.logging=true; any
     * other value, or no value, leaves logging off.
     */
    private static final boolean RETROFIT_LOGGING = Boolean.getBoolean("retrofit.logging");


    /**
     * Defaults to two worker threads, which also means at most two concurrent requests to the
     * host.
     */
    public RetrofitController(String baseUrl) {
        this(2, baseUrl);
    }

    /**
     * Prepares the https truststore/password.
     */
    private static void prepareHttpsProperties() {
        deobfuscate("javax.net.ssl.trustStorePassword");
        final String trustStorePath = System.getProperty("javax.net.ssl.trustStore");
        if (trustStorePath != null) {
            // Placeholders such as ${user.home}/certs.jks are expanded from system properties, so
            // the stored path becomes a concrete file path.
            System.setProperty("javax.net.ssl.trustStore", StringSubstitutor.replaceSystemProperties(trustStorePath));
        }
    }

    public RetrofitController(int nThreads, String baseUrl) {

        System.setProperty("org.eclipse.jetty.util.log.announce", "false");
        // This must run before the TLS objects below are created, because the default trust
        // manager and SSL context read the trust store from these properties.
        prepareHttpsProperties();

        retrofitExecutor = Executors.newFixedThreadPool(nThreads);
        // The dispatcher runs calls on the same fixed pool, and its per-host limit equals the pool
        // size; for example, 2 threads allow 2 simultaneous requests to the server.
        Dispatcher dispatcher = createDispatcher(retrofitExecutor, nThreads);

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .connectTimeout(60, TimeUnit.SECONDS)
                .callTimeout(60, TimeUnit.SECONDS);

        if (RETROFIT_LOGGING) {
            builder.addInterceptor(createLoggingInterceptor());
        }

        // Only URLs beginning with "https" get the custom TLS setup; plain http keeps OkHttp's
        // defaults.
        if (baseUrl.startsWith("https")) {
            SSLContext sslContext = createSslContext();
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            final TrustManagerFactory tmf;
            try {
                tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the JVM default trust store, which is the
                // one named by the system properties prepared above, if they are set.
                tmf.init((KeyStore)null);
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                throw new HttpSslException("Failed to create HTTPS trust manager", e);
            }

            // The first trust manager is cast to X509TrustManager, connections are limited to
            // OkHttp's MODERN_TLS spec, and host names are checked with Apache HttpClient's
            // default verifier.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager)tmf.getTrustManagers()[0])
                .connectionSpecs(Collections.singletonList(ConnectionSpec.MODERN_TLS))
                .hostnameVerifier(new DefaultHostnameVerifier());
        }

        client = builder.addInterceptor(new RateExceededErrorInterceptor())
                .build();
        retrofitInstance = createRetrofit(client, baseUrl);
    }

    private static HttpLoggingInterceptor createLoggingInterceptor() {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            return loggingInterceptor;
        }

    private static Dispatcher createDispatcher(ExecutorService pool, int nThreads) {
        Dispatcher dispatcher = new Dispatcher(pool);
        dispatcher.setMaxRequestsPerHost(nThreads);
        return dispatcher;
    }

    private static Retrofit createRetrofit(OkHttpClient client, String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(JacksonConverterFactory.create(StdObjectMapper.create()))
                .build();
    }

    public void shutdown() {
        // Stops the executor from taking new tasks and closes idle pooled connections; neither
        // step interrupts calls that are already running.
        retrofitExecutor.shutdown();
        client.connectionPool().evictAll();
    }

    // used to convert error response bodies into error objects
    public Retrofit retrofit() {
        return retrofitInstance;
    }

    public <T> T createAPI(Class<T> klass) {
        // Returns a Retrofit proxy implementing the annotated interface, whose calls go through
        // this client and base URL.
        return retrofitInstance.create(klass);
    }

    private static SSLContext createSslContext() {
        try {
            // The context is pinned to TLSv1.2 and initialised with null key and trust managers,
            // so it uses the JVM defaults for both.
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, new SecureRandom());
            return sslContext;
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw new HttpSslException("Failed to create SSL context", e);
        }
    }

    /**
     * Deobfuscate the value of a property.
     *
     * @param propKey the property key.
     */
    private static void deobfuscate(String propKey) {
        // Unset or empty values are left untouched; otherwise the property is replaced by the
        // string form that Jetty's Password gives for the value.
        String pw = System.getProperty(propKey);
        if (pw != null && !pw.isEmpty()) {
            pw = new Password(pw).toString();
            System.setProperty(propKey, pw);
        }
    }

}
