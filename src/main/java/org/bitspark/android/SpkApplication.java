/*
 * Keeps the Application instance in a static field from onCreate on, so code without a Context can
 * reach resources and show toasts. getInstance returns null before that.
 */
package org.bitspark.android;

import android.app.Application;

public class SpkApplication extends Application {
    private static SpkApplication instance;

    public static SpkApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
