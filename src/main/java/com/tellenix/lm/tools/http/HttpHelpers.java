package com.tellenix.lm.tools.http;

import com.tellenix.lm.tools.ApiError;
import com.tellenix.lm.tools.exceptions.ApiErrorException;
import com.tellenix.lm.tools.exceptions.HttpException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Converter;
import retrofit2.Response;

public class HttpHelpers {


    /**
     * Always returns an ApiError, never null. It is decoded from the error body, falls back to the
     * body as a plain message, and is otherwise empty.
     */
    public static ApiError getApiError(RetrofitController controller, Response<?> response) {
        ResponseBody body = response.errorBody();
        if (body != null) {
            try {
                Converter<ResponseBody, ApiError> converter = controller.retrofit()
                    .responseBodyConverter(ApiError.class, new Annotation[0]);
                // an exception may be thrown here if the response can not be converted to ApiError class
                // e.g if the response body is empty or is a single information sentence
                body.source().request(Long.MAX_VALUE);
                // The whole body is buffered first and a clone of the buffer is converted. The
                // original stays unread, so body.bytes() below can still read it if conversion
                // fails.
                return converter.convert(ResponseBody.create(body.contentType(), body.contentLength(),
                    body.source().buffer().clone()));
            } catch (IOException e) {
                try {
                    MediaType contentType = body.contentType();
                    // Binary bodies yield an empty ApiError instead of being decoded as text.
                    if (contentType != null && contentType.equals(MediaType.get("application/octet-stream"))) {
                        return new ApiError();
                    }
                    // try to take the body as a simple message
                    byte [] errorContent = body.bytes();
                    if (errorContent != null) {
                        // Assume this is just a plain message
                        ApiError err = new ApiError();
                        err.setMessage( new String(errorContent, StandardCharsets.UTF_8));
                        return err;
                    }
                } catch (IOException ignored){
                }
            }
        }
        return new ApiError();  // Empty ApiError - nothing found in the body
    }


    /**
     * Checks response and raises an Exception if it is not successful.
     * @param controller  The retrofit client
     * @param response  The occurred response
     * @param additionalPermitted  An additional http code which is also a success (to match Rest codes like 201 or 202)
     * @return  The http response code
     */
    public static int checkServerResponse(RetrofitController controller, Response<?> response, int additionalPermitted) {

        // A DELETE succeeds only with 410. A 200 or 204 on DELETE throws unless passed as
        // additionalPermitted. Other methods succeed on any 2xx.
        int code = response.raw().code();
        String method = response.raw().request().method();
        if ("DELETE".equalsIgnoreCase(method)) {
            if (response.raw().code() == 410) {
                // The server should return a '410 - GONE' when a delete was successful.
                return code;
            }
        } else {
            if (response.isSuccessful()) {
                return code;
            }
        }
        // 0 means no extra code. For example, passing 204 accepts a 204 reply to DELETE.
        if (additionalPermitted != 0) {
            if (additionalPermitted == code) {
                return code;
            }
        }
        // The error body is read only on this failing path.
        ApiError error = getApiError(controller, response);
        throw new ApiErrorException(error, code);
    }

    public static void checkServerResponse(RetrofitController controller, Response<?> response) {
        checkServerResponse(controller, response, 0);
    }

    /**
     * Unlike checkServerResponse, this has no DELETE rule and never reads the error body.
     */
    public static void checkServerResponseCode(Response<?> response) {
        if (!response.isSuccessful()) {
            int code = response.raw().code();
            throw new HttpException("Request failed with status " + code, code);
        }
    }

    @NotNull
    public static <T> T extractBody(Response<T> response) {
        T body = response.body();
        // A successful response with no body, such as 204, still throws here.
        if (body != null) {
            return body;
        }
        // body should never be null - something went wrong with the server...
        throw new HttpException("Message body was not found");
    }
}
