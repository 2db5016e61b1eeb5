package com.garterex.mycity.jobs;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.garterex.mycity.AppRunner;
import com.garterex.mycity.R;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.util.AppPreferences;

import org.robolectric.RuntimeEnvironment;

/** What the job tests of this package do as the user: reach the Dashboard, tap rows, read the screen, ask the server. */
final class ShopSteps {

    static DashboardActivity dashboard(AppRunner runner) throws Exception {
        runner.registeredUser();
        return runner.dashboard();
    }

    /** The registered user's Dashboard in this mode, with the country, state and city lists that sign-up (J01, J03) cached. */
    static DashboardActivity dashboard(AppRunner runner, int mode) throws Exception {
        runner.registeredUser();
        runner.startServer();
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences.setUserMode(app, app.getString(mode));
        AppPreferences.setCountryJson(app, AppRunner.post("{\"reqtype\":\"CountryList\"}"));
        AppPreferences.setStateJson(app, AppRunner.post("{\"reqtype\":\"StateList\"}"));
        AppPreferences.setCityJson(app, AppRunner.post("{\"reqtype\":\"CityList\"}"));
        DashboardActivity dashboard = runner.dashboard();
        runner.idle(1000);
        return dashboard;
    }

    /** Home (vendor mode, J71) → Vendor Area → my first business (Asha Stores) → this entry of its options. */
    static DashboardActivity myBusinessOption(AppRunner runner, int entry) throws Exception {
        DashboardActivity dashboard = dashboard(runner, R.string.mode_vendor);
        dashboard.findViewById(R.id.txvVendorArea).performClick();
        runner.idle(2000);
        ((ListView) dashboard.findViewById(R.id.listVendors)).performItemClick(null, 0, 0);
        runner.idle(500);
        dashboard.findViewById(entry).performClick();
        runner.idle(2000);
        return dashboard;
    }

    /** Home, Earn points, Shop & earn: the vendors with an offer. */
    static DashboardActivity shopAndEarn(AppRunner runner) throws Exception {
        DashboardActivity d = dashboard(runner);
        d.findViewById(R.id.txvEarnPoints).performClick();
        runner.idle(300);
        d.findViewById(R.id.shop_earn_sub).performClick();
        settle(runner);
        return d;
    }

    /** Picks this item of the Dashboard's drawer menu. */
    static void drawer(DashboardActivity d, int item) {
        NavigationView drawer = d.findViewById(R.id.navigation_view);
        d.onNavigationItemSelected(drawer.getMenu().findItem(item));
    }

    /** Lets time pass until the requests the app sent have been answered and their answers shown. */
    static void settle(AppRunner runner) throws Exception {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        runner.idle(100);
        for (int i = 0; i < 100 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) runner.idle(100);
        runner.idle(300);
    }

    static Fragment shown(DashboardActivity d) {
        return d.getSupportFragmentManager().findFragmentById(R.id.frameFragment);
    }

    static void tapRow(Activity a, int listId, int pos) {
        ListView l = (ListView) a.findViewById(listId);
        l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
    }

    /** A request of the registered user to the city host, through the proxy as the app sends it; the answer's text. */
    static String post(String reqtype, String fields) throws Exception {
        return AppRunner.post("{\"reqtype\":\"" + reqtype + "\",\"userid\":\"919876543210\"," + fields + "}");
    }
}
