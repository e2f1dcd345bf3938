package com.tellenix.lm.tools.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Turns a "429 Too Many Requests" reply into an I/O error telling the user when to retry.
 */
public class RateExceededErrorInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() == 429) {
            String retryAfter = response.header("Retry-After");
            // The response is closed before throwing because the caller never receives it, so its
            // body would otherwise keep the connection open.
            response.close();
            throw new IOException("Request rate limit of the server exceeded"
                    + (retryAfter == null ? "" : ", retry after " + retryAfter + " seconds"));
        }
        return response;
    }
}
