package com.tellenix.glservice.outgoing;

import com.tellenix.glservice.HttpErrorKind;
import com.tellenix.glservice.exceptions.GlServiceException;
import com.tellenix.glservice.interfaces.configuration.ServiceConfiguration;
import com.tellenix.glservice.interfaces.outgoing.ProxyDetails;
import com.tellenix.glservice.logging.FormatLogger;
import com.tellenix.glservice.logging.LogContext;
import com.tellenix.lm.binary.StringUtil;
import com.google.common.base.Stopwatch;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.PostConstruct;
import javax.net.ssl.SSLContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.config.RequestConfig.Builder;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.StandardHttpRequestRetryHandler;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.ssl.SSLInitializationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@SuppressWarnings({"squid:CallToDeprecatedMethod", "squid:MaximumInheritanceDepth", "squid:S1948"})
public class BinaryRestTemplate extends RestTemplate implements ResponseErrorHandler {

    private static final FormatLogger logger;

    @Autowired
    private ServiceConfiguration configuration;

    @Autowired
    private Environment env;

    private static final String[] strings;

    // Decodes the string table: two encoded parts, each split into length-prefixed chunks.
    static {
        String[] decoded = new String[29];
        int count = 0;
        String encoded = "fT\u000c\u000fz\u000cj:_\u001b\u000fz\u000f%*CJ\u001b&N\u0017\u000bt\u0000+6y\u000c\u00154\u0008):S\u000c\u0015)=/<h\u000c\u000e.\u0008\u0007\u001eH\u000c\u0003#Wj\u0012)V\u0010>(\u001fd&N\u0017\u000b\u001c\u000c#\"O\u0011\u001e\u0007\u001av0\rkCx\u0012n_\u0011\u00095\u001fj>U\u0010\u000f3\u0003-nN\u000c[\u0018)V\u0010>(\u001fd>U\u0010\u000f\u0013\u0003\u001e<[\r\u0008;\u000e>'U\r\u0013&N\u0017\u000bt\u000e% T\u0006\u0018.9##_\u000c\u000e.\u0012&N\u0017\u000bt\u001e%-Q\u0006\u000f\u000e\u0004'+U\u0016\u000f\u0006\u0016\u0017%\u0017\"@\u000f>U\u0010\u000f?\u0009j'TC\u0000'M'=\u0004:_\u001b\u000f\u0012)V\u0010>(\u001fd&N\u0017\u000b\u000f\u0003! U\u0014\u00154\u001aH\u0016\u0008.\u0004$)\u001a\u0010\u001e6\u000bg=S\u0004\u0015?\u0009j-_\u0011\u000f3\u000b#-[\u0017\u001e)M%(\u001a\u0017\u0013?M(/Y\u0008[5\u000b,'Y\u0006";
        int encodedLength = "fT\u000c\u000fz\u000cj:_\u001b\u000fz\u000f%*CJ\u001b&N\u0017\u000bt\u0000+6y\u000c\u00154\u0008):S\u000c\u0015)=/<h\u000c\u000e.\u0008\u0007\u001eH\u000c\u0003#Wj\u0012)V\u0010>(\u001fd&N\u0017\u000b\u001c\u000c#\"O\u0011\u001e\u0007\u001av0\rkCx\u0012n_\u0011\u00095\u001fj>U\u0010\u000f3\u0003-nN\u000c[\u0018)V\u0010>(\u001fd>U\u0010\u000f\u0013\u0003\u001e<[\r\u0008;\u000e>'U\r\u0013&N\u0017\u000bt\u000e% T\u0006\u0018.9##_\u000c\u000e.\u0012&N\u0017\u000bt\u001e%-Q\u0006\u000f\u000e\u0004'+U\u0016\u000f\u0006\u0016\u0017%\u0017\"@\u000f>U\u0010\u000f?\u0009j'TC\u0000'M'=\u0004:_\u001b\u000f\u0012)V\u0010>(\u001fd&N\u0017\u000b\u000f\u0003! U\u0014\u00154\u001aH\u0016\u0008.\u0004$)\u001a\u0010\u001e6\u000bg=S\u0004\u0015?\u0009j-_\u0011\u000f3\u000b#-[\u0017\u001e)M%(\u001a\u0017\u0013?M(/Y\u0008[5\u000b,'Y\u0006".length();
        char chunkLength = '\u0011';
        int position = -1;
        int key = 72;
        boolean secondPart = false;
        while (true) {
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 6;
                        break;
                    case 1:
                        mask = 114;
                        break;
                    case 2:
                        mask = 43;
                        break;
                    case 3:
                        mask = 51;
                        break;
                    case 4:
                        mask = 18;
                        break;
                    case 5:
                        mask = 37;
                        break;
                    default:
                        mask = 2;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "v5liU0U\\#g&\\ J9p&phHd\u0017Q2wjC0C[\">Ut\\\u0017P(prBhC\u0013!qt\u0007cR_!3uNwYV#>eBbCZ!weFdR@\u0011T+mCUb\u0019[3jvtdVG2m\u0007g\u000bMp\u0016>\u0004\u0009A\"osBcCz#\u0005f\u0013X+\u001f\u001bT+mCUb\u0019[3jvr~RK7{eSuS`3\u007frRc\"{\u0013JV\u0007uEA(l&W\u007fDG.pa\u0007dX\u0013<.{\u001d0L\u0002:>}\u0015m\u0007g\u000bMp\u0016>\u0006\u001d[3jv\u0009sX]){eSyX]\u0015{wRuDG\u0013wkB\u007fBG\u0005g\u000bMp\u0016\u0010T+mCUb\u0019[3jvbbE\\5\u0009A\"osBcCz#\u0013[3jv\u0009}VK\u0004qhIuTG.qhT\u0014{\u0013JV\u0007cCR3ku\u0007k\u0007N}>}\u0016m";
            encodedLength = "v5liU0U\\#g&\\ J9p&phHd\u0017Q2wjC0C[\">Ut\\\u0017P(prBhC\u0013!qt\u0007cR_!3uNwYV#>eBbCZ!weFdR@\u0011T+mCUb\u0019[3jvtdVG2m\u0007g\u000bMp\u0016>\u0004\u0009A\"osBcCz#\u0005f\u0013X+\u001f\u001bT+mCUb\u0019[3jvr~RK7{eSuS`3\u007frRc\"{\u0013JV\u0007uEA(l&W\u007fDG.pa\u0007dX\u0013<.{\u001d0L\u0002:>}\u0015m\u0007g\u000bMp\u0016>\u0006\u001d[3jv\u0009sX]){eSyX]\u0015{wRuDG\u0013wkB\u007fBG\u0005g\u000bMp\u0016\u0010T+mCUb\u0019[3jvbbE\\5\u0009A\"osBcCz#\u0013[3jv\u0009}VK\u0004qhIuTG.qhT\u0014{\u0013JV\u0007cCR3ku\u0007k\u0007N}>}\u0016m".length();
            chunkLength = '\u000e';
            position = -1;
            key = 53;
            secondPart = true;
        }
        strings = decoded;
        logger = FormatLogger.getLogger(BinaryRestTemplate.class);
    }

