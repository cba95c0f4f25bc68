/*
 * Base for request callbacks: onSeccess parses a reply off the main thread and posts the result to
 * onResponse on the main thread, while onError posts onFailure there. A 401 reply also posts a
 * TokenNoUseEvent before parsing goes on. Subclasses supply onParseResponse; CallBackString reads
 * the body as text.
 */
package com.rendavik.network.base;

import android.os.Handler;
import android.os.Looper;

import com.rendavik.eventbus.TokenNoUseEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 请求回调：在 OkHttp 线程解析结果，再切回主线程回调 onResponse / onFailure
 */
public abstract class CallBackUtil<T> {
    /**
     * One handler shared by all callbacks, bound to the main looper.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public void onSeccess(final Call call, Response response) {
        // The 401 does not stop processing, so the caller's onResponse still runs with the parsed
        // body after the event is posted.
        if (response.code() == 401) {
            // 服务器不认识这个 token，需要重新登录
            EventBus.getDefault().post(new TokenNoUseEvent());
        }
        try {
            // Parsing runs on the calling thread; only the result is sent to the main thread.
            final T result = onParseResponse(response);
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    onResponse(result);
                }
            });
        } catch (IOException e) {
            // A read failure while parsing becomes an onFailure call, also on the main thread.
            onError(call, e);
        }
    }

    public void onError(final Call call, final Exception e) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onFailure(call, e);
            }
        });
    }

    /**
     * Package-private, so subclasses can only be declared in this package, as CallBackString is.
     */
    abstract T onParseResponse(Response response) throws IOException;

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(T response);

    public static abstract class CallBackString extends CallBackUtil<String> {
        @Override
        String onParseResponse(Response response) throws IOException {
            // Reads the whole body into memory as a string; this is the only read of the body, as
            // OkHttp allows it once.
            return response.body().string();
        }
    }
}
