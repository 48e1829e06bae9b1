package com.baijiayun.blive.network;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** Builds the web API client for the deploy type (0 = online, others = test environment). */
public class RetrofitManager {
    /**
     * Read on every getApiService call, so it must be set before the client is built; any value
     * but 0 selects testHost.
     */
    public static int deployType;
    /** Web API hosts; tests point them at the backend stand-in. */
    public static String host = "https://blive-api.example/";
    public static String testHost = "https://test-blive-api.example/";

    public static ApiService getApiService() {
        String base = deployType == 0 ? host : testHost;
        // Retrofit rejects a base URL without a trailing slash, so one is added when missing.
        return new Retrofit.Builder()
                .baseUrl(base.endsWith("/") ? base : base + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
