/*
 * Caches one Retrofit instance per base url, and all of them share a single OkHttpClient with
 * 20-second connect, read and write timeouts. forHost builds the instance on first use while
 * holding the singleton's lock, stores it, and returns the same Host on later calls. Host only
 * turns an interface into a service through that Retrofit.
 */
package com.huawei.hms.mlsdk.aft.remote.http.base;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * One Retrofit per server host; bodies and answers are plain strings (the JSON text).
 */
public final class RetrofitManager {
    private static final RetrofitManager INSTANCE = new RetrofitManager();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20L, TimeUnit.SECONDS)
            .readTimeout(20L, TimeUnit.SECONDS)
            .writeTimeout(20L, TimeUnit.SECONDS)
            .build();

    private final Map<String, Host> hosts = new HashMap<>();

    private RetrofitManager() {
    }

    public static RetrofitManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param baseUrl server base url, e.g. "https://host:port"
     */
    public synchronized Host forHost(String baseUrl) {
        Host host = hosts.get(baseUrl);
        if (host == null) {
            host = new Host(new Retrofit.Builder()
                    .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build());
            hosts.put(baseUrl, host);
        }
        return host;
    }

    /**
     * Services of one host.
     */
    public static final class Host {
        private final Retrofit retrofit;

        Host(Retrofit retrofit) {
            this.retrofit = retrofit;
        }

        public <T> T createService(Class<T> service) {
            return retrofit.create(service);
        }
    }
}
