/*
 * Checks against the shared test server that sending a registration token as USER_JUST_LOGGED_IN
 * creates an install record for this device's id, holding the token, user id and Authorization
 * header. It then checks that a later sendUserLastSeen posts to the same add endpoint but
 * refreshes that record, keeping its token and adding last_visit_at, instead of adding another.
 */
package api.stupidsid.studyresources;

import static api.stupidsid.studyresources.AppHarness.server;
import static api.stupidsid.studyresources.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import api.stupidsid.studyresources.utils.ApiManager;
import api.stupidsid.studyresources.utils.UserManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device record that token registration makes and the last-seen post refreshes.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {

    @Test
    public void registrationMakesOneRecordThatLastSeenRefreshes() {
        // Called first so the server is running and the app's server setting points at it before
        // UserManager and ApiManager are built.
        server();
        Context context = RuntimeEnvironment.getApplication();
        UserManager user = new UserManager(context);
        user.setUserDetails("42", "Asha", "asha@example.org", "secret");
        String device = user.getDeviceId();
        ApiManager api = new ApiManager(context);

        api.sendFirebaseRegistrationIdToServer("token-1", ApiManager.USER_JUST_LOGGED_IN);
        // The post is answered on another thread, so this waits until the server holds this
        // device's record and the fcm_id_sent_after_login flag has been written.
        waitFor(() -> record(device) != null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("fcm_id_sent_after_login", false));
        Map<String, String> registered = record(device);
        assertEquals("token-1", registered.get("registration_token"));
        assertEquals("42", registered.get("user_id"));
        assertEquals("Basic YXNoYUBleGFtcGxlLm9yZzpzZWNyZXQ=", registered.get("Authorization"));
        // Both counts are taken before the last-seen call: a larger post count shows the call was
        // sent, and an unchanged install count shows it refreshed the record rather than adding
        // one.
        int records = server().installs().size();

        int posts = server().posts("/mobileAppInstalls/add.json").size();
        api.sendUserLastSeen();
        waitFor(() -> server().posts("/mobileAppInstalls/add.json").size() > posts);
        assertEquals(records, server().installs().size());
        assertEquals("token-1", record(device).get("registration_token"));
        assertTrue(record(device).containsKey("last_visit_at"));
    }

    /**
     * Returns the install whose mobile_device_id matches, or null while there is none, which the
     * waitFor above relies on.
     */
    private static Map<String, String> record(String device) {
        return server().installs().stream().filter(r -> device.equals(r.get("mobile_device_id"))).findFirst().orElse(null);
    }
}
