/*
 * Adds no behaviour of its own: the callback and flag go straight to JsonPostTask's constructor,
 * so requests run exactly as there.
 */
package com.garterex.mycity.webservices.tasks;

import android.content.Context;

import com.garterex.mycity.callbacks.WebServiceCallback;
import com.garterex.mycity.webservices.task.JsonPostTask;

/**
 * JsonPostTask for callers that implement WebServiceCallback.
 */
public class WebServiceTask extends JsonPostTask {

    public WebServiceTask(Context context, WebServiceCallback callback, String flag) {
        super(context, callback, flag);
    }
}
