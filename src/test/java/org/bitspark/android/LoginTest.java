package org.bitspark.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.vortex.android.tvset.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.login.LoggedInFragment;
import app.login.LoginFragment;
import auth.AuthHolder;
import data.ChannelRepository;
import util.DebugConfig;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static Object userPage(Spark spark) {
        return spark.getSupportFragmentManager().findFragmentById(R.id.user_page);
    }

    @Test
    public void usernameLoginSavesTheFormLogsInAndLoadsTheGroups() throws Exception {
        Spark spark = AppDriver.start(0);
        LoginFragment page = spark.loginFragment;
        // A bare touch-up event, not performClick, must also open the username form.
        page.usernameLoginButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.VISIBLE, page.usernameLoginLayout.getVisibility());
        AppDriver.logIn(spark, "alice", "alice123");
        assertEquals("alice", DebugConfig.getString(PrefKeys.USERNAME, ""));
        assertEquals("alice123", DebugConfig.getString(PrefKeys.PASSWORD, ""));
        // After a username login the saved login type is expected to be 1; after a device-id login
        // it is 2.
        assertEquals(1, DebugConfig.getInt(PrefKeys.LOGIN_TYPE, 0));
        assertEquals("alice", AuthHolder.authInfo.user.user_name);
        assertTrue(userPage(spark) instanceof LoggedInFragment);
        assertEquals(2, ChannelRepository.groupModels.size());
    }

    @Test
    public void theFormChecksItsFieldsBeforeAnyLogin() throws Exception {
        Spark spark = AppDriver.start(0);
        // Each case breaks exactly one rule: blank username, username under 4 characters, blank
        // password, password under 4 characters.
        String[][] cases = {{"", "alice123", "The username cannot be blank"}, {"ali", "alice123", "The username needs at least 4 characters"},
                {"alice", "", "The password cannot be blank"}, {"alice", "ali", "The password needs at least 4 characters"}};
        for (String[] c : cases) {
            AppDriver.logIn(spark, c[0], c[1]);
            // The same activity is reused across cases; logIn resets the toasts before each
            // submit, so the latest toast belongs to this case.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        assertNull(AuthHolder.authInfo);
        assertTrue(userPage(spark) instanceof LoginFragment);
    }

    @Test
    public void serverRefusalsShowTheirReason() throws Exception {
        Spark spark = AppDriver.start(0);
        String[][] cases = {{"alice", "wrong123", "-10", "Wrong password"}, {"nobody", "alice123", "-11", "No such account"},
                {"david", "david123", "-12", "This account is disabled or has expired"}};
        for (String[] c : cases) {
            AppDriver.logIn(spark, c[0], c[1]);
            // The server's refusal code is saved in the settings, and the form shows the text
            // matching it.
            assertEquals(Integer.parseInt(c[2]), DebugConfig.getInt(PrefKeys.AUTH_ERROR_CODE, 0));
            assertEquals(c[3], spark.loginFragment.errorText.getText().toString());
        }
        // Points the app at a loopback port where the test expects no server, so the request fails
        // and the can't-reach message appears.
        DebugConfig.putString(PrefKeys.SERVER, "http://localhost:9");
        AppDriver.logIn(spark, "alice", "alice123");
        assertEquals("The server cannot be reached", spark.loginFragment.errorText.getText().toString());
        assertTrue(userPage(spark) instanceof LoginFragment);
    }

    @Test
    public void deviceIdLoginUsesTheDevicesAccount() throws Exception {
        final Spark spark = AppDriver.start(0);
        spark.loginFragment.deviceIdLoginButton.performClick();
        // No form fields are used; the account comes from the device id that AppDriver.start set.
        assertTrue(AppDriver.await(() -> userPage(spark) instanceof LoggedInFragment));
        assertEquals(2, DebugConfig.getInt(PrefKeys.LOGIN_TYPE, 0));
        assertEquals("tv-a1b2c3", AuthHolder.authInfo.user.user_name);
    }

    @Test
    public void eyeBoxAndSavedFormFill() throws Exception {
        // Written before start, so the form reads them as it is created and prefills both fields.
        DebugConfig.putString(PrefKeys.USERNAME, "alice");
        DebugConfig.putString(PrefKeys.PASSWORD, "alice123");
        LoginFragment page = AppDriver.start(0).loginFragment;
        assertEquals("alice", page.usernameInput.getText().toString());
        assertEquals("alice123", page.passwordInput.getText().toString());
        page.eyeCheckBox.setChecked(true);
        // Checking the eye box swaps the password transformation out so the text shows; unchecking
        // puts it back.
        assertFalse(page.passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod);
        page.eyeCheckBox.setChecked(false);
        assertTrue(page.passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void backTwiceWithinASecondExits() throws Exception {
        Spark spark = AppDriver.start(0);
        spark.loginFragment.usernameLoginButton.performClick();
        View field = spark.loginFragment.usernameInput;
        // The first BACK sets DebugConfig.backPressedOnce and shows the toast.
        AppDriver.press(field, KeyEvent.KEYCODE_BACK);
        assertEquals("Press BACK again to exit", ShadowToast.getTextOfLatestToast());
        // Moves the looper clock 1.1 s forward, past the reset task's one second, so the flag is
        // cleared again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Counts as a first press again, so the app must stay open.
        AppDriver.press(field, KeyEvent.KEYCODE_BACK);
        AppDriver.settle();
        assertFalse(spark.isFinishing());
        // This second press comes well within a second of the last one, so the app must finish.
        AppDriver.press(field, KeyEvent.KEYCODE_BACK);
        AppDriver.settle();
        assertTrue(spark.isFinishing());
    }
}
