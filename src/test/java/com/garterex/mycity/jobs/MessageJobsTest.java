package com.garterex.mycity.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.garterex.mycity.AppRunner;
import com.garterex.mycity.R;
import com.garterex.mycity.fcm.FireBaseNotificationService;
import com.garterex.mycity.ui.activity.DashboardActivity;
import com.garterex.mycity.util.AppPreferences;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    private final AppRunner runner = new AppRunner();
    private DashboardActivity d;

    @After
    public void stop() throws Exception {
        runner.stop();
    }

    /** Ravi (919812345678), a subscriber of vendor 88, on his Dashboard. */
    private void dashboard(String phone) throws Exception {
        runner.registeredUser();
        AppPreferences.setPhoneNumber(org.robolectric.RuntimeEnvironment.getApplication(), phone);
        runner.launch();
        d = (DashboardActivity) runner.follow(10000);
        runner.runServices();
        runner.idle(1500);
    }

    /** An FCM data message as server-api.md section 9 gives it (message 9001), with the given fields changed. */
    private void push(String... fields) {
        Map<String, String> m = new HashMap<>();
        String[] base = {"SenderName", "Asha Stores", "SenderID", "88", "Heading", "Offer", "Message", "20% off today",
                "MessageType", "T", "FilePath", "", "Validity", "-1", "Reply", "Y", "MsgID", "9001", "RefID", "9001",
                "Points", "+5", "SponseredBy", "", "SponserIcon", "", "SenderIcon", ""};
        for (int i = 0; i < base.length; i += 2) m.put(base[i], base[i + 1]);
        for (int i = 0; i < fields.length; i += 2) m.put(fields[i], fields[i + 1]);
        Robolectric.setupService(FireBaseNotificationService.class).onMessageReceived(new RemoteMessage("fcm", m));
    }

    private void drawer(int item) throws Exception {
        NavigationView nav = (NavigationView) d.findViewById(R.id.navigation_view);
        d.onNavigationItemSelected(nav.getMenu().findItem(item));
        runner.idle(500);
    }

    private Fragment shown() {
        return d.getSupportFragmentManager().findFragmentById(R.id.frameFragment);
    }

    private String screen() {
        return String.join("\n", runner.visibleText());
    }

    private View row(int i) {
        ListView list = (ListView) shown().getView().findViewById(R.id.messageList);
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void explore3() throws Exception {
        dashboard("919876543210");
        drawer(R.id.message);
        shown().getView().findViewById(R.id.txvCompose).performClick();
        android.app.Activity c = runner.follow(1000);
        runner.idle(2000);
        System.out.println("J66 " + c + "\n" + screen());
        ((android.widget.EditText) c.findViewById(R.id.edtMsgDescription)).setText("Fresh mangoes today");
        ((android.widget.CheckBox) c.findViewById(R.id.chkReply)).setChecked(true);
        c.findViewById(R.id.txvSend).performClick();
        runner.idle(500);
        System.out.println("J66b " + ShadowToast.getTextOfLatestToast() + "\n" + screen());
        runner.runServices();
        runner.idle(2000);
        System.out.println("J66c " + screen());
        runner.current = d;
        drawer(R.id.settings);
        shown().getView().findViewById(R.id.txvNotification).performClick();
        runner.idle(1500);
        System.out.println("J67 " + shown() + screen());
        shown().getView().findViewById(R.id.txvBreakingNews).performClick();
        runner.idle(1500);
        shown().getView().findViewById(R.id.txvNotificationSound).performClick();
        System.out.println("J67b " + ShadowToast.getTextOfLatestToast() + shown().getView().findViewById(R.id.imgNewsCheck).getTag());
    }

    @Test
    public void explore2() throws Exception {
        dashboard("919812345678");
        push("MsgID", "9101", "RefID", "", "Points", "0", "MessageType", "I", "FilePath", "http://D12.portal.example/media/a.jpg", "Heading", "Img");
        push("MsgID", "9102", "RefID", "", "Points", "0", "MessageType", "P", "FilePath", "http://D12.portal.example/media/b.pdf", "Heading", "Pdf");
        push("MsgID", "9103", "RefID", "", "Points", "0", "MessageType", "V", "FilePath", "http://D12.portal.example/media/c.mp4", "Heading", "Vid");
        runner.idle(500);
        drawer(R.id.message);
        ListView senders = (ListView) shown().getView().findViewById(R.id.newspapersList);
        senders.performItemClick(senders.getChildAt(0), 0, 0);
        runner.idle(500);
        System.out.println("J63 " + shown() + "\n" + screen());
        row(0).findViewById(R.id.imgVideoImage).performClick();
        runner.idle(500);
        System.out.println("J63v " + ShadowToast.getTextOfLatestToast() + " " + shadowOf(d).peekNextStartedService());
        runner.runServices();
        runner.idle(1500);
        System.out.println("J63v2 " + screen() + " files " + java.util.Arrays.toString(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "MyCityMedia/videos").list()));
        row(0).findViewById(R.id.imgVideoImage).performClick();
        System.out.println("J63v3 " + shadowOf(d).getNextStartedActivity());
        row(2).findViewById(R.id.imgVideoImage).performClick();
        System.out.println("J63i " + shadowOf(d).getNextStartedActivity().getExtras());
        row(1).findViewById(R.id.imgVideoImage).performClick();
        runner.idle(500);
        System.out.println("J63p " + shown() + " " + shown().getArguments());
        d.getSupportFragmentManager().popBackStackImmediate();
        runner.idle(300);
        row(1).findViewById(R.id.txvShare).performClick();
        System.out.println("J65s " + shadowOf(d).getNextStartedActivity().getExtras());
        shown().getView().findViewById(R.id.txvSenderNum).performClick();
        System.out.println("J65c " + shadowOf(d).getNextStartedActivity());
        row(1).findViewById(R.id.txvDelete).performClick();
        android.app.AlertDialog a = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("J65d " + shadowOf(a).getMessage());
        a.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        runner.idle(500);
        System.out.println("J65d2 " + screen());
        drawer(R.id.settings);
        shown().getView().findViewById(R.id.txvCLearChat).performClick();
        runner.idle(500);
        System.out.println("J68 " + d.getSupportFragmentManager().findFragmentByTag("tag_share_location_dialog"));
    }

    @Test
    public void explore() throws Exception {
        dashboard("919812345678");
        push();
        push("MsgID", "9002", "RefID", "9002", "Heading", "Members' price list", "Message", "This month's prices",
                "Points", "-10", "Reply", "N");
        runner.idle(500);
        System.out.println("BADGE " + ((android.widget.TextView) d.findViewById(R.id.txvCount)).getText());
        drawer(R.id.message);
        System.out.println("J61 " + shown() + "\n" + screen());
        ListView senders = (ListView) shown().getView().findViewById(R.id.newspapersList);
        senders.performItemClick(senders.getChildAt(0), 0, 0);
        runner.idle(500);
        System.out.println("J62 " + shown() + "\n" + screen());
        for (int i = 0; i < 2; i++) {
            View r = row(i);
            System.out.println("ROW " + i + " " + ((android.widget.TextView) r.findViewById(R.id.txvMessageHeading)).getText());
        }
        row(0).findViewById(R.id.txvPoints).performClick();
        runner.idle(1500);
        System.out.println("J62b " + ShadowToast.getTextOfLatestToast() + "\n" + screen());
        row(1).findViewById(R.id.txvPoints).performClick();
        runner.idle(1500);
        System.out.println("J62c " + ShadowToast.getTextOfLatestToast() + "\n" + screen());
        row(1).findViewById(R.id.txvReply).performClick();
        runner.idle(500);
        android.support.v4.app.DialogFragment rd = (android.support.v4.app.DialogFragment) d.getSupportFragmentManager().findFragmentByTag("tag_message_reply_dialog");
        ((android.widget.EditText) rd.getDialog().findViewById(R.id.edtMessageContent)).setText("Thanks, see you");
        rd.getDialog().findViewById(R.id.txvSend).performClick();
        runner.idle(1500);
        System.out.println("J64 " + ShadowToast.getTextOfLatestToast() + "\n" + shown() + screen());
    }
}
