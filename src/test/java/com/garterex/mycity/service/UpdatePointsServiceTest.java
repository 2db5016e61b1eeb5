/*
 * Checks that UpdatePointsService, given a JSON request and a process URL, sends a local
 * "point_update" broadcast carrying 1250 in "extra_updated_points". The receiver is registered
 * before the stub server starts and before onHandleIntent is called directly on a
 * Robolectric-built service. The test then pumps the main looper until a value arrives or the wait
 * runs out.
 */
package com.garterex.mycity.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.garterex.mycity.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.Main;

@RunWith(RobolectricTestRunner.class)
public class UpdatePointsServiceTest {

    @Test
    public void broadcastsTheBalanceTheServerReturns() throws Exception {
        // Integer.MIN_VALUE means nothing has been received yet; the receiver stores -1 when the
        // extra is absent, and that also ends the wait below.
        final int[] points = {Integer.MIN_VALUE};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                points[0] = intent.getIntExtra("extra_updated_points", -1);
            }
        }, new IntentFilter("point_update"));
        Main server = Main.start(AppRunner.PORT);
        try {
            Intent intent = new Intent()
                    .putExtra("extra_upload_json", "{\"cityid\":\"12\",\"regid\":\"t\",\"service\":\"epoints\",\"userid\":\"919876543210\",\"reqtype\":\"login\"}")
                    .putExtra("extra_process_url", "http://D12.townportal.example/android/process_new.aspx");
            Robolectric.buildService(UpdatePointsService.class).create().get().onHandleIntent(intent);
            // This runs at most 100 rounds, about two seconds of real time. Each round sleeps 20
            // ms and then runs 100 ms of work queued on Robolectric's paused main looper, which is
            // where local broadcasts are delivered.
            for (int i = 0; i < 100 && points[0] == Integer.MIN_VALUE; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        } finally {
            // Stopping the server in finally frees the port even when the service throws.
            server.stop();
        }
        assertEquals(1250, points[0]);
    }
}
