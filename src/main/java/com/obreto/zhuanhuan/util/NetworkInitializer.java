/*
 * Builds one OkHttpClient and hands it to RxHttp, so init must run before any RxHttp request. It
 * also sets up cookie persistence and a response cache under the app's external cache directory.
 */
package com.obreto.zhuanhuan.util;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cache.CacheMode;
import rxhttp.wrapper.cookie.CookieStore;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.ssl.HttpsUtils;

import okhttp3.OkHttpClient;

public class NetworkInitializer {

    static {
        // The client built here is discarded, so only the class loading it triggers has any
        // effect.
        new OkHttpClient.Builder().build();
    }


    public static void init(Application application) {

        File cookieFile = new File(application.getExternalCacheDir(), "RxHttpCookie");
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory();

        // Connect, read and write each time out after 10 seconds.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cookieJar(new CookieStore(cookieFile))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                .build();
        RxHttp.init(okHttpClient);
        RxHttp.setDebug(true, true);

        // The cache is capped at 100000 bytes, and in this mode it is read only when the network
        // request fails.
        RxHttpPlugins.setCache(
                new File(application.getExternalCacheDir(), "RxHttpCache"),
                100000,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
        ;

        // A parameter named time is left out of cache keys, so requests that differ only in that
        // parameter share one cache entry.
        RxHttpPlugins.setExcludeCacheKeys("time");
    }


}
