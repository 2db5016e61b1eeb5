/*
 * Updates the user's points. The worker thread reads the request JSON and the URL from the intent,
 * then hands a JsonPostTask to the main thread. The reply is parsed with Gson, and when its
 * response field is OK, the new balance is broadcast locally under point_update.
 */
package com.garterex.mycity.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.webservices.model.response.UpdatePointsResponse;
import com.garterex.mycity.webservices.task.JsonPostTask;

/**
 * Posts the points request (extra_upload_json) to extra_process_url and broadcasts the balance the
 * server returns as "point_update" with extra_updated_points.
 */
public class UpdatePointsService extends IntentService {

    public UpdatePointsService() {
        super("UpdatePointsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String requestJson = intent.getStringExtra("extra_upload_json");
        final String processUrl = intent.getStringExtra("extra_process_url");
        // The task is an AsyncTask, so it is started from the main looper.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener gets the reply body as result and "login" as the id. The id is not
                // read here.
                new JsonPostTask(UpdatePointsService.this, new OnStringPairReadyListener() {
                    @Override
                    public void onStringPairReady(String result, String tag) {
                        // A null body gives a null response and is skipped. A missing response
                        // field, or an epoints value that is not a whole number, throws here and
                        // is only logged, so no broadcast goes out.
                        try {
                            UpdatePointsResponse response = new Gson().fromJson(result, UpdatePointsResponse.class);
                            if (response != null && response.getResponse().equalsIgnoreCase("OK")) {
                                Intent pointsIntent = new Intent("point_update");
                                pointsIntent.putExtra("extra_updated_points", Integer.parseInt(response.getEpoints()));
                                LocalBroadcastManager.getInstance(UpdatePointsService.this).sendBroadcast(pointsIntent);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, "login").execute(processUrl, requestJson);
            }
        });
    }
}
