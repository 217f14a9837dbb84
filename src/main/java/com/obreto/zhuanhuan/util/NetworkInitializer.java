package com.obreto.zhuanhuan.util;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import k.f.i.r;
import k.f.l.a;

import okhttp3.OkHttpClient;

public class NetworkInitializer {

    static {
        new OkHttpClient.Builder().build();
    }


    public static void init(Application application) {

        File cookieFile = new File(application.getExternalCacheDir(), "RxHttpCookie");
        a.c sslParams = a.c();

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cookieJar(new k.f.e.a(cookieFile))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .sslSocketFactory(sslParams.a, sslParams.b)
                .build();
        r.o(okHttpClient);
        r.r(true, true);

        k.e_2.h(
                new File(application.getExternalCacheDir(), "RxHttpCache"),
                100000,
                k.f.b.b.REQUEST_NETWORK_FAILED_READ_CACHE)
        ;

        k.e_2.j("time");
    }


}
