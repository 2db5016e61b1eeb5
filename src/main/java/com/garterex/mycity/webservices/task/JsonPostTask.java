package com.garterex.mycity.webservices.task;

import android.content.Context;
import android.os.AsyncTask;

import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a JSON string (execute(url, json)) off the main thread, then hands the response body and
 * this task's id to the listener on the main thread; the body is null when the request failed.
 */
public class JsonPostTask extends AsyncTask<String, Void, String> {

    private final OnStringPairReadyListener listener;
    private final String id;

    public JsonPostTask(Context context, OnStringPairReadyListener listener, String id) {
        this.listener = listener;
        this.id = id;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", contentType());
            OutputStream out = connection.getOutputStream();
            writeBody(out, params[1]);
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(in, body);
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    protected String contentType() {
        return "application/json; charset=UTF-8";
    }

    protected void writeBody(OutputStream out, String json) throws IOException {
        out.write(json.getBytes("UTF-8"));
    }

    /**
     * Copies in to out with the image loader's stream copy, and closes in.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        IoUtils.copyStream(in, out, null);
        IoUtils.closeSilently(in);
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onStringPairReady(result, id);
    }
}
