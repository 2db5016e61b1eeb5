package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garterex.mycity.webservices.task.JsonPostTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own request path reaches the back-end stand-in, unchanged URLs, over http and https (build wiring). */
@RunWith(RobolectricTestRunner.class)
public class BackEndReachTest {

    private Main server;

    @Before
    public void start() throws Exception {
        server = Main.start(Integer.getInteger("https.proxyPort"));
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    private String post(String url, String json) throws Exception {
        String[] body = new String[1];
        new JsonPostTask(RuntimeEnvironment.getApplication(), (result, id) -> body[0] = result, "t").execute(url, json).get();
        shadowOf(Looper.getMainLooper()).idle();
        return body[0];
    }

    @Test
    public void countryListOverHttpThenOtpCheckedByRegistrationOverHttps() throws Exception {
        assertTrue(post("http://www.portal.example/android/process.aspx", "{\"reqtype\":\"CountryList\"}")
                .contains("\"countrycode\":\"91\""));
        assertEquals("{\"response\":\"OK\"}", post("http://91.portal.example/android/process_new.aspx",
                "{\"seccode\":\"4821\",\"userid\":\"919800001111\",\"reqtype\":\"sendotp\"}"));
        String registration = "{\"password\":\"%s\",\"vcode\":\"23\",\"cityid\":\"12\",\"userid\":\"919800001111\","
                + "\"reqtype\":\"Registration\"}";
        String url = "https://C91.portal.example/android/process_new.aspx";
        assertEquals("{\"response\":\"Invalid confirmation code\"}", post(url, String.format(registration, "1111")));
        assertEquals("{\"response\":\"OK\"}", post(url, String.format(registration, "4821")));
    }
}
