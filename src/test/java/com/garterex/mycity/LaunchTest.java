/*
 * Launches the app without stored registration against the stub back end and checks that it leads
 * on to HomeActivity. That screen must list the server's countries, each as its name followed by
 * the dialling code in parentheses.
 */
package com.garterex.mycity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.garterex.mycity.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void newUserIsLedFromTheSplashToHomeWithTheServersCountries() throws Exception {
        AppRunner runner = new AppRunner();
        try {
            runner.launch();
            Activity home = runner.follow(10000);
            assertEquals(HomeActivity.class, home.getClass());
            // The second follow gives the country request time to be answered and the list to fill
            // before the text is read. With no new screen, follow just returns the current one.
            runner.follow(2000);
            String shown = String.join("\n", runner.visibleText());
            assertTrue(shown, shown.contains("India( +91 )") && shown.contains("United Arab Emirates( +971 )"));
        } finally {
            runner.stop();
        }
    }
}
