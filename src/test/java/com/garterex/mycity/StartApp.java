package com.garterex.mycity;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the stub back end, launches the app from its launcher activity and prints
 * each screen it shows and that screen's visible text, following the app as it moves on by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRunner runner = new AppRunner();
        try {
            Activity screen = runner.launch();
            while (true) {
                System.out.println("== " + screen.getClass().getSimpleName());
                for (String text : runner.visibleText()) System.out.println("   " + text);
                Activity next = runner.follow(Long.getLong("follow.millis", 20000));
                if (next == screen) break;
                screen = next;
            }
        } finally {
            runner.stop();
        }
    }
}
