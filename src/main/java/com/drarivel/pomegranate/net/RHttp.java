/*
 * Builds one Retrofit client on first use and hands out one proxy per service interface, kept in a
 * map. serve goes through getInstance and then getService. Each of those holds a lock: the class
 * lock guards the single instance and the instance lock guards the map, so callers on different
 * threads get the same objects.
 */
package com.drarivel.pomegranate.net;

import com.drarivel.pomegranate.App;
import com.drarivel.pomegranate.R;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 客户端：Gson 解析，RxJava2 返回 Observable。
 * 请求在 io 线程执行，调用方自行 observeOn(AndroidSchedulers.mainThread())。
 * 服务器地址取自字符串资源 server_url，各 Service 的路径相对于它。
 */
public class RHttp {
    private static RHttp instance;

    private final Retrofit retrofit;
    private final Map<Class<?>, Object> services = new HashMap<>();

    /**
     * server_url is read from App.context when the client is first built, so App.context must be
     * set before the first request.
     */
    private RHttp() {
        retrofit = new Retrofit.Builder()
                .baseUrl(App.context.getString(R.string.server_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }

    public static synchronized RHttp getInstance() {
        if (instance == null) {
            instance = new RHttp();
        }
        return instance;
    }

    /**
     * Same as getInstance().getService(service).
     */
    public static <T> T serve(Class<T> service) {
        return getInstance().getService(service);
    }

    /**
     * One instance per service interface, created on first use.
     */
    public synchronized <T> T getService(Class<T> service) {
        // A later call for the same interface returns the stored proxy instead of building another
        // one.
        Object s = services.get(service);
        if (s == null) {
            s = retrofit.create(service);
            services.put(service, s);
        }
        // Each key is the same class its proxy was created from, so this cast always holds.
        return service.cast(s);
    }
}
