/*
 * Gives the server address: the SERVER setting in DebugConfig, or the server_url resource when
 * that setting is unset. It is read anew on every call.
 */
package org.bitspark.android;

import com.vortex.android.tvset.R;

import util.DebugConfig;

public class NetConfig {
    public static String clientHeader = "SparkTV/1.0 (Android TV)";

    public static String server() {
        return DebugConfig.getString(PrefKeys.SERVER, SpkApplication.getInstance().getString(R.string.server_url));
    }
}
