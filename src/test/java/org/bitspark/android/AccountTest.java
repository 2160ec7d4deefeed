package org.bitspark.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

import com.vortex.android.tvset.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.login.LoggedInFragment;
import app.login.LoginFragment;
import auth.AuthHolder;
import util.DebugConfig;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * If the login fails, the user page slot still holds the login form and the cast throws, so a
     * wrong account fails the test at once.
     */
    private static LoggedInFragment accountPage(String username, String password) throws Exception {
        Spark spark = AppDriver.start(0);
        AppDriver.logIn(spark, username, password);
        return (LoggedInFragment) spark.getSupportFragmentManager().findFragmentById(R.id.user_page);
    }

    private static String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    @Test
    public void showsTheServicesInformationAndTimeLeft() throws Exception {
        LoggedInFragment page = accountPage("alice", "alice123");
        assertEquals("Gold TV", text(page.serviceNameText));
        assertEquals("Vortex Media", text(page.resellerText));
        assertEquals("alice", text(page.usernameText));
        assertEquals("Enabled", text(page.statusText));
        // At least four digits, so this account must have 1000 or more days left.
        assertTrue(text(page.expireNoticeText).matches("\\d{4,} days left"));
        assertEquals("+1 555 0100", text(page.phoneText));
        assertEquals("tv.example.com", text(page.websiteText));
        assertEquals(View.VISIBLE, page.logoutButton.getVisibility());
        // Puts server time 5 h 30 min before the account's end: offset = end − now − 330 min, so
        // now + offset leaves 330 minutes. The page is expected to show only the whole hours, 5.
        DebugConfig.serverTimeOffset = AuthHolder.authInfo.user.EndTime - System.currentTimeMillis() - 330 * 60 * 1000;
        page.updateServiceInfo();
        assertEquals("5 hours left", text(page.expireNoticeText));
    }

    @Test
    public void statusNoEndTimeDemoServiceAndHiddenPeriod() throws Exception {
        // Switched off only around this login and restored at once, yet the panel stays hidden, so
        // the page applies the flag when it is built.
        AppConfig.showServicePeriod = false;
        LoggedInFragment page = accountPage("bobby", "bobby123");
        AppConfig.showServicePeriod = true;
        assertEquals("Registered", text(page.statusText));
        assertEquals("No limit", text(page.expireTimeText));
        assertEquals(View.GONE, page.getView().findViewById(R.id.servie_period_panel).getVisibility());
        page = accountPage("carol", "carol123");
        assertEquals("Disabled", text(page.statusText));
        // A disabled account is marked by red text as well as by its label.
        assertEquals(Color.RED, page.statusText.getCurrentTextColor());
        assertEquals("Demo service", text(accountPage("demo", "demo1234").expireNoticeText));
    }

    @Test
    public void logoutShowsTheLoginPageAndAllowsAnotherLogin() throws Exception {
        LoggedInFragment page = accountPage("alice", "alice123");
        Spark spark = (Spark) page.getActivity();
        page.logoutButton.performClick();
        assertNull(AuthHolder.authInfo);
        // Logout must clear the auth state and put the login form back into the user page slot.
        assertTrue(spark.getSupportFragmentManager().findFragmentById(R.id.user_page) instanceof LoginFragment);
        AppDriver.logIn(spark, "bobby", "bobby123");
        page = (LoggedInFragment) spark.getSupportFragmentManager().findFragmentById(R.id.user_page);
        assertEquals("bobby", text(page.usernameText));
    }

    @Test
    public void leftOrBackOnLogoutGivesTheFocusToTheUserTab() throws Exception {
        LoggedInFragment page = accountPage("alice", "alice123");
        Spark spark = (Spark) page.getActivity();
        // Each round first checks the VOD tab, so the user tab being checked and focused
        // afterwards proves the key moved it back.
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_BACK}) {
            spark.menu.check(R.id.vod_tab);
            page.logoutButton.requestFocus();
            assertTrue(AppDriver.press(page.logoutButton, key));
            assertTrue(spark.userTab.isChecked());
            assertTrue(spark.userTab.isFocused());
        }
    }
}
