/*
 * Hosts the app's two pages, switching between the user page and the VOD page as the radio menu
 * changes, and runs login and group loading. Login requests arrive as messages on the static
 * handler. A successful answer is stored in AuthHolder, the user page becomes LoggedInFragment,
 * and the groups are fetched with the new token. The groups then fill ChannelRepository, and the
 * VOD page is told. A failure stores the server's code, or -1 when the request failed, and lets
 * loginFragment show it. The static handlers are set in onCreate, so messages can be sent only
 * after it has run.
 */
package org.bitspark.android;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.vortex.android.tvset.R;

import org.bitspark.android.beans.Group;

import app.login.LoggedInFragment;
import app.login.LoginFragment;
import auth.AuthHolder;
import data.ChannelRepository;
import ui.vod.VodFragment;
import util.DebugConfig;

/**
 * The main activity: a menu of two pages, the user page (LoginFragment until a login, then
 * LoggedInFragment) and the VOD page. It runs the login against the server and loads the groups.
 */
public class Spark extends FragmentActivity {
    /** 9: log in by device id, 13: log in with the saved username and password, 9999: exit. */
    public static Handler handler;
    /** 105: the focus goes back to the menu. */
    public static Handler mainHandler;
    public static boolean restrictedUnlocked = false;
    public static boolean keepFocus = false;
    /** The favorite channels: the VOD page's group -5. */
    public static Group favorites = new Group();

    public RadioGroup menu;
    public RadioButton userTab;
    public LoginFragment loginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spark);
        menu = findViewById(R.id.menu);
        userTab = findViewById(R.id.user_tab);
        menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the user tab shows the user page; any other checked button shows the VOD
                // page.
                boolean user = checkedId == R.id.user_tab;
                findViewById(R.id.user_page).setVisibility(user ? View.VISIBLE : View.GONE);
                findViewById(R.id.vod_page).setVisibility(user ? View.GONE : View.VISIBLE);
            }
        });
        // Both handlers use the main looper, so their messages are handled on the UI thread,
        // whichever thread sends them.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 9) {
                    // The device is identified by Settings.Secure.ANDROID_ID. The login type 2
                    // passed along is stored only if the login succeeds.
                    String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    login("device=" + Uri.encode(deviceId), 2);
                } else if (msg.what == 13) {
                    // The saved credentials are read anew for each message 13. Both are
                    // URL-encoded, so characters such as & or = cannot split the query.
                    login("username=" + Uri.encode(DebugConfig.getString(PrefKeys.USERNAME, ""))
                            + "&password=" + Uri.encode(DebugConfig.getString(PrefKeys.PASSWORD, "")), 1);
                } else if (msg.what == 9999) {
                    finish();
                }
            }
        };
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 105) {
                    // Gives the focus back to the checked button of the menu.
                    findViewById(menu.getCheckedRadioButtonId()).requestFocus();
                }
            }
        };
        // Kept in a field so loginFailed can reach the form on screen.
        loginFragment = new LoginFragment();
        // commitNow attaches both pages at once, so they exist when onCreate returns.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.user_page, loginFragment)
                .add(R.id.vod_page, new VodFragment())
                .commitNow();
    }

    public static void showToast(int resId) {
        Toast.makeText(SpkApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastMessage(String message, int duration) {
        Toast.makeText(SpkApplication.getInstance(), message, duration).show();
    }

    private void showUserPage(Fragment page) {
        getSupportFragmentManager().beginTransaction().replace(R.id.user_page, page).commitNow();
    }

    private void login(String query, final int loginType) {
        // The query follows a fixed "?", so it must not begin with one; tag(this) files each
        // request under this activity.
        OkGo.<String>get(AuthHolder.getBaseUrl(AuthHolder.UrlKey.LOGIN) + "?" + query).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        int code = AuthHolder.login(response.body());
                        // Any nonzero code ends the login here, before anything is stored or
                        // shown.
                        if (code != 0) {
                            loginFailed(code);
                            return;
                        }
                        DebugConfig.putInt(PrefKeys.LOGIN_TYPE, loginType);
                        // Offset of the server clock from the device clock: a server time of
                        // 1,000,500 and a device time of 1,000,000 give +500 ms.
                        DebugConfig.serverTimeOffset = AuthHolder.authInfo.time - System.currentTimeMillis();
                        LoggedInFragment page = new LoggedInFragment();
                        // commitNow puts LoggedInFragment in place before updateLogoutButton is
                        // called on it.
                        showUserPage(page);
                        page.updateLogoutButton(true);
                        // Groups are asked for only now, because sign needs the token just stored.
                        loadGroups();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // No body is parsed on a request error; the stored code is -1.
                        loginFailed(-1);
                    }
                });
    }

    private void loginFailed(int code) {
        DebugConfig.putInt(PrefKeys.AUTH_ERROR_CODE, code);
        loginFragment.showLoginError();
    }

    private void loadGroups() {
        // The groups address carries the token of the login that just succeeded.
        OkGo.<String>get(AuthHolder.sign(AuthHolder.getBaseUrl(AuthHolder.UrlKey.GROUPS))).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ChannelRepository.load(response.body());
                        // Message 1 goes to the VOD page only after ChannelRepository has been
                        // filled, so that page reads the new groups.
                        VodFragment.mainHandler.sendEmptyMessage(1);
                    }
                });
    }

    /** Drops the login result; the user page shows the login form again. */
    public void logout() {
        // With authInfo cleared, later sign calls no longer add the old login's token.
        AuthHolder.authInfo = null;
        // A new form is made and kept in loginFragment, so later login errors reach the form on
        // screen.
        loginFragment = new LoginFragment();
        showUserPage(loginFragment);
    }
}
