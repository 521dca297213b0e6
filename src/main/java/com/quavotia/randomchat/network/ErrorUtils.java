/*
 * Turns a failed Retrofit response's error body into an ApiError using the response converter of
 * the shared client.
 */
package com.quavotia.randomchat.network;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils {
    public static ApiError parseError(Response<?> response) {
        final Converter<ResponseBody, ApiError> converter =
                ApiUtils.getClient().
                        responseBodyConverter(ApiError.class, new Annotation[0]);

        ApiError error;

        try {
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            // On a read or parse failure it returns an empty ApiError with status 0 and a null
            // message instead of throwing.
            return new ApiError();
        }

        return error;
    }
}
