/*
 * Holds process-wide shared objects: the application context, an RxJava scheduler backed by a
 * fixed thread pool, a single Gson instance and the ApiClient. initialize must run before
 * getInstance is used, because getInstance returns null until then; later initialize calls are
 * ignored. The constructor initializes TokenStorageManager before it builds the ApiClient. The
 * ApiClient is set only when InjectorUtils provides a batch service, so getApiClient can return
 * null.
 */
package com.huawei.hiai.asr.batchrecognize.env;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.huawei.hiai.asr.authentication.manager.TokenStorageManager;
import com.huawei.hiai.asr.batchrecognize.net.ApiClient;
import com.huawei.hiai.asr.batchrecognize.util.InjectorUtils;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 环境类，存储了大部分全局的变量
 *
 */
public class Environment {
    private static final String TAG = "Environment";

    /**
     * Bounds the pending-task queue: with all 8 threads busy and 200 tasks queued, the executor's
     * default policy rejects further submissions.
     */
    private static final int DEFAULT_QUEUE_SIZE = 200;

    private static final int NETWORK_IO_THREAD_POOL_SIZE = 8;

    private static final Object SLOCK = new Object();

    private static Environment environment = null;

    private Context context;

    private Scheduler ioScheduler;

    private Gson gson;

    private ApiClient apiClient;

    /**
     * 初始化全局变量
     *
     * @param context Context
     */
    private Environment(@NonNull Context context) {
        // Keeping the application context rather than the caller's context stops the singleton
        // from holding a shorter-lived context.
        this.context = context.getApplicationContext();

        LinkedBlockingQueue<Runnable> sExcessiveWorkQueue;
        sExcessiveWorkQueue = new LinkedBlockingQueue<>(DEFAULT_QUEUE_SIZE);
        // Core and maximum sizes are equal, so the pool holds 8 threads and the zero keep-alive
        // does not retire core threads.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(NETWORK_IO_THREAD_POOL_SIZE,
            NETWORK_IO_THREAD_POOL_SIZE, 0, TimeUnit.MILLISECONDS, sExcessiveWorkQueue);
        ioScheduler = Schedulers.from(threadPoolExecutor);
        gson = new Gson();

        // 初始化TokenStorageManager
        TokenStorageManager manager = TokenStorageManager.getInstance();
        // Uses the context passed in, not the application context stored above.
        manager.init(context);

        // 初始化APIClient
        InjectorUtils.provideBatchService(context, InjectorUtils.provideNormalClient(context, new OkHttpClient.Builder()),
            gson).ifPresent(batchApi -> apiClient = new ApiClient(batchApi));
    }

    /**
     * 获取Environment的实例
     *
     * @return 返回Environment的实例
     */
    public static Environment getInstance() {
        // Reads under the same lock that initialize uses, so a caller sees either null or the
        // fully constructed instance.
        synchronized (SLOCK) {
            return environment;
        }
    }

    /**
     * 单例模式初始化Environment
     *
     * @param context application的context
     */
    public static void initialize(@NonNull Context context) {
        // The null check and the assignment share the lock, so at most one Environment is ever
        // built, even with concurrent callers.
        synchronized (SLOCK) {
            if (environment == null) {
                environment = new Environment(context);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    public Scheduler getIoScheduler() {
        return ioScheduler;
    }

    public Gson getGson() {
        return gson;
    }

}
