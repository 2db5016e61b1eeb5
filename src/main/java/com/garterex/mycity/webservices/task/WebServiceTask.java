package com.garterex.mycity.webservices.task;

import android.content.Context;

import com.garterex.mycity.callback.OnStringPairReadyListener;

/**
 * Another name for JsonPostTask, used by the registration screen.
 */
public class WebServiceTask extends JsonPostTask {

    public WebServiceTask(Context context, OnStringPairReadyListener listener, String id) {
        super(context, listener, id);
    }
}
