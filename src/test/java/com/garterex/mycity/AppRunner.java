package com.garterex.mycity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.util.AppPreferences;

import stubserver.Main;

/**
 * Runs the app as Android would: the stub back end on this machine, the manifest's launcher activity, then each
 * screen the app opens by itself. A permission the app asks for is granted, as the user's tap on "Allow".
 */
public final class AppRunner {

    public static final int PORT = Integer.getInteger("stub.port", 18080);

    private final Application app = RuntimeEnvironment.getApplication();
    private Main server;
    public Activity current;
    private ShadowActivity.PermissionsRequest answered;

    public void startServer() throws Exception {
        if (server == null) server = Main.start(PORT);
    }

    /** The preferences that registration (J02 to J04) stores, for user 919876543210 (Asha Rao) of the stub data. */
    public void registeredUser() {
        AppPreferences.setPhoneNumber(app, "919876543210");
        AppPreferences.setCountryInfo(app, "CountryId=1&CountryCode=91");
        AppPreferences.setVerified(app, true);
        AppPreferences.setCityStateInfo(app, "stateName=Goa&stateId=7&cityName=Panaji&cityId=12");
        AppPreferences.setCountryJson(app, "[{\"countryid\":\"1\",\"countryname\":\"India\",\"countrycode\":\"91\"},{\"countryid\":\"2\",\"countryname\":\"United Arab Emirates\",\"countrycode\":\"971\"}]");
        AppPreferences.setStateJson(app, "[{\"stateid\":\"7\",\"statename\":\"Goa\",\"countryid\":\"1\"},{\"stateid\":\"8\",\"statename\":\"Karnataka\",\"countryid\":\"1\"}]");
        AppPreferences.setCityJson(app, "[{\"cityid\":\"12\",\"cityname\":\"Panaji\",\"stateid\":\"7\"},{\"cityid\":\"14\",\"cityname\":\"Margao\",\"stateid\":\"7\"},{\"cityid\":\"21\",\"cityname\":\"Bengaluru\",\"stateid\":\"8\"}]");
        AppPreferences.saveString(app, "City", "Panaji");
        AppPreferences.setUserDetails(app, "firstName=Asha&lastName=Rao&prefix=Ms");
        AppPreferences.setUserMode(app, app.getString(R.string.mode_user));
        AppPreferences.setRegistered(app, true);
        AppPreferences.setFcmIdUpdated(app, true);
    }

    public Activity launch() throws Exception {
        startServer();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        return open(main);
    }

    /** Launches the app and follows it to the Dashboard, which it opens for the user registeredUser() stored. */
    public DashboardActivity dashboard() throws Exception {
        launch();
        return (DashboardActivity) follow(10000);
    }

    /** The Dashboard of a registered user with this phone number (a stub user), its start-up services run, then millis pass. */
    public DashboardActivity dashboard(String phone, long millis) throws Exception {
        registeredUser();
        AppPreferences.setPhoneNumber(app, phone);
        DashboardActivity dashboard = dashboard();
        runServices();
        idle(millis);
        return dashboard;
    }

    /** A plain request to the back end, through the proxy as the app sends it; the answer's text. */
    public static String post(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://D12.portal.example/android/process_new.aspx").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A page as the app's web view loads it, through the proxy. */
    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static NetworkInfo saved;

    /** Takes the device off the network, or back on. */
    public static void offline(Context context, boolean off) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (off) saved = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(off ? null : saved);
    }

    public void stop() throws Exception {
        if (server != null) server.stop();
        server = null;
    }

    public Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        current = Robolectric.buildActivity(type, intent).setup().get();
        return current;
    }

    /** Lets time pass in steps (timers run, server answers arrive) until the app opens another screen, or maxMillis pass. */
    public Activity follow(long maxMillis) throws Exception {
        for (long waited = 0; waited < maxMillis; waited += 100) {
            ShadowActivity shadow = shadowOf(current);
            ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            if (asked != null && asked != answered) {
                answered = asked;
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            Intent next = shadow.getNextStartedActivity();
            if (next != null && next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                return open(next);
            }
            step();
        }
        return current;
    }

    /** Runs the services the app has started, as Android would (an IntentService works on its own thread). */
    public void runServices() throws Exception {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i).create().startCommand(0, 1);
        }
    }

    /** Lets time pass in steps (timers run, server answers arrive) for millis, staying on the current screen. */
    public void idle(long millis) throws Exception {
        for (long waited = 0; waited < millis; waited += 100) {
            step();
        }
    }

    /** One step of 100 ms on the app's clock, once the requests under way have been answered (up to 2 s), however slow the machine. */
    private static void step() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Thread.sleep(20);
        for (int i = 0; i < 200 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The text a person sees on the current screen, with the entries of each list or spinner shown. */
    public List<String> visibleText() {
        List<String> out = new ArrayList<>();
        collect(current.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                collect(list.getAdapter().getView(i, null, list), out);
            }
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
