/*
 * Keeps the parsed answer of the last successful login in a static field and builds server
 * addresses from NetConfig.server(). login parses the server's JSON and keeps it only when code is
 * 0. sign appends that login's token to any url, so it must run after a successful login for the
 * request to carry a token.
 */
package auth;

import com.google.gson.Gson;

import org.bitspark.android.NetConfig;

/** The result of the last login, and the server's addresses signed with its token. */
public class AuthHolder {
    public enum UrlKey {
        LOGIN, GROUPS, CHANNEL_LIST
    }

    /** The server's answer to the last login that succeeded; null while nobody is logged in. */
    public static AuthInfo authInfo;

    public static class AuthInfo {
        /** 0: logged in; else the reason the server refused. */
        public int code;
        public String token;
        /** The server's clock, in milliseconds. */
        public long time;
        public Service service;
        public User user;
    }

    public static class Service {
        public String name;
        public String reseller;
        /** 1: a demo service. */
        public int type;
        public String telephone;
        public String website;
    }

    public static class User {
        public String user_name;
        /** 1: enabled, -1: registered, 0: disabled. */
        public int user_status;
        /** When the service ends, in milliseconds; 0 when it does not. */
        public long EndTime;
    }

    public static String getBaseUrl(UrlKey key) {
        switch (key) {
            case LOGIN:
                return NetConfig.server() + "/login";
            case GROUPS:
                return NetConfig.server() + "/groups";
            // CHANNEL_LIST ends in "group=", so callers append the group id.
            default:
                return NetConfig.server() + "/channels?group=";
        }
    }

    /** The url with the token of the last login, which the server asks for. */
    public static String sign(String url) {
        String token = authInfo != null ? authInfo.token : "";
        // The separator depends on whether the url already has a query. "/groups" becomes
        // "/groups?token=T", and "/channels?group=4" becomes "/channels?group=4&token=T".
        return url + (url.contains("?") ? "&" : "?") + "token=" + token;
    }

    /** Reads the server's answer to a login and keeps it when the login succeeded; returns the server's code. */
    public static int login(String json) {
        AuthInfo info = new Gson().fromJson(json, AuthInfo.class);
        // A refused login leaves the earlier authInfo as it was.
        if (info.code == 0) {
            authInfo = info;
        }
        return info.code;
    }
}
