/*
 * Drives the app's Firebase message service directly with a hand-built data payload and checks
 * what each delivery changes. It checks the points shown on the Dashboard, the unviewed count kept
 * by NotificationDao and the message badge. When the app is paused, it also checks the single
 * system notification and the intent that tapping it sends. Each test gets a fresh AppRunner, and
 * the @After method stops it before the next test starts.
 */
package com.garterex.mycity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.garterex.mycity.AppRunner;
import com.garterex.mycity.R;
import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.fcm.FireBaseNotificationService;
import com.garterex.mycity.system.db.tables.NotificationDao;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.util.AppPreferences;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** B01, B07, B09 and the local broadcasts (B10) they send to the Dashboard. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * JUnit builds a new instance of this class for each test, so every test starts with its own
     * runner.
     */
    private final AppRunner runner = new AppRunner();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stop() throws Exception {
        runner.stop();
    }

    /** What FCM delivers for a message from vendor 88 carrying a points change. */
    private static RemoteMessage message(String points) {
        // Every payload is identical except for the Points value, such as "+25" or "-20".
        Map<String, String> data = new HashMap<>();
        String[] pairs = {"Heading", "Diwali offer", "Message", "20% off all rice", "MessageType", "T", "FilePath", "",
                "MsgID", "M900", "RefID", "", "Reply", "N", "Validity", "0", "SenderID", "88", "SenderName", "Asha Stores",
                "SenderIcon", "", "Points", points, "SponseredBy", "", "SponserIcon", ""};
        // The array alternates key and value, so stepping by two puts pairs[i] as the key and
        // pairs[i + 1] as its value, giving 14 entries.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        return new RemoteMessage("88", data);
    }

    private void receive(RemoteMessage message) throws Exception {
        // The service is built and created as Android would do it, then given the message
        // directly. The short idle afterwards gives work it posted a chance to run before the
        // caller asserts.
        Robolectric.buildService(FireBaseNotificationService.class).create().get().onMessageReceived(message);
        runner.idle(200);
    }

    @Test
    public void dashboardShowsTheServersPointsThenAForegroundMessageUpdatesThemAndTheBadge() throws Exception {
        DashboardActivity dashboard = runner.dashboard("919876543210", 1500);
        TextView points = (TextView) dashboard.findViewById(R.id.txvPoints);
        assertEquals("(Points: 1250)", points.getText().toString());

        receive(message("+25"));
        // The server's 1250 plus the message's "+25" gives 1275, so the Points string acts as a
        // signed change to the shown total.
        assertEquals("(Points: 1275)", points.getText().toString());
        assertEquals(1, new NotificationDao(app).getUnviewedCount());
        // The badge shows the same count that the database reports as unviewed.
        assertEquals("1", ((TextView) dashboard.findViewById(R.id.txvCount)).getText().toString());
    }

    @Test
    public void backgroundMessageIsStoredNotifiedAndOpensTheMessageBoard() throws Exception {
        runner.registeredUser();
        AppPreferences.setEarnPoints(app, 100);
        // The app is marked paused before delivery, so the messages take the background path this
        // test checks.
        MyCityApplication.activityPaused();
        receive(message("-20"));
        receive(message("-20"));

        // Trace: 100 - 20 - 20 = 60. Each delivery applies its change to the stored total, so the
        // same message received twice counts twice.
        assertEquals(60, AppPreferences.getEarnPoints(app));
        // Both deliveries carry MsgID M900, yet two unviewed rows are stored.
        assertEquals(2, new NotificationDao(app).getUnviewedCount());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two deliveries leave one notification, found under id 1111.
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getNotification(1111);
        assertEquals("Diwali offer", shadowOf(shown).getContentTitle().toString());
        // The PendingIntent's saved intent is what a tap would send. DashboardJobsTest shows that
        // extra_is_notification opens NotificationSendersFragment.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(DashboardActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("extra_is_notification", false));
    }
}
