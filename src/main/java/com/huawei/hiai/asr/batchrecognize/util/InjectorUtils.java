/*
 * Builds the networking stack for batch recognition. provideNormalClient turns an OkHttp builder
 * into a client with the SecureSSLSocketFactory socket factory, strict hostname checks, 25-second
 * timeouts and connection retry. provideBatchService wraps such a client in a Retrofit proxy for
 * BatchApi. Its base URL comes from getBatchGrsUrl, which prefers a system property on debug beta
 * builds and otherwise asks BatchGrsManager. Callers get an empty Optional instead of a service
 * when no URL can be resolved.
 */
package com.huawei.hiai.asr.batchrecognize.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.hiai.asr.batchrecognize.log.Log;
import com.huawei.hiai.asr.batchrecognize.log.SystemPropertiesUtil;
import com.huawei.hiai.asr.batchrecognize.net.api.BatchApi;
import com.huawei.hiai.asr.batchrecognize.net.grs.BatchGrsManager;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;
import com.huawei.secure.android.common.ssl.SecureX509TrustManager;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class InjectorUtils {
    private static final String TAG = "InjectorUtils";

    /**
     * 25 * 1000 = 25000 ms, applied to both the read and the write timeout.
     */
    private static final int READ_WRITE_TIME_OUT_LIMIT = 25 * 1000;

    /**
     * Same 25000 ms bound, used for the connect timeout.
     */
    private static final int CONNECTION_TIME_OUT_LIMIT = 25 * 1000;

    /**
     * System property read only on debug beta builds; a non-empty value replaces the GRS-resolved
     * base URL.
     */
    private static final String PROP_AS_URL = "prop_asr_sdk_as_url";

    private InjectorUtils() {
    }

    /**
     * provide okhttp client with secure ssl settings and timeouts
     *
     * @param context context
     * @param builder okHttpClient builder
     * @return okHttpClient
     */
    public static OkHttpClient provideNormalClient(Context context, OkHttpClient.Builder builder) {
        try {
            // Both security arguments are built before any builder call, so if either throws, none
            // of the settings in this chain are applied and the client is built from the builder
            // as it was passed in.
            builder.sslSocketFactory(SecureSSLSocketFactory.getInstance(context),
                            new SecureX509TrustManager(context))
                    .hostnameVerifier(SecureSSLSocketFactory.STRICT_HOSTNAME_VERIFIER)
                    .connectTimeout(CONNECTION_TIME_OUT_LIMIT, TimeUnit.MILLISECONDS)
                    .readTimeout(READ_WRITE_TIME_OUT_LIMIT, TimeUnit.MILLISECONDS)
                    .writeTimeout(READ_WRITE_TIME_OUT_LIMIT, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(true);
        } catch (IOException | NoSuchAlgorithmException | CertificateException | KeyStoreException
                | IllegalAccessException
                | KeyManagementException exception) {
            Log.e(TAG, "provideNormalClient failed.");
        }
        return builder.build();
    }

    /**
     * provide batch service
     *
     * @param context context
     * @param client okHttpClient
     * @param gson Gson
     * @return batch interface
     */
    public static Optional<BatchApi> provideBatchService(Context context, OkHttpClient client, Gson gson) {
        BatchGrsManager batchGrsManager = new BatchGrsManager(context);
        String batchUrl = getBatchGrsUrl(batchGrsManager);
        // A null or empty URL stops here, because Retrofit cannot be built without a base URL.
        if (TextUtils.isEmpty(batchUrl)) {
            Log.e(TAG, "get grs url failed.");
            return Optional.empty();
        }
        // Retrofit rejects a base URL whose path does not end in '/', so the GRS or property value
        // must keep that form.
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(batchUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        // Null entries from ConverterFactoryUtil are skipped; the rest are registered in list
        // order, and Retrofit uses that order to pick the first factory that can handle a type.
        for (Converter.Factory factory : ConverterFactoryUtil.getFactories(gson)) {
            if (factory == null) {
                continue;
            }
            builder.addConverterFactory(factory);
        }
        Retrofit retrofit = builder.build();
        BatchApi batchApi = retrofit.create(BatchApi.class);
        return Optional.ofNullable(batchApi);
    }

    private static String getBatchGrsUrl(BatchGrsManager batchGrsManager) {
        // The override is read only when both the debug switch and the beta build type are on.
        boolean isBetaDebug = SystemPropertiesUtil.isDebugOn() && SystemPropertiesUtil.isBetaType();
        if (isBetaDebug) {
            String customBatchUrl =
                    SystemPropertiesUtil.getStringProp(PROP_AS_URL, "");
            if (!TextUtils.isEmpty(customBatchUrl)) {
                Log.i(TAG, "custom properties prop_asr_sdk_as_url is become effective");
                return customBatchUrl;
            }
        }

        final String asGrsServiceName = "com.huawei.hiai.asr.batchrecognize";
        final String asCommonServiceName = "asr";
        // OEM builds look up service name AS and other builds use asr, both under the same GRS
        // service name.
        final String batchSvcName = ProductUtil.isOemProduct() ? "AS" : asCommonServiceName;
        return batchGrsManager.syncBatchUrl(asGrsServiceName, batchSvcName);
    }

}
