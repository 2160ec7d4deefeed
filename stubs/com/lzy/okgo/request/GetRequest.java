package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.ResponseBody;

/** Stand-in for OkGo's GET request: sent by OkHttp, its callback run on the main thread. */
public class GetRequest<T> {
    private final String url;
    private final Headers.Builder headers = new Headers.Builder();
    private Object tag;

    public GetRequest(String url) {
        this.url = url;
    }

    /** A header without a name is none: it is left out. */
    public GetRequest<T> removeHeader(String name) {
        if (!name.isEmpty()) {
            headers.removeAll(name);
        }
        return this;
    }

    public GetRequest<T> headers(String name, String value) {
        if (!name.isEmpty()) {
            headers.set(name, value);
        }
        return this;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * The mode is ignored here, while OkGo itself uses it to read or fill its cache.
     */
    public GetRequest<T> cacheMode(CacheMode cacheMode) {
        return this;
    }

    public void execute(final StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Call call;
        try {
            call = OkGo.getInstance().client.newCall(new Request.Builder().url(url).headers(headers.build()).tag(tag).build());
        } catch (IllegalArgumentException e) {
            deliver(main, null, callback, null, e);
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(main, call, callback, null, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        deliver(main, call, callback, body.string(), null);
                    } else {
                        deliver(main, call, callback, null, new IOException("HTTP " + response.code()));
                    }
                } catch (IOException e) {
                    deliver(main, call, callback, null, e);
                }
            }
        });
    }

    private static void deliver(Handler main, final Call call, final StringCallback callback,
                                final String body, final Exception e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (call != null && call.isCanceled()) {
                    return;
                }
                if (e == null) {
                    callback.onSuccess(new Response<>(body, null));
                } else {
                    callback.onError(new Response<String>(null, e));
                }
            }
        });
    }
}
