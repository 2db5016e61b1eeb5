/*
 * Drives the news menu of the app end to end under Robolectric. Each test reaches a registered
 * user's Dashboard, opens the menu card and taps entries of whichever fragment sits on top of the
 * frame container. It then reads the visible text, joined by line breaks. The helpers share the
 * runner and the Dashboard field d, and whatsAround must set d before shown, tap, pickDate or
 * assertOfflineDialogFinishes run. Tests go back by popping the fragment back stack a counted
 * number of times. Date-driven screens are answered through the date picker dialog fragment.
 */
package com.garterex.mycity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.garterex.mycity.AppRunner;
import com.garterex.mycity.R;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.activity.ViewPagerActivity;
import com.garterex.mycity.ui.fragment.CareerOptionsFragment;
import com.garterex.mycity.ui.fragment.NationalNewsDetailFragment;
import com.garterex.mycity.ui.fragment.NewsCategoryFragment;
import com.garterex.mycity.ui.fragment.NewsListFragment;
import com.garterex.mycity.ui.fragment.NewsOptionsFragment;
import com.garterex.mycity.ui.fragment.NewsPapersFragment;
import com.garterex.mycity.ui.fragment.NewsTypeFragment;
import com.garterex.mycity.util.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs J54 to J60: the "What's around" menu and the news screens it opens, against the stub back end. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own runner and no runner
     * state carries over.
     */
    private final AppRunner runner = new AppRunner();
    /**
     * Null until whatsAround runs. Any helper that dereferences it before then throws a
     * NullPointerException.
     */
    private DashboardActivity d;

    @After
    public void stop() throws Exception {
        // @After runs even when the test fails, so the runner is always stopped.
        runner.stop();
    }

    /** A registered user's Dashboard, then the "What's around" card of the home screen. */
    private void whatsAround() throws Exception {
        d = ShopSteps.dashboard(runner);
        d.findViewById(R.id.whatsAround).performClick();
        // The short wait lets the menu fragment's transaction commit before shown() looks it up.
        runner.idle(300);
    }

    private Fragment shown() {
        // This is the fragment currently in the frame container. After a back-stack pop it is the
        // one that was below.
        return d.getSupportFragmentManager().findFragmentById(R.id.frameFragment);
    }

    private void tap(int id) throws Exception {
        // The id is looked up only in the top fragment's view, so an id that belongs to another
        // screen gives null and the click throws. The 1500 ms idle lets any request sent by the
        // tap be answered.
        shown().getView().findViewById(id).performClick();
        runner.idle(1500);
    }

    private String screen() {
        // Joining with line breaks lets a contains check require labels to be adjacent and in
        // order, not just present somewhere.
        return String.join("\n", runner.visibleText());
    }

    private void pickDate(int year, int month, int day) throws Exception {
        // The picker is found by its fragment tag, so this only works right after a screen has
        // opened it.
        DialogFragment picker = (DialogFragment) d.getSupportFragmentManager().findFragmentByTag("tag_dialog_date_picker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // The month argument is zero-based, as DatePickerDialog expects, so 0 is the first month
        // of the year.
        dialog.updateDate(year, month, day);
        // updateDate only moves the picker. The positive button is what delivers the date to the
        // dialog's listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.idle(2000);
    }

    private void assertOfflineDialogFinishes() throws Exception {
        // Takes the most recent AlertDialog Robolectric recorded, so call this right after the
        // action that raised the dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.idle(100);
        // The dialog's positive button is expected to finish the Dashboard, which closes the app.
        assertTrue(d.isFinishing());
    }

    @Test
    public void j54j60MenuListsTopicsCricketOpensBrowserCityEventsToast() throws Exception {
        whatsAround();
        // The whole menu must appear in this order, one label per line.
        assertTrue(screen(), screen().contains("Local news\nNational news\nCity events\nCareer\nDrives park\nCricket live score"
                + "\nHealth tips\nBeauty tips\nCookery\nHome and garden\nHoroscope\nSmart tech"));
        tap(R.id.txvCricketLiveScore);
        // The cricket entry pushes no fragment. It starts an ACTION_VIEW intent, which the shadow
        // records instead of launching.
        Intent browser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://m.cricbuzz.com/", browser.getDataString());
        tap(R.id.txvCityEvents);
        assertEquals("Under implementation", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j55LocalNewsForPickedDateListsCityNewspapersWhosePagesOpenInViewer() throws Exception {
        whatsAround();
        tap(R.id.txvLocalNews);
        // Confirming the date makes the screen fetch the current city's newspapers for that day.
        pickDate(2025, 0, 6);
        assertTrue(screen(), screen().contains("1. Goa Daily"));
        ListView list = (ListView) shown().getView().findViewById(R.id.newspapersList);
        // Exactly one newspaper is expected for the default city.
        assertEquals(1, list.getAdapter().getCount());
        // The list is not laid out here, so a row is built straight from the adapter and its image
        // view is clicked.
        list.getAdapter().getView(0, null, list).findViewById(R.id.txvImage).performClick();
        Intent viewer = shadowOf(d).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives one image URL per page, each carrying the picked date URL-encoded,
        // with slashes as %2F.
        assertEquals("[http://D12.mycityapp.in/media/goadaily-1.jpg?date=06%2F01%2F2025, "
                + "http://D12.mycityapp.in/media/goadaily-2.jpg?date=06%2F01%2F2025]",
                viewer.getStringArrayListExtra("extra_image_path_list").toString());
    }

    @Test
    public void j55CityWithoutNewspapersGetsNoNewsForSelectedDate() throws Exception {
        whatsAround();
        // Popping the menu first means the second card click pushes a fresh menu after the city
        // has changed.
        d.getSupportFragmentManager().popBackStackImmediate();
        // Stores, in the same query-string form, a different city for which the back end lists no
        // newspapers.
        AppPreferences.setCityStateInfo(d, "stateName=Karnataka&stateId=8&cityName=Bengaluru&cityId=21");
        d.findViewById(R.id.whatsAround).performClick();
        runner.idle(300);
        tap(R.id.txvLocalNews);
        pickDate(2025, 0, 6);
        assertTrue(screen(), screen().contains("No news for selected date"));
        // With nothing to list, the app stays on the menu instead of pushing a list screen.
        assertEquals("WhatsAroundFragment", shown().getClass().getSimpleName());
    }

    @Test
    public void j56HoroscopeSignOpensFirstItemOfItsFeedAndReadMoreItsLink() throws Exception {
        whatsAround();
        tap(R.id.txvHoroscope);
        assertTrue(screen(), screen().contains("Leo: July 23 - August 22"));
        // The sign row carries the id txvSports.
        tap(R.id.txvSports);
        // This extra wait, on top of tap's own, covers the feed fetch that comes before the detail
        // screen.
        runner.idle(1000);
        assertEquals(NationalNewsDetailFragment.class, shown().getClass());
        // The detail shows the title with its source, the publication date and the description,
        // one per line.
        assertTrue(screen(), screen().contains("Leo today - Stars\nMon, 06 Jan 2025 00:00:00 +0530\nLeo today - a day for bold plans."));
        tap(R.id.txvReadMore);
        // Read more starts a view intent for the feed item's own link.
        assertEquals("http://news.portal.example/leo", shadowOf(d).getNextStartedActivity().getDataString());
    }

    @Test
    public void j56HoroscopeOfflineShowsDialogThatClosesTheApp() throws Exception {
        whatsAround();
        tap(R.id.txvHoroscope);
        // Cutting the network before the sign tap makes the feed request fail.
        AppRunner.offline(d, true);
        tap(R.id.txvSports);
        // On failure no detail is pushed, so the category screen remains on top.
        assertEquals(NewsCategoryFragment.class, shown().getClass());
        assertOfflineDialogFinishes();
    }

    @Test
    public void j57CareerTimeTableListsItsFeedAndReadMoreGoesToTheTimeTablePage() throws Exception {
        whatsAround();
        tap(R.id.txvCareer);
        assertEquals(CareerOptionsFragment.class, shown().getClass());
        // The timetable entry fetches its feed into a NewsListFragment.
        tap(R.id.txvtimeTable);
        runner.idle(1000);
        assertEquals(NewsListFragment.class, shown().getClass());
        assertTrue(screen(), screen().contains("Admissions open for 2025 - Campus News"));
        ListView list = (ListView) shown().getView().findViewById(R.id.newspapersList);
        // A row is built from the adapter and passed with position 0 and id 0, so the item click
        // listener opens the first feed item.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        runner.idle(500);
        assertEquals(NationalNewsDetailFragment.class, shown().getClass());
        tap(R.id.txvReadMore);
        // Read more follows the item's link to the timetable page.
        assertEquals("http://www.careerindia.com/news/exam-time-table/", shadowOf(d).getNextStartedActivity().getDataString());
    }

    @Test
    public void j58HealthTipsListsThePickedTypeForThePickedDate() throws Exception {
        whatsAround();
        tap(R.id.txvHealthTips);
        assertEquals(NewsTypeFragment.class, shown().getClass());
        // Picks the magazine type. The date confirmed next decides which editions are fetched.
        tap(R.id.txvMagazines);
        pickDate(2025, 0, 6);
        assertEquals(NewsPapersFragment.class, shown().getClass());
        // Only the default city's magazine is listed, not its daily paper.
        assertTrue(screen(), screen().contains("1. Panaji Monthly") && !screen().contains("Goa Daily"));

        // Three pops undo the three screens pushed since the menu card was clicked.
        for (int i = 0; i < 3; i++) d.getSupportFragmentManager().popBackStackImmediate();
        AppPreferences.setCityStateInfo(d, "stateName=Karnataka&stateId=8&cityName=Bengaluru&cityId=21");
        d.findViewById(R.id.whatsAround).performClick();
        runner.idle(300);
        tap(R.id.txvHealthTips);
        tap(R.id.txvLatestNews);
        pickDate(2025, 0, 6);
        assertEquals(NewsTypeFragment.class, shown().getClass());
        // With no results the type screen stays and shows the no-news message.
        assertTrue(screen(), screen().contains("No news for selected date"));
    }

    @Test
    public void j59NationalNewsAndEachTopicListTheirFeedsWhoseItemsOpen() throws Exception {
        whatsAround();
        tap(R.id.txvNationalNews);
        assertEquals(NewsOptionsFragment.class, shown().getClass());
        // On the options screen the first entry has the id txvAdmission.
        tap(R.id.txvAdmission);
        assertEquals(NewsCategoryFragment.class, shown().getClass());
        assertTrue(screen(), screen().contains("Health\nCricket\nMoney"));
        tap(R.id.txvIndia);
        runner.idle(1000);
        assertEquals(NewsListFragment.class, shown().getClass());
        assertTrue(screen(), screen().contains("New rail line opens - National Daily"));
        // Only items of the chosen topic's feed are listed, so an item from another feed must be
        // absent.
        assertTrue(screen(), !screen().contains("Summit ends"));

        // Two pops undo the list and the category screen, back to the options screen, whose
        // txvNewsCareer entry gives a feed in Devanagari script.
        for (int i = 0; i < 2; i++) d.getSupportFragmentManager().popBackStackImmediate();
        tap(R.id.txvNewsCareer);
        assertTrue(screen(), screen().contains("भारत"));

        // Two more pops return to the menu for the beauty tips entry.
        for (int i = 0; i < 2; i++) d.getSupportFragmentManager().popBackStackImmediate();
        tap(R.id.txvBeautyTips);
        assertTrue(screen(), screen().contains("Beauty Tips\nEnglish\nHindi"));
        // On the language screen txvAdmission is the first row, English.
        tap(R.id.txvAdmission);
        runner.idle(1000);
        assertTrue(screen(), screen().contains("Aloe vera for the skin - Beauty Desk") && !screen().contains("Drink more water"));
        ListView list = (ListView) shown().getView().findViewById(R.id.newspapersList);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        runner.idle(500);
        assertEquals(NationalNewsDetailFragment.class, shown().getClass());

        // Three pops undo the detail, list and language screens, back to the menu.
        for (int i = 0; i < 3; i++) d.getSupportFragmentManager().popBackStackImmediate();
        tap(R.id.txvDrivePark);
        tap(R.id.txvNewsCareer); // Four Wheelers
        tap(R.id.txvNewsCareer); // Hindi
        runner.idle(1000);
        // The last screen lists the Hindi item followed by its source after the dash.
        assertTrue(screen(), screen().contains("कॉम्पैक्ट एसयूवी में छह एयरबैग - ड्राइव"));
    }
}
