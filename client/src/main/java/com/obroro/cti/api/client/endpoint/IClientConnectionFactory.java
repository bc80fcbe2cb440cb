/*
 * Declares Retrofit HTTP calls: two GET requests on the same endpoints path and one POST that
 * sends a push wake-up body. Each returns a Call that runs only when executed or enqueued.
 */
package com.obroro.cti.api.client.endpoint;

import com.obroro.cti.api.client.model.JEndpoint;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IClientConnectionFactory {
    /**
     * Sends the key as the api_key query parameter plus a Handler header, and leaves each list
     * item untyped.
     */
    @GET("ari/endpoints")
    Call<List<Object>> getExtensionList(@Query("api_key") String api, @Header("Handler") String handler);

    /**
     * Same path without the header; the configured converter maps each item to JEndpoint.
     */
    @GET("ari/endpoints")
    Call<List<JEndpoint>> getEndpointList(@Query("api_key") String api);

    @POST("push-notification/api/v1/wakeup")
    Call<Object> wakeUpPush(@Body Object token);
}
