package com.obroro.cti.api.client.endpoint.impl;

import com.obroro.cti.api.client.endpoint.IClientConnectionFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the HTTP clients of Asterisk ARI and of the push-notification server.
 */
public class JClientConnectionFactory {

    public static IClientConnectionFactory getAriConnection(String host, int port) {
        return createConnection(host, port);
    }

    public static IClientConnectionFactory getPushConnection(String host, int port) {
        return createConnection(host, port);
    }

    private static IClientConnectionFactory createConnection(String host, int port) {
        // Each call builds a new Retrofit instance and proxy; nothing is cached or shared between
        // calls.
        return new Retrofit.Builder()
                .baseUrl("http://" + host + ":" + port + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(IClientConnectionFactory.class);
    }
}
