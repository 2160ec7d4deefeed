package com.lzy.okgo.cache;

/** Stand-in for OkGo's cache modes: this app asks for none. */
public enum CacheMode {
    NO_CACHE
}
