/*
 * Retrofit declarations for two GET requests to ari/endpoints, each passing the key as the api_key
 * query parameter.
 */
package com.obroro.cti.api.client.endpoint;

import com.obroro.cti.api.client.model.JEndpoint;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface IManagerConnectionFactory {

    /**
     * Also sends a Handler header and leaves list elements untyped, unlike getEndpointList, which
     * maps them to JEndpoint.
     */
    @GET("ari/endpoints")
    Call<List<Object>> getExtensionList(@Query("api_key") String apiKey, @Header("Handler") String handler);

    @GET("ari/endpoints")
    Call<List<JEndpoint>> getEndpointList(@Query("api_key") String apiKey);
}
