/*
 * Tests of the message board feed FCM data messages straight to FireBaseNotificationService, then
 * work the app against the stub back end. push() builds each message from one base message and
 * applies the changed fields. Each test first calls dashboard(), which sets d; drawer, shown,
 * list, row and header all read from d, so they fail before it is set. The screen text, list rows,
 * toasts, dialogs, the local DAOs and balances fetched from the server are then checked. Timed
 * idles let server replies, services and countdowns finish before each assertion.
 */
package com.garterex.mycity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garterex.mycity.AppRunner;
import com.garterex.mycity.R;
import com.garterex.mycity.fcm.FireBaseNotificationService;
import com.garterex.mycity.system.db.model.NotificationsModel;
import com.garterex.mycity.system.db.tables.NotificationDao;
import com.garterex.mycity.system.db.tables.SentMessageDao;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.ui.activity.VideoActivity;
import com.garterex.mycity.ui.activity.ViewPagerActivity;
import com.garterex.mycity.ui.fragment.MessageComposeFragment;
import com.garterex.mycity.ui.fragment.NotificationMessagesFragment;
import com.garterex.mycity.ui.fragment.NotificationSendersFragment;
import com.garterex.mycity.ui.fragment.WebViewFragment;
import com.garterex.mycity.util.AppPreferences;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs J61 to J68: messages reach the app as FCM data messages (server-api.md section 9), handed to
 * FireBaseNotificationService as the Firebase stand-in would; the rest runs in the app against the stub back end.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * RAVI is the reader account with no vendors; ASHA is used where a vendor has to compose.
     */
    private static final String RAVI = "919812345678";
    private static final String ASHA = "919876543210";

    private final AppRunner runner = new AppRunner();
    /**
     * Set by dashboard(); every screen helper below reads from it.
     */
    private DashboardActivity d;

    @After
    public void stop() throws Exception {
        runner.stop();
    }

    /** The Dashboard of a registered user with this number, its start-up services run (balance from the server). */
    private void dashboard(String phone) throws Exception {
        // Waits 1500 ms so the start-up services, among them the balance fetch, have run.
        d = runner.dashboard(phone, 1500);
    }

    /** An FCM data message: the example of server-api.md section 9 (message 9001 of vendor 88), with fields changed. */
    private void push(String... fields) throws Exception {
        // The base pairs go in first and the caller's pairs second, so a caller's key overrides
        // the base. Example: push("Points", "-10") sends message 9001 charging 10 points. An odd
        // number of fields throws at fields[i + 1].
        Map<String, String> m = new HashMap<>();
        String[] base = {"SenderName", "Asha Stores", "SenderID", "88", "Heading", "Offer", "Message", "20% off today",
                "MessageType", "T", "FilePath", "", "Validity", "-1", "Reply", "Y", "MsgID", "9001", "RefID", "9001",
                "Points", "+5", "SponseredBy", "", "SponserIcon", "", "SenderIcon", ""};
        for (int i = 0; i < base.length; i += 2) m.put(base[i], base[i + 1]);
        for (int i = 0; i < fields.length; i += 2) m.put(fields[i], fields[i + 1]);
        // setupService runs the service's creation lifecycle, then the message is delivered
        // directly.
        Robolectric.setupService(FireBaseNotificationService.class).onMessageReceived(new RemoteMessage("fcm", m));
        // Gives the app time to store the message and update the unread badge.
        runner.idle(200);
    }

    private void drawer(int item) throws Exception {
        ShopSteps.drawer(d, item);
        runner.idle(500);
    }

    private Fragment shown() {
        // The fragment now in the main container; the board, settings and compose screens all load
        // there.
        return d.getSupportFragmentManager().findFragmentById(R.id.frameFragment);
    }

    private String screen() {
        // Joined with newlines so that assertions can match lines that follow one another on
        // screen.
        return String.join("\n", runner.visibleText());
    }

    private ListView list(int id) {
        // Reads from the shown fragment's view, so that fragment must already have one.
        return (ListView) shown().getView().findViewById(id);
    }

    /** The message board (drawer item), then the messages of the sender with this name. */
    private void openSender(String name) throws Exception {
        drawer(R.id.message);
        ListView senders = list(R.id.newspapersList);
        // Clicks every row whose sender name matches, each with a freshly drawn view, since the
        // list's own rows are not laid out in the test.
        for (int i = 0; i < senders.getCount(); i++) {
            if (((NotificationsModel) senders.getItemAtPosition(i)).getSenderName().equals(name)) {
                senders.performItemClick(senders.getAdapter().getView(i, null, senders), i, i);
            }
        }
        runner.idle(500);
    }

    /** Row i of the shown message list, as the list draws it. */
    private View row(int i) {
        ListView messages = list(R.id.messageList);
        // Passing null makes the adapter build a new row with its listeners bound to item i, so
        // clicks on it act on that message.
        return messages.getAdapter().getView(i, null, messages);
    }

    private String header() {
        View count = shown().getView().findViewById(R.id.txvNotifyCount);
        // An empty string stands for a hidden count, which is how "all read" shows.
        return count.getVisibility() == View.VISIBLE ? ((TextView) count).getText().toString() : "";
    }

    private void answer(String button) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Yes and OK map to the positive button; any other label presses the negative one.
        dialog.getButton(button.equals("Yes") || button.equals("OK") ? DialogInterface.BUTTON_POSITIVE
                : DialogInterface.BUTTON_NEGATIVE).performClick();
        runner.idle(300);
    }

    private static String serverBalance(String user) throws Exception {
        // A login call for the epoints service; its reply carries the balance the server holds.
        return AppRunner.post("{\"reqtype\":\"login\",\"service\":\"epoints\",\"userid\":\"" + user + "\"}");
    }

    private DialogFragment replyDialog() {
        return (DialogFragment) d.getSupportFragmentManager().findFragmentByTag("tag_message_reply_dialog");
    }

    @Test
    public void j61BoardListsSendersWithUnreadCountsAndLongPressDeletesASendersMessages() throws Exception {
        dashboard(RAVI);
        drawer(R.id.message);
        // With no messages stored the board shows its empty text.
        assertTrue(screen(), screen().contains("No messages"));
        // Three messages: one from sender 89, two from sender 88, so the badge reads 3.
        push("SenderName", "Pizza Corner", "SenderID", "89", "MsgID", "9401", "RefID", "9401", "Heading", "Pizza");
        push();
        push("MsgID", "9002", "RefID", "9002", "Heading", "Members' price list", "Points", "-10");
        assertEquals("3", ((TextView) d.findViewById(R.id.txvCount)).getText().toString());
        drawer(R.id.message);
        assertEquals(NotificationSendersFragment.class, shown().getClass());
        String board = screen();
        // Either heading is accepted as the sender's latest, since the test does not rely on which
        // of the two is shown.
        assertTrue(board, board.contains("Asha Stores\nMembers' price list\n2") || board.contains("Asha Stores\nOffer\n2"));
        assertTrue(board, board.contains("Pizza Corner\nPizza\n1"));

        ListView senders = list(R.id.newspapersList);
        // The order of senders is not fixed, so sender 88's position is found first.
        int asha = ((NotificationsModel) senders.getItemAtPosition(0)).getSenderID().equals("88") ? 0 : 1;
        // Calls the long-click listener directly with a drawn row, as a long press would.
        senders.getOnItemLongClickListener().onItemLongClick(senders, senders.getAdapter().getView(asha, null, senders), asha, asha);
        assertEquals("Are you sure to delete all messages from this sender",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer("Yes");
        assertFalse(screen(), screen().contains("Asha Stores"));
        assertEquals(0, new NotificationDao(d).getBySender("88").size());
        // Only sender 89's message is left, so the badge drops to 1.
        assertEquals("1", ((TextView) d.findViewById(R.id.txvCount)).getText().toString());
    }

    @Test
    public void j62ReadingAPaidAndARewardMessageSettlesThePointsWithTheServer() throws Exception {
        dashboard(RAVI);
        // 300 is the balance the start-up services fetched from the server.
        assertEquals(300, AppPreferences.getEarnPoints(d));
        push();
        push("MsgID", "9002", "RefID", "9002", "Heading", "Members' price list", "Message", "This month's prices",
                "Points", "-10", "Reply", "N");
        openSender("Asha Stores");
        assertEquals(NotificationMessagesFragment.class, shown().getClass());
        assertEquals("2", header());
        // Newest first: message 9002 with its 10-point charge note, then 9001 with its 5-point
        // reward.
        assertTrue(screen(), screen().contains("Asha Stores\n88\n2\nRead charges for this message are 10 points\n"
                + "Members' price list\nThis month's prices\nGet 5 points for viewing this message\nOffer\n20% off today"));

        // Reading the paid message costs 10 points and takes it off the unread count.
        row(0).findViewById(R.id.txvPoints).performClick();
        runner.idle(1500);
        assertEquals("You have have been charged 10 earn points.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", header());
        row(1).findViewById(R.id.txvPoints).performClick();
        runner.idle(1500);
        assertEquals("You have earned 5 points.", ShadowToast.getTextOfLatestToast());
        assertEquals("", header());
        assertFalse(screen(), screen().contains("points"));
        // 300 - 10 + 5 = 295, both locally and on the server.
        assertEquals(295, AppPreferences.getEarnPoints(d));
        assertTrue(serverBalance(RAVI), serverBalance(RAVI).contains("\"epoints\":\"295\""));
    }

    @Test
    public void j62PointRulesLowBalanceRefusalSystemMessagesAndOffline() throws Exception {
        dashboard(RAVI);
        // Three messages: a charge of 10, a reward for an id the server does not know, and a
        // system message (empty RefID) worth 20.
        push("MsgID", "9002", "RefID", "9002", "Points", "-10");
        push("MsgID", "9999", "RefID", "9999", "Points", "+7", "Heading", "Unknown to the server");
        push("MsgID", "9501", "RefID", "", "Points", "+20", "Heading", "Welcome bonus");
        // 300 + 20 = 320, because the system message pays when it arrives.
        assertEquals("A system message's points count on receipt", 320, AppPreferences.getEarnPoints(d));
        openSender("Asha Stores");
        assertEquals("The system message is marked viewed as it is shown", "2", header());

        // With only 5 points left, the 10-point message in row 2 is refused before any server
        // call.
        AppPreferences.setEarnPoints(d, 5);
        row(2).findViewById(R.id.txvPoints).performClick();
        runner.idle(1000);
        assertEquals("You don't have enough Earn Points to read !", ShadowToast.getTextOfLatestToast());
        // Row 1 is message 9999; the server refuses it, so the count stays at 2 and the server
        // balance stays at 300.
        row(1).findViewById(R.id.txvPoints).performClick();
        runner.idle(1500);
        assertEquals("Failed to update earn points, please try again later !", ShadowToast.getTextOfLatestToast());
        assertEquals("2", header());
        assertTrue(serverBalance(RAVI), serverBalance(RAVI).contains("\"epoints\":\"300\""));

        // Offline, a points tap shows the "Sorry" dialog, and OK closes the dashboard.
        AppRunner.offline(d, true);
        row(1).findViewById(R.id.txvPoints).performClick();
        assertEquals("Sorry", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        answer("OK");
        assertTrue(d.isFinishing());
    }

    @Test
    public void j62AMessagePushedAgainIsShownOnceNewestFirst() throws Exception {
        dashboard(RAVI);
        push();
        push("MsgID", "9002", "RefID", "9002", "Heading", "Members' price list");
        push("MsgID", "9003", "RefID", "9003", "Heading", "Closed on Monday");
        // Message 9001 is pushed a second time.
        push();
        openSender("Asha Stores");
        ListView messages = list(R.id.messageList);
        // Three rows, not four. Message 9003 sits at index 1, which fits the repeated 9001 being
        // kept as the newest row.
        assertEquals(3, messages.getCount());
        assertEquals("Closed on Monday", ((NotificationsModel) messages.getItemAtPosition(1)).getHeading());
    }

    @Test
    public void j63MediaOpensImageViewerPdfViewerOrDownloadsThenPlaysTheVideo() throws Exception {
        dashboard(RAVI);
        // Points 0 and an empty RefID keep points out of the way; newest first, row 0 is the
        // video, row 1 the PDF and row 2 the image.
        push("MsgID", "9101", "RefID", "", "Points", "0", "MessageType", "I", "FilePath", "http://D12.portal.example/media/a.jpg");
        push("MsgID", "9102", "RefID", "", "Points", "0", "MessageType", "P", "FilePath", "http://D12.portal.example/media/b.pdf");
        push("MsgID", "9103", "RefID", "", "Points", "0", "MessageType", "V", "FilePath", "http://D12.portal.example/media/c.mp4");
        openSender("Asha Stores");

        row(2).findViewById(R.id.imgVideoImage).performClick();
        Intent viewer = shadowOf(d).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("[http://D12.portal.example/media/a.jpg]", viewer.getStringArrayListExtra("extra_image_path_list").toString());

        File video = new File(Environment.getExternalStorageDirectory(), "MyCityMedia/videos/c.mp4");
        // The video is not on disk yet, so the first tap starts a download service instead of the
        // player.
        assertFalse(video.exists());
        row(0).findViewById(R.id.imgVideoImage).performClick();
        assertEquals("Starting download...", ShadowToast.getTextOfLatestToast());
        runner.runServices();
        runner.idle(500);
        assertTrue(video.length() > 0);
        // Once the file exists, the same tap opens the player with only the file name.
        row(0).findViewById(R.id.imgVideoImage).performClick();
        Intent player = shadowOf(d).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("c.mp4", player.getStringExtra("extra_video_file_path"));

        row(1).findViewById(R.id.imgVideoImage).performClick();
        runner.idle(500);
        assertEquals(WebViewFragment.class, shown().getClass());
        // The PDF opens in a web view fragment through an embedding viewer URL that wraps the
        // file's address.
        assertEquals("http://docs.google.com/gview?embedded=true&url=http://D12.portal.example/media/b.pdf",
                shown().getArguments().getString("extra_web_url"));
    }

    @Test
    public void j64ReplySentToTheSenderIsShownOnTheMessageARefusedOneIsNot() throws Exception {
        dashboard(RAVI);
        // Reply target with a RefID the server does not know; the base message pushed next becomes
        // row 0.
        push("MsgID", "9601", "RefID", "8888", "Heading", "Unknown to the server");
        push();
        openSender("Asha Stores");
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.txvReply).getVisibility());
        // Row 0 (the base message) is replied to first and succeeds; row 1 fails on the server.
        for (int i = 0; i < 2; i++) {
            row(i).findViewById(R.id.txvReply).performClick();
            runner.idle(300);
            ((EditText) replyDialog().getDialog().findViewById(R.id.edtMessageContent)).setText("Thanks, see you");
            replyDialog().getDialog().findViewById(R.id.txvSend).performClick();
            runner.idle(1500);
            assertEquals(i == 0 ? "Message reply sent successfully" : "Message Sending failed", ShadowToast.getTextOfLatestToast());
        }
        // The sent reply is shown under the message, and its reply button is then hidden.
        assertTrue(screen(), screen().contains("Offer\n20% off today\nThanks, see you"));
        assertEquals(View.GONE, row(0).findViewById(R.id.txvReply).getVisibility());
        // The failed reply leaves the DAO row at index 1 with isReplied 0.
        assertEquals(0, new NotificationDao(d).getBySender("88").get(1).getIsReplied());
    }

    @Test
    public void j64TimedReplyCountsDownRefusesEmptyTextTimesOutAndClosingEndsIt() throws Exception {
        dashboard(RAVI);
        // Validity 5 gives the reply dialog a 5-second limit; RefID stays the base 9001.
        push("MsgID", "9201", "Points", "0", "Validity", "5", "Heading", "Quick poll");
        openSender("Asha Stores");
        row(0).findViewById(R.id.txvReply).performClick();
        runner.idle(300);
        TextView timer = (TextView) replyDialog().getDialog().findViewById(R.id.txvTimer);
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("In Seconds [1-5]"));
        // An empty text is refused with a toast and nothing is sent.
        replyDialog().getDialog().findViewById(R.id.txvSend).performClick();
        assertEquals("Empty message can't be send !", ShadowToast.getTextOfLatestToast());
        // 6000 ms is past the 5-second limit, so the dialog times out and hides Send.
        runner.idle(6000);
        assertEquals("Time out!", timer.getText().toString());
        assertEquals(View.GONE, replyDialog().getDialog().findViewById(R.id.txvSend).getVisibility());
        // Closing after the timeout still marks the message replied, so its reply button goes
        // away.
        replyDialog().getDialog().findViewById(R.id.imgClose).performClick();
        runner.idle(500);
        assertEquals(1, new NotificationDao(d).getBySender("88").get(0).getIsReplied());
        assertEquals(View.GONE, row(0).findViewById(R.id.txvReply).getVisibility());
    }

    @Test
    public void j65ShareCallAndDeleteMessagesBreakingNewsSharesALink() throws Exception {
        dashboard(RAVI);
        push();
        push("SenderName", "Breaking-City", "SenderID", "55", "MsgID", "9301", "RefID", "", "Points", "0", "Heading", "Flood");
        openSender("Asha Stores");
        row(0).findViewById(R.id.txvShare).performClick();
        Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the message body followed by a "via" line.
        assertEquals("20% off today \nvia townportal.example", share.getStringExtra(Intent.EXTRA_TEXT));

        // Back to the sender list before the second sender is opened.
        d.getSupportFragmentManager().popBackStackImmediate();
        openSender("Breaking-City");
        row(0).findViewById(R.id.txvShare).performClick();
        share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A sender named Breaking-City shares a link built from its sender id instead of the body.
        assertEquals("Read full news at http://www.townportal.example/message?sendor_id=55 \nvia townportal.example",
                share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE); // the user allows calls
        // With CALL_PHONE granted, tapping the sender number calls the sender id.
        shown().getView().findViewById(R.id.txvSenderNum).performClick();
        runner.idle(300);
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:55", call.getDataString());

        // Deleting the only message of a sender also leaves the message list for the sender list.
        row(0).findViewById(R.id.txvDelete).performClick();
        assertEquals("Are you sure to delete this message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer("Yes");
        assertEquals(0, new NotificationDao(d).getBySender("55").size());
        assertEquals(NotificationSendersFragment.class, shown().getClass());
    }

    @Test
    public void j66VendorComposesAMessageWithAPictureThatIsUploadedWithIt() throws Exception {
        // The picture must exist before the explorer lists DCIM.
        VendorAreaJobsTest.picture("DCIM", "mangoes.jpg");
        dashboard(ASHA);
        drawer(R.id.message);
        shown().getView().findViewById(R.id.txvCompose).performClick();
        // Waits for the compose screen to load the vendor and its recipients from the server.
        runner.idle(2000);
        assertEquals(MessageComposeFragment.class, shown().getClass());
        assertTrue(screen(), screen().contains("Asha Stores\nRavi K\n" + RAVI));
        d.findViewById(R.id.imgAttach).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rdBtnImage).performClick();
        VendorAreaJobsTest.pickInExplorer(runner, d, "DCIM", "mangoes.jpg");
        ((EditText) d.findViewById(R.id.edtMsgDescription)).setText("Fresh mangoes today");
        d.findViewById(R.id.txvSend).performClick();
        runner.idle(300);
        // The sent item shows "pending" until the upload service runs, then "Sent".
        assertTrue(screen(), screen().contains("Send to : Ravi K\nFresh mangoes today\npending"));
        runner.runServices();
        runner.idle(2000);
        assertTrue(screen(), screen().contains("Send to : Ravi K\nFresh mangoes today\nSent"));
        // the server refuses a picture message that comes without its file
        assertEquals(1, new SentMessageDao(d).getAll().get(0).getIsFileSent());
        assertEquals("I", new SentMessageDao(d).getAll().get(0).getMsgSendRequest().getMsgtype());
        // The picked picture is copied into the app's sent-images folder before upload.
        assertTrue(new SentMessageDao(d).getAll().get(0).getFileName().endsWith("/MyCityMedia/sent/Images/mangoes.jpg"));
    }

    @Test
    public void j66UserWithoutVendorsIsToldSo() throws Exception {
        dashboard(RAVI);
        drawer(R.id.message);
        shown().getView().findViewById(R.id.txvCompose).performClick();
        runner.idle(2000);
        // RAVI has no vendors, so compose shows a toast instead of opening.
        assertEquals("No vendors registered for your account!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j67SoundIsLocalNewsSubscriptionIsStoredOnTheServer() throws Exception {
        dashboard(RAVI);
        drawer(R.id.settings);
        shown().getView().findViewById(R.id.txvNotification).performClick();
        runner.idle(1500);
        View view = shown().getView();
        // The check image's tag holds the subscription state as a Boolean.
        assertEquals(false, view.findViewById(R.id.imgNewsCheck).getTag());
        view.findViewById(R.id.txvNotificationSound).performClick();
        assertEquals("Notification sound changed to silent !", ShadowToast.getTextOfLatestToast());
        // The sound setting is stored only locally and takes effect at once.
        assertFalse(AppPreferences.isNotificationSound(d));
        view.findViewById(R.id.txvBreakingNews).performClick();
        runner.idle(1500);
        // The news subscription changes only after the server replies.
        assertEquals(true, view.findViewById(R.id.imgNewsCheck).getTag());

        d.getSupportFragmentManager().popBackStackImmediate();
        shown().getView().findViewById(R.id.txvNotification).performClick();
        runner.idle(1500);
        // Reopening the screen shows the stored state read back from the server.
        assertEquals(true, shown().getView().findViewById(R.id.imgNewsCheck).getTag());
        assertEquals(false, shown().getView().findViewById(R.id.imgUpdateCheck).getTag());
        runner.stop(); // the back end is down: the change is not stored
        shown().getView().findViewById(R.id.txvMarketUpdate).performClick();
        runner.idle(1500);
        // With the back end stopped, the market update check keeps its old state and an error
        // toast appears.
        assertEquals(false, shown().getView().findViewById(R.id.imgUpdateCheck).getTag());
        assertEquals("Server error occured!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j67OfflineSettingsShowDialogThatClosesTheApp() throws Exception {
        dashboard(RAVI);
        drawer(R.id.settings);
        // Going offline before the tap makes the toggle show the closing dialog.
        AppRunner.offline(d, true);
        shown().getView().findViewById(R.id.txvNotification).performClick();
        runner.idle(300);
        shown().getView().findViewById(R.id.txvBreakingNews).performClick();
        assertEquals("Sorry", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        answer("OK");
        assertTrue(d.isFinishing());
    }

    @Test
    public void j68ClearChatEmptiesTheMessageBoard() throws Exception {
        dashboard(RAVI);
        push();
        drawer(R.id.settings);
        shown().getView().findViewById(R.id.txvCLearChat).performClick();
        runner.idle(300);
        // The confirmation dialog is found under this tag; the visible text is attached to the
        // assertion to help diagnose a failure.
        DialogFragment confirm = (DialogFragment) d.getSupportFragmentManager().findFragmentByTag("tag_share_location_dialog");
        assertTrue(String.join("\n", runner.visibleText()), confirm.getView() != null);
        confirm.getView().findViewById(R.id.txvYes).performClick();
        runner.idle(300);
        assertEquals("Message Board history has been cleared!", ShadowToast.getTextOfLatestToast());
        // Clearing removes every stored message, so nothing is left unviewed and the board shows
        // its empty text.
        assertEquals(0, new NotificationDao(d).getUnviewedCount());
        drawer(R.id.message);
        assertTrue(screen(), screen().contains("No messages") && !screen().contains("Asha Stores"));
    }
}
