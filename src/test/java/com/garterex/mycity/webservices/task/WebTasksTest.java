/*
 * Runs the app's AsyncTask web tasks against a loopback HttpServer that each test starts fresh.
 * The handler records the method, Content-Type and body of the last request and replies with the
 * bytes in answer. runToCallback blocks until the background work ends and then drains the main
 * looper, so each listener call has finished before the asserts run. Coverage includes a JSON
 * POST, a failed request, multipart uploads with and without a file, and RSS parsing.
 */
package com.garterex.mycity.webservices.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.garterex.mycity.callback.OnStringPairReadyListener;
import com.garterex.mycity.webservices.model.response.RSSItemOwned;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WebTasksTest {

    private HttpServer server;
    private String url;
    /**
     * Each test sets the response body before its task runs; the handler writes its length and its
     * bytes.
     */
    private byte[] answer;
    private String requestMethod, requestType, requestBody;
    /**
     * The listener stores the result string in slot 0 and the id in slot 1.
     */
    private final String[] delivered = new String[2];

    private final OnStringPairReadyListener listener = new OnStringPairReadyListener() {
        @Override
        public void onStringPairReady(String result, String id) {
            delivered[0] = result;
            delivered[1] = id;
        }
    };

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requestMethod = exchange.getRequestMethod();
            requestType = exchange.getRequestHeaders().getFirst("Content-Type");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The test reuses JsonPostTask.copy to read the request body, so the recorded body
            // depends on that copy being complete.
            JsonPostTask.copy(exchange.getRequestBody(), body);
            requestBody = body.toString("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        // The URL is built from the port actually bound, since it differs on each run.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/android/process_new.aspx";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * get() waits only for the background work. onPostExecute is posted to the main looper, which
     * Robolectric pauses, so idle() is what runs the listener.
     */
    private <R> void runToCallback(AsyncTask<String, Void, R> task, String... params) throws Exception {
        task.execute(params).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postsJsonAndDeliversBodyAndIdOnMainThread() throws Exception {
        answer = "{\"response\":\"OK\"}".getBytes("UTF-8");
        // The "login" id given to the constructor is the one expected back as the callback's
        // second argument.
        runToCallback(new JsonPostTask(RuntimeEnvironment.getApplication(), listener, "login"),
                url, "{\"reqtype\":\"login\"}");
        assertEquals("POST", requestMethod);
        assertEquals("{\"reqtype\":\"login\"}", requestBody);
        assertEquals("{\"response\":\"OK\"}", delivered[0]);
        assertEquals("login", delivered[1]);
    }

    @Test
    public void failedRequestStillCallsBackWithNullBody() throws Exception {
        // With the server stopped, the connection fails and the handler never runs, so answer can
        // stay unset.
        server.stop(0);
        // A non-null marker makes the later null assert prove the callback actually ran and
        // cleared it.
        delivered[0] = "not called";
        runToCallback(new JsonPostTask(RuntimeEnvironment.getApplication(), listener, "rcmob"),
                url, "{\"reqtype\":\"rcmob\"}");
        assertNull(delivered[0]);
        assertEquals("rcmob", delivered[1]);
    }

    @Test
    public void multipartSendsJsonPartAndFilePartOnlyWhenThereIsAFile() throws Exception {
        answer = "{\"response\":\"OK\"}".getBytes("UTF-8");
        File file = File.createTempFile("logo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("JPEGDATA".getBytes("UTF-8"));
        }
        runToCallback(new MultipartUploadTask(listener, file.getPath()), url, "{\"reqtype\":\"updatelogo\"}");
        // The boundary has to be in the header, because the server can only split the parts with
        // it.
        assertTrue(requestType.startsWith("multipart/form-data; boundary="));
        assertTrue(requestBody.contains("name=\"json\"") && requestBody.contains("{\"reqtype\":\"updatelogo\"}"));
        assertTrue(requestBody.contains("filename=\"" + file.getName() + "\"") && requestBody.contains("JPEGDATA"));
        assertEquals("{\"response\":\"OK\"}", delivered[0]);

        // An empty path means there is no file, so only the JSON part is sent. This request also
        // replaces the body recorded from the first one.
        runToCallback(new FileUploadTask(listener, ""), url, "{\"reqtype\":\"sendmessage\"}");
        assertTrue(requestBody.contains("{\"reqtype\":\"sendmessage\"}"));
        assertFalse(requestBody.contains("filename="));
    }

    @Test
    public void rssFeedIsParsedIntoItems() throws Exception {
        // The first item has an image only inside its CDATA description; the second has one only
        // in media:content and has no link.
        answer = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Feed</title>"
                + "<item><title>Rain - City Desk</title><link>http://news.example/1</link>"
                + "<description><![CDATA[<img src=\"http://img.example/1.jpg\"/> Heavy rain]]></description>"
                + "<pubDate>Mon, 01 Jan 2024 10:00:00 GMT</pubDate></item>"
                + "<item><title>Aries</title><media:content url=\"http://img.example/2.jpg\"/>"
                + "<description>A good day</description></item>"
                + "</channel></rss>").getBytes("UTF-8");
        final ArrayList<ArrayList<RSSItemOwned>> loaded = new ArrayList<>();
        runToCallback(new RssFeedTask(RuntimeEnvironment.getApplication(), items -> loaded.add(items), "english"), url);
        ArrayList<RSSItemOwned> items = loaded.get(0);
        // The feed is fetched with GET, unlike the POST tasks above.
        assertEquals("GET", requestMethod);
        assertEquals(2, items.size());
        assertEquals("Rain - City Desk", items.get(0).getTitle());
        assertEquals("http://news.example/1", items.get(0).getLink());
        assertEquals("Mon, 01 Jan 2024 10:00:00 GMT", items.get(0).getDate());
        // The CDATA text is kept as the raw description, markup included.
        assertEquals("<img src=\"http://img.example/1.jpg\"/> Heavy rain", items.get(0).getDescription());
        // The image URL is taken from the img src inside the description.
        assertEquals("http://img.example/1.jpg", items.get(0).getImgUrl());
        assertEquals("Aries", items.get(1).getTitle());
        assertEquals("http://img.example/2.jpg", items.get(1).getImgUrl());
        // An item without a link element comes back with a null link rather than an empty string.
        assertNull(items.get(1).getLink());
    }
}
