/*
 * Checks the state of a fresh app start: the user tab is checked, the login page shows its
 * device-id button with the username form hidden, and the VOD page is not visible.
 */
package org.bitspark.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.login.LoginFragment;

@RunWith(RobolectricTestRunner.class)
public class SparkStartTest {
    @Test
    public void startsOnTheLoginPage() throws Exception {
        Spark spark = AppDriver.start(0);
        assertTrue(spark.userTab.isChecked());
        assertTrue(spark.getSupportFragmentManager().findFragmentById(com.vortex.android.tvset.R.id.user_page) instanceof LoginFragment);
        assertEquals(View.VISIBLE, spark.loginFragment.deviceIdLoginButton.getVisibility());
        assertEquals(View.GONE, spark.loginFragment.usernameLoginLayout.getVisibility());
        // Only the user page shows at start; the VOD page stays gone until its tab is checked.
        assertEquals(View.GONE, spark.findViewById(com.vortex.android.tvset.R.id.vod_page).getVisibility());
    }
}
