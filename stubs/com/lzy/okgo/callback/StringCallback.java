package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/** Stand-in for OkGo's StringCallback: told on the main thread how a request ended. */
public abstract class StringCallback {
    public abstract void onSuccess(Response<String> response);

    public void onError(Response<String> response) {
    }

    /** Never called: the stand-in keeps no cache. */
    public void onCacheSuccess(Response<String> response) {
    }
}
