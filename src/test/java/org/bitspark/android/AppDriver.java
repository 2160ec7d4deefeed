package org.bitspark.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.vortex.android.tvset.R;

import androidx.recyclerview.widget.RecyclerView;

import org.bitspark.android.beans.Group;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.login.LoggedInFragment;
import app.login.LoginFragment;
import auth.AuthHolder;
import data.ChannelRepository;
import server.StandInServer;
import ui.vod.VodFragment;
import util.DebugConfig;

/** What the host does for the app here: the device's id, the server on loopback, Spark's start, keys, time passing. */
public class AppDriver {
    /**
     * Written into Settings.Secure.ANDROID_ID by start; the device-id login test expects an
     * account name built from its first six characters.
     */
    public static final String DEVICE_ID = "a1b2c3d4e5f60718";
    private static StandInServer server;

    /** Starts Spark as a new start of the app, against the stand-in server (started once, on port or any free one). */
    public static Spark start(int port) throws IOException {
        // The server is created once per JVM and kept; on later calls the port argument no longer
        // changes which port it listens on.
        if (server == null) {
            server = new StandInServer(port);
        }
        // Only port 0 points the app's SERVER setting at the live server. With a fixed port, as
        // RunApp uses, the app keeps the server address it already has.
        if (port == 0) {
            DebugConfig.putString(PrefKeys.SERVER, "http://localhost:" + server.port());
        }
        Settings.Secure.putString(SpkApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // Static state outlives a test and even a start within one test (vodPage may start twice),
        // so login, groups, search, restricted hints, favorites and the BACK flag are all cleared
        // before the activity is built.
        AuthHolder.authInfo = null;
        ChannelRepository.groupModels = new ArrayList<>();
        ChannelRepository.reset();
        VodFragment.searchMode = false;
        VodFragment.restrictedHintCount = 0;
        Spark.favorites = new Group();
        DebugConfig.backPressedOnce = false;
        return Robolectric.buildActivity(Spark.class).setup().get();
    }

    /** Submits the login form with username and password, and waits for the form's toast or the server's answer to show. */
    public static void logIn(final Spark spark, String username, String password) throws Exception {
        final LoginFragment page = spark.loginFragment;
        page.usernameLoginButton.performClick();
        page.usernameInput.setText(username);
        page.passwordInput.setText(password);
        ShadowToast.reset();
        page.submitButton.performClick();
        // Returns once either the form refused the input (error text or toast) or a login
        // succeeded. The toast reset above ensures only a toast from this submit counts.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // && binds tighter than ||, so the group count and the page type are required
                // together and only for the success case.
                return page.errorText.getVisibility() == View.VISIBLE || ShadowToast.getLatestToast() != null || ChannelRepository.groups.size() > 0
                        && spark.getSupportFragmentManager().findFragmentById(R.id.user_page) instanceof LoggedInFragment;
            }
        });
    }

    /** Spark's VOD page after alice's login, in the wide layout or the vertical one, showing its first channels. */
    public static VodFragment vodPage(boolean wide) throws Exception {
        // Set before start so the activity is built in the requested layout; the static value
        // stays set for later tests unless they restore it.
        AppConfig.wideLayout = wide;
        Spark spark = start(0);
        logIn(spark, "alice", "alice123");
        spark.menu.check(R.id.vod_tab);
        final VodFragment vod = (VodFragment) spark.getSupportFragmentManager().findFragmentById(R.id.vod_page);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter exists only once the VOD page has loaded, so a null check comes
                // before the item count.
                return vod.channelAdapter != null && vod.channelAdapter.getItemCount() > 0;
            }
        });
        return vod;
    }

    /** The view of the list's item at position. */
    public static View item(RecyclerView list, int position) {
        // A list never attached to a real window has no size, so it is measured and laid out at a
        // fixed 1280×720 to create its view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 720);
        // Only positions that fit in the laid-out area have a holder; for any other,
        // findViewHolderForAdapterPosition returns null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lets the main thread run until done holds (answers from the server arrive on it), for 5 s at most. */
    public static boolean await(Callable<Boolean> done) throws Exception {
        // Returns false after 5 s without throwing; callers that ignore the result go on with
        // whatever state exists.
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            // Runs everything queued on the main looper before each check, so posted server
            // answers reach the UI.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            // Real time must pass for the server threads to answer; the short sleep keeps the loop
            // from spinning.
            Thread.sleep(10);
        }
        return false;
    }

    /** Lets a moment pass, for answers that change nothing to look for. */
    public static void settle() throws Exception {
        settle(300);
    }

    /**
     * Always waits the full time, because the condition is only the clock, but never more than
     * await's 5 s. For example, settle(300) returns after about 300 ms of idling.
     */
    public static void settle(int millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /** Presses keyCode on view: the key goes down and up. */
    public static boolean press(View view, int keyCode) {
        // Only the down event's result is returned; the up is sent so the view sees a complete
        // press.
        boolean used = view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return used;
    }
}
