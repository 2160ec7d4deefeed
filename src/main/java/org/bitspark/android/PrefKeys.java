/*
 * Names of the settings stored in DebugConfig. Spark writes LOGIN_TYPE after a login and
 * AUTH_ERROR_CODE after a failure. It reads the saved credentials under these keys, and NetConfig
 * reads the server address.
 */
package org.bitspark.android;

/** Keys of the settings kept in DebugConfig. */
public class PrefKeys {
    /** 1: username and password, 2: device id. */
    public static final String LOGIN_TYPE = "login_type";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    /** The server's answer to the last failed login (-1 when it could not be reached). */
    public static final String AUTH_ERROR_CODE = "auth_error_code";
    /** The server's address; the app's server_url setting when unset. */
    public static final String SERVER = "server";
}
