package com.tencent.mars.xlog;

/** Stand-in for Mars xlog's Log: hands the app's log lines on to android.util.Log. */
public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