    /**
     * Complete the initialization of the REST client template.
     *
     * This method serves as a post-constructor.
     */
    @PostConstruct
    protected void init() {
        final boolean useSelfSignedOverOneWay = configuration.getHttpsSelfSignedEnabled();
        // Log any proxy details to assist configuration.
        final ProxyDetails proxyDetails = configuration.getProxyDetails();
        if ((proxyDetails != null) && logger.isTraceEnabled()) {
            logger.trace(strings[2] + proxyDetails);
        }

        final HttpComponentsClientHttpRequestFactory requestFactory = getHttpComponentsClientHttpRequestFactory();
        final SSLContext sslContext = buildSslContext(useSelfSignedOverOneWay);
        final SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext,
                new String[]{strings[24], strings[22], strings[4], strings[17]}, null, SSLConnectionSocketFactory.getDefaultHostnameVerifier());
        final HttpClient httpClient = buildHttpClient(sslsf, proxyDetails);
        requestFactory.setHttpClient(httpClient);
        super.setRequestFactory(requestFactory);
        super.setErrorHandler(this);

        this.setMessageConverters(Collections.<HttpMessageConverter<?>>singletonList(new ByteArrayHttpMessageConverter()));

        if (LicensingReservationLockingBean.lockTimeoutDefault() != 0) {
            LicenseRequestorImpl.ConfigSource.setBeans(new LicensingReservationLockingBean[3]);
        }
    }

    private static SSLContext buildSslContext(boolean useSelfSignedOverOneWay) {

        if (useSelfSignedOverOneWay) {
            logger.warn(strings[13]);
            try {
                return SSLContexts.custom()
                        .loadTrustMaterial(new TrustSelfSignedStrategy()) // allow self-signed server (but still enabling
                                                                          // one-way SSL/TLS)
                        .build();
            } catch (KeyManagementException | SSLInitializationException | NoSuchAlgorithmException | KeyStoreException e) {
                logger.error(strings[15], e);
            }
        }

        return SSLContexts.createSystemDefault();
    }

    private HttpClient buildHttpClient(SSLConnectionSocketFactory sslsf, ProxyDetails proxyDetails) {

        final int connectionRequestTimeout = env.getProperty(strings[23], Integer.class, 10 * 1000);
        final int connectTimeout = env.getProperty(strings[7], Integer.class, 10 * 1000);
        final int socketReadTimeout = env.getProperty(strings[8], Integer.class, 5 * 60 * 1000);

        final Builder configBuilder = RequestConfig.custom()
                .setConnectTimeout(connectTimeout) // Connection Attempts
                .setConnectionRequestTimeout(connectionRequestTimeout) // Time waiting for pooled connection
                .setSocketTimeout(socketReadTimeout); // Time taken between packets read

        final PoolingHttpClientConnectionManager poolingConnMgr = new PoolingHttpClientConnectionManager();
        final int maxConnections = env.getProperty(strings[27], Integer.class, 20);
        final int maxConnectionsPerHost = env.getProperty(strings[1], Integer.class, 20);
        poolingConnMgr.setMaxTotal(maxConnections);
        poolingConnMgr.setDefaultMaxPerRoute(maxConnectionsPerHost);

        if ((proxyDetails != null) && proxyDetails.hasProxy()) {
            final CredentialsProvider credsProvider = new BasicCredentialsProvider();
            if (proxyDetails.hasUserNamePassword()) {
                credsProvider.setCredentials(new AuthScope(proxyDetails.getProxyHost(), proxyDetails.getProxyPort()),
                        new UsernamePasswordCredentials(proxyDetails.getProxyUser(), proxyDetails.getProxyPassword()));
            }
            final HttpHost proxy = new HttpHost(proxyDetails.getProxyHost(), proxyDetails.getProxyPort());
            final RequestConfig requestConfig = configBuilder.setProxy(proxy).build();

            return HttpClients.custom()
                    .setSSLSocketFactory(sslsf)
                    .setDefaultCredentialsProvider(credsProvider)
                    .setDefaultRequestConfig(requestConfig)
                    .setRedirectStrategy(new MethodRedirectStrategy())
                    .setConnectionManager(poolingConnMgr)
                    .setRetryHandler(new StandardHttpRequestRetryHandler(2, true))
                    .build();
        }

        // No proxy configured use simple client
        final RequestConfig requestConfig = configBuilder.build();

        return HttpClients.custom()
                .setSSLSocketFactory(sslsf)
                    .setDefaultRequestConfig(requestConfig)
                    .setRedirectStrategy(new MethodRedirectStrategy())
                    .setConnectionManager(poolingConnMgr)
                    .setRetryHandler(new StandardHttpRequestRetryHandler(2, true))
                    .build();
    }

    @Override
    protected <T> T doExecute(@Nonnull URI url, HttpMethod method, RequestCallback requestCallback,
            final ResponseExtractor<T> responseExtractor) throws RestClientException {
        return super.doExecute(url, method, requestCallback, response -> {
            if (response.getHeaders().getContentType() == null) {
                response.getHeaders().setContentType(MediaType.APPLICATION_OCTET_STREAM);
            }
            return responseExtractor == null ? null : responseExtractor.extractData(response);
        });
    }

    private static HttpEntity<byte[]> buildRequestEntity(byte[] message, Map<String, String> parameters) {

        final LicensingReservationLockingBean[] lockingBeans = LicenseRequestorImpl.ConfigSource.getBeans();

        final HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_OCTET_STREAM);

        // Each parameter is sent as a prefixed header with its first letter capitalised.
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            requestHeaders.set(strings[9] + entry.getKey().substring(0, 1).toUpperCase(Locale.ENGLISH) + entry.getKey().substring(1), StringUtil.encodeHttpHeader(entry.getValue()));
            if (lockingBeans != null) {
                break;
            }
        }

        return new HttpEntity<>(message, requestHeaders);
    }

    /**
     * Post a message and return the response.
     * 
     * @param message The binary message to post which may be very large
     * @param requestUrl The url to post to
     * @param urlVars A map of variables bound to URL templates and also sent as request headers
     * @return The response as a byte array
     * @throws GlServiceException if the post fails or returns an unexpected status
     */
    public byte[] postMessage(byte[] message, final String requestUrl, Map<String, String> urlVars) throws GlServiceException {
        if (TransactionSynchronizationManager.isActualTransactionActive()) {
            throw new GlServiceException(strings[6]);
        }
        final String requestId = (String) LogContext.getContext().getOrDefault(strings[26], null);
        if (requestId != null) {
            urlVars.put(strings[18], requestId);
        }

        Stopwatch stopwatch = null;

        try {
            stopwatch = Stopwatch.createStarted();
            final ResponseEntity<byte[]> response = this.postForEntity(requestUrl,
                    buildRequestEntity(message, urlVars), byte[].class, urlVars);

            final HttpStatus status = response.getStatusCode();
            if (status.value() == HttpServletResponse.SC_NO_CONTENT) {
                return null;
            }
            if (status.value() != HttpServletResponse.SC_OK) {
                throw new GlServiceException(strings[20], requestUrl, response.getStatusCode());
            }

            if (!response.hasBody()) {
                return null;
            }
            final byte[] body = response.getBody();

            final long elapsedTime = stopwatch.elapsed(TimeUnit.MILLISECONDS);
            logger.licensing(strings[10], elapsedTime);

            return body;
        } catch (final RestClientException rex) {
            final HttpErrorKind errorKind = HttpErrorKind.fromException(requestUrl, rex);
            switch (errorKind) {
                case UNKNOWN:
                    logger.error(errorKind + strings[5] + requestUrl);
                    throw new GlServiceException(strings[12],
                            requestUrl);

                case HTTP_ERROR:
                    final String payload = ((HttpStatusCodeException) rex).getResponseBodyAsString();
                    logger.error(MessageFormat.format(strings[21],
                            requestUrl, rex.getLocalizedMessage(), payload));
                    throw new GlServiceException(strings[25],
                            requestUrl, ((HttpStatusCodeException) rex).getStatusCode());

                case STATUS:
                case CLIENT_ERROR:
                    throw new GlServiceException(strings[16], requestUrl, rex.getLocalizedMessage());

                default:
                    logger.error(errorKind.toString());
                    throw new GlServiceException(strings[3],
                            rex.getLocalizedMessage());
            }
        }
    }

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        final int code = response.getRawStatusCode();
        return ((code != HttpServletResponse.SC_OK) && (code != HttpServletResponse.SC_NO_CONTENT));
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        final LicensingReservationLockingBean[] lockingBeans = LicenseRequestorImpl.ConfigSource.getBeans();
        final int code = response.getRawStatusCode();
        if (code != HttpServletResponse.SC_OK) {
            throw new RestClientException(MessageFormat.format(
                    strings[28],
                    code, response.getStatusText()));
        }

        final MediaType contentType = response.getHeaders().getContentType();
        if ((contentType != null)
                && !contentType.equals(MediaType.APPLICATION_OCTET_STREAM)) {
            String message;
            if (contentType.getType().equals(strings[11])) {
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                final InputStream is = response.getBody();
                byte[] data = new byte[1024];
                int bytesRead;
                while ((bytesRead = is.read(data)) > 0) {
                    if (lockingBeans != null) {
                        break;
                    }
                    baos.write(data, 0, bytesRead);
                }
                message = baos.toString(strings[19]);
            } else {
                message = strings[0];
            }
            throw new RestClientException(MessageFormat.format(
                    strings[14],
                    message));
        }
    }

    @SuppressWarnings("deprecation")
    private HttpComponentsClientHttpRequestFactory getHttpComponentsClientHttpRequestFactory() {
        return new HttpComponentsClientHttpRequestFactory();
    }
}
